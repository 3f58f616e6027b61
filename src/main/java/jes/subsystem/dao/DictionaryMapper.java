/*
 * Maps jes_dictionary rows to Dictionary objects, Entry pairs or raw column maps. Lookups by
 * DICT_TYPE and DICT_KEY ignore SS_ID, while listing by type can be scoped to one subsystem.
 */
package jes.subsystem.dao;

import java.util.HashMap;
import java.util.List;

import jes.pub.entity.Dictionary;
import jes.pub.entity.DictionaryKey;
import jes.tools.Entry;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.Select;

/**
 * MyBatis mapper of the framework dictionary jes_dictionary, keyed by DICT_TYPE and DICT_KEY.
 */
public interface DictionaryMapper {
	String COLUMNS = "select DICT_TYPE dictType,DICT_KEY dictKey,DICT_VALUE dictValue,SS_ID ssId from jes_dictionary ";

	@Insert("insert into jes_dictionary (DICT_TYPE,DICT_KEY,DICT_VALUE,SS_ID) values (#{dictType,jdbcType=VARCHAR},#{dictKey,jdbcType=VARCHAR},"
			+ "#{dictValue,jdbcType=VARCHAR},#{ssId,jdbcType=VARCHAR})")
	int insert(Dictionary record);

	/**
	 * Reads dictType and dictKey from the key object and returns null when no row matches. It does
	 * not filter on SS_ID, so a key shared by subsystems can match several rows.
	 */
	@Select(COLUMNS + "where DICT_TYPE=#{dictType} and DICT_KEY=#{dictKey}")
	Dictionary selectByPrimaryKey(DictionaryKey key);

	@Delete("delete from jes_dictionary where DICT_TYPE=#{dictType} and DICT_KEY=#{dictKey}")
	int deleteByPrimaryKey(DictionaryKey key);

	@Select(COLUMNS + "where SS_ID=#{ssId} and DICT_TYPE=#{dictType} order by DICT_KEY")
	List<Dictionary> getDictionarysByType(@Param("ssId") String ssId, @Param("dictType") String dictType);

	/** The dictionary types: the entries of type DICTIONARY_KEY, under their column names. */
	@Select("select DICT_KEY,DICT_VALUE,SS_ID from jes_dictionary where DICT_TYPE='DICTIONARY_KEY' order by DICT_KEY")
	List<HashMap<String, String>> getKeyValue();

	/** The key-value pairs of one dictionary type. */
	@Select("select DICT_KEY,DICT_VALUE from jes_dictionary where DICT_TYPE=#{dictType} order by DICT_KEY")
	@Results({ @Result(property = "key", column = "DICT_KEY"), @Result(property = "value", column = "DICT_VALUE") })
	List<Entry<String, String>> selectByType(@Param("dictType") String dictType);
}
