/*
 * Describes one table index: its columns keyed by Integer, whether it is unique, and a sort
 * direction string.
 */
package jes.ioc.entity.dna;

import java.util.Map;

public class TableIndex {
    private Map<Integer, String> columnMap;
    /**
     * A boolean field defaults to false, so an index counts as non-unique until setUnique(true) is
     * called; as a bean property it is named unique.
     */
    private boolean isUnique;
    private String ascOrDesc;
    public String getAscOrDesc() {
        return ascOrDesc;
    }
    public void setAscOrDesc(String ascOrDesc) {
        this.ascOrDesc = ascOrDesc;
    }
    public boolean isUnique() {
        return isUnique;
    }
    public void setUnique(boolean isUnique) {
        this.isUnique = isUnique;
    }
    public Map<Integer, String> getColumnMap() {
        return columnMap;
    }
    public void setColumnMap(Map<Integer, String> columnMap) {
        this.columnMap = columnMap;
    }
}
