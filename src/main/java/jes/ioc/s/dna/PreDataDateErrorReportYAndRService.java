/*
 * Produces one 0/1 value per configured object for an index and date. It flags previous-period
 * reports of system R1104 with report frequency Y that were submitted after a backout later than
 * INNER_LAST_DATE and were edited again afterwards. calc resolves the previous period, lists
 * report/object/caliber candidates, checks each in beehive_data_history, and writes the per-object
 * results into the index's data table.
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
 * 跨期指标
 * 上期数据次级的，但本期重新提交的
 */
@Service
public class PreDataDateErrorReportYAndRService implements IIndexCalcService {
    @Autowired
    private DnaIndexInfoService dnaIndexInfoService;

    @Override
    public void calc(String indexId, String dataDate) {
        // The index can replace the data_zb_data target, and a fill flag of Y changes the FINISH
        // step to FILL.
        String tableName = "data_zb_data";
        String currentState = "FINISH";
        DnaIndexInfo info = dnaIndexInfoService.selectById(indexId);
        if (!StringUtil.isNullValue(info.getTableName())) {
            tableName = info.getTableName();
        }
        if (StringUtil.isY(info.getFillFlag())) {
            currentState = "FILL";
        }
        // preDataDate is one period earlier under the index frequency. It drives the candidate and
        // history lookups.
        Frequence fre = Frequence.getInstance(dataDate, FrequenceType.getTypeByString(info.getFreq()));
        String preDataDate = fre.prev().getDataDate();

        //择跨期指标数据

        //查询上期满足如下条件的数据
        //退回时间 大于 INNER_LAST_DATE，且已提交
        String reportSql = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID " +
                "FROM beehive_ti_reports i LEFT JOIN beehive_report_status s ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date " +
                "INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date" +
                "  AND s.bank_id = b.bank_id " +
                " INNER JOIN beehive_caliber c on  i.REPORT_ID=c.REPORT_ID AND  i.data_date>=c.START_DATE " +
                " AND  i.data_date<=c.END_DATE " +
                " INNER JOIN jxkh_object_config o ON i.report_id=o.report_id and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then " +
                " instr(o.object_id,'-')-1 else length(o.object_id) end))" +
                "\tINNER JOIN beehive_report r ON i.ss_id=r.ss_id AND r.report_id=i.report_id " +
                "WHERE i.SS_ID ='R1104' " +
                " AND r.report_freqence ='Y' " +
                " AND ( s.BACKOUT_TIME > b.INNER_LAST_DATE ) " +
                " AND (s.INPUT_STATUS = 'SUBMITED')" +
                " AND i.DATA_DATE = ?";
        // Objects match when the part of object_id before the first '-', or all of it without one,
        // equals bank_id. For example, C12-3 matches bank C12. BANK_ID keeps the unsplit id.
        List<Map<String, Object>> reportBanks = JdbcSupportDAO.getJdbcTemplate().queryForList(reportSql, new Object[]{preDataDate});
        //查询上期退回后又被修改过的历史数据
        String historyDataSql = "SELECT dh.* FROM beehive_data_history dh INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id  INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date AND s.bank_id=b.bank_id INNER JOIN beehive_column col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ? INNER JOIN beehive_row ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? left join rd_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid where dh.REPORT_ID = ? and dh.DATA_DATE=? and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) and dh.MODIFY_TIME > s.BACKOUT_TIME and dh.MODIFY_TIME > ? and s.BACKOUT_TIME > b.INNER_LAST_DATE";

        // ${tableName} is the only placeholder. Column values are bound.
        String insertSql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) values (?,?,?,?,?)";
        Map<String, Object> insertMap = new HashMap<>();
        insertMap.put("tableName", tableName);
        insertMap.put("currentState", currentState);
        insertMap.put("indexId", indexId);
        insertMap.put("dataDate", dataDate);

        // String.valueOf(BANK_ID) keys merge reports of one object into a single result.
        Map<String, Integer> result = new HashMap<>();//将查询结果放入map
        List<Map<String, Object>> modifyData;
        for (Map<String, Object> map : reportBanks) {
            map.put("PRE_DATA_DATE", preDataDate);
            map.put("DATA_DATE", dataDate);
            // New objects start at 0. If R1 finds nothing but R2 finds history for object C12, the
            // object ends at 1.
            if (StringUtil.isEmpty(result.get(map.get("BANK_ID")))) {
                result.put(String.valueOf(map.get("BANK_ID")), 0);
            }
            Object bankId = map.get("BANK_ID");
            // The row map supplies ${REPORT_ID} for the rd_ table name. The binds are caliber id
            // twice, report id, previous date, object id four times, and dataDate, so an edit must
            // be newer than both the backout and dataDate.
            modifyData = JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(historyDataSql, map),
                    new Object[]{map.get("CALIBER_ID"), map.get("CALIBER_ID"), map.get("REPORT_ID"), preDataDate, bankId, bankId, bankId, bankId, dataDate});
            if (modifyData.size() > 0) {
                result.put(String.valueOf(map.get("BANK_ID")), 1);
            }
        }

        // One insert per object, with V0 as the string 0 or 1. No candidates means no inserts.
        for (Map.Entry<String, Integer> entry : result.entrySet()) {
            insertMap.put("objectId", entry.getKey());
            insertMap.put("v0", String.valueOf(entry.getValue()));
            JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(insertSql, insertMap),
                    new Object[]{currentState, indexId, dataDate, entry.getKey(), String.valueOf(entry.getValue())});
        }
    }
}
