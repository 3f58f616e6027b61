/*
 * Logical column types shared by the importers and exporters.
 */
package jes.dna.db.matedata;

public enum MateDBFieldType{
        VARCHAR,CHAR,NVARCHAR,CLOB,BLOB,NUMBER,
}
