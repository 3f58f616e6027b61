package jes.pub.entity;

/**
 * A subsystem administrator (jes_ss_admin): a user who administers a subsystem.
 */
public class SsAdmin {
	private String ssId;
	/**
	 * The user who administers the subsystem named by ssId.
	 */
	private String userId;

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
