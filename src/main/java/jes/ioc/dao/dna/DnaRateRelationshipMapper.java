/*
 * Inserts rows that link a SYSTEM_ID to a TEMPLATE_ID in dna_rate_relationship. The annotated
 * insert writes both columns, storing NULL for null fields.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaRateRelationship;

import org.apache.ibatis.annotations.Insert;

public interface DnaRateRelationshipMapper {
    @Insert({
        "insert into dna_rate_relationship (SYSTEM_ID, TEMPLATE_ID)",
        "values (#{systemId,jdbcType=VARCHAR}, #{templateId,jdbcType=VARCHAR})"
    })
    int insert(DnaRateRelationship record);


    int insertSelective(DnaRateRelationship record);

}
