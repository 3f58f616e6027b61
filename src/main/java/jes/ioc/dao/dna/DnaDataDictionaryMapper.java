/*
 * Maps single rows of dna_data_dictionary to and from DnaDataDictionary objects through MyBatis
 * annotations. Each row is keyed by the pair DICT_KEY and DICT_TYPE. The list, count and lookup
 * queries come from the inherited DnaDataDictionaryMapperDao. Each write returns the number of
 * rows it affected.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaDataDictionary;
import jes.ioc.entity.dna.DnaDataDictionaryKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * 数据字典表
 * 
 */
public interface DnaDataDictionaryMapper extends DnaDataDictionaryMapperDao {
    /**
     * Both key columns must match. A key whose dictType is null compares with = NULL, which is
     * never true, so it deletes nothing.
     */
    @Delete({
        "delete from dna_data_dictionary",
        "where DICT_KEY = #{dictKey,jdbcType=VARCHAR}",
          "and DICT_TYPE = #{dictType,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(DnaDataDictionaryKey key);

    /**
     * Writes all nine columns in one statement. jdbcType=VARCHAR lets a null field bind as SQL
     * NULL without the driver having to guess its type.
     */
    @Insert({
        "insert into dna_data_dictionary (DICT_KEY, DICT_TYPE, ",
        "DICT_VALUE, SYSTEM_DESC1, ",
        "INNER_DESC2, V1, ",
        "V2, V3, BUS_SS_ID)",
        "values (#{dictKey,jdbcType=VARCHAR}, #{dictType,jdbcType=VARCHAR}, ",
        "#{dictValue,jdbcType=VARCHAR}, #{systemDesc1,jdbcType=VARCHAR}, ",
        "#{innerDesc2,jdbcType=VARCHAR}, #{v1,jdbcType=VARCHAR}, ",
        "#{v2,jdbcType=VARCHAR}, #{v3,jdbcType=VARCHAR}, #{busSsId,jdbcType=VARCHAR})"
    })
    int insert(DnaDataDictionary record);

    /**
     * Has no SQL annotation, so MyBatis runs the statement registered under this mapper's
     * namespace with the id insertSelective.
     */
    int insertSelective(DnaDataDictionary record);

    /**
     * Returns null when no row matches both dictKey and dictType. The nine columns are named one
     * by one, so BaseResultMap receives exactly these.
     */
    @Select({
        "select",
        "DICT_KEY, DICT_TYPE, DICT_VALUE, SYSTEM_DESC1, INNER_DESC2, V1, V2, V3, BUS_SS_ID",
        "from dna_data_dictionary",
        "where DICT_KEY = #{dictKey,jdbcType=VARCHAR}",
          "and DICT_TYPE = #{dictType,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    DnaDataDictionary selectByPrimaryKey(DnaDataDictionaryKey key);

    /**
     * Like insertSelective, this is bound by its id in this mapper's namespace rather than by an
     * annotation.
     */
    int updateByPrimaryKeySelective(DnaDataDictionary record);

    /**
     * Overwrites every non-key column, so a null field in record clears that column. DICT_KEY and
     * DICT_TYPE are only matched here, never changed. Returns 0 when the key pair is absent.
     */
    @Update({
        "update dna_data_dictionary",
        "set DICT_VALUE = #{dictValue,jdbcType=VARCHAR},",
          "SYSTEM_DESC1 = #{systemDesc1,jdbcType=VARCHAR},",
          "INNER_DESC2 = #{innerDesc2,jdbcType=VARCHAR},",
          "V1 = #{v1,jdbcType=VARCHAR},",
          "V2 = #{v2,jdbcType=VARCHAR},",
          "V3 = #{v3,jdbcType=VARCHAR},",
          "BUS_SS_ID = #{busSsId,jdbcType=VARCHAR}",
        "where DICT_KEY = #{dictKey,jdbcType=VARCHAR}",
          "and DICT_TYPE = #{dictType,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(DnaDataDictionary record);

    /**
     * As updateByPrimaryKey, for the row whose key is oldKey, which takes the new dictKey.
     */
    @Update({
        "update dna_data_dictionary",
        "set DICT_KEY = #{dictKey,jdbcType=VARCHAR},",
          "DICT_VALUE = #{dictValue,jdbcType=VARCHAR},",
          "SYSTEM_DESC1 = #{systemDesc1,jdbcType=VARCHAR},",
          "INNER_DESC2 = #{innerDesc2,jdbcType=VARCHAR},",
          "V1 = #{v1,jdbcType=VARCHAR},",
          "V2 = #{v2,jdbcType=VARCHAR},",
          "V3 = #{v3,jdbcType=VARCHAR},",
          "BUS_SS_ID = #{busSsId,jdbcType=VARCHAR}",
        "where DICT_KEY = #{oldKey,jdbcType=VARCHAR}",
          "and DICT_TYPE = #{dictType,jdbcType=VARCHAR}"
    })
    int updateByOldKey(DnaDataDictionary record);
}
