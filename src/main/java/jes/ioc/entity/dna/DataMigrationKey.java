/*
 * Plain carrier of the three key values, all null until set; with no equals or hashCode of its
 * own, two instances holding the same values are still different objects to a HashSet or HashMap.
 */
package jes.ioc.entity.dna;

/**
 * Key of a dna_migration row: table, project and migration type.
 */
public class DataMigrationKey {
	private String tableName;
	private String projectId;
	private String migType;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getMigType() {
		return migType;
	}

	public void setMigType(String migType) {
		this.migType = migType;
	}
}
