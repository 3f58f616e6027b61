/*
 * Serves the warning-plan data view: a page request merges a script template into the
 * Highcharts-capable view, and AJAX calls then load warning instances, the object types of a plan,
 * and comparison data by data date or by object. Each mapping requires f=DNA.0606, and each call
 * is passed straight to DnaIndexWarningPlanService.
 */
package jes.ioc.web.c.dna;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexWarningInstance;
import jes.ioc.s.dna.DnaIndexInfoService;
import jes.ioc.s.dna.DnaIndexWarningPlanService;
import jes.ioc.s.dna.MetadataInfoService;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class DnaIndexWarningPlanViewController {
	@Autowired
	private DnaIndexWarningPlanService dnaIndexWarningPlanService;
	
	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;
	
	
	@Autowired
	private MetadataInfoService metadataInfoService;
	
	@RequestMapping(value = "dnaIndexWarningPlanDataView.do", params = { "f=DNA.0606" })
	public String dnaIndexWarningPlan(ModelMap mm) {
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("", "");
		mm.put("content", TextTemplateUtil.mergingByClassPath("vm/dna/index/dnaIndexWarningPlanView.js", map));
		return "nojspHighcarts";
	}
	
	
	// 获取  数据
	@ResponseBody
	@RequestMapping(value = "getWarningViewDataList.ajax", params = { "f=DNA.0606" })
	public List<DnaIndexWarningInstance> getWarningViewDataList(@RequestParam("start") int start,
			@RequestParam("limit") int limit, @RequestParam Map<String, String> params){
		// Unlike the other list endpoints here, this one returns only the page of instances with
		// no total count. The params map still includes start, limit and f.
		return dnaIndexWarningPlanService.getWarningViewDataList(start, limit, params);
	}
	
	@ResponseBody
	@RequestMapping(value = "getObjectType.ajax", params = { "f=DNA.0606" })
	public List<String> getObjectType(@RequestParam("planId") String planId){
		return dnaIndexWarningPlanService.getObjectType(planId);
	}
	
	@ResponseBody
	@RequestMapping(value ="compareDataDate.do", params = { "f=DNA.0606" })
	public String compareDataDate(@RequestParam("planId") String planId,@RequestParam("indexId") String indexId,
			@RequestParam("dataDate") String dataDate){
		// The service's string is returned as the raw response body for the chart script to use.
		return dnaIndexWarningPlanService.compareDataDate(planId,indexId,dataDate);
	}
	
	@ResponseBody
	@RequestMapping(value ="compareObject.do", params = { "f=DNA.0606" })
	public String compareObject(@RequestParam("planId") String planId,@RequestParam("indexId") String indexId,
			@RequestParam("objectIds") String objectIds){
		// objectIds arrives as a single string and is passed through to the service unchanged.
		return dnaIndexWarningPlanService.compareObject(planId,indexId,objectIds);
	}
}
