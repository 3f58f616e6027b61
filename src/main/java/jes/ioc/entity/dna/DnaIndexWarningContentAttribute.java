/*
 * One content attribute of a warning plan, tying an index id and a calculation type to an object
 * range and to an upper and a lower limit.
 */
package jes.ioc.entity.dna;

/**
 * dna_index_warning_content_attribute 指标预警方案内容属性表实体
 */
public class DnaIndexWarningContentAttribute {
    private String indexCalcType;
    private String indexId;
    private String objectRange;
    /**
     * Both limits are strings, so code comparing an index value against them must convert them to
     * numbers first; either stays null until set.
     */
    private String upperLimit;
    private String lowerLimit;

    public String getIndexCalcType() {
        return indexCalcType;
    }

    public void setIndexCalcType(String indexCalcType) {
        this.indexCalcType = indexCalcType;
    }

    public String getIndexId() {
        return indexId;
    }

    public void setIndexId(String indexId) {
        this.indexId = indexId;
    }

    public String getObjectRange() {
        return objectRange;
    }

    public void setObjectRange(String objectRange) {
        this.objectRange = objectRange;
    }

    public String getUpperLimit() {
        return upperLimit;
    }

    public void setUpperLimit(String upperLimit) {
        this.upperLimit = upperLimit;
    }

    public String getLowerLimit() {
        return lowerLimit;
    }

    public void setLowerLimit(String lowerLimit) {
        this.lowerLimit = lowerLimit;
    }
}
