/*
 * Builds DDL statements for tables, columns, primary keys and indexes through a GeneralDataBaseSql
 * generator chosen by the database type reported by JdbcSupportDAO, and runs them on
 * JdbcSupportDAO's JdbcTemplate. Methods ending in Sql, plus deleteTable, deleteField,
 * getDropKeySql, getAddKeySql and createIndex, only return text. createTable, addCoulmn,
 * modityCoulmn, modityKey and generalCreateIndexSQLScript build the text and pass it to
 * executeSql. Each of those returns an SQLInfoMessage with executeMsg 1 on success or -1 on
 * failure, and fills in the failure itself when executeSql throws.
 */
package jes.dna.tools;

import java.sql.SQLException;

import jes.dna.db.manage.DataBaseSqlManage;
import jes.dna.db.manage.FieldTypeManage;
import jes.dna.db.manage.GeneralDataBaseSql;
import jes.dna.model.Field;
import jes.dna.model.Key;
import jes.dna.model.Table;
import jes.ioc.entity.dna.SQLInfoMessage;
import jes.pub.runtime.DBType;
import jes.subsystem.s.JdbcSupportDAO;

import org.apache.log4j.Logger;
import org.springframework.jdbc.BadSqlGrammarException;

/**
 * 生成sql 和执行sql
 * 
 */
public class GeneralSqlscript {
	// 日志
	private static final Logger logger = Logger.getLogger(GeneralSqlscript.class);
	/**
	 * Read once when the class loads, so every instance uses the database type that was current at
	 * that moment; it feeds the per-instance generator lookup below.
	 */
	static DBType dbtype=JdbcSupportDAO.getDbType();
	String dbtypeStr=dbtype.toString();
	/**
	 * Generator fetched per instance; every SQL-building method goes through getCreatTableSql,
	 * which repeats the lookup if this is null.
	 */
	GeneralDataBaseSql generalDataBaseSql =DataBaseSqlManage.getGeneralDataBaseSql(dbtypeStr);
	/**
	 * 新增表
	 * @param table
	 * @return
	 */
	public SQLInfoMessage createTable(Table table){
		// The SQL is built before the try, so an exception from the generator reaches the caller
		// instead of being put into the returned message.
		String sql=createTableSql(table);
		SQLInfoMessage sqlInfoMessage=new SQLInfoMessage();
		try{
			sqlInfoMessage=executeSql(sql);
		}catch(Exception e){
			logger.error("createTable(Table) 建表异常",e);
			// executeSql reports only grammar errors itself; any other exception it throws lands
			// here and is turned into the same failure shape: success false, executeMsg -1, the
			// SQL and the exception text.
			sqlInfoMessage.setSuccess(false);
			sqlInfoMessage.setExecuteMsg(-1);
			sqlInfoMessage.setSql(sql);
			sqlInfoMessage.setMessage(e.getMessage());
		}
		return sqlInfoMessage;
	}
	/**
	 * 获取建表sql
	 * @param table 表信息
	 */
	public String createTableSql(Table table){
		return getCreatTableSql().getCreatTableSql(table);
	}
	/**
	 * 增加字段
	 * @param tableName
	 * @param field
	 * @return
	 */
	public SQLInfoMessage addCoulmn(String tableName,Field field){
		String sql=addCoulmnSql(tableName, field);
		SQLInfoMessage sqlInfoMessage=new SQLInfoMessage();
		try{
			sqlInfoMessage=executeSql(sql);
		}catch(Exception e){
			logger.error("createTable(Table) 建表异常",e);
			sqlInfoMessage.setSuccess(false);
			sqlInfoMessage.setExecuteMsg(-1);
			sqlInfoMessage.setSql(sql);
			sqlInfoMessage.setMessage(e.getMessage());
		}
		return sqlInfoMessage;
	}
	/**
	 * 增加字段 sql
	 * @param tableName
	 * @param field
	 * @return
	 */
	public String addCoulmnSql(String tableName,Field field){
		return getCreatTableSql().getAddFieldSql(tableName, field);
	}
	/**
	 * 删除表
	 * @param tableName
	 * @return
	 */
	public String deleteTable(String tableName){
		return getCreatTableSql().deleteTable(tableName);
	}
	/**
	 * 删除字段
	 * @param tableName
	 * @param fieldName
	 * @return
	 */
	public String deleteField(String tableName,String fieldName){
		return getCreatTableSql().deleteField(tableName, fieldName);
	}
	/**
	 * 修改字段
	 * @param tableName
	 * @param columnName
	 * @param typeDB
	 * @param nullableDB
	 * @param typeInfo
	 * @param nullable
	 * @return
	 */
	public SQLInfoMessage modityCoulmn(String tableName,String columnName,String typeDB,String nullableDB,String typeInfo,String nullable){
		// Parsing of the type and nullable strings happens here, before the try, so a non-numeric
		// nullable or size throws NumberFormatException to the caller.
		String sql=modityCoulmnSql(tableName, columnName,typeDB, nullableDB, typeInfo, nullable);
		SQLInfoMessage sqlInfoMessage=new SQLInfoMessage();
		try{
			sqlInfoMessage=executeSql(sql);
		}catch(Exception e){
			logger.error("createTable(Table) 建表异常",e);
			sqlInfoMessage.setSuccess(false);
			sqlInfoMessage.setExecuteMsg(-1);
			sqlInfoMessage.setSql(sql);
			sqlInfoMessage.setMessage(e.getMessage());
		}
		return sqlInfoMessage;
	}
	/**
	 * 修改字段sql
	 */
	public String modityCoulmnSql(String tableName,String columnName,String typeDB,String nullableDB,String typeInfo,String nullable){
		// The result is empty when nothing differs; when both differ, the type change comes first
		// and the nullability change follows.
		StringBuffer sb=new StringBuffer();
		Field field=getField(columnName,typeInfo,nullable);
		Field fieldDB=getField(columnName,typeDB,nullableDB);
		//判断类型是否发生变化
		if(!field.getTypeName().equals(FieldTypeManage.getStandardFieldType(fieldDB.getTypeName()))
				||field.getScale()!=fieldDB.getScale() //是否发生精度等的变化
				||field.getSize()!=fieldDB.getSize()){
			// The new type name is compared with the standardised form of the database type, so a
			// database spelling that maps to the same standard name, with equal size and scale,
			// produces no statement.
			sb.append(getCreatTableSql().getModityFieldSql(tableName, field));
		}
		// Nullability is checked separately, so a nullability-only difference emits only the
		// generator's nullability statement.
		if(field.getNullable()!=fieldDB.getNullable()){
			sb.append(getCreatTableSql().getModiryColumnIsNull(tableName, field));
		}
		return sb.toString();
	}
	/**
	 * 通过数据库字段返回Field 类
	 * 
	 * @param columnName
	 * @param typeInfo
	 * @param nullable
	 * @return
	 */
	public Field getField(String columnName, String typeInfo,
			String nullable) {
		Field field = new Field();
		field.setColumnName(columnName);
		// nullable must be an integer string; a null or non-numeric value throws
		// NumberFormatException.
		field.setNullable(Integer.parseInt(nullable)); // 判断 是否可为空
		// Example: "NUMBER(10,2)" gives type NUMBER, size 10, scale 2; "VARCHAR2(50)" gives size
		// 50, scale 0; "DATE" keeps the whole string as type and leaves size and scale unset. A
		// '(' at position 0 is not > 0, so that string is treated as having no size.
		if (typeInfo.indexOf("(") > 0) {
			String[] typeSplit = typeInfo.split("\\(");
			String typeName = typeSplit[0];
			String[] digits = typeSplit[1].replaceAll("\\)", "").split(",");
			field.setTypeName(typeName); // 类型
			field.setSize(Long.parseLong(digits[0])); // 精度
			field.setScale(Integer.parseInt((digits.length > 1) ? digits[1]
					: "0")); // 长度
		} else {
			field.setTypeName(typeInfo);
		}
		return field;
	}
	/**
	 * 修改主键
	 * @param tableName 表名
	 * @param keyDB 库级 
	 * @param keyXml 数据库级
	 * @return
	 */
	public SQLInfoMessage modityKey(String tableName,String keyXml,String keyDB){
		// Both key strings are parsed into Key objects by GeneralDataBaseSql.getEntityKey, and the
		// generator builds the SQL from the two parsed keys.
		String sql=modityKeySql(tableName, GeneralDataBaseSql.getEntityKey(keyXml), GeneralDataBaseSql.getEntityKey(keyDB));
		SQLInfoMessage sqlInfoMessage=new SQLInfoMessage();
		try{
			sqlInfoMessage=executeSql(sql);
			//如果报错就不去紧张
			if(sqlInfoMessage.getExecuteMsg()==-1){
				logger.warn(sqlInfoMessage.getMessage());
			}
		}catch(Exception e){
			logger.error("createTable(Table) 建表异常",e);
			sqlInfoMessage.setSuccess(false);
			sqlInfoMessage.setExecuteMsg(-1);
			sqlInfoMessage.setSql(sql);
			sqlInfoMessage.setMessage(e.getMessage());
		}
		return sqlInfoMessage;
	}
	/**
	 * 修改主键 sql
	 * @param tableName
	 * @param keyDB
	 * @param keyXml
	 * @return
	 */
	public String modityKeySql(String tableName,Key keyXml,Key keyDB){
		return getCreatTableSql().getModityKeySql(tableName, keyXml, keyDB);
	}
	/**
	 * 执行sql
	 * 
	 * @param sql
	 *            sql 可用;间隔多条sql
	 * @return
	 */
	public SQLInfoMessage executeSql(String sql) throws SQLException{
		SQLInfoMessage rMsg = new SQLInfoMessage();
		try {
		    // Example: "A;B;" runs A and then B, because String.split drops the trailing empty
		    // piece. Statements that ran before a failing one are not undone by this method, and a
		    // ';' inside a literal would also split the text.
		    for (String sqls : sql.split(";")) {
		    	JdbcSupportDAO.getJdbcTemplate().execute(sqls);
			}
			rMsg.setSuccess(true);
			rMsg.setExecuteMsg(1);
			rMsg.setSql(sql);
		} catch (BadSqlGrammarException e) {
			logger.error("executeSql(sql) sql执行异常", e);
			rMsg.setSuccess(false);
			rMsg.setExecuteMsg(-1); //执行失败
			rMsg.setSql(sql);
			rMsg.setMessage(e.getMessage());
		}
		return rMsg;
	}
	/**
	 * 获得修改字段sql
	 * @param tableName 表名
	 * @param fieldOld 老字段
	 * @param fieldNew 新字段
	 * @return
	 */
	public String modityCoulmnSql(String tableName,Field fieldOld,Field fieldNew){
		// Unlike the string-based overload, a nullability difference alone also triggers the
		// single full column-modify statement built from fieldNew.
		StringBuffer sb=new StringBuffer();
		//判断类型是否发生变化 永远修改成新的库标字段类型 如果出错就无法回滚了，所以回滚建议由人工回滚
		if(!fieldNew.getTypeName().equals(FieldTypeManage.getStandardFieldType(fieldOld.getTypeName()))
				||fieldNew.getSize()!=fieldOld.getSize() //是否发生精度等的变化
				||fieldOld.getScale()!=fieldNew.getScale()
				||fieldNew.getNullable()!=fieldOld.getNullable()){ //是否可空的变化
			sb.append(getCreatTableSql().getModityFieldSql(tableName, fieldNew));
		}
		return sb.toString();
	}
	/**
	 * 获得恢复字段 sql
	 * @return
	 */
	public String restoreCoulmnSql(String tableName,Field fieldOld,Field fieldNew){
		// Applies the same difference test as modityCoulmnSql but emits the generator's restore
		// statement built from fieldOld, so the two results pair up as the forward and reverse
		// change for one column.
		StringBuffer sb=new StringBuffer();
		//判断类型是否发生变化 还原将恢复为原来老的字段
		if(!fieldNew.getTypeName().equals(FieldTypeManage.getStandardFieldType(fieldOld.getTypeName()))
				||fieldNew.getSize()!=fieldOld.getSize() //是否发生精度等的变化
				||fieldOld.getScale()!=fieldNew.getScale()
				||fieldNew.getNullable()!=fieldOld.getNullable()){ //是否可空的变化
			sb.append(getCreatTableSql().getRestoreFieldSql(tableName, fieldOld));
		}
		return sb.toString();
	}
	/**
	 * 获取删除主键sql
	 * @param tableName 表名
	 * @param key 主键字段
	 * @return
	 */
	public String getDropKeySql(String tableName,Key key){
		return getCreatTableSql().getDropKeySql(tableName, key);
	}

	/**
	 * 获取增加主键sql
	 * @param tableName 表名
	 * @param key 主键
	 * @return
	 */
	public String getAddKeySql(String tableName,Key key){
		return getCreatTableSql().getAddKeySql(tableName, key);
	}
	/**
	 * 生成创建索引sql
	 * @param tableName 表名
	 * @param indexName 索引名
	 * @param diffIndex 索引内容
	 * @return
	 */
	public String createIndex(String tableName,String indexName,String diffIndex){
		return getCreatTableSql().createIndex(tableName, indexName, diffIndex);
	}
	/**
	 * 生成创建索引 Sql脚本
	 * @param tableName
	 * @param indexName
	 * @param diffIndex
	 * @return
	 */
	public SQLInfoMessage generalCreateIndexSQLScript(String tableName,String indexName,String diffIndex){
		String sql =getCreatTableSql().createIndex(tableName, indexName, diffIndex);
		SQLInfoMessage sqlInfoMessage = new SQLInfoMessage();
		try {
			sqlInfoMessage= executeSql(sql);
		} catch (Exception e1) {
			logger.error(tableName+"表:创建索引异常"+indexName, e1);
			sqlInfoMessage.setSuccess(false);
			sqlInfoMessage.setExecuteMsg(-1);
			sqlInfoMessage.setSql(sql);
			sqlInfoMessage.setMessage(e1.getMessage());
		}
		return sqlInfoMessage;
	}
	/**
	 * 获取生成sql生成器
	 * @return
	 */
	public GeneralDataBaseSql getCreatTableSql() {
		// Rebuilds the generator from the database type current at call time when the field is
		// null.
		if(generalDataBaseSql==null){
			generalDataBaseSql=generalDataBaseSql =DataBaseSqlManage.getGeneralDataBaseSql(JdbcSupportDAO.getDbType().toString());
		}
		return generalDataBaseSql;
	}
}
