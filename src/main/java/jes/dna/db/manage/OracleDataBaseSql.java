/*
 * Builds Oracle SQL fragments for adding and dropping primary-key constraints, and reads a table's
 * indexes into TableIndex objects keyed by index name. When a key has a blank name, the key
 * methods name the constraint PK_ followed by the upper-cased table name. getIndex(String) takes
 * the database info and JdbcTemplate from JdbcSupportDAO and passes them to the three-argument
 * overload. That overload first looks up the table's primary-key constraint name, then leaves out
 * the index with that name while grouping the index rows.
 */
package jes.dna.db.manage;

import httl.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.dna.model.Key;
import jes.ioc.entity.dna.TableIndex;
import jes.pub.runtime.DBType;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.DatabaseInfo;
import jes.utils.JdbcUtil;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * @ClassName: OracleDataBaseSql   
 * @Description: oracle语句基架语句替换类型
 */
public class OracleDataBaseSql extends GeneralDataBaseSql {
    /**
     * 建表时拼接键的SQL
     * @param tableName
     * @param key
     * @return
     */
    public String createTableWithKey(String tableName, Key key) {
        StringBuffer sql = new StringBuffer();

        // Fields is a column-list string; if it is empty, the result is an empty string and the
        // CREATE TABLE gets no key clause. For example, table "order", a blank key name and fields
        // "ID" give " CONSTRAINT PK_ORDER PRIMARY KEY (ID)", with a leading space.
        if (key.getFields().length() >= 1) {
            if (StringUtils.isBlank(key.getName())) {
                sql.append(" CONSTRAINT PK_");
                sql.append(tableName.toUpperCase());
            } else {
                sql.append(" CONSTRAINT ").append(key.getName());
            }
            sql.append(" PRIMARY KEY (" + key.getFields() + ")");
        }

        return sql.toString();
    }

    /**
     * 更新字段的键表达式
     * @param tableName
     * @param key
     * @return
     */
    public String getAddKeySql(String tableName, Key key) {
        // Table "order", a blank key name and fields "ID,NO" give "ALTER TABLE order ADD
        // CONSTRAINT PK_ORDER PRIMARY KEY(ID,NO)", with no trailing semicolon.
        StringBuffer sql = new StringBuffer();
        sql.append("ALTER TABLE ");
        sql.append(tableName);
        sql.append(" ADD ");
        if (StringUtils.isBlank(key.getName())) {
            sql.append(" CONSTRAINT PK_");
            sql.append(tableName.toUpperCase());
        } else {
            sql.append(" CONSTRAINT ").append(key.getName());
        }
        sql.append(" PRIMARY KEY(");
        sql.append(key.getFields());
        sql.append(")");

        return sql.toString();
    }

    public String getDropKeySql(String tableName, Key key) {
        // A named key other than "PRIMARY" is dropped by its constraint name; an empty name or
        // "PRIMARY" uses the inherited statement instead.
        if (!key.getName().equals("") && !key.getName().equals("PRIMARY")) {
            return "ALTER TABLE " + tableName + " DROP CONSTRAINT " + key.getName() + ";";
        } else {
            return super.getDropKeySql(tableName, key);
        }
    }

public Map<String, TableIndex> getIndex(String tableName) {
    DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
    JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();

        return getIndex(tableName, dbInfo, jdbcTemplate);

    }
    
    
    public Map<String, TableIndex> getIndex(String tableName,DatabaseInfo dbInfo,JdbcTemplate jdbcTemplate) {
        String schema = dbInfo.getSchema();
        DBType dbType = dbInfo.getDbType();

        //找出主键SQL
        String pksql = JdbcUtil.getPrimeKeySqlOfTable(dbType, schema, tableName);
        List<Map<String, Object>> pkList = jdbcTemplate.queryForList(pksql);
        // Stays empty when the table has no primary key; only the first row's CONSTRAINT_NAME is
        // used.
        String pkName = "";
        if(pkList != null && pkList.size() > 0){
            pkName = (String)pkList.get(0).get("CONSTRAINT_NAME");
        }
        
        //首先找出索引SQL
        String indexSql = JdbcUtil.getIndexSql(dbType, schema, tableName);        
        List<Map<String, Object>> indexList = jdbcTemplate.queryForList(indexSql);

        Map<String, TableIndex> indexMap = new HashMap<String, TableIndex>();

        // Each row gives one column of one index, so several rows can share an index name.
        for (Map<String, Object> m : indexList) {

            String indexName = (String) m.get("INDEX_NAME");
            //主键比较法
            if (pkName.equals(indexName)) {
                continue;
            }

            TableIndex i = new TableIndex();
            Map<Integer, String> map = new HashMap<Integer, String>();
            // The column is keyed by its COLUMN_POSITION; rows (IDX_A, 1, COL1) and (IDX_A, 2,
            // COL2) end up as one TableIndex with {1=COL1, 2=COL2}.
            map.put(Integer.parseInt(m.get("COLUMN_POSITION").toString()), m.get("COLUMN_NAME").toString());
            i.setColumnMap(map);

            // If UNIQUENESS is neither value, the flag keeps TableIndex's default.
            if ("UNIQUE".equals(m.get("UNIQUENESS"))) {
                i.setUnique(true);
            } else if ("NONUNIQUE".equals(m.get("UNIQUENESS"))) {
                i.setUnique(false);
            }

            // For an index already seen, only its columns are merged in, so the uniqueness read
            // from its first row is kept.
            if (indexMap.containsKey(indexName)) {
                indexMap.get(indexName).getColumnMap().putAll(map);
            } else {
                indexMap.put(indexName, i);
            }

        }

        return indexMap;
    }
}
