/*
 * Declares no members; it only inherits the DnaVerifyLogMapperDao statements.
 */
package jes.ioc.dao.dna;

public interface DnaVerifyLogMapper extends DnaVerifyLogMapperDao {

}
