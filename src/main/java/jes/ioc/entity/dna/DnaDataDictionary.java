/*
 * Extends DnaDataDictionaryKey with a dictionary value, two descriptions, three spare columns v1
 * to v3, and mapping fields. All fields are plain strings stored as set.
 */
package jes.ioc.entity.dna;

public class DnaDataDictionary  extends DnaDataDictionaryKey{
    private String dictValue;

    private String systemDesc1;

    private String innerDesc2;

    private String v1;

    private String v2;

    private String v3;
    
    private String busSsId;
    
    /**
     * DnaDataDictionaryMaping declares its own field of the same name and overrides the accessors,
     * so for those instances this field stays null and is never read.
     */
    private String jesDictKey;
    
    /**
     * Kept alongside the inherited key fields, so a caller can hold a previous key value next to
     * the current one.
     */
    private String oldKey;
    

    public String getDictValue() {
        return dictValue;
    }

    public void setDictValue(String dictValue) {
        this.dictValue = dictValue;
    }

    public String getSystemDesc1() {
        return systemDesc1;
    }

    public void setSystemDesc1(String systemDesc1) {
        this.systemDesc1 = systemDesc1;
    }

    public String getInnerDesc2() {
        return innerDesc2;
    }

    public void setInnerDesc2(String innerDesc2) {
        this.innerDesc2 = innerDesc2;
    }

    public String getV1() {
        return v1;
    }

    public void setV1(String v1) {
        this.v1 = v1;
    }

    public String getV2() {
        return v2;
    }

    public void setV2(String v2) {
        this.v2 = v2;
    }

    public String getV3() {
        return v3;
    }

    public void setV3(String v3) {
        this.v3 = v3;
    }

	public String getBusSsId() {
		return busSsId;
	}

	public void setBusSsId(String busSsId) {
		this.busSsId = busSsId;
	}

	public String getJesDictKey() {
		return jesDictKey;
	}

	public void setJesDictKey(String jesDictKey) {
		this.jesDictKey = jesDictKey;
	}

	public String getOldKey() {
		return oldKey;
	}

	public void setOldKey(String oldKey) {
		this.oldKey = oldKey;
	}
}
