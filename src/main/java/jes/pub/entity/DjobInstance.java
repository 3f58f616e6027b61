package jes.pub.entity;

/**
 * An issued distributed job run (jes_djob_instance) and when it was issued.
 */
public class DjobInstance extends DjobInstanceKey {
	private String issueTime;

	public DjobInstance() {
	}

	/**
	 * Sets only the key. issueTime stays null until it is set.
	 */
	public DjobInstance(String djobId, String dataDate, String ssId, String param) {
		super(djobId, dataDate, ssId, param);
	}

	public String getIssueTime() {
		return issueTime;
	}

	public void setIssueTime(String issueTime) {
		this.issueTime = issueTime;
	}
}
