/*
 * Read-only lookups of regulatory metadata through the shared JdbcTemplate: bdm-layer tables of a
 * system, a table's fields with rule counts, dictionary entries, and the verification rules of one
 * field. Each runs a parameterized query and returns rows as column-name maps.
 */
package jes.ioc.s.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.dao.dna.DnaDataDictionaryMapper;
import jes.subsystem.s.JdbcSupportDAO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/****
 * 监管表、监管字段查询
 */
@Service
public class RegulatoryService {
    @Autowired
    DnaDataDictionaryMapper dnaDataDictionaryMapper;

    public List<Map<String, Object>> getTableInfo(String ssId) {
        String sql = "SELECT * FROM dna_table_info WHERE SS_ID =?  and TABLE_LAYER='bdm' ";
        List<Map<String, Object>> mapList = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, new Object[]{ssId});
        return mapList;
    }

    /**
     * node is the table name. CHECK_RELATION counts dis_verify_config rows sharing the field's
     * system, table and column. It is null when the field has no rules, because of the left join.
     */
    public List<Map<String, Object>> getColumnInfo(String node, String ssId) {
        String sql = "SELECT m.* ,c.CHECK_RELATION from dna_field_info m LEFT JOIN  (SELECT SS_ID,TEMPLATE_ID,COL_ID,COUNT(*) AS CHECK_RELATION FROM dis_verify_config  GROUP BY SS_ID,TEMPLATE_ID,COL_ID) c ON m.SS_ID=c.SS_ID AND m.TABLE_NAME=c.TEMPLATE_ID AND m.FIELD_NAME=c.COL_ID where m.TABLE_NAME=? AND m.SS_ID=?";

        List<Map<String, Object>> mapList = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, new Object[]{node, ssId});
        return mapList;
    }

    /**
     * 查询数据字典
     */
    public Object queryDict(Map<String, String> conditionMap) {
        String sql = "select DICT_KEY ,DICT_VALUE from dna_data_dictionary where BUS_SS_ID = ? and DICT_TYPE = ?";
        return JdbcSupportDAO.getJdbcTemplate().queryForList(sql, new Object[]{conditionMap.get("BUS_SS_ID"), conditionMap.get("DICT_TYPE")});
    }

    /**
     * 查询规则关系
     */
    public Object queryRelation(Map<String, String> conditionMap) {
        String sql = "select RULE_IMP_ID,RULE_ID,RULE_DES from dis_verify_config where SS_ID=? AND TEMPLATE_ID=? AND COL_ID=?";
        return JdbcSupportDAO.getJdbcTemplate().queryForList(sql,
                new Object[]{conditionMap.get("SS_ID"), conditionMap.get("TEMPLATE_ID"), conditionMap.get("COL_ID")});
    }
}
