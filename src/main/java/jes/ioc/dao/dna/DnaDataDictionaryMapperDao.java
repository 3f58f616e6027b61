/*
 * Reads dna_data_dictionary through MyBatis. Two kinds of query are offered: paged list and count
 * queries whose SQL DnaSqlProvider builds from a map of string parameters, and fixed lookups by
 * subsystem and dictionary type. getDataDictionary and countDataDictionary take the same params
 * map, so a page from one and the total from the other agree only when both are given identical
 * filters. Rows whose DICT_TYPE is 'DICTIONARY_KEY' form a catalogue of dictionary types, which
 * the two catalogue queries read. The lookups that left join dna_dict_mapping on type and key
 * return a dictionary row with no mapping once, with null mapping columns, and return a row with
 * several mappings once per mapping.
 */
package jes.ioc.dao.dna;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaDataDictionary;
import jes.tools.Entry;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

/**
 * 数据字典列表查询
 *
 */
public interface DnaDataDictionaryMapperDao {
    /**
     * 公共分页查询方法
     * @param rowBounds 分页参数
     * @param params
     * @return
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "getDataDictionary")
    @ResultMap("BaseResultMap")
    List<DnaDataDictionary> getDataDictionary(RowBounds rowBounds, Map<String, String> params);

    /**
     * 公共统计列表总数
     * @param params    查询传参
     * @return
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "countDataDictionary")
    int countDataDictionary(Map<String, String> params);
    /**
     * 根据dictType获取字典列表
     * @param ssId  子系统ID
     * @param dictType  字典类型
     * @return
     */
    @Select("SELECT d.*,m.SS_DICT_KEY,m.SS_ID,m.SS_DICT_TYPE FROM dna_data_dictionary d LEFT JOIN dna_dict_mapping m ON d.DICT_TYPE= m.BUS_DICT_TYPE and d.DICT_KEY=m.BUS_DICT_KEY WHERE d.BUS_SS_ID=#{ssId} and d.DICT_TYPE=#{dictType} ORDER BY d.DICT_KEY")
    @ResultMap("BaseMapingResultMap")
    List<DnaDataDictionary> getDataDictionaryByType(@Param("ssId") String ssId, @Param("dictType") String dictType);
    
    /**
     * 获取dna的字典类型id
     * @return
     */
    @Select("SELECT dd.DICT_TYPE DICT_KEY,d.DICT_VAlUE DICT_VAlUE FROM dna_data_dictionary dd LEFT JOIN jes_dictionary d ON dd.DICT_TYPE =d.dict_key group by dd.dict_type,d.dict_value")
    @Results(value = {@Result(property = "key", column = "DICT_KEY"),
    				 @Result(property = "value", column = "DICT_VALUE")})
    List<Entry<String , String >>  getDnaDataDictionaryType();
    
    @Select("select DICT_KEY ,DICT_VALUE,BUS_SS_ID from dna_data_dictionary where DICT_TYPE='DICTIONARY_KEY'")
    @Results(value = {
        @Result(property = "key", column = "DICT_KEY"),
        @Result(property = "value", column = "DICT_VALUE"),
        @Result(property = "busSsId", column = "BUS_SS_ID")
    })
    List<HashMap<String,String>> getDictTypeByDictionary();
    
    @Select("select distinct BUS_SS_ID SS_ID from dna_data_dictionary where DICT_TYPE='DICTIONARY_KEY' AND BUS_SS_ID IS NOT null")
    @Results(value = {
    		@Result(property = "ssId", column = "SS_ID"),
    })
    List<HashMap<String,String>> getDictSsIdByDictionary();
    
    /**
     *  查询字典映射
     * @param params
     * @return
     */
    @SelectProvider(type=DnaSqlProvider.class,method="dnaDataDictionaryTypeList")
    @ResultMap("BaseResultMap")
    List<DnaDataDictionary> dnaDataDictionaryTypeList(Map<String, String> params);
    
    /**
     * 根据条件查询字典列表
     * @param params
     * @return
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "getDataDictionaryByType")
    @ResultMap("BaseResultMap")
    List<DnaDataDictionary> getDictionaryByTypeId(Map<String, String> params);
    
    /**
     * 根据dictType获取字典列表
     * @param dictType  字典类型
     * @return
     */
    @Select("SELECT d.*,m.SS_DICT_KEY FROM dna_data_dictionary d LEFT JOIN dna_dict_mapping m ON d.DICT_TYPE= m.BUS_DICT_TYPE and d.DICT_KEY=m.BUS_DICT_KEY WHERE d.DICT_TYPE=#{dictType} ORDER BY d.DICT_KEY")
    @Results(value = {@Result(property = "key", column = "DICT_KEY"),
    				 @Result(property = "value", column = "SS_DICT_KEY")})
    List<Map<String,String>> getDictListFromCache(@Param("dictType") String dictType);

    /**
     * 从数据平台，基础字典表中获取字典
     * @param ssId
     * @param dictType
     * @return
     */
    @Select("select DICT_KEY ,DICT_VALUE from dna_data_dictionary where BUS_SS_ID = #{0} and DICT_TYPE = #{1}")
    @Results(value = {
        @Result(property = "key", column = "DICT_KEY"),
        @Result(property = "value", column = "DICT_VALUE")
    })
    List<Map<String,String>> getDictFromBaDictionary(String ssId,String dictType);
}
