/*
 * Adds read queries and a content-only update for warning plans. The list, count and existence
 * queries get their SQL text from DnaSqlProvider, each taking the same kind of filter map.
 */
package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexWarningPlan;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

/**
 * 预警方案表对应Dao
 *
 */
public interface DnaIndexWarningPlanMapperDao {
	
	
	/**
	 * MyBatis applies the RowBounds offset and limit to this query's rows. countWarningPlanList,
	 * given the same map, gives the total needed for paging.
	 */
	@SelectProvider(type = DnaSqlProvider.class, method = "getWarningPlanList")
	@ResultMap("ResultMapWithBLOBs")
	List<DnaIndexWarningPlan> getWarningPlanList(RowBounds bounds, Map<String,String> type);

	@SelectProvider(type = DnaSqlProvider.class, method = "countWarningPlanList")
	int countWarningPlanList(Map<String,String> type);
	
	@Select("SELECT PLAN_ID, PLAN_NAME FROM dna_index_warning_plan")
	@ResultMap("BaseResultMap")
	List<DnaIndexWarningPlan> getPlanIdName();
	
	
	@Select("select * from dna_index_warning_plan")
	@ResultMap("BaseResultMap")
	List<DnaIndexWarningPlan> selectAll();
	
	/**
	 * Changes only CONTENT and leaves every other column as it is. Returns 0 if no row has the
	 * given PLAN_ID.
	 */
	@Update("UPDATE dna_index_warning_plan SET CONTENT = #{content} WHERE PLAN_ID = #{planId}")
	int updateDnaIndexWarnig(DnaIndexWarningPlan record);
	
	@SelectProvider(type = DnaSqlProvider.class, method = "isExistWarningPlan")
	int isExistWarningPlan(Map<String,String> type);
	
	
}
