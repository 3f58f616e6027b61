/*
 * Inserts relationships between two templates into dna_report_relationship, each with the fields
 * that relate them and a CATEGORY. It also inherits the lookup queries of
 * DnaReportRelationshipMapperDao.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaReportRelationship;

import org.apache.ibatis.annotations.Insert;

public interface DnaReportRelationshipMapper extends
		DnaReportRelationshipMapperDao {

	@Insert({ "insert into dna_report_relationship (TEMPLATE_ID1, TEMPLATE_ID2, ",
		"RELEVANCE_FIELD1, RELEVANCE_FIELD2, ", "CATEGORY)",
		"values (#{templateId1,jdbcType=VARCHAR}, #{templateId2,jdbcType=VARCHAR}, ",
		"#{relevanceField1,jdbcType=VARCHAR}, #{relevanceField2,jdbcType=VARCHAR}, ",
		"#{category,jdbcType=VARCHAR})" })
	int insert(DnaReportRelationship record);

	int insertSelective(DnaReportRelationship record);

	
	
}
