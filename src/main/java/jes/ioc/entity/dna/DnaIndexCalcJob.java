/*
 * Runs as a scheduled task that dispatches the DNA-INDEXCALC distributed job for one data date and
 * index group. Both checkRunned and runTask build the same DjobInstanceKey from the job id, the
 * date, the literal "DNA" and indexGroupId, and look it up through djobInstanceMapper. If the
 * instance exists, the date counts as already run. Otherwise runTask asks clusterService to issue
 * the job, and that call's boolean result decides the task result.
 */
package jes.ioc.entity.dna;

import java.util.Map;

import jes.ioc.dao.dna.DataZbDataMapper;
import jes.ioc.s.dna.DnaIndexInfoService;
import jes.pub.entity.DjobInstance;
import jes.pub.entity.DjobInstanceKey;
import jes.pub.runtime.AbstractScheduledTask;
import jes.pub.runtime.ScheduledTaskResult;
import jes.subsystem.dao.DjobInstanceMapper;
import jes.subsystem.s.ClusterService;

import org.apache.log4j.Logger;

public class DnaIndexCalcJob extends AbstractScheduledTask{

	/**
	 * Used as the job id both in the instance key and when issuing the job, so the two lookups and
	 * the dispatch always refer to the same job.
	 */
	public static final String DNA_DOJOB_ID = "DNA-INDEXCALC";  	
	
	private static final Logger logger = Logger.getLogger(DnaIndexCalcJob.class);
	/**
	 * Bean properties are injected through the setters below; djobInstanceMapper and
	 * clusterService must be set before either check or run is called.
	 */
	private String autoCalcFlag;
	private String indexGroupId;
	private DataZbDataMapper dataZbDataMapper;
	private DnaIndexInfoService dnaIndexInfoService;
	private DjobInstanceMapper djobInstanceMapper;
	private ClusterService clusterService;
	
	
	/**
	 * Returns true as soon as an instance row exists for this date and group. A null mapper throws
	 * here because nothing is caught.
	 */
	@Override
	public boolean checkRunned(String dataDate) throws Throwable {
		DjobInstanceKey key=new DjobInstanceKey(DNA_DOJOB_ID, dataDate,"DNA",indexGroupId);
		DjobInstance djobInstance=djobInstanceMapper.selectByPrimaryKey(key);
		if (djobInstance!=null) {
			return true;
		} 
		return false;
	}

	/**
	 * Always returns null, so callers get no error map from this task.
	 */
	@Override
	public Map<String, String> checkErrorInfo(String dataDate)throws Throwable {
		return null;
	}

	/**
	 * Starts from success and flips to false on any Exception. That covers a failed dispatch and a
	 * NullPointerException from an unset dependency, but an Error still propagates.
	 */
	@Override
	public ScheduledTaskResult runTask(String dataDate) throws Throwable {
		ScheduledTaskResult scheduledTaskResult = new ScheduledTaskResult();
		scheduledTaskResult.setTaskId(getTaskId());
		scheduledTaskResult.setSuccess(true);
		try {
			DjobInstanceKey key=new DjobInstanceKey(DNA_DOJOB_ID, dataDate,"DNA",indexGroupId);
			DjobInstance djobInstance=djobInstanceMapper.selectByPrimaryKey(key);
			boolean isSuccess=false;
			// The job is issued only when no instance exists yet. If one already exists, isSuccess
			// stays false and the run below is reported as failed.
			if (djobInstance==null) {
				isSuccess=clusterService.issuedDjob(DNA_DOJOB_ID,dataDate,indexGroupId);
			}
			if (!isSuccess) {
				// Thrown only to reach the catch block, which records the failure and logs it.
				throw new Exception();
			}
  		} catch (Exception e) {
  			scheduledTaskResult.setSuccess(false);
			logger.error("",e);
		}
		return scheduledTaskResult;
	}

	/**
	 * Left empty, so nothing is logged through this hook.
	 */
	@Override
	public void wirteLogger(String dataDate, ScheduledTaskResult result)throws Throwable {
	}

	public String getAutoCalcFlag() {
		return autoCalcFlag;
	}

	public void setAutoCalcFlag(String autoCalcFlag) {
		this.autoCalcFlag = autoCalcFlag;
	}

	public DataZbDataMapper getDataZbDataMapper() {
		return dataZbDataMapper;
	}

	public void setDataZbDataMapper(DataZbDataMapper dataZbDataMapper) {
		this.dataZbDataMapper = dataZbDataMapper;
	}

	public DnaIndexInfoService getDnaIndexInfoService() {
		return dnaIndexInfoService;
	}

	public void setDnaIndexInfoService(DnaIndexInfoService dnaIndexInfoService) {
		this.dnaIndexInfoService = dnaIndexInfoService;
	}

	public String getIndexGroupId() {
		return indexGroupId;
	}

	/**
	 * This value becomes the fourth part of the job-instance key and is passed to issuedDjob, so
	 * changing it between checkRunned and runTask makes them address different instances.
	 */
	public void setIndexGroupId(String indexGroupId) {
		this.indexGroupId = indexGroupId;
	}


	public DjobInstanceMapper getDjobInstanceMapper() {
		return djobInstanceMapper;
	}

	public void setDjobInstanceMapper(DjobInstanceMapper djobInstanceMapper) {
		this.djobInstanceMapper = djobInstanceMapper;
	}

	public ClusterService getClusterService() {
		return clusterService;
	}

	public void setClusterService(ClusterService clusterService) {
		this.clusterService = clusterService;
	}

}
