/*
 * Stores, for each object in jxkh_object_config, how many of its configured reports are JRTJ
 * reports with frequency 'Q', as one row for the index and dataDate. The index settings are read
 * first, then one grouped count runs and each object's result is inserted.
 */
package jes.ioc.s.dna;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexInfo;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NumberReportQAndJRService implements IIndexCalcService {

	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;

	@Override
	public void calc(String indexId, String dataDate) {
		
		String tableName = "data_zb_data";
        String currentState = "FINISH";
		
		DnaIndexInfo info = dnaIndexInfoService.selectById(indexId);
		
		// A table name set on the index overrides data_zb_data, and a Y fill flag switches
		// CURRENT_STEP from FINISH to FILL.
		if(!StringUtil.isNullValue(info.getTableName())){
			tableName = info.getTableName();
		}
		if(StringUtil.isY(info.getFillFlag())){
			currentState = "FILL";
		}
		
		// The WHERE test on r discards config rows lacking a JRTJ quarterly report, so those
		// objects get no row at all rather than a 0.
		String reportSql = "select i.object_id,count( i.report_id ) SOCRE from jxkh_object_config i "
				+ "LEFT JOIN beehive_report r ON r.report_id=i.report_id "
				+ "where r.SS_ID ='JRTJ'  AND r.report_freqence ='Q' "
				+ "group by i.object_id";
		List<Map<String, Object>> reportBanks = JdbcSupportDAO.getJdbcTemplate().queryForList(reportSql);
		
		String insertSql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) values (?,?,?,?,?)";

		Map<String, Object> insertMap = new HashMap<String, Object>();
		insertMap.put("tableName", tableName);
        insertMap.put("currentState", currentState);
		insertMap.put("indexId", indexId);
		insertMap.put("dataDate", dataDate);
		// Spring's row maps ignore key case, so OBJECT_ID and the SOCRE alias are found. V0
		// receives the count as text.
		for(Map<String, Object> bankMap : reportBanks){
			JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(insertSql, insertMap),
					currentState, indexId, dataDate, String.valueOf(bankMap.get("OBJECT_ID")), String.valueOf(bankMap.get("SOCRE")));
		}
	}

}
