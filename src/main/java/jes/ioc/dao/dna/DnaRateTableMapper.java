/*
 * Inserts rows of dna_rate_table, each pairing two template ids with two text values. The
 * annotated insert writes all four columns, storing NULL for null fields.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaRateTable;

import org.apache.ibatis.annotations.Insert;

public interface DnaRateTableMapper {

    @Insert({
        "insert into dna_rate_table (TEMPLATE_ID1, TEMPLATE_ID2, ",
        "VALUE, VALUE2)",
        "values (#{templateId1,jdbcType=VARCHAR}, #{templateId2,jdbcType=VARCHAR}, ",
        "#{value,jdbcType=VARCHAR}, #{value2,jdbcType=VARCHAR})"
    })
    int insert(DnaRateTable record);


    int insertSelective(DnaRateTable record);

}
