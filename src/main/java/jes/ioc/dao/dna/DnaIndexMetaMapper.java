/*
 * Basic MyBatis CRUD for dna_index_meta, whose rows are addressed by the pair META_TYPE and
 * OBJECT_NAME. List, count and reference-check queries come from the extended
 * DnaIndexMetaMapperDao.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaIndexMeta;
import jes.ioc.entity.dna.DnaIndexMetaKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface DnaIndexMetaMapper extends DnaIndexMetaMapperDao {
    /**
     * Returns the number of rows removed, 0 when no row has both key values.
     */
    @Delete({
        "delete from dna_index_meta",
        "where META_TYPE = #{metaType,jdbcType=VARCHAR}",
          "and OBJECT_NAME = #{objectName,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(DnaIndexMetaKey key);

    @Insert({
        "insert into dna_index_meta (META_TYPE, OBJECT_NAME, ",
        "OBJECT_SQL, RES_ID)",
        "values (#{metaType,jdbcType=VARCHAR}, #{objectName,jdbcType=VARCHAR}, ",
        "#{objectSql,jdbcType=VARCHAR}, #{resId,jdbcType=VARCHAR})"
    })
    int insert(DnaIndexMeta record);

    /**
     * Has no SQL annotation, so MyBatis binds it to a mapped statement whose id is this
     * interface's qualified name plus the method name. The same holds for
     * updateByPrimaryKeySelective.
     */
    int insertSelective(DnaIndexMeta record);

    @Select({
        "select",
        "META_TYPE, OBJECT_NAME, OBJECT_SQL, RES_ID",
        "from dna_index_meta",
        "where META_TYPE = #{metaType,jdbcType=VARCHAR}",
          "and OBJECT_NAME = #{objectName,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    DnaIndexMeta selectByPrimaryKey(DnaIndexMetaKey key);

    int updateByPrimaryKeySelective(DnaIndexMeta record);

    /**
     * Rewrites OBJECT_SQL and RES_ID from the record, nulls included. The key columns only select
     * the row and cannot be changed here.
     */
    @Update({
        "update dna_index_meta",
        "set OBJECT_SQL = #{objectSql,jdbcType=VARCHAR},",
          "RES_ID = #{resId,jdbcType=VARCHAR}",
        "where META_TYPE = #{metaType,jdbcType=VARCHAR}",
          "and OBJECT_NAME = #{objectName,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(DnaIndexMeta record);
}
