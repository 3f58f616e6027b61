/*
 * Contract for a calculation that fills one index for one data date.
 */
package jes.ioc.s.dna;

public interface IIndexCalcService {
	public void calc(String indexId,String dataDate);
}
