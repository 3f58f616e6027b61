/*
 * Computes a per-bank flag showing whether submitted monthly reports of subsystem R1104 were
 * changed after a backout both in the given period and in the previous one, and stores it in a
 * result table. calc reads the index record, fetches qualifying report, object and caliber rows,
 * and runs one history query per row with bind values from historyParams. It then inserts a row
 * for each bank. historyParams relies on calc having put DATA_DATE and PRE_DATA_DATE into each row
 * map.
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
 * 月上报数据的反复修改的情况（1104）
 *
 */
@Service
public class ContinuousErrorReportMAndRService implements IIndexCalcService {

	/**
	 * Provides the index record that selects the result table, the step value and the frequency
	 * for the previous period.
	 */
	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;

	/**
	 * No report rows means no inserts. Otherwise every distinct BANK_ID string receives one row
	 * with V0 "0" or "1". The previous date uses the index frequency, independent of the 'M'
	 * filter in the SQL.
	 */
	@Override
	public void calc(String indexId, String dataDate) {
		//默认计算结果表
		String tableName = "data_zb_data";
		//默认计算指标状态
		String currentState = "FINISH";
		
		DnaIndexInfo info = dnaIndexInfoService.selectById(indexId);
		// A null-valued table name leaves the default in place. The name is concatenated into the
		// INSERT statement rather than bound.
		if(!StringUtil.isNullValue(info.getTableName())){
			tableName = info.getTableName();
		}
		if(StringUtil.isY(info.getFillFlag()))
			currentState = "FILL";
		
		// prev() moves one period back at the index frequency. That date is bound only in the
		// EXISTS part of the history query.
		Frequence fre = Frequence.getInstance(dataDate, FrequenceType.getTypeByString(info.getFreq()));
		String preDataDate = fre.prev().getDataDate();
		//月上报的报表，已上报的，在当前数据日期
		//遍历报表。用每一个报表的数据修改 DAO取修改数据的语句查数据。有数据则有反复修改指标。
		String reportSql =
			"SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID " +
			"FROM beehive_ti_reports i " +
			"LEFT JOIN beehive_report_status s ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date " +
			"INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date AND b.bank_id=s.bank_id " +
			"INNER JOIN beehive_caliber c on  i.REPORT_ID=c.REPORT_ID AND  i.data_date>=c.START_DATE  AND  i.data_date<=c.END_DATE  " +
			"INNER JOIN jxkh_object_config o ON i.report_id=o.report_id and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1 else length(o.object_id) end))" +
			"\tINNER JOIN beehive_report r ON i.ss_id=r.ss_id AND r.report_id=i.report_id " +
			"WHERE i.SS_ID = 'R1104'  AND r.report_freqence = 'M'  AND ( s.BACKOUT_TIME > b.INNER_LAST_DATE ) AND (s.INPUT_STATUS = 'SUBMITED') AND i.DATA_DATE = ?";
		
		//查出1104下的上报报表
		List<Map<String,Object>> reportBanks = JdbcSupportDAO.getJdbcTemplate().queryForList(reportSql, new Object[]{ dataDate });
		
		//查询数据修改的语句
		String historyDataSql = "SELECT dh.* FROM beehive_data_history dh INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date AND s.bank_id=b.bank_id INNER JOIN beehive_column col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ? INNER JOIN beehive_row ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? left join rd_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid WHERE dh.REPORT_ID = ? and dh.DATA_DATE=? and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) and s.BACKOUT_TIME > b.INNER_LAST_DATE  and dh.MODIFY_TIME > s.BACKOUT_TIME AND EXISTS(SELECT dh.* FROM beehive_data_history dh INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id INNER JOIN beehive_column col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ? INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date AND s.bank_id=b.bank_id INNER JOIN beehive_row ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? left join rd_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid WHERE dh.REPORT_ID = ? and dh.DATA_DATE=? and s.BACKOUT_TIME > b.INNER_LAST_DATE  and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) and dh.MODIFY_TIME > s.BACKOUT_TIME)";
		//结果插入sql
		String insertSql = "INSERT INTO " + tableName + " (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) values (?,?,?,?,?)";

		//设定结果默认是0
		Map<String,Integer> result = new HashMap<String,Integer>();
		// Each row pairs a report, an object and a caliber, and BANK_ID is the full object_id.
		// Banks are matched on the text before the first '-': object "B01-2" matches bank "B01",
		// and "B01" without a dash matches as is.
		for(Map<String,Object> map: reportBanks){
			// These keys must be present before historyParams is called, since it reads both dates
			// from the map.
			map.put("PRE_DATA_DATE", preDataDate);
			// Starts the bank at 0 when no value exists yet, so banks without repeated changes
			// still produce a row.
			if(StringUtil.isEmpty(result.get(map.get("BANK_ID")))){
				result.put(String.valueOf(map.get("BANK_ID")), 0);
			}
			// makeTruthString gets the row map, whose REPORT_ID key matches the ${REPORT_ID}
			// placeholder naming the rd_ table. The remaining 16 ? markers are bound from
			// historyParams.
			map.put("DATA_DATE", dataDate);
			//用月上报的报表和数据日期在做一次替换
			List<Map<String,Object>> modifyData = JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(historyDataSql, map), historyParams(map));
			// Rows here mean changes after backout in this period, and the EXISTS clause requires
			// them in the previous period as well.
			if(modifyData.size()>0){
				result.put(String.valueOf(map.get("BANK_ID")), 1);
			}
		}
		
		// One insert per distinct bank key, with V0 stored as the string "0" or "1".
		for(Map.Entry<String, Integer> e : result.entrySet()){
			JdbcSupportDAO.getJdbcTemplate().update(insertSql, new Object[]{ currentState, indexId, dataDate, e.getKey(), String.valueOf(e.getValue()) });
		}
	}

	/**
	 * Builds 16 bind values matching the ? order. The outer query takes caliber twice (column and
	 * row), the report id, the current date and the bank four times for the prefix expression. The
	 * EXISTS subquery repeats these eight, but uses PRE_DATA_DATE instead of the date. Any change
	 * to the SQL's ? order must be mirrored here.
	 */
	private static Object[] historyParams(Map<String, Object> map) {
		// String.valueOf yields the text "null" for a missing key.
		String caliberId = String.valueOf(map.get("CALIBER_ID"));
		String reportId = String.valueOf(map.get("REPORT_ID"));
		String bankId = String.valueOf(map.get("BANK_ID"));
		return new Object[]{ caliberId, caliberId, reportId, map.get("DATA_DATE"), bankId, bankId, bankId, bankId,
				caliberId, caliberId, reportId, map.get("PRE_DATA_DATE"), bankId, bankId, bankId, bankId };
	}
}
