package jes.pub.runtime;

/**
 * The licence record written for a new system: its user, its mode and when it expires.
 */
public class License {
	private String user;
	private String mode;
	private String expirationDate;

	public void setUser(String user) {
		this.user = user;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	@Override
	public String toString() {
		return "user=" + user + ";mode=" + mode + ";expirationDate=" + expirationDate;
	}
}
