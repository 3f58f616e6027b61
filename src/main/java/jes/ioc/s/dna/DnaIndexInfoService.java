/*
 * Maintains index definitions in jes_index_info and computes their values for a data date. The
 * tree builders, Excel import and export, subject dictionary entries and calculation-way records
 * serve the editing side, mostly through MyBatis mappers and a JdbcTemplate. Calculation runs from
 * calcIndex through calcIndexValue, which calls indexCalc over and over until a pass makes no
 * progress. indexCalc deletes the old rows, runs the SQL, JAVA, 公式 or 合计 branch, records
 * LAST_EXCUTE_DATE or an error, then rolls values up the object tree and fills missing objects.
 * Formula evaluation shares indexId, objectId, dataDate, dataAttri and an "uncalculated" marker
 * through the MvelContextManager context.
 */
package jes.ioc.s.dna;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import jes.dna.model.IndexCalcException;
import jes.ioc.dao.dna.DataZbDataMapper;
import jes.ioc.dao.dna.DnaIndexCalcWaysMapper;
import jes.ioc.dao.dna.DnaIndexGroupMapper;
import jes.ioc.dao.dna.DnaIndexInfoMapper;
import jes.ioc.dao.dna.DnaIndexMetaMapper;
import jes.ioc.entity.dna.DnaIndexCalcWays;
import jes.ioc.entity.dna.DnaIndexGroup;
import jes.ioc.entity.dna.DnaIndexInfo;
import jes.ioc.entity.dna.DnaIndexInfoExt;
import jes.ioc.entity.dna.DnaIndexMeta;
import jes.ioc.entity.dna.DnaIndexMetaKey;
import jes.pub.entity.Dictionary;
import jes.pub.entity.DictionaryKey;
import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.pub.model.TreeNodeOperator;
import jes.pub.runtime.JesMetaDataDefineException;
import jes.pub.runtime.LoginManager;
import jes.pub.runtime.dao.BatchHandler;
import jes.pub.runtime.dao.MybatisBatchDAO;
import jes.subsystem.dao.DictionaryMapper;
import jes.subsystem.s.AsynRunner;
import jes.subsystem.s.DictionaryService;
import jes.subsystem.s.ExcelExportService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.Entry;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;
import jes.utils.JdbcUtil;
import jes.utils.ListUtil;
import jes.utils.StringUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.mvel2.MVEL;
import org.mvel2.MvelContext;
import org.mvel2.MvelContextManager;
import org.mvel2.integration.VariableResolver;
import org.mvel2.integration.VariableResolverFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.stereotype.Service;

@Service
public class DnaIndexInfoService {
	/**
	 * Export column titles, paired by position with headNames; both lists must keep the same
	 * length and order.
	 */
	private List<String> headNameTexts = ListUtil.makeList("对象","指标编号","指标名称","上级指标编号","科目","主题","频度","币种","包含指标数","开始日期","结束日期","数据类型","部门","业务线","数据表","值0","值1","值2","值3","值4","值5","值6","值7","值8","值9");
	/**
	 * Column names of jes_index_info. The export SELECT lists them in this order, and on import
	 * cell i of a row is stored under headNames.get(i), so sheets must keep this column layout.
	 */
	private List<String> headNames = ListUtil.makeList("OBJECT_INFO", "INDEX_CODE", "INDEX_NAME","PARENT_CODE", "KM_FLAG", "SUBJECT_TYPE", "FREQ", "CURR_FLAG", "VALUE_NUMBERS", "START_DATE", "END_DATE", "DATA_TYPE", "OWNER_DEPT", "BUS_TYPE", "TABLE_NAME", "V0", "V1", "V2", "V3", "V4", "V5", "V6", "V7", "V8", "V9");
	/**
	 * Dictionary type under which subjects are added, checked and deleted; getThemeKeyValue and
	 * makeDnaTreeModel use the same value as a literal.
	 */
	private static String dictType = "JES_INDEX_SUBJECT";
	/**
	 * Subsystem id stamped on each subject dictionary entry that addThemeKeyValue creates.
	 */
	private static String ssId = "BSYS";
	/**
	 * Looked up for IIndexCalcService beans by bean name, which is how JAVA-type indexes and
	 * getAllIndexCalcService find their implementations.
	 */
	@Autowired
	private ApplicationContext applicationContext;
	private static final Logger logger = Logger.getLogger(DnaIndexInfoService.class);
	@Autowired
	private JdbcSupportDAO jdbcSupportDAO;
	@Autowired
	private DictionaryMapper dictionaryMapper;
	@Autowired
	private DnaIndexInfoMapper dnaIndexInfoMapper;
	@Autowired
	private MybatisBatchDAO mybatisBatchDAO;
	@Autowired
	private DnaIndexGroupMapper dnaIndexGroupMapper;
	@Autowired
	private DataZbDataMapper dataZbDataMapper;
	@Autowired
	private DnaIndexMetaMapper dnaIndexMetaMapper;
	@Autowired
	private AsynRunner asynRunner;
	@Autowired
	private DnaIndexCalcWaysMapper dnaIndexCalcWaysMapper;
	@Autowired
	private ExcelExportService excelExportService;
	
	
	
	
	/**
	 * Adds nodes in two passes: first the parent indexes of the subject, then every index of the
	 * subject, each attached under its parent code. Only the second pass trims the parent code,
	 * and there a null parent code throws NullPointerException.
	 */
	public TreeModel makeDnaTreeModel(String subjectType) {
		TreeModel treeModel = new TreeModel();
		List<DnaIndexInfo> list = dnaIndexInfoMapper.selectPdnaIndexInfoByQuery(subjectType);
		for(DnaIndexInfo dnaIndexInfo : list){
			TreeNodeModel node =getTreeNodeModel( dnaIndexInfo);	
			treeModel.addNode(node, dnaIndexInfo.getParentCode());			
		}
		List<DnaIndexInfo> clist  = dnaIndexInfoMapper.selectAllByQuery(subjectType);
		for(DnaIndexInfo dnaIndexInfo : clist){
			TreeNodeModel node =getTreeNodeModel( dnaIndexInfo);	
			treeModel.addNode(node, dnaIndexInfo.getParentCode().trim());
		}
		return treeModel;
	}


	/**
	 * Roots are the subject dictionary values, used as both id and text. An index with an empty
	 * parent code hangs under the root whose value equals its subject type, so that field must
	 * hold the dictionary value rather than the key. Example: parent "" and subject "S" gives a
	 * child of node "S".
	 */
	public TreeModel makeDnaTreeModel() {
		TreeModel treeModel = new TreeModel();
		List<Entry<String,String>> dlist = dictionaryMapper.selectByType("JES_INDEX_SUBJECT");
		for(Entry<String, String> map : dlist){
			TreeNodeModel node = new TreeNodeModel();
			node.setId(map.getValue());
			node.setText(map.getValue());
			treeModel.addNode(node, null);
		}
		
		List<DnaIndexInfo> list = dnaIndexInfoMapper.selectAll();
		for(DnaIndexInfo dnaIndexInfo : list){
			TreeNodeModel node = new TreeNodeModel();			
			node.setId(dnaIndexInfo.getIndexCode());
			node.setText(dnaIndexInfo.getIndexName());
			treeModel.addNode(node,StringUtil.isEmpty(dnaIndexInfo.getParentCode())?dnaIndexInfo.getSubjectType():dnaIndexInfo.getParentCode());			
		}
		
		return treeModel;
	}


	/**
	 * The node text is "[code]" followed by the name, or just "[code]" when the name is empty. The
	 * id is the bare code, so children attach by the plain parent code.
	 */
	private TreeNodeModel getTreeNodeModel(DnaIndexInfo dnaIndexInfo) {
	
		TreeNodeModel t = new TreeNodeModel();
		t.setId(dnaIndexInfo.getIndexCode());
		t.setText("[" + dnaIndexInfo.getIndexCode() + "]" + (StringUtil.isEmpty(dnaIndexInfo.getIndexName())?"":dnaIndexInfo.getIndexName()));
		t.setIconCls("star-full-icon");
		return t;
	}
	
	public List<DnaIndexInfo> getPdnaIndexInfo() {
		return dnaIndexInfoMapper.selectPdnaIndexInfo();
	}
	public List<DnaIndexInfo> selectByPId(String pId) {
		return dnaIndexInfoMapper.selectByPId(pId);
	}
	public List<DnaIndexInfo> selectchildren(String pId) {
		return dnaIndexInfoMapper.selectChildren(pId);
	}
	public void removeDnaIndexInfo(String Id) {
		dnaIndexInfoMapper.removeDnaIndexInfo(Id);	
	}
	public DnaIndexInfo selectById(String id) {
		return dnaIndexInfoMapper.selectById(id);	
	}
	public int editDnaIndexInfo(DnaIndexInfo dnaIndexInfo){
		return dnaIndexInfoMapper.updateByPrimaryKey(dnaIndexInfo);	
	}
	/**
	 * Exports only rows that have a parent code, ordered by code. The SELECT column list matches
	 * headNames, which is how the export pairs data columns with the headNameTexts titles. The
	 * file name is today's date plus a fixed suffix.
	 */
	public void data2Excel(HttpServletResponse response) {
		String sql = "SELECT OBJECT_INFO,INDEX_CODE,INDEX_NAME,PARENT_CODE,KM_FLAG,SUBJECT_TYPE,FREQ,CURR_FLAG,VALUE_NUMBERS,START_DATE,END_DATE,DATA_TYPE,OWNER_DEPT,BUS_TYPE,TABLE_NAME,V0,V1,V2,V3,V4,V5,V6,V7,V8,V9 FROM jes_index_info WHERE PARENT_CODE IS NOT NULL ORDER BY INDEX_CODE";
		excelExportService.export(sql, response, DateUtil.getToday()+"_指标定义",headNameTexts,headNames);
	}
	
	

	/**
	 * Builds a cell style with a 10-point font for the given workbook.
	 */
	private HSSFCellStyle getStyle(HSSFWorkbook wb){
		HSSFCellStyle style=wb.createCellStyle();
		HSSFFont font = wb.createFont();
		font.setFontHeightInPoints((short)10);
		font.setFontName("黑体");
		style.setFont(font);
		return style;
	}
	
	/**
	 * Maps a fixed column position to a field of the entity, using its own layout rather than the
	 * headNames order. Positions 10, 11, 23, 24 and anything above 30 return an empty string.
	 */
	private String toCellValue(int c, DnaIndexInfo i) {
		if (c == 0) {
			return i.getIndexCode();
		} else if (c == 1) {
			return i.getIndexName();
		} else if (c == 2) {
			return i.getParentCode();
		} else if (c == 3) {
			return i.getKmFlag();
		} else if (c == 4) {
			return i.getSubjectType();
		} else if (c == 5) {
			return i.getFreq();
		} else if (c == 6) {
			return i.getDefaultCurr();
		} else if (c == 7) {
			return String.valueOf(i.getValueNumbers());
		} else if (c == 8) {
			return i.getStartDate();
		} else if (c == 9) {
			return i.getEndDate();
		} else if (c == 12) {
			return i.getV0();
		} else if (c == 13) {
			return i.getV1();
		} else if (c == 14) {
			return i.getV2();
		} else if (c == 15) {
			return i.getV3();
		} else if (c == 16) {
			return i.getV4();
		} else if (c == 17) {
			return i.getV5();
		} else if (c == 18) {
			return i.getV6();
		} else if (c == 19) {
			return i.getV7();
		} else if (c == 20) {
			return i.getV8();
		} else if (c == 21) {
			return i.getV9();
		} else if (c == 22) {
			return i.getDataType();
		}else if (c == 25) {
			return i.getOwnerDept();
		}else if (c == 26) {
			return i.getvEx1();
		}else if (c == 27) {
			return i.getvEx2();
		}else if (c == 28) {
			return i.getvEx3();
		}else if (c == 29) {
			return i.getvEx4();
		}else if (c == 30) {
			return i.getvEx5();
		}
		return "";
	}
	/**
	 * Row 0 of each sheet is taken as the header and skipped, and so are rows POI reports as null.
	 * Every other row is upserted through excuteIndex, and its return value is added to count.
	 * rows keeps the last row index of the sheet read last. Example: one sheet with a header and
	 * ten good rows gives rows = 10 and count = 10, so only the success message is returned.
	 */
	public String importDnaIndexInfoExcel(Workbook wb) {
		int rows = 0;
		int count = 0;
		if (wb != null) {
			for (int i = 0; i < wb.getNumberOfSheets(); i++) {
				Sheet sheet = wb.getSheetAt(i);
				rows = sheet.getLastRowNum();
				for (int q = 1; q <= rows; q++) {
					if (sheet.getRow(q) == null) {
						continue;
					}
			        int temp = excuteIndex(getDnaIndexInfoFromRow(sheet.getRow(q)));
			        count += temp;
				}
			}
		}
		return rows - count > 0 ? String.format("成功导入%s条记录,失败%s条记录", count,rows - count) : String.format("成功导入%s条记录", count);
	}

	/**
	 * The values come from String.valueOf on each map entry, which holds POI Cell objects, so the
	 * code lookup uses the cell's string form. Returns the JdbcTemplate update count, or -1 after
	 * logging when the statement raises a DataAccessException.
	 */
	private int excuteIndex(Map<String, Object> map) {
		String indexId = String.valueOf(map.get("INDEX_CODE"));
		String sql = getInsertSql(map);
		List<Object> args = getSqlValues(map);
		// An existing row with this code switches to UPDATE. The code is appended last to bind the
		// trailing WHERE INDEX_CODE placeholder, after the SET values that were built from the
		// same map.
		if(!StringUtil.isEmpty(dnaIndexInfoMapper.selectById(indexId))){
			sql = getUpdateSql(map,indexId);
			args.add(indexId);
		}
		try{
			return jdbcSupportDAO.getJdbcTemplate().update(sql, args.toArray());
		}catch (DataAccessException e) {
			logger.error("指标号为:"+indexId+"执行失败",e);
		}
		return -1;
	}

	/**
	 * Iterates the same unmodified map as getInsertSql and getUpdateSql, so the values line up
	 * with the column placeholders. Empty cells become "" and every other value its String.valueOf
	 * text.
	 */
	private List<Object> getSqlValues(Map<String, Object> map) {
		List<Object> values = new ArrayList<Object>();
		for(Map.Entry<String, Object> entry : map.entrySet()){
			values.add(StringUtil.isEmpty(entry.getValue()) ? "" : String.valueOf(entry.getValue()));
		}
		return values;
	}

	/**
	 * Example: a map with INDEX_CODE and INDEX_NAME gives "INSERT INTO jes_index_info
	 * (INDEX_CODE,INDEX_NAME) VALUES (?,?)", in the map's iteration order. substring(1) drops the
	 * leading comma, so an empty map throws StringIndexOutOfBoundsException.
	 */
	private String getInsertSql(Map<String, Object> map) {
		String sql = "INSERT INTO jes_index_info (";
		StringBuffer keys = new StringBuffer();
		StringBuffer values = new StringBuffer();
		for(Map.Entry<String, Object> entry : map.entrySet()){
			keys.append(","+entry.getKey());
			values.append(",?");
		}
		sql += keys.substring(1) + ") VALUES (" + values.substring(1)+")";
		return sql;
	}
	
	/**
	 * Produces "UPDATE jes_index_info SET A=?,B=? WHERE INDEX_CODE = ?". The indexId argument is
	 * not put into the text; excuteIndex binds it as the last argument.
	 */
	private String getUpdateSql(Map<String, Object> map, String indexId) {
		String sql = "UPDATE jes_index_info SET ";
		StringBuffer keys = new StringBuffer();
		for(Map.Entry<String, Object> entry : map.entrySet()){
			keys.append(","+entry.getKey()+"=?");
		}
		sql += keys.substring(1) + " WHERE INDEX_CODE = ?";
		return sql;
	}


	private String getUpdateSql(Map<String, Object> map, boolean updateFlag) {
		String sql = "";
		for(Map.Entry entry : map.entrySet()){
			
		}
		return sql;
	}
	/**
	 * Puts the raw Cell objects, not strings, under the column names. Blank cells can be stored as
	 * null. POI's getLastCellNum is one past the last cell index, and a row with more than 25
	 * cells makes headNames.get throw IndexOutOfBoundsException.
	 */
	private Map<String, Object> getDnaIndexInfoFromRow(Row row) {
		Map<String, Object> dnaIndexInfo = new HashMap<String, Object>();

		for (int i = 0; i < row.getLastCellNum(); i++) {
			dnaIndexInfo.put(headNames.get(i), row.getCell(i));
		}
		return dnaIndexInfo;
	}

	/**
	 * Numeric cells come back as Double text, so 12 becomes "12.0". Every other type goes through
	 * getStringCellValue.
	 */
	private String getCellValue(Cell c) {
		if (c.getCellType() == CellType.NUMERIC) {
			return Double.toString(c.getNumericCellValue());
		}
		return c.getStringCellValue();
	}

	
	/**
	 * Sorts the list by whether each code is among the existing sub-index codes, then
	 * batch-updates or batch-inserts each group. The returned counts are list sizes, not affected
	 * rows. Example: existing {A,B} and input [A,C,D] give update=1 and insert=2.
	 */
	private Map<String, Integer> updateOrAddDnaIndexInfo(List<DnaIndexInfo> list) {
		List<DnaIndexInfo> allDnaIndexInfo = dnaIndexInfoMapper.selectAllSubIndex();
		List<String> indexIds = new LinkedList<String>();
		List<DnaIndexInfo> dnaIndexInfoForUpdate = new LinkedList<DnaIndexInfo>();
		List<DnaIndexInfo> dnaIndexInfoForAdd = new LinkedList<DnaIndexInfo>();
		Map<String, Integer> map = new HashMap<String, Integer>();

		for (DnaIndexInfo i : allDnaIndexInfo) {
			indexIds.add(i.getIndexCode());
		}
		for (DnaIndexInfo i : list) {
			if (indexIds.contains(i.getIndexCode())) {
				dnaIndexInfoForUpdate.add(i);
			} else {
				dnaIndexInfoForAdd.add(i);
			}
		}
		if (dnaIndexInfoForUpdate.size() > 0) {
			updateDnaIndexInfo(dnaIndexInfoForUpdate);
			map.put("update", dnaIndexInfoForUpdate.size());
		}else{
			map.put("update", 0);
		}
		if (dnaIndexInfoForAdd.size() > 0) {
			addDnaIndexInfo(dnaIndexInfoForAdd);
			map.put("insert", dnaIndexInfoForAdd.size());
		}else{
			map.put("insert", 0);
		}
		return map;
		
	}

	/**
	 * Hands MybatisBatchDAO the list through getDatas and the per-item insert through doIt; the
	 * list is captured by the anonymous handler, hence final.
	 */
	public void addDnaIndexInfo(final List<DnaIndexInfo> list){
		mybatisBatchDAO.execute(DnaIndexInfoMapper.class, new BatchHandler<DnaIndexInfoMapper, DnaIndexInfo>(){
			@Override
			public void doIt(DnaIndexInfoMapper mapper, DnaIndexInfo data) {
				mapper.insert(data);
			}
			@Override
			public List<DnaIndexInfo> getDatas() {
				return list;
			}
			
		});
	}
	
	/**
	 * Same batch pattern as addDnaIndexInfo, with each item passed to updateByPrimaryKey.
	 */
	public void updateDnaIndexInfo(final List<DnaIndexInfo> list){
		mybatisBatchDAO.execute(DnaIndexInfoMapper.class, new BatchHandler<DnaIndexInfoMapper, DnaIndexInfo>(){
			@Override
			public void doIt(DnaIndexInfoMapper mapper, DnaIndexInfo data) {
				mapper.updateByPrimaryKey(data);
			}
			@Override
			public List<DnaIndexInfo> getDatas() {
				return list;
			}
			
		});
	}

	/**
	 * 得到key-value
	 * @return
	 */
	public List<Entry<String,String>> getThemeKeyValue(){
		return dictionaryMapper.selectByType("JES_INDEX_SUBJECT");
	}

	/**
	 * 添加
	 * @return
	 */
	public int addThemeKeyValue(String dictKey,String dictValue){
		// Does not check for duplicates itself; isDuplKey does that lookup separately.
		Dictionary dic = new Dictionary();
		dic.setDictKey(dictKey);
		dic.setDictType(dictType);
		dic.setDictValue(dictValue);
		dic.setSsId(ssId);
		return dictionaryMapper.insert(dic);
	}

	/**
	 * 是否存在相同主题
	 * @param dictKey
	 * @return
	 */
	public boolean isDuplKey(String dictKey) {
		// The lookup key has only the dictionary key and type; ssId is not part of it.
		DictionaryKey key = new DictionaryKey();
		key.setDictKey(dictKey);
		key.setDictType(dictType);
		Dictionary dic = null;
		dic = dictionaryMapper.selectByPrimaryKey(key);
		return dic!=null;
	}
	
	/**
	 * 删除
	 * @param dictKey
	 * @return
	 */
	public int deleteThemeKeyValue(String dictKey) {
		DictionaryKey key = new DictionaryKey();
		key.setDictKey(dictKey);
		key.setDictType(dictType);
		return dictionaryMapper.deleteByPrimaryKey(key);
	}
	/**
	 * 改变上级指标
	 * @param indexInfo
	 * @return
	 */
	public int changePid(DnaIndexInfo indexInfo) {
		return dnaIndexInfoMapper.updateDnaIndexInfoByselect(indexInfo);
	}
	/**
	 * 新增主题的指标
	 * @param indexInfo
	 * @return
	 */
	public int insertThemeKeyValue(DnaIndexInfo indexInfo) {
		return dnaIndexInfoMapper.insert(indexInfo);
	}
	/**
	 * 根据条件查询所有父级指标
	 * @param map
	 * @return
	 */
	public List<DnaIndexInfo> selectByCondition(Map<String, String> map) {
			return dnaIndexInfoMapper.selectByCondition(map);
	}
	/**
	 * 根据条件查询科目
	 * @param map
	 * @return
	 */
	public List<DnaIndexInfo> selectByCondition2(Map<String, String> map) {
		return dnaIndexInfoMapper.selectByCondition2(map);
	}
	/**
	 * 根据条件查询子集
	 * @param map
	 * @return
	 */
	public List<DnaIndexInfo> selectByConditionPId(Map<String, String> map) {
		return dnaIndexInfoMapper.selectByConditionPId(map);
	}

	/**
	 * 得到币种下拉
	 * @return
	 */
	public List<Entry<String,String>> getCurrent(){
		return dictionaryMapper.selectByType("R1104_CURRENCY");
	}
	
	/**
	 * 得到部门下拉
	 * @return
	 */
	public List<Map<String,Object>> getDepts(){
		return jdbcSupportDAO.getJdbcTemplate().queryForList("select depart_id \"departId\",depart_name \"departName\" from jes_department");
	}
	
	/**
	 * 自然维护父级指标
	 * @param indexInfo
	 * @return
	 */
	public int autoCalc(DnaIndexInfo indexInfo) {
		return dnaIndexInfoMapper.autoCalc(indexInfo);
	}
	/**
	 * 取得所有表名
	 * @return
	 */
	public List<Map<String, Object>> getAllTables() {
		List<Map<String, Object>> tableNames = jdbcSupportDAO.queryForList(
				JdbcUtil.getTablesSql(jdbcSupportDAO.getDbType(), jdbcSupportDAO.getDatabaseInfo().getSchema(), ""));		
		return tableNames;
	}
	
	/**
	 * 取得表的所有字段
	 * @param tableName
	 * @return
	 */
	public List<Map<String, Object>> getColumnByTable(String tableName) {
		List<Map<String, Object>> tableNames = jdbcSupportDAO.queryForList(
				JdbcUtil.getColumnsSql(jdbcSupportDAO.getDbType(), jdbcSupportDAO.getDatabaseInfo().getSchema(),tableName, null));
		return tableNames;
	}

	public List<DnaIndexGroup> getGroupByPage(int start, int limit, Map<String, String> params) {
		return dnaIndexGroupMapper.getGroupByPage(new RowBounds(start, limit), params);
	}
	public boolean isExistIndex(String dictKey) {
		// True when at least one index belongs to the given subject.
		int result = dnaIndexInfoMapper.countIndexByTheme(dictKey);
		return result > 0;
	}
	
	public Collection<String> getAllIndexCalcService(){
		// Returns the bean names; these are the values a JAVA-type index holds in its init define
		// for excuteJava to find.
		Collection<String> allIndexCalc = applicationContext.getBeansOfType(IIndexCalcService.class).keySet();
		return allIndexCalc;
	}
	public void recalcIndex(String indexId, String dataDate) {
		// Only calls the mapper reset for this index id; stored values stay until clearRecord or
		// the next indexCalc deletes them.
		dnaIndexInfoMapper.reSetIndexByIndexId(indexId);
	}
	public void clearRecord(String indexId){
		clearRecord(getDnaIndexInfo(indexId));
	}
	/**
	 * Deletes the index's rows for every data date, from its own table or, when none is set, from
	 * data_zb_data.
	 */
	public void clearRecord(DnaIndexInfo indexInfo){
		String tableName = "data_zb_data";
		if(StringUtil.isNotEmpty(indexInfo.getTableName())){
			tableName = indexInfo.getTableName();
		}
		jdbcSupportDAO.getJdbcTemplate().update("DELETE FROM "+tableName+" WHERE INDEX_ID=?", indexInfo.getIndexCode());
	}
	public void recalcIndex(String subject, String freq, String dataDate) {
		// Clears every stored row, for all dates, of each index the mapper returns for the
		// subject, frequency and date, then resets their state by subject and frequency.
		List<DnaIndexInfoExt> indexInfos = dnaIndexInfoMapper.selectAllByThemeWidthDate(subject,freq,dataDate);
		for(DnaIndexInfo indexInfo : indexInfos){
			clearRecord(indexInfo);
		}
		dnaIndexInfoMapper.reSetIndexBySubject(subject,freq);
	}
	
	public boolean calcIndex(String indexId, String dataDate) {
		// False when the mapper finds no definition for the id and date; otherwise only the first
		// row returned is calculated.
		List<DnaIndexInfoExt> list = dnaIndexInfoMapper.selectByIdWidthDate(indexId,dataDate);
		
		if(list.size()==0){
			return false;
		}
		return indexCalc(list.get(0), dataDate);
	}
	
	public void calcIndex(String subject, String freq, String dataDate) throws IndexCalcException {
		// dataDate is converted to the period date that Frequence reports for the index frequency,
		// and that date drives both the selection and the calculation.
		FrequenceType freqType = FrequenceType.getTypeByString(freq);
		Frequence frequence = Frequence.getInstance(dataDate, freqType);
		List<DnaIndexInfoExt> indexInfos = dnaIndexInfoMapper.selectAllByThemeWidthDate(subject,freq,frequence.getDataDate());
		calcIndexValue(frequence.getDataDate(), indexInfos);
	}
	
	/**
	 * Repeats passes until a pass counts the same number of finished indexes as the previous one.
	 * An index counts as finished when its last execute date equals dataDate or indexCalc returns
	 * true. Formula and total indexes return false until their operands are done, so later passes
	 * can pick them up. Example: C totals A and B, in order C, A, B. Pass 1 gives C false, A and B
	 * true, so 2; pass 2 gives 3, which equals the size and ends the loop. Indexes without an init
	 * type are never counted.
	 */
	private void calcIndexValue(String dataDate, List<DnaIndexInfoExt> indexInfos) throws IndexCalcException{
		int calced = 0;
		
		while(calced<indexInfos.size()){
			int lastCalced = calced;
			calced = 0;
			for(DnaIndexInfoExt indexInfo : indexInfos){
				if(StringUtil.isEmpty(indexInfo.getInitType())){
					logger.info(String.format("指标号为:%s，在数据日期为%s时没有进行计算", indexInfo.getIndexCode(),dataDate));
					continue;
				}
				// Setting the date on the in-memory object after success lets later passes count
				// the index without running it again.
				if(!dataDate.equals(indexInfo.getLastExcuteDate())){
					try{
						if(indexCalc(indexInfo, dataDate)){
							indexInfo.setLastExcuteDate(dataDate);
							calced++;
						}
					}catch (Exception e) {
						logger.error("指标"+indexInfo.getIndexCode()+"计算异常",e);
					}
				}else{
					calced++;
				}
			}
			if(lastCalced==calced){
				break;
			}
		}
		
	}
	
	 /**
	  * 计算指标
	  * @param dnaIndexInfo
	  * @param dataDate
	  * @return 是否计算成功
	  */
	public boolean indexCalc(DnaIndexInfoExt dnaIndexInfo, String dataDate){
		// Order of steps: delete old rows, run the branch for the init type, record the result,
		// roll up if the calc method is Y, then fill missing objects.
		String indexId = dnaIndexInfo.getIndexCode();
		String tableName = dnaIndexInfo.getTableName();
		String formulaType = dnaIndexInfo.getInitType();
		String freqName = dnaIndexInfo.getFreq();
		String formulaValue = dnaIndexInfo.getInitDefine();
		String isSummary = dnaIndexInfo.getCalcMethod();
		boolean flag = true;
		if(StringUtil.isEmpty(tableName)){
			tableName = "data_zb_data";
		}
		// Removes this date's rows for the index and for any id that begins with the code followed
		// by an underscore. The characters !, _ and % in the code are escaped with ! to match
		// literally. Example: "A_1" gives the pattern "A!_1!_%", which matches "A_1_x" but not
		// "A11".
		jdbcSupportDAO.getJdbcTemplate().update("DELETE FROM "+tableName+" WHERE (INDEX_ID = ? OR INDEX_ID LIKE ? ESCAPE '!') AND DATA_DATE = ?",indexId,indexId.replaceAll("[!_%]", "!$0")+"!_%",dataDate);
		
		try{
			// An unknown init type runs nothing and leaves flag true.
			if("SQL".equals(formulaType)){
				String sql = analyticalSql(formulaValue, dataDate, freqName, indexId);
				sql = getInsertSql(dnaIndexInfo, dataDate, sql, tableName);
				excuteSql(sql);
			}else if("JAVA".equals(formulaType)){
				excuteJava(indexId,dataDate,formulaValue);
			}else if("公式".equals(formulaType)){
				flag = excuteFormula(dnaIndexInfo,dataDate,tableName);
			}else if("合计".equals(formulaType)){
				flag = total(dnaIndexInfo,dataDate,tableName);
			}
		}catch (Exception e) {
			logger.error("指标"+indexId+"计算失败",e);
			updateLastExcuteDate(indexId,"",formulaType+":"+e.getMessage());
			return false;
		}
		try{
			// Only a true flag stores dataDate. A false one, as when total or formula found
			// operands not ready, stores an empty date with the type and a failure text.
			if(flag){
				updateLastExcuteDate(indexId,dataDate);
			}else{
				updateLastExcuteDate(indexId,"",formulaType+"计算失败");
			}
		}catch(Exception e){
			logger.error("指标号"+indexId+"计算结果更新失败",e);
		}
		try{
			// The roll-up runs whether or not the calculation succeeded. An IndexCalcException
			// only records its message, while any other exception also turns the result false.
			if(StringUtil.isY(isSummary)){
				excuteSummary(dnaIndexInfo,tableName, dataDate);
			}
		}catch (IndexCalcException e) {
			updateLastExcuteDate(indexId,"",e.getMessage());
		}catch(Exception e){
			flag = false;
			logger.error("指标号"+indexId+"汇总失败",e);
			updateLastExcuteDate(indexId,"",e.getMessage());
		}
		// Called every time; the method itself acts only when the object metadata exists and the
		// fill flag is Y.
		excuteNotTackIndexValue(dnaIndexInfo, dataDate, tableName);
		return flag;
	}
	
	/**
	 * Builds the object tree from the index's object metadata, then gives each parent node one row
	 * that sums the direct children's V columns for this index and date.
	 */
	private void excuteSummary(final DnaIndexInfo dnaIndexInfo,final String tableName,final String dataDate) throws IndexCalcException{
		
		DnaIndexMetaKey key = new DnaIndexMetaKey();
		key.setMetaType("OBJECT_ID");
		key.setObjectName(dnaIndexInfo.getObjectInfo());
		DnaIndexMeta indexMeta = dnaIndexMetaMapper.selectByPrimaryKey(key );
		TreeModel treeModel = getTreeModel(indexMeta);
		
		treeModel.callEachParent(new TreeNodeOperator(){
			@Override
			public void execute(TreeNodeModel node) {
				String objectIds = "";
				String fillFlag = dnaIndexInfo.getFillFlag();
				String fillStatus = "FINISH";
				if(StringUtil.isY(fillFlag)){
					fillStatus = "FILL";
				}
				// The SELECT supplies the status literal, then node id, date and code for
				// OBJECT_ID, DATA_DATE and INDEX_ID, followed by one sum per value column. The
				// args list follows that order, then the WHERE index and date, then one id per
				// child.
				String insertSql = "INSERT INTO "+tableName+" (CURRENT_STEP,OBJECT_ID,DATA_DATE,INDEX_ID"+getDataAttriString(dnaIndexInfo)+") ";
				List<Object> args = new ArrayList<Object>();
				args.add(node.getId());
				args.add(dataDate);
				args.add(dnaIndexInfo.getIndexCode());
				args.add(dnaIndexInfo.getIndexCode());
				args.add(dataDate);
				for(TreeNodeModel subNode : node.getChildren()){
					objectIds += ",?";
					args.add(subNode.getId());
				}
				if(StringUtil.isNotEmpty(objectIds)){
					// The leading '' keeps the IN list well formed ahead of the ",?" entries.
					// Nodes without children are skipped. Example: P with children c1 and c2 binds
					// [P, date, code, code, date, c1, c2].
					String sql = "SELECT '"+fillStatus+"',?,?,?"+getDataAttriSum(dnaIndexInfo)+" FROM "+tableName+" WHERE INDEX_ID =? AND DATA_DATE = ? AND OBJECT_ID IN (''"+objectIds+")"+" GROUP BY INDEX_ID";
					jdbcSupportDAO.getJdbcTemplate().update(insertSql+sql,args.toArray());
				}
			}
		});
		
	}

	/**
	 * The object SQL must return ID, NAME and PID columns whose values are Strings, or the casts
	 * throw ClassCastException. If no row has an empty PID there is no root, and
	 * JesMetaDataDefineException is thrown. An empty result also throws.
	 */
	private TreeModel getTreeModel(DnaIndexMeta indexMeta) {
		List<Map<String, Object>> objectList = jdbcSupportDAO.getJdbcTemplate().queryForList(
				indexMeta.getObjectSql());
		boolean flag = true;
		for(Map<String, Object> map : objectList){
			if(StringUtil.isEmpty(map.get("PID"))){
				flag = false;
			}
		}
		if (flag) {
			throw new JesMetaDataDefineException("indexMeta.ObjectName["+indexMeta.getObjectName()+"]没有根节点,sql="+indexMeta.getObjectSql());
		}
		TreeModel result = new TreeModel();
		for(Map<String, Object> map : objectList){
			TreeNodeModel treeNode = new TreeNodeModel();
			treeNode.setId((String) map.get("ID"));
			treeNode.setText((String) map.get("NAME"));
			result.addNode(treeNode, (String) map.get("PID"));
		}
		return result;
	}

	private void updateLastExcuteDate(String indexId,String dataDate){
		updateLastExcuteDate(indexId,dataDate,"");
	}
	
	/**
	 * Success passes the date with an empty error text, clearing any earlier message. Failure
	 * passes an empty date plus the reason.
	 */
	private void updateLastExcuteDate(final String indexId,final String dataDate,final String errorInfo){
		jdbcSupportDAO.getJdbcTemplate().update("update jes_index_info set LAST_EXCUTE_DATE = ?, EXCEPTION_INFO = ? WHERE INDEX_CODE = ?", new PreparedStatementSetter(){

			@Override
			public void setValues(PreparedStatement ps) throws SQLException {
				ps.setString(1, dataDate);
				ps.setString(2,errorInfo);
				ps.setString(3, indexId);				
			}
			
		});
	}
	/**
	 * Placeholder values for the SQL formula, filled in by StringUtil.makeTruthString. year takes
	 * characters 0–3 and month characters 5–6 of dataDate, so it must be at least 7 characters
	 * long with a separator at position 4, as in a yyyy-MM-dd layout. startDate is the first date
	 * of the period that Frequence computes.
	 */
	private String analyticalSql(String formulaValue, String dataDate, String freqName, String indexId) {
		Map<String, String> map = new HashMap<String, String>();
		Frequence freq = Frequence.getInstance(dataDate, FrequenceType.getTypeByString(freqName));
		map.put("indexId", indexId);
		map.put("dataDate", dataDate);
		map.put("date", dataDate);
		map.put("freq", freqName);
		map.put("startDate", freq.getFirstDate(dataDate));
		map.put("year", dataDate.substring(0,4));
		map.put("month", dataDate.substring(5,7));
		
		String sql = StringUtil.makeTruthString(formulaValue,map);
		return sql;
	}
	/**
	 * 合计算法
	 * @param dnaIndexInfo
	 * @param dataDate
	 * @param tableName
	 * @return
	 */
	private boolean total(DnaIndexInfo dnaIndexInfo, String dataDate,String tableName) {
		String indexId = dnaIndexInfo.getIndexCode();

		String fillFlag = dnaIndexInfo.getFillFlag();
		String fillStatus = "FINISH";
		if(StringUtil.isY(fillFlag)){
			fillStatus = "FILL";
		}
		
		String subTableName = "data_zb_data";
		//开始拼第一块
		String sql ="";
		String dataAttri = getDataAttriSum(dnaIndexInfo);
		String dataAttriString = getDataAttriString(dnaIndexInfo);
		// Children are the indexes whose parent code is this index; each one reads from its own
		// table or from data_zb_data.
		List<DnaIndexInfo> indexInfos = dnaIndexInfoMapper.selectChildren(indexId);
		List<Object> args = new ArrayList<Object>();
		args.add(indexId);
		args.add(dataDate);
		for(DnaIndexInfo indexInfo : indexInfos){
			if(StringUtil.isNotEmpty(indexInfo.getTableName())){
				subTableName = indexInfo.getTableName();
			}else{
				subTableName = "data_zb_data";
			}
			// If any child has not been calculated for dataDate, the method returns false before
			// writing anything, which lets calcIndexValue try again on a later pass.
			if(StringUtil.isEmpty(dataDate) || !dataDate.equals(indexInfo.getLastExcuteDate())){
				return false;
			}
			sql += " UNION ALL SELECT OBJECT_ID"+dataAttriString+" FROM "+subTableName+" WHERE INDEX_ID =? AND DATA_DATE=?";
			args.add(indexInfo.getIndexCode());
			args.add(dataDate);
		}
		if(StringUtil.isNotEmpty(sql)){
			// Strips the leading " UNION ALL", which is exactly 10 characters, so the inner query
			// starts with the first child's SELECT.
			sql = sql.substring(10);
		}
		
		//开始拼第二块
		sql = "SELECT '"+fillStatus+"',?,?,OBJECT_ID "+dataAttri+" from ("+sql+") GROUP BY OBJECT_ID";
		//最后拼
		sql = appendInsertSql(dnaIndexInfo, tableName, sql);
		jdbcSupportDAO.getJdbcTemplate().update(sql, args.toArray());
		return true;
	}


	

	

	private DnaIndexInfo getDnaIndexInfo(String indexId) {
		return dnaIndexInfoMapper.selectById(indexId);
	}

	private void excuteSql(String sql) {
		jdbcSupportDAO.getJdbcTemplate().update(sql);
	}

	/**
	 * For each object that the object SQL returns and each value column, evaluates the formula
	 * with the shared context set. It stops with false as soon as an operand is marked
	 * uncalculated. Rows already inserted for earlier objects stay until the next indexCalc
	 * deletes this date's rows first.
	 */
	private boolean excuteFormula(DnaIndexInfoExt indexInfo,String dataDate, String tableName){
		String formulaValue = indexInfo.getInitDefine();
		List<String> dataAttris = getDataAttriList(indexInfo);
		String objectId = indexInfo.getObjectInfo();
		Map<String, BigDecimal> dataAttriMap = new HashMap<String, BigDecimal>();
		MvelContext<String, Object> context = new MvelContext<String, Object>();
		DnaIndexMetaKey key = new DnaIndexMetaKey();
		key.setMetaType("OBJECT_ID");
		key.setObjectName(objectId);
		DnaIndexMeta meta = dnaIndexMetaMapper.selectByPrimaryKey(key);
		List<Map<String, Object>> list = jdbcSupportDAO.getJdbcTemplate().queryForList(meta.getObjectSql());
		context.putValue("indexId", indexInfo.getIndexCode());
		context.putValue("dataDate", dataDate);
		context.putValue("freq", indexInfo.getFreq());
		context.putValue("tableName", tableName);
		// Setting the context before evaluation is what lets the resolver in getFormulaResult read
		// the object, date and column.
		MvelContextManager.setContext(context);
		for(Map<String, Object> objectRow : list){
			context.putValue("objectId", objectRow.get("ID"));
			for (String dataAttri : dataAttris) {
				context.putValue("dataAttri", dataAttri);
				// The formula result must be a BigDecimal or this cast throws ClassCastException.
				BigDecimal value =  (BigDecimal)getFormulaResult(formulaValue);
				// an operand not calculated for its data date yet: wait for it, as total() for its children
				if(context.containsKey("uncalculated")){
					return false;
				}
				dataAttriMap.put(dataAttri, value);
			}
			Map<String, Object> result = mapToSql(dataAttriMap,indexInfo.getIndexCode(),(String) objectRow.get("ID"),dataDate,tableName);
			
			excutePreparedSql(result);
		}
		
		
		return true;
	}
		
	/**
	 * Binds the three key strings first and the BigDecimal values after them, matching the
	 * placeholder order that mapToSql builds.
	 */
	private void excutePreparedSql(final Map<String, Object> map) {
			jdbcSupportDAO.getJdbcTemplate().update((String)map.get("sql"),new PreparedStatementSetter() {
				
				@Override
				public void setValues(PreparedStatement ps) throws SQLException {
					int i = 1;
					List<String> preValues = (List<String>)map.get("preValue");
					List<BigDecimal> values = (List<BigDecimal>) map.get("value");
					for (String preValue : preValues) {
						ps.setString(i, preValue);
						i++;
					}
					for (BigDecimal value : values) {
						ps.setBigDecimal(i, value);
						i++;
					}
				}
			});
		
		
		
	}
	
	/**
	 * Example: V0 and V1 give "INSERT INTO t(OBJECT_ID,DATA_DATE,INDEX_ID,V0,V1) VALUES
	 * (?,?,?,?,?)". Field names and values come from one iteration, so they stay aligned.
	 */
	private Map<String, Object> mapToSql(Map<String, BigDecimal> dataAttriMap, String indexId, String objectId, String dataDate, String tableName) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		String sql = "INSERT INTO "+tableName+"(OBJECT_ID,DATA_DATE,INDEX_ID";
		StringBuffer fields = new StringBuffer();
		StringBuffer placeValues = new StringBuffer();
		List<BigDecimal> values = new ArrayList<BigDecimal>();
		List<String> keyValues = ListUtil.makeList(objectId,dataDate,indexId);
		
		for (Map.Entry<String, BigDecimal> map : dataAttriMap.entrySet()) {
			fields.append(","+map.getKey());
			placeValues.append(",?");
			values.add(map.getValue());
		}
		sql += fields+") VALUES (?,?,?"+placeValues+")";
		resultMap.put("sql", sql);
		resultMap.put("value", values);
		resultMap.put("preValue", keyValues);
		return resultMap;
	}

	public Object getFormulaResult(String formulaValue) {
		
		// isResolveable returns true for every name, so MVEL passes every identifier to
		// getVariableResolver. The other factory methods are stubs returning null, false or 0.
		return MVEL.eval(formulaValue, new VariableResolverFactory(){

			@Override
			public VariableResolver createVariable(String name, Object value) {
				return null;
			}

			@Override
			public VariableResolver createIndexedVariable(int index,
					String name, Object value) {
				return null;
			}

			@Override
			public VariableResolver createVariable(String name, Object value,
					Class<?> type) {
				return null;
			}

			@Override
			public VariableResolver createIndexedVariable(int index,
					String name, Object value, Class<?> type) {
				return null;
			}

			@Override
			public VariableResolver setIndexedVariableResolver(int index,
					VariableResolver variableResolver) {
				return null;
			}

			@Override
			public VariableResolverFactory getNextFactory() {
				return null;
			}

			@Override
			public VariableResolverFactory setNextFactory(
					VariableResolverFactory resolverFactory) {
				return null;
			}

			@Override
			public VariableResolver getVariableResolver(final String name) {
				return new VariableResolver(){

					@Override
					public String getName() {
						return null;
					}

					@Override
					public Class getType() {
						return null;
					}

					@Override
					public void setStaticType(Class type) {
						
					}

					@Override
					public int getFlags() {
						return 0;
					}

					// A name such as "$A1" reads column dataAttri of index A1 for the current
					// object. A name without the $ prefix resolves to 0, and so does a $ operand
					// with no matching row.
					@Override
					public Object getValue() {
						
						String indexId = (String) MvelContextManager.getContext().get("indexId");
						String objectId = (String) MvelContextManager.getContext().get("objectId");
						String dataDate = (String) MvelContextManager.getContext().get("dataDate");
						String dataAttri = (String) MvelContextManager.getContext().get("dataAttri");
						String tableName = "data_zb_data";
						if(name.startsWith("$")){
							indexId = name.substring(1);
							// The operand's definition must exist, since its frequency is read
							// right away.
							DnaIndexInfo temp = dnaIndexInfoMapper.selectById(indexId);
							Frequence currentFreq = Frequence.getInstance(dataDate, FrequenceType.getTypeByString(temp.getFreq()));
							// When the current date is not the period date for the operand's
							// frequency, the operand's previous period is read instead.
							if(!dataDate.equals(currentFreq.getDataDate())){
								dataDate = currentFreq.prev().getDataDate();
							}
							// Marks the context when the operand's last execute date is empty or
							// earlier by string comparison. This relies on the dates sharing one
							// fixed layout. excuteFormula checks the marker after the value is
							// read.
							if(StringUtil.isEmpty(temp.getLastExcuteDate()) || temp.getLastExcuteDate().compareTo(dataDate) < 0){
								MvelContextManager.getContext().putValue("uncalculated", indexId);
							}
							if(StringUtil.isNotEmpty(temp.getTableName())){
								tableName = temp.getTableName().toLowerCase();
							}
							String sql = "SELECT "+dataAttri+" FROM "+tableName+" WHERE INDEX_ID = ? AND OBJECT_ID=? AND DATA_DATE=?";
							List<BigDecimal> list = jdbcSupportDAO.getJdbcTemplate().queryForList(sql,BigDecimal.class,indexId,objectId,dataDate);
							if(list.size() >0){
								return list.get(0);
							}
						}
						return new BigDecimal(0);
					}

					@Override
					public void setValue(Object value) {
						
					}
					
				};
			}

			@Override
			public VariableResolver getIndexedVariableResolver(int index) {
				return null;
			}

			@Override
			public boolean isTarget(String name) {
				return false;
			}

			@Override
			public boolean isResolveable(String name) {
				return true;
			}

			@Override
			public Set<String> getKnownVariables() {
				return null;
			}

			@Override
			public int variableIndexOf(String name) {
				return 0;
			}

			@Override
			public boolean isIndexedFactory() {
				return false;
			}

			@Override
			public boolean tiltFlag() {
				return false;
			}

			@Override
			public void setTiltFlag(boolean tilt) {
				
			}});
	}

	/**
	 * 拼成insert语句
	 * @param indexInfo
	 * @param dataDate
	 * @param sql
	 * @param tableName
	 * @return
	 */
	private String getInsertSql(DnaIndexInfoExt indexInfo, String dataDate, String sql, String tableName) {
		// The branch is chosen from the first word of the stored formula, not of the substituted
		// SQL. SELECT is wrapped into an insert; CALL, INSERT or any other word is run as it is.
		String formulaValue = indexInfo.getInitDefine();
		formulaValue = formulaValue.trim();
		String[] words = formulaValue.split(" ");
		String firstWrods = "SELECT";
		if(words.length > 0){
			firstWrods = words[0];
		}
		if(firstWrods.equalsIgnoreCase("SELECT") ){
			sql = appendInsertSql(indexInfo, dataDate, tableName,sql);	
		}else if(firstWrods.equalsIgnoreCase("CALL") || firstWrods.equalsIgnoreCase("INSERT")){
			sql = sql.trim();
		}
		return sql;
	}

	/**
	 * 拼接sql语句
	 * @param indexInfo
	 * @param dataDate
	 * @param tableName
	 * @param selectSql
	 * @return
	 */
	private String appendInsertSql(DnaIndexInfo indexInfo, String dataDate,String tableName, String selectSql) {
		String fillFlag = indexInfo.getFillFlag();
		String fillStatus = "FINISH";
		if(StringUtil.isY(fillFlag)){
			fillStatus = "FILL";
		}
		selectSql = insertParams(selectSql,indexInfo.getIndexCode(),dataDate,fillStatus);
		String sql ="INSERT INTO "+tableName+" (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID"+getDataAttriString(indexInfo)+") "+selectSql;
		return sql;
	}
	
	/**
	 * The SELECT must already produce status, index id and date before OBJECT_ID, as total()
	 * builds it.
	 */
	private String appendInsertSql(DnaIndexInfo indexInfo,String tableName, String selectSql) {
		String sql ="INSERT INTO "+tableName+" (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID"+getDataAttriString(indexInfo)+") "+selectSql;
		return sql;
	}

	/**
	 * Keeps the first six characters (the SELECT keyword in any case), drops the one separator
	 * character after them, and inserts three quoted literals. Example: "SELECT OBJECT_ID,V0 FROM
	 * x" becomes "SELECT 'FINISH','A1','<date>',OBJECT_ID,V0 FROM x".
	 */
	private String insertParams(String selectSql, String indexId, String dataDate, String isFill) {
		selectSql = selectSql.trim();
		String preSelectSql = selectSql.substring(0, 6);
		preSelectSql += " '"+isFill+"','"+indexId+"','"+dataDate+"',";
		return  preSelectSql + selectSql.substring(7);
	}

	

	/**
	 * A value count of 0 still yields one column. Example: 3 gives ",V0,V1,V2".
	 */
	private String getDataAttriString(DnaIndexInfo dnaIndexInfo) {
		int num = dnaIndexInfo.getValueNumbers().shortValue();
		if(num==0){
			num = 1;
		}
		String condition = "";
		for(int i=0;i<num;i++){
			condition+=",V"+i;
		}
		return condition;
	}
	
	
	/**
	 * Same count rule as getDataAttriString, as a list: 2 gives [V0, V1].
	 */
	private List<String> getDataAttriList(DnaIndexInfo dnaIndexInfo) {
		int num = 0;
		if(0== (num = dnaIndexInfo.getValueNumbers().shortValue())){
			num = 1;
		}
		List<String> list = new ArrayList<String>();
		for(int i=0;i<num;i++){
			list.add("V"+i);
		}
		return list;
	}
	
	/**
	 * Same count rule with each column wrapped in sum: 2 gives ",sum(V0),sum(V1)".
	 */
	private String getDataAttriSum(DnaIndexInfo dnaIndexInfo) {
		int num = dnaIndexInfo.getValueNumbers().shortValue();
		if(num==0){
			num = 1;
		}
		String condition = "";
		for(int i=0;i<num;i++){
			condition+=",sum(V"+i+")";
		}
		return condition;
	}

	/**
	 * The init define is the bean name. A name with no matching bean runs nothing, and indexCalc
	 * then records the date as calculated.
	 */
	private void excuteJava(String indexId, String dataDate, String className) {
		Map<String, IIndexCalcService> classNames = applicationContext.getBeansOfType(IIndexCalcService.class);
		IIndexCalcService indexCalc = classNames.get(className);
		if(!StringUtil.isEmpty(indexCalc)){
			indexCalc.calc(indexId, dataDate);
		}
	}

	

	public List<Map<String, String>> getListIndexFill(Map<String, String> params) {
		
		return dnaIndexInfoMapper.getListIndexFill(params);
		
	}

	public List<Map<String, String>> getListIndexInfo(int start, int limit,
			Map<String, String> params) {
		return dnaIndexInfoMapper.getListIndexInfo(new RowBounds(start, limit), params);
	}

	public int countListIndexInfo(Map<String, String> params) {
		return dnaIndexInfoMapper.countListIndexInfo(params);
	}

	public List<Map<String, String>> getListIndexInfoOfFreq() {
		return dnaIndexInfoMapper.getListIndexInfoOfFreq();
	}
	
	public List<Map<String, String>> getListIndexInfoOfTable(HashMap<String, String> params) {
		// Works on a clone so the caller's map keeps the filter keys that removeParam drops.
		HashMap<String, String>  param = (HashMap<String, String>) params.clone();
		removeParam(param);
		return dnaIndexInfoMapper.getListIndexInfoOfTable(param);
	}

	public String getMaxIndexTableField(HashMap<String, String> params) {
		HashMap<String, String>  param = (HashMap<String, String>) params.clone();
		removeParam(param);
		return dnaIndexInfoMapper.getMaxIndexTableField(param);
	}

	/**
	 * Drops the five filter keys for data date, object type, object name, object id and current
	 * step.
	 */
	private void removeParam(HashMap<String, String> param) {
		param.remove("f.d.DATA_DATE:eq");
		param.remove("f.ot.RES_TYPE:in");
		param.remove("f.ot.NAME:like");
		param.remove("f.d.OBJECT_ID:like");
		param.remove("f.d.CURRENT_STEP:eq");
		
	}

	public int countBaseIndexInfoList(Map<String, String> params) {
		return dnaIndexInfoMapper.countBaseIndexInfoList(params);
	}

	public List<DnaIndexInfo> getBaseIndexInfoList(int start, int limit, Map<String, String> params) {
		return dnaIndexInfoMapper.getBaseIndexInfoList(new RowBounds(start, limit),params);
	}


	/**
	 * Roots come from the cached subject dictionary values. Parent indexes attach under their
	 * subject type, and the others under their trimmed parent code. Writes the objectInfo value
	 * into the caller's params under the OBJECT_INFO filter key before querying.
	 */
	public TreeModel getTreeModel(Map<String, String> params) {
		TreeModel treeModel = new TreeModel();
		List<Map<String, String>> dlist = null;
		dlist = DictionaryService.getInstance().getDictListFromCache("JES_INDEX_SUBJECT");	   
		
		for(Map<String, String> map : dlist){
			TreeNodeModel node = new TreeNodeModel();
			node.setId(map.get("value"));
			node.setText(map.get("value"));
			treeModel.addNode(node, null);
		}
		params.put("f.OBJECT_INFO:eq", params.get("objectInfo"));
		List<DnaIndexInfo> list = dnaIndexInfoMapper.selectByCondition(params);
			for(DnaIndexInfo dnaIndexInfo : list){
				TreeNodeModel node = getTreeNodeModel(dnaIndexInfo);	
				treeModel.addNode(node, dnaIndexInfo.getSubjectType());
			}
		List<DnaIndexInfo> clist  = dnaIndexInfoMapper.selectByConditionSub(params);
		for(DnaIndexInfo subDnaIndexInfo : clist){
			TreeNodeModel subNode = getTreeNodeModel( subDnaIndexInfo);	
			treeModel.addNode(subNode, subDnaIndexInfo.getParentCode().trim());
		}
		return treeModel;
	}



	public List<DnaIndexCalcWays> getDnaIndexCalcWays(Map<String, String> params) {
		return dnaIndexCalcWaysMapper.selectCalcWays(params);
	}


	public String addOrUpdateIndexCalcWays(DnaIndexCalcWays indexCalcWays) {
		// Stamps the current user as modifier before either insert or update.
		indexCalcWays.setModifyUser(LoginManager.getUserId());
		int result = 0;
		try{
			DnaIndexCalcWays temp = dnaIndexCalcWaysMapper.selectByPrimaryKey(indexCalcWays);
			if(null == temp){
				// A new record is refused when calcWaysListByDate returns any way for the index
				// and start time. An existing primary key is simply updated.
				List<DnaIndexCalcWays> ways = dnaIndexCalcWaysMapper.calcWaysListByDate(indexCalcWays.getIndexId(), indexCalcWays.getStartTime());
				if(ways.size()>0){
					return String.format("计算方式:[%s]的开始时间:%s不能存在已有计算方式的时间段内", indexCalcWays.getCalcType(),indexCalcWays.getStartTime());
				}
				result = dnaIndexCalcWaysMapper.insert(indexCalcWays);
			}else{
				
				result = dnaIndexCalcWaysMapper.updateByPrimaryKeyWithBLOBs(indexCalcWays);
			}
		}catch (Exception e) {
			String msg = String.format("保存指标号(indexId):%s,开始时间(startTime):%s失败",indexCalcWays.getIndexId(),indexCalcWays.getStartTime());
			logger.error(msg , e);
			return msg;
		}
		return result>0?"计算方式保存成功":"计算方式保存失败";
	}


	public String deleteIndexCalcWays(DnaIndexCalcWays indexCalcWays) {
		int result = 0;
		try{
			result = dnaIndexCalcWaysMapper.deleteByPrimaryKey(indexCalcWays);
			return result>0?"删除成功":"删除失败";
		}catch (Exception e) {
			String msg = String.format("删除指标号(indexId):%s,开始时间(startTime):%s失败",indexCalcWays.getIndexId(),indexCalcWays.getStartTime());
			logger.error(msg , e);
			return msg;
		}
	}
	
	
	private void excuteNotTackIndexValue(DnaIndexInfoExt dnaIndexInfo,
			String dataDate, String tableName) {
		// The three parameters of the template are the table, the object SQL and the subquery of
		// objects already present. The bound arguments are date and code for the SELECT, then date
		// and code for the subquery.
		String insertSql = "insert into %s (OBJECT_ID,DATA_DATE,INDEX_ID,V0,CURRENT_STEP) SELECT t.ID,?,?,'0','FILL' FROM (%s) t WHERE t.ID not in (%s)";
		String dataZbDataSql = String.format("SELECT OBJECT_ID from %s WHERE DATA_DATE = ? AND INDEX_ID = ?",tableName);
		DnaIndexMetaKey key = new DnaIndexMetaKey();
		key.setMetaType("OBJECT_ID");
		key.setObjectName(dnaIndexInfo.getObjectInfo());
		DnaIndexMeta meta = dnaIndexMetaMapper.selectByPrimaryKey(key );
		// Runs only when the object metadata exists and the fill flag is Y. It then gives each
		// object without a row for this date a FILL row with V0 set to '0'.
		if(!StringUtil.isEmpty(meta) && StringUtil.isY(dnaIndexInfo.getFillFlag())){
			jdbcSupportDAO.getJdbcTemplate().update(String.format(insertSql, tableName,meta.getObjectSql(),dataZbDataSql),
					dataDate,dnaIndexInfo.getIndexCode(),dataDate,dnaIndexInfo.getIndexCode());
		}
	}
	
	




}
