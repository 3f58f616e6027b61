/*
 * Builds MySQL-dialect DDL: a full CREATE TABLE with backtick-quoted columns, quoted defaults,
 * nullability, an optional key clause and a table comment, plus ALTER statements for table and
 * column comments, nullability and defaults. Type names pass through FieldTypeManage, and the
 * static getNumber supplies the length suffix. Index metadata is read one row per indexed column,
 * and rows sharing an index name are merged into a single TableIndex.
 */
package jes.dna.db.supervise;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.dna.db.manage.FieldTypeManage;
import jes.dna.model.Field;
import jes.dna.model.Key;
import jes.dna.model.Table;
import jes.dna.tools.TargetJdbcUtil;
import jes.ioc.entity.dna.TableIndex;
import jes.pub.runtime.DBType;
import jes.tools.DatabaseInfo;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

import org.springframework.jdbc.core.JdbcTemplate;

public class MysqlDataBaseSql extends RDataBase {

	public MysqlDataBaseSql() {

	}

	/**
	 * 获得mysql创建表语句
	 * @param table
	 * @return
	 */
	@Override
	public String getCreatTableSql(Table table) {

		List<Field> fields = table.getFields();
		Key k = table.getKey();
		String tableName = table.getName();

		StringBuffer sb = new StringBuffer();
		// The table name is lower-cased here and in the other builders of this class, except
		// getModiryColumnIsNull, which uses it as given.
		sb.append("CREATE TABLE " + tableName.toLowerCase() + " (");

		// 字段
		for (Field f : fields) {
			sb.append(" `" + f.getColumnName() + "` ");
			sb.append(" " + FieldTypeManage.getDBFieldType(getDbType(), f.getTypeName()));
			sb.append(getNumber(f.getSize(), f.getScale(), f.getTypeName()));
			//默认值
			if (StringUtil.isNotBlank(f.getDataDefault())) {
				sb.append(" DEFAULT '" + f.getDataDefault() + "'");
			}
			// Every column ends with a comma so the key clause can follow directly; when there is
			// no key the last comma is cut instead.
			sb.append(" " + (f.getNullable() == 0 ? "NOT NULL" : "NULL") + ",");
		}

		// 主键
		if (null == k) {
			sb.replace(sb.length() - 1, sb.length(), "");
		} else {
			// createTableWithKey is not overridden in this class, so the inherited key fragment is
			// appended.
			sb.append(this.createTableWithKey(tableName, k));
		}
		sb.append(")");
		// 注释
		if (StringUtil.isNotBlank(table.getComment())) {
			// The table comment goes after the closing parenthesis as a table option.
			sb.append(" comment = '" + table.getComment() + "'");
		}
		sb.append(";");
		return sb.toString();
	}

	@Override
	public String getCreatTableSql(Table table, DBType dBType)
	{
		return getCreatTableSql(table);
	}

	/**
	 * 获得修改表的备注
	 * @param tableName
	 * @param tableComment
	 * @return
	 */
	@Override
	public String updateTableComment(String tableName, String tableComment) {
		return "alter table " + tableName.toLowerCase() + " comment='" + tableComment + "'";
	}

	/**
	 * 修改字段注释(mysql必须写字段属性)
	 * @param f
	 * @param tableName
	 * @return
	 */
	@Override
	public String updateColumnComment(Field f, String tableName) {
		// CHANGE repeats the column name as both old and new name, so only the definition and
		// comment change.
		String sql = "alter table " + tableName.toLowerCase() + " change " + f.getColumnName() + " " + f.getColumnName() + " ";
		// The type is matched case-insensitively: BLOB and CLOB get no length, CHAR and VARCHAR
		// get (size), NUMBER gets (size,scale) when scale is positive, e.g. (10,2), else (size),
		// and anything else stays bare.
		if ("BLOB".equals(f.getTypeName().toUpperCase()) || "CLOB".equals(f.getTypeName().toUpperCase())) {
			sql += FieldTypeManage.getDBFieldType(DBType.mysql, f.getTypeName());
		} else if ("CHAR".equals(f.getTypeName().toUpperCase()) || "VARCHAR".equals(f.getTypeName().toUpperCase())) {
			sql += FieldTypeManage.getDBFieldType(DBType.mysql, f.getTypeName()) + "(" + f.getSize() + ")";
		} else if ("NUMBER".equals(f.getTypeName().toUpperCase())) {
			if (f.getScale() > 0) {
				sql += FieldTypeManage.getDBFieldType(DBType.mysql, f.getTypeName()) + "(" + f.getSize() + "," + f.getScale() + ")";
			} else {
				sql += FieldTypeManage.getDBFieldType(DBType.mysql, f.getTypeName()) + "(" + f.getSize() + ")";
			}
		} else {
			sql += FieldTypeManage.getDBFieldType(DBType.mysql, f.getTypeName());
		}
		// Only nullable 0 adds a clause; other values add nothing.
		if (f.getNullable() == 0) {
			sql += " not null";
		}
		if (StringUtil.isNotBlank(f.getRemark())) {
			sql += " comment '" + f.getRemark() + "'";
		}
		return sql;
	}

	/**
	 * 获取当前表中所有的索引 <li value="K">key index</li><br/>
	 * @param tableName
	 *            表名
	 * @return Map<String, TableIndex> key indexName,value TableIndex
	 */
	@Override
	public Map<String, TableIndex> getIndex(String tableName) {

		TargetJdbcUtil targetJdbcUtil = new TargetJdbcUtil();
		return getIndex(tableName, targetJdbcUtil.getDBType(), targetJdbcUtil.getSchema(),
				targetJdbcUtil.getTargetJdbcTemplate());
	}

	@Override
	public Map<String, TableIndex> getIndex(String tableName, DatabaseInfo dbInfo, JdbcTemplate jdbcTemplate) {

		return getIndex(tableName, dbInfo.getDbType(), dbInfo.getSchema(), jdbcTemplate);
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
	public String getModiryColumnIsNull(String tableName, Field field)
	{
		// MODIFY takes the full column type, so type and length are rebuilt before the nullability
		// keyword; the mapping is fixed to MySQL rather than read from getDbType().
		return "ALTER TABLE " + tableName + " MODIFY " + field.getColumnName() + " "
				+ FieldTypeManage.getDBFieldType(DBType.mysql, field.getTypeName())
				+ getNumber(field.getSize(), field.getScale(), field.getTypeName())
				+ (field.getNullable() == 0 ? " NOT NULL" : " NULL") + ";";
	}

	/**
	 * 获得mysql列属性
	 * @param size
	 * @param digits
	 * @param type
	 * @return
	 */
	public static String getNumber(long size, int digits, String type) {
		// BLOB and CLOB match only in upper case here; size 0 or below gives no suffix, size 10
		// with digits 2 gives (10,2), and size 20 with digits 0 gives (20).
		if ("BLOB".equals(type) || "CLOB".equals(type)) {
			return "";
		}
		if (size > 0) {
			return "(" + size + (digits > 0 ? "," + digits : "") + ")";
		}
		return "";
	}

	private Map<String, TableIndex> getIndex(String tableName, DBType dBType, String schema, JdbcTemplate jdbcTemplate)
	{
		new TargetJdbcUtil();
		String indexSql = JdbcUtil.getIndexSql(dBType, schema, tableName);
		List<Map<String, Object>> indexList = jdbcTemplate.queryForList(indexSql);
		Map<String, TableIndex> indexMap = new HashMap<String, TableIndex>();
		for (Map<String, Object> row : indexList) {
			String indexName = (String) row.get("Key_name");
			// 排除主键
			if ("PRIMARY".equals(row.get("Key_name"))) {
				continue;
			}
			TableIndex tableIndex = new TableIndex();
			Map<Integer, String> map = new HashMap<Integer, String>();
			// Each row supplies one column, keyed by its Seq_in_index position.
			map.put(Integer.parseInt(row.get("Seq_in_index").toString()), row.get("Column_name").toString());
			tableIndex.setColumnMap(map);
			// Non_unique is compared with the strings 0 and 1; any other value leaves setUnique
			// uncalled.
			if ("0".equals(row.get("Non_unique"))) {
				tableIndex.setUnique(true);
			} else if ("1".equals(row.get("Non_unique"))) {
				tableIndex.setUnique(false);
			}
			// For a repeated name only the columns are merged into the first entry, whose flag
			// stays; rows (1,a) and (2,b) give {1=a, 2=b}.
			if (indexMap.containsKey(indexName)) {
				indexMap.get(indexName).getColumnMap().putAll(map);
			} else {
				indexMap.put(indexName, tableIndex);
			}
		}
		return indexMap;
	}

	/**
	 * The type mapping uses the db type stored on this instance.
	 */
	@Override
	public String getModiryDataDefault(String tableName,Field field)
	{

		// The size is always written in parentheses, and the default as a quoted string literal,
		// as the create path writes it.
		return  "ALTER TABLE " + tableName.toLowerCase() + " MODIFY COLUMN " + field.getColumnName() + " "
				+ FieldTypeManage.getDBFieldType(this.getDbType(), field.getTypeName())
				+ "("+field.getSize()+")"
				+" DEFAULT '"+field.getDataDefault()+"';";	
	}
}
