/*
 * Maps column type names between vendor spellings and per-database type constants.
 * getStandardFieldType folds vendor names into a few standard names. getDBFieldType turns a
 * standard name into one database's spelling by reading a public field of a constants class loaded
 * by name. The number helpers format size text. Every method is static, and the logger is the only
 * state.
 */
package jes.dna.db.manage;

import java.lang.reflect.Field;

import jes.pub.runtime.DBType;

import org.apache.log4j.Logger;

public class FieldTypeManage {

	private static final Logger	logger	= Logger.getLogger(FieldTypeManage.class);

	/**
	 * 将数据库类型转换成标准数据库类型 如 blob & longblob 同用blob代表，统一全大写字母
	 * 
	 * @param typeName
	 * @return
	 */
	public static String getStandardFieldType(String typeName) {
		// Matching is exact and case-sensitive, and a null typeName throws. Any unlisted name,
		// such as DATE, falls through to CHAR.
		if (typeName.equals("VARCHAR2") || typeName.equals("VARCHAR")
				|| typeName.equals("VARCHAR")) {
			return "VARCHAR";
		} else if (typeName.equals("NVARCHAR2") || typeName.equals("NVARCHAR")
				|| typeName.equals("NVARCHAR")) {
			return "NVARCHAR";
		} else if (typeName.equals("NUMBER") || typeName.equals("DECIMAL")
				|| typeName.equals("NUMERIC")) {
			return "NUMBER";
		} else if (typeName.equals("BLOB") || typeName.equals("LONGBLOB")
				|| typeName.equals("BLOB")||typeName.equals("VARBINARY(MAX)".substring(0, 9))) {
			return "BLOB";
		} else if (typeName.equals("CLOB") || typeName.equals("TEXT")
				|| typeName.equals("CLOB") || typeName.equals("LONGTEXT")) {
			return "CLOB";
		}

		return "CHAR";
	}

	/**
	 * 通过字段类型名称获取数据库对应的字段类型OracleType.BLOB 返回BLOB
	 * 
	 * @param typeName
	 * @return
	 */
	public static String getDBFieldType(String dbType, String typeName) {
		// An unknown dbType returns null. A missing class or field, or a failed read, is logged
		// and returns an empty string.
		Class<?> fileType = null;
		try {
			if (dbType.equals(DBType.mysql.toString())) {
				fileType = Class.forName("jes.dna.model.MysqlType");
			} else if (dbType.equals(DBType.oracle.toString())) {
				fileType = Class.forName("jes.dna.model.OracleType");
			} else if (dbType.equals(DBType.db2.toString())) {
				fileType = Class.forName("jes.dna.model.DB2Type");
			}else if (dbType.equals(DBType.sqlserver.toString())) {
				fileType = Class.forName("jes.dna.model.SqlServerType");
			}
			if (fileType == null) {
				return null;
			}
			Field f = fileType.getField(typeName);
			// Passing the Class as the target is ignored for a static field. An instance field
			// would raise IllegalArgumentException, which is caught.
			return f.get(fileType).toString();
		} catch (ClassNotFoundException e) {
			logger.error("getDBFieldType(String, String)", e);
		} catch (SecurityException e) {
			logger.error("getDBFieldType(String, String)", e);
		} catch (NoSuchFieldException e) {
			logger.error("getDBFieldType(String, String)", e);
		} catch (IllegalArgumentException e) {
			logger.error("getDBFieldType(String, String)", e);
		} catch (IllegalAccessException e) {
			logger.error("getDBFieldType(String, String)", e);
		}
		return "";
	}

	/**
	 * Same lookup keyed by the enum. A null dbType throws NullPointerException, which none of the
	 * catches handle.
	 */
	public static String getDBFieldType(DBType dbType, String typeName) {
		Class<?> fileType = null;
		try {
			if (dbType.equals(DBType.mysql)) {
				fileType = Class.forName("jes.dna.model.MysqlType");
			} else if (dbType.equals(DBType.oracle)) {
				fileType = Class.forName("jes.dna.model.OracleType");
			} else if (dbType.equals(DBType.db2)) {
				fileType = Class.forName("jes.dna.model.DB2Type");
			}else if (dbType.equals(DBType.sqlserver)) {
				fileType = Class.forName("jes.dna.model.SqlServerType");
			}
			if (fileType == null) {
				return null;
			}
			Field f = fileType.getField(typeName);
			return f.get(fileType).toString();
		} catch (ClassNotFoundException e) {
			logger.error("getDBFieldType(String, String)", e);
		} catch (SecurityException e) {
			logger.error("getDBFieldType(String, String)", e);
		} catch (NoSuchFieldException e) {
			logger.error("getDBFieldType(String, String)", e);
		} catch (IllegalArgumentException e) {
			logger.error("getDBFieldType(String, String)", e);
		} catch (IllegalAccessException e) {
			logger.error("getDBFieldType(String, String)", e);
		}
		return "";
	}

	public static String getStandardNumber(int size, int digits) {
		if (size > 0) {
			// Size 10 with digits 2 gives "10,2"; digits 0 gives "10"; a size of 0 or less gives
			// an empty string.
			return size + (digits > 0 ? "," + digits : "");
		}
		return "";
	}

	public static String getStandardSize(int size) {
		String sizeStr = size + "";
		// Only sizes 1 to 4000 are kept: 4000 gives "4000", while 4001 or 0 give an empty string.
		if (size > 4000) {
			sizeStr = "";
		}
		if (size < 1) {
			sizeStr = "";
		}
		return sizeStr;
	}
}
