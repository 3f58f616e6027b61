/*
 * Holds one index definition as a flat set of properties, nearly all strings, with no logic beyond
 * getters and setters. Dates, flags and numeric settings all arrive as text, so parsing,
 * validation and defaults are left to callers; the one numeric field, valueNumbers, is a boxed
 * Short. With no equals or hashCode override, two definitions with the same indexCode are distinct
 * objects to collections.
 */
package jes.ioc.entity.dna;

/**
 * An index definition of jes_index_info.
 */
public class DnaIndexInfo {
	/**
	 * indexCode and parentCode are plain strings; nothing here checks parentCode against indexCode
	 * or against any other definition.
	 */
	private String indexCode;
	private String indexName;
	private String parentCode;
	private String kmFlag;
	private String subjectType;
	/**
	 * Kept as text, with no set of allowed values enforced here.
	 */
	private String freq;
	private String currFlag;
	private String defaultCurr;
	/**
	 * A boxed Short, so it can be null, and unboxing it into a short or int without a check throws
	 * NullPointerException; the type also caps it at 32767.
	 */
	private Short valueNumbers;
	/**
	 * startDate and endDate are plain text; if compared as strings they only order correctly when
	 * both use the same fixed-width year-month-day layout.
	 */
	private String startDate;
	private String endDate;
	/**
	 * v0 through v9 are ten independent text slots; an unset slot is null.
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
	private String dataType;
	private String ownerDept;
	/**
	 * vEx1 to vEx5 are further text slots beside v0 to v9; nothing here links the two groups.
	 */
	private String vEx1;
	private String vEx2;
	private String vEx3;
	private String vEx4;
	private String vEx5;
	private String autoCalc;
	private String dataAttr;
	private String calcRegion;
	private String groupId;
	private String calcMethod;
	/**
	 * The property name is lastExcuteDate in both accessors, so bean-based mapping must use that
	 * exact spelling.
	 */
	private String lastExcuteDate;
	/**
	 * No length limit is applied to this text here.
	 */
	private String exceptionInfo;
	/**
	 * Ten separate properties numbered 0 to 9; each is set and read on its own, with no array or
	 * indexed accessor.
	 */
	private String dataPrecisionFormat0;
	private String dataPrecisionFormat1;
	private String dataPrecisionFormat2;
	private String dataPrecisionFormat3;
	private String dataPrecisionFormat4;
	private String dataPrecisionFormat5;
	private String dataPrecisionFormat6;
	private String dataPrecisionFormat7;
	private String dataPrecisionFormat8;
	private String dataPrecisionFormat9;
	/**
	 * Flags such as this, autoCalc and kmFlag are strings that accept any value and have no
	 * default.
	 */
	private String fillFlag;
	private String tableName;
	private String objectInfo;
	private String busType;

	public String getIndexCode() {
		return indexCode;
	}

	public void setIndexCode(String indexCode) {
		this.indexCode = indexCode;
	}

	public String getIndexName() {
		return indexName;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

	public String getParentCode() {
		return parentCode;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}

	public String getKmFlag() {
		return kmFlag;
	}

	public void setKmFlag(String kmFlag) {
		this.kmFlag = kmFlag;
	}

	public String getSubjectType() {
		return subjectType;
	}

	public void setSubjectType(String subjectType) {
		this.subjectType = subjectType;
	}

	public String getFreq() {
		return freq;
	}

	public void setFreq(String freq) {
		this.freq = freq;
	}

	public String getCurrFlag() {
		return currFlag;
	}

	public void setCurrFlag(String currFlag) {
		this.currFlag = currFlag;
	}

	public String getDefaultCurr() {
		return defaultCurr;
	}

	public void setDefaultCurr(String defaultCurr) {
		this.defaultCurr = defaultCurr;
	}

	/**
	 * Returns the boxed value as is, null included.
	 */
	public Short getValueNumbers() {
		return valueNumbers;
	}

	/**
	 * Accepts null, which clears the count; there is no range check.
	 */
	public void setValueNumbers(Short valueNumbers) {
		this.valueNumbers = valueNumbers;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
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

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getOwnerDept() {
		return ownerDept;
	}

	public void setOwnerDept(String ownerDept) {
		this.ownerDept = ownerDept;
	}

	/**
	 * With the lowercase v, JavaBeans introspection derives the property name vEx1, matching the
	 * field; a getter named getVEx1 would give VEx1 instead, because decapitalize leaves names
	 * that start with two capitals unchanged.
	 */
	public String getvEx1() {
		return vEx1;
	}

	/**
	 * Follows the same lowercase-v pattern, so setvEx1 and getvEx1 form one read-write property
	 * vEx1.
	 */
	public void setvEx1(String vEx1) {
		this.vEx1 = vEx1;
	}

	public String getvEx2() {
		return vEx2;
	}

	public void setvEx2(String vEx2) {
		this.vEx2 = vEx2;
	}

	public String getvEx3() {
		return vEx3;
	}

	public void setvEx3(String vEx3) {
		this.vEx3 = vEx3;
	}

	public String getvEx4() {
		return vEx4;
	}

	public void setvEx4(String vEx4) {
		this.vEx4 = vEx4;
	}

	public String getvEx5() {
		return vEx5;
	}

	public void setvEx5(String vEx5) {
		this.vEx5 = vEx5;
	}

	public String getAutoCalc() {
		return autoCalc;
	}

	public void setAutoCalc(String autoCalc) {
		this.autoCalc = autoCalc;
	}

	public String getDataAttr() {
		return dataAttr;
	}

	public void setDataAttr(String dataAttr) {
		this.dataAttr = dataAttr;
	}

	public String getCalcRegion() {
		return calcRegion;
	}

	public void setCalcRegion(String calcRegion) {
		this.calcRegion = calcRegion;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getCalcMethod() {
		return calcMethod;
	}

	public void setCalcMethod(String calcMethod) {
		this.calcMethod = calcMethod;
	}

	public String getLastExcuteDate() {
		return lastExcuteDate;
	}

	public void setLastExcuteDate(String lastExcuteDate) {
		this.lastExcuteDate = lastExcuteDate;
	}

	public String getExceptionInfo() {
		return exceptionInfo;
	}

	public void setExceptionInfo(String exceptionInfo) {
		this.exceptionInfo = exceptionInfo;
	}

	public String getDataPrecisionFormat0() {
		return dataPrecisionFormat0;
	}

	public void setDataPrecisionFormat0(String dataPrecisionFormat0) {
		this.dataPrecisionFormat0 = dataPrecisionFormat0;
	}

	public String getDataPrecisionFormat1() {
		return dataPrecisionFormat1;
	}

	public void setDataPrecisionFormat1(String dataPrecisionFormat1) {
		this.dataPrecisionFormat1 = dataPrecisionFormat1;
	}

	public String getDataPrecisionFormat2() {
		return dataPrecisionFormat2;
	}

	public void setDataPrecisionFormat2(String dataPrecisionFormat2) {
		this.dataPrecisionFormat2 = dataPrecisionFormat2;
	}

	public String getDataPrecisionFormat3() {
		return dataPrecisionFormat3;
	}

	public void setDataPrecisionFormat3(String dataPrecisionFormat3) {
		this.dataPrecisionFormat3 = dataPrecisionFormat3;
	}

	public String getDataPrecisionFormat4() {
		return dataPrecisionFormat4;
	}

	public void setDataPrecisionFormat4(String dataPrecisionFormat4) {
		this.dataPrecisionFormat4 = dataPrecisionFormat4;
	}

	public String getDataPrecisionFormat5() {
		return dataPrecisionFormat5;
	}

	public void setDataPrecisionFormat5(String dataPrecisionFormat5) {
		this.dataPrecisionFormat5 = dataPrecisionFormat5;
	}

	public String getDataPrecisionFormat6() {
		return dataPrecisionFormat6;
	}

	public void setDataPrecisionFormat6(String dataPrecisionFormat6) {
		this.dataPrecisionFormat6 = dataPrecisionFormat6;
	}

	public String getDataPrecisionFormat7() {
		return dataPrecisionFormat7;
	}

	public void setDataPrecisionFormat7(String dataPrecisionFormat7) {
		this.dataPrecisionFormat7 = dataPrecisionFormat7;
	}

	public String getDataPrecisionFormat8() {
		return dataPrecisionFormat8;
	}

	public void setDataPrecisionFormat8(String dataPrecisionFormat8) {
		this.dataPrecisionFormat8 = dataPrecisionFormat8;
	}

	public String getDataPrecisionFormat9() {
		return dataPrecisionFormat9;
	}

	public void setDataPrecisionFormat9(String dataPrecisionFormat9) {
		this.dataPrecisionFormat9 = dataPrecisionFormat9;
	}

	public String getFillFlag() {
		return fillFlag;
	}

	public void setFillFlag(String fillFlag) {
		this.fillFlag = fillFlag;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getObjectInfo() {
		return objectInfo;
	}

	public void setObjectInfo(String objectInfo) {
		this.objectInfo = objectInfo;
	}

	public String getBusType() {
		return busType;
	}

	public void setBusType(String busType) {
		this.busType = busType;
	}
}
