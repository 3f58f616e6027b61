/*
 * Supplies default DDL text in a MODIFY/ADD style, built by string concatenation; DB2DataBaseSql
 * and MysqlDataBaseSql override the parts where their syntax differs. Column types come from
 * FieldTypeManage using the stored dbType, and sizes come from getNumber, so creating tables and
 * changing columns share one formatting rule. Most statements end with a semicolon; the comment
 * and index statements do not.
 */
package jes.dna.db.manage;

import java.util.List;

import jes.dna.model.Field;
import jes.dna.model.Key;
import jes.dna.model.Table;

public abstract class GeneralDataBaseSql implements DataBaseSql{
	
	/**
	 * Set by DataBaseSqlManage. If it is null, FieldTypeManage.getDBFieldType throws.
	 */
	private String dbType;
	

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	@Override
	public String getCreatTableSql(Table table) {
	
		List<Field> fields = table.getFields();
		Key k = table.getKey();
		String tableName = table.getName();
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE " + tableName + " (");
		// Example: one required VARCHAR column id of size 32 and no key gives "CREATE TABLE T ( id
		// <mapped>(32) NOT NULL)" once the trailing comma is removed. With a key, the comma stays
		// and the key clause follows it.
		for (Field f : fields) {
			sb.append(" " + f.getColumnName() + " ");
			sb.append(" " + FieldTypeManage.getDBFieldType(dbType, f.getTypeName()));
			sb.append(getNumber(f.getSize(), f.getScale(), f.getTypeName()));
			sb.append(" " + (f.getNullable() == 0 ? "NOT NULL" : "") + ",");
		}


		if(null==k){
			sb.replace(sb.length()-1, sb.length(), "");
		}else{
			sb.append(createTableWithKey(tableName,k));
		}
		
		sb.append(")");
		return sb.toString();
	}
	/**
	 * 建表的时候创建主键 子类复写该方法补充不同类型数据库差异
	 * @param tableName
	 * @param key
	 */
	public String createTableWithKey(String tableName,Key key){
		//PRIMARY KEY  
		StringBuffer sql= new StringBuffer();
		if(key.getFields().length()>=1){
			sql.append(" PRIMARY KEY (" + key.getFields()+ ")");
		}
		return sql.toString();
	}


	@Override
	public String getModityFieldSql(String tableName, Field field) {
		return  "ALTER TABLE " + tableName + " MODIFY "
				+ field.getColumnName() + " "
				+ FieldTypeManage.getDBFieldType(dbType, field.getTypeName())
				+  getNumber(field.getSize(), field.getScale(), field.getTypeName()) + ";";
	}

	@Override
	public String getDropKeySql(String tableName,Key key) {
		String sql = "";
		sql = "ALTER TABLE "+tableName+" DROP PRIMARY KEY;";
		return sql;
	}

	@Override
	public String getAddKeySql(String tableName,Key key) {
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
		// The drop comes before the add because a table holds only one primary key. Each statement
		// ends with its own semicolon, and two nulls give an empty string.
		if(null!=dropKey){
			sql.append(getDropKeySql(tableName,dropKey));
		}
	
		if(null!=modifyKey){
			sql.append(getAddKeySql(tableName, modifyKey));
		}
		return sql.toString();
	}

	@Override
	public String getAddFieldSql(String tableName, Field field) {
		if(field!=null){
			return "ALTER TABLE " + tableName
					+ " ADD " + field.getColumnName()
					+ " "+ FieldTypeManage.getDBFieldType(dbType, field.getTypeName())
					+getNumber(field.getSize(), field.getScale(),field.getTypeName()) +" "
					+(field.getNullable() == 0 ? "NOT NULL" : "NULL") + ";";
			}
		return null;
	}

	@Override
	public String getInsertSql(String dbType) {
		return null;
	}

	@Override
	public String getModiryColumnIsNull(String tableName, Field field) {
		return  "ALTER TABLE " + tableName + " MODIFY "
				+ field.getColumnName()+(field.getNullable()==0?" NOT NULL":" NULL")+";";
	}
	
	public static String getNumber(long size, int digits,String type){
		// Type names are compared exactly, so a lower-case blob still gets a size. Example: size
		// 10 with digits 2 gives "(10,2)"; size 0 gives an empty string.
		if("BLOB".equals(type)||"CLOB".equals(type)){
			return "";
		}
		if (size > 0) {
			return "(" + size + (digits > 0 ? "," + digits : "") + ")";
		}
		return "";
	}
	/**
	 * 通过entity获取key
	 * @param keyXml
	 * @return
	 */
	public static Key getEntityKey(String keyXml){
		// Example: "PK_T:ID,NAME" gives name PK_T and fields ID,NAME. ":ID" gives a blank name,
		// text with no colon gives null, and any parts after the second are ignored.
		String[] keys = keyXml.split(":");
		Key key = null;
		if(keys.length>1){
			 key = new Key();
			 key.setName(keys[0]);
			 key.setFields(keys[1]);
		}
		return key;
	}
	
	@Override
	public String deleteTable(String tableName) {
		return "DROP TABLE " + tableName+";";
	}
	
	@Override
	public String deleteField(String tableName, String fieldName) {
		return "ALTER TABLE " + tableName+ " DROP COLUMN "+fieldName+";";
	}
	
	/**
	 * 转义SQL字符串字面量中的单引号
	 * @param value
	 * @return
	 */
	protected static String escapeSqlLiteral(String value) {
		// Example: it's becomes it''s. A null passes through, and the callers' concatenation then
		// writes the text null between the quotes.
		return value == null ? null : value.replace("'", "''");
	}
	
	@Override
	public String updateTableComment(String tableName, String tableComment) {
		return "comment on table " + tableName + " is '" + escapeSqlLiteral(tableComment)
				+ "'";
	}
	
	@Override
	public String updateColumnComment(Field field, String tableName) {
		return "comment on column " + tableName + "."
				+ field.getColumnName() + " is '" + escapeSqlLiteral(field.getRemark())
				+ "'";
	}
	
	/**
	 * 创建索引
	 * @return
	 */
	public String createIndex(String tableName,String indexName,String diffIndex) {
		String indexSql = "CREATE ";
		// The part before ':' only decides UNIQUE. The part after it is appended directly after
		// the table name, so "UNIQUE:(A,B)" gives "CREATE UNIQUE INDEX IX ON T(A,B)". Input with
		// no colon throws ArrayIndexOutOfBoundsException.
		String[] diff = diffIndex.split(":");
		if("UNIQUE".equals(diff[0])){
			indexSql += diff[0];
		}
		indexSql +=" INDEX "+indexName+" ON "+tableName+diff[1];
		return indexSql;
	}
	
	
	/**
	 * 用原字段类型生成还原字段的SQL
	 * @param field
	 * @return
	 */
	public Object getRestoreFieldSql(String tableName, Field field) {
		// The stored type name is written without FieldTypeManage mapping.
		return  "ALTER TABLE " + tableName + " MODIFY "
				+ field.getColumnName() + " "
				+ field.getTypeName()
				+  getNumber(field.getSize(), field.getScale(), field.getTypeName()) + ";";
	}
	
}
