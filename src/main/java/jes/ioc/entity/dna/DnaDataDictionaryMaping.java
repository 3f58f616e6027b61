/*
 * Extends the dictionary entry with the target-side key, SS id and dictionary type of a mapping.
 */
package jes.ioc.entity.dna;

public class DnaDataDictionaryMaping extends DnaDataDictionary{
   
	/**
	 * Shadows the parent's private jesDictKey. Both overridden accessors below use this copy, so
	 * the parent's copy is never written.
	 */
	private String jesDictKey;
	
	private String jesSsId;
	
	private String jesDictType;


	@Override
	public String getJesDictKey() {
		return jesDictKey;
	}

	@Override
	public void setJesDictKey(String jesDictKey) {
		this.jesDictKey = jesDictKey;
	}

	public String getJesSsId() {
		return jesSsId;
	}

	public void setJesSsId(String jesSsId) {
		this.jesSsId = jesSsId;
	}

	public String getJesDictType() {
		return jesDictType;
	}

	public void setJesDictType(String jesDictType) {
		this.jesDictType = jesDictType;
	}
	
	
}
