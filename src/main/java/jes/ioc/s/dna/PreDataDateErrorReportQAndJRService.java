/*
 * Sets a 0/1 flag for each configured object from the previous period's quarterly JRTJ reports
 * that were backed out after the bank's inner last date and resubmitted. An object gets 1 when any
 * of its reports has history rows changed after the backout and after dataDate, and 0 otherwise.
 * The result is one row per object in the index's configured table.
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
 * 上期金融统计季报退回后仍有修改记录的机构记 1, 否则记 0
 *
 */
@Service
public class PreDataDateErrorReportQAndJRService implements IIndexCalcService {
    @Autowired
    private DnaIndexInfoService dnaIndexInfoService;

    @Override
    public void calc(String indexId, String dataDate) {
        String tableName = "data_zb_data";
        String currentState = "FINISH";
        // This lookup decides the target table (data_zb_data when blank), the step tag (FILL when
        // the fill flag is Y) and the period length.
        DnaIndexInfo info = dnaIndexInfoService.selectById(indexId);
        if (!StringUtil.isNullValue(info.getTableName())) {
            tableName = info.getTableName();
        }
        if (StringUtil.isY(info.getFillFlag())) {
            currentState = "FILL";
        }
        Frequence fre = Frequence.getInstance(dataDate, FrequenceType.getTypeByString(info.getFreq()));
        // The reports and history checked belong to this earlier period, not to dataDate.
        String preDataDate = fre.prev().getDataDate();

        // The BACKOUT_TIME check sits in WHERE, so report rows with no matching status row are
        // dropped even though the status join is LEFT.
        String reportSql = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID " +
                "FROM beehive_ti_reports i " +
                "LEFT JOIN beehive_report_status s ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date " +
                "INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date  AND s.bank_id = b.bank_id  " +
                "INNER JOIN beehive_caliber c on  i.REPORT_ID=c.REPORT_ID AND  i.data_date>=c.START_DATE  AND  i.data_date<=c.END_DATE  " +
                "INNER JOIN jxkh_object_config o ON i.report_id=o.report_id and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1 else length(o.object_id) end))\t" +
                "INNER JOIN beehive_report r ON i.ss_id=r.ss_id AND r.report_id=i.report_id " +
                "WHERE i.SS_ID ='JRTJ'  AND r.report_freqence ='Q'  " +
                "AND ( s.BACKOUT_TIME > b.INNER_LAST_DATE ) " +
                " AND (s.INPUT_STATUS = 'SUBMITED') AND i.DATA_DATE = ?"; // 金融统计

        List<Map<String, Object>> reportBanks = JdbcSupportDAO.getJdbcTemplate().queryForList(reportSql, new Object[]{preDataDate});
        String historyDataSql = "SELECT dh.* " +
                "FROM beehive_data_history dh " +
                "INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id  " +
                "INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date AND s.bank_id=b.bank_id " +
                "INNER JOIN beehive_column col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ? " +
                "INNER JOIN beehive_row ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? left join rd_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid " +
                "where dh.REPORT_ID = ? and dh.DATA_DATE=? and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) and dh.MODIFY_TIME > s.BACKOUT_TIME and dh.MODIFY_TIME > ? and s.BACKOUT_TIME > b.INNER_LAST_DATE";

        String insertSql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) values (?,?,?,?,?)";

        Map<String, Object> insertMap = new HashMap<>();
        insertMap.put("tableName", tableName);

        Map<String, Integer> result = new HashMap<>();
        for (Map<String, Object> map : reportBanks) {
            map.put("PRE_DATA_DATE", preDataDate);
            map.put("DATA_DATE", dataDate);
            // Keeps the first-stored value for an object seen through several reports or calibers,
            // so a 1 found earlier is not replaced by 0.
            if (StringUtil.isEmpty(result.get(map.get("BANK_ID")))) {
                result.put(String.valueOf(map.get("BANK_ID")), 0);
            }
            String bankId = String.valueOf(map.get("BANK_ID"));
            // Placeholder order is caliber, caliber, report id, preDataDate, bankId four times and
            // dataDate; the rd_ table name is taken from REPORT_ID in this row's map.
            List<Map<String, Object>> modifyData = JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(historyDataSql, map),
                    new Object[]{map.get("CALIBER_ID"), map.get("CALIBER_ID"), map.get("REPORT_ID"), preDataDate, bankId, bankId, bankId, bankId, dataDate});
            if (modifyData.size() > 0) {
                result.put(String.valueOf(map.get("BANK_ID")), 1);
            }
        }

        // The ${tableName} placeholder is filled once from insertMap, and the same statement is
        // reused for every object.
        String insertStatement = StringUtil.makeTruthString(insertSql, insertMap);
        // An object appears here only if last period's report query returned it, so objects
        // without a backed-out submission get no row, not a 0.
        for (Map.Entry<String, Integer> entry : result.entrySet()) {
            JdbcSupportDAO.getJdbcTemplate().update(insertStatement,
                    currentState, indexId, dataDate, entry.getKey(), String.valueOf(entry.getValue()));
        }
    }
}
