/*
 * Assigns a level code to each institution object id for one index and data date. The code is
 * based on when its reports were submitted and how often their data changed after a return. calc
 * reads the index definition for the target table and step value. It then runs a before-deadline
 * pass that grades revision counts and an after-deadline pass that marks late reports with
 * revisions. Both passes write into one map of object id to code, and the last loop inserts one
 * row for each entry.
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
 * 结合报表信息,机构信息，历史数据进行计算
 */
@Service
public class LevelErrorReportService implements IIndexCalcService{

    /**
     * Provides the index definition; its table name, fill flag and frequency are read at the start
     * of calc.
     */
    @Autowired
	private DnaIndexInfoService dnaIndexInfoService;
    

    /**
     * Queries run one after another and results collect in a local map, so nothing is shared
     * between calls. The only output is the rows inserted at the end.
     */
    @Override
    public void calc(String indexId, String dataDate) {
    	
    	// Fallback table when the index definition gives no table name of its own.
    	String tableName = "data_zb_data";
    	// Goes into CURRENT_STEP of each inserted row; the fill flag switches it to FILL.
    	String currentState = "FINISH";
    	
    	DnaIndexInfo info = dnaIndexInfoService.selectById(indexId); 
    	if(!StringUtil.isNullValue(info.getTableName())){
    		tableName = info.getTableName();
    	}
    	if(StringUtil.isY(info.getFillFlag())){
    		currentState = "FILL";
    	}
    	Frequence fre = Frequence.getInstance(dataDate,FrequenceType.getTypeByString(info.getFreq()));
    	String preDataDate = fre.prev().getDataDate();
    	
        // 获取报送数据：提交时间晚于补录数据提交时间，且早于T级任务限期
    	String reportSql = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID "
    			+ "FROM beehive_ti_reports i "
    			+ "LEFT JOIN beehive_report_status s ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date "
    			+ "INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date  AND s.bank_id = b.bank_id "
    			+ "INNER JOIN beehive_task_instance ti ON i.ss_id=ti.ss_id  AND i.task_template_id=ti.task_template_id  AND i.data_date=ti.data_date "
    			+ "INNER JOIN beehive_caliber c  on i.REPORT_ID=c.REPORT_ID AND  i.data_date>=c.START_DATE  AND  i.data_date<=c.END_DATE  " 
    			+ "INNER JOIN jxkh_object_config o ON i.report_id=o.report_id and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1 else length(o.object_id) end))"
    			+ "\tINNER JOIN beehive_report r ON i.ss_id=r.ss_id AND r.report_id=i.report_id "
    			+ "WHERE i.SS_ID in (SELECT r.ss_id from beehive_ti_banks b INNER  JOIN jxkh_object_config j ON b.bank_id=(substr(j.object_id,0 , case when instr(j.object_id,'-')>0 then  instr(j.object_id,'-')-1 else length(j.object_id) end))  INNER  JOIN beehive_report r ON j.report_id=r.report_id group by r.ss_id) AND r.report_freqence in (SELECT r.report_freqence from beehive_ti_banks b  INNER  JOIN jxkh_object_config j ON b.bank_id=(substr(j.object_id,0 , case when instr(j.object_id,'-')>0 then  instr(j.object_id,'-')-1 else length(j.object_id) end))  INNER  JOIN beehive_report r ON j.report_id=r.report_id group by r.report_freqence) AND ( s.SUBMIT_TIME > b.INNER_LAST_DATE ) AND ( s.SUBMIT_TIME < ti.SYS_AUD_DEADLINE )  "
    			+ "AND (s.INPUT_STATUS = 'SUBMITED') AND i.DATA_DATE = ?";
    	
    	// 获取报送数据：提交时间晚于T级任务限期
    	String reportSql2 = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID "
    			+ "FROM beehive_ti_reports i "
    			+ "INNER JOIN beehive_report_status s ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date "
    			+ "INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id AND s.bank_id = b.bank_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date "
    			+ "INNER JOIN beehive_task_instance ti ON i.ss_id=ti.ss_id AND i.task_template_id=ti.task_template_id  AND i.data_date=ti.data_date "
    			+ "INNER JOIN beehive_caliber c on  i.REPORT_ID=c.REPORT_ID AND  i.data_date>=c.START_DATE  AND  i.data_date<=c.END_DATE  " 
    			+ "INNER JOIN jxkh_object_config o ON i.report_id=o.report_id and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1 else length(o.object_id) end))"
    			+ "\tINNER JOIN beehive_report r ON i.ss_id=r.ss_id AND r.report_id=i.report_id "
    			+ "WHERE i.SS_ID in (SELECT r.ss_id from beehive_ti_banks b INNER  JOIN jxkh_object_config j ON b.bank_id=(substr(j.object_id,0 , case when instr(j.object_id,'-')>0 then  instr(j.object_id,'-')-1 else length(j.object_id) end))  INNER  JOIN beehive_report r ON j.report_id=r.report_id group by r.ss_id) AND r.report_freqence in (SELECT r.report_freqence from beehive_ti_banks b  INNER  JOIN jxkh_object_config j ON b.bank_id=(substr(j.object_id,0 , case when instr(j.object_id,'-')>0 then  instr(j.object_id,'-')-1 else length(j.object_id) end))  INNER  JOIN beehive_report r ON j.report_id=r.report_id group by r.report_freqence)"
    			+ " AND ( s.SUBMIT_TIME > ti.SYS_AUD_DEADLINE ) AND (s.INPUT_STATUS = 'SUBMITED') "
    			+ "AND i.DATA_DATE = ?";
    	
    	// 退回后的修改次数（不同修改时间的个数减一）
    	String historyDataSql = "SELECT count(distinct dh.MODIFY_TIME)-1 MODIFY_TIMES "
    			+ "FROM beehive_data_history dh INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id "
    			+ "INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.bank_id = b.bank_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date "
    			+ "INNER JOIN beehive_column col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ? "
    			+ "INNER JOIN beehive_row ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? "
    			+ "left join rd_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid "
    			+ "where dh.REPORT_ID = ? and dh.DATA_DATE=? and dh.BANK_ID = (substr(?,0 , "
    			+ "case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) "
    			+ "and s.BACKOUT_TIME > b.INNER_LAST_DATE and dh.MODIFY_TIME > s.BACKOUT_TIME "
    			+ "group by dh.BANK_ID";
    	
    	// 退回后的修改记录
    	String historyDataSql2 = "SELECT dh.* "
    			+ "FROM beehive_data_history dh INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id "
    			+ "INNER JOIN beehive_column col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ? "
    			+ "INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.bank_id = b.bank_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date "
    			+ "INNER JOIN beehive_row ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? "
    			+ "left join rd_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid "
    			+ "where dh.REPORT_ID = ? and dh.DATA_DATE=? and dh.BANK_ID = (substr(?,0 , "
    			+ "case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) "
    			+ " and s.BACKOUT_TIME > b.INNER_LAST_DATE and dh.MODIFY_TIME > s.BACKOUT_TIME";
    	
    	
    	
        // The table name is placed into the text, while step, index id, data date, object id and
        // the code in V0 are bound for each row.
        String insertSql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) "
        						+ "values (?,?,?,?,?)";
        Map<String, Object> insertMap = new HashMap<String, Object>();
        insertMap.put("tableName", tableName);
        insertMap.put("PRE_DATA_DATE", preDataDate);
        insertMap.put("currentState", currentState);
        insertMap.put("indexId", indexId);
        insertMap.put("dataDate", dataDate);
        
        // Maps each object id to a level code: 0 means reported with no counted change, 1 or 2
        // come from the revision count, and 3 means a late submission that has revisions. The first
        // pass keeps a bank's highest value; the second pass's writes win, so the order sets the result.
        Map<String, Integer> result = new HashMap<String, Integer>();

        // Both submission queries limit SS_ID and report_freqence to values found by joining
        // beehive_ti_banks, jxkh_object_config and beehive_report on the bank prefix. A system or
        // frequency is therefore included only when some configured object id maps to a listed
        // bank. The caliber join matches a data date equal to START_DATE or END_DATE too.
        List<Map<String, Object>> reportBanks = JdbcSupportDAO.getJdbcTemplate().queryForList(reportSql,dataDate);
        // 表报信息（逐张）
        for (Map<String, Object> map : reportBanks) {
        	// A first sighting of an object id records 0, so a bank that reported without counted
        	// revisions still gets a row; repeat reports keep the existing value.
        	if(StringUtil.isEmpty(result.get(map.get("BANK_ID")))){
        		result.put(String.valueOf(map.get("BANK_ID")), 0);
        	}
        	// DATA_DATE joins REPORT_ID in the row map that fills the rd_${REPORT_ID} placeholder
        	// of the history SQL.
        	map.put("DATA_DATE", dataDate);
            // Placeholder order: caliber id twice for column and row, report id, data date, and
            // the object id four times. The object id is cut before its first '-', so 'A7-3'
            // matches bank 'A7'. Only revisions later than a BACKOUT_TIME that itself follows
            // INNER_LAST_DATE are counted.
            List<Map<String, Object>> modifyData = JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(historyDataSql, map),
            		map.get("CALIBER_ID"), map.get("CALIBER_ID"), map.get("REPORT_ID"), dataDate,
            		map.get("BANK_ID"), map.get("BANK_ID"), map.get("BANK_ID"), map.get("BANK_ID"));
            for(Map<String, Object> subMap : modifyData){
            	// One distinct modification time yields 0 and no change. Two yield 1, merged with
            	// max so a stored 2 is not lowered. Three or more yield 2.
            	if("1".equals(String.valueOf(subMap.get("MODIFY_TIMES")))){
            		result.put(String.valueOf(map.get("BANK_ID")), Math.max(result.get(String.valueOf(map.get("BANK_ID"))), 1));
            	}else if(!"0".equals(String.valueOf(subMap.get("MODIFY_TIMES")))){
            		result.put(String.valueOf(map.get("BANK_ID")), 2);
            	}
            }
        }
        // After-deadline pass: SUBMIT_TIME must be strictly later than SYS_AUD_DEADLINE. A
        // submission exactly at the deadline falls into neither pass.
        reportBanks = JdbcSupportDAO.getJdbcTemplate().queryForList(reportSql2,dataDate);
        // 表报信息（逐张）
        for (Map<String, Object> map : reportBanks) {
        	// Object ids that appear only in this pass begin at 0 and stay there unless revisions
        	// are found.
        	if(StringUtil.isEmpty(result.get(map.get("BANK_ID")))){
        		result.put(String.valueOf(map.get("BANK_ID")), 0);
        	}
        	map.put("DATA_DATE", dataDate);
            // Same placeholders as the counting query, but every revision row is returned because
            // only their existence is tested.
            List<Map<String, Object>> modifyData = JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(historyDataSql2, map),
            		map.get("CALIBER_ID"), map.get("CALIBER_ID"), map.get("REPORT_ID"), dataDate,
            		map.get("BANK_ID"), map.get("BANK_ID"), map.get("BANK_ID"), map.get("BANK_ID"));
            // Any revision after a return sets 3, replacing whatever the first pass recorded.
            if(modifyData.size()>0){
            	result.put(String.valueOf(map.get("BANK_ID")), 3);
            }
        }

        
        // The table name does not change between rows, so the statement text is built once.
        String insertStatement = StringUtil.makeTruthString(insertSql, insertMap);
        // One insert per map entry, in no fixed order; when neither pass matched any report,
        // nothing is written.
        for (Map.Entry<String, Integer> entry : result.entrySet()) {
        	JdbcSupportDAO.getJdbcTemplate().update(insertStatement, currentState, indexId, dataDate,
        			entry.getKey(), String.valueOf(entry.getValue()));
		}

    }



}
