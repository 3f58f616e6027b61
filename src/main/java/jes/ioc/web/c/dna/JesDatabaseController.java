/*
 * Backs the database-management screen: it renders the screen's script, answers tree, column and
 * key lookups, and runs XML exports, imports and comparisons through JesDatabaseService. A
 * comparison XML upload is stored as a blob in dna_file_compare under a timestamp key. That key
 * goes back to the client, and later calls (compareFromBinary, createSqlscript, allSqlscript,
 * executeSqlScript) send it back so getInputStream can rebuild a fresh stream from the stored
 * bytes. Table-creation XML goes through the file system instead: xmlToSql saves it under the temp
 * "dna" folder and returns the path, and xmlToSqlLoad reads it only if that path resolves inside
 * the folder. So importToXml must run before any key-based call, and xmlToSql before xmlToSqlLoad.
 */
package jes.ioc.web.c.dna;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jes.dna.model.Difference;
import jes.dna.model.Field;
import jes.dna.model.Key;
import jes.ioc.entity.dna.SQLInfoMessage;
import jes.ioc.s.dna.JesDatabaseService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.model.ExtJsForm4LoadData;
import jes.pub.model.TreeModel;
import jes.pub.runtime.DBType;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.TableDataService;
import jes.tools.DatabaseInfo;
import jes.utils.DateUtil;
import jes.utils.FileUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * 数据库管理模块的controller层
 * 
 */
@Controller
public class JesDatabaseController {
	/**
	 * Shared by every handler to log failures that are otherwise swallowed and turned into null or
	 * false results.
	 */
	private static final Logger logger = Logger.getLogger(JesDatabaseController.class);
	/**
	 * Does the schema reading, XML comparison and SQL generation; every handler except the two
	 * table-data ones delegates to it.
	 */
	@Autowired
	private JesDatabaseService jesDatabaseService;
	/**
	 * Used only by extportTableDate and importTableDate.
	 */
	@Autowired
	private TableDataService tableDataService;
	
	/**
	 * Merges the classpath template into a string, puts it under "content" and returns the
	 * nojspDownload view name.
	 */
	@RequestMapping(value = "jesDatabase.do", params = "f=DNA.0101")
	public String getSystemTable(ModelMap mm ) {
		// At this point the model holds only this empty-key entry, so the template receives no
		// request data.
		mm.put("","");
		String js_content = TextTemplateUtil.mergingByClassPath("vm/dna/jesDatabase.js", mm);
		mm.put("content", js_content);
		return "nojspDownload";
	}
	
	/**
	 * 获取表节点图
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "getTreeModel.ajax",params="f=DNA.0101.getTreeModel")
	public TreeModel getTreeModel(){
		TreeModel treeModel = jesDatabaseService.getJesDataTables();
		return treeModel;
	}
	
	/**
	 * 获取表字段节点信息
	 * @param text 表名
	 * @return 
	 */
	@ResponseBody
	@RequestMapping(value = "getTableColumn.ajax",params="f=DNA.0101.getTableColumn")
	public List<Field> getTableColumn(@RequestParam("text") String text){
		Map<String, Object> result = new HashMap<String, Object>();
		// Only this list reaches the client as the response body.
		List<Field> tableOfColumns = jesDatabaseService.getTableColumn(text);
		result.put("tableOfColumns", tableOfColumns);
		return tableOfColumns;
	}
	
	/**
	 * 查询表的主键和索引
	 * @param text
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "getTableColumnKey.ajax",params="f=DNA.0101.getTableColumnKey")
	public Key getTableColumnKey(@RequestParam("text") String text){
		return jesDatabaseService.getTableColumnKey(text);
	}
	
	/**
	 * xml导出数据库名称和类型
	 */
	@RequestMapping(value = "exportToXml.do",params="f=DNA.0101.exportToXml")
	public String exportToXml(ModelMap model,HttpServletResponse response){
		// The service writes the file straight into the response. "success" therefore means the
		// body is already sent, and returning null tells Spring to render no view; any other value
		// renders the failure script instead.
		String result = jesDatabaseService.exportToXml(response);
		if(result.equals("success"))
			return null;
		model.put("content","<script>Ext.require('Ext.ux.window.Notification');Ext.onReady(function() {window.parent.jesAlert('生成文件失败，失败原因： ');});</script>");
        return "nojspDownload";
	}
	
	@ResponseBody
	@RequestMapping(value = "importToXml.do",params="f=DNA.0101.importToXml")
	public Object importToXml(MultipartHttpServletRequest request){//导入并处理对比后的xml的表差异
		// The table DDL depends on the current dialect, so the type is read before the existence
		// probe.
		DBType dbtype = JdbcSupportDAO.getDbType();
		String createSql = getCreatSql(dbtype);
		String existSql = "select count(*) from dna_file_compare";
		// Any exception from the count query is taken to mean the table is missing, and the
		// dialect-specific CREATE runs instead.
		try {
			JdbcSupportDAO.getJdbcTemplate().execute(existSql);
		} catch (Exception e) {
			JdbcSupportDAO.getJdbcTemplate().execute(createSql);
		}
		// These hold the key and stored stream of the last uploaded part; with no parts both stay
		// null when passed to the comparison.
		String fileKey = null;
		InputStream in1 = null;
		InputStream in2 = null;
		Iterator<String> i = request.getFileNames();
		// Each uploaded part gets its own row, but only the last part's key and stream reach
		// getDiffFromCompare.
		while (i.hasNext()) {
			MultipartFile file = request.getFile(i.next());
			try {
				in1 = file.getInputStream();
				// Second-resolution key such as twelve digits for yyMMddHHmmss, which fits the
				// VARCHAR(20) FILE_KEY column.
				fileKey = DateUtil.getNow("yyMMddHHmmss");
				// The row is inserted with only its key first, because blobUpdate then fills
				// FILE_BLOB of the row matched by the FILE_KEY condition.
				JdbcSupportDAO.getJdbcTemplate().execute("insert into dna_file_compare(FILE_KEY) values('"+fileKey+"')");
				JdbcUtil.blobUpdate(JdbcSupportDAO.getJdbcTemplate().getDataSource(), 
						"dna_file_compare", "FILE_BLOB", "FILE_KEY='"+fileKey+"'", in1);
			} catch (IOException e) {
				logger.error("读取文件:"+file.getName()+"发生io异常！", e);
				// A failed read or write ends the request with a null body and no comparison.
				return null;
			} catch (SQLException e) {
				logger.error("将文件:"+file.getName()+"写入dna_file_compare表时发生异常", e);
				return null;
			}finally{
				// The upload stream is closed here because the comparison reads the stored copy,
				// not the upload.
				if(in1!=null){
					try {
						in1.close();
					} catch (IOException e) {
						logger.error("关闭流失败！", e);
					}
				}
			}
			// Re-reading from the table makes this comparison use the same bytes that later
			// key-based calls will load.
			in2 = this.getInputStream(fileKey);
		}
		return getDiffFromCompare(in2, fileKey);
	}
	
	/**
	 * 获取建表语句
	 * @param dbtype
	 * @return
	 */
	private String getCreatSql(DBType dbtype){
		// Each dialect gets its own blob column type; for any other DBType null is returned and
		// passed on to execute.
		if(DBType.db2.equals(dbtype)){
			return "CREATE TABLE DNA_FILE_COMPARE (FILE_KEY VARCHAR(20) NOT NULL,FILE_NAME VARCHAR(50),FILE_BLOB BLOB(104857600),PRIMARY KEY (FILE_KEY))";
		}else if(DBType.mysql.equals(dbtype)){
			return "CREATE TABLE dna_file_compare (FILE_KEY VARCHAR(20) NOT NULL,FILE_NAME VARCHAR(50),FILE_BLOB LONGBLOB,PRIMARY KEY (FILE_KEY))";
		}else if(DBType.oracle.equals(dbtype)){
			return "CREATE TABLE DNA_FILE_COMPARE (FILE_KEY VARCHAR2(20) NOT NULL,FILE_NAME VARCHAR2(50),FILE_BLOB BLOB,PRIMARY KEY (FILE_KEY))";
		}else if(DBType.sqlserver.equals(dbtype)){
			return "CREATE TABLE dna_file_compare (FILE_KEY VARCHAR(20) NOT NULL,FILE_NAME VARCHAR(50),FILE_BLOB VARBINARY(max),PRIMARY KEY (FILE_KEY))";
		}
		return null;
	}
	
	@ResponseBody
	@RequestMapping(value = "compareFromBinary.ajax",params="f=DNA.0101.compare")
	public Object compareFromBinary(@RequestParam("fileKey")String fileKey){
		// An empty key yields a null body without touching the database.
		if(StringUtil.isNotEmpty(fileKey)){
			InputStream in = this.getInputStream(fileKey);
			return getDiffFromCompare(in, fileKey);
		}
		return null;
	}
	
	/**
	 * compareXml consumes the stream, which is closed here whatever the result; a non-null
	 * Difference is flattened into row maps for the grid.
	 */
	private Object getDiffFromCompare(InputStream in, String fileKey){
		ExtJsForm4LoadData<List<Map<String, String>>> extjs = new ExtJsForm4LoadData<List<Map<String, String>>>();
		Difference difference = null;
		List<Map<String,String>> xmlDifferenceTables = null;
		difference = jesDatabaseService.compareXml(in);
		if(in!=null){
			try {
				in.close();
			} catch (IOException e) {
				logger.error("关闭流失败！", e);
			}
		}
		if(null != difference){
			xmlDifferenceTables = jesDatabaseService.differenceToList(difference);
		}
		// Success is reported even when no Difference came back, in which case data is null.
		extjs.setSuccess(true);
		// The file key travels in the errorMessage field so the client can send it back with later
		// script requests.
		extjs.setErrorMessage(fileKey);
		extjs.setData(xmlDifferenceTables);
		return StringUtil.jsonFromObject(extjs);
	}

	/**
	 * 导出sqlsript
	 */
	@RequestMapping(value = "createSqlscript.ajax",params="f=DNA.0101.createSqlscript")
	@ResponseBody
	public EasyResult4FormSubmit createSqlscript(@RequestParam("fileKey") String fileKey,@RequestParam("tableName") String tableName,@RequestParam("dfType") String dfType,
			@RequestParam("typeDB") String typeDB,@RequestParam("nullableDB") String nullableDB,
			@RequestParam("keyDB") String keyDB, @RequestParam("columnName") String columnName,
			@RequestParam("typeXml") String typeXml ,@RequestParam("nullableXml") String nullableXml,
			@RequestParam("keyXml") String keyXml,
			@RequestParam("indexName") String indexName,@RequestParam("diffIndex") String diffIndex) {
		// Each request rebuilds a stream from the stored blob; the remaining parameters describe
		// the single difference row to script.
		InputStream in = this.getInputStream(fileKey);
		return  jesDatabaseService.createSqlscript(in,tableName,dfType,typeDB,nullableDB,keyDB,
				columnName,typeXml,nullableXml,keyXml,indexName,diffIndex);
	}
    
	/**
	 * 导出所有sqlscript
	 */
	@RequestMapping(value = "allSqlscript.do",params="f=DNA.0101.allSqlscript")
	@ResponseBody
	public EasyResult4FormSubmit allSqlscript(HttpServletResponse response,@RequestParam("fileKey") String fileKey) {
		// The service writes the script into the response, so the null return means Spring adds no
		// body of its own.
		InputStream in = this.getInputStream(fileKey);
		jesDatabaseService.allSqlscript(response,in);
		return null;
	}
	
	/**
	 * 上传数据表生成sql
	 */
	@ResponseBody
	@RequestMapping(value = "xmlToSqlUpload.do", params = "f=DNA.0101.xmlToSqlUpload")
	public String xmlToSql(ModelMap model,HttpServletResponse response,MultipartHttpServletRequest request) {
		EasyResult4FormSubmit result = new EasyResult4FormSubmit();
		// The file name joins the folder with a backslash and a timestamp; isInUploadFolder
		// accepts that separator too.
		String path = FileUtil.TEMP_PATH_NAME + "dna";
		String pathName = path + "\\jes_dna_createTable" +  DateUtil.getNow("yyyyMMddhhmmssssss") + ".xml";
		File filePath = new File(path);
		if (!filePath.exists()) {
			// The temp folder is created on first use.
			filePath.mkdirs();
		}
		Iterator<String> i = request.getFileNames();
		// Every part is written to the same pathName, and transferTo replaces an existing file, so
		// only the last part remains.
		while (i.hasNext()) {
			MultipartFile file = request.getFile(i.next());
			try {
				file.transferTo(new File(pathName));
			} catch (IOException e) {
				logger.error("xmlToSql(ModelMap, HttpServletResponse, MultipartHttpServletRequest)", e);
				result.setSuccess(false);
			}
		}
		// The saved path is returned as msg; the client passes it back as the path parameter of
		// xmlToSqlLoad.
		result.setSuccess(true);
		result.setMsg(pathName);
		return StringUtil.jsonFromObject(result);
	}
	
	/**
	 * 上传xml并生成建表的sql脚本
	 * @param response
	 * @param path
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "xmlToSqlLoad.do", params = "f=DNA.0101.xmlToSqlLoad")
	public String xmlToSqlLoad(HttpServletResponse response,@RequestParam("path") String path) {
		File file = new File(path);
		FileInputStream in = null;
		try {
			// The client-supplied path is checked before opening, and a path outside the upload
			// folder returns null with nothing written.
			if (!isInUploadFolder(file)) {
				logger.error("文件不在上传目录中：" + path);
				return null;
			}
			in = new FileInputStream(file);
			// The service writes the generated SQL into the response.
			jesDatabaseService.xmlToSql(response,in);
		}catch (FileNotFoundException e) {
			logger.error("ddd(HttpServletResponse, String)", e);
		}catch (IOException e) {
			logger.error("xmlToSqlLoad(HttpServletResponse, String)", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * Canonical paths resolve ".." and links before the prefix test, and the next character must
	 * be a separator. Example: with base /tmp/dna, /tmp/dna/a.xml leaves "/a.xml" and passes,
	 * /tmp/dna2/a.xml leaves "2/a.xml" and fails, and the folder itself leaves "" and fails.
	 */
	private static boolean isInUploadFolder(File file) throws IOException {
		String base = new File(FileUtil.TEMP_PATH_NAME + "dna").getCanonicalPath();
		String target = file.getCanonicalPath();
		if (!target.startsWith(base)) {
			return false;
		}
		String rest = target.substring(base.length());
		return rest.startsWith(File.separator) || rest.startsWith("\\");
	}
	
	/**
	 * 导出数据表中的数据
	 * @param tableNames 表名
	 * @return 
	 */
	@ResponseBody
	@RequestMapping(value = "exportDataToXml.do",params="f=DNA.0101.exportDataToXml")
	public String exportDataToXml(@RequestParam("tableNames") String tableNames,HttpServletResponse response){
		// The table name list is handed to the service unparsed and the export is written into the
		// response.
		jesDatabaseService.exportDataToXml(response,tableNames);
		return null;
	}
	
	/**
	 * 执行sql
	 * @param fileKey
	 * @param tableName
	 * @param dfType
	 * @param typeDB
	 * @param nullableDB
	 * @param keyDB
	 * @param columnName
	 * @param typeXml
	 * @param nullableXml
	 * @param keyXml
	 * @param indexName
	 * @param diffIndex
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "executeSqlScript.ajax",params="f=DNA.0101.executeSqlScript")
	public SQLInfoMessage executeSqlScript(@RequestParam("fileKey") String fileKey,@RequestParam("tableName") String tableName,@RequestParam("dfType") String dfType,
			@RequestParam("typeDB") String typeDB,@RequestParam("nullableDB") String nullableDB,
			@RequestParam("keyDB") String keyDB, 	@RequestParam("columnName") String columnName,
			    @RequestParam("typeXml") String typeXml ,@RequestParam("nullableXml") String nullableXml,
			   @RequestParam("keyXml") String keyXml,@RequestParam("indexName") String indexName,
			   @RequestParam("diffIndex") String diffIndex) {
		// Same inputs as createSqlscript, but the generated statement is executed and its outcome
		// returned.
		InputStream in = this.getInputStream(fileKey);
		return jesDatabaseService.executeSqlScript(in,tableName,dfType,typeDB,nullableDB,keyDB,
												columnName,typeXml,nullableXml,keyXml,indexName,diffIndex);
	}
	
	/**
	 * 判断是否配置了导出数据
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "isConfigExportData.ajax",params="f=DNA.0101.isConfigExportData")
	public EasyResult4FormSubmit isConfigExportData(){
		// Wraps the service's flag in the form-result shape the client expects.
		boolean result = jesDatabaseService.isConfigExportData();
		return new EasyResult4FormSubmit(result);
	}
	
	/*
	 * 根据配置文件导出数据
	 */
	@ResponseBody
	@RequestMapping(value = "exportDataToXmlByConfig",params="f=DNA.0101.exportDataToXmlByConfig")
	public String exportDataToXmlByConfig(HttpServletResponse response){
		// The service chooses the tables from its configuration and writes the export to the
		// response.
		jesDatabaseService.exportDataToXmlByConfig(response);
		return null;
	}
	
	/**
	 * 通过xml来生成sql并执行
	 * @param request
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "executeSqlFromXml.do", params = "f=DNA.0101.executeSqlFromXml")
	public String executeSqlFromXml(MultipartHttpServletRequest request) {
		// Holds the last part's outcome only; it stays false with no parts or when reading a part
		// fails.
		boolean result =false;
		Iterator<String> i = request.getFileNames();
		while (i.hasNext()) {
			MultipartFile file = request.getFile(i.next());
			try { 
				result = jesDatabaseService.executeSqlFromXml(file.getInputStream());
			} catch (IOException e) {
				e.printStackTrace();
				logger.error("executeSqlFromXml(MultipartHttpServletRequest)", e);
			}
		}
		return StringUtil.jsonFromObject(new EasyResult4FormSubmit(result));
	}
	
	/**
	 * 导出视图到xml
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "exportViewToXml",params="f=DNA.0101.exportViewToXml")
	public String exportViewToXml(HttpServletResponse response){
		// The view export is written directly into the response.
		jesDatabaseService.exportViewToXml(response);
		return null;
	}
	
	/**
	 * 用于比较数据库当中的视图和xml文件当中的视图
	 * @param model
	 * @param response
	 * @param request
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "compareView.do", params = "f=DNA.0101.compareView")
	public String compareView(ModelMap model,HttpServletResponse response,
			MultipartHttpServletRequest request) {
		// count comes from the last matching file; a type mismatch on any file ends the request
		// early.
		int count = 0;
		String xmlDBType = null;
		EasyResult4FormSubmit result = new EasyResult4FormSubmit();
		Iterator<String> i = request.getFileNames();
		while (i.hasNext()) {
			MultipartFile file = request.getFile(i.next());
			try {
				// The first stream is used only to read the database type the XML declares, so a
				// second stream is opened for the count.
				xmlDBType = jesDatabaseService.getXmlDBType(file.getInputStream());
				DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
				// The comparison ignores case, so for example "ORACLE" in the file matches an
				// oracle DBType.
				if(dbInfo.getDbType().toString().toUpperCase().equals(xmlDBType.toUpperCase())){
					count = jesDatabaseService.getDifferenceOfViewCount(file.getInputStream());
				}else {
					// A mismatch is reported as a message with success true rather than as a
					// failure.
					result.setMsg("当前数据库类型为" + dbInfo.getDbType() + ",您使用xml文件的数据库类型为" + xmlDBType);
					result.setSuccess(true);
					return StringUtil.jsonFromObject(result);
				}
			} catch (IOException e) {
				logger.error("compareView(ModelMap, HttpServletResponse, MultipartHttpServletRequest)", e);
			}
		}
		// A positive count means the XML holds views the database lacks; zero or no files gives
		// the no-difference message.
		if(count>0){
			result.setMsg("xml文件中多出" + count +"视图");
		}else{
			result.setMsg("没有差异");
		}
		result.setSuccess(true);
		return StringUtil.jsonFromObject(result);
	}	
	
	/**
	 * 导出表数据
	 * @param tableName
	 * @param query
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "extportTableDate.do",params="f=DNA.0101")
	public void extportTableDate(@RequestParam("tableName") String tableName,@RequestParam("query") String query,HttpServletRequest request, HttpServletResponse response) {
		// The download is written into the response, filtered by the given table name and query.
		tableDataService.download(response, tableName,query);
	}
	
	/**
	 * 导入表数据
	 * @param file
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "importTableDate.do",params="f=DNA.0101")
	public String importTableDate(@RequestParam("file") MultipartFile file) {
		try {
			// The import result is serialised as returned; a stream failure yields a false result
			// with a fixed message instead.
			return StringUtil.jsonFromObject(tableDataService.importTableDate(file.getInputStream()));
		} catch (IOException e) {
			logger.error("读取流失败", e);
			return StringUtil.jsonFromObject(new EasyResult4FormSubmit(false,"读取流失败"));
		}
	}
	
	/**
	 * 导出表数据的供选择的表名查询
	 * @param query
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "getTableName.ajax",params="f=DNA.0101")
	public List<Map<String, Object>> getTableName(@RequestParam("query")String query) {
		// The table list query is built from the connection's dialect and schema plus the
		// name-prefix condition.
		DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
		return JdbcSupportDAO.getJdbcTemplate().queryForList(JdbcUtil.getTablesSql(dbInfo.getDbType(),dbInfo.getSchema(),
				getTablesSqlWithCondition(dbInfo.getDbType(), query)));
	}
	
	/**
	 * Builds a LIKE prefix filter: "ab'c" becomes " and TABLE_NAME like 'AB''C%'". On db2 the
	 * catalog column is TABNAME, so that name is used instead.
	 */
	private String getTablesSqlWithCondition(DBType dbType,String tableName){
		// quotes are doubled so the value stays inside the SQL literal
		String safeName = tableName.toUpperCase().replace("'", "''");
		String condition = " and TABLE_NAME like '"+safeName+"%'";
		if(dbType.equals(DBType.db2)){
			condition = " and TABNAME like '"+safeName+"%'";
		}
		return condition;
	}
	
	/**
	 * Uses its own connection and a bound parameter, and copies the whole blob into memory. The
	 * returned stream therefore stays readable after the connection closes, and it is null when
	 * the key has no row or the query fails.
	 */
	public InputStream getInputStream(String fileKey){
		InputStream in = null;
		String fileName  = null;
		ResultSet rs = null;
		PreparedStatement st = null;
		Connection cn = null;
		try{
			cn = JdbcSupportDAO.getJdbcTemplate().getDataSource().getConnection();
			  String sql = "select FILE_NAME,FILE_BLOB from dna_file_compare where FILE_KEY=?";
			  st = cn.prepareStatement(sql);
			  st.setString(1, fileKey);
			  rs = st.executeQuery();
			  // FILE_KEY is the primary key, so at most one row matches.
			  if(rs.next()){
				  fileName = rs.getString("FILE_NAME");
				  in = new ByteArrayInputStream(rs.getBytes("FILE_BLOB"));
			  }
		}catch(SQLException e){
			// fileName is still null here unless the row had already been read.
			logger.error("DNA_FILE_COMPARE表读取文件"+fileName+"失败！", e);
		}finally{
			// Resources close in reverse order of opening, each in its own try so one failure does
			// not skip the rest.
			try {
				if(rs != null){
					rs.close();
				}
			} catch (SQLException e) {
				logger.error("结果集关闭失败！", e);
			}
			if(st != null){
				try {
					st.close();
				} catch (Exception e) {
					logger.error("blobUpdate", e);
				}
			}
			if(cn != null){
				try {
					cn.close();
				} catch (Exception e) {
					logger.error("blobUpdate", e);
				}
			}
		}
		return in;
	}
}
