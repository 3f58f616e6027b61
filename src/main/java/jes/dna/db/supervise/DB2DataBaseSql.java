/*
 * Builds DB2-dialect DDL strings for primary keys, column type and nullability changes, added
 * columns and column defaults, and reads a table's index metadata into a map keyed by index name.
 * Column types come from FieldTypeManage using the db type stored on this instance, which
 * DataBaseSqlManage sets after construction, plus the inherited getNumber length suffix. Both
 * public getIndex overloads resolve a db type, schema and JdbcTemplate and hand them to the
 * private query method.
 */
package jes.dna.db.supervise;

import httl.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.dna.db.manage.FieldTypeManage;
import jes.dna.model.Field;
import jes.dna.model.Key;
import jes.dna.tools.TargetJdbcUtil;
import jes.ioc.entity.dna.TableIndex;
import jes.pub.runtime.DBType;
import jes.tools.DatabaseInfo;
import jes.utils.JdbcUtil;

import org.springframework.jdbc.core.JdbcTemplate;

public class DB2DataBaseSql extends RDataBase {

	public DB2DataBaseSql() {

	}

	/**
	 * 返回建表时主键语句
	 * @param tableName
	 *            表名
	 * @param key
	 * @return
	 */
	@Override
	public String createTableWithKey(String tableName, Key key)
	{
		// Returns a fragment that starts with a space and has no ALTER prefix, meant to follow the
		// column list inside a CREATE TABLE; an empty field list yields an empty string.
		StringBuffer sql = new StringBuffer();
		// 添加主键
		if (key.getFields().length() >= 1) {
			if (StringUtils.isBlank(key.getName())) {
				sql.append(" CONSTRAINT PK_");
				// Without an explicit name the constraint is PK_ plus the upper-cased table name
				// cut to its first 27 characters, so a 30-character table name gives a
				// 30-character constraint name.
				if (tableName.length() >= 27) {
					sql.append(tableName.toUpperCase().substring(0, 27));
				} else {
					sql.append(tableName.toUpperCase());
				}
			} else {
				sql.append(" CONSTRAINT ").append(key.getName());
			}
			sql.append(" PRIMARY KEY (" + key.getFields() + ")");
		}
		return sql.toString();
	}

	/**
	 * 返回修改字段的sql
	 * @param tableName
	 *            表名
	 * @param field
	 *            Field
	 * @return
	 */
	@Override
	public String getModityFieldSql(String tableName, Field field) {
		StringBuffer sql = new StringBuffer();
		sql.append("ALTER TABLE ");
		sql.append(tableName);
		sql.append(" ALTER COLUMN ");
		sql.append(field.getColumnName());
		sql.append(" SET DATA TYPE ");
		// The DBType overload below ignores its argument, so this mapping always uses the
		// instance's own db type.
		sql.append(FieldTypeManage.getDBFieldType(getDbType(), field.getTypeName()));
		sql.append(getNumber(field.getSize(), field.getScale(), field.getTypeName()));
		sql.append(";");
		return sql.toString();
	}

	/**
	 * 返回修改字段的sql
	 * @param tableName
	 *            表名
	 * @param field
	 *            Field
	 * @param dBType
	 *            目标数据库类型
	 * @return
	 */
	@Override
	public String getModityFieldSql(String tableName, Field field, DBType dBType)
	{
		return getModityFieldSql(tableName, field);
	}

	/**
	 * 修改非空属性标签
	 * @param tableName
	 *            表名
	 * @param field
	 *            字段
	 * @return
	 */
	@Override
	public String getModiryColumnIsNull(String tableName, Field field) {
		StringBuffer sql = new StringBuffer();
		sql.append("ALTER TABLE ");
		sql.append(tableName);
		sql.append(" ALTER COLUMN ");
		sql.append(field.getColumnName());
		// Nullable 0 means required; any other value, including 1, drops the NOT NULL constraint.
		if (field.getNullable() == 0) {
			sql.append(" SET NOT NULL;");
		} else {
			sql.append(" DROP NOT NULL;");
		}
		return sql.toString();
	}

	/**
	 * 返回DBSql,添加主键
	 * @param tableName
	 *            表名
	 * @param key
	 *            主键
	 * @return
	 */
	@Override
	public String getAddKeySql(String tableName, Key key) {
		StringBuffer sql = new StringBuffer();
		sql.append("ALTER TABLE ");
		sql.append(tableName);
		sql.append(" ADD ");
		// Unlike createTableWithKey, the default name here is not shortened, so long table names
		// give longer constraint names.
		if (StringUtils.isBlank(key.getName())) {
			sql.append(" CONSTRAINT PK_");
			sql.append(tableName.toUpperCase());
		} else {
			sql.append(" CONSTRAINT ").append(key.getName());
		}
		sql.append(" PRIMARY KEY(");
		sql.append(key.getFields());
		sql.append(");");
		return sql.toString();
	}

	/**
	 * 返回添加字段的sql
	 * @param tableName
	 *            表名
	 * @param field
	 *            Field
	 * @return field为null时返回null
	 */
	@Override
	public String getAddFieldSql(String tableName, Field field) {
		if (field != null) {
			return "ALTER TABLE " + tableName + " ADD COLUMN " + field.getColumnName() + " "
					+ FieldTypeManage.getDBFieldType(getDbType(), field.getTypeName())
					+ getNumber(field.getSize(), field.getScale(), field.getTypeName()) + " "
					+ (field.getNullable() == 0 ? "NOT NULL" : "") + ";";
		}
		return null;
	}

	@Override
	public String getAddFieldSql(String tableName, Field field, DBType dBType)
	{
		// dBType is ignored; the type mapping uses getDbType().
		return getAddFieldSql(tableName, field);
	}

	/**
	 * 获取当前表中所有的索引 <li value="K">key index</li><br/>
	 * @param tableName
	 *            表名
	 * @return Map<String, TableIndex> key indexName,value TableIndex
	 */
	@Override
	public Map<String, TableIndex> getIndex(String tableName)
	{
		// The target connection's db type, schema and template come from a new TargetJdbcUtil on
		// each call.
		TargetJdbcUtil targetJdbcUtil = new TargetJdbcUtil();
		return getIndex(tableName, targetJdbcUtil.getDBType(), targetJdbcUtil.getSchema(),
				targetJdbcUtil.getTargetJdbcTemplate());
	}

	@Override
	public Map<String, TableIndex> getIndex(String tableName, DatabaseInfo dbInfo, JdbcTemplate jdbcTemplate) {
		return getIndex(tableName, dbInfo.getDbType(), dbInfo.getSchema(), jdbcTemplate);
	}

	private Map<String, TableIndex> getIndex(String tableName, DBType dBType, String schema, JdbcTemplate jdbcTemplate)
	{
		 String indexSql=JdbcUtil.getIndexSql(dBType, schema, tableName);
		 List<Map<String, Object>> indexList = jdbcTemplate.queryForList(indexSql);
		 Map<String, TableIndex> indexMap = new HashMap<String, TableIndex>();
		 // Each row describes a whole index, with all its columns packed into COLNAMES, so rows
		 // are stored directly and a repeated index name would replace the earlier entry.
		 for (Map<String, Object> row : indexList)
		 {
			String indexName = (String) row.get("INDNAME");
			//排除主键
			if("P".equals(row.get("UNIQUERULE"))) {
				continue;
			}
			TableIndex tableIndex = new TableIndex();
			Map<Integer, String> map = new HashMap<Integer, String>();
			// COLNAMES 形如 "+COL1+COL2",分割后第一个元素为空
			String[] columns = row.get("COLNAMES").toString().split("\\+");
			// Column positions start at 1, so "+ID+NAME" becomes {1=ID, 2=NAME}.
			for (int columnIndex = 1; columnIndex < columns.length; columnIndex++) {
				map.put(columnIndex, columns[columnIndex]);
			}
			tableIndex.setColumnMap(map);
			// Any other UNIQUERULE value leaves setUnique uncalled, so the flag keeps whatever
			// TableIndex starts with.
			if ("U".equals(row.get("UNIQUERULE"))) {
				tableIndex.setUnique(true);
			} else if ("D".equals(row.get("UNIQUERULE"))) {
				tableIndex.setUnique(false);
			}
			indexMap.put(indexName, tableIndex);
		}
		return indexMap;
	}

	@Override
	public String getModiryDataDefault(String tableName,Field field) {

		// The table name is upper-cased and both names are double-quoted, so the column name must
		// match its stored case. The default is written as a quoted string literal, or NULL.
		if("null".equals(field.getDataDefault())||"NULL".equals(field.getDataDefault()))
			return  "ALTER TABLE \"" + tableName.toUpperCase() + "\" ALTER COLUMN \"" + field.getColumnName() + "\" SET DEFAULT NULL;";
		return  "ALTER TABLE \"" + tableName.toUpperCase() + "\" ALTER COLUMN \"" + field.getColumnName() + "\" SET DEFAULT '"+field.getDataDefault().replace("'", "''")+"';";
	}
}
