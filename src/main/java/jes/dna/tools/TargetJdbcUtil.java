/*
 * Resolves the target JdbcTemplate, database type and schema. When JES_PROCUCTNAME is "startup" it
 * uses the "init" data source from MuliDatasourceService and reads type and schema from connection
 * metadata; otherwise it uses JdbcSupportDAO's default source and its DatabaseInfo. Each getter
 * fills its static field on first use and returns the cached value afterwards.
 */
package jes.dna.tools;

import java.sql.Connection;
import java.sql.SQLException;

import jes.pub.runtime.DBType;
import jes.pub.runtime.JesConfig;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.MuliDatasourceService;
import jes.tools.DatabaseInfo;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Values are cached in static fields. Creating a new instance never refreshes them: reset() does,
 * when the data source is switched.
 */
public class TargetJdbcUtil {
	private static final Logger logger = Logger.getLogger(TargetJdbcUtil.class);
	private static DBType dbTypeInner =null;
	private static String schema =null;
	private static JdbcTemplate targetJdbcTemplate =null;


	/**
	 * 如果系统初始化
	 * 拿到初始化数据库的配置
	 * @return
	 */
	private  JdbcTemplate getTargetJdbcTemplateInner(){
		// The config value is checked again on each call, so the mode in force when a cache field
		// is empty decides what gets stored.
		if("startup".equals(JesConfig.getConfigValue("JES_PROCUCTNAME", ""))){
			MuliDatasourceService muli=new MuliDatasourceService();		
			targetJdbcTemplate = muli.getJdbcTemplate("init");			
		}else{
			targetJdbcTemplate = JdbcSupportDAO.getJdbcTemplate();			
		}
		return targetJdbcTemplate;
	}
	
	public static void reset(){
		targetJdbcTemplate = null;
		dbTypeInner = null;
		schema = null;
	}

	public JdbcTemplate getTargetJdbcTemplate(){
		// A null field means "not loaded"; getTargetJdbcTemplateInner also assigns the static
		// field itself.
		if(targetJdbcTemplate==null){
			targetJdbcTemplate=getTargetJdbcTemplateInner();
		}
		return targetJdbcTemplate;
	}
	public DBType getDBType() {
		// If no product name matches, or metadata fails, null is stored, so the lookup opens a new
		// connection on every call.
		if(dbTypeInner==null){
			dbTypeInner=getDBTypeInner();
		}
		return dbTypeInner;
	}

	public String getSchema() {
		if(schema == null){
			schema = getSchemaInner();
		}
		return schema;
	}
	
	private DBType getDBTypeInner(){
	DBType dbType = null;
	String dsType = "";
	if("startup".equals(JesConfig.getConfigValue("JES_PROCUCTNAME", ""))){
		Connection connection = null;
		try {
			// This call also replaces the cached static template.
			connection = getTargetJdbcTemplateInner().getDataSource().getConnection();
			dsType = connection.getMetaData().getDatabaseProductName();
			// Names are tested in this order with substring matches, so any product name
			// containing "dm" is treated as oracle.
			if (dsType.toLowerCase().contains("oracle")||dsType.toLowerCase().contains("dm")) {
				dbType = DBType.oracle;
			} else if (dsType.toLowerCase().contains("db2")) {
				dbType = DBType.db2;
			} else if (dsType.toLowerCase().contains("mysql")) {
				dbType = DBType.mysql;
			} else if (dsType.toLowerCase().contains("sql server")) {
				dbType = DBType.sqlserver;
			}
		} catch (SQLException e) {
			logger.error("获取dbType异常",e);
		}finally{
			// Each probe opens its own connection and always closes it here; a close failure is
			// only logged.
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
					logger.error("关闭connection异常",e);
				}
			}
		}
	}else{
		dbType = JdbcSupportDAO.getDbType();
	}
	return dbType;
	}
	
	private String getSchemaInner(){
		// Starting from "" means an unmatched product or a SQLException caches "", which is not
		// null, so the lookup is not repeated until reset().
		String schema = "";
		if("startup".equals(JesConfig.getConfigValue("JES_PROCUCTNAME", ""))){
			Connection connection = null;
			try {
				connection = getTargetJdbcTemplateInner().getDataSource().getConnection();
				String pn = connection.getMetaData().getDatabaseProductName();
				// Oracle, DM and DB2 use the connection's user name as schema; MySQL, SQL Server
				// and SQLite use its catalog.
				if (pn.toLowerCase().contains("oracle")||pn.toLowerCase().contains("dm")) {
					schema=connection.getMetaData().getUserName();
				} else if (pn.toLowerCase().contains("db2")) {
					schema=connection.getMetaData().getUserName();
				} else if (pn.toLowerCase().contains("mysql")) {
					schema=connection.getCatalog();
				} else if (pn.toLowerCase().contains("sql server")) {
					schema=connection.getCatalog();
				} else if (pn.toLowerCase().contains("sqlite")) {
					schema = connection.getCatalog();
				}
			} catch (SQLException e) {
				logger.error("获取schema异常",e);
			}finally{
				if (connection != null) {
					try {
						connection.close();
					} catch (SQLException e) {
						logger.error("关闭connection异常",e);
					}
				}
			}
		}else{
			DatabaseInfo dbInfo=JdbcSupportDAO.getDatabaseInfo();
			schema=dbInfo.getSchema();
		}
		return schema;
	}	

}
