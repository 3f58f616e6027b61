/*
 * Drives the definition of index warning plans. A page request renders the object picker, and the
 * define endpoint builds a script from request parameters plus server data: calculation type,
 * stored plan content, index tree and roles. The AJAX endpoints then save, delete and add plans
 * and look up object ranges. Request values are copied through escapeForScript before they reach
 * the template, while server-built JSON goes in unescaped. Each mapping requires f=DNA.0605, and
 * the controller registers DnaMessageService as a plugin once after its dependencies are injected.
 */
package jes.ioc.web.c.dna;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import jes.ioc.entity.dna.DnaIndexMeta;
import jes.ioc.entity.dna.DnaIndexWarningPlan;
import jes.ioc.s.dna.DnaIndexInfoService;
import jes.ioc.s.dna.DnaIndexWarningPlanService;
import jes.ioc.s.dna.DnaMessageService;
import jes.ioc.s.dna.MetadataInfoService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.model.TreeModel;
import jes.subsystem.s.PluginService;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.util.JavaScriptUtils;

@Controller
public class DnaIndexWarningPlanController {
	@Autowired
	private DnaIndexWarningPlanService dnaIndexWarningPlanService;
	
	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;
	
	@Autowired
	private MetadataInfoService metadataInfoService;
	
	@Autowired
	private PluginService pluginService;
	
	/**
	 * 注 册  
	 */
	@PostConstruct
	public void registerPlugin() {
		// Runs once, after the autowired fields are set, so pluginService is already available
		// here.
		pluginService.register(DnaMessageService.class);
	}
	
	// 选择树形对象
	@RequestMapping(value = "dnaIndexWarningPlan.do", params = { "f=DNA.0605" })
	public String dnaIndexWarningPlan(ModelMap mm) {
		Map<String, Object> map = new HashMap<String, Object>();
		
		// The metadata for "OBJECT_ID" is serialized to JSON and handed to the template as
		// "objectInfos" to fill the page's object picker.
		map.put("objectInfos", StringUtil.jsonFromObject(metadataInfoService.getMetaInfo("OBJECT_ID")));
		mm.put("content", TextTemplateUtil.mergingByClassPath("vm/dna/index/dnaIndexWarningPlan.js", map));
		return "nojsp";
	}
	
	// 获取 指标树形列表
	@ResponseBody
	@RequestMapping(value = "getIndexTreeModel.ajax", params = { "f=DNA.0605" })
	public TreeModel getTreeModel(){
		return dnaIndexWarningPlanService.getTreeModel();
	}

	// 动态定义赋值  {}
	@ResponseBody
	@RequestMapping(value = "indexWaringDefine.do", params = { "f=DNA.0605" })
	public String timeSeriesDefine(ModelMap model, @RequestParam Map<String, String> params) {
		// The escaped copy is taken before params gains server values; of those, calcType and
		// receiveMsgRole are escaped as they are copied in below, while the server-built JSON goes
		// into the template unescaped.
		Map<String, String> scriptParams = escapeForScript(params);
		// 内容判断类型 判断
		params.put("calcType", dnaIndexWarningPlanService.getCalcType(params.get("id")));
		// The request's "id" gives a default calcType, and "planId" looks up an existing plan.
		// When no plan is found, the page starts with an empty plan list.
		DnaIndexWarningPlan temp = dnaIndexWarningPlanService.getIndexWarningPlanById(params.get("planId"));
		
		// 添加计划内容
		if(null ==temp){
			params.put("warningPlanList", "[]");
		}else{
			// 计划存在
			params.put("warningPlanList", (StringUtil.isEmpty(temp.getContent())) ?  "[]" : temp.getContent() );
			params.put("calcType", temp.getCalcType());
			params.put("receiveMsgRole", temp.getReceiveWarnMsgRole());
		}
		
		params.put("treeModel", StringUtil.jsonFromObject(dnaIndexInfoService.getTreeModel(params)));
		params.put("roles", StringUtil.jsonFromObject(dnaIndexWarningPlanService.getRoles()));

		// The calcType that was finally chosen, from the plan when one exists and from the service
		// otherwise, replaces any calcType the request carried and is escaped for script use.
		scriptParams.put("calcType", JavaScriptUtils.javaScriptEscape(params.get("calcType")));
		scriptParams.put("warningPlanList", params.get("warningPlanList"));
		// When no plan exists, receiveMsgRole stays as the escaped request value, or stays absent
		// if the request did not send one.
		if (null != temp) {
			scriptParams.put("receiveMsgRole", JavaScriptUtils.javaScriptEscape(params.get("receiveMsgRole")));
		}
		scriptParams.put("treeModel", params.get("treeModel"));
		scriptParams.put("roles", params.get("roles"));

		return TextTemplateUtil.mergingByClassPath("vm/dna/index/dnaIndexWarningPlanDefine.js", scriptParams);
	}

	/**
	 * Builds a new map, so the caller's params can be changed afterwards without touching the
	 * escaped copy. Each value goes through Spring's JavaScriptUtils.javaScriptEscape, which
	 * escapes quotes, backslashes and control characters for use inside a script string literal.
	 */
	private static Map<String, String> escapeForScript(Map<String, String> params) {
		Map<String, String> escaped = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			escaped.put(entry.getKey(), JavaScriptUtils.javaScriptEscape(entry.getValue()));
		}
		return escaped;
	}
	
	// 查看 动态定义赋值  {}
	@ResponseBody
	@RequestMapping(value = "indexWaringDefineView.do", params = { "f=DNA.0605" })
	public String indexWaringDefineView(ModelMap model, @RequestParam Map<String, String> params){
		Map<String, String> scriptParams = escapeForScript(params);
		// The view variant has no plan lookup. calcType comes only from the service by "id", and
		// the tree is built by makeDnaTreeModel instead of from the params.
		params.put("calcType", dnaIndexWarningPlanService.getCalcType(params.get("id")));
		params.put("treeModel", StringUtil.jsonFromObject(dnaIndexInfoService.makeDnaTreeModel()));
		// These two entries overwrite any request values under the same keys in the escaped copy.
		scriptParams.put("calcType", params.get("calcType"));
		scriptParams.put("treeModel", params.get("treeModel"));
		return TextTemplateUtil.mergingByClassPath("vm/dna/index/dnaIndexWarningPlanDefine.js", scriptParams);
	}
	
	// 更新 预警计划
	@ResponseBody
	@RequestMapping(value = "updateWarningPlan.ajax", params = { "f=DNA.0605" })
	public EasyResult4FormSubmit updateWarningPlan(DnaIndexWarningPlan dnaIndexWanringPlan) {
		return dnaIndexWarningPlanService.updateWarningPlan(dnaIndexWanringPlan);
	}
	
	// 删除一个预警计划
	@ResponseBody
	@RequestMapping(value = "deleteWarningPlan.ajax", params = { "f=DNA.0605" })
	public EasyResult4FormSubmit deleteWarningPlan(DnaIndexWarningPlan dnaIndexWanringPlan) {
		// Only the bound planId is used; the other bound fields of the plan are ignored.
		return dnaIndexWarningPlanService.deleteWarningPlan(dnaIndexWanringPlan.getPlanId());
	}
	
	// 添加 内容类型预警计划
	@ResponseBody
	@RequestMapping(value = "addContentWarningPlan.ajax", params = { "f=DNA.0605" })
	public EasyResult4FormSubmit addContentWarningPlan(DnaIndexWarningPlan dnaIndexWanringPlan){
		return dnaIndexWarningPlanService.addContentWarningPlan(dnaIndexWanringPlan);
		
	}
	
	// 获取 对象指标范围
	@ResponseBody
	@RequestMapping(value = "getObjectRange.ajax", params = { "f=DNA.0605" })
	public List<Map<String, Object>> getObjectRange( @RequestParam(value="indexId",required=false) String indexId,
			@RequestParam(value="objectInfo",required=false) String objectInfo){
		return dnaIndexWarningPlanService.getObjectRange(indexId,objectInfo);
	}
	
	//TEST 函数运行测试
	@ResponseBody
	@RequestMapping(value = "test.ajax", params = { "f=DNA.0605" })
	public List<Map<String, Object>> test(@RequestParam("planId") String planId){
		dnaIndexWarningPlanService.calcIndexWaring("", "");
		return null;
	}
	
	// 获取 对象标识
	@ResponseBody
	@RequestMapping(value = "getObjectInfoList.ajax", params = { "f=DNA.0605" })
	public List<DnaIndexMeta> getObjectInfoList(){
		return dnaIndexWarningPlanService.getObjectInfoList();
		
	}
	
	@ResponseBody
	@RequestMapping(value = "isExistWarningPlan.ajax", params = { "f=DNA.0605" })
	public int isExistWarningPlan(@RequestParam Map<String, String> params){
		// Returns the service's integer answer as the response body.
		return dnaIndexWarningPlanService.isExistWarningPlan(params);
	}
}
