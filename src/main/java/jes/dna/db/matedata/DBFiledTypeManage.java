/*
 * Chooses the importer or exporter subclass for a database type and stores that type on it with
 * setDbType. getImporter lower-cases the name and resolves it with DBType.valueOf, so a name with
 * no matching constant throws IllegalArgumentException. A valid type other than db2, oracle, mysql
 * or sqlserver returns null. getExporter takes the enum directly and returns null for any other
 * value, including null.
 */
package jes.dna.db.matedata;

import jes.pub.runtime.DBType;

/**
 * @ClassName: DBFiledTypeManage
 * @Description: 工厂模式
 */
public class DBFiledTypeManage {

	/**
	 * 获取导入到元数据管理时的字段转换类
	 * 
	 * @param dbType
	 * @return
	 */
	public static AbstractImporter getImporter(String dbType) {
		AbstractImporter importer = null;
		if (DBType.db2.equals(DBType.valueOf(dbType.toLowerCase()))) {
			importer = new DB2Importer();
		} else if (DBType.oracle.equals(DBType.valueOf(dbType.toLowerCase()))) {
			importer = new OracleImporter();
		} else if (DBType.mysql.equals(DBType.valueOf(dbType.toLowerCase()))) {
			importer = new MysqlImporter();
		} else if (DBType.sqlserver.equals(DBType.valueOf(dbType.toLowerCase()))) {
			importer = new SqlserverImporter();
		}

		if (importer != null) {
			importer.setDbType(DBType.valueOf(dbType.toLowerCase()));
		}

		return importer;
	}

	/**
	 * 物理字段转换成标准字段
	 * 
	 */
	public static AbstractExporter getExporter(DBType dbType) {
		AbstractExporter exporter = null;
		if (DBType.db2.equals(dbType)) {
			exporter = new DB2Exporter();
		} else if (DBType.oracle.equals(dbType)) {
			exporter = new OracleExporter();
		} else if (DBType.mysql.equals(dbType)) {
			exporter = new MysqlExporter();
		} else if (DBType.sqlserver.equals(dbType)) {
			exporter = new SqlserverExporter();
		}

		if (exporter != null) {
			exporter.setDbType(dbType);
		}

		return exporter;
	}

	/**
	 * 
	 * @Title: main
	 * @Description: 主函数
	 * @param args
	 *            void
	 */
	public static void main(String[] args) {

	}
}
