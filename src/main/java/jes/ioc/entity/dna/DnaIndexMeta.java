/*
 * Adds an object SQL text and a resource id to the inherited meta type and object name, so one
 * object carries both the key pair and its values.
 */
package jes.ioc.entity.dna;

public class DnaIndexMeta extends DnaIndexMetaKey {
    private String objectSql;

    private String resId;

    public String getObjectSql() {
        return objectSql;
    }

    public void setObjectSql(String objectSql) {
        this.objectSql = objectSql;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }
}
