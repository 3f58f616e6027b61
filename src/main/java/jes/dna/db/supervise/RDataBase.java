/*
 * Builds SQL DDL text for creating, altering and dropping tables, columns, primary keys, indexes
 * and comments; nothing here runs the SQL. Column types come from FieldTypeManage, keyed by a
 * DBType that is either stored through setDbType or passed per call, and getNumber adds the size
 * and scale suffix. Overloads without a DBType argument read the stored dbType, so setDbType must
 * be called before them. Defaults and comments are written as string literals, with single quotes
 * doubled by escapeLiteral.
 */
package jes.dna.db.supervise;

import httl.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import jes.dna.db.manage.DataBaseSql;
import jes.dna.db.manage.FieldTypeManage;
import jes.dna.model.Field;
import jes.dna.model.Key;
import jes.dna.model.Table;
import jes.pub.runtime.DBType;
import jes.utils.StringUtil;

public abstract class RDataBase implements DataBaseSql {
	/**
	 * Read by the overloads that take no DBType; it stays null until setDbType is called.
	 */
	private DBType dbType;

	public DBType getDbType() {
		return dbType;
	}

	public void setDbType(DBType dbType) {
		this.dbType = dbType;
	}

	@Override
	public String getCreatTableSql(Table table) {
		return getCreatTableSql(table, this.getDbType());
	}

	/**
	 * Shape of the result for table T with column ID of size 10, nullable 0, and key fields "ID":
	 * "CREATE TABLE T ( ID  <type>(10) NOT NULL, PRIMARY KEY (ID));" followed by the table comment
	 * statement when one is set.
	 */
	public String getCreatTableSql(Table table, DBType dBType) {
		List<Field> fields = table.getFields();
		Key k = table.getKey();
		String comment = table.getComment();
		String tableName = table.getName();
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE " + tableName + " (");
		for (Field f : fields) {
			// reserved words that must be quoted as column names
			List<String> keyWord = new ArrayList<String>();
			keyWord.add("DATE");
			keyWord.add("TIME");
			keyWord.add("RESULT");
			keyWord.add("MODE");

			// The match ignores case because the name is upper-cased, but the quoted name keeps
			// its original case.
			if (keyWord.contains(f.getColumnName().toUpperCase())) {
				sb.append(" \"" + f.getColumnName() + "\" ");
			} else {
				sb.append(" " + f.getColumnName() + " ");
			}
			sb.append(" "
					+ FieldTypeManage.getDBFieldType(dBType,
							f.getTypeName()));
			sb.append(getNumber(f.getSize(), f.getScale(), f.getTypeName()));

			// A default of "null" or "NULL" is written bare; any other value becomes a quoted
			// literal, e.g. O'K gives DEFAULT 'O''K'.
			if (StringUtil.isNotBlank(f.getDataDefault()))
				if("null".equals(f.getDataDefault())||"NULL".equals(f.getDataDefault()))
					sb.append(" DEFAULT NULL");
				else
					sb.append(" DEFAULT '"+escapeLiteral(f.getDataDefault())+"'");

			// Only nullable 0 adds NOT NULL; any other value adds nothing. Each column ends with a
			// comma.
			sb.append(" " + (f.getNullable() == 0 ? "NOT NULL" : "") + ",");
		}
		// With no key, the last column's trailing comma is cut off; with a key, that comma
		// separates the columns from the PRIMARY KEY clause.
		if (null == k)
			sb.replace(sb.length() - 1, sb.length(), "");
		else
			sb.append(createTableWithKey(tableName, k));
		sb.append(");");
		// The comment becomes a second statement in the same string, after ");", and uses the
		// lower-cased table name.
		if (StringUtil.isNotBlank(comment))
			sb.append("COMMENT ON TABLE " +tableName.toLowerCase() + " IS '"
					+ escapeLiteral(comment) + "';");
		return sb.toString();

	}

	public String createTableWithKey(String tableName, Key key) {
		StringBuffer sql = new StringBuffer();

		// The key's fields string is inserted verbatim as the column list, e.g. "ID,CODE"; an
		// empty string yields no clause.
		if (key.getFields().length() >= 1)
			sql.append(" PRIMARY KEY (" + key.getFields() + ")");
		return sql.toString();

	}

	@Override
	public String getModityFieldSql(String tableName, Field field) {
		return "ALTER TABLE " + tableName + " MODIFY " + field.getColumnName()
				+ " "
				+ FieldTypeManage.getDBFieldType(this.dbType, field.getTypeName())
				+ getNumber(field.getSize(), field.getScale(), field.getTypeName())
				+ ";";
	}

	public String getModityFieldSql(String tableName, Field field, DBType dBType) {
		return "ALTER TABLE " + tableName + " MODIFY " + field.getColumnName()
				+ " "
				+ FieldTypeManage.getDBFieldType(dBType, field.getTypeName())
				+ getNumber(field.getSize(), field.getScale(), field.getTypeName())
				+ ";";
	}
	public String getModiryDataDefault(String tableName, Field field){
		// Only the default changes; "null" or "NULL" sets DEFAULT NULL, and any other value is
		// quoted and escaped.
		if("null".equals(field.getDataDefault())||"NULL".equals(field.getDataDefault()))
			return "ALTER TABLE " + tableName + " MODIFY " + field.getColumnName() + " DEFAULT NULL;";
		return "ALTER TABLE " + tableName + " MODIFY " +field.getColumnName()+" DEFAULT '"+escapeLiteral(field.getDataDefault())+"';";
	}

	@Override
	public String getDropKeySql(String tableName, Key key) {
		String sql = "";
		// The key argument is not used; the statement names no constraint and drops the table's
		// primary key.
		sql = "ALTER TABLE " + tableName + " DROP PRIMARY KEY;";
		return sql;
	}

	@Override
	public String getAddKeySql(String tableName, Key key) {
		StringBuffer sql = new StringBuffer();
		sql.append("ALTER TABLE ");
		sql.append(tableName);
		sql.append(" ADD PRIMARY KEY(");
		sql.append(key.getFields());
		sql.append(");");

		return sql.toString();
	}

	@Override
	public String getModityKeySql(String tableName, Key modifyKey, Key dropKey) {
		StringBuffer sql = new StringBuffer();
		// The drop comes first so the new key is added only after the old one is gone; a null key
		// skips its half, and if both are null the result is "".
		if (null != dropKey)
			sql.append(getDropKeySql(tableName, dropKey));
		if (null != modifyKey)
			sql.append(getAddKeySql(tableName, modifyKey));

		return sql.toString();
	}

	@Override
	public String getAddFieldSql(String tableName, Field field) {
		// A null field gives null instead of SQL.
		if (field != null) {
			StringBuffer sql = new StringBuffer();
			// Unlike getCreatTableSql, the default is concatenated as is, with no quotes or
			// escaping, and nullable values other than 0 write an explicit NULL.
			if (StringUtil.isNotBlank(field.getDataDefault()))
				sql.append("ALTER TABLE " + tableName + " ADD "
						+ field.getColumnName()
						+ " "
						+ FieldTypeManage.getDBFieldType(dbType, field
								.getTypeName())
						+ getNumber(field.getSize(), field.getScale(),
								field.getTypeName())
						+ " DEFAULT "
						+ field.getDataDefault()
						+ " "
						+ (field.getNullable() == 0 ? "NOT NULL" : "NULL")
						+ ";");
			else
				sql.append("ALTER TABLE " + tableName + " ADD "
						+ field.getColumnName()
						+ " "
						+ FieldTypeManage.getDBFieldType(dbType,
								field.getTypeName())
						+ getNumber(field.getSize(), field.getScale(),
								field.getTypeName()) + " "
						+ (field.getNullable() == 0 ? "NOT NULL" : "NULL")
						+ ";");
			// The column comment is appended as a second statement and uses the lower-cased table
			// name.
			if (StringUtil.isNotBlank(field.getRemark()))
				sql.append("COMMENT ON COLUMN " + tableName.toLowerCase() + "."
						+ field.getColumnName() + " IS '" + escapeLiteral(field.getRemark())
						+ "';");
			return sql.toString();
		}
		return null;

	}

	public String getAddFieldSql(String tableName, Field field, DBType dbType) {
		// Same statement as the two-argument overload but without a default or column comment, and
		// with types mapped through the given dbType.
		if (field != null)
			return "ALTER TABLE "
					+ tableName
					+ " ADD "
					+ field.getColumnName()
					+ " "
					+ FieldTypeManage.getDBFieldType(dbType,
							field.getTypeName())
					+ getNumber(field.getSize(), field.getScale(),
							field.getTypeName()) + " "
					+ (field.getNullable() == 0 ? "NOT NULL" : "NULL") + ";";
		return null;

	}

	@Override
	public String getInsertSql(String dbType) {
		return null;
	}

	@Override
	public String getModiryColumnIsNull(String tableName, Field field) {

		return "ALTER TABLE " + tableName + " MODIFY " + field.getColumnName()
				+ (field.getNullable() == 0 ? " NOT NULL" : " NULL") + ";";

	}

	public static String getNumber(long size, int digits, String type) {
		// Examples: size 10 and digits 2 give "(10,2)", size 10 and digits 0 give "(10)", size 0
		// gives "". BLOB and CLOB, matched by exact case, never get a suffix.
		if ("BLOB".equals(type) || "CLOB".equals(type))
			return "";
		if (size > 0) {
			return "(" + size + (digits > 0 ? "," + digits : "") + ")";
		}
		return "";

	}

	/**
	 * 获取实体key的key值 和 所有key字段
	 */
	public static Key getEntityKey(String keyXml) {
		if (StringUtils.isBlank(keyXml)) {
			return null;
		}
		// Expected form is "name:fields", e.g. "PK_T:ID,CODE" gives name PK_T and fields
		// "ID,CODE"; input without a colon gives null, and parts after the second are ignored.
		String[] keys = keyXml.split(":");
		Key key = null;
		if (keys.length > 1) {
			key = new Key();
			key.setName(keys[0]);
			key.setFields(keys[1]);
		}

		return key;
	}

	@Override
	public String deleteTable(String tableName) {
		return "DROP TABLE " + tableName + ";";
	}

	@Override
	public String deleteField(String tableName, String fieldName) {
		return "ALTER TABLE " + tableName + " DROP COLUMN " + fieldName
				+ ";";
	}

	@Override
	public String updateTableComment(String tableName, String tableComment) {
		// Unlike the comment in getCreatTableSql, the table name is not lower-cased and no
		// semicolon is added.
		return "comment on table " + tableName + " is '" + escapeLiteral(tableComment) + "'";
	}

	@Override
	public String updateColumnComment(Field field, String tableName) {
		return "comment on column " + tableName + "." + field.getColumnName()
				+ " is '" + escapeLiteral(field.getRemark()) + "'";
	}

	private static String escapeLiteral(String value) {
		// Doubling each single quote keeps the value inside a '...' literal; a null passes through
		// and is then concatenated as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	public String createIndex(String tableName, String indexName,
			String diffIndex) {
		String indexSql = "CREATE ";
		// diffIndex has the form "KIND:rest", and rest goes right after the table name, e.g.
		// "UNIQUE:(A,B)" with IX on T gives "CREATE UNIQUE INDEX IX ON T(A,B);"; any other KIND
		// gives a plain index.
		String[] diff = diffIndex.split(":");
		if ("UNIQUE".equals(diff[0]))
			indexSql += diff[0];
		indexSql += " INDEX ";
		indexSql += indexName + " ON " + "" + tableName + diff[1];
		indexSql += ";";
		return indexSql;
	}

	public Object getRestoreFieldSql(String tableName, Field field) {
		// The raw type name is used here, not the one mapped through FieldTypeManage.
		return "ALTER TABLE " + tableName + " MODIFY " + field.getColumnName()
				+ " " + field.getTypeName()
				+ getNumber(field.getSize(), field.getScale(), field.getTypeName()) + ";";
	}

	public Object getRestoreFieldDataDefault(String tableName, Field field) {
		// An empty default is reset to DEFAULT NULL; otherwise the value goes in unquoted.
		if(StringUtil.isEmpty(field.getDataDefault()))
			return "ALTER TABLE " + tableName + " MODIFY " + field.getColumnName()
				+ " DEFAULT NULL ;";
		return "ALTER TABLE " + tableName + " MODIFY " + field.getColumnName()
				+ " DEFAULT " + field.getDataDefault() + ";";
	}
}
