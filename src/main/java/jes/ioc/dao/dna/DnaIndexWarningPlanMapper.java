/*
 * Reads and writes dna_index_warning_plan rows keyed by PLAN_ID. MyBatis binds each annotated
 * statement to its method, and the list, count and content-only queries come from
 * DnaIndexWarningPlanMapperDao. The full-row update has two forms: one also rewrites the CONTENT
 * CLOB, and the other leaves it as stored.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaIndexWarningPlan;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface DnaIndexWarningPlanMapper extends DnaIndexWarningPlanMapperDao {

    /**
     * Returns the number of rows removed, so 0 means no plan had that PLAN_ID.
     */
    @Delete({
        "delete from dna_index_warning_plan",
        "where PLAN_ID = #{planId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String planId);


    /**
     * Every column is written, so a null field stores NULL. The jdbcType on each parameter lets
     * MyBatis bind such nulls, and CONTENT goes in as a CLOB.
     */
    @Insert({
        "insert into dna_index_warning_plan (PLAN_ID, PLAN_NAME, ",
        "USERS_TYPE, CALC_TYPE, ",
        "OWNER, OBJECT_INFO, ",
        "RECEIVE_WARN_MSG_ROLE, CONTENT)",
        "values (#{planId,jdbcType=VARCHAR}, #{planName,jdbcType=VARCHAR}, ",
        "#{usersType,jdbcType=VARCHAR}, #{calcType,jdbcType=VARCHAR}, ",
        "#{owner,jdbcType=VARCHAR}, #{objectInfo,jdbcType=VARCHAR}, ",
        "#{receiveWarnMsgRole,jdbcType=VARCHAR}, #{content,jdbcType=CLOB})"
    })
    int insert(DnaIndexWarningPlan record);


    int insertSelective(DnaIndexWarningPlan record);


    /**
     * Returns null when no row matches. Unlike getPlanIdName and selectAll, this names CONTENT
     * among the selected columns and maps through ResultMapWithBLOBs.
     */
    @Select({
        "select",
        "PLAN_ID, PLAN_NAME, USERS_TYPE, CALC_TYPE, OWNER, OBJECT_INFO, RECEIVE_WARN_MSG_ROLE, ",
        "CONTENT",
        "from dna_index_warning_plan",
        "where PLAN_ID = #{planId,jdbcType=VARCHAR}"
    })
    @ResultMap("ResultMapWithBLOBs")
    DnaIndexWarningPlan selectByPrimaryKey(String planId);


    int updateByPrimaryKeySelective(DnaIndexWarningPlan record);


    /**
     * Overwrites every non-key column including CONTENT, so a record whose content is null clears
     * the stored text.
     */
    @Update({
        "update dna_index_warning_plan",
        "set PLAN_NAME = #{planName,jdbcType=VARCHAR},",
        "USERS_TYPE = #{usersType,jdbcType=VARCHAR},",
        "CALC_TYPE = #{calcType,jdbcType=VARCHAR},",
        "OWNER = #{owner,jdbcType=VARCHAR},",
        "OBJECT_INFO = #{objectInfo,jdbcType=VARCHAR},",
        "RECEIVE_WARN_MSG_ROLE = #{receiveWarnMsgRole,jdbcType=VARCHAR},",
        "CONTENT = #{content,jdbcType=CLOB}",
        "where PLAN_ID = #{planId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKeyWithBLOBs(DnaIndexWarningPlan record);


    /**
     * Same as updateByPrimaryKeyWithBLOBs but without CONTENT, so a record read without its
     * content can be saved without wiping it.
     */
    @Update({
        "update dna_index_warning_plan",
        "set PLAN_NAME = #{planName,jdbcType=VARCHAR},",
        "USERS_TYPE = #{usersType,jdbcType=VARCHAR},",
        "CALC_TYPE = #{calcType,jdbcType=VARCHAR},",
        "OWNER = #{owner,jdbcType=VARCHAR},",
        "OBJECT_INFO = #{objectInfo,jdbcType=VARCHAR},",
        "RECEIVE_WARN_MSG_ROLE = #{receiveWarnMsgRole,jdbcType=VARCHAR}",
        "where PLAN_ID = #{planId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(DnaIndexWarningPlan record);
}
