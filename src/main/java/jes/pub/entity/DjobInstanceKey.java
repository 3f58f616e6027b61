/*
 * Carries the four values that together identify one issued distributed job run, which
 * DjobInstance extends with its issue time.
 */
package jes.pub.entity;

/**
 * Key of an issued distributed job run (jes_djob_instance): job, data date, subsystem and parameter.
 */
public class DjobInstanceKey {
	private String djobId;
	private String dataDate;
	private String ssId;
	private String param;

	public DjobInstanceKey() {
	}

	/**
	 * JavaTaskContainer builds keys this way for its lookups by primary key, with subsystem "DNA"
	 * and parameter "javaTask".
	 */
	public DjobInstanceKey(String djobId, String dataDate, String ssId, String param) {
		this.djobId = djobId;
		this.dataDate = dataDate;
		this.ssId = ssId;
		this.param = param;
	}

	public String getDjobId() {
		return djobId;
	}

	public void setDjobId(String djobId) {
		this.djobId = djobId;
	}

	public String getDataDate() {
		return dataDate;
	}

	public void setDataDate(String dataDate) {
		this.dataDate = dataDate;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}
}
