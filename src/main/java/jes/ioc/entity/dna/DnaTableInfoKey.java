/*
 * Key of the table structure table: a table name plus a version id, so the same table name can
 * appear once per version.
 */
package jes.ioc.entity.dna;

/**
 * dna_table_info 表结构实体
 */
public class DnaTableInfoKey {
    private String tableName;

    private String versionId;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }
}
