/*
 * Maps single-row create, read, update and delete on dna_index_calc_ways, where each row is
 * addressed by the pair INDEX_ID plus START_TIME carried in a DnaIndexCalcWaysKey. Annotated
 * methods hold their SQL inline, and the inherited DnaIndexCalcWaysMapperDao adds the list
 * queries. Reads go through result maps named in the annotations.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaIndexCalcWays;
import jes.ioc.entity.dna.DnaIndexCalcWaysKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface DnaIndexCalcWaysMapper extends DnaIndexCalcWaysMapperDao {
    /**
     * Both key columns must match, so at most one row is removed per key pair; the returned count
     * is 0 when no row matches or a key part is null.
     */
    @Delete({
        "delete from dna_index_calc_ways",
        "where INDEX_ID = #{indexId,jdbcType=VARCHAR}",
          "and START_TIME = #{startTime,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(DnaIndexCalcWaysKey key);

    /**
     * Every column is written, so null properties become NULL. The jdbcType on each parameter lets
     * the driver bind those nulls, and CALC_DEFINE is bound as a CLOB.
     */
    @Insert({
        "insert into dna_index_calc_ways (INDEX_ID, START_TIME, ",
        "END_TIME, CALC_TYPE, ",
        "CALC_DESC, MODIFY_USER, ",
        "CALC_DEFINE)",
        "values (#{indexId,jdbcType=VARCHAR}, #{startTime,jdbcType=VARCHAR}, ",
        "#{endTime,jdbcType=VARCHAR}, #{calcType,jdbcType=VARCHAR}, ",
        "#{calcDesc,jdbcType=VARCHAR}, #{modifyUser,jdbcType=VARCHAR}, ",
        "#{calcDefine,jdbcType=CLOB})"
    })
    int insert(DnaIndexCalcWays record);

    int insertSelective(DnaIndexCalcWays record);

    /**
     * Returns null when no row has this key pair; ResultMapWithBLOBs is used so that CALC_DEFINE
     * is read along with the plain columns.
     */
    @Select({
        "select",
        "INDEX_ID, START_TIME, END_TIME, CALC_TYPE, CALC_DESC, MODIFY_USER, CALC_DEFINE",
        "from dna_index_calc_ways",
        "where INDEX_ID = #{indexId,jdbcType=VARCHAR}",
          "and START_TIME = #{startTime,jdbcType=VARCHAR}"
    })
    @ResultMap("ResultMapWithBLOBs")
    DnaIndexCalcWays selectByPrimaryKey(DnaIndexCalcWaysKey key);

    int updateByPrimaryKeySelective(DnaIndexCalcWays record);

    /**
     * Key columns are never set, so moving a row to another START_TIME needs a delete followed by
     * an insert.
     */
    @Update({
        "update dna_index_calc_ways",
        "set END_TIME = #{endTime,jdbcType=VARCHAR},",
          "CALC_TYPE = #{calcType,jdbcType=VARCHAR},",
          "CALC_DESC = #{calcDesc,jdbcType=VARCHAR},",
          "MODIFY_USER = #{modifyUser,jdbcType=VARCHAR},",
          "CALC_DEFINE = #{calcDefine,jdbcType=CLOB}",
        "where INDEX_ID = #{indexId,jdbcType=VARCHAR}",
          "and START_TIME = #{startTime,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKeyWithBLOBs(DnaIndexCalcWays record);

    /**
     * Does the same as updateByPrimaryKeyWithBLOBs but leaves CALC_DEFINE untouched, so plain
     * edits do not rewrite the CLOB.
     */
    @Update({
        "update dna_index_calc_ways",
        "set END_TIME = #{endTime,jdbcType=VARCHAR},",
          "CALC_TYPE = #{calcType,jdbcType=VARCHAR},",
          "CALC_DESC = #{calcDesc,jdbcType=VARCHAR},",
          "MODIFY_USER = #{modifyUser,jdbcType=VARCHAR}",
        "where INDEX_ID = #{indexId,jdbcType=VARCHAR}",
          "and START_TIME = #{startTime,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(DnaIndexCalcWays record);
}
