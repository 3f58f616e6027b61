/*
 * Serves the metadata maintenance page and its ajax calls, each mapped only when the request
 * carries f=DNA.0506. The page handler renders a script template seeded with a fixed list of
 * metadata type options. The list, add, update and delete handlers each pass the bound
 * DnaIndexMeta or the query parameters to MetadataInfoService and wrap the outcome for the client.
 * Add first looks the record up and delete first asks the service whether the record may be
 * removed, so neither writes when its check fails.
 */
package jes.ioc.web.c.dna;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexMeta;
import jes.ioc.s.dna.MetadataInfoService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 元数据信息维护
 */
@Controller
public class MetadataInfoController {

  @Autowired
  private MetadataInfoService metadataInfoService;

  /**
   * 页面显示
   * 
   * @param mm
   * @return
   */
  @RequestMapping(params = { "f=DNA.0506" }, value = { "metadataInfo.do" })
  public String metadataInfo(ModelMap mm) {
    Map<String, Object> map = new HashMap<String, Object>();
    // The option list is serialised to JSON so the template can embed it directly as script data
    // under the name metaType.
    map.put("metaType", StringUtil.jsonFromObject(initMetaType()));

    // The merged script text goes into the model as jsContent, and the shared nojsp4js view emits
    // it.
    mm.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/dna/index/metadataInfo.js", map));
    return "nojsp4js";

  }

  /**
   *
   * 元数据列表
   * 
   * @param start
   *          起始记录数
   * @param limit
   *          分页记录数
   * @param params
   *          查询条件
   * @return
   */
  @ResponseBody
  @RequestMapping(value = { "getMetaList.ajax" }, params = { "f=DNA.0506" })
  public Map<String, Object> getList(@RequestParam("start") int start, @RequestParam("limit") int limit,
      @RequestParam Map<String, String> params) {
    Map<String, Object> result = new HashMap<String, Object>();

    List<DnaIndexMeta> metas = metadataInfoService.getMetaList(start, limit, params);
    // The count uses the same filter parameters but no paging, so total covers every match. For
    // example, with start=20 and limit=10 the list holds at most ten rows while total can be far
    // larger.
    int count = metadataInfoService.countMeta(params);
    result.put("metas", metas);
    result.put("total", count);
    return result;
  }

  /**
   * 删除
   * 
   * @param meta
   * @return
   */
  @ResponseBody
  @RequestMapping(value = { "deleteMeta.ajax" }, params = { "f=DNA.0506" })
  public EasyResult4FormSubmit deleteMeta(DnaIndexMeta meta) {
    // 判断是否可以删除
    boolean f = metadataInfoService.isDeleteMeta(meta);
    if (!f) {
      // The refusal message starts with the submitted metaType, and nothing is deleted on this
      // path.
      return new EasyResult4FormSubmit(false, meta.getMetaType() + "已与指标关联，不可删除！");
    }
    int result = metadataInfoService.deleteMeta(meta);
    // Any positive affected-row count counts as success; zero gives the failure message.
    return result > 0 ? new EasyResult4FormSubmit(true, "删除成功") : new EasyResult4FormSubmit(false, "删除失败");
  }

  /**
   * 修改
   * 
   * @param meta
   * @return
   */
  @ResponseBody
  @RequestMapping(value = { "updateMeta.ajax" }, params = { "f=DNA.0506" })
  public EasyResult4FormSubmit updateMeta(DnaIndexMeta meta) {
    int result = metadataInfoService.updataMeta(meta);
    return result > 0 ? new EasyResult4FormSubmit(true, "修改成功") : new EasyResult4FormSubmit(false, "修改失败");

  }

  /**
   * 添加
   * 
   * @param meta
   * @return
   */
  @ResponseBody
  @RequestMapping(value = { "addMeta.ajax" }, params = { "f=DNA.0506" })
  public EasyResult4FormSubmit addeMeta(DnaIndexMeta meta) {
    // 判断是否已存在
    DnaIndexMeta temp = metadataInfoService.selectMetaById(meta);
    // A non-null lookup result means the record already exists, so the insert is skipped and the
    // message echoes the submitted type and object name.
    if (null != temp) {
      return new EasyResult4FormSubmit(false, "数据类型:" + meta.getMetaType() + ",元数据对象名:" + meta.getObjectName() + "已存在！");
    }
    int result = metadataInfoService.addMeta(meta);
    return result > 0 ? new EasyResult4FormSubmit(true, "添加成功") : new EasyResult4FormSubmit(false, "添加失败");
  }

  /**
   * 元数据类型 页面加载
   * 
   * @return
   */
  private List<Map<String, String>> initMetaType() {
    List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    Map<String, String> map = new HashMap<String, String>();
    map.put("key", "");
    map.put("value", "请选择");

    Map<String, String> map1 = new HashMap<String, String>();
    map1.put("key", "OBJECT_ID");
    map1.put("value", "对象");

    Map<String, String> map2 = new HashMap<String, String>();
    map2.put("key", "DATA_ATTIBUTE");
    map2.put("value", "数据属性");

    Map<String, String> map3 = new HashMap<String, String>();
    map3.put("key", "BUS_TYPE");
    map3.put("value", "业务线");

    list.add(map1);
    list.add(map2);
    list.add(map3);
    // The placeholder with an empty key is inserted at index 0 after the three types are added,
    // giving the order "", OBJECT_ID, DATA_ATTIBUTE, BUS_TYPE.
    list.add(0, map);
    return list;
  }

}
