/*
 * Keeps rows of dna_dict_mapping, each linking a business dictionary entry to a subsystem's SS_ID,
 * SS_DICT_TYPE and SS_DICT_KEY. Each row is keyed by BUS_SS_ID, BUS_DICT_TYPE and BUS_DICT_KEY and
 * has ten spare columns, V0 to V9. Single-row writes and lookups live here. Listing, counting,
 * deleting by type and the dictionary-type lookup are inherited from DnaDictMappingMapperDao.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaDictMapping;
import jes.ioc.entity.dna.DnaDictMappingKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * 字典映射表
 * 
 *
 */
public interface DnaDictMappingMapper extends DnaDictMappingMapperDao {
    /**
     * All three key columns must match. The inherited deleteByType leaves BUS_DICT_KEY out of its
     * condition, so it clears every mapping of one type and subsystem at once.
     */
    @Delete({
        "delete from dna_dict_mapping",
        "where BUS_SS_ID = #{busSsId,jdbcType=VARCHAR}",
          "and BUS_DICT_TYPE = #{busDictType,jdbcType=VARCHAR}",
          "and BUS_DICT_KEY = #{busDictKey,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(DnaDictMappingKey key);

    /**
     * Writes all seventeen columns in one statement: seven named columns (BUS_SS_ID through
     * SS_DICT_KEY) plus V0 to V9 gives 7 + 10 = 17.
     */
    @Insert({
        "insert into dna_dict_mapping (BUS_SS_ID, BUS_DICT_TYPE, ",
        "BUS_DICT_KEY, BUS_DICT_NAME, ",
        "SS_ID, SS_DICT_TYPE, ",
        "SS_DICT_KEY, V0, V1, ",
        "V2, V3, V4, ",
        "V5, V6, V7, ",
        "V8, V9)",
        "values (#{busSsId,jdbcType=VARCHAR}, #{busDictType,jdbcType=VARCHAR}, ",
        "#{busDictKey,jdbcType=VARCHAR}, #{busDictName,jdbcType=VARCHAR}, ",
        "#{ssId,jdbcType=VARCHAR}, #{ssDictType,jdbcType=VARCHAR}, ",
        "#{ssDictKey,jdbcType=VARCHAR}, #{v0,jdbcType=VARCHAR}, #{v1,jdbcType=VARCHAR}, ",
        "#{v2,jdbcType=VARCHAR}, #{v3,jdbcType=VARCHAR}, #{v4,jdbcType=VARCHAR}, ",
        "#{v5,jdbcType=VARCHAR}, #{v6,jdbcType=VARCHAR}, #{v7,jdbcType=VARCHAR}, ",
        "#{v8,jdbcType=VARCHAR}, #{v9,jdbcType=VARCHAR})"
    })
    int insert(DnaDictMapping record);

    /**
     * No SQL annotation; MyBatis binds this by its id in this mapper's namespace.
     */
    int insertSelective(DnaDictMapping record);

    /**
     * Returns null when no row matches the three-part business key.
     */
    @Select({
        "select",
        "BUS_SS_ID, BUS_DICT_TYPE, BUS_DICT_KEY, BUS_DICT_NAME, SS_ID, SS_DICT_TYPE, ",
        "SS_DICT_KEY, V0, V1, V2, V3, V4, V5, V6, V7, V8, V9",
        "from dna_dict_mapping",
        "where BUS_SS_ID = #{busSsId,jdbcType=VARCHAR}",
          "and BUS_DICT_TYPE = #{busDictType,jdbcType=VARCHAR}",
          "and BUS_DICT_KEY = #{busDictKey,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    DnaDictMapping selectByPrimaryKey(DnaDictMappingKey key);

    /**
     * Bound by id in this mapper's namespace, like insertSelective.
     */
    int updateByPrimaryKeySelective(DnaDictMapping record);

    /**
     * Overwrites the fourteen non-key columns (four named plus V0 to V9), so any null field clears
     * its column. The business key is only matched, never changed, so moving a mapping to another
     * key takes a delete and an insert.
     */
    @Update({
        "update dna_dict_mapping",
        "set BUS_DICT_NAME = #{busDictName,jdbcType=VARCHAR},",
          "SS_ID = #{ssId,jdbcType=VARCHAR},",
          "SS_DICT_TYPE = #{ssDictType,jdbcType=VARCHAR},",
          "SS_DICT_KEY = #{ssDictKey,jdbcType=VARCHAR},",
          "V0 = #{v0,jdbcType=VARCHAR},",
          "V1 = #{v1,jdbcType=VARCHAR},",
          "V2 = #{v2,jdbcType=VARCHAR},",
          "V3 = #{v3,jdbcType=VARCHAR},",
          "V4 = #{v4,jdbcType=VARCHAR},",
          "V5 = #{v5,jdbcType=VARCHAR},",
          "V6 = #{v6,jdbcType=VARCHAR},",
          "V7 = #{v7,jdbcType=VARCHAR},",
          "V8 = #{v8,jdbcType=VARCHAR},",
          "V9 = #{v9,jdbcType=VARCHAR}",
        "where BUS_SS_ID = #{busSsId,jdbcType=VARCHAR}",
          "and BUS_DICT_TYPE = #{busDictType,jdbcType=VARCHAR}",
          "and BUS_DICT_KEY = #{busDictKey,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(DnaDictMapping record);
}
