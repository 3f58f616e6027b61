/*
 * MyBatis CRUD for dna_index_task rows, each addressed by SUBJECT_ID, DATA_DATE and FREQ_ID
 * together. Flag updates, subject lists, paged lists and counts come from the extended
 * DnaIndexTaskMapperDao.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaIndexTask;
import jes.ioc.entity.dna.DnaIndexTaskKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface DnaIndexTaskMapper extends DnaIndexTaskMapperDao {
    @Delete({
        "delete from dna_index_task",
        "where SUBJECT_ID = #{subjectId,jdbcType=VARCHAR}",
          "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}",
          "and FREQ_ID = #{freqId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(DnaIndexTaskKey key);

    /**
     * Writes all six columns. Fields left null on the record are stored as NULL, bound through the
     * given jdbcType.
     */
    @Insert({
        "insert into dna_index_task (SUBJECT_ID, DATA_DATE, ",
        "FREQ_ID, START_DATE, ",
        "FILL_FLAG, POST_USER)",
        "values (#{subjectId,jdbcType=VARCHAR}, #{dataDate,jdbcType=VARCHAR}, ",
        "#{freqId,jdbcType=VARCHAR}, #{startDate,jdbcType=VARCHAR}, ",
        "#{fillFlag,jdbcType=VARCHAR}, #{postUser,jdbcType=VARCHAR})"
    })
    int insert(DnaIndexTask record);

    /**
     * No SQL annotation here or on updateByPrimaryKeySelective, so MyBatis binds each to a mapped
     * statement named by the interface and method.
     */
    int insertSelective(DnaIndexTask record);

    /**
     * Returns null when no row matches all three key values. More than one match makes MyBatis
     * throw TooManyResultsException.
     */
    @Select({
        "select",
        "SUBJECT_ID, DATA_DATE, FREQ_ID, START_DATE, FILL_FLAG, POST_USER",
        "from dna_index_task",
        "where SUBJECT_ID = #{subjectId,jdbcType=VARCHAR}",
          "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}",
          "and FREQ_ID = #{freqId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    DnaIndexTask selectByPrimaryKey(DnaIndexTaskKey key);

    int updateByPrimaryKeySelective(DnaIndexTask record);

    /**
     * Overwrites START_DATE, FILL_FLAG and POST_USER with the record's values, nulls included. A
     * key that matches nothing changes 0 rows.
     */
    @Update({
        "update dna_index_task",
        "set START_DATE = #{startDate,jdbcType=VARCHAR},",
          "FILL_FLAG = #{fillFlag,jdbcType=VARCHAR},",
          "POST_USER = #{postUser,jdbcType=VARCHAR}",
        "where SUBJECT_ID = #{subjectId,jdbcType=VARCHAR}",
          "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}",
          "and FREQ_ID = #{freqId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(DnaIndexTask record);
}
