package jes.tools.frequence;

/**
 * The frequencies data is reported at, by their one-letter codes: daily, monthly, quarterly and
 * yearly.
 */
public enum FrequenceType {
	D("日", 0), M("月", 1), Q("季", 3), Y("年", 12);

	private final String cnName;
	// length of a period in months; 0 for a day
	final int months;

	FrequenceType(String cnName, int months) {
		this.cnName = cnName;
		this.months = months;
	}

	public String getCnName() {
		return cnName;
	}

	/** The type of a code, or null for an unknown code. */
	public static FrequenceType getTypeByString(String code) {
		// The match is exact and case-sensitive, so "m" or " M" gives null.
		for (FrequenceType type : values()) {
			if (type.name().equals(code)) {
				return type;
			}
		}
		return null;
	}
}
