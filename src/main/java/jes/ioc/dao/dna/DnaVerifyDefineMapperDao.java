/*
 * MyBatis mapper over dna_verify_define. Updates address rows by INFO_TYPE and INFO_KEY, and
 * deletes additionally match SQL_TEMPLATE. Full-row reads go through BaseResultMap, and paged and
 * counted reads use DnaSqlProvider statements. Three further queries return only the key and value
 * columns, as maps, as entries, or as distinct values.
 */
package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaVerifyDefine;
import jes.tools.Entry;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

public interface DnaVerifyDefineMapperDao {
	@Select("SELECT * FROM dna_verify_define")
	@ResultMap("BaseResultMap")
	List<DnaVerifyDefine> selectAll();

	/**
	 * MyBatis applies the RowBounds offset and limit while reading rows, not in the generated SQL.
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "selectByConditionToVerifyDefine")
	@ResultMap("BaseResultMap")
	List<DnaVerifyDefine> selectByConditionToVerifyDefine(
			Map<String, String> vAttribute, RowBounds rowBounds);

	@SelectProvider(type = DnaSqlProvider.class, method = "getCountByConditionToVerifyDefine")
	int getCountByConditionToVerifyDefine(
			Map<String, String> v1);

	@Insert("INSERT INTO dna_verify_define (INFO_TYPE, INFO_KEY, INFO_VALUE, CHECK_STATE,SQL_TEMPLATE, P1, P2, P3, P4, P5, P6, P7, P8, P9, V1, V2, V3, V4, V5) VALUES (#{infoType,jdbcType=VARCHAR}, #{infoKey,jdbcType=VARCHAR}, #{infoValue,jdbcType=VARCHAR},#{checkState,jdbcType=VARCHAR} , #{sqlTemplate,jdbcType=VARCHAR}, #{p1,jdbcType=VARCHAR}, #{p2,jdbcType=VARCHAR}, #{p3,jdbcType=VARCHAR}, #{p4,jdbcType=VARCHAR}, #{p5,jdbcType=VARCHAR}, #{p6,jdbcType=VARCHAR}, #{p7,jdbcType=VARCHAR}, #{p8,jdbcType=VARCHAR}, #{p9,jdbcType=VARCHAR}, #{v1,jdbcType=VARCHAR}, #{v2,jdbcType=VARCHAR}, #{v3,jdbcType=VARCHAR}, #{v4,jdbcType=VARCHAR}, #{v5,jdbcType=VARCHAR})")
	int insertVerifyDefine(DnaVerifyDefine record);

	/**
	 * Every column, P1-P9 and V1-V5 included, is replaced from the record, so null properties
	 * become NULL. INFO_TYPE and INFO_KEY are set to the same values they are matched on, so this
	 * call cannot change a row's key.
	 */
	@Update("UPDATE dna_verify_define SET INFO_TYPE=#{infoType,jdbcType=VARCHAR}, INFO_KEY=#{infoKey,jdbcType=VARCHAR}, INFO_VALUE=#{infoValue,jdbcType=VARCHAR}, CHECK_STATE = #{checkState,jdbcType=VARCHAR}, SQL_TEMPLATE = #{sqlTemplate,jdbcType=VARCHAR}, P1 = #{p1,jdbcType=VARCHAR}, P2 = #{p2,jdbcType=VARCHAR}, P3 = #{p3,jdbcType=VARCHAR}, P4 = #{p4,jdbcType=VARCHAR}, P5 = #{p5,jdbcType=VARCHAR}, P6 = #{p6,jdbcType=VARCHAR}, P7 = #{p7,jdbcType=VARCHAR}, P8 = #{p8,jdbcType=VARCHAR}, P9 = #{p9,jdbcType=VARCHAR}, V1 = #{v1,jdbcType=VARCHAR}, V2 = #{v2,jdbcType=VARCHAR}, V3 = #{v3,jdbcType=VARCHAR}, V4 = #{v4,jdbcType=VARCHAR}, V5 = #{v5,jdbcType=VARCHAR} WHERE INFO_TYPE = #{infoType,jdbcType=VARCHAR}"
			+ "AND INFO_KEY=#{infoKey,jdbcType=VARCHAR}")
	int updateVerifyDefine(DnaVerifyDefine updateSql);

	/**
	 * All three columns must equal the record's values. A null SQL_TEMPLATE never compares equal
	 * in SQL, so a row whose template is NULL is never deleted by this call.
	 */
	@Delete("DELETE FROM dna_verify_define WHERE INFO_TYPE = #{infoType,jdbcType=VARCHAR} AND INFO_KEY = #{infoKey,jdbcType=VARCHAR}AND SQL_TEMPLATE = #{sqlTemplate,jdbcType=VARCHAR}")
	int removeDnaVerifyDefine(DnaVerifyDefine dnaVerifyDefine);
	
	/**
	 * Each table row becomes one map whose "key" and "value" entries hold INFO_KEY and INFO_VALUE;
	 * duplicate keys produce separate maps.
	 */
	@Results(value = { 
			@Result(id = true, property = "key", column = "INFO_KEY"), 
			@Result(property = "value", column = "INFO_VALUE")
			})

	@Select("SELECT INFO_KEY , INFO_VALUE  FROM dna_verify_define")
	List<Map<String, String>> getInfoKey();
	
	/**
	 * Runs the same query as getInfoKey, but each row fills the key and value properties of an
	 * Entry object.
	 */
	@Results(value = { 
			@Result(id = true, property = "key", column = "INFO_KEY"), 
			@Result(property = "value", column = "INFO_VALUE")
			})

	@Select("SELECT INFO_KEY , INFO_VALUE  FROM dna_verify_define")
	List<Entry<String, String>> getInfoKey1();
	
	
	/**
	 * GROUP BY returns each distinct INFO_VALUE once. With no result mapping, each map is keyed by
	 * the column label as the database reports it.
	 */
	@Select("SELECT info_value FROM dna_verify_define group by info_value")
	List<Map<String, String>> getInfoValue();

}
