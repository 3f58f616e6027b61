/*
 * Holds category, subName and ssId as three mutable Strings with plain accessors; values are
 * stored exactly as given, and all three stay null until set.
 */
package jes.ioc.entity.dna;

/**
 * A report subject: category, name and subsystem (dna_report_subject).
 */
public class DnaReportSubject {
	private String category;
	private String subName;
	private String ssId;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getSubName() {
		return subName;
	}

	public void setSubName(String subName) {
		this.subName = subName;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}
}
