/*
 * Scores each object configured for the 'JRTJ' subsystem on one data date and inserts one row per
 * object into the index's data table. The index record supplies the target table and whether rows
 * are marked FILL or FINISH. A first query selects reports with frequency 'Y' that were submitted
 * inside the audit window, and for each one it turns distinct modify times in data history into a
 * score of 0, 1 or 2. A second query selects reports submitted after the audit deadline and sets
 * the score to 3 when any such history exists. The resulting map of object id to score is then
 * written out row by row.
 */
package jes.ioc.s.dna;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexInfo;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LevelErrorReportYAndJRService implements IIndexCalcService {

	/**
	 * Used only to load the index record that supplies the table name, fill flag and frequency.
	 */
	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;
	
	/**
	 * Keeps no state between calls, and all queries and inserts go through the shared
	 * JdbcTemplate. The method issues no delete, so running it twice for one date sends the same
	 * inserts again.
	 */
	@Override
	public void calc(String indexId, String dataDate) {
		// Default target table, replaced whenever the index record names one.
		String tableName = "data_zb_data";
		// Written into CURRENT_STEP. It becomes FILL when the record's fill flag is Y.
		String currentState = "FINISH";
		DnaIndexInfo info = dnaIndexInfoService.selectById(indexId);
		if(!StringUtil.isNullValue(info.getTableName()))
			tableName = info.getTableName();
		if(StringUtil.isY(info.getFillFlag()))
			currentState = "FILL";
		// Derives the previous period's date from dataDate and the index frequency. The value is
		// only stored in insertMap.
		Frequence fre = Frequence.getInstance(dataDate, FrequenceType.getTypeByString(info.getFreq()));
		String preDataDate = fre.prev().getDataDate();
		
		// Each result row is one report, configured object id and caliber. The object join
		// compares the bank id with the object id cut before its first '-': for 'B01-2', instr
		// gives 4, so three characters ('B01') are kept, and an id without '-' is used whole. The
		// status must be SUBMITED, with SUBMIT_TIME strictly after the bank's INNER_LAST_DATE and
		// strictly before the task's SYS_AUD_DEADLINE.
		String reportSql = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID FROM "
		        + "beehive_ti_reports i "
		        + "LEFT JOIN beehive_report_status s ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date "
		        + "INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date  AND s.bank_id = b.bank_id "
		        + "INNER JOIN beehive_task_instance ti ON i.ss_id=ti.ss_id  AND i.task_template_id=ti.task_template_id  AND i.data_date=ti.data_date "
		        + "INNER JOIN beehive_caliber c  on i.REPORT_ID=c.REPORT_ID AND  i.data_date>=c.START_DATE  AND  i.data_date<=c.END_DATE  "
		        + "INNER JOIN jxkh_object_config o ON i.report_id=o.report_id and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1 else length(o.object_id) end))"
		        + "	INNER JOIN beehive_report r ON i.ss_id=r.ss_id AND r.report_id=i.report_id "
		        + "WHERE i.SS_ID ='JRTJ'  AND r.report_freqence ='Y'  AND ( s.SUBMIT_TIME > b.INNER_LAST_DATE ) AND ( s.SUBMIT_TIME < ti.SYS_AUD_DEADLINE )  AND (s.INPUT_STATUS = 'SUBMITED') AND i.DATA_DATE = ?";
		
		// Differs from the first selection only in the submit window: SUBMIT_TIME must be after
		// SYS_AUD_DEADLINE, with no lower bound.
		String reportSql2 = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID FROM "
		        + "beehive_ti_reports i "
		        + "INNER JOIN beehive_report_status s ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date "
				+ "INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id AND s.bank_id = b.bank_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date "
				+ "INNER JOIN beehive_task_instance ti ON i.ss_id=ti.ss_id AND i.task_template_id=ti.task_template_id  AND i.data_date=ti.data_date "
				+ "INNER JOIN beehive_caliber c on  i.REPORT_ID=c.REPORT_ID AND  i.data_date>=c.START_DATE  AND  i.data_date<=c.END_DATE  "
				+ "INNER JOIN jxkh_object_config o ON i.report_id=o.report_id and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1 else length(o.object_id) end))"
				+ "	INNER JOIN beehive_report r ON i.ss_id=r.ss_id AND r.report_id=i.report_id "
				+ "WHERE i.SS_ID ='JRTJ'  AND r.report_freqence ='Y'  AND ( s.SUBMIT_TIME > ti.SYS_AUD_DEADLINE ) AND (s.INPUT_STATUS = 'SUBMITED') AND i.DATA_DATE = ?";
		
		List<Map<String, Object>> reportBanks = JdbcSupportDAO.getJdbcTemplate().queryForList(reportSql, new Object[]{dataDate});
		// Counts distinct MODIFY_TIME values in history for one report, date, caliber and trimmed
		// bank id, minus one. Only changes after a backout that itself followed INNER_LAST_DATE
		// are counted. Three distinct times give 2 and one gives 0. Because of the grouping, no
		// row comes back when nothing matches. The rd table name depends on REPORT_ID.
		String historyDataSql = "SELECT count(distinct dh.MODIFY_TIME)-1 MODIFY_TIMES FROM "
		        + "beehive_data_history dh INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id "
		        + "AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.bank_id = b.bank_id AND s.task_template_id=b.task_template_id "
		        + "AND s.data_date=b.data_date "
		        + "INNER JOIN beehive_column col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ? INNER JOIN beehive_row ro ON dh.ROW_ID = ro.ROW_ID "
		        + " AND ro.CALIBER_ID = ? left join rd_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid "
		        + "where dh.REPORT_ID = ? and dh.DATA_DATE=? "
		        + "and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) "
		        + "and s.BACKOUT_TIME > b.INNER_LAST_DATE "
		        + "and dh.MODIFY_TIME > s.BACKOUT_TIME "
		        + "group by dh.BANK_ID";
		
		// Applies the same filters without grouping or counting. The caller only checks whether
		// any row comes back.
		String historyDataSql2 = "SELECT dh.* FROM "
				+ "beehive_data_history dh INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id "
				+ "AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id "
				+ "INNER JOIN beehive_column col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ? "
				+ "INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.bank_id = b.bank_id AND s.task_template_id=b.task_template_id "
				+ "AND s.data_date=b.data_date "
				+ "INNER JOIN beehive_row ro ON dh.ROW_ID = ro.ROW_ID "
				+ " AND ro.CALIBER_ID = ? left join rd_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid "
				+ "where dh.REPORT_ID = ? and dh.DATA_DATE=? "
				+ "and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) "
				+ " and s.BACKOUT_TIME > b.INNER_LAST_DATE "
				+ "and dh.MODIFY_TIME > s.BACKOUT_TIME";
		
		// Only the table name is templated. The five values are bound positionally, in column
		// order.
		String insertSql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) values (?,?,?,?,?)";
		Map<String,Object> insertMap = new HashMap<String,Object>();
		insertMap.put("tableName", tableName);
		insertMap.put("PRE_DATA_DATE", preDataDate);
		insertMap.put("currentState", currentState);
		insertMap.put("indexId", indexId);
		insertMap.put("dataDate", dataDate);
		// One value per bank id. The first pass keeps the highest value found for a bank, and the
		// second pass can override it.
		Map<String,Integer> result = new HashMap<String,Integer>();
		for(Map<String, Object> map:reportBanks){
			// An object gets 0 the first time it appears, so an object with no qualifying history
			// still gets a row.
			if(StringUtil.isEmpty(result.get(map.get("BANK_ID"))))//机构最好值为0
				result.put(String.valueOf(map.get("BANK_ID")),0);
			// Added to the row map so historyArgs can bind the data date.
			map.put("DATA_DATE", dataDate);
			// The row map is used twice: for the SQL text, whose rd table name depends on
			// REPORT_ID, and for the eight bound values.
			List<Map<String, Object>> modifyData = JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(historyDataSql, map), historyArgs(map));
			for(Map<String, Object> subMap:modifyData){
				// MODIFY_TIMES of 1 raises the score to at least 1 but never lowers an existing 2.
				// Any other non-zero value, e.g. 3, sets 2. A value of 0 leaves the score
				// unchanged.
				if("1".equals(String.valueOf(subMap.get("MODIFY_TIMES")))){  //迟报且报错过
					result.put(String.valueOf(map.get("BANK_ID")),Math.max(result.get(String.valueOf(map.get("BANK_ID"))),1));//机构最好值为1
				}else if(!"0".equals(String.valueOf(subMap.get("MODIFY_TIMES")))){//迟报且报错未超过1次
					result.put(String.valueOf(map.get("BANK_ID")),2);
				}
			}
		}
		
		
		// Runs after the first pass, so its 3 replaces whatever the first pass stored for the same
		// object id.
		List<Map<String, Object>> reportBanks2 = JdbcSupportDAO.getJdbcTemplate().queryForList(reportSql2, new Object[]{dataDate});
		for(Map<String, Object> map:reportBanks2){
			// An object that appears only in this second selection starts at 0.
			if(StringUtil.isEmpty(result.get(map.get("BANK_ID"))))
				result.put(String.valueOf(map.get("BANK_ID")),0);//机构最好值为0
			map.put("DATA_DATE", dataDate);
			List<Map<String, Object>> modifyData2 = JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(historyDataSql2, map), historyArgs(map));
			// Any history row at all gives 3, regardless of how many rows there are.
			if(modifyData2.size() > 0){  //提前报且报错
				result.put(String.valueOf(map.get("BANK_ID")),3);//机构最好值为3
			}
		}
		// Sends one insert per distinct object id, with the score converted to a string for V0.
		// HashMap iteration order is unspecified, so insert order varies.
		for(Map.Entry<String, Integer> entry:result.entrySet()){
			JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(insertSql, insertMap),
					new Object[]{currentState, indexId, dataDate, entry.getKey(), String.valueOf(entry.getValue())});
		}
	}

	/**
	 * Builds the eight positional arguments shared by both history queries, in the order of their
	 * ? marks. The order is: caliber for the column join, caliber for the row join, report id,
	 * data date, then the bank id four times for the substr/instr trim. Reordering either these
	 * values or the SQL markers binds the wrong values.
	 */
	private static Object[] historyArgs(Map<String, Object> map) {
		Object caliberId = map.get("CALIBER_ID");
		Object bankId = map.get("BANK_ID");
		return new Object[]{caliberId, caliberId, map.get("REPORT_ID"), map.get("DATA_DATE"), bankId, bankId, bankId, bankId};
	}
}
