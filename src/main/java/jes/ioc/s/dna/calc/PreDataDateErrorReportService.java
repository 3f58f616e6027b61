/*
 * Flags, per category and bank object, whether any report of the previous period was edited after
 * its backout and later than the current data date. The flag is written to the index's data table
 * under the current data date. Frequence gives the previous period and IndexUtils.getReportSql
 * lists its reports, each row filling the history query's placeholders. A bank starts with the
 * value from IndexUtils.initObject and becomes '1' once any of its reports has matching history.
 */
package jes.ioc.s.dna.calc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.dna.tools.IndexUtils;
import jes.ioc.dao.dna.DnaIndexMetaMapper;
import jes.ioc.entity.dna.DnaIndexInfo;
import jes.ioc.entity.dna.DnaIndexMeta;
import jes.ioc.entity.dna.DnaIndexMetaKey;
import jes.ioc.s.dna.DnaIndexInfoService;
import jes.ioc.s.dna.IIndexCalcService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 上期差错报告（本期没提交的下期不算）
 */
@Service
public class PreDataDateErrorReportService implements IIndexCalcService {
	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;
	@Autowired
	private DnaIndexMetaMapper dnaIndexMetaMapper;

	@Override
	public void calc(String indexId, String dataDate) {
		String tableName = "data_zb_data";
		String currentState = "FINISH";
		// If this returns null, the next line throws NullPointerException; the table and step
		// defaults are overridden as the index record directs.
		DnaIndexInfo info = dnaIndexInfoService.selectById(indexId);
		if (!StringUtil.isNullValue(info.getTableName())) {
			tableName = info.getTableName();
		}
		if (StringUtil.isY(info.getFillFlag())) {
			currentState = "FILL";
		}

		Frequence fre = Frequence.getInstance(dataDate, FrequenceType.getTypeByString(info.getFreq()));
		// Previous period's data date; both the report list and the history dates come from it,
		// while rows are still written for dataDate.
		String preDataDate = fre.prev().getDataDate();

		List<String> categorys = IndexUtils.getCategorys();
		DnaIndexMetaKey key = new DnaIndexMetaKey();
		key.setMetaType("OBJECT_ID");
		key.setObjectName(info.getObjectInfo());
		// The OBJECT_ID metadata for the index's object info is passed to initObject for every
		// category.
		DnaIndexMeta mete = dnaIndexMetaMapper.selectByPrimaryKey(key);

		IndexUtils.dataDateToCondition(dataDate, info.getFreq());
		// The previous period's date condition fills the history query's IN (${PRE_DATA_DATE})
		// clause.
		String preDatadDateCondition = IndexUtils.dataDateToCondition(preDataDate, info.getFreq());

		// Selects previous-period history edited after the report's backout, where the backout
		// falls after INNER_LAST_DATE; the single ? is bound to dataDate, so only edits later than
		// the current data date count.
		String historyDataSql = "SELECT dh.* FROM beehive_data_history dh " + "INNER JOIN beehive_report_status s "
				+ "ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id "
				+ " INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND "
				+ "s.task_template_id=b.task_template_id AND s.data_date=b.data_date AND s.bank_id=b.bank_id " + "INNER JOIN beehive_column col " + "ON dh.COL_ID = col.COL_ID "
				+ "AND col.CALIBER_ID = '${CALIBER_ID}' " + "INNER JOIN beehive_row ro " + "ON dh.ROW_ID = ro.ROW_ID  " + "AND ro.CALIBER_ID = '${CALIBER_ID}' "
				+ "left join rd_${REPORT_ID} rd " + "on dh.data_date = rd.ddate " + "and dh.bank_id = rd.bankid " + "and dh.row_Id = rd.rid "
				+ "where dh.REPORT_ID = '${REPORT_ID}' " + "and dh.DATA_DATE in (${PRE_DATA_DATE}) "
				+ "and dh.BANK_ID = (substr('${BANK_ID}',0 , case when instr('${BANK_ID}','-')>0 then  instr('${BANK_ID}','-')-1 else length('${BANK_ID}') end)) "
				+ "and dh.MODIFY_TIME > s.BACKOUT_TIME" + " and dh.MODIFY_TIME > ? and s.BACKOUT_TIME > b.INNER_LAST_DATE";

		String insertSql = "INSERT INTO ${tableName} " + "(CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) " + "values "
				+ "(?,?,?,?,?)";

		for (String category : categorys) {
			// Reset per category; its keys decide which banks get rows.
			HashMap<String, String> result = IndexUtils.initObject(info, mete);

			// Reports are listed for the previous period, not the current one.
			String reportSql = IndexUtils.getReportSql(preDataDate, info.getFreq(), category);
			// 查询此期下是否存在此张报表
			List<Map<String, Object>> reportBanks = JdbcSupportDAO.getJdbcTemplate().queryForList(reportSql);
			// 更新值
			Map<String, Object> insertMap = new HashMap<String, Object>();
			insertMap.put("tableName", tableName);
			insertMap.put("currentState", currentState);
			// combineStr gives each category its own index id, and the same value is bound as
			// INDEX_ID.
			insertMap.put("indexId", IndexUtils.combineStr(indexId, category));
			insertMap.put("dataDate", dataDate);

			for (Map<String, Object> map : reportBanks) {
				// Replaces the row's PRE_DATA_DATE with the period condition before the template
				// is filled.
				map.put("PRE_DATA_DATE", preDatadDateCondition);
				map.put("DATA_DATE", dataDate);
				// 循环寻找有修改的地方
				List<Map<String, Object>> modifyData = JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(historyDataSql, map), dataDate);
				if (modifyData.size() > 0) {
					// Only a flag: several matching reports still give '1'.
					result.put(String.valueOf(map.get("BANK_ID")), "1");
				}
			}

			// 写入结果
			for (Map.Entry<String, String> entry : result.entrySet()) {
				insertMap.put("objectId", entry.getKey());
				insertMap.put("v0", String.valueOf(entry.getValue()));
				// One row per bank dated dataDate, even though the data examined belongs to
				// preDataDate.
				JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(insertSql, insertMap), currentState,
						IndexUtils.combineStr(indexId, category), dataDate, entry.getKey(), String.valueOf(entry.getValue()));
			}
		}

	}

}
