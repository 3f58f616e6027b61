package jes.pub.runtime;

import java.util.HashMap;
import java.util.Map;

import jes.subsystem.s.JdbcSupportDAO;

/**
 * The system settings, kept in table {@code jes_config} (ITEM_ID, ITEM_VALUE). They are read once
 * and held; {@link #reload()} reads them again.
 */
public class JesConfig {
	/**
	 * volatile so that a map set by reload is seen by other threads. A published map is never
	 * changed afterwards.
	 */
	private static volatile Map<String, String> values;

	private JesConfig() {
	}

	/** The value of a setting, or null when it is not set. */
	public static String getConfigValue(String key) {
		return getConfigValue(key, null);
	}

	/** The value of a setting, or the given default when it is not set. */
	public static String getConfigValue(String key, String defaultValue) {
		// Read once into a local so a concurrent reload cannot swap the map between the null check
		// and the lookup.
		Map<String, String> m = values;
		if (m == null) {
			// Several threads may reload on first use. reload is synchronized, so they run one
			// after another.
			m = reload();
		}
		String value = m.get(key);
		return value == null ? defaultValue : value;
	}

	/** Reads every setting from the table again. */
	public static synchronized Map<String, String> reload() {
		// Filled completely before it is published, so readers never see a half-read table.
		final Map<String, String> m = new HashMap<String, String>();
		JdbcSupportDAO.getJdbcTemplate().query("SELECT ITEM_ID, ITEM_VALUE FROM jes_config",
				rs -> {
					m.put(rs.getString(1), rs.getString(2));
				});
		values = m;
		return m;
	}
}
