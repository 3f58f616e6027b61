/*
 * Extends the index info entity with two extra text properties, an init type and an init
 * definition, each with plain accessors.
 */
package jes.ioc.entity.dna;

public class DnaIndexInfoExt extends DnaIndexInfo {
    private String initType;

    private String initDefine;

    public String getInitType() {
        return initType;
    }

    public void setInitType(String initType) {
        this.initType = initType;
    }

    public String getInitDefine() {
        return initDefine;
    }

    public void setInitDefine(String initDefine) {
        this.initDefine = initDefine;
    }
}
