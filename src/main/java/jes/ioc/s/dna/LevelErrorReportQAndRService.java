/*
 * Computes a level code for each institution object id from quarterly R1104 report submissions and
 * the revisions made after a report was returned, for one index and data date. calc first reads
 * the index definition to choose the target table and step value. It then runs two submission
 * queries, split by whether a report was submitted before or after the task's audit deadline. For
 * each matching report it queries the revision history. Codes build up in one in-memory map, and
 * the final loop inserts one row per object id.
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
 * R1104 按照季度，结合报表信息,机构信息，历史数据进行计算
 */
@Service
public class LevelErrorReportQAndRService implements IIndexCalcService{

    /**
     * Supplies the index definition whose table name and fill flag decide where rows go and what
     * CURRENT_STEP they carry.
     */
    @Autowired
	private DnaIndexInfoService dnaIndexInfoService;
    

    /**
     * The steps run in a fixed order: settings, the before-deadline pass, the after-deadline pass,
     * then inserts. The method's only effect is the inserts at the end.
     */
    @Override
    public void calc(String indexId, String dataDate) {
    	
    	// Default target table, used unless the index definition supplies its own table name.
    	String tableName = "data_zb_data";
    	// Written into CURRENT_STEP of every inserted row; becomes FILL when the index's fill flag
    	// tests as Y.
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
    			+ "WHERE i.SS_ID ='R1104'  AND r.report_freqence ='Q'  AND ( s.SUBMIT_TIME > b.INNER_LAST_DATE ) AND ( s.SUBMIT_TIME < ti.SYS_AUD_DEADLINE )  "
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
    			+ "WHERE i.SS_ID ='R1104'  AND r.report_freqence ='Q' "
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
    	
    	
    	
        // ${tableName} is put into the SQL text once; the five values are bound for each row, and
        // V0 receives the level code as a string.
        String insertSql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) "
        						+ "values (?,?,?,?,?)";
        Map<String, Object> insertMap = new HashMap<String, Object>();
        insertMap.put("tableName", tableName);
        insertMap.put("PRE_DATA_DATE", preDataDate);
        insertMap.put("currentState", currentState);
        insertMap.put("indexId", indexId);
        insertMap.put("dataDate", dataDate);
        
        // Maps each object id to a level code. 0 means the bank reported with no counted revisions
        // after a return. 1 and 2 come from the revision count. 3 means late submission with
        // revisions after a return. The first pass keeps a bank's highest code; the second pass
        // overwrites it, so the order of the two passes decides the final code.
        Map<String, Integer> result = new HashMap<String, Integer>();

        // First pass: submissions made after the bank's INNER_LAST_DATE and before the task's
        // SYS_AUD_DEADLINE. The caliber join uses inclusive bounds, so a data date equal to
        // START_DATE or END_DATE still matches that caliber.
        List<Map<String, Object>> reportBanks = JdbcSupportDAO.getJdbcTemplate().queryForList(reportSql,dataDate);
        // 表报信息（逐张）
        for (Map<String, Object> map : reportBanks) {
        	// An object id seen for the first time starts at 0, so a report with no qualifying
        	// revisions still yields a row; later reports for the same id keep the stored code.
        	if(StringUtil.isEmpty(result.get(map.get("BANK_ID")))){
        		result.put(String.valueOf(map.get("BANK_ID")), 0);
        	}
        	// The row map already holds REPORT_ID, which names the rd_${REPORT_ID} table when the
        	// history SQL is built from this map.
        	map.put("DATA_DATE", dataDate);
            // Binds follow the placeholders: caliber id for column and row, report id, data date,
            // then the object id four times for the expression that cuts it at the first '-'. For
            // example '1001-2' gives bank '1001', and an id without '-' is used whole. Grouping by
            // the single bank means at most one row comes back.
            List<Map<String, Object>> modifyData = JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(historyDataSql, map),
            		map.get("CALIBER_ID"), map.get("CALIBER_ID"), map.get("REPORT_ID"), dataDate,
            		map.get("BANK_ID"), map.get("BANK_ID"), map.get("BANK_ID"), map.get("BANK_ID"));
            for(Map<String, Object> subMap : modifyData){
            	// MODIFY_TIMES is the number of distinct modification times minus one. One time
            	// gives 0 and leaves the code alone. Two give 1, kept with max so an earlier 2
            	// survives. Three or more give 2.
            	if("1".equals(String.valueOf(subMap.get("MODIFY_TIMES")))){
            		result.put(String.valueOf(map.get("BANK_ID")), Math.max(result.get(String.valueOf(map.get("BANK_ID"))), 1));
            	}else if(!"0".equals(String.valueOf(subMap.get("MODIFY_TIMES")))){
            		result.put(String.valueOf(map.get("BANK_ID")), 2);
            	}
            }
        }
        // Second pass: submissions strictly after SYS_AUD_DEADLINE. A SUBMIT_TIME exactly equal to
        // the deadline matches neither this query nor the first one.
        reportBanks = JdbcSupportDAO.getJdbcTemplate().queryForList(reportSql2,dataDate);
        // 表报信息（逐张）
        for (Map<String, Object> map : reportBanks) {
        	// Object ids found only in this pass start at 0; a code from the first pass stays
        	// unless a revision below raises it to 3.
        	if(StringUtil.isEmpty(result.get(map.get("BANK_ID")))){
        		result.put(String.valueOf(map.get("BANK_ID")), 0);
        	}
        	map.put("DATA_DATE", dataDate);
            // Uses the same binds as the first history query, but returns the revision rows
            // themselves, because only whether any exist matters here.
            List<Map<String, Object>> modifyData = JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(historyDataSql2, map),
            		map.get("CALIBER_ID"), map.get("CALIBER_ID"), map.get("REPORT_ID"), dataDate,
            		map.get("BANK_ID"), map.get("BANK_ID"), map.get("BANK_ID"), map.get("BANK_ID"));
            // A single revision made after a return is enough to set 3, whatever the first pass
            // stored.
            if(modifyData.size()>0){
            	result.put(String.valueOf(map.get("BANK_ID")), 3);
            }
        }

        
        // Built once outside the loop because the table name is the same for every row.
        String insertStatement = StringUtil.makeTruthString(insertSql, insertMap);
        // One insert per object id. HashMap iteration has no fixed order, and an empty map inserts
        // nothing.
        for (Map.Entry<String, Integer> entry : result.entrySet()) {
        	JdbcSupportDAO.getJdbcTemplate().update(insertStatement, currentState, indexId, dataDate,
        			entry.getKey(), String.valueOf(entry.getValue()));
		}

    }



}
