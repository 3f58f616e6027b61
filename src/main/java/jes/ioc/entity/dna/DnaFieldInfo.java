/*
 * Extends the field key with a column's descriptive attributes, nearly all held as strings, and
 * defines equality on table name and field name alone. Because versionId and every other attribute
 * are left out, two records of one column taken from different versions are equal and share a hash
 * code.
 */
package jes.ioc.entity.dna;

import java.util.Objects;

/**
 * A column of the data model in one version, without its long text columns (dna_field_info).
 */
public class DnaFieldInfo extends DnaFieldInfoKey {
	private String fieldDescription;
	private String fieldType;
	private String fieldKey;
	/**
	 * Free text here; unlike Field.getNullable, no numeric code is enforced on it.
	 */
	private String fieldIsnull;
	/**
	 * maxLength, maxDigit and ordinalPosition are strings, so numeric use needs Integer.parseInt
	 * or similar, which throws NumberFormatException on null or non-digits; compared as strings,
	 * "10" sorts before "2".
	 */
	private String maxLength;
	private String maxDigit;
	private String ordinalPosition;
	private String handworkFlag;
	private String fieldFrom;
	private String etlSystem;
	private String supplyAbility;
	private String dictItem;
	private String itUser;
	private String busUser;
	private String baUser;
	private String faceTime;
	private String faceStatus;
	private String isDoubt;
	private String isLost;
	private String ssId;
	private String busSsId;
	private String busTableName;
	private String busFieldName;
	private String busFieldEtlType;
	private String ruleId;
	/**
	 * Stored exactly as given; no format or time zone is applied.
	 */
	private String operDateTime;
	/**
	 * The slots start at v1; unlike DnaDictMapping and DataZbData there is no v0 here.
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
	 * fieldTypeAll and handworkFlagCN are not linked to fieldType or handworkFlag inside this
	 * class; setting one does not update the other.
	 */
	private String fieldTypeAll;
	private String handworkFlagCN;

	public String getFieldDescription() {
		return fieldDescription;
	}

	public void setFieldDescription(String fieldDescription) {
		this.fieldDescription = fieldDescription;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	public String getFieldIsnull() {
		return fieldIsnull;
	}

	public void setFieldIsnull(String fieldIsnull) {
		this.fieldIsnull = fieldIsnull;
	}

	public String getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(String maxLength) {
		this.maxLength = maxLength;
	}

	public String getMaxDigit() {
		return maxDigit;
	}

	public void setMaxDigit(String maxDigit) {
		this.maxDigit = maxDigit;
	}

	public String getOrdinalPosition() {
		return ordinalPosition;
	}

	public void setOrdinalPosition(String ordinalPosition) {
		this.ordinalPosition = ordinalPosition;
	}

	public String getHandworkFlag() {
		return handworkFlag;
	}

	public void setHandworkFlag(String handworkFlag) {
		this.handworkFlag = handworkFlag;
	}

	public String getFieldFrom() {
		return fieldFrom;
	}

	public void setFieldFrom(String fieldFrom) {
		this.fieldFrom = fieldFrom;
	}

	public String getEtlSystem() {
		return etlSystem;
	}

	public void setEtlSystem(String etlSystem) {
		this.etlSystem = etlSystem;
	}

	public String getSupplyAbility() {
		return supplyAbility;
	}

	public void setSupplyAbility(String supplyAbility) {
		this.supplyAbility = supplyAbility;
	}

	public String getDictItem() {
		return dictItem;
	}

	public void setDictItem(String dictItem) {
		this.dictItem = dictItem;
	}

	public String getItUser() {
		return itUser;
	}

	public void setItUser(String itUser) {
		this.itUser = itUser;
	}

	public String getBusUser() {
		return busUser;
	}

	public void setBusUser(String busUser) {
		this.busUser = busUser;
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

	public String getIsLost() {
		return isLost;
	}

	public void setIsLost(String isLost) {
		this.isLost = isLost;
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

	public String getBusFieldName() {
		return busFieldName;
	}

	public void setBusFieldName(String busFieldName) {
		this.busFieldName = busFieldName;
	}

	public String getBusFieldEtlType() {
		return busFieldEtlType;
	}

	public void setBusFieldEtlType(String busFieldEtlType) {
		this.busFieldEtlType = busFieldEtlType;
	}

	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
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

	public String getFieldTypeAll() {
		return fieldTypeAll;
	}

	public void setFieldTypeAll(String fieldTypeAll) {
		this.fieldTypeAll = fieldTypeAll;
	}

	public String getHandworkFlagCN() {
		return handworkFlagCN;
	}

	public void setHandworkFlagCN(String handworkFlagCN) {
		this.handworkFlagCN = handworkFlagCN;
	}

	/**
	 * The same column of the same table, whatever the version, so two versions of a field match
	 * and new columns can be told from stored ones.
	 */
	@Override
	public boolean equals(Object o) {
		// instanceof rejects null and any object that is not a DnaFieldInfo, including a plain
		// DnaFieldInfoKey with the same table and field names, so comparing against a bare key
		// returns false.
		if (!(o instanceof DnaFieldInfo)) {
			return false;
		}
		DnaFieldInfo f = (DnaFieldInfo) o;
		// Objects.equals treats two nulls as equal, so two records with neither name set compare
		// equal; with table T and field F on both sides, version 1 against version 2 still gives
		// true.
		return Objects.equals(getTableName(), f.getTableName()) && Objects.equals(getFieldName(), f.getFieldName());
	}

	/**
	 * Built from exactly the two values equals reads, so equal records hash alike; with both names
	 * null, Objects.hash(null, null) gives 31 * (31 * 1 + 0) + 0 = 961.
	 */
	@Override
	public int hashCode() {
		// Changing the table or field name of a record already held in a HashSet, or used as a
		// HashMap key, changes this hash and later lookups miss it; set both names before
		// inserting.
		return Objects.hash(getTableName(), getFieldName());
	}
}
