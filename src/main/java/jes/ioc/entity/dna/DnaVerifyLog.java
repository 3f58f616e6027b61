/*
 * Holds one log entry as sixteen String fields and one BigDecimal count, each with a plain getter
 * and setter. Every field starts null and is stored as given.
 */
package jes.ioc.entity.dna;

import java.math.BigDecimal;

/**
 * One run of a verify rule and the number of rows it found (dna_verify_log).
 */
public class DnaVerifyLog {
	private String logId;
	private String verifyId;
	private String tableId;
	private String columnId;
	private String ruleType;
	private String verifyContent;
	/**
	 * countOfRecord is a BigDecimal, so it can be null, and equals takes scale into account. For
	 * example, new BigDecimal("5").equals(new BigDecimal("5.0")) is false while compareTo returns
	 * 0, so comparing counts by value needs compareTo or signum.
	 */
	private BigDecimal countOfRecord;
	/**
	 * runningServer is stored as given; the class never fills it itself.
	 */
	private String runningServer;
	/**
	 * startTime and endTime are Strings with no parsing, so a caller must parse both before
	 * computing any duration. Nothing here keeps endTime after startTime.
	 */
	private String startTime;
	private String endTime;
	private String dataDate;
	private String busSsId;
	/**
	 * v1 through v5 are generic String slots, named like those of DnaVerifyConfig but independent
	 * of them.
	 */
	private String v1;
	private String v2;
	private String v3;
	private String v4;
	private String v5;

	public String getLogId() {
		return logId;
	}

	public void setLogId(String logId) {
		this.logId = logId;
	}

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

	public String getRuleType() {
		return ruleType;
	}

	public void setRuleType(String ruleType) {
		this.ruleType = ruleType;
	}

	public String getVerifyContent() {
		return verifyContent;
	}

	public void setVerifyContent(String verifyContent) {
		this.verifyContent = verifyContent;
	}

	public BigDecimal getCountOfRecord() {
		return countOfRecord;
	}

	public void setCountOfRecord(BigDecimal countOfRecord) {
		this.countOfRecord = countOfRecord;
	}

	public String getRunningServer() {
		return runningServer;
	}

	public void setRunningServer(String runningServer) {
		this.runningServer = runningServer;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getDataDate() {
		return dataDate;
	}

	public void setDataDate(String dataDate) {
		this.dataDate = dataDate;
	}

	public String getBusSsId() {
		return busSsId;
	}

	public void setBusSsId(String busSsId) {
		this.busSsId = busSsId;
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
