/*
 * MyBatis mapper over the dna_verify_config table, where each method is bound to one SQL
 * statement. The statement is either written inline in its annotation or built at run time by the
 * DnaSqlProvider method the annotation names. Reads return either DnaVerifyConfig objects or lists
 * of string maps, and writes return the number of rows the statement touched. SELECTED_FLAG is
 * cleared on every row by one call and set on a single VERIFY_ID by another. Leaving exactly one
 * row marked therefore takes the table-wide reset followed by the per-row update.
 */
package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaVerifyConfig;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.annotations.UpdateProvider;
import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.type.JdbcType;

/**
 * There is no implementation class: MyBatis builds a proxy at run time from these annotations once
 * the interface is registered with its configuration.
 */
public interface DnaVerifyConfigMapperDao {
	/**
	 * DnaSqlProvider builds the query text from vAttribute. RowBounds makes MyBatis skip the
	 * offset and stop at the limit while it reads the result, rather than adding them to the SQL,
	 * so a large offset still walks the skipped rows. Each row comes back as a map keyed by the
	 * property names below; for example, the VERIFY_ID column arrives under "verifyId".
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "selectByConditionToVerifyConfig")
	@Results({
			// Every column is read as a string, including AVERAGE_TIME and DATA_DATE.
			// TABLE_DESCRIPTION and FIELD_DESCRIPTION are mapped here but are never written by
			// insert or update.
			@Result(column = "VERIFY_ID", property = "verifyId", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "TABLE_ID", property = "tableId", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "COLUMN_ID", property = "columnId", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "VIEW_RULE", property = "viewRule", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "COUNT_RULE", property = "countRule", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "VERIFY_CONTENT", property = "verifyContent", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "SELECTED_FLAG", property = "selectedFlag", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "RULE_TYPE", property = "ruleType", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "RULE_FILTER", property = "ruleFilter", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "RUNNING_FLAG", property = "runningFlag", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "AVERAGE_TIME", property = "averageTime", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "DATA_DATE", property = "dataDate", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "DATE_FORMAT", property = "dateFormat", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "OWNER_RULE", property = "ownerRule", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),

			@Result(column = "NBJGH", property = "nbjgh", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "BUS_SS_ID", property = "busSsId", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "ENABLE_FLAG", property = "enableFlag", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "P1", property = "p1", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "P2", property = "p2", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "P3", property = "p3", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "P4", property = "p4", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "P5", property = "p5", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "P6", property = "p6", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "P7", property = "p7", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "P8", property = "p8", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "P9", property = "p9", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "V1", property = "v1", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "V2", property = "v2", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "V3", property = "v3", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "V4", property = "v4", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "V5", property = "v5", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "TABLE_DESCRIPTION", property = "tableDes", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR),
			@Result(column = "FIELD_DESCRIPTION", property = "fieldDes", javaType = java.lang.String.class, jdbcType = JdbcType.VARCHAR)})
	List<Map<String, String>> selectByConditionToVerifyConfig(
			Map<String, String> vAttribute, RowBounds rowBounds);

	/**
	 * No result map is named, so columns reach DnaVerifyConfig only through MyBatis automatic
	 * mapping. getVerifyConfigBySelectedFlag, by contrast, uses BaseResultMap.
	 */
	@Select("SELECT * FROM dna_verify_config")
	List<DnaVerifyConfig> selectAllConfig();

	/**
	 * Returns the single integer that the provider's statement selects for the given condition
	 * map.
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "getCountByConditionToVerifyConfig")
	int getCountByConditionToVerifyConfig(
			Map<String, String> v1);

	/**
	 * #{0} binds the first argument by position. Returns the number of deleted rows, which is 0
	 * when no row has that id.
	 */
	@Delete("DELETE FROM dna_verify_config WHERE VERIFY_ID = #{0}")
	int removeDnaVerifyConfig(String verifyId);
	
	/**
	 * There is no WHERE clause, so SELECTED_FLAG becomes 'N' on every row and the count of all
	 * rows is returned. updateSelectedFlag runs the same statement.
	 */
	@Update("UPDATE dna_verify_config SET SELECTED_FLAG='N' ")
	int updateAllSelectedFlag();
	
	/**
	 * DnaSqlProvider produces the whole UPDATE text from param, including which rows change.
	 */
	@UpdateProvider(type = DnaSqlProvider.class, method = "updateSelectFlagByParam")
	int updateSelectFlagByParam(Map<String, String>  param);

	/**
	 * Writes all 31 stored columns from the record. The jdbcType on each placeholder lets MyBatis
	 * bind a null property as SQL NULL even on drivers that need a type for nulls.
	 */
	@Insert("INSERT INTO dna_verify_config (VERIFY_ID, TABLE_ID, COLUMN_ID, VIEW_RULE, COUNT_RULE, VERIFY_CONTENT, RULE_TYPE, RULE_FILTER, RUNNING_FLAG, SELECTED_FLAG, AVERAGE_TIME, DATA_DATE, DATE_FORMAT, OWNER_RULE,  NBJGH, BUS_SS_ID, ENABLE_FLAG, P1, P2, P3, P4, P5, P6, P7, P8, P9, V1, V2, V3, V4, V5) VALUES (#{verifyId,jdbcType=VARCHAR}, #{tableId,jdbcType=VARCHAR}, #{columnId,jdbcType=VARCHAR}, #{viewRule,jdbcType=VARCHAR}, #{countRule,jdbcType=VARCHAR}, #{verifyContent,jdbcType=VARCHAR}, #{ruleType,jdbcType=VARCHAR}, #{ruleFilter,jdbcType=VARCHAR}, #{runningFlag,jdbcType=VARCHAR}, #{selectedFlag,jdbcType=VARCHAR}, #{averageTime,jdbcType=VARCHAR}, #{dataDate,jdbcType=VARCHAR}, #{dateFormat,jdbcType=VARCHAR}, #{ownerRule,jdbcType=VARCHAR}, #{nbjgh,jdbcType=VARCHAR}, #{busSsId,jdbcType=VARCHAR}, #{enableFlag,jdbcType=VARCHAR}, #{p1,jdbcType=VARCHAR}, #{p2,jdbcType=VARCHAR}, #{p3,jdbcType=VARCHAR}, #{p4,jdbcType=VARCHAR}, #{p5,jdbcType=VARCHAR}, #{p6,jdbcType=VARCHAR}, #{p7,jdbcType=VARCHAR}, #{p8,jdbcType=VARCHAR}, #{p9,jdbcType=VARCHAR}, #{v1,jdbcType=VARCHAR}, #{v2,jdbcType=VARCHAR}, #{v3,jdbcType=VARCHAR}, #{v4,jdbcType=VARCHAR}, #{v5,jdbcType=VARCHAR})")
	int insert(DnaVerifyConfig record);
	
	/**
	 * Overwrites every column except VERIFY_ID, which only selects the row, so any property left
	 * null on updateSql clears its column. To change one field, load the full row first.
	 */
	@Update("UPDATE dna_verify_config SET TABLE_ID=#{tableId,jdbcType=VARCHAR}, COLUMN_ID=#{columnId,jdbcType=VARCHAR}, VIEW_RULE=#{viewRule,jdbcType=VARCHAR}, COUNT_RULE=#{countRule,jdbcType=VARCHAR}, VERIFY_CONTENT=#{verifyContent,jdbcType=VARCHAR}, RULE_TYPE=#{ruleType,jdbcType=VARCHAR}, RULE_FILTER=#{ruleFilter,jdbcType=VARCHAR}, RUNNING_FLAG=#{runningFlag,jdbcType=VARCHAR}, SELECTED_FLAG=#{selectedFlag,jdbcType=VARCHAR}, AVERAGE_TIME=#{averageTime,jdbcType=VARCHAR}, DATA_DATE=#{dataDate,jdbcType=VARCHAR}, DATE_FORMAT=#{dateFormat,jdbcType=VARCHAR}, OWNER_RULE=#{ownerRule,jdbcType=VARCHAR}, NBJGH=#{nbjgh,jdbcType=VARCHAR}, BUS_SS_ID=#{busSsId,jdbcType=VARCHAR}, ENABLE_FLAG=#{enableFlag,jdbcType=VARCHAR}, P1= #{p1,jdbcType=VARCHAR}, P2=#{p2,jdbcType=VARCHAR}, P3=#{p3,jdbcType=VARCHAR}, P4=#{p4,jdbcType=VARCHAR}, P5=#{p5,jdbcType=VARCHAR}, P6=#{p6,jdbcType=VARCHAR}, P7=#{p7,jdbcType=VARCHAR}, P8=#{p8,jdbcType=VARCHAR}, P9=#{p9,jdbcType=VARCHAR}, V1=#{v1,jdbcType=VARCHAR}, V2=#{v2,jdbcType=VARCHAR}, V3=#{v3,jdbcType=VARCHAR}, V4=#{v4,jdbcType=VARCHAR}, V5=#{v5,jdbcType=VARCHAR} WHERE VERIFY_ID=#{verifyId,jdbcType=VARCHAR}")
	int update(DnaVerifyConfig updateSql);
	
	/**
	 * Same effect as updateAllSelectedFlag: every row's SELECTED_FLAG becomes 'N'.
	 */
	@Update("UPDATE dna_verify_config SET SELECTED_FLAG='N'")
	int updateSelectedFlag();
	
	
    /**
     * Arguments bind by position, with #{0} as verifyId and #{1} as selectedFlag, so reordering
     * the parameters would write the id into the flag. Run after updateSelectedFlag with 'Y', it
     * leaves this row as the only one getVerifyConfigBySelectedFlag returns.
     */
    @Update("UPDATE dna_verify_config SET SELECTED_FLAG=#{1} WHERE verify_id=#{0} ")
    int updateNorYSelectedFlag(
    		String verifyId,String selectedFlag);
    
    /**
     * Only rows whose flag is exactly 'Y' are returned; rows holding 'N' or NULL are left out.
     */
    @Select("SELECT * FROM dna_verify_config WHERE SELECTED_FLAG='Y'")
    @ResultMap("BaseResultMap")
    List<DnaVerifyConfig>  getVerifyConfigBySelectedFlag();
    
    /**
     * MyBatis joins the two array strings with a space to form one statement. The call returns
     * null when nothing matches and throws when the VERIFY_ID and COLUMN_ID pair matches more than
     * one row.
     */
    @Select({
    	"SELECT * FROM dna_verify_config WHERE VERIFY_ID = #{0,jdbcType=VARCHAR}",
    	"AND  COLUMN_ID = #{1,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
	DnaVerifyConfig getCountRuleByVreifyId(String verifyId,String column_id);

}
