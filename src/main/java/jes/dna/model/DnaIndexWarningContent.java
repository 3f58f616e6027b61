/*
 * Carries an object-range string and a list of DnaIndexWarningContentAttribute rows; both fields
 * stay null until set, and setDatas keeps the caller's list rather than a copy.
 */
package jes.dna.model;

import java.util.List;

import jes.ioc.entity.dna.DnaIndexWarningContentAttribute;

public class DnaIndexWarningContent {

	private String multiIndexObjectRange;

	private List<DnaIndexWarningContentAttribute>  datas;
	
	public String getMultiIndexObjectRange() {
		return multiIndexObjectRange;
	}

	public void setMultiIndexObjectRange(String multiIndexObjectRange) {
		this.multiIndexObjectRange = multiIndexObjectRange;
	}

	public List<DnaIndexWarningContentAttribute> getDatas() {
		return datas;
	}

	public void setDatas(List<DnaIndexWarningContentAttribute> datas) {
		this.datas = datas;
	}
	
}
