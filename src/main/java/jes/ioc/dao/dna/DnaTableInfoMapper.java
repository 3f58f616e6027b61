/*
 * Maps single-row create, read, update and delete on dna_table_info to SQL held in MyBatis
 * annotations. Rows are keyed by the pair TABLE_NAME and VERSION_ID, so one table name can have
 * one row per version. These add to the list, count and bulk queries inherited from
 * DnaTableInfoMapperDao. The four long text columns OPER_CONTENT, IT_REMARK, BUS_REMARK and
 * BA_REMARK are bound as CLOB and are written only by the methods typed on DnaTableInfoWithBLOBs;
 * the method typed on DnaTableInfo never touches them.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaTableInfo;
import jes.ioc.entity.dna.DnaTableInfoKey;
import jes.ioc.entity.dna.DnaTableInfoWithBLOBs;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface DnaTableInfoMapper extends DnaTableInfoMapperDao {

    /**
     * Deletes by both key columns, so other versions of the same table name stay. A null in either
     * key binds as SQL NULL, which matches nothing, so the call removes no rows and returns 0.
     */
    @Delete({
        "delete from dna_table_info",
        "where TABLE_NAME = #{tableName,jdbcType=VARCHAR}",
          "and VERSION_ID = #{versionId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(DnaTableInfoKey key);

    /**
     * Writes every column, nulls included: each placeholder names its jdbcType, so a null field
     * binds as NULL. The column list and the values list pair up by position, so a new column must
     * go into both at the same place. Returns the number of rows inserted, 1 on success.
     */
    @Insert({
        "insert into dna_table_info (TABLE_NAME, VERSION_ID, ",
        "TABLE_DESCRIPTION, STATUS, ",
        "DATASOURCE, TABLE_LAYER, ",
        "TABLE_ORIGIN, TABLE_STATUS, ",
        "SUPPLY_MODE, SUPPLY_ABILITY, ",
        "CALIBER, ETL_SYSTEM, ",
        "STORAGE_FREQ, STORAGE_TYPE, ",
        "IT_USER, BUSS_USER, ",
        "BA_USER, FACE_TIME, ",
        "START_TIME, END_TIME, ",
        "FACE_STATUS, IS_DOUBT, ",
        "SS_ID, BUS_SS_ID, BUS_TABLE_NAME, ",
        "LOST_CONTENT, OPER_DATE_TIME, ",
        "V1, V2, V3, ",
        "V4, V5, V6, ",
        "V7, V8, V9, ",
        "OPER_CONTENT, IT_REMARK, ",
        "BUS_REMARK, BA_REMARK)",
        "values (#{tableName,jdbcType=VARCHAR}, #{versionId,jdbcType=VARCHAR}, ",
          "#{tableDescription,jdbcType=VARCHAR}, #{status,jdbcType=VARCHAR}, ",
        "#{datasource,jdbcType=VARCHAR}, #{tableLayer,jdbcType=VARCHAR}, ",
        "#{tableOrigin,jdbcType=VARCHAR}, #{tableStatus,jdbcType=VARCHAR}, ",
        "#{supplyMode,jdbcType=VARCHAR}, #{supplyAbility,jdbcType=VARCHAR}, ",
        "#{caliber,jdbcType=VARCHAR}, #{etlSystem,jdbcType=VARCHAR}, ",
        "#{storageFreq,jdbcType=VARCHAR}, #{storageType,jdbcType=VARCHAR}, ",
        "#{itUser,jdbcType=VARCHAR}, #{bussUser,jdbcType=VARCHAR}, ",
        "#{baUser,jdbcType=VARCHAR}, #{faceTime,jdbcType=VARCHAR}, ",
        "#{startTime,jdbcType=VARCHAR}, #{endTime,jdbcType=VARCHAR}, ",
        "#{faceStatus,jdbcType=VARCHAR}, #{isDoubt,jdbcType=VARCHAR}, ",
        "#{ssId,jdbcType=VARCHAR}, #{busSsId,jdbcType=VARCHAR}, #{busTableName,jdbcType=VARCHAR}, ",
        "#{lostContent,jdbcType=VARCHAR}, #{operDateTime,jdbcType=VARCHAR}, ",
        "#{v1,jdbcType=VARCHAR}, #{v2,jdbcType=VARCHAR}, #{v3,jdbcType=VARCHAR}, ",
        "#{v4,jdbcType=VARCHAR}, #{v5,jdbcType=VARCHAR}, #{v6,jdbcType=VARCHAR}, ",
        "#{v7,jdbcType=VARCHAR}, #{v8,jdbcType=VARCHAR}, #{v9,jdbcType=VARCHAR}, ",
        "#{operContent,jdbcType=CLOB}, #{itRemark,jdbcType=CLOB}, ",
        "#{busRemark,jdbcType=CLOB}, #{baRemark,jdbcType=CLOB})"
    })
    int insert(DnaTableInfoWithBLOBs record);

    /**
     * Carries no SQL annotation, so MyBatis resolves it to a mapped statement with this id in the
     * mapper's namespace; without one the call fails at runtime.
     */
    int insertSelective(DnaTableInfoWithBLOBs record);

    /**
     * Reads the full row for one TABLE_NAME and VERSION_ID, CLOB columns included, and builds the
     * object through the result map named ResultMapWithBLOBs, so this column list must stay in
     * step with that map. Returns null when no row matches.
     */
    @Select({
        "select",
        "TABLE_NAME, VERSION_ID, TABLE_DESCRIPTION, STATUS, DATASOURCE, TABLE_LAYER, ",
        "TABLE_ORIGIN, TABLE_STATUS, SUPPLY_MODE, SUPPLY_ABILITY, CALIBER, ETL_SYSTEM, ",
        "STORAGE_FREQ, STORAGE_TYPE, IT_USER, BUSS_USER, BA_USER, FACE_TIME, START_TIME, ",
        "END_TIME, FACE_STATUS, IS_DOUBT, SS_ID, BUS_SS_ID, BUS_TABLE_NAME, LOST_CONTENT, ",
        "OPER_DATE_TIME, V1, V2, V3, V4, V5, V6, V7, V8, V9, OPER_CONTENT, IT_REMARK, ",
        "BUS_REMARK, BA_REMARK",
        "from dna_table_info",
        "where TABLE_NAME = #{tableName,jdbcType=VARCHAR}",
          "and VERSION_ID = #{versionId,jdbcType=VARCHAR}"
    })
    @ResultMap("ResultMapWithBLOBs")
    DnaTableInfoWithBLOBs selectByPrimaryKey(DnaTableInfoKey key);

    /**
     * Like insertSelective, it has no annotation and depends on a mapped statement of the same id.
     */
    int updateByPrimaryKeySelective(DnaTableInfoWithBLOBs record);

    /**
     * Overwrites every non-key column of the row matched by both keys, the four CLOB text columns
     * included. A field left null clears its column, so a caller that wants to keep a value must
     * pass the current one. Returns the rows changed, 0 when the key matches nothing.
     */
    @Update({
        "update dna_table_info",
        "set TABLE_DESCRIPTION = #{tableDescription,jdbcType=VARCHAR},",
          "STATUS = #{status,jdbcType=VARCHAR},",
          "DATASOURCE = #{datasource,jdbcType=VARCHAR},",
          "TABLE_LAYER = #{tableLayer,jdbcType=VARCHAR},",
          "TABLE_ORIGIN = #{tableOrigin,jdbcType=VARCHAR},",
          "TABLE_STATUS = #{tableStatus,jdbcType=VARCHAR},",
          "SUPPLY_MODE = #{supplyMode,jdbcType=VARCHAR},",
          "SUPPLY_ABILITY = #{supplyAbility,jdbcType=VARCHAR},",
          "CALIBER = #{caliber,jdbcType=VARCHAR},",
          "ETL_SYSTEM = #{etlSystem,jdbcType=VARCHAR},",
          "STORAGE_FREQ = #{storageFreq,jdbcType=VARCHAR},",
          "STORAGE_TYPE = #{storageType,jdbcType=VARCHAR},",
          "IT_USER = #{itUser,jdbcType=VARCHAR},",
          "BUSS_USER = #{bussUser,jdbcType=VARCHAR},",
          "BA_USER = #{baUser,jdbcType=VARCHAR},",
          "FACE_TIME = #{faceTime,jdbcType=VARCHAR},",
          "START_TIME = #{startTime,jdbcType=VARCHAR},",
          "END_TIME = #{endTime,jdbcType=VARCHAR},",
          "FACE_STATUS = #{faceStatus,jdbcType=VARCHAR},",
          "IS_DOUBT = #{isDoubt,jdbcType=VARCHAR},",
          "SS_ID = #{ssId,jdbcType=VARCHAR},",
          "BUS_SS_ID = #{busSsId,jdbcType=VARCHAR},",
          "BUS_TABLE_NAME = #{busTableName,jdbcType=VARCHAR},",
          "LOST_CONTENT = #{lostContent,jdbcType=VARCHAR},",
          "OPER_DATE_TIME = #{operDateTime,jdbcType=VARCHAR},",
          "V1 = #{v1,jdbcType=VARCHAR},",
          "V2 = #{v2,jdbcType=VARCHAR},",
          "V3 = #{v3,jdbcType=VARCHAR},",
          "V4 = #{v4,jdbcType=VARCHAR},",
          "V5 = #{v5,jdbcType=VARCHAR},",
          "V6 = #{v6,jdbcType=VARCHAR},",
          "V7 = #{v7,jdbcType=VARCHAR},",
          "V8 = #{v8,jdbcType=VARCHAR},",
          "V9 = #{v9,jdbcType=VARCHAR},",
          "OPER_CONTENT = #{operContent,jdbcType=CLOB},",
          "IT_REMARK = #{itRemark,jdbcType=CLOB},",
          "BUS_REMARK = #{busRemark,jdbcType=CLOB},",
          "BA_REMARK = #{baRemark,jdbcType=CLOB}",
        "where TABLE_NAME = #{tableName,jdbcType=VARCHAR}",
          "and VERSION_ID = #{versionId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKeyWithBLOBs(DnaTableInfoWithBLOBs record);

    /**
     * Same as updateByPrimaryKeyWithBLOBs but leaves OPER_CONTENT, IT_REMARK, BUS_REMARK and
     * BA_REMARK untouched. Other null fields still write NULL. Example: a record with only
     * tableName, versionId and status set blanks TABLE_DESCRIPTION and the other columns, but
     * keeps the four remarks.
     */
    @Update({
        "update dna_table_info",
        "set TABLE_DESCRIPTION = #{tableDescription,jdbcType=VARCHAR},",
          "STATUS = #{status,jdbcType=VARCHAR},",
          "DATASOURCE = #{datasource,jdbcType=VARCHAR},",
          "TABLE_LAYER = #{tableLayer,jdbcType=VARCHAR},",
          "TABLE_ORIGIN = #{tableOrigin,jdbcType=VARCHAR},",
          "TABLE_STATUS = #{tableStatus,jdbcType=VARCHAR},",
          "SUPPLY_MODE = #{supplyMode,jdbcType=VARCHAR},",
          "SUPPLY_ABILITY = #{supplyAbility,jdbcType=VARCHAR},",
          "CALIBER = #{caliber,jdbcType=VARCHAR},",
          "ETL_SYSTEM = #{etlSystem,jdbcType=VARCHAR},",
          "STORAGE_FREQ = #{storageFreq,jdbcType=VARCHAR},",
          "STORAGE_TYPE = #{storageType,jdbcType=VARCHAR},",
          "IT_USER = #{itUser,jdbcType=VARCHAR},",
          "BUSS_USER = #{bussUser,jdbcType=VARCHAR},",
          "BA_USER = #{baUser,jdbcType=VARCHAR},",
          "FACE_TIME = #{faceTime,jdbcType=VARCHAR},",
          "START_TIME = #{startTime,jdbcType=VARCHAR},",
          "END_TIME = #{endTime,jdbcType=VARCHAR},",
          "FACE_STATUS = #{faceStatus,jdbcType=VARCHAR},",
          "IS_DOUBT = #{isDoubt,jdbcType=VARCHAR},",
          "SS_ID = #{ssId,jdbcType=VARCHAR},",
          "BUS_SS_ID = #{busSsId,jdbcType=VARCHAR},",
          "BUS_TABLE_NAME = #{busTableName,jdbcType=VARCHAR},",
          "LOST_CONTENT = #{lostContent,jdbcType=VARCHAR},",
          "OPER_DATE_TIME = #{operDateTime,jdbcType=VARCHAR},",
          "V1 = #{v1,jdbcType=VARCHAR},",
          "V2 = #{v2,jdbcType=VARCHAR},",
          "V3 = #{v3,jdbcType=VARCHAR},",
          "V4 = #{v4,jdbcType=VARCHAR},",
          "V5 = #{v5,jdbcType=VARCHAR},",
          "V6 = #{v6,jdbcType=VARCHAR},",
          "V7 = #{v7,jdbcType=VARCHAR},",
          "V8 = #{v8,jdbcType=VARCHAR},",
          "V9 = #{v9,jdbcType=VARCHAR}",
        "where TABLE_NAME = #{tableName,jdbcType=VARCHAR}",
          "and VERSION_ID = #{versionId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(DnaTableInfo record);
}
