/*
 * Holds indexName, versionId and tableName as mutable Strings with plain accessors. Here versionId
 * is a String, unlike the Double versionId of DnaTableVersion, so matching the two needs a
 * conversion.
 */
package jes.ioc.entity.dna;

/**
 * An index of a table in a model version (dna_table_index).
 */
public class DnaTableIndexKey {
	private String indexName;
	private String versionId;
	private String tableName;

	public String getIndexName() {
		return indexName;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

	public String getVersionId() {
		return versionId;
	}

	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
}
