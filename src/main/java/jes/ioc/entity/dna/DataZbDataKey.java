/*
 * Holds the three string parts objectId, dataDate and indexId of a key. It does not override
 * equals or hashCode, so two instances with equal parts are different keys in a HashMap or
 * HashSet.
 */
package jes.ioc.entity.dna;

public class DataZbDataKey {
    private String objectId;

    private String dataDate;

    private String indexId;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getDataDate() {
        return dataDate;
    }

    public void setDataDate(String dataDate) {
        this.dataDate = dataDate;
    }

    public String getIndexId() {
        return indexId;
    }

    public void setIndexId(String indexId) {
        this.indexId = indexId;
    }
}
