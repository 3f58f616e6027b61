/*
 * Extends DnaIndexCalcWaysKey with an end time, a calculation type, a description, the modifying
 * user and a calculation definition, all held as strings.
 */
package jes.ioc.entity.dna;

public class DnaIndexCalcWays extends DnaIndexCalcWaysKey {
    /**
     * A string with no time format enforced here.
     */
    private String endTime;

    private String calcType;

    private String calcDesc;

    private String modifyUser;

    /**
     * Kept as opaque text; this class neither parses nor checks it.
     */
    private String calcDefine;

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getCalcType() {
        return calcType;
    }

    public void setCalcType(String calcType) {
        this.calcType = calcType;
    }

    public String getCalcDesc() {
        return calcDesc;
    }

    public void setCalcDesc(String calcDesc) {
        this.calcDesc = calcDesc;
    }

    public String getModifyUser() {
        return modifyUser;
    }

    public void setModifyUser(String modifyUser) {
        this.modifyUser = modifyUser;
    }

    public String getCalcDefine() {
        return calcDefine;
    }

    public void setCalcDefine(String calcDefine) {
        this.calcDefine = calcDefine;
    }
}
