/*
 * Picks the SQL dialect for a database type name by comparing it with the DBType constant names; a
 * name that matches none, or null, returns null.
 */
package jes.dna.db.manage;

import jes.pub.runtime.DBType;

public class DataBaseSqlManage {
	public static GeneralDataBaseSql getGeneralDataBaseSql(String dbType) {
		GeneralDataBaseSql generalDataBaseSql = null;
		if (DBType.db2.toString().equals(dbType)) {
			generalDataBaseSql = new DB2DataBaseSql();
		} else if (DBType.oracle.toString().equals(dbType)) {
			generalDataBaseSql = new OracleDataBaseSql();
		} else if (DBType.mysql.toString().equals(dbType)) {
			generalDataBaseSql = new MysqlDataBaseSql();
		}else if(DBType.sqlserver.toString().equals(dbType)){
			generalDataBaseSql = new SqlserverDataBaseSql();
		}

		// Inherited DDL methods pass this stored name to FieldTypeManage, so it is set before the
		// dialect is returned.
		if (generalDataBaseSql != null) {
			generalDataBaseSql.setDbType(dbType);
		}
		return generalDataBaseSql;
	}
	
	public static void main(String[] args) {
		String encoding = System.getProperty("file.encoding");  
		System.out.println(encoding);
	}
}
