/*
 * Serves the screen for index calculation tasks: one page request renders a script template, and
 * the page then calls the AJAX endpoints to list tasks, list base index info, and add, start/stop,
 * update or delete a task. Every mapping also requires the request parameter f=DNA.0601, so a
 * request without it matches none of these handlers. The controller holds no state of its own;
 * each handler passes the request to DnaIndexTaskService or DnaIndexInfoService and returns the
 * result as the response body.
 */
package jes.ioc.web.c.dna;

import java.util.HashMap;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexTask;
import jes.ioc.s.dna.DnaIndexInfoService;
import jes.ioc.s.dna.DnaIndexTaskService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.subsystem.dao.DictionaryMapper;
import jes.tools.frequence.FrequenceModel;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class DnaIndexTaskController {
	@Autowired
	private DictionaryMapper dictionaryMapper;
	
	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;
	
	@Autowired
	private DnaIndexTaskService dnaIndexTaskService;

	// 指标计算任务
	@RequestMapping(value = "dnaIndexTask.do", params = { "f=DNA.0601" })
	public String dnaIndexTask(ModelMap mm) {
		// The template gets two JSON strings: the dictionary rows of type JES_INDEX_SUBJECT as
		// "themes" and the DNA frequency list as "freqs". The merged script goes into the model
		// under "jsContent" for the "nojsp4js" view.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("themes", StringUtil.jsonFromObject(dictionaryMapper.selectByType("JES_INDEX_SUBJECT")));
		map.put("freqs", StringUtil.jsonFromObject(FrequenceModel.getFreqs("DNA")));
		mm.put("jsContent",
				TextTemplateUtil.mergingByClassPath("vm/dna/index/dnaIndexTask.js", map));
		return "nojsp4js";
	}

	// 获取 "指标计算任务
	@ResponseBody
	@RequestMapping(value = "getIndexTaskList.ajax", params = { "f=DNA.0601" })
	public Map<String, Object> getIndexTaskList(@RequestParam("start") int start, @RequestParam("limit") int limit,
			@RequestParam Map<String, String> params) {
		// The params map holds every request parameter, including start, limit and f, so the count
		// query sees the same filters as the page query. "taskList" carries one page and "total"
		// carries the full match count, which the grid needs for paging.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("taskList", dnaIndexTaskService.getIndexTaskList(start, limit, params));
		map.put("total", dnaIndexTaskService.countIndexTask(params));
		return map;
	}
	
	// 获取 指标维护
	@ResponseBody
	@RequestMapping(value = "getIndexInfoList.ajax", params = { "f=DNA.0601" })
	public Map<String, Object> getIndexInfoList(@RequestParam("start") int start, @RequestParam("limit") int limit,
			@RequestParam Map<String, String> params) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Same page-plus-count shape as the task list, but the rows come from the base index info
		// service under the key "infoList".
		map.put("infoList", dnaIndexInfoService.getBaseIndexInfoList(start, limit, params));
		map.put("total", dnaIndexInfoService.countBaseIndexInfoList(params));
		return map;
	}

	// 添加指标
	@ResponseBody
	@RequestMapping(value = "addIndexTaskList.ajax", params = { "f=DNA.0601" })
	public EasyResult4FormSubmit addIndexTaskList(DnaIndexTask dnaIndexTask) {
		// Spring binds the DnaIndexTask fields from the request parameters by name, and the
		// service's EasyResult4FormSubmit is written back as the response body.
		return dnaIndexTaskService.addIndexTask(dnaIndexTask);
	}

	// 启动/停止
	@ResponseBody
	@RequestMapping(value = "udpateIndexTaskWidthFlag.ajax", params = { "f=DNA.0601" })
	public EasyResult4FormSubmit udpateIndexTaskWidthFlag(DnaIndexTask dnaIndexTask) {
		// Start and stop share one endpoint; which one happens is decided from the bound task, not
		// by two separate URLs.
		return dnaIndexTaskService.udpateIndexTaskWidthFlag(dnaIndexTask);
	}

	// 更新任务
	@ResponseBody
	@RequestMapping(value = "udpateIndexTask.ajax", params = { "f=DNA.0601" })
	public EasyResult4FormSubmit udpateIndexTask(DnaIndexTask dnaIndexTask) {
		return dnaIndexTaskService.udpateIndexTask(dnaIndexTask);
	}

	// 删除任务
	@ResponseBody
	@RequestMapping(value = "delIndexTaskList.ajax", params = { "f=DNA.0601" })
	public EasyResult4FormSubmit delIndexTaskList(DnaIndexTask dnaIndexTask) {
		return dnaIndexTaskService.delIndexTaskList(dnaIndexTask);
	}
}
