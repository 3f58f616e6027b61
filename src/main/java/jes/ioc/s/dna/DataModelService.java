/*
 * Keeps a catalogue of table and field metadata, grouped by version. Paged queries turn dictionary
 * codes into display labels. A navigation tree groups table names by the text before their first
 * underscore. The field lists of one table in two versions are compared, either as row maps for a
 * grid or as a plain-text report sent as a download. Field metadata is exported to an Excel
 * workbook with one sheet per table; the workbook is written to a temporary export folder and then
 * streamed to the HTTP response, alone or zipped. The service shares that folder and per-login
 * session attributes that cache the table list and the version id.
 */
package jes.ioc.s.dna;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.dao.dna.DnaDataDictionaryMapper;
import jes.ioc.dao.dna.DnaFieldInfoMapper;
import jes.ioc.dao.dna.DnaFileExMapper;
import jes.ioc.dao.dna.DnaTableIndexMapper;
import jes.ioc.dao.dna.DnaTableInfoMapper;
import jes.ioc.dao.dna.DnaTableVersionMapper;
import jes.ioc.entity.dna.DnaDataDictionary;
import jes.ioc.entity.dna.DnaFieldInfoKey;
import jes.ioc.entity.dna.DnaFieldInfoWithBLOBs;
import jes.ioc.entity.dna.DnaTableInfoKey;
import jes.ioc.entity.dna.DnaTableInfoWithBLOBs;
import jes.ioc.entity.dna.DnaTableVersion;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.DictionaryService;
import jes.tools.EasyMap;
import jes.utils.DateUtil;
import jes.utils.FileUtil;
import jes.utils.IOUtil;
import jes.utils.StringUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class DataModelService {
    private static final Logger logger = Logger.getLogger(DataModelService.class);
    /**
     * Ends with a separator so a bare file name can be appended directly; writeWorkbook, export
     * and writeZipEntry all build their paths from this one folder.
     */
    private static final String EXPORT_PATH_NAME = FileUtil.TEMP_PATH_NAME + File.separator + "export" + File.separator;

    @Autowired
    private DnaTableInfoMapper dnaTableInfoMapper;
    @Autowired
    private DnaTableVersionMapper dnaTableVersionMapper;
    @Autowired
    private DnaTableIndexMapper dnaTableIndexMapper;
    @Autowired
    private DnaFieldInfoMapper dnaFieldInfoMapper;
    @Autowired
    private DnaFileExMapper dnaFileExMapper;
    /**
     * Only getDictionaryByTypeId and dictItemData read dictionaries through this mapper; the other
     * dictionary lookups read the DictionaryService cache instead.
     */
    @Autowired
    private DnaDataDictionaryMapper dataDictionaryMapper;

    static {
        // Runs once when the class loads. File.mkdir creates only the last folder level, so if the
        // temp parent does not exist nothing is created and later writes fail inside
        // writeWorkbook's catch.
        File file = new File(EXPORT_PATH_NAME);
        if (!file.exists()) {
            file.mkdir();
        }
    }

    /**
     * RowBounds takes start as a row offset and limit as a row count. The three dictionaries are
     * loaded once per call rather than once per row, and a code with no dictionary entry leaves
     * its label null because Map.get returns null.
     */
    public List<DnaTableInfoWithBLOBs> getTableInfoList(int start, int limit, Map<String, String> param) {
        List<DnaTableInfoWithBLOBs> dataList = dnaTableInfoMapper.getTableInfoList(new RowBounds(start, limit), param);
        Map<String, String> map1 = getDictMap("DNA_TABLE_LEVEL");
        Map<String, String> map2 = getDictMap("DNA_STORAGE_FREQ");
        Map<String, String> map3 = getDictMap("DNA_SUPP_ABILITY");
        for (DnaTableInfoWithBLOBs obj : dataList) {
            obj.setTableLayerCN(map1.get(obj.getTableLayer()));
            obj.setStorageFreqCN(map2.get(obj.getStorageFreq()));
            obj.setSupplyAbilityCN(map3.get(obj.getSupplyAbility()));
        }

        return dataList;
    }

    /**
     * Takes the same filter map as the paged query so that the total matches the pages.
     */
    public int getTableInfoListCount(Map<String, String> param) {
        return dnaTableInfoMapper.getTableInfoListCount(param);
    }

    /**
     * 通过字典类型获取字典数据
     *
     * @param type
     * @return
     */
    public List<Map<String, String>> getDictList(String type) {
        // The cached list is wrapped read-only, so it is copied into an ArrayList before the
        // empty-key "请选择" entry goes in front. For example, cache [{A,x}] gives [{"",请选择},{A,x}],
        // and the cache itself is not changed.
        List<Map<String, String>> data = getDictListNoDef(type);
        List<Map<String, String>> dict = new ArrayList<Map<String, String>>(
                data);
        dict.add(0, new EasyMap().putValue("key", "").putValue("value", "请选择"));
        return dict;
    }

    /**
     * 通过字典类型获取字典数据(不包含默认值)
     *
     * @param type
     * @return
     */
    public List<Map<String, String>> getDictListNoDef(String type) {
        // The view blocks adding or removing entries through the returned list, but the element
        // maps are still the cached objects. Collections.unmodifiableList throws
        // NullPointerException if the cache returns null.
        List<Map<String, String>> data = Collections
                .unmodifiableList(DictionaryService.getInstance()
                        .getDictListFromCache(type));
        return data;
    }

    /**
     * 通过字典类型转换 key:value
     *
     * @param type
     * @return
     */
    public Map<String, String> getDictMap(String type) {
        List<Map<String, String>> data = Collections
                .unmodifiableList(DictionaryService.getInstance()
                        .getDictListFromCache(type));
        // LinkedHashMap keeps the dictionary's order for drop-downs. If a key repeats, the later
        // value replaces the earlier one but the key keeps the position where it was first
        // inserted.
        Map<String, String> dict = new LinkedHashMap<String, String>();
        for (Map<String, String> mm : data) {
            dict.put(mm.get("key"), mm.get("value"));
        }
        return dict;
    }

    /**
     * 通过字典类型获取checkBox组选择项
     *
     * @param dict_type boxLabel:显示值 inputValue:值
     * @return
     */
    public List<Map<String, Object>> getGroupInfo(String dict_type, String name) {
        List<Map<String, String>> data = getDictListNoDef(dict_type);
        return getGroupInfo(data, name);
    }

    /**
     * 指标来源系统
     *
     * @return boxLabel:显示值 inputValue:值
     */
    public List<Map<String, Object>> getCheckBoxSsid() {
        List<Map<String, String>> data = getDictListNoDef("DNA_CHECKBOX_SSID");
        return getGroupInfo(data, "ssId");
    }


    /**
     * 通过字典数据获取checkBox组选择项
     *
     * @param data 字典数据
     * @param name checkBox名称
     * @return boxLabel:显示值 inputValue:值
     */
    public List<Map<String, Object>> getGroupInfo(List<Map<String, String>> data, String name) {
        // Builds one checkbox descriptor per dictionary entry: the entry's value becomes boxLabel,
        // its key becomes inputValue, and every item gets the same name. Empty data gives an empty
        // list.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, String> mm : data) {
            String ssId = mm.get("key");
            String ssName = mm.get("value");
            LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("boxLabel", ssName);
            map.put("name", name);
            map.put("inputValue", ssId);
            list.add(map);
        }
        return list;
    }

    /**
     * Answers "y" when no row has this key and "n" when one does. Both answers carry the success
     * flag true, so callers must read the message and not the flag.
     */
    public Object existsTableInfo(DnaTableInfoKey record) {
        DnaTableInfoWithBLOBs obj = dnaTableInfoMapper.selectByPrimaryKey(record);
        if (obj == null) {
            return new EasyResult4FormSubmit(true, "y");
        }
        return new EasyResult4FormSubmit(true, "n");
    }


    /**
     * On a miss it returns a blank record with only the current version id set, so a new-table
     * form opens already tied to the current version.
     */
    public DnaTableInfoWithBLOBs getTableInfo(DnaTableInfoKey record) {
        DnaTableInfoWithBLOBs obj = dnaTableInfoMapper.selectByPrimaryKey(record);
        if (obj == null) {
            obj = new DnaTableInfoWithBLOBs();
            obj.setVersionId(getCurrentVersionId());
        }
        return obj;
    }


    /**
     * Upsert by primary key. A new row is stamped with status "0" before insert. An existing row
     * is overwritten in full, BLOB columns included, and takes whatever status the submitted
     * record carries. The lookup and the write are separate mapper calls.
     */
    public Object updateTableInfo(DnaTableInfoWithBLOBs record) {
        DnaTableInfoWithBLOBs obj = dnaTableInfoMapper.selectByPrimaryKey(record);
        if (obj == null) {
            record.setStatus("0");
            dnaTableInfoMapper.insert(record);
        } else {
            dnaTableInfoMapper.updateByPrimaryKeyWithBLOBs(record);
        }
        return new EasyResult4FormSubmit(true, "操作成功");
    }

    /**
     * Reports success whether or not a row was actually deleted.
     */
    public Object deleteTableInfo(DnaTableInfoKey record) {
        dnaTableInfoMapper.deleteByPrimaryKey(record);
        return new EasyResult4FormSubmit(true, "操作成功");
    }

    /**
     * When the caller gives no version filter, the current version id is written back into the
     * caller's own param map, so later use of that map sees it. The id is the toString of the
     * version value; a default of 1d therefore reads "1.0".
     */
    public Object getTableTree(Map<String, String> param) {
        List<Map<String, String>> list = null;
        Map<String, String> map = new HashMap<String, String>();
        String versionId = param.get("f.I.VERSION_ID:eq");
        if (StringUtil.isBlank(versionId)) {
            versionId = getVersion().getVersionId().toString();
            param.put("f.I.VERSION_ID:eq", versionId);
        }
        // Each returned row carries TABLE_NAME and TABLE_DESCRIPTION. If a name repeats, the last
        // description read replaces the earlier one in the map.
        list = dnaTableInfoMapper.getTableNameMap(param);

        //处理树节点
        for (Map<String, String> mm : list) {
            String tableName = mm.get("TABLE_NAME");
            String tableDes = mm.get("TABLE_DESCRIPTION");
            map.put(tableName, tableDes);
        }
        // The root node's id and text both carry the version, for example "数据模型[3]" for version 3.
        return initTreeData(versionId, "数据模型[" + versionId + "]", getExistsTableData(param, map));
    }

    /**
     * 数据搜索
     *
     * @param param
     * @param map
     * @return
     */
    public Map<String, String> getExistsTableData(Map<String, String> param,
                                                  Map<String, String> map) {
        // The like-filter is applied here in memory and not only in SQL. Names are lowercased
        // before matching and stored lowercased in the result, but the search term is not, so only
        // a lowercase term can match a name; descriptions are matched as stored. For example, term
        // "cust" keeps BDM_CUST under the key "bdm_cust". A blank term returns the input map
        // itself.
        String tableName = param.get("f.I.TABLE_NAME:like");
        if (StringUtil.isNotBlank(tableName)) {
            Map<String, String> data = new HashMap<String, String>();
            if (null != map && map.size() > 0) {
                for (String tab : map.keySet()) {
                    String value = map.get(tab);
                    tab = tab.toLowerCase();
                    if (tab.indexOf(tableName) > -1 || (value != null && value.indexOf(tableName) > -1)) {
                        data.put(tab, value);
                    }
                }
            }
            return data;
        }
        return map;
    }


    public TreeModel initTreeData(String id, String text, Map<String, String> map) {
        List<String> tableNames = new ArrayList<String>();
        // The layer prefixes come from configuration, with defaults "bdm" and "pdm". getTablePre
        // reads the same keys, so both agree on which prefixes count as layers.
        String basePrefix = JesConfig.getConfigValue("DAMP.BASE_TABLE_PREFIX", "bdm");
        String summaryPrefix = JesConfig.getConfigValue("DAMP.SUMMARY_TABLE_PREFIX", "pdm");
        //收集小写表名
        for (String tableName : map.keySet()) {
            tableNames.add(tableName.toLowerCase());
        }
        TreeModel result = new TreeModel();
        TreeNodeModel node = new TreeNodeModel();
        node.setId(id);
        node.setText(text);
        // The root gets the empty string as its parent id. The layer nodes and the per-prefix
        // nodes added below all hang directly under the root.
        result.addNode(node, "");

        //添加基础层
        TreeNodeModel bdmNode = new TreeNodeModel();
        bdmNode.setId(basePrefix);
        bdmNode.setText("基础层");
        result.addNode(bdmNode, id);

        //添加汇总层
        TreeNodeModel admNode = new TreeNodeModel();
        admNode.setId(summaryPrefix);
        admNode.setText("汇总层");
        result.addNode(admNode, id);

        //系统树目录
        List<String> tablePreList = getTablePre(tableNames);
        for (String pre : tablePreList) {
            TreeNodeModel sysNode = new TreeNodeModel();
            sysNode.setId(pre);
            sysNode.setText(pre);
            result.addNode(sysNode, id);
        }
        String pre;
        for (String tableName : map.keySet()) {
            String value = map.get(tableName);
            // A name made only of underscores splits into an empty array, and the length guard
            // skips it. A name with no underscore yields one element, the whole name, which then
            // serves as its own prefix.
            String[] tempArr = tableName.toLowerCase().split("_");
            if (tempArr.length > 0) {
                // With a null description the node text is the bare table name. Otherwise it reads
                // like "客户[bdm_cust]". Either way the node id keeps the table name's original
                // case.
                if (value == null) {
                    pre = tempArr[0];
                    TreeNodeModel node1 = new TreeNodeModel();
                    node1.setId(tableName);
                    node1.setText(tableName);
                    // The ternary works out to pre in every case. The parent is a layer node when
                    // pre equals a configured prefix, and otherwise the system node getTablePre
                    // added for that prefix.
                    result.addNode(node1, ("bdm".equals(pre) ? "bdm" : "pdm".equals(pre) ? "pdm" : pre));
                } else {
                    pre = tempArr[0];
                    TreeNodeModel node1 = new TreeNodeModel();
                    node1.setId(tableName);
                    node1.setText(value + "[" + tableName + "]");
                    result.addNode(node1, ("bdm".equals(pre) ? "bdm" : "pdm".equals(pre) ? "pdm" : pre));
                }
            }
        }
        return result;
    }


    /**
     * Takes the text before the first underscore of each name, drops the two configured layer
     * prefixes, removes duplicates with a linear contains check and sorts in natural String order.
     * For example, [bdm_a, crm_y, crm_x, erp_z] gives [crm, erp].
     */
    public List<String> getTablePre(List<String> tableNames) {
        String basePrefix = JesConfig.getConfigValue("DAMP.BASE_TABLE_PREFIX", "bdm");
        String summaryPrefix = JesConfig.getConfigValue("DAMP.SUMMARY_TABLE_PREFIX", "pdm");
        List<String> tablePreNames = new ArrayList<String>();
        for (String mp : tableNames) {
            String[] split = mp.split("_");
            String tablePreName = split[0];
            if (!basePrefix.equals(tablePreName) && !summaryPrefix.equals(tablePreName) && !tablePreNames.contains(tablePreName)) {
                tablePreNames.add(tablePreName);
            }
        }
        Collections.sort(tablePreNames);
        return tablePreNames;
    }


    /**
     * Same RowBounds paging as the table list, with no label lookups added.
     */
    public List<DnaTableVersion> getVersionList(int start, int limit, Map<String, String> param) {
        List<DnaTableVersion> dataList = dnaTableVersionMapper.getVersionList(new RowBounds(start, limit), param);
        return dataList;
    }

    public int getVersionListCount(Map<String, String> param) {
        return dnaTableVersionMapper.getVersionListCount(param);
    }


    /**
     * 获取所有版本号数据
     *
     * @return
     */
    public List<DnaTableVersion> getVersionListData() {
        // Passes an empty EasyMap so the mapper applies no filter. A null result becomes an empty
        // list, so callers can iterate without a check.
        List<DnaTableVersion> dataList = dnaTableVersionMapper.getVersionListData(new EasyMap());
        if (null == dataList) {
            dataList = new ArrayList<DnaTableVersion>();
        }
        return dataList;
    }


    public List<DnaFieldInfoWithBLOBs> getFieldByParamData(Map<String, String> param) {
        List<DnaFieldInfoWithBLOBs> dataList = dnaFieldInfoMapper.getFieldByParamData(param);
        Map<String, String> map = getDictMap("DNA_FLAG");
        for (DnaFieldInfoWithBLOBs obj : dataList) {
            // Builds the display type through getfieldTypeAll, for example VARCHAR2 with length 50
            // gives "VARCHAR2(50)".
            obj.setFieldTypeAll(getfieldTypeAll(obj.getFieldType(), obj.getMaxLength(), obj.getMaxDigit()));
            // The trimmed nullability value replaces the stored one on the returned object.
            obj.setFieldIsnull(StringUtil.trim(obj.getFieldIsnull()));
            obj.setHandworkFlagCN(map.get(obj.getHandworkFlag()));
        }
        return dataList;
    }

    /**
     * The paged twin of getFieldByParamData, with the same per-row enrichment.
     */
    public List<DnaFieldInfoWithBLOBs> getFieldByParam(int start, int limit, Map<String, String> param) {
        List<DnaFieldInfoWithBLOBs> dataList = dnaFieldInfoMapper.getFieldByParam(new RowBounds(start, limit), param);
        Map<String, String> map = getDictMap("DNA_FLAG");
        for (DnaFieldInfoWithBLOBs obj : dataList) {
            obj.setFieldTypeAll(getfieldTypeAll(obj.getFieldType(), obj.getMaxLength(), obj.getMaxDigit()));
            obj.setFieldIsnull(StringUtil.trim(obj.getFieldIsnull()));
            obj.setHandworkFlagCN(map.get(obj.getHandworkFlag()));
        }
        return dataList;
    }

    public int getFieldByParamCount(Map<String, String> param) {
        return dnaFieldInfoMapper.getFieldByParamCount(param);
    }

    /**
     * 获取下一个版本
     *
     * @return
     */
    public synchronized DnaTableVersion getNextVersion() {
        // synchronized on the service bean, so calls from this JVM take turns. A null row or a
        // blank id falls back to a new version object with id 1.
        DnaTableVersion obj = dnaTableVersionMapper.getNextVersion();
        if (obj == null || StringUtil.isBlank(StringUtil.trim(obj.getVersionId()))) {
            obj = new DnaTableVersion();
            obj.setVersionId(1d);
        }
        return obj;
    }

    /**
     * 获取当前版本
     *
     * @return
     */
    public synchronized DnaTableVersion getVersion() {
        // Same fallback as getNextVersion, but reads the current version instead of the next one.
        DnaTableVersion obj = dnaTableVersionMapper.getCurrentVersion();
        if (obj == null || StringUtil.isBlank(StringUtil.trim(obj.getVersionId()))) {
            obj = new DnaTableVersion();
            obj.setVersionId(1d);
        }
        return obj;
    }

    /**
     * 获取当前版本
     *
     * @return
     */
    public synchronized String getCurrentVersionId() {
        // String form of the current version with the literal "1" as fallback; getTableInfo uses
        // it to stamp new records.
        String versionId = null;
        DnaTableVersion obj = dnaTableVersionMapper.getCurrentVersion();
        if (obj == null || StringUtil.isBlank(StringUtil.trim(obj.getVersionId()))) {
            versionId = "1";
        } else {
            versionId = StringUtil.trim(obj.getVersionId());
        }
        return versionId;
    }


    /**
     * 版本比较中显示 内容展示
     *
     * @param param
     * @return
     */
    public List<HashMap<String, String>> compareVersionInfo(Map<String, String> param) {
        String versionId1 = param.get("versionId1");
        String versionId2 = param.get("versionId2");
        // Orders the two ids so that versionId1 is always the lower one, the old version, and
        // versionId2 the newer one. Ids are written from a Double ("2.0"), so they are parsed as
        // one; non-numeric ids throw NumberFormatException.
        if (Double.parseDouble(versionId1) > Double.parseDouble(versionId2)) {
            String temp = versionId1;
            versionId1 = versionId2;
            versionId2 = temp;
        }
        String tableName = param.get("tableName");
        // Both queries use the same table name and differ only in version id, so each list holds
        // one version's fields for that table.
        List<DnaFieldInfoWithBLOBs> vlist1 = this.dnaFieldInfoMapper.getDnaFieldInfoObj(new EasyMap().
                putValue("f.I.VERSION_ID:eq", versionId1).
                putValue("f.I.TABLE_NAME:eq", tableName));
        List<DnaFieldInfoWithBLOBs> vlist2 = this.dnaFieldInfoMapper.getDnaFieldInfoObj(new EasyMap().
                putValue("f.I.VERSION_ID:eq", versionId2).
                putValue("f.I.TABLE_NAME:eq", tableName));
        List<HashMap<String, String>> list = getDiffField(vlist1, vlist2, tableName, versionId1, versionId2);
        return list;
    }

    /**
     * 版本比较中显示 内容展示
     *
     * @param vlist1
     * @param vlist2
     * @param tableName
     * @param versionId1
     * @param versionId2
     * @return
     */
    public List<HashMap<String, String>> getDiffField(List<DnaFieldInfoWithBLOBs> vlist1, List<DnaFieldInfoWithBLOBs> vlist2,
                                                      String tableName, String versionId1, String versionId2) {
        // Emits one row per field in three groups, in this order: fields found in both versions,
        // fields only in the old one, and fields only in the new one. A null old list, or else a
        // null new list, is replaced by an empty list.
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

        //旧版本字段数据为空
        if (null == vlist1) {
            vlist1 = new ArrayList<DnaFieldInfoWithBLOBs>();
        }
        //新版本字段数据为空
        else if (null == vlist2) {
            vlist2 = new ArrayList<DnaFieldInfoWithBLOBs>();
        }
        // This base map is copied into every row, so each row carries the table name and both
        // version ids next to its field data.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tableName", tableName);
        map.put("versionId1", versionId1);
        map.put("versionId2", versionId2);
        List<DnaFieldInfoWithBLOBs> existslist = new ArrayList<DnaFieldInfoWithBLOBs>();

        //新旧版本所有存在的字段
        for (DnaFieldInfoWithBLOBs vObj2 : vlist2) {
            for (DnaFieldInfoWithBLOBs vObj1 : vlist1) {
                if (vObj2.equals(vObj1)) {
                    HashMap<String, String> mm = new HashMap<String, String>(map);
                    mm = getDiffFieldContent(vObj1, vObj2, mm);
                    list.add(mm);
                    existslist.add(vObj1);
                }
            }
        }

        //旧版本多的字段
        vlist1.removeAll(existslist);
        // The placeholder has only the new version id and a blank field name, so
        // getDiffFieldContent marks each remaining old field "remove".
        DnaFieldInfoWithBLOBs vObj2 = new DnaFieldInfoWithBLOBs();
        vObj2.setVersionId(versionId2);
        for (DnaFieldInfoWithBLOBs vObj1 : vlist1) {
            HashMap<String, String> mm = new HashMap<String, String>(map);
            mm = getDiffFieldContent(vObj1, vObj2, mm);
            list.add(mm);
        }

        //新版本多的字段
        vlist2.removeAll(existslist);
        // A placeholder for the old side, so each new field left after removeAll is marked "add".
        DnaFieldInfoWithBLOBs vObj1 = new DnaFieldInfoWithBLOBs();
        vObj1.setVersionId(versionId1);
        for (DnaFieldInfoWithBLOBs vObj : vlist2) {
            HashMap<String, String> mm = new HashMap<String, String>(map);
            mm = getDiffFieldContent(vObj1, vObj, mm);
            list.add(mm);
        }
        return list;
    }


    /**
     * 一个字段的字段差异展示
     *
     * @param vObj1
     * @param vObj2
     * @param mm
     * @return
     */
    private HashMap<String, String> getDiffFieldContent(DnaFieldInfoWithBLOBs vObj1, DnaFieldInfoWithBLOBs vObj2, HashMap<String, String> mm) {
        // Takes the field name from whichever side has one; on a placeholder the name is blank.
        // Keys ending in 1 hold the old version and keys ending in 2 the new one.
        String fieldName = (StringUtil.isBlank(vObj1.getFieldName()) ? vObj2.getFieldName() : vObj1.getFieldName());
        mm.put("fieldName", fieldName);
        mm.put("fieldDescription1", StringUtil.trim(vObj1.getFieldDescription()));
        mm.put("fieldDescription2", StringUtil.trim(vObj2.getFieldDescription()));
        mm.put("fieldKey1", StringUtil.trim(vObj1.getFieldKey()));
        mm.put("fieldKey2", StringUtil.trim(vObj2.getFieldKey()));
        mm.put("fieldIsnull1", StringUtil.trim(vObj1.getFieldIsnull()));
        mm.put("fieldIsnull2", StringUtil.trim(vObj2.getFieldIsnull()));
        mm.put("fieldType1", StringUtil.trim(vObj1.getFieldType()));
        mm.put("fieldType2", StringUtil.trim(vObj2.getFieldType()));
        mm.put("maxLength1", StringUtil.trim(vObj1.getMaxLength()));
        mm.put("maxLength2", StringUtil.trim(vObj2.getMaxLength()));
        mm.put("maxDigit1", StringUtil.trim(vObj1.getMaxDigit()));
        mm.put("maxDigit2", StringUtil.trim(vObj2.getMaxDigit()));
        mm.put("fileTypeAll1", StringUtil.trim(getfieldTypeAll(vObj1.getFieldType(), vObj1.getMaxLength(),
                vObj1.getMaxDigit())));
        mm.put("fileTypeAll2", StringUtil.trim(getfieldTypeAll(vObj2.getFieldType(), vObj2.getMaxLength(),
                vObj2.getMaxDigit())));

        mm.put("ordinalPosition1", StringUtil.trim(vObj1.getOrdinalPosition()));
        mm.put("ordinalPosition2", StringUtil.trim(vObj2.getOrdinalPosition()));

        mm.put("itMapping1", StringUtil.trim(vObj1.getItMapping()));
        mm.put("itMapping2", StringUtil.trim(vObj2.getItMapping()));

        mm.put("bussMapping1", StringUtil.trim(vObj1.getBusMapping()));
        mm.put("bussMapping2", StringUtil.trim(vObj2.getBusMapping()));
        mm.put("itCheckFormula1", StringUtil.trim(vObj1.getItCheck()));
        mm.put("itCheckFormula2", StringUtil.trim(vObj2.getItCheck()));
        mm.put("bussCheckFormula1", StringUtil.trim(vObj1.getBusCheck()));
        mm.put("bussCheckFormula2", StringUtil.trim(vObj2.getBusCheck()));

        //一个字段的状态
        if (StringUtil.isBlank(vObj2.getFieldName()) &&
                StringUtil.isNotBlank(vObj1.getFieldName())) {
            mm.put("OPER_TYPE", "remove");
            mm.put("color", "red");
        } else {
            if (StringUtil.isNotBlank(vObj2.getFieldName()) &&
                    StringUtil.isBlank(vObj1.getFieldName())) {
                mm.put("OPER_TYPE", "add");
            } else {
                mm.put("OPER_TYPE", "edit");
            }
            if (!StringUtil.trim(vObj1.getFieldDescription()).equals(StringUtil.trim(vObj2.getFieldDescription()))) {
                mm.put("color", "red");
            } else if (!StringUtil.trim(vObj1.getFieldType()).equals(StringUtil.trim(vObj2.getFieldType()))) {
                mm.put("color", "red");
            } else if (!StringUtil.trim(vObj1.getFieldKey()).equals(StringUtil.trim(vObj2.getFieldKey()))) {
                mm.put("color", "red");
            } else if (!StringUtil.trim(vObj1.getMaxLength()).equals(StringUtil.trim(vObj2.getMaxLength()))) {
                mm.put("color", "red");
            } else if (!StringUtil.trim(vObj1.getMaxDigit()).equals(StringUtil.trim(vObj2.getMaxDigit()))) {
                mm.put("color", "red");
            } else if (!StringUtil.trim(vObj1.getFieldIsnull()).equals(StringUtil.trim(vObj2.getFieldIsnull()))) {
                mm.put("color", "red");
            }

        }
        return mm;
    }


    /**
     * 获取字段全称
     *
     * @param fieldType
     * @param maxLength
     * @param maxDigit
     * @return
     */
    public String getfieldTypeAll(String fieldType, String maxLength, String maxDigit) {
        // Worked cases: VARCHAR2 with length 50 gives "VARCHAR2(50)"; VARCHAR2 with a blank length
        // gives "VARCHAR2(0)"; NUMBER with 18 and 2 gives "NUMBER(18,2)"; NUMBER with 18 and digit
        // "0" or blank gives "NUMBER(18)"; DATE gives "DATE"; a blank type gives "".
        String fileTypeAll = "";
        if (StringUtil.isNotBlank(fieldType)) {
            if (isStringType(fieldType)) {
                if (StringUtil.isNotBlank(maxLength)) {
                    fileTypeAll = fieldType + "(" + maxLength + ")";
                } else {
                    fileTypeAll = fieldType + "(0)";
                }
            } else if (isNumberType(fieldType)) {
                if (StringUtil.isNotBlank(maxDigit) && !"0".equals(maxDigit)) {
                    fileTypeAll = fieldType + "(" + maxLength + "," + maxDigit + ")";
                } else {
                    fileTypeAll = fieldType + "(" + maxLength + ")";
                }
            } else {
                fileTypeAll = fieldType;
            }
        }
        return fileTypeAll;
    }

    /**
     * 判断是否为String类型判断值
     *
     * @param valueType
     * @return
     */
    public boolean isStringType(String valueType) {
        // Checks whether the value occurs inside one of the names, not whether it equals one. So
        // "CHAR", "VAR" or even "N" count as string types, and the check is case-sensitive, so
        // "varchar2" matches nothing. Callers test for blank first, because indexOf(null) throws
        // NullPointerException.
        return ("VARCHAR2".indexOf(valueType) > -1) || ("CHAR".indexOf(valueType) > -1)
                || ("VARCHAR".indexOf(valueType) > -1) || ("NCHAR".indexOf(valueType) > -1)
                || ("NVARCHAR".indexOf(valueType) > -1) || ("NVARCHAR2".indexOf(valueType) > -1)
                || ("LONGVARCHAR".indexOf(valueType) > -1) || ("LONGNVARCHAR".indexOf(valueType) > -1);
    }


    /**
     * 判断是否为数字类型判断值
     *
     * @param valueType
     * @return
     */
    public boolean isNumberType(String valueType) {
        // Same substring rule as isStringType; for example "INT" matches through BIGINT and
        // INTEGER. getfieldTypeAll tries the string check first, so a value that fits both lists
        // is formatted as a string type.
        return "BIGINT".indexOf(valueType) > -1
                || "DECIMAL".indexOf(valueType) > -1
                || "INTEGER".indexOf(valueType) > -1 || "NUMERIC".indexOf(valueType) > -1
                || "FLOAT".indexOf(valueType) > -1 || "REAL".indexOf(valueType) > -1
                || "DOUBLE".indexOf(valueType) > -1 || "NUMBER".indexOf(valueType) > -1;

    }

    /**
     * 判断是否为日期类型判断值
     *
     * @param valueType
     * @return
     */
    public boolean isDateType(String valueType) {
        // Substring rule again: "DATE" and "DAT" return true, "TIMESTAMP" returns false.
        return ("DATE".indexOf(valueType) > -1);
    }

    /**
     * 下载版本比较信息
     *
     * @param response
     * @param param
     */
    public void downloadFile(HttpServletResponse response, Map<String, String> param) {
        // The report is built outside the try, so a version id that does not parse propagates to
        // the caller. Once sending starts, exceptions are only logged at warn.
        String msg = downCompareVersionInfo(param);
        // Gives a name like "<table>_<now>.txt". URLEncoder encodes it as form data in UTF-8, so a
        // space becomes "+".
        String fName = param.get("tableName") + "_" + DateUtil.getNowTime() + ".txt";
        try {
            response.setContentType("application/bin");
            response.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fName, "UTF-8"));
            // String.getBytes() with no argument encodes with the platform default charset.
            response.getOutputStream().write(msg.getBytes());
            response.flushBuffer();
        } catch (Exception e) {
            logger.warn("$ResultSetExtractor<Object>.extractData(ResultSet) - exception ignored", e);
        }

    }

    /**
     * 版本比较中显示 内容展示 ---文本形式
     *
     * @param param
     * @return
     */
    public String downCompareVersionInfo(Map<String, String> param) {
        String versionId1 = param.get("versionId1");
        String versionId2 = param.get("versionId2");
        // Same ordering as compareVersionInfo, so versionId1 is the older version.
        if (Double.parseDouble(param.get("versionId1")) > Double.parseDouble(param.get("versionId2"))) {
            String temp = versionId1;
            versionId1 = versionId2;
            versionId2 = temp;
        }
        String tableName = param.get("tableName");
        StringBuffer sbf = new StringBuffer();
        // The header names the newer version first, for example "表[t]版本3和版本2的对比结果:" followed by
        // CRLF. It is always present, so the "无差异" fallback below refers only to the body.
        sbf.append("表[" + tableName + "]版本" + versionId2 + "和版本" + versionId1 + "的对比结果:");
        sbf.append("\r\n");

        List<DnaFieldInfoWithBLOBs> vlist1 = this.dnaFieldInfoMapper.getDnaFieldInfoObj(new EasyMap().
                putValue("f.I.VERSION_ID:eq", versionId1).
                putValue("f.I.TABLE_NAME:eq", tableName));
        List<DnaFieldInfoWithBLOBs> vlist2 = this.dnaFieldInfoMapper.getDnaFieldInfoObj(new EasyMap().
                putValue("f.I.VERSION_ID:eq", versionId2).
                putValue("f.I.TABLE_NAME:eq", tableName));
        sbf.append(getDiffFieldContent(vlist1, vlist2, tableName, versionId1, versionId2));
        return sbf.toString();
    }

    /**
     * 进行字段比较 --文本格式
     *
     * @param vlist1
     * @param vlist2
     * @param tableName
     * @param versionId1
     * @param versionId2
     * @return
     */
    public String getDiffFieldContent(List<DnaFieldInfoWithBLOBs> vlist1, List<DnaFieldInfoWithBLOBs> vlist2,
                                      String tableName, String versionId1, String versionId2) {
        // Branches are tried in order. When either list is null, only the replacement runs and no
        // field is compared, so the result is "无差异". An old list with rows and an empty new list
        // produce only the table-deleted line. In every other case fields are compared; for
        // example, an empty old list and a non-empty new one report every field as added.
        StringBuffer sbf = new StringBuffer();

        //旧版本字段数据为空
        if (null == vlist1) {
            vlist1 = new ArrayList<DnaFieldInfoWithBLOBs>();
        }
        //新版本字段数据为空
        else if (null == vlist2) {
            vlist2 = new ArrayList<DnaFieldInfoWithBLOBs>();
        }

        //旧版本字段数据不为空，新增版本字段数据为空
        else if (null != vlist1 && vlist1.size() != 0 && (null == vlist2 || vlist2.size() == 0)) {
            sbf.append("删除了[" + tableName + "]这张表");
        }
        //表新旧版本都存在
        else {
            List<DnaFieldInfoWithBLOBs> existslist = new ArrayList<DnaFieldInfoWithBLOBs>();

            //新旧版本所有存在的字段
            for (DnaFieldInfoWithBLOBs vObj2 : vlist2) {
                // Same pairing and removeAll steps as getDiffField, with the same mutation of the
                // caller's lists, but each step appends text instead of adding a row.
                for (DnaFieldInfoWithBLOBs vObj1 : vlist1) {
                    if (vObj2.equals(vObj1)) {
                        sbf.append(getDiffFieldContent(vObj1, vObj2));

                        existslist.add(vObj1);
                    }
                }
            }

            //旧版本多的字段
            vlist1.removeAll(existslist);
            // Placeholder carrying only the new version id, so the per-field method writes a
            // deletion line for each old field left unmatched.
            DnaFieldInfoWithBLOBs vObj2 = new DnaFieldInfoWithBLOBs();
            vObj2.setVersionId(versionId2);
            for (DnaFieldInfoWithBLOBs vObj1 : vlist1) {
                sbf.append(getDiffFieldContent(vObj1, vObj2));
            }

            //新版本多的字段
            vlist2.removeAll(existslist);
            // Placeholder carrying only the old version id, so each new field left unmatched is
            // reported as added.
            DnaFieldInfoWithBLOBs vObj1 = new DnaFieldInfoWithBLOBs();
            vObj1.setVersionId(versionId1);
            for (DnaFieldInfoWithBLOBs vObj : vlist2) {
                sbf.append(getDiffFieldContent(vObj1, vObj));
            }

        }
        // Fills an empty body with "无差异", so the report is never just the header.
        if (sbf.length() == 0) {
            sbf.append("无差异");
        }
        return sbf.toString();
    }


    /**
     * 一个字段的字段差异展示
     *
     * @param vObj1
     * @param vObj2
     * @return
     */
    private String getDiffFieldContent(DnaFieldInfoWithBLOBs vObj1, DnaFieldInfoWithBLOBs vObj2) {
        StringBuffer sbf = new StringBuffer();
        // Defaults to the old name. In the added case it is replaced by the new name, because the
        // old side is then the blank placeholder.
        String fieldName = vObj1.getFieldName();
        //一个字段的状态
        if (StringUtil.isBlank(vObj2.getFieldName()) &&
                StringUtil.isNotBlank(vObj1.getFieldName())) {
            // A removed field gets only the deletion line; its attributes are not compared.
            fieldName = vObj1.getFieldName();

            sbf.append("版本" + vObj2.getVersionId() + "删除了[" + vObj1.getFieldName() + "]字段");
            sbf.append(";\r\n");
        } else {
            if (StringUtil.isNotBlank(vObj2.getFieldName()) &&
                    StringUtil.isBlank(vObj1.getFieldName())) {
                fieldName = vObj2.getFieldName();

                // After the added line, an added field still goes through the attribute checks
                // below, so each attribute set on it is listed against the blank placeholder.
                sbf.append("版本" + vObj2.getVersionId() + "新增了[" + vObj2.getFieldName() + "]字段");
                sbf.append(";\r\n");
            }

            // Each difference line quotes the new version first, then the old, with blank values
            // shown as "空". For example, AMT with length 18 in version 2 and 20 in version 3 gives
            // "AMT字段有差异:整数部分位数有差异,版本3为[20],版本2为[18];" followed by a blank line.
            if (!StringUtil.trim(vObj1.getFieldDescription()).equals(StringUtil.trim(vObj2.getFieldDescription()))) {
                sbf.append("字段中文名有差异,版本" + vObj2.getVersionId() + "为[" + emptyStr(vObj2.getFieldDescription()) + "],版本" + vObj1.getVersionId() + "为[" + emptyStr(vObj1.getFieldDescription()) + "]");
                sbf.append(";\r\n");
            }

            if (!StringUtil.trim(vObj1.getFieldType()).equals(StringUtil.trim(vObj2.getFieldType()))) {
                sbf.append("字段类型有差异,版本" + vObj2.getVersionId() + "为[" + emptyStr(vObj2.getFieldType()) + "],版本" + vObj1.getVersionId() + "为[" + emptyStr(vObj1.getFieldType()) + "]");
                sbf.append(";\r\n");
            }
            if (!StringUtil.trim(vObj1.getFieldKey()).equals(StringUtil.trim(vObj2.getFieldKey()))) {
                sbf.append("是否主键有差异,版本" + vObj2.getVersionId() + "为[" + emptyStr(vObj2.getFieldKey()) + "],版本" + vObj1.getVersionId() + "为[" + emptyStr(vObj1.getFieldKey()) + "]");
                sbf.append(";\r\n");
            }
            if (!StringUtil.trim(vObj1.getFieldIsnull()).equals(StringUtil.trim(vObj2.getFieldIsnull()))) {
                sbf.append("是否为空有差异,版本" + vObj2.getVersionId() + "为[" + emptyStr(vObj2.getFieldIsnull()) + "],版本" + vObj1.getVersionId() + "为[" + emptyStr(vObj1.getFieldIsnull()) + "]");
                sbf.append(";\r\n");
            }

            if (!StringUtil.trim(vObj1.getMaxLength()).equals(StringUtil.trim(vObj2.getMaxLength()))) {
                sbf.append("整数部分位数有差异,版本" + vObj2.getVersionId() + "为[" + emptyStr(vObj2.getMaxLength()) + "],版本" + vObj1.getVersionId() + "为[" + emptyStr(vObj1.getMaxLength()) + "]");
                sbf.append(";\r\n");
            }
            if (!StringUtil.trim(vObj1.getMaxDigit()).equals(StringUtil.trim(vObj2.getMaxDigit()))) {
                sbf.append("小数部分位数有差异,版本" + vObj2.getVersionId() + "为[" + emptyStr(vObj2.getMaxDigit()) + "],版本" + vObj1.getVersionId() + "为[" + emptyStr(vObj1.getMaxDigit()) + "]");
                sbf.append(";\r\n");
            }
        }
        // The field heading is prepended, and a closing CRLF added, only when at least one line
        // was written, so an unchanged field adds nothing.
        if (sbf.length() > 0) {
            sbf.insert(0, fieldName + "字段有差异:");
            sbf.append("\r\n");
        }
        return sbf.toString();
    }

    /**
     * Shows "空" for any value StringUtil.isBlank accepts, so empty and missing values read the
     * same in the report.
     */
    private String emptyStr(String str) {
        if (StringUtil.isBlank(str)) {
            return "空";
        }
        return str;
    }


    /**
     * Upsert by primary key. A new field is flagged "Y" for handwork and inserted with
     * insertSelective; an existing one is overwritten in full, BLOB columns included.
     */
    public Object updateDnaFieldInfo(DnaFieldInfoWithBLOBs record) {
        DnaFieldInfoWithBLOBs obj = dnaFieldInfoMapper.selectByPrimaryKey(record);
        if (obj == null) {
            record.setHandworkFlag("Y");
            dnaFieldInfoMapper.insertSelective(record);
        } else {
            dnaFieldInfoMapper.updateByPrimaryKeyWithBLOBs(record);
        }

        return new EasyResult4FormSubmit(true, "操作成功");
    }

    /**
     * 获取当前版本号下的所有表结构信息
     *
     * @param versionId
     * @return
     */
    public List<Map<String, String>> getTableInfoList(String versionId) {
        // Cached per login under "dna_dataModel_tableStore". getTableNameDict always adds the
        // "请选择" entry, so the cached list is never empty. Once stored, it is returned for any
        // versionId until that session attribute changes.
        List<Map<String, String>> listData = (List<Map<String, String>>) LoginManager.getLogin().getAttribute("dna_dataModel_tableStore");
        if (null != listData && listData.size() > 0) {
            return listData;
        }
        List<Map<String, String>> list = getTableNameDict(new EasyMap().putValue("f.I.version_id:eq", versionId));
        LoginManager.getLogin().setAttribute("dna_dataModel_tableStore", list);
        return list;
    }

    /**
     * The first entry has an empty key and label "请选择". Each table follows as key = name and label
     * "[name]description", for example "[CUST]客户".
     */
    public List<Map<String, String>> getTableNameDict(Map<String, String> param) {
        List<DnaTableInfoWithBLOBs> dataList = dnaTableInfoMapper.getTableInfoData(param);
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();
        map.put("key", "");
        map.put("value", "请选择");
        list.add(map);
        for (DnaTableInfoWithBLOBs obj : dataList) {
            Map<String, String> mm = new HashMap<String, String>();
            mm.put("key", obj.getTableName());
            mm.put("value", "[" + obj.getTableName() + "]" + StringUtil.trim(obj.getTableDescription()));
            list.add(mm);
        }
        return list;
    }

    /**
     * 获取登录信息中的版本号
     *
     * @return
     */
    public String getLoginVersionId() {
        // Reads the version from the session first. If it is blank, the current version (or "1")
        // is looked up once and stored back, so later calls in that login skip the query.
        String versionId = StringUtil.trim(LoginManager.getLogin()
                .getAttribute("dna_dataModel_versionId"));
        if (StringUtil.isBlank(versionId)) {
            DnaTableVersion obj = dnaTableVersionMapper.getCurrentVersion();
            if (obj == null || StringUtil.isBlank(StringUtil.trim(obj.getVersionId()))) {
                versionId = "1";
            } else {
                versionId = StringUtil.trim(obj.getVersionId());
            }
            LoginManager.getLogin().setAttribute("dna_dataModel_versionId", versionId);
        }
        return versionId;
    }

    /**
     * 获取字段名下拉字典(含默认选项)
     *
     * @param param
     * @return
     */
    public List<Map<String, String>> getFieldNameDict(Map<String, String> param) {
        // Same shape as getTableNameDict but for fields: "[name]description" labels after the
        // "请选择" entry.
        List<DnaFieldInfoWithBLOBs> dataList = dnaFieldInfoMapper.getFieldByParamData(param);
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();
        map.put("key", "");
        map.put("value", "请选择");
        list.add(map);
        for (DnaFieldInfoWithBLOBs obj : dataList) {
            Map<String, String> mm = new HashMap<String, String>();
            mm.put("key", obj.getFieldName());
            mm.put("value", "[" + obj.getFieldName() + "]" + StringUtil.trim(obj.getFieldDescription()));
            list.add(mm);
        }

        return list;
    }

    /**
     * 根据字典主数据项的值查找对应的字典明细项的信息
     *
     * @param map
     * @return
     */
    public List<DnaDataDictionary> getDictionaryByTypeId(Map<String, String> map) {
        // Copies dictItem into the filter key the mapper reads, which changes the caller's map. A
        // blank dictItem returns an empty list without running the query.
        if (StringUtil.isNotBlank(map.get("dictItem"))) {
            map.put("f.d.dict_type:eq", map.get("dictItem"));
            return dataDictionaryMapper.getDictionaryByTypeId(map);
        }
        return new ArrayList<DnaDataDictionary>();
    }


    /**
     * 获取动态字典数据
     *
     * @return
     */
    public List<HashMap<String, String>> dictItemData() {
        // The "请选择" entry is inserted into the list the mapper returned, not into a copy.
        List<HashMap<String, String>> result = dataDictionaryMapper.getDictTypeByDictionary();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("key", "");
        map.put("value", "请选择");
        result.add(0, map);
        return result;
    }


    /**
     * 删除一个字段
     *
     * @param record
     * @return
     */
    public Object deleteFieldInfo(DnaFieldInfoKey record) {
        // Reports success whether or not a row matched the key.
        dnaFieldInfoMapper.deleteByPrimaryKey(record);
        return new EasyResult4FormSubmit(true, "操作成功");

    }

    /**
     * 导出数据模型表结构到Excel，每张表一个sheet
     *
     * @param response
     * @param condition
     */
    public synchronized void dataModelExport(HttpServletResponse response, Map<String, String> condition) {
        try {
            // titleFields and titleNames pair by index: entry k of titleFields is the data key for
            // column k and entry k of titleNames is its header. Both hold eleven entries, matching
            // the eleven fixed column widths in createSheet.
            List<String> titleFields = new ArrayList<String>();
            List<String> titleNames = new ArrayList<String>();
            titleFields.add("seqNo");
            titleFields.add("fieldDescription");
            titleFields.add("fieldName");
            titleFields.add("fieldKey");
            titleFields.add("fieldTypeAll");
            titleFields.add("dictItem");
            titleFields.add("busSsId");
            titleFields.add("busTableName");
            titleFields.add("busFieldName");
            titleFields.add("busMapping");
            titleFields.add("baRemark");

            titleNames.add("序号");
            titleNames.add("字段名");
            titleNames.add("字段");
            titleNames.add("键");
            titleNames.add("字段类型");
            titleNames.add("字典项");
            titleNames.add("业务系统");
            titleNames.add("业务表");
            titleNames.add("业务字段");
            titleNames.add("加工逻辑");
            titleNames.add("问题");

            List<String> tempFileNames = new ArrayList<String>();

            //查询的指定的表数据
            EasyMap<String, String> condit = new EasyMap().putValue("f.I.version_id:eq", condition.get("f.I.version_id:eq"))
                    .putValue("f.I.table_name:eq", condition.get("f.I.table_name:eq"));

            // Only the version and table-name filters from the request shape the table query;
            // every other condition applies only to the field queries below.
            List<DnaTableInfoWithBLOBs> tabList = dnaTableInfoMapper.getTableInfoData(condit);

            HSSFWorkbook wb = new HSSFWorkbook();
            int i = 1;
            for (DnaTableInfoWithBLOBs obj : tabList) {
                // Overwrites the table filter in the caller's own condition map on each pass, so
                // each field query keeps all other request filters and is narrowed to this table.
                condition.put("f.I.table_name:eq", obj.getTableName());
                List<DnaFieldInfoWithBLOBs> data = dnaFieldInfoMapper.getFieldByParamData(condition);

                // A table with no fields gets no sheet and does not advance i, so sheet numbers
                // stay consecutive.
                if (CollectionUtils.isEmpty(data)) {
                    continue;
                }
                // Removes "/" and ":", which sheet names cannot contain. The "(i)" prefix keeps
                // names distinct even when descriptions and table names repeat. An example result
                // is "(1)客户CUST".
                String sheetName = "(" + i + ")" + StringUtil.trim(obj.getTableDescription()).replaceAll("/", "").replaceAll(":", "") + obj.getTableName();
                createSheet(wb, sheetName, getExportData(data), titleFields, titleNames);
                i++;
            }
            writeWorkbook(wb, "模型表", tempFileNames);
            // writeWorkbook adds a name only after a successful write, so an empty list means the
            // file was not written; the user then gets a "无数据" alert that closes the window.
            if (CollectionUtils.isEmpty(tempFileNames)) {
                response.setContentType("text/html;charset=UTF-8");

                try {
                    response.getWriter().println("<script>alert('无数据');window.close();</script>");
                    response.flushBuffer();
                } catch (IOException e1) {
                    logger.error("$ResultSetExtractor<Object>.extractData(ResultSet)", e1);
                }
            } else {
                // The timestamped base name is used only when several files are zipped; a single
                // file is sent under its own name.
                export(response, "dataModel_" + DateUtil.getFullTimeStamp(), tempFileNames);
            }

        } catch (Exception e) {
            // Any failure is logged at warn and not rethrown, so the response may be left empty.
            logger.warn("exportQueryData(HttpServletResponse, Map<String,String>) - exception ignored", e);
        }
    }


    /**
     * Builds one ordered map per field, keyed by the same names as titleFields, with numbering
     * starting at 1. A key flag of exactly "Y" gives "是" and anything else, null included, gives
     * "否". A business-system code missing from the dictionary gives null.
     */
    private List<Map<String, Object>> getExportData(List<DnaFieldInfoWithBLOBs> data) {
        List<Map<String, Object>> dd = new ArrayList<Map<String, Object>>();
        Map<String, String> map2 = getDictMap("DNA_BUS_SS_ID");
        int seqNo = 1;
        for (DnaFieldInfoWithBLOBs obj : data) {
            Map<String, Object> mm = new LinkedHashMap<String, Object>();
            mm.put("seqNo", (seqNo++));
            mm.put("fieldDescription", obj.getFieldDescription());
            mm.put("fieldName", obj.getFieldName());
            mm.put("fieldKey", ("Y".equals(obj.getFieldKey()) ? "是" : "否"));
            mm.put("fieldTypeAll", getfieldTypeAll(obj.getFieldType(), obj.getMaxLength(), obj.getMaxDigit()));
            mm.put("dictItem", getDictItemStr(obj.getDictItem()));
            mm.put("busSsId", map2.get(obj.getBusSsId()));
            mm.put("busTableName", obj.getBusTableName());
            mm.put("busFieldName", obj.getBusFieldName());
            mm.put("busMapping", obj.getBusMapping());
            mm.put("baRemark", obj.getBaRemark());

            dd.add(mm);
        }
        return dd;
    }

    /**
     * 获取动态字典项的数据，按行拼接为 key-value 文本
     *
     * @param dictItem
     * @return
     */
    public String getDictItemStr(String dictItem) {
        // Joins the dictionary's entries as "key-value" lines, for example entries (A, 有效) and (B,
        // 无效) give "A-有效\nB-无效\n". The wrap-text cell style then shows them as separate lines. A
        // blank item gives "".
        StringBuffer sbf = new StringBuffer();
        if (StringUtil.isBlank(dictItem)) {
            return sbf.toString();
        }
        List<Map<String, String>> dd = DnaDictionaryService.getInstance().getDictListFromCache(dictItem);
        for (Map<String, String> mm : dd) {
            sbf.append(StringUtil.trim(mm.get("key")) + "-" + StringUtil.trim(mm.get("value")));
            sbf.append("\n");
        }

        return sbf.toString();
    }


    /**
     * 创建新sheet，data为List嵌套Map结果，titleFields为导出字段顺序，titleNames为显示标题顺序名称，若titleNames为空则默认用数据的键作为标题
     *
     * @param wb
     * @param sheetName
     * @param datas
     * @param titleFields
     * @param titleNames
     */
    public void createSheet(HSSFWorkbook wb, String sheetName, List<Map<String, Object>> datas, final List<String> titleFields, final List<String> titleNames) {
        try {
            final List<String> list;
            // With null titleNames the headers are the first row's keys; an empty data list then
            // throws, the catch logs it, and no sheet is created.
            if (titleNames == null) {
                list = new ArrayList<String>();
                list.addAll(datas.get(0).keySet());
            } else {
                list = titleNames;
            }
            HSSFCellStyle cellstyle = getStyle(wb);
            HSSFSheet sheet = wb.createSheet(sheetName);
            // POI column widths are in 1/256 of a character width, so 1500 is about 6 characters
            // and 5000 about 19.
            sheet.setColumnWidth(0, 1500);
            sheet.setColumnWidth(1, 5000);
            sheet.setColumnWidth(2, 5000);
            sheet.setColumnWidth(3, 1500);
            sheet.setColumnWidth(4, 5000);
            sheet.setColumnWidth(5, 5000);
            sheet.setColumnWidth(6, 5000);
            sheet.setColumnWidth(7, 5000);
            sheet.setColumnWidth(8, 5000);
            sheet.setColumnWidth(9, 5000);
            sheet.setColumnWidth(10, 5000);
            makeTitle(list, sheet);
            // Data rows start at index 1 because makeTitle puts the header in row 0.
            int rows = 0;
            for (Map<String, Object> map : datas) {
                rows++;
                HSSFRow r = sheet.createRow(rows);
                // Row height is given in twips (1/20 of a point), so 600 makes each data row 30
                // points tall.
                r.setHeight((short) 600);
                // With no titleFields, each data row's cells are filled from list, the header
                // texts, rather than from the row map.
                if (CollectionUtils.isEmpty(titleFields)) {
                    for (int c = 0; c < list.size(); c++) {
                        HSSFCell cell = r.createCell(c);
                        cell.setCellStyle(cellstyle);
                        cell.setCellValue(new HSSFRichTextString(StringUtil.trim(list.get(c))));
                    }
                } else {
                    int c = 0;
                    // Column c follows the titleFields order. Every value, numbers included, is
                    // written as text through StringUtil.trim.
                    for (String titleId : titleFields) {
                        HSSFCell cell = r.createCell(c++);
                        cell.setCellStyle(cellstyle);
                        cell.setCellValue(new HSSFRichTextString(StringUtil.trim(map.get(titleId))));
                    }
                }
            }
        } catch (Exception e) {
            // Errors are only logged, so a sheet may be left half-filled and the export goes on
            // with the next table.
            logger.error("$ResultSetExtractor<Object>.extractData(ResultSet)", e);
        }
    }


    /**
     * 创建标题行
     *
     * @param list
     * @param sheet
     */
    public void makeTitle(List<String> list, HSSFSheet sheet) {
        // A new bold, yellow, bordered style and font are created for every sheet and registered
        // on that sheet's workbook.
        HSSFCellStyle style1 = sheet.getWorkbook().createCellStyle();
        HSSFFont headfont = sheet.getWorkbook().createFont();
        headfont.setBold(true);
        style1.setFont(headfont);

        style1.setFillPattern(FillPatternType.SOLID_FOREGROUND);                 // 任何颜色，只要不是FillPatternType.NO_FILL
        style1.setFillForegroundColor(HSSFColor.HSSFColorPredefined.YELLOW.getIndex());    // 填充颜色
        style1.setAlignment(HorizontalAlignment.CENTER);
        style1.setBorderBottom(BorderStyle.THIN);
        style1.setBorderLeft(BorderStyle.THIN);
        style1.setBorderTop(BorderStyle.THIN);
        style1.setBorderRight(BorderStyle.THIN);


        HSSFRow rowCaption = sheet.createRow(0);
        rowCaption.setHeight((short) 500);
        for (int c = 0; c < list.size(); c++) {
            HSSFCell cell = rowCaption.createCell(c);
            cell.setCellValue(new HSSFRichTextString(list.get(c)));
            cell.setCellStyle(style1);
        }
    }


    /**
     * Bordered, centered and wrapping, so multi-line dictionary text stays inside its cell. A new
     * instance is made for each sheet.
     */
    public HSSFCellStyle getStyle(HSSFWorkbook wb) {
        HSSFCellStyle cellstyle = wb.createCellStyle();
        cellstyle.setWrapText(true);
        cellstyle.setAlignment(HorizontalAlignment.CENTER);
        cellstyle.setBorderBottom(BorderStyle.THIN);
        cellstyle.setBorderLeft(BorderStyle.THIN);
        cellstyle.setBorderTop(BorderStyle.THIN);
        cellstyle.setBorderRight(BorderStyle.THIN);
        return cellstyle;
    }

    public void export(final HttpServletResponse response, final String fileName, List<String> tempFileNames) {
        try {
            // One file is sent as-is under its own name; two or more go into a zip named fileName
            // plus ".zip". An empty list also enters this branch, and get(0) then throws, so the
            // outer catch answers with the alert script.
            if (1 >= tempFileNames.size()) {
                String name = tempFileNames.get(0);
                response.setContentType("application/bin");
                response.addHeader("Content-Disposition", "attachment;filename="
                        + URLEncoder.encode(name, "UTF-8"));
                // This path leaves the temporary file on disk; only the zip path deletes files, in
                // writeZipEntry. The next export with the same name overwrites it.
                FileInputStream in = new FileInputStream(new File(EXPORT_PATH_NAME + name));
                IOUtil.copy(in, response.getOutputStream());
                in.close();
                response.flushBuffer();
            } else {
                ZipOutputStream zos = null;
                try {
                    response.setContentType("application/bin");
                    response.addHeader("Content-Disposition", "attachment;filename="
                            + URLEncoder.encode((fileName == null ? "null" : fileName), "UTF-8")
                            + ".zip");
                    zos = new ZipOutputStream(response.getOutputStream());
                } catch (IOException e) {
                    logger.error("导出数据失败：", e);
                }
                // Each temporary file becomes one zip entry named after the file.
                for (String name : tempFileNames) {
                    ZipEntry zipEntry = new ZipEntry(name);
                    writeZipEntry(name, zos, zipEntry);
                }
                try {
                    zos.flush();
                    zos.close();
                } catch (IOException e) {
                    logger.error("导出数据失败：", e);
                }
            }
        } catch (Exception e) {
            // Any failure on the way out becomes a small script that shows the reason in an alert
            // and closes the window.
            response.setContentType("text/html;charset=UTF-8");

            try {
                response.getWriter().println("<script>alert('生成文件失败." + "失败原因：" + e.getMessage() + "');window.close();</script>");
                response.flushBuffer();
            } catch (IOException e1) {
                logger.error("$ResultSetExtractor<Object>.extractData(ResultSet)", e1);
            }
        }
    }

    /**
     * Writes the workbook to EXPORT_PATH_NAME plus fileName plus ".xls" and adds the name to l
     * only after write succeeds, so an empty l afterwards means nothing was written. Callers pass
     * a fixed name; dataModelExport is synchronized, so concurrent exports take the file in turn.
     */
    public void writeWorkbook(Workbook wb, String fileName, List<String> l) {
        String tempName = fileName + ".xls";
        try {
            FileOutputStream fos = new FileOutputStream(EXPORT_PATH_NAME + tempName);
            wb.write(fos);
            l.add(tempName);
            fos.close();
        } catch (Exception e) {
            logger.error("数据导出写入临时文件失败：", e);
        }

    }

    public void writeZipEntry(String tempName, ZipOutputStream zos, ZipEntry zipEntry) {
        try {
            // The entry is opened before the file is read, so a missing file still leaves an empty
            // entry in the zip. putNextEntry closes the previous entry, and close in export
            // finishes the archive.
            zos.putNextEntry(zipEntry);
            File f = new File(EXPORT_PATH_NAME + tempName);
            FileInputStream fos = new FileInputStream(f);
            // The whole file is read into one buffer sized from available(), written as the
            // entry's data, and the file is then deleted.
            byte[] buffer = new byte[fos.available()];
            fos.read(buffer);
            zos.write(buffer);
            fos.close();
            f.delete();
        } catch (FileNotFoundException e) {
            logger.error("数据导出读取临时文件失败：", e);
        } catch (IOException e) {
            logger.error("数据导出压缩临时文件失败：", e);
        }

    }


    /**
     * 更新字段信息
     *
     * @param record
     * @return
     */
    public Object batchUpdateFieldInfo(DnaFieldInfoWithBLOBs record) {
        // Passes a single record to the mapper's batch update and reports success whatever number
        // of rows changed.
        dnaFieldInfoMapper.batchUpdateFieldInfo(record);
        return new EasyResult4FormSubmit(true, "操作成功");
    }

    /**
     * 通过tableLayer获取版本为versionId下所有的表名信息
     *
     * @param versionId
     * @param tableLayer
     * @return
     */
    public List<Map<String, String>> getTableInfoByTableLayer(String versionId, String tableLayer) {
        // Reuses getTableNameDict with both a version and a layer filter, so the result also
        // begins with the "请选择" entry.
        List<Map<String, String>> list = getTableNameDict(new EasyMap().putValue("f.I.version_id:eq", versionId)
                .putValue("f.I.table_layer:eq", tableLayer));

        return list;
    }


}
