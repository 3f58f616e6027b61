/*
 * Produces SQL Server statements that create tables, set table and column descriptions through
 * sp_addextendedproperty, alter columns, and add or drop primary keys. It also reads a table's
 * indexes into TableIndex objects. getCreatTableSql builds each column from FieldTypeManage's type
 * name and the size suffix from getNumber, then adds the inherited createTableWithKey clause.
 * getIndex(String) gets its database info and JdbcTemplate from JdbcSupportDAO and passes them to
 * the three-argument overload.
 */
package jes.dna.db.manage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.dna.model.Field;
import jes.dna.model.Key;
import jes.dna.model.Table;
import jes.ioc.entity.dna.TableIndex;
import jes.pub.runtime.DBType;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.DatabaseInfo;
import jes.utils.JdbcUtil;

import org.springframework.jdbc.core.JdbcTemplate;

public class SqlserverDataBaseSql extends GeneralDataBaseSql {
    /**
     * 获取创建表的SQL语句
     * @param table
     * @return
     */
    public String getCreatTableSql(Table table) {
        List<Field> fields = table.getFields();
        Key k = table.getKey();
        String tableName = table.getName();
        StringBuffer sb = new StringBuffer();
        // The table name is lower-cased here, and in updateTableComment as well.
        sb.append("CREATE TABLE " + tableName.toLowerCase() + " (");
        for (Field f : fields) {
            sb.append(" " + f.getColumnName() + " ");
            sb.append(" " + FieldTypeManage.getDBFieldType(getDbType(), f.getTypeName()));
            sb.append(getNumber(f.getSize(), f.getScale(), f.getTypeName()));
            // A nullable value of 0 gives NOT NULL and any other value gives NULL; each column
            // ends with a comma.
            sb.append(" " + (f.getNullable() == 0 ? "NOT NULL" : "NULL") + ",");

        }
        // Without a key, the last column's trailing comma is cut so "... NOT NULL," closes as "...
        // NOT NULL)". With a key, the comma stays to separate the key clause.
        if (null == k) {
            sb.replace(sb.length() - 1, sb.length(), "");
        } else {
            sb.append(createTableWithKey(tableName, k));
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * 更新表注释表达式
     * @param tableName
     * @param tableComment
     * @return
     */
    public String updateTableComment(String tableName, String tableComment) {
        // escapeLiteral doubles single quotes, so a description it's goes into the literal as
        // 'it''s'.
        return "EXECUTE sp_addextendedproperty " + "  N'MS_Description','" + escapeLiteral(tableComment) + "',N'user',N'dbo',N'table',N'"
        + tableName.toLowerCase() + "',NULL,NULL";
    };

    /**
     * 更新列注释表达式
     * @param f
     * @param tableName
     * @return
     */
    public String updateColumnComment(Field f, String tableName) {
        // The remark is escaped, but the table and column names are inserted exactly as given,
        // with no lower-casing.
        String sql =
            "EXECUTE sp_addextendedproperty " + "  N'MS_Description','" + escapeLiteral(f.getRemark()) + "',N'user',N'dbo',N'table',N'" + tableName
            + "',N'column',N'" + f.getColumnName() + "'";
        return sql;
    };

    /**
     * A null value comes back as null, and string concatenation then writes it as the text null.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public Map<String, TableIndex> getIndex(String tableName) {
        DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
        JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();

        return getIndex(tableName, dbInfo, jdbcTemplate);

    }
    /**
     * 更新表结构时,用于修改列为是否为空的sql表达式
     */
    public String getModiryColumnIsNull(String tableName, Field field) {
        // The type is looked up with the fixed name "sqlserver". A nullable value of 0 gives NOT
        // NULL; any other value gives NULL.
        return "ALTER TABLE " + tableName + " ALTER COLUMN " + field.getColumnName() + " "
            + FieldTypeManage.getDBFieldType("sqlserver", field.getTypeName())
            + getNumber(field.getSize(), field.getScale(), field.getTypeName())
            + (field.getNullable() == 0 ? " NOT NULL" : " NULL") + ";";
    }

    /**
     * Same ALTER COLUMN statement as getModiryColumnIsNull, but without a nullability clause.
     */
    public String getModityFieldSql(String tableName, Field field) {
        return "ALTER TABLE " + tableName + " ALTER COLUMN " + field.getColumnName() + " "
            + FieldTypeManage.getDBFieldType("sqlserver", field.getTypeName())
            + getNumber(field.getSize(), field.getScale(), field.getTypeName()) + ";";
    }

    /**
     * 
     * 删除键
     * @param tableName
     * @param key
     * @return
     */
    public String getDropKeySql(String tableName, Key key) {
        // The constraint is always dropped by key.getName(), with no fallback for a blank name.
        String sql = "ALTER TABLE " + tableName + " DROP CONSTRAINT " + key.getName() + ";";
        return sql;
    }

    /**
     * 更新字段的键表达式
     * @param tableName
     * @param key
     * @return
     */
    public String getAddKeySql(String tableName, Key key) {
        StringBuffer sql = new StringBuffer();
        sql.append("ALTER TABLE ");
        sql.append(tableName);
        // A blank key name leaves the constraint for the server to name.
        if (key.getName() != null && key.getName().trim().length() > 0) {
            sql.append(" ADD CONSTRAINT ");
            sql.append(key.getName());
            sql.append("  PRIMARY KEY(");
        } else {
            sql.append(" ADD PRIMARY KEY(");
        }
        // Fields is a ready-made comma-separated column list and is inserted unchanged.
        sql.append(key.getFields());
        sql.append(");");
        return sql.toString();
    }
    /**
     * BLOB and CLOB get no suffix. Otherwise size 10 with digits 2 gives "(10,2)", size 10 with
     * digits 0 gives "(10)", and size 0 gives "".
     */
    static public String getNumber(long size, int digits, String type) {
        if ("BLOB".equals(type) || "CLOB".equals(type)) {
            return "";
        } else {
            if (size > 0) {
                return "(" + size + (digits > 0 ? "," + digits : "") + ")";
            }
            return "";

        }
    }
    
    public Map<String, TableIndex> getIndex(String tableName,DatabaseInfo dbInfo,JdbcTemplate jdbcTemplate) {
        String schema = dbInfo.getSchema();
        DBType dbType = dbInfo.getDbType();

        String indexSql = JdbcUtil.getIndexSql(dbType, schema, tableName);       

        List<Map<String, Object>> indexList = jdbcTemplate.queryForList(indexSql);

        Map<String, TableIndex> indexMap = new HashMap<String, TableIndex>();

        for (Map<String, Object> m : indexList) {

            // The index name comes from INDNAME, but primary-key rows are detected through the
            // separate Key_name column.
            String indexName = (String) m.get("INDNAME");

            // 跳过主键
            if ("PRIMARY".equals(m.get("Key_name"))) {
                continue;
            }

            TableIndex i = new TableIndex();
            Map<Integer, String> map = new HashMap<Integer, String>();
            map.put(Integer.parseInt(m.get("COLUMN_POSITION").toString()), m.get("COLUMN_NAME").toString());
            i.setColumnMap(map);
            
            // Non_unique is compared as the strings "0" and "1"; any other value leaves the
            // TableIndex default.
            if ("0".equals(m.get("Non_unique"))) {
                i.setUnique(true);
            } else if ("1".equals(m.get("Non_unique"))) {
                i.setUnique(false);
            }

            // Rows for an index already seen only add their column; the uniqueness from the first
            // row is kept.
            if (indexMap.containsKey(indexName)) {
                indexMap.get(indexName).getColumnMap().putAll(map);
            } else {
                indexMap.put(indexName, i);
            }
        }

        return indexMap;
    }
}
