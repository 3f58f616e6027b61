package jes.pub.runtime.dao;

import org.springframework.stereotype.Repository;

import jes.pub.runtime.JesConfig;

/**
 * Access to the system settings.
 */
@Repository
public class SystemConfigDAO {
	/** Reads the settings of {@link JesConfig} again from the database. */
	public void initJesConfig() {
		// The reload is a static call on JesConfig, and this bean keeps no settings of its own.
		JesConfig.reload();
	}
}
