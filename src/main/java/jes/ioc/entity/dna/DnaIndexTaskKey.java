/*
 * Key of the index calculation task table, made of subject id, data date and frequency id;
 * DnaIndexTask extends it with the non-key columns.
 */
package jes.ioc.entity.dna;

/**
 * dna_index_task 指标计算任务表实体
 */
public class DnaIndexTaskKey {
    private String subjectId;
    /**
     * Held as a string rather than a date type, so its format is whatever the caller stores.
     */
    private String dataDate;
    private String freqId;

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getDataDate() {
        return dataDate;
    }

    public void setDataDate(String dataDate) {
        this.dataDate = dataDate;
    }

    public String getFreqId() {
        return freqId;
    }

    public void setFreqId(String freqId) {
        this.freqId = freqId;
    }
}
