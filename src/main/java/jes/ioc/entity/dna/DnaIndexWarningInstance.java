/*
 * One warning result row: which plan and index raised it, for which object and data date, its
 * warning flag, handling and sending status and a note. The no-argument constructor suits
 * setter-based filling, while the eight-argument constructor lets subclasses such as
 * DnaIndexWarningPlanInstanceView fill the identifying fields in one call.
 */
package jes.ioc.entity.dna;

import java.math.BigDecimal;

/**
 * dna_index_warning_instance 指标预警结果表实体
 */
public class DnaIndexWarningInstance {
    /**
     * The property is named wanringId, with getWanringId and setWanringId, so bean mappings must
     * refer to it by that name.
     */
    private String wanringId;
    private String planId;
    private String indexId;
    private String objectId;
    private String dataDate;
    private String warningFlag;
    private String dealStatus; //0+未处理 1+处理完成
    private String sendStatus; // 0 + 未发送 1+已发送
    private String warningInfo; // 备注

    public String getWanringId() {
        return wanringId;
    }

    public void setWanringId(String wanringId) {
        this.wanringId = wanringId;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getIndexId() {
        return indexId;
    }

    public void setIndexId(String indexId) {
        this.indexId = indexId;
    }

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

    public String getWarningFlag() {
        return warningFlag;
    }

    public void setWarningFlag(String warningFlag) {
        this.warningFlag = warningFlag;
    }

    public String getDealStatus() {
        return dealStatus;
    }

    public void setDealStatus(String dealStatus) {
        this.dealStatus = dealStatus;
    }

    public String getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(String sendStatus) {
        this.sendStatus = sendStatus;
    }

    public String getWarningInfo() {
        return warningInfo;
    }

    public void setWarningInfo(String warningInfo) {
        this.warningInfo = warningInfo;
    }

    public DnaIndexWarningInstance() {
    }

    /**
     * Sets id, plan, index, object, data date, flag and note; dealStatus and sendStatus stay null,
     * so a newly built instance holds neither 0 nor 1 for them until a setter is called.
     */
    public DnaIndexWarningInstance(String wanringId, String planId, String indexId, String objectId, String dataDate, BigDecimal warningValue, String warningFlag, String warningInfo) {
        this.wanringId = wanringId;
        this.planId = planId;
        this.indexId = indexId;
        this.objectId = objectId;
        this.dataDate = dataDate;

        this.warningFlag = warningFlag;
        this.warningInfo = warningInfo;
    }
}
