/*
 * Holds the three business-side strings, SS id, dictionary type and dictionary key, that identify
 * a dictionary mapping. Without equals or hashCode overrides, two instances compare by identity.
 */
package jes.ioc.entity.dna;

public class DnaDictMappingKey {
    private String busSsId;

    private String busDictType;

    private String busDictKey;

    public String getBusSsId() {
        return busSsId;
    }

    public void setBusSsId(String busSsId) {
        this.busSsId = busSsId;
    }

    public String getBusDictType() {
        return busDictType;
    }

    public void setBusDictType(String busDictType) {
        this.busDictType = busDictType;
    }

    public String getBusDictKey() {
        return busDictKey;
    }

    public void setBusDictKey(String busDictKey) {
        this.busDictKey = busDictKey;
    }
}
