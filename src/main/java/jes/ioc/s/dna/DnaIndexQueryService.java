/*
 * Serves the index query screens: it builds index trees grouped by subject, pages and counts
 * calculation results, and renders comparison charts. Trees combine subject dictionary entries
 * with rows of jes_index_info, linked by subject type and parent code. The chart path reads the
 * distinct values of one column, pivots the value column V0 into one SQL column per value, and
 * passes the rows to a template that produces the chart script. Result data lives in data_zb_data
 * unless the index names its own table.
 */
package jes.ioc.s.dna;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.dna.DnaIndexInfoMapper;
import jes.ioc.entity.dna.DnaIndexInfo;
import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.subsystem.s.DictionaryService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

/**
 * 指标查询 业务处理
 */
@Service
public class DnaIndexQueryService {

    @Autowired
    private DnaIndexInfoMapper dnaIndexInfoMapper;

    @Autowired
    private DictionaryService dictionaryService;

    /**
     * 按主题类型获取指标树，主题类型为空时返回全部
     * 
     * @param stype
     * @return
     */
    public TreeModel getIndexTree(String stype) {
        // A blank subject type falls back to the full tree with every subject.
        if (StringUtil.isBlank(stype)) {
            return getIndexTree();
        }
        TreeModel tree = new TreeModel();

        Map<String, Map<String, String>> dicts = dictionaryService.getDictMapFromCache("JES_INDEX_SUBJECT");
        Map<String, String> subject = dicts.get(stype);
        // An unknown subject type yields an empty tree with no root.
        if (null == subject) {
            return tree;
        }
        TreeNodeModel snode = new TreeNodeModel();
        snode.setExpanded(true);
        // The subject node uses the dictionary entry's value as both text and id, and the query
        // filters on that same value, so indexes without a parent hang under this node.
        String subjectType = subject.get("value");
        snode.setText(subjectType);
        snode.setId(subjectType);

        tree.addNode(snode, null);
        String sql = "SELECT INDEX_CODE,INDEX_NAME,SUBJECT_TYPE,DATA_PRECISION_FORMAT0,PARENT_CODE FROM jes_index_info where SUBJECT_TYPE=? ORDER BY INDEX_CODE";
        List<Map<String, Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, subjectType);
        for (Map<String, Object> map : list) {
            TreeNodeModel node = new TreeNodeModel();
            node.setExpanded(true);
            node.setText((String) map.get("INDEX_NAME"));
            node.setId((String) map.get("INDEX_CODE"));
            // DATA_PRECISION_FORMAT0 is carried on the node as its extra field.
            node.setOther((String) map.get("DATA_PRECISION_FORMAT0"));
            String pid = (String) map.get("PARENT_CODE");
            // Indexes with a blank parent code attach to the subject node through their subject
            // type; the others go under the index named by PARENT_CODE.
            if (StringUtil.isBlank(pid)) {
                pid = (String) map.get("SUBJECT_TYPE");
            }
            tree.addNode(node, pid);
        }
        return tree;
    }

    /**
     * 树形列表
     * 
     * @return
     */
    public TreeModel getIndexTree() {
        TreeModel tree = new TreeModel();
        List<Map<String, String>> dlist = dictionaryService.getDictListFromCache("JES_INDEX_SUBJECT");
        String pSql = "SELECT INDEX_CODE,INDEX_NAME,SUBJECT_TYPE,DATA_PRECISION_FORMAT0 " + "FROM jes_index_info "
                + "WHERE PARENT_CODE IS NULL OR PARENT_CODE = '' " + "ORDER BY INDEX_CODE";
        // Child indexes are listed only when they have a last execution date and no exception
        // info; top-level indexes are listed regardless.
        String subSql = "SELECT INDEX_CODE,INDEX_NAME,PARENT_CODE,DATA_PRECISION_FORMAT0 " + "FROM jes_index_info "
                + "WHERE PARENT_CODE IS NOT NULL AND LENGTH(PARENT_CODE) > 0 " + "AND LAST_EXCUTE_DATE IS NOT NULL "
                + "AND (EXCEPTION_INFO IS NULL OR EXCEPTION_INFO='') " + "ORDER BY INDEX_CODE";

        List<Map<String, Object>> pList = JdbcSupportDAO.getJdbcTemplate().queryForList(pSql);
        List<Map<String, Object>> subList = JdbcSupportDAO.getJdbcTemplate().queryForList(subSql);
        // Nodes are added in three passes: subjects as roots, then top-level indexes under the
        // node whose id is their SUBJECT_TYPE, then child indexes under their PARENT_CODE.
        for (Map<String, String> subject : dlist) {
            TreeNodeModel node = new TreeNodeModel();
            node.setExpanded(true);
            node.setText(subject.get("value"));
            node.setId(subject.get("value"));
            tree.addNode(node, null);
        }

        for (Map<String, Object> indexInfo : pList) {
            TreeNodeModel node = new TreeNodeModel();
            node.setExpanded(true);
            // String.valueOf turns a null column into the text null rather than leaving the field
            // empty.
            node.setText(String.valueOf(indexInfo.get("INDEX_NAME")));
            node.setId(String.valueOf(indexInfo.get("INDEX_CODE")));
            node.setOther(String.valueOf(indexInfo.get("DATA_PRECISION_FORMAT0")));
            tree.addNode(node, String.valueOf(indexInfo.get("SUBJECT_TYPE")));
        }

        for (Map<String, Object> indexInfo : subList) {
            TreeNodeModel node = new TreeNodeModel();
            node.setExpanded(true);
            node.setText(String.valueOf(indexInfo.get("INDEX_NAME")));
            node.setId(String.valueOf(indexInfo.get("INDEX_CODE")));
            node.setOther(String.valueOf(indexInfo.get("DATA_PRECISION_FORMAT0")));
            tree.addNode(node, String.valueOf(indexInfo.get("PARENT_CODE")));
        }
        return tree;
    }

    /**
     * 指标计算结果列表
     * 
     * @param start
     * @param limit
     * @param params
     * @return
     */
    public List<Map<String, String>> indexCalcResultList(int start, int limit, Map<String, String> params) {
        String tableName = "data_zb_data";
        // params is changed in place: tableName and the index filter key are added for the mapper
        // query.
        String indexId = params.get("indexId");
        DnaIndexInfo info = this.dnaIndexInfoMapper.selectById(indexId);
        // An index with no table name of its own reads from data_zb_data.
        if (StringUtil.isNotEmpty(info.getTableName())) {
            tableName = info.getTableName();
        }
        params.put("tableName", tableName);
        params.put("f.d.index_id:eq", indexId);
        // RowBounds applies start as the offset and limit as the maximum row count to the mapper
        // query.
        return this.dnaIndexInfoMapper.indexCalcResultList(new RowBounds(start, limit), params);
    }

    /**
     * 指标计算结果数量
     * 
     * @param params
     * @return
     */
    public int countIndexCalcResult(Map<String, String> params) {
        // Uses the same table choice and filter as indexCalcResultList, so the count matches the
        // paged list.
        String tableName = "data_zb_data";
        String indexId = params.get("indexId");
        DnaIndexInfo info = this.dnaIndexInfoMapper.selectById(indexId);
        if (StringUtil.isNotEmpty(info.getTableName())) {
            tableName = info.getTableName();
        }
        params.put("tableName", tableName);
        params.put("f.d.index_id:eq", indexId);
        return this.dnaIndexInfoMapper.countIndexCalcResult(params);
    }

    /**
     * 根据频度和数据日期获取上期数据日期
     * 
     * @param freq
     * @param dataDate
     * @return
     * 
     */
    public String getPreDataDate(String freq, String dataDate) {
        // Returns the data date of the period before dataDate at the given frequency.
        FrequenceType freType = FrequenceType.getTypeByString(freq);
        Frequence fre = Frequence.getInstance(dataDate, freType);
        return fre.prev().getDataDate();
    }

    /**
     * 对象间多个时间 比较
     * 
     * @param indexId
     * @param dataDate
     * @param objectIds
     * @return
     */
    public String compareObect(String indexId, String dataDate, String objectIds) {
        // One series per selected object id, with the index's distinct data dates along the x
        // axis.
        DnaIndexInfo info = this.dnaIndexInfoMapper.selectById(indexId);
        return getChartTemplate(info, dataDate, "OBJECT_ID", "DATA_DATE", "对象", objectIds);
    }

    /**
     * 同一个指标 本期 上期比较
     * 
     * @param indexId
     * @param dataDate
     * @return
     * 
     */
    public String compareDataDate(String indexId, String dataDate) {
        // dataDates becomes the current date, a comma and the previous period's date, so the chart
        // gets two series, one per date, with object ids along the x axis.
        String dataDates = dataDate + ",";
        DnaIndexInfo info = this.dnaIndexInfoMapper.selectById(indexId);
        dataDates += getPreDataDate(info.getFreq(), dataDate);
        return getChartTemplate(info, dataDate, "DATA_DATE", "OBJECT_ID", "本期上期", dataDates);
    }

    /**
     * 拼装图表模板
     * 
     * @param info
     * @param dataDate
     * @param colName
     * @param colName2
     * @param title
     * @param objectIds
     * @param plotLine
     * @return
     * 
     */
    public String getChartTemplate(DnaIndexInfo info, String dataDate, String colName, String colName2, String title,
            String objectIds,List<Map<String, Object>> plotLine) {
        String yAxisTitle = "";
        String tableName = getTableName(info);
        // The distinct values of colName2 become both the pivot columns and the x axis categories,
        // in ascending order.
        List<String> singleRowsList = getRows(tableName, colName2, info.getIndexCode());
        String selectCol = getCodition(singleRowsList, colName2);

        // Example with colName OBJECT_ID, colName2 DATA_DATE, pivot values D1 and D2, and
        // objectIds A,B: SELECT OBJECT_ID ,max(case DATA_DATE when ? then V0 else 0 end)
        // "D1",max(...) "D2" FROM table WHERE INDEX_ID = ? AND OBJECT_ID IN (?,?) GROUP BY
        // OBJECT_ID ORDER BY OBJECT_ID.
        String sql = "SELECT " + colName + " " + selectCol + " FROM " + tableName + " WHERE INDEX_ID = ? AND "
                + colName + " IN (" + analysis(objectIds) + ") GROUP BY " + colName + " ORDER BY " + colName;
        // Arguments must follow the placeholder order: first one per pivot value for the case
        // branches, then the index code, then each selected id.
        List<Object> args = new ArrayList<Object>();
        args.addAll(singleRowsList);
        args.add(info.getIndexCode());
        args.addAll(Arrays.asList(objectIds.split(",")));
        List<Map<String, Object>> datas = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, args.toArray());
        // The index's V0 field titles the y axis; it is blank when StringUtil treats it as a null
        // value.
        yAxisTitle = StringUtil.isNullValue(info.getV0()) ? "" : info.getV0();

        return getTemplate(datas, singleRowsList, colName, title + "对比", title, yAxisTitle,plotLine);
    }
    

    /**
     * 拼装图表模板
     * 
     * @param info
     * @param dataDate
     * @param colName
     * @param colName2
     * @param title
     * @param objectIds
     * @return
     * 
     */
    public String getChartTemplate(DnaIndexInfo info, String dataDate, String colName, String colName2, String title,
            String objectIds) {
        // Runs without plot lines, so the template receives null under plotLine.
        return getChartTemplate(info,dataDate,colName,colName2,title,objectIds,null);
    }

    /**
     * 组装图表数据并合并模板
     * 
     * @param datas
     * @param rows
     * @param name
     * @param title
     * @param xAxisTitle
     * @param yAxisTitle
     * @param plotLines
     * @return
     */
    private String getTemplate(List<Map<String, Object>> datas, List<String> rows, String name, String title, String xAxisTitle,
            String yAxisTitle, List<Map<String, Object>> plotLines) {
        Map<String, Object> map = new HashMap<String, Object>();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        // Each result row becomes one series named by its colName value. The series holds one
        // number per pivot value, read through the column alias that equals that value.
        for (Map<String, Object> data : datas) {
            Map<String, Object> subList = new HashMap<String, Object>();
            List<String> temp = new ArrayList<String>();
            for (String row : rows) {
                // Each pivot value goes to the chart as the number the column holds, written plainly
                // (10.000000 as 10, 10.500000 as 10.5).
                temp.add(new BigDecimal(String.valueOf(data.get(row))).stripTrailingZeros().toPlainString());
            }
            subList.put("name", data.get(name));
            subList.put("data", temp);
            list.add(subList);
        }
        // The template at vm/dna/indexCompare.js reads these keys, and the pivot values also serve
        // as the x axis categories.
        map.put("plotLine", plotLines);
        map.put("series", list);
        map.put("xAxis", rows);
        map.put("xAxisTitle", xAxisTitle);
        map.put("yAxisTitle", yAxisTitle);
        map.put("title", title);
        return TextTemplateUtil.mergingByClassPath("vm/dna/indexCompare.js", map);
    }

    /**
     * 为逗号分隔的多个选取生成参数占位符
     * 
     * @param objectIds
     * @return
     * 
     */
    private String analysis(String objectIds) {
        // Produces one ? per comma-separated part, e.g. A,B,C gives ?,?,?. A string with no comma
        // gives a single ?, and trailing empty parts are dropped by split, so A,B, gives ?,?.
        String[] objs = objectIds.split(",");
        StringBuffer objectId = new StringBuffer();
        for (String obj : objs) {
            objectId.append(",?");
        }
        if (objectId.length() > 0)
            return objectId.substring(1);
        else
            return "";
    }

    /**
     * 获取表名
     * 
     * @param info
     * @return
     * 
     */
    private String getTableName(DnaIndexInfo info) {
        String tableName = "data_zb_data";
        if (StringUtil.isNotEmpty(info.getTableName())) {
            tableName = info.getTableName();
        }
        return tableName;
    }

    /**
     * 获取指定字段的去重取值
     * 
     * @param tableName
     * @param col
     * @param indexId
     * @return
     * 
     */
    private List<String> getRows(String tableName, String col, String indexId) {
        // Values come back as strings in ascending order of col; they later serve both as case
        // parameters and as column aliases.
        String sql = "SELECT DISTINCT " + col + " FROM " + tableName + " WHERE INDEX_ID = ? ORDER BY " + col;
        return JdbcSupportDAO.getJdbcTemplate().queryForList(sql, String.class, indexId);
    }

    /**
     * 查询条件
     * 
     * @param rows
     * @param col
     * @return
     * 
     */
    private String getCodition(List<String> rows, String col) {
        StringBuffer condition = new StringBuffer();
        for (String row : rows) {
            // Each value gets a column that holds V0 when col equals the value and 0 otherwise,
            // taking the max per group. The alias is the value in double quotes with inner quotes
            // doubled, so getTemplate can look the column up by the value itself.
            condition.append(",max(case " + col + " when ? then V0 else 0 end) " + "\""
                    + String.valueOf(row).replace("\"", "\"\"") + "\"");
        }
        return condition.toString();
    }
    
    
    /**
     * 根据指标编号、对象编号、数据日期查询指标值，查询失败时返回"0"
     * @param indexCode
     * @param objectId
     * @param dataDate
     * @return
     * 
     */
    public String getIndexValueByBank(String indexCode, String objectId, String dataDate){
        // Only data_zb_data is read here, whatever table the index names.
        String sql = "select V0 from data_zb_data where INDEX_ID=? AND OBJECT_ID=? AND DATA_DATE=?";
        try {
            // queryForObject throws a DataAccessException subclass when no row or more than one
            // row matches, so both cases, like any other data access failure, return 0.
            return JdbcSupportDAO.getJdbcTemplate().queryForObject(sql, String.class, new Object[] { indexCode, objectId, dataDate });
        } catch (DataAccessException e) {
            return "0";
        }
    }
}
