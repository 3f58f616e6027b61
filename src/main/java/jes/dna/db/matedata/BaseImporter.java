/*
 * Contract for turning a logical type name into a database column type name.
 */
package jes.dna.db.matedata;

public interface BaseImporter {
     
    public String getStandardFieldType(String logictype);
}
