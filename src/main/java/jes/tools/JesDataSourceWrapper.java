package jes.tools;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DelegatingDataSource;

/**
 * A data source that hands every call on to one made elsewhere (e.g. found by JNDI).
 */
public class JesDataSourceWrapper extends DelegatingDataSource {
	public JesDataSourceWrapper(DataSource target) {
		super(target);
	}

	/** Leaves the target open: it belongs to whoever made it. */
	public void close() {
	}
}
