/*
 * Contract for mapping a physical column type and size to a MateDBFieldType.
 */
package jes.dna.db.matedata;

/**
 * 字段转标准字段
 *
 */
public interface BaseExporter {

    public MateDBFieldType physicsToLogic(String physicsFileType, int filedSize);
     
    
}
