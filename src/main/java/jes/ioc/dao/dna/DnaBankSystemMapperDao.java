/*
 * Declares no methods, so DnaBankSystemMapper gains nothing by extending it.
 */
package jes.ioc.dao.dna;

public interface DnaBankSystemMapperDao {
   
}
