/*
 * Counts, for each configured object of quarterly reports in the R1104 system, how many submitted
 * reports for one data date had cells changed only after the report's backout time. It writes one
 * row per object into an index result table. calc first reads the index settings, then lists
 * report, object and caliber rows for the date. For each row it runs the history query with the
 * arguments from historyParams, then inserts the per-object counts. All working state is local to
 * calc, so separate calls share nothing.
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
public class LeakageReportQAndRService implements IIndexCalcService {

	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;

	/**
	 * Returns 16 positional arguments: caliber twice, report, date, and the bank four times, then
	 * the same eight again. Each half of the MINUS query binds column caliber, row caliber,
	 * report, date, and the bank in substr, both instr calls and length, in that order. Any change
	 * to the order on either side shifts every later binding. A missing map value becomes the text
	 * "null".
	 */
	private static Object[] historyParams(Map<String,Object> map) {
		String caliberId = String.valueOf(map.get("CALIBER_ID"));
		String reportId = String.valueOf(map.get("REPORT_ID"));
		String dataDate = String.valueOf(map.get("DATA_DATE"));
		String bankId = String.valueOf(map.get("BANK_ID"));
		Object[] part = {caliberId, caliberId, reportId, dataDate, bankId, bankId, bankId, bankId};
		Object[] params = new Object[part.length * 2];
		System.arraycopy(part, 0, params, 0, part.length);
		System.arraycopy(part, 0, params, part.length, part.length);
		return params;
	}

	@Override
	public void calc(String indexId, String dataDate) {
		// Defaults: a non-empty configured table name replaces the table, and a fill flag of Y
		// turns the step from FINISH into FILL.
		String tableName = "data_zb_data";
		String currentState = "FINISH";
		DnaIndexInfo info = dnaIndexInfoService.selectById(indexId);
		if (!StringUtil.isNullValue(info.getTableName()))
			tableName = info.getTableName();
		if (StringUtil.isY(info.getFillFlag()))
			currentState = "FILL";
//		 报表上报不迟报查询用sql
		String reportSql = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID FROM beehive_ti_reports i "
                  + "	LEFT JOIN beehive_report_status s ON s.report_id=i.report_id AND s.ss_id=i.ss_id "
                  + "AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date "
                  + "INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date "
                  + "AND s.bank_id = b.bank_id "
                  + "INNER JOIN beehive_caliber c on  i.REPORT_ID=c.REPORT_ID AND  i.data_date>=c.START_DATE  AND  i.data_date<=c.END_DATE  "
                  + "INNER JOIN jxkh_object_config o ON i.report_id=o.report_id "
                  + "and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1 "
                  + "else length(o.object_id) end))"
                  + "	INNER JOIN beehive_report r ON i.ss_id=r.ss_id AND r.report_id=i.report_id "
                  + "WHERE i.SS_ID ='R1104'  AND r.report_freqence ='Q'  AND ( s.BACKOUT_TIME > b.INNER_LAST_DATE )  AND (s.INPUT_STATUS = 'SUBMITED') AND i.DATA_DATE = ?";
		// OBJECT_ID is matched on its text before the first '-', e.g. "0101-A" to bank "0101".
		// Both caliber date bounds are inclusive, so a date equal to START_DATE or END_DATE finds
		// its caliber.
		List<Map<String,Object>> reportBanks = JdbcSupportDAO.getJdbcTemplate().queryForList(reportSql,new Object[]{dataDate});

//      数据迟报
        String historyDataSql =  "SELECT dh.REPORT_ID,dh.BANK_ID,dh.DATA_DATE,dh.COL_ID,dh.ROW_ID "
                  + "FROM beehive_data_history dh INNER JOIN beehive_report_status s "
                  + "ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id INNER JOIN beehive_column col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ?"
                  + " INNER JOIN beehive_ti_banks b "
                  + "ON s.ss_id=b.ss_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date AND s.bank_id=b.bank_id INNER JOIN beehive_row ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? "
                  + "left join rd_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid "
                  + "where dh.REPORT_ID = ? and dh.DATA_DATE=? and dh.BANK_ID = "
                  + "(substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 "
                  + "else length(?) end)) and dh.MODIFY_TIME > s.BACKOUT_TIME and s.BACKOUT_TIME > b.INNER_LAST_DATE "
                  + "MINUS("
                  + "SELECT  dh2.REPORT_ID,dh2.BANK_ID,dh2.DATA_DATE,dh2.COL_ID,dh2.ROW_ID "
                  + "FROM beehive_data_history dh2 INNER JOIN beehive_report_status s2 "
                  + "ON s2.report_id=dh2.report_id AND s2.ss_id=dh2.ss_id AND s2.data_date=dh2.data_date AND s2.bank_id=dh2.bank_id "
                  + " INNER JOIN beehive_ti_banks b2 ON s2.ss_id=b2.ss_id AND s2.task_template_id=b2.task_template_id AND s2.data_date=b2.data_date AND s2.bank_id=b2.bank_id "
                  + "INNER JOIN beehive_column col2 ON dh2.COL_ID = col2.COL_ID AND col2.CALIBER_ID = ? INNER JOIN beehive_row ro2 ON dh2.ROW_ID = ro2.ROW_ID  AND ro2.CALIBER_ID = ? "
                  + "left join rd_${REPORT_ID} rd2 on dh2.data_date = rd2.ddate and dh2.bank_id = rd2.bankid and dh2.row_Id = rd2.rid "
                  + "where dh2.REPORT_ID = ? and dh2.DATA_DATE=? and dh2.BANK_ID = "
                  + "(substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 "
                  + "else length(?) end)) and dh2.MODIFY_TIME < s2.BACKOUT_TIME and s2.BACKOUT_TIME > b2.INNER_LAST_DATE)";

		// The table name is spliced in from insertMap through the ${tableName} placeholder, since
		// JDBC parameters can bind only values.
		String insertSql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) "
                  + "values (?,?,?,?,?)";
		Map<String,Object> insertMap = new HashMap<String,Object>();
        insertMap.put("tableName",tableName);

        // Keyed by the full object id text from the report query, e.g. "0101-A", not the bank
        // prefix; the value counts that object's reports having late changes.
        Map<String,Integer> result = new HashMap<String,Integer>();
        for(Map<String,Object> map : reportBanks){
            // Stored in the row so historyParams reads the date from the same map that also fills
            // rd_${REPORT_ID} with the report id.
            map.put("DATA_DATE",dataDate);
            // Zero is seeded so objects without late changes still get a row with V0 "0"; an
            // object met again keeps its count.
            if(StringUtil.isEmpty(result.get(map.get("BANK_ID"))))
			    result.put(String.valueOf(map.get("BANK_ID")),0);
            // The query keeps cells modified after BACKOUT_TIME and removes those also modified
            // before it; a report counts once when any such cell exists.
            List<Map<String,Object>> modifyData = JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(historyDataSql,map),historyParams(map));
            if(modifyData.size() > 0){
                // Example: object "0101-A" appearing for four reports, one of which yields history
                // rows, ends with 1.
                result.put(String.valueOf(map.get("BANK_ID")),result.get(String.valueOf(map.get("BANK_ID"))) + 1);
            }
        }
        // Writes one row per object with V0 as text; an empty report query leads to no inserts.
        for(Map.Entry<String, Integer> entry : result.entrySet()){
            JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(insertSql,insertMap),
                    new Object[]{currentState,indexId,dataDate,entry.getKey(),String.valueOf(entry.getValue())});
        }
		
	}

}
