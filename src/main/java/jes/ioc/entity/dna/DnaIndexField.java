/*
 * Adds two ordering strings, descend and ascOrDesc, to DnaIndexFieldKey; nothing keeps the two
 * consistent.
 */
package jes.ioc.entity.dna;

public class DnaIndexField extends DnaIndexFieldKey {
    private String descend;

    private String ascOrDesc;

    public String getDescend() {
        return descend;
    }

    public void setDescend(String descend) {
        this.descend = descend;
    }

    public String getAscOrDesc() {
        return ascOrDesc;
    }

    public void setAscOrDesc(String ascOrDesc) {
        this.ascOrDesc = ascOrDesc;
    }
}
