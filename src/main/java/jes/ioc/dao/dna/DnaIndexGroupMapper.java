/*
 * Maps single-row operations on dna_index_group, keyed by GROUP_ID alone and passed as a plain
 * String rather than a key object. The inherited DnaIndexGroupMapperDAO supplies listing, paging
 * and counting.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaIndexGroup;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface DnaIndexGroupMapper extends DnaIndexGroupMapperDAO {
    /**
     * Returns the affected row count, 0 when no group has this id.
     */
    @Delete({
        "delete from dna_index_group",
        "where GROUP_ID = #{groupId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String groupId);

    /**
     * DAY_OFFSET is bound as DECIMAL, while TIME_OFFSET and MIDIFY_DT are stored as VARCHAR text.
     * The column names MIDIFY_USER and MIDIFY_DT pair with the midifyUser and midifyDt properties.
     */
    @Insert({
        "insert into dna_index_group (GROUP_ID, GROUP_NAME, ",
        "GROUP_FREQ, DAY_OFFSET, ",
        "TIME_OFFSET, MIDIFY_USER, ",
        "MIDIFY_DT, AUTO_REG_FLAG)",
        "values (#{groupId,jdbcType=VARCHAR}, #{groupName,jdbcType=VARCHAR}, ",
        "#{groupFreq,jdbcType=VARCHAR}, #{dayOffset,jdbcType=DECIMAL}, ",
        "#{timeOffset,jdbcType=VARCHAR}, #{midifyUser,jdbcType=VARCHAR}, ",
        "#{midifyDt,jdbcType=VARCHAR}, #{autoRegFlag,jdbcType=CHAR})"
    })
    int insert(DnaIndexGroup record);

    int insertSelective(DnaIndexGroup record);

    /**
     * Returns null when no group has this id.
     */
    @Select({
        "select",
        "GROUP_ID, GROUP_NAME, GROUP_FREQ, DAY_OFFSET, TIME_OFFSET, MIDIFY_USER, MIDIFY_DT, ",
        "AUTO_REG_FLAG",
        "from dna_index_group",
        "where GROUP_ID = #{groupId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    DnaIndexGroup selectByPrimaryKey(String groupId);

    int updateByPrimaryKeySelective(DnaIndexGroup record);

    /**
     * Overwrites every non-key column, so a null property sets its column to NULL rather than
     * keeping the old value.
     */
    @Update({
        "update dna_index_group",
        "set GROUP_NAME = #{groupName,jdbcType=VARCHAR},",
          "GROUP_FREQ = #{groupFreq,jdbcType=VARCHAR},",
          "DAY_OFFSET = #{dayOffset,jdbcType=DECIMAL},",
          "TIME_OFFSET = #{timeOffset,jdbcType=VARCHAR},",
          "MIDIFY_USER = #{midifyUser,jdbcType=VARCHAR},",
          "MIDIFY_DT = #{midifyDt,jdbcType=VARCHAR},",
          "AUTO_REG_FLAG = #{autoRegFlag,jdbcType=CHAR}",
        "where GROUP_ID = #{groupId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(DnaIndexGroup record);
}
