package jes.tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import com.alibaba.druid.pool.DruidDataSource;

import jes.utils.EncryptUtil;

/**
 * Makes the application's data source from {@code classpath:jdbc.properties} ({@code
 * jdbc.driverClassName}, {@code jdbc.url}, {@code jdbc.username}, {@code jdbc.password}, {@code
 * ds.maxIdle}, {@code ds.maxActive}, {@code jndi}), or from what is set on it after that. A value
 * may be written encrypted by {@link EncryptUtil}; one that does not decrypt is taken as it is.
 * With a JNDI name the data source is looked up, else it is a Druid pool. The application's data
 * source is one wrapper around it: each later {@link #getInstance()} points that wrapper at the
 * source of its own settings (and closes the pool it made before).
 */
public class JesDatasourceFactory {
	/**
	 * Volatile so that getUsername sees the latest value without taking the class lock. It is
	 * written only inside that lock, in getInstance.
	 */
	private static volatile String currentUsername;
	/**
	 * Shared by every factory instance: all of them hand out this one wrapper, and it is guarded
	 * by the class lock.
	 */
	private static JesDataSourceWrapper wrapper;
	private String driverClassName;
	private String url;
	private String username;
	private String password;
	/**
	 * These defaults of 8 stay in force when jdbc.properties or its ds.* keys are missing.
	 */
	private int maxIdle = 8;
	private int maxActive = 8;
	private String jndi;
	private HashMap<?, ?> properties = new HashMap<Object, Object>();

	public JesDatasourceFactory() {
		Properties p = new Properties();
		try (InputStream in = JesDatasourceFactory.class.getClassLoader().getResourceAsStream("jdbc.properties")) {
			// A missing jdbc.properties is not an error; the fields stay null until the setters
			// fill them.
			if (in != null) {
				p.load(in);
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read jdbc.properties", e);
		}
		driverClassName = p.getProperty("jdbc.driverClassName");
		url = p.getProperty("jdbc.url");
		username = p.getProperty("jdbc.username");
		password = p.getProperty("jdbc.password");
		// A non-numeric value makes the constructor throw NumberFormatException.
		maxIdle = Integer.parseInt(p.getProperty("ds.maxIdle", "" + maxIdle).trim());
		maxActive = Integer.parseInt(p.getProperty("ds.maxActive", "" + maxActive).trim());
		jndi = p.getProperty("jndi");
	}

	/** The user name of the data source made last. */
	public static String getUsername() {
		return currentUsername;
	}

	public DataSource getInstance() {
		// The new source is made outside the lock, so a slow JNDI lookup or pool set-up does not
		// hold up other callers. If it throws, the wrapper keeps its old target.
		DataSource target = makeTarget();
		synchronized (JesDatasourceFactory.class) {
			if (wrapper == null) {
				wrapper = new JesDataSourceWrapper(target);
			} else {
				DataSource old = wrapper.getTargetDataSource();
				wrapper.setTargetDataSource(target);
				// The old pool is closed only after the wrapper points at the new one, so no new
				// call reaches a closed pool.
				if (old instanceof DruidDataSource) {
					((DruidDataSource) old).close();
				}
			}
			// Stored decrypted and only after the swap, so getUsername reports the settings of the
			// source just installed.
			currentUsername = plain(username);
			return wrapper;
		}
	}

	private DataSource makeTarget() {
		if (jndi != null && !jndi.trim().isEmpty()) {
			try {
				return (DataSource) new InitialContext().lookup(jndi.trim());
			} catch (NamingException e) {
				throw new IllegalStateException("no data source under JNDI name " + jndi, e);
			}
		}
		DruidDataSource ds = new DruidDataSource();
		ds.setDriverClassName(plain(driverClassName));
		ds.setUrl(plain(url));
		ds.setUsername(plain(username));
		ds.setPassword(plain(password));
		ds.setMaxActive(maxActive);
		// Druid has no maxIdle of its own: idle connections beyond minIdle are closed.
		ds.setMinIdle(Math.min(maxIdle, maxActive));
		Properties connectProperties = new Properties();
		// Copied into a fresh Properties, so later changes to the map given to setProperties do
		// not reach the pool.
		connectProperties.putAll(properties);
		ds.setConnectProperties(connectProperties);
		return ds;
	}

	private static String plain(String value) {
		if (value == null) {
			return null;
		}
		String decrypted = EncryptUtil.decrypt(value);
		// Text that EncryptUtil cannot decrypt is used trimmed. Text that decrypts is used exactly
		// as it decrypts.
		return decrypted == null ? value.trim() : decrypted;
	}

	public void setDriverClassName(String driverClassName) {
		this.driverClassName = driverClassName;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setMaxIdle(int maxIdle) {
		this.maxIdle = maxIdle;
	}

	public void setMaxActive(int maxActive) {
		this.maxActive = maxActive;
	}

	public void setJndi(String jndi) {
		this.jndi = jndi;
	}

	/** Extra properties handed to the JDBC driver on connecting. */
	public void setProperties(HashMap<?, ?> properties) {
		this.properties = properties;
	}
}
