/*
 * Table structure entity extended with four long text columns: operation content and IT, business
 * and BA remarks. These live only in this subclass, so a plain DnaTableInfo instance does not
 * carry them.
 */
package jes.ioc.entity.dna;

/**
 * dna_table_info 表结构实体带blob字段
 */
public class DnaTableInfoWithBLOBs extends DnaTableInfo {
    private String operContent;

    private String itRemark;

    private String busRemark;

    private String baRemark;

    public String getOperContent() {
        return operContent;
    }

    public void setOperContent(String operContent) {
        this.operContent = operContent;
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
