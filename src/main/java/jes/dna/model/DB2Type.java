package jes.dna.model;

/**
 * DB2 column type names for the standard type names (see SqlServerType).
 */
public class DB2Type {
	public static final String CHAR="CHAR";
	public static final String VARCHAR="VARCHAR";
	/**
	 * The NVARCHAR slot maps to VARGRAPHIC, so DB2 output never uses NVARCHAR.
	 */
	public static final String NVARCHAR="VARGRAPHIC";
	public static final String NUMBER = "DECIMAL";
	public static final String BLOB="BLOB";
	public static final String CLOB="CLOB";
	public static final String DATE="DATE";
}
