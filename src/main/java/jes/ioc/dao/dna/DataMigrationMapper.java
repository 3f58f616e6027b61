/*
 * Maps rows of dna_migration, identified by TABLE_NAME, PROJECT_ID and MIG_TYPE together, to
 * DataMigration objects through MyBatis annotations, with a few project-level queries and one over
 * jes_sub_system. Filtered lists and counts take their SQL from DnaSqlProvider methods, and
 * selected rows go through the result map named BaseResultMap.
 */
package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DataMigration;
import jes.ioc.entity.dna.DataMigrationKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

public interface DataMigrationMapper {
    /**
     * RowBounds pages the filtered rows; the map is the parameter object handed to the provider
     * method.
     */
    @SelectProvider(type=DnaSqlProvider.class, method="selectByCondition4DataMigration")
    @ResultMap("BaseResultMap")
    List<DataMigration> selectByCondition(Map<String, String> map,RowBounds inRowBounds);
    
    @SelectProvider(type=DnaSqlProvider.class, method="getCountByCondition4DataMigration")
    int getCountByCondition(Map<String, String> map);
    
    /**
     * All three key columns must match, so a row with the same table and project but another
     * MIG_TYPE is kept.
     */
    @Delete({
        "delete from dna_migration",
        "where TABLE_NAME = #{tableName,jdbcType=VARCHAR}",
          "and PROJECT_ID = #{projectId,jdbcType=VARCHAR}",
          "and MIG_TYPE = #{migType,jdbcType=CHAR}"
    })
    int deleteByPrimaryKey(DataMigrationKey key);

    @Insert({
        "insert into dna_migration (TABLE_NAME, PROJECT_ID, ",
        "FILTER, MIG_TYPE, MIG_ORDER, ",
        "MIG_DB, EDIT_DATE)",
        "values (#{tableName,jdbcType=VARCHAR}, #{projectId,jdbcType=VARCHAR}, ",
        "#{filter,jdbcType=VARCHAR}, #{migType,jdbcType=CHAR}, #{migOrder,jdbcType=NUMERIC}, ",
        "#{migDb,jdbcType=VARCHAR}, #{editDate,jdbcType=VARCHAR})"
    })
    int insert(DataMigration record);

    int insertSelective(DataMigration record);

    @Select({
        "select",
        "TABLE_NAME, PROJECT_ID, FILTER, MIG_TYPE, MIG_DB, MIG_ORDER, EDIT_DATE",
        "from dna_migration",
        "where TABLE_NAME = #{tableName,jdbcType=VARCHAR}",
          "and PROJECT_ID = #{projectId,jdbcType=VARCHAR}",
          "and MIG_TYPE = #{migType,jdbcType=CHAR}"
    })
    @ResultMap("BaseResultMap")
    DataMigration selectByPrimaryKey(DataMigrationKey key);

    int updateByPrimaryKeySelective(DataMigration record);

    /**
     * Writes every non-key column, so a null property becomes NULL in the row; the key columns
     * only select it.
     */
    @Update({
        "update dna_migration",
        "set FILTER = #{filter,jdbcType=VARCHAR},",
          "MIG_ORDER = #{migOrder,jdbcType=NUMERIC},",
          "MIG_DB = #{migDb,jdbcType=VARCHAR},",
          "EDIT_DATE = #{editDate,jdbcType=VARCHAR}",
        "where TABLE_NAME = #{tableName,jdbcType=VARCHAR}",
          "and PROJECT_ID = #{projectId,jdbcType=VARCHAR}",
          "and MIG_TYPE = #{migType,jdbcType=CHAR}"
    })
    int updateByPrimaryKey(DataMigration record);
    
    /**
     * Rows of one project and one MIG_TYPE, ordered by table name.
     */
    @Select({
            "select",
            "TABLE_NAME, PROJECT_ID, FILTER, MIG_TYPE, MIG_DB, MIG_ORDER, EDIT_DATE",
            "from dna_migration",
            "where PROJECT_ID = #{projectId,jdbcType=VARCHAR} ",
            "and MIG_TYPE = #{type,jdbcType=CHAR} order by TABLE_NAME"
        })
        @ResultMap("BaseResultMap")
        List<DataMigration> selectByProjectId(@Param("projectId")String projectId, @Param("type")String type);
    /**
     * Returns the project's 'd' rows whose table has no 'b' row in the same project: if table A
     * has both a 'd' and a 'b' row and table B has only 'd', only B's row comes back.
     */
    @Select({"select * from dna_migration  where PROJECT_ID= #{projectId,jdbcType=VARCHAR}  and MIG_TYPE='d'  and TABLE_NAME not in (select TABLE_NAME FROM dna_migration  where PROJECT_ID= #{projectId,jdbcType=VARCHAR} and MIG_TYPE='b')"})
    @ResultMap("BaseResultMap")
    List<DataMigration> getMigTypeByD(@Param("projectId")String projectId);

    /**
     * All rows of the project, of any MIG_TYPE, in no set order.
     */
    @Select({
        "select",
        "TABLE_NAME, PROJECT_ID, FILTER, MIG_TYPE, MIG_DB, MIG_ORDER, EDIT_DATE",
        "from dna_migration",
        "where PROJECT_ID = #{projectId,jdbcType=VARCHAR} "
    })
    @ResultMap("BaseResultMap")
    List<DataMigration> selectSsId(@Param("projectId")String projectId);
    
    
    /**
     * Each row comes back as a map from column name to value, ordered by SS_ORDER.
     */
    @Select({
        "select",
        "SS_ID, SS_NAME, SS_SUBJECT",
        "from jes_sub_system",
        "order by SS_ORDER"
    })
    List<Map<String, String>> getAllSubsystems();
    
    
    @SelectProvider(type=DnaSqlProvider.class, method="getCountByPk")
    int getCountByPk(Map<String, String> map);
}
