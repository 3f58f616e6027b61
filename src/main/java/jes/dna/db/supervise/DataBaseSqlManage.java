/*
 * Maps a DBType to its matching RDataBase subclass and stores that type on it, so later type
 * mappings use it; any other type, or null, returns null.
 */
package jes.dna.db.supervise;

import jes.pub.runtime.DBType;

public class DataBaseSqlManage {

	public static RDataBase getRDataBase(DBType dbType) {
		RDataBase rDataBase = null;
		if (DBType.db2.equals(dbType)) {
			rDataBase = new DB2DataBaseSql();
		} else if (DBType.oracle.equals(dbType)) {
			rDataBase = new OracleDataBaseSql();
		} else if (DBType.mysql.equals(dbType)) {
			rDataBase = new MysqlDataBaseSql();
		} else if (DBType.sqlserver.equals(dbType)) {
			rDataBase = new SqlserverDataBase();
		}

		if (rDataBase != null) {
			rDataBase.setDbType(dbType);
		}
		return rDataBase;
	}

	public static void main(String[] args) {

	}
}
