/*
 * Maps dna_table_index rows, keyed by index name, version and table name, to MyBatis statements.
 * Delete and insert take their SQL from annotations here, and every VARCHAR value binds as a
 * parameter.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaTableIndexKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;

public interface DnaTableIndexMapper extends DnaTableIndexMapperDao {
    /**
     * All three key columns must match, so at most the rows for one key are removed; the int is
     * the affected row count.
     */
    @Delete({
        "delete from dna_table_index",
        "where INDEX_NAME = #{indexName,jdbcType=VARCHAR}",
          "and VERSION_ID = #{versionId,jdbcType=VARCHAR}",
          "and TABLE_NAME = #{tableName,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(DnaTableIndexKey key);

    @Insert({
        "insert into dna_table_index (INDEX_NAME, VERSION_ID, ",
        "TABLE_NAME)",
        "values (#{indexName,jdbcType=VARCHAR}, #{versionId,jdbcType=VARCHAR}, ",
        "#{tableName,jdbcType=VARCHAR})"
    })
    int insert(DnaTableIndexKey record);

    /**
     * insertSelective carries no SQL annotation in this interface.
     */
    int insertSelective(DnaTableIndexKey record);
}
