package jes.dna.db.matedata;

import jes.pub.runtime.DBType;

/**
 * Base of the importers, which map the logical column types to one database's physical types.
 */
public abstract class AbstractImporter implements BaseImporter {
	/**
	 * Stays null until setDbType is called; nothing here checks it.
	 */
	protected DBType dbType;

	public void setDbType(DBType dbType) {
		this.dbType = dbType;
	}
}
