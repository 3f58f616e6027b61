package jes.pub.entity;

/**
 * A framework dictionary entry (jes_dictionary): the key's display value and its subsystem.
 */
public class Dictionary extends DictionaryKey {
	private String dictValue;
	/**
	 * The owning subsystem. It is not part of the entry's key, which is the type and key inherited
	 * from DictionaryKey.
	 */
	private String ssId;

	public String getDictValue() {
		return dictValue;
	}

	public void setDictValue(String dictValue) {
		this.dictValue = dictValue;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}
}
