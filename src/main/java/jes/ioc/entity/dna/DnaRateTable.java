/*
 * Carries two template ids and two values as plain mutable Strings with matching getters and
 * setters. Nothing checks or converts them, the class declares no equals or hashCode, and a new
 * instance starts with all four fields null.
 */
package jes.ioc.entity.dna;

/**
 * A value pair stored for two templates (dna_rate_table).
 */
public class DnaRateTable {
	private String templateId1;
	private String templateId2;
	private String value;
	private String value2;

	public String getTemplateId1() {
		return templateId1;
	}

	public void setTemplateId1(String templateId1) {
		this.templateId1 = templateId1;
	}

	public String getTemplateId2() {
		return templateId2;
	}

	public void setTemplateId2(String templateId2) {
		this.templateId2 = templateId2;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue2() {
		return value2;
	}

	public void setValue2(String value2) {
		this.value2 = value2;
	}
}
