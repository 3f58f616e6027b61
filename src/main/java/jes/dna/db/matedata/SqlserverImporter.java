/*
 * Maps logical types to SQL Server names: VARCHAR and NVARCHAR to VARCHAR, NUMBER to NUMERIC, BLOB
 * to VARBINARY(MAX), CLOB to TEXT, and others to NCHAR.
 */
package jes.dna.db.matedata;

public class SqlserverImporter extends AbstractImporter {

	@Override
	public String getStandardFieldType(String logictype) {
		if (logictype.equals("VARCHAR") || logictype.equals("NVARCHAR"))
			return "VARCHAR";
		else if (logictype.equals("NUMBER"))
			return "NUMERIC";
		else if (logictype.equals("BLOB"))
			return "VARBINARY(MAX)";
		else if (logictype.equals("CLOB"))
			return "TEXT";
		else
			return "NCHAR";
	}
}
