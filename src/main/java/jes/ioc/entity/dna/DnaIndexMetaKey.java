/*
 * Key pair of meta type and object name; DnaIndexMeta extends it, so a key on its own and a full
 * row share these two fields.
 */
package jes.ioc.entity.dna;

public class DnaIndexMetaKey {
    private String metaType;

    private String objectName;

    public String getMetaType() {
        return metaType;
    }

    public void setMetaType(String metaType) {
        this.metaType = metaType;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }
}
