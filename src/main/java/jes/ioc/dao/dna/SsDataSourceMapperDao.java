/*
 * Declares a single MyBatis lookup of a jes_datasource row by both SS_ID and DS_NAME.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.SsDataSource;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

public interface SsDataSourceMapperDao {

    @ResultMap("BaseResultMap")
    @Select({
      "select * from jes_datasource where SS_ID = #{ssId,jdbcType=VARCHAR}  AND DS_NAME = #{dsName,jdbcType=VARCHAR}"
    })
    SsDataSource selectByPrimaryKeys(@Param("ssId") String ssId ,@Param("dsName") String dsName);
}
