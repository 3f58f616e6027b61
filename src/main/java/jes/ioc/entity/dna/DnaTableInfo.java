/*
 * Holds one table's descriptive attributes as mutable String fields with plain getters and
 * setters, on top of whatever DnaTableInfoKey declares. Because it extends that type, an instance
 * can be passed wherever a DnaTableInfoKey is expected. Every field declared here starts null, and
 * setters store values exactly as given. No method here derives one field from another, and this
 * class declares no equals or hashCode of its own.
 */
package jes.ioc.entity.dna;

/**
 * A table of the data model in one version, without its long text columns (dna_table_info).
 */
public class DnaTableInfo extends DnaTableInfoKey {
	private String tableDescription;
	/**
	 * status and tableStatus are separate fields; setting one never changes the other.
	 */
	private String status;
	private String datasource;
	private String tableLayer;
	private String tableOrigin;
	private String tableStatus;
	private String supplyMode;
	private String supplyAbility;
	private String caliber;
	private String etlSystem;
	private String storageFreq;
	/**
	 * storageFreq and storageType are independent Strings; nothing here limits them to a fixed set
	 * of values.
	 */
	private String storageType;
	private String itUser;
	private String bussUser;
	private String baUser;
	/**
	 * faceTime, startTime and endTime are plain Strings with no parsing. Their format, and whether
	 * startTime comes before endTime, depend entirely on what callers store.
	 */
	private String faceTime;
	private String startTime;
	private String endTime;
	private String faceStatus;
	/**
	 * isDoubt is a String, not a boolean, so any flag text is accepted and a missing one stays
	 * null.
	 */
	private String isDoubt;
	/**
	 * ssId and busSsId are stored independently; setting one leaves the other as it was.
	 */
	private String ssId;
	private String busSsId;
	private String busTableName;
	/**
	 * lostContent is stored as given, with no length limit applied in this class.
	 */
	private String lostContent;
	/**
	 * operDateTime is likewise a String, so it carries whatever text the caller sets, with no time
	 * zone or format applied here.
	 */
	private String operDateTime;
	/**
	 * v1 through v9 are nine interchangeable String slots with identical accessors; this class
	 * gives them no meaning or order of its own.
	 */
	private String v1;
	private String v2;
	private String v3;
	private String v4;
	private String v5;
	private String v6;
	private String v7;
	private String v8;
	private String v9;
	/**
	 * tableLayerCN, storageFreqCN and supplyAbilityCN sit beside tableLayer, storageFreq and
	 * supplyAbility but are set separately. For example, changing tableLayer leaves tableLayerCN
	 * unchanged, so a caller that updates one must update its partner to keep them consistent.
	 */
	private String tableLayerCN;
	private String storageFreqCN;
	private String supplyAbilityCN;

	public String getTableDescription() {
		return tableDescription;
	}

	public void setTableDescription(String tableDescription) {
		this.tableDescription = tableDescription;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public String getTableLayer() {
		return tableLayer;
	}

	public void setTableLayer(String tableLayer) {
		this.tableLayer = tableLayer;
	}

	public String getTableOrigin() {
		return tableOrigin;
	}

	public void setTableOrigin(String tableOrigin) {
		this.tableOrigin = tableOrigin;
	}

	public String getTableStatus() {
		return tableStatus;
	}

	public void setTableStatus(String tableStatus) {
		this.tableStatus = tableStatus;
	}

	public String getSupplyMode() {
		return supplyMode;
	}

	public void setSupplyMode(String supplyMode) {
		this.supplyMode = supplyMode;
	}

	public String getSupplyAbility() {
		return supplyAbility;
	}

	public void setSupplyAbility(String supplyAbility) {
		this.supplyAbility = supplyAbility;
	}

	public String getCaliber() {
		return caliber;
	}

	public void setCaliber(String caliber) {
		this.caliber = caliber;
	}

	public String getEtlSystem() {
		return etlSystem;
	}

	public void setEtlSystem(String etlSystem) {
		this.etlSystem = etlSystem;
	}

	public String getStorageFreq() {
		return storageFreq;
	}

	public void setStorageFreq(String storageFreq) {
		this.storageFreq = storageFreq;
	}

	public String getStorageType() {
		return storageType;
	}

	public void setStorageType(String storageType) {
		this.storageType = storageType;
	}

	public String getItUser() {
		return itUser;
	}

	public void setItUser(String itUser) {
		this.itUser = itUser;
	}

	public String getBussUser() {
		return bussUser;
	}

	public void setBussUser(String bussUser) {
		this.bussUser = bussUser;
	}

	public String getBaUser() {
		return baUser;
	}

	public void setBaUser(String baUser) {
		this.baUser = baUser;
	}

	public String getFaceTime() {
		return faceTime;
	}

	public void setFaceTime(String faceTime) {
		this.faceTime = faceTime;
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

	public String getFaceStatus() {
		return faceStatus;
	}

	public void setFaceStatus(String faceStatus) {
		this.faceStatus = faceStatus;
	}

	public String getIsDoubt() {
		return isDoubt;
	}

	public void setIsDoubt(String isDoubt) {
		this.isDoubt = isDoubt;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getBusSsId() {
		return busSsId;
	}

	public void setBusSsId(String busSsId) {
		this.busSsId = busSsId;
	}

	public String getBusTableName() {
		return busTableName;
	}

	public void setBusTableName(String busTableName) {
		this.busTableName = busTableName;
	}

	public String getLostContent() {
		return lostContent;
	}

	public void setLostContent(String lostContent) {
		this.lostContent = lostContent;
	}

	public String getOperDateTime() {
		return operDateTime;
	}

	public void setOperDateTime(String operDateTime) {
		this.operDateTime = operDateTime;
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

	public String getTableLayerCN() {
		return tableLayerCN;
	}

	public void setTableLayerCN(String tableLayerCN) {
		this.tableLayerCN = tableLayerCN;
	}

	public String getStorageFreqCN() {
		return storageFreqCN;
	}

	public void setStorageFreqCN(String storageFreqCN) {
		this.storageFreqCN = storageFreqCN;
	}

	public String getSupplyAbilityCN() {
		return supplyAbilityCN;
	}

	public void setSupplyAbilityCN(String supplyAbilityCN) {
		this.supplyAbilityCN = supplyAbilityCN;
	}
}
