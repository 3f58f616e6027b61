package jes.dna.model;

/**
 * MySQL column type names for the standard type names (see SqlServerType).
 */
public class MysqlType {
	public static final String CHAR="CHAR";
	public static final String VARCHAR="VARCHAR";
	/**
	 * Same name as VARCHAR, so both standard types map to one MySQL type.
	 */
	public static final String NVARCHAR="VARCHAR";
	public static final String NUMBER = "DECIMAL";
	public static final String BLOB="LONGBLOB";
	public static final String CLOB="LONGTEXT";
	public static final String DATE="DATE";
}
