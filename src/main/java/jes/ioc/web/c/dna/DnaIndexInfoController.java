/*
 * Serves the DNA index setup screens through Spring MVC. Page handlers (".do") fill a map with
 * lookup data, merge it into a classpath JavaScript template and return the "nojsp" view with the
 * result under "content". AJAX handlers (".ajax", @ResponseBody) read, add, edit, move and remove
 * index records, theme dictionary entries, index groups and calculation ways. Most work goes
 * through DnaIndexInfoService, while group records go straight to DnaIndexGroupMapper. Every
 * mapping also requires an "f" request parameter, so a URL without it does not match. Most write
 * handlers report outcomes as short status codes or message maps, not as HTTP errors.
 */
package jes.ioc.web.c.dna;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.dao.dna.DnaIndexGroupMapper;
import jes.ioc.entity.dna.DnaIndexCalcWays;
import jes.ioc.entity.dna.DnaIndexGroup;
import jes.ioc.entity.dna.DnaIndexInfo;
import jes.ioc.s.dna.DnaIndexInfoService;
import jes.ioc.s.dna.MetadataInfoService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.model.ExtJsForm4LoadData;
import jes.pub.model.TreeModel;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.SummaryTypeMapper;
import jes.subsystem.s.DictionaryService;
import jes.tools.Entry;
import jes.tools.frequence.FrequenceModel;
import jes.utils.DateUtil;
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
 * 内码指标信息设定Controller
 *
 */
@Controller
public class DnaIndexInfoController {
	private static final Logger logger = Logger.getLogger(DnaIndexInfoController.class);

	/**
	 * Status codes sent back as plain text or map values: "1" success, "0" failure, "2" a missing
	 * parent in editDnaIndexInfo; changePid and autoCalc return the same codes as literals.
	 */
	private static final String SUCCESS = "1";
	private static final String FAILED = "0";
	private static final String EXISTED = "2";

	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;

	@Autowired
	private SummaryTypeMapper summaryTypeMapper;
	
	@Autowired
	private DnaIndexGroupMapper dnaIndexGroupMapper;
	
	@Autowired
	private MetadataInfoService metadataInfoService;
	
	@Autowired
	private DictionaryService dictionaryService;

	@RequestMapping(value = "dnaIndexInfo.do", params = "f=DNA.0201")
	public String getSystemTable(ModelMap mm) {
		// Each lookup list is turned into JSON text so the template can embed it, while
		// summaryTypes, IndexCalcImpls and dnaIndexGroups are put as objects, not JSON text; the
		// raw Map type lets both kinds share one map.
		List<Map<String, String>> freqs = FrequenceModel.getFreqs("DNA");
		Map map = new HashMap<String, String>();
		map.put("objectInfo", StringUtil.jsonFromObject(metadataInfoService.getMetaInfo("OBJECT_ID")));
		map.put("dataAttribute", StringUtil.jsonFromObject(metadataInfoService.getMetaInfo("DATA_ATTIBUTE")));
		map.put("busType", StringUtil.jsonFromObject(metadataInfoService.getMetaInfo("BUS_TYPE")));
		map.put("depts", StringUtil.jsonFromObject(dnaIndexInfoService.getDepts()));
		map.put("currents", StringUtil.jsonFromObject(dnaIndexInfoService.getCurrent()));
		map.put("summaryTypes", summaryTypeMapper.getSummaryTypesBySsId("DNA"));
		map.put("freqs", StringUtil.jsonFromObject(freqs));
		map.put("IndexCalcImpls", dnaIndexInfoService.getAllIndexCalcService());
		map.put("dnaIndexGroups", dnaIndexGroupMapper.getAllIndexGroup());
		// 数据表列表
		map.put("allTables",  StringUtil.jsonFromObject(dnaIndexInfoService.getAllTables()));
		mm.put("content", TextTemplateUtil.mergingByClassPath("vm/dna/dnaIndexInfo.js", map));
		return "nojsp";
	}

	/**
	 * @param subjectType
	 *            主题类别
	 * @return TreeModel对象
	 */
	@ResponseBody
	@RequestMapping(value="getTreeModel.ajax",params={"f=DNA.0201"})
	public TreeModel getTreeModel(@RequestParam(value="subjectType",required=false) String subjectType) {

		// Only a non-empty subjectType is URL-decoded; null or empty goes to makeDnaTreeModel
		// unchanged. UTF-8 is a charset every Java runtime supports, so the null return in the
		// catch is not reached in practice.
		try {
			String type = subjectType;
			if (!StringUtil.isEmpty(type)) {
				type = URLDecoder.decode(subjectType, "utf-8");
			}
			final TreeModel treeModel = dnaIndexInfoService.makeDnaTreeModel(type);
			return treeModel;
		} catch (UnsupportedEncodingException e) {
			logger.debug("主题类型为空");
			return null;
		}
	}

	@ResponseBody
	@RequestMapping(value = "getTreeModelById.ajax", params = "f=DNA.0201")
	public HashMap<String, List<DnaIndexInfo>> getTreeModelById(@RequestParam(required = false) Map<String, String> condition) {
		// A request with no pId, or an empty one, is answered by selectByCondition, and one with a
		// pId by selectByCondition2. Both get the whole parameter map, "f" included, and the list
		// is returned under "dnaIndexInfo".
		List<DnaIndexInfo> list = null;
		String flag = condition.get("pId");
		if ( StringUtil.isEmpty(flag)) {
			list = dnaIndexInfoService.selectByCondition(condition);
		} else {
			list = dnaIndexInfoService.selectByCondition2(condition);
		}
		HashMap<String, List<DnaIndexInfo>> map = new HashMap<String, List<DnaIndexInfo>>();
		map.put("dnaIndexInfo", list);
		return map;
	}

	@ResponseBody
	@RequestMapping(value = "removeDnaIndexInfo.ajax", params = "f=DNA.0201")
	public String removeDnaIndexInfo(@RequestParam("ids") String ids) {
		// Ids are comma separated, and each one is removed only when selectchildren finds no
		// children. An index with children is skipped silently and the call still answers SUCCESS:
		// for "A,B" where B has children, only A is removed and "1" comes back. An exception stops
		// the loop at that id and answers FAILED.
		String str[]=ids.split(",");
		List<DnaIndexInfo> list = null;
		try {
			for (String id : str) {
				list = dnaIndexInfoService.selectchildren(id);
				if (list.size() == 0 || list == null) {
					dnaIndexInfoService.removeDnaIndexInfo(id);
				}
			}
			return SUCCESS;
		} catch (Exception e) {
			logger.error("removeDnaIndexInfo(String)", e);
			return FAILED;
		}
	}

	@ResponseBody
	@RequestMapping(value = "getDnaIndexInfoById.ajax", params="f=DNA.0201")
	public ExtJsForm4LoadData getDnaIndexInfoById(@RequestParam(value = "id") String id) {
		// Wraps the record in the form-load envelope; an unknown id gives a null record inside it.
		DnaIndexInfo dnaIndexInfo = dnaIndexInfoService.selectById(id);

		ExtJsForm4LoadData<DnaIndexInfo> ext = new ExtJsForm4LoadData<DnaIndexInfo>();
		ext.setData(dnaIndexInfo);

		return ext;
	}

	@ResponseBody
	@RequestMapping(value = "editDnaIndexInfo.ajax", params = "f=DNA.0201")
	public Map<String, String> editDnaIndexInfo(DnaIndexInfo dnaIndexInfo) {
		Map<String, String> map = new HashMap<String, String>();
		// An unknown parent answers EXISTED and the index as its own parent "3", without saving;
		// otherwise the edit answers SUCCESS, FAILED or "5".
		if (!StringUtil.isEmpty(dnaIndexInfo.getParentCode())) {
			DnaIndexInfo dna = dnaIndexInfoService.selectById(dnaIndexInfo.getParentCode());
			if(dna == null){
				map.put("success", EXISTED);
				return map;
			}
		}
		
		// This runs only when the parent exists or none was given. An index whose parentCode names
		// itself passes the lookup, because its own record is found, so this check is what rejects
		// it.
		if(dnaIndexInfo.getIndexCode().equals(dnaIndexInfo.getParentCode())){
			map.put("success", "3");
			return map;
		}
		try {
			// The service's row count decides the result: more than zero is SUCCESS, otherwise
			// FAILED, and an exception answers "5".
			int i = dnaIndexInfoService.editDnaIndexInfo(dnaIndexInfo);
			if (i > 0) {
				map.put("success", SUCCESS);
			} else {
				map.put("success", FAILED);
			}
		} catch (Exception e) {
			logger.error("editInst(Inst inst)", e);
			map.put("success", "5");
		}
		return map;
	}
	
	/**
	 * 导出所有数据生成execl表格
	 * */
	@RequestMapping(value="exportDnaIndexInfoExcel.ajax", params = "f=DNA.0201")
	public void exportUserExcel(HttpServletResponse response){
		// The response is handed to data2Excel; the handler returns void and writes nothing
		// itself.
		dnaIndexInfoService.data2Excel(response);
	}
	@RequestMapping(value="importDnaIndexInfoExcel.do", params = "f=DNA.0201")
	@ResponseBody
	public Object importimportDnaIndexInfoExcel(@RequestParam("filePath") MultipartFile file){
		String result = "";
		// Only names ending in ".xls" are accepted, and the test is case-sensitive, so ".xlsx" or
		// ".XLS" get the format message. After import, a non-empty service result is a success
		// that carries that text, an empty one is reported as an empty file, and a service
		// exception as non-conforming data. Each answer is JSON text built by toJson.
		String filename = file.getOriginalFilename();
        //判断是否是execl文件
        if(filename.endsWith(".xls")){
        	InputStream in = null;
            try {
            	in = file.getInputStream();
            } catch (Exception e) {
            	logger.error("IOException", e);
            }
            Workbook wb = null;
            try {
				// POI's WorkbookFactory picks the workbook type from the stream content, not from
				// the file name.
				wb = WorkbookFactory.create(in);
			} catch (Exception e) {
				logger.error("", e);
			}
            try {
            	result = dnaIndexInfoService.importDnaIndexInfoExcel(wb);
            } catch (Exception e) {
            	logger.error("importInstExcel", e);
            	return new EasyResult4FormSubmit(false, "您导入的数据不符合规范！").toJson();
            }
            if(!StringUtil.isNullValue(result)) {
				return new EasyResult4FormSubmit(true, result).toJson();
			} else {
				return new EasyResult4FormSubmit(false, "您导入的是空文件！").toJson();
			}
        }else{
            return new EasyResult4FormSubmit(false, "请导入后缀名为xls格式文件!").toJson();
        }
		
	}
	
	@ResponseBody
	@RequestMapping(value="getThemeKeyValue.ajax",params={"f=DNA.0201.getThemeKeyValue"})
	public List<Entry<String,String>> getThemeKeyValue(){
		return dnaIndexInfoService.getThemeKeyValue();
	}
	@ResponseBody
	@RequestMapping(value="addThemeKeyValue.ajax",params={"f=DNA.0201.addThemeKeyValue"})
	public EasyResult4FormSubmit addThemeKeyValue(@RequestParam("dictKey") String dictKey,@RequestParam("dictValue") String dictValue){
		// A duplicate key is refused before any insert; otherwise the insert count sets both the
		// flag and the message.
		boolean flag = dnaIndexInfoService.isDuplKey(dictKey);
		if(flag){
			return new EasyResult4FormSubmit(false, "DICT_KEY冲突");
		}
		int result = dnaIndexInfoService.addThemeKeyValue(dictKey,dictValue);
		return new EasyResult4FormSubmit(result>0,result>0?"添加成功":"添加失败");
	}
	
	@ResponseBody
	@RequestMapping(value="isDuplKey.ajax",params={"f=DNA.0201.isDuplKey"})
	public boolean isDuplKey(@RequestParam("dictKey") String dictKey){
		return dnaIndexInfoService.isDuplKey(dictKey);
	}
	
	@ResponseBody
	@RequestMapping(value="deleteThemeKeyValue.ajax",params={"f=DNA.0201.deleteThemeKeyValue"})
	public EasyResult4FormSubmit deleteThemeKeyValue(@RequestParam("dictKey") String dictKey){
		// A theme cannot be deleted while isExistIndex reports indexes under its key.
		if(dnaIndexInfoService.isExistIndex(dictKey)){
			return new EasyResult4FormSubmit(false,"请先删除主题对应指标！");
		}
		int result = dnaIndexInfoService.deleteThemeKeyValue(dictKey);
		return result>0?new EasyResult4FormSubmit(true,"删除成功"):new EasyResult4FormSubmit(false,"删除失败");
	}
	
	@RequestMapping(value="changePid.ajax",params={"f=DNA.0201.changePid"})
	@ResponseBody
	public String changePid(DnaIndexInfo indexInfo){
		// The parent is looked up by the submitted parentCode and must exist, otherwise
		// temp.getParentCode() throws. A result of "2" blocks a direct two-node cycle, where the
		// new parent's own parent is this index. Deeper cycles are not checked here.
		DnaIndexInfo temp = dnaIndexInfoService.selectById(indexInfo.getParentCode());
		if(!StringUtil.isEmpty(temp.getParentCode()) && temp.getParentCode().equals(indexInfo.getIndexCode())){
			return "2";
		}
		// The move answers "1" when a row changed and "0" otherwise.
		int result = dnaIndexInfoService.changePid(indexInfo);
		if(result>0){
			return "1";
		}else{
			return "0";
		}
	}
	@RequestMapping(value="addIndexInfo.ajax",params={"f=DNA.0201.addIndexInfo"})
	@ResponseBody
	public Map<String,String> addThemeKeyValue(DnaIndexInfo indexInfo){
		Map<String,String> map = new HashMap<String,String>();
		int result = 0;
		if(!StringUtil.isEmpty(indexInfo.getParentCode())){
			DnaIndexInfo dna = dnaIndexInfoService.selectById(indexInfo.getParentCode());
			if(dna == null){
				map.put("success", "noPid");
				return map;
			}
			if(dna.getIndexCode().equals(indexInfo.getIndexCode())){
				map.put("success", "pid=id");
				return map;
			}
		}
		if(!StringUtil.isEmpty(indexInfo.getIndexCode())){
			DnaIndexInfo dna = dnaIndexInfoService.selectById(indexInfo.getIndexCode());
			if(dna != null){
				map.put("success", "isExitId");
				return map;
			}
		}
		try{
			result = dnaIndexInfoService.insertThemeKeyValue(indexInfo);
		}catch(Exception e) {
			logger.error("addInst(Inst inst)", e);
			map.put("success", e.getMessage());
		}
		if(result>0){
			map.put("success", "true");
		}else{
			map.put("success", "false");
		}
		return map;
	}
	
	@RequestMapping(value="autoCalc.ajax",params={"f=DNA.0201.autoCalc"})
	@ResponseBody
	public String autoCalc(DnaIndexInfo indexInfo){
		// The service's count becomes "1" when above zero, otherwise "0".
		int result = dnaIndexInfoService.autoCalc(indexInfo);
		return result>0?"1":"0";
	}
	
	@RequestMapping(value = "indexCalcManage.do", params = "f=DNA.0704")
	public String indexCalcManage(ModelMap mm) {
		List<Map<String, String>> freqs = FrequenceModel.getFreqs("DNA");
		Map map = new HashMap<String, String>();

		map.put("depts", StringUtil.jsonFromObject(dnaIndexInfoService.getDepts()));
		map.put("currents", StringUtil.jsonFromObject(dnaIndexInfoService.getCurrent()));
		map.put("freqs", StringUtil.jsonFromObject(freqs));
		mm.put("content", TextTemplateUtil.mergingByClassPath("vm/dna/indexCalcManage.js", map));
		return "nojsp";
	}
	
	@ResponseBody
	@RequestMapping(value = "getColumnByTable.ajax",params = "f=DNA.0201")
	public List<Map<String, Object>> getColumnByTable(@RequestParam("tableName") String tableName) {
		return dnaIndexInfoService.getColumnByTable(tableName);
	}
	
	@RequestMapping(value = "dnaIndexGroup.do",params = "f=DNA.0601")
	public String dnaIndexGroupPage(ModelMap mm) {
		List<Map<String, String>> freqs = FrequenceModel.getFreqs("DNA");
		Map map = new HashMap<String, String>();
		
		map.put("freqs", freqs);
		// dependInfo.js is merged first, while the map holds only freqs, and is stored as the raw
		// list, not JSON. Its output is then added to the same map, so indexGroup.js gets it as
		// "dependInfoPanel".
		map.put("dependInfoPanel", TextTemplateUtil.mergingByClassPath("vm/dna/dependInfo.js",map));
		mm.put("content", TextTemplateUtil.mergingByClassPath("vm/dna/indexGroup.js",map));
		return "nojsp";
	}
	
	@ResponseBody
	@RequestMapping(value = "getDnaIndexGroup.ajax",params = "f=DNA.0601")
	public HashMap<String,Object> getDnaIndexGroup(@RequestParam("start") int start,
			@RequestParam("limit") int limit,@RequestParam Map<String, String> mp){
		// The page comes from the service and the total from the mapper, both filtered by mp. A
		// @RequestParam Map holds every request parameter, so mp also carries start, limit and f.
		List<DnaIndexGroup> groups = dnaIndexInfoService.getGroupByPage(start, limit, mp);
		int count = dnaIndexGroupMapper.getGroupCount(mp);
		HashMap<String,Object> hashMap = new HashMap<String,Object>();
		hashMap.put("groups", groups);
		hashMap.put("total", count);
		return hashMap;
	}
	
	@ResponseBody
	@RequestMapping(value = "addDnaIndexGroup.ajax",params = "f=DNA.0601")
	public Object addDnaIndexGroup(DnaIndexGroup dnaIndexGroup){
		Map<String,Object> m = new HashMap<String,Object>();
		String groupId = dnaIndexGroup.getGroupId();
		// A groupId that already exists is refused before inserting; "success" is set only when
		// exactly one row is inserted.
		DnaIndexGroup findGroup = dnaIndexGroupMapper.selectByPrimaryKey(groupId);
		if(findGroup!=null){
			m.put("failure", "组编号已经存在");
			return m;
		}
		try {
			int count = dnaIndexGroupMapper.insert(dnaIndexGroup);
			if(count==1){
				m.put("success", "保存成功！");
			}else{
				m.put("failure", "保存成功！");
			}
		} catch (Exception e) {
			logger.error("保存流程信息失败",e);
			m.put("failure", e.getMessage());
		}
		return m;
	}
	
	@ResponseBody
	@RequestMapping(value = "modDnaIndexGroup.ajax",params = "f=DNA.0601")
	public Object modDnaIndexGroup(DnaIndexGroup dnaIndexGroup){
		Map<String,Object> m = new HashMap<String,Object>();
		try{
			// The modify time and user are stamped on the server before the selective update by
			// primary key.
			dnaIndexGroup.setMidifyDt(DateUtil.getNowTime());
			dnaIndexGroup.setMidifyUser(LoginManager.getUserId());
			int count = dnaIndexGroupMapper.updateByPrimaryKeySelective(dnaIndexGroup);
			if(count==1){
				m.put("success", "保存成功！");
			}else{
				m.put("failure", "保存成功！");
			}
		}catch(Exception e){
			logger.error("保存流程信息失败",e);
			m.put("failure", e.getMessage());
		}
		return m;
	}
	
	@ResponseBody
	@RequestMapping(value = "delDnaIndexGroup.ajax",params = "f=DNA.0601")
	public Object removeJob(@RequestParam("groupIds") String groupIds) {
		try {
			// Deletes each comma-separated group id in turn and answers with plain message text
			// rather than a map.
			String[] groupIdArr = groupIds.split(",");
			for (String groupId : groupIdArr) {
				dnaIndexGroupMapper.deleteByPrimaryKey(groupId);
			}
			return "删除组信息成功";
		} catch (Exception e) {
			logger.error("删除组信息失败",e);
			String errStr = e.getCause().toString();
			return errStr;
		}
	}
	
	
	/**
	 * 选择指标计算口径时查询已经存在的口径
	 * @param params
	 */
	@ResponseBody
	@RequestMapping(value = "selectCalcWays.ajax",params = "f=DNA.0201")
	public List<DnaIndexCalcWays> selectCalcWays(@RequestParam Map<String, String> params) {
		return dnaIndexInfoService.getDnaIndexCalcWays(params);
	}
	
	/**
	 * 保存指标计算口径
	 * @param indexCalcWays
	 */
	@ResponseBody
	@RequestMapping(value = "addOrUpdateIndexCalcWays.ajax",params = "f=DNA.0201")
	public String addOrUpdateIndexCalcWays(DnaIndexCalcWays indexCalcWays) {
		// The service's string is sent back unchanged as the response body.
		return dnaIndexInfoService.addOrUpdateIndexCalcWays(indexCalcWays);
	}
	
	@ResponseBody
	@RequestMapping(value = "deleteIndexCalcWays.ajax",params = "f=DNA.0201")
	public String deleteIndexCalcWays(DnaIndexCalcWays indexCalcWays) {
		return dnaIndexInfoService.deleteIndexCalcWays(indexCalcWays);
	}
}
