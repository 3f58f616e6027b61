/*
 * Builds, for one data date, a per-object score by adding up the function weights of reports whose
 * data was modified again after a backout. calc first lists report/object/caliber rows with status
 * SUBMITED whose backout time is later than the bank's inner last date. For each row, a history
 * query checks for modifications after the backout while earlier modifications also exist. When
 * such modifications are found, the object's function_weight is added to a running total. Each
 * total is then inserted as V0, using the same table and state rules as the other index
 * calculators.
 */
package jes.ioc.s.dna.calc;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexInfo;
import jes.ioc.s.dna.DnaIndexInfoService;
import jes.ioc.s.dna.IIndexCalcService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 
 * 对数据质量修改累加法的指标计算,不再使用
 */
@Deprecated
@Service
public class WeightReportService implements IIndexCalcService {

	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;

	@Override
	public void calc(String indexId, String dataDate) {
		// The default table and FINISH state are replaced by the index's own table name, or by
		// FILL when its fill flag is Y.
		String tableName = "data_zb_data";
		String currentState = "FINISH";
		// 获得指标信息
		DnaIndexInfo info = dnaIndexInfoService.selectById(indexId);
		if (!StringUtil.isNullValue(info.getTableName())) {
			tableName = info.getTableName();
		}
		if (StringUtil.isY(info.getFillFlag())) {
			currentState = "FILL";
		} 

		// 所有数据
		String reportSql = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID FROM beehive_ti_reports i "
				+ "LEFT JOIN beehive_report_status s ON s.report_id=i.report_id AND s.ss_id=i.ss_id "
				+ "AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date "
				+ "INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id AND i.task_template_id=b.task_template_id "
				+ "AND i.data_date=b.data_date AND s.bank_id = b.bank_id  "
				+ "INNER JOIN beehive_caliber c on  i.REPORT_ID=c.REPORT_ID "
				+ "AND  i.data_date>=c.START_DATE  AND  i.data_date<=c.END_DATE  "
				+ "INNER JOIN jxkh_object_config o ON i.report_id=o.report_id "
				+ "and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 "
				+ "then  instr(o.object_id,'-')-1 else length(o.object_id) end))"
				+ "\tINNER JOIN beehive_report r ON i.ss_id=r.ss_id "
				+ "AND r.report_id=i.report_id WHERE i.SS_ID in (SELECT r.ss_id from beehive_ti_banks b "
				+ "INNER  JOIN jxkh_object_config j ON b.bank_id=(substr(j.object_id,0 , case when instr(j.object_id,'-')>0 then  instr(j.object_id,'-')-1 else length(j.object_id) end))  INNER  JOIN beehive_report r "
				+ "ON j.report_id=r.report_id group by r.ss_id) AND r.report_freqence in (SELECT r.report_freqence from beehive_ti_banks b "
				+ " INNER  JOIN jxkh_object_config j ON b.bank_id=(substr(j.object_id,0 , case when instr(j.object_id,'-')>0 then  instr(j.object_id,'-')-1 else length(j.object_id) end)) "
				+ " INNER  JOIN beehive_report r ON j.report_id=r.report_id group by r.report_freqence)"
				+ " AND ( s.BACKOUT_TIME > b.INNER_LAST_DATE )  AND (s.INPUT_STATUS = 'SUBMITED') "
				+ "AND i.DATA_DATE = ?";

		// BANK_ID in these rows holds the full object_id, including any suffix after '-'. The
		// joins compare the bank with only the prefix before that '-'. The rows are limited to
		// subsystems and report frequencies linked to configured objects.
		List<Map<String, Object>> reportBanks = JdbcSupportDAO.getJdbcTemplate()
				.queryForList(reportSql, dataDate);

		// 查询结果是否有结果
		String historyDataSql = "SELECT dh.* FROM beehive_data_history dh "
				+ "INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id "
				+ "AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id INNER JOIN beehive_column col ON dh.COL_ID = col.COL_ID "
				+ "AND col.CALIBER_ID = '" + "${CALIBER_ID}"+ "'  INNER JOIN beehive_ti_banks b "
				+ "ON s.ss_id=b.ss_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date AND s.bank_id=b.bank_id "
				+ "INNER JOIN beehive_row ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = '"+ "${CALIBER_ID}"+ "' "
				+ "left join rd_" + "${REPORT_ID}"  + " rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid "
				+ "and dh.row_Id = rd.rid where dh.REPORT_ID = '" + "${REPORT_ID}" + "' and dh.DATA_DATE=? "
				+ "and s.BACKOUT_TIME > b.INNER_LAST_DATE and dh.BANK_ID = (substr('" + "${BANK_ID}" + "',0 , "
				+ "case when instr('" + "${BANK_ID}" + "','-')>0 "
				+ "then  instr('" + "${BANK_ID}" + "','-')-1 else length('" + "${BANK_ID}"+ "') end)) "
				+ "and dh.MODIFY_TIME > s.BACKOUT_TIME AND EXISTS"
				+ "(SELECT dh.* FROM beehive_data_history dh INNER JOIN beehive_report_status s "
				+ "ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id "
				+ "INNER JOIN beehive_column col ON dh.COL_ID = col.COL_ID AND col."
				+ "CALIBER_ID = '"+ "${CALIBER_ID}" + "'  INNER JOIN beehive_ti_banks b2 "
				+ "ON s.ss_id=b2.ss_id AND s.task_template_id=b2.task_template_id "
				+ "AND s.data_date=b2.data_date AND s.bank_id=b2.bank_id INNER JOIN beehive_row ro ON dh.ROW_ID = ro.ROW_ID  "
				+ "AND ro.CALIBER_ID = '"+ "${CALIBER_ID}"+ "' left join rd_"+ "${REPORT_ID}"+ " rd "
				+ "on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid "
				+ "where dh.REPORT_ID = '"+ "${REPORT_ID}"+ "' and dh.DATA_DATE=? and s.BACKOUT_TIME > b2.INNER_LAST_DATE "
				+ "and dh.BANK_ID = (substr('" + "${BANK_ID}" + "',0 , "
				+ "case when instr('"+ "${BANK_ID}"+ "','-')>0 then  instr('"
				+ "${BANK_ID}"+ "','-')-1 else length('"+ "${BANK_ID}"
				+ "') end)) and dh.MODIFY_TIME < s.BACKOUT_TIME)";

		// As in the other calculators, only ${tableName} is substituted as text; the row values
		// are bound as parameters.
		String insertSql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) "
				+ "values (?,?,?,?,?)";
		
		// Uses the full object_id in BANK_ID, so it matches the configuration row exactly.
		// Spring's queryForMap throws unless exactly one row comes back.
		String selectSql = "select object_id,report_id,function_weight from "
				+ "jxkh_object_config where object_id='" + "${BANK_ID}"  
				+ "' and report_id='"+ "${REPORT_ID}"+ "'";
		
		Map<String, Object> insertMap = new HashMap<String, Object>();
		insertMap.put("tableName", tableName);
		insertMap.put("currentState", currentState);
		insertMap.put("indexId", indexId);
		insertMap.put("dataDate", dataDate);

		// Holds one running weight total per BANK_ID; objects that never qualify get no row at
		// all.
		Map<String, Integer> result = new HashMap<String, Integer>();
		for (Map<String, Object> map : reportBanks) {

			// historyDataSql needs CALIBER_ID, REPORT_ID and BANK_ID substituted as text,
			// including the per-report table rd_<report>. Its two data-date placeholders are
			// bound, which is why dataDate is passed twice.
			map.put("DATA_DATE", dataDate);
			List<Map<String, Object>> modifyData = JdbcSupportDAO.getJdbcTemplate()
					.queryForList(StringUtil.makeTruthString(historyDataSql, map), dataDate, dataDate);
			if (modifyData.size() > 0) {
				Map<String, Object> jxkhConfig = JdbcSupportDAO.getJdbcTemplate()
						.queryForMap(StringUtil.makeTruthString(selectSql, map));
				// An empty FUNCTION_WEIGHT leaves the total unchanged.
				if(!StringUtil.isEmpty(jxkhConfig.get("FUNCTION_WEIGHT")) ){
					if(StringUtil.isEmpty(result.get(map.get("BANK_ID")) )){
						// The first weight for a bank is read as a decimal, and intValue drops any
						// fraction.
						result.put(String.valueOf(map.get("BANK_ID")), 
								new BigDecimal(jxkhConfig.get("FUNCTION_WEIGHT").toString()).intValue());
					}else{
						 // The stored integer is added to the new decimal weight and then
						 // truncated. For example, weights 1.5 and 1.5 give 1 after the first row
						 // and int(1 + 1.5) = 2 after the second, not 3.
						 BigDecimal weightSum = new BigDecimal(result.get(map.get("BANK_ID")).toString()).add(new BigDecimal(jxkhConfig.get("FUNCTION_WEIGHT").toString()));
						result.put(String.valueOf(map.get("BANK_ID")), weightSum.intValue());
					}
				}
			}
		}

		// One row is written per object with its summed weight as the V0 string.
		for (Map.Entry<String, Integer> entry : result.entrySet()) {
			insertMap.put("objectId", entry.getKey());
			insertMap.put("v0", String.valueOf( entry.getValue()));
			JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(insertSql, insertMap),
					currentState, indexId, dataDate, entry.getKey(), String.valueOf(entry.getValue()));
		}
	}
}
