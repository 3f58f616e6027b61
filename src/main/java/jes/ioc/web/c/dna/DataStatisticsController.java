/*
 * Gathers table and field statistics for one subsystem id from DataStatisticsService and merges
 * them into a JavaScript chart template. It returns a view that renders that script, with a CSS
 * template placed before the content.
 */
package jes.ioc.web.c.dna;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.s.dna.DataStatisticsService;
import jes.tools.EasyMap;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 数据统计UI
 */
@Controller
public class DataStatisticsController {

    @Autowired
    private DataStatisticsService dataStatisticsService;

    @RequestMapping(value ="dataStatistics.do",params="f=DNA.9527")
    public String dataModelTableManager(ModelMap mm,@RequestParam("ssId")String ssId){
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("tableCount", dataStatisticsService.getTableCount(ssId));
        // The total field count is fetched once because getDictFields also needs it to derive the
        // non-dictionary share.
        Integer fieldCount = dataStatisticsService.getFieldCount(ssId);
        map.put("fieldCount", fieldCount);
        map.put("handWorkFieldCount", dataStatisticsService.getHandWorkFieldCount(ssId));
        map.put("fieldIsNullCount", dataStatisticsService.getFieldIsNullCount(ssId));
        map.put("fieldSupplyAbilitys", dataStatisticsService.getFieldSupplyAbilityCount(ssId));
        map.put("dictFields",getDictFields(ssId, fieldCount));
        map.put("fieldTypes", dataStatisticsService.getFieldTypeCount(ssId));
        map.put("fieldBusUsers", dataStatisticsService.getFieldBusUserCount(ssId));
        // The CSS template is merged without data; only the JS template receives the statistics
        // map, under the keys set above.
        mm.put("before_content",TextTemplateUtil.mergingByClassPath("vm/dna/dataStatistics.css"));
        mm.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/dna/dataStatistics.js",map));
        return "nojsp4jsWithEcharts";
    }
    
    //获取字典数据
    private List<Map<String, Object>> getDictFields(String ssId, Integer fieldCount){
        // Builds two name/value pairs for a chart: dictionary fields, and the rest as total minus
        // dictionary fields; e.g. 120 fields with 45 dictionary fields gives 45 and 75.
        Integer dictFieldCount = dataStatisticsService.getDictFieldCount(ssId);
        List<Map<String, Object>> dictFields = new ArrayList<Map<String, Object>>();
        dictFields.add(new EasyMap().putValue("name", "字典项").putValue("value", dictFieldCount));
        dictFields.add(new EasyMap().putValue("name", "非字典项").putValue("value", fieldCount-dictFieldCount));
        return dictFields;
    }
    
}
