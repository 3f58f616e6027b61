/*
 * Serves the online-log view for the DNA owl module. The page request builds two scripts, and the
 * query endpoint returns one page of logs with a total count from OnlineLogService. The page and
 * the query are guarded by different f values, DNA.0300 and DNA.0300.query.
 */
package jes.ioc.web.c.dna;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.subsystem.s.OnlineLogService;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class DnaOwlOnlineLogController {
	@Autowired
	private OnlineLogService onlineLogService;

	@RequestMapping(value = "dnaOwlOnlineLog.do", params = { "f=DNA.0300" })
	public String dnaOwlOnlineLog(ModelMap mm) {
		Map<String, Object> hm = new HashMap<>();
		// The window script is merged while hm is still empty, and its output is then stored in
		// hm, so the second merge can embed it as "onlineLogWindow".
		hm.put("onlineLogWindow", TextTemplateUtil.mergingByClassPath("/vm/pub/onlineLogWindow.js", hm));
		mm.put("content", TextTemplateUtil.mergingByClassPath("vm/dna/dnaOwlOnlineLogView.js", hm));
		return "nojsp";
	}

	@RequestMapping(value = "getDnaOwlOnlineLogs.ajax", params = { "f=DNA.0300.query" })
	@ResponseBody
	public HashMap<String, Object> getDnaOwlOnlineLogs(@RequestParam("start") int start,
			@RequestParam("limit") int limit, @RequestParam Map<String, String> condition) {
		// The list and the count get the same condition map, which includes start, limit and f.
		// The client must read the rows under the exact key "owlOnlieLogs".
		List<HashMap<String, String>> list = onlineLogService.getDnaOwlOnlineLogs(start, limit, condition);
		HashMap<String, Object> result = new HashMap<>();
		int count = onlineLogService.getDnaOwlOnlineLogCount(condition);

		result.put("owlOnlieLogs", list);
		result.put("total", count);

		return result;
	}
}
