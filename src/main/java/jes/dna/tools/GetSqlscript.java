/*
 * Generates and runs DDL and data SQL for a target database whose type comes from TargetJdbcUtil,
 * using the RDataBase generator that DataBaseSqlManage returns for that type. Overloads that take
 * a DBType and an RDataBase let the caller produce SQL for another database type with another
 * generator. Builder methods return SQL text. Executing methods build the text, run it through
 * executeSql or executeSingleSql, and return an SQLInfoMessage with executeMsg 1 on success or -1
 * on failure. The one-argument executeSql runs on JdbcSupportDAO's JdbcTemplate, while the
 * two-argument form runs on whichever template is passed in.
 */
package jes.dna.tools;

import java.sql.SQLException;

import jes.dna.db.manage.FieldTypeManage;
import jes.dna.db.supervise.DataBaseSqlManage;
import jes.dna.db.supervise.RDataBase;
import jes.dna.model.Field;
import jes.dna.model.Key;
import jes.dna.model.Table;
import jes.ioc.entity.dna.SQLInfoMessage;
import jes.pub.runtime.DBType;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 生成sql 和执行sql 会根据所连接的数据库动态切换
 * 
 */
public class GetSqlscript {
	// 日志
	private static final Logger logger = Logger
			.getLogger(GetSqlscript.class);
	// 目标数据库连接工具类
	TargetJdbcUtil targetJdbcUtil = new TargetJdbcUtil();
	// 目标数据库类型
	DBType dbtype = targetJdbcUtil.getDBType();
	/**
	 * Chosen once per instance from the dbtype field above, which field-initialisation order sets
	 * first; every overload without a generator parameter uses it.
	 */
	RDataBase rDataBase = DataBaseSqlManage.getRDataBase(dbtype);

	/**
	 * 新增表
	 * 
	 * @param table
	 * @return
	 */
	public SQLInfoMessage createTable(Table table) {
		// Built before the try, so a generator exception escapes to the caller rather than being
		// reported in the message.
		String sql = createTableSql(table);
		SQLInfoMessage sqlInfoMessage = new SQLInfoMessage();
		try {
			sqlInfoMessage = executeSql(sql);
		} catch (Exception e) {
			logger.error("createTable(Table) 建表异常", e);
			sqlInfoMessage.setSuccess(false);
			sqlInfoMessage.setExecuteMsg(-1);
			sqlInfoMessage.setSql(sql);
			sqlInfoMessage.setMessage(e.getMessage());
		}
		return sqlInfoMessage;
	}
	/**
	 * 新增表
	 * 
	 * @param table
	 * @return
	 */
	public SQLInfoMessage createTable(Table table,DBType dBType,RDataBase rDataBase) {
		// The rDataBase parameter shadows the field, so the caller's generator and type produce
		// the SQL, but it still runs through the one-argument executeSql on JdbcSupportDAO's
		// template.
		String sql = createTableSql(table,dBType,rDataBase);
		SQLInfoMessage sqlInfoMessage = new SQLInfoMessage();
		try {
			sqlInfoMessage = executeSql(sql);
		} catch (Exception e) {
			logger.error("createTable(Table) 建表异常", e);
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
	public String createTableSql(Table table) {
		return rDataBase.getCreatTableSql(table);
	}
	/**
	 * 获取建表sql 跨数据库同步用 需要传目标数据库
	 * @param table 表信息
	 */
	public String createTableSql(Table table,DBType dBType,RDataBase rDataBase) {
		// Uses the passed generator, not the instance one, and asks it for SQL in the given
		// database type.
		return rDataBase.getCreatTableSql(table,dBType);
	}

	/**
	 * 增加字段
	 * 
	 * @param tableName
	 * @param field
	 * @return
	 */
	public SQLInfoMessage addCoulmn(String tableName, Field field) {
		String sql = addCoulmnSql(tableName, field);
		SQLInfoMessage sqlInfoMessage = new SQLInfoMessage();
		try {
			sqlInfoMessage = executeSql(sql);
		} catch (Exception e) {
			logger.error("createTable(Table) 建表异常", e);
			sqlInfoMessage.setSuccess(false);
			sqlInfoMessage.setExecuteMsg(-1);
			sqlInfoMessage.setSql(sql);
			sqlInfoMessage.setMessage(e.getMessage());
		}
		return sqlInfoMessage;
	}

	/**
	 * 增加字段 sql 默认用目标数据库
	 * 
	 * @param tableName
	 * @param field
	 * @return
	 */
	public String addCoulmnSql(String tableName, Field field) {
		return rDataBase.getAddFieldSql(tableName, field);
	}
	/**
	 * 增加字段 sql 跨数据库同步用 需要传目标数据库
	 * 
	 * @param tableName
	 * @param field
	 * @return
	 */
	public String addCoulmnSql(String tableName, Field field, DBType dBType,RDataBase rDataBase) {
		// The parameter shadows the field here too, so the caller's generator builds the
		// add-column SQL for dBType.
		return rDataBase.getAddFieldSql(tableName, field,dBType);
	}

	/**
	 * 删除表
	 * 
	 * @param tableName
	 * @return
	 */
	public String deleteTable(String tableName) {
		return rDataBase.deleteTable(tableName);
	}

	/**
	 * 删除字段
	 * 
	 * @param tableName
	 * @param fieldName
	 * @return
	 */
	public String deleteField(String tableName, String fieldName) {
		return rDataBase.deleteField(tableName, fieldName);
	}

	/**
	 * xml做的修改字段集合
	 * 
	 * @param tableName
	 *            表名
	 * @param columnName
	 *            字段名
	 * @param typeDB
	 *            原类型
	 * @param nullableDB
	 *            原 null值
	 * @param typeInfo
	 *            新 类型
	 * @param nullable
	 *            新 null值
	 * @param defaultSys
	 *            原 默认值
	 * @param defaultXml
	 *            新默认值
	 * @param commentSys
	 *            原 注释
	 * @param commentXml
	 *          新 注释
	 * @return SQLInfoMessage
	 */
	public SQLInfoMessage modityCoulmn(String tableName, String columnName,
			String typeDB, String nullableDB, String typeInfo, String nullable,String defaultSys,String defaultXml,
			String commentSys,String commentXml) {
		// Parsing inside modityCoulmnSql runs before the try, so a malformed nullable or size
		// value throws NumberFormatException to the caller.
		String sql = modityCoulmnSql(tableName, columnName, typeDB, nullableDB,
				typeInfo, nullable,defaultSys,defaultXml,commentSys,commentXml);
		SQLInfoMessage sqlInfoMessage = new SQLInfoMessage();
		try {
			sqlInfoMessage = executeSql(sql);
		} catch (Exception e) {
			logger.error("createTable(Table) 建表异常", e);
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
	public String modityCoulmnSql(String tableName, String columnName,
			String typeDB, String nullableDB, String typeInfo, String nullable,String defaultSys,String defaultXml,
			String commentSys,String commentXml) {
		// Statements are appended in a fixed order: type, nullability, default, comment. Any part
		// whose values match is skipped, so the result may be empty.
		StringBuffer sb = new StringBuffer();
		Field field = getField(columnName, typeInfo, nullable, defaultXml, commentXml);
		Field fieldDB = getField(columnName, typeDB, nullableDB, defaultSys, commentSys);
		// 判断类型是否发生变化
		if (!field.getTypeName().equals(
				FieldTypeManage.getStandardFieldType(fieldDB.getTypeName()))
				|| field.getScale() != fieldDB.getScale() // 是否发生精度等的变化
				|| field.getSize() != fieldDB.getSize()) {
			// The new type is compared with the standardised form of the database type, so equal
			// standard names with equal size and scale emit nothing.
			sb.append(rDataBase.getModityFieldSql(tableName, field));
		}
		if (field.getNullable() != fieldDB.getNullable()) {
			sb.append(rDataBase.getModiryColumnIsNull(tableName, field));
		}
		
		// 判断默认值是否发生改变 默认值不为空的时候才修改 java对象的值：null
		if(StringUtil.isNotBlank(field.getDataDefault())) {
			if(!field.getDataDefault().equals(fieldDB.getDataDefault())) {
				sb.append(rDataBase.getModiryDataDefault(tableName, field));
			}
		}
		
		// 判断注释是否发生改变 注释不为空的时候才修改 java对象的值：null
		if(StringUtil.isNotBlank(field.getRemark())) {
			if(!field.getRemark().equals(fieldDB.getRemark())) {
				sb.append(rDataBase.updateColumnComment(field, tableName));
			}
		}
		
		return sb.toString();
	}

	/**
	 * 修改字段sql 跨数据库同步用 需要传目标数据库
	 * 
	 * @param tableName
	 * @param columnName
	 * @param typeDB
	 * @param nullableDB
	 * @param typeInfo
	 * @param nullable
	 * @return
	 */
	public String modityCoulmnSql(String tableName, String columnName,
			String typeDB, String nullableDB, String typeInfo, String nullable, DBType dBType, RDataBase rDataBase) {
		// Cross-database form: type changes use the passed generator and dBType, and defaults and
		// comments are not compared.
		StringBuffer sb = new StringBuffer();
		Field field = getField(columnName, typeInfo, nullable);
		Field fieldDB = getField(columnName, typeDB, nullableDB);
		// 判断类型是否发生变化
		if (!field.getTypeName().equals(
				FieldTypeManage.getStandardFieldType(fieldDB.getTypeName()))
				|| field.getScale() != fieldDB.getScale() // 是否发生精度等的变化
				|| field.getSize() != fieldDB.getSize()) {
			sb.append(rDataBase.getModityFieldSql(tableName, field, dBType));
		}
		if (field.getNullable() != fieldDB.getNullable()) {
			sb.append(rDataBase.getModiryColumnIsNull(tableName, field));
		}
		// A ';' is always appended, so no difference yields ";". executeSql would run no statement
		// for it, because String.split drops trailing empty pieces.
		sb.append(";");
		return sb.toString();
	}

	/**
	 * 通过数据库字段返回Field 类
	 * 
	 * @param columnName
	 * @param typeInfo
	 * @param nullable
	 * @param dataDefault
	 * @param remark
	 * @return
	 */
	public Field getField(String columnName, String typeInfo, String nullable, String dataDefault, String remark) {
		// Parses typeInfo the same way as the three-argument getField (for example,
		// "DECIMAL(12,4)" gives size 12 and scale 4), then stores the default and remark exactly
		// as given, null included.
		Field field = new Field();
		field.setColumnName(columnName);
		field.setNullable(Integer.parseInt(nullable)); // 判断 是否可为空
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
		field.setDataDefault(dataDefault);
		field.setRemark(remark);
		return field;
	}

	// 通过数据库字段返回Field 类
	public Field getField(String columnName, String typeInfo, String nullable) {
		Field field = new Field();
		field.setColumnName(columnName);
		field.setNullable(Integer.parseInt(nullable)); // 判断 是否可为空
		// Example: "NUMBER(10,2)" gives type NUMBER, size 10, scale 2; "VARCHAR2(50)" gives scale
		// 0; a string without '(' after position 0 becomes the type name unchanged.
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
	 * 
	 * @param tableName
	 *            表名
	 * @param keyDB
	 *            库级
	 * @param keyXml
	 *            数据库级
	 * @return
	 */
	public SQLInfoMessage modityKey(String tableName, String keyXml,
			String keyDB) {
		// RDataBase.getEntityKey turns both key strings into Key objects, and the instance
		// generator builds the SQL from the two of them.
		String sql = modityKeySql(tableName, RDataBase.getEntityKey(keyXml),
				RDataBase.getEntityKey(keyDB));
		SQLInfoMessage sqlInfoMessage = new SQLInfoMessage();
		try {
			sqlInfoMessage = executeSql(sql);
			// 如果报错就不去紧张
			if (sqlInfoMessage.getExecuteMsg() == -1) {
				logger.warn(sqlInfoMessage.getMessage());
			}
		} catch (Exception e) {
			logger.error("createTable(Table) 建表异常", e);
			sqlInfoMessage.setSuccess(false);
			sqlInfoMessage.setExecuteMsg(-1);
			sqlInfoMessage.setSql(sql);
			sqlInfoMessage.setMessage(e.getMessage());
		}
		return sqlInfoMessage;
	}

	/**
	 * 修改主键 sql
	 * 
	 * @param tableName
	 * @param keyDB
	 * @param keyXml
	 * @return
	 */
	public String modityKeySql(String tableName, Key keyXml, Key keyDB) {
		return rDataBase.getModityKeySql(tableName, keyXml, keyDB);
	}

	/**
	 * 执行sql
	 * 
	 * @param sql
	 *            sql 可用;间隔多条sql
	 * @return
	 */
	public SQLInfoMessage executeSql(String sql) throws SQLException {
		// Executes on JdbcSupportDAO's template, not on a connection obtained through
		// TargetJdbcUtil.
		return executeSql(sql, JdbcSupportDAO.getJdbcTemplate());
	}

	/**
	 * 执行sql
	 * 
	 * @param sql
	 *            sql 可用;间隔多条sql
	 * @param jdbcTemplate
	 *            执行sql的数据库
	 * @return
	 */
	public SQLInfoMessage executeSql(String sql, JdbcTemplate jdbcTemplate) throws SQLException {
		SQLInfoMessage rMsg = new SQLInfoMessage();
		try {
			// Example: "A;B" runs A and then B. A failure stops the loop, and statements that
			// already ran are not undone by this method.
			for (String sqls : sql.split(";")) {
				jdbcTemplate.execute(sqls);
			}
			rMsg.setSuccess(true);
			rMsg.setExecuteMsg(1);
			rMsg.setSql(sql);
		} catch (BadSqlGrammarException e) {
			logger.error("executeSql(sql) sql执行异常", e);
			rMsg.setSuccess(false);
			rMsg.setExecuteMsg(-1); // 执行失败
			rMsg.setSql(sql);
			rMsg.setMessage(e.getMessage());
		}
		return rMsg;
	}
	
	/**
	 * 执行单条sql
	 * @param sql
	 * @return
	 * @throws SQLException
	 */
	public SQLInfoMessage executeSingleSql(String sql) throws SQLException{
		SQLInfoMessage rMsg = new SQLInfoMessage();
		try {
			// 先检查字段末尾是否有;
			sql = sql.trim();
			// Only one trailing ';' is removed and the text is not split, so inner semicolons are
			// sent as part of a single statement; rMsg records the trimmed text.
			if(sql.endsWith(";")) {
				sql = sql.substring(0, sql.length()-1);
			}
			JdbcSupportDAO.getJdbcTemplate().execute(sql);
			rMsg.setSuccess(true);
			rMsg.setExecuteMsg(1);
			rMsg.setSql(sql);
		} catch (BadSqlGrammarException e) {
			logger.error("executeSql(sql) sql执行异常", e);
			rMsg.setSuccess(false);
			rMsg.setExecuteMsg(-1); // 执行失败
			rMsg.setSql(sql);
			rMsg.setMessage(e.getMessage());
		}
		return rMsg;
	}

	/**
	 * 获得修改字段sql
	 * 
	 * @param tableName
	 *            表名
	 * @param fieldOld
	 *            老字段
	 * @param fieldNew
	 *            新字段
	 * @return
	 */
	public String modityCoulmnSql(String tableName, Field fieldOld,
			Field fieldNew) {
		// Any difference in type, size, scale or nullability yields one full modify statement
		// built from fieldNew; a default change is then appended under the non-blank rule.
		StringBuffer sb = new StringBuffer();
		// 判断类型是否发生变化
		// 永远修改成新的库标字段类型 如果出错就无法回滚了，所以回滚建议由人工回滚
		if (!fieldNew.getTypeName().equals(
				FieldTypeManage.getStandardFieldType(fieldOld.getTypeName()))
				|| fieldNew.getSize() != fieldOld.getSize() // 是否发生精度等的变化
				|| fieldOld.getScale() != fieldNew.getScale()
				|| fieldNew.getNullable() != fieldOld.getNullable()) { // 是否可空的变化
			sb.append(rDataBase.getModityFieldSql(tableName, fieldNew));
		}
		if(StringUtil.isNotBlank(fieldNew.getDataDefault())) {
			if (!fieldNew.getDataDefault().equals(fieldOld.getDataDefault())) {	// 默认值不为空且与生产的不一样时才改
				sb.append(rDataBase.getModiryDataDefault(tableName, fieldNew));
			}
		}
		return sb.toString();
	}

	/**
	 * 获得恢复字段 sql
	 * 
	 * @return
	 */
	public String restoreCoulmnSql(String tableName, Field fieldOld,
			Field fieldNew) {
		// Uses the same tests as modityCoulmnSql but emits restore statements built from fieldOld,
		// so the two results can undo each other.
		StringBuffer sb = new StringBuffer();
		// 判断类型是否发生变化
		// 还原将恢复为原来老的字段
		if (!fieldNew.getTypeName().equals(
				FieldTypeManage.getStandardFieldType(fieldOld.getTypeName()))
				|| fieldNew.getSize() != fieldOld.getSize() // 是否发生精度等的变化
				|| fieldOld.getScale() != fieldNew.getScale()
				|| fieldNew.getNullable() != fieldOld.getNullable()) { // 是否可空的变化
			sb.append(rDataBase.getRestoreFieldSql(tableName, fieldOld));
		}
		if(StringUtil.isNotBlank(fieldNew.getDataDefault())) {
			// The default restore depends on the same condition that produced the forward default
			// change: a non-blank fieldNew default that differs from fieldOld's.
			if (!fieldNew.getDataDefault().equals(fieldOld.getDataDefault())) {	// 默认值不为空且与生产的不一样时才改
				sb.append(rDataBase.getRestoreFieldDataDefault(tableName, fieldOld));
			}
		}
		return sb.toString();
	}

	/**
	 * 获取删除主键sql
	 * 
	 * @param tableName
	 *            表名
	 * @param key
	 *            主键字段
	 * @return
	 */
	public String getDropKeySql(String tableName, Key key) {
		return rDataBase.getDropKeySql(tableName, key);
	}

	/**
	 * 获取增加主键sql
	 * 
	 * @param tableName
	 *            表名
	 * @param key
	 *            主键
	 * @return
	 */
	public String getAddKeySql(String tableName, Key key) {
		return rDataBase.getAddKeySql(tableName, key);
	}

	/**
	 * 生成创建索引sql
	 * 
	 * @param tableName
	 *            表名
	 * @param indexName
	 *            索引名
	 * @param diffIndex
	 *            索引内容
	 * @return
	 */
	public String createIndex(String tableName, String indexName,
			String diffIndex) {
		return rDataBase.createIndex(tableName, indexName, diffIndex);
	}

	/**
	 * 生成创建索引 Sql脚本
	 * 
	 * @param tableName
	 * @param indexName
	 * @param diffIndex
	 * @return
	 */
	public SQLInfoMessage generalCreateIndexSQLScript(String tableName,
			String indexName, String diffIndex) {
		// The text is passed to executeSql, so any ';' in the generated index SQL splits it into
		// separate statements.
		String sql = rDataBase.createIndex(tableName, indexName, diffIndex);
		SQLInfoMessage sqlInfoMessage = new SQLInfoMessage();
		try {
			sqlInfoMessage = executeSql(sql);
		} catch (Exception e1) {
			logger.error(tableName + "表:创建索引异常" + indexName, e1);
			sqlInfoMessage.setSuccess(false);
			sqlInfoMessage.setExecuteMsg(-1);
			sqlInfoMessage.setSql(sql);
			sqlInfoMessage.setMessage(e1.getMessage());
		}
		return sqlInfoMessage;
	}
	
	/**
	 * 执行多条新增数据sql
	 * @param tableName 表名
	 * @param sql 执行插入数据的sql
	 * @return SQLInfoMessage
	 */
	public SQLInfoMessage generalMoreDataSQLScript(String tableName, String sql) {
		SQLInfoMessage sqlInfoMessage = new SQLInfoMessage();
		try {
			// Uses executeSingleSql, so the insert text is sent whole instead of being split at
			// each ';'.
			sqlInfoMessage = executeSingleSql(sql);
		}catch (Exception e1) {
			// Exceptions other than grammar errors from executeSingleSql are caught here and
			// reported with executeMsg -1.
			logger.error(tableName+"表：新增数据异常", e1);
			sqlInfoMessage.setSuccess(false);
			sqlInfoMessage.setExecuteMsg(-1);
			sqlInfoMessage.setSql(sql);
			sqlInfoMessage.setMessage(e1.getMessage());
		}
		return sqlInfoMessage;
	}
}
