/*
 * MyBatis CRUD for dna_index_warning_instance rows keyed by WANRING_ID alone. WARNING_INFO is
 * bound as a CLOB, and the select fetches it and maps rows through ResultMapWithBLOBs. Of the two
 * full updates, one also rewrites WARNING_INFO and the other leaves it untouched. Paged view
 * queries come from DnaIndexWarningInstanceMapperDao.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaIndexWarningInstance;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface DnaIndexWarningInstanceMapper extends DnaIndexWarningInstanceMapperDao {
    /**
     * Returns the number of rows deleted, 0 when the id is unknown.
     */
    @Delete({
        "delete from dna_index_warning_instance",
        "where WANRING_ID = #{wanringId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String wanringId);

    /**
     * Inserts every column including the CLOB WARNING_INFO. WARNING_FLAG and SEND_STATUS bind as
     * CHAR and the rest as VARCHAR.
     */
    @Insert({
        "insert into dna_index_warning_instance (WANRING_ID, PLAN_ID, ",
        "INDEX_ID, OBJECT_ID, ",
        "DATA_DATE, WARNING_FLAG, ",
        "DEAL_STATUS, SEND_STATUS, ",
        "WARNING_INFO)",
        "values (#{wanringId,jdbcType=VARCHAR}, #{planId,jdbcType=VARCHAR}, ",
        "#{indexId,jdbcType=VARCHAR}, #{objectId,jdbcType=VARCHAR}, ",
        "#{dataDate,jdbcType=VARCHAR}, #{warningFlag,jdbcType=CHAR}, ",
        "#{dealStatus,jdbcType=VARCHAR}, #{sendStatus,jdbcType=CHAR}, ",
        "#{warningInfo,jdbcType=CLOB})"
    })
    int insert(DnaIndexWarningInstance record);

    /**
     * No SQL annotation here or on updateByPrimaryKeySelective, so MyBatis looks each up as a
     * mapped statement by its qualified method name.
     */
    int insertSelective(DnaIndexWarningInstance record);

    /**
     * Returns null for an unknown id and fetches WARNING_INFO along with the other columns.
     */
    @Select({
        "select",
        "WANRING_ID, PLAN_ID, INDEX_ID, OBJECT_ID, DATA_DATE, WARNING_FLAG, DEAL_STATUS, ",
        "SEND_STATUS, WARNING_INFO",
        "from dna_index_warning_instance",
        "where WANRING_ID = #{wanringId,jdbcType=VARCHAR}"
    })
    @ResultMap("ResultMapWithBLOBs")
    DnaIndexWarningInstance selectByPrimaryKey(String wanringId);

    int updateByPrimaryKeySelective(DnaIndexWarningInstance record);

    /**
     * Rewrites every non-key column, WARNING_INFO included, so a null field on the record clears
     * that column.
     */
    @Update({
        "update dna_index_warning_instance",
        "set PLAN_ID = #{planId,jdbcType=VARCHAR},",
          "INDEX_ID = #{indexId,jdbcType=VARCHAR},",
          "OBJECT_ID = #{objectId,jdbcType=VARCHAR},",
          "DATA_DATE = #{dataDate,jdbcType=VARCHAR},",
          "WARNING_FLAG = #{warningFlag,jdbcType=CHAR},",
          "DEAL_STATUS = #{dealStatus,jdbcType=VARCHAR},",
          "SEND_STATUS = #{sendStatus,jdbcType=CHAR},",
          "WARNING_INFO = #{warningInfo,jdbcType=CLOB}",
        "where WANRING_ID = #{wanringId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKeyWithBLOBs(DnaIndexWarningInstance record);

    /**
     * Same as updateByPrimaryKeyWithBLOBs without WARNING_INFO, so the stored CLOB text stays even
     * when the record's warningInfo is null.
     */
    @Update({
        "update dna_index_warning_instance",
        "set PLAN_ID = #{planId,jdbcType=VARCHAR},",
          "INDEX_ID = #{indexId,jdbcType=VARCHAR},",
          "OBJECT_ID = #{objectId,jdbcType=VARCHAR},",
          "DATA_DATE = #{dataDate,jdbcType=VARCHAR},",
          "WARNING_FLAG = #{warningFlag,jdbcType=CHAR},",
          "DEAL_STATUS = #{dealStatus,jdbcType=VARCHAR},",
          "SEND_STATUS = #{sendStatus,jdbcType=CHAR}",
        "where WANRING_ID = #{wanringId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(DnaIndexWarningInstance record);
}
