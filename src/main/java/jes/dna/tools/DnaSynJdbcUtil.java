/*
 * Reads a connection from a Druid data source to fill a DatabaseInfo with product name, DBType,
 * schema, URL and user name. It also builds per-database SQL that lists the column data types of a
 * named view or table.
 */
package jes.dna.tools;

import com.alibaba.druid.pool.DruidDataSource;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import jes.pub.runtime.DBType;
import jes.tools.DatabaseInfo;

import org.apache.log4j.Logger;

/**
 * 获取数据库信息及生成查询sql
 */
public class DnaSynJdbcUtil{
	private static final Logger logger = Logger.getLogger(DnaSynJdbcUtil.class);

	/**
	 * 获取databaseinfo 信息
	 * @return
	 */
	public DatabaseInfo getDatabaseInfoByDataSource(DataSource dataSource) {
		// Returns null when the data source is null or when anything outside the inner block
		// fails, for example a data source that is not a DruidDataSource failing the cast.
		DatabaseInfo databaseInfo = null;
		if(null != dataSource){
			try {
				DruidDataSource druidDataSource = (DruidDataSource)dataSource;
				databaseInfo = new DatabaseInfo();
				DBType dbType = null;
				String productName = "";
				String schema = "";
				Connection connection = null;
				// A SQLException here is only logged, and a DatabaseInfo is still returned with an
				// empty product name and a null DBType.
				try {
					connection = druidDataSource.getConnection();
					productName = connection.getMetaData()
							.getDatabaseProductName();
					// The product is recognised by a lowercase substring. Oracle and DB2 take the
					// schema from the connection user, and MySQL and SQL Server take it from the
					// catalog.
					if (productName.toLowerCase().contains("oracle")) {
						dbType = DBType.oracle;
						schema = connection.getMetaData().getUserName();
					} else if (productName.toLowerCase().contains("db2")) {
						dbType = DBType.db2;
						schema = connection.getMetaData().getUserName();
					} else if (productName.toLowerCase().contains("mysql")) {
						dbType = DBType.mysql;
						schema = connection.getCatalog();
					} else if (productName.toLowerCase().contains("sql server")) {
						dbType = DBType.sqlserver;
						schema = connection.getCatalog();
					} else if (productName.toLowerCase().contains("sqlite")) {
						schema = connection.getCatalog();
					}
				} catch (SQLException e) {
					logger.error("获取dbType异常", e);
				}finally{
					// The connection is closed in finally, whether or not the metadata reads
					// succeeded.
					if (connection != null) {
						try {
							connection.close();
						} catch (SQLException e) {
							logger.error("关闭connection异常", e);
						}
					}
				}
				databaseInfo.setSchema(schema);
				databaseInfo.setDbType(dbType);
				databaseInfo.setProductName(productName);
				databaseInfo.setUrl(druidDataSource.getUrl());
				databaseInfo.setUserName(druidDataSource.getUsername());
			} catch (Exception e) {
				logger.error("获取databaseInfo异常", e);
				return null;
			}
			return databaseInfo;
		}
		return null;
	}
	/**
	 * 获取视图字段类型的查询sql
	 */
	public String getViewColumnTypeSql(String tableName,DBType dbType,String schema){	
		// Any other DBType, including null, yields an empty string.
		String viewColumnTypeSql = "";
		// Single quotes in names are doubled before being embedded. For example, O'X becomes O''X.
		if (DBType.oracle.equals(dbType)) {
			dbType = DBType.oracle;
			viewColumnTypeSql = "select DATA_TYPE  from user_tab_columns "
					+ "where TABLE_NAME='"+tableName.replace("'", "''")+"'";
		} else if (DBType.db2.equals(dbType)) {
			dbType = DBType.db2;
			viewColumnTypeSql = "SELECT typename AS DATA_TYPE from syscat.columns"
					+ " where tabname='"+tableName.replace("'", "''")+"' and tabschema='"+schema.toUpperCase().replace("'", "''")+"'";
		} else if (DBType.mysql.equals(dbType)) {
			dbType = DBType.mysql;
			// This filter uses only the table name, so same-named tables in other schemas add rows
			// too.
			viewColumnTypeSql = "select data_type AS DATA_TYPE from information_schema.columns "
					+ " where table_name='"+tableName.replace("'", "''")+"'";
		} else if (DBType.sqlserver.equals(dbType)) {
			dbType = DBType.sqlserver;
			// SQL Server resolves the object through OBJECT_ID on the given name, not by the
			// schema argument.
			viewColumnTypeSql = "SELECT TYPE_NAME(system_type_id) AS DATA_TYPE FROM"
					+ " sys.columns WHERE object_id=OBJECT_ID('"+tableName.replace("'", "''")+"')";
		}
		return viewColumnTypeSql;
	}
}
