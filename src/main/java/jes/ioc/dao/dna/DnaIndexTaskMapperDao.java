/*
 * Extra dna_index_task queries: distinct subjects, subject and frequency pairs, tasks whose
 * FILL_FLAG is 'Y', a FILL_FLAG update keyed on the three task columns, and a provider-built paged
 * list with its count.
 */
package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexTask;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

public interface DnaIndexTaskMapperDao {

	/**
	 * Returns one map per distinct SUBJECT_ID, in no set order since the query has no ORDER BY.
	 */
	@Select("SELECT DISTINCT(SUBJECT_ID) FROM dna_index_task")
	List<Map<String, String>> getSubject();

	/**
	 * GROUP BY yields one row per subject and frequency pair. Ordering is by FREQ_ID only, so
	 * subjects sharing a frequency come back in whatever order the database returns.
	 */
	@Select("SELECT SUBJECT_ID,FREQ_ID FROM dna_index_task GROUP BY SUBJECT_ID,FREQ_ID ORDER BY FREQ_ID")
	List<Map<String, String>> getSubjectAndFreq();

	/**
	 * 获取标志为Y的任务
	 * 
	 * @return
	 */
	@ResultMap("BaseResultMap")
	@Select("SELECT * FROM dna_index_task WHERE FILL_FLAG = 'Y'")
	List<DnaIndexTask> selectAll();

	/**
	 * 根据标志更新
	 * 
	 * @param dnaIndexTask
	 * @return
	 */
	@Update("UPDATE dna_index_task SET FILL_FLAG = #{fillFlag} WHERE SUBJECT_ID = #{subjectId} AND DATA_DATE = #{dataDate} AND FREQ_ID = #{freqId}")
	int updateIndexTaskWidthFlag(DnaIndexTask dnaIndexTask);

	/**
	 * 获取表格
	 * 
	 * @param params
	 * @return
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "getIndexTaskList")
	@ResultMap("BaseResultMap")
	List<DnaIndexTask> getIndexTaskList(RowBounds rowBounds, Map<String, String> params);

	/**
	 * 总数
	 * 
	 * @param params
	 * @return
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "countIndexTask")
	int countIndexTask(Map<String, String> params);

}
