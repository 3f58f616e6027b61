/*
 * Holds a version's id, time range and datasource with plain accessors. versionId is a boxed
 * Double, so it may be null and must be compared with equals, not ==.
 */
package jes.ioc.entity.dna;

/**
 * A snapshot version of the data model (dna_table_version).
 */
public class DnaTableVersion {
	/**
	 * String.valueOf of a versionId of 1 gives "1.0", not "1", which matters when matching the
	 * String versionId of DnaTableIndexKey.
	 */
	private Double versionId;
	private String startTime;
	private String endTime;
	private String datasource;

	public Double getVersionId() {
		return versionId;
	}

	public void setVersionId(Double versionId) {
		this.versionId = versionId;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}
}
