/*
 * Holds one verify rule's settings as thirty-one mutable String fields with matching getters and
 * setters. Only the default constructor exists, so every field is null until a setter runs. Values
 * are stored exactly as given: the rules, flags, times and dates are not parsed, and no method
 * here reads one field to fill another.
 */
package jes.ioc.entity.dna;

/**
 * A verify rule configured for a table column (dna_verify_config).
 */
public class DnaVerifyConfig {
	/**
	 * verifyId, tableId, columnId, ruleType, verifyContent, dataDate and busSsId also appear as
	 * String fields of DnaVerifyLog, so copying them between the two needs no conversion.
	 */
	private String verifyId;
	private String tableId;
	private String columnId;
	/**
	 * viewRule, countRule and ruleFilter are plain text; nothing here checks their syntax, so a
	 * malformed rule only shows up where it is used.
	 */
	private String viewRule;
	private String countRule;
	private String verifyContent;
	private String ruleType;
	private String ruleFilter;
	/**
	 * runningFlag, selectedFlag and enableFlag are Strings rather than booleans, so any text is
	 * accepted and null means unset. Callers decide which values count as on.
	 */
	private String runningFlag;
	private String selectedFlag;
	/**
	 * averageTime is a String, so any arithmetic on it needs parsing first; a null or non-numeric
	 * value is stored without complaint.
	 */
	private String averageTime;
	/**
	 * dataDate and dateFormat are stored separately; nothing here applies dateFormat to dataDate,
	 * so a caller must keep the two consistent.
	 */
	private String dataDate;
	private String dateFormat;
	private String ownerRule;
	private String nbjgh;
	private String busSsId;
	private String enableFlag;
	/**
	 * p1 through p9 and v1 through v5 are fourteen generic String slots with identical accessors
	 * and no meaning assigned by this class. DnaVerifyDefine declares the same fourteen names, so
	 * values can be copied across by matching getter to setter.
	 */
	private String p1;
	private String p2;
	private String p3;
	private String p4;
	private String p5;
	private String p6;
	private String p7;
	private String p8;
	private String p9;
	private String v1;
	private String v2;
	private String v3;
	private String v4;
	private String v5;

	public String getVerifyId() {
		return verifyId;
	}

	public void setVerifyId(String verifyId) {
		this.verifyId = verifyId;
	}

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public String getColumnId() {
		return columnId;
	}

	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}

	public String getViewRule() {
		return viewRule;
	}

	public void setViewRule(String viewRule) {
		this.viewRule = viewRule;
	}

	public String getCountRule() {
		return countRule;
	}

	public void setCountRule(String countRule) {
		this.countRule = countRule;
	}

	public String getVerifyContent() {
		return verifyContent;
	}

	public void setVerifyContent(String verifyContent) {
		this.verifyContent = verifyContent;
	}

	public String getRuleType() {
		return ruleType;
	}

	public void setRuleType(String ruleType) {
		this.ruleType = ruleType;
	}

	public String getRuleFilter() {
		return ruleFilter;
	}

	public void setRuleFilter(String ruleFilter) {
		this.ruleFilter = ruleFilter;
	}

	public String getRunningFlag() {
		return runningFlag;
	}

	public void setRunningFlag(String runningFlag) {
		this.runningFlag = runningFlag;
	}

	public String getSelectedFlag() {
		return selectedFlag;
	}

	public void setSelectedFlag(String selectedFlag) {
		this.selectedFlag = selectedFlag;
	}

	public String getAverageTime() {
		return averageTime;
	}

	public void setAverageTime(String averageTime) {
		this.averageTime = averageTime;
	}

	public String getDataDate() {
		return dataDate;
	}

	public void setDataDate(String dataDate) {
		this.dataDate = dataDate;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public String getOwnerRule() {
		return ownerRule;
	}

	public void setOwnerRule(String ownerRule) {
		this.ownerRule = ownerRule;
	}

	public String getNbjgh() {
		return nbjgh;
	}

	public void setNbjgh(String nbjgh) {
		this.nbjgh = nbjgh;
	}

	public String getBusSsId() {
		return busSsId;
	}

	public void setBusSsId(String busSsId) {
		this.busSsId = busSsId;
	}

	public String getEnableFlag() {
		return enableFlag;
	}

	public void setEnableFlag(String enableFlag) {
		this.enableFlag = enableFlag;
	}

	public String getP1() {
		return p1;
	}

	public void setP1(String p1) {
		this.p1 = p1;
	}

	public String getP2() {
		return p2;
	}

	public void setP2(String p2) {
		this.p2 = p2;
	}

	public String getP3() {
		return p3;
	}

	public void setP3(String p3) {
		this.p3 = p3;
	}

	public String getP4() {
		return p4;
	}

	public void setP4(String p4) {
		this.p4 = p4;
	}

	public String getP5() {
		return p5;
	}

	public void setP5(String p5) {
		this.p5 = p5;
	}

	public String getP6() {
		return p6;
	}

	public void setP6(String p6) {
		this.p6 = p6;
	}

	public String getP7() {
		return p7;
	}

	public void setP7(String p7) {
		this.p7 = p7;
	}

	public String getP8() {
		return p8;
	}

	public void setP8(String p8) {
		this.p8 = p8;
	}

	public String getP9() {
		return p9;
	}

	public void setP9(String p9) {
		this.p9 = p9;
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
}
