/*
 * Computes a 0 or 1 value per configured object for one index and data date, and inserts it into a
 * result table. calc reads the index record for the target table, the step value and the
 * frequency. It then lists submitted report rows of system 'R1104' with report frequency 'Q', each
 * paired with an object and a caliber. For each row a history query checks for data changed after
 * backout in this period and the previous one, and an object scores 1 if any of its rows returns
 * data.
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
public class ContinuousErrorReportQAndRService implements IIndexCalcService {

	/**
	 * Source of the DnaIndexInfo record whose table name, fill flag and frequency steer calc.
	 */
	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;

	/**
	 * indexId must name an existing record, because the result of selectById is read without a
	 * null check.
	 */
	@Override
	public void calc(String indexId, String dataDate) {
		// This default is kept only when StringUtil.isNullValue finds the record's table name
		// null-like.
		String tableName = "data_zb_data";
		// Stored in CURRENT_STEP, and switched to FILL when StringUtil.isY accepts the fill flag.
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
		// One period back by the index frequency; this date is bound only in the EXISTS part of
		// the history query.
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
				+ "WHERE i.SS_ID = 'R1104' " + " AND r.report_freqence = 'Q' " + " AND ( s.BACKOUT_TIME > b.INNER_LAST_DATE ) "
				+ "AND (s.INPUT_STATUS = 'SUBMITED') AND i.DATA_DATE = ?";
		// Each row is a report, object and caliber for this date. BANK_ID holds the full
		// object_id, and the join matches bank_id to its part before the first '-' ("B01-2"
		// matches B01; "B01" matches itself). Only SUBMITED reports whose BACKOUT_TIME is later
		// than INNER_LAST_DATE are included. The caliber dates are inclusive at both ends.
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
		// Each row is one report, object and caliber, so an object can recur and its flag covers
		// all of its rows.
		for (Map<String, Object> map : reportBanks) {
			map.put("PRE_DATA_DATE", preDataDate);
			// Keys are full object_ids, so B01-1 and B01-2 get separate results even though the
			// SQL matches both to B01. The 0 is seeded only while no value is stored for the key,
			// which keeps a 1 set by an earlier row.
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
			// makeTruthString builds the SQL from the row map so that ${REPORT_ID} picks that
			// report's rd_ table. The 16 values then fill the ? marks in order: eight use
			// dataDate, and the eight for the EXISTS part use preDataDate. That part reuses the
			// aliases dh, s, b, col and ro for its own tables, so it only tests whether any
			// changed row exists for the previous date with the same report, caliber and bank
			// prefix. The left join to rd adds no columns and no filter.
			List<Map<String, Object>> modifyData = JdbcSupportDAO.getJdbcTemplate()
					.queryForList(StringUtil.makeTruthString(historyDataSql, map),
							new Object[] { caliberId, caliberId, reportId, dataDate, bankId, bankId, bankId, bankId,
									caliberId, caliberId, reportId, preDataDate, bankId, bankId, bankId, bankId });
			// One returned row is enough: if object B01-2 has rows for reports A and B and only
			// B's query returns data, its result is 1.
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
			// ${tableName} is filled from insertMap, while the five values are bound, with V0 as
			// the string 0 or 1. Entries come from a HashMap, so the insert order is unspecified.
			JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(insertSql, insertMap),
					new Object[] { currentState, indexId, dataDate, entry.getKey(), String.valueOf(entry.getValue()) });
		}
	}

}
