/*
 * Maps dna_bank_table rows, keyed by SYSTEMTABLE_ID alone, to DnaBankTable objects through MyBatis
 * annotations, extending DnaBankTableMapperDao; the id string is the parameter for delete and
 * select, and the record is the parameter for insert and update.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaBankTable;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface DnaBankTableMapper extends DnaBankTableMapperDao {
    @Delete({
        "delete from dna_bank_table",
        "where SYSTEMTABLE_ID = #{systemtableId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String systemtableId);

    @Insert({
        "insert into dna_bank_table (SYSTEMTABLE_ID, SYSTEMTABLE_NAME)",
        "values (#{systemtableId,jdbcType=VARCHAR}, #{systemtableName,jdbcType=VARCHAR})"
    })
    int insert(DnaBankTable record);

    int insertSelective(DnaBankTable record);

    /**
     * Returns null when no row has the id.
     */
    @Select({
        "select",
        "SYSTEMTABLE_ID, SYSTEMTABLE_NAME",
        "from dna_bank_table",
        "where SYSTEMTABLE_ID = #{systemtableId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    DnaBankTable selectByPrimaryKey(String systemtableId);

    int updateByPrimaryKeySelective(DnaBankTable record);

    /**
     * Only SYSTEMTABLE_NAME changes; SYSTEMTABLE_ID picks the row, and a null name is written as
     * NULL.
     */
    @Update({
        "update dna_bank_table",
        "set SYSTEMTABLE_NAME = #{systemtableName,jdbcType=VARCHAR}",
        "where SYSTEMTABLE_ID = #{systemtableId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(DnaBankTable record);
}
