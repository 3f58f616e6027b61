/*
 * Counts, for one index and one data date, how many yearly JRTJ reports each configured object
 * submitted with data changed after a backout, and writes one row per object with that count. calc
 * reads the index record to choose the target table and step, lists report, object and caliber
 * rows for the date, and runs one history query per row. Hits are tallied per object id in a map,
 * and the map is then written out as inserts. Each call inserts new rows; nothing here removes
 * rows that an earlier run wrote for the same index and date.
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

/**
 * 重报指标计算（JRTJ 年报）
 */
@Service
public class MissingReportYAndJRService implements IIndexCalcService {

	@Autowired
	private DnaIndexInfoService dnaIndexInfoService ;
	
	@Override
	public void calc(String indexId, String dataDate) {	

		// Defaults apply when the index record names no table or its fill flag is not Y; a Y flag
		// writes the step FILL instead of FINISH.
		String tableName = "data_zb_data";
		String currentState = "FINISH";
		
		// selectById must return a record: a null result fails at getTableName before any query
		// runs.
		DnaIndexInfo info = dnaIndexInfoService.selectById(indexId);
		if (!StringUtil.isNullValue(info.getTableName())) {
			tableName = info.getTableName();
		}
		
		if (StringUtil.isY(info.getFillFlag())) {
			currentState = "FILL";
		}
		// The WHERE tests on s require a status row, so the LEFT JOIN acts as an inner one.
		// Caliber dates bound data_date inclusively at both ends. The object id is cut at its
		// first '-' before matching bank_id: for "B01-3", instr gives 4, so "B01" is compared.
		String reportSql = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID "
				+ "FROM beehive_ti_reports i "
				+ "LEFT JOIN beehive_report_status s ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date "
				+ "INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date AND s.bank_id = b.bank_id  "
				+ "INNER JOIN beehive_caliber c on  i.REPORT_ID=c.REPORT_ID AND  i.data_date>=c.START_DATE  AND  i.data_date<=c.END_DATE  "
				+ "INNER JOIN jxkh_object_config o ON i.report_id=o.report_id and b.bank_id=(substr(o.object_id,0 ," 
				+ " case when instr(o.object_id,'-')>0 "
				+ "then  instr(o.object_id,'-')-1 else length(o.object_id) end))\t"
				+ "INNER JOIN beehive_report r ON i.ss_id=r.ss_id AND r.report_id=i.report_id "
				+ "WHERE i.SS_ID ='JRTJ'  AND r.report_freqence ='Y' " 
				+ " AND ( s.BACKOUT_TIME > b.INNER_LAST_DATE )  AND (s.INPUT_STATUS = 'SUBMITED') AND i.DATA_DATE = ?";
			
		// Only statuses backed out after the bank's INNER_LAST_DATE count. With no rows returned,
		// both loops are skipped and nothing is inserted.
		List<Map<String, Object>> reportBanks = JdbcSupportDAO.getJdbcTemplate().queryForList(reportSql,new Object[]{dataDate});
		// A history row qualifies when it was modified after the backout and, through EXISTS, some
		// history row was modified before it. The EXISTS subquery declares its own aliases and
		// never refers to the outer row, so it is decided by the same bound caliber, report, date
		// and object values alone.
		String historyDataSql = "SELECT dh.* FROM beehive_data_history dh "
				+ "INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id "
				+ "INNER JOIN beehive_column col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ?  "
				+ "INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date AND s.bank_id=b.bank_id "
				+ "INNER JOIN beehive_row ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? "
				+ "left join rd_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid "
				+ "where dh.REPORT_ID = ? and dh.DATA_DATE=? "
				+ "and s.BACKOUT_TIME > b.INNER_LAST_DATE "
				+ "and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) "
				+ "and dh.MODIFY_TIME > s.BACKOUT_TIME "
				+ "AND EXISTS("
				+ "SELECT dh.* FROM beehive_data_history dh "
				+ "INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id "
				+ "INNER JOIN beehive_column col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ?  "
				+ "INNER JOIN beehive_ti_banks b2 ON s.ss_id=b2.ss_id AND s.task_template_id=b2.task_template_id AND s.data_date=b2.data_date AND s.bank_id=b2.bank_id "
				+ "INNER JOIN beehive_row ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? "
				+ "left join rd_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid "
				+ "where dh.REPORT_ID = ? and dh.DATA_DATE=? "
				+ "and s.BACKOUT_TIME > b2.INNER_LAST_DATE "
				+ "and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) "
				+ "and dh.MODIFY_TIME < s.BACKOUT_TIME"
				+ ")";
		// The ${tableName} placeholder is filled from insertMap before execution, so the target
		// table comes from the index record and is not a bind parameter.
		String insertSql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) values (?,?,?,?,?)";
		Map<String,Object> insertMap = new HashMap<String,Object>();
		
		insertMap.put("tableName", tableName);
		insertMap.put("currentState", currentState);
		insertMap.put("indexId", indexId);
		insertMap.put("dataDate", dataDate);
		Map<String, Integer> result = new HashMap<String, Integer>();
		for (Map<String, Object> map : reportBanks) {
			// Seeds the counter at 0 when the object id has none yet, so an object with no changed
			// report still gets a row with V0 0. The increment below unboxes the stored value and
			// needs this entry to exist.
			if (StringUtil.isEmpty(result.get(map.get("BANK_ID")))) {
				result.put(String.valueOf(map.get("BANK_ID")), 0);
			}
			map.put("DATA_DATE", dataDate);
			String caliberId = String.valueOf(map.get("CALIBER_ID"));
			String reportId = String.valueOf(map.get("REPORT_ID"));
			String bankId = String.valueOf(map.get("BANK_ID"));
			// The row map fills ${REPORT_ID}, so the left join reads the table named rd_ plus the
			// report id. The sixteen parameters follow the placeholders in order: caliber twice,
			// report, date, then the object id four times for the '-' cut, and the same eight
			// again for the EXISTS subquery.
			List<Map<String, Object>> modifyData = JdbcSupportDAO.getJdbcTemplate().queryForList(
					StringUtil.makeTruthString(
							historyDataSql, map),
					new Object[]{caliberId, caliberId, reportId, dataDate, bankId, bankId, bankId, bankId,
							caliberId, caliberId, reportId, dataDate, bankId, bankId, bankId, bankId});
			// Any number of matching history rows adds just 1 for this report and caliber row, so
			// an object with two qualifying rows ends at 2.
			if (modifyData.size() > 0){
				result.put(String.valueOf(map.get("BANK_ID")), result.get(String.valueOf(map.get("BANK_ID"))) + 1);
			}
		}
		
		// One insert per object id, in HashMap order. OBJECT_ID keeps the full id, such as
		// "B01-3", and V0 holds the count as a string.
		for (java.util.Map.Entry<String, Integer> entry : result.entrySet()) {
			JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(insertSql, insertMap),
					new Object[]{currentState, indexId, dataDate, entry.getKey(), String.valueOf(entry.getValue())});
		}
	 

	}

}
