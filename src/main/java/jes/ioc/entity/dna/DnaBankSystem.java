/*
 * Pairs a system id with its display name; both are plain strings, null until set, with no
 * validation and no equality beyond identity.
 */
package jes.ioc.entity.dna;

/**
 * A bank system of dna_bank_system.
 */
public class DnaBankSystem {
	private String systemId;
	private String systemName;

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}
}
