/*
 * Serves the index-data fill page and the Ajax calls behind it. The page load gathers the user's
 * granted BUS_TYPE and OBJECT_INFO values and a table list where a missing table name is replaced
 * by data_zb_data, then merges them into a JavaScript template. getListIndexData is the paged
 * query. It finds the metadata row for the requested resType and reads the user's grants under
 * that row's resource ID, or the institution grants for "inst". It then chooses FILL, AUDIT or
 * VIEW business-type grants from indexResId, wraps the metadata SQL in a RES_TYPE filter, and
 * writes all of this into the request's own params map, which is then passed to both the list and
 * count calls. Quoted value lists are built by toConditionString and the SQL wrapping by
 * clearSqlWhere.
 */
package jes.ioc.web.c.dna;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jes.dna.model.IndexTaskTreeNodeModel;
import jes.ioc.entity.dna.DnaIndexMeta;
import jes.ioc.entity.dna.DnaIndexTask;
import jes.ioc.s.dna.DnaIndexInfoService;
import jes.ioc.s.dna.DnaIndexTaskService;
import jes.ioc.s.dna.MetadataInfoService;
import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.SummaryTypeMapper;
import jes.subsystem.s.AuthorityService;
import jes.tools.Entry;
import jes.tools.frequence.FrequenceModel;
import jes.tools.frequence.FrequenceType;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 指标数据填报
 */
@Controller
public class IndexDataFillController {
	
	@Autowired
	private DnaIndexTaskService dnaIndexTaskService;
	
	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;
	
	@Autowired
	private SummaryTypeMapper summaryTypeMapper;//类型表

	@Autowired
	private MetadataInfoService metadataInfoService;

	@Autowired
	private AuthorityService authorityService;//权限service
	
	/**
	 * Default data table, used whenever the table lookup yields no name.
	 */
	private static final String TABLE_NAME = "data_zb_data";//表名

	private static final String BUS_TYPE_RES_ID = "BUS_TYPE";//指标数据类型

	private static final String OBJECT_RES_ID = "OBJECT_INFO";//表名

	/**
	 * FILL, VIEW and AUDIT serve both as resource IDs for granted business types and as indexResId
	 * values sent by the page.
	 */
	private static final String FILL_CARD = "FILL";//业务流程状态
	
	private static final String VIEW_CARD = "VIEW";//业务流程状态
	
	private static final String AUDIT_CARD = "AUDIT";//业务流程状态
	
	/**
	 * 加载 指标数据填报 页面
	 * 
	 * @param mm
	 * @return
	 */
	@RequestMapping(value = "dnaIndexFill.do", params = { "f=DNA.0602" })
	public String goDataFill(ModelMap mm) {
		
		Map<String, Object> map = new HashMap<String, Object>();
		//当前用户Id
		String userId = LoginManager.getUserId();
		//菜单编号
		String ssId = "DNA";
		//权限值设置 资源Id
		Set<String> objectInfos = authorityService.getAllResImpIdByUserId(ssId, OBJECT_RES_ID, userId);
		//权限规则
		Set<String> authBusType = authorityService.getAllResImpIdByUserId(ssId, BUS_TYPE_RES_ID, userId);
		//权限条件设置
		HashMap<String, String> params=new HashMap<String, String>();
		// Values are quoted here, so {A, B} gives "'A','B'", unlike the unquoted join in the audit
		// and view controllers.
		params.put("f.t.BUS_TYPE:in", toConditionString(authBusType));
		
		map.put("indexResId", FILL_CARD);//请求参数：资源Id
		// Uses the local helper so that a null first row or an empty TABLE_NAME shows the default
		// table.
		map.put("tableAudit", StringUtil.jsonFromObject(getListIndexTable(params)));//指标填报 表信息
		map.put("freqs", StringUtil.jsonFromObject( FrequenceModel.getFreqs("DNA")));//指标频率类型 Jason
		map.put("busType", StringUtil.jsonFromObject(authBusType));//指标数据类型 Jason
		map.put("objectInfo", StringUtil.jsonFromObject(objectInfos));//表  Jason
		
		mm.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/dna/index/indexDataFill.js", map));
		
		return "nojsp4js";
	}

	/**
	 * 专题 指标数据信息 及子级 日期指标
	 * 
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "getSubject.ajax", params = "f=DNA.0602")
	public TreeModel getSubject() {
		//所有指标数据目录分组类型
		List<Entry<String, String>> themes = dnaIndexInfoService.getThemeKeyValue();
		List<DnaIndexTask> dnaIndexTasks = dnaIndexTaskService.selectAll();
		TreeModel result = new TreeModel();
		for(Entry<String, String> theme : themes){
			TreeNodeModel node = new TreeNodeModel();
			node.setId(theme.getValue());
			node.setText(theme.getValue());
			//目录添加指标分组
			result.addNode(node, null);
		}
		for (DnaIndexTask dnaIndexTask : dnaIndexTasks) {
			IndexTaskTreeNodeModel freqNode = new IndexTaskTreeNodeModel();
			freqNode.setId((dnaIndexTask.getSubjectId()) + "_" + dnaIndexTask.getFreqId()+"_"+dnaIndexTask.getDataDate());
			freqNode.setText(FrequenceType.getTypeByString(dnaIndexTask.getFreqId()).getCnName()+"_"+dnaIndexTask.getDataDate());
			freqNode.setStartDate(dnaIndexTask.getStartDate());
			freqNode.setFillFlag(dnaIndexTask.getFillFlag());
			freqNode.setPostUser(dnaIndexTask.getPostUser());
			result.addNode(freqNode, dnaIndexTask.getSubjectId());
		}
		return result;
	}

	/**
	 * 获取指定频度下的指标信息
	 * 
	 * @param start 当前位置
	 * @param limit 每页显示数量
	 * @param params 所选的 目录分组和频率类型
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "getListIndexData.ajax", params = { "f=DNA.0602" })
	public Map<String, Object> getListIndexData(@RequestParam("start") int start,
			@RequestParam("limit") int limit, @RequestParam HashMap<String, String> params) {
		
		Map<String, Object> map = new HashMap<String, Object>();
		//当前用户Id
		String userId = LoginManager.getUserId();
		//菜单编号
		String ssId = "DNA";
		//按请求的资源类型查询对应的元数据
		DnaIndexMeta igId=new DnaIndexMeta();
		igId.setMetaType("OBJECT_ID");
		igId.setObjectName(params.get("resType"));
		// The metadata row is keyed by meta type OBJECT_ID plus the resType sent by the client;
		// its resource ID and object SQL drive the rest of the method.
		DnaIndexMeta temp = metadataInfoService.selectMetaById(igId);
		//获得操作权限
		Set<String> resTypes = authorityService.getAllResImpIdByUserId(ssId, temp.getResId(), userId);
		// The comparison ignores case, so "INST" or "Inst" also switches to the institution
		// grants, replacing the set fetched above.
		if("inst".equalsIgnoreCase(temp.getResId()))
			//机构权限
			resTypes = new HashSet<>(authorityService.getInstAuthority(userId, ssId));
		
		Set<String> authFill=null;
		// indexResId chooses the grants: FILL and AUDIT also add a CURRENT_STEP condition equal to
		// that value, while any other value, absent included, uses VIEW grants with no step
		// condition.
		if(FILL_CARD.equals(params.get("indexResId"))){
			authFill = authorityService.getAllResImpIdByUserId(ssId, FILL_CARD, userId);
			//判断 业务流程必须
			params.put("f.d.CURRENT_STEP:eq",FILL_CARD);
		}else if(AUDIT_CARD.equals(params.get("indexResId"))){
			authFill = authorityService.getAllResImpIdByUserId(ssId, AUDIT_CARD, userId);
			//判断 业务流程必须
			params.put("f.d.CURRENT_STEP:eq",AUDIT_CARD);
		}else{
			authFill = authorityService.getAllResImpIdByUserId(ssId, VIEW_CARD, userId);
		}
		String tableName=TABLE_NAME;
		String objectInfo="";
		//参数填充 指标数据类型
		params.put("f.t.BUS_TYPE:in", toConditionString(authFill));
		//objectTableName 表名sql，按资源类型权限过滤
		params.put("objectTableName", clearSqlWhere(temp.getObjectSql(),toConditionString(resTypes)));
		//tableName 数据指标表
		params.put("tableName", tableName);
		map.put("tableName", tableName);
		//获得指标填报信息集合
		map.put("list", dnaIndexInfoService.getListIndexInfo(start, limit, params));
		//指标填报信息集合总数量
		map.put("total", dnaIndexInfoService.countListIndexInfo(params));
		// The count gets the same params as the list (without start/limit), so the total matches
		// the filtered rows the page goes through.
		return map;
	}
	
	/**
	 * 获取指定频度下已经填报的最大字段数
	 * 
	 * @param params
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "getMaxIndexTableField.ajax", params = { "f=DNA.0602" })
	public Map<String, String> getListIndexTableField(@RequestParam HashMap<String, String> params) {
		// Starts as the default and is replaced only when the first lookup row exists and has a
		// non-empty TABLE_NAME.
		String tableName = TABLE_NAME;
		Map<String, String> map = new HashMap<String, String>();
		List<Map<String, String>> tableNames = dnaIndexInfoService.getListIndexInfoOfTable(params);
		// The checks run in order so that an empty list or a null first row never reaches get.
		if (tableNames.size() > 0 && null != tableNames.get(0) && StringUtil.isNotEmpty(tableNames.get(0).get("TABLE_NAME"))) {
			tableName = tableNames.get(0).get("TABLE_NAME");
		}
		//获得表中最大列数
		String result = dnaIndexInfoService.getMaxIndexTableField(params);
		map.put("tableName", tableName);
		
		// A null or empty result is reported as "0", so the client always receives a numeric
		// string.
		map.put("maxFieldNum", StringUtil.isEmpty(result) ? "0" : result);
		
		return map;
	}

	/**
	 * 新指标填报
	 * 
	 * @param params 基本信息包
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "addIndexFill.ajax", params = { "f=DNA.0602" })
	public String addIndexFill(@RequestBody List<Map<String, String>> params) {
		
		// The service's string result becomes the response body as is.
		return dnaIndexTaskService.addIndexFill(params);
	}
	
	/**
	 * 将集合中的值加单引号并用逗号连接成条件字符串
	 * 
	 * @param list
	 * @return
	 */
	private String toConditionString(Set<String> list) {
		String temp = "";
		for (String value : list) {
			// Each value is wrapped in single quotes with a leading comma, and the first comma is
			// then dropped: {A, B} gives ",'A','B'" then "'A','B'".
			temp += ",'" + value+ "'";
		}
		return temp.length() > 0 ? temp.substring(1) : temp;
	}
	
	/**
	 * 包装 sql，条件不为空时只保留 RES_TYPE 在条件内或为空的记录
	 * 
	 * @param sql
	 * @param condition
	 * @return
	 */
	private String clearSqlWhere(String sql,String condition) {
		// The metadata SQL is always wrapped as a subquery aliased t, so RES_TYPE is referenced as
		// t.RES_TYPE.
		String outSql="select t.* from ("+sql+") t";
		if (StringUtil.isNotBlank(condition)) {
			// The right side is built from outSql before the append, so the union repeats the bare
			// wrapper with the null-or-empty RES_TYPE test; rows with no RES_TYPE are kept
			// alongside rows matching the grants.
			outSql +=  " WHERE t.RES_TYPE in(" + condition + ") union " + outSql
					+ " WHERE t.RES_TYPE IS null OR t.RES_TYPE=''";
		}
		// With a blank condition (no grants) the wrapper is returned without any WHERE.
		return outSql;
	}
	
	/**
	 * Only the first row is repaired: an empty TABLE_NAME is set to the default in place, while a
	 * null row is removed and a default row is appended at the end of the list. An empty list is
	 * returned unchanged.
	 */
	@SuppressWarnings("unchecked")
	private List<Map<String, String>> getListIndexTable(@RequestParam HashMap<String, String> params) {
		List<Map<String, String>> tables = dnaIndexInfoService.getListIndexInfoOfTable(params);
		if (tables.size() > 0) {
			Map<String, String> tableMap =tables.get(0);
			if(null == tableMap){
				// remove followed by add puts the default row last rather than at index 0 when the
				// list had more rows.
				tables.remove(0);//先删除
				Map<String, String> map = new HashMap<String, String>();
				map.put("TABLE_NAME", TABLE_NAME);
				tables.add(map);//添加null表默认填充
				return tables;
			}
			if(StringUtil.isEmpty(tableMap.get("TABLE_NAME"))){
				tableMap.put("TABLE_NAME", TABLE_NAME);
			}
		}
		return tables;
	}
}
