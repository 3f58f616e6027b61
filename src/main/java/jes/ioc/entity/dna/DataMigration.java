/*
 * Holds one row of migration settings as a mutable bean on top of the key fields inherited from
 * DataMigrationKey. Every setter stores its argument unchanged, with no validation, trimming or
 * null checks, so the values are exactly what the caller or the mapper supplied.
 */
package jes.ioc.entity.dna;

public class DataMigration extends DataMigrationKey {
    /**
     * Kept as raw text; nothing here parses or checks it.
     */
    private String filter;

    /**
     * Boxed Integer, so null means unset; any code that sorts by this value or unboxes it must
     * handle null first.
     */
    private Integer migOrder;

    private String migDb;

    /**
     * Stored as a string with no date format enforced, so comparisons elsewhere are textual unless
     * the caller parses it.
     */
    private String editDate;

    private String disUser;

    private String disOperateFlag;

    /**
     * A string like editDate, with no date type or format check applied here.
     */
    private String disDataDate;

    private String disBankId;

    /**
     * Carries whatever text the caller sets; this class gives the value no meaning of its own.
     */
    private String disEditLock;

    private String disVerifyStatus;

    private String disDataFrom;

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public Integer getMigOrder() {
        return migOrder;
    }

    public void setMigOrder(Integer migOrder) {
        this.migOrder = migOrder;
    }

    public String getMigDb() {
        return migDb;
    }

    public void setMigDb(String migDb) {
        this.migDb = migDb;
    }

    public String getEditDate() {
        return editDate;
    }

    public void setEditDate(String editDate) {
        this.editDate = editDate;
    }

    public String getDisUser() {
        return disUser;
    }

    public void setDisUser(String disUser) {
        this.disUser = disUser;
    }

    public String getDisOperateFlag() {
        return disOperateFlag;
    }

    public void setDisOperateFlag(String disOperateFlag) {
        this.disOperateFlag = disOperateFlag;
    }

    public String getDisDataDate() {
        return disDataDate;
    }

    public void setDisDataDate(String disDataDate) {
        this.disDataDate = disDataDate;
    }

    public String getDisBankId() {
        return disBankId;
    }

    public void setDisBankId(String disBankId) {
        this.disBankId = disBankId;
    }

    public String getDisEditLock() {
        return disEditLock;
    }

    public void setDisEditLock(String disEditLock) {
        this.disEditLock = disEditLock;
    }

    public String getDisVerifyStatus() {
        return disVerifyStatus;
    }

    public void setDisVerifyStatus(String disVerifyStatus) {
        this.disVerifyStatus = disVerifyStatus;
    }

    public String getDisDataFrom() {
        return disDataFrom;
    }

    public void setDisDataFrom(String disDataFrom) {
        this.disDataFrom = disDataFrom;
    }
}
