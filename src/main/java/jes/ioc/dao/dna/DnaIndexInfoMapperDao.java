/*
 * Maps the jes_index_info table of indexes through MyBatis annotations: fixed SQL looks rows up by
 * index code, parent code, subject type, frequency and group, and narrow updates change
 * PARENT_CODE, AUTO_CALC or LAST_EXCUTE_DATE. The hierarchy is read by filtering on PARENT_CODE,
 * with NULL rows as parents and rows holding a code as children. Dynamic queries take their SQL
 * from DnaSqlProvider methods, built from a params map. Several list methods take RowBounds and
 * have count methods beside them that take a params map. Two selects left-join dna_index_calc_ways
 * to attach the calculation type and definition whose date range covers a given data date.
 */
package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexInfo;
import jes.ioc.entity.dna.DnaIndexInfoExt;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

/**
 * The named result map on each method, BaseResultMap or ResultMapWithBLOBs, decides which columns
 * reach the entity. Parent tests differ between methods. selectPdnaIndexInfoByQuery takes only
 * NULL PARENT_CODE as a parent, while selectPdnaIndexInfo also takes an empty string.
 * selectAllSubIndex and selectAllByQuery keep any non-NULL PARENT_CODE, so an empty-string row can
 * appear in both the full parent list and the sub-index lists.
 */
public interface DnaIndexInfoMapperDao {

	/**
	 * 查询所有子指标 By主题
	 * 
	 * @param subjectType
	 * @return
	 */
	@ResultMap("BaseResultMap")
	@Select({ "SELECT * FROM jes_index_info WHERE PARENT_CODE IS NOT NULL AND SUBJECT_TYPE =#{subjectType,jdbcType=VARCHAR} ORDER BY INDEX_CODE" })
	List<DnaIndexInfo> selectAllByQuery(String subjectType);

	/**
	 * 查询所有子指标
	 * 
	 * @return
	 */
	@ResultMap("BaseResultMap")
	@Select({ "SELECT * FROM jes_index_info WHERE PARENT_CODE IS NOT NULL ORDER BY INDEX_CODE" })
	List<DnaIndexInfo> selectAllSubIndex();

	/**
	 * 查询所有指标
	 * 
	 * @return
	 */
	@ResultMap("BaseResultMap")
	@Select({ "SELECT * FROM jes_index_info  ORDER BY INDEX_CODE" })
	List<DnaIndexInfo> selectAllIndex();

	/**
	 * 父指标给属性字段
	 * 
	 * @param subjectType
	 * @return
	 */
	@ResultMap("BaseResultMap")
	@Select("SELECT * FROM jes_index_info WHERE PARENT_CODE IS NULL AND SUBJECT_TYPE =#{subjectType,jdbcType=VARCHAR} ORDER BY INDEX_CODE")
	List<DnaIndexInfo> selectPdnaIndexInfoByQuery(String subjectType);

	/**
	 * 父指标所有字段
	 * 
	 * @return
	 */
	@ResultMap("ResultMapWithBLOBs")
	@Select("SELECT * FROM jes_index_info WHERE PARENT_CODE IS NULL OR PARENT_CODE = '' ORDER BY INDEX_CODE")
	List<DnaIndexInfo> selectPdnaIndexInfo();

	/**
	 * 通过指标编码查询
	 * 
	 * @return
	 */
	@ResultMap("ResultMapWithBLOBs")
	@Select("SELECT * FROM jes_index_info WHERE INDEX_CODE =#{pId,jdbcType=VARCHAR} OR PARENT_CODE=#{pId,jdbcType=VARCHAR} ORDER BY INDEX_CODE")
	List<DnaIndexInfo> selectByPId(String pId);

	/**
	 * 通过PARENT_CODE Id查询子指标
	 * 
	 * @return
	 */
	@ResultMap("BaseResultMap")
	@Select("SELECT * FROM jes_index_info WHERE PARENT_CODE = #{pId,jdbcType=VARCHAR}")
	List<DnaIndexInfo> selectChildren(String pId);
	/**
	 * 通过Id删除指标
	 * 
	 * @param Id
	 * @return
	 */
	@Delete({ "DELETE FROM jes_index_info WHERE  INDEX_CODE = #{Id,jdbcType=VARCHAR}" })
	int removeDnaIndexInfo(String Id);

	/**
	 * 通过主键查询
	 * 
	 * @param id
	 *            Id
	 * @return DnaIndexInfo
	 */
	@ResultMap("BaseResultMap")
	@Select("SELECT * FROM jes_index_info WHERE INDEX_CODE =#{id,jdbcType=VARCHAR}")
	DnaIndexInfo selectById(String id);

	/**
	 * 根据主键更新
	 * 
	 * @param dnaIndexInfo
	 * @return
	 */
	@Update({
			"UPDATE jes_index_info",
			"SET PARENT_CODE = #{parentCode,jdbcType=VARCHAR} WHERE INDEX_CODE =  #{indexCode,jdbcType=VARCHAR}" })
	int updateDnaIndexInfoByselect(DnaIndexInfo dnaIndexInfo);

	/**
	 * 根据主题
	 * 
	 * @param condition 主题名称
	 * @return
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "selectByCondition")
	@ResultMap("ResultMapWithBLOBs")
	List<DnaIndexInfo> selectByCondition(Map<String, String> condition);

	/**
	 * 根据选择的主题
	 * 
	 * @param condition 主题名称
	 * @return
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "selectByCondition2")
	@ResultMap("ResultMapWithBLOBs")
	List<DnaIndexInfo> selectByCondition2(Map<String, String> condition);

	/**
	 * 通过主题和PId查询
	 * 
	 * @param condition 主题名称
	 * @return
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "selectByConditionPId")
	@ResultMap("BaseResultMap")
	List<DnaIndexInfo> selectByConditionPId(Map<String, String> condition);

	/**
	 * Writes only AUTO_CALC, matched on indexCode, and ignores every other field of the passed
	 * object. It returns the number of rows changed, so 0 means no index has that code. The
	 * jdbcType lets a null autoCalc bind as SQL NULL.
	 */
	@Update("UPDATE jes_index_info SET AUTO_CALC = #{autoCalc,jdbcType=VARCHAR} WHERE INDEX_CODE =  #{indexCode,jdbcType=VARCHAR}")
	int autoCalc(DnaIndexInfo dnaIndexInfo);

	/**
	 * 通过分组查询
	 * 
	 * @return
	 */
	@ResultMap("ResultMapWithBLOBs")
	@Select("SELECT * FROM jes_index_info WHERE GROUP_ID = #{groupId,jdbcType=VARCHAR}")
	List<DnaIndexInfo> getDnaIndexInfoByGroupId(String groupId);

	/**
	 * If the dictionary has no JES_INDEX_SUBJECT row for themeName, the subquery yields NULL, nothing
	 * matches and the count is 0. If it has more than one row, the database rejects the scalar
	 * subquery.
	 */
	@Select("SELECT count(1) FROM jes_index_info WHERE SUBJECT_TYPE = (SELECT DICT_VALUE FROM jes_dictionary WHERE DICT_TYPE='JES_INDEX_SUBJECT' AND DICT_KEY=#{themeName} )")
	int countIndexByTheme(String themeName);

	/**
	 * 查询所有指标
	 * 
	 * @return
	 */
	@ResultMap("ResultMapWithBLOBs")
	@Select("SELECT * FROM jes_index_info")
	List<DnaIndexInfo> selectAll();

	/**
	 * 自定义分组
	 * 
	 * @return
	 */
	@ResultMap("ResultMapWithBLOBs")
	@Select("SELECT * FROM jes_index_info WHERE GROUP_ID = #{groupId}")
	List<DnaIndexInfo> selectAllBy(String groupId);

	/**
	 * 查询各类指标
	 * 
	 * @param theme
	 * @return
	 */
	@ResultMap("ResultMapWithBLOBs")
	@Select("SELECT * FROM jes_index_info WHERE SUBJECT_TYPE = #{theme} AND FREQ = #{freq}")
	List<DnaIndexInfo> selectAllByTheme(@Param("theme") String theme, @Param("freq") String freq);

	/**
	 * 批量清空指标最后执行时间
	 * 
	 * @param theme
	 * @param freq
	 * @return
	 */
	@Update("UPDATE jes_index_info SET LAST_EXCUTE_DATE = '' WHERE SUBJECT_TYPE = #{theme} AND FREQ = #{freq} ")
	int reSetIndexBySubject(@Param("theme") String theme, @Param("freq") String freq);

	/**
	 * 清空某要指标最后执行时间
	 * 
	 * @param indexId
	 * @return
	 */
	@Update("UPDATE jes_index_info SET LAST_EXCUTE_DATE = '' WHERE INDEX_CODE = #{indexId}")
	int reSetIndexByIndexId(String indexId);

	/**
	 * Shares its provider method with getListIndexInfo but takes no RowBounds, so it returns every
	 * matching row unpaged. MyBatis does not count a RowBounds argument as a parameter, so both
	 * methods hand the provider the same params map. No result map is named, so each row comes
	 * back as a map from column label to value.
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "getListIndexFill")
	List<Map<String, String>> getListIndexFill(Map<String, String> params);

	/**
	 * 根据条件得到指标列表集合
	 * 
	 * @param params
	 *            参数集合
	 * @return 指标列表集合
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "getListIndexFill")
	List<Map<String, String>> getListIndexInfo(RowBounds rowBounds, Map<String, String> params);

	/**
	 * 根据条件统计指标数量
	 * 
	 * @param params
	 *            参数集合
	 * @return 指标数量
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "countListIndexInfo")
	int countListIndexInfo(Map<String, String> params);

	/**
	 * Returns one map per distinct FREQ value in jes_index_info, sorted by FREQ, each map holding
	 * that single column.
	 */
	@Select("SELECT DISTINCT(FREQ) FROM jes_index_info ORDER BY FREQ")
	List<Map<String, String>> getListIndexInfoOfFreq();

	// ********************************跑批*********************************/

	@SelectProvider(type = DnaSqlProvider.class, method = "getListIndexInfoOfTable")
	List<Map<String, String>> getListIndexInfoOfTable(Map<String, String> params);

	// ********获取最大指标字段*******//
	@SelectProvider(type = DnaSqlProvider.class, method = "getMaxIndexTableField")
	String getMaxIndexTableField(Map<String, String> params);

	/**
	 * Returns one int from the SQL that DnaSqlProvider.countBaseIndexInfoList builds from the
	 * params map. It takes no RowBounds, so it counts over all rows that SQL matches.
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "countBaseIndexInfoList")
	int countBaseIndexInfoList(Map<String, String> params);

	/**
	 * By default MyBatis applies RowBounds by skipping offset rows of the result and stopping
	 * after limit rows. Rows are mapped into DnaIndexInfo entities through ResultMapWithBLOBs
	 * rather than returned as raw maps.
	 */
	@ResultMap("ResultMapWithBLOBs")
	@SelectProvider(type = DnaSqlProvider.class, method = "getBaseIndexInfoList")
	List<DnaIndexInfo> getBaseIndexInfoList(RowBounds rowBounds, Map<String, String> params);

	/**
	 * 查询所有子指标 By主题
	 * 
	 * @param condition
	 * @return
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "selectByConditionSub")
	@ResultMap("BaseResultMap")
	List<DnaIndexInfo> selectByConditionSub(Map<String, String> condition);

	/**
	 * 根据主题和频率得到指标列表
	 * 
	 * @param theme
	 *            主题
	 * @param freq
	 *            频率
	 * @param dataDate
	 *            日期
	 * @return 指标列表
	 */
	@ResultMap("ResultMapWithBLOBs")
	@Select("SELECT i.*, w.CALC_TYPE,w.CALC_DEFINE FROM jes_index_info i LEFT JOIN dna_index_calc_ways w ON i.INDEX_CODE = w.INDEX_ID AND #{dataDate} BETWEEN w.START_TIME AND w.END_TIME WHERE i.SUBJECT_TYPE = #{theme} AND i.FREQ = #{freq} ")
	List<DnaIndexInfoExt> selectAllByThemeWidthDate(@Param("theme") String theme, @Param("freq") String freq, @Param("dataDate") String dataDate);

	/**
	 * 根据主键获取指标对象
	 * 
	 * @param indexId
	 *            主键
	 * @param dataDate
	 *            日期
	 * @return 指标对象
	 */
	@ResultMap("ResultMapWithBLOBs")
	@Select("SELECT i.*,w.CALC_TYPE,w.CALC_DEFINE FROM jes_index_info i LEFT JOIN dna_index_calc_ways w ON i.INDEX_CODE = w.INDEX_ID AND #{dataDate} BETWEEN w.START_TIME AND w.END_TIME WHERE i.INDEX_CODE = #{indexId} ")
	List<DnaIndexInfoExt> selectByIdWidthDate(@Param("indexId") String indexId, @Param("dataDate") String dataDate);

	/**
	 * Returns calculation result rows as column-label maps, paged by RowBounds. Passing
	 * RowBounds.DEFAULT returns every row.
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "indexCalcResultList")
	List<Map<String, String>> indexCalcResultList(RowBounds rowBounds, Map<String, String> params);

	/**
	 * Counts rows from the SQL built by DnaSqlProvider.countIndexCalcResult. Having no RowBounds,
	 * it counts all matching rows, not one page.
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "countIndexCalcResult")
	int countIndexCalcResult(Map<String, String> params);
}
