/*
 * Mutable record for one index group row, holding its id, name, frequency, day and time offsets,
 * last-modifier details and an auto-registration flag. Its only logic is in the day offset getter,
 * which turns a missing value into zero.
 */
package jes.ioc.entity.dna;

/**
 * dna_index_group 指标组表实体
 */
public class DnaIndexGroup {
    private String groupId;
    private String groupName;
    private String groupFreq;
    /**
     * A nullable box type, so an unset column stays null in the field even though getDayOffset
     * hides that.
     */
    private Short dayOffset;
    private String timeOffset;
    private String midifyUser;
    private String midifyDt;
    private String autoRegFlag;


    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupFreq() {
        return groupFreq;
    }

    public void setGroupFreq(String groupFreq) {
        this.groupFreq = groupFreq;
    }

    public Short getDayOffset() {
        // A null offset is reported as 0, so a group with no stored offset and one stored as 0
        // look the same to callers; a stored 3 comes back as 3.
        return dayOffset == null?0:dayOffset;
    }

    public void setDayOffset(Short dayOffset) {
        this.dayOffset = dayOffset;
    }

    public String getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(String timeOffset) {
        this.timeOffset = timeOffset;
    }

    public String getMidifyUser() {
        return midifyUser;
    }

    public void setMidifyUser(String midifyUser) {
        this.midifyUser = midifyUser;
    }

    public String getMidifyDt() {
        return midifyDt;
    }

    public void setMidifyDt(String midifyDt) {
        this.midifyDt = midifyDt;
    }

    public String getAutoRegFlag() {
        return autoRegFlag;
    }

    public void setAutoRegFlag(String autoRegFlag) {
        this.autoRegFlag = autoRegFlag;
    }
}
