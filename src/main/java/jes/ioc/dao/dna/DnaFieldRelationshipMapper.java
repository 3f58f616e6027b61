/*
 * Inserts rows into dna_field_relationship. The annotated insert writes all four columns, null
 * values included. insertSelective has no annotation and is resolved by its id in this mapper's
 * namespace.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaFieldRelationship;

import org.apache.ibatis.annotations.Insert;

public interface DnaFieldRelationshipMapper {

    @Insert({
        "insert into dna_field_relationship (BANK_TABLE, TEMPLATE_ID, ",
        "FIELD_R1, FIELD_R2)",
        "values (#{bankTable,jdbcType=VARCHAR}, #{templateId,jdbcType=VARCHAR}, ",
        "#{fieldR1,jdbcType=VARCHAR}, #{fieldR2,jdbcType=VARCHAR})"
    })
    int insert(DnaFieldRelationship record);

    int insertSelective(DnaFieldRelationship record);
    
}
