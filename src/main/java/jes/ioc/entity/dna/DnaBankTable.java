/*
 * Pairs a system table id with its name as a plain two-field bean.
 */
package jes.ioc.entity.dna;

public class DnaBankTable {
    private String systemtableId;

    private String systemtableName;

    public String getSystemtableId() {
        return systemtableId;
    }

    public void setSystemtableId(String systemtableId) {
        this.systemtableId = systemtableId;
    }

    public String getSystemtableName() {
        return systemtableName;
    }

    public void setSystemtableName(String systemtableName) {
        this.systemtableName = systemtableName;
    }
}
