/*
 * Serves the data-model pages and their ajax calls through Spring MVC, and every mapping requires
 * the request parameter f=DNA.0301. Page handlers ending in ".do" fill a map with dictionary lists
 * from DataModelService and merge nested script templates with TextTemplateUtil. They then either
 * store the result under "content" for the "nojspDownload" view or return it directly as the body.
 * Ajax handlers pass bound records or the raw parameter map to DataModelService or
 * DatabaseVersionService, often after adding "f.I.<column>:eq" filter keys, and return the result
 * as the response body. Update handlers stamp times and append an operator log line before saving.
 */
package jes.ioc.web.c.dna;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.entity.dna.DnaDataDictionary;
import jes.ioc.entity.dna.DnaFieldInfoKey;
import jes.ioc.entity.dna.DnaFieldInfoWithBLOBs;
import jes.ioc.entity.dna.DnaTableInfoKey;
import jes.ioc.entity.dna.DnaTableInfoWithBLOBs;
import jes.ioc.s.dna.DataModelService;
import jes.ioc.s.dna.DatabaseVersionService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.LoginManager;
import jes.tools.EasyMap;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 数据模型
 */
@Controller
public class DataModelController {

	/**
	 * Serves nearly every handler: dictionaries, table and field records, versions, tree data,
	 * exports and downloads.
	 */
	@Autowired
	private DataModelService dataModelService;

	/**
	 * Used only by getDbTableInfo and updateDbTableInfo, which read or refresh table information
	 * from a data source.
	 */
	@Autowired
	private DatabaseVersionService dbVersionService;

	/**
	 * Differs from dataModelTable only by putting isManager="Y" into the template map before
	 * rendering, so the templates receive a flag the plain page lacks.
	 */
	@RequestMapping(value = "dataModelTableManager.do", params = { "f=DNA.0301" })
	public String dataModelTableManager(ModelMap mm) {
		// A fresh map per request, because initTemplate writes rendered fragments into it.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("isManager", "Y");
		initTemplate(mm, map);
		return "nojspDownload";
	}

	@RequestMapping(value = "dataModelTable.do", params = { "f=DNA.0301" })
	public String dataModelTable(ModelMap mm) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		initTemplate(mm, map);
		return "nojspDownload";
	}

	/**
	 * Order matters here. The dictionary entries must be in the map before any merge, because each
	 * template reads them from the map. dataModelTable is merged first and stored, so the later
	 * dataModelField merge already sees it in the map. Both fragments must exist before
	 * dataModelManager.js is merged, since that template takes them from the same map. Only the
	 * final manager script goes to the view model, under "content".
	 */
	private void initTemplate(ModelMap mm, HashMap<String, Object> map) {
		map.put("tableLayerData",
				dataModelService.getDictList("DNA_TABLE_LEVEL"));//  表层级
		map.put("tableOriginData",
				dataModelService.getDictList("DNA_BUS_SS_ID"));//  表来源（业务子系统）
		map.put("supplyAbilityData",
				dataModelService.getGroupInfo("DNA_SUPP_ABILITY",
						"supplyAbility"));//  供数能力
		map.put("supplyModeData",
				dataModelService.getDictList("DNA_SUPP_MODE"));//  供数方式
		map.put("caliberData",
				dataModelService.getDictList("DNA_CALIBER"));//  口径
		map.put("storageFreqData",
				dataModelService.getDictList("DNA_STORAGE_FREQ"));//  存储频率
		map.put("chexkBoxSsIdData",
				dataModelService.getCheckBoxSsid());//  子系统ID
		map.put("faceStatusData",
				dataModelService.getDictListNoDef("DNA_FACE_STATUS"));// 表面状态
		map.put("dictItemData", dataModelService.dictItemData());
		map.put("busSsIdData",
				dataModelService.getDictList("DNA_BUS_SS_ID"));// 子系统
		map.put("dataModelTable",
				TextTemplateUtil
						.mergingByClassPath("vm/dna/dataModelTable.js", map));
		map.put("dataModelField",
				TextTemplateUtil
						.mergingByClassPath("vm/dna/dataModelField.js", map));
		mm.put("content",
				TextTemplateUtil.mergingByClassPath("vm/dna/dataModelManager.js", map));
	}
	/**
	 * <P>Description:查询表信息数量</P>
	 * 
	 * @param record
	 * @return Object
	 */
	@RequestMapping(value = "existsTableInfo.ajax", params = { "f=DNA.0301" })
	public @ResponseBody
	Object existsTableInfo(@ModelAttribute DnaTableInfoKey record) {
		// Takes the key fields bound from request parameters and returns whatever the service
		// reports, without conversion.
		return dataModelService.existsTableInfo(record);
	}

	/**
	 * <P>Description:根据主键查询表信息(JSON)</P>
	 * 
	 * @param record
	 * @return Object
	 */

	@RequestMapping(value = "getTableInfo.ajax", params = { "f=DNA.0301" })
	public @ResponseBody
	Object getTableInfo(@ModelAttribute DnaTableInfoKey record) {
		// Returns the table record already serialized to a JSON string by StringUtil, rather than
		// an object for the message converter to serialize.
		return StringUtil.jsonFromObject(dataModelService
				.getTableInfo(record));
	}

	/**
	 * <P>Description:根据主键查询表信息并生成表信息页面脚本</P>
	 * 
	 * @param record
	 * @return Object
	 */

	@RequestMapping(value = "getTableInfoByName.do", params = { "f=DNA.0301" })
	public @ResponseBody
	Object getTableInfoByName(@ModelAttribute DnaTableInfoKey record) {
		// Builds the same dictionary set as the query page but renders only dataModelTable.js. The
		// template also receives the looked-up record as a JSON string under "objData" and
		// closableFlag=true. The merged script text itself is the response body.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("tableLayerData",
				dataModelService.getDictList("DNA_TABLE_LEVEL"));//  表层级
		map.put("tableOriginData",
				dataModelService.getDictList("DNA_BUS_SS_ID"));//  表来源（业务子系统）
		map.put("supplyAbilityData",
				dataModelService.getGroupInfo("DNA_SUPP_ABILITY",
						"supplyAbility"));//  供数能力
		map.put("supplyModeData",
				dataModelService.getDictList("DNA_SUPP_MODE"));//  供数方式
		map.put("caliberData",
				dataModelService.getDictList("DNA_CALIBER"));//  口径
		map.put("storageFreqData",
				dataModelService.getDictList("DNA_STORAGE_FREQ"));//  存储频率
		map.put("chexkBoxSsIdData",
				dataModelService.getCheckBoxSsid());//  子系统ID
		map.put("flagData",
				dataModelService.getDictList("DNA_FLAG"));// 标示（是否）
		map.put("ssIdData",
				dataModelService.getDictList("DNA_CHECKBOX_SSID"));// 业务子系统
		map.put("faceStatusData",
				dataModelService.getDictList("DNA_FACE_STATUS"));// 表面状态
		map.put("dictItemData", dataModelService.dictItemData());
		map.put("busSsIdData",
				dataModelService.getDictList("DNA_BUS_SS_ID"));// 子系统
		// Passed as a Boolean, unlike the "Y" string flags used elsewhere in this class.
		map.put("closableFlag", true);
		// The record comes from the same getTableInfo lookup as getTableInfo.ajax, keyed by the
		// bound DnaTableInfoKey.
		map.put("objData", StringUtil.jsonFromObject(dataModelService
				.getTableInfo(record)));
		String ss = TextTemplateUtil.mergingByClassPath(
				"vm/dna/dataModelTable.js", map);
		return ss;
	}

	/**
	 * <P>
	 * Description:根据条件查询表信息列表
	 * </P>
	 * 
	 * @param start
	 * @param limit
	 * @param param
	 * @return HashMap<String,Object>
	 */
	@RequestMapping(value = "getTableInfoList.ajax", params = { "f=DNA.0301" })
	public @ResponseBody
	HashMap<String, Object> getTableInfoList(
			@RequestParam(value = "start") int start,
			@RequestParam(value = "limit") int limit,
			@RequestParam Map<String, String> param) {
		HashMap<String, Object> mm = new HashMap<String, Object>();
		String versionId = null;
		// A blank or absent versionId falls back to the id of the version returned by
		// getVersion(), which the inline comment calls the latest. An explicit value such as "12"
		// is used as sent.
		if (StringUtil.isBlank(param.get("versionId"))) {
			// 此处有要获取最新版本号
			versionId = dataModelService.getVersion().getVersionId().toString();
		} else {
			versionId = param.get("versionId");
		}
		// Map.put replaces any "f.I.version_id:eq" value the client sent, so the query is always
		// limited to the version chosen above. The same map then feeds both the page query and the
		// count, keeping datas and total consistent.
		param.put("f.I.version_id:eq", versionId);
		mm.put("datas", dataModelService.getTableInfoList(start, limit, param));
		mm.put("total", dataModelService.getTableInfoListCount(param));
		return mm;
	}

	/**
	 * <P>Description:修改表信息</P>
	 * 
	 * @param record
	 * @return Object
	 */
	@RequestMapping(value = "updateTableInfo.ajax", params = { "f=DNA.0301" })
	public @ResponseBody
	Object updateTableInfo(@ModelAttribute DnaTableInfoWithBLOBs record) {
		// The face time, the appended log line and the operation time each read the clock
		// separately.
		record.setFaceTime(DateUtil.getNowTime());// 变更时间
		// Appends a log line to the client-supplied text, so the stored operation content
		// accumulates one line per update.
		record.setOperContent(appendUserInfo(record.getOperContent()));// 修改内容
		record.setOperDateTime(DateUtil.getNowTime());// 修改时间
		return dataModelService.updateTableInfo(record);
	}

	/**
	 * <P>Description:根据主键删除表信息</P>
	 * 
	 * @param record
	 * @return Object
	 */
	@RequestMapping(value = "deleteTableInfo.ajax", params = { "f=DNA.0301" })
	public @ResponseBody
	Object deleteTableInfo(@ModelAttribute DnaTableInfoKey record) {
		return dataModelService.deleteTableInfo(record);
	}

	/**
	 * <P>
	 * Description:查询版本号
	 * </P>
	 * 
	 * @param start
	 * @param limit
	 * @param param
	 * @return HashMap<String,Object>
	 */
	@RequestMapping(value = "getVersionList.ajax", params = { "f=DNA.0301" })
	public @ResponseBody
	HashMap<String, Object> getVersionList(
			@RequestParam(value = "start") int start,
			@RequestParam(value = "limit") int limit,
			@RequestParam Map<String, String> param) {
		HashMap<String, Object> mm = new HashMap<String, Object>();
		// The parameter map goes to the service unchanged, with no version filter added here.
		mm.put("datas", dataModelService.getVersionList(start, limit, param));
		mm.put("total", dataModelService.getVersionListCount(param));
		return mm;
	}

	/**
	 * <P>
	 * Description:查询表树
	 * </P>
	 * 
	 * @param param
	 * @return Object
	 */
	@RequestMapping(value = "getTableTree.ajax", params = { "f=DNA.0301" })
	public @ResponseBody
	Object getTableTree(@RequestParam Map<String, String> param) {
		return dataModelService.getTableTree(param);
	}

	/**
	 * <P>
	 * Description:根据版本号，表名查询字段信息
	 * </P>
	 * 
	 * @param param
	 * @return HashMap<String,Object>
	 */
	@RequestMapping(value = "getFieldByParam.ajax", params = { "f=DNA.0301" })
	public @ResponseBody
	HashMap<String, Object> getFieldByParam(
	@RequestParam Map<String, String> param) {
		HashMap<String, Object> mm = new HashMap<String, Object>();
		String versionId = null;
		if (StringUtil.isBlank(param.get("versionId"))) {
			// 此处有要获取最新版本号
			versionId = dataModelService.getVersion().getVersionId().toString();
		} else {
			versionId = param.get("versionId");
		}
		// Copies tableName into the equality-filter key. When tableName is absent, the filter
		// value put here is null.
		param.put("f.I.table_name:eq", param.get("tableName"));
		param.put("f.I.version_id:eq", versionId);
		// This query takes no start or limit, so the full matching field list is loaded at once.
		List<DnaFieldInfoWithBLOBs> datas = dataModelService.getFieldByParamData(param);
		mm.put("datas",
				datas);
		// The total is the size of the loaded list rather than a separate count query, so datas
		// and total always agree.
		mm.put("total",datas.size());
		return mm;
	}

	/**
	 * <P>
	 * Description:比较版本号信息
	 * </P>
	 * 
	 * @param param
	 * @return Object
	 */
	@RequestMapping(value = "compareVersionInfo.ajax", params = { "f=DNA.0301" })
	public @ResponseBody
	Object compareVersionInfo(@RequestParam Map<String, String> param) {
		HashMap<String, Object> mm = new HashMap<String, Object>();
		// The total is the size of the returned list of string maps built by the service.
		List<HashMap<String, String>> datas = dataModelService.compareVersionInfo(param);
		mm.put("datas", datas);
		mm.put("total",datas.size());
		return mm;
	}

	/**
	 * <P>Description:读取数据库表信息</P>
	 * 
	 * @param param
	 * @return Object
	 */
	@RequestMapping(value = "getDbTableInfo.ajax", params = { "f=DNA.0301" })
	public @ResponseBody
	Object getDbTableInfo(@RequestParam Map<String, String> param) {
		// Only dataSourceId is read from the request, and all other parameters are ignored.
		return dbVersionService.getDbTableInfo(param.get("dataSourceId"));
	}

	/**
	 * <P>Description:更新表信息</P>
	 * 
	 * @param param
	 * @return Object
	 */
	@RequestMapping(value = "updateDbTableInfo.ajax", params = { "f=DNA.0301" })
	public @ResponseBody
	Object updateDbTableInfo(@RequestParam Map<String, String> param) {
		// Both checks return early with an EasyResult4FormSubmit carrying a message, so the
		// service is never called without a version and a table name.
		if (StringUtil.isBlank(param.get("versionId"))) {
			return new EasyResult4FormSubmit(true, "版本号不能为空");
		}
		if (StringUtil.isBlank(param.get("tableName"))) {
			return new EasyResult4FormSubmit(true, "表名不能为空");
		}
		// The table name is upper-cased before the call; for example, "dna_table_info" becomes
		// "DNA_TABLE_INFO".
		return dbVersionService.updateDbTableInfo(param.get("versionId"),
				param.get("tableName").toUpperCase());
	}

	@RequestMapping(value = "downloadFile.ajax", params = { "f=DNA.0301" })
	public @ResponseBody
	void downloadFile(
			HttpServletResponse response,
			@RequestParam("versionId1") String versionId1,
			@RequestParam("versionId2") String versionId2,
			@RequestParam("tableName") String tableName) {
		// The service writes the file straight to the servlet response. The three required
		// parameters are wrapped in an EasyMap, so a missing one fails request binding before this
		// call.
		dataModelService.downloadFile(response, new EasyMap()
				.putValue("versionId1", versionId1)
				.putValue("versionId2", versionId2)
				.putValue("tableName", tableName));
	}

	/**
	 * <P>Description:新增字段信息</P>
	 * 
	 * @param record
	 * @return Object
	 */
	@RequestMapping(value = "addDnaFieldInfo.ajax", params = { "f=DNA.0301" })
	public @ResponseBody
	Object addDnaFieldInfo(@ModelAttribute DnaFieldInfoWithBLOBs record) {
		// Calls no service and persists nothing. It only marks the bound record as hand-made, with
		// the flag "Y" and its display text "是", and echoes it back as a JSON string for the
		// client to hold.
		record.setHandworkFlag("Y");
		record.setHandworkFlagCN("是");
		return StringUtil.jsonFromObject(record);
	}

	/**
	 * <P>Description:修改字段信息</P>
	 * 
	 * @param record
	 * @return Object
	 */
	@RequestMapping(value = "updateDnaFieldInfo.ajax", params = { "f=DNA.0301" })
	public @ResponseBody
	Object updateDnaFieldInfo(@ModelAttribute DnaFieldInfoWithBLOBs record) {
		// Uses the same stamping steps as updateTableInfo: face time, an appended operator line,
		// then the operation time, before the service update.
		record.setFaceTime(DateUtil.getNowTime());// 变更时间
		record.setOperContent(appendUserInfo(record.getOperContent()));// 修改内容
		record.setOperDateTime(DateUtil.getNowTime());// 修改时间
		return dataModelService.updateDnaFieldInfo(record);
	}

	/**
	 * <P>Description:删除字段信息</P>
	 * 
	 * @param record
	 * @return Object
	 */
	@RequestMapping(value = "deleteFieldInfo.ajax", params = { "f=DNA.0301" })
	public @ResponseBody
	Object deleteFieldInfo(@ModelAttribute DnaFieldInfoKey record) {
		// Deletes by the bound key fields alone, with no version or log handling here.
		return dataModelService.deleteFieldInfo(record);
	}

	/**
	 * <P>
	 * Description:添加用户操作信息
	 * </P>
	 * 
	 * @param info
	 * @return String
	 */
	private String appendUserInfo(String info) {
		// Blank input yields a single line such as "<now>,用户【u1】进行了一次操作.", where u1 is the current
		// LoginManager user id. Non-blank input such as "a" becomes "a" + "\r\n" + that line, so
		// earlier entries are kept and the newest is last.
		if (StringUtil.isBlank(info)) {
			info = DateUtil.getNowTime() + ",用户【" + LoginManager.getUserId()
					+ "】进行了一次操作.";
		} else {
			info += "\r\n" + DateUtil.getNowTime() + ",用户【"
					+ LoginManager.getUserId() + "】进行了一次操作.";
		}
		return info;
	}
	
	/**
	 * <P>Description:数据模型查询页面</P>
	 * 
	 * @param mm
	 * @param param 请求参数(tableLayer 选择级别)
	 * @return String
	 */
	@RequestMapping(value = "dataModelQuery.do", params = { "f=DNA.0301" })
	public String dataModelQuery(ModelMap mm, @RequestParam Map<String, String> param) {
		// Unlike the manager pages, this page takes its version from getLoginVersionId rather than
		// from a request parameter. Its table data is filtered by the tableLayer request value,
		// which is also passed to the templates. The fragments are merged in the same order as in
		// initTemplate, with dataModelQuery.js last.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("isManager", "Y");
		map.put("tableLayerData",
				dataModelService.getDictList("DNA_TABLE_LEVEL"));//  表层级
		map.put("tableOriginData",
				dataModelService.getDictList("DNA_BUS_SS_ID"));//  表来源（业务子系统）
		map.put("supplyAbilityData",
				dataModelService.getGroupInfo("DNA_SUPP_ABILITY",
						"supplyAbility"));//  供数能力
		map.put("supplyModeData",
				dataModelService.getDictList("DNA_SUPP_MODE"));//  供数方式
		map.put("caliberData",
				dataModelService.getDictList("DNA_CALIBER"));//  口径
		map.put("storageFreqData",
				dataModelService.getDictList("DNA_STORAGE_FREQ"));//  存储频率
		map.put("chexkBoxSsIdData",
				dataModelService.getCheckBoxSsid());//  子系统ID
		map.put("flagData",
				dataModelService.getDictList("DNA_FLAG"));// 标示（是否）
		map.put("ssIdData",
				dataModelService.getDictList("DNA_CHECKBOX_SSID"));// 业务子系统
		map.put("faceStatusData",
				dataModelService.getDictList("DNA_FACE_STATUS"));// 表面状态
		map.put("dictItemData", dataModelService.dictItemData());
		map.put("busSsIdData",
				dataModelService.getDictList("DNA_BUS_SS_ID"));// 子系统
		// Passes page_dataModelQuery="Y" to the templates, which can use it to tell this page from
		// the manager pages.
		map.put("page_dataModelQuery", "Y");
		map.put("tableLayer", param.get("tableLayer"));
		String versionId = dataModelService.getLoginVersionId();
		map.put("versionId",versionId);
		map.put("tableData", dataModelService.getTableInfoByTableLayer(
				versionId, param.get("tableLayer")));
		map.put(
				"dataModelTable",
				TextTemplateUtil.mergingByClassPath("vm/dna/dataModelTable.js",
						map));
		map.put(
				"dataModelField",
				TextTemplateUtil.mergingByClassPath("vm/dna/dataModelField.js",
						map));
		mm.put(
				"content",
				TextTemplateUtil.mergingByClassPath("vm/dna/dataModelQuery.js",
						map));
		return "nojspDownload";
	}
	
	/**
	 * <P>
	 * Description:根据条件查询字段信息列表
	 * </P>
	 * 
	 * @param start
	 * @param limit
	 * @param param
	 * @return HashMap<String,Object>
	 */
	@RequestMapping(value = "getFieldInfoList.ajax", params = { "f=DNA.0301" })
	public @ResponseBody
	HashMap<String, Object> getFieldInfoList(
			@RequestParam(value = "start") int start,
			@RequestParam(value = "limit") int limit,
			@RequestParam Map<String, String> param) {
		HashMap<String, Object> mm = new HashMap<String, Object>();
		// Paging parameters and the raw map go to the service, which returns the page, while the
		// count query uses the same map.
		mm.put("datas", dataModelService.getFieldByParam(start, limit, param));
		mm.put("total", dataModelService.getFieldByParamCount(param));
		return mm;
	}
	
	/**
	 * <P>Description:根据子系统ID查询表名</P>
	 * 
	 * @param param
	 * @return Object
	 */
	@RequestMapping(value = "getBusTableName.ajax", params = { "f=DNA.0301" })
	public @ResponseBody
	Object getBusTableName(@RequestParam Map<String, String> param){
		// Limits the lookup to the login version and maps the client's busSsId onto the
		// table_origin filter. For example, busSsId=S1 yields "f.I.table_origin:eq"=S1.
		param.put("f.I.version_id:eq", dataModelService.getLoginVersionId());
		param.put("f.I.table_origin:eq", param.get("busSsId"));
		return dataModelService.getTableNameDict(param);
	}
	
	/**
	 * <P>Description:根据表名查询字段名</P>
	 * 
	 * @param param
	 * @return Object
	 */
	@RequestMapping(value = "getBusFieldName.ajax", params = { "f=DNA.0301" })
	public @ResponseBody
	Object getBusFieldName(@RequestParam Map<String, String> param){
		param.put("f.I.version_id:eq", dataModelService.getLoginVersionId());
		// busTableName becomes the table_name filter, under the same login-version restriction as
		// getBusTableName.
		param.put("f.I.table_name:eq", param.get("busTableName"));
		return dataModelService.getFieldNameDict(param);
	}
	
	/**
	 * <P>Description:初始化配置数据入口</P>
	 * 
	 * @param mm
	 * @return String
	 */
	@RequestMapping(value = "dataModelTmpTable.do", params = { "f=DNA.0301" })
	public String dataModelTmpTable(ModelMap mm) {
		// Renders the configuration table script from the shared map, then embeds that text as
		// "panel" in the tab template. The outer script is what goes into "content".
		HashMap<String, Object> map = initDataModelTmpTable();
		String ss = TextTemplateUtil.mergingByClassPath(
				"vm/dna/dataModelTmpTable.js", map);
		mm.put(
				"content",
				TextTemplateUtil.mergingByClassPath("/vm/dna/dataModelTmpTab.js",
						new EasyMap().putValue("panel", ss)));
		return "nojspDownload";
	}
	
	/**
	 * <P>Description:根据字典类型ID查询字典项详细信息</P>
	 * 
	 * @param param
	 * @return List<DnaDataDictionary>
	 */
	@ResponseBody
	@RequestMapping(value = "getDictionaryByTypeId.ajax", params = { "f=DNA.0301" })
	public List<DnaDataDictionary> getDictionaryByTypeId(
			@RequestParam Map<String, String> param) {
		// The whole parameter map goes to the service, which decides which keys identify the
		// dictionary type.
		return dataModelService.getDictionaryByTypeId(param);
	}
	
	/**
	 * <P>Description:初始化配置数据(独立页面显示)</P>
	 * 
	 * @return Object
	 */
	@RequestMapping(value = "getDataModelTmpTable.do", params = { "f=DNA.0301" })
	public @ResponseBody
	Object getDataModelTmpTable() {
		// Produces the same inner script as dataModelTmpTable but returns it directly as the
		// response body, without the tab wrapper or view.
		HashMap<String, Object> map = initDataModelTmpTable();
		String ss = TextTemplateUtil.mergingByClassPath(
				"vm/dna/dataModelTmpTable.js", map);
		return ss;
	}
	
	/**
	 * <P>Description:初始化配置数据</P>
	 * 
	 * @return HashMap<String,Object>
	 */
	private HashMap<String, Object> initDataModelTmpTable() {
		// Builds the same dictionary set and login-version settings as dataModelQuery. Its table
		// data comes from getTableInfoList(versionId) with no layer filter. dataModelTable.js is
		// merged and stored in the map before returning, so callers merging dataModelTmpTable.js
		// receive it alongside the dictionaries.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("isManager", "Y");
		map.put("tableLayerData",
				dataModelService.getDictList("DNA_TABLE_LEVEL"));//  表层级
		map.put("tableOriginData",
				dataModelService.getDictList("DNA_BUS_SS_ID"));//  表来源（业务子系统）
		map.put("supplyAbilityData",
				dataModelService.getGroupInfo("DNA_SUPP_ABILITY",
						"supplyAbility"));//  供数能力
		map.put("supplyModeData",
				dataModelService.getDictList("DNA_SUPP_MODE"));//  供数方式
		map.put("caliberData",
				dataModelService.getDictList("DNA_CALIBER"));//  口径
		map.put("storageFreqData",
				dataModelService.getDictList("DNA_STORAGE_FREQ"));//  存储频率
		map.put("chexkBoxSsIdData",
				dataModelService.getCheckBoxSsid());//  子系统ID
		map.put("flagData",
				dataModelService.getDictList("DNA_FLAG"));// 标示（是否）
		map.put("ssIdData",
				dataModelService.getDictList("DNA_CHECKBOX_SSID"));// 业务子系统
		map.put("faceStatusData",
				dataModelService.getDictList("DNA_FACE_STATUS"));// 表面状态
		map.put("dictItemData", dataModelService.dictItemData());
		map.put("busSsIdData",
				dataModelService.getDictList("DNA_BUS_SS_ID"));// 子系统
		map.put("page_dataModelQuery", "Y");
		String versionId = dataModelService.getLoginVersionId();
		map.put("versionId",versionId);
		map.put("tableData", dataModelService.getTableInfoList(
				versionId));
		map.put(
				"dataModelTable",
				TextTemplateUtil.mergingByClassPath("vm/dna/dataModelTable.js",
						map));
		return map;
	}
	
	/**
	 * <P>
	 * Description:根据条件查询表信息列表
	 * </P>
	 * 
	 * @param start
	 * @param limit
	 * @param param
	 * @return HashMap<String,Object>
	 */
	@RequestMapping(value = "getTmpTableInfoList.ajax", params = { "f=DNA.0301" })
	public @ResponseBody
	HashMap<String, Object> getTmpTableInfoList(
			@RequestParam(value = "start") int start,
			@RequestParam(value = "limit") int limit,
			@RequestParam Map<String, String> param) {
		HashMap<String, Object> mm = new HashMap<String, Object>();
		String versionId = null;
		if (StringUtil.isBlank(param.get("versionId"))) {
			// 此处有要获取最新版本号
			versionId = dataModelService.getVersion().getVersionId().toString();
		} else {
			versionId = param.get("versionId");
		}
		// Adds three equality filters: status "0", the requested tableName, and the resolved
		// version. The version is chosen by the same blank-check fallback as getTableInfoList. An
		// absent tableName puts a null filter value.
		param.put("f.I.status:eq", "0");
		param.put("f.I.table_name:eq", param.get("tableName"));
		param.put("f.I.version_id:eq", versionId);
		mm.put("datas", dataModelService.getTableInfoList(start, limit, param));
		mm.put("total", dataModelService.getTableInfoListCount(param));
		return mm;
	}
	
	/**
	 * <P>Description:导出数据模型</P>
	 * 
	 * @param response
	 * @param condition
	 * @return void
	 */
	@RequestMapping(value = "dataModelExport.do", params = { "f=DNA.0301" })
	public void dataModelExport(HttpServletResponse response,
			@RequestParam Map<String, String> condition) {
		// The service writes the export directly to the response, using the request parameters as
		// the condition map.
		dataModelService.dataModelExport(response, condition);
	}
	
	/**
	 * <P>Description:批量修改字段信息</P>
	 * 
	 * @param record
	 * @return Object
	 */
	@RequestMapping(value = "batchUpdateFieldInfo.ajax", params = { "f=DNA.0301" })
	public @ResponseBody
	Object batchUpdateFieldInfo(@ModelAttribute DnaFieldInfoWithBLOBs record) {
		// Uses the same time and log stamping as single-field updates, applied to the one bound
		// record that the service uses for the batch change.
		record.setFaceTime(DateUtil.getNowTime());// 变更时间
		record.setOperContent(appendUserInfo(record.getOperContent()));// 修改内容
		record.setOperDateTime(DateUtil.getNowTime());// 修改时间
		return dataModelService.batchUpdateFieldInfo(record);
	}
}
