package jes.pub.entity;

/**
 * Key of a framework dictionary entry (jes_dictionary): its type and key.
 */
public class DictionaryKey {
	/**
	 * Keys are told apart only within a type, so the pair of type and key names an entry.
	 */
	private String dictType;
	private String dictKey;

	public String getDictType() {
		return dictType;
	}

	public void setDictType(String dictType) {
		this.dictType = dictType;
	}

	public String getDictKey() {
		return dictKey;
	}

	public void setDictKey(String dictKey) {
		this.dictKey = dictKey;
	}
}
