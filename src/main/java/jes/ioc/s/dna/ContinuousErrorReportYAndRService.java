/*
 * Computes, for one index and data date, a 0/1 flag per bank showing whether submitted yearly
 * report data was changed after being sent back, and writes one row per bank into the index's
 * result table. calc reads the index definition to choose the target table and step label, and
 * derives the previous period from the index frequency. It then lists the report, bank and caliber
 * combinations for the period and runs a history query for each one, collecting the per-bank
 * outcome in a map before inserting. A bank gets 1 as soon as any one of its combinations returns
 * history rows.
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
 * @Description: 结果排查（Y或R型）
 */
@Service
public class ContinuousErrorReportYAndRService implements IIndexCalcService {


    /**
     * Supplies the index definition whose table name, fill flag and frequency steer the whole
     * calculation.
     */
    @Autowired
    private DnaIndexInfoService dnaIndexInfoService;


    @Override
    public void calc(String indexId, String dataDate) {
        // These defaults apply when the index gives no table name or no Y fill flag; the step
        // label is written into CURRENT_STEP of every inserted row.
        String tableName = "data_zb_data";
        String currentState = "FINISH";
        DnaIndexInfo info = dnaIndexInfoService.selectById(indexId);
        if (!StringUtil.isNullValue(info.getTableName())) {
            tableName = info.getTableName();
        }
        if (StringUtil.isY(info.getFillFlag())) {
            currentState = "FILL";
        }
        // The period length comes from the index frequency, so prev() steps back one period of
        // that size from dataDate.
        Frequence fre = Frequence.getInstance(dataDate, FrequenceType.getTypeByString(info.getFreq()));
        String preDataDate = fre.prev().getDataDate();//获取上个账期

        // Selects submitted yearly reports of the R1104 subsystem for dataDate whose sent-back
        // time is later than the bank's last inner date, joined to the caliber valid on that date.
        // The bank is matched to the object id cut at its first hyphen: for B01-2, instr gives 4,
        // so substr keeps 3 characters, B01; an id without a hyphen is kept whole.
        String reportSql = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID FROM beehive_ti_reports i " +
                "LEFT JOIN beehive_report_status s ON s.report_id=i.report_id " +
                "AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date " +
                "INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id " +
                "AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date AND b.bank_id=s.bank_id " +
                "INNER JOIN beehive_caliber c on  i.REPORT_ID=c.REPORT_ID AND  i.data_date>=c.START_DATE " +
                " AND  i.data_date<=c.END_DATE " +
                " INNER JOIN jxkh_object_config o " +
                "ON i.report_id=o.report_id and b.bank_id=" +
                "(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1" +
                " else length(o.object_id) end))" +
                "\tINNER JOIN beehive_report r " +
                "ON i.ss_id=r.ss_id AND r.report_id=i.report_id WHERE i.SS_ID = 'R1104' AND r.report_freqence = 'Y' " +
                " AND ( s.BACKOUT_TIME > b.INNER_LAST_DATE ) AND (s.INPUT_STATUS = 'SUBMITED') AND i.DATA_DATE = ?";
        List<Map<String, Object>> reportBanks = JdbcSupportDAO.getJdbcTemplate().queryForList(reportSql, new Object[]{dataDate});
        // Finds history rows of one report and bank for dataDate changed after the sent-back time,
        // but only when matching rows also exist for the date bound inside EXISTS, which receives
        // preDataDate. ${REPORT_ID} picks the per-report rd_ table and is filled from each row map
        // before the query runs.
        String historyDataSql = "SELECT dh.* FROM beehive_data_history dh INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date AND s.bank_id=b.bank_id INNER JOIN beehive_column col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ? INNER JOIN beehive_row ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? left join rd_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid WHERE dh.REPORT_ID = ? and dh.DATA_DATE=? and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) and s.BACKOUT_TIME > b.INNER_LAST_DATE  and dh.MODIFY_TIME > s.BACKOUT_TIME AND EXISTS(SELECT dh.* FROM beehive_data_history dh INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id INNER JOIN beehive_column col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ? INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date AND s.bank_id=b.bank_id INNER JOIN beehive_row ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? left join rd_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid WHERE dh.REPORT_ID = ? and dh.DATA_DATE=? and s.BACKOUT_TIME > b.INNER_LAST_DATE  and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) and dh.MODIFY_TIME > s.BACKOUT_TIME)";
        String insertSql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) values " +
                "(?,?,?,?,?)";
        Map<String, Object> insertMap = new HashMap<>();
        insertMap.put("tableName", tableName);
        // The table name is spliced in once, before the loop, because it is the same for every
        // bank.
        String insertStatement = StringUtil.makeTruthString(insertSql, insertMap);
        // Keyed by bank id, so a bank with several report rows still ends up with exactly one
        // inserted row.
        Map<String, Integer> result = new HashMap<>();
        for (Map<String, Object> map : reportBanks) {
            //将PRE_DATA_DATE赋值为当前数据日期的上期，用来查询上个账期数据是否被修改
            map.put("PRE_DATA_DATE", preDataDate);
            // Seeds 0 only when the bank has no entry yet, so a later unmodified report cannot
            // overwrite a 1 set by an earlier one.
            if (StringUtil.isEmpty(result.get(map.get("BANK_ID")))) {
                result.put(String.valueOf(map.get("BANK_ID")), 0);
            }
            map.put("DATA_DATE", dataDate);
            String caliberId = String.valueOf(map.get("CALIBER_ID"));
            String reportId = String.valueOf(map.get("REPORT_ID"));
            String bankId = String.valueOf(map.get("BANK_ID"));
            // Sixteen values in placeholder order: caliber twice, report, date, then the bank id
            // four times for the hyphen cut; the EXISTS subquery repeats this pattern with
            // preDataDate.
            Object[] historyParams = new Object[]{
                    caliberId, caliberId, reportId, dataDate, bankId, bankId, bankId, bankId,
                    caliberId, caliberId, reportId, preDataDate, bankId, bankId, bankId, bankId};
            List<Map<String, Object>> modifyData = JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(historyDataSql, map), historyParams);
            //判断当前账期是否修改过数据，如果修改过则标记为1
            if (modifyData.size() > 0) {
                result.put(String.valueOf(map.get("BANK_ID")), 1);
            }
        }

        // V0 is written as the string 0 or 1.
        for (Map.Entry<String, Integer> entry : result.entrySet()) {
            JdbcSupportDAO.getJdbcTemplate().update(insertStatement,
                    currentState, indexId, dataDate, entry.getKey(), String.valueOf(entry.getValue()));
        }
    }
}
