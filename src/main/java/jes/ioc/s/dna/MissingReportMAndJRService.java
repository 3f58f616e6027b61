/*
 * Counts, for one index and data date, in how many monthly JRTJ reports each configured object had
 * data modified after a backout, then inserts one row per object into the index's data table. calc
 * takes the target table and CURRENT_STEP from the index record and lists report/object/caliber
 * rows. It then runs the history query once per row, with bind values from historyDataArgs, and
 * writes the totals. Each row map feeds both the ${REPORT_ID} template and the bind values, so its
 * aliases must match the keys read later.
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

@Service
public class MissingReportMAndJRService implements IIndexCalcService {
	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;

	@Override
	public void calc(String indexId, String dataDate) {
		// Defaults, used unless the index record overrides them.
		String tableName = "data_zb_data";
		String currentState = "FINISH";
		DnaIndexInfo info = dnaIndexInfoService.selectById(indexId);
		if (!StringUtil.isNullValue(info.getTableName())) {
			tableName = info.getTableName();
		}
		// CURRENT_STEP becomes FILL only when StringUtil.isY accepts the fill flag; otherwise
		// FINISH is written.
		if (StringUtil.isY(info.getFillFlag())) {
			currentState = "FILL";
		}
		// 查询填报月报的金融行业相关报表与机构的对应关系
		String reportSql = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID " +
				"FROM beehive_ti_reports i LEFT JOIN beehive_report_status s " +
				  "ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date " +
				"INNER JOIN beehive_ti_banks b " +
				  "ON i.ss_id=b.ss_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date AND s.bank_id = b.bank_id " +
				// 根据REPORT_ID和数据日期查询出caliber_id
				" INNER JOIN beehive_caliber c on " +
				" i.REPORT_ID=c.REPORT_ID AND " +
				" i.data_date>=c.START_DATE  AND " +
				" i.data_date<=c.END_DATE  " +
				"INNER JOIN jxkh_object_config o " + 
				  "ON i.report_id=o.report_id and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1 else length(o.object_id) end))\t"+
				"INNER JOIN beehive_report r " +
				  "ON i.ss_id=r.ss_id AND r.report_id=i.report_id " +
				"WHERE i.SS_ID ='JRTJ' "+
				" AND r.report_freqence = 'M' "+
				" AND ( s.BACKOUT_TIME > b.INNER_LAST_DATE ) "+
				" AND (s.INPUT_STATUS = 'SUBMITED')" + 
				" AND i.DATA_DATE = ?";
		// Only submitted reports backed out after INNER_LAST_DATE qualify, with a caliber whose
		// dates enclose the data date, ends included. An object_id matches on its part before the first
		// '-', so B01-2 matches bank B01.
		List<Map<String,Object>> reportBanks = JdbcSupportDAO.getJdbcTemplate().queryForList(reportSql, new Object[]{dataDate});
		//查询修改数据的sql
		String historyDataSql = "SELECT dh.* FROM beehive_data_history dh " +
				"INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id " +
				"INNER JOIN beehive_column col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ? " +
				" INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date AND s.bank_id=b.bank_id " +
				"INNER JOIN beehive_row ro ON dh.ROW_ID = ro.ROW_ID " +
				" AND ro.CALIBER_ID = ? " + 
				"left join rd_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid "+  
				"where dh.REPORT_ID = ? and dh.DATA_DATE=? and s.BACKOUT_TIME > b.INNER_LAST_DATE " +
				"and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) " +
				"and dh.MODIFY_TIME > s.BACKOUT_TIME " + 
				"AND EXISTS(" +
				"SELECT dh.* FROM beehive_data_history dh " +
				"INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id " +
				"INNER JOIN beehive_column col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ? " +
				" INNER JOIN beehive_ti_banks b2 ON s.ss_id=b2.ss_id AND s.task_template_id=b2.task_template_id AND s.data_date=b2.data_date AND s.bank_id=b2.bank_id " +
				"INNER JOIN beehive_row ro ON dh.ROW_ID = ro.ROW_ID " +
				" AND ro.CALIBER_ID = ? " + 
				"left join rd_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid "+  
				"where dh.REPORT_ID = ? and dh.DATA_DATE=? and s.BACKOUT_TIME > b2.INNER_LAST_DATE " +
				"and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) " +
				"and dh.MODIFY_TIME < s.BACKOUT_TIME" + 
				")";
		// ${tableName} is not a bind marker: it goes through StringUtil.makeTruthString with
		// insertMap, whose only key is tableName.
		String insertSql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) values " +
				"(?,?,?,?,?)";
		// 建立一个map存放要替换的变量
		Map<String, Object> insertMap = new HashMap<String,Object>();
		insertMap.put("tableName", tableName);
		//建立一个map存放各机构在填报月报的相关报表中修改数据的报表个数
		Map<String,Integer> result = new HashMap<String,Integer>();
		// BANK_ID holds the full object_id, so B01-1 and B01-2 are counted under separate keys,
		// although the history query matches both to bank B01.
		for(Map<String,Object> map : reportBanks){
			// An object seen for the first time starts at 0, so an object with no qualifying
			// changes still gets a row with V0 = 0.
			if(StringUtil.isEmpty(result.get(map.get("BANK_ID")))){
				//该机构的报表个数默认为0
				result.put(String.valueOf(map.get("BANK_ID")), 0);
			}
			// Stored in the query row itself because historyDataArgs reads all four of its values
			// from this map.
			map.put("DATA_DATE", dataDate);
			//查询出修改的数据
			List<Map<String,Object>> modifyData = JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(historyDataSql, map), historyDataArgs(map));
			// Rows come back only when some value was modified after BACKOUT_TIME and the EXISTS
			// part, bound to the same report, date, bank prefix and caliber, finds one modified
			// before it. A change stamped exactly at BACKOUT_TIME meets neither test.
			if(modifyData.size()>0){
				// A report adds one however many rows the left join to rd_${REPORT_ID} yields. An
				// object with three report rows, two of which return history, ends at 2.
				result.put(String.valueOf(map.get("BANK_ID")), result.get(String.valueOf(map.get("BANK_ID")))+1);
			}
		}
		// One insert per key in result, in HashMap order, with the count written to V0 as text.
		for(Map.Entry<String,Integer> entry: result.entrySet()){
			JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(insertSql, insertMap),
					new Object[] { currentState, indexId, dataDate, entry.getKey(), String.valueOf(entry.getValue()) });
		}
	}

	/**
	 * Builds the 16 bind values in the order of the ? markers. The order is column caliber, row
	 * caliber, report and date, then the object id four times for the substr/instr prefix, and the
	 * whole set again for EXISTS. A missing key becomes the text null.
	 */
	private static Object[] historyDataArgs(Map<String, Object> map) {
		String caliberId = String.valueOf(map.get("CALIBER_ID"));
		String reportId = String.valueOf(map.get("REPORT_ID"));
		String dataDate = String.valueOf(map.get("DATA_DATE"));
		String bankId = String.valueOf(map.get("BANK_ID"));
		return new Object[] { caliberId, caliberId, reportId, dataDate, bankId, bankId, bankId, bankId,
				caliberId, caliberId, reportId, dataDate, bankId, bankId, bankId, bankId };
	}
}
