package jes.tools;

import javax.sql.DataSource;

import com.alibaba.druid.pool.DruidDataSource;

import org.springframework.jdbc.datasource.DelegatingDataSource;

/**
 * A data source that hands every call on to one made elsewhere (e.g. found by JNDI); its target
 * can be changed while it runs.
 */
public class JesDataSourceWrapper extends DelegatingDataSource {
	public JesDataSourceWrapper(DataSource target) {
		super(target);
	}

	/** Closes a Druid pool (JesDatasourceFactory made it); leaves any other target open: it belongs to whoever made it. */
	public void close() {
		// Looks at the current target on each call, so after a retarget only the newest pool is
		// closed.
		if (getTargetDataSource() instanceof DruidDataSource) {
			((DruidDataSource) getTargetDataSource()).close();
		}
	}
}
