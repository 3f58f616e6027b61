/*
 * Holds the three key parts as strings; it has no equals or hashCode, so value comparison is left
 * to subclasses such as DnaFieldInfo, which uses only two of the three.
 */
package jes.ioc.entity.dna;

/**
 * Key of a dna_field_info row: field, table and model version.
 */
public class DnaFieldInfoKey {
	private String fieldName;
	private String tableName;
	private String versionId;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getVersionId() {
		return versionId;
	}

	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}
}
