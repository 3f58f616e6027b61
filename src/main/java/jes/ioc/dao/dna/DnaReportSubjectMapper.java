/*
 * Reads and writes dna_report_subject rows keyed by CATEGORY, and inherits a per-subject count
 * query from DnaReportSubjectMapperDao.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaReportSubject;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface DnaReportSubjectMapper extends DnaReportSubjectMapperDao{
    /**
     * Returns the count of deleted rows, which is 0 if the category is absent.
     */
    @Delete({
        "delete from dna_report_subject",
        "where CATEGORY = #{category,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String category);


    @Insert({
        "insert into dna_report_subject (CATEGORY, SUB_NAME, ",
        "SS_ID)",
        "values (#{category,jdbcType=VARCHAR}, #{subName,jdbcType=VARCHAR}, ",
        "#{ssId,jdbcType=VARCHAR})"
    })
    int insert(DnaReportSubject record);


    int insertSelective(DnaReportSubject record);


    /**
     * Returns null when the category has no row.
     */
    @Select({
        "select",
        "CATEGORY, SUB_NAME, SS_ID",
        "from dna_report_subject",
        "where CATEGORY = #{category,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    DnaReportSubject selectByPrimaryKey(String category);

    int updateByPrimaryKeySelective(DnaReportSubject record);


    /**
     * Both SUB_NAME and SS_ID are overwritten, so a null field in the record stores NULL. CATEGORY
     * only picks the row and cannot be changed here.
     */
    @Update({
        "update dna_report_subject",
        "set SUB_NAME = #{subName,jdbcType=VARCHAR},",
          "SS_ID = #{ssId,jdbcType=VARCHAR}",
        "where CATEGORY = #{category,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(DnaReportSubject record);
}
