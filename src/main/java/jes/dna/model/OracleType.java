package jes.dna.model;

/**
 * Oracle column type names for the standard type names (see SqlServerType).
 */
public class OracleType {
	public static final String CHAR="CHAR";
	/**
	 * Oracle names are VARCHAR2 and NVARCHAR2, unlike the plain VARCHAR of MySQL and DB2.
	 */
	public static final String VARCHAR="VARCHAR2";
	public static final String NVARCHAR="NVARCHAR2";
	public static final String NUMBER = "NUMBER";
	public static final String BLOB="BLOB";
	public static final String CLOB="CLOB";
	public static final String DATE="DATE";
}
