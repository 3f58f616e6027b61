/*
 * Holds one file record in memory: its descriptive columns as strings, its length as a BigDecimal
 * and its content as a byte array. Content and length are set separately, and nothing here keeps
 * fileLength equal to fileBlob.length.
 */
package jes.ioc.entity.dna;

import java.math.BigDecimal;

/**
 * A system file of dna_file_ex with its description and content.
 */
public class DnaFileEx {
	private String fileKey;
	private String fileName;
	private String fileDesc;
	private String filePath;
	/**
	 * A BigDecimal rather than a primitive, so an unset length is null; callers that need a long
	 * must handle null before calling longValue.
	 */
	private BigDecimal fileLength;
	private String systemType;
	/**
	 * Dates are kept as text in whatever format the caller supplies; no parsing or ordering check
	 * happens here.
	 */
	private String issueDate;
	private String issueOrgan;
	private String acceptOrgan;
	private String ssId;
	private String lastModifyDate;
	private String lastModifyUser;
	private String v1;
	private String v2;
	private String v3;
	/**
	 * The whole content sits in memory, so a record with this field filled holds as many bytes as
	 * the file.
	 */
	private byte[] fileBlob;
	private String ssIdCN;

	public String getFileKey() {
		return fileKey;
	}

	public void setFileKey(String fileKey) {
		this.fileKey = fileKey;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileDesc() {
		return fileDesc;
	}

	public void setFileDesc(String fileDesc) {
		this.fileDesc = fileDesc;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public BigDecimal getFileLength() {
		return fileLength;
	}

	public void setFileLength(BigDecimal fileLength) {
		this.fileLength = fileLength;
	}

	public String getSystemType() {
		return systemType;
	}

	public void setSystemType(String systemType) {
		this.systemType = systemType;
	}

	public String getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(String issueDate) {
		this.issueDate = issueDate;
	}

	public String getIssueOrgan() {
		return issueOrgan;
	}

	public void setIssueOrgan(String issueOrgan) {
		this.issueOrgan = issueOrgan;
	}

	public String getAcceptOrgan() {
		return acceptOrgan;
	}

	public void setAcceptOrgan(String acceptOrgan) {
		this.acceptOrgan = acceptOrgan;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getLastModifyDate() {
		return lastModifyDate;
	}

	public void setLastModifyDate(String lastModifyDate) {
		this.lastModifyDate = lastModifyDate;
	}

	public String getLastModifyUser() {
		return lastModifyUser;
	}

	public void setLastModifyUser(String lastModifyUser) {
		this.lastModifyUser = lastModifyUser;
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

	/**
	 * Returns the held array itself, so writes into the returned array change this record's
	 * content.
	 */
	public byte[] getFileBlob() {
		return fileBlob;
	}

	/**
	 * Keeps the caller's array without copying; later changes the caller makes to it show up here.
	 */
	public void setFileBlob(byte[] fileBlob) {
		this.fileBlob = fileBlob;
	}

	public String getSsIdCN() {
		return ssIdCN;
	}

	public void setSsIdCN(String ssIdCN) {
		this.ssIdCN = ssIdCN;
	}
}
