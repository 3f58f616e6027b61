/*
 * Serves the change-monitoring screens. One handler renders the monitoring page script, another
 * pages through recorded structure and data differences, and the rest maintain the set of
 * monitored tables. Difference records come from DnaDdlRecordMapper and are flattened into string
 * maps for the grid, while monitor configuration is read and written through DnaDdlMonitorMapper.
 * Every monitor row touched here is keyed by project id, table name and the fixed monitor type
 * "d", built by makeDnaDdlMonitorKey, so add, update and delete address the same row for a given
 * project and table.
 */
package jes.ioc.web.c.dna;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.dna.DnaDdlMonitorMapper;
import jes.ioc.dao.dna.DnaDdlRecordMapper;
import jes.ioc.entity.dna.DnaDdlMonitor;
import jes.ioc.entity.dna.DnaDdlRecord;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.DateUtil;
import jes.utils.MapUtil;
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
 * 增量获取controller
 * 
 */
@Controller
public class DataDdlMonitorController {
	
	private static final Logger logger = Logger.getLogger(DataDdlMonitorController.class.getName());
	
	/**
	 * Source of the difference records shown by ddlMonitorList, queried once with paging and once
	 * more for the matching count.
	 */
	@Autowired
	private DnaDdlRecordMapper dnaDdlRecordMapper;
	/**
	 * Source and target of the monitored-table configuration used by all the manage handlers.
	 */
	@Autowired
	private DnaDdlMonitorMapper dnaDdlMonitorMapper;
	
	/**
	 * 增量获取函数
	 * 
	 * @param mm
	 * @return 视图名
	 */
	@RequestMapping(value = "ddlMonitor.do", params = "f=DNA.0000")
	public String ddlMonitor(ModelMap mm) {
		
		// hm serves as both the template model and the holder of a nested script: the online log
		// window is merged first, with dataDate already present, and its output is stored under
		// onlineLogWindow so the page template can embed it.
		Map<String,Object>hm = new HashMap<String,Object>();
		hm.put("dataDate", DateUtil.getToday());
		hm.put("onlineLogWindow", TextTemplateUtil.mergingByClassPath("/vm/pub/onlineLogWindow.js", hm));
		String content = TextTemplateUtil.mergingByClassPath("vm/dna/ddlMonitor.js", hm);
		
		// The merged script reaches the "nojsp" view under the key content.
		mm.put("content", content);
		
		return "nojsp";
	}
	
	/**
	 * 获取数据记录列表
	 * 
	 * @param start
	 * @param limit
	 * @param params
	 * @return 记录列表及总数
	 */
	@ResponseBody
	@RequestMapping(value = "ddlMonitorList.ajax", params = "f=DNA.0000.ddlMonitorList")
	public Map<String, Object> ddlMonitorList(@RequestParam("start") int start, @RequestParam("limit") int limit, @RequestParam Map<String, String> params) {
		Map<String, Object> result = new HashMap<String, Object>();
		
		// A category label in the DIFFERENCE_TYPE filter is replaced by its comma-separated list
		// of concrete difference types before querying; for example 视图变化 becomes the three view
		// types. Any other value, including an already expanded list or null, passes through
		// unchanged. Because the same params map later goes to both the list and the count query,
		// both see the expanded filter.
		if ("表结构变化".equals(params.get("f.DIFFERENCE_TYPE:in"))) {
			params.put("f.DIFFERENCE_TYPE:in", "表被删除,索引被删除,字段被删除,主键差异,表注释差异,字段数据类型差异,字段是否允许为空差异,字段默认值差异,字段注释差异,字段差异");
		} else if ("数据变化".equals(params.get("f.DIFFERENCE_TYPE:in"))) {
			params.put("f.DIFFERENCE_TYPE:in", "数据被删除,数据被修改,大字段被修改,大字段被删除");
		} else if ("视图变化".equals(params.get("f.DIFFERENCE_TYPE:in"))) {
			params.put("f.DIFFERENCE_TYPE:in", "视图差异,视图被删除,新增视图");
		}
		
		// RowBounds skips start rows and returns at most limit, so start 20 and limit 10 give rows
		// 21 to 30 of the filtered result.
		List<DnaDdlRecord> dnaDdlRecords = dnaDdlRecordMapper.selectDdlRecordByDateList(new RowBounds(start, limit), params);
		
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (DnaDdlRecord dnaDdlRecord : dnaDdlRecords) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("dataDate", dnaDdlRecord.getDataDate());
			m.put("ssId", dnaDdlRecord.getSsId());
			m.put("tableName", dnaDdlRecord.getTableName());
			//差异类型
			m.put("differenceType", dnaDdlRecord.getDifferenceType());
			//差异脚本内容
			m.put("sqlDetails", dnaDdlRecord.getSqlDetails());
			//差异详情内容
			m.put("details", (dnaDdlRecord.getColumnName() == null ? "" : "COLUMN_NAME:" + dnaDdlRecord.getColumnName() + "|") + (dnaDdlRecord.getTypeOld() == null ? ""
			        : "TYPE_OLD:" + dnaDdlRecord.getTypeOld() + "|") + (dnaDdlRecord.getNullableOld() == null ? "" : "NULLABLE_OLD:" + dnaDdlRecord.getNullableOld() + "|")
			        + (dnaDdlRecord.getKeyOld() == null ? "" : "KEY_OLD:" + dnaDdlRecord.getKeyOld() + "|") + (dnaDdlRecord.getIndexName() == null ? "" : "INDEX_NAME:" + dnaDdlRecord.getIndexName()
			        + "|") + (dnaDdlRecord.getDiffIndex() == null ? "" : "DIFF_INDEX:" + dnaDdlRecord.getDiffIndex() + "|") + (dnaDdlRecord.getDefaultOld() == null ? ""
			            : "DEFAULT_OLD:" + dnaDdlRecord.getDefaultOld() + "|") + (dnaDdlRecord.getCommentOld() == null ? "" : "COMMENT_OLD:" + dnaDdlRecord.getCommentOld() + "|")
			            + (dnaDdlRecord.getKeyMap() == null ? "" : "KEY_MAP:" + dnaDdlRecord.getKeyMap()));
			// Each entry's details string appends NAME:value| for every non-null old-value field
			// in a fixed order, with KEY_MAP last and no trailing bar. For example, a record with
			// only a column name and an old type gives COLUMN_NAME:ID|TYPE_OLD:NUMBER|, and a
			// record with all of them null gives an empty string.
			list.add(m);
		}
		result.put("list", list);
		// total comes from a separate count with the same filters and no RowBounds, so the grid
		// can page while showing the full number of matches.
		result.put("total", dnaDdlRecordMapper.selectDdlRecordByDateListCount(params));
		return result;
	}
	
	/**
	 * 增量管理函数
	 * 
	 * @return 页面脚本内容
	 */
	@ResponseBody
	@RequestMapping(value = "ddlMonitorManage.do", params = "f=DNA.0000")
	public String ddlMonitorManage() {
		Map<String,Object>hm = new HashMap<String,Object>();
		// Rows whose SS_SUBJECT is GROUP are left out; the remaining SS_ID values, aliased SSID,
		// reach the template as subsystemSsId.
		String sql = "select SS_ID as SSID from jes_sub_system s where SS_SUBJECT!='GROUP'";
		hm.put("subsystemSsId", JdbcSupportDAO.getJdbcTemplate().queryForList(sql));
		String content = TextTemplateUtil.mergingByClassPath("vm/dna/ddlMonitorManage.js", hm);
		// The merged script is the response body itself rather than a view model entry.
		return  content;
	}
	
	/**
	 * 获取增量管理列表
	 * 
	 * @param start
	 * @param limit
	 * @param params
	 * @return 管理列表及总数
	 */
	@ResponseBody
	@RequestMapping(value = "ddlMonitorManageList.ajax", params = "f=DNA.0000")
	public Map<String, Object> ddlMonitorManageList(@RequestParam("start") int start, @RequestParam("limit") int limit, @RequestParam Map<String, String> params) {
		Map<String, Object> result = new HashMap<String, Object>();
		
		// Unlike ddlMonitorList, params go to the mapper unchanged, and the entities are returned
		// as they are under ddlList.
		List<DnaDdlMonitor> ddlList = dnaDdlMonitorMapper.selectDdlMonitorManageList(new RowBounds(start, limit), params);
		result.put("ddlList", ddlList);
		result.put("total", dnaDdlMonitorMapper.selectDdlMonitorManageListCount(params));
		return result;
	}
	
	/**
	 * 删除增量管理
	 * 
	 * @param projectId
	 * @param tableName
	 * @return String
	 */
	@ResponseBody
	@RequestMapping(value = "deleteDdlMonitorManage.ajax", params = "f=DNA.0000")
	public String deleteDdlMonitorManage(@RequestParam("projectId") String projectId, @RequestParam("tableName") String tableName) {
		// The key carries monitor type "d", so only that entry for this project and table is
		// targeted; the reply text is the same whether or not a row matched.
		DnaDdlMonitor ddlMonitorKey = makeDnaDdlMonitorKey(projectId, tableName);
		dnaDdlMonitorMapper.deleteByPrimaryKey(ddlMonitorKey);
		return "删除完成";
	}
	
	/**
	 * Builds the composite key shared by the select, insert, update and delete calls; filter is
	 * left unset so callers add it only when writing.
	 */
	private DnaDdlMonitor makeDnaDdlMonitorKey(String projectId, String tableName) {
		DnaDdlMonitor ddlMonitorKey = new DnaDdlMonitor();
		ddlMonitorKey.setProjectId(projectId);
		ddlMonitorKey.setTableName(tableName);
		ddlMonitorKey.setMonitorType("d");
		return ddlMonitorKey;
	}
	
	/**
	 * 新增增量管理
	 * 
	 * @param projectId
	 * @param tableName
	 * @param filter
	 * @return 结果信息，键为success
	 */
	@ResponseBody
	@RequestMapping(value = "addDdlMonitorManage.ajax", params = "f=DNA.0000")
	public Map<String, String> addDdlMonitorManage(@RequestParam("projectId") String projectId, @RequestParam("tableName") String tableName, @RequestParam("filter") String filter) {
		// Lowercasing applies only to the existence check; the stored key keeps tableName as it
		// was sent.
		String checkTableName = tableName.toLowerCase();//表名小写后检查
		Map<String,String> viewCheckMap = JdbcSupportDAO.getViewSelectSql(checkTableName);
		// Any status other than "table" ends the request. Outcomes are always reported as message
		// text under the key success, so the caller tells failure from success by the message, not
		// by a boolean.
		if (!"table".equals(viewCheckMap.get("status"))) {
			//表不存在操作
			return MapUtil.mapAnyString(new String[] {"success","表["+ tableName+"]在数据库中不存在，新增失败！"});
		}
		
		//表存在，将数据插入增量管理库中，作为被监控表
		DnaDdlMonitor ddlMonitorKey = makeDnaDdlMonitorKey(projectId, tableName);
		// Looks up the full key, including type "d", to refuse a duplicate configuration before
		// inserting.
		DnaDdlMonitor checkDdlMonitor = dnaDdlMonitorMapper.selectByPrimaryKey(ddlMonitorKey);
		if (null != checkDdlMonitor) {
			//项目系统和表已经在配置库中存在
			return MapUtil.mapAnyString(new String[] {"success","项目["+ projectId+"]，表["+ tableName+"]对应的配置记录数据库中已经存在，不可新增。"});
		}
		//项目系统和表在配置库中不存在，可以添加
		ddlMonitorKey.setFilter(filter);
		// Filter is set only after the duplicate check, so the insert carries the key fields plus
		// the filter.
		dnaDdlMonitorMapper.insertSelective(ddlMonitorKey);
		return MapUtil.mapAnyString(new String[] {"success","新增成功"});
	}
	
	/**
	 * 修改增量管理
	 * 
	 * @param projectId
	 * @param tableName
	 * @param filter
	 * @return String
	 */
	@ResponseBody
	@RequestMapping(value = "updateDdlMonitorManage.ajax", params = "f=DNA.0000")
	public String updateDdlMonitorManage(@RequestParam("projectId") String projectId, @RequestParam("tableName") String tableName, @RequestParam("filter") String filter) {
		
		DnaDdlMonitor ddlMonitorKey = makeDnaDdlMonitorKey(projectId, tableName);
		ddlMonitorKey.setFilter(filter);
		// Updates the row matching the "d" key with the new filter; the reply is the same even if
		// no row matched.
		dnaDdlMonitorMapper.updateByPrimaryKeySelective(ddlMonitorKey);
		
		return "修改成功";
	}
	
}
