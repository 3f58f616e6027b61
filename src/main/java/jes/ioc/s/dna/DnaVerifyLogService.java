/*
 * Spring service that passes each call on the verify-log table straight to DnaVerifyLogMapper and
 * returns the mapper's result unchanged. It covers a paged listing with a row count for the same
 * condition map, lookups of data dates and table ids, a pairwise delete, and a flag update. Only
 * the delete adds logic of its own.
 */
package jes.ioc.s.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.dao.dna.DnaVerifyLogMapper;
import jes.ioc.entity.dna.DnaVerifyLog;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 
 * 类/ 描述：beehive_dna_verify_log校验日志表
 * 
 */
@Service
public class DnaVerifyLogService {

	public static final Logger logger = Logger.getLogger(DnaVerifyLogService.class);

	/**
	 * Injected by Spring; every method depends on it and none checks it for null.
	 */
	@Autowired
	private DnaVerifyLogMapper dnaVerifyLogMapper;

	/**
	 * 按条件进行筛选并进行分页处理
	 * @param condition
	 * @param rowbound
	 * @return
	 */
	public List<Map<String, String>> selectByConditionToVerifyLog(Map<String, String> condition, RowBounds rowbound) {
		// The condition map holds the filters and RowBounds limits the rows returned; pass the
		// same map to getCountByConditionToVerifyLog so the total matches the paged list.
		return dnaVerifyLogMapper.selectByConditionToVerifyLog(condition, rowbound);

	}

	/**
	 * 按条件进行筛选并返回条数
	 * @param condition
	 * @return
	 */
	public int getCountByConditionToVerifyLog(Map<String, String> condition) {
		return dnaVerifyLogMapper.getCountByConditionToVerifyLog(condition);

	}

	/**
	 * 按条件进行筛选并返回数据日期
	 * @param condition
	 * @return
	 */
	public List<Map<String, String>> selectByConditionToVerifyLogDataDate(Map<String, String> condition) {
		return dnaVerifyLogMapper.selectByConditionToVerifyLogDataDate(condition);

	}

	/**
	 * 
	 * 方法说明： 对校验日志的表获取相关表ID.
	 * 
	 * @param condition
	 * @return
	 */
	public List<DnaVerifyLog> selectByConditionToVerifyLogTableId(Map<String, String> condition) {
		return dnaVerifyLogMapper.selectByConditionToVerifyLogTableId(condition);
	}

	/**
	 * 
	 * 方法说明： 删除校验日志，logIds与verifyIds按逗号分隔并逐一对应.
	 * @param logIds
	 * @param verifyIds
	 * @return
	 */
	public boolean removeDnaVerifyLog(String logIds, String verifyIds) {
		// Any exception in the loop, including a null argument or a missing pair, is caught,
		// logged with logIds and turned into false.
		try {
			String[] logId = logIds.split(",");
			// Pairs are matched by position: logIds "1,2" with verifyIds "a,b" deletes (1,a) and
			// then (2,b). If verifyIds has fewer parts, the index lookup throws and the method
			// returns false.
			String[] verifyId = verifyIds.split(",");
			for (int i = 0; i < logId.length; i++) {
				int succ = dnaVerifyLogMapper.removeDnaVerifyLog(logId[i], verifyId[i]);
				// A pair that deletes zero rows stops the loop, so later pairs are skipped.
				// Deletions already made by earlier pairs are not reversed by this method.
				if (succ == 0) {
					throw new Exception();
				}
			}
			return true;
		} catch (Exception e) {
			logger.error("方法:removeDanVerifyLog,参数:" + logIds + ", 删除校验日志时错误:" + e);
			return false;
		}
	}

	/**
	 * 
	 * 方法说明：修改校验日志表的状态
	 */
	public int updateFlag() {
		// Takes no filter. The mapper statement decides which rows change, and its int result is
		// returned as given.
		return dnaVerifyLogMapper.updateBydnaVerifyLog();
	}

}
