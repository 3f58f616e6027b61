/*
 * Records and looks up issued runs of distributed jobs, one row per job, data date, subsystem and
 * parameter.
 */
package jes.subsystem.dao;

import jes.pub.entity.DjobInstance;
import jes.pub.entity.DjobInstanceKey;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Select;

/**
 * MyBatis mapper of jes_djob_instance, the runs of distributed jobs that were issued.
 */
public interface DjobInstanceMapper {
	/**
	 * ClusterService.issuedDjob treats a DuplicateKeyException from this insert as a run issued
	 * before.
	 */
	@Insert("insert into jes_djob_instance (DJOB_ID,DATA_DATE,SS_ID,PARAM,ISSUE_TIME) values (#{djobId},#{dataDate},#{ssId},#{param},#{issueTime})")
	int insert(DjobInstance record);

	/**
	 * A null param never matches, since PARAM=null is never true in SQL.
	 */
	@Select("select DJOB_ID djobId,DATA_DATE dataDate,SS_ID ssId,PARAM param,ISSUE_TIME issueTime from jes_djob_instance "
			+ "where DJOB_ID=#{djobId} and DATA_DATE=#{dataDate} and SS_ID=#{ssId} and PARAM=#{param}")
	DjobInstance selectByPrimaryKey(DjobInstanceKey key);
}
