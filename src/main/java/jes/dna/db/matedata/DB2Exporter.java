/*
 * Maps DB2 column types to logical types. VARCHAR, and CHAR longer than one, become VARCHAR;
 * VARGRAPHIC becomes NVARCHAR; DECIMAL becomes NUMBER; BLOB and CLOB keep their names. Everything
 * else, including CHAR(1), becomes CHAR.
 */
package jes.dna.db.matedata;

public class DB2Exporter extends AbstractExporter{
    @Override
    public MateDBFieldType physicsToLogic(String physicsFileType, int filedSize) {
        if("VARCHAR".equals(physicsFileType) || ( "CHAR".equals(physicsFileType) && filedSize > 1 ))
            return MateDBFieldType.VARCHAR;
        else if("VARGRAPHIC".equals(physicsFileType))
            return MateDBFieldType.NVARCHAR;
        else if("DECIMAL".equals(physicsFileType))
            return MateDBFieldType.NUMBER;
        else if("BLOB".equals(physicsFileType))
            return MateDBFieldType.BLOB;
        else if("CLOB".equals(physicsFileType))
            return MateDBFieldType.CLOB;
        else 
            return MateDBFieldType.CHAR;
    }
}
