/*
 * Six string constants naming column types, each value spelled the same as its constant name.
 */
package jes.dna.model;

public class DataBaseType {
	public static final String VARCHAR="VARCHAR";
	public static final String NUMBER="NUMBER";
	public static final String BLOB="BLOB";
	public static final String DATE="DATE";
	public static final String CHAR="CHAR";
	public static final String CLOB="CLOB";
}
