/*
 * Maps SQL Server column types to logical types. VARCHAR, and NCHAR longer than one, become
 * VARCHAR; NVARCHAR stays NVARCHAR; NUMERIC becomes NUMBER; VARBINARY becomes BLOB; TEXT becomes
 * CLOB. Everything else becomes CHAR.
 */
package jes.dna.db.matedata;

public class SqlserverExporter extends AbstractExporter{

	@Override
	public MateDBFieldType physicsToLogic(String physicsFileType, int filedSize) {
		if("VARCHAR".equals(physicsFileType) || ( "NCHAR".equals(physicsFileType) && filedSize > 1 ))
			return MateDBFieldType.VARCHAR;
		else if("NVARCHAR".equals(physicsFileType))
			return MateDBFieldType.NVARCHAR;
		else if("NUMERIC".equals(physicsFileType))
			return MateDBFieldType.NUMBER;
		else if("VARBINARY".equals(physicsFileType))
			return MateDBFieldType.BLOB;
		else if("TEXT".equals(physicsFileType))
			return MateDBFieldType.CLOB;
		else 
			return MateDBFieldType.CHAR;
	}

}
