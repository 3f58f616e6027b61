/*
 * Grades each bank from the modification history of its reports for one data date, then writes one
 * level row per bank into an index data table. It covers monthly reports with SS_ID 'R1104'. calc
 * reads the index settings first, which decide the target table and the CURRENT_STEP value. It
 * then grades banks whose reports were submitted before the audit deadline. A second pass over
 * late submissions runs afterwards, so its level 3 can overwrite those grades. Both history
 * templates take the bind array built by historyParams, and every bank seen in either pass gets
 * one row.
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
public class LevelErrorReportMAndRService implements IIndexCalcService{
	
	/**
	 * Supplies the DnaIndexInfo that decides the output table, the step value and the frequency
	 * used by calc.
	 */
	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;
	/**
	 * 撒点
	 * @param indexId 指标id
	 * @param dataDate 数据日期
	 */
	@Override
	public void calc(String indexId, String dataDate) {
		// The default output table; a non-null table name on the index info replaces it before it
		// reaches the ${tableName} placeholder.
		String tableName ="data_zb_data";
		String currentState = "FINISH";
		// info is dereferenced without a check, so indexId must match an existing index entry.
		DnaIndexInfo info = dnaIndexInfoService.selectById(indexId);
		if (!StringUtil.isNullValue(info.getTableName())){
			tableName = info.getTableName();
		}
		// CURRENT_STEP stays FINISH unless the index's fill flag is Y, which switches it to FILL.
		if(StringUtil.isY(info.getFillFlag()))
		{
			currentState = "FILL";
		}
		// Steps one period back from dataDate, at the index's own frequency, to get the
		// PRE_DATA_DATE entry of insertMap.
		Frequence fre = Frequence.getInstance(dataDate,
				FrequenceType.getTypeByString(info.getFreq()));
		String preDataDate = fre.prev().getDataDate();
		// Lists report, object and caliber triples for dataDate submitted after the bank's
		// INNER_LAST_DATE but before the task's SYS_AUD_DEADLINE. The object_config join compares
		// the bank with the part of object_id before the first '-', so 'B01-2' matches bank 'B01'
		// and 'B01' matches itself. The WHERE clause tests columns of s, so rows without a status
		// match drop out despite the LEFT JOIN.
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
					+"WHERE i.SS_ID ='R1104'  AND r.report_freqence ='M'  AND "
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
					+"WHERE i.SS_ID ='R1104'  AND r.report_freqence ='M' "
					+"AND ( s.SUBMIT_TIME > ti.SYS_AUD_DEADLINE ) AND (s.INPUT_STATUS = 'SUBMITED') AND i.DATA_DATE = ?" ; 
		List<Map<String,Object>> reportBanks = JdbcSupportDAO.getJdbcTemplate().queryForList(reportSql,new Object[]{dataDate});
		// Counts distinct MODIFY_TIME values minus one for one report, caliber and bank, taking
		// only edits after a backout that itself follows INNER_LAST_DATE. A single save time gives
		// 0, and three distinct times give 2. With one bank in the filter, the GROUP BY yields at
		// most one row, or none when nothing qualifies.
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
		// Uses the same filters as historyDataSql but returns raw rows, of which calc only checks
		// whether any exist. Its joins are ordered differently, yet its placeholders still run
		// column caliber, row caliber, report, date and then bank four times, so historyParams
		// fits both templates.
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
		// Its only template placeholder is ${tableName}; the five column values are bound as
		// parameters.
		String insertSql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) values (?,?,?,?,?)";
		Map<String,Object> insertMap = new HashMap<String,Object>();
		insertMap.put("tableName", tableName);
		insertMap.put("PRE_DATA_DATE", preDataDate);
		insertMap.put("currentState", currentState);
		insertMap.put("indexId", indexId);
		insertMap.put("dataDate", dataDate);
		// 机构结果：0 无修改，1 修改一次，2 修改多次，3 截止后提交且有修改
		Map<String,Integer> result = new HashMap<String,Integer>();
		// Each bank keeps the highest of 0, 1 and 2 found across its rows.
		for(Map<String,Object> map : reportBanks){
			// Seeds 0 for a bank not yet in result, so it still gets a row when no history
			// qualifies; keys are the string form of BANK_ID.
			if(StringUtil.isEmpty(result.get(map.get("BANK_ID")))){
				result.put(String.valueOf(map.get("BANK_ID")), 0);
			}
			// Adds DATA_DATE to the row map before the map is handed to StringUtil.makeTruthString
			// with the history template.
			map.put("DATA_DATE", dataDate);
			// The row map carries the REPORT_ID key named by the rd_${REPORT_ID} placeholder, and
			// historyParams gives the bind values in placeholder order.
			List<Map<String,Object>> modifyData =  JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(historyDataSql, map), historyParams(map, dataDate));
			for(Map<String,Object> subMap : modifyData){
				// A count of 0 is no change and 1 is a single change. Any other value is recorded as 2.
				String times = String.valueOf(subMap.get("MODIFY_TIMES"));
				int value = "0".equals(times) ? 0 : ("1".equals(times) ? 1 : 2);
				String bankKey = String.valueOf(map.get("BANK_ID"));
				result.put(bankKey, Math.max(result.get(bankKey), value));
			}
		}
		// Must run after the first pass so that late submissions can override the grades already
		// stored.
		List<Map<String,Object>> reportBanks2 = JdbcSupportDAO.getJdbcTemplate().queryForList(reportSql2,new Object[]{dataDate});
		for(Map<String,Object> map : reportBanks2){
			if(StringUtil.isEmpty(result.get(map.get("BANK_ID")))){
				result.put(String.valueOf(map.get("BANK_ID")), 0);
			}
			map.put("DATA_DATE", dataDate);
			List<Map<String,Object>> modifyData2 =  JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(historyDataSql2, map), historyParams(map, dataDate));
			// Any post-backout history row marks a late bank 3, replacing a 0, 1 or 2; a late bank
			// without such rows keeps its earlier value, or 0 if it is new.
			if(modifyData2.size()>0){
				result.put(String.valueOf(map.get("BANK_ID")), 3);
			}
		}
		// Writes one row per bank, with the bank key as OBJECT_ID and the level in V0 as a string,
		// e.g. "3".
		for(Map.Entry<String, Integer> entry : result.entrySet()){
			insertMap.put("objectId", entry.getKey());
			insertMap.put("v0", String.valueOf(entry.getValue()));
			JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(insertSql, insertMap),
					new Object[]{currentState, indexId, dataDate, entry.getKey(), String.valueOf(entry.getValue())});
		}
	}

	/**
	 * Builds binds in the templates' order: caliber for the column join, then for the row join,
	 * then report and date, then the object id four times for the substr, two instr and length
	 * calls that cut it at the first '-'.
	 */
	private static Object[] historyParams(Map<String,Object> map, String dataDate) {
		Object caliberId = map.get("CALIBER_ID");
		Object bankId = map.get("BANK_ID");
		return new Object[]{caliberId, caliberId, map.get("REPORT_ID"), dataDate, bankId, bankId, bankId, bankId};
	}
}
