/*
 * Maps logical type names to DB2 types: VARCHAR and NVARCHAR to VARCHAR, NUMBER to DECIMAL, and
 * unmatched names to CHAR. A null name throws.
 */
package jes.dna.db.matedata;

public class DB2Importer extends AbstractImporter {
    @Override
    public String getStandardFieldType(String logictype) {
        if (logictype.equals("VARCHAR") || logictype.equals("NVARCHAR"))
            return "VARCHAR";
        else if (logictype.equals("NUMBER"))
            return "DECIMAL";
        else if (logictype.equals("BLOB"))
            return "BLOB";
        else if (logictype.equals("CLOB"))
            return "CLOB";
        else
            return "CHAR";
    }
}
