/*
 * Serves the DNA index query page and its AJAX data. The page handler merges dnaIndexQuery.js with
 * an optional stype and returns the "nojspHighcarts" view. The other handlers pass tree, paged
 * result, previous-date, comparison and per-institution value requests to DnaIndexQueryService.
 * The previous-date lookup first reads the index's frequency through DnaIndexInfoMapper.
 */
package jes.ioc.web.c.dna;

import httl.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import jes.ioc.dao.dna.DnaIndexInfoMapper;
import jes.ioc.s.dna.DnaIndexQueryService;
import jes.pub.model.TreeModel;
import jes.pub.runtime.LoginManager;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class DnaIndexQueryController {
	
	@Autowired
	private DnaIndexQueryService dnaIndexQueryService;

	@Autowired
	private DnaIndexInfoMapper dnaIndexInfoMapper;
	
	@RequestMapping(value="dnaIndexQuery.html")
	public String dnaIndexView(ModelMap mm, @RequestParam(value="stype", required = false)String stype){
		// The ".html" mapping has no "f" constraint and renders the same page as the ".do"
		// handler.
		return dnaIndexQuery(mm,stype);
	}
	@RequestMapping(value="dnaIndexQuery.do", params={"f=DNA.0202"})
	public String dnaIndexQuery(ModelMap mm, @RequestParam(value="stype", required = false)String stype) {
		Map<String, String> map = new HashMap<String, String>();
		// stype is put only when not blank, so otherwise the template sees no stype key.
		if (StringUtil.isNotBlank(stype)) {
			map.put("stype", stype);
		}
		mm.put("content", TextTemplateUtil.mergingByClassPath("vm/dna/dnaIndexQuery.js", map));
		return "nojspHighcarts";
	}
	@ResponseBody
	@RequestMapping(value="getIndexTree.ajax", params={"f=DNA.0202"})
	public TreeModel getTree(@RequestParam(value="stype", required = false)String stype) {
		return dnaIndexQueryService.getIndexTree(stype);
	}
	
	@ResponseBody
	@RequestMapping(value = "indexCalcResult.ajax", params = { "f=DNA.0202"})
	public Map<String, Object> indexCalcResult(@RequestParam("start") int start,
			@RequestParam("limit") int limit,
			@RequestParam Map<String, String> params) {
		Map<String, Object> result = new HashMap<String, Object>();
		// The list and the total use the same params map, which also holds start, limit and f.
		result.put("list", dnaIndexQueryService.indexCalcResultList(start, limit, params));
		result.put("total", dnaIndexQueryService.countIndexCalcResult(params));
		return result;
	}
	@ResponseBody
	@RequestMapping(value = "getPreDataDate.ajax", params = { "f=DNA.0202"})
	public String getPreDataDate(@RequestParam("indexId") String indexId,
								 @RequestParam("dataDate") String dataDate){
		// The stored index's frequency, found by indexId, decides how the service computes the
		// previous data date.
		return dnaIndexQueryService.getPreDataDate(dnaIndexInfoMapper.selectById(indexId).getFreq(), dataDate);
	}
	@ResponseBody
	@RequestMapping(value = "compareObect.do", params = { "f=DNA.0202"})
	public String compareObect(@RequestParam("indexId") String indexId,
							   @RequestParam("dataDate") String dataDate,
							   @RequestParam("objectIds") String objectIds){
		return dnaIndexQueryService.compareObect(indexId, dataDate, objectIds);
	}
	
	@ResponseBody
	@RequestMapping(value = "compareDataDate.do", params = { "f=DNA.0202"})
	public String compareDataDate(@RequestParam("indexId") String indexId,
								  @RequestParam("dataDate") String dataDate){
		return dnaIndexQueryService.compareDataDate(indexId, dataDate);
	}
	
	@ResponseBody
	@RequestMapping(value = "getIndexValueByBank.ajax", params = { "f=DNA.0202"})
	public String getIndexValueByBank(@RequestParam(value="indexId",required=false) String indexId,
									  @RequestParam(value="freq",required=false)String freq){
		// A blank freq answers "0" with no query, and a blank indexId is replaced by the fixed
		// code "000000".
		if(StringUtils.isBlank(freq)){
			return "0";
		}
		if(StringUtils.isBlank(indexId)){
			indexId="000000";
		}
		// Builds a Frequence for today with the requested type and calls prev(1) on it. That
		// instance's data date goes to the service along with the logged-in user's institution id.
		Frequence frequence = Frequence.getInstance(DateUtil.getToday(), FrequenceType.getTypeByString(freq)).prev(1);
		return dnaIndexQueryService.getIndexValueByBank(indexId,LoginManager.getLogin().getInstId(), frequence.getDataDate());
	}
	
}
