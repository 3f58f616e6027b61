/*
 * Defines the MyBatis mapper for the jes_datasource table. Its annotated methods carry their SQL
 * inline and return either mapped SsDataSource objects or a count of affected rows.
 */
package jes.ioc.dao.dna;

import java.util.List;

import jes.ioc.entity.dna.SsDataSource;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * Adds insert, read, update and delete statements to the SS_ID plus DS_NAME lookup inherited from
 * SsDataSourceMapperDao, so callers reach both through one interface.
 */
public interface SsDataSourceMapper  extends SsDataSourceMapperDao{
    /**
     * Writes all eight columns, so a null property is bound as a VARCHAR null and stored as NULL
     * rather than skipped.
     */
    @Insert({
        "insert into jes_datasource (SS_ID, DS_TYPE, ",
        "NAME_OR_URL, DRIVER_NAME, ",
        "JDBC_USERNAME, JDBC_PASSWORD, ",
        "ENABLE, DS_NAME)",
        "values (#{ssId,jdbcType=VARCHAR}, #{dsType,jdbcType=VARCHAR}, ",
        "#{nameOrUrl,jdbcType=VARCHAR}, #{driverName,jdbcType=VARCHAR}, ",
        "#{jdbcUsername,jdbcType=VARCHAR}, #{jdbcPassword,jdbcType=VARCHAR}, ",
        "#{enable,jdbcType=VARCHAR}, #{dsName,jdbcType=VARCHAR})"
    })
    int insert(SsDataSource record);

    int insertSelective(SsDataSource record);
    
    /**
     * Uses select *, so BaseResultMap decides which returned columns reach SsDataSource
     * properties.
     */
    @ResultMap("BaseResultMap")
    @Select("select * from jes_datasource")
    List<SsDataSource> getAll();

    /**
     * Returns null when no row has this SS_ID; if several rows match, MyBatis raises an error
     * rather than picking one.
     */
    @ResultMap("BaseResultMap")
    @Select({
        "select",
        "SS_ID, DS_TYPE, NAME_OR_URL, DRIVER_NAME,JDBC_USERNAME,JDBC_PASSWORD,ENABLE,DS_NAME",
        "from jes_datasource",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    SsDataSource selectByPrimaryKey(String ssId);

    int updateByPrimaryKeySelective(SsDataSource record);

    /**
     * Overwrites every non-key column from the record, nulls included, and returns 0 when no row
     * has the given SS_ID.
     */
    @Update({
        "update jes_datasource",
        "set DS_TYPE = #{dsType,jdbcType=VARCHAR},",
          "NAME_OR_URL = #{nameOrUrl,jdbcType=VARCHAR},",
          "DRIVER_NAME = #{driverName,jdbcType=VARCHAR},",
          "JDBC_USERNAME = #{jdbcUsername,jdbcType=VARCHAR},",
          "JDBC_PASSWORD = #{jdbcPassword,jdbcType=VARCHAR},",
          "ENABLE = #{enable,jdbcType=VARCHAR},",
          "DS_NAME = #{dsName,jdbcType=VARCHAR}",
         "where SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(SsDataSource record);
    
    /**
     * Removes every row with this SS_ID and returns how many went.
     */
    @Delete({ 
        "delete", 
        " from jes_datasource", 
        "where SS_ID = #{ssId,jdbcType=VARCHAR}" 
      })
    int deleteDatasource(String ssId);
}
