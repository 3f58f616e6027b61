package jes.dna.db.matedata;

import jes.pub.runtime.DBType;

/**
 * Base of the exporters, which map one database's physical column types to the logical types.
 */
public abstract class AbstractExporter implements BaseExporter {
	/**
	 * Stays null until setDbType is called; nothing here checks it.
	 */
	protected DBType dbType;

	public void setDbType(DBType dbType) {
		this.dbType = dbType;
	}
}
