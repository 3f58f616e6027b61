/*
 * Serves the warning-data view: a page request merges a script template into the
 * Highcharts-capable view, and AJAX calls then fetch a paged list of warning data, the index list
 * and the object list. Each mapping requires f=DNA.0607, and every call is passed straight to
 * DnaIndexWarningPlanService.
 */
package jes.ioc.web.c.dna;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.s.dna.DnaIndexWarningPlanService;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class DnaIndexWarningDataViewController {
	@Autowired
	private DnaIndexWarningPlanService dnaIndexWarningPlanService;

	@RequestMapping(value = "dnaIndexWarningDataView.do", params = { "f=DNA.0607" })
	public String dnaIndexWarningPlan(ModelMap mm) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("", "");
		// The merged script goes into the model under "content", which the "nojspHighcarts" view
		// renders.
		mm.put("content", TextTemplateUtil.mergingByClassPath("vm/dna/index/dnaIndexWarningDataView.js", map));
		return "nojspHighcarts";
	}

	// 获取 预警数据列表
	@ResponseBody
	@RequestMapping(value = "getWarningDataViewList.ajax", params = { "f=DNA.0607" })
	public Map<String, Object> getWarningDataViewList(@RequestParam("start") int start,
			@RequestParam("limit") int limit, @RequestParam Map<String, String> params) {
		Map<String, Object> result = new HashMap<String, Object>();

		// The list is one page selected by start and limit. The total uses the same params map,
		// which also still holds start, limit and f, so the grid can page through the rest.
		result.put("list", dnaIndexWarningPlanService.getWarningDataViewList(start, limit, params));
		result.put("total", dnaIndexWarningPlanService.countWarningDataView(params));

		return result;
	}

	// 获取 索引列表
	@ResponseBody
	@RequestMapping(value = "getIndexList.ajax", params = { "f=DNA.0607" })
	public List<Map<String, Object>> getIndexList() {
		return dnaIndexWarningPlanService.getIndexList();
	}

	// 获取 对象列表
	@ResponseBody
	@RequestMapping(value = "getObjectList.ajax", params = { "f=DNA.0607" })
	public List<Map<String, Object>> getObjectList(@RequestParam("objectInfo") String objectInfo) {
		return dnaIndexWarningPlanService.getObjectList(objectInfo);
	}

}
