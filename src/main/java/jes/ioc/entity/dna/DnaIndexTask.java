/*
 * Index calculation task row that inherits subject id, data date and frequency id from
 * DnaIndexTaskKey and adds a start date, a fill flag and the posting user.
 */
package jes.ioc.entity.dna;

/**
 * dna_index_task 指标计算任务表实体
 */
public class DnaIndexTask extends DnaIndexTaskKey {
    /**
     * The start date is kept as text, so any ordering or date arithmetic needs parsing by the
     * caller.
     */
    private String startDate;
    private String fillFlag;
    private String postUser;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getFillFlag() {
        return fillFlag;
    }

    public void setFillFlag(String fillFlag) {
        this.fillFlag = fillFlag;
    }

    public String getPostUser() {
        return postUser;
    }

    public void setPostUser(String postUser) {
        this.postUser = postUser;
    }
}
