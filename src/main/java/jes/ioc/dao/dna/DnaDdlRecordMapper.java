/*
 * Appends rows to dna_ddl_record and pages through them. Each row stores, for one table and
 * column, old and new values of type, nullability, key, default and comment. The paged query and
 * its count take their SQL from DnaSqlProvider with the same params map. The paged query reads
 * through ResultMapWithBLOBs, so the large text columns are loaded with each row. No update or
 * delete is offered.
 */
package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaDdlRecord;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

/**
 * 元数据变化差异列表查询
 * 
 *
 */
public interface DnaDdlRecordMapper {
    /**
     * SQL_DETAILS and BLOB_MAPS bind as CLOB, so long text takes the driver's large-object path.
     * Every other field binds as VARCHAR, including DATA_DATE, so it is stored in whatever string
     * form the caller supplies.
     */
    @Insert({
        "insert into dna_ddl_record (DATA_DATE, SS_ID, ",
        "TABLE_NAME, DIFFERENCE_TYPE, ",
        "COLUMN_NAME, TYPE_OLD, ",
        "TYPE_NEW, NULLABLE_OLD, ",
        "NULLABLE_NEW, KEY_OLD, ",
        "KEY_NEW, INDEX_NAME, ",
        "DIFF_INDEX, DEFAULT_OLD, ",
        "DEFAULT_NEW, COMMENT_OLD, ",
        "COMMENT_NEW, SQL_DETAILS, ",
        "KEY_MAP, BLOB_MAPS)",
        "values (#{dataDate,jdbcType=VARCHAR}, #{ssId,jdbcType=VARCHAR}, ",
        "#{tableName,jdbcType=VARCHAR}, #{differenceType,jdbcType=VARCHAR}, ",
        "#{columnName,jdbcType=VARCHAR}, #{typeOld,jdbcType=VARCHAR}, ",
        "#{typeNew,jdbcType=VARCHAR}, #{nullableOld,jdbcType=VARCHAR}, ",
        "#{nullableNew,jdbcType=VARCHAR}, #{keyOld,jdbcType=VARCHAR}, ",
        "#{keyNew,jdbcType=VARCHAR}, #{indexName,jdbcType=VARCHAR}, ",
        "#{diffIndex,jdbcType=VARCHAR}, #{defaultOld,jdbcType=VARCHAR}, ",
        "#{defaultNew,jdbcType=VARCHAR}, #{commentOld,jdbcType=VARCHAR}, ",
        "#{commentNew,jdbcType=VARCHAR}, #{sqlDetails,jdbcType=CLOB}, ",
        "#{keyMap,jdbcType=VARCHAR}, #{blobMaps,jdbcType=CLOB})"
    })
    int insert(DnaDdlRecord record);

    /**
     * Carries no SQL annotation, so the statement with this id must be registered in this mapper's
     * namespace before the call can run.
     */
    int insertSelective(DnaDdlRecord record);

    /**
     * 公共分页查询方法
     * @param rowBounds 分页参数
     * @param params
     * @return
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "selectDdlRecordByDateList")
    @ResultMap("ResultMapWithBLOBs")
    List<DnaDdlRecord> selectDdlRecordByDateList(RowBounds rowBounds, Map<String, String> params);

    /**
     * 公共统计列表总数
     * @param params    查询传参
     * @return
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "selectDdlRecordByDateListCount")
    int selectDdlRecordByDateListCount(Map<String, String> params);
}
