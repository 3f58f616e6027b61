/*
 * Maps logical types to Oracle names: VARCHAR and NVARCHAR to VARCHAR2, NUMBER, BLOB and CLOB
 * unchanged, and anything else to CHAR.
 */
package jes.dna.db.matedata;

public class OracleImporter extends AbstractImporter {

	@Override
	public String getStandardFieldType(String logictype) {
		if (logictype.equals("VARCHAR") || logictype.equals("NVARCHAR"))
			return "VARCHAR2";
		else if (logictype.equals("NUMBER"))
			return "NUMBER";
		else if (logictype.equals("BLOB"))
			return "BLOB";
		else if (logictype.equals("CLOB"))
			return "CLOB";
		else
			return "CHAR";
	}

}
