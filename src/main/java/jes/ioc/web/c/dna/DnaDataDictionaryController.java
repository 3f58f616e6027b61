/*
 * Spring MVC controller behind the data dictionary screen and its AJAX calls. The page handler
 * serializes bus system IDs and dictionary types to JSON and merges them into a script template.
 * The other handlers hand paging, type listing, batch add, update and delete to the data
 * dictionary service and wrap what it returns, mostly as an EasyResult4FormSubmit success or
 * failure flag with a message.
 */
package jes.ioc.web.c.dna;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaDataDictionary;
import jes.ioc.s.dna.DnaDataDictionaryService;
import jes.ioc.s.dna.DnaDictMappingService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 数据字典 Controller
 */
@Controller
public class DnaDataDictionaryController 
{
	private static final Logger logger = Logger.getLogger(DnaDataDictionaryController.class);
	
	@Autowired
	private DnaDataDictionaryService dnadataDictionaryService;
	
	@Autowired
	private DnaDictMappingService dictMappingService;
	
	@RequestMapping(value="dnaDataDictionary.do",params="f=DNA.0105")
	public String dnaDataDictionary(ModelMap mm){
		
		Map<String, String> map = new HashMap<String, String>();
		
		// Both values go into the template context as JSON strings, so the template can embed them
		// directly as script literals.
		map.put("busSsIds", StringUtil.jsonFromObject(dnadataDictionaryService.busSsIds()));
		map.put("dataDictType", StringUtil.jsonFromObject(dictMappingService.getDnaDataDictionaryType()));
		
		// The merged script text goes into the model under "content" and is returned through the
		// "nojsp" view.
		mm.put("content", TextTemplateUtil.mergingByClassPath("vm/dna/dnaDataDictionary.js", map));
		
		return "nojsp";
	}
	
	//分页获取列表及总数
	@ResponseBody
	@RequestMapping(value="getDataDictionary.ajax",params="f=DNA.0105.getDataDictionary")
	public Map<String, Object> getDataDictionary(@RequestParam("start")int start,@RequestParam("limit")int limit,@RequestParam Map<String, String> condition){
		
		// The condition map receives every request parameter, including start, limit and f,
		// besides the filter fields. The same map feeds the count, so the page and the total
		// always use the same filters.
		List<DnaDataDictionary> list = dnadataDictionaryService.getDataDictionary(start, limit, condition);
		
		int count=dnadataDictionaryService.countDataDictionary(condition);
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("list", list);
		map.put("count", count);
		
		return map;
		
	}
	
	/**
	 * 查询数据字典所有类型
	 * 
	 * @param map
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value="dnaDataDictionaryTypeList.ajax",params="f=DNA.0105.dnaDataDictionaryTypeList")
	public List<DnaDataDictionary> dnaDataDictionaryTypeList(@RequestParam Map<String, String> map){
		return dnadataDictionaryService.dnaDataDictionaryTypeList(map);
	}
	
	@ResponseBody
	@RequestMapping(value="addDataDictionary.ajax",params="f=DNA.0105.addDataDictionary")
	public String addDataDictionary(@RequestBody List<DnaDataDictionary> ddDictionarys)
	{
		try {
			String message = dnadataDictionaryService.addDataDictionary(ddDictionarys);
			// The service reports problems as a non-empty message. An empty message means the
			// whole batch was accepted, and the client then receives "success".
			return message.length()>0?message:"success";
		} catch (Exception e) {
			// Any exception is logged and falls through to the plain "error" reply instead of
			// propagating.
			logger.error("addDataDictionary(List<DnaDataDictionary>)", e);
		}
		
		return "error";
	}
	
	@ResponseBody
	@RequestMapping(value="updateDataDictionary.ajax",params="f=DNA.0105.updateDataDictionary")
	public EasyResult4FormSubmit updateDataDictionary(DnaDataDictionary ddDictionary)
	{
		
		// The result is treated as an affected-row count. Any value above zero reports success;
		// zero or a negative value reports failure.
		int reslut = dnadataDictionaryService.updateDataDictionary(ddDictionary);
		
		return reslut>0?new EasyResult4FormSubmit(true,"更新成功"):new EasyResult4FormSubmit(false,"更新失败");
		
	}
	
	@ResponseBody
	@RequestMapping(value="deleteDataDictionary.ajax",params="f=DNA.0105.deleteDataDictionary")
	public EasyResult4FormSubmit deleteDataDictionary(DnaDataDictionary ddDictionary)
	{
		
		// As with update, only a result above zero counts as a successful delete.
		int reslut = dnadataDictionaryService.deleteDataDictionary(ddDictionary);
		
		return reslut>0?new EasyResult4FormSubmit(true,"删除成功"):new EasyResult4FormSubmit(false,"删除失败");
		
	}
}
