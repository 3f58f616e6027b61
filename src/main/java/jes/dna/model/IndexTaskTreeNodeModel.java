/*
 * Extends TreeNodeModel with three string properties, startDate, fillFlag and postUser, each a
 * plain getter and setter pair that stays null until set.
 */
package jes.dna.model;

import jes.pub.model.TreeNodeModel;

public class IndexTaskTreeNodeModel extends TreeNodeModel {
	private String startDate;
	private String fillFlag;
	private String postUser;
	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getFillFlag() {
		return fillFlag;
	}

	public void setFillFlag(String fillFlag) {
		this.fillFlag = fillFlag;
	}

	public String getPostUser() {
		return postUser;
	}

	public void setPostUser(String postUser) {
		this.postUser = postUser;
	}
}
