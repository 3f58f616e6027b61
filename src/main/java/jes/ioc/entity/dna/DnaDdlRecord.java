/*
 * Records one detected difference for a table on a data date. It pairs each compared attribute
 * (type, nullability, key, default, comment) as old and new strings, and can also carry index
 * details, generated SQL text, and key and large-object maps as strings. Records can be filled
 * field by field or begun with the three-argument constructor.
 */
package jes.ioc.entity.dna;

public class DnaDdlRecord {
    private String dataDate;

    private String ssId;

    private String tableName;

    /**
     * A plain string; nothing here restricts it to the DifferenceType constants.
     */
    private String differenceType;

    private String columnName;

    /**
     * Each of the Old/New pairs from here down holds the two sides of one attribute; both stay
     * null when that attribute is not the one that differs.
     */
    private String typeOld;

    private String typeNew;

    private String nullableOld;

    private String nullableNew;

    private String keyOld;

    private String keyNew;

    private String indexName;

    private String diffIndex;

    private String defaultOld;

    private String defaultNew;

    private String commentOld;

    private String commentNew;

    /**
     * Free text, with no length limit or SQL checking done by this class.
     */
    private String sqlDetails;
    
    /**
     * Serialized as one string, so callers must agree on its format themselves.
     */
    private String keyMap;
    
    private String blobMaps;

    public String getDataDate() {
        return dataDate;
    }

    public void setDataDate(String dataDate) {
        this.dataDate = dataDate;
    }

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getDifferenceType() {
        return differenceType;
    }

    public void setDifferenceType(String differenceType) {
        this.differenceType = differenceType;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getTypeOld() {
        return typeOld;
    }

    public void setTypeOld(String typeOld) {
        this.typeOld = typeOld;
    }

    public String getTypeNew() {
        return typeNew;
    }

    public void setTypeNew(String typeNew) {
        this.typeNew = typeNew;
    }

    public String getNullableOld() {
        return nullableOld;
    }

    public void setNullableOld(String nullableOld) {
        this.nullableOld = nullableOld;
    }

    public String getNullableNew() {
        return nullableNew;
    }

    public void setNullableNew(String nullableNew) {
        this.nullableNew = nullableNew;
    }

    public String getKeyOld() {
        return keyOld;
    }

    public void setKeyOld(String keyOld) {
        this.keyOld = keyOld;
    }

    public String getKeyNew() {
        return keyNew;
    }

    public void setKeyNew(String keyNew) {
        this.keyNew = keyNew;
    }

    public String getIndexName() {
        return indexName;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public String getDiffIndex() {
        return diffIndex;
    }

    public void setDiffIndex(String diffIndex) {
        this.diffIndex = diffIndex;
    }

    public String getDefaultOld() {
        return defaultOld;
    }

    public void setDefaultOld(String defaultOld) {
        this.defaultOld = defaultOld;
    }

    public String getDefaultNew() {
        return defaultNew;
    }

    public void setDefaultNew(String defaultNew) {
        this.defaultNew = defaultNew;
    }

    public String getCommentOld() {
        return commentOld;
    }

    public void setCommentOld(String commentOld) {
        this.commentOld = commentOld;
    }

    public String getCommentNew() {
        return commentNew;
    }

    public void setCommentNew(String commentNew) {
        this.commentNew = commentNew;
    }

    public String getSqlDetails() {
        return sqlDetails;
    }

    public void setSqlDetails(String sqlDetails) {
        this.sqlDetails = sqlDetails;
    }

	public String getKeyMap() {
		return keyMap;
	}

	public void setKeyMap(String keyMap) {
		this.keyMap = keyMap;
	}

	public String getBlobMaps() {
		return blobMaps;
	}

	public void setBlobMaps(String blobMaps) {
		this.blobMaps = blobMaps;
	}
	
	/**
	 * Declaring the three-argument constructor removes Java's implicit no-argument one, so this
	 * explicit constructor keeps new DnaDdlRecord() available for reflection-based frameworks and
	 * for callers that fill fields later.
	 */
	public DnaDdlRecord() {
		super();
	}

	public DnaDdlRecord(String tableName,String differenceType,String dataDate) {
		super();
		// Uppercases the name using the default locale, so "user_info" becomes "USER_INFO". A null
		// tableName throws NullPointerException here.
		this.tableName = tableName.toUpperCase();
		this.differenceType=differenceType;
		this.dataDate=dataDate;
	}
	
}
