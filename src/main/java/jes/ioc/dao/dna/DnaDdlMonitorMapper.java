/*
 * Keeps dna_ddl_monitor rows through MyBatis annotations. Each row is keyed by TABLE_NAME,
 * PROJECT_ID and MONITOR_TYPE and carries one FILTER string. The full DnaDdlMonitor also serves as
 * the key for delete and select, so only its three key fields are read there. selectByProjectId
 * filters on MONITOR_TYPE alone and sorts by TABLE_NAME. The paged list and its count get their
 * SQL from DnaSqlProvider and take the same params map.
 */
package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaDdlMonitor;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

/**
 * 元数据监控
 * 
 *
 */
public interface DnaDdlMonitorMapper {
    /**
     * FILTER is ignored here. All three key fields must be set for a row to match, with
     * MONITOR_TYPE bound as CHAR.
     */
    @Delete({
        "delete from dna_ddl_monitor",
        "where TABLE_NAME = #{tableName,jdbcType=VARCHAR}",
          "and PROJECT_ID = #{projectId,jdbcType=VARCHAR} and MONITOR_TYPE = #{monitorType,jdbcType=CHAR}"
    })
    int deleteByPrimaryKey(DnaDdlMonitor key);

    /**
     * Writes all four columns; a null filter is stored as SQL NULL.
     */
    @Insert({
        "insert into dna_ddl_monitor (TABLE_NAME, PROJECT_ID, ",
        "FILTER, MONITOR_TYPE)",
        "values (#{tableName,jdbcType=VARCHAR}, #{projectId,jdbcType=VARCHAR}, ",
        "#{filter,jdbcType=VARCHAR}, #{monitorType,jdbcType=CHAR})"
    })
    int insert(DnaDdlMonitor record);

    /**
     * Has no SQL annotation, so MyBatis runs the statement registered with this id in this
     * mapper's namespace.
     */
    int insertSelective(DnaDdlMonitor record);

    /**
     * Returns null when no row matches all three key columns.
     */
    @Select({
        "select",
        "TABLE_NAME, PROJECT_ID, FILTER, MONITOR_TYPE",
        "from dna_ddl_monitor",
        "where TABLE_NAME = #{tableName,jdbcType=VARCHAR}",
          "and PROJECT_ID = #{projectId,jdbcType=VARCHAR} and MONITOR_TYPE = #{monitorType,jdbcType=CHAR}"
    })
    @ResultMap("BaseResultMap")
    DnaDdlMonitor selectByPrimaryKey(DnaDdlMonitor key);

    /**
     * Bound by its id in this mapper's namespace rather than by an annotation.
     */
    int updateByPrimaryKeySelective(DnaDdlMonitor record);

    /**
     * FILTER is the only non-key column, so only it is rewritten, and a null filter sets it to
     * NULL. Returns 0 if the key triple is absent.
     */
    @Update({
        "update dna_ddl_monitor",
        "set FILTER = #{filter,jdbcType=VARCHAR}",
        "where TABLE_NAME = #{tableName,jdbcType=VARCHAR}",
          "and PROJECT_ID = #{projectId,jdbcType=VARCHAR}",
          "and MONITOR_TYPE = #{monitorType,jdbcType=CHAR}"
    })
    int updateByPrimaryKey(DnaDdlMonitor record);

    /**
     * 通过类型查询元数据监控列表
     * @param monitorType
     * @return
     */
    @ResultMap("BaseResultMap")
    @Select({
        "select",
        "TABLE_NAME, PROJECT_ID, FILTER, MONITOR_TYPE",
        "from dna_ddl_monitor",
        "where  MONITOR_TYPE = #{type,jdbcType=CHAR} order by TABLE_NAME"
    })
    List<DnaDdlMonitor> selectByProjectId(@Param("type")String monitorType);

    /**
     * 公共查询方法
     * @param rowBounds 分页参数
     * @param params
     * @return
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "selectDdlMonitorManageList")
    @ResultMap("BaseResultMap")
    List<DnaDdlMonitor> selectDdlMonitorManageList(RowBounds rowBounds, Map<String, String> params);

    /**
     * 公共统计列表总数
     * @param params    查询传参
     * @return
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "selectDdlMonitorManageListCount")
    int selectDdlMonitorManageListCount(Map<String, String> params);
}
