/*
 * Links a bank table and a template id to two field values, fieldR1 and fieldR2, as a plain bean.
 */
package jes.ioc.entity.dna;

public class DnaFieldRelationship {
    private String bankTable;

    private String templateId;

    /**
     * The two fields are stored independently; nothing here orders them or checks that they
     * differ.
     */
    private String fieldR1;

    private String fieldR2;

    public String getBankTable() {
        return bankTable;
    }

    public void setBankTable(String bankTable) {
        this.bankTable = bankTable;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getFieldR1() {
        return fieldR1;
    }

    public void setFieldR1(String fieldR1) {
        this.fieldR1 = fieldR1;
    }

    public String getFieldR2() {
        return fieldR2;
    }

    public void setFieldR2(String fieldR2) {
        this.fieldR2 = fieldR2;
    }
}
