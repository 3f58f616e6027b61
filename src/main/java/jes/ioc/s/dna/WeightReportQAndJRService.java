/*
 * Computes, for one index and data date, a per-bank total of function weights over submitted
 * reports with SS_ID 'JRTJ' and report_freqence 'Q' whose history shows rows changed after
 * BACKOUT_TIME. calc reads the index settings, gathers candidate report/bank/caliber rows, checks
 * each against the data history, and adds the jxkh_object_config weight of each changed row into a
 * map keyed by bank. The inserts come only after every row is read, so a failure in the loop
 * writes nothing.
 */
package jes.ioc.s.dna;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexInfo;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WeightReportQAndJRService implements IIndexCalcService {

    @Autowired
    private DnaIndexInfoService dnaIndexInfoService;

    @Override
    public void calc(String indexId, String dataDate) {
        // These defaults hold unless the index row names a table, or unless its fill flag passes
        // StringUtil.isY, which switches CURRENT_STEP to FILL.
        String tableName = "data_zb_data";
        String currentState = "FINISH";
        DnaIndexInfo info = dnaIndexInfoService.selectById(indexId);
        if(!StringUtil.isNullValue(info.getTableName())){
            tableName = info.getTableName();
        }
        if (StringUtil.isY(info.getFillFlag())) {
            currentState = "FILL";
        }
        // Returns submitted reports for dataDate whose BACKOUT_TIME passes the bank's
        // INNER_LAST_DATE and which have a caliber covering dataDate. bank_id is matched with
        // object_id cut before its first '-': for '0101-02', instr gives 5 and substr yields
        // '0101', and an id with no '-' is used whole. BANK_ID holds the full object_id.
        String reportSql = "SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID FROM beehive_ti_reports i LEFT JOIN beehive_report_status s ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date AND s.bank_id = b.bank_id  INNER JOIN beehive_caliber c on  i.REPORT_ID=c.REPORT_ID AND  i.data_date>=c.START_DATE  AND  i.data_date<=c.END_DATE  INNER JOIN jxkh_object_config o ON i.report_id=o.report_id and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1 else length(o.object_id) end))	INNER JOIN beehive_report r ON i.ss_id=r.ss_id AND r.report_id=i.report_id WHERE i.SS_ID ='JRTJ' AND r.report_freqence ='Q' AND ( s.BACKOUT_TIME > b.INNER_LAST_DATE )  AND (s.INPUT_STATUS = 'SUBMITED') AND i.DATA_DATE =?";
        List<Map<String, Object>> reportBanks = jes.subsystem.s.JdbcSupportDAO.getJdbcTemplate()
                .queryForList(reportSql,new Object[]{dataDate});
        // Keeps history rows changed after BACKOUT_TIME for the given report, bank, date and
        // caliber, but only when the EXISTS part, which has the same filters and separate aliases,
        // finds such a row changed before it. historyDataParams fills all sixteen placeholders.
        String historyDataSql = "SELECT dh.* FROM beehive_data_history dh INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id INNER JOIN beehive_column col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ?  INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date AND s.bank_id=b.bank_id INNER JOIN beehive_row ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? left join rd_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid where dh.REPORT_ID = ? and dh.DATA_DATE=? and s.BACKOUT_TIME > b.INNER_LAST_DATE and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) and dh.MODIFY_TIME > s.BACKOUT_TIME AND EXISTS(SELECT dh.* FROM beehive_data_history dh INNER JOIN beehive_report_status s ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id INNER JOIN beehive_column col ON dh.COL_ID = col.COL_ID AND col.CALIBER_ID = ?  INNER JOIN beehive_ti_banks b2 ON s.ss_id=b2.ss_id AND s.task_template_id=b2.task_template_id AND s.data_date=b2.data_date AND s.bank_id=b2.bank_id INNER JOIN beehive_row ro ON dh.ROW_ID = ro.ROW_ID  AND ro.CALIBER_ID = ? left join rd_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid where dh.REPORT_ID = ? and dh.DATA_DATE=? and s.BACKOUT_TIME > b2.INNER_LAST_DATE and dh.BANK_ID = (substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) and dh.MODIFY_TIME < s.BACKOUT_TIME)";
        String insertSql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) values (?,?,?,?,?)";
        String selectSql = "select object_id,report_id,function_weight from jxkh_object_config where object_id=? and report_id=?";
        Map<String,Object> insertMap = new HashMap<String, Object>();
        insertMap.put("tableName", tableName);
        insertMap.put("currentState", currentState);
        insertMap.put("indexId", indexId);
        insertMap.put("dataDate", dataDate);
        // sums the function weights of the modified reports per bank
        Map<String, Integer> result = new HashMap<String, Integer>();
        for (Map<String,Object> map : reportBanks){
            // The date is stored in the mutable row map so that historyDataParams can read it with
            // REPORT_ID, BANK_ID and CALIBER_ID.
            map.put("DATA_DATE", dataDate);
            List<Map<String,Object>> modifyData = jes.subsystem.s.JdbcSupportDAO.getJdbcTemplate()
                    .queryForList(StringUtil.makeTruthString(historyDataSql,map), historyDataParams(map));
            if (modifyData.size() > 0) {
                // Exactly one config row must match, because queryForMap throws on none or several
                // and ends calc. Keys in the returned map ignore case, so FUNCTION_WEIGHT finds
                // the lower-case column.
                Map<String, Object> jxkhConfig = jes.subsystem.s.JdbcSupportDAO.getJdbcTemplate()
                        .queryForMap(selectSql, new Object[]{String.valueOf(map.get("BANK_ID")), String.valueOf(map.get("REPORT_ID"))});
                if (!StringUtil.isEmpty(jxkhConfig.get("FUNCTION_WEIGHT"))){
                  // The first weight for a bank is read as a decimal, and intValue drops any
                  // fraction.
                  if(StringUtil.isEmpty(result.get(map.get("BANK_ID")))){
                          result.put(String.valueOf(map.get("BANK_ID")),
                                  new BigDecimal(jxkhConfig.get("FUNCTION_WEIGHT").toString()).intValue());
                      } else {
                          // Each further weight is added to the stored integer and cut again, so 2
                          // plus 3.7 is stored as 5. A report returned in several reportBanks rows
                          // adds its weight once per row.
                          BigDecimal weightSum=new BigDecimal(result.get(map.get("BANK_ID")).toString())
                                  .add(new BigDecimal(jxkhConfig.get("FUNCTION_WEIGHT").toString()));
                          result.put(String.valueOf(map.get("BANK_ID")),weightSum.intValue());
                      }
                  }
             }

        }
        // Inserts one row per bank total, and an empty result inserts nothing. The values are
        // bound in order, while insertMap, which carries tableName, is paired with the
        // ${tableName} token by makeTruthString.
        for (Iterator<Map.Entry<String, Integer>> it = result.entrySet().iterator(); it.hasNext();){
            Map.Entry<String, Integer> entry = it.next();
            insertMap.put("objectId", entry.getKey());
            insertMap.put("v0", String.valueOf(entry.getValue()));
            jes.subsystem.s.JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(insertSql,insertMap),
                    new Object[]{currentState, indexId, dataDate, entry.getKey(), String.valueOf(entry.getValue())});
        }

    }

    /**
     * Returns values ordered as the placeholders of historyDataSql: caliber twice, report, date,
     * and the bank id four times for the substr/instr split, then the same eight for the EXISTS
     * part. An absent key yields the text 'null'.
     */
    private static Object[] historyDataParams(Map<String, Object> row) {
        String caliberId = String.valueOf(row.get("CALIBER_ID"));
        String reportId = String.valueOf(row.get("REPORT_ID"));
        String dataDate = String.valueOf(row.get("DATA_DATE"));
        String bankId = String.valueOf(row.get("BANK_ID"));
        return new Object[]{caliberId, caliberId, reportId, dataDate, bankId, bankId, bankId, bankId,
                caliberId, caliberId, reportId, dataDate, bankId, bankId, bankId, bankId};
    }
}
