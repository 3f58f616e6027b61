/*
 * Adds an overload that also passes a state string to the calculation.
 */
package jes.ioc.s.dna;

public interface IndexCalcService extends IIndexCalcService{

	public void calc(String indexId,String dataDate,String state);
	
}
