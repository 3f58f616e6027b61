/*
 * Column type strings under the same names as DataBaseType, but several values differ: CHAR is
 * NCHAR, NUMBER is NUMERIC, BLOB is VARBINARY(MAX), CLOB is TEXT.
 */
package jes.dna.model;

public class SqlServerType {
	public static final String CHAR="NCHAR";
	public static final String VARCHAR="VARCHAR";
	public static final String NVARCHAR="NVARCHAR";
	public static final String NUMBER = "NUMERIC";
	public static final String BLOB="VARBINARY(MAX)";
	public static final String CLOB="TEXT";
	public static final String DATE="DATE";
}
