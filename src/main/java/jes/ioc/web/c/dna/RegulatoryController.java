/*
 * Backs a page that browses a tree of tables and their columns for one ssId, plus two lookup
 * calls, all mapped only when f=DNA.0701 is present. The page handler merges a script template
 * with the ssId and a cached customer-type dictionary. getTableTree is called with node "root" to
 * list tables, and with any other value to list the columns of that table. Each service row is
 * copied field by field into a Regulatory node inside a TreeModel. queryDict and queryRelation
 * pass every request parameter to the service and wrap the reply under a single key.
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
public class RegulatoryController {
  @Autowired
  private RegulatoryService regulatoryService;
  @Autowired
  DictionaryService dictionaryService;

  @RequestMapping(params = { "f=DNA.0701" }, value = { "dnafill.do" })
  public String gotoGridPage(ModelMap mm, @RequestParam("ssId") String ssId) {
      Map<String, Object> hm = new HashMap<String, Object>();
      hm.put("ssId", ssId);
    // The customer type map comes from the dictionary cache under the code CUST_TYPE_CD rather
    // than from a fresh query.
    hm.put("customerTypeMap", dictionaryService.getDictMapFromCache("CUST_TYPE_CD"));
    mm.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/dna/regulatory.js", hm));
    return "nojsp4js";
  }

  /**
   * Both node and f must be present in the request for this mapping to match.
   */
  @RequestMapping(value={"getTableTree.ajax"},params={"node","f=DNA.0701"})
  @ResponseBody
  public Object getTableTree(@RequestParam("node") String node,@RequestParam("ssId") String ssId) {
      // Any node value other than "root" is treated as a table name and passed to getColumnInfo
      // along with ssId.
      if ("root".equals(node)) {
          List<Map<String, Object>> list = regulatoryService.getTableInfo(ssId);
          TreeModel root = new TreeModel();
          for (Map<String, Object> ss : list) {
              Regulatory node2 = new Regulatory();
              // Id and name both hold the table name, so a table node's id is the value its column
              // lookup is keyed on.
              node2.setId((String) ss.get("TABLE_NAME"));
              node2.setName((String) ss.get("TABLE_NAME"));
              node2.setCnName((String) ss.get("TABLE_DESCRIPTION"));
              node2.setVersion((String) ss.get("VERSION_ID"));
              node2.setItUser((String) ss.get("IT_USER"));
              node2.setBusUser((String) ss.get("BUSS_USER"));
              node2.setIconCls("table-button");
              // Table nodes are marked non-leaf so they can be expanded to load their columns.
              node2.setLeaf(false);
              root.addNode(node2, null);
          }
          return root;
      } else {
          List<Map<String, Object>> lists = regulatoryService.getColumnInfo(node,ssId);
          TreeModel root = new TreeModel();
          for (Map<String, Object> ss : lists) {
              Regulatory node1 = new Regulatory();
              // Joining table and field with "__" keeps column ids unique across tables; for
              // example, table T1 and field F1 give "T1__F1".
              node1.setId((String) ss.get("TABLE_NAME") + "__" + (String) ss.get("FIELD_NAME"));
              node1.setName((String) ss.get("FIELD_NAME"));
              node1.setCnName((String) ss.get("FIELD_DESCRIPTION"));
              node1.setVersion((String) ss.get("VERSION_ID"));
              node1.setFieldType((String) ss.get("FIELD_TYPE"));
              node1.setMaxLength((String) ss.get("MAX_LENGTH"));
              node1.setMinLength((String) ss.get("MIN_LENGTH"));
              node1.setMaxDigit((String) ss.get("MAX_DIGIT"));
              node1.setFieldIsNull((String) ss.get("FIELD_ISNULL"));
              node1.setDictItem((String) ss.get("DICT_ITEM"));
              String tableFrom = (String) ss.get("TABLE_FROM");
              // A non-blank value loses its first six characters, so a ten-character value keeps
              // its last four; a blank value is stored unchanged.
              node1.setTableFrom(StringUtil.isNotBlank(tableFrom) ? tableFrom.substring(6, tableFrom.length()) : tableFrom);
              node1.setFieldFrom((String) ss.get("FIELD_FROM"));
              node1.setHandworkFlag((String) ss.get("HANDWORK_FLAG"));
              node1.setItUser((String) ss.get("IT_USER"));
              node1.setBusUser((String) ss.get("BUS_USER"));
              node1.setSupplyAbility((String) ss.get("SUPPLY_ABILITY"));
              node1.setFillMsg((String) ss.get("FILL_MSG"));
              Object v = ss.get("CHECK_RELATION");
              // A missing or null-valued relation flag is normalised to "0", so the client always
              // receives a string.
              if (v == null || StringUtil.isNullValue(v.toString())) {
                v = "0";
              }
              node1.setCheckRelation(v.toString());
              node1.setFieldDesc("");
              node1.setIconCls("column-button");
              node1.setLeaf(true);
              root.addNode(node1, null);
          }
          return root;
      }

  }


  /**
   * 取数逻辑
   * @param conditionMap
   * @return
   */
  @ResponseBody
  @RequestMapping(value={"queryDict.ajax"},params={"f=DNA.0701"})
  public Object queryDict(@RequestParam Map<String, String> conditionMap) {
      // The service result is placed under "dict" so the client reads a single named property.
      HashMap<String, Object> map = new HashMap<String, Object>();
      map.put("dict", regulatoryService.queryDict(conditionMap));
      return map;
  }

  /**
   * 检核关联
   * @param conditionMap
   * @return
   */
  @ResponseBody
  @RequestMapping(value={"queryRelation.ajax"},params={"f=DNA.0701"})
  public Object queryRelation(@RequestParam Map<String, String> conditionMap) {
      HashMap<String, Object> map = new HashMap<String, Object>();
      // Same wrapping as queryDict, but under the key "relation".
      map.put("relation", regulatoryService.queryRelation(conditionMap));
      return map;
  }
}
