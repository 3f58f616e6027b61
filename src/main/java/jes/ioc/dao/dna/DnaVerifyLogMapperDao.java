/*
 * MyBatis mapper over dna_verify_log. The delete and the V1 update address rows by the pair of
 * LOG_ID and VERIFY_ID. Most reads take a parameter map, build their SQL in DnaSqlProvider, and
 * return either DnaVerifyLog objects through BaseResultMap or string maps. Writes return affected
 * row counts. V1 is reset to 'N' on every row by one call and set on matching rows by another.
 */
package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaVerifyLog;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.type.JdbcType;

public interface DnaVerifyLogMapperDao {

	/**
	 * Rows come back as string maps keyed by the property names below. MyBatis applies RowBounds
	 * paging while it reads the result.
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "selectByConditionToVerifyLog")
	@Results({
			// COUNT_OF_RECORD is read back as a string, although insertVerifyLog binds it as
			// DECIMAL. TABLE_DESCRIPTION and FIELD_DESCRIPTION are never written by this mapper's
			// insert.
			@Result(column = "VERIFY_ID", property = "verifyId", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "TABLE_ID", property = "tableId", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "COLUMN_ID", property = "columnId", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "VERIFY_CONTENT", property = "verifyContent", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "RULE_TYPE", property = "ruleType", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "START_TIME", property = "startTime", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),

			@Result(column = "END_TIME", property = "endTime", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "COUNT_OF_RECORD", property = "countOfRecord", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "DATA_DATE", property = "dataDate", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "RUNNING_SERVER", property = "runningServer", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "BUS_SS_ID", property = "busSsId", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "LOG_ID", property = "logId", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "V1", property = "v1", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "V2", property = "v2", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "V3", property = "v3", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "V4", property = "v4", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "V5", property = "v5", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "TABLE_DESCRIPTION", property = "tableDes", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "FIELD_DESCRIPTION", property = "fieldDes", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR)})

	List<Map<String, String>> selectByConditionToVerifyLog(
			Map<String, String> vAttribute, RowBounds rowBounds);

	/**
	 * Returns the single integer that the provider's count statement selects for v1.
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "getCountByConditionToVerifyLog")
	int getCountByConditionToVerifyLog(
			Map<String, String> v1);

	/**
	 * No paging is applied: every matching row is loaded and mapped through BaseResultMap.
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "selectByConditionToVerifyLogTableId")
	@ResultMap("BaseResultMap")
	List<DnaVerifyLog> selectByConditionToVerifyLogTableId(Map<String, String> vAttribute);

	/**
	 * With no result mapping, map keys are the column labels that the provider's query returns.
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "selectByConditionToVerifyLogDataDate")
	List<Map<String, String>> selectByConditionToVerifyLogDataDate(Map<String, String> vAttribute);

	/**
	 * Arguments bind by position, with #{0} as logId and #{1} as verifyId. Both must match for a
	 * row to be deleted, and the count removed is returned.
	 */
	@Delete("DELETE FROM dna_verify_log WHERE LOG_ID = #{0} AND VERIFY_ID = #{1}")
	int removeDnaVerifyLog(String logId, String verifyId);

	/**
	 * countOfRecord is the only value bound as DECIMAL, so it must hold something the driver can
	 * convert to a number; all other values are bound as VARCHAR.
	 */
	@Insert("INSERT INTO dna_verify_log (LOG_ID, VERIFY_ID, TABLE_ID, COLUMN_ID, RULE_TYPE, VERIFY_CONTENT, COUNT_OF_RECORD, RUNNING_SERVER, START_TIME, END_TIME, DATA_DATE, BUS_SS_ID, V1, V2, V3, V4, V5) VALUES (#{logId,jdbcType=VARCHAR}, #{verifyId,jdbcType=VARCHAR}, #{tableId,jdbcType=VARCHAR}, #{columnId,jdbcType=VARCHAR}, #{ruleType,jdbcType=VARCHAR}, #{verifyContent,jdbcType=VARCHAR}, #{countOfRecord,jdbcType=DECIMAL}, #{runningServer,jdbcType=VARCHAR}, #{startTime,jdbcType=VARCHAR}, #{endTime,jdbcType=VARCHAR}, #{dataDate,jdbcType=VARCHAR}, #{busSsId,jdbcType=VARCHAR}, #{v1,jdbcType=VARCHAR}, #{v2,jdbcType=VARCHAR}, #{v3,jdbcType=VARCHAR}, #{v4,jdbcType=VARCHAR}, #{v5,jdbcType=VARCHAR})")
	int insertVerifyLog(DnaVerifyLog vl);

	/**
	 * The query text is built by DnaSqlProvider.getTableIdList, whose name differs from this
	 * method's, from whatever params holds.
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "getTableIdList")
	List<Map<String, String>> getTableId(Map<String,String> params);
	
	/**
	 * Returns DnaVerifyLog objects through BaseResultMap, for rows chosen by
	 * DnaSqlProvider.getVerifyDataList.
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "getVerifyDataList")
	@ResultMap("BaseResultMap")
	List<DnaVerifyLog> getVerifyData(Map<String,String> params);
	
	/**
	 * Uses the same mapping as getVerifyData; which rows are kept is decided by
	 * DnaSqlProvider.getVerifyDistinctDataList.
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "getVerifyDistinctDataList")
	@ResultMap("BaseResultMap")
	List<DnaVerifyLog> getVerifyDistinctDataList(Map<String,String> params);

	/**
	 * Arguments bind by position: #{0} is verifyId, #{1} is the value written into V1, and #{2} is
	 * logId. For example, ("A", "Y", "L1") sets V1 to 'Y' where VERIFY_ID is A and LOG_ID is L1.
	 */
	@Update("UPDATE dna_verify_log set v1 = #{1} WHERE VERIFY_ID = #{0} and LOG_ID = #{2}")
	int updateSelectFlagdnaVerifyLog(String verifyId,String selectedFlag,String logId);

	/**
	 * There is no WHERE clause, so V1 becomes 'N' on every log row. Following it with
	 * updateSelectFlagdnaVerifyLog leaves 'Y' only on the rows that call matches.
	 */
	@Update("UPDATE dna_verify_log set v1 = 'N'")
	int updateBydnaVerifyLog();


}
