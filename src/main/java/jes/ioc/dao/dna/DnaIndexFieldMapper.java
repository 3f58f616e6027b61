/*
 * Maps single-row operations on dna_index_field, where each row is identified by four columns
 * (INDEX_NAME, VERSION_ID, TABLE_NAME, FIELD_NAME) held in a DnaIndexFieldKey and carries two CHAR
 * ordering columns.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaIndexField;
import jes.ioc.entity.dna.DnaIndexFieldKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface DnaIndexFieldMapper {

    /**
     * All four key columns must match by SQL equality, so a key with any null property matches no
     * row and the method returns 0.
     */
    @Delete({
        "delete from dna_index_field",
        "where INDEX_NAME = #{indexName,jdbcType=VARCHAR}",
          "and VERSION_ID = #{versionId,jdbcType=VARCHAR}",
          "and TABLE_NAME = #{tableName,jdbcType=VARCHAR}",
          "and FIELD_NAME = #{fieldName,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(DnaIndexFieldKey key);

    /**
     * The four key columns are written as given, together with DESCEND and ASC_OR_DESC, which are
     * bound as CHAR, so null values can still be bound.
     */
    @Insert({
        "insert into dna_index_field (INDEX_NAME, VERSION_ID, ",
        "TABLE_NAME, FIELD_NAME, ",
        "DESCEND, ASC_OR_DESC)",
        "values (#{indexName,jdbcType=VARCHAR}, #{versionId,jdbcType=VARCHAR}, ",
        "#{tableName,jdbcType=VARCHAR}, #{fieldName,jdbcType=VARCHAR}, ",
        "#{descend,jdbcType=CHAR}, #{ascOrDesc,jdbcType=CHAR})"
    })
    int insert(DnaIndexField record);

    int insertSelective(DnaIndexField record);

    /**
     * Returns null when no row matches all four key values.
     */
    @Select({
        "select",
        "INDEX_NAME, VERSION_ID, TABLE_NAME, FIELD_NAME, DESCEND, ASC_OR_DESC",
        "from dna_index_field",
        "where INDEX_NAME = #{indexName,jdbcType=VARCHAR}",
          "and VERSION_ID = #{versionId,jdbcType=VARCHAR}",
          "and TABLE_NAME = #{tableName,jdbcType=VARCHAR}",
          "and FIELD_NAME = #{fieldName,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    DnaIndexField selectByPrimaryKey(DnaIndexFieldKey key);

    int updateByPrimaryKeySelective(DnaIndexField record);

    /**
     * Only DESCEND and ASC_OR_DESC are writable, because every other column is part of the key;
     * renaming a field or table entry means a delete followed by an insert.
     */
    @Update({
        "update dna_index_field",
        "set DESCEND = #{descend,jdbcType=CHAR},",
          "ASC_OR_DESC = #{ascOrDesc,jdbcType=CHAR}",
        "where INDEX_NAME = #{indexName,jdbcType=VARCHAR}",
          "and VERSION_ID = #{versionId,jdbcType=VARCHAR}",
          "and TABLE_NAME = #{tableName,jdbcType=VARCHAR}",
          "and FIELD_NAME = #{fieldName,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(DnaIndexField record);
}
