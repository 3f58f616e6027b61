/*
 * Maps data_zb_data rows, keyed by OBJECT_ID, DATA_DATE and INDEX_ID, to DataZbData objects
 * through MyBatis annotations, with values V0 to V9 bound as DECIMAL. Extending
 * DataZbDataMapperDAO adds its getDataZbByZb query to this mapper.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DataZbData;
import jes.ioc.entity.dna.DataZbDataKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface DataZbDataMapper extends DataZbDataMapperDAO {
    /**
     * A row is removed only when all three key columns match.
     */
    @Delete({
        "delete from data_zb_data",
        "where OBJECT_ID = #{objectId,jdbcType=VARCHAR}",
          "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}",
          "and INDEX_ID = #{indexId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(DataZbDataKey key);

    /**
     * Every column is written; null properties are inserted as NULL, typed by their jdbcType.
     */
    @Insert({
        "insert into data_zb_data (OBJECT_ID, DATA_DATE, ",
        "INDEX_ID, CURR_ID, ",
        "V0, V1, V2, ",
        "V3, V4, V5, ",
        "V6, V7, V8, ",
        "V9)",
        "values (#{objectId,jdbcType=VARCHAR}, #{dataDate,jdbcType=VARCHAR}, ",
        "#{indexId,jdbcType=VARCHAR}, #{currId,jdbcType=VARCHAR}, ",
        "#{v0,jdbcType=DECIMAL}, #{v1,jdbcType=DECIMAL}, #{v2,jdbcType=DECIMAL}, ",
        "#{v3,jdbcType=DECIMAL}, #{v4,jdbcType=DECIMAL}, #{v5,jdbcType=DECIMAL}, ",
        "#{v6,jdbcType=DECIMAL}, #{v7,jdbcType=DECIMAL}, #{v8,jdbcType=DECIMAL}, ",
        "#{v9,jdbcType=DECIMAL})"
    })
    int insert(DataZbData record);

    int insertSelective(DataZbData record);

    /**
     * Returns one row or null, mapped through BaseResultMap.
     */
    @Select({
        "select",
        "OBJECT_ID, DATA_DATE, INDEX_ID, CURR_ID, V0, V1, V2, V3, V4, V5, V6, V7, V8, ",
        "V9",
        "from data_zb_data",
        "where OBJECT_ID = #{objectId,jdbcType=VARCHAR}",
          "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}",
          "and INDEX_ID = #{indexId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    DataZbData selectByPrimaryKey(DataZbDataKey key);

    int updateByPrimaryKeySelective(DataZbData record);

    /**
     * Overwrites CURR_ID and all ten values, so any null property clears that column; only the key
     * columns pick the row.
     */
    @Update({
        "update data_zb_data",
        "set CURR_ID = #{currId,jdbcType=VARCHAR},",
          "V0 = #{v0,jdbcType=DECIMAL},",
          "V1 = #{v1,jdbcType=DECIMAL},",
          "V2 = #{v2,jdbcType=DECIMAL},",
          "V3 = #{v3,jdbcType=DECIMAL},",
          "V4 = #{v4,jdbcType=DECIMAL},",
          "V5 = #{v5,jdbcType=DECIMAL},",
          "V6 = #{v6,jdbcType=DECIMAL},",
          "V7 = #{v7,jdbcType=DECIMAL},",
          "V8 = #{v8,jdbcType=DECIMAL},",
          "V9 = #{v9,jdbcType=DECIMAL}",
        "where OBJECT_ID = #{objectId,jdbcType=VARCHAR}",
          "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}",
          "and INDEX_ID = #{indexId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(DataZbData record);
}
