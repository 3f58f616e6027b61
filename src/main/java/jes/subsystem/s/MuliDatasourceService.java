package jes.subsystem.s;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import jes.utils.EncryptUtil;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.lookup.JndiDataSourceLookup;
import org.springframework.stereotype.Service;

import com.alibaba.druid.pool.DruidDataSource;

/**
 * The other data sources, each a row of jes_datasource named by DS_NAME: a JDBC connection
 * (DS_TYPE JDBC) or a JNDI name. One pool is kept per distinct connection setting.
 */
@Service
public class MuliDatasourceService {
	private static final Map<String, JdbcTemplate> TEMPLATES = new ConcurrentHashMap<>();

	public JdbcTemplate getJdbcTemplate(String dsName) {
		// The row is read on every call, so an edited setting takes effect at the next call.
		Map<String, Object> ds = JdbcSupportDAO.getJdbcTemplate().queryForList(
				"select DS_TYPE,NAME_OR_URL,DRIVER_NAME,JDBC_USERNAME,JDBC_PASSWORD from jes_datasource where DS_NAME=?", dsName).stream()
				.findFirst().orElseThrow(() -> new IllegalArgumentException("no data source named " + dsName));
		String url = (String) ds.get("NAME_OR_URL");
		String user = (String) ds.get("JDBC_USERNAME");
		String password = (String) ds.get("JDBC_PASSWORD");
		// a password not written by EncryptUtil is stored plain
		String plain = password == null ? null : EncryptUtil.decrypt(password);
		// When decryption gives null, the stored text is used as it is.
		String pwd = plain == null ? password : plain;
		String driver = (String) ds.get("DRIVER_NAME");
		boolean jndi = "JNDI".equalsIgnoreCase((String) ds.get("DS_TYPE"));
		// The key joins all the settings, so an edited row gets a new pool and the old one stays
		// in the map. String.valueOf turns null parts into "null".
		return TEMPLATES.computeIfAbsent(String.join("\n", String.valueOf(jndi), url, user, pwd, driver), k -> {
			DataSource dataSource;
			if (jndi) {
				// For JNDI, NAME_OR_URL holds the JNDI name, and the container owns that pool.
				dataSource = new JndiDataSourceLookup().getDataSource(url);
			} else {
				DruidDataSource druid = new DruidDataSource();
				druid.setUrl(url);
				druid.setUsername(user);
				druid.setPassword(pwd);
				// Without a driver name, Druid derives the driver class from the URL.
				if (driver != null && !driver.isEmpty()) {
					druid.setDriverClassName(driver);
				}
				dataSource = druid;
			}
			return new JdbcTemplate(dataSource);
		});
	}
}
