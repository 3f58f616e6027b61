/*
 * Maps logical types to MySQL names: NUMBER to DECIMAL, BLOB to LONGBLOB, CLOB unchanged, and
 * unmatched names to CHAR.
 */
package jes.dna.db.matedata;

public class MysqlImporter extends AbstractImporter {
	@Override
	public String getStandardFieldType(String logictype) {
		if (logictype.equals("VARCHAR") || logictype.equals("NVARCHAR"))
			return "VARCHAR";
		else if (logictype.equals("NUMBER"))
			return "DECIMAL";
		else if (logictype.equals("BLOB"))
			return "LONGBLOB";
		else if (logictype.equals("CLOB"))
			return "CLOB";
		else
			return "CHAR";
	}

}
