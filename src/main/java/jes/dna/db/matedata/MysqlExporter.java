/*
 * Maps MySQL column types to logical types. VARCHAR and multi-character CHAR become NVARCHAR, any
 * name ending in BLOB becomes BLOB, TEXT or LONGTEXT becomes CLOB, and anything else becomes CHAR.
 */
package jes.dna.db.matedata;

public class MysqlExporter extends AbstractExporter {
	@Override
	public MateDBFieldType physicsToLogic(String physicsFileType, int filedSize) {

		if ("VARCHAR".equals(physicsFileType) || ("CHAR".equals(physicsFileType) && filedSize > 1))
			return MateDBFieldType.NVARCHAR;
		else if ("DECIMAL".equals(physicsFileType))
			return MateDBFieldType.NUMBER;
		else if (physicsFileType.endsWith("BLOB"))
			return MateDBFieldType.BLOB;
		else if ("TEXT".equals(physicsFileType) || "LONGTEXT".equals(physicsFileType))
			return MateDBFieldType.CLOB;
		else
			return MateDBFieldType.CHAR;
	}

}
