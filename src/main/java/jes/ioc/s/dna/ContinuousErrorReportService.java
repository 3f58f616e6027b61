/*
 * Produces one 0 or 1 value per configured object for an index and data date, and writes each as a
 * row in the index's result table. calc gets the target table, step value and previous period from
 * the index record. It then gathers submitted report-object-caliber rows whose system and
 * frequency come from configured reports rather than from fixed codes. Each row drives a history
 * query over this period and the previous one. The per-object flags collected in a map are
 * inserted once every row has been processed.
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

/**
 * <pre>
 * function : 指标名称：连续性错误报表
 *    1）取出所有提交状态的机构-报表-口径
 *    2）取出本期、上期所有提交后修改的数据
 *    3）某机构下任一报表本期、上期均被修改记1，否则记0
 * param  : indexId 指标编号
 *          dataDate  数据日期
 * </pre>
 */
@Service
public class ContinuousErrorReportService implements IIndexCalcService {

	/**
	 * Supplies the index record whose table name, fill flag and frequency control this
	 * calculation.
	 */
	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;

	/**
	 * The record returned for indexId is used without a null check, so indexId must exist.
	 */
	@Override
	public void calc(String indexId, String dataDate) {
		String tableName = "data_zb_data";
		// Goes into CURRENT_STEP, and becomes FILL when StringUtil.isY accepts the record's fill
		// flag.
		String currentState = "FINISH";
		DnaIndexInfo info = dnaIndexInfoService.selectById(indexId);
		if (!StringUtil.isNullValue(info.getTableName())) {
			tableName = info.getTableName();
		}
		if (StringUtil.isY(info.getFillFlag())) {
			currentState = "FILL";
		}

		/** 获取上一频度数据日期 */
		Frequence fre = Frequence.getInstance(dataDate, FrequenceType.getTypeByString(info.getFreq()));
		// The date one period earlier by the index frequency; the history query binds it only in
		// its EXISTS part.
		String preDataDate = fre.prev().getDataDate();

		/**
		 * 取出本期所含报表、对应口径、机构
		 */
		String reportSql = "" + "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID "
				+ "FROM beehive_ti_reports i " + "LEFT JOIN beehive_report_status s ON s.report_id=i.report_id "
				+ "AND s.ss_id=i.ss_id " + "AND s.task_template_id=i.task_template_id "
				+ "AND s.data_date=i.data_date " + "INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id "
				+ "AND i.task_template_id=b.task_template_id " + "AND i.data_date=b.data_date "
				+ "AND b.bank_id=s.bank_id "
				+ "INNER JOIN beehive_caliber c on  i.REPORT_ID=c.REPORT_ID AND  i.data_date>=c.START_DATE  AND  i.data_date<=c.END_DATE "
				+ " INNER JOIN jxkh_object_config o ON i.report_id=o.report_id "
				+ "and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1 else length(o.object_id) end)"
				+ ")" + "\tINNER JOIN beehive_report r ON i.ss_id=r.ss_id AND r.report_id=i.report_id "
				+ "WHERE i.SS_ID in (SELECT r.ss_id from beehive_ti_banks b "
				+ "INNER  JOIN jxkh_object_config j ON b.bank_id=(substr(j.object_id,0 , case when instr(j.object_id,'-')>0 then  instr(j.object_id,'-')-1 else length(j.object_id) end))  "
				+ "INNER  JOIN beehive_report r ON j.report_id=r.report_id group by r.ss_id) "
				+ "AND r.report_freqence in (SELECT r.report_freqence from beehive_ti_banks b  "
				+ "INNER  JOIN jxkh_object_config j ON b.bank_id=(substr(j.object_id,0 , case when instr(j.object_id,'-')>0 then  instr(j.object_id,'-')-1 else length(j.object_id) end))  "
				+ "INNER  JOIN beehive_report r ON j.report_id=r.report_id group by r.report_freqence) "
				+ "AND ( s.BACKOUT_TIME > b.INNER_LAST_DATE ) "
				+ "AND (s.INPUT_STATUS = 'SUBMITED') AND i.DATA_DATE = ?";
		// SS_ID and report_freqence are limited to the values carried by any report in
		// jxkh_object_config whose object prefix equals some bank_id in beehive_ti_banks. Those
		// two subqueries use their own aliases and no date, so they yield the same sets for every
		// call. Rows must still be SUBMITED, backed out after INNER_LAST_DATE, and inside a
		// caliber whose dates enclose DATA_DATE, ends included. BANK_ID holds the full object_id,
		// and bank_id matches its part before the first '-', so "B01-2" matches B01.
		List<Map<String, Object>> reportBanks = JdbcSupportDAO.getJdbcTemplate().queryForList(reportSql,
				new Object[] { dataDate });

		/**
		 * 取出本期、上期发生修改的数据
		 */
		String historyDataSql = ""
				+ "SELECT dh.* " + "FROM beehive_data_history dh " + "INNER JOIN beehive_report_status s "
				+ "ON s.report_id=dh.report_id " + "AND s.ss_id=dh.ss_id " + "AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id "
				+ "INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id " + "AND s.task_template_id=b.task_template_id "
				+ "AND s.data_date=b.data_date AND s.bank_id=b.bank_id " + "INNER JOIN beehive_column col ON dh.COL_ID = col.COL_ID "
				+ "AND col.CALIBER_ID = ? " + "INNER JOIN beehive_row ro ON dh.ROW_ID = ro.ROW_ID "
				+ " AND ro.CALIBER_ID = ? "
				+ "left join rd_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid "
				+ "WHERE dh.REPORT_ID = ? " + "and dh.DATA_DATE=? "
				+ "and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)"
				+ ") and s.BACKOUT_TIME > b.INNER_LAST_DATE "
				+ " and dh.MODIFY_TIME > s.BACKOUT_TIME "
				+ "AND EXISTS("
				+ "SELECT dh.* " + "FROM beehive_data_history dh " + "INNER JOIN beehive_report_status s "
				+ "ON s.report_id=dh.report_id " + "AND s.ss_id=dh.ss_id " + "AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id "
				+ "INNER JOIN beehive_column col ON dh.COL_ID = col.COL_ID " + "AND col.CALIBER_ID = ? "
				+ "INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id " + "AND s.task_template_id=b.task_template_id "
				+ "AND s.data_date=b.data_date AND s.bank_id=b.bank_id " + "INNER JOIN beehive_row ro ON dh.ROW_ID = ro.ROW_ID "
				+ " AND ro.CALIBER_ID = ? "
				+ "left join rd_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid "
				+ "WHERE dh.REPORT_ID = ? " + "and dh.DATA_DATE=? "
				+ "and s.BACKOUT_TIME > b.INNER_LAST_DATE  "
				+ "and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)"
				+ ") " + "and dh.MODIFY_TIME > s.BACKOUT_TIME)";

		/**
		 * 插入结果
		 */
		String insertSql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) "
				+ "values (?,?,?,?,?)";

		/**
		 * 模板参数配置
		 */
		Map<String, Object> insertMap = new HashMap<String, Object>();
		insertMap.put("tableName", tableName);
		insertMap.put("currentState", currentState);
		insertMap.put("indexId", indexId);
		insertMap.put("dataDate", dataDate);

		/**
		 * 记录结果
		 */
		Map<String, Integer> result = new HashMap<String, Integer>();
		// One row per report, object and caliber, so one object may appear several times.
		for (Map<String, Object> map : reportBanks) {
			map.put("PRE_DATA_DATE", preDataDate);
			// Seeds 0 the first time a full object_id is seen; once a later row sets 1, this check
			// leaves it alone.
			if (StringUtil.isEmpty(result.get(map.get("BANK_ID")))) {
				result.put(String.valueOf(map.get("BANK_ID")), 0);
			}
			/**
			 * 设置本期数据日期
			 */
			map.put("DATA_DATE", dataDate);
			String caliberId = String.valueOf(map.get("CALIBER_ID"));
			String reportId = String.valueOf(map.get("REPORT_ID"));
			String bankId = String.valueOf(map.get("BANK_ID"));
			// ${REPORT_ID} is replaced from the row map before execution. The first eight values
			// tie the outer query to dataDate, and the last eight tie the EXISTS part to
			// preDataDate. Because the EXISTS part declares its own dh, s, b, col and ro, it does
			// not refer to the outer row. It only asks whether some changed row exists for the
			// previous date with this report, caliber and bank prefix.
			List<Map<String, Object>> modifyData = JdbcSupportDAO.getJdbcTemplate()
					.queryForList(StringUtil.makeTruthString(historyDataSql, map),
							new Object[] { caliberId, caliberId, reportId, dataDate, bankId, bankId, bankId, bankId,
									caliberId, caliberId, reportId, preDataDate, bankId, bankId, bankId, bankId });
			// For example, an object whose rows for reports A and B return nothing and data
			// respectively ends with 1.
			if (modifyData.size() > 0) {
				result.put(String.valueOf(map.get("BANK_ID")), 1);
			}
		}

		/**
		 * 保存结果
		 */
		for (Map.Entry<String, Integer> entry : result.entrySet()) {
			insertMap.put("objectId", entry.getKey());
			insertMap.put("v0", String.valueOf(entry.getValue()));
			// The table name is substituted from insertMap, and the other columns are bound.
			// Iteration over the HashMap gives no fixed insert order.
			JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(insertSql, insertMap),
					new Object[] { currentState, indexId, dataDate, entry.getKey(), String.valueOf(entry.getValue()) });
		}
	}

}
