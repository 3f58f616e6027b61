/*
 * Maps single-row insert, read, update and delete on dna_table_version, keyed by the numeric
 * VERSION_ID, and adds a list of every version id as text. The next-version, current-version and
 * paging queries come from DnaTableVersionMapperDao.
 */
package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaTableVersion;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface DnaTableVersionMapper extends DnaTableVersionMapperDao {
    /**
     * The Long id binds as DECIMAL. Returns the rows removed, 0 for an unknown or null id.
     */
    @Delete({
        "delete from dna_table_version",
        "where VERSION_ID = #{versionId,jdbcType=DECIMAL}"
    })
    int deleteByPrimaryKey(Long versionId);

    /**
     * Writes all four columns, a null field as NULL; the caller must supply VERSION_ID itself.
     */
    @Insert({
        "insert into dna_table_version (VERSION_ID, START_TIME, ",
        "END_TIME, DATASOURCE)",
        "values (#{versionId,jdbcType=DECIMAL}, #{startTime,jdbcType=VARCHAR}, ",
        "#{endTime,jdbcType=VARCHAR}, #{datasource,jdbcType=VARCHAR})"
    })
    int insert(DnaTableVersion record);

    /**
     * No SQL annotation, so MyBatis looks up a mapped statement with this id in the mapper
     * namespace.
     */
    int insertSelective(DnaTableVersion record);

    /**
     * Returns null when no version has this id.
     */
    @Select({
        "select",
        "VERSION_ID, START_TIME, END_TIME, DATASOURCE",
        "from dna_table_version",
        "where VERSION_ID = #{versionId,jdbcType=DECIMAL}"
    })
    @ResultMap("BaseResultMap")
    DnaTableVersion selectByPrimaryKey(Long versionId);

    int updateByPrimaryKeySelective(DnaTableVersion record);

    /**
     * Overwrites the three non-key columns, nulls included.
     */
    @Update({
        "update dna_table_version",
        "set START_TIME = #{startTime,jdbcType=VARCHAR},",
          "END_TIME = #{endTime,jdbcType=VARCHAR},",
          "DATASOURCE = #{datasource,jdbcType=VARCHAR}",
        "where VERSION_ID = #{versionId,jdbcType=DECIMAL}"
    })
    int updateByPrimaryKey(DnaTableVersion record);

    /**
     * Each map holds one VERSION_ID entry, read as text ("2.0"), the form the other tables keep.
     */
    @Select("select VERSION_ID  from dna_table_version")
    @Results(@Result(column = "VERSION_ID", property = "VERSION_ID", javaType = String.class))
    List<Map<String, String>> listVersionNum();


}
