/*
 * Maps rows of dna_field_info to entity objects through MyBatis annotated SQL, each row identified
 * by the three-column key FIELD_NAME, TABLE_NAME and VERSION_ID. Callers pass a DnaFieldInfoKey to
 * delete and select, and a full record to insert and update; the record's key properties pick the
 * row in the WHERE clause. The statements come in two widths. Those typed with
 * DnaFieldInfoWithBLOBs also read or write the eight CLOB columns, while updateByPrimaryKey with
 * DnaFieldInfo leaves them as stored. Each write returns the JDBC update count, so 0 means no row
 * matched the key.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaFieldInfo;
import jes.ioc.entity.dna.DnaFieldInfoKey;
import jes.ioc.entity.dna.DnaFieldInfoWithBLOBs;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * Inherits the provider-built searches, counts and bulk statements of DnaFieldInfoMapperDao, so
 * one injected mapper serves both those and the key-based statements declared here.
 */
public interface DnaFieldInfoMapper extends DnaFieldInfoMapperDao{
	
		/**
		 * All three key parts must match. A key with any part null compares as SQL NULL = NULL,
		 * which matches no row, so the call returns 0 rather than failing.
		 */
		@Delete({
			"delete from dna_field_info",
	        "where FIELD_NAME = #{fieldName,jdbcType=VARCHAR}",
	        "and TABLE_NAME = #{tableName,jdbcType=VARCHAR}",
	        "and VERSION_ID = #{versionId,jdbcType=VARCHAR}"
	    })
    int deleteByPrimaryKey(DnaFieldInfoKey key);

    /**
     * Writes every column, null properties included, so a record with only the key set stores NULL
     * in all other columns and no database default is applied to them. Each parameter carries an
     * explicit jdbcType, which lets MyBatis bind a null value. The eight properties from
     * operContent to baRemark are bound as CLOB.
     */
    @Insert({
        "insert into dna_field_info (FIELD_NAME, TABLE_NAME, ",
        "VERSION_ID, FIELD_DESCRIPTION, ",
        "FIELD_TYPE, FIELD_KEY, ",
        "FIELD_ISNULL, MAX_LENGTH, ",
        "MAX_DIGIT, ORDINAL_POSITION, ",
        "HANDWORK_FLAG, FIELD_FROM, ",
        "ETL_SYSTEM, SUPPLY_ABILITY, ",
        "DICT_ITEM, IT_USER, ",
        "BUS_USER, BA_USER, ",
        "FACE_TIME, FACE_STATUS, ",
        "IS_DOUBT, IS_LOST, ",
        "SS_ID, BUS_SS_ID, BUS_TABLE_NAME, ",
        "BUS_FIELD_NAME, BUS_FIELD_ETL_TYPE, ",
        "RULE_ID, OPER_DATE_TIME, ",
        "V1, V2, V3, ",
        "V4, V5, V6, ",
        "V7, V8, V9, ",
        "OPER_CONTENT, IT_MAPPING, ",
        "BUS_MAPPING, IT_CHECK, BUS_CHECK, ",
        "IT_REMARK, BUS_REMARK, BA_REMARK)",
        "values (#{fieldName,jdbcType=VARCHAR}, #{tableName,jdbcType=VARCHAR}, ",
        "#{versionId,jdbcType=VARCHAR}, #{fieldDescription,jdbcType=VARCHAR}, ",
        "#{fieldType,jdbcType=VARCHAR}, #{fieldKey,jdbcType=VARCHAR}, ",
        "#{fieldIsnull,jdbcType=VARCHAR}, #{maxLength,jdbcType=VARCHAR}, ",
        "#{maxDigit,jdbcType=VARCHAR}, #{ordinalPosition,jdbcType=VARCHAR}, ",
        "#{handworkFlag,jdbcType=VARCHAR}, #{fieldFrom,jdbcType=VARCHAR}, ",
        "#{etlSystem,jdbcType=VARCHAR}, #{supplyAbility,jdbcType=VARCHAR}, ",
        "#{dictItem,jdbcType=VARCHAR}, #{itUser,jdbcType=VARCHAR}, ",
        "#{busUser,jdbcType=VARCHAR}, #{baUser,jdbcType=VARCHAR}, ",
        "#{faceTime,jdbcType=VARCHAR}, #{faceStatus,jdbcType=VARCHAR}, ",
        "#{isDoubt,jdbcType=VARCHAR}, #{isLost,jdbcType=VARCHAR}, ",
        "#{ssId,jdbcType=VARCHAR}, #{busSsId,jdbcType=VARCHAR}, #{busTableName,jdbcType=VARCHAR}, ",
        "#{busFieldName,jdbcType=VARCHAR}, #{busFieldEtlType,jdbcType=VARCHAR}, ",
        "#{ruleId,jdbcType=VARCHAR}, #{operDateTime,jdbcType=VARCHAR}, ",
        "#{v1,jdbcType=VARCHAR}, #{v2,jdbcType=VARCHAR}, #{v3,jdbcType=VARCHAR}, ",
        "#{v4,jdbcType=VARCHAR}, #{v5,jdbcType=VARCHAR}, #{v6,jdbcType=VARCHAR}, ",
        "#{v7,jdbcType=VARCHAR}, #{v8,jdbcType=VARCHAR}, #{v9,jdbcType=VARCHAR}, ",
        "#{operContent,jdbcType=CLOB}, #{itMapping,jdbcType=CLOB}, ",
        "#{busMapping,jdbcType=CLOB}, #{itCheck,jdbcType=CLOB}, #{busCheck,jdbcType=CLOB}, ",
        "#{itRemark,jdbcType=CLOB}, #{busRemark,jdbcType=CLOB}, #{baRemark,jdbcType=CLOB})"
    })
    int insert(DnaFieldInfoWithBLOBs record);

    /**
     * Has no SQL annotation, so MyBatis resolves it by the id insertSelective in this mapper's
     * namespace. A call fails with a binding error if no statement is registered under that id.
     */
    int insertSelective(DnaFieldInfoWithBLOBs record);

    /**
     * Reads every column, CLOBs included, for one composite key, mapping the row through the
     * result map named ResultMapWithBLOBs. MyBatis returns null when no row matches and throws
     * TooManyResultsException if more than one does.
     */
    @Select({
        "select",
        "FIELD_NAME, TABLE_NAME, VERSION_ID, FIELD_DESCRIPTION, FIELD_TYPE, FIELD_KEY, ",
        "FIELD_ISNULL, MAX_LENGTH, MAX_DIGIT, ORDINAL_POSITION, HANDWORK_FLAG, FIELD_FROM, ",
        "ETL_SYSTEM, SUPPLY_ABILITY, DICT_ITEM, IT_USER, BUS_USER, BA_USER, FACE_TIME, ",
        "FACE_STATUS, IS_DOUBT, IS_LOST, SS_ID, BUS_SS_ID, BUS_TABLE_NAME, BUS_FIELD_NAME, ",
        "BUS_FIELD_ETL_TYPE, RULE_ID, OPER_DATE_TIME, V1, V2, V3, V4, V5, V6, V7, V8, ",
        "V9, OPER_CONTENT, IT_MAPPING, BUS_MAPPING, IT_CHECK, BUS_CHECK, IT_REMARK, BUS_REMARK, ",
        "BA_REMARK",
        "from dna_field_info",
        "where FIELD_NAME = #{fieldName,jdbcType=VARCHAR}",
        "and TABLE_NAME = #{tableName,jdbcType=VARCHAR}",
        "and VERSION_ID = #{versionId,jdbcType=VARCHAR}"
    })
    @ResultMap("ResultMapWithBLOBs")
    DnaFieldInfoWithBLOBs selectByPrimaryKey(DnaFieldInfoKey key);

    /**
     * Like insertSelective, it has no annotation and is resolved by its id in this mapper's
     * namespace.
     */
    int updateByPrimaryKeySelective(DnaFieldInfoWithBLOBs record);

    /**
     * Overwrites every non-key column, CLOBs included, so any property left null becomes NULL in
     * the row; load the row with selectByPrimaryKey first to change only some columns. The key
     * columns appear only in WHERE, so this cannot move a field to another table or version. For
     * example, a record holding fieldName F, tableName T, versionId V and only fieldType clears
     * the description and all remarks of row (F, T, V).
     */
    @Update({
        "update dna_field_info",
        "set FIELD_DESCRIPTION = #{fieldDescription,jdbcType=VARCHAR},",
          "FIELD_TYPE = #{fieldType,jdbcType=VARCHAR},",
          "FIELD_KEY = #{fieldKey,jdbcType=VARCHAR},",
          "FIELD_ISNULL = #{fieldIsnull,jdbcType=VARCHAR},",
          "MAX_LENGTH = #{maxLength,jdbcType=VARCHAR},",
          "MAX_DIGIT = #{maxDigit,jdbcType=VARCHAR},",
          "ORDINAL_POSITION = #{ordinalPosition,jdbcType=VARCHAR},",
          "HANDWORK_FLAG = #{handworkFlag,jdbcType=VARCHAR},",
          "FIELD_FROM = #{fieldFrom,jdbcType=VARCHAR},",
          "ETL_SYSTEM = #{etlSystem,jdbcType=VARCHAR},",
          "SUPPLY_ABILITY = #{supplyAbility,jdbcType=VARCHAR},",
          "DICT_ITEM = #{dictItem,jdbcType=VARCHAR},",
          "IT_USER = #{itUser,jdbcType=VARCHAR},",
          "BUS_USER = #{busUser,jdbcType=VARCHAR},",
          "BA_USER = #{baUser,jdbcType=VARCHAR},",
          "FACE_TIME = #{faceTime,jdbcType=VARCHAR},",
          "FACE_STATUS = #{faceStatus,jdbcType=VARCHAR},",
          "IS_DOUBT = #{isDoubt,jdbcType=VARCHAR},",
          "IS_LOST = #{isLost,jdbcType=VARCHAR},",
          "SS_ID = #{ssId,jdbcType=VARCHAR},",
          "BUS_SS_ID = #{busSsId,jdbcType=VARCHAR},",
          "BUS_TABLE_NAME = #{busTableName,jdbcType=VARCHAR},",
          "BUS_FIELD_NAME = #{busFieldName,jdbcType=VARCHAR},",
          "BUS_FIELD_ETL_TYPE = #{busFieldEtlType,jdbcType=VARCHAR},",
          "RULE_ID = #{ruleId,jdbcType=VARCHAR},",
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
          "IT_MAPPING = #{itMapping,jdbcType=CLOB},",
          "BUS_MAPPING = #{busMapping,jdbcType=CLOB},",
          "IT_CHECK = #{itCheck,jdbcType=CLOB},",
          "BUS_CHECK = #{busCheck,jdbcType=CLOB},",
          "IT_REMARK = #{itRemark,jdbcType=CLOB},",
          "BUS_REMARK = #{busRemark,jdbcType=CLOB},",
          "BA_REMARK = #{baRemark,jdbcType=CLOB}",
        "where FIELD_NAME = #{fieldName,jdbcType=VARCHAR}",
          "and TABLE_NAME = #{tableName,jdbcType=VARCHAR}",
          "and VERSION_ID = #{versionId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKeyWithBLOBs(DnaFieldInfoWithBLOBs record);

    /**
     * Same SET list as updateByPrimaryKeyWithBLOBs but stopping at V9, so the eight CLOB columns
     * from OPER_CONTENT to BA_REMARK keep their stored text. A caller holding only the base
     * DnaFieldInfo properties can therefore update without wiping those texts. Null non-key
     * properties still become NULL.
     */
    @Update({
        "update dna_field_info",
        "set FIELD_DESCRIPTION = #{fieldDescription,jdbcType=VARCHAR},",
          "FIELD_TYPE = #{fieldType,jdbcType=VARCHAR},",
          "FIELD_KEY = #{fieldKey,jdbcType=VARCHAR},",
          "FIELD_ISNULL = #{fieldIsnull,jdbcType=VARCHAR},",
          "MAX_LENGTH = #{maxLength,jdbcType=VARCHAR},",
          "MAX_DIGIT = #{maxDigit,jdbcType=VARCHAR},",
          "ORDINAL_POSITION = #{ordinalPosition,jdbcType=VARCHAR},",
          "HANDWORK_FLAG = #{handworkFlag,jdbcType=VARCHAR},",
          "FIELD_FROM = #{fieldFrom,jdbcType=VARCHAR},",
          "ETL_SYSTEM = #{etlSystem,jdbcType=VARCHAR},",
          "SUPPLY_ABILITY = #{supplyAbility,jdbcType=VARCHAR},",
          "DICT_ITEM = #{dictItem,jdbcType=VARCHAR},",
          "IT_USER = #{itUser,jdbcType=VARCHAR},",
          "BUS_USER = #{busUser,jdbcType=VARCHAR},",
          "BA_USER = #{baUser,jdbcType=VARCHAR},",
          "FACE_TIME = #{faceTime,jdbcType=VARCHAR},",
          "FACE_STATUS = #{faceStatus,jdbcType=VARCHAR},",
          "IS_DOUBT = #{isDoubt,jdbcType=VARCHAR},",
          "IS_LOST = #{isLost,jdbcType=VARCHAR},",
          "SS_ID = #{ssId,jdbcType=VARCHAR},",
          "BUS_SS_ID = #{busSsId,jdbcType=VARCHAR},",
          "BUS_TABLE_NAME = #{busTableName,jdbcType=VARCHAR},",
          "BUS_FIELD_NAME = #{busFieldName,jdbcType=VARCHAR},",
          "BUS_FIELD_ETL_TYPE = #{busFieldEtlType,jdbcType=VARCHAR},",
          "RULE_ID = #{ruleId,jdbcType=VARCHAR},",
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
        "where FIELD_NAME = #{fieldName,jdbcType=VARCHAR}",
          "and TABLE_NAME = #{tableName,jdbcType=VARCHAR}",
          "and VERSION_ID = #{versionId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(DnaFieldInfo record);
}
