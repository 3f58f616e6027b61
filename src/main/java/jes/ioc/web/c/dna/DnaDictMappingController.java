/*
 * Spring MVC controller behind the dictionary mapping screen. The page handler puts bus system
 * IDs, DNA dictionary types, system IDs and dictionary types into the model as JSON, then merges
 * the model itself into a script template. The AJAX handlers pass paging, lookups by system and
 * type, add-or-update and delete to the mapping service. Excel export is written by the service
 * straight into the servlet response. Import opens the uploaded workbook with POI, checks that it
 * holds mapping data, runs the import, and answers with an EasyResult4FormSubmit serialized to a
 * JSON string.
 */
package jes.ioc.web.c.dna;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.entity.dna.DnaDataDictionary;
import jes.ioc.entity.dna.DnaDictMapping;
import jes.ioc.s.dna.DnaDataDictionaryService;
import jes.ioc.s.dna.DnaDictMappingService;
import jes.pub.entity.Dictionary;
import jes.pub.model.EasyResult4FormSubmit;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 
 * @Description 字典映射管理 Controller
 *
 */
@Controller
public class DnaDictMappingController {
	private static final Logger logger = Logger.getLogger(DnaDictMappingController.class);
	
	@Autowired
	private DnaDictMappingService dnaDictMappingService;
	
	@Autowired
	private DnaDataDictionaryService dataDictionaryService;
	
	/**
	 * 字典映射管理主页面
	 * 
	 * @param mm
	 * @return nojsp
	 */
	@RequestMapping(value="dnaDictMapping.do",params="f=DNA.0104")
	public String dnaDictMapping(ModelMap mm){
		
		// The dictionary types are fetched first and only serialized further down, together with
		// the other model entries.
		List<HashMap<String, String>> list = dataDictionaryService.getDictionaryType();
		
		mm.put("busSsId", StringUtil.jsonFromObject(dataDictionaryService.busSsIds()));
		mm.put("dnaDictinaryType", StringUtil.jsonFromObject(dnaDictMappingService.getDnaDataDictionaryType()));
		mm.put("ssIds", StringUtil.jsonFromObject(dataDictionaryService.getSsIds()));
		mm.put("dictionaryType", StringUtil.jsonFromObject(list));
		
		// The ModelMap itself is the template context, so each JSON entry put above is visible to
		// the template. Those puts must therefore come before this merge.
		mm.put("content", TextTemplateUtil.mergingByClassPath("vm/dna/dnaDictMapping.js", mm));
		
		return "nojsp";
	}

	/**
	 * 查询映射管理字典映射对象列表
	 * 
	 * @param start
	 * @param limit
	 * @param condition
	 * @return map  包含了count总数与list列表的Map
	 */
	@ResponseBody
	@RequestMapping(value="listDictMapping.ajax",params="f=DNA.0104")
	public Map<String, Object> getDictMapping(@RequestParam("start")int start,@RequestParam("limit")int limit,@RequestParam Map<String, String> condition){
		
		// The condition map holds all request parameters, including start, limit and f. The same
		// map drives the count, so the total always matches the filtered list.
		List<DnaDictMapping> list = dnaDictMappingService.listDictMapping(start, limit, condition);
		int count = dnaDictMappingService.countDictMapping(condition);
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("list", list);
		map.put("count", count);
		
		return map;
	}
	
	/**
	 * 根据业务类型代码查询dictionary字典项目
	 * @param ssId
	 * @param dictType
	 * @return list 字典对象类型列表
	 */
	@ResponseBody
	@RequestMapping(value="getDictionaryByType.ajax",params="f=DNA.0104.getDictionaryByType")
	public List<Dictionary> getDictionarys(@RequestParam("ssId") String ssId,
											@RequestParam("dictType") String dictType){
		
		return dnaDictMappingService.getDictionaryByType(ssId, dictType);
	}
	
	/**
	 * 根据业务类型代码查询DnaDataDictionary字典映射项目
	 * @param ssId
	 * @param dictType
	 * @return list 字典映射对象类型列表
	 */
	@ResponseBody
	@RequestMapping(value="getDataDictionaryByType.ajax",params="f=DNA.0104.getDataDictionaryByType")
	public List<DnaDataDictionary> getDataDictionaryByType(@RequestParam("ssId") String ssId,
											@RequestParam("dictType") String dictType){
		
		return dnaDictMappingService.getDataDictionaryByType(ssId, dictType);
	}
	
	/**
	 * 增加或者更新映射字典
	 * 
	 * @param ddMapping
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value="addOrUpdateDictMapping.ajax",params="f=DNA.0104.addOrUpdateDictMapping")
	public EasyResult4FormSubmit addOrUpdateDictMapping(DnaDictMapping ddMapping)
	{
		//增加或更新字典映射，并根据返回结果显示操作成功与否
		int result = dnaDictMappingService.addOrUpdateDictMapping(ddMapping);
		// Only a result above zero is reported as success; zero or less reports failure.
		return result>0?new EasyResult4FormSubmit(true,"操作成功"):new EasyResult4FormSubmit(false,"操作失败");
	}
	
	/**
	 * 删除字典映射
	 * 
	 * @param busDictType
	 * @param busSsId
	 * @return result 执行的结果
	 */
	@ResponseBody
	@RequestMapping(value="deleteDictMapping.ajax",params="f=DNA.0104.deleteDictMapping")
	public int deleteDictMapping(@RequestParam("busDictType")String busDictType,
											@RequestParam("busSsId")String busSsId)
	{
		// The service's integer result is returned as the body unchanged, with no success wrapper,
		// so the client must interpret the number itself.
		int result = dnaDictMappingService.deleteDictMapping(busDictType, busSsId);
		return result;
	}
	
	
	/**
	 * 导出Excel功能
	 * 
	 * @param response
	 */
	@ResponseBody
	@RequestMapping(value="exportExcel.ajax",params="f=DNA.0104.exportExcel")
	public void exportExcel(HttpServletResponse response){
		
		// The method returns nothing; the service is responsible for writing the file content and
		// headers to the response.
		dnaDictMappingService.exportExcel(response);
	}
	
	/**
	 * 导入Excel功能
	 * 
	 * @param file
	 * @return message 导入结果信息
	 */
	@ResponseBody
	@RequestMapping(value = "importExcel.do", params = "f=DNA.0104.importExcel")
	public String importExcel(@RequestParam("filePath") MultipartFile file) {

		// The extension test below is case-sensitive. For example, "map.xlsx" passes, but
		// "MAP.XLSX" takes the rejection branch.
		String filename = file.getOriginalFilename();

		InputStream in = null;
		Workbook wb = null;
		try {
			if (filename.endsWith(".xls") || filename.endsWith(".xlsx")) {

				in = file.getInputStream();
				// WorkbookFactory detects the format from the stream content, so both the older
				// binary format and the XML-based format are opened here.
				wb = WorkbookFactory.create(in);
				
				// Validation runs before any import work. A workbook that fails the check returns
				// a failure message and leaves existing mappings untouched.
				if (!dnaDictMappingService.validateIsDnaDictMapping(wb)) {
					return StringUtil.jsonFromObject(new EasyResult4FormSubmit(false,"导入数据不是字典映射相关数据！"));
				}
				
				dnaDictMappingService.importExcel(wb);
				
			} else {
				// The method returns a String, so each result object is serialized to JSON
				// explicitly rather than converted by Spring.
				return StringUtil.jsonFromObject(new EasyResult4FormSubmit(false,"请选择后缀名为.xls文件！"));
			}
		} catch (IOException e1) {
			// IOException is caught before the general handler because it is more specific. Read
			// or parse failures with an I/O cause get the file-error message, while any other
			// exception, including one thrown by the service, gets the generic import failure.
			logger.error("importExcel(IOException)", e1);
			return StringUtil.jsonFromObject(new EasyResult4FormSubmit(false,"导入文件异常"));
		} catch (Exception e) {
			logger.error("importExcel(MultipartFile)", e);
			return StringUtil.jsonFromObject(new EasyResult4FormSubmit(false,"导入失败"));
		}

		// This point is reached only when the extension is accepted, validation passes and
		// importExcel returns without throwing.
		return StringUtil.jsonFromObject(new EasyResult4FormSubmit(true,"导入成功"));
	}


	
}
