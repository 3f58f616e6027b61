/*
 * Serves the index-data view page and its Ajax calls. The page load and the subject tree work like
 * the audit controller's, with VIEW as the resource ID. getIndexDataViewList builds business-type
 * and RES_TYPE conditions from the user's grants and reads the first table row for its table name
 * and OBJECT_INFO. It uses that object to find a metadata row. With no metadata row it returns an
 * empty page. Otherwise it cuts the WHERE part off the metadata SQL and runs the paged list and
 * count with the shared params map. getListIndexTableField returns the maximum field count as an
 * int.
 */
package jes.ioc.web.c.dna;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jes.dna.model.IndexTaskTreeNodeModel;
import jes.ioc.dao.dna.DnaIndexGroupMapper;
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
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 指标数据查看
 */
@Controller
public class IndexDataViewController {

	@Autowired
	private DnaIndexTaskService dnaIndexTaskService;
	
	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;
	
	@Autowired
	private SummaryTypeMapper summaryTypeMapper;//类型表
	
	@Autowired
	private DnaIndexGroupMapper dnaIndexGroupMapper;//分组表
	
	@Autowired
	private MetadataInfoService metadataInfoService;

	@Autowired
	private AuthorityService authorityService;//权限service
	
	private static final String TABLE_NAME = "data_zb_data";

	private static final String OBJECT_RES_ID = "OBJECT_INFO";//表名

	/**
	 * Used both as the resource ID for granted business types and as indexResId sent to the page.
	 */
	private static final String VIEW_RES_ID = "VIEW";

	
	/**
	 * 加载 指标数据查看 页面
	 * 
	 * @param mm
	 * @return
	 */
	@RequestMapping(value = "dnaIndexView.do", params = {"f=DNA.0604" })
	public String dnaIndexView(ModelMap mm) {

		Map<String, Object> map = new HashMap<String, Object>();
		//当前用户Id
		String userId = LoginManager.getUserId();
		//菜单编号
		String ssId = "DNA";
		//权限设置 
		Set<String> authObject = authorityService.getAllResImpIdByUserId(ssId, OBJECT_RES_ID, userId);
		Set<String> authFill = authorityService.getAllResImpIdByUserId(ssId, VIEW_RES_ID, userId);
		//权限设置条件
		HashMap<String, String> params=new HashMap<String, String>();
		// Unquoted join: {A, B} gives "A,B".
		params.put("f.t.BUS_TYPE:in", getCondition(authFill));
		map.put("indexResId", VIEW_RES_ID);//请求参数：资源Id
		map.put("tableAudit", StringUtil.jsonFromObject(dnaIndexTaskService.getListIndexTable(params)));//指标填报 表信息
		map.put("freqs", StringUtil.jsonFromObject( FrequenceModel.getFreqs("DNA")));//指标频率类型 Jason
		map.put("busType", StringUtil.jsonFromObject(authFill));//指标数据类型 Jason
		map.put("objectInfo", StringUtil.jsonFromObject(authObject));//表  Jason
		mm.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/dna/index/indexDataFill.js", map));
		return "nojsp4js";
	}

	/**
	 * 专题 指标数据信息 及子级 日期指标
	 * 
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "getViewSubject.ajax", params = "f=DNA.0604")
	public TreeModel getViewSubject() {
		// Themes become root nodes keyed by their value, and each task node is attached under the
		// root whose id equals its subject id.
		List<Entry<String, String>> themes = dnaIndexInfoService.getThemeKeyValue();
		List<DnaIndexTask> dnaIndexTasks = dnaIndexTaskService.selectAll();
		TreeModel result = new TreeModel();
		for(Entry<String, String> theme : themes){
			TreeNodeModel node = new TreeNodeModel();
			
			node.setId(theme.getValue());
			node.setText(theme.getValue());
			
			result.addNode(node, null);
		}
		for (DnaIndexTask dnaIndexTask : dnaIndexTasks) {
			IndexTaskTreeNodeModel freqNode = new IndexTaskTreeNodeModel();
			// Id is subject, frequency and data date joined by underscores, e.g. "S1_F1_D1".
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
	@RequestMapping(value = "getIndexDataViewList.ajax", params = { "f=DNA.0604" })
	public Map<String, Object> getIndexDataViewList(@RequestParam("start") int start,
			@RequestParam("limit") int limit, @RequestParam HashMap<String, String> params) {
		
		Map<String, Object> map = new HashMap<String, Object>();
		//当前用户Id
		String userId = LoginManager.getUserId();
		//菜单编号
		String ssId = "DNA";
		String objectResId = "";
		String fillResId = VIEW_RES_ID;
		//权限设置
		Set<String> authObject = authorityService.getAllResImpIdByUserId(ssId, objectResId, userId);
		Set<String> authFill = authorityService.getAllResImpIdByUserId(ssId, fillResId, userId);
		String tableName=TABLE_NAME;
		String objectInfo="";
		// put overwrites any client-sent value, so both conditions below come from the user's
		// grants.
		params.put("f.t.BUS_TYPE:in", getCondition(authFill));
		//获取权限
		params.put("f.ot.RES_TYPE:in", getCondition(authObject));
		List<Map<String, String>> tables = dnaIndexInfoService.getListIndexInfoOfTable(params);
		// Only the first returned row is used, for both the table name and OBJECT_INFO.
		Map<String, String> tableMap = tables.size() > 0 ? tables.get(0) : null;
		//判定指标分类下的数据表是否存在
		if(tables.size() > 0 && null != tableMap && StringUtil.isNotEmpty(tables.get(0).get("TABLE_NAME")))
		{
			// Replaces the default only when the first row has a non-empty TABLE_NAME.
			tableName = tables.get(0).get("TABLE_NAME");
		}
		if (tableMap != null) {
			objectInfo = tableMap.get("OBJECT_INFO");
		}
		//MetaType 固定值名词 ObjectName 所选表名   查询所对应的metadata_info
		DnaIndexMeta key=new DnaIndexMeta();
		key.setMetaType("OBJECT_ID");
		key.setObjectName(objectInfo);
		DnaIndexMeta dnaIndexMeta = metadataInfoService.selectMetaById(key);
		// With no metadata row, an empty list and a total of 0 are returned without calling the
		// list or count services.
		if(dnaIndexMeta == null){
			map.put("list", new ArrayList<Object>());
			map.put("total", 0);
			return map;
		}
		
		// Here the metadata SQL is cut at its WHERE instead of wrapped with a RES_TYPE filter; the
		// RES_TYPE condition travels in params instead.
		params.put("objectTableName", clearSqlWhere(dnaIndexMeta.getObjectSql()));
		params.put("tableName", tableName);
		//获得指标填报信息集合
		map.put("list", dnaIndexInfoService.getListIndexInfo(start, limit, params));
		//指标填报信息集合总数量
		map.put("total", dnaIndexInfoService.countListIndexInfo(params));
		// The list and count use the same params, so the total matches the filtered rows.
		return map;
	}

	
	/**
	 * 获取指定频度下已经填报的最大字段数
	 * 
	 * @param params
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "getViewMaxIndexTableField.ajax", params = { "f=DNA.0604" })
	public int getListIndexTableField(@RequestParam HashMap<String, String> params) {
		String result = dnaIndexInfoService.getMaxIndexTableField(params);
		// A null or empty result gives 0; any other result must be a decimal integer string for
		// parseInt.
		return StringUtil.isEmpty(result) ? 0 : Integer.parseInt(result);
	}

	/**
	 * 将集合中的值用逗号连接成条件字符串
	 * 
	 * @param list
	 * @return
	 */
	private String getCondition(Set<String> list) {
		String temp = "";
		for (String value : list) {
			// A leading comma is added to every value and the first one is removed, so {A, B}
			// gives "A,B".
			temp +=  "," + value;
		}
		return temp.length() > 0 ? temp.substring(1) : temp.toString();
	}
	
	/**
	 * 去掉 sql 中 WHERE 及其后的部分
	 * 
	 * @param sql
	 * @return
	 */
	private String clearSqlWhere(String sql) {
		
		// Only a WHERE standing as its own space-separated token is found, in any case. The last
		// such token is kept and its first occurrence located, e.g. "select a from t where x=1"
		// returns "select a from t ".
		String[] sqls = sql.split(" ");
		String midValue = "";
		for (String temp : sqls) {
			if ("WHERE".equalsIgnoreCase(temp)) {
				midValue = temp;
			}
		}
		if (StringUtil.isNotEmpty(midValue)) {
			return sql.substring(0, sql.indexOf(midValue));
		}
		// SQL with no such token is returned unchanged.
		return sql;
	}
	
}
