package jes.tools;

import jes.pub.runtime.DBType;

/**
 * What is known of one connected database: its product, version, URL, user and the schema the
 * catalogue queries are run against.
 */
public class DatabaseInfo {
	/**
	 * Every field starts null and is set only by its own setter. Nothing here keeps the product
	 * name or version in step with dbType.
	 */
	private DBType dbType;
	private String productName;
	private String productVersion;
	private String schema;
	private String url;
	private String userName;

	public DBType getDbType() {
		return dbType;
	}

	public void setDbType(DBType dbType) {
		this.dbType = dbType;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductVersion() {
		return productVersion;
	}

	public void setProductVersion(String productVersion) {
		this.productVersion = productVersion;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
