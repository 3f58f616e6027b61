/*
 * Holds one monitor entry as four independent strings; nothing here checks or combines them, and
 * with no equals or hashCode override, instances compare by identity.
 */
package jes.ioc.entity.dna;

/**
 * A table watched for structure changes (dna_ddl_monitor), per project and monitor type.
 */
public class DnaDdlMonitor {
	private String tableName;
	private String projectId;
	/**
	 * Stored verbatim as text; how it is interpreted is up to whoever reads it.
	 */
	private String filter;
	private String monitorType;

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

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getMonitorType() {
		return monitorType;
	}

	public void setMonitorType(String monitorType) {
		this.monitorType = monitorType;
	}
}
