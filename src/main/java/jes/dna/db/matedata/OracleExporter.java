/*
 * Maps Oracle column types to logical types. VARCHAR2, and CHAR longer than one, become VARCHAR;
 * NVARCHAR2 becomes NVARCHAR; DECIMAL or NUMBER becomes NUMBER; BLOB and CLOB are unchanged.
 * Everything else becomes CHAR.
 */
package jes.dna.db.matedata;

public class OracleExporter extends AbstractExporter {
	@Override
	public MateDBFieldType physicsToLogic(String physicsFileType, int filedSize) {

		if ("VARCHAR2".equals(physicsFileType) || ("CHAR".equals(physicsFileType) && filedSize > 1))
			return MateDBFieldType.VARCHAR;
		else if ("NVARCHAR2".equals(physicsFileType))
			return MateDBFieldType.NVARCHAR;
		else if ("DECIMAL".equals(physicsFileType) || "NUMBER".equals(physicsFileType))
			return MateDBFieldType.NUMBER;
		else if ("BLOB".equals(physicsFileType))
			return MateDBFieldType.BLOB;
		else if ("CLOB".equals(physicsFileType))
			return MateDBFieldType.CLOB;
		else
			return MateDBFieldType.CHAR;
	}

}
