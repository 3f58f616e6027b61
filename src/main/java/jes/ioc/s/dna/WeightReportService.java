/*
 * Totals function weights per object for one index and data date, and inserts the totals into the
 * index result table. calc takes the target table and step value from the index configuration. It
 * then lists submitted reports that were backed out after the bank's inner last date, limited to
 * the systems and frequencies of reports that have a configured object. Each report, object and
 * caliber row whose data changed both before and after the backout adds its object's weight to an
 * in-memory map, and the map is inserted only after every row has been checked.
 */
package jes.ioc.s.dna;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexInfo;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Description: 对退回后又修改过数据的已提交报表，按机构汇总功能权重并写入指标结果表
 */
@Service
public class WeightReportService implements IIndexCalcService {
    /**
     * Read once per calc, for the index's table name and fill flag.
     */
    @Autowired
    private DnaIndexInfoService dnaIndexInfoService;

    @Override

    public void calc(String indexId, String dataDate) {
        //默认表名data_zb_data
        String tableName = "data_zb_data";
        //默认完成状态为FINISH
        String currentState = "FINISH";
        // indexId must name an existing index: a null result throws NullPointerException on the
        // next line.
        DnaIndexInfo info = dnaIndexInfoService.selectById(indexId);
        //获取表名信息
        if (!StringUtil.isNullValue(info.getTableName())) {
            // A blank name keeps data_zb_data. The name reaches the SQL through insertMap's
            // tableName key and insertSql's ${tableName} placeholder.
            tableName = info.getTableName();
        }
        //获取表刷完成状态信息
        if (StringUtil.isY(info.getFillFlag())) {
            currentState = "FILL";
        }




        //根据数据日期获取已提交的报表、机构及口径

        String reportSql="SELECT i.report_id REPORT_ID, o.object_id BANK_ID, c.CALIBER_ID CALIBER_ID FROM beehive_ti_reports i LEFT JOIN beehive_report_status s ON s.report_id=i.report_id AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id AND i.task_template_id=b.task_template_id AND i.data_date=b.data_date AND s.bank_id = b.bank_id "

                + " INNER JOIN beehive_caliber c on  i.REPORT_ID=c.REPORT_ID AND  i.data_date>=c.START_DATE  AND  i.data_date<=c.END_DATE "

                + " INNER JOIN jxkh_object_config o ON i.report_id=o.report_id and b.bank_id=(substr(o.object_id,0 , case when instr(o.object_id,'-')>0 then  instr(o.object_id,'-')-1 else length(o.object_id) end))\t"

                + "INNER JOIN beehive_report r ON i.ss_id=r.ss_id AND r.report_id=i.report_id "

                + "WHERE i.SS_ID in (SELECT r.ss_id from beehive_ti_banks b INNER  JOIN jxkh_object_config j ON b.bank_id=(substr(j.object_id,0 , case when instr(j.object_id,'-')>0 then  instr(j.object_id,'-')-1 else length(j.object_id) end))  INNER  JOIN beehive_report r ON j.report_id=r.report_id group by r.ss_id) AND r.report_freqence in (SELECT r.report_freqence from beehive_ti_banks b  INNER  JOIN jxkh_object_config j ON b.bank_id=(substr(j.object_id,0 , case when instr(j.object_id,'-')>0 then  instr(j.object_id,'-')-1 else length(j.object_id) end))  INNER  JOIN beehive_report r ON j.report_id=r.report_id group by r.report_freqence)"
                + " AND ( s.BACKOUT_TIME > b.INNER_LAST_DATE )  "
                + "AND (s.INPUT_STATUS = 'SUBMITED')"
                + " AND i.DATA_DATE = ?";



        // Each row is one report, object and caliber. The caliber is matched only when DATA_DATE
        // falls between its START_DATE and END_DATE, both included. The object is matched on its part
        // before the first '-', so object A01-2 matches bank A01.
        List<Map<String, Object>> reportBanks = JdbcSupportDAO.getJdbcTemplate().queryForList(reportSql,
                new Object[] { dataDate });

    //表数据变更记录检查
        String historyDataSql = "SELECT dh.* FROM beehive_data_history dh INNER JOIN beehive_report_status s "
                + "ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id "
                + "INNER JOIN beehive_column col ON dh.COL_ID = col.COL_ID "
                + "AND col.CALIBER_ID = ?  "
                + "INNER JOIN beehive_ti_banks b ON s.ss_id=b.ss_id AND s.task_template_id=b.task_template_id AND s.data_date=b.data_date AND s.bank_id=b.bank_id "
                + "INNER JOIN beehive_row ro ON dh.ROW_ID = ro.ROW_ID "
                + " AND ro.CALIBER_ID = ? "
                + "left join rd_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid "
                + "where dh.REPORT_ID = ? and dh.DATA_DATE=? and s.BACKOUT_TIME > b.INNER_LAST_DATE and dh.BANK_ID = "
                + "(substr(?,0 , case when instr(?,'-')>0 then " + " instr(?,'-')-1 else length(?) end)) and dh.MODIFY_TIME > s.BACKOUT_TIME "
                + "AND EXISTS(SELECT dh.* FROM beehive_data_history dh INNER JOIN beehive_report_status s "
                + "ON s.report_id=dh.report_id AND s.ss_id=dh.ss_id AND s.data_date=dh.data_date AND s.bank_id=dh.bank_id "
                + "INNER JOIN beehive_column col ON dh.COL_ID = col.COL_ID "
                + "AND col.CALIBER_ID = ?  "
                + "INNER JOIN beehive_ti_banks b2 ON s.ss_id=b2.ss_id AND s.task_template_id=b2.task_template_id AND s.data_date=b2.data_date AND s.bank_id=b2.bank_id "
                + "INNER JOIN beehive_row ro ON dh.ROW_ID = ro.ROW_ID "
                + " AND ro.CALIBER_ID = ? "
                + "left join rd_${REPORT_ID} rd on dh.data_date = rd.ddate and dh.bank_id = rd.bankid and dh.row_Id = rd.rid "
                + "where dh.REPORT_ID = ? and dh.DATA_DATE=? and s.BACKOUT_TIME > b2.INNER_LAST_DATE and dh.BANK_ID = "
                + "(substr(?,0 , case when instr(?,'-')>0 then  instr(?,'-')-1 else length(?) end)) and dh.MODIFY_TIME < s.BACKOUT_TIME)";

        // ${tableName} goes through makeTruthString with insertMap. The five ? then bind
        // CURRENT_STEP, INDEX_ID, DATA_DATE, OBJECT_ID and V0, in that order.
        String insertSql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID," + "DATA_DATE,OBJECT_ID,V0)" + " values (?,?,?,?," + "?)";

        String selectSql = "select object_id,report_id,function_weight from jxkh_object_config where object_id=? and report_id=?";
        Map<String, Object> insertMap = new HashMap<String, Object>();
        insertMap.put("tableName", tableName);
        insertMap.put("currentState", currentState);
        insertMap.put("indexId", indexId);
        insertMap.put("dataDate", dataDate);
        // Running sum per object, keyed by String.valueOf(BANK_ID), so each object yields at most
        // one inserted row.
        Map<String,Integer> result = new HashMap<String,Integer>();
        // Rows repeat per caliber, so a report whose changes show under two calibers adds its
        // weight twice for that object.
        for(Map<String, Object> map : reportBanks){
            map.put("DATA_DATE", dataDate);
            Object caliberId = map.get("CALIBER_ID");
            Object reportId = map.get("REPORT_ID");
            Object bankId = map.get("BANK_ID");
            // Two sets of eight values in placeholder order: column caliber, row caliber, report,
            // date, then the object id four times for the expression that cuts it at the first
            // '-'. The second set binds the EXISTS subquery.
            Object[] historyArgs = new Object[] { caliberId, caliberId, reportId, dataDate, bankId, bankId, bankId, bankId,
                    caliberId, caliberId, reportId, dataDate, bankId, bankId, bankId, bankId };
            // Returns changes made after the backout. The EXISTS subquery has its own aliases and
            // the same bound values, and it also requires at least one change for that report,
            // date, bank and caliber made before the backout. The row map supplies ${REPORT_ID}
            // for the rd_ table.
            List<Map<String, Object>> modifyData =JdbcSupportDAO.getJdbcTemplate().queryForList(StringUtil.makeTruthString(historyDataSql,map), historyArgs);
            if(modifyData.size() > 0){
                // queryForMap needs exactly one config row for this object and report; otherwise
                // it throws and calc ends before any insert. Spring's row map ignores key case, so
                // FUNCTION_WEIGHT matches function_weight.
                Map<String, Object> jxkhConfig =JdbcSupportDAO.getJdbcTemplate().queryForMap(selectSql, new Object[] { bankId, reportId });
                if(!StringUtil.isEmpty(jxkhConfig.get("FUNCTION_WEIGHT"))){
                    if(StringUtil.isEmpty(result.get(map.get("BANK_ID")))){
                        // The first weight for an object is read with BigDecimal and cut to int,
                        // the same way as later weights.
                        result.put(String.valueOf((map.get("BANK_ID"))), new BigDecimal(jxkhConfig.get("FUNCTION_WEIGHT").toString()).intValue());
                    }else{
                        // The sum is cut to int after each addition. For weights 2.7 then 3.6, the
                        // first stores 2, and the second gives 2 + 3.6 = 5.6, stored as 5.
                        BigDecimal weightSum = new BigDecimal(result.get(map.get("BANK_ID")).toString()).add(new BigDecimal(jxkhConfig.get("FUNCTION_WEIGHT").toString()));
                        result.put(String.valueOf((map.get("BANK_ID"))),weightSum.intValue());
                    }
                }
            }
        }
        // With no changed reports the map is empty and nothing is inserted.
        for(Map.Entry<String,Integer> entry : result.entrySet()){
            insertMap.put("objectId",entry.getKey());
            insertMap.put("v0",String.valueOf(entry.getValue()));
            JdbcSupportDAO.getJdbcTemplate().update(
                    StringUtil.makeTruthString(insertSql, insertMap),
                    new Object[] { currentState, indexId, dataDate, entry.getKey(), String.valueOf(entry.getValue()) });
        }
    
    }

}
