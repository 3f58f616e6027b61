/*
 * Manages data-check rules and the results they produce: paging, adding, editing, deleting and
 * flagging rules, running every selected rule for one data date, and moving rules and results in
 * and out of Excel. A run executes each selected rule's count SQL and stores the count as a
 * DnaVerifyLog row, and all rows of one run share a timestamp logId. The two result exports read
 * those log rows back and fill a fresh copy of the east_verify.xls template with summary figures
 * through readExcelModel. They add one sheet of offending rows per rule through createSheet, write
 * each workbook to a temp export folder with writeWorkbook, and send it, or a zip of several,
 * through export. dataExcel and ParserExclData use the same 31-column order, so a sheet made by
 * the first can be edited and read back by the second.
 */
package jes.ioc.s.dna;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.dao.dna.DnaFieldInfoMapper;
import jes.ioc.dao.dna.DnaTableInfoMapper;
import jes.ioc.dao.dna.DnaTableVersionMapper;
import jes.ioc.dao.dna.DnaVerifyConfigMapper;
import jes.ioc.dao.dna.DnaVerifyDefineMapper;
import jes.ioc.dao.dna.DnaVerifyLogMapper;
import jes.ioc.entity.dna.DnaFieldInfo;
import jes.ioc.entity.dna.DnaTableVersion;
import jes.ioc.entity.dna.DnaVerifyConfig;
import jes.ioc.entity.dna.DnaVerifyLog;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.LoginManager;
import jes.pub.runtime.dao.SysSpringJdbcDAO;
import jes.subsystem.s.ExcelExportService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.OnlineLogService;
import jes.tools.EasyMap;
import jes.utils.DateUtil;
import jes.utils.FileUtil;
import jes.utils.IOUtil;
import jes.utils.JdbcUtil;
import jes.utils.Poi4ExcelUtil;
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
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.comparator.ComparableComparator;

@Service
public class DnaVerifyConfigService {
	
	public static final Logger logger = Logger.getLogger(DnaVerifyConfigService.class);


	@Autowired
	private DnaVerifyConfigMapper dnaVerifyConfigMapper;
	@Autowired
	private DnaVerifyLogMapper dnaVerifyLogMapper;
	@Autowired
	private DnaFieldInfoMapper dnaFieldInfoMapper;
	@Autowired
	private DnaTableInfoMapper dnaTableInfoMapper;
	@Autowired
	private DnaVerifyDefineMapper dnaVerifyDefineMapper;
	
	@Autowired
	private SysSpringJdbcDAO sysSpringJdbcDAO;
	@Autowired
	private OnlineLogService onlineLogService;
	@Autowired
	private ExcelExportService excelExportService;
	@Autowired
	private DnaTableVersionMapper dnaTableVersionMapper;
	
	/**
	 * Captions of the rule spreadsheet, index-aligned with dataBaseField and with the cases of
	 * toCellValue; all three cover 31 columns, so a new column must be added at the same index in
	 * each.
	 */
	private final String[] headNames = { "校验公式编号","表名" ,"字段","viewRule","校验sql","校验描述","校验类型"
			,"过滤条件","运行标识","选中标识","上次运行时间","日期字段","日期格式","角色","机构","业务系统","启用标识","P1","P2","P3","P4"
			,"P5","P6","P7","P8","P9","V1","V2","V3","V4","V5"};
	
	/**
	 * Keys that ParserExclData gives each read cell by position, e.g. cell 4 becomes COUNT_RULE;
	 * updateExelDate and insertExelDate read these same keys back.
	 */
	private final String[] dataBaseField = {"VERIFY_ID","TABLE_ID","COLUMN_ID","VIEW_RULE","COUNT_RULE"
			,"VERIFY_CONTENT","RULE_TYPE","RULE_FILTER","RUNNING_FLAG","SELECTED_FLAG","AVERAGE_TIME"
			,"DATA_DATE","DATE_FORMAT","OWNER_RULE","NBJGH","BUS_SS_ID","ENABLE_FLAG","P1" 
			,"P2","P3","P4","P5","P6","P7","P8","P9","V1","V2","V3","V4","V5"};
	/**
	 * 按条件分页查询校验公式
	 * @param condition
	 * @param rowbound
	 * @return
	 */
	public List<Map<String,String>> selectByConditionToVerifyConfig(Map<String,String> condition,RowBounds rowbound){
		// Paging is handed to the mapper as RowBounds; the condition map goes to the query
		// unchanged.
		return dnaVerifyConfigMapper.selectByConditionToVerifyConfig(condition, rowbound);
	}
	
	/**
	 * 获取校验公式条数
	 * @param condition
	 * @return
	 */
	public int getCountByConditionToVerifyConfig(Map<String,String> condition){
		// Total under the same condition map, paired with selectByConditionToVerifyConfig for
		// paging.
		return dnaVerifyConfigMapper.getCountByConditionToVerifyConfig(condition);
	}

	/**
	 * 删除校验公式
	 * @param verifyIds 逗号分隔的公式编号
	 * @return
	 */
	public boolean removeDnaVerifyConfig(String verifyIds) {
		try {
			// Ids are split on commas with no trimming, so "A, B" looks up " B" with its space,
			// and an empty input still yields one empty id.
			String[] verifyId = verifyIds.split(",");
			for(int i = 0; i < verifyId.length; i++){
				//数据库受影响的行数
				int succ = dnaVerifyConfigMapper.removeDnaVerifyConfig(verifyId[i]);
				// A delete that touches no row ends the loop and becomes the false result; ids
				// before it have already been passed to the mapper, and ids after it are not
				// tried.
				if (succ == 0) {
					throw new Exception();
				}	
			}
			return true;
		} catch (Exception e) {
			logger.error("方法:removeDnaVerifyConfig,参数:"+verifyIds+"删除校验公式错误!");
			return false;
		}
	}
	/**
	 * 按表名和校验类型设置选中标识
	 * @param condition
	 * @return
	 */
	public Object updateGjSelectFlag(Map<String,String> condition){
			try{
				// With isNew equal to Y every rule's selected flag is cleared first, so the update
				// below starts from an empty selection; otherwise existing flags are left as they
				// are.
				if("Y".equals(condition.get("isNew"))){
					dnaVerifyConfigMapper.updateSelectedFlag();
				}
				// The comma lists from the form become quoted SQL lists stored under these keys
				// for the mapper; the caller's condition map is modified in place.
				condition.put("f.TABLE_ID:in", strToIn(condition.get("tableId")));
				condition.put("f.RULE_TYPE:in", strToIn(condition.get("ruleType")));
				
				dnaVerifyConfigMapper.updateSelectFlagByParam(condition);
			}catch(Exception e){
				// Errors are only logged, and the method still returns the success result to the
				// caller.
				logger.error("updateGjSelectFlag(Map<String,String>) - exception ignored", e);
			}
		return new EasyResult4FormSubmit(true,"操作成功");
	}
	/**
	 * 把逗号分隔的值转换为in查询条件
	 * @param str
	 * @return
	 */
	private String strToIn(String str){
		// Blank input returns the empty string, which then reaches the mapper as the list text.
		String id = "";
		try{
			if(StringUtil.isNotBlank(str)){
				String[] arr = str.split(",");
				for(String str1 : arr){
					// Each item gets a leading comma and has any single quote doubled, and the
					// first comma is cut off afterwards: A,O'B gives 'A','O''B'.
					id += ",'"+str1.replace("'", "''")+"'";
				}
				id = id.substring(1);
			}
		}catch(Exception e){
			
		}
		return id;
	}
	/**
	 * 添加校验公式
	 * @param condition
	 * @return
	 */
	public Object insertVerifyConfig(Map<String,String> condition){
		try{
			// The verify id is built from business system, table, column and rule type, e.g. S1,
			// T, C and R give S1_T_C_R; a missing value appears as the text null, and the same
			// four values always give the same id.
			DnaVerifyConfig dnaVerifyConfig = new DnaVerifyConfig();
			//id = 业务系统_表名_字段名_校验类型
			dnaVerifyConfig.setVerifyId(condition.get("busSsId")+"_"+condition.get("tableId")+"_"+condition.get("columnId")+"_"+condition.get("ruleType"));
			
			//目标表名
			dnaVerifyConfig.setTableId(condition.get("tableId"));
			//目标字段
			dnaVerifyConfig.setColumnId(condition.get("columnId"));
			//校验类型
			dnaVerifyConfig.setRuleType(condition.get("ruleType"));
			//过滤条件
			dnaVerifyConfig.setRuleFilter(condition.get("ruleFilter"));
			//校验描述
			dnaVerifyConfig.setVerifyContent(StringUtil.makeTruthString(condition.get("verifyContent"),condition));
			//校验sql
			dnaVerifyConfig.setCountRule(condition.get("countRule"));
			//业务系统
			dnaVerifyConfig.setBusSsId(condition.get("busSsId"));
			//日期字段
			dnaVerifyConfig.setDataDate(condition.get("dateField"));
			//日期格式
			dnaVerifyConfig.setDateFormat(condition.get("dateFormat"));
			//p系列
			dnaVerifyConfig.setP1(condition.get("p1"));
			dnaVerifyConfig.setP2(condition.get("p2"));
			dnaVerifyConfig.setP3(condition.get("p3"));
			dnaVerifyConfig.setP4(condition.get("p4"));
			dnaVerifyConfig.setP5(condition.get("p5"));
			dnaVerifyConfig.setP6(condition.get("p6"));
			dnaVerifyConfig.setP7(condition.get("p7"));
			dnaVerifyConfig.setP8(condition.get("p8"));
			dnaVerifyConfig.setP9(condition.get("p9"));
			//v系列
			dnaVerifyConfig.setV1(condition.get("v1"));
			dnaVerifyConfig.setV2(condition.get("v2"));
			dnaVerifyConfig.setV3(condition.get("v3"));
			dnaVerifyConfig.setV4(condition.get("v4"));
			dnaVerifyConfig.setV5(condition.get("v5"));
			//启用标识
			dnaVerifyConfig.setEnableFlag("Y");
			//选中标识
			dnaVerifyConfig.setSelectedFlag("Y");
			//运行标识: not running, so the run takes the rule
			dnaVerifyConfig.setRunningFlag("N");
			
			// Any failure while building or inserting is logged and reported as a failed save
			// rather than thrown.
			dnaVerifyConfigMapper.insert(dnaVerifyConfig);
		}catch( Exception e ){
			logger.error("insertVerifyConfig(Map<String,String>) - exception ignored", e);
			return new EasyResult4FormSubmit(false,"保存失败");
		}
		return new EasyResult4FormSubmit(true,"保存成功");
	}
	
	/**
	 * 根据表名获取字段名 
	 * @param tableName 表名
	 * @return
	 */
	public List<DnaFieldInfo> getColumnByTableName( String tableName ){
		// Columns come from the version marked current; its id goes through doubleValue and
		// Double.toString, so version 3 is passed to the mapper as the text 3.0.
		DnaTableVersion obj = dnaTableVersionMapper.getCurrentVersion();
		List<DnaFieldInfo> list= dnaFieldInfoMapper.getColumnByTableNameVersion( tableName,Double.toString(obj.getVersionId().doubleValue()));
		if (list!= null ){
			for ( DnaFieldInfo dfi:list){
				// Each description is rewritten for display as [FIELD] description, with
				// StringUtil.nvl putting the field name in when there is no description, e.g.
				// [AMT] AMT.
				dfi.setFieldDescription("["+dfi.getFieldName()+"] "+StringUtil.nvl(dfi.getFieldDescription(), dfi.getFieldName()));
			}
		}
		return list ;
	}
	
	/**
	 * 获取当前版本的表信息
	 * @return
	 */
	public List<Map<String,String>> getTableInfo(){
		DnaTableVersion obj = dnaTableVersionMapper.getCurrentVersion();
		// Same current-version text as getColumnByTableName, e.g. version 3 is passed as 3.0.
		List<Map<String,String>> infolist = dnaTableInfoMapper.selectAllCurrentVersion(Double.toString(obj.getVersionId().doubleValue()));
		for ( Map<String,String> map :infolist){
			// Rewrites TABLE_DESCRIPTION in each row to [TABLE] description, or to [TABLE] TABLE
			// when StringUtil.isNullValue flags the description.
			map.put("TABLE_DESCRIPTION", "["+map.get("TABLE_NAME")+"] "+ (StringUtil.isNullValue(map.get("TABLE_DESCRIPTION"))?map.get("TABLE_NAME"):map.get("TABLE_DESCRIPTION")));
		}
		return infolist;
	}
	
	/**
	 * 单条编辑
	 * @param condition
	 * @return
	 */
	public Object updateVerifyConfig(Map<String, String> condition) {
		try{
			// The id is rebuilt from the four submitted fields as in insertVerifyConfig, not read
			// from the request, so changing business system, table, column or rule type points the
			// update at a different id.
			DnaVerifyConfig dnaVerifyConfig = new DnaVerifyConfig();
			//id = 业务系统_表名_字段名_校验类型
			dnaVerifyConfig.setVerifyId(condition.get("busSsId")+"_"+condition.get("tableId")+"_"+condition.get("columnId")+"_"+condition.get("ruleType"));
			
			//目标表名
			dnaVerifyConfig.setTableId(condition.get("tableId"));
			//目标字段
			dnaVerifyConfig.setColumnId(condition.get("columnId"));
			//校验类型
			dnaVerifyConfig.setRuleType(condition.get("ruleType"));
			//过滤条件
			dnaVerifyConfig.setRuleFilter(condition.get("ruleFilter"));
			//校验描述
			dnaVerifyConfig.setVerifyContent(StringUtil.makeTruthString(condition.get("verifyContent"),condition));
			//校验sql
			dnaVerifyConfig.setCountRule(condition.get("countRule"));
			//业务系统
			dnaVerifyConfig.setBusSsId(condition.get("busSsId"));
			//日期字段
			dnaVerifyConfig.setDataDate(condition.get("dateField"));
			//日期格式
			dnaVerifyConfig.setDateFormat(condition.get("dateFormat"));
			//p1
			dnaVerifyConfig.setP1(condition.get("p1"));
			//p2
			dnaVerifyConfig.setP2(condition.get("p2"));
			//p3
			dnaVerifyConfig.setP3(condition.get("p3"));
			//p4
			dnaVerifyConfig.setP4(condition.get("p4"));
			//p5
			dnaVerifyConfig.setP5(condition.get("p5"));
			//p6
			dnaVerifyConfig.setP6(condition.get("p6"));
			//p7
			dnaVerifyConfig.setP7(condition.get("p7"));
			//p8
			dnaVerifyConfig.setP8(condition.get("p8"));
			//p9
			dnaVerifyConfig.setP9(condition.get("p9"));
			//v1
			dnaVerifyConfig.setV1(condition.get("v1"));
			//v2
			dnaVerifyConfig.setV2(condition.get("v2"));
			//v3
			dnaVerifyConfig.setV3(condition.get("v3"));
			//v4
			dnaVerifyConfig.setV4(condition.get("v4"));
			//v5
			dnaVerifyConfig.setV5(condition.get("v5"));
			//启用标识
			dnaVerifyConfig.setEnableFlag("Y");
			//选中标识
			dnaVerifyConfig.setSelectedFlag("Y");
			//运行标识: not running, so the run takes the rule
			dnaVerifyConfig.setRunningFlag("N");
			
			// As on insert, every edit forces the flags to enabled, selected and not running;
			// failures are logged and reported as a failed save.
			dnaVerifyConfigMapper.update(dnaVerifyConfig);
		}catch( Exception e ){
			logger.error("updateVerifyConfig(Map<String,String>) - exception ignored", e);
			return new EasyResult4FormSubmit(false,"保存失败");
		}
		return new EasyResult4FormSubmit(true,"保存成功");
	}
	
	public Object updateNorYSelectFlag(String verifyId, String selectedFlag) {
		// Sets one rule's selected flag to the given value and returns the mapper's result as it
		// is.
		return dnaVerifyConfigMapper.updateNorYSelectedFlag(verifyId, selectedFlag);
	}
	/**
	 * 清除全部选中标识
	 * @return
	 */
	public Object updateSelectFlag(){
		return dnaVerifyConfigMapper.updateSelectedFlag();
	}
	

	
	/**
	 * 调度执行的方法 ，根据选中的规则,对数据表进行校验 
	 * @param runDataDate 运行的数据批次
	 * @param p 未使用
	 * @return
	 */
	public Object  runVerifyCofig4Djob( final String runDataDate,final  String p ){
		// Scheduler entry: runs the selected rules for the given date under the current login's
		// thread id, so the progress lines go to that thread's online log.
		return   this.runVerifyCofigBySelectFlag(runDataDate,LoginManager.getLogin().getThreadId()); 
	}
	public Object runVerifyCofigBySelectFlag( final String runDataDate  ,String threadId){
		// runDataDate is expected in YYYY-MM-DD form; stripping the hyphens gives the YYYYMMDD
		// form, and both are offered to each rule's SQL. A null date fails here, before the start
		// line is logged.
		String y_m_d = runDataDate ;
		String ymd = y_m_d.replace("-", "") ;
		//校验日志id
		String logId = DateUtil.getNowTime();
		onlineLogService.insertOnlineLog(threadId,"校验时间["+logId+"] :源数据校验开始.",LoginManager.getUserId());
		
		try{
			List<DnaVerifyConfig> list = dnaVerifyConfigMapper.getVerifyConfigBySelectedFlag(); 
			for( DnaVerifyConfig  dvc : list ){
				// Rules whose running flag is Y are skipped and get no log row.
				if( StringUtil.isY(dvc.getRunningFlag()) ){
					//运行中
				}else{
					//未运行中
					DnaVerifyLog  dvl = new DnaVerifyLog();
					dvl.setLogId(logId);
					dvl.setVerifyId(dvc.getVerifyId());
					dvl.setRuleType(dvc.getRuleType());
					dvl.setVerifyContent(dvc.getVerifyContent());
					dvl.setStartTime(DateUtil.getNowTime());
					dvl.setTableId(dvc.getTableId());
					dvl.setColumnId(dvc.getColumnId());
					dvl.setBusSsId(dvc.getBusSsId());
					dvl.setRunningServer("-");
					dvl.setStartTime(DateUtil.getNowTime());
					dvl.setDataDate(runDataDate) ;
					
					// The count rule runs after its YYYYMMDD and YYYY-MM-DD placeholders are
					// filled; queryForObject with Long.class needs exactly one row with one
					// column, and any other result, like a SQL error, jumps to the catch and ends
					// the whole run.
					long  num = JdbcSupportDAO.getJdbcTemplate().queryForObject( StringUtil.makeTruthString(dvc.getCountRule(),new EasyMap().putValue("YYYYMMDD", ymd).putValue("YYYY-MM-DD", y_m_d)), Long.class);
					// The count is stored through toDecimal, e.g. 42 becomes a BigDecimal of 42
					// with scale 0.
					dvl.setCountOfRecord(this.toDecimal (num)) ;
					// Each rule's log row is written as soon as its count is known, so rows of
					// rules finished before a failure stay in the log.
					dvl.setEndTime(DateUtil.getNowTime());
					//插入校验日志
					dnaVerifyLogMapper.insertVerifyLog(dvl);
					onlineLogService.insertOnlineLog(threadId,"数据日期:"+runDataDate+";表名:"+dvl.getTableId()+";列名:"+dvl.getColumnId()+";校验类型:"+dvl.getVerifyContent()+";错误数:"+dvl.getCountOfRecord()+";",LoginManager.getUserId()+";");
				}
			}
			
		}catch( Exception e){
			// On failure the error line and the finish flag are still written, so the online log
			// shows the run as ended.
			onlineLogService.insertOnlineLog(threadId,"校验时间["+logId+"] :源数据校验发生错误!.",LoginManager.getUserId());
			logger.error("方法:[runVerifyCofigBySelectFlag]错误",e);
			onlineLogService.insertFinishFlag(threadId,LoginManager.getUserId());
			return  new EasyResult4FormSubmit(false,"运行失败!");		
		}
		onlineLogService.insertOnlineLog(threadId,"校验时间["+logId+"] :源数据校验完成.",LoginManager.getUserId());
		// The finish flag closes this thread's progress log on the success path as well.
		onlineLogService.insertFinishFlag(threadId,LoginManager.getUserId());
		return  new  EasyResult4FormSubmit(true,"运行完成!");
	}
	
	/**
	 * Exports every rule, one row per rule under the caption row; cell values come from
	 * toCellValue by column index, giving the layout ParserExclData reads back.
	 */
	public HSSFWorkbook dataExcel(){
		List<DnaVerifyConfig> list = dnaVerifyConfigMapper.selectAll();
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet("校验公式");
		HSSFRow rowCaption = sheet.createRow(0);
		for( int c = 0;c < headNames.length; c++){
			HSSFCell cell = rowCaption.createCell(c);
			cell.setCellValue(headNames[c]);
			// getStyle makes a new style and font on each call, one per caption cell.
			cell.setCellStyle(getStyle(wb));
		}
		int rows = 1;
		for (DnaVerifyConfig dvc : list) {
			// Data rows start at row 1, right below the captions.
			HSSFRow rowCap = sheet.createRow(rows++);
			for (int c = 0; c < headNames.length; c++) {
				HSSFCell cell = rowCap.createCell(c);
				cell.setCellValue(toCellValue(c, dvc));
			}
		}
		return wb;
	}
	private HSSFCellStyle getStyle( HSSFWorkbook wb ){
		HSSFCellStyle style = wb.createCellStyle();
		HSSFFont font = wb.createFont();
		font.setFontHeightInPoints((short) 10);
		font.setFontName("黑体");
		style.setFont(font);
		return style;
	}
	/**
	 * Maps a column index to the DnaVerifyConfig getter in headNames order; indexes outside 0 to
	 * 30 give an empty string.
	 */
	private String toCellValue( int c, DnaVerifyConfig i ){
		if( c == 0 ){
			return i.getVerifyId() ;
		}
		if( c == 1 ){
			return i.getTableId() ;
		}
		if( c == 2 ){
			return i.getColumnId() ;
		}
		if( c == 3 ){
			return i.getViewRule() ;
		}
		if( c == 4 ){
			return i.getCountRule() ;
		}
		if( c == 5 ){
			return i.getVerifyContent() ;
		}
		if( c == 6 ){
			return i.getRuleType() ;
		}
		if( c == 7 ){
			return i.getRuleFilter() ;
		}
		if( c == 8 ){
			return i.getRunningFlag() ;
		}
		if( c == 9 ){
			return i.getSelectedFlag() ;
		}
		if( c == 10 ){
			return i.getAverageTime() ;
		}
		if( c == 11 ){
			return i.getDataDate() ;
		}
		if( c == 12 ){
			return i.getDateFormat() ;
		}
		if( c == 13 ){
			return i.getOwnerRule() ;
		}
		if( c == 14 ){
			return i.getNbjgh() ;
		}
		if( c == 15 ){
			return i.getBusSsId() ;
		}
		if( c == 16 ){
			return i.getEnableFlag() ;
		}
		if( c == 17 ){
			return i.getP1() ;
		}
		if( c == 18 ){
			return i.getP2() ;
		}
		if( c == 19 ){
			return i.getP3() ;
		}
		if( c == 20 ){
			return i.getP4() ;
		}
		if( c == 21 ){
			return i.getP5() ;
		}
		if( c == 22 ){
			return i.getP6() ;
		}
		if( c == 23 ){
			return i.getP7() ;
		}
		if( c == 24 ){
			return i.getP8() ;
		}
		if( c == 25 ){
			return i.getP9() ;
		}
		if( c == 26 ){
			return i.getV1() ;
		}
		if( c == 27 ){
			return i.getV2() ;
		}
		if( c == 28 ){
			return i.getV3() ;
		}
		if( c == 29 ){
			return i.getV4() ;
		}
		if( c == 30 ){
			return i.getV5() ;
		}
		return "" ;
	}
	
	
	/**
	 * 导出Excel 
	 * @param response
	 * @param condition
	 */
	public void exportQueryData(HttpServletResponse response , Map<String,String> condition){
		try {
			//导出配置文件
			int max_export_num = new Integer(JesConfig.getConfigValue("DNA.DNA_VERIFY_DATA","10"));
			List<String> tempFileNames = new ArrayList<String>();
			// The form's table-name filter is renamed to the log's table_id key; the rule-type
			// filter keeps its name.
			EasyMap<String,String> condit = new EasyMap().putValue("f.table_id:eq", condition.get("f.table_name:eq"))
					.putValue("f.rule_type:eq",condition.get("f.rule_type:eq"));
			// Table name to display name, used for the workbook title.
			Map<String, String> tabMap = getTableDataMap();
			//根据查询条件查询出所有满足条件的数据
			List<Map<String,String>> tabList = getTableInfo(condit);
			Map<String ,String > ruleMap = this.getDictMap();
			Map<String,String> verifyMap = new HashMap<String,String> ();
			
			for(Map<String,String> listMap : tabList){
				String tableName = listMap.get("TABLE_ID");
				String dataDate = listMap.get("DATA_DATE");
				// verifyMap is reused across pairs, but all four keys are overwritten on each
				// pass, so no filter carries over from the previous table.
				verifyMap.put("f.table_id:eq", tableName);
				verifyMap.put("f.data_Date:eq", dataDate);
				// Only log rows with V1 equal to Y and a positive error count are reported.
				verifyMap.put("f.v1:eq", "Y");
				verifyMap.put("f.count_of_record:gt", "0");
				//数据区build
				List<DnaVerifyLog> data = dnaVerifyLogMapper.getVerifyData(verifyMap);
				// A pair with no such rows produces no file.
				if(CollectionUtils.isEmpty(data))
					continue;
				
				String totalSql = "select 1 from "+tableName;
				String maxErrorSql = "select max(t.count_of_record) from dna_verify_log t where t.table_id = ? ";
				String totalErrorSql = "select sum(t.count_of_record) from dna_verify_log t where t.table_id = ? ";
				// The result of JdbcUtil.getCount over the whole table, with no date filter, is
				// the base of every rate below; the error max and sum come from all log rows of
				// the table, whatever their date or run.
				BigDecimal totalCount = toDecimal( JdbcUtil.getCount(totalSql, JdbcSupportDAO.getJdbcTemplate(), new Object[0]) ) ;
				BigDecimal maxErrorCount = toDecimal(JdbcSupportDAO.getJdbcTemplate().queryForObject(maxErrorSql,Long.class,new Object[]{tableName}));
				BigDecimal totalErrorCount  =  toDecimal(JdbcSupportDAO.getJdbcTemplate().queryForObject(totalErrorSql,Long.class,new Object[]{tableName}));
				
				//字段名和字段说明的集合
				Map<String,String> columnMap = this.getColumnMap(tableName);
				List<Map<String,Object>> totalList = new ArrayList<Map<String,Object>>();
				Map<String,Object> totalMap = new LinkedHashMap<String,Object>();
				// Distinct column and rule labels feed the columnCount and ruleCount cells and the
				// per-column and per-rule rates.
				Set<String> columnSet = new HashSet<String>();
				Set<String> ruleSet = new HashSet<String>();
				List<Object> countList = new ArrayList<Object>();
				
				for(DnaVerifyLog obj : data){
					BigDecimal v = this.toDecimal(obj.getCountOfRecord());
					Map<String,Object> map = new LinkedHashMap<String,Object>();
					map.put("字段名", StringUtil.nvlFilterNUll(columnMap.get(obj.getColumnId()), obj.getColumnId()));
					columnSet.add(StringUtil.nvlFilterNUll(columnMap.get(obj.getColumnId()), obj.getColumnId()));
					
					map.put("校验类型", StringUtil.nvlFilterNUll(ruleMap.get(obj.getRuleType()), obj.getRuleType()));
					ruleSet.add(StringUtil.nvlFilterNUll(ruleMap.get(obj.getRuleType()), obj.getRuleType()));
					
					map.put("错误条数",obj.getCountOfRecord());
					countList.add(obj.getCountOfRecord());
					
					// Rate = errors / table rows at 4 places, times 100, capped at 100: 25 errors
					// in 1000 rows give 0.0250 x 100 = 2.5000%; an empty table gives 0%, because
					// div returns zero for a zero divisor.
					map.put("错误率", (this.maxv(this.mul(this.div(v, totalCount, 4),this.toDecimal(100))))+ "%" );
					// Falls back to the dictionary text of the rule type when the log row has no
					// description.
					map.put("校验类型说明", StringUtil.nvlFilterNUll(obj.getVerifyContent(), ruleMap.get(obj.getRuleType())));
					totalList.add(map);
				}
				Collections.sort(countList, new ComparableComparator());
				totalMap.put("tableNameCN", tabMap.get(tableName));
				totalMap.put("dataDate", dataDate);
				totalMap.put("ssId", "DNA");
				totalMap.put("runDate", DateUtil.getToday());
				totalMap.put("tableName", tableName);
				totalMap.put("totalCount", totalCount);
				totalMap.put("columnCount", columnSet.size());
				totalMap.put("ruleCount", ruleSet.size());
				// Shows in the summary the row cap that createSheet applies.
				totalMap.put("extraRecordCount", max_export_num);
				// Shown as max rate ~ sum rate over table rows: max 30, sum 50 and 1000 rows give
				// 3.0000%~5.0000%.
				totalMap.put("recordCount", (this.maxv(this.mul(this.div(maxErrorCount, totalCount, 4), this.toDecimal("100")))) + "%~"+ (this.maxv(this.mul(this.div(totalErrorCount, totalCount, 4),this.toDecimal("100")))) + "%");
				// The lower end divides the max by rows times distinct columns, e.g. 30 over 1000
				// x 3 gives 1.0000%; the upper end repeats the sum rate.
				totalMap.put("recordColumnCount",(this.maxv(this.mul(this.div(maxErrorCount, this.mul(totalCount, this.toDecimal(columnSet.size())), 4), this.toDecimal("100")))) + "%~"+
				 (this.maxv(this.mul(this.div(totalErrorCount, totalCount, 4),this.toDecimal("100")))) + "%");
				// Error sum over rows times distinct rule labels, e.g. 50 over 1000 x 2 gives
				// 2.5000%.
				totalMap.put("recordRuleCount",(this.maxv(this.mul(this.div(totalErrorCount, this.mul(totalCount, this.toDecimal(ruleSet.size())), 4), this.toDecimal("100")))) + "%");
				
				// A fresh copy of the template is loaded for every table, holding the summary and
				// one detail row per log row on its first sheet.
				HSSFWorkbook wb = this.readExcelModel(totalMap,totalList);
				
				for( DnaVerifyLog obj : data ){
					// The rule is reloaded by verify id and column to get its count SQL.
					DnaVerifyConfig dvc = dnaVerifyConfigMapper.getCountRuleByVreifyId(obj.getVerifyId(),obj.getColumnId());
					// Turns the count query into a row query by replacing the exact text COUNT(*)
					// with *, then fills the date placeholders from the log row's date;
					// String.replace is case-sensitive, so a rule written as count(*) keeps its
					// count form.
					String sql = StringUtil.makeTruthString(dvc.getCountRule().replace("COUNT(*)", "*"), new EasyMap().putValue("YYYYMMDD", obj.getDataDate().replace("-", "")).putValue("YYYY-MM-DD", obj.getDataDate()));
					try{
						//sheetName是字段名与校验类型的拼接
						String sheetName = StringUtil.nvlFilterNUll(columnMap.get(obj.getColumnId()), obj.getColumnId())+"_"+ StringUtil.nvlFilterNUll(ruleMap.get(obj.getRuleType()), obj.getRuleType());
						// The SQL's result column names become the field keys and their
						// descriptions from columnMap the captions; the checked column's caption
						// goes in as redColumn so createSheet highlights it.
						List<String> titleFields =  JdbcSupportDAO.getFieldName(sql);
						List<String> titleNames = new LinkedList<String>();
						for(String titleField : titleFields){
							String titleName = StringUtil.nvlFilterNUll(columnMap.get(titleField), titleField);
							titleNames.add(titleName);
						}
						//通过sheet创建的方法创建sheet,通过sheet写入工作簿的导出实现多sheet导出
						createSheet(sql, sheetName, wb, titleNames, titleFields, max_export_num, StringUtil.nvlFilterNUll(columnMap.get(obj.getColumnId()), obj.getColumnId()));
					}catch (Exception e) {
						// A failing rule loses only its own sheet; only the SQL is logged and the
						// workbook is still written.
						logger.error("sql="+sql);
					}
				}
				//这个名字是以表_时间为组成规则
				this.writeWorkbook(wb, tableName+"_"+dataDate, tempFileNames);
			}
			// No collected file means every pair had no qualifying row or failed to write; the
			// browser then gets an alert instead of a download.
			if( CollectionUtils.isEmpty(tempFileNames) ){
				//无数据
				response.setContentType("text/html;charset=UTF-8");
				try {
					response.getWriter().println("<script>alert('无错误的数据或没有配置规则');window.close();</script>");
					response.flushBuffer();
				} catch (IOException e) {
					logger.error("$ResultSetExtractor<Object>.extractData(ResultSet)", e);
				}
			}else{
				//导出数据
				this.export(response, "verify_"+DateUtil.getFullTimeStamp(), tempFileNames);
			}
		} catch (FileNotFoundException e1) {
			// A FileNotFoundException, which loading the template in readExcelModel can raise, is
			// reported to the browser as a missing template.
			response.setContentType("text/html;charset=UTF-8");
			try {
				response.getWriter().println("<script>alert('缺失east_verify.xls模板');window.close();</script>");
				response.flushBuffer();
			} catch (IOException e) {
				logger.error("$ResultSetExtractor<Object>.extractData(ResultSet)", e);
			}
			logger.error("exportQueryDatas(HttpServletResponse,String)", e1);
		}catch (Exception e) {
			// Other failures are only logged, and nothing is written to the response here.
			logger.error("exportQueryDatas(HttpServletResponse,String)", e);
		}
	}
	
	//获取表名和表说明的集合
	public Map<String,String> getTableDataMap(){
		// Table name to description for every row of dna_table_info, both trimmed, with the name
		// standing in for a missing description; a repeated name keeps the last row's text.
		List<Map<String,Object>> data  = JdbcSupportDAO.getJdbcTemplate().queryForList(" SELECT TABLE_NAME AS ID, TABLE_DESCRIPTION AS TEXT FROM dna_table_info");
		Map<String,String> dict = new LinkedHashMap<String,String> ();
		for(Map<String,Object> mm : data){
			dict.put(StringUtil.trim(mm.get("ID")),StringUtil.nvlFilterNUll(StringUtil.trim(mm.get("TEXT")),StringUtil.trim(mm.get("ID"))) );
		}
		return dict;
	}
	
	public List<Map<String,String>> getTableInfo(Map<String,String> params){
		// Returns the log mapper's table rows for params; exportQueryData reads TABLE_ID and
		// DATA_DATE from each.
		List<Map<String,String>> dataList = dnaVerifyLogMapper.getTableId(params);
		return dataList;
	}
	
	//获取映射表 错误号和错误号的说明
	public Map<String,String> getDictMap(){
		// Rule-type code to its text, from rows keyed key and value; the LinkedHashMap keeps the
		// mapper's order and a repeated key keeps the last value.
		List<Map<String,String>> data  = dnaVerifyDefineMapper.getInfoKey();
		Map<String,String> dict = new LinkedHashMap<String,String> ();
		for(Map<String,String> mm : data){
			dict.put(mm.get("key"), mm.get("value"));
		}
		return dict;
	}
	
	//number转为BigDecimal
	public BigDecimal toDecimal(Object v1) {
		// Converts through the text form, so a Long 25 becomes 25 with scale 0 and null becomes
		// zero; an object whose text is not a number throws NumberFormatException.
		return v1 == null ? BigDecimal.ZERO : new BigDecimal(v1 + "");
	}
	//获取表字段和字段描述的集合
	private Map<String,String> getColumnMap(String tableName){
		// FIELD_NAME to FIELD_DESCRIPTION for one table through JdbcSupportDAO; the exports show a
		// column by its description when found here, else by its raw id.
		String ColumnSql = "SELECT FIELD_NAME,FIELD_DESCRIPTION FROM dna_field_info WHERE TABLE_NAME = ? ";
		Map<String,String> columnMap = JdbcSupportDAO.queryForValueMapBy2Column(ColumnSql, new Object[] {tableName});
		return columnMap;
	}
	
	//BigDecimal相除
	public BigDecimal div(BigDecimal v1, BigDecimal v2, int scale) {
		// A null operand or a zero divisor yields zero instead of an exception; otherwise the
		// quotient is rounded half up to scale places, e.g. 2 / 3 at scale 4 gives 0.6667.
		if(v1 == null || v2 == null || v2.compareTo(BigDecimal.ZERO) == 0)
			return BigDecimal.ZERO;
		return v1.divide(v2,scale,BigDecimal.ROUND_HALF_UP);
	}
	
	//BigDecimal相乘
	public BigDecimal mul(BigDecimal v1, BigDecimal v2) {
		// Null on either side gives zero; the product keeps the summed scales, e.g. 0.0250 x 100 =
		// 2.5000.
		if(v1 == null || v2 == null)
			return BigDecimal.ZERO;
		return v1.multiply(v2);
	}
	//最大BigDecimal为100
	public BigDecimal maxv(BigDecimal v1) {  
		if(v1 == null){
			return BigDecimal.ZERO;
		}
		// Only values above 100 are cut to 100; 100.0000 compares equal and is returned with its
		// own scale.
		if(v1.compareTo(new BigDecimal("100")) == 1){
			return new BigDecimal("100");
		}
		return v1;
	}
	
	//读取xls模板,填充统计信息和统计明细
	public HSSFWorkbook readExcelModel( Map<String,Object> totalMap, List<Map<String,Object>> dataList) throws Exception {
		int rowNum = 0 ;
		// Template path is the temp folder plus what getFileEx returns for the EAST2 entry and
		// east_verify.xls.
		String modelFile = FileUtil.TEMP_PATH_NAME + sysSpringJdbcDAO.getFileEx("EAST2", "east_verify.xls");
		// The cast needs an .xls template, since WorkbookFactory returns an XSSF workbook for
		// .xlsx files and the cast would then throw.
		HSSFWorkbook wb = (HSSFWorkbook) WorkbookFactory.create(new File(modelFile));
		HSSFSheet sheet = wb.getSheetAt(0);
		Iterator<Row> rowrs = sheet.iterator();
		
		while( rowrs.hasNext() ){
			Row row1 = rowrs.next();
			Iterator<Cell> cells = row1.iterator();
			while( cells.hasNext() ){
				Cell c = cells.next();
				String cell = c.toString();
				// The title cell only has to contain ${tableNameCN}; every other placeholder must
				// be the whole cell text.
				if( cell.indexOf("${tableNameCN}") > -1){
					c.setCellValue(StringUtil.trim(totalMap.get("tableNameCN"))+"-校验信息统计");
				}else if("${dataDate}".equals(cell)){
					c.setCellValue(StringUtil.trim(totalMap.get("dataDate")));
				}else if("${ssId}".equals(cell)){
					c.setCellValue(StringUtil.trim(totalMap.get("ssId")));
				}else if("${runDate}".equals(cell)){
					c.setCellValue(StringUtil.trim(totalMap.get("runDate")));
				}else if("${tableName}".equals(cell)){
					c.setCellValue(StringUtil.trim(totalMap.get("tableName")));
				}else if("${totalCount}".equals(cell)){
					c.setCellValue(StringUtil.trim(totalMap.get("totalCount")));
				}else if("${columnCount}".equals(cell)){
					c.setCellValue(StringUtil.trim(totalMap.get("columnCount")));
				}else if("${ruleCount}".equals(cell)){
					c.setCellValue(StringUtil.trim(totalMap.get("ruleCount")));
				}else if("${extraRecordCount}".equals(cell)){
					c.setCellValue(StringUtil.trim(totalMap.get("extraRecordCount")));
				}else if("${recordCount}".equals(cell)){
					c.setCellValue(StringUtil.trim(totalMap.get("recordCount")));
				}else if("${recordColumnCount}".equals(cell)){
					c.setCellValue(StringUtil.trim(totalMap.get("recordColumnCount")));
				}else if("${recordRuleCount}".equals(cell)){
					c.setCellValue(StringUtil.trim(totalMap.get("recordRuleCount")));
				}
			}
			// Scanning stops after the row counted 15, so placeholders must be among the first 16
			// rows the iterator returns.
			if(rowNum >14){
				break;
			}
			rowNum++;
		}
		HSSFCellStyle cellStyle = Poi4ExcelUtil.getDataStyle(wb);
		// Detail rows are written from zero-based row 14 on, replacing any template row already
		// there; each holds columns 0 to 5.
		rowNum = 14;
		for( Map<String,Object> data : dataList ){
			HSSFRow rowCap = sheet.createRow(rowNum++);
			for( int col = 0 ; col <= 5; col++ ){
				HSSFCell cell = rowCap.createCell(col);
				cell.setCellValue(this.setCellValue(col,data));
				cell.setCellStyle(cellStyle);
			}
		}
		return wb;
	}
	
	//设置第一个sheet的每个数据对应的值
	private String setCellValue( int col , Map<String,Object> mm ){
		// Column 0 has no key and stays empty; columns 1 to 5 read the keys the exports put in
		// each row map, and column 5 reads 校验类型说明, which exportQueryData fills and
		// exportQueryData2 does not.
		if( col == 1){
			return StringUtil.trim(mm.get("字段名"));
		}
		if( col == 2 ){
			return StringUtil.trim(mm.get("校验类型"));
		}
		if( col == 3 ){
			return StringUtil.trim(mm.get("错误条数"));
		}
		if( col == 4 ){
			return StringUtil.trim(mm.get("错误率")) ;
		}
		if( col == 5 ){
			return StringUtil.trim(mm.get("校验类型说明")) ;
		}
		return "" ;
	}

	//创建sheet的方法
	public void createSheet( final String sql , final String sheetName , final HSSFWorkbook wb , final  List<String> titleNames ,
			final List<String> titleFields ,final int max_export_num ,final String redColumn ) {//选择符合sql条件的全部符合条件的数据
		// One red style per call, shared by every highlighted data cell of this sheet.
		HSSFCellStyle cellstyle = Poi4ExcelUtil.getRedColorStyle(wb) ;
		// The query runs on a raw connection so the statement can be forward-only and read-only
		// and fetch in batches, streaming rows into the sheet instead of loading them as a list.
		JdbcSupportDAO.getJdbcTemplate()
		.execute(new ConnectionCallback<Object>() {
			@Override
			public Object doInConnection(Connection con) throws SQLException,
					DataAccessException {
				//查询结果放在rs中
				ResultSetExtractor<Object> rse = new ResultSetExtractor<Object>() {
					@Override
					public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
						 try{
							 List<String> list = null ;
							 // Without captions the result set's column labels are used instead.
							 if(titleNames == null ){
								 list = new ArrayList<String>();
								 ResultSetMetaData md = rs.getMetaData();
								 for( int i = 1 ; i <= md.getColumnCount(); i++ ){ //Label就是字段名
									 list.add(md.getColumnLabel(i));
								 }
							 }else{
								 list = titleNames;//列名
							 }
							 // A sheet of the same name is reused and its caption row rewritten;
							 // data rows are then created from row 1.
							 HSSFSheet sheet = wb.getSheet(sheetName);
							 if(sheet == null){
								 sheet = wb.createSheet(sheetName);
							 }
							 makeTitle(list,sheet,redColumn);
							 int rows = 0 ;
							 while( rs.next() ){
								 rows ++;
								 HSSFRow r = sheet.createRow(rows);
								 // Without field names cells are read by position; with them,
								 // caption index c reads field titleFields[c], so titleNames and
								 // titleFields must match in length and order.
								 if(CollectionUtils.isEmpty(titleFields)){
									 for(int c = 0 ; c < list.size(); c ++){
										 HSSFCell cell = r.createCell(c);
										 cell.setCellValue( new HSSFRichTextString(rs.getString(c+1)));
										 // A cell is red when its caption equals redColumn, the
										 // caption of the checked column.
										 if( null!=redColumn && redColumn.equals(list.get(c))){
											 cell.setCellStyle(cellstyle);
										 }
									 }
								 }else{
									 for(int c = 0 ; c < titleFields.size(); c ++){
										 HSSFCell cell = r.createCell(c);
										 cell.setCellValue( new HSSFRichTextString(rs.getString(titleFields.get(c))));
										 if( null!=redColumn && redColumn.equals(list.get(c))){
											 cell.setCellStyle(cellstyle);
										 }
									 }
								 }
								 //每65535行换一个sheet
								 if(rows % 65535 == 0 ){
									 sheet =  wb.createSheet(sheetName+rows);
									 makeTitle(list,sheet,redColumn);
								 }
								 // The cap is checked after the row is written, so a cap of 10
								 // writes 11 data rows before stopping; zero or a negative value
								 // means no cap.
								 if( max_export_num > 0 && rows > max_export_num ){
									 return null;
								 }
							 }
						 }catch(Exception e){
							// Errors while filling are logged and swallowed, leaving the rows
							// already written in the sheet.
							logger.error("$ResultSetExtractor<Object>.extractData(ResultSet)", e);
						 }
						return null;
					}
				};				  
				
				PreparedStatement ps  = con.prepareStatement(sql,
						ResultSet.TYPE_FORWARD_ONLY,
						ResultSet.CONCUR_READ_ONLY);
				try{
					// Fetch size 1000 asks the driver to bring rows in batches of that size.
					ps.setFetchSize(1000);
					ResultSet rs = ps.executeQuery();
					try{
						rse.extractData(rs);
					}catch(Exception e){
						logger.error("ps.setFetchSize", e);
					}finally{
						rs.close();
					}
				}finally{
					ps.close();
				}
			  return null;
			}
		});
	
	}
	//用于导出
	public void export(final HttpServletResponse response,
			final String fileName, List<String> tempFileNames) {
		try {
			// 如果只有1个则直接导出
			if (1 >= tempFileNames.size()) {
				
				
				// A single file is sent under its own name, read back from the export folder.
				String name = tempFileNames.get(0);
				response.setContentType("application/bin");
				response.addHeader("Content-Disposition", "attachment;filename="
						+ URLEncoder.encode(name, "UTF-8"));
				FileInputStream in = new FileInputStream(new File(
						EXPORT_PATH_NAME + name));
				IOUtil.copy(in, response.getOutputStream());
				in.close();
				response.flushBuffer();
				
				
			} else {
				// 超过1个生成zip文件
				ZipOutputStream zos = null;
				// Several files go into one zip named fileName.zip, or null.zip for a null name,
				// each added as an entry by ExcelExportService.writeZipEntry.
				try {
					response.setContentType("application/bin");
					response.addHeader("Content-Disposition",
							"attachment;filename="
									+ URLEncoder.encode(
											fileName == null ? "null"
													: fileName, "UTF-8")
									+ ".zip");
					zos = new ZipOutputStream(response.getOutputStream());
				} catch (IOException e) {
					logger.error("导出数据失败：", e);
				}
				for (String name : tempFileNames) {
					ZipEntry zipEntry = new ZipEntry(name);
					excelExportService.writeZipEntry(name, zos, zipEntry);
				}
				try {
					zos.flush();
					zos.close();
				} catch (IOException e) {
					logger.error("导出数据失败：", e);
				}
				
			}
		} catch (Exception e) {
			// Any failure becomes a browser alert that includes the exception message.
			response.setContentType("text/html;charset=UTF-8");
			try {
				response.getWriter().println("<script>alert('生成文件失败.失败原因："+e.getMessage()+"');window.close();</script>");
				response.flushBuffer();
			} catch (IOException e2) {
				logger.error("$ResultSetExtractor<Object>.extractData(ResultSet)", e2);
			}
		}
			
	}
	/**
	 * Shared folder: writeWorkbook writes here and export reads back from here by bare file name.
	 */
	private static final String EXPORT_PATH_NAME = FileUtil.TEMP_PATH_NAME
			+ File.separator + "export" + File.separator;
	static {
		// Runs once when the class loads; mkdir makes only the last level, so the temp folder
		// itself must already exist.
		File file = new File(EXPORT_PATH_NAME);
		if (!file.exists()) {
			file.mkdir();
		}
	}
	/**
	 * Writes caption row 0 with bold centered cells, or red for the caption equal to redColumn;
	 * both styles are created anew on each call.
	 */
	public void makeTitle(List<String> list ,HSSFSheet sheet,String redColumn){
		 HSSFCellStyle style1 = sheet.getWorkbook().createCellStyle();
		 HSSFFont headfont = sheet.getWorkbook().createFont();
		 headfont.setBold(true);
		 style1.setFont(headfont);
		 style1.setAlignment(HorizontalAlignment.CENTER);
		 
		 HSSFCellStyle style2 = Poi4ExcelUtil.getRedColorStyle(sheet.getWorkbook());		 
		 HSSFRow rowCaption = sheet.createRow(0);
		 for(int c = 0 ; c < list.size(); c++){
			 HSSFCell cell = rowCaption.createCell(c);
			 cell.setCellValue(new HSSFRichTextString(list.get(c)));
			 if( null!=redColumn && redColumn.equals(list.get(c))){
				 cell.setCellStyle(style2);
			 }else{
				 cell.setCellStyle(style1);
			 }
		 }
	}
	public void writeWorkbook(Workbook wb, String fileName,
			List<String> l) {
		// The .xls suffix is added here, so callers pass the name without it.
		String tempName = fileName + ".xls";
		try {
			FileOutputStream fos = new FileOutputStream(EXPORT_PATH_NAME
					+ tempName);
			wb.write(fos);
			// The name is added only after a successful write, so a failed write just leaves that
			// file out of the export.
			l.add(tempName);
			fos.close();
		} catch (Exception e) {
			logger.error("数据导出写入临时文件失败：", e);
		}
	}
	
	/**
	 * Reads the first sheet: row 0 is the caption row and decides which columns are read, and
	 * every later row becomes one map keyed by dataBaseField position, e.g. cell 1 goes to
	 * TABLE_ID.
	 */
	public String ParserExclData(InputStream in) {
		Workbook wb = null ;
		HashMap<String,String> valMap =null;
		List<Map<String,String>> excellist = new ArrayList<Map<String,String>> ();
		try {
			wb = WorkbookFactory.create(in);
			Sheet sheet = wb.getSheetAt(0);
			Row trow = sheet.getRow(0);
			for( int r = 1 ; r <= sheet.getLastRowNum() ; r++){
				   Row row = sheet.getRow(r);
				   // Missing rows are logged and skipped.
				   if( null == row){
					   //空行
					   logger.error(r+"此行数据为空!!!");
				   }else{
					   valMap = new HashMap<String,String> ();
					   for( int c = 0 ; c <=row.getLastCellNum() ; c++){
						   Cell tcell = trow.getCell(c); 
						   // A cell is read only under a caption cell; empty cells leave their key
						   // out of the map, so the rule later gets null for it.
						   if( null != tcell){
							   Cell cell = row.getCell(c);							
						       if( null != cell){
						    	   String val = Poi4ExcelUtil.getCellValue(cell);
								   valMap.put(dataBaseField[c], val);
						       }
						   }

					   }
					   excellist.add(valMap);				   
				   }
				  
			}
			
			//用于excel数据与数据库对比的操作：
			List<Map<String,String>> updatelist = new ArrayList<Map<String,String>>() ;
			List<Map<String,String>> insertlist = new ArrayList<Map<String,String>>() ;
			
			 List<DnaVerifyConfig> list = dnaVerifyConfigMapper.selectAllConfig();
			 
			 // Existing rules are keyed by COLUMN_ID, TABLE_ID and VERIFY_ID joined with no
			 // separator, the same key built for each sheet row below.
			 Map<String,DnaVerifyConfig> m = new HashMap<String,DnaVerifyConfig>();
			 for( DnaVerifyConfig dvc : list ){
				 m.put(dvc.getColumnId()+dvc.getTableId()+dvc.getVerifyId() , dvc) ;//查询返回的结果，产生一个map列表
			 }
			 for( int i = 0 ; i < excellist.size() ; i ++ ){//Excel文件所有有行对应一条条的校验公式
				 //COLUMN_ID+TABLE_ID+VERIFY_ID
					boolean result = m.containsKey(excellist.get(i).get("COLUMN_ID")+excellist.get(i).get("TABLE_ID")+excellist.get(i).get("VERIFY_ID")) ;// 判断是否也存在该唯一标识
					// A sheet row matching an existing rule is updated, all others are inserted.
					if(result){
							updatelist.add(excellist.get(i));
					}
					else{ 
							insertlist.add(excellist.get(i));
					} 
			  }	
			if(updatelist!=null) {
				// All updates run before any insert.
				for(int k=0;k<updatelist.size();k++){
					this.updateExelDate( updatelist.get(k)) ;
				}
				
			}
			if(insertlist != null) {
				for( int j=0; j < insertlist.size();j++) {
					this.insertExelDate(insertlist.get(j)) ;
				}
				
			}
			// Success is reported only when every row went through; an IOException while reading
			// gives the failure text, while an error from the update or insert helpers propagates
			// to the caller.
			return "导入数据成功!!" ;
		} catch (IOException e)  {
			logger.error("模板解析失败：", e);
			return "导入数据失败!!" ;
		}
	}	 
	/**
	 * 根据条件更新数据
	 * @param map
	 */
	private void updateExelDate(Map<String,String> map ) {
		// Copies every dataBaseField key into the rule, with a missing key giving null; unlike
		// updateVerifyConfig, the id and flags come from the sheet as they are.
		DnaVerifyConfig dnaVerifyConfig = new DnaVerifyConfig();
		dnaVerifyConfig.setVerifyId(map.get("VERIFY_ID")) ;
		dnaVerifyConfig.setAverageTime(map.get("AVERAGE_TIME"));
		dnaVerifyConfig.setBusSsId(map.get("BUS_SS_ID")) ;		
		dnaVerifyConfig.setTableId(map.get("TABLE_ID"));
		dnaVerifyConfig.setColumnId(map.get("COLUMN_ID"));
		dnaVerifyConfig.setViewRule(map.get("VIEW_RULE"));
		dnaVerifyConfig.setRuleType(map.get("RULE_TYPE"));
		dnaVerifyConfig.setRuleFilter(map.get("RULE_FILTER"));
		dnaVerifyConfig.setVerifyContent(map.get("VERIFY_CONTENT"));
		dnaVerifyConfig.setCountRule(map.get("COUNT_RULE"));
		dnaVerifyConfig.setDataDate(map.get("DATA_DATE"));
		dnaVerifyConfig.setDateFormat(map.get("DATE_FORMAT"));
		dnaVerifyConfig.setRunningFlag(map.get("RUNNING_FLAG"));
		dnaVerifyConfig.setSelectedFlag(map.get("SELECTED_FLAG"));
		dnaVerifyConfig.setOwnerRule(map.get("OWNER_RULE"));
		dnaVerifyConfig.setNbjgh(map.get("NBJGH"));
		dnaVerifyConfig.setEnableFlag(map.get("ENABLE_FLAG"));
		dnaVerifyConfig.setP1(map.get("P1"));
		dnaVerifyConfig.setP2(map.get("P2"));
		dnaVerifyConfig.setP3(map.get("P3"));
		dnaVerifyConfig.setP4(map.get("P4"));
		dnaVerifyConfig.setP5(map.get("P5"));
		dnaVerifyConfig.setP6(map.get("P6"));
		dnaVerifyConfig.setP7(map.get("P7"));
		dnaVerifyConfig.setP8(map.get("P8"));
		dnaVerifyConfig.setP9(map.get("P9"));
		dnaVerifyConfig.setV1(map.get("V1"));
		dnaVerifyConfig.setV2(map.get("V2"));
		dnaVerifyConfig.setV3(map.get("V3"));
		dnaVerifyConfig.setV4(map.get("V4"));
		dnaVerifyConfig.setV5(map.get("V5"));
		
		try {
			dnaVerifyConfigMapper.update(dnaVerifyConfig);
		} catch (Exception e) {			
			logger.error("数据导入失败",e);
			// Rethrows after logging, which stops the import at this row.
			throw e;
		}
	}
	/**
	 * 根据条件插入数据
	 * @param map
	 */
	private void insertExelDate(Map<String,String> map) {
		DnaVerifyConfig dnaVerifyConfig = new DnaVerifyConfig();
		dnaVerifyConfig.setVerifyId(map.get("VERIFY_ID")) ;
		dnaVerifyConfig.setAverageTime(map.get("AVERAGE_TIME"));
		dnaVerifyConfig.setBusSsId(map.get("BUS_SS_ID")) ;		
		dnaVerifyConfig.setTableId(map.get("TABLE_ID"));
		dnaVerifyConfig.setColumnId(map.get("COLUMN_ID"));
		dnaVerifyConfig.setViewRule(map.get("VIEW_RULE"));
		dnaVerifyConfig.setRuleType(map.get("RULE_TYPE"));
		dnaVerifyConfig.setRuleFilter(map.get("RULE_FILTER"));
		dnaVerifyConfig.setVerifyContent(map.get("VERIFY_CONTENT"));
		dnaVerifyConfig.setCountRule(map.get("COUNT_RULE"));
		dnaVerifyConfig.setDataDate(map.get("DATA_DATE"));
		dnaVerifyConfig.setDateFormat(map.get("DATE_FORMAT"));
		dnaVerifyConfig.setRunningFlag(map.get("RUNNING_FLAG"));
		dnaVerifyConfig.setSelectedFlag(map.get("SELECTED_FLAG"));
		dnaVerifyConfig.setOwnerRule(map.get("OWNER_RULE"));
		dnaVerifyConfig.setNbjgh(map.get("NBJGH"));
		dnaVerifyConfig.setEnableFlag(map.get("ENABLE_FLAG"));
		dnaVerifyConfig.setP1(map.get("P1"));
		dnaVerifyConfig.setP2(map.get("P2"));
		dnaVerifyConfig.setP3(map.get("P3"));
		dnaVerifyConfig.setP4(map.get("P4"));
		dnaVerifyConfig.setP5(map.get("P5"));
		dnaVerifyConfig.setP6(map.get("P6"));
		dnaVerifyConfig.setP7(map.get("P7"));
		dnaVerifyConfig.setP8(map.get("P8"));
		dnaVerifyConfig.setP9(map.get("P9"));
		dnaVerifyConfig.setV1(map.get("V1"));
		dnaVerifyConfig.setV2(map.get("V2"));
		dnaVerifyConfig.setV3(map.get("V3"));
		dnaVerifyConfig.setV4(map.get("V4"));
		dnaVerifyConfig.setV5(map.get("V5"));
		
		try {
			int num = dnaVerifyConfigMapper.insert(dnaVerifyConfig);
			// Each insert also writes a line to the online log with the affected row count.
			onlineLogService.insertOnlineLog( num + "数据导入成功！！");
		}catch (Exception e) {
			logger.error("数据导入失败",e);
			throw e;
		}
    }

	public Object updateSelectFlagdnaVerifyLog(String verifyId,String v1,String logId) {
		// Passes v1 for the log row of one rule in one run; exportQueryData only reports log rows
		// whose V1 is Y.
		return dnaVerifyLogMapper.updateSelectFlagdnaVerifyLog(verifyId,v1,logId);
	}
	/**
	 * 导出Excel 
	 * @param response
	 * @param condition
	 */
	public void exportQueryData2(HttpServletResponse response , Map<String,String> condition){
		try {
			//导出配置文件
			int max_export_num = new Integer(JesConfig.getConfigValue("DNA.DNA_VERIFY_DATA","10"));
			List<String> tempFileNames = new ArrayList<String>();
			Map<String, String> tabMap = getTableDataMap();
			// runTime picks how many runs per table are exported: 0 all, 2 the latest two,
			// anything else the latest one; a missing or non-numeric value ends the export in the
			// generic catch.
			int num = Integer.valueOf(condition.get("runTime").toString());  
			EasyMap<String,String> condit = new EasyMap().putValue("f.DATA_DATE:eq", condition.get("dataDate"));
			// tableIds is handed to the in filter as given, without going through strToIn.
			condit.putValue("f.TABLE_ID:in", condition.get("tableIds"));
			List<DnaVerifyLog> DnaVerifyList;
			DnaVerifyList = dnaVerifyLogMapper.getVerifyDistinctDataList(condit);
			List<DnaVerifyLog> tabData = new ArrayList<DnaVerifyLog>();
			
			Map<String,List<DnaVerifyLog>> DnaVerifyLogMap = new HashMap<String,List<DnaVerifyLog>>();
			// 运行记录按表名分组
			if(DnaVerifyList != null && DnaVerifyList.size()>0){
				for (DnaVerifyLog dvl : DnaVerifyList){
					String key = dvl.getTableId();
					if(!DnaVerifyLogMap.containsKey(key)){
						List<DnaVerifyLog> dvlList = new ArrayList<DnaVerifyLog>();
						DnaVerifyLogMap.put(key, dvlList);
					}
					List<DnaVerifyLog> dvlList = DnaVerifyLogMap.get(key);
					dvlList.add(dvl);
				}
			}
			// 排序规则 降序 
			Comparator comparator = new  Comparator<DnaVerifyLog>(){
	               @Override
	               public int compare(DnaVerifyLog arg0, DnaVerifyLog arg1) {
	                   // Newest first by comparing logId strings, which follows run order as far
	                   // as the timestamp text sorts in time order.
	                   return arg1.getLogId().compareTo(arg0.getLogId());//根据logid排序
	               }
	           };
			 // 按表选取要导出的运行记录
			Iterator<String> mIt =DnaVerifyLogMap.keySet().iterator();
			while(mIt.hasNext()){
				String key = mIt.next();
				List<DnaVerifyLog> dvlList= DnaVerifyLogMap.get(key);
				Collections.sort(dvlList, comparator);
				//前端传递过来的num为2时，则表示算最近两场的，为1时则表示算近一场的，num为0时 则表达反馈全部的
				if(num == 2 && dvlList.size() >= 2){  // 取前面俩个
					tabData.add(dvlList.get(0));
					tabData.add(dvlList.get(1));
				}else if(num == 0){ // 取全部 
					tabData.addAll(dvlList); 
				} else { // 其余取最近一条
					tabData.add(dvlList.get(0));
				}
			}
			
			// Each chosen log row stands for one run of one table and yields at most one workbook.
			for(DnaVerifyLog dvl : tabData){  //每条运行记录生成一个工作簿
				
				Map<String ,String > ruleMap = this.getDictMap();
				Map<String,String> verifyMap = new HashMap<String,String> ();
				String tableName = dvl.getTableId();  
				String dataDate = dvl.getDataDate(); 
				verifyMap.put("f.table_id:eq", tableName);
				verifyMap.put("f.data_Date:eq", dataDate); 
				// Unlike exportQueryData, the detail rows are limited to this run's logId and are
				// not filtered on V1.
				verifyMap.put("f.log_id:eq", dvl.getLogId());
				verifyMap.put("f.count_of_record:gt", "0");
				//数据区build 
				List<DnaVerifyLog> data = dnaVerifyLogMapper.getVerifyData(verifyMap);
				if(CollectionUtils.isEmpty(data))
					continue;
				String totalSql = "select 1 from "+dvl.getTableId();
				// Max and sum of errors are taken for this table and this run only.
				String maxErrorSql = "select max(t.count_of_record) from dna_verify_log t where t.table_id = ? and t.log_id = ? ";
				String totalErrorSql = "select sum(t.count_of_record) from dna_verify_log t where t.table_id = ? and t.log_id = ? ";
				BigDecimal totalCount = toDecimal( JdbcUtil.getCount(totalSql, JdbcSupportDAO.getJdbcTemplate(), new Object[0]) ) ;
				BigDecimal maxErrorCount = toDecimal(JdbcSupportDAO.getJdbcTemplate().queryForObject(maxErrorSql,Long.class,new Object[]{dvl.getTableId(), dvl.getLogId()}));
				BigDecimal totalErrorCount  =  toDecimal(JdbcSupportDAO.getJdbcTemplate().queryForObject(totalErrorSql,Long.class,new Object[]{dvl.getTableId(), dvl.getLogId()}));
				Map<String,String> columnMap = this.getColumnMap(dvl.getTableId()); 
				List<Map<String,Object>> totalList = new ArrayList<Map<String,Object>>();
				Map<String,Object> totalMap = new LinkedHashMap<String,Object>();
				Set<String> columnSet = new HashSet<String>();
				Set<String> ruleSet = new HashSet<String>();
				List<Object> countList = new ArrayList<Object>();
				for(DnaVerifyLog obj : data){ 
					BigDecimal v = this.toDecimal(obj.getCountOfRecord());
					Map<String,Object> map = new LinkedHashMap<String,Object>();
					map.put("字段名", StringUtil.nvlFilterNUll(columnMap.get(obj.getColumnId()), obj.getColumnId()));
					columnSet.add(StringUtil.nvlFilterNUll(columnMap.get(obj.getColumnId()), obj.getColumnId()));
					
					map.put("校验类型", StringUtil.nvlFilterNUll(ruleMap.get(obj.getRuleType()), obj.getRuleType()));
					ruleSet.add(StringUtil.nvlFilterNUll(ruleMap.get(obj.getRuleType()), obj.getRuleType()));
					
					map.put("错误条数",obj.getCountOfRecord());
					countList.add(obj.getCountOfRecord());
					
					map.put("错误率", (this.maxv(this.mul(this.div(v, totalCount, 4),this.toDecimal(100))))+ "%" );
					map.put("适用条数", "");
					totalList.add(map);
				}
				Collections.sort(countList, new ComparableComparator());
				totalMap.put("tableNameCN", tabMap.get(dvl.getTableId()));
				totalMap.put("dataDate", dvl.getDataDate());
				totalMap.put("ssId", "DNA"); 
				// The run's logId is shown as the run date.
				totalMap.put("runDate", dvl.getLogId());
				totalMap.put("tableName", dvl.getTableId());
				totalMap.put("totalCount", totalCount);
				totalMap.put("columnCount", columnSet.size());
				totalMap.put("ruleCount", ruleSet.size());
				totalMap.put("extraRecordCount", max_export_num);
				totalMap.put("recordCount", (this.maxv(this.mul(this.div(maxErrorCount, totalCount, 4), this.toDecimal("100")))) + "%~"+ (this.maxv(this.mul(this.div(totalErrorCount, totalCount, 4),this.toDecimal("100")))) + "%");
				totalMap.put("recordColumnCount",(this.maxv(this.mul(this.div(maxErrorCount, this.mul(totalCount, this.toDecimal(columnSet.size())), 4), this.toDecimal("100")))) + "%~"+
				 (this.maxv(this.mul(this.div(totalErrorCount, totalCount, 4),this.toDecimal("100")))) + "%");
				totalMap.put("recordRuleCount",(this.maxv(this.mul(this.div(totalErrorCount, this.mul(totalCount, this.toDecimal(ruleSet.size())), 4), this.toDecimal("100")))) + "%");
				HSSFWorkbook wb = this.readExcelModel(totalMap,totalList);
				for( DnaVerifyLog obj : data ){
					DnaVerifyConfig dvc = dnaVerifyConfigMapper.getCountRuleByVreifyId(obj.getVerifyId(),obj.getColumnId());
					String sql = StringUtil.makeTruthString(dvc.getCountRule().replace("COUNT(*)", "*"), new EasyMap().putValue("YYYYMMDD", obj.getDataDate().replace("-", "")).putValue("YYYY-MM-DD", obj.getDataDate()));
					try{
						String sheetName = StringUtil.nvlFilterNUll(columnMap.get(obj.getColumnId()), obj.getColumnId())+"_"+ StringUtil.nvlFilterNUll(ruleMap.get(obj.getRuleType()), obj.getRuleType());
						List<String> titleFields =  JdbcSupportDAO.getFieldName(sql);
						List<String> titleNames = new LinkedList<String>();
						for(String titleField : titleFields){
							String titleName = StringUtil.nvlFilterNUll(columnMap.get(titleField), titleField);
							titleNames.add(titleName);
						}
						this.createSheet(sql, sheetName, wb, titleNames, titleFields, max_export_num, StringUtil.nvlFilterNUll(columnMap.get(obj.getColumnId()), obj.getColumnId()));
					}catch (Exception e) {
						logger.error("sql="+sql);
					}
				}
				// Spaces and colons are stripped from the logId for the file name, so each run
				// gets its own TABLE_LOGID.xls.
				String logID = dvl.getLogId().replace(" ", "") .replace(":", "");
				this.writeWorkbook(wb, dvl.getTableId()+"_"+logID, tempFileNames);
			}
			// Same no-data alert as exportQueryData when no workbook was written.
			if( CollectionUtils.isEmpty(tempFileNames) ){
				//无数据
				response.setContentType("text/html;charset=UTF-8");
				try {
					response.getWriter().println("<script>alert('无错误的数据或没有配置规则');window.close();</script>");
					response.flushBuffer();
				} catch (IOException e) {
					logger.error("$ResultSetExtractor<Object>.extractData(ResultSet)", e);
				}
			}else{
				//导出数据
				this.export(response, "verify_"+DateUtil.getFullTimeStamp(), tempFileNames);
			}
		} catch (FileNotFoundException e1) {
			response.setContentType("text/html;charset=UTF-8");
			try {
				response.getWriter().println("<script>alert('缺失east_verify.xls模板');window.close();</script>");
				response.flushBuffer();
			} catch (IOException e) {
				logger.error("$ResultSetExtractor<Object>.extractData(ResultSet)", e);
			}
			logger.error("exportQueryDatas(HttpServletResponse,String)", e1);
		}catch (Exception e) {
			logger.error("exportQueryDatas(HttpServletResponse,String)", e);
		}
	}
}
