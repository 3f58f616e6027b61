/*
 * Serves the index-data audit page and its two Ajax calls. dnaIndexAudit looks up which AUDIT and
 * OBJECT_INFO resource values the current user has been granted. It uses them to fetch the table
 * list and merges everything into a JavaScript template returned under jsContent. getSubject
 * builds a two-level tree with theme nodes at the root and one node per task under them.
 * auditIndex passes the posted rows straight to the task service. Each call stands alone, with no
 * state kept between requests beyond the injected services.
 */
package jes.ioc.web.c.dna;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jes.dna.model.IndexTaskTreeNodeModel;
import jes.ioc.dao.dna.DnaIndexGroupMapper;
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
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 指标数据审核
 */
@Controller
public class IndexDataAuditController {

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
	
	/**
	 * Resource ID whose granted values for the user are sent to the page unchanged as objectInfo.
	 */
	private static final String OBJECT_RES_ID = "OBJECT_INFO";

	/**
	 * Resource ID used both to fetch the user's granted business types and as the indexResId sent
	 * to the page; it is the same value the fill controller's list request checks to add the AUDIT
	 * step condition.
	 */
	private static final String AUDIT_RES_ID = "AUDIT";
	
	/**
	 * 加载 指标数据审核 页面
	 * 
	 * @param mm
	 * @return
	 */
	@RequestMapping(value = "dnaIndexAudit.do", params = "f=DNA.0603")
	public String dnaIndexAudit(ModelMap mm) {

		Map<String, Object> map = new HashMap<String, Object>();
		//当前用户Id
		String userId = LoginManager.getUserId();
		//菜单编号
		String ssId = "DNA";
		//权限值设置 资源Id
		Set<String> authObject = authorityService.getAllResImpIdByUserId(ssId, OBJECT_RES_ID, userId);
		//权限业务类型
		Set<String> authFill = authorityService.getAllResImpIdByUserId(ssId, AUDIT_RES_ID, userId);
		//权限条件设置
		HashMap<String, String> params=new HashMap<String, String>();
		// Granted values are joined without quotes, so {A, B} becomes "A,B" and an empty grant set
		// becomes an empty condition string.
		params.put("f.t.BUS_TYPE:in", getCondition(authFill));
		map.put("indexResId", AUDIT_RES_ID);//请求参数：资源Id
		map.put("tableAudit", StringUtil.jsonFromObject(dnaIndexTaskService.getListIndexTable(params)));//指标填报 表信息
		map.put("freqs", StringUtil.jsonFromObject( FrequenceModel.getFreqs("DNA")));//指标频率类型 Jason
		map.put("busType", StringUtil.jsonFromObject(authFill));//指标数据类型 Jason
		map.put("objectInfo", StringUtil.jsonFromObject(authObject));//表  Jason
		// The fill and view pages merge this same template; the three pages differ only in the
		// model values passed in, most visibly indexResId.
		mm.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/dna/index/indexDataFill.js", map));
		return "nojsp4js";
	}
	
	/**
	 * 专题 指标数据信息 及子级 日期指标
	 * 
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "getAuditSubject.ajax", params = "f=DNA.0603")
	public TreeModel getSubject() {
		//所有指标数据目录分组类型
		List<Entry<String, String>> themes = dnaIndexInfoService.getThemeKeyValue();
		// All tasks are loaded with no per-user filtering, unlike the page load above.
		List<DnaIndexTask> dnaIndexTasks = dnaIndexTaskService.selectAll();
		TreeModel result = new TreeModel();
		// Theme roots are added first, with the theme value as both id and text (the key is not
		// used), so that each task node below can be attached under the root whose id equals its
		// subject id.
		for(Entry<String, String> theme : themes){
			TreeNodeModel node = new TreeNodeModel();
			node.setId(theme.getValue());
			node.setText(theme.getValue());
			//目录添加指标分组
			result.addNode(node, null);
		}
		for (DnaIndexTask dnaIndexTask : dnaIndexTasks) {
			IndexTaskTreeNodeModel freqNode = new IndexTaskTreeNodeModel();
			// Id joins subject, frequency and data date with underscores, e.g. subject S1,
			// frequency F1, date D1 gives "S1_F1_D1".
			freqNode.setId((dnaIndexTask.getSubjectId()) + "_" + dnaIndexTask.getFreqId()+"_"+dnaIndexTask.getDataDate());
			// The label swaps the raw frequency id for the name FrequenceType returns from
			// getCnName, followed by the data date.
			freqNode.setText(FrequenceType.getTypeByString(dnaIndexTask.getFreqId()).getCnName()+"_"+dnaIndexTask.getDataDate());
			freqNode.setStartDate(dnaIndexTask.getStartDate());
			freqNode.setFillFlag(dnaIndexTask.getFillFlag());
			freqNode.setPostUser(dnaIndexTask.getPostUser());
			result.addNode(freqNode, dnaIndexTask.getSubjectId());
		}
		return result;
	}

	/**
	 * 审核
	 * 
	 * @param params
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "auditIndex.ajax", params = { "f=DNA.0603" })
	public String auditIndex(@RequestBody List<Map<String, String>> params) {
		
		// The service's string result becomes the response body as is.
		return dnaIndexTaskService.auditIndex(params);
	}
	
	/**
	 * 将集合中的值用逗号连接成条件字符串
	 * 
	 * @param list
	 * @return
	 */
	private String getCondition(Set<String> list) {
		// A comma is put before every value and the first one is cut off afterwards, so {A, B}
		// gives ",A,B" then "A,B"; the order follows the set's iteration order.
		String temp = "";
		for (String value : list) {
			temp +=  "," + value;
		}
		return temp.length() > 0 ? temp.substring(1) : temp.toString();
	}
	
}
