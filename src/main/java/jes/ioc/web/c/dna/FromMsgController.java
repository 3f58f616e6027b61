/*
 * Serves a script page and the AJAX data behind a two-level tree of tables and their columns for
 * one ssId, plus dictionary and relation lookups. The page method merges ssId and a cached
 * customer-type dictionary into a script template. The tree loads lazily: a request for node
 * "root" lists the tables, and expanding a table sends its TABLE_NAME back as node, which then
 * lists that table's columns. RegulatoryService supplies the rows, and this class maps row keys
 * onto Regulatory nodes.
 */
package jes.ioc.web.c.dna;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.Regulatory;
import jes.ioc.s.dna.RegulatoryService;
import jes.pub.model.TreeModel;
import jes.subsystem.s.DictionaryService;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class FromMsgController {
	
	@Autowired
    DictionaryService dictionaryService;
	
	@Autowired
	private RegulatoryService regulatoryService;

	
	@RequestMapping(value = "dnaFrom.do", params = { "f=DNA.0702" })
	public String gotoGridPage(ModelMap mm,@RequestParam("ssId")String ssId) {
		// A separate map, not mm, is the template's model. Only the merged script is placed into
		// mm, as jsContent.
		Map<String, Object> hm = new HashMap<String, Object>();
		hm.put("ssId", ssId);
		hm.put("customerTypeMap", dictionaryService.getDictMapFromCache("CUST_TYPE_CD"));
		mm.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/dna/dnaFrom.js", hm));
		return "nojsp4js";
	}
	
	/**
	 * The mapping needs both a node parameter and f=DNA.0702. ssId is required on every level of
	 * the tree.
	 */
	@RequestMapping(value = "getTableTree.ajax" ,params={"node","f=DNA.0702"})
	@ResponseBody
	public Object getTableTree(@RequestParam("node") String node,@RequestParam("ssId") String ssId) {	
		// The literal "root" selects the table level. Any other node value is treated as a table
		// name.
		if ("root".equals(node)){
			List<Map<String, Object>> list = regulatoryService.getTableInfo(ssId);
			TreeModel root = new TreeModel();
			// Each value is cast to String, so a column that came back as another type would throw
			// ClassCastException.
			for (Map<String, Object> ss:list){
				Regulatory tableNode=new Regulatory();
				// The id is the full TABLE_NAME, and that value returns as node when the user
				// expands this table.
				tableNode.setId((String)ss.get("TABLE_NAME"));
				String tableName = (String)ss.get("TABLE_NAME");
				// The first six characters are dropped for the display name; for example, a
				// ten-character name shows its last four. A name shorter than six characters
				// throws StringIndexOutOfBoundsException.
				tableNode.setName(tableName.substring(6, tableName.length()));//去掉表名前6位
				tableNode.setCnName((String)ss.get("TABLE_DESCRIPTION"));
				tableNode.setVersion((String)ss.get("VERSION_ID"));
				tableNode.setItUser((String)ss.get("IT_USER"));
				tableNode.setBusUser((String)ss.get("BUSS_USER"));
				tableNode.setIconCls("table-button");
				// Tables are not leaves, so the tree can expand them and ask for their columns.
				tableNode.setLeaf(false);
				root.addNode(tableNode, null);
			}
			return root;
		} else {
			List<Map<String, Object>> lists = regulatoryService.getColumnInfo(node,ssId);
			TreeModel root = new TreeModel();
			for (Map<String, Object> ss:lists){
				Regulatory columnNode=new Regulatory();
				// The column id joins table and field with a double underscore; for example, table
				// T1 and field AMT give T1__AMT, which keeps ids distinct across tables.
				columnNode.setId((String)ss.get("TABLE_NAME")+"__"+(String)ss.get("FIELD_NAME"));
				columnNode.setName((String)ss.get("FIELD_NAME"));
				columnNode.setCnName((String)ss.get("FIELD_DESCRIPTION"));
				columnNode.setVersion((String)ss.get("VERSION_ID"));
				columnNode.setFieldType((String)ss.get("FIELD_TYPE"));
				columnNode.setMaxLength((String)ss.get("MAX_LENGTH"));
				columnNode.setMinLength((String)ss.get("MIN_LENGTH"));
				columnNode.setMaxDigit((String)ss.get("MAX_DIGIT"));
				columnNode.setFieldIsNull((String)ss.get("FIELD_ISNULL"));
				columnNode.setDictItem((String)ss.get("DICT_ITEM"));
				columnNode.setTableFrom((String)ss.get("TABLE_FROM"));
				columnNode.setFieldFrom((String)ss.get("FIELD_FROM"));
				columnNode.setHandworkFlag((String)ss.get("HANDWORK_FLAG"));
				columnNode.setItUser((String)ss.get("IT_USER"));
				columnNode.setBusUser((String)ss.get("BUS_USER"));
				columnNode.setSupplyAbility((String) ss.get("SUPPLY_ABILITY"));
				columnNode.setFillMsg((String)ss.get("FILL_MSG"));
				// CHECK_RELATION is read as Object and converted with toString, so non-string
				// values are accepted. Null, or a value that StringUtil.isNullValue flags, becomes
				// "0".
				Object v = ss.get("CHECK_RELATION");
				if(v == null || StringUtil.isNullValue(v.toString())){
					v = "0";
				}
				columnNode.setCheckRelation(v.toString());
				columnNode.setFieldDesc("");
				columnNode.setIconCls("column-button");
				// Columns are leaves, so the tree sends no further node requests for them.
				columnNode.setLeaf(true);
				root.addNode(columnNode, null);
			}
			return root;
		}
	}

	@ResponseBody
	@RequestMapping(value="queryDict.ajax" ,params={"f=DNA.0702"})
	public Object queryDict(@RequestParam Map<String,String> conditionMap){
		// The service result is wrapped under the key "dict"; the full parameter map, f included,
		// is the query condition.
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("dict", regulatoryService.queryDict(conditionMap));
		return map;
	}
	
	@ResponseBody
	@RequestMapping(value="queryRelation.ajax" ,params={"f=DNA.0702"})
	public Object queryRelation(@RequestParam Map<String,String> conditionMap){
		HashMap<String,Object> map = new HashMap<String,Object>();
		// Same wrapping as queryDict, under the key "relation".
		map.put("relation", regulatoryService.queryRelation(conditionMap));
		return map;
	}

}
