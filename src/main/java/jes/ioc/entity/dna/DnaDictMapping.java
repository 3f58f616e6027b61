/*
 * Adds the mapping's non-key values to those of its key class: the business dictionary name, the
 * subsystem id with its dictionary type and key, and ten text slots v0 to v9.
 */
package jes.ioc.entity.dna;

/**
 * Maps a business dictionary entry to the entry of a subsystem dictionary (dna_dict_mapping).
 */
public class DnaDictMapping extends DnaDictMappingKey {
	private String busDictName;
	/**
	 * ssId, ssDictType and ssDictKey together identify the subsystem dictionary entry; the class
	 * does not check that all three are set or agree with each other.
	 */
	private String ssId;
	private String ssDictType;
	private String ssDictKey;
	/**
	 * All ten v slots are strings with no parsing; an unset slot is null, not an empty string, so
	 * callers that treat blank and missing alike must test for both.
	 */
	private String v0;
	private String v1;
	private String v2;
	private String v3;
	private String v4;
	private String v5;
	private String v6;
	private String v7;
	private String v8;
	private String v9;

	public String getBusDictName() {
		return busDictName;
	}

	public void setBusDictName(String busDictName) {
		this.busDictName = busDictName;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getSsDictType() {
		return ssDictType;
	}

	public void setSsDictType(String ssDictType) {
		this.ssDictType = ssDictType;
	}

	public String getSsDictKey() {
		return ssDictKey;
	}

	public void setSsDictKey(String ssDictKey) {
		this.ssDictKey = ssDictKey;
	}

	public String getV0() {
		return v0;
	}

	public void setV0(String v0) {
		this.v0 = v0;
	}

	public String getV1() {
		return v1;
	}

	public void setV1(String v1) {
		this.v1 = v1;
	}

	public String getV2() {
		return v2;
	}

	public void setV2(String v2) {
		this.v2 = v2;
	}

	public String getV3() {
		return v3;
	}

	public void setV3(String v3) {
		this.v3 = v3;
	}

	public String getV4() {
		return v4;
	}

	public void setV4(String v4) {
		this.v4 = v4;
	}

	public String getV5() {
		return v5;
	}

	public void setV5(String v5) {
		this.v5 = v5;
	}

	public String getV6() {
		return v6;
	}

	public void setV6(String v6) {
		this.v6 = v6;
	}

	public String getV7() {
		return v7;
	}

	public void setV7(String v7) {
		this.v7 = v7;
	}

	public String getV8() {
		return v8;
	}

	public void setV8(String v8) {
		this.v8 = v8;
	}

	public String getV9() {
		return v9;
	}

	public void setV9(String v9) {
		this.v9 = v9;
	}
}
