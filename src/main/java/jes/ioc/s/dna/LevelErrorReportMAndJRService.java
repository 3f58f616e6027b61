/*
 * Scores each bank from 0 to 3 for one monthly JRTJ index and data date, and writes one row per
 * bank to the index's result table. calc reads the index settings for the target table and step
 * value, then makes two passes over report, bank and caliber rows. The first pass scores reports
 * submitted between the bank's inner last date and the task's audit deadline by how many distinct
 * times their cells changed after withdrawal. The second pass sets 3 for reports submitted past
 * the deadline that have any change after withdrawal. The second pass runs last, so its 3
 * overrides earlier scores.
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
public class LevelErrorReportMAndJRService implements IIndexCalcService {
    @Autowired
    private DnaIndexInfoService dnaIndexInfoService;

    @Override
    public void calc(String indexId, String dataDate) {
        // A non-empty table name on the index replaces data_zb_data, and a fill flag passing
        // StringUtil.isY writes FILL instead of FINISH.
        String tableName = "data_zb_data";
        String currentState = "FINISH";
        DnaIndexInfo info = dnaIndexInfoService.selectById(indexId);

        if (!StringUtil.isNullValue(info.getTableName())) {//表名
            tableName = info.getTableName();
        }
        if(StringUtil.isY(info.getFillFlag())){//填充标志
            currentState = "FILL";
        }
        Frequence fre = Frequence.getInstance(dataDate, FrequenceType.getTypeByString(info.getFreq()));
        String preDataDate = fre.prev().getDataDate();

        // Reports submitted after the bank's inner last date but before the task's audit deadline.
        // Only the part of object_id before the first '-' is matched with bank_id, e.g. "1001-A"
        // with "1001". The caliber dates must enclose the data date, ends included.
        String reportSql = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID FROM beehive_ti_reports i " +
                "LEFT JOIN beehive_report_status s ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date " +
                "INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date  AND s.bank_id = b.bank_id " +
                "INNER JOIN beehive_task_instance ti ON i.ss_id=ti.ss_id  AND i.task_template_id=ti.task_template_id  AND i.data_date=ti.data_date " +
                "INNER JOIN beehive_caliber c  on i.REPORT_ID=c.REPORT_ID AND  i.data_date>=c.START_DATE  AND  i.data_date<=c.END_DATE  " +
                "INNER JOIN jxkh_object_config o ON i.report_id=o.report_id and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1 else length(o.object_id) end))\t" +
                "INNER JOIN beehive_report r ON i.ss_id=r.ss_id AND r.report_id=i.report_id WHERE i.SS_ID ='JRTJ'  AND r.report_freqence ='M' " +
                " AND ( s.SUBMIT_TIME > b.INNER_LAST_DATE ) AND ( s.SUBMIT_TIME < ti.SYS_AUD_DEADLINE )  AND (s.INPUT_STATUS = 'SUBMITED') AND i.DATA_DATE = ?";

        // Joins like reportSql, but with an inner status join and only the deadline test, keeping
        // reports submitted after SYS_AUD_DEADLINE. A submission exactly at the deadline matches
        // neither query.
        String reportSql2 = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID FROM beehive_ti_reports i " +
                "INNER JOIN beehive_report_status s ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date " +
                "INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id AND s.bank_id = b.bank_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date " +
                "INNER JOIN beehive_task_instance ti ON i.ss_id=ti.ss_id AND i.task_template_id=ti.task_template_id  AND i.data_date=ti.data_date " +
                "INNER JOIN beehive_caliber c on  i.REPORT_ID=c.REPORT_ID AND  i.data_date>=c.START_DATE  AND  i.data_date<=c.END_DATE  " +
                "INNER JOIN jxkh_object_config o ON i.report_id=o.report_id and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1 else length(o.object_id) end))\t" +
                "INNER JOIN beehive_report r ON i.ss_id=r.ss_id AND r.report_id=i.report_id WHERE i.SS_ID ='JRTJ'  AND r.report_freqence ='M'" +
                " AND ( s.SUBMIT_TIME > ti.SYS_AUD_DEADLINE ) AND (s.INPUT_STATUS = 'SUBMITED') AND i.DATA_DATE = ?";

        List<Map<String, Object>> reportBanks = JdbcSupportDAO.getJdbcTemplate().queryForList(reportSql,new Object[]{dataDate});

        // Counts the distinct modify times of caliber cells changed after the withdrawal, minus
        // one. Since the where clause fixes dh.BANK_ID, grouping by bank yields at most one row,
        // and none when no cell qualifies, which leaves the score as it is. For example, edits at
        // two distinct times give MODIFY_TIMES 1, and three give 2.
        String historyDataSql = "SELECT count(distinct dh.MODIFY_TIME)-1 MODIFY_TIMES FROM beehive_data_history dh " +
                "INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id " +
                "INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.bank_id = b.bank_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date" +
                " INNER JOIN beehive_column col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ?" +
                " INNER JOIN beehive_row ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? " +
                "left join rd_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid " +
                "where dh.REPORT_ID = ? and dh.DATA_DATE=? " +
                "and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) " +
                "and s.BACKOUT_TIME > b.INNER_LAST_DATE " +
                "and dh.MODIFY_TIME > s.BACKOUT_TIME " +
                "group by dh.BANK_ID";


        // Same conditions as historyDataSql but returns the rows themselves; the second pass only
        // tests whether any exist.
        String historyDataSql2 = "SELECT dh.* FROM beehive_data_history dh" +
                " INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id " +
                "INNER JOIN beehive_column col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ?" +
                " INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.bank_id = b.bank_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date " +
                "INNER JOIN beehive_row ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? " +
                "left join rd_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid " +
                "where dh.REPORT_ID = ? and dh.DATA_DATE=?" +
                " and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) " +
                " and s.BACKOUT_TIME > b.INNER_LAST_DATE and dh.MODIFY_TIME > s.BACKOUT_TIME";

        String insertSql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) values (?,?,?,?,?)";

        Map<String, Object> insertMap = new HashMap<>();
        insertMap.put("tableName", tableName);
        insertMap.put("PRE_DATA_DATE", preDataDate);
        insertMap.put("currentState", currentState);
        insertMap.put("indexId",indexId);
        insertMap.put("dataDate",dataDate);
        Map<String,Integer> result = new HashMap<>();//机构号 -> 结果值(0~3)
        for(Map<String,Object> map:reportBanks){//遍历出的机构信息
            // Each bank starts at 0 the first time it appears, so a bank whose reports show no
            // late change is still written with V0 0.
            if(StringUtil.isEmpty(result.get(map.get("BANK_ID")))){
                result.put(String.valueOf(map.get("BANK_ID")),0);
            }
            map.put("DATA_DATE", dataDate);
            // The row map supplies REPORT_ID for the rd_${REPORT_ID} table.
            List<Map<String, Object>> modifyData = JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(historyDataSql,map),
                    historyParams(map, dataDate));

            for(Map<String, Object> subMap :modifyData){
                // Compared as text so the driver's numeric type does not matter. 1 scores 1. 0 from a
                // single modify time leaves the score as is, any other value scores 2. For a bank under
                // several reports, the highest score is kept.
                if("1".equals(String.valueOf(subMap.get("MODIFY_TIMES")))){//MODIFY_TIMES为1记1，为0不变，否则记2
                    // Math.max keeps a 2 already set by another report of the same bank. For
                    // example, scores 2 then 1 leave 2, while 0 then 1 gives 1.
                    result.put(String.valueOf(map.get("BANK_ID")),Math.max(result.get(String.valueOf(map.get("BANK_ID"))),1));
                }else if(!"0".equals(String.valueOf(subMap.get("MODIFY_TIMES")))){
                    result.put(String.valueOf(map.get("BANK_ID")),2);
                }
            }
        }
        // Runs after the first pass, so its scores overwrite those set there.
        List<Map<String, Object>> reportBanks2 = JdbcSupportDAO.getJdbcTemplate().queryForList(reportSql2,new Object[]{dataDate});
        for(Map<String,Object> map:reportBanks2){//超过审核截止时间提交且有修改的机构记3
            if(StringUtil.isEmpty(result.get(map.get("BANK_ID")))) {
                result.put(String.valueOf(map.get("BANK_ID")), 0);
            }
            map.put("DATA_DATE", dataDate);
            List<Map<String, Object>> modifyData2 = JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(historyDataSql2,map),
                    historyParams(map, dataDate));
            // Any returned row sets 3 outright, replacing a 0, 1 or 2 from the first pass.
            if(modifyData2.size()>0){
                result.put(String.valueOf(map.get("BANK_ID")),3);
            }
        }
        // One insert per bank after both passes, with V0 holding the score as text, "0" to "3".
        for (Map.Entry<String,Integer> entry:result.entrySet()){
            JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(insertSql,insertMap),
                    new Object[]{currentState, indexId, dataDate, entry.getKey(), String.valueOf(entry.getValue())});
        }
    }

    /**
     * Builds the eight bind values in placeholder order: caliber id for the column join, caliber
     * id for the row join, report id, data date, and bank id four times for the
     * substr/instr/instr/length prefix expression. Both history queries have this same order, so
     * one builder serves both.
     */
    private static Object[] historyParams(Map<String, Object> map, String dataDate) {
        Object caliberId = map.get("CALIBER_ID");
        Object reportId = map.get("REPORT_ID");
        Object bankId = map.get("BANK_ID");
        return new Object[]{caliberId, caliberId, reportId, dataDate, bankId, bankId, bankId, bankId};
    }
}
