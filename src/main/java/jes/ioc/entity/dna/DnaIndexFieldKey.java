/*
 * Carries the four key parts as independent strings, null until set; with no equals or hashCode,
 * two keys holding the same four values are still distinct entries in a HashSet or as HashMap
 * keys.
 */
package jes.ioc.entity.dna;

/**
 * Key of a dna_index_field row: index, version, table and column.
 */
public class DnaIndexFieldKey {
	private String indexName;
	private String versionId;
	private String tableName;
	private String fieldName;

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

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
}
