/*
 * Evaluates a formula index once per object and reports the objects for which it yields a warning.
 * calcWarning walks the object list, sets each object's id as objectId in the shared MVEL context,
 * evaluates the formula named by the content's index id, and collects a message for each warned
 * object. calcIndexWarning turns that map into warning instances through the plan service, while
 * calcMultiIndexWarning returns it unchanged. calc runs the same evaluation for a single object
 * and wraps the outcome in a form result.
 */
package jes.ioc.s.dna;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.dna.DnaIndexWarningPlanMapper;
import jes.ioc.entity.dna.DnaIndexWarningContentAttribute;
import jes.ioc.entity.dna.DnaIndexWarningInstance;
import jes.pub.model.EasyResult4FormSubmit;

import org.mvel2.MvelContextManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 公式指标预警处理类，按对象执行指标公式判断是否预警
 */
@Service
public class DnaFormulaIndexWarningCalcService implements DnaIndexWarningCalcService {
    
    @Autowired
    private DnaIndexWarningPlanMapper dnaIndexWarningPlanMapper;
    
    /** 指标取数 **/
    @Autowired
    private DnaIndexInfoService dnaIndexInfoService;
    
    @Autowired
    private DnaIndexWarningPlanService dnaIndexWarningPlanService;
    
    /**
     * {@inheritDoc}
     */
    @Override
    public List<DnaIndexWarningInstance> calcIndexWarning(String planId, String dataDate,
            DnaIndexWarningContentAttribute warningContent, List<Map<String, Object>> objectIds) {
        // The content's index id both names the formula to run and identifies the index on the
        // created instances.
        String indexId = warningContent.getIndexId();

        Map<String, String> objectMsg = calcWarning(planId, dataDate, warningContent, objectIds);
        // The map handed over holds only the warned objects, keyed by object id with the message
        // as value; it is empty when no object warned.
        return dnaIndexWarningPlanService.initMultiInstance(planId, indexId, dataDate, "Y", objectMsg);
    }
    
    
    /**
     * 指标预警计算逻辑
     * 
     * @param planId 预警方案编号
     * @param dataDate 数据日期
     * @param content 预警内容属性
     * @param objectIds 验证对象列表
     * @return 预警结果<验证对象编号,实例化描述信息>
     */
    @Override
    public Map<String, String> calcMultiIndexWarning(String planId, String dataDate,
            DnaIndexWarningContentAttribute content, List<Map<String, Object>> objectIds) {
        return calcWarning(planId, dataDate, content, objectIds);
    }
    
    
    /**
     * 指标预警计算逻辑
     * 
     * @param planId 预警方案编号
     * @param dataDate 数据日期
     * @param content 预警内容属性
     * @param objectIds 验证对象列表
     * @return 预警结果<验证对象编号,实例化描述信息>
     */
    private Map<String, String> calcWarning(String planId, String dataDate, DnaIndexWarningContentAttribute content,
            List<Map<String, Object>> objectIds) {
        Map<String, String> result = new HashMap<String, String>();
        for(Map<String, Object> objectValue:objectIds){
            // objectId is overwritten with this object's id on each pass, just before the formula
            // is evaluated.
            MvelContextManager.getContext().putValue("objectId",  objectValue.get("OBJECT_ID"));
            Object obj=dnaIndexInfoService.getFormulaResult(content.getIndexId());
            // A Boolean result decides the warning; any other result, including null, leaves flag
            // true, and the object is reported.
            boolean flag=true;
            if(obj instanceof Boolean){
                flag=(Boolean) obj;
            }
            if (flag) {
                String msg = String.format("公式为：%s", content.getIndexId());
                // The result key is read from "OBJECT_ID", the same key as the object id put into
                // the context.
                result.put(String.valueOf(objectValue.get("OBJECT_ID")), msg);
            }
        }
        return result;
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public EasyResult4FormSubmit calc(String objectId, String dataDate, DnaIndexWarningContentAttribute contentAttribute,
            Map<String, String> map) {
        MvelContextManager.getContext().putValue("objectId", objectId);
        Object obj=dnaIndexInfoService.getFormulaResult(contentAttribute.getIndexId());
        EasyResult4FormSubmit result = new EasyResult4FormSubmit();
        // Here a result that is not a Boolean, including null, counts as no warning, so success is
        // false and no message is set.
        boolean flag=false;
        if(obj instanceof Boolean){
            flag=(Boolean) obj;
        }
        if(flag){
            result.setMsg(String.format("指标预警公式:[%s]在%s执行结果为预警", contentAttribute.getIndexId(), dataDate));
        }
        result.setSuccess(flag);
        return result;
    }
    
}
