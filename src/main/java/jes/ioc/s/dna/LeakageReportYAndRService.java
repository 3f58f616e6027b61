/*
 * Counts, for one index and data date, how many yearly R1104 reports each bank changed after
 * withdrawing them, and inserts one row per bank into the index's result table. calc takes the
 * target table and step value from the index settings. It then lists qualifying report, bank and
 * caliber rows and queries the change history once per row. Each row whose query is non-empty adds
 * one to its bank, and the totals are written at the end.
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
public class LeakageReportYAndRService implements IIndexCalcService{
    @Autowired
    private DnaIndexInfoService dnaIndexInfoService;

    @Override
    public void calc(String indexId,String dataDate){
        // A non-empty table name on the index replaces data_zb_data, and a fill flag passing
        // StringUtil.isY turns the written step from FINISH into FILL.
        String tableName = "data_zb_data";
        String currentState = "FINISH";
        DnaIndexInfo info = dnaIndexInfoService.selectById(indexId);
        if (!StringUtil.isNullValue(info.getTableName())) {//表名
            tableName = info.getTableName();
        }
        if(StringUtil.isY(info.getFillFlag())){//填充标志
            currentState = "FILL";
        }

        // Submitted reports whose withdrawal came after the bank's inner last date. Conditions on
        // s drop rows with no status record. Only the part of object_id before the first '-' is
        // compared with bank_id, e.g. "1001-A" matches "1001". The data date must fall inside
        // the caliber dates, ends included.
        String reportSql = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID FROM beehive_ti_reports i \t" +
                "LEFT JOIN beehive_report_status s ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date " +
                "INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date AND s.bank_id = b.bank_id " +
                "INNER JOIN beehive_caliber c on  i.REPORT_ID=c.REPORT_ID AND  i.data_date>=c.START_DATE  AND  i.data_date<=c.END_DATE  " +
                "INNER JOIN jxkh_object_config o ON i.report_id=o.report_id and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1 else length(o.object_id) end))\t" +
                "INNER JOIN beehive_report r ON i.ss_id=r.ss_id AND r.report_id=i.report_id " +
                "WHERE i.SS_ID ='R1104'  AND r.report_freqence ='Y'  AND ( s.BACKOUT_TIME > b.INNER_LAST_DATE )  AND (s.INPUT_STATUS = 'SUBMITED')" +
                " AND i.DATA_DATE = ?";

        // BANK_ID here holds the full object_id, and one row exists per report and enclosing
        // caliber, so two matching calibers make a report count twice.
        List<Map<String, Object>> reportBanks = JdbcSupportDAO.getJdbcTemplate().queryForList(reportSql,new Object[]{dataDate});

        // The status row is tied to the bank only through b, since s.bank_id=b.bank_id and
        // b.bank_id=dh.BANK_ID. The query keeps caliber cells modified after the withdrawal and
        // removes those also modified before it. For example, a cell edited before and after is
        // removed; a cell edited only after stays.
        String historyDataSql = "SELECT dh.REPORT_ID,dh.BANK_ID,dh.DATA_DATE,dh.COL_ID,dh.ROW_ID FROM beehive_data_history dh " +
                "INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date " +
                "INNER JOIN beehive_column col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ? " +
                "INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date AND s.bank_id=b.bank_id AND b.bank_id=dh.BANK_ID " +
                "INNER JOIN beehive_row ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? " +
                "left join rd_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid " +
                "where dh.REPORT_ID = ? and dh.DATA_DATE=? and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 " +
                "then  instr(?,'-')-1 else length(?) end)) and dh.MODIFY_TIME > s.BACKOUT_TIME and s.BACKOUT_TIME > b.INNER_LAST_DATE " +
                "MINUS(SELECT  dh2.REPORT_ID,dh2.BANK_ID,dh2.DATA_DATE,dh2.COL_ID,dh2.ROW_ID FROM beehive_data_history dh2 " +
                "INNER JOIN beehive_report_status s2 ON s2.report_id=dh2.report_id AND s2.ss_id=dh2.ss_id AND s2.data_date=dh2.data_date  " +
                "INNER JOIN beehive_ti_banks b2 ON s2.ss_id=b2.ss_id AND s2.task_template_id=b2.task_template_id AND s2.data_date=b2.data_date AND s2.bank_id=b2.bank_id AND b2.bank_id=dh2.BANK_ID " +
                "INNER JOIN beehive_column col2 ON dh2.COL_ID = col2.COL_ID AND col2.CALIBER_ID = ? INNER JOIN beehive_row ro2 ON dh2.ROW_ID = ro2.ROW_ID  AND ro2.CALIBER_ID = ? left join rd_${REPORT_ID} rd2 on dh2.data_date = rd2.ddate and dh2.bank_id = rd2.bankid and dh2.row_Id = rd2.rid where dh2.REPORT_ID = ? and dh2.DATA_DATE=? and dh2.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) and dh2.MODIFY_TIME < s2.BACKOUT_TIME and s2.BACKOUT_TIME > b2.INNER_LAST_DATE)";

        // The table name is taken from insertMap's tableName entry, so it is substituted into the
        // text rather than bound.
        String insertSql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) values (?,?,?,?,?)";

        Map<String, Object> insertMap = new HashMap<>();
        insertMap.put("tableName", tableName);
        insertMap.put("currentState", currentState);
        insertMap.put("indexId",indexId);
        insertMap.put("dataDate",dataDate);
        Map<String,Integer> result = new HashMap<>();//机构号 -> 撤回后有修改的报表数
        for(Map<String,Object> map:reportBanks){//遍历出的机构信息
            map.put("DATA_DATE", dataDate);
            // Each bank starts at 0 the first time it appears, so banks without late changes are
            // still written, with V0 0.
            if(StringUtil.isEmpty(result.get(map.get("BANK_ID")))){
                result.put(String.valueOf(map.get("BANK_ID")),0);
            }
            Object caliberId = map.get("CALIBER_ID");
            Object reportId = map.get("REPORT_ID");
            Object bankId = map.get("BANK_ID");
            // The sixteen values match the placeholders in order: caliber id twice, report id,
            // data date, bank id four times for the prefix expression, then all eight repeated for
            // the MINUS part. REPORT_ID from the row map names the rd_ table.
            List<Map<String, Object>> modifyData = JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(historyDataSql,map),
                    new Object[]{caliberId, caliberId, reportId, dataDate, bankId, bankId, bankId, bankId,
                            caliberId, caliberId, reportId, dataDate, bankId, bankId, bankId, bankId});
            // One report adds 1 no matter how many of its cells came back.
            if(modifyData.size()>0){//有修改
                result.put(String.valueOf(map.get("BANK_ID")),result.get(String.valueOf(map.get("BANK_ID")))+1);
            }
        }

        // Runs once per bank after counting ends. For example, a bank with one changed report and
        // one unchanged report gets V0 "1".
        for (Map.Entry<String,Integer> entry:result.entrySet()){
            JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(insertSql,insertMap),
                    new Object[]{currentState, indexId, dataDate, entry.getKey(), String.valueOf(entry.getValue())});
        }
    }
}
