package jes.ioc.entity.dna;

/**
 * Key of a dna_data_dictionary entry: dictionary key and type.
 */
public class DnaDataDictionaryKey {
	/**
	 * No equals or hashCode: an equal key and type still give distinct map keys.
	 */
	private String dictKey;
	private String dictType;

	public String getDictKey() {
		return dictKey;
	}

	public void setDictKey(String dictKey) {
		this.dictKey = dictKey;
	}

	public String getDictType() {
		return dictType;
	}

	public void setDictType(String dictType) {
		this.dictType = dictType;
	}
}
