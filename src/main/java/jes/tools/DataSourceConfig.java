package jes.tools;

/**
 * The settings of a JDBC connection pool, named as the pool's own properties so that they can be
 * copied into it.
 */
public class DataSourceConfig {
	/**
	 * The values are kept as given and never checked, so a null URL or a maxIdle above maxActive
	 * passes through unchanged.
	 */
	private final String driverClassName;
	private final String url;
	private final String username;
	private final String password;
	private final int maxIdle;
	private final int maxActive;

	public DataSourceConfig(String driverClassName, String url, String username, String password, int maxIdle,
			int maxActive) {
		this.driverClassName = driverClassName;
		this.url = url;
		this.username = username;
		this.password = password;
		this.maxIdle = maxIdle;
		this.maxActive = maxActive;
	}

	public String getDriverClassName() {
		return driverClassName;
	}

	public String getUrl() {
		return url;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public int getMaxIdle() {
		return maxIdle;
	}

	public int getMaxActive() {
		return maxActive;
	}
}
