/*
 * Holds one link between two templates as five mutable Strings, each with a plain getter and
 * setter. A new instance starts with every field null, and nothing ties the fields to one another.
 */
package jes.ioc.entity.dna;

/**
 * Links two templates through their relevance fields within a category (dna_report_relationship).
 */
public class DnaReportRelationship {
	private String templateId1;
	private String templateId2;
	/**
	 * relevanceField1 pairs with templateId1, and relevanceField2 with templateId2, only by their
	 * names. Each setter stores its value on its own, so a caller must set both sides of a pair.
	 */
	private String relevanceField1;
	private String relevanceField2;
	private String category;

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

	public String getRelevanceField1() {
		return relevanceField1;
	}

	public void setRelevanceField1(String relevanceField1) {
		this.relevanceField1 = relevanceField1;
	}

	public String getRelevanceField2() {
		return relevanceField2;
	}

	public void setRelevanceField2(String relevanceField2) {
		this.relevanceField2 = relevanceField2;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}
