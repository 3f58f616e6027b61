/*
 * Grades each bank from the modification history of its reports for one data date, then writes one
 * level row per bank into an index data table. It covers quarterly reports with SS_ID 'JRTJ'. calc
 * looks up the index to choose the table and step value. A first pass over reports submitted
 * before the audit deadline grades banks 0 to 2 from history counts. A later pass over submissions
 * past the deadline can raise a bank to 3. The history queries share the parameter order produced
 * by historyParams, and each bank from either pass is inserted once.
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
public class LevelErrorReportQAndJRService implements IIndexCalcService{
	
	/**
	 * Source of the index entry whose table name, fill flag and frequency steer calc.
	 */
	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;
	/**
	 * Grades every bank reporting for dataDate and inserts one row per bank; indexId must name an
	 * existing index because its info is read without a null check.
	 */
	@Override
	public void calc(String indexId, String dataDate) {
		// Used unless the index info carries its own non-null table name.
		String tableName ="data_zb_data";
		String currentState = "FINISH";
		DnaIndexInfo info = dnaIndexInfoService.selectById(indexId);
		if (!StringUtil.isNullValue(info.getTableName())){
			tableName = info.getTableName();
		}
		// A fill flag of Y writes FILL as CURRENT_STEP instead of FINISH.
		if(StringUtil.isY(info.getFillFlag()))
		{
			currentState = "FILL";
		}
		// Moves back one period at the index's frequency to fill PRE_DATA_DATE in insertMap.
		Frequence fre = Frequence.getInstance(dataDate,
				FrequenceType.getTypeByString(info.getFreq()));
		String preDataDate = fre.prev().getDataDate();
		// Selects triples submitted between the bank's INNER_LAST_DATE and the task's
		// SYS_AUD_DEADLINE for dataDate. object_id is cut at its first '-' before it is compared
		// with the bank, e.g. 'C7-1' becomes 'C7'. The tests on s in the WHERE clause exclude rows
		// the LEFT JOIN left unmatched.
		String reportSql = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID "
					+"FROM beehive_ti_reports i "
					+"LEFT JOIN beehive_report_status s "
					+"ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date "
					+"INNER JOIN beehive_ti_banks b "
					+"ON i.ss_id=b.ss_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date  AND s.bank_id = b.bank_id "
					+"INNER JOIN beehive_task_instance ti "
					+"ON i.ss_id=ti.ss_id  AND i.task_template_id=ti.task_template_id  AND i.data_date=ti.data_date "
					+"INNER JOIN beehive_caliber c  on i.REPORT_ID=c.REPORT_ID AND  i.data_date>=c.START_DATE  AND  i.data_date<=c.END_DATE  "
					+"INNER JOIN jxkh_object_config o "
					+"ON i.report_id=o.report_id and b.bank_id="
					+"(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1 else length(o.object_id) end))"
					+"\tINNER JOIN beehive_report r "
					+"ON i.ss_id=r.ss_id AND r.report_id=i.report_id "
					+"WHERE i.SS_ID ='JRTJ'  AND r.report_freqence ='Q'  AND "
					+"( s.SUBMIT_TIME > b.INNER_LAST_DATE ) AND ( s.SUBMIT_TIME < ti.SYS_AUD_DEADLINE )  AND (s.INPUT_STATUS = 'SUBMITED') AND i.DATA_DATE = ?" ; 
		// 提交时间晚于审核截止时间的报表及机构
		String reportSql2 = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID "
					+"FROM beehive_ti_reports i "
					+"INNER JOIN beehive_report_status s "
					+"ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date "
					+"INNER JOIN beehive_ti_banks b "
					+"ON i.ss_id=b.ss_id AND s.bank_id = b.bank_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date "
					+"INNER JOIN beehive_task_instance ti "
					+"ON i.ss_id=ti.ss_id AND i.task_template_id=ti.task_template_id  AND i.data_date=ti.data_date "
					+"INNER JOIN beehive_caliber c on  i.REPORT_ID=c.REPORT_ID AND  i.data_date>=c.START_DATE  AND  i.data_date<=c.END_DATE  "
					+"INNER JOIN jxkh_object_config o ON i.report_id=o.report_id and b.bank_id="
					+"(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1 else length(o.object_id) end))"
					+"\tINNER JOIN beehive_report r ON i.ss_id=r.ss_id AND r.report_id=i.report_id "
					+"WHERE i.SS_ID ='JRTJ'  AND r.report_freqence ='Q'  "
					+"AND ( s.SUBMIT_TIME > ti.SYS_AUD_DEADLINE ) AND (s.INPUT_STATUS = 'SUBMITED') AND i.DATA_DATE = ?" ; 
		List<Map<String,Object>> reportBanks = JdbcSupportDAO.getJdbcTemplate().queryForList(reportSql,new Object[]{dataDate});
		// Yields distinct post-backout MODIFY_TIME values minus one, e.g. two save times give 1.
		// The bank filter plus GROUP BY returns one row at most, and no row when nothing was
		// edited after a backout later than INNER_LAST_DATE.
		String historyDataSql="SELECT count(distinct dh.MODIFY_TIME)-1 MODIFY_TIMES "+
			"FROM beehive_data_history dh "+
			"INNER JOIN beehive_report_status s "+
			"ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id "+
			"INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.bank_id = b.bank_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date "+
			"INNER JOIN beehive_column col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ? "+
			"INNER JOIN beehive_row ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? "+
			"left join rd_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid "+
			"where dh.REPORT_ID = ? and dh.DATA_DATE=? "+
			"and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) "+
			"and s.BACKOUT_TIME > b.INNER_LAST_DATE and dh.MODIFY_TIME > s.BACKOUT_TIME group by dh.BANK_ID";
		// Returns the raw post-backout history rows, and only their presence matters. Its
		// placeholder order matches historyDataSql despite the reordered joins.
		String historyDataSql2="SELECT dh.* "+
				"FROM beehive_data_history dh "+
				"INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id "+
				"INNER JOIN beehive_column col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ? "+
				"INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.bank_id = b.bank_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date "+
				"INNER JOIN beehive_row ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? "+
				"left join rd_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid "+
				"where dh.REPORT_ID = ? and dh.DATA_DATE=? "+
				"and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) "+
				" and s.BACKOUT_TIME > b.INNER_LAST_DATE and dh.MODIFY_TIME > s.BACKOUT_TIME";
		String insertSql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) values (?,?,?,?,?)";
		Map<String,Object> insertMap = new HashMap<String,Object>();
		insertMap.put("tableName", tableName);
		insertMap.put("PRE_DATA_DATE", preDataDate);
		insertMap.put("currentState", currentState);
		insertMap.put("indexId", indexId);
		insertMap.put("dataDate", dataDate);
		// 机构结果：0 无修改，1 修改一次，2 修改多次，3 截止后提交且有修改
		Map<String,Integer> result = new HashMap<String,Integer>();
		// For repeated banks, the highest outcome of their reports is kept.
		for(Map<String,Object> map : reportBanks){
			// A new bank starts at 0, so it is inserted even without qualifying history.
			if(StringUtil.isEmpty(result.get(map.get("BANK_ID")))){
				result.put(String.valueOf(map.get("BANK_ID")), 0);
			}
			map.put("DATA_DATE", dataDate);
			// The row map, now holding DATA_DATE, fills the rd_ table placeholder, while
			// historyParams binds the eight values.
			List<Map<String,Object>> modifyData =  JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(historyDataSql, map), historyParams(map, dataDate));
			for(Map<String,Object> subMap : modifyData){
				// A count of 1 gives 1 and a count of 0 leaves the level as it is. Every other value yields 2.
				if("1".equals(String.valueOf(subMap.get("MODIFY_TIMES")))){
					result.put(String.valueOf(map.get("BANK_ID")), Math.max(result.get(String.valueOf(map.get("BANK_ID"))), 1));
				}else if(!"0".equals(String.valueOf(subMap.get("MODIFY_TIMES")))){
					// Setting 2 directly equals taking the maximum, because this pass only ever
					// stores 0, 1 or 2.
					result.put(String.valueOf(map.get("BANK_ID")), 2);
				}
			}
		}
		// Ordered after the first pass so a 3 here overrides any earlier grade for the same bank.
		List<Map<String,Object>> reportBanks2 = JdbcSupportDAO.getJdbcTemplate().queryForList(reportSql2,new Object[]{dataDate});
		for(Map<String,Object> map : reportBanks2){
			if(StringUtil.isEmpty(result.get(map.get("BANK_ID")))){
				result.put(String.valueOf(map.get("BANK_ID")), 0);
			}
			map.put("DATA_DATE", dataDate);
			List<Map<String,Object>> modifyData2 =  JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(historyDataSql2, map), historyParams(map, dataDate));
			// Late banks with post-backout edits become 3; others keep their first-pass value or
			// their new 0.
			if(modifyData2.size()>0){
				result.put(String.valueOf(map.get("BANK_ID")), 3);
			}
		}
		// One insert per bank key, with the level written to V0 in string form.
		for(Map.Entry<String, Integer> entry : result.entrySet()){
			insertMap.put("objectId", entry.getKey());
			insertMap.put("v0", String.valueOf(entry.getValue()));
			JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(insertSql, insertMap),
					new Object[]{currentState, indexId, dataDate, entry.getKey(), String.valueOf(entry.getValue())});
		}
	}

	/**
	 * The order must track the templates: caliber twice, then report and date, then the object id
	 * for substr, both instr calls and length.
	 */
	private static Object[] historyParams(Map<String,Object> map, String dataDate) {
		Object caliberId = map.get("CALIBER_ID");
		Object bankId = map.get("BANK_ID");
		return new Object[]{caliberId, caliberId, map.get("REPORT_ID"), dataDate, bankId, bankId, bankId, bankId};
	}
}
