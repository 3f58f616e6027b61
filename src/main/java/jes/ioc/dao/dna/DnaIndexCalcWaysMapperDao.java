/*
 * Adds read-only list queries over dna_index_calc_ways: one whose SQL a provider builds from a
 * string map, and one that picks the rows whose time span covers a given date.
 */
package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexCalcWays;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;

/**
 * calcWaysListByDate compares VARCHAR values, so START_TIME <= dataDate <= END_TIME holds by
 * string order, inclusive at both ends. It reads only three columns, so the other properties of
 * the results stay unset.
 */
public interface DnaIndexCalcWaysMapperDao {
    
    /**
     * 通过indexId得到该index所有的计算方式
     */
    @SelectProvider(type = DnaSqlProvider.class, method= "selectCalcWays")
    @ResultMap("ResultMapWithBLOBs")
    List<DnaIndexCalcWays> selectCalcWays(Map<String, String> map);
    
    /**
     * 获取某个指标在某个日期下的计算方式
     */
    @Select("SELECT START_TIME, END_TIME, CALC_TYPE FROM dna_index_calc_ways " +
                "WHERE INDEX_ID = #{indexId} AND START_TIME <= #{dataDate} AND END_TIME >= #{dataDate}")
    @ResultMap("BaseResultMap")
	List<DnaIndexCalcWays> calcWaysListByDate(@Param("indexId")String indexId, @Param("dataDate")String dataDate);
}
