/*
 * Counts, for each bank, the yearly R1104 reports submitted for dataDate whose status was backed
 * out after the bank's inner last date and whose history rows for the report's caliber show
 * changes both before and after that backout. calc first lists the qualifying report, bank and
 * caliber rows. It then runs the history query once per row, tallies hits per bank in a map, and
 * finally writes one row per bank into the index's target table, with the count as V0.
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
public class MissingReportYAndRService implements IIndexCalcService {

	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;

	@Override
	public void calc(String indexId, String dataDate) {
		
		String tableName = "data_zb_data";
        String currentState = "FINISH";
		
		DnaIndexInfo info = dnaIndexInfoService.selectById(indexId);
		
		// The index's configured table overrides the data_zb_data default, and a Y fill flag below
		// switches CURRENT_STEP from FINISH to FILL.
		if(!StringUtil.isNullValue(info.getTableName())){
			tableName = info.getTableName();
		}
		if(StringUtil.isY(info.getFillFlag())){
			currentState = "FILL";
		}
		
		// Yields one row per report, bank and caliber whose caliber date range covers the report
		// date. A bank is matched to an object_id by the part before the first '-', so object
		// B01-2 maps to bank B01 and an object with no dash is compared whole. BANK_ID in the
		// result holds the full object_id.
		String reportSql = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID FROM beehive_ti_reports i "
				+ "LEFT JOIN beehive_report_status s ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date "
				+ "INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date AND s.bank_id = b.bank_id  "
				+ "INNER JOIN beehive_caliber c on  i.REPORT_ID=c.REPORT_ID AND  i.data_date>=c.START_DATE  AND  i.data_date<=c.END_DATE  "
				+ "INNER JOIN jxkh_object_config o ON i.report_id=o.report_id and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1 else length(o.object_id) end))"
				+ "\tINNER JOIN beehive_report r ON i.ss_id=r.ss_id AND r.report_id=i.report_id "
				+ "WHERE i.SS_ID ='R1104'  AND r.report_freqence ='Y'  AND ( s.BACKOUT_TIME > b.INNER_LAST_DATE )  AND (s.INPUT_STATUS = 'SUBMITED') AND i.DATA_DATE = ?";
		List<Map<String, Object>> reportBanks = JdbcSupportDAO.getJdbcTemplate().queryForList(reportSql,dataDate);
		
		// Finds history rows for one report, bank and caliber that changed after the backout time,
		// and the EXISTS part requires another such row changed before it. rd_${REPORT_ID} is
		// filled from the current report row, so each report joins its own rd table.
		String historyDataSql = "SELECT dh.* FROM beehive_data_history dh "
				+ "INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id "
				+ "INNER JOIN beehive_column col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ?  "
				+ "INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date AND s.bank_id=b.bank_id "
				+ "INNER JOIN beehive_row ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? "
				+ "left join rd_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid "
				+ "where dh.REPORT_ID = ? and dh.DATA_DATE=? and s.BACKOUT_TIME > b.INNER_LAST_DATE "
				+ "and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) "
				+ "and dh.MODIFY_TIME > s.BACKOUT_TIME "
				+ "AND EXISTS(SELECT dh.* FROM beehive_data_history dh "
				+ "INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id "
				+ "INNER JOIN beehive_column col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ?  "
				+ "INNER JOIN beehive_ti_banks b2 ON s.ss_id=b2.ss_id AND s.task_template_id=b2.task_template_id AND s.data_date=b2.data_date AND s.bank_id=b2.bank_id "
				+ "INNER JOIN beehive_row ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? "
				+ "left join rd_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid "
				+ "where dh.REPORT_ID = ? and dh.DATA_DATE=? and s.BACKOUT_TIME > b2.INNER_LAST_DATE "
				+ "and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) "
				+ "and dh.MODIFY_TIME < s.BACKOUT_TIME)";
		
		// Table names cannot be bound as JDBC parameters, so the name is a ${tableName}
		// placeholder, and makeTruthString is given insertMap, whose tableName key matches it.
		String insertSql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) values (?,?,?,?,?)";

		Map<String, Object> insertMap = new HashMap<String, Object>();
		insertMap.put("tableName", tableName);
        insertMap.put("currentState", currentState);
		insertMap.put("indexId", indexId);
		insertMap.put("dataDate", dataDate);
		Map<String, Integer> result = new HashMap<String, Integer>();
		for(Map<String, Object> map : reportBanks){
			// A bank gets a 0 entry the first time it appears, so a bank with no matching report
			// still gets a row written.
			if(StringUtil.isEmpty(result.get(map.get("BANK_ID")))){
				result.put(String.valueOf(map.get("BANK_ID")), 0);
			}
			
			map.put("DATA_DATE", dataDate);
			String caliberId = String.valueOf(map.get("CALIBER_ID"));
			String reportId = String.valueOf(map.get("REPORT_ID"));
			String bankId = String.valueOf(map.get("BANK_ID"));
			// Sixteen values in placeholder order: caliber twice, report, date, then the bank four
			// times for the substr expression, and the same eight again for the EXISTS subquery.
			Object[] historyParams = new Object[]{caliberId, caliberId, reportId, dataDate, bankId, bankId, bankId, bankId,
					caliberId, caliberId, reportId, dataDate, bankId, bankId, bankId, bankId};
			List<Map<String, Object>> modifyData = JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(historyDataSql, map), historyParams);
			// A report adds at most one to its bank, however many history rows match. A bank with
			// three report rows, two of which match, ends with 2.
			if(modifyData.size()>0){
				result.put(String.valueOf(map.get("BANK_ID")), result.get(String.valueOf(map.get("BANK_ID")))+1);
			}
		}
		// One insert per bank, after every report row has been checked, with the count passed as
		// text.
		for(Map.Entry<String, Integer> entry : result.entrySet()){
			JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(insertSql, insertMap),
					currentState, indexId, dataDate, entry.getKey(), String.valueOf(entry.getValue()));
		}
		
	}

}
