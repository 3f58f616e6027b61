/*
 * Holds one system-to-template pairing as two mutable String fields with plain getters and
 * setters; a new instance has both null.
 */
package jes.ioc.entity.dna;

/**
 * Links a bank system to a template (dna_rate_relationship).
 */
public class DnaRateRelationship {
	private String systemId;
	private String templateId;

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}
}
