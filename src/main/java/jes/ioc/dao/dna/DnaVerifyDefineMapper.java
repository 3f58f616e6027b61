/*
 * Declares no members; it only inherits the DnaVerifyDefineMapperDao statements.
 */
package jes.ioc.dao.dna;

public interface DnaVerifyDefineMapper extends DnaVerifyDefineMapperDao {

}
