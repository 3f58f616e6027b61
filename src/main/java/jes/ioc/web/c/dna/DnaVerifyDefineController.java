/*
 * Serves the page and AJAX endpoints for maintaining verification type definitions: listing them
 * with paging, adding, editing and deleting them. The page method serializes the definition list
 * and its key and value lookups to JSON and merges them into a script template. The AJAX methods
 * pass request data to DnaVerifyDefineService. Deletion first asks the service how many
 * configuration rows use the key, and refuses when any do.
 */
package jes.ioc.web.c.dna;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaVerifyDefine;
import jes.ioc.s.dna.DnaVerifyDefineService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.subsystem.dao.DictionaryMapper;
import jes.tools.Entry;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 *准入接口规则定义控制器.
 */
@Controller
public class DnaVerifyDefineController {
	public final static Logger logger=Logger.getLogger(DnaVerifyDefineController.class);

	@Autowired
	private DnaVerifyDefineService dnaVerifyDefineService;
	
	@Autowired
	private DictionaryMapper dictionaryMapper;
		
	/**
	 * Builds the definition page from three service lookups and returns the "nojsp" view.
	 */
	@RequestMapping(value = "dnaDevInfo.do", params = { "f=DNA.0601" })
	public String get(ModelMap mm) {
		//检验类型
		List<DnaVerifyDefine>  list = dnaVerifyDefineService.selectAll();
		//信息值
		List<Map<String,String>> infoValue = dnaVerifyDefineService.getInfoValue();
		//信息Key
		List<Entry<String,String>> infoKey = dnaVerifyDefineService.getInfokey();
		Entry<String,String> busSsIdEntry = new Entry<String,String>();
		busSsIdEntry.setKey("");
		busSsIdEntry.setValue("请选择");
		
		mm.put("infoValueData", StringUtil.jsonFromObject(infoValue));
		mm.put("infoKeyData", StringUtil.jsonFromObject(infoKey));
		mm.put("verifyDefineData",StringUtil.jsonFromObject(list));
		// The data entries are put in mm first because the template reads them from the model
		// during the merge.
		mm.put("content", TextTemplateUtil.mergingByClassPath("vm/dna/dnaVerifyDefine.js", mm));
		return "nojsp";
	}

	/**
	 * 功能描述：准入接口规则定义
	 * @param condition
	 * @param start
	 * @param limit
	 */
	
	@ResponseBody
	@RequestMapping(value = "getdnaVerifyDefine.ajax", params = { "f=DNA.0602" })
	public HashMap<String, Object> getdnaVerifyDefine(@RequestParam(required = false) Map<String, String> condition, @RequestParam("start") int start,
			@RequestParam("limit") int limit) {
		//查询信息
		List<DnaVerifyDefine> list =dnaVerifyDefineService.selectByConditionToDevInfo(condition, new RowBounds(start, limit));
		//获取count
		int count = dnaVerifyDefineService.getCountByConditionToDevInfo(condition);
		// total comes from the unpaged count, so it covers every page, while list holds only the
		// limit rows starting at offset start.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("verifyDefineList", list); // 页面表格需要记录列表
		map.put("total", count); // 页面表格需要的总记录数

		return map;
	}
	
	/**
	 * 功能描述：添加校验定义的文本框
	 * @param dvd
	 * @param sqlTemplate
	 */
	@ResponseBody
	@RequestMapping(value="addVerifyDefine.ajax",params={"f=DNA.0603"})
	public EasyResult4FormSubmit addVerifyDefine(DnaVerifyDefine dvd,@RequestParam("sqlTemplate")String sqlTemplate){
		// Spring binds dvd's fields from the request parameters. sqlTemplate is then set from its
		// own required parameter, so that value wins over anything bound before.
		dvd.setSqlTemplate(sqlTemplate);
		//信息类型，写个定值
		dvd.setInfoType("VERIFY_DEFINE");
		// infoType is overwritten before the insert, so a client cannot store a definition under
		// another type.
		EasyResult4FormSubmit er4fs = dnaVerifyDefineService.insertVerifyDefine(dvd);
		return er4fs;
	}
		
	/**
	 * 功能描述：删除准入接口规则定义
	 * @param condition
	 */
	@ResponseBody
	@RequestMapping(value="removeVerifyDefine.ajax",params={"f=DNA.0604"})
	public String removeVerifyDefine(@RequestParam(required=false) Map<String,String> condition){
		//查询当前规则是否在配置表中使用
		int count=dnaVerifyDefineService.getcountDnaverifyConfig(condition.get("infoKey"));
		// A count of 1 or more means a configuration row uses the key, so the definition is kept.
		// Only a count of 0 goes on to delete, using the whole condition map.
		if(count!=0){
			return "删除失败,不能删除正在使用的校验类型";
		}else{
			boolean b = dnaVerifyDefineService.removeDnaVerifyDefine(condition);
			if(!b){
				return "删除失败";
			}else{
				return "删除成功";
			}
		}
	}
	
	/**
	 * 功能描述：修改校验定义
	 * @param dvd
	 * @param sqlTemplate
	 */
	@ResponseBody
	@RequestMapping(value="updateVerifyDefine.ajax",params={"f=DNA.0605"})
	public  EasyResult4FormSubmit updateVerifyDefine(DnaVerifyDefine dvd,@RequestParam("sqlTemplate")String sqlTemplate){
			// Mirrors the add: the same sqlTemplate and infoType overrides apply, so an update
			// cannot move a definition to another type.
			dvd.setSqlTemplate(sqlTemplate);
			dvd.setInfoType("VERIFY_DEFINE");
			EasyResult4FormSubmit er4fs= dnaVerifyDefineService.updateVerifyDefine(dvd);
			return er4fs;
		}
	}
