/*
 * Maps dna_bank_system rows, keyed by SYSTEM_ID alone, to DnaBankSystem objects through MyBatis
 * annotations; the id string is the parameter for delete and select, and the record is the
 * parameter for insert and update.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaBankSystem;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface DnaBankSystemMapper extends DnaBankSystemMapperDao {
    @Delete({
        "delete from dna_bank_system",
        "where SYSTEM_ID = #{systemId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String systemId);

    @Insert({
        "insert into dna_bank_system (SYSTEM_ID, SYSTEM_NAME)",
        "values (#{systemId,jdbcType=VARCHAR}, #{systemName,jdbcType=VARCHAR})"
    })
    int insert(DnaBankSystem record);

    int insertSelective(DnaBankSystem record);

    /**
     * Returns null when no row has the id.
     */
    @Select({
        "select",
        "SYSTEM_ID, SYSTEM_NAME",
        "from dna_bank_system",
        "where SYSTEM_ID = #{systemId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    DnaBankSystem selectByPrimaryKey(String systemId);

    int updateByPrimaryKeySelective(DnaBankSystem record);

    /**
     * Only SYSTEM_NAME is written; SYSTEM_ID picks the row, and a null name clears it.
     */
    @Update({
        "update dna_bank_system",
        "set SYSTEM_NAME = #{systemName,jdbcType=VARCHAR}",
        "where SYSTEM_ID = #{systemId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(DnaBankSystem record);
}
