/*
 * Configuration of one data store: id, store type, name or URL, JDBC driver, user name and
 * password, an enable flag, a description and a database type. The class only holds these strings;
 * it neither validates them nor opens connections.
 */
package jes.ioc.entity.dna;

/**
 * title:ss_data_source 数据存储
 * SsDataSource
 */
public class SsDataSource {
    /**主键ID**/
    private String ssId;
    /**数据存储类型**/
    private String dsType;
    /**name/url**/
    private String nameOrUrl;
    /**driver 驱动**/
    private String driverName;
    /**用户名**/
    private String jdbcUsername;
    /**密码**/
    private String jdbcPassword;
    /**是否启用  N+否 Y+是**/
    private String enable;

    /**数据源描述**/
    private String dsName;

    /**
     * Kept apart from dsType; both are free text, so a store carries a storage type and a database
     * type independently.
     */
    private String dbType;

    public String getDbType() {
        return dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    public String getDsType() {
        return dsType;
    }

    public void setDsType(String dsType) {
        this.dsType = dsType;
    }

    public String getNameOrUrl() {
        return nameOrUrl;
    }

    public void setNameOrUrl(String nameOrUrl) {
        this.nameOrUrl = nameOrUrl;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getJdbcUsername() {
        return jdbcUsername;
    }

    public void setJdbcUsername(String jdbcUsername) {
        this.jdbcUsername = jdbcUsername;
    }

    public String getJdbcPassword() {
        return jdbcPassword;
    }

    public void setJdbcPassword(String jdbcPassword) {
        this.jdbcPassword = jdbcPassword;
    }

    public String getEnable() {
        return enable;
    }

    /**
     * Any string is accepted; only N and Y are described for this field, and any other value is
     * stored unchanged.
     */
    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getDsName() {
        return dsName;
    }

    public void setDsName(String dsName) {
        this.dsName = dsName;
    }
}
