/*
 * Computes a level per bank object for one index and data date, then inserts one row per bank into
 * the index's data table. A first pass takes reports submitted on time and grades each bank 1 or 2
 * by how many distinct edit times follow a backout. A second pass takes reports submitted after
 * the task's SYS_AUD_DEADLINE. It starts untouched banks at 0 and sets 3 when any edit follows a
 * backout. Both passes share one bank-to-level map, so the second pass can override the first. The
 * index record picks the target table and the CURRENT_STEP value.
 */
package jes.ioc.s.dna.calc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexInfo;
import jes.ioc.s.dna.DnaIndexInfoService;
import jes.ioc.s.dna.IIndexCalcService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Still registered as a Spring service despite the deprecation marker, so it can still be injected
 * as an IIndexCalcService.
 */
@Deprecated
@Service
public class LevelErrorReportService implements IIndexCalcService {
    /**
     * Supplies the index record that picks the target table, the fill state and the period
     * frequency.
     */
    @Autowired
    private DnaIndexInfoService dnaIndexInfoService;

    /**
     * Only INSERTs are issued, so rows from an earlier call for the same index and date are not
     * removed here.
     */
    @Override
    public void calc(String indexId, String dataDate) {
        // Default target table, replaced when the index record names its own table.
        String tableName = "data_zb_data";
        String currentState = "FINISH";
        // If this returns null, the next line throws NullPointerException before any query runs.
        DnaIndexInfo info = dnaIndexInfoService.selectById(indexId);
        if (!StringUtil.isNullValue(info.getTableName())) {
            tableName = info.getTableName();
        }
        // Fill-mode indexes write FILL into CURRENT_STEP instead of FINISH.
        if (StringUtil.isY(info.getFillFlag())) {
            currentState = "FILL";
        }

        Frequence fre = Frequence.getInstance(dataDate, FrequenceType.getTypeByString(info.getFreq()));
        // Previous period's data date under the index frequency, offered to the insert template as
        // PRE_DATA_DATE.
        String preDataDate = fre.prev().getDataDate();
        // On-time reports for dataDate are those with status SUBMITED and a submit time after the
        // bank's INNER_LAST_DATE and before the task's SYS_AUD_DEADLINE. The object_id join keeps
        // the text before the first '-', so object 'B12-X' matches bank 'B12', and 'B12' matches
        // as it is. Each row carries REPORT_ID, BANK_ID (the full object_id) and CALIBER_ID, which
        // match the history templates' placeholders.
        String reportSql = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID "
                + "FROM beehive_ti_reports i "
                + "LEFT JOIN beehive_report_status s ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date "
                + "INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date  AND s.bank_id = b.bank_id "
                + "INNER JOIN beehive_task_instance ti ON i.ss_id=ti.ss_id  AND i.task_template_id=ti.task_template_id  AND i.data_date=ti.data_date "
                + "INNER JOIN beehive_caliber c  on i.REPORT_ID=c.REPORT_ID "
                + "AND  i.data_date>=c.START_DATE  AND  i.data_date<=c.END_DATE  "
                + "INNER JOIN jxkh_object_config o ON i.report_id=o.report_id and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1 else length(o.object_id) end))" + "\t"
                + "INNER JOIN beehive_report r ON i.ss_id=r.ss_id AND r.report_id=i.report_id "
                + "WHERE "
                + "i.SS_ID in (SELECT r.ss_id from beehive_ti_banks b INNER  JOIN jxkh_object_config j ON b.bank_id=(substr(j.object_id,0 , case when instr(j.object_id,'-')>0 then  instr(j.object_id,'-')-1 else length(j.object_id) end))  INNER  JOIN beehive_report r ON j.report_id=r.report_id group by r.ss_id) "
                + "AND r.report_freqence in (SELECT r.report_freqence from beehive_ti_banks b  INNER  JOIN jxkh_object_config j ON b.bank_id=(substr(j.object_id,0 , case when instr(j.object_id,'-')>0 then  instr(j.object_id,'-')-1 else length(j.object_id) end))  INNER  JOIN beehive_report r ON j.report_id=r.report_id group by r.report_freqence) "
                + "AND ( s.SUBMIT_TIME > b.INNER_LAST_DATE ) "
                + "AND ( s.SUBMIT_TIME < ti.SYS_AUD_DEADLINE ) " + " AND (s.INPUT_STATUS = 'SUBMITED') " + "AND i.DATA_DATE = ?";

        // Late reports use the same joins but require a submit time after SYS_AUD_DEADLINE, and
        // the status row is inner-joined here.
        String reportSql2 = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID " + "FROM beehive_ti_reports i "
                + "INNER JOIN beehive_report_status s ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date "
                + "INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id AND s.bank_id = b.bank_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date "
                + "INNER JOIN beehive_task_instance ti ON i.ss_id=ti.ss_id AND i.task_template_id=ti.task_template_id  AND i.data_date=ti.data_date "
                + "INNER JOIN beehive_caliber c on  i.REPORT_ID=c.REPORT_ID " + "AND  i.data_date>=c.START_DATE  AND  i.data_date<=c.END_DATE  "
                + "INNER JOIN jxkh_object_config o ON i.report_id=o.report_id and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1 else length(o.object_id) end))" + "\t"
                + "INNER JOIN beehive_report r ON i.ss_id=r.ss_id AND r.report_id=i.report_id "
                + "WHERE i.SS_ID in (SELECT r.ss_id from beehive_ti_banks b INNER  JOIN jxkh_object_config j ON b.bank_id=(substr(j.object_id,0 , case when instr(j.object_id,'-')>0 then  instr(j.object_id,'-')-1 else length(j.object_id) end))  INNER  JOIN beehive_report r ON j.report_id=r.report_id group by r.ss_id) "
                + "AND r.report_freqence in (SELECT r.report_freqence from beehive_ti_banks b  INNER  JOIN jxkh_object_config j ON b.bank_id=(substr(j.object_id,0 , case when instr(j.object_id,'-')>0 then  instr(j.object_id,'-')-1 else length(j.object_id) end))  INNER  JOIN beehive_report r ON j.report_id=r.report_id group by r.report_freqence) "
                + "AND ( s.SUBMIT_TIME > ti.SYS_AUD_DEADLINE ) " + "AND (s.INPUT_STATUS = 'SUBMITED') " + "AND i.DATA_DATE = ?";

        // Only the on-time query runs before the first pass; the late query runs afterwards so its
        // levels override.
        List<Map<String, Object>> reportBanks = JdbcSupportDAO.getJdbcTemplate().queryForList(reportSql, dataDate);

        // Counts the distinct MODIFY_TIME values after the report's BACKOUT_TIME, minus one, where
        // the backout itself falls after INNER_LAST_DATE. Because dh.BANK_ID is fixed to one
        // value, the group by yields at most one row, and no row when nothing matches.
        // MODIFY_TIMES is therefore never negative; for example, edits at two distinct times give
        // 1.
        String historyDataSql = "SELECT count(distinct dh.MODIFY_TIME)-1 MODIFY_TIMES FROM beehive_data_history dh " + "INNER JOIN beehive_report_status s "
                + "ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id " + "INNER JOIN beehive_ti_banks b "
                + "ON s.ss_id=b.ss_id AND s.bank_id = b.bank_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date " + "INNER JOIN beehive_column col "
                + "ON dh.COL_ID = col.COL_ID " + "AND col.CALIBER_ID = '${CALIBER_ID}' " + "INNER JOIN beehive_row ro " + "ON dh.ROW_ID = ro.ROW_ID  " + "AND ro.CALIBER_ID = '${CALIBER_ID}' "
                + "left join rd_${REPORT_ID} rd " + "on dh.data_date = rd.ddate " + "and dh.bank_id = rd.bankid " + "and dh.row_Id = rd.rid " + "where dh.REPORT_ID = '${REPORT_ID}' "
                + "and dh.DATA_DATE=? " + "and dh.BANK_ID = (substr('${BANK_ID}',0 , case when instr('${BANK_ID}','-')>0 then  instr('${BANK_ID}','-')-1 else length('${BANK_ID}') end)) "
                + "and s.BACKOUT_TIME > b.INNER_LAST_DATE " + "and dh.MODIFY_TIME > s.BACKOUT_TIME " + "group by dh.BANK_ID";

        // Returns the raw post-backout history rows for a late report; only whether any row comes
        // back matters.
        String historyDataSql2 = "SELECT dh.* FROM beehive_data_history dh " + "INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id "
                + "INNER JOIN beehive_column col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = '${CALIBER_ID}' " + "INNER JOIN beehive_ti_banks b "
                + "ON s.ss_id=b.ss_id AND s.bank_id = b.bank_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date " + "INNER JOIN beehive_row ro "
                + "ON dh.ROW_ID = ro.ROW_ID  " + "AND ro.CALIBER_ID = '${CALIBER_ID}' " + "left join rd_${REPORT_ID} rd " + "on dh.data_date = rd.ddate " + "and dh.bank_id = rd.bankid "
                + "and dh.row_Id = rd.rid " + "where dh.REPORT_ID = '${REPORT_ID}' " + "and dh.DATA_DATE=? "
                + "and dh.BANK_ID = (substr('${BANK_ID}',0 , case when instr('${BANK_ID}','-')>0 then  instr('${BANK_ID}','-')-1 else length('${BANK_ID}') end)) " + " and s.BACKOUT_TIME > b.INNER_LAST_DATE"
                + " and dh.MODIFY_TIME > s.BACKOUT_TIME";

        // The table name is spliced into the text, while the five values are bound in column order
        // CURRENT_STEP, INDEX_ID, DATA_DATE, OBJECT_ID, V0.
        String insertSql = "INSERT INTO ${tableName} " + "(CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) " + "values " + "(?,?,?,?,?)";

        // Placeholder values for the insert template; only objectId and v0 change from bank to
        // bank.
        Map<String, Object> insertMap = new HashMap<String, Object>();
        insertMap.put("tableName", tableName);
        insertMap.put("PRE_DATA_DATE", preDataDate);
        insertMap.put("currentState", currentState);
        insertMap.put("indexId", indexId);
        insertMap.put("dataDate", dataDate);

        // Maps bank object id to level. A bank gets an entry only if one of the passes touches it,
        // so banks with no qualifying report get no row.
        Map<String, Integer> result = new HashMap<String, Integer>();
        for (Map<String, Object> map : reportBanks) {
            map.put("DATA_DATE", dataDate);
            // The row map fills the ${CALIBER_ID}, ${REPORT_ID} and ${BANK_ID} placeholders, and
            // dataDate is bound to dh.DATA_DATE.
            List<Map<String, Object>> modifyData = JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(historyDataSql, map), dataDate);

            for (Map<String, Object> subMap : modifyData) {
                // the count column comes back as a number, so compare its text form
                if ("1".equals(String.valueOf(subMap.get("MODIFY_TIMES")))) {
                    // Exactly one extra edit time gives level 1, but a 2 already set by another
                    // report of the same bank is kept; reports giving 3 and then 1 leave 2.
                    result.put(String.valueOf(map.get("BANK_ID")), Math.max(result.getOrDefault(String.valueOf(map.get("BANK_ID")), 0), 1));
                } else if (!"0".equals(String.valueOf(subMap.get("MODIFY_TIMES")))) {
                    // Two or more extra edit times set level 2, while 0 leaves the bank's entry as
                    // it was.
                    result.put(String.valueOf(map.get("BANK_ID")), 2);
                }
            }
        }

        List<Map<String, Object>> reportBanks2 = JdbcSupportDAO.getJdbcTemplate().queryForList(reportSql2, dataDate);
        for (Map<String, Object> map : reportBanks2) {
            // A late report puts a bank with no level yet at 0 and keeps any level from the first
            // pass.
            if (StringUtil.isEmpty(result.get(map.get("BANK_ID")))) {
                result.put(String.valueOf(map.get("BANK_ID")), 0);
            }
            map.put("DATA_DATE", dataDate);
            List<Map<String, Object>> modifyData2 = JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(historyDataSql2, map), dataDate);
            if (modifyData2.size() > 0) {
                // Any post-backout history on a late report sets 3, which wins over every earlier
                // level.
                result.put(String.valueOf(map.get("BANK_ID")), 3);
            }
        }

        for (Map.Entry<String, Integer> entry : result.entrySet()) {
            insertMap.put("objectId", entry.getKey());
            insertMap.put("v0", String.valueOf(entry.getValue()));
            // One insert per bank, with V0 holding the level as text, for example '3'.
            JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(insertSql, insertMap), currentState, indexId, dataDate,
                    entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

}
