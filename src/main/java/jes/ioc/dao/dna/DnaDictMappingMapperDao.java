package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaDictMapping;
import jes.tools.Entry;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

/**
 *	查询字典映射
 *
 */
public interface DnaDictMappingMapperDao {
	/**
	 *  公共方法
	 * @param rowBounds 分页参数
	 * @param params
	 * @return
	 */
	@SelectProvider(type=DnaSqlProvider.class,method="listDictMapping")
	@ResultMap("BaseResultMap")
	List<DnaDictMapping> listDictMapping(RowBounds rowBounds,Map<String, String> params) ;
	
	/**
	 *  公共统计方法
	 * @param params
	 * @return
	 */
	@SelectProvider(type=DnaSqlProvider.class,method="countDictMapping")
	int countDictMapping(Map<String, String> params);
	
	/**
	 * 查询所有字典映射
	 * @return
	 */
	@Select("SELECT * FROM dna_dict_mapping ORDER BY BUS_DICT_KEY")
	@ResultMap("BaseResultMap")
	List<DnaDictMapping> getDictMappings();

	/**
	 *   删除字典映射
	 * @param dictType  字典类型
	 * @param ssId  子系统ID
	 * @return
	 */
	@Delete("DELETE FROM dna_dict_mapping WHERE BUS_DICT_TYPE = #{busDictType} and BUS_SS_ID= #{busSsId}")
	int deleteByType(@Param("busDictType") String dictType, @Param("busSsId") String ssId);
	
	/**
	 * 获得字典中的字典
	 * @return
	 */
	@Select("SELECT DICT_KEY, DICT_VALUE FROM dna_data_dictionary WHERE DICT_TYPE = 'DICTIONARY_KEY'")
	@ResultMap("jes.ioc.dao.dna.DnaDictMappingMapperDao.EntryResultMap")
	List<Entry<String,String>> listDnaDataDictionaryType();
}
