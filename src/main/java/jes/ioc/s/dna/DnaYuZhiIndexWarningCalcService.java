/*
 * Threshold warning check: an index value V0 warns when it falls below the lower limit or rises
 * above the upper limit of a warning content. calcWarning checks a list of preloaded object values
 * and builds a map of messages and values, which calcIndexWarning turns into instances through
 * DnaIndexWarningPlanService. calc reads V0 for one object and date itself, using a
 * caller-supplied map as a cache of index id to table name. An empty limit counts as 0.
 */
package jes.ioc.s.dna;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.dna.DnaIndexWarningPlanMapper;
import jes.ioc.entity.dna.DnaIndexInfo;
import jes.ioc.entity.dna.DnaIndexWarningContentAttribute;
import jes.ioc.entity.dna.DnaIndexWarningInstance;
import jes.pub.model.EasyResult4FormSubmit;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.EasyMap;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

/**
 * 
 * 类/ 描述：阈值预警计算
 * 
 */
@Service
public class DnaYuZhiIndexWarningCalcService implements DnaIndexWarningCalcService{

	private static final Logger logger = Logger
			.getLogger(DnaYuZhiIndexWarningCalcService.class);
	@Autowired
	private DnaIndexWarningPlanMapper dnaIndexWarningPlanMapper;
	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;
	@Autowired
	private DnaIndexWarningPlanService dnaIndexWarningPlanService;
	/**
	 * 预警计算
	 * 
	 * @param content
	 *            预警内容
	 * @param objectIds
	 *            预警对象数值
	 */
	@Override
	public List<DnaIndexWarningInstance> calcIndexWarning(String planId,String dataDate,DnaIndexWarningContentAttribute content,List<Map<String, Object>> objectIds) {
		// Result map keys are an object id (a breach message, only for breaching objects) and
		// objectId+"VALUE" (the value, for every object). The map goes to initMultiInstance with
		// the flag "Y".
		String indexId = content.getIndexId();
		Map<String,String> result = calcWarning(planId,dataDate,content,objectIds);
		return dnaIndexWarningPlanService.initMultiInstance(planId,indexId,dataDate, "Y",result);
	}

	/**
	 * 预警计算
	 * 
	 * @param content
	 *            预警内容
	 * @param objectIds
	 *            预警对象数值
	 */
	@Override
	public Map<String, String> calcMultiIndexWarning(String planId,String dataDate,
			DnaIndexWarningContentAttribute content,
			List<Map<String, Object>> objectIds) {
		// Returns the raw map without building instances, so the caller can combine it with other
		// indexes first.
		return calcWarning(planId,dataDate,content,objectIds);
	}



	private Map<String, String> calcWarning(String planId, String dataDate,
			DnaIndexWarningContentAttribute warningContent,
			List<Map<String, Object>> objectValues) {
		@SuppressWarnings("unused")
		String indexId = warningContent.getIndexId();
		Map<String, String> result = new HashMap<String, String>();
		// An empty limit becomes 0, and a non-numeric one makes the BigDecimal constructor throw
		// NumberFormatException. For example, an empty upper limit with V0 5 gives
		// upperLimit.compareTo(v0) == -1, which is a warning.
		BigDecimal upperLimit = new BigDecimal(
				StringUtil.isEmpty(warningContent.getUpperLimit()) ? "0"
						: warningContent.getUpperLimit());
		BigDecimal lowerLimit = new BigDecimal(
				StringUtil.isEmpty(warningContent.getLowerLimit()) ? "0"
						: warningContent.getLowerLimit());
		for (Map<String, Object> objectValue : objectValues) {
			// String.valueOf turns a missing OBJECT_ID into the key "null".
			String objectId = String.valueOf(objectValue.get("OBJECT_ID"));
			String indexValue = String.valueOf(objectValue.get("V0"));
			// A V0 that StringUtil.isEmpty rejects is checked as 0, so it warns whenever 0 is
			// outside the limits.
			BigDecimal v0 = new BigDecimal(
					StringUtil.isEmpty(objectValue.get("V0")) ? "0"
							: indexValue);
			int lessValue = v0.compareTo(lowerLimit); 
			int greateValue = upperLimit.compareTo(v0);
			// BigDecimal.compareTo returns exactly -1, 0 or 1, so -1 means strictly outside. With
			// lower 10 and upper 20, V0 20 does not warn and V0 9.5 does.
			if (lessValue == -1 || greateValue == -1) {
				String msg = String.format("上限值：%s下限值：%s",
						upperLimit,lowerLimit);
				result.put(objectId, msg);
			}
			// Written even when there is no breach, so downstream code can show every object's
			// value.
			result.put(objectId+"VALUE", String.valueOf(v0));
		}
		return result;
	}

	/**
	 * 预警计算
	 * @param objectId
	 * @param dataDate
	 * @param contentAttribute
	 * @param map 指标ID与数据表名的对应
	 * @return
	 */
	@Override
	public EasyResult4FormSubmit calc(String objectId, String dataDate,DnaIndexWarningContentAttribute contentAttribute,
			Map<String, String> map) {
		// success stays false unless a limit is breached. It therefore means "warning raised", not
		// "query succeeded".
		EasyResult4FormSubmit result = new EasyResult4FormSubmit(false);
		String indexId = contentAttribute.getIndexId();
		BigDecimal upperLimit = new BigDecimal(StringUtil.isEmpty(contentAttribute
				.getUpperLimit()) ? "0" : contentAttribute
				.getUpperLimit());
		BigDecimal lowerLimit = new BigDecimal(StringUtil.isEmpty(contentAttribute
				.getLowerLimit()) ? "0" : contentAttribute
				.getLowerLimit());
		// The map is changed in place to remember the table for this index. The fallback order is
		// the cached entry, then the index info's table name, then data_zb_data.
		String tableName = map.get(indexId);
		if (StringUtil.isEmpty(tableName)) {
			DnaIndexInfo info = dnaIndexInfoService.selectById(indexId);
			if (null != info
					&& StringUtil.isNotEmpty(info.getTableName())) {
				tableName = info.getTableName();
				map.put(indexId, tableName);
			} else {
				tableName = "data_zb_data";
				map.put(indexId, tableName);
			}
		}
		// A table name cannot be a bind parameter, so it is formatted into the SQL. Object, index
		// and date stay as placeholders.
		String sql = String
				.format("SELECT V0 FROM %s WHERE OBJECT_ID = ? AND INDEX_ID = ? AND DATA_DATE = ?",
						tableName);
		try {
			List<String> list = JdbcSupportDAO.getJdbcTemplate().queryForList(
					sql, String.class, objectId, indexId, dataDate);
			// No row is treated the same as no breach. When several rows match, only the first is
			// checked.
			if (list.size() == 0) {
				result.setSuccess(false);
				return result;
			}
			BigDecimal v0 = new BigDecimal(
					StringUtil.isEmpty(list.get(0)) ? "0" : list.get(0));
			int lessValue = v0.compareTo(lowerLimit); 
			int greateValue = upperLimit.compareTo(v0);
			if (lessValue == -1 || greateValue == -1) {
				// Above the upper limit is reported in preference to below the lower one. With
				// upper 100, lower 0 and V0 150, the message ends with 大于上限值100.
				String ss = greateValue==-1?"大于上限值"+upperLimit:"小于下限值"+lowerLimit;
				String msg = String.format("对象ID为：%s指标%s在%s执行异常,指标值%s%s。(预警的上限值为:%s,下限值为:%s)", objectId,
						indexId, dataDate,v0,ss,upperLimit,lowerLimit);
				result.setMsg(msg);
				result.setResult(new EasyMap().putValue("V0", v0));
				result.setSuccess(true);
			}
		} catch (DataAccessException e) {
			// Database errors are logged and swallowed, and the result keeps success false. A
			// non-numeric V0 throws NumberFormatException, which this catch does not handle.
			logger.error("calc(String, String, DnaIndexWarningContentAttribute, Map<String,String>)", e);
		}
		return result;
	}
}
