/*
 * Warning plan row holding its id and name, user type, calculation type, owner, object info, the
 * role that receives warning messages and a content text, with plain accessors and no validation.
 */
package jes.ioc.entity.dna;

/**
 * dna_index_warning_plan 指标预警方案表实体
 */
public class DnaIndexWarningPlan {
    private String planId;

    private String planName;

    /**
     * Every value here is text, the user type and calculation type included, so any restriction on
     * allowed codes lies with the callers rather than this class.
     */
    private String usersType;

    private String calcType;

    private String owner;

    private String objectInfo;

    private String receiveWarnMsgRole;

    private String content;

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getUsersType() {
        return usersType;
    }

    public void setUsersType(String usersType) {
        this.usersType = usersType;
    }

    public String getCalcType() {
        return calcType;
    }

    public void setCalcType(String calcType) {
        this.calcType = calcType;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getObjectInfo() {
        return objectInfo;
    }

    public void setObjectInfo(String objectInfo) {
        this.objectInfo = objectInfo;
    }

    public String getReceiveWarnMsgRole() {
        return receiveWarnMsgRole;
    }

    public void setReceiveWarnMsgRole(String receiveWarnMsgRole) {
        this.receiveWarnMsgRole = receiveWarnMsgRole;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
