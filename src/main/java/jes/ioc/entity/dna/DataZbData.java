/*
 * Extends the key class with the row's non-key values; the amounts are BigDecimal, so they keep
 * exact decimal digits and stay null until set.
 */
package jes.ioc.entity.dna;

import java.math.BigDecimal;

/**
 * One row of data_zb_data: currency and the values V0 to V9 of an index for an object and date.
 */
public class DataZbData extends DataZbDataKey {
	private String bankId;
	private String zb;
	private String currId;
	/**
	 * v0 through v9 are independent slots with no shared arithmetic here; any slot left unset is
	 * null, so callers that add or compare them must check first, since BigDecimal.add(null)
	 * throws NullPointerException.
	 */
	private BigDecimal v0;
	private BigDecimal v1;
	private BigDecimal v2;
	private BigDecimal v3;
	private BigDecimal v4;
	private BigDecimal v5;
	private BigDecimal v6;
	private BigDecimal v7;
	private BigDecimal v8;
	private BigDecimal v9;

	public String getBankId() {
		return bankId;
	}

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	public String getZb() {
		return zb;
	}

	public void setZb(String zb) {
		this.zb = zb;
	}

	public String getCurrId() {
		return currId;
	}

	public void setCurrId(String currId) {
		this.currId = currId;
	}

	/**
	 * Returns the stored reference; BigDecimal is immutable, so sharing it cannot change this row.
	 */
	public BigDecimal getV0() {
		return v0;
	}

	public void setV0(BigDecimal v0) {
		this.v0 = v0;
	}

	public BigDecimal getV1() {
		return v1;
	}

	public void setV1(BigDecimal v1) {
		this.v1 = v1;
	}

	public BigDecimal getV2() {
		return v2;
	}

	public void setV2(BigDecimal v2) {
		this.v2 = v2;
	}

	public BigDecimal getV3() {
		return v3;
	}

	public void setV3(BigDecimal v3) {
		this.v3 = v3;
	}

	public BigDecimal getV4() {
		return v4;
	}

	public void setV4(BigDecimal v4) {
		this.v4 = v4;
	}

	public BigDecimal getV5() {
		return v5;
	}

	public void setV5(BigDecimal v5) {
		this.v5 = v5;
	}

	public BigDecimal getV6() {
		return v6;
	}

	public void setV6(BigDecimal v6) {
		this.v6 = v6;
	}

	public BigDecimal getV7() {
		return v7;
	}

	public void setV7(BigDecimal v7) {
		this.v7 = v7;
	}

	public BigDecimal getV8() {
		return v8;
	}

	public void setV8(BigDecimal v8) {
		this.v8 = v8;
	}

	public BigDecimal getV9() {
		return v9;
	}

	public void setV9(BigDecimal v9) {
		this.v9 = v9;
	}
}
