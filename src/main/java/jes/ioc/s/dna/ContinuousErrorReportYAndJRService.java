/*
 * Scores each configured object 0 or 1 for one index and data date, and inserts the scores into
 * the index's result table. The report list is restricted to system 'JRTJ' and report frequency
 * 'Y'. Each report-object-caliber row then runs a history query that requires changes after
 * backout both on this date and on the previous period's date. The flags are gathered per full
 * object_id in a map and written after the loop, one insert per entry.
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
public class ContinuousErrorReportYAndJRService implements IIndexCalcService {

	/**
	 * Gives calc the index record, from which it reads the result table, fill flag and frequency.
	 */
	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;

	/**
	 * Expects selectById to find indexId, since the record's getters are called directly.
	 */
	@Override
	public void calc(String indexId, String dataDate) {
		String tableName = "data_zb_data";
		// Becomes the CURRENT_STEP value; FILL replaces FINISH when StringUtil.isY accepts the
		// fill flag.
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
		// Derived by stepping back one period of the index frequency; used only for the EXISTS
		// check of the history query.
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
				+ "WHERE i.SS_ID = 'JRTJ' " + "AND r.report_freqence = 'Y' "
				+ " AND ( s.BACKOUT_TIME > b.INNER_LAST_DATE ) "
				+ "AND (s.INPUT_STATUS = 'SUBMITED') AND i.DATA_DATE = ?";
		// BANK_ID is the full object_id, and bank_id must equal its part before the first '-' (for
		// example "B01-2" becomes B01). Only SUBMITED reports backed out after INNER_LAST_DATE are
		// included, within a caliber whose dates enclose DATA_DATE, ends included.
		List<Map<String, Object>> reportBanks = JdbcSupportDAO.getJdbcTemplate().queryForList(reportSql,
				new Object[] { dataDate });

		/**
		 * 取出本期、上期发生修改的数据
		 */
		String historyDataSql = ""
				+ "SELECT dh.* " + "FROM beehive_data_history dh " + "INNER JOIN beehive_report_status s "
				+ "ON s.report_id=dh.report_id " + "AND s.ss_id=dh.ss_id " + "AND s.data_date=dh.data_date "
				+ "AND s.bank_id=dh.bank_id "
				+ "INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id " + "AND s.task_template_id=b.task_template_id "
				+ "AND s.data_date=b.data_date " + "AND b.bank_id=s.bank_id "
				+ "INNER JOIN beehive_column col ON dh.COL_ID = col.COL_ID "
				+ "AND col.CALIBER_ID = ? " + "INNER JOIN beehive_row ro ON dh.ROW_ID = ro.ROW_ID "
				+ " AND ro.CALIBER_ID = ? "
				+ "left join rd_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid "
				+ "WHERE dh.REPORT_ID = ? " + "and dh.DATA_DATE=? "
				+ "and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)"
				+ ") and s.BACKOUT_TIME > b.INNER_LAST_DATE "
				+ " and dh.MODIFY_TIME > s.BACKOUT_TIME "
				+ "AND EXISTS("
				+ "SELECT dh.* " + "FROM beehive_data_history dh " + "INNER JOIN beehive_report_status s "
				+ "ON s.report_id=dh.report_id " + "AND s.ss_id=dh.ss_id " + "AND s.data_date=dh.data_date "
				+ "AND s.bank_id=dh.bank_id "
				+ "INNER JOIN beehive_column col ON dh.COL_ID = col.COL_ID " + "AND col.CALIBER_ID = ? "
				+ "INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id " + "AND s.task_template_id=b.task_template_id "
				+ "AND s.data_date=b.data_date " + "AND b.bank_id=s.bank_id "
				+ "INNER JOIN beehive_row ro ON dh.ROW_ID = ro.ROW_ID "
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
		// A given object can come back on several rows, one per report and caliber, and all of
		// them feed its single flag.
		for (Map<String, Object> map : reportBanks) {
			map.put("PRE_DATA_DATE", preDataDate);
			// The map key is the full object_id, so B01-1 and B01-2 stay apart. The 0 goes in only
			// while the key has no value, so a 1 from an earlier row survives.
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
			// The row map fills ${REPORT_ID} to choose the rd_ table. Binding is positional:
			// caliber twice, report, dataDate and the bank id four times, then the same for
			// preDataDate inside EXISTS. The EXISTS part has its own aliases, so it is true
			// whenever any changed row exists for the previous date, with the same report, caliber
			// and bank prefix. The left join to rd contributes no columns.
			List<Map<String, Object>> modifyData = JdbcSupportDAO.getJdbcTemplate()
					.queryForList(StringUtil.makeTruthString(historyDataSql, map),
							new Object[] { caliberId, caliberId, reportId, dataDate, bankId, bankId, bankId, bankId,
									caliberId, caliberId, reportId, preDataDate, bankId, bankId, bankId, bankId });
			// Any non-empty result marks the object, even if its other reports returned nothing.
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
			// ${tableName} comes from insertMap, and V0 is bound as the string 0 or 1. HashMap
			// order decides which object is inserted first.
			JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(insertSql, insertMap),
					new Object[] { currentState, indexId, dataDate, entry.getKey(), String.valueOf(entry.getValue()) });
		}
	}

}
