/*
 * Holds one audit record as plain mutable properties, each a String with a getter and setter and
 * no checks, so every value, including the time, is stored exactly as set and may be null.
 */
package jes.pub.entity;

/**
 * A business audit record (jes_audit_log): who did what to which object, and when.
 */
public class AuditLog {
	private String ssId;
	private String operType;
	private String operUser;
	/**
	 * The time is kept as text; no format is imposed or checked here, so writers and readers must
	 * agree on one.
	 */
	private String operDateTime;
	private String operObjectKey;
	private String operContent;

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getOperType() {
		return operType;
	}

	public void setOperType(String operType) {
		this.operType = operType;
	}

	public String getOperUser() {
		return operUser;
	}

	public void setOperUser(String operUser) {
		this.operUser = operUser;
	}

	public String getOperDateTime() {
		return operDateTime;
	}

	public void setOperDateTime(String operDateTime) {
		this.operDateTime = operDateTime;
	}

	public String getOperObjectKey() {
		return operObjectKey;
	}

	public void setOperObjectKey(String operObjectKey) {
		this.operObjectKey = operObjectKey;
	}

	public String getOperContent() {
		return operContent;
	}

	public void setOperContent(String operContent) {
		this.operContent = operContent;
	}
}
