/*
 * Maps single-row create, read, update and delete on jes_INDEX_INFO, one row per INDEX_CODE, while
 * list queries come from the inherited DnaIndexInfoMapperDao. The same long column set appears in
 * the insert, the select and the full update. Any column added or renamed therefore has to change
 * in all three, and in BaseResultMap, to stay both readable and writable.
 */
package jes.ioc.dao.dna;

import jes.ioc.entity.dna.DnaIndexInfo;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * Each annotated method takes either the bare INDEX_CODE string or a whole DnaIndexInfo whose
 * properties are named in the #{...} placeholders; a placeholder naming a property the entity
 * lacks makes MyBatis fail when the statement runs.
 */
public interface DnaIndexInfoMapper extends DnaIndexInfoMapperDao {
    /**
     * INDEX_CODE alone is the key, so at most one row is deleted; the returned count is 0 for an
     * unknown or null code.
     */
    @Delete({
        "delete from jes_INDEX_INFO",
        "where INDEX_CODE = #{indexCode,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String indexCode);

    /**
     * The column list and the values list are matched by position, so adding a column to one list
     * without the same slot in the other shifts every later value into the wrong column. KM_FLAG,
     * CURR_FLAG, AUTO_CALC and CALC_METHOD bind as CHAR, VALUE_NUMBERS binds as DECIMAL, and
     * START_DATE, END_DATE and LAST_EXCUTE_DATE bind as VARCHAR text.
     */
    @Insert({
        "insert into jes_INDEX_INFO (INDEX_CODE, INDEX_NAME, ",
        "PARENT_CODE, KM_FLAG, ",
        "SUBJECT_TYPE, FREQ, ",
        "CURR_FLAG, DEFAULT_CURR, ",
        "VALUE_NUMBERS, START_DATE, ",
        "END_DATE, V0, V1, ",
        "V2, V3, V4, ",
        "V5, V6, V7, ",
        "V8, V9, DATA_TYPE, ",
        "OWNER_DEPT, V_EX1, ",
        "V_EX2, V_EX3, V_EX4, ",
        "V_EX5, AUTO_CALC, DATA_ATTR, ",
        "CALC_REGION, GROUP_ID, ",
        "CALC_METHOD, LAST_EXCUTE_DATE, ",
        "EXCEPTION_INFO, DATA_PRECISION_FORMAT0, ",
        "DATA_PRECISION_FORMAT1, DATA_PRECISION_FORMAT2, ",
        "DATA_PRECISION_FORMAT3, DATA_PRECISION_FORMAT4, ",
        "DATA_PRECISION_FORMAT5, DATA_PRECISION_FORMAT6, ",
        "DATA_PRECISION_FORMAT7, DATA_PRECISION_FORMAT8, ",
        "DATA_PRECISION_FORMAT9, FILL_FLAG, ",
        "TABLE_NAME, OBJECT_INFO, ",
        "BUS_TYPE)",
        "values (#{indexCode,jdbcType=VARCHAR}, #{indexName,jdbcType=VARCHAR}, ",
        "#{parentCode,jdbcType=VARCHAR}, #{kmFlag,jdbcType=CHAR}, ",
        "#{subjectType,jdbcType=VARCHAR}, #{freq,jdbcType=VARCHAR}, ",
        "#{currFlag,jdbcType=CHAR}, #{defaultCurr,jdbcType=VARCHAR}, ",
        "#{valueNumbers,jdbcType=DECIMAL}, #{startDate,jdbcType=VARCHAR}, ",
        "#{endDate,jdbcType=VARCHAR}, #{v0,jdbcType=VARCHAR}, #{v1,jdbcType=VARCHAR}, ",
        "#{v2,jdbcType=VARCHAR}, #{v3,jdbcType=VARCHAR}, #{v4,jdbcType=VARCHAR}, ",
        "#{v5,jdbcType=VARCHAR}, #{v6,jdbcType=VARCHAR}, #{v7,jdbcType=VARCHAR}, ",
        "#{v8,jdbcType=VARCHAR}, #{v9,jdbcType=VARCHAR}, #{dataType,jdbcType=VARCHAR}, ",
        "#{ownerDept,jdbcType=VARCHAR}, #{vEx1,jdbcType=VARCHAR}, ",
        "#{vEx2,jdbcType=VARCHAR}, #{vEx3,jdbcType=VARCHAR}, #{vEx4,jdbcType=VARCHAR}, ",
        "#{vEx5,jdbcType=VARCHAR}, #{autoCalc,jdbcType=CHAR}, #{dataAttr,jdbcType=VARCHAR}, ",
        "#{calcRegion,jdbcType=VARCHAR}, #{groupId,jdbcType=VARCHAR}, ",
        "#{calcMethod,jdbcType=CHAR}, #{lastExcuteDate,jdbcType=VARCHAR}, ",
        "#{exceptionInfo,jdbcType=VARCHAR}, #{dataPrecisionFormat0,jdbcType=VARCHAR}, ",
        "#{dataPrecisionFormat1,jdbcType=VARCHAR}, #{dataPrecisionFormat2,jdbcType=VARCHAR}, ",
        "#{dataPrecisionFormat3,jdbcType=VARCHAR}, #{dataPrecisionFormat4,jdbcType=VARCHAR}, ",
        "#{dataPrecisionFormat5,jdbcType=VARCHAR}, #{dataPrecisionFormat6,jdbcType=VARCHAR}, ",
        "#{dataPrecisionFormat7,jdbcType=VARCHAR}, #{dataPrecisionFormat8,jdbcType=VARCHAR}, ",
        "#{dataPrecisionFormat9,jdbcType=VARCHAR}, #{fillFlag,jdbcType=VARCHAR}, ",
        "#{tableName,jdbcType=VARCHAR}, #{objectInfo,jdbcType=VARCHAR}, ",
        "#{busType,jdbcType=VARCHAR})"
    })
    int insert(DnaIndexInfo record);

    /**
     * No SQL annotation is declared here, so MyBatis binds this method to the mapped statement
     * whose id is this interface's name plus insertSelective.
     */
    int insertSelective(DnaIndexInfo record);

    /**
     * Columns are listed by name rather than with *, so a new table column is not read until it is
     * added here; the call returns null when no row has this code. MyBatis joins the string
     * fragments with spaces, which is why no fragment needs a trailing blank.
     */
    @Select({
        "select",
        "INDEX_CODE, INDEX_NAME, PARENT_CODE, KM_FLAG, SUBJECT_TYPE, FREQ, CURR_FLAG, ",
        "DEFAULT_CURR, VALUE_NUMBERS, START_DATE, END_DATE, V0, V1, V2, V3, V4, V5, V6, ",
        "V7, V8, V9, DATA_TYPE, OWNER_DEPT, V_EX1, V_EX2, V_EX3, V_EX4, V_EX5, AUTO_CALC, ",
        "DATA_ATTR, CALC_REGION, GROUP_ID, CALC_METHOD, LAST_EXCUTE_DATE, EXCEPTION_INFO, ",
        "DATA_PRECISION_FORMAT0, DATA_PRECISION_FORMAT1, DATA_PRECISION_FORMAT2, DATA_PRECISION_FORMAT3, ",
        "DATA_PRECISION_FORMAT4, DATA_PRECISION_FORMAT5, DATA_PRECISION_FORMAT6, DATA_PRECISION_FORMAT7, ",
        "DATA_PRECISION_FORMAT8, DATA_PRECISION_FORMAT9, FILL_FLAG, TABLE_NAME, OBJECT_INFO, ",
        "BUS_TYPE",
        "from jes_INDEX_INFO",
        "where INDEX_CODE = #{indexCode,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    DnaIndexInfo selectByPrimaryKey(String indexCode);

    /**
     * Like insertSelective, this method is bound by its method id rather than by inline SQL.
     */
    int updateByPrimaryKeySelective(DnaIndexInfo record);

    /**
     * INDEX_CODE appears only in the WHERE clause, so a code cannot be changed through this call,
     * and every other listed column is overwritten, null properties included. The last SET item,
     * BUS_TYPE, has no trailing comma, so a column appended after it needs a comma added to that
     * line. Returns 0 when the code matches no row.
     */
    @Update({
        "update jes_INDEX_INFO",
        "set INDEX_NAME = #{indexName,jdbcType=VARCHAR},",
          "PARENT_CODE = #{parentCode,jdbcType=VARCHAR},",
          "KM_FLAG = #{kmFlag,jdbcType=CHAR},",
          "SUBJECT_TYPE = #{subjectType,jdbcType=VARCHAR},",
          "FREQ = #{freq,jdbcType=VARCHAR},",
          "CURR_FLAG = #{currFlag,jdbcType=CHAR},",
          "DEFAULT_CURR = #{defaultCurr,jdbcType=VARCHAR},",
          "VALUE_NUMBERS = #{valueNumbers,jdbcType=DECIMAL},",
          "START_DATE = #{startDate,jdbcType=VARCHAR},",
          "END_DATE = #{endDate,jdbcType=VARCHAR},",
          "V0 = #{v0,jdbcType=VARCHAR},",
          "V1 = #{v1,jdbcType=VARCHAR},",
          "V2 = #{v2,jdbcType=VARCHAR},",
          "V3 = #{v3,jdbcType=VARCHAR},",
          "V4 = #{v4,jdbcType=VARCHAR},",
          "V5 = #{v5,jdbcType=VARCHAR},",
          "V6 = #{v6,jdbcType=VARCHAR},",
          "V7 = #{v7,jdbcType=VARCHAR},",
          "V8 = #{v8,jdbcType=VARCHAR},",
          "V9 = #{v9,jdbcType=VARCHAR},",
          "DATA_TYPE = #{dataType,jdbcType=VARCHAR},",
          "OWNER_DEPT = #{ownerDept,jdbcType=VARCHAR},",
          "V_EX1 = #{vEx1,jdbcType=VARCHAR},",
          "V_EX2 = #{vEx2,jdbcType=VARCHAR},",
          "V_EX3 = #{vEx3,jdbcType=VARCHAR},",
          "V_EX4 = #{vEx4,jdbcType=VARCHAR},",
          "V_EX5 = #{vEx5,jdbcType=VARCHAR},",
          "AUTO_CALC = #{autoCalc,jdbcType=CHAR},",
          "DATA_ATTR = #{dataAttr,jdbcType=VARCHAR},",
          "CALC_REGION = #{calcRegion,jdbcType=VARCHAR},",
          "GROUP_ID = #{groupId,jdbcType=VARCHAR},",
          "CALC_METHOD = #{calcMethod,jdbcType=CHAR},",
          "LAST_EXCUTE_DATE = #{lastExcuteDate,jdbcType=VARCHAR},",
          "EXCEPTION_INFO = #{exceptionInfo,jdbcType=VARCHAR},",
          "DATA_PRECISION_FORMAT0 = #{dataPrecisionFormat0,jdbcType=VARCHAR},",
          "DATA_PRECISION_FORMAT1 = #{dataPrecisionFormat1,jdbcType=VARCHAR},",
          "DATA_PRECISION_FORMAT2 = #{dataPrecisionFormat2,jdbcType=VARCHAR},",
          "DATA_PRECISION_FORMAT3 = #{dataPrecisionFormat3,jdbcType=VARCHAR},",
          "DATA_PRECISION_FORMAT4 = #{dataPrecisionFormat4,jdbcType=VARCHAR},",
          "DATA_PRECISION_FORMAT5 = #{dataPrecisionFormat5,jdbcType=VARCHAR},",
          "DATA_PRECISION_FORMAT6 = #{dataPrecisionFormat6,jdbcType=VARCHAR},",
          "DATA_PRECISION_FORMAT7 = #{dataPrecisionFormat7,jdbcType=VARCHAR},",
          "DATA_PRECISION_FORMAT8 = #{dataPrecisionFormat8,jdbcType=VARCHAR},",
          "DATA_PRECISION_FORMAT9 = #{dataPrecisionFormat9,jdbcType=VARCHAR},",
          "FILL_FLAG = #{fillFlag,jdbcType=VARCHAR},",
          "TABLE_NAME = #{tableName,jdbcType=VARCHAR},",
          "OBJECT_INFO = #{objectInfo,jdbcType=VARCHAR},",
          "BUS_TYPE = #{busType,jdbcType=VARCHAR}",
        "where INDEX_CODE = #{indexCode,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(DnaIndexInfo record);
}
