package jes.ioc.s.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexWarningContentAttribute;
import jes.ioc.entity.dna.DnaIndexWarningInstance;
import jes.pub.model.EasyResult4FormSubmit;

import org.springframework.stereotype.Service;

/**
 * Warning calculation: per-instance results, a string map for several warnings on one index, or a
 * submit result built from raw parameters.
 */
@Service
public interface DnaIndexWarningCalcService {
	
	/** 
	 * <br> 指标预警计算,返回指标预警实例
	 * <br>    
	 * @param indexId   指标ID 
	 * @param dataDate  指标时间
	 * @param attr  指标预警信息
	 * @param indexList   待计算指标数据
	 * @return
	 */
	List<DnaIndexWarningInstance> calcIndexWarning(String indexId,String dataDate,DnaIndexWarningContentAttribute attr,List<Map<String, Object>> indexList);

	/**
	* <br> 一个指标配置多个预警信息
	* <br>    
	* @param indexId   指标ID 
	* @param dataDate  指标时间
	* @param attr   指标预警信息
	* @param indexList   待计算指标数据
	* @return
	 */
	Map<String,String> calcMultiIndexWarning(String indexId, String dataDate, DnaIndexWarningContentAttribute attr,List<Map<String, Object>> indexList);
	
	
	/** 
	 * <br> 指标预警计算
	 * <br>  
	 * @param indexId  指标ID
	 * @param dataDate 指标时间
	 * @param attr 指标预警信息
	 * @param params  计算需要的参数
	 * @return
	 */
	EasyResult4FormSubmit calc(String indexId, String dataDate,DnaIndexWarningContentAttribute attr, Map<String, String> params);
}
