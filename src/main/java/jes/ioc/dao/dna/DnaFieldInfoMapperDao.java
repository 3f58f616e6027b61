/*
 * Declares the search, count and bulk statements that DnaFieldInfoMapper inherits for
 * dna_field_info. The list queries take their SQL from DnaSqlProvider, which builds it from a map
 * of string filters. getFieldByParamCount uses the same filters, so a page can be paired with its
 * total. The update by field name and version has no TABLE_NAME condition, so it changes that
 * field in every table of the version.
 */
package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaFieldInfo;
import jes.ioc.entity.dna.DnaFieldInfoWithBLOBs;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

public interface DnaFieldInfoMapperDao {
	
	/**
	 * RowBounds makes MyBatis skip and cap rows of the full result rather than adding a limit to
	 * the SQL, so a page starting at offset 1000 still reads past the first 1000 rows.
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "getFieldByParam")    
	@ResultMap("ResultMapWithBLOBs")    
	public List<DnaFieldInfoWithBLOBs> getFieldByParam(RowBounds rowBounds, Map<String, String> paraMap);
	
	@SelectProvider(type = DnaSqlProvider.class, method = "getFieldByParamCount")    
	public int getFieldByParamCount(Map<String, String> map);
	
	/**
	 * Uses the same provider SQL without RowBounds, so it returns every matching row.
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "getFieldByParam")   
	@ResultMap("ResultMapWithBLOBs")
	public List<DnaFieldInfoWithBLOBs> getFieldByParamData(Map<String, String> map);
	
	@SelectProvider(type = DnaSqlProvider.class, method = "getDnaFieldInfo")  
	@ResultMap("ResultMapWithBLOBs")
	public List<DnaFieldInfoWithBLOBs> getDnaFieldInfoObj(Map<String, String> map);
	
	@Delete("delete from dna_field_info")
	int deleteAll();
	
	@ResultMap("BaseResultMap")
    @Select({
        "SELECT FIELD_DESCRIPTION,TABLE_NAME,FIELD_NAME FROM dna_field_info WHERE TABLE_NAME = #{0} "
    })
	List<DnaFieldInfo> getColumnByTableName(String tableName);
	
	/**
	 * Binds the arguments by position as #{0} and #{1}, so swapping them searches for the version
	 * as a table name. Only three columns are selected, so the other properties of each result
	 * stay unset.
	 */
	@ResultMap("BaseResultMap")
    @Select({
        "SELECT FIELD_DESCRIPTION,TABLE_NAME,FIELD_NAME FROM dna_field_info WHERE TABLE_NAME = #{0} and VERSION_ID = #{1} order by FIELD_NAME "
    })
	List<DnaFieldInfo> getColumnByTableNameVersion(String tableName,String version);
	
	/**
	 * Updates only MAX_LENGTH and MAX_DIGIT of a field in the given version.
	 */
	@Update({
        "UPDATE dna_field_info",
        "SET MAX_LENGTH = #{maxLength,jdbcType=VARCHAR},MAX_DIGIT = #{maxDigit,jdbcType=VARCHAR}",
        "WHERE FIELD_NAME = #{fieldName,jdbcType=VARCHAR}",
        "and VERSION_ID = #{versionId,jdbcType=VARCHAR}"
    })
	int batchUpdateFieldInfo(DnaFieldInfo record);
}
