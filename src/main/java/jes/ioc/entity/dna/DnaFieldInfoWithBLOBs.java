/*
 * Adds eight free-text String fields to DnaFieldInfo, in It and Bus pairs for mapping, check and
 * remark, plus operContent and baRemark.
 */
package jes.ioc.entity.dna;

public class DnaFieldInfoWithBLOBs extends DnaFieldInfo {
    /**
     * Each field in this class holds a whole text value in memory as a String, with no size limit
     * or truncation here.
     */
    private String operContent;

    /**
     * The It and Bus fields pair up so each side keeps its own mapping, check and remark; setting
     * one leaves its partner untouched.
     */
    private String itMapping;

    private String busMapping;

    private String itCheck;

    private String busCheck;

    private String itRemark;

    private String busRemark;

    /**
     * Set independently of the It and Bus remarks.
     */
    private String baRemark;

    public String getOperContent() {
        return operContent;
    }

    public void setOperContent(String operContent) {
        this.operContent = operContent;
    }

    public String getItMapping() {
        return itMapping;
    }

    public void setItMapping(String itMapping) {
        this.itMapping = itMapping;
    }

    public String getBusMapping() {
        return busMapping;
    }

    public void setBusMapping(String busMapping) {
        this.busMapping = busMapping;
    }

    public String getItCheck() {
        return itCheck;
    }

    public void setItCheck(String itCheck) {
        this.itCheck = itCheck;
    }

    public String getBusCheck() {
        return busCheck;
    }

    public void setBusCheck(String busCheck) {
        this.busCheck = busCheck;
    }

    public String getItRemark() {
        return itRemark;
    }

    public void setItRemark(String itRemark) {
        this.itRemark = itRemark;
    }

    public String getBusRemark() {
        return busRemark;
    }

    public void setBusRemark(String busRemark) {
        this.busRemark = busRemark;
    }

    public String getBaRemark() {
        return baRemark;
    }

    public void setBaRemark(String baRemark) {
        this.baRemark = baRemark;
    }
}
