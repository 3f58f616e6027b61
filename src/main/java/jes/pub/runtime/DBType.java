package jes.pub.runtime;

/**
 * The database products the module generates SQL for. The names are the lower-case product keys
 * that the code switches on and reads back with {@code valueOf}.
 */
public enum DBType {
	/**
	 * Renaming a constant breaks valueOf on product keys already in use.
	 */
	db2, mysql, oracle, sqlserver
}
