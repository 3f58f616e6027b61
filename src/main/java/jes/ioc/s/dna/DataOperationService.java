package jes.ioc.s.dna;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletResponse;
import jes.dna.model.Difference;
import jes.dna.model.DifferenceOfField;
import jes.dna.model.DifferenceOfTable;
import jes.dna.model.Field;
import jes.dna.model.Key;
import jes.dna.model.Table;
import jes.dna.tools.GetSqlscript;
import jes.dna.tools.TargetJdbcUtil;
import jes.dna.tools.XmlAnalyze;
import jes.ioc.dao.dna.DataMigrationMapper;
import jes.ioc.entity.dna.DataMigration;
import jes.ioc.entity.dna.TableIndex;
import jes.ioc.s.sys.SqlScriptExecutor;
import jes.pub.runtime.DBType;
import jes.pub.runtime.JesConfig;
import jes.subsystem.s.AsynRunner;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.OnlineLogService;
import jes.tools.DatabaseInfo;
import jes.tools.EasyMap;
import jes.utils.DateUtil;
import jes.utils.FileUtil;
import jes.utils.IOUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;
import jes.utils.ZipUtil;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestParam;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import javax.sql.DataSource;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.model.ExtJsForm4LoadData;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.xml.sax.SAXException;
import java.io.ByteArrayOutputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import jes.dna.tools.CompareTable;
import jes.ioc.entity.dna.SQLInfoMessage;
import jes.utils.third.Base64;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.ResultSetExtractor;
import java.sql.CallableStatement;
import java.util.LinkedHashMap;
import java.util.Map.Entry;
import jes.dna.db.matedata.AbstractExporter;
import jes.dna.db.matedata.DBFiledTypeManage;
import jes.dna.db.supervise.RDataBase;
import jes.dna.tools.ClassifyByTableName;
import jes.utils.StringUtils;
import org.dom4j.Attribute;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import jes.utils.DownloadUtil;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import jes.dna.db.supervise.DataBaseSqlManage;

/**
 * 数据库升级后导入、对比、更新等操作
 *
 * 初始化系统sql
 */
@SuppressWarnings("rawtypes")
@Service
public class DataOperationService {
	
	private final static Logger logger = Logger
			.getLogger(DataOperationService.class);
	

	/**
	 * Text of the terminating marker: the queue lists built and consumed below end with a map
	 * whose "end" key holds exactly this value, and callers test for it with equals.
	 */
	private static final String END  ="---end";
	
	/**
	 * Handle to the target database (JdbcTemplate, DB type, schema) used by most comparisons and
	 * writes in this service. A few paths call JdbcSupportDAO's template instead, so both must
	 * point at the intended database for a sync to land where expected.
	 */
	TargetJdbcUtil targetJdbcUtil = new TargetJdbcUtil();
	
	private final String BLOB ="BLOB";
	
	/**
	 * 导出
	 * @param ssId 
	 * @param downLoadXmlFolder
	 * @param downLoadTSPath
	 */
	public void exportTable(final String ssId, final String threadId,File downLoadXmlFolder, String downLoadTSPath,final String userId,String operation,String filePath) {
		// For a scheduled "javaTask" call with no output folder, one is derived as filePath +
		// "dataZip" + today. For example, filePath "/data/out/" gives "/data/out/dataZip<today>".
		// The two are concatenated without a separator, so filePath must already end with one.
		if(StringUtil.isEmpty(downLoadTSPath)&&"javaTask".equals(operation)){
			if(StringUtil.isNotBlank(filePath)){
				String zipName = "dataZip"+DateUtil.getToday2();
				downLoadTSPath = filePath + zipName;
			}
		}
		// Database info is read once for all subsystems. Its schema and DB type drive the
		// primary-key lookup for every table exported below, and its product name and version only
		// feed the progress log.
		try {
			DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
			final String schema = dbInfo.getSchema(); // 数据源的Schema
			final DBType dbType = dbInfo.getDbType();
			onlineLogService.info(threadId, "准备从 " + dbInfo.getProductName() + "-" + dbInfo.getProductVersion() + " 导出数据", userId);
			// ssId is a comma-separated list, and each id becomes its own XML document named after
			// the id. An exception inside one id is logged and the loop moves on, so one broken
			// subsystem does not stop the others.
			String[] ssIds = ssId.split(",");
			onlineLogService.info(threadId, "准备导出[" + ssId + "]元数据", userId);
			for (final String s : ssIds) {
				try {
					// The set removes duplicate table names, so a table listed in several
					// migration rows of type "t" gets its structure exported once.
					Set<String> tableSet = new HashSet<String>();
					XmlAnalyze xmlAnalyze = new XmlAnalyze();
					// listDocument stays empty and is handed to generalXmlFile together with the
					// single document built here.
					Document document = DocumentHelper.createDocument();
					List<Document> listDocument = new ArrayList<Document>();
					final Element root = document.addElement("database"); 
					final String xmlName= s;
					databaseService.xmlHeardInfo(dbInfo, root, s);
					// Three lists come from the mapper. Type "t" rows give the tables whose
					// structure is exported, getMigTypeByD gives the tables whose rows are
					// exported with their filters, and type "b" rows give the tables whose
					// large-object columns are exported.
					final List<DataMigration> l = dataMigrationMapper.selectByProjectId(s,"t");
					final List<DataMigration> tableList = dataMigrationMapper.getMigTypeByD(s);
					final List<DataMigration> tableClobList = dataMigrationMapper.selectByProjectId(s, "b");
					onlineLogService.info(threadId, "准备导出[" + l.size() + "]张表的信息", userId);
					for (DataMigration dm : l) {
						tableSet.add(dm.getTableName());
					}
					onlineLogService.info(threadId, s + "导出表结构开始", userId);
					// The latch is sized to the number of distinct tables. With no tables the
					// count is zero and await returns at once.
					final CountDownLatch cuntDownLatch = new CountDownLatch(tableSet.size());
					for (final String ts : tableSet) {
						// Each structure export runs on asynRunner and writes into the shared root
						// element.
						asynRunner.run(new Runnable() {

							public void run() {
								onlineLogService.info(threadId, "导出表结构:" +ts,userId);
								try {
									databaseService.notContaince(root, ts);
								} catch (Exception e) {
									onlineLogService.info(threadId, "导出表结构异常："+ts+e,userId);
								}
								// countDown sits after the try/catch, so a table whose export
								// throws still releases the latch and await below cannot wait
								// forever on a failed task.
								cuntDownLatch.countDown();
							}
						}, "获取数据库信息");
					}
					// Waiting here keeps the data and large-field steps from appending to root
					// while structure tasks are still writing to it.
					cuntDownLatch.await(); // 等待全部表结构导出完成
					onlineLogService.info(threadId, s + "导出表结构完成", userId);
					for(DataMigration dm : tableList){
						try {
							onlineLogService.info(threadId, "导出表数据:" +dm.getTableName(),userId);
							// The primary-key columns are read through a DB-specific metadata
							// query, and the COLUMN_NAME values become the pk list. getData uses
							// that list to build each row's "pk" attribute, which updateData and
							// initData1 later use to find existing rows.
							String pkSql = JdbcUtil.getPrimeKeySqlOfTable(dbType, schema, dm.getTableName());
							List<Map<String, Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList(pkSql);
							List<String> pkList = new ArrayList<String>();
							for(Map<String,Object> m :list){
								pkList.add(m.get("COLUMN_NAME").toString());
							}
							// The table name is lowercased for the SELECT but kept as given for
							// the tableData element name, which sqlScriptToXMl lowercases anyway.
							sqlScriptToXMl(dm.getTableName(),getData(dm.getTableName().toLowerCase(), dm.getFilter(),pkList), root);
						} catch (Exception e) {
							onlineLogService.info(threadId, "导出表数据异常："+dm.getTableName()+e,userId);
						}
					}
					onlineLogService.info(threadId, s + "导出表数据完成", userId);
					for(DataMigration dm : tableClobList){
						try {
							// Adds one clob element per table, holding a RECORD for each filtered
							// row that carries its key values and its large-object columns.
							exportTableDate(dm.getTableName().toLowerCase(), dm.getFilter(), root);
						} catch (Exception e) {
							onlineLogService.info(threadId, "导出大字段异常："+dm.getTableName()+e,userId);
						}
					}
					onlineLogService.info(threadId, s+"导出大字段完成", userId);
					// The finished document is written with suffix ".xml" into the export folder.
					// One file is produced for each subsystem id.
					xmlAnalyze.generalXmlFile(document, listDocument, xmlName, downLoadXmlFolder, downLoadTSPath, ".xml");
				}catch (Exception e) {
					onlineLogService.info(threadId, "导出异常，请查看问题。"+e,userId);
				}
			}
			// The finish flag is written once, after every subsystem has been processed and before
			// any zipping, so a polling client can stop while the zip is still being written.
			onlineLogService.insertFinishFlag(threadId,userId);
			if("javaTask".equals(operation)){
				// ZipUtil packs the export folder. downZip opens the result as the folder path
				// plus ".zip", and the folder itself is then removed so only the zip remains.
				ZipUtil.zip("", "", downLoadTSPath);	//压缩成zip包
				downLoadXmlFolder = new File(downLoadTSPath);
				downLoadXmlFolder.mkdirs();
				if(!StringUtil.isEmpty(downLoadXmlFolder) && downLoadXmlFolder.exists()){
					FileUtil.deleteDirectory(downLoadXmlFolder);
				}
			}
		}catch (Exception e) {
			// A failure outside the per-subsystem loop also writes the finish flag, so a client
			// polling threadId is released even when the export aborts early.
			onlineLogService.info(threadId,"导出失败，异常终止"+e,userId);
			onlineLogService.insertFinishFlag(threadId,userId);
			logger.error("导出数据失败！", e);
		}
	}
	
	
	/**
	 * 下载zip包
	 * @param response
	 */
	public String downZip(HttpServletResponse response,String zipName) {
		// The folder to zip is resolved under FileUtil.TEMP_PATH_NAME. zipName is the value
		// sqlPreproccess returned to the client.
		String FilePath = FileUtil.TEMP_PATH_NAME + File.separator;
		String downLoadTSPath = FilePath + zipName;
		File downLoadXmlFolder = new File(downLoadTSPath);
		// isInsideFolder blocks names that resolve outside the temp folder, such as "../x". In
		// that case nothing is written to the response, although the method still returns
		// "success".
		if (!isInsideFolder(new File(FilePath), downLoadXmlFolder)) {
			return "success";
		}
		downLoadXmlFolder.mkdirs();
		// The Content-Disposition header is set before any body bytes, so the browser saves the
		// stream as zipName + ".zip".
		response.addHeader("Content-Disposition",
				"attachment;filename=" + zipName + ".zip");
		FileInputStream downLoadTSIn = null;
		try {
			// The folder is zipped fresh on each call, and the zip is read back from FilePath +
			// separator + zipName + ".zip".
			ZipUtil.zip("", "", downLoadTSPath);
			downLoadTSIn = new FileInputStream(FilePath + File.separator+zipName + ".zip");
			IOUtil.copy(downLoadTSIn, response.getOutputStream());
			response.flushBuffer();
			// The method returns "success" on every path, including when zipping or copying
			// throws, so the return value does not signal whether a download happened.
			return "success";
		} catch (Exception e) {

		}finally{
			if(downLoadTSIn != null){
				try {
					downLoadTSIn.close();
					// The folder is deleted only when the zip stream was opened. The zip file
					// itself stays in the temp folder.
					if(!StringUtil.isEmpty(downLoadXmlFolder) && downLoadXmlFolder.exists()){
						FileUtil.deleteDirectory(downLoadXmlFolder);
					}
				} catch (IOException e) {
					logger.error("generalXmlFile(Document, String, HttpServletResponse)", e);
				}
			}
		}
		return "success";	
	}

	/**
	 * Canonical paths resolve "..", "." and symbolic links before the prefix test. Adding the
	 * trailing separator keeps a sibling such as "/tmp/ab" from matching a base of "/tmp/a". If
	 * either path cannot be resolved, the answer is false.
	 */
	private static boolean isInsideFolder(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Mapper for the per-subsystem migration table lists and for the primary-key existence count
	 * used in gererateDifferentScript.
	 */
	@Autowired
	private DataMigrationMapper dataMigrationMapper;

	/**
	 * 导入
	 * @param response
	 * @param fileKey
	 */
	@SuppressWarnings("resource")
	public synchronized void importToXml(HttpServletResponse response,
			@RequestParam("fileKey") String fileKey) {
		// Builds two GBK scripts in TEMP/differenceScript: "表数据更新.sql" with upgrade statements and
		// "表数据恢复.sql" with the matching undo statements. The method is synchronized because every
		// call writes the same two files.
		LinkedList<InputStream> inList = new LinkedList<InputStream>();
		InputStream is = null;
		// With no response and no fileKey (a scheduled run), the zip comes from the
		// OWL.DATA_IMPORT config path, with its dataDt placeholder replaced by today's date.
		// Otherwise the upload staged under fileKey is read.
		if(null==response && StringUtil.isEmpty(fileKey)){
			String importFilePath = JesConfig.getConfigValue("OWL.DATA_IMPORT");
			importFilePath = StringUtil.makeTruthString(importFilePath, new EasyMap().putValue("dataDt", DateUtil.getToday2()));
			if(StringUtil.isNotEmpty(importFilePath)){
				File file = new File(importFilePath);
				try {
					InputStream fileInputStream = new FileInputStream(file);
					ZipInputStream zip = new ZipInputStream( fileInputStream);
					ZipEntry entry;
					while((entry = zip.getNextEntry() )!= null){
						// Each zip entry is read fully into memory, so the streams in inList stay
						// readable after the zip is closed.
						byte[] data = getByte(zip);
						is = new ByteArrayInputStream(data);
						String xmlName = entry.getName();
						// BSYS.xml is moved to the front so its tables are compared before those
						// of the other subsystems.
						if("BSYS.xml".equals(xmlName)){
							inList.addFirst(is);
						}else{
							inList.add(is);
						}
					}
				} catch (IOException e) {
					logger.error("当前条目的字节数据转换成Inputstream流 失败！",e);
				}
			}
		}else{
			inList = getInputStream(fileKey);
		}
		DBType dbType = JdbcSupportDAO.getDbType();
		// owner is the connection user. It is used only to qualify the DB2 "reorg table"
		// statements written after structural changes.
		String owner = JdbcSupportDAO.getDatabaseInfo().getUserName();
		GetSqlscript generalSqlscript = new GetSqlscript();
		Difference difference = null;
		// 开始转化
		Writer upWriter = null;
		Writer reWriter = null;
		FileInputStream downLoadTSIn = null;
		String FilePath = FileUtil.TEMP_PATH_NAME + File.separator;
		String tempFilePath = FilePath+"differenceScript";
		File dnaTempFile = new File(tempFilePath);
		if(!dnaTempFile.exists()){
			// mkdir creates only the last folder level, so TEMP_PATH_NAME itself must already
			// exist.
			dnaTempFile.mkdir();
		}
		try {
			File upFile = new File(tempFilePath+File.separator+"表数据更新.sql");
			File restoreFile = new File(tempFilePath+File.separator+"表数据恢复.sql");
			upWriter = new OutputStreamWriter(
					new FileOutputStream(upFile), "GBK");
			reWriter = new OutputStreamWriter(
					new FileOutputStream(restoreFile), "GBK");
			// compareXml consumes every stream in inList and merges all documents into one
			// Difference. The data step further down therefore needs a fresh list.
			difference = compareXml(inList);
			List<Table> tables = difference.getMoreTables2();
			List<DifferenceOfTable> differenceOfTables = difference
					.getDifferenceOfTable();
			// 新增表-------新增索引
			for (Table table : tables) {
				upWriter.write(generalSqlscript.createTableSql(table)
						+ "\r\n");
				reWriter.write(
						generalSqlscript.deleteTable(table.getName())
								+ "\r\n");
				Map<String, TableIndex> index = table.getIndex();
				if (index.size() != 0 && !index.equals("")) {
					for (Map.Entry<String, TableIndex> e : index
							.entrySet()) {
						String indexName = e.getKey();
						boolean unique = e.getValue().isUnique();
						// 是否唯一
						String sql = "CREATE ";
						if (unique) {
							sql += "UNIQUE ";
						}
						// 创建索引
						sql += " INDEX " + indexName + " ON "
								+ table.getName() + "(";
						Map<Integer, String> map = e.getValue()
								.getColumnMap();
						// 索引列
						for (Map.Entry<Integer, String> c : map.entrySet()) {
							sql += c.getValue() + ",";
						}
						upWriter.write(sql.substring(0,
								sql.length() - 1) + ");" + "\r\n");
						// On DB2, every structural statement is followed by "reorg table
						// OWNER.TABLE" so the altered table can be used again. The same pattern
						// repeats for keys, columns and indexes below.
						if (dbType.equals(DBType.db2)) {
							upWriter.write("reorg table "
									+ owner.toUpperCase() + "."
									+ table.getName() + ";" + "\r\n");
						}
					}
				}
			}
			// 修改表
			for (DifferenceOfTable dfTable : differenceOfTables) {
				String tableName = dfTable.getTable2().getName();
				List<Field> fields = dfTable.getMoreFieldsOfTable2(); // 新增字段
				List<DifferenceOfField> dfFields = dfTable
						.getDifferenceOfFields(); // 字段不同
				Map<String, TableIndex> indexdiff = dfTable
						.getIndexdiff(); // 索引
				// The *2 side is the XML standard and the *1 side is the current database,
				// matching the field2 (标准) and field1 (源表) comments below.
				Key key = dfTable.getKey2();
				Key key1 = dfTable.getKey1();
				// 主键
				if (null != key) {
					// If the XML has a key and the database has none or a different one, the
					// upgrade changes key1 into key2 and the restore changes it back. If only the
					// database has a key, the upgrade drops it and the restore re-adds key1.
					if (null == key1 || !key.equals(key1)) {
						upWriter.write(generalSqlscript
								.modityKeySql(tableName, key, key1)
								+ "\r\n");
						reWriter.write(generalSqlscript
								.modityKeySql(tableName, key1, key)
								+ "\r\n");
						if (dbType.equals(DBType.db2)) {
							upWriter.write("reorg table "
									+ owner.toUpperCase()
									+ "." + tableName + ";"
									+ "\r\n");
							reWriter.write("reorg table "
									+ owner.toUpperCase()
									+ "." + tableName + ";"
									+ "\r\n");
						}

					}
				} else {
					if (null != key1) {
						upWriter.write(generalSqlscript
								.getDropKeySql(tableName, key1) + "\r\n");
						reWriter.write(generalSqlscript
								.getAddKeySql(tableName, key1) + "\r\n");
						if (dbType.equals(DBType.db2)) {
							upWriter.write("reorg table "
									+ owner.toUpperCase() + "."
									+ tableName + ";" + "\r\n");
							reWriter.write("reorg table "
									+ owner.toUpperCase() + "."
									+ tableName + ";" + "\r\n");
						}

					}
				}
				// 新增字段
				for (Field field : fields) {
					// A column present only in the XML is added by the upgrade and dropped by the
					// restore, one statement pair per column.
					String sql = generalSqlscript.addCoulmnSql(
							tableName, field);
					upWriter.write(sql + "\r\n");

					String restoreSql = generalSqlscript
							.deleteField(tableName, field.getColumnName());
					reWriter.write(restoreSql + "\r\n");
					if (dbType.equals(DBType.db2)) {
						upWriter.write("reorg table "
								+ owner.toUpperCase() + "."
								+ tableName + ";" + "\r\n");
						reWriter.write("reorg table "
								+ owner.toUpperCase() + "."
								+ tableName + ";" + "\r\n");
					}
				}
				// 修改源表字段属性与标准一致
				for (DifferenceOfField dfField : dfFields) {
					Field field2 = dfField.getField2(); // 标准
					Field field1 = dfField.getField1(); // 源表
					// Changed columns are altered to the XML definition. restoreCoulmnSql receives
					// the same pair, field1 then field2, and is expected to return them to the
					// database's current definition.
					String sql = generalSqlscript.modityCoulmnSql(
							tableName, field1, field2);
					upWriter.write(sql + "\r\n");
					// 源表
					String restoreSql = generalSqlscript
							.restoreCoulmnSql(tableName, field1,
									field2);
					reWriter.write(restoreSql + "\r\n");
					if (dbType.equals(DBType.db2)) {
						upWriter.write("reorg table "
								+ owner.toUpperCase() + "."
								+ tableName + ";" + "\r\n");
						reWriter.write("reorg table "
								+ owner.toUpperCase() + "."
								+ tableName + ";" + "\r\n");
					}
				}
				// 修改索引
				if (indexdiff != null) {
					for (Map.Entry<String, TableIndex> e : indexdiff
							.entrySet()) {
						String indexName = e.getKey();
						boolean unique = e.getValue().isUnique();
						// 是否唯一
						String sql = "CREATE ";
						// The restore side removes a newly created index with "ALTER TABLE <table>
						// DROP INDEX <name>".
						String restoresql = "ALTER TABLE "
								+ (dfTable.getTable2().getName())
								+ " DROP INDEX " + indexName;
						// 创建索引
						if (unique) {
							sql += "UNIQUE ";
						}
						sql += " INDEX " + indexName + " ON "
								+ (dfTable.getTable2().getName())
								+ "(";
						Map<Integer, String> map = e.getValue()
								.getColumnMap();
						// 索引列
						for (Map.Entry<Integer, String> c : map.entrySet()) {
							sql += c.getValue() + ",";
						}
						upWriter.write(sql.substring(0,
								sql.length() - 1) + ");" + "\r\n");
						reWriter.write(restoresql + ";" + "\r\n");
						if (dbType.equals(DBType.db2)) {
							upWriter.write("reorg table "
									+ owner.toUpperCase() + "."
									+ tableName + ";" + "\r\n");
							reWriter.write("reorg table "
									+ owner.toUpperCase() + "."
									+ tableName + ";" + "\r\n");
						}
					}
				}

			}
			// The input list is rebuilt for the data-script comparison instead of reusing inList,
			// which was already handed to compareXml. As in the first read, dataDt in the path is
			// replaced by today's date.
			LinkedList<InputStream> inList1 = new LinkedList<InputStream>();
			InputStream is1 = null;
			if(null==response && StringUtil.isEmpty(fileKey)){
				String importFilePath = JesConfig.getConfigValue("OWL.DATA_IMPORT");
				importFilePath = StringUtil.makeTruthString(importFilePath, new EasyMap().putValue("dataDt", DateUtil.getToday2()));
				if(StringUtil.isNotEmpty(importFilePath)){
					File file = new File(importFilePath);
					try {
						InputStream fileInputStream = new FileInputStream(file);
						ZipInputStream zip = new ZipInputStream( fileInputStream);
						ZipEntry entry;
						while((entry = zip.getNextEntry() )!= null){
							byte[] data = getByte(zip);
							is1 = new ByteArrayInputStream(data);
							String xmlName = entry.getName();
							if("BSYS.xml".equals(xmlName)){
								inList1.addFirst(is1);
							}else{
								inList1.add(is1);
							}
						}
					} catch (IOException e) {
						logger.error("当前条目的字节数据转换成Inputstream流 失败！",e);
					}
				}	
			}else{
				inList1 = getInputStream(fileKey);
			}
			// Row-level differences are produced by gererateDifferentScript. It returns INSERTs
			// for missing rows under "fileContent" and matching DELETEs under "resoreContent".
			Map<String, String> m = gererateDifferentScript(inList1);
			if(null==response){
				String s = m.get("fileContent");
			}
			// The data statements are appended after all structure statements in the same files,
			// so tables and columns exist before the inserts run.
			upWriter.write(m.get("fileContent"));
			reWriter.write(m.get("resoreContent"));
			// Both writers are flushed and closed before zipping. Otherwise buffered text might
			// not yet be on disk when ZipUtil reads the folder.
			if(reWriter != null){
				try {
					reWriter.flush();
					reWriter.close();
				} catch (IOException e) {
					logger.error("关闭流失败!", e);
				}
			}
			if(upWriter != null){
				try {
					upWriter.flush();
					upWriter.close();
				} catch (IOException e) {
					logger.error("关闭流失败!", e);
				}
			}
			// Only an HTTP call zips and streams the scripts. A scheduled call leaves both .sql
			// files in the temp folder.
			if(null!=response){
				ZipUtil.zip("", "", tempFilePath);
				response.addHeader("Content-Disposition",
						"attachment;filename=" + "differenceScript" + ".zip");
				downLoadTSIn = new FileInputStream(FilePath + File.separator+"differenceScript" + ".zip");
				IOUtil.copy(downLoadTSIn, response.getOutputStream());
				response.flushBuffer();
			}
		} catch (Exception e) {
			logger.error("生成差异文件失败！", e);
		}finally{
			if(downLoadTSIn != null){
				try {
					downLoadTSIn.close();
					// Cleanup needs an opened download stream and a non-null response, so files
					// from a scheduled run are kept.
					if(!StringUtil.isEmpty(dnaTempFile) && dnaTempFile.exists() && null!=response){
						FileUtil.deleteDirectory(dnaTempFile);
						new File(FilePath + File.separator+"differenceScript" + ".zip").delete();
					}
				} catch (IOException e) {
					logger.error("关闭流失败!", e);
				}
			}
		}

	}

	/**
	 * Supplies the XML header and the per-table structure export used by exportTable.
	 */
	@Autowired
	private DatabaseService databaseService;
	
	/**
	 * Executes statements read from an uploaded stream for sqlExecution.
	 */
	@Autowired
	private DnaSqlExecutionService dnaSqlExecutionService;

	/**
	 * Background executor for structure exports, per-statement tasks and long-running comparisons
	 * and syncs.
	 */
	@Autowired
	private AsynRunner asynRunner;
	
	/**
	 * Progress log keyed by threadId. insertFinishFlag marks a task as done for polling clients.
	 */
	@Autowired
	private OnlineLogService onlineLogService;
	
	/**
	 * Runs the "initSubSystem" batch script after a sync.
	 */
	@Autowired
	private SqlScriptExecutor sqlScriptExecutor;

	/**
	 * Counts view differences for compareView.
	 */
	@Autowired
	private JesDatabaseService jesDatabaseService;

	/**
	 * Column titles of the failure workbook. importFailResult writes them by position and fills
	 * cells in the key order of its own mapping, so both lists must keep the same twelve entries
	 * in the same order.
	 */
	private static String[] excelHeader={"sql 脚本","差异类型(XML)","执行结果","表名","字段名","字段类型(XML)","字段类型(DB)",
		"允许空(X-D)","主键(XML)","主键(SYS)","索引名称","索引"};

    /**
     * 对比所有的表数据和结构
     *
     * @param queue
     * @param threadId
     * @param ssIds
     * @param filePath
     * @return 对比结果集
     */
    public List<Map<String, Object>> compareAllData(final List<Map<String, Object>> queue, final String threadId, final List<String> ssIds, String filePath) {
        // Synchronous form of the comparison in updateAllData. It reads a zip from filePath, then
        // for each XML entry compares structure, row data and large fields against the target,
        // appending difference maps to queue.
        String userId = LoginManager.getUserId();
        InputStream is = null;
        List<InputStream> list = new ArrayList<InputStream>();
        // The dataDt placeholder in filePath is replaced with today's date, so one configured path
        // can point at a date-stamped package.
        filePath = StringUtil.makeTruthString(filePath, new EasyMap().putValue("dataDt", DateUtil.getToday2()));
        if (StringUtil.isNotEmpty(filePath)) {
            File file = new File(filePath);
            try {
                InputStream fileInputStream = new FileInputStream(file);
                ZipInputStream zip = new ZipInputStream(fileInputStream);
                // Entries are taken in zip order here; BSYS.xml is not moved to the front as it is
                // in the other readers.
                while (zip.getNextEntry() != null) {
                    byte[] data = getByte(zip);
                    is = new ByteArrayInputStream(data);
                    list.add(is);
                }
            } catch (IOException e) {
                logger.error("当前条目的字节数据转换成Inputstream流 失败！", e);
            }
        }
        // The same tables list is handed to every getDifference call within this run.
        List<String> tables = new ArrayList<String>();
        for (InputStream inputStream : list) {
            //使用dom4j解析XML文件
            SAXReader reader = new SAXReader();
            //禁止解析外部实体
            try {
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (SAXException e) {
                logger.warn("设置XML解析器属性失败", e);
            }
            Document document = null;
            try {
                document = reader.read(inputStream);
            } catch (DocumentException e) {
                logger.error("读取流失败", e);
            }
            Element root = document.getRootElement();
            // The subsystem id is the text of exportInfo/ssId. If there are several, the last one
            // wins, and if there are none it stays empty.
            String ssId = "";
            Iterator iterator = root.elementIterator("exportInfo");
            while (iterator.hasNext()) {
                Element table = (Element) iterator.next();
                Iterator itt = table.elementIterator("ssId");
                while (itt.hasNext()) {
                    Element sId = (Element) itt.next();
                    ssId = sId.getText();
                }
            }
            //所有所对比的ssId集合
            ssIds.add(ssId);
            //对比表结构
            onlineLogService.insertOnlineLog(threadId, "开始对比【" + ssId + ".xml】表结构", userId);
            Difference difference = getDifference(document, threadId, tables, userId);
            List<Map<String, Object>> xmlDifferenceTables = differenceToList(difference);
            for (Map<String, Object> map : xmlDifferenceTables) {
                // Each structure difference is tagged with its ssId, which executeSqlScript later
                // uses to find the matching XML document.
                map.put("ssId", ssId);
                queue.add(map);
            }
            onlineLogService.insertOnlineLog(threadId, "【" + ssId + ".xml】表结构对比完成", userId);
            //对比表数据
            onlineLogService.insertOnlineLog(threadId, "开始对比【" + ssId + ".xml】表数据", userId);
            this.updateData(document, queue, ssId, threadId, userId);
            onlineLogService.insertOnlineLog(threadId, "【" + ssId + ".xml】表数据对比完成", userId);

            //对比大字段
            onlineLogService.insertOnlineLog(threadId, "开始对比【" + ssId + ".xml】大字段", userId);
            this.importTableDate(document, queue, ssId, threadId, userId);
            onlineLogService.insertOnlineLog(threadId, "【" + ssId + ".xml】大字段对比完成", userId);
        }
        onlineLogService.info(threadId, "全部xml文件对比完成", userId);
        // An empty queue after all documents means nothing differs. The same list object is
        // returned to the caller.
        if (queue.size() == 0) {
            onlineLogService.insertOnlineLog(threadId, "恭喜您,您的数据库已经是最新版本!", userId);
        }
        onlineLogService.insertFinishFlag(threadId, userId);
        Map<String, Object> difMap = new HashMap<String, Object>();
        return queue;
    }

    /**
     * 保存上传的文件, 并在后台线程中对比所有的表数据和结构
     *
     * @param request
     * @param queue
     * @param difQueue 对比结果集
     * @param threadId
     */
    public String updateAllData(final MultipartHttpServletRequest request, final List<Map<String, Object>> queue, final List<Map<String, Object>> difQueue, final String threadId, final List<String> ssIds) {
        // Stages the uploaded zip (or, without a request, reads the configured path) and starts a
        // raw Thread that compares every XML document with the target. The fileKey goes back to
        // the client in the errorMessage field, to be passed later to runSynchro.
        String userId = LoginManager.getUserId();
        JdbcTemplate jdbcTemplate = targetJdbcUtil.getTargetJdbcTemplate();
        DataSource dataSource = jdbcTemplate.getDataSource();

        //判断表存不存在
        String createSql = getCreatSql(targetJdbcUtil.getDBType());
        String existSql = "select count(*) from dna_file_compare";
        // The count query only probes for dna_file_compare. Any exception is taken to mean it is
        // missing, and it is created with the DDL for the target's DB type.
        try {
            jdbcTemplate.execute(existSql);
        } catch (Exception e) {
            jdbcTemplate.execute(createSql);
        }
        String fileKey = null;
        InputStream in1 = null;
        InputStream is = null;
        LinkedList<InputStream> list = new LinkedList<InputStream>();
        // A null request means a scheduled run: the zip comes from OWL.DATA_IMPORT with dataDt
        // replaced, and fileKey stays null.
        if (null == request) {
            String importFilePath = JesConfig.getConfigValue("OWL.DATA_IMPORT");
            importFilePath = StringUtil.makeTruthString(importFilePath, new EasyMap().putValue("dataDt", DateUtil.getToday2()));
            if (StringUtil.isNotEmpty(importFilePath)) {
                File file = new File(importFilePath);
                try {
                    InputStream fileInputStream = new FileInputStream(file);
                    ZipInputStream zip = new ZipInputStream(fileInputStream);
                    ZipEntry entry;
                    while (null != (entry = zip.getNextEntry())) {
                        byte[] data = getByte(zip);
                        is = new ByteArrayInputStream(data);
                        String xmlName = entry.getName();
                        if ("BSYS.xml".equals(xmlName)) {
                            list.addFirst(is);
                        } else {
                            list.add(is);
                        }
                    }
                } catch (IOException e) {
                    logger.error("当前条目的字节数据转换成Inputstream流 失败！", e);
                }
            }
        } else {
            Iterator<String> i = request.getFileNames();
            while (i.hasNext()) {
                MultipartFile file = request.getFile(i.next());
                try {
                    in1 = file.getInputStream();
                    // The key is the upload time to the second. With several uploaded files, only
                    // the key of the last one is read back below.
                    fileKey = DateUtil.getNow("yyMMddHHmmss");
                    jdbcTemplate.execute("insert into dna_file_compare(FILE_KEY) values('" + fileKey + "')");
                    // The file is streamed into FILE_BLOB of the row just inserted, so the compare
                    // thread reads it from the database, not from the request.
                    JdbcUtil.blobUpdate(dataSource, "dna_file_compare", "FILE_BLOB", "FILE_KEY='" + fileKey + "'", in1);

                } catch (IOException e) {
                    logger.error("读取文件:" + file.getName() + "发生io异常！", e);
                } catch (SQLException e) {
                    logger.error("将文件:" + file.getName() + "写入dna_file_compare表时发生异常", e);
                } finally {
                    if (in1 != null) {
                        try {
                            in1.close();
                        } catch (IOException e) {
                            logger.error("关闭流失败！", e);
                        }
                    }
                }
            }
            list = getInputStream(fileKey);

        }

        ExtJsForm4LoadData<List<Map<String, String>>> extjs = new ExtJsForm4LoadData<List<Map<String, String>>>();
        final List<InputStream> finalList = list;
        // The work runs on a new Thread so the HTTP call returns at once. Progress is polled
        // through onlineLogService with threadId.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> tables = new ArrayList<String>();
                for (InputStream inputStream : finalList) {
                    //使用dom4j解析XML文件
                    SAXReader reader = new SAXReader();
                    //禁止解析外部实体
                    try {
                        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    } catch (SAXException e) {
                        logger.warn("设置XML解析器属性失败", e);
                    }
                    Document document = null;
                    try {
                        document = reader.read(inputStream);
                    } catch (DocumentException e) {
                        logger.error("读取流失败", e);
                    }
                    Element root = document.getRootElement();
                    String ssId = "";
                    Iterator iterator = root.elementIterator("exportInfo");
                    while (iterator.hasNext()) {
                        Element table = (Element) iterator.next();
                        Iterator itt = table.elementIterator("ssId");
                        while (itt.hasNext()) {
                            Element sId = (Element) itt.next();
                            ssId = sId.getText();
                        }
                    }
                    //所有所对比的ssId集合
                    ssIds.add(ssId);
                    //对比表结构
                    onlineLogService.insertOnlineLog(threadId, "开始对比【" + ssId + ".xml】表结构", userId);
                    Difference difference = getDifference(document, threadId, tables, userId);
                    List<Map<String, Object>> xmlDifferenceTables = differenceToList(difference);
                    for (Map<String, Object> map : xmlDifferenceTables) {
                        map.put("ssId", ssId);
                        queue.add(map);
                    }
                    onlineLogService.insertOnlineLog(threadId, "【" + ssId + ".xml】表结构对比完成", userId);
                    //对比表数据
                    onlineLogService.insertOnlineLog(threadId, "开始对比【" + ssId + ".xml】表数据", userId);
                    updateData(document, queue, ssId, threadId, userId);
                    onlineLogService.insertOnlineLog(threadId, "【" + ssId + ".xml】表数据对比完成", userId);

                    //对比大字段
                    onlineLogService.insertOnlineLog(threadId, "开始对比【" + ssId + ".xml】大字段", userId);
                    importTableDate(document, queue, ssId, threadId, userId);
                    onlineLogService.insertOnlineLog(threadId, "【" + ssId + ".xml】大字段对比完成", userId);

                }
                onlineLogService.info(threadId, "全部xml文件对比完成", userId);
                if (queue.size() == 0) {
                    onlineLogService.insertOnlineLog(threadId, "恭喜您,您的数据库已经是最新版本!", userId);
                }
                onlineLogService.insertFinishFlag(threadId, userId);
                Map<String, Object> endMap = new HashMap<String, Object>();
                // The end marker goes into queue first, and then every entry of queue is copied
                // into difQueue. difQueue therefore ends with the marker too, which is the exact
                // shape runSynchro treats as "nothing to sync" when it is the only entry.
                endMap.put("end", "---end");
                queue.add(endMap);
                for (Map<String, Object> q : queue) {
                    difQueue.add(q);
                }
            }
        });
        thread.start();
        // The fileKey travels in the errorMessage field of the form result. For a scheduled run it
        // is null.
        extjs.setErrorMessage(fileKey);
        return StringUtil.jsonFromObject(extjs);
    }

    /**
     * 导入之行脚本文件
     *
     * @param request
     * @return
     */
    public String sqlExecution(final MultipartHttpServletRequest request) {
        // Each call gets a new UUID thread id, and the current user is copied into a Login built
        // for that id.
        String threadId = StringUtil.getUUID();
        Login login =new Login(threadId);
        login.setUser(LoginManager.getLogin().getUser());
        String userId = login.getUserId();
        onlineLogService.insertOnlineLog(threadId, "开始读取sql文件信息", userId);
        Iterator<String> i = request.getFileNames();
        while (i.hasNext()) {
            MultipartFile file = request.getFile(i.next());
            InputStream in = null;
            try {
                in = file.getInputStream();
            } catch (Exception e) {
                logger.error("读取文件:" + file.getName() + "发生io异常！", e);
                onlineLogService.insertOnlineLog(threadId, "读取文件:" + file.getName() + "发生io异常！", userId);
                onlineLogService.insertFinishFlag(threadId, userId);
            }
            // Each uploaded file is passed with the default JdbcTemplate, not the target template,
            // and the call waits for each file before starting the next.
            this.dnaSqlExecutionService.sqlExecution(in, threadId, userId, JdbcSupportDAO.getJdbcTemplate(), true);
        }
        EasyResult4FormSubmit result = new EasyResult4FormSubmit();
        result.setSuccess(true);
        // The thread id is returned as msg so the client can poll the progress log.
        result.setMsg(threadId);
        return StringUtil.jsonFromObject(result);
    }

	/**
	 * 初始化所有数据，即导表结构和表数据
	 * @param request 
	 * @param threadId 线程ID
	 * @return 初始化结果信息
	 */
	public Object initAllData(final MultipartHttpServletRequest request,final String threadId){
		// Stages the upload, then on asynRunner creates or alters the target schema to match each
		// XML document, inserts the rows it lacks and writes the large fields. The response
		// reports success before any of this work runs.
		final XmlAnalyze xmlAnalyze = new XmlAnalyze();
		final ExtJsForm4LoadData<List<SQLInfoMessage>> extjs = new ExtJsForm4LoadData<List<SQLInfoMessage>>();
		final String userId = LoginManager.getUserId();
		JdbcTemplate jdbcTemplate = targetJdbcUtil.getTargetJdbcTemplate();
		DataSource dataSource = jdbcTemplate.getDataSource();
		String createSql = getCreatSql(targetJdbcUtil.getDBType());
		String existSql = "select count(*) from dna_file_compare";
		// 如果表不存在，就创建，否则就直接下一步
		try {
			jdbcTemplate.execute(existSql);
		} catch (Exception e) {
			jdbcTemplate.execute(createSql);
		}
		
		// 建立连接,将文件存入到数据库的blob字段
		String fileKey = null;
		InputStream fileStream = null;
		Iterator<String> i = request.getFileNames();
		while(i.hasNext()){
			MultipartFile file = request.getFile(i.next()); // 得上传的文件
			try {
				fileStream = file.getInputStream();
				fileKey = DateUtil.getNow("yyMMddHHmmss");
				jdbcTemplate.execute("insert into dna_file_compare(FILE_KEY) values('"+fileKey+"')");
				JdbcUtil.blobUpdate(dataSource, "dna_file_compare", "FILE_BLOB", "FILE_KEY='"+ fileKey + "'",fileStream);
			} catch (IOException e) {
				logger.error("读取文件:"+file.getName()+"发生io异常！",e);
			} catch (SQLException e) {
				logger.error("将文件:"+file.getName()+"写入dna_file_compare表时发生异常",e);
			}finally{
				if(fileStream!=null)
					try {
						fileStream.close();
					} catch (IOException e) {
						logger.error("关闭流失败！",e);
					}
			}
		}
		// 读取文件，返回流列表
		final List<InputStream> streams = getInputStream(fileKey);
		// 开始初始化数据
		asynRunner.run(new Runnable(){

			@Override
			public void run() {
				List<String> tables = new ArrayList<String>();
				for (InputStream inputStream : streams) {
					SAXReader reader = createReader();
					Document document = null;
					try {
						document = reader.read(inputStream);
					} catch (DocumentException e) {
						logger.warn("读取流失败",e);
					}
					Element root = document.getRootElement();
					String ssId = "";
					for ( Iterator iterator = root.elementIterator( "exportInfo" );iterator.hasNext();){
						Element table = (Element) iterator.next();
						for ( Iterator itt = table.elementIterator( "ssId" );itt.hasNext();){
							Element sId = (Element) itt.next();
							ssId = sId.getText();
						}
					}
					onlineLogService.insertOnlineLog(threadId, "开始初始化【"+ssId+"】表", userId);
					// Every difference type in the chain below is executed directly against the
					// target, including "缺少表", "缺少字段" and "缺少主键", which are built from objects
					// found only in the database.
					Difference difference = getDifference(document,threadId,tables,userId);
					List<Map<String,Object>> xmlDifferenceTables = differenceToList(difference);
					for (Iterator iterator = xmlDifferenceTables.iterator(); iterator.hasNext();) {
						Map<String, Object> map = (Map<String, Object>) iterator.next();
						String dfType = (String) map.get("differenceType");
						String tableName = (String) map.get("tableName");
						String columnName = (String) map.get("columnName");
						String  indexName = (String) map.get("indexName");
						String key = (String) map.get("keyXml");
						String keyDB = (String) map.get("keySys");
						String typeInfo = (String) map.get("typeXml");
						String  typeDB = (String) map.get("typeSys");
						String nullable = (String) map.get("nullableXml");
						String nullableDB = (String) map.get("nullableSys");
						String diffIndex = (String) map.get("diffIndex");
						String defaultSys = (String) map.get("defaultSys");
						String defaultXml = (String) map.get("defaultXml");
						String commentSys = (String) map.get("commentSys");
						String commentXml = (String) map.get("commentXml");

						// A difference type not handled in this chain, such as "表注释差异", leaves sql
						// null. The split below then throws, and the outer catch only logs it.
						String sql = null;
						if(dfType.equals("多出表")){
							sql = xmlAnalyze.generalMoreTableSQL(tableName, document, null);
						}else if(dfType.equals("多出字段")){
							sql = xmlAnalyze.generalMoreFieldSQL(tableName,columnName,typeInfo,nullable,document, null);
						}else if(dfType.equals("字段差异")||dfType.equals("字段注释差异")||
								dfType.equals("字段数据类型差异")||dfType.equals("字段是否允许为空差异")||dfType.equals("字段默认值差异")){
							sql = xmlAnalyze.generalModityFieldSQL(tableName, columnName, typeDB, nullableDB, typeInfo, nullable,defaultSys,defaultXml,commentSys,commentXml);
						}else if(dfType.equals("主键差异")){
							sql = xmlAnalyze.generalModityKeySQL(tableName,key,keyDB);
						}else if(dfType.equals("缺少字段")){
							sql = xmlAnalyze.generalDelFieldSQL(tableName,columnName);
						}else if(dfType.equals("缺少主键")){
							sql = xmlAnalyze.generalDelKeySQL(tableName,key);
						}else if(dfType.equals("缺少表")){
							sql = xmlAnalyze.generalDelTableSQL(tableName);
						}else if(dfType.equals("缺少索引")){
							sql = xmlAnalyze.generalCreateIndexSQL(tableName, indexName, diffIndex);
						}else if(dfType.equals("多出索引")){
							sql = xmlAnalyze.generalCreateMoreIndexSQL(tableName, indexName, diffIndex);
						}
						try{
							// Generated SQL may hold several statements separated by ";". Each
							// runs separately, so a BadSqlGrammarException on one is logged and
							// the rest still run. Any other exception ends the remaining
							// statements of that difference.
							String[] s = sql.split(";");
							for (String sqls : s) {
								try {
									targetJdbcUtil.getTargetJdbcTemplate().execute(sqls);
								} catch (BadSqlGrammarException e) {
									logger.error("executeSql(sql) sql执行异常:"+sqls, e);
									onlineLogService.insertOnlineLog(threadId, sqls+". executeSql(sql) sql执行异常 : "+e, userId);
								}
							}
						}catch(Exception e){
							logger.error(sql, e);
							onlineLogService.insertOnlineLog(threadId, sql+". executeSql(sql) sql执行异常 : "+e, userId);
						}
					}
					onlineLogService.insertOnlineLog(threadId, "启动表初始化完成", userId);
					onlineLogService.insertOnlineLog(threadId, "开始初始化表数据", userId);
					// Rows are inserted only after every structure change of this document, so new
					// tables and columns exist when initData1 runs.
					initData1(document,threadId,ssId);
					onlineLogService.insertOnlineLog(threadId, "表数据初始化完成", userId);
					onlineLogService.insertOnlineLog(threadId, "大字段初始化开始", userId);
					initClob1(document,threadId);
					onlineLogService.insertOnlineLog(threadId, "大字段初始化完成", userId);
				}
				// The final message includes the initial admin password taken from the
				// BSYS_PASSWORD_INIT setting.
				onlineLogService.insertOnlineLog(threadId,"初始化成功,请重新启动系统，默认用户：admin，密码："+JesConfig.getConfigValue("BSYS_PASSWORD_INIT", "admin"), userId);
				onlineLogService.insertFinishFlag(threadId, userId);
			}
		});
		// 是否成功
		extjs.setSuccess(true);
		return StringUtil.jsonFromObject(extjs);
	}
	
	/**
	 * 创建不加载外部实体和外部DTD的xml读取器
	 * @return xml读取器
	 */
	private static SAXReader createReader(){
		// A new reader with DOCTYPE-driven loading turned off. The three features stop external
		// general entities, external parameter entities and external DTDs from being fetched. If
		// the parser does not support a feature, the warning is logged and the reader is still
		// returned.
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			logger.warn("设置xml解析属性失败",e);
		}
		return reader;
	}
	
	/**
	 * 考虑到不同的数据库需要不同的类型的sql语句
	 * @param dbtype  数据库类型
	 * @return sql语句
	 */
	private String getCreatSql(DBType dbtype){
		// The DDL differs only in column types: DB2 caps the blob at a fixed size, MySQL uses
		// LONGBLOB, Oracle VARCHAR2 and BLOB, SQL Server VARBINARY(max). Any other DB type gets
		// null.
		if(DBType.db2.equals(dbtype)){
			return "CREATE TABLE DNA_FILE_COMPARE (FILE_KEY VARCHAR(20) NOT NULL,FILE_NAME VARCHAR(50),FILE_BLOB BLOB(104857600),PRIMARY KEY (FILE_KEY))";
		}else if(DBType.mysql.equals(dbtype)){
			return "CREATE TABLE dna_file_compare (FILE_KEY VARCHAR(20) NOT NULL,FILE_NAME VARCHAR(50),FILE_BLOB LONGBLOB,PRIMARY KEY (FILE_KEY))";
		}else if(DBType.oracle.equals(dbtype)){
			return "CREATE TABLE DNA_FILE_COMPARE (FILE_KEY VARCHAR2(20) NOT NULL,FILE_NAME VARCHAR2(50),FILE_BLOB BLOB,PRIMARY KEY (FILE_KEY))";
		}else if(DBType.sqlserver.equals(dbtype)){
			return "CREATE TABLE dna_file_compare (FILE_KEY VARCHAR(20) NOT NULL,FILE_NAME VARCHAR(50),FILE_BLOB VARBINARY(max),PRIMARY KEY (FILE_KEY))";
		}else{
			return null;
		}
	}
	
	/**
	 * 从数据库读取文件
	 * @param fileKey 文件主键
	 * @return 文件流的列表
	 */
	public LinkedList<InputStream> getInputStream(String fileKey){
		// Reads the zip stored under fileKey with its own connection and unpacks every entry into
		// an in-memory stream. BSYS.xml goes to the front. No matching row, or a null key, gives
		// an empty list.
		InputStream in = null;
		InputStream is = null;
		LinkedList<InputStream> list = new LinkedList<InputStream>();
		String fileName = null;
		ResultSet rs = null;
		PreparedStatement st = null;
		Connection cn = null;
		try {
			cn=targetJdbcUtil.getTargetJdbcTemplate().getDataSource().getConnection();
			String sql = "select FILE_NAME,FILE_BLOB from dna_file_compare where FILE_KEY=?";
			st = cn.prepareStatement(sql);
			st.setString(1, fileKey);
			rs = st.executeQuery();
			if(rs.next()){
				fileName = rs.getString("FILE_NAME");
				in = new ByteArrayInputStream(rs.getBytes("FILE_BLOB"));
				ZipInputStream zip = new ZipInputStream(in);
				ZipEntry entry;
				try {
					while((entry= zip.getNextEntry())!=null){
						byte[] data = getByte(zip);
						is = new ByteArrayInputStream(data);
						String xmlName = entry.getName();
						if("BSYS.xml".equals(xmlName)){
							list.addFirst(is);
						}else{
							list.add(is);
						}
					}
				} catch (IOException e) {
					logger.error("当前条目的字节数据转换成Inputstream流 失败！",e);
				}
			}
		} catch (SQLException e) {
			logger.error("DNA_FILE_COMPARE表读取文件"+fileName+"失败！",e);
		} finally{
			// The result set, statement and connection are closed separately, so a failure closing
			// one does not leave the others open.
			try {
				if(rs!=null)
					rs.close();
			} catch (SQLException e) {
				logger.error("结果集关闭失败！",e);
			}
			try {
				if(st!=null){
					st.close();
				}
			} catch (Exception e) {
				logger.error("blobUpdate",e);
			}
			try {
				if(cn!=null){
					cn.close();
				}
			} catch (Exception e) {
				logger.error("blobUpdate",e);
			}
		}
		return list;
	}
	
	/**
	 * 获取表和库中表的差异
	 * @param document xml文档对象
	 * @return 对比出来的差异对象
	 */
	public Difference getDifference(Document document,String threadId,List<String> tables,String userId){
		
		// Fetches the target's table names, reads the XML's DB type and table list, and lets
		// CompareTable fill one Difference for this document.
		CompareTable compareTable = new CompareTable();
		compareTable.setAsynRunner(asynRunner);
		XmlAnalyze xmlAnalyze = new XmlAnalyze();
		// xml文档中的所有表
		List<Table> xmlTable = null;
		// 数据库中的所有表
		List<String> sysTable = new ArrayList<String>();
		sysTable = targetJdbcUtil.getTargetJdbcTemplate().queryForList(JdbcUtil.getTablesSql(targetJdbcUtil.getDBType(), targetJdbcUtil.getSchema(), ""),String.class);
		Difference difference = new Difference();
		String xmlDBType = xmlAnalyze.getXMlDBtype(document);
		xmlTable = xmlAnalyze.getXMLTable(document);
		compareTable.compareWithTables(sysTable, xmlTable, xmlDBType, difference, threadId, tables,userId);
		return difference;
	}
	
	/**
	 * 多个xml文档中的表与库中表的差异
	 * @param inList xml文档输入流的列表
	 * @return 对比出来的差异对象
	 */
	public Difference compareXml(List<InputStream> inList){
		// Merges the comparison of every document into a single Difference. A document that fails
		// to parse is logged and skipped. The user id comes from the current Login, so this needs
		// a login context.
		String userId = LoginManager.getLogin().getUserId();
		// xml文档中的所有表
		List<Table> xmlTable = null;
		// 数据库中的所有表
		List<String> sysTable = new ArrayList<String>();
		sysTable = targetJdbcUtil.getTargetJdbcTemplate().queryForList(JdbcUtil.getTablesSql(targetJdbcUtil.getDBType(), targetJdbcUtil.getSchema(), ""),String.class);
		Difference difference = new Difference();
		XmlAnalyze xmlAnalyze = new XmlAnalyze();
		List<String> tables = new ArrayList<String>();
		for (InputStream inputStream : inList) {
			SAXReader reader = createReader();
			CompareTable compare = new CompareTable();
			compare.setAsynRunner(asynRunner);
			Document document;
			try {
				document = reader.read(inputStream);
				String xmlDBType = xmlAnalyze.getXMlDBtype(document);
				xmlTable = xmlAnalyze.getXMLTable(document);
				compare.compareWithTables(sysTable, xmlTable,xmlDBType,difference,"",tables,userId);
				if(null==difference)
					return null;
			} catch (DocumentException e) {
				logger.warn("读取流失败",e);
			}
		}
		return difference;
	}
	
	/**
	 * @param zip zip压缩包输入流
	 * @return 当前条目的字节数组
	 */
	public byte[] getByte(ZipInputStream zip){
		// Reads only the current zip entry: read returns -1 at the end of the entry, not at the
		// end of the zip. An IOException returns null instead of a partial array.
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte[] temp = new byte[1024];
			byte[] buf = null;
			int length = 0;
			while((length = zip.read(temp,0,1024))!=-1){
				bout.write(temp, 0, length);
			}
			buf = bout.toByteArray();
			bout.close();
			return buf;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Appends <clob tableName=...> and, for each row the filter selects, one RECORD. Key column
	 * values go on its KEY element as attributes, large-object columns become BLOB children with
	 * NAME, TYPE and optional ENCODE, and every other column becomes a child named after the
	 * column.
	 */
	public void exportTableDate(final String tableName,final String filter,final Element root){
		Element tableColb = root.addElement("clob");
		tableColb.addAttribute("tableName", tableName);
		String sql = "select * from "+tableName;
		if (StringUtil.isNotBlank(filter)){
			sql = sql + " where " + filter;
		}
		
		// The key list is matched against metadata column names by exact string, so the case
		// returned by getTableKey must match the case the driver reports for columns.
		final List<String> keys = getTableKey(tableName);
		
		targetJdbcUtil.getTargetJdbcTemplate().query(sql,new ResultSetExtractor(){

			@Override
			public Object extractData(ResultSet rs) throws SQLException,DataAccessException {
				 ResultSetMetaData md=rs.getMetaData();
				 int count= md.getColumnCount();
				 while(rs.next()){
					 Element element = tableColb.addElement("RECORD");
					 Element keyElement = element.addElement("KEY");
					 for(int i=1;i<=count;i++){
						 String columnName = md.getColumnName(i);
						 if(null != keys && keys.size() > 0 && keys.contains(columnName)){
							 keyElement.addAttribute(columnName,objectToString(rs.getObject(columnName)));
						 }else if(md.getColumnTypeName(i).toUpperCase().contains("BLOB") || "CLOB".contains(md.getColumnTypeName(i).toUpperCase())){
							 Element clobElement = element.addElement("BLOB");
							 clobElement.addAttribute("NAME", columnName);
							 //保存下blob的类型
							 clobElement.addAttribute("TYPE", md.getColumnTypeName(i).toUpperCase());
							 // ENCODE="Base64" is set for BLOB types, and on MySQL for every
							 // large-object column. It tells JdbcUtil.blobUpdate on import how to
							 // decode the CDATA text.
							 if("BLOB".contains(md.getColumnTypeName(i).toUpperCase()) || DBType.mysql.equals(JdbcSupportDAO.getDatabaseInfo().getDbType())){
								 clobElement.addAttribute("ENCODE", "Base64");
							 }
							 clobElement.addCDATA(objectToString(rs.getObject(columnName),md.getColumnTypeName(i)));
						 } else{
							 Element colElement = element.addElement(columnName);
							 colElement.addCDATA(objectToString(rs.getObject(columnName)));
						 }
					 }
				 }
				return null;
			}
			
		});
	}
	
	/**
	 * String.valueOf turns SQL NULL into the text "null". getValueFromXml and getFieldValueFromXml
	 * drop that text on import, so NULL columns are left out of the generated SQL.
	 */
	public String objectToString(final Object obj){
		return String.valueOf(obj);
	}
	
	public String objectToString(final Object obj,String type){
		// On MySQL the driver may return a Blob, a String or a byte[], and each is handled by its
		// runtime type, whatever the declared type name. Other databases dispatch on the type
		// name.
		if(DBType.mysql.equals(JdbcSupportDAO.getDatabaseInfo().getDbType())){
			return obj instanceof Blob ? BlobToString((Blob)obj) : obj instanceof String ? (String)obj : BlobToString((byte[])obj);
		}
		if("BLOB".equalsIgnoreCase(type)){
			return BlobToString((Blob)obj);
		}else if("CLOB".equalsIgnoreCase(type) || "NCLOB".equalsIgnoreCase(type)){
			return ClobToString((Clob)obj);
		}else{
			return  (String)obj;
		}
	}
	
	/**
	 * JDBC LOB positions start at 1, and the length is cast to int, so the whole CLOB is read as
	 * one string. A null CLOB or a read error gives "".
	 */
	private String ClobToString(Clob clob){
		 try {
			 if (null == clob)
				 return "";

			 return clob.getSubString((long)1, (int)clob.length());
		 } catch (Exception e) {
			 logger.error("转化失败",e);
		 }
		return "";
	}

	private String BlobToString(Blob blob) {
		try {
			if (null == blob)
				return "";
			// The BLOB bytes are read from position 1 and handed to the byte[] overload, which
			// produces Base64 text.
			return BlobToString(blob.getBytes(1L, (int)blob.length()));
		} catch (SQLException e) {
			logger.error("转化失败",e);
		}
		return "";
	}
	
	private String BlobToString(byte[] blob) {
		// A null or zero-length array gives "", and an empty attribute value is dropped on import,
		// so an empty BLOB is not written back.
		if (blob != null && blob.length > 0)
			return Base64.encode(blob);
		return "";
	}

	/**
	 * 获取表主键
	 * 
	 * @param tableName
	 * @return
	 */
	public List<String> getTableKey(String tableName) {
		List<String> keys = new ArrayList<String>();
		Connection cn = null;
		ResultSet rs = null;
		try {
			cn = targetJdbcUtil.getTargetJdbcTemplate().getDataSource()
					.getConnection();
			// Table-name case for getPrimaryKeys depends on the DB type: MySQL gets the name
			// lowercased with no schema, DB2 and SQL Server uppercased, and the rest (such as
			// Oracle) uppercased with the current catalog and the JdbcSupportDAO schema. The DB
			// type is read from JdbcSupportDAO, while the connection comes from the target.
			if (DBType.mysql.equals(JdbcSupportDAO.getDbType())) {
				rs = cn.getMetaData().getPrimaryKeys(null, null,
						tableName.toLowerCase());
			} else if (DBType.db2.equals(JdbcSupportDAO.getDbType())
					|| DBType.sqlserver.equals(JdbcSupportDAO.getDbType())) {
				rs = cn.getMetaData().getPrimaryKeys(null, null,
						tableName.toUpperCase());
			} else {
				rs = cn.getMetaData().getPrimaryKeys(
						cn.getCatalog(),
						JdbcSupportDAO.getDatabaseInfo().getSchema(),
						tableName.toUpperCase());
			}
			// If the metadata call fails, the keys collected so far, possibly none, are returned
			// and the error is only logged.
			while (rs.next()) {
				keys.add(rs.getString("COLUMN_NAME"));
			}
		} catch (SQLException e) {
			logger.error("数据连接异常", e);
		} finally {

			if (rs != null)
				try {
					rs.close();
				} catch (SQLException e) {
					logger.error("关闭RS失败", e);
				}
			if (cn != null)
				try {
					cn.close();
				} catch (SQLException e) {
					logger.error("关闭CN失败", e);
				}
		}
		return keys;
	}

	/***
	 * 获取表中的数据
	 * 
	 * @param tableName
	 *            表名
	 * @param filter
	 *            过滤条件
	 * @param pkList
	 *            主键名
	 * @return List<Map<String, String>>
	 */
	public List<Map<String, String>> getData(final String tableName,
			final String filter, final List<String> pkList) {
		// For each row, getData builds a map with two entries. The first is the pk string mapped
		// to the comma-joined row values: for pk ID and row (ID=7, NAME='x') the key is "ID:7".
		// The second is "insert" mapped to "INSERT INTO t(ID,NAME) VALUES (${values})". The filter
		// is appended to the WHERE clause as given.
		String sql = "SELECT * FROM " + tableName;
		if (StringUtil.isNotBlank(filter)) {
			sql = sql + " where " + filter;
		}
		// A table without a primary key is only logged; its rows are still exported, with "" as
		// the pk key.
		if (pkList.size() == 0) {
			String msg = String.format("[%s]没有定义主键", tableName);
			logger.error(msg);
		}
		return targetJdbcUtil.getTargetJdbcTemplate().query(sql,
				new ResultSetExtractor<List<Map<String, String>>>() {
					@Override
					public List<Map<String, String>> extractData(ResultSet rs)
							throws SQLException, DataAccessException {
						ClassifyByTableName tableNameClassify = new ClassifyByTableName();
						List<Map<String, String>> tables = new ArrayList<Map<String, String>>();
						ResultSetMetaData md = rs.getMetaData();
						int colLen = md.getColumnCount();
						while (rs.next()) {
							String pkString = "";
							Map<String, String> m = new HashMap<String, String>();
							StringBuffer table = new StringBuffer();
							StringBuffer insert = new StringBuffer();
							insert.append("INSERT INTO " + tableName + "(");
							StringBuffer fields = new StringBuffer();
							StringBuffer datas = new StringBuffer();
							for (int j = 0; j < colLen; j++) {
								int columnType = md.getColumnType(j + 1);
								String columnName = md.getColumnName(j + 1);
								// Pk parts follow result-set column order and are joined with ":"
								// and "|", the format stringToMap parses back. A NULL key value
								// appears as "null".
								if (pkList.contains(columnName)) {
									pkString = pkString + columnName + ":"
											+ rs.getString(columnName) + "|";
								}
								fields.append(columnName + ",");
								// ClassifyByTableName formats each value as an SQL literal
								// according to its JDBC type and type name. The joined list later
								// replaces ${values} in the insert template.
								datas.append(
										tableNameClassify.dataFromTable(rs,
												columnType, md.getColumnTypeName(j + 1), columnName)
												+ ",");

							}
							insert.append(fields.substring(0,
									fields.length() - 1) + ") VALUES (${values})");
							table.append(datas
									.substring(0, datas.length() - 1));
							if (StringUtil.isNotBlank(pkString)) {
								m.put(pkString.substring(0,
										pkString.length() - 1),
										table.toString());
							} else {
								m.put("", table.toString());
							}
							m.put("insert", insert.toString());
							tables.add(m);
						}
						return tables;
					}
				});

	}

	/***
	 * 将主键和数据转换成xml
	 * 
	 * @param tablename
	 *            表名
	 * @param data
	 *            数据
	 * @param rootWirte
	 *            数据节点
	 */
	public void sqlScriptToXMl(String tablename,
			List<Map<String, String>> data, Element rootWirte) {
		// Writes one tableData element. Its single insert child holds the column template, and
		// there is one data element for each remaining map entry, carrying pk and values
		// attributes. The "insert" entries are removed from the caller's maps as a side effect.
		Element element = rootWirte.addElement("tableData");
		element.addAttribute("name", tablename.toLowerCase());
		Element insertElement = element.addElement("insert");
		// 首先读取insert标签，然后给标签赋值，读取完成后删除标签KEY
		for (Map<String, String> m : data) {
			// Every row carries the same template, so the insert text ends up as the last row's
			// template. Removal waits until iteration has finished so the entry set is not
			// modified while it is being iterated.
			Iterator<Entry<String, String>> iter = m.entrySet().iterator();
			List<String> list = new ArrayList<String>();
			while (iter.hasNext()) {
				Entry<String, String> entry = iter.next();
				if ("insert".equals(entry.getKey())) {
					String insert = entry.getValue();
					insertElement.setText(insert);
					list.add("insert");
				}
			}
			for (String key : list) {
				if ("insert".equals(key)) {
					m.remove(key);
				}
			}
		}
		// After removal, each row map holds only its pk→values entry, so every data element
		// describes exactly one row.
		for (Map<String, String> m : data) {
			@SuppressWarnings("rawtypes")
			Iterator iter = m.entrySet().iterator();
			while (iter.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, String> entry = (Map.Entry<String, String>) iter
						.next();
				Element subElement = element.addElement("data");
				subElement.addAttribute("pk", entry.getKey());
				subElement.addAttribute("values", entry.getValue());
			}
		}
	}

	/**
	 * 将对比的差异合集转换为List形式的map集合
	 * 
	 * @param difference
	 *            差异合集
	 * @return List<Map<String, Object>> map集合
	 */
	private List<Map<String, Object>> differenceToList(Difference difference) {
		// Flattens a Difference into display rows keyed by differenceType. Tables found only in
		// the XML give "多出表" plus one "多出索引" row per index. Changed tables give rows for key,
		// table comment, new column, changed column and index differences. An exception in one
		// table is logged; rows already added for that table stay in the list.
		List<Map<String, Object>> tables = new ArrayList<Map<String, Object>>();
		if (difference != null) {
			List<DifferenceOfTable> differenceOfTables = difference
					.getDifferenceOfTable();
			List<Table> moreTables2 = difference.getMoreTables2();
			for (Table t : moreTables2) {
				try {
					Map<String, Object> mp = new HashMap<String, Object>();
					mp.put("tableName", t.getName().toLowerCase());
					mp.put("differenceType", "多出表");
					tables.add(mp);
					Map<String, TableIndex> index = t.getIndex();
					if (index.size() != 0 && !index.equals("")) {
						for (Entry<String, TableIndex> i : index.entrySet()) {
							Map<String, Object> map = new HashMap<String, Object>();

							map.put("tableName", t.getName().toLowerCase());

							map.put("indexName", i.getKey());
							map.put("differenceType", "多出索引");
							// The diffIndex text is uniqueness plus the column list. For a unique
							// index on A and B it builds "UNIQUE:(A,B," and the substring turns it
							// into "UNIQUE:(A,B)". generalCreateIndexSQL reads it back in that
							// form.
							String s = String.valueOf(i.getValue().isUnique() ? "UNIQUE"
									: "NONUNIQUE") + ":(";
							for (Entry<Integer, String> e : i.getValue()
									.getColumnMap().entrySet()) {
								s = s + e.getValue() + ",";
							}
							map.put("diffIndex",
									s.substring(0, s.length() - 1) + ")");

							tables.add(map);
						}
					}
				} catch (Exception e) {
					logger.error("差异转换异常。" + t, e);
				}

			}

			for (DifferenceOfTable dft : differenceOfTables) {
				try {
					if (dft.isKeyEquals() == false) {
						Map<String, Object> mp = new HashMap<String, Object>();
						mp.put("tableName", dft.getTable2().getName());
						// keyXml and keySys are written as "name:fields" and only when that side
						// has a key. generalModityKeySQL receives both strings.
						if (null != dft.getKey2()) {
							mp.put(
									"keyXml",
									dft.getKey2().getName() + ":"
											+ dft.getKey2().getFields());
						}
						if (null != dft.getKey1()) {
							mp.put(
									"keySys",
									dft.getKey1().getName() + ":"
											+ dft.getKey1().getFields());
						}
						mp.put("differenceType", "主键差异");
						tables.add(mp);
					}
					if (dft.isCommentEquals() == false) {

						Map<String, Object> mp = new HashMap<String, Object>();
						mp.put("tableName", dft.getTable2().getName());
						if (null != dft.getComment2()) {
							mp.put("commentXml", dft.getComment2());
						}
						if (null != dft.getComment1()) {
							mp.put("commentSys", dft.getComment1());
						}
						mp.put("differenceType", "表注释差异");
						tables.add(mp);
					}

					for (Field f : dft.getMoreFieldsOfTable2()) {
						Map<String, Object> mp = new HashMap<String, Object>();
						mp.put("tableName", dft.getTable2().getName());
						mp.put("columnName", f.getColumnName());
						mp.put("differenceType", "多出字段");
						tables.add(mp);
					}
					for (DifferenceOfField f : dft.getDifferenceOfFields()) {
						Map<String, Object> mp = getDifferenceOfField(dft, f);
						tables.add(mp);
					}

					// Every index difference of a changed table is reported as "缺少索引" by
					// getDiffIndex, whichever side has the index.
					for (Entry<String, TableIndex> i : dft.getIndexdiff()
							.entrySet()) {
						Map<String, Object> mp = getDiffIndex(dft, i);
						tables.add(mp);
					}

				} catch (Exception e) {
					logger.error("差异转换异常。" + dft, e);
				}
			}
		}

		return tables;
	}

	/***
	 * 获取字段差异
	 * 
	 * @param dft
	 *            DifferenceOfTable
	 * @param f
	 *            差异字段
	 * @return Map<String, Object>
	 */
	public Map<String, Object> getDifferenceOfField(DifferenceOfTable dft,
			DifferenceOfField f) {
		// Builds one "changed column" row. typeXml is the XML type plus its size and scale suffix.
		// typeSys is the database's physical type mapped to its logical name by the DB-specific
		// exporter, plus the same suffix. Large-object types get no suffix on either side.
		Map<String, Object> mp = new HashMap<String, Object>();
		Field f1 = f.getField1();
		Field f2 = f.getField2();
		mp.put("tableName", dft.getTable2().getName());
		mp.put("columnName", f2.getColumnName());
		String typeName2 = f2.getTypeName();
		if (typeName2.equals("BLOB") || typeName2.equals("CLOB")) {
			mp.put("typeXml", typeName2);
		} else {
			typeName2 = typeName2
					+ RDataBase.getNumber(f2.getSize(), f2.getScale(),
							f2.getTypeName());
			mp.put("typeXml", typeName2);
		}
		mp.put("nullableXml", f2.getNullable() + "");
		DBType dbType = JdbcSupportDAO.getDbType();
		AbstractExporter exporter = DBFiledTypeManage.getExporter(dbType);
		String typeName1 = exporter.physicsToLogic(f1.getTypeName(),
				(int) f1.getSize()).toString();
		if (typeName1.equals("CLOB") || typeName1.equals("BLOB")) {
			mp.put("typeSys", typeName1);
		} else {
			typeName1 = typeName1
					+ RDataBase.getNumber(f1.getSize(), f1.getScale(),
							f1.getTypeName());
			mp.put("typeSys", typeName1);
		}
		mp.put("nullableSys", f1.getNullable() + "");
		mp.put("defaultXml", f2.getDataDefault());
		mp.put("defaultSys", f1.getDataDefault());
		mp.put("commentXml", f2.getRemark());
		mp.put("commentSys", f1.getRemark());
		// Attributes are checked in order: type, nullability, default, comment. The first mismatch
		// names the difference type, and no type is set when all four match.
		int difcount = 0;
		if (!typeName1.equals(typeName2)) {
			difcount++;
			mp.put("differenceType", "字段数据类型差异");
		} else if (f1.getNullable() != f2.getNullable()) {
			difcount++;
			mp.put("differenceType", "字段是否允许为空差异");
		} else if (!f1.getDataDefault().equals(f2.getDataDefault())) {
			difcount++;
			mp.put("differenceType", "字段默认值差异");
		} else if (!f1.getRemark().equals(f2.getRemark())) {
			difcount++;
			mp.put("differenceType", "字段注释差异");
		}
		if (difcount > 1) {
			mp.put("differenceType", "字段差异");
		}
		return mp;
	}

	/**
	 * 获取索引差异
	 * 
	 * @param dft
	 * @param i
	 * @return
	 */
	private Map<String, Object> getDiffIndex(DifferenceOfTable dft,
			Entry<String, TableIndex> i) {
		// Builds a "缺少索引" row using the same "UNIQUE:(A,B)" or "NONUNIQUE:(...)" diffIndex format
		// as differenceToList.
		Map<String, Object> mp = new HashMap<String, Object>();
		mp.put("tableName", dft.getTable2().getName());
		mp.put("indexName", i.getKey());
		mp.put("differenceType", "缺少索引");
		String s = String.valueOf(i.getValue().isUnique() ? "UNIQUE"
				: "NONUNIQUE") + ":(";
		for (Entry<Integer, String> e : i.getValue().getColumnMap().entrySet()) {
			s = s + e.getValue() + ",";
		}
		mp.put("diffIndex", s.substring(0, s.length() - 1) + ")");
		return mp;
	}

	/**
	 * 刷sql文件，差异化脚本
	 * 
	 * @param inList
	 *            上传的xml文件流
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Map<String, String> gererateDifferentScript(List<InputStream> inList) {
		// For each document, builds INSERTs for rows the target lacks and DELETEs that undo them.
		// Rows of a table missing from the target are all inserted with no matching delete. Each
		// input stream is closed after its document, so the list cannot be read again.
		String fileContent = "";
		String resoreContent = "";
		for (InputStream in : inList) {
			try {
				SAXReader reader = new SAXReader();
				Document document;
				document = reader.read(in);
				Element root = document.getRootElement();
				int j = 0;
				String insert;
				int exist;
				Iterator iterator = root.elementIterator("tableData");
				while (iterator.hasNext()) {
					Element table = (Element) iterator.next();// 获取tableData
					Map<String, String> Map1 = new HashMap<String, String>();
					String tableName = table.attributeValue("name");
					// The table name is folded to the case the catalog stores: lowercase on MySQL,
					// uppercase elsewhere. getExistTableSql compares it literally.
					if (DBType.mysql.equals(targetJdbcUtil.getDBType())) {
						tableName = tableName.toLowerCase();
					} else {
						tableName = tableName.toUpperCase();
					}
					/** 编写sql,获取当前系统是否存在此表 */
					String existTableSql = getExistTableSql(
							targetJdbcUtil.getDBType(), tableName);
					exist = targetJdbcUtil.getTargetJdbcTemplate()
							.queryForObject(existTableSql, Integer.class);

					insert = "";
					String newInsert = "";
					// 遍历节点 sql标签
					Iterator itt = table.elementIterator("insert");
					while (itt.hasNext()) {
						Element insertStr = (Element) itt.next();
						insert = insertStr.getText();
					}
					Iterator it = table.elementIterator("data");// 获取表中的数据
					while (it.hasNext()) {
						Element data = (Element) it.next();// 获取数据库一条数据
						String pkStr = data.attributeValue("pk");
						String insertValues = data.attributeValue("values");
						Map<String, String> map = new HashMap<String, String>();
						map.put("values", insertValues);
						// The template's ${values} placeholder is replaced with the row's values.
						// For example, "INSERT INTO t(ID,NAME) VALUES (${values})" with "7,'x'"
						// gives "INSERT INTO t(ID,NAME) VALUES (7,'x')".
						newInsert = StringUtil.makeTruthString(insert,
								new EasyMap().putValue("values", insertValues));
						Map1 = stringToMap(pkStr);
						Map1.put("tableName", tableName);

						if (exist == 0) {
							fileContent = fileContent + newInsert + ";\r\n";
						} else {
							// getCountByPk receives the pk columns plus tableName. A count of
							// exactly 1 means the row exists and is skipped. Any other count
							// produces the insert and its restore delete.
							j = dataMigrationMapper.getCountByPk(Map1); // 验证主键是否重复，1表示已存在
							if (j == 1) {
								continue;
							} else {
								fileContent = fileContent + newInsert + ";\r\n";
								// 差异前数据还原语句
								resoreContent += getResoreContent(tableName,
										Map1) + ";\r\n";
							}
						}
					}
				}
			} catch (DocumentException e) {
				logger.error("读取文件失败！", e);
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
					logger.error(
							"gererateDifferentScript( MultipartHttpServletRequest)",
							e);
				}
			}
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("fileContent", fileContent);
		map.put("resoreContent", resoreContent);
		return map;
	}

	/**
	 * 校验此表在当前系统是否存在
	 * 
	 * @param dbtype
	 * @param tableName
	 * @return
	 */
	public String getExistTableSql(DBType dbtype, String tableName) {
		// 表名作为字符串常量拼入SQL，需转义单引号
		tableName = tableName == null ? null : tableName.replace("'", "''");
		// Single quotes are doubled so the name can sit inside a string literal; for example, O'X
		// becomes O''X. DB2 and MySQL also filter on the target schema, Oracle's User_Tables
		// covers only the connected user, and SQL Server restricts sysobjects to type 'U'. An
		// unknown type returns null.
		if (DBType.db2.equals(dbtype)) {
			return "select COUNT(*) as e from syscat.tables where tabname='"
					+ tableName + "' and TABSCHEMA = '"
					+ targetJdbcUtil.getSchema().toUpperCase() + "'";
		}
		if (DBType.mysql.equals(dbtype)) {
			return "SELECT COUNT(*) as e FROM information_schema.TABLES WHERE table_name ='"
					+ tableName
					+ "'  and table_schema = '"
					+ targetJdbcUtil.getSchema().toLowerCase()
					+ "'";
		}
		if (DBType.oracle.equals(dbtype)) {
			return "SELECT COUNT(*) as e FROM User_Tables WHERE table_name = '"
					+ tableName + "'";
		}
		if (DBType.sqlserver.equals(dbtype)) {
			return "select COUNT(*) as e from sysobjects where  name= '"
					+ tableName + "' and type = 'U'";
		}
		return null;
	}

	/**
	 * 将字符串转换为map
	 * 
	 * @param pkStr
	 * @return map
	 */
	public Map<String, String> stringToMap(String pkStr) {
		// Parses the pk string written by getData. "ID:7|TYPE:a" gives {ID=7, TYPE=a} in original
		// order. The limit of 2 keeps later colons in the value, so "T:10:30" gives T=10:30.
		Map<String, String> pkMap = new LinkedHashMap<String, String>();
		try {
			String[] str1 = pkStr.split("\\|");

			for (String s : str1) {
				String[] str2 = s.split(":", 2);
				// A part without ":" makes str2[1] throw. The catch logs it and returns the pairs
				// parsed so far. The empty pk "" of a keyless table therefore gives an empty map.
				pkMap.put(str2[0], str2[1]);
			}
		} catch (Exception e) {
			logger.error(pkStr + "此字符串含有敏感分隔符！", e);
		}

		return pkMap;
	}

	/**
	 * 删除语句
	 * 
	 * @param tableName
	 * @param map
	 * @return
	 */
	private String getResoreContent(String tableName, Map<String, String> map) {
		// WHERE 1=1 lets every pair be appended with a leading "and". For example, {ID=7} gives
		// "delete from T WHERE 1=1 and ID='7' ".
		String sql = "delete from " + tableName + " WHERE 1=1 ";
		for (Entry<String, String> entry : map.entrySet()) {
			sql = sql + "and " + entry.getKey() + "='" + entry.getValue()
					+ "' ";
		}
		return sql;
	}

	/**
	 * 调用db2存储过程重组表
	 * 
	 * @param tableName
	 *            表名
	 * @param schema
	 *            用户
	 */
	private void reorgTable(String tableName, String schema) {
		Connection cn = null;
		try {
			cn = targetJdbcUtil.getTargetJdbcTemplate().getDataSource()
					.getConnection();
			// DB2 reorg is issued through the SYSPROC.ADMIN_CMD procedure with "reorg table
			// SCHEMA.TABLE", which also works where the command cannot be sent as plain SQL. A
			// failure is only logged as a warning.
			CallableStatement proc = cn
					.prepareCall("{ call SYSPROC.ADMIN_CMD(?)}");
			proc.setString(1, "reorg table " + schema.toUpperCase() + "."
					+ tableName);
			proc.execute();
			proc.close();
		} catch (SQLException e) {
			logger.warn("重组表" + tableName + "失败！", e);
		} finally {
			if (cn != null)
				try {
					cn.close();
				} catch (SQLException e) {
					logger.error("关闭连接失败！", e);
				}
		}
	}

	/**
	 * 对比数据，找出多出的数据的sql
	 * @param document 要对比的XML文档
	 */
	public void updateData(Document document,List<Map<String, Object>> queuetable,String ssId,String threadId,String userId){
		// Adds one "多出数据" entry per XML row the target lacks, holding the filled INSERT (ending in
		// ";") and the row's key map. When the table is missing from the target, every row is
		// added without a lookup.
		Element root = document.getRootElement(); 
		Iterator iterator = root.elementIterator("tableData");
		while(iterator.hasNext()){
			Element table = (Element) iterator.next();
			Map<String, String> Map1 = new HashMap<String, String>();
			String tableName = table.attributeValue("name");
			
			if(DBType.mysql.equals(targetJdbcUtil.getDBType())){
				tableName = tableName.toLowerCase();
			}else{
				tableName = tableName.toUpperCase();
			}
			onlineLogService.info(threadId, "正在对比 "+ssId+" 子系统中的【"+tableName+"】数据！！！", userId);
			//判断该表在目标库中是否存在
			String existTableSql = getExistTableSql(targetJdbcUtil.getDBType(),tableName);
			int exist = targetJdbcUtil.getTargetJdbcTemplate().queryForObject(existTableSql, Integer.class);
			String insert="";String newInsert="";
			Iterator itt=table.elementIterator("insert");
			while (itt.hasNext()) {
				Element insertStr = (Element) itt.next();
				insert=insertStr.getText();
			}
			Iterator it = table.elementIterator("data");
			while(it.hasNext()){
				Map<String,Object> diffMap=new HashMap<String, Object>();
				Element data = (Element) it.next();
				String pkStr = data.attributeValue("pk");
				String insertValues=data.attributeValue("values");
				Map<String,String> map=new HashMap<String,String>();
				map.put( "values", insertValues);
				//数据类型多出数据
				newInsert=StringUtil.makeTruthString(insert,new EasyMap().putValue( "values", insertValues));
				newInsert=newInsert+";";
				//sql--map
				Map1=stringToMap(pkStr);
				// keyMap is the same map object placed in diffMap. For an existing table,
				// "tableName" is removed from it again below, so only entries queued for missing
				// tables still carry that extra key.
				Map1.put("tableName", tableName.toLowerCase());
				diffMap.put("differenceType", "多出数据");
				diffMap.put("tableName",tableName);
				diffMap.put("sql",newInsert);
				diffMap.put("keyMap",Map1);
				
				if(exist == 0){
					queuetable.add(diffMap);
				}else{
					String sql = "select count(*) from " + tableName + " WHERE 1=1 "; 
					// "tableName" is removed so the loop turns only primary-key columns into WHERE
					// conditions.
					Map1.remove("tableName");
					List<Object> args = new ArrayList<Object>();
					//组装sql
					for (Map.Entry<String, String> entry : Map1.entrySet()) {  
						// Key values are bound as parameters. For {ID=7} the query is "select
						// count(*) from T WHERE 1=1 and ID=? " with args [7].
						sql += "and " + entry.getKey() + "=? "; 
						args.add(entry.getValue());
					}
					try {
						int j =targetJdbcUtil.getTargetJdbcTemplate().queryForObject(sql, Integer.class, args.toArray());
						// Exactly one match counts as existing. A query that throws is logged, and
						// that row is not queued.
						if(j == 1){
							continue;
						}else{
							queuetable.add(diffMap);
						}
					} catch (Exception e) {
						logger.error("sql执行异常："+sql, e);
					} 
				}
			}
		}
	}
	
	/**
	 * 同步table表中的数据 多出表（优化批量处理）
	 * @param document 要插入的XML文档
	 */
	public void initData1(Document document,String threadId,String ssId){
		// Inserts the rows of each XML table that the target lacks, batching statements for
		// JdbcTemplate.batchUpdate. The batch and counters carry across tables and are flushed by
		// the rules below.
		String userId = LoginManager.getUserId();
		List<String> sqls = new ArrayList<String>();
		int rowCount = 0;  // 行计数器
		int batchCount=1;
		Element root = document.getRootElement();
		String oldTableName="";
		Iterator iterator = root.elementIterator("tableData");
		while(iterator.hasNext()){
			try {
			Element table = (Element) iterator.next();
			Map<String, String> map = new HashMap<String, String>();
			String tableName = table.attributeValue("name");
			
			if(DBType.mysql.equals(targetJdbcUtil.getDBType())){
				tableName = tableName.toLowerCase();
			}else{
				tableName = tableName.toUpperCase();
			}
			//判断该表在目标库中是否存在
			String existTableSql = getExistTableSql(targetJdbcUtil.getDBType(),tableName);
			int exist = targetJdbcUtil.getTargetJdbcTemplate().queryForObject(existTableSql, Integer.class);
			// Rows of a table missing from the target are skipped and reported; this method never
			// creates tables.
			if (exist == 0) {
				logger.error("初始化数据时表不存在不能进行新增:" + tableName);
				onlineLogService.insertOnlineLog(threadId, "初始化数据时【"+ssId+"】中的【"+tableName+"】表不存在不能进行新增", userId);
				continue;
			}
			//获取新增的sql模板
			String insert = table.element("insert").getText(); 
			if(StringUtil.isBlank(insert)){
				onlineLogService.info(threadId, "【"+ssId+"】中的表【"+tableName+"】没有数据需要新增。", userId);
				continue;
			}
			onlineLogService.insertOnlineLog(threadId, "开始同步【"+ssId+"】中的表【"+tableName+"】数据", userId);
			//取第一条数据的主键字段，查出目标表中已有的主键值
			Element first=table.elements().get(1);
			String tablePk=first.attributeValue("pk");
			map=stringToMap(tablePk);
			Set<String> keySet = map.keySet();
			Set<String> keyValues = new HashSet<String>();
			// All existing key values are loaded once per table into a set of tab-joined,
			// uppercased strings, so each row is checked in memory instead of with a query.
			List<Map<String, Object>> pkList = targetJdbcUtil.getTargetJdbcTemplate().queryForList("select "+StringUtils.join(keySet, ",")+" from "+tableName);
			for (Map<String, Object> pkValue : pkList) {
				keyValues.add(StringUtils.join(pkValue.values(), "\t").toUpperCase());
			}
			Iterator it = table.elementIterator("data");
			while(it.hasNext()){
				Element data = (Element) it.next();
				String pkStr = data.attributeValue("pk");
				// The row's pk values are joined the same way. "ID:7|TYPE:a" becomes "7\tA",
				// matching a target row whose selected key columns hold 7 and a. stringToMap keeps
				// column order, so both sides list the columns in the same order.
				if(keyValues.contains(StringUtils.join(stringToMap(pkStr).values(), "\t").toUpperCase())){
					continue;
				}
				//直接组装insert语句
				String insertSql=insert;
				String insertValues=data.attributeValue("values");
				insertSql=StringUtil.makeTruthString(insertSql,new EasyMap().putValue( "values", insertValues));
				sqls.add(insertSql);
				rowCount ++;
				// Statements accumulate while the count stays at or below 5000 within one table.
				// The first row of a new table, or row 5001, flushes everything pending. For
				// example, table A's first row flushes a batch of one, and table B's first row
				// flushes A's leftovers together with itself.
				if (rowCount <= 5000 && tableName.equals(oldTableName)) {  // 当计数器达到5000时或者表名发生变化，执行批量更新
					continue;
				}
				onlineLogService.insertOnlineLog(threadId, "开始批量处理第【"+batchCount+"】批数据", userId);
				try{
					targetJdbcUtil.getTargetJdbcTemplate().batchUpdate(sqls.toArray(new String[] {}));
					onlineLogService.insertOnlineLog(threadId, "第【"+batchCount+"】批数据同步完成", userId);
				}catch(Exception e){
					onlineLogService.insertOnlineLog(threadId, "表【"+tableName+"】数据批量处理异常！！！"+e, userId);
					logger.error("批量处理数据中出现异常",e);
					//批量失败只能单条处理
					for (String sql : sqls) {
						try {
							targetJdbcUtil.getTargetJdbcTemplate().execute(sql);
						} catch(Exception exception) {
							// 如果判断重复，继续执行，其他错误再记在Log中
							if (exception.getMessage().contains("ORA-00001") ||
									exception.getMessage().contains("ORA-02264") ||
									exception.getMessage().contains("Duplicate entry") ||
									exception.getMessage().contains("already exists") ||
									exception.getMessage().contains("Violation of PRIMARY KEY")||
									exception.getMessage().contains("There is already an object")||
									exception.getMessage().contains("SQLCODE=-803")||
									exception.getMessage().contains("SQLCODE=-601")){
							} else {
								logger.error(sql+"执行异常", exception);
							}
						}
					}
				}
				sqls.clear();  // 清空
				batchCount++;
				rowCount = 0;
				oldTableName = tableName;
			}
			// oldTableName is also set after each table, so the next table's first row always sees
			// a change of name and flushes.
			oldTableName = tableName;
			}catch (Exception e) {
				onlineLogService.insertOnlineLog(threadId, "表【"+oldTableName+"】数据批量处理异常！！！", userId);
			}
		}
		
		// The last partial batch is flushed once after all tables. The completion message is
		// logged only when such a remainder existed.
		if (rowCount > 0) {  // 剩余未处理的数据
			onlineLogService.insertOnlineLog(threadId, "开始批量处理第【"+batchCount+"】批数据", userId);
			try{
				targetJdbcUtil.getTargetJdbcTemplate().batchUpdate(sqls.toArray(new String[] {}));
			}catch(Exception e){
				onlineLogService.insertOnlineLog(threadId, "表【"+oldTableName+"】数据批量处理异常！！！", userId);
				logger.error("批量处理数据中出现异常",e);
				//批量失败只能单条处理
				for (String sql : sqls) {
					try {
						targetJdbcUtil.getTargetJdbcTemplate().execute(sql);
					} catch(Exception exception) {
						// 如果判断重复，继续执行，其他错误再记在Log中
						if (exception.getMessage().contains("ORA-00001") ||
								exception.getMessage().contains("ORA-02264") ||
								exception.getMessage().contains("Duplicate entry") ||
								exception.getMessage().contains("already exists") ||
								exception.getMessage().contains("Violation of PRIMARY KEY")||
								exception.getMessage().contains("There is already an object")||
								exception.getMessage().contains("SQLCODE=-803")||
								exception.getMessage().contains("SQLCODE=-601")){
						} else {
							logger.error(sql+"执行异常", exception);
						}
					}
				}
			}
			onlineLogService.insertOnlineLog(threadId, "所有表数据同步完毕", userId);
		}
	}
	
	/**
	 * 脚本执行详情
	 */
	public synchronized SQLInfoMessage executeSqlScript(String  fileKey,String ssId,
			String tableName,String dfType,String typeDB, String nullableDB, String keyDB,String columnName,
			String typeInfo,String nullable, String key, String indexName, String diffIndex,
			String sql, Map<String, String> keyMap,List<Map<String, String>> blobMaps,
			String defaultSys, String defaultXml, String commentSys, String commentXml,String filePath){
		
		// Applies one difference entry and reports it as an SQLInfoMessage. The method is
		// synchronized, so entries run one at a time on this service. An unrecognised difference
		// type returns null.
		XmlAnalyze xmlAnalyze = new XmlAnalyze();
		SQLInfoMessage resultMsg = null;
		//多出表 多出字段 字段差异
		if(dfType.equals("多出表") || dfType.equals("多出字段") || dfType.equals("字段差异") ||
				dfType.equals("字段注释差异") || dfType.equals("字段数据类型差异") || dfType.equals("字段是否允许为空差异") || dfType.equals("字段默认值差异")){
			Document documentWirte= DocumentHelper.createDocument();
			Element rootWirte=documentWirte.addElement("database");
			//多出表 多出字段
			if (dfType.equals("多出表") || dfType.equals("多出字段")) {
				// New tables and new columns need their full definition from the original XML,
				// which is read again either from filePath (for a pulled package without fileKey)
				// or from the staged upload. runSynchro always passes "" for filePath.
				LinkedList<InputStream> inList = new LinkedList<InputStream>();
				InputStream is = null;
				//拉包处理方式，如果拉包指定了filePath，直接使用filePath
				if(StringUtil.isBlank(fileKey) && StringUtil.isNotBlank(filePath)){
					//对目标库的存储路径中的日期占位符进行处理
					filePath = StringUtil.makeTruthString(filePath, new EasyMap().putValue("dataDt", DateUtil.getToday2()));
					if(StringUtil.isNotEmpty(filePath)){
						 // 读取File类对象
						 File file=new File(filePath);
						 try {
							//读取输入流
							 InputStream fileInputStream = new FileInputStream(file);
							 //将文件输入流转换为zip输入流
							 ZipInputStream zip = new ZipInputStream(fileInputStream);
							 ZipEntry entry;
							 //遍历zip中各个文件
							 while ((entry = zip.getNextEntry()) != null) {
								 //当前条目的字节数据
								 byte[] data = this.getByte(zip);//读取原始字节数组
								 //将当前条目字节数据转换成Inputstream流
								 is=new ByteArrayInputStream(data);
								 //将输入流加入List中，BSYS.xml一定在list的首位
								 String  xmlName=entry.getName();
								 if(("BSYS.xml").equals(xmlName)){
									 inList.addFirst(is);
								 }else{
									 inList.add(is);
								 }
							 }
						} catch (IOException e) {
							logger.error("当前条目的字节数据转换成Inputstream流 失败！", e);
						}
					}
				}
				//解析表过程中创建的数据
				else{
					inList = getInputStream(fileKey);
				}
				SAXReader reader =  createReader();  
				Document document = null;
				//获取匹配的document结构体
				for (InputStream in : inList) {
					try {
						document = reader.read(in);
						Element root = document.getRootElement(); 
						String xmlId = "";
						Iterator iterator = root.elementIterator("exportInfo");
						while(iterator.hasNext()){
							Element table = (Element) iterator.next();
							Iterator  itt= table.elementIterator("ssId");
							while (itt.hasNext()) {
								Element sId = (Element) itt.next();
								xmlId = sId.getText();
							}
						}
						//判断是否是需要的sId
						if(ssId.equals(xmlId)){
							break;
						}
					} catch (Exception e) {
						logger.warn("读取document异常！", e);
					}finally{
						// Each visited stream is closed in finally, including the matching one
						// after the break.
						if(in != null){
							try {
								in.close();
							} catch (IOException e1) {
								logger.error("关闭流失败！", e1);
							}
						}
					}
				}
				//多出表
				if (dfType.equals("多出表")) {
					resultMsg = xmlAnalyze.generalMoreTableSQLScript(tableName,document);
				}
				//多出字段
				else if(dfType.equals("多出字段")){
					resultMsg = xmlAnalyze.generalMoreFieldSQLScript(tableName, columnName, typeInfo, nullable,
												document, rootWirte);
				}
			}
			//字段差异
			else{
				// All column-change types go to one generator, which receives both the database
				// and the XML attributes. On DB2 the table is reorganised right after the ALTER.
				resultMsg = xmlAnalyze.generalModityFieldSQLScript(tableName, columnName, typeDB, nullableDB, 
									typeInfo, nullable, defaultSys, defaultXml, commentSys, commentXml);
				if(DBType.db2.equals(targetJdbcUtil.getDBType())){
					//db2执行完alter后要对对应的表进行重组
					this.reorgTable(tableName, targetJdbcUtil.getSchema());
				}
			}
		}
		//主键差异
		else if(dfType.equals("主键差异")){
			resultMsg = xmlAnalyze.generalModityKeySQLScript(tableName, key, keyDB);
			if(DBType.db2.equals(targetJdbcUtil.getDBType())){
				//db2执行完alter后要对对应的表进行重组
				this.reorgTable(tableName, targetJdbcUtil.getSchema());
			}
		}
		//缺少索引，多出索引
		else if(dfType.equals("缺少索引") || dfType.equals("多出索引") ){
			resultMsg = xmlAnalyze.generalCreateIndexSQLScript(tableName, indexName, diffIndex);
			if(DBType.db2.equals(targetJdbcUtil.getDBType())){
				//db2执行完alter后要对对应的表进行重组
				this.reorgTable(tableName, targetJdbcUtil.getSchema());
			}
		}
		//多出数据
		else if(dfType.equals("多出数据")){
			// The INSERT was already filled in by updateData, so it is only executed here.
			resultMsg = xmlAnalyze.generalMoreDataSQLScript(tableName, sql);
		}
		//更新大字段或新增大字段
		else if(dfType.equals("更新大字段") || dfType.equals("新增大字段")){
			// Large-field entries run their plain-column SQL first and then write each LOB column
			// by key.
			resultMsg = executeUpdateBlob(sql, tableName, keyMap,blobMaps);
		}
		return resultMsg;
	}
	
	/**
	 * 脚本执行详情
	 * @return EasyResult4FormSubmit
	 */
	public EasyResult4FormSubmit createSqlscript(String  fileKey,String tableName,String dfType,
			String typeDB, String nullableDB, String keyDB,String columnName,
			String typeInfo, String nullable, String key, String indexName, String diffIndex,
			String defaultSys, String defaultXml, String commentSys, String commentXml){
		//解析表过程中创建的数据
		List<InputStream> inList = getInputStream(fileKey);
		// Returns the SQL a difference would run without executing it. Only the first stream that
		// parses is used; a parse failure marks the result unsuccessful and tries the next stream.
		EasyResult4FormSubmit result  = new EasyResult4FormSubmit();
		XmlAnalyze xmlAnalyze = new XmlAnalyze();
		for (InputStream in : inList) {
			SAXReader reader =  createReader();  
			Document document = null;
			try {
				document = reader.read(in);
				//多出表
				if(dfType.equals("多出表") ){
					result.setMsg(xmlAnalyze.generalMoreTableSQL(tableName, document,null));//生成多余表SQL
				}
				//多出字段
				else if(dfType.equals("多出字段")){
					result.setMsg(xmlAnalyze.generalMoreFieldSQL(tableName, columnName, typeInfo, nullable, document,null));//生成增加语句
				}
				//字段差异
				else if(dfType.equals("字段差异") || dfType.equals("字段注释差异") || dfType.equals("字段数据类型差异") || 
						dfType.equals("字段是否允许为空差异") || dfType.equals("字段默认值差异")){
					result.setMsg(xmlAnalyze.generalModityFieldSQL(tableName, columnName, typeDB, nullableDB, typeInfo, nullable, defaultSys, defaultXml, commentSys, commentXml));
				}
				//主键差异
				else if(dfType.equals("主键差异")){
					result.setMsg(xmlAnalyze.generalModityKeySQL(tableName, key, keyDB));
				}
				//缺少字段
				else if(dfType.equals("缺少字段")){
					result.setMsg(xmlAnalyze.generalDelFieldSQL(tableName, columnName));
				}
				//缺少主键
				else if(dfType.equals("缺少主键")){
					result.setMsg(xmlAnalyze.generalDelKeySQL(tableName, key));
				}
				//缺少表
				else if(dfType.equals("缺少表")){
					result.setMsg(xmlAnalyze.generalDelTableSQL(tableName));
				}
				//缺少索引
				else if(dfType.equals("缺少索引")){
					result.setMsg(xmlAnalyze.generalCreateIndexSQL(tableName, indexName, diffIndex));
				}
				//多出索引
				else if(dfType.equals("多出索引")){
					result.setMsg(xmlAnalyze.generalCreateMoreIndexSQL(tableName, indexName, diffIndex));
				}
				// An unrecognised difference type still reports success, with no message set.
				result.setSuccess(true);
			} catch (DocumentException e1) {
				logger.warn("createSqlscript(String, String, String, String, String, String, String)", e1);
				result.setSuccess(false);
				continue;
			}
			break;
		}
		//最终整合 result
		return result;
	}
	
	/**
	 * Writes every clob RECORD of the document into the target: plain columns are updated when the
	 * key exists and inserted otherwise, then each large-object column is written by key. dbInfo
	 * carries only the DB type that blobUpdate needs.
	 */
	public void initClob1(Document document,String threadId){
		String tableName = "";
		//声明数据操作对象
		DatabaseInfo dbInfo = new DatabaseInfo();
		dbInfo.setDbType(targetJdbcUtil.getDBType());
		Element root = document.getRootElement();
		Iterator iterator = root.elementIterator("clob");
		while(iterator.hasNext()){
			Element table = (Element) iterator.next();
			tableName = table.attributeValue("tableName");
			List<Element> fieldValueElements = table.elements();
			for (Element fieldValueElement : fieldValueElements) {
				List<Map<String,String>> blobMaps = new ArrayList<Map<String,String>>();
				Element keyElement = fieldValueElement.element("KEY");
				List<Element> blobElements = fieldValueElement.elements("BLOB");
				for (Element blobElement : blobElements) {
					// A BLOB element's attributes (NAME, TYPE and ENCODE when present) become the
					// map, and its text is added under VALUE. blobUpdate uses NAME as the column
					// and decodes VALUE according to ENCODE.
					Map<String,String> map = getValueFromXml(blobElement);
					map.put("VALUE", blobElement.getText());
					blobMaps.add(map);
				}
				executeClobSql(dbInfo, tableName, getValueFromXml(keyElement), getFieldValueFromXml(fieldValueElement), blobMaps,threadId);
			}
		}
	}
	
	/**
	 * 新增大字段
	 * @param document
	 */
	public void importTableDate(Document document,List<Map<String, Object>> queue,String ssId,String threadId,String userId){
		// Same RECORD walk as initClob1, but instead of writing, executeSql compares each record
		// with the source database and queues "更新大字段" or "新增大字段" entries.
		String tableName = "";
		Element root = document.getRootElement();
		Iterator iterator = root.elementIterator("clob");
		while(iterator.hasNext()){
			Element table = (Element) iterator.next();
			tableName = table.attributeValue("tableName");
			List<Element> fieldValueElements = table.elements();
			onlineLogService.info(threadId, "正在对比 "+ssId+" 子系统中的【"+tableName+"】大字段", userId);
			for (Element fieldValueElement : fieldValueElements) {
				List<Map<String,String>> blobMaps = new ArrayList<Map<String,String>>();
				Element keyElement = fieldValueElement.element("KEY");
				List<Element> blobElements = fieldValueElement.elements("BLOB");
				for (Element blobElement : blobElements) {
					Map<String,String> map = getValueFromXml(blobElement);
					map.put("VALUE", blobElement.getText());
					blobMaps.add(map);
				}
				executeSql(tableName, getValueFromXml(keyElement), getFieldValueFromXml(fieldValueElement), blobMaps,queue);
			}
		}
	}

	/**
	 * 从xml节点中获取表的主键值
	 * @param keyElement
	 * @return
	 */
	public Map<String, String> getValueFromXml(Element keyElement){
        // The text "null" (in any case) and empty values are skipped. These are what
        // objectToString writes for SQL NULL and empty BLOBs, so those columns are left out of the
        // generated SQL.
        Map<String,String> map = new HashMap<String, String>();
        List<Attribute> strElements = keyElement.attributes();  //一级节点

        for(Attribute strElement: strElements){
        	String value = strElement.getValue();
        	if (!"null".equalsIgnoreCase(value) && !"".equals(value)){
        		map.put(strElement.getName(), value);
        	}
        }
		return map;
	}
	/**
	 * 从xml节点中获取字段值
	 * @param element
	 * @return
	 */
	public Map<String, String> getFieldValueFromXml(Element element){
        Map<String,String> map = new HashMap<String, String>();
        List<Element> colElements = element.elements();  //二级节点
        for(Element colElement : colElements){
        	// KEY and BLOB children are handled by the other helpers, so only plain columns
        	// remain. A table column actually named KEY or BLOB would be skipped as well.
        	if (!colElement.getName().equals("BLOB") && !colElement.getName().equals("KEY")) { // 去除blob字段，主键字段
        		String value = colElement.getText();
            	if (!"null".equalsIgnoreCase(value) && !"".equals(value)){
            		map.put(colElement.getName(), value);
            	}
        		
        	}
        }
		return map;
	}

	private void executeClobSql(DatabaseInfo dbInfo, String tableName, Map<String, String> keyMap, Map<String, String> fieldMap,
			List<Map<String, String>> blobMaps, String threadId) {
		// Existence is checked with select * by key. Rows found lead to an UPDATE, nothing found
		// (or a failed query) to an INSERT.
		List<Map<String, Object>> queryList = null;
		String userId = LoginManager.getUserId();
		// 查询主键是否存在
		try {
			onlineLogService.insertOnlineLog(threadId, "开始初始化【" + tableName + "】大字段数据", userId); // 初始化数据
			queryList = targetJdbcUtil.getTargetJdbcTemplate().queryForList(getKeySql(tableName, keyMap));
		} catch (Exception e1) {
			logger.error(keyMap.toString()+"查询失败", e1);
			onlineLogService.insertOnlineLog(threadId, keyMap.toString()+"查询失败 : " + e1, userId);
		}

		// 存在更新，否则添加
		if (null != queryList && queryList.size() > 0) {
			String updateSql = null;
			try {
				onlineLogService.insertOnlineLog(threadId, "开始更新【" + tableName + "】大字段数据", userId);
				updateSql = getUpdateSql(tableName, keyMap, fieldMap);
				// getUpdateSql returns null when the record has no plain columns; then only the
				// LOB writes below run.
				if(StringUtil.isNotBlank(updateSql)) {
					targetJdbcUtil.getTargetJdbcTemplate().execute(updateSql); // 更新
				}
			} catch (Exception e) {
				onlineLogService.insertOnlineLog(threadId, "更新【" + tableName + "】大字段数据失败",userId);
				logger.error(keyMap.toString()+"更新失败", e);
			} 
		} else {
			String insertSql = null;
			try {
				onlineLogService.insertOnlineLog(threadId, "开始新增【" + tableName + "】大字段数据", userId);
				insertSql = getInsertSql(tableName, keyMap, fieldMap); // 添加
				if(StringUtil.isNotBlank(insertSql)) {
					targetJdbcUtil.getTargetJdbcTemplate().execute(insertSql);
				}
			} catch (Exception e) {
				onlineLogService.insertOnlineLog(threadId, "新增【" + tableName + "】大字段数据失败", userId);
				logger.error(keyMap.toString()+"添加失败", e);
			}
		}
		// LOB columns are written after the row statement, so an inserted row exists before its
		// LOB columns are written.
		for (Map<String, String> blobMap : blobMaps) {
			JdbcUtil.blobUpdate(dbInfo, targetJdbcUtil.getTargetJdbcTemplate().getDataSource(), tableName,
					mapToConditionString(keyMap), blobMap);
		}
	}
	/**
	 * 读取xml文件中记录的数据库类型
	 */
	public String getXmlDBType(InputStream in){
        // A parse failure is ignored here, and the DB type is read from whatever reader.read
        // returned.
        XmlAnalyze xmlAnalyze = new XmlAnalyze();
        Document document = null;
		SAXReader reader = createReader();
		try {
			document = reader.read(in);
		} catch (DocumentException e) {
		}
		return xmlAnalyze.getXMlDBtype(document);
	
	}
		/**
		 * Decides whether one clob RECORD differs from the database row with the same key. Both
		 * sides are reduced to a concatenation of MD5 hashes of their LOB values.
		 */
		private void executeSql(String tableName, Map<String, String> keyMap, final Map<String, String> fieldMap,
				final List<Map<String, String>> blobMaps, final List<Map<String, Object>> queue) {
			
			// One-element arrays let the anonymous extractor hand its row count and hash string
			// back to this method.
			final int[] queryList = {0};;
			final String[] md5DbString = {""};
						
			try {
				// The lookup runs on JdbcSupportDAO's template, not the target template used when
				// the record is written.
				JdbcSupportDAO.getJdbcTemplate().query(getKeySql(tableName, keyMap), new ResultSetExtractor() {
					@Override
					public Object extractData(ResultSet rs) throws SQLException,DataAccessException {
						ResultSetMetaData md = rs.getMetaData();
						int rowCount = 0;
						int count = md.getColumnCount();
						String md5 = "";
						while (rs.next()){
							rowCount++;
							for (int i = 1; i <= count; i++) {
					                String columnName = md.getColumnName(i);//获取列名
					                // Each LOB column of each matched row adds the MD5 of its text
					                // with CRLF turned into LF. Line endings changed by editors or
					                // platforms therefore do not count as differences. Columns are
					                // visited in result-set order, the same order exportTableDate
					                // used when writing BLOB elements.
					                if(md.getColumnTypeName(i).toUpperCase().contains("BLOB")||"CLOB".contains(md.getColumnTypeName(i).toUpperCase())) {
					                    md5 = md5 + StringUtil.md5(objectToString(rs.getObject(columnName), md.getColumnTypeName(i)).replaceAll("\r\n", "\n"), "UTF-8",
										true);
					                }
					            }
						}
						md5DbString[0] =md5;
						queryList[0] =rowCount;
						return null;
					}
				}
				);
			
			} catch (Exception e) {
				logger.error(keyMap.toString() + "查询失败", e);
			}
			// 查出数据
			if (queryList[0] > 0) {
				String xmlClob = "";
				for (Map<String, String> m : blobMaps) {// 根据xml字段
					// The XML side hashes the BLOB VALUE texts in document order. For two LOB
					// columns both sides become md5(C1)+md5(C2); BLOB values are Base64 on both
					// sides, so the texts are comparable.
					xmlClob = xmlClob + StringUtil.md5(m.get("VALUE").replaceAll("\r\n", "\n"), "UTF-8", true);
				}
				String sysClob = "";
				for (String s : md5DbString) {
					sysClob = sysClob + s;
				}
				// Equal hash strings mean the stored LOBs already match, so nothing is queued.
				if (xmlClob == null || sysClob == null || xmlClob.equals(sysClob)) {
				} else {
					Map<String, Object> diffMap = new HashMap<String, Object>();
        			String updateSql = getUpdateSql(tableName, keyMap, fieldMap);
        			diffMap.put("differenceType", "更新大字段");
            		diffMap.put("tableName", tableName.toLowerCase());
                    diffMap.put("sql",updateSql );
                    diffMap.put("keyMap", keyMap);
                	diffMap.put("blobMaps", blobMaps);
                	logger.debug(tableName+"大字段差异:" +"主键[" + keyMap.toString() + "];xmlClob:"+xmlClob+";sysClob:"+sysClob+".");
            		queue.add(diffMap);
				}
			} else {// 新增

			Map<String, Object> diffMap = new HashMap<String, Object>();
			// No matching row (or a failed lookup, which leaves the count at 0) yields a "新增大字段"
			// entry with a full INSERT for key and plain columns.
			String insertSql = getInsertSql(tableName, keyMap, fieldMap);
			diffMap.put("differenceType", "新增大字段");
    		diffMap.put("tableName", tableName.toLowerCase());
            diffMap.put("sql",insertSql );
            diffMap.put("keyMap", keyMap);
        	diffMap.put("blobMaps", blobMaps);
    		queue.add(diffMap);

			}

		}

	private SQLInfoMessage executeUpdateBlob(String sql, String tableName, Map<String, String> keyMap,
			List<Map<String, String>> blobMaps) {
		// Runs the row statement on the default template, then writes each LOB by key on the
		// target data source. A failed row statement returns immediately, so no LOB writes are
		// attempted. executeMsg is 1 on success and -1 on failure.
		SQLInfoMessage sqlInfoMessage = new SQLInfoMessage();
        try {
        	if(StringUtil.isNotBlank(sql)) {
        		try{
        			JdbcSupportDAO.getJdbcTemplate().execute(sql);
        		} catch (Exception e) {
        			logger.error(keyMap.toString()+"同步大字段失败", e);
                	sqlInfoMessage.setSuccess(false);
                	sqlInfoMessage.setExecuteMsg(-1);
                	sqlInfoMessage.setSql(sql);
                	sqlInfoMessage.setMessage(e.getMessage());
                	return sqlInfoMessage;
        		} 
        	}
        	// Without key values or LOB maps there is nothing to address, so only the row
        	// statement counts.
        	if (StringUtil.isEmpty(keyMap) || StringUtil.isEmpty(blobMaps)){
        	} else {
    			for (Map<String, String> blobMap : blobMaps) {
    				JdbcUtil.blobUpdate(targetJdbcUtil.getTargetJdbcTemplate().getDataSource(), tableName, mapToConditionString(keyMap),
    						blobMap);
    			}
    			
    		}

        	sqlInfoMessage.setSuccess(true);
        	sqlInfoMessage.setExecuteMsg(1);
        	sqlInfoMessage.setSql(sql);
        } catch (Exception e) {
        	logger.error(keyMap.toString()+"同步大字段失败", e);
        	sqlInfoMessage.setSuccess(false);
        	sqlInfoMessage.setExecuteMsg(-1);
        	sqlInfoMessage.setSql(sql);
        	sqlInfoMessage.setMessage(e.getMessage());
        }
		return sqlInfoMessage;
	}
	
    /**
     * map转成sql条件
     * @param keyMap key为字段名，value为值的map
     * @return
     */
    private String mapToConditionString(Map<String,String> keyMap){
    	// Builds a WHERE body from key pairs. {ID=7, NAME=o'k} gives " and ID = '7' and NAME =
    	// 'o''k'", and substring(5) drops the leading " and ". An empty map makes substring(5)
    	// throw, so callers must pass at least one key.
    	StringBuffer sql = new StringBuffer();
    	for (Map.Entry<String, String> entry : keyMap.entrySet()){
    		sql.append(" and ");
    		sql.append(entry.getKey());
    		sql.append(" = '");
    		sql.append(String.valueOf(entry.getValue()).replaceAll("'", "''")+"'");
    	}
    	return sql.substring(5);
    }
    
    /**
     * Returns "update t set A = 'x' where ID = '7'" with the table name lowercased, or null when
     * fieldMap gives no SET list.
     */
    public String getUpdateSql(String tableName,Map<String,String> keyMap ,Map<String,String> fieldMap){
        StringBuffer sql = new StringBuffer();
        sql.append("update ");
        sql.append(tableName.toLowerCase());
        sql.append(" set ");
        String setSql = mapToUpdateString(fieldMap);
        sql.append(setSql);
        sql.append(" where ");
        sql.append(mapToConditionString(keyMap));
        return StringUtil.isBlank(setSql)? null:sql.toString();
    }
  
    /**
     * Selects the full row by key with the same condition text used for updates and LOB writes.
     */
    public String getKeySql(String tableName,Map<String,String> keyMap){
    	StringBuffer sql = new StringBuffer();
    	sql.append("select * from ");
    	sql.append(tableName.toLowerCase());
    	sql.append(" where ");
    	sql.append(mapToConditionString(keyMap));
    	return sql.toString();
    }
    
    /**
     * Key columns come first, then plain columns, and every value is quoted as a string literal.
     * For {ID=7} and {A=x} it gives "insert into t(ID,A) values ('7','x')".
     */
    public String getInsertSql(String tableName,Map<String,String> keyMap ,Map<String,String> fieldMap){
        StringBuffer sql = new StringBuffer();
        sql.append("insert into ");
        sql.append(tableName.toLowerCase()+"(");
        sql.append(mapToInsertString(keyMap, fieldMap));
        sql.append(")");
        return sql.toString();
    }
    
    private String mapToUpdateString(Map<String, String> fieldMap){
        StringBuffer sql = new StringBuffer();
        for (Map.Entry<String, String> entry : fieldMap.entrySet()) {
        	// On MySQL, column names are wrapped in backticks; other databases get them bare.
        	if(DBType.mysql.equals(targetJdbcUtil.getDBType())){
        		sql.append(",`" + entry.getKey()+"`");
        	}else{
        		sql.append("," + entry.getKey());
        	}
            sql.append(" = '");
            sql.append(entry.getValue().replaceAll("'", "''")+"'");
        }
        // The leading comma is dropped. An empty map gives null, which getUpdateSql turns into a
        // null statement.
        return StringUtil.isBlank(sql.toString())?null:sql.substring(1);
    }
    
    private String mapToInsertString(Map<String, String> keyMap, Map<String,String> fieldMap){
        StringBuffer field = new StringBuffer();
        StringBuffer fieldValue = new StringBuffer();
        for (Map.Entry<String, String> entry : keyMap.entrySet()) { 
        	if(DBType.mysql.equals(targetJdbcUtil.getDBType())){
        		field.append(",`" + entry.getKey()+"`");
        	}else{
        		field.append("," + entry.getKey());
        	}
            fieldValue.append(",'" + String.valueOf(entry.getValue()).replaceAll("'", "''")+"'");
        }
        
        for (Map.Entry<String, String> entry : fieldMap.entrySet()){
        	if(DBType.mysql.equals(targetJdbcUtil.getDBType())){
        		field.append(",`" + entry.getKey()+"`");
        	}else{
        		field.append("," + entry.getKey());
        	}
        	fieldValue.append(",'" + entry.getValue().replaceAll("'", "''") +"'");
        }
        // The helper returns "cols) values (vals" without the final ")", which getInsertSql
        // appends.
        return field.substring(1) + ") values ("+fieldValue.substring(1);
    }

    
    /**
     * Slices one page out of queue using start and limit. With 25 entries, start 20 and limit 10,
     * it returns subList(20, 25). The slice is a view backed by queue, and a start beyond the size
     * throws.
     */
    public List<Map<String,Object>> getDifferenceResult(Map<String,String> condition
            , List<Map<String,Object>> queue,
            HashMap<String,Object> result){
        Integer.parseInt(condition.get("page"));
        int start = Integer.parseInt(condition.get("start"));
        int limit = Integer.parseInt(condition.get("limit"));
        List<Map<String,Object>> list = new LinkedList<Map<String,Object>>();
        Integer sum = queue.size();
        if(start+limit > sum){
            list = queue.subList(start, sum);
        }else {
            list = queue.subList(start, start+limit);
        }
        return list;
    }
    /**
     * 读取上传文件，获取inputstream流，作对比视图使用
     * @return 对比结果的json字符串
     */
	public String compareView(MultipartHttpServletRequest request) {
        // Stages the upload like updateAllData and then, document by document, checks that the XML
        // was exported from the same DB type as the current database before counting views the XML
        // has and the database lacks.
        JdbcTemplate jdbcTemplate = targetJdbcUtil.getTargetJdbcTemplate();
		DataSource dataSource = jdbcTemplate.getDataSource();
        //创建存放文件的表
        String  createSql = getCreatSql(targetJdbcUtil.getDBType());
        String existSql = "select count(*) from dna_file_compare";
        try {
            jdbcTemplate.execute(existSql);
        }catch (Exception e){//表不存在则创建
            jdbcTemplate.execute(createSql);
        }
        String fileKey = null;
        InputStream in1 = null;
        Iterator<String> i = request.getFileNames();
        while (i.hasNext()) {//循环获取上传的全部文件
            MultipartFile file = request.getFile(i.next());
            try {
                in1 = file.getInputStream();
                //对文件重命名
                fileKey = DateUtil.getNow("yyMMddHHmmss");
                jdbcTemplate.execute("insert into dna_file_compare(FILE_KEY) values('" + fileKey + "')");
                JdbcUtil.blobUpdate(dataSource, "dna_file_compare", "FILE_BLOB", "FILE_KEY='" + fileKey + "'", in1);
            } catch (IOException e) {
                logger.error("读取文件:" + file.getName() + "发生io异常！", e);
            } catch (SQLException e) {
                logger.error("将文件:" + file.getName() + "写入dna_file_compare表时发生异常",e);
            } finally {
                try {
                    if(in1!=null) {
                        in1.close();
                    }
                } catch (IOException e) {
                	logger.error("关闭流失败！",e);
                }
            }

        }
        List<InputStream> list =getInputStream(fileKey);//获取全部文件的流
        int count = 0;
        String xmlDBType = null;
        EasyResult4FormSubmit result = new EasyResult4FormSubmit();
        for(InputStream inputStream:list){
             xmlDBType = getXmlDBType(inputStream);
            DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
        	// The DB types are compared case-insensitively by name. The first mismatch returns at
        	// once with a message naming both types, and success is still set to true.
        	if(!dbInfo.getDbType().toString().toUpperCase().equals(xmlDBType.toUpperCase())){
        		result.setMsg("当前数据库类型为"+dbInfo.getDbType()+",您使用xml文件的数据库类型为"+xmlDBType);
        		result.setSuccess(true);
        		return StringUtil.jsonFromObject(result);
        	} else {
        		((ByteArrayInputStream) inputStream).reset(); // getXmlDBType has read it: count from the start
        		// Counts from every document are summed into one "xml文件中多出N视图" message.
        		count += jesDatabaseService.getDifferenceOfViewCount(inputStream);
        	}
		       
		}
		if (count > 0){
			result.setMsg("xml文件中多出" + count + "视图");
		} else {
			result.setMsg("没有差异");
		}
	    result.setSuccess(true);
	    return StringUtil.jsonFromObject(result);
	}
	
	/**
	 * Lists the current database's views with a DB-specific query, reads the view names from the
	 * XML and hands both to CompareTable.compareView.
	 */
	public void getDifferenceOfViewCount(InputStream in ,int count){
        XmlAnalyze xmlAnalyze = new XmlAnalyze();
        CompareTable compare =new CompareTable();
        SAXReader reader = new SAXReader();
        JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
        DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
        List<Map<String, Object>> dbView = jdbcTemplate.queryForList(JdbcUtil.getViewSql(JdbcSupportDAO.getDbType(), dbInfo.getSchema(),""));
        List<String> xmlView = null;
		try {
			Document document = reader.read(in);
			xmlView = xmlAnalyze.getXMlView(document);
		} catch (DocumentException e) {
		}
		
		compare.compareView(dbView, xmlView,count);
	
		
	}

	/**
	 * 向目标库同步数据
	 * 
	 * @param motion
	 *            同步类型： runSynchro（数据同步）/ coverUpdate(覆盖更新)
	 * @param queue
	 *            所有记录集合
	 * @param difQueue
	 *            有差异记录集合
	 * @param failQueue
	 *            失败集合
	 * @param failResult
	 *            失败结果集合
	 * @param fileKey
	 *            xml文件key
	 * @param threadId
	 *            线程主键
	 * @param ssIds
	 *            要同步的子系统主键
	 */
	public synchronized void runSynchro(final String motion, final List<Map<String, Object>> queue, final List<Map<String, Object>> difQueue, final List<Map<String, Object>> failQueue, final List<Map<String, Object>> failResult, final String fileKey, final String threadId, final List<String> ssIds) {
		// 获取当前用户id
		final String userId = LoginManager.getUserId();
		//如果得到的差异记录只有结束标示
		if(difQueue.size() == 1 && "---end".equals(difQueue.get(0).get("end"))){
			// A difQueue holding only the end marker, as updateAllData leaves it when nothing
			// differs, means nothing to do. queue is reset to just the marker so the client sees
			// completion.
			onlineLogService.info(threadId, "没有数据需要同步！！！", userId);
			onlineLogService.insertFinishFlag(threadId, userId);
			queue.clear();
			Map<String, Object> endMap = new HashMap<String, Object>();
			endMap.put("end", "---end");
			queue.add(endMap);//加入结束标志位
		}else{

			asynRunner.run(new Runnable() {
				@Override
				public void run() {
					//标记当前处理数据条数
					int i = 0;
					//标记当前处理第几批数据 
					int j = 0;
					
					if("runSynchro".equals(motion))
					{
						onlineLogService.info(threadId, "开始进行数据同步！！！", userId);
					}else if("coverUpdate".equals(motion)){
						onlineLogService.info(threadId, "开始进行覆盖更新！！！", userId);
					}
					List<String> sqls = new ArrayList<String>();
					// 标记当前执行第几批执行
					int batchCount = 1;
					// 每条统计条数
					int rowCount = 0;
					
					// 多出表
					for (Map<String, Object> q : difQueue) {
						try {
							// Each pass stops at the end marker. A pass that never finds one runs
							// to the end of difQueue.
							if (!"---end".equals(q.get("end"))) {
								String dfType = (String) q.get("differenceType");
								if(dfType.equals("多出表")){
									i++;
									// 执行sql
									SQLInfoMessage result = executeSqlScript(fileKey,
											(String) q.get("ssId"), (String) q.get("tableName"), dfType,
											(String) q.get("typeSys"), (String) q.get("nullableSys"),
											(String) q.get("keySys"), (String) q.get("columnName"),
											(String) q.get("typeXml"), (String) q.get("nullableXml"),
											(String) q.get("keyXml"), (String) q.get("indexName"),
											(String) q.get("diffIndex"), (String) q.get("sql"),
											(Map) q.get("keyMap"), (List) q.get("blobMaps"), (String) q.get("defaultSys"), (String) q.get("defaultXml"), (String) q.get("commentSys"), (String) q.get("commentXml"), "");
									// A failed entry keeps its original fields, and its error,
									// status -1 and executed SQL are added to it. It goes to
									// failQueue for display and to failResult for the Excel
									// export.
									if (!result.isSuccess()) {
										q.put("errorMessage", result.getMessage());
										q.put("isSuccessExecute", "-1");
										q.put("sql", result.getSql());
										failQueue.add(q);
										failResult.add(q);
									}
								}
								// i counts executed entries and is not reset between passes. Every
								// 100 entries one progress line is logged and the count starts
								// again.
								if (i == 100) {
									j++;
									onlineLogService.info(threadId, "完成第" + j + "批表结构同步完成(" + i
											+ "条)", userId);
									i = 0;
								}
							} else {
								j++;
								if(i != 0){
									onlineLogService.info(threadId, "完成第" + j + "批数据同步完成(" + i
											+ "条)", userId);
								}
								break;
							}
						} catch (Exception e) {
							logger.error(" 数据同步异常！！！" + q, e);
						}
					}
					// 字段差异				
					for (Map<String, Object> q : difQueue) {
						try {
							if (!"---end".equals(q.get("end"))) {
								String dfType = (String) q.get("differenceType");
								// The second pass runs every structural change type except new
								// tables, so it always sees the tables created by the first pass.
								if(dfType.equals("多出字段")
										||dfType.equals("字段差异")
										||dfType.equals("主键差异")
										||dfType.equals("缺少索引")
										||dfType.equals("多出索引")
										||dfType.equals("字段数据类型差异")
										||dfType.equals("表注释差异")
										||dfType.equals("字段注释差异")
										||dfType.equals("字段是否允许为空差异")
										||dfType.equals("字段默认值差异")
										){
									i++;
									// 执行sql
									SQLInfoMessage result = executeSqlScript(fileKey,
											(String) q.get("ssId"), (String) q.get("tableName"), dfType,
											(String) q.get("typeSys"), (String) q.get("nullableSys"),
											(String) q.get("keySys"), (String) q.get("columnName"),
											(String) q.get("typeXml"), (String) q.get("nullableXml"),
											(String) q.get("keyXml"), (String) q.get("indexName"),
											(String) q.get("diffIndex"), (String) q.get("sql"),
											(Map) q.get("keyMap"), (List) q.get("blobMaps"), (String) q.get("defaultSys"), (String) q.get("defaultXml"), (String) q.get("commentSys"), (String) q.get("commentXml"), "");
									if (!result.isSuccess()) {
										q.put("errorMessage", result.getMessage());
										q.put("isSuccessExecute", "-1");
										q.put("sql", result.getSql());
										failQueue.add(q);
										failResult.add(q);
									}
								}
								if (i == 100) {
									j++;
									onlineLogService.info(threadId, "完成第" + j + "批表结构同步完成(" + i
											+ "条)", userId);
									i = 0;
								}
							} else {
								j++;
								if(i != 0){
									onlineLogService.info(threadId, "完成第" + j + "批数据同步完成(" + i
											+ "条)", userId);
								}
								break;
							}
						} catch (Exception e) {
							logger.error(" 数据同步异常！！！" + q, e);
						}
					}
					
					//运行同步的话就是执行多出数据
					if("runSynchro".equals(motion))
					{
						for (Map<String, Object> q : difQueue) {
							try {
								if (!"---end".equals(q.get("end"))) {
									String dfType = (String) q.get("differenceType");
									if(dfType.equals("多出数据"))
									{
										
										// updateData ended each INSERT with ";" for display, so
										// the semicolon is stripped before the statement goes to
										// batchUpdate.
										String insetSql = ((String) q.get("sql")).trim();
										if(insetSql.endsWith(";")){
											insetSql = insetSql.substring(0, insetSql.length()-1);
										}
										sqls.add(insetSql);
										++rowCount;
										// A batch is sent once 5001 statements have accumulated.
										// If it fails, each statement is retried alone, and only
										// failures not matching the duplicate fragments become
										// "多出数据" entries in failQueue and failResult.
										if (rowCount > 5000) {
											onlineLogService.insertOnlineLog(threadId, "开始批量处理第【" + batchCount + "】批数据", userId);
											try {
												targetJdbcUtil.getTargetJdbcTemplate().batchUpdate(sqls.toArray(new String[0]));
											} catch (Exception e) {
												logger.error("批量处理数据中出现异常", e);
												for (String sql : sqls) {
													Map<String, Object> r = new HashMap<String, Object>();
													// 批量执行出错时，逐条执行，并把异常显示到界面
													try {
														targetJdbcUtil.getTargetJdbcTemplate().execute(sql);
													} catch (Exception exception) {
														logger.error("executeSql(sql) sql执行异常", exception);
														if (/*异常类型*/!exception.getMessage().contains("ORA-00001")  // ORA-00001: unique constraint
																&& !exception.getMessage().contains("ORA-02264") 
																&& !exception.getMessage().contains("Duplicate entry")
																&& !exception.getMessage().contains("already exists")
																&& !exception.getMessage().contains("Violation of PRIMARY KEY")
																&& !exception.getMessage().contains("There is already an object")
																&& !exception.getMessage().contains("SQLCODE=-803")
																&& !exception.getMessage().contains("SQLCODE=-601")
																) {
															r.put("differenceType", "多出数据");
															r.put("errorMessage", exception.getMessage());
															r.put("isSuccessExecute", "-1");
															r.put("sql", sql + ";");
															failQueue.add(r);
															failResult.add(r);
														}
													}
												}
											}
											
											onlineLogService.insertOnlineLog(threadId, "第【" + batchCount + "】批数据同步完成", userId);
											sqls = new ArrayList<String>();
											++batchCount;
											rowCount = 0;
										}
									}else if(dfType.equals("更新大字段")
											|| dfType.equals("新增大字段")){
										// Large-field entries are applied one at a time through
										// executeSqlScript rather than batched.
										i++;
										SQLInfoMessage result = executeSqlScript(fileKey,
												(String) q.get("ssId"), (String) q.get("tableName"), dfType,
												(String) q.get("typeSys"), (String) q.get("nullableSys"),
												(String) q.get("keySys"), (String) q.get("columnName"),
												(String) q.get("typeXml"), (String) q.get("nullableXml"),
												(String) q.get("keyXml"), (String) q.get("indexName"),
												(String) q.get("diffIndex"), (String) q.get("sql"),
												(Map) q.get("keyMap"), (List) q.get("blobMaps"), (String) q.get("defaultSys"), (String) q.get("defaultXml"), (String) q.get("commentSys"), (String) q.get("commentXml"), "");
										if (!result.isSuccess()) {
											q.put("errorMessage", result.getMessage());
											q.put("isSuccessExecute", "-1");
											q.put("sql", result.getSql());
											failQueue.add(q);
											failResult.add(q);
										}
									}
									if (i == 100) {
										j++;
										onlineLogService.info(threadId, "完成第" + j + "批数据同步完成(" + i
												+ "条)", userId);
										i = 0;
									}
								} else {
									j++;
									if(i != 0){
										onlineLogService.info(threadId, "完成第" + j + "批数据同步完成(" + i
												+ "条)", userId);
									}
									break;
								}
							} catch (Exception e) {
								logger.error(" 数据同步异常！！！" + q, e);
							}
						}
						
						// 还有剩余的
						if (rowCount > 0) {
							// 执行sql
							onlineLogService.insertOnlineLog(threadId, "开始批量处理第【" + batchCount + "】批数据", userId);
							try {

								targetJdbcUtil.getTargetJdbcTemplate().batchUpdate(sqls.toArray(new String[0]));
							} catch (Exception e) {
								logger.error("批量处理数据中出现异常", e);
								for (String sql : sqls) {
									Map<String, Object> r = new HashMap<String, Object>();
									// 批量执行出错时，逐条执行，并把异常显示到界面
									try {
										targetJdbcUtil.getTargetJdbcTemplate().execute(sql);
									} catch (Exception exception) {
										logger.error("executeSql(sql) sql执行异常", exception);
										if (/*应该提示出的异常*/!exception.getMessage().contains("ORA-00001")  // ORA-00001: unique constraint
												&& !exception.getMessage().contains("ORA-02264") 
												&& !exception.getMessage().contains("Duplicate entry")
												&& !exception.getMessage().contains("already exists")
												&& !exception.getMessage().contains("Violation of PRIMARY KEY")
												&& !exception.getMessage().contains("There is already an object")
												&& !exception.getMessage().contains("SQLCODE=-803")
												&& !exception.getMessage().contains("SQLCODE=-601")
												) {
											r.put("differenceType", "多出数据");
											r.put("errorMessage", exception.getMessage());
											r.put("isSuccessExecute", "-1");
											r.put("sql", sql + ";");
											failQueue.add(r);
											failResult.add(r);
										}
									}
								}
							}
							onlineLogService.insertOnlineLog(threadId, "所有表数据同步完毕", userId);
						}
					}
					//运行覆盖更新，则可能出现重复数据，需要先删除后添加，多数据更新
					else if("coverUpdate".equals(motion))
					{
						onlineLogService.info(threadId, "表结构覆盖完成.", userId);
						// Cover-update re-reads the original XML, because it rewrites every row of
						// every existing table, not only the rows reported as different.
						List<InputStream> inList = getInputStream(fileKey);
						for(InputStream inputStream : inList){
							SAXReader reader = createReader();
							CompareTable compare = new CompareTable();
							compare.setAsynRunner(asynRunner);
							Document document;
							try {
								document = reader.read(inputStream);
								if(null != document){
									Element root = document.getRootElement();
									List<String> delSqls = new ArrayList<>();
									for (Iterator iterator = root.elementIterator("tableData"); iterator.hasNext();) {
										Element table = (Element) iterator.next();
										Map<String, String> Map1 = new HashMap<String, String>();
										
										String tableName = table.attributeValue("name");//表名
										if(DBType.mysql.equals(targetJdbcUtil.getDBType()))
										{
											tableName = tableName.toLowerCase();
										}else{
											tableName = tableName.toUpperCase();
										}

										String existTableSql = getExistTableSql(targetJdbcUtil.getDBType(), tableName);
										int exist = targetJdbcUtil.getTargetJdbcTemplate().queryForObject(existTableSql, Integer.class);

										String insert = "";
										String newInsert = "";
										for (Iterator itt = table.elementIterator("insert"); itt.hasNext();) {
											Element insertStr = (Element) itt.next();
											insert = insertStr.getText();//insert语句
										}
										for (Iterator it = table.elementIterator("data"); it.hasNext();) {
											Element data = (Element) it.next();
											String pkStr = data.attributeValue("pk");//主键值
											String insertValues = data.attributeValue("values");
											//拼接insert语句值
											newInsert = StringUtil.makeTruthString(insert, new EasyMap().putValue("values", insertValues));
											Map1 = stringToMap(pkStr);
											Map1.put("tableName", tableName.toLowerCase());
											
											// Rows of tables absent from the target are skipped;
											// only the first pass creates tables.
											if(exist == 0){
												continue;
											}
											String sql = "select count(*) from " + tableName + " WHERE 1=1 ";
											String deleteSql = "delete from " + tableName + " WHERE 1=1 ";
											Map1.remove("tableName");
											boolean validKeys = true;
											for(Map.Entry<String, String> entry : Map1.entrySet()){
												// Key column names must consist only of letters,
												// digits, "_", "$" or "#". Values are escaped by
												// JdbcUtil.escapeValue before being placed in
												// quotes. A row with any other key name is logged
												// and skipped.
												validKeys = validKeys && entry.getKey().matches("[\\p{L}\\p{N}_$#]+");
												String keyValue = JdbcUtil.escapeValue(entry.getValue());
												sql =sql + "and " + entry.getKey()+"='"+keyValue+"' ";
											    deleteSql =deleteSql + "and " + entry.getKey()+"='"+keyValue+"' ";
											}
											if(!validKeys){
												logger.error("主键字段名不合法："+Map1.keySet());
												continue;
											}
											try {
												int count = targetJdbcUtil.getTargetJdbcTemplate().queryForObject(sql, Integer.class);//执行sql语句
												//通过主键查询如果存在数据的话，就添加到删除sql集合中
												if(count == 1){
													delSqls.add(deleteSql);
												}
												sqls.add(newInsert);
												++rowCount;
												// At 5001 pending rows, the deletes run before the
												// inserts so re-inserted rows do not collide with
												// the old ones. A failed delete batch is retried one
												// by one, and those failures are only logged.
												if (rowCount > 5000) {
													onlineLogService.insertOnlineLog(threadId, "开始批量处理第【" + batchCount + "】批数据", userId);
													try {
														targetJdbcUtil.getTargetJdbcTemplate().batchUpdate(delSqls.toArray(new String[0]));
													} catch (Exception e) {
														logger.error("runSynchro覆盖更新，批量删除sql异常", e);
														for (String s : delSqls) {
															Map<String, Object> r = new HashMap<String, Object>();
															// 批量执行出错时，逐条执行，
															try {
																targetJdbcUtil.getTargetJdbcTemplate().execute(s);
															} catch (Exception exception) {
																logger.error(s+"执行异常", exception);//针对delete已经无所谓了
															}
														}
													}
													delSqls = new ArrayList<>();
													try {
														targetJdbcUtil.getTargetJdbcTemplate().batchUpdate(sqls.toArray(new String[0]));
													} catch (Exception e) {
														logger.error("批量处理数据中出现异常", e);
														for (String s : sqls) {
															Map<String, Object> r = new HashMap<String, Object>();
															// 批量执行出错时，逐条执行，并把异常显示到界面
															try {
																targetJdbcUtil.getTargetJdbcTemplate().execute(s);
															} catch (Exception exception) {
																logger.error("executeSql(sql) sql执行异常", exception);
																if (/*应该提示出的异常*/!exception.getMessage().contains("ORA-00001")  // ORA-00001: unique constraint
																		&& !exception.getMessage().contains("ORA-02264") 
																		&& !exception.getMessage().contains("Duplicate entry")
																		&& !exception.getMessage().contains("already exists")
																		&& !exception.getMessage().contains("Violation of PRIMARY KEY")
																		&& !exception.getMessage().contains("There is already an object")
																		&& !exception.getMessage().contains("SQLCODE=-803")
																		&& !exception.getMessage().contains("SQLCODE=-601")
																		) {
																	r.put("differenceType", "覆盖更新");
																	r.put("errorMessage", exception.getMessage());
																	r.put("isSuccessExecute", "-1");
																	r.put("sql", s + ";");
																	failQueue.add(r);
																	failResult.add(r);
																}
															}
														}
													}

													onlineLogService.insertOnlineLog(threadId, "第【" + batchCount + "】批数据同步完成", userId);
													sqls = new ArrayList<String>();
													++batchCount;
													rowCount = 0;
												}
											} catch (Exception e) {
												logger.error("sql执行异常："+sql, e);
											}
										}
									}
									// 还有剩余的
									if (rowCount > 0) {
										// 执行sql
										onlineLogService.insertOnlineLog(threadId, "开始批量处理第【" + batchCount + "】批数据", userId);
										try {
											targetJdbcUtil.getTargetJdbcTemplate().batchUpdate(delSqls.toArray(new String[0]));
										} catch (Exception e) {
											logger.error("runSynchro覆盖更新，批量删除sql异常", e);
											for (String s : delSqls) {
												Map<String, Object> r = new HashMap<String, Object>();					
												try {				
													targetJdbcUtil.getTargetJdbcTemplate().execute(s);
												} catch (Exception exception) {
													logger.error(s + "执行异常", exception);
												}
											}
										}
										delSqls = new ArrayList<>();
										try {
											targetJdbcUtil.getTargetJdbcTemplate().batchUpdate(sqls.toArray(new String[0]));
										} catch (Exception e) {
											logger.error("批量处理数据中出现异常", e);
											for (String sql : sqls) {
												Map<String, Object> r = new HashMap<String, Object>();
												// 批量执行出错时，逐条执行，并把异常显示到界面
												try {
													targetJdbcUtil.getTargetJdbcTemplate().execute(sql);
												} catch (Exception exception) {
													logger.error("executeSql(sql) sql执行异常", exception);
													if (/*应该提示出的异常*/!exception.getMessage().contains("ORA-00001")  // ORA-00001: unique constraint
															&& !exception.getMessage().contains("ORA-02264") 
															&& !exception.getMessage().contains("Duplicate entry")
															&& !exception.getMessage().contains("already exists")
															&& !exception.getMessage().contains("Violation of PRIMARY KEY")
															&& !exception.getMessage().contains("There is already an object")
															&& !exception.getMessage().contains("SQLCODE=-803")
															&& !exception.getMessage().contains("SQLCODE=-601")
															) {
														r.put("differenceType", "覆盖更新");
														r.put("errorMessage", exception.getMessage());
														r.put("isSuccessExecute", "-1");
														r.put("sql", sql + ";");
														failQueue.add(r);
														failResult.add(r);
													}
												}
											}
										}
										
										onlineLogService.insertOnlineLog(threadId, "所有表数据同步完毕", userId);
									}
									onlineLogService.info(threadId, "数据覆盖更新完成.", userId);
									
									// Large fields are then upserted per RECORD: UPDATE when the
									// key exists in the target, INSERT otherwise, executed on
									// JdbcSupportDAO's template, followed by a LOB write for each
									// BLOB element.
									for (Iterator iterator = root.elementIterator("clob"); iterator.hasNext();) {
										Element table = (Element) iterator.next();
										String tableName = table.attributeValue("tableName");//表名
										List<Element> fieldValueElements = table.elements();
										onlineLogService.info(threadId, "正在覆盖更新【" + tableName + "】大字段.", userId);
										for (Element fieldValueElement : fieldValueElements) {
											List<Map<String, String>> blobMaps = new ArrayList<>();
											Element keyElement = fieldValueElement.element("KEY");//提取键节点
											List<Element> blobElements = fieldValueElement.elements("BLOB");//提取BLOB节点，多个
											for(Element blobElement : blobElements){
												Map<String, String> map = getValueFromXml(blobElement);//将BLOB节点的字段与字段值放入map集合
												map.put("VALUE", blobElement.getText());
												blobMaps.add(map);
											}
											Map<String, String> keyMap = new HashMap<String, String>();
											keyMap = getValueFromXml(keyElement);
											Map<String, String> fieldMap = new HashMap<String, String>();
											fieldMap = getFieldValueFromXml(fieldValueElement);
											
											List<Map<String, Object>> queryList = null;//一般是1条或者0条
											try {
												queryList = targetJdbcUtil.getTargetJdbcTemplate().queryForList(getKeySql(tableName, keyMap));
											} catch (Exception e1) {
												logger.error(keyMap.toString()+"查询失败", e1);	
											}
											String sql = "";
											if(null != queryList && queryList.size() > 0){
												Map<String, Object> diffMap = new HashMap<String, Object>();
												sql = getUpdateSql(tableName, keyMap, fieldMap);
												diffMap.put("differenceType", "更新大字段");
											}else{
												Map<String, Object> diffMap = new HashMap<String, Object>();
												sql = getInsertSql(tableName, keyMap, fieldMap);
												diffMap.put("differenceType", "新增大字段");
											}
											if(StringUtil.isNotBlank(sql)){
												try {
													JdbcSupportDAO.getJdbcTemplate().execute(sql);
												} catch (Exception e) {
													logger.error("同步大字段异常："+sql);
												}
											}
											
											if(!StringUtil.isEmpty(keyMap) && !StringUtil.isEmpty(blobMaps)){
												for(Map<String,String> blobMap : blobMaps){
													try {
														JdbcUtil.blobUpdate(targetJdbcUtil.getTargetJdbcTemplate().getDataSource(), tableName, mapToConditionString(keyMap), blobMap);
													} catch (Exception e) {
														logger.error(e);
													}
												}
											}
										}
									}
									onlineLogService.info(threadId, "大字段覆盖更新完成.", userId);
								}
							} catch (DocumentException e) {
								logger.warn("读取流失败", e);
							}
						}
						
					}
					// After all passes, the end marker is appended to failQueue, queue and
					// difQueue so each polling view can tell the sync is over.
					queue.clear();//清空queue
					Map<String, Object> endMap = new HashMap<String, Object>();
					endMap.put("end", "---end");
					failQueue.add(endMap);
					queue.add(endMap);//加入结束标志位
					difQueue.add(endMap);
					
					if("runSynchro".equals(motion))
					{
						onlineLogService.info(threadId, "数据同步完成！！！", userId);
					}
					else if("coverUpdate".equals(motion))
					{
						onlineLogService.info(threadId, "覆盖更新完成！！！", userId);
					}
					//建立默认角色和管理员账号
					for (String ssId : ssIds) {

						try {
							// For every synced subsystem, the "initSubSystem" batch script runs
							// with the subsystem id and a fixed initial password in its context. A
							// failure for one id is logged and the rest still run.
							Map<String, String> context = new HashMap<String, String>();
							context.put("ssId", ssId);
							context.put("password", "admin123");

							JdbcTemplate jdbcTemplate = targetJdbcUtil.getTargetJdbcTemplate();
							sqlScriptExecutor.exec(jdbcTemplate, "BSYS", "BATCH_SQL", "initSubSystem", context);
						} catch (Exception e) {
							logger.error("同步子系统：" + ssId + "完成后，创建默认角色异常。", e);
						}
					}
					onlineLogService.insertFinishFlag(threadId, userId);
				}},"同步数据！！！");
		}
	}

	//导出表定义同步失败的数据收集
	public Workbook importFailResult(HttpServletResponse response,
			List<Map<String, Object>> failResult) {
		// Builds a streaming workbook: row 0 is a title merged across all twelve columns, row 1
		// holds the headers, and each failure map fills one row from row 2 on. The response
		// headers are set here, while writing the workbook to the response is left to the caller;
		// null comes back if building fails.
		try {
			SXSSFWorkbook wb = new SXSSFWorkbook();
			SXSSFSheet sheet = wb.createSheet();
			// SXSSF keeps only a window of rows in memory, so columns must be tracked before
			// autoSizeColumn can measure them.
			sheet.trackAllColumnsForAutoSizing();
			CellStyle titleStyle = getStyle(wb, "title", (short) 0);
			CellStyle headerStyle = getStyle(wb, "header",
					(short) 0);
			CellStyle contentStyle = getStyle(wb, "content",
					(short) 0);
			Row titleRow = sheet.createRow(0);
			Cell titleRowCell = titleRow.createCell(0);
			titleRowCell.setCellValue(URLDecoder.decode( "数据同步错误结果"+DateUtil.getToday(), "UTF-8"));
			titleRowCell.setCellStyle(titleStyle);
			titleRow.setHeight((short) 500);
			// Each header title maps to the queue key shown in its column. A key missing from a
			// failure map leaves the cell empty.
			Map<String,String> mapping = new LinkedHashMap<String,String>();
			mapping.put("sql 脚本","sql");
			mapping.put("差异类型(XML)","differenceType");
			mapping.put("执行结果", "errorMessage");
			mapping.put("表名", "tableName");
			mapping.put("字段名","columnName");
			mapping.put("字段类型(XML)","typeXml");
			mapping.put("字段类型(DB)","typeSys");
			mapping.put("允许空(X-D)","nullableSys");
			mapping.put("主键(XML)","keyXml");
			mapping.put("主键(SYS)","keySys");
			mapping.put("索引名称","indexName");
			mapping.put("索引","diffIndex");
			
			sheet.addMergedRegion(new CellRangeAddress(
					0,0,0,mapping.size()-1));
			Row headerRow = sheet.createRow(1);
			sheet.setColumnWidth(0, 5000);
			sheet.setColumnWidth( 1, 2000);
			sheet.setColumnWidth(2, 5000);
			sheet.setColumnWidth(3,  2000);
			headerRow.setHeight((short) 2000);
			for(int i=0;i<excelHeader.length;i++) {
				Cell headerCell = headerRow.createCell(i);
				headerCell.setCellStyle(headerStyle);
				headerCell.setCellValue(excelHeader[i]);
				sheet.autoSizeColumn(i);
			}
			String[] header = new String[mapping.size()];
			int index = 0;
			for(String key:mapping.keySet()){
		      header[index] = key;
		      index++;
		    }
			if(failResult!=null&&failResult.size()>0){
				int i = 0;
				for(Map<String,Object> value:failResult){
					// The data rows start at row 2, below the title and the header.
					Row contentRow = sheet.createRow(i+2);
					i++;
					for(int j=0;j<header.length;j++){
						Cell contentCell = contentRow.createCell(j);
						contentCell.setCellStyle(contentStyle);
						String dbKey = mapping.get(header[j]);
						Object obj = value.get(dbKey);
						if(obj!=null){
							try{
								contentCell.setCellValue(String.valueOf(obj));
							}catch(Exception e){
								logger.error(obj.toString(), e);
								contentCell.setCellValue("");
							}
						}else{
							contentCell.setCellValue("");
						}
					}
				}
			}
			DownloadUtil.makeResponseHeader(response, "数据同步错误结果.xlsx");  
			return wb;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("OwlVerifyConfigExcelExportService--exportExcel():",e);
		}
		return null;
	}
			
	private CellStyle getStyle(SXSSFWorkbook workbook, String styleType,
		short color) {
		// Every style wraps text and centres it. "title" adds a 16-point bold font, "header" thin
		// black borders, bold text and a grey fill, "content" borders with a white fill, and
		// "alert" borders with a 16-point font in the given colour. Any other type gets only the
		// common settings.
		CellStyle style = workbook.createCellStyle();
		style.setWrapText(true);
		Font blackFont = workbook.createFont();
		blackFont.setFontName("黑体");
		blackFont.setBold(true);
		style.setAlignment(HorizontalAlignment.CENTER);
		style.setVerticalAlignment(VerticalAlignment.CENTER);
		if ("title".equalsIgnoreCase(styleType)) {
			blackFont.setFontHeightInPoints((short) 16);
			style.setFont(blackFont);
		} else if ("header".equalsIgnoreCase(styleType)) {
			style.setBorderBottom(BorderStyle.THIN);
			style.setBottomBorderColor(IndexedColors.BLACK.getIndex());
			style.setBorderLeft(BorderStyle.THIN);
			style.setLeftBorderColor(IndexedColors.BLACK.getIndex());
			style.setBorderRight(BorderStyle.THIN);
			style.setRightBorderColor(IndexedColors.BLACK.getIndex());
			style.setBorderTop(BorderStyle.THIN);
			style.setTopBorderColor(IndexedColors.BLACK.getIndex());
			style.setFont(blackFont);
			style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
			style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		} else if ("content".equalsIgnoreCase(styleType)) {
			style.setBorderBottom(BorderStyle.THIN);
			style.setBottomBorderColor(IndexedColors.BLACK.getIndex());
			style.setBorderLeft(BorderStyle.THIN);
			style.setLeftBorderColor(IndexedColors.BLACK.getIndex());
			style.setBorderRight(BorderStyle.THIN);
			style.setRightBorderColor(IndexedColors.BLACK.getIndex());
			style.setBorderTop(BorderStyle.THIN);
			style.setTopBorderColor(IndexedColors.BLACK.getIndex());
			style.setFillForegroundColor(IndexedColors.WHITE.getIndex());
			style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		} else if ("alert".equalsIgnoreCase(styleType)) {
			Font colorFont = workbook.createFont();
			colorFont.setFontHeightInPoints((short) 16);
			colorFont.setColor(color);
			style.setFont(colorFont);
			style.setBorderBottom(BorderStyle.THIN);
			style.setBottomBorderColor(IndexedColors.BLACK.getIndex());
			style.setBorderLeft(BorderStyle.THIN);
			style.setLeftBorderColor(IndexedColors.BLACK.getIndex());
			style.setBorderRight(BorderStyle.THIN);
			style.setRightBorderColor(IndexedColors.BLACK.getIndex());
			style.setBorderTop(BorderStyle.THIN);
			style.setTopBorderColor(IndexedColors.BLACK.getIndex());
		}
		return style;
	}
	
	/**
	 * Keeps the text after the last "/" or "\", so "a/b\\c.sql" gives "c.sql". A name without
	 * separators is returned whole, and null stays null.
	 */
	private static String baseName(String name) {
		if (name == null) {
			return null;
		}
		int pos = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(pos + 1);
	}

	public String sqlPreproccess(MultipartFile file,final String threadId) {
		// Turns an uploaded .sql file, or a zip of them, into ".jesql" XML files. Comments are
		// stripped, the text is split into statements, and each is stored with a header describing
		// the current database. The files go into a temp folder whose name is returned for
		// downZip.
		final DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
		final String userId = LoginManager.getUserId();
		onlineLogService.info(threadId, "准备从 "+dbInfo.getProductName()+"-"+dbInfo.getProductVersion()+" 导出数据",userId);
		File downLoadXmlFolder = null;


        String FilePath = FileUtil.TEMP_PATH_NAME+File.separator ;
		String zipName = "sqlPreproccess"+DateUtil.getNow("yyyyMMddHHmmss");
		String downLoadTSPath = FilePath+zipName;
		List<Map<String, InputStream>> list = new ArrayList<Map<String, InputStream>>();

		InputStream in = null;
		InputStream is = null;
		try {
			in = file.getInputStream();
			// The type is chosen with contains, not by the ending, so a name such as "x.zip.sql"
			// is treated as a zip.
			if(file.getOriginalFilename().contains(".zip")){
				ZipInputStream zip = new ZipInputStream(in);
				ZipEntry entry;
				try {

					while((entry = zip.getNextEntry()) !=null){
						Map<String, InputStream> m = new HashMap<String, InputStream>();
						// Directory parts of entry names are dropped, so every SQL file lands
						// under its bare name.
						String sqlFileName = baseName(entry.getName());
						byte[] data = getByte(zip);
						is = new ByteArrayInputStream(data);
						m.put(sqlFileName, is);
						list.add(m);
					}

				} catch (IOException e) {
					logger.error("当前条目的字节数据转换成Inputstream流 失败！",e);
				}
			}
			else if(file.getOriginalFilename().contains(".sql")){
				Map<String, InputStream> m = new HashMap<String, InputStream>();
				m.put(baseName(file.getOriginalFilename()), new ByteArrayInputStream(file.getBytes()));
				list.add(m);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			// Closing a ByteArrayInputStream has no effect, so the in-memory streams in list stay
			// readable for the background task.
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					logger.error("输入流关闭失败！",e);
				}
			}
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					logger.error("输入流关闭失败！",e);
				}
			}
		}
		final ExtJsForm4LoadData<List<Map<String,String>>> extjs = new ExtJsForm4LoadData<List<Map<String,String>>>();
		asynRunner.run(new Runnable() {
			public void run() {
				for (final Map<String, InputStream> in:list){
					try {
						InputStream inputStream = null;
						for(String key:in.keySet()){
							inputStream = in.get(key);
						}
						// No charset is given, so the file is decoded with the platform default
						// charset.
						BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
						String line = null;
						StringBuilder contentBuffer = new StringBuilder();

						String tmpResult=null;
						boolean isStart=false;
						// The output name is the key set's text with ".sql" removed. For example,
						// [a.sql] becomes "[a]", brackets included.
						String xmlName = String.valueOf(in.keySet()).replace(".sql","");
						onlineLogService.info(threadId, "正在导出"+in.keySet()+"文件数据.",userId);

						try {
							while((line = reader.readLine())!=null){
								tmpResult = new String(line.replaceAll("\\s{2,}"," "));
								if(tmpResult!=null){
									if(tmpResult.indexOf("/*")!=-1&&tmpResult.indexOf("*/")!=-1){
										tmpResult = tmpResult.replaceAll("\\/\\*.*?\\*\\/","");
									}else if(tmpResult.indexOf("/*") != -1 && tmpResult.indexOf("*/") == -1 && tmpResult.indexOf("--") == -1 ){
										isStart=true;
									}else if(tmpResult.indexOf("/*") != -1 && tmpResult.indexOf("--") != -1 && tmpResult.indexOf("--") < tmpResult.indexOf("/*")){
										tmpResult = tmpResult.replaceAll("--.*","");
									}
									if(isStart){
										if(tmpResult.indexOf("*/")!=-1){
											isStart = false;
											continue;
										}
									}
									tmpResult = new String(tmpResult.replaceAll("--.*",""));
								}

								if(!isStart){
									contentBuffer.append(tmpResult);
								}
							}
						} catch (IOException e1) {
							onlineLogService.info(threadId, "导出"+in.keySet()+"文件数据异常."+e1,userId);
							logger.error(e1);
						}finally{
							try {
								inputStream.close();
							} catch (IOException e) {
								logger.error(e);
							}
						}
						line = contentBuffer.toString();

						//line为完整的sql语句，将所有连续空白替换为一个空格
						line = new String(line.replaceAll("\\s{1,}"," "));
						//按';'分隔
						String[] sqlstr = line.split(";");
						XmlAnalyze xmlAnalyze = new XmlAnalyze();
						//以下生成.xml文件
						org.dom4j.Document document = DocumentHelper.createDocument();
						List<org.dom4j.Document> listDocument = new ArrayList<>();
						org.dom4j.Element root = document.addElement("database");
						org.dom4j.Element exportInfo = root.addElement("exportInfo");
						org.dom4j.Element createTime = exportInfo.addElement("createTime");
						createTime.addText(DateUtil.getNowTime());
						org.dom4j.Element databaseName = exportInfo.addElement("databaseName");
						databaseName.addText(dbInfo.getProductName());
						org.dom4j.Element url = exportInfo.addElement("url");
						url.addText(dbInfo.getUrl());
						org.dom4j.Element userName = exportInfo.addElement("userName");
						userName.addText(dbInfo.getUserName().split("@")[0]);
						org.dom4j.Element sqlNumber = exportInfo.addElement("sqlNumber");
						// sqlNumber records one less than the number of parts the split produced.
						sqlNumber.addText(String.valueOf(sqlstr.length-1));
						String tables = "";
						for(String s:sqlstr){
							// Every table name JdbcUtil.getTables finds in any statement is listed
							// in involveTables, separated by ";".
							Map<String, String> m = JdbcUtil.getTables(s);
							for(String key:m.keySet()){
								tables += key+";";
							}
						}
						org.dom4j.Element involveTables = exportInfo.addElement("involveTables");
						involveTables.addText(tables);
						//每条sql语句一个线程执行
						try {
							// One latch count per part, including blank parts, which add nothing
							// but still count down. The appends are synchronized on root because
							// several tasks may add to the same element.
							final CountDownLatch cuntDownLatch = new CountDownLatch(sqlstr.length);
							for(final String s:sqlstr){
								asynRunner.run(new Runnable() {
									public void run() {
										if (StringUtil.isNotBlank(s)) {
											synchronized (root) {
												org.dom4j.Element element = root.addElement("sql");
												element.addAttribute("value",s);
											}
										}
										cuntDownLatch.countDown();
									}
								}, "sql预处理");	
							}
							cuntDownLatch.await();
						} catch (InterruptedException e1) {
							onlineLogService.info(threadId, "导出"+in.keySet()+"文件数据异常."+e1,userId);			
							logger.error(e1);
						}
						// The document is written with suffix ".jesql" into the folder downZip
						// later packs.
						xmlAnalyze.generalXmlFile(document,listDocument,
								xmlName,downLoadXmlFolder,downLoadTSPath,".jesql");
					} catch (Exception e) {
						onlineLogService.info(threadId, "导出"+in.keySet()+"文件数据异常."+e,userId);
					} 
				}
				onlineLogService.insertFinishFlag(threadId, userId);
			}
		});
		extjs.setErrorMessage(zipName);
		return StringUtil.jsonFromObject(extjs);
	}

	public String executeSqlFile(MultipartFile file, final List<Map<String, Object>> queue, final List<Map<String, Object>> failQueue,
			final List<Map<String, Object>> failResult, final String threadId, final String charsetName) {
		// Executes uploaded .sql or .jesql files, or a zip of them, on a background task. Each
		// statement runs on its own; failures go to failQueue and failResult, and an end marker is
		// appended to queue when all files are done.
		final String userId = LoginManager.getUserId();
		//根据文件类型处理文件，并存入list队列中，队列中每条记录是一个已处理过的inputstream流
		final List<Map<String, InputStream>> list = new ArrayList<Map<String, InputStream>>();
		InputStream in = null;
		InputStream is = null;
		try {
			in = file.getInputStream();
			if (file.getOriginalFilename().contains(".zip")) {
				ZipInputStream zip = new ZipInputStream(in);
				try {
					ZipEntry entry;
					while ((entry = zip.getNextEntry()) != null) {
						Map<String, InputStream> m = new HashMap<String, InputStream>();
						// Unlike sqlPreproccess, zip entries keep their full names here, including
						// directories.
						String sqlFileName = entry.getName();
						byte[] data = getByte(zip);
						is = new ByteArrayInputStream(data);
						m.put(sqlFileName, is);
						list.add(m);
					}
				} catch (IOException e) {
					logger.error("当前条目的字节数据转换成Inputstream流 失败！", e);
				}
			} else if (file.getOriginalFilename().contains(".sql") || file.getOriginalFilename().contains(".jesql")) {
				Map<String, InputStream> m = new HashMap<String, InputStream>();
				m.put(file.getOriginalFilename(), new ByteArrayInputStream(file.getBytes()));
				list.add(m);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					logger.error("输入流关闭失败！", e);
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					logger.error("输入流关闭失败！", e);
				}
			}
		}

		final ExtJsForm4LoadData<List<Map<String, String>>> extjs = new ExtJsForm4LoadData<List<Map<String, String>>>();
		asynRunner.run(new Runnable() {

			@Override
			public void run() {
				onlineLogService.info(threadId, "开始执行...", userId);
				for (Map<String, InputStream> map : list) {
					// The file name used for dispatch is the key set's text, such as "[a.sql]".
					// The contains checks below still work on it.
					String fileName = map.keySet() + "";
					InputStream inputStream = null;
					try {
						for (String key : map.keySet()) {
							inputStream = map.get(key);
						}
						onlineLogService.info(threadId, "正在执行" + map.keySet() + "文件数据.", userId);
						// ".sql" is checked first. "x.jesql" does not contain ".sql", because the
						// dot stands before "je", so it reaches the .jesql branch.
						if (fileName.contains(".sql")) {
							// An empty charsetName falls back to UTF-8; any other value is passed
							// to InputStreamReader as is.
							BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "".equals(charsetName) ? "UTF-8" : charsetName));
							StringBuilder contentBuffer = new StringBuilder();
							String line = null;
							String tmpResult = null;
							boolean isStart = false;

							while ((line = reader.readLine()) != null) {
								tmpResult = new String(line.replaceAll("\\s{2,}", " ")); // 尽可能去掉空格
								if (tmpResult != null) {
									if (tmpResult.indexOf("/*") != -1 && tmpResult.indexOf("*/") != -1) { // 一行结束的注释
										tmpResult = tmpResult.replaceAll("\\/\\*.*?\\*\\/", "");
									} else if (tmpResult.indexOf("/*") != -1 && tmpResult.indexOf("*/") == -1 && tmpResult.indexOf("--") == -1) { // 多行注释开始
										isStart = true;
									} else if (tmpResult.indexOf("/*") != -1 && tmpResult.indexOf("--") != -1 && tmpResult.indexOf("--") < tmpResult.indexOf("/*")) { // “--”在“/*”之前，用--注释了
										tmpResult = tmpResult.replaceAll("--.*", "");
									}
									// 多行注释结束，跳过该行
									if (isStart && tmpResult.indexOf("*/") != -1) {
										isStart = false;
										continue;
									}
									tmpResult = new String(tmpResult.replaceAll("--.*", ""));
								}

								if (isStart == false) {
									contentBuffer.append(tmpResult);
								}
							}
							line = contentBuffer.toString();
							line = new String(line.replaceAll("\\s{1,}", " "));
							// Each part of the split runs as its own statement on the default
							// template. One failing statement is recorded and the rest still run.
							String[] sqlstr = line.split(";");
							onlineLogService.info(threadId, map.keySet() + "文件解析出sql" + sqlstr.length + "条。", userId);

							for (String s : sqlstr) {
								try {
									onlineLogService.info(threadId, "开始执行:" + s, userId);
									JdbcSupportDAO.getJdbcTemplate().execute(s);
								} catch (Exception e) {
									Map<String, Object> q = new HashMap<String, Object>();
									q.put("errorMessage", e.getMessage());
									q.put("differenceType", "sql文件执行");
									q.put("isSuccessExecute", "-1");
									q.put("sql", s + ";");
									failQueue.add(q);
									failResult.add(q);
									onlineLogService.error(threadId, map.keySet() + "文件中的sql执行错误：" + s + "【" + e + "】", userId);
									logger.error("sql执行错误 ：" + s, e);
								}
							}
						} else if (fileName.contains(".jesql")) {
							SAXReader reader = new SAXReader();
							try {
								reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
								reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
								reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
							} catch (SAXException e) {
								logger.error("禁用XML外部实体失败", e);
							}
							Document document = null;
							try {
								document = reader.read(inputStream);
								Element root = document.getRootElement();
								// A .jesql file is the XML written by sqlPreproccess. Each sql
								// element's value attribute is one statement, run in document
								// order.
								onlineLogService.info(threadId, map.keySet() + "文件解析出sql" + root.elements("sql").size() + "条。", userId);
								Iterator iterator = root.elementIterator("sql");
								while (iterator.hasNext()) {
									String sqlValue = "";
									try {
										Element sql = (Element) iterator.next();
										sqlValue = sql.attributeValue("value");
										onlineLogService.info(threadId, "开始执行:" + sqlValue, userId);
										JdbcSupportDAO.getJdbcTemplate().execute(sqlValue);
									} catch (Exception e) {
										Map<String, Object> q = new HashMap<String, Object>();
										q.put("errorMessage", e.getMessage());
										q.put("isSuccessExecute", "-1");
										q.put("sql", sqlValue + ";");
										failQueue.add(q);
										failResult.add(q);
										onlineLogService.error(threadId, map.keySet() + "文件中的sql执行错误：" + sqlValue + "【" + e + "】", userId);
										logger.error("sql执行错误 ：" + sqlValue, e);
									}
								}
							} catch (DocumentException e) {
								logger.error("读取流失败", e);
							}
						} else if (fileName.contains(".xml")) {
							// Plain XML packages are turned away with a hint to use the comparison
							// function instead.
							onlineLogService.info(threadId, "文件" + map.keySet() + "以 xml结尾的文件应该使用 [数据对比] 功能.", userId);
						} else {
							onlineLogService.error(threadId, map.keySet() + "不适用于sql文件执行，该功能只适用于.sql或.jesql文件。", userId);
						}
					} catch (IOException e) {
						logger.error("读取流失败", e);
					} finally {
						try {
							inputStream.close();
						} catch (IOException e) {
							logger.error("读取流失败", e);
						}
					}
				}
				onlineLogService.insertFinishFlag(threadId, userId);
				Map<String, Object> endMap = new HashMap<String, Object>();
				endMap.put("end", "---end");
				queue.add(endMap);
			}
		});

		return StringUtil.jsonFromObject(extjs);
	}

	public String updateComment(MultipartHttpServletRequest request) {
		// Applies the table and column comments from uploaded XML table elements to the target.
		// The statements are generated for the JdbcSupportDAO DB type and executed on the target
		// template. The result is "success" or, after any BadSqlGrammarException, "somefail".
		String result = "success";
		DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
		DBType dbType = dbInfo.getDbType();
		RDataBase rDataBase = DataBaseSqlManage.getRDataBase(dbType);

		JdbcTemplate jdbcTemplate = targetJdbcUtil.getTargetJdbcTemplate();
		DataSource dataSource = jdbcTemplate.getDataSource();

		String createSql = getCreatSql(targetJdbcUtil.getDBType());
		String existSql = "select count(*) from dna_file_compare";
		try {
			jdbcTemplate.execute(existSql);
		} catch (Exception e) {
			jdbcTemplate.execute(createSql);
		}

		String fileKey = null;
		InputStream in1 = null;
		Iterator<String> i = request.getFileNames();
		while (i.hasNext()) {
			MultipartFile file = request.getFile(i.next());
			try {
				in1 = file.getInputStream();
				fileKey = DateUtil.getNow("yyMMddHHmmss");
				jdbcTemplate.execute("insert into dna_file_compare(FILE_KEY) values('" + fileKey + "')");
				JdbcUtil.blobUpdate(dataSource, "dna_file_compare", "FILE_BLOB", "FILE_KEY='" + fileKey + "'", in1);
			} catch (IOException e) {
				logger.error("读取文件:" + file.getName() + "发生io异常！", e);
			} catch (SQLException e) {
				logger.error("将文件:" + file.getName() + "写入dna_file_compare表时发生异常", e);
			} finally {
				if (in1 != null) {
					try {
						in1.close();
					} catch (IOException e) {
						logger.error("关闭流失败！", e);
					}
				}
			}
		}
		List<InputStream> list = getInputStream(fileKey);
		for (InputStream inputStream : list) {
			SAXReader reader = new SAXReader();
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (SAXException e) {
				logger.error("禁用XML外部实体失败", e);
			}
			Document document = null;
			try {
				document = reader.read(inputStream);
			} catch (DocumentException e) {
				logger.error("读取流失败", e);
			}
			Element root = document.getRootElement();
			Iterator iterator = root.elementIterator("table");
			while (iterator.hasNext()) {
				Element table = (Element) iterator.next();
				Map<String, String> map = new HashMap<String, String>();
				String tableName = table.attributeValue("name");
				String tableComment = table.attributeValue("comment");
				String updateTSql = rDataBase.updateTableComment(tableName, tableComment);
				try {
					// When a table's comment statement fails with BadSqlGrammarException, that
					// table's column comments are skipped too; other exception types are not
					// caught here.
					targetJdbcUtil.getTargetJdbcTemplate().execute(updateTSql);
				} catch (org.springframework.jdbc.BadSqlGrammarException e) {
					logger.error("updateComment(MultipartHttpServletRequest request)", e);
					result = "somefail";
					continue;
				}
				Iterator it = table.elementIterator("field");
				while (it.hasNext()) {
					Element field = (Element) it.next();
					Field f = new Field();
					f.setColumnName(field.attributeValue("name"));
					f.setTypeName(field.attributeValue("type"));
					// size and nullable are parsed with Integer.parseInt, so each field element
					// must carry numeric values for both. decimalDigits is optional.
					f.setSize(Integer.parseInt(field.attributeValue("size")));
					if (StringUtil.isNotBlank(field.attributeValue("decimalDigits"))) {
						f.setScale(Integer.parseInt(field.attributeValue("decimalDigits")));
					}
					f.setNullable(Integer.parseInt(field.attributeValue("nullable")));
					f.setRemark(field.attributeValue("comment"));
					// Only fields with a non-blank comment produce a column statement.
					if (StringUtil.isNotBlank(f.getRemark())) {
						String columnSql = rDataBase.updateColumnComment(f, tableName);
						try {
							targetJdbcUtil.getTargetJdbcTemplate().execute(columnSql);
						} catch (org.springframework.jdbc.BadSqlGrammarException e) {
							logger.error("updateComment(MultipartHttpServletRequest request)", e);
							result = "somefail";
						}
					}

				}
			}
		}
		return result;
	}

	/**
	 * 生成差异备注sql
	 */
	public String generateDifferentComment(HttpServletResponse response, MultipartHttpServletRequest request) {
		// Builds the same comment statements as updateComment but returns them as script text,
		// each ending with ";\r\n", without running them.
		DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
		DBType dbType = dbInfo.getDbType();
		RDataBase rDataBase = DataBaseSqlManage.getRDataBase(dbType);
		// A one-element array serves as the mutable holder for the growing script text.
		final String[] fileContent = { "" };
		JdbcTemplate jdbcTemplate = targetJdbcUtil.getTargetJdbcTemplate();
		DataSource dataSource = jdbcTemplate.getDataSource();

		String createSql = getCreatSql(targetJdbcUtil.getDBType());
		String existSql = "select count(*) from dna_file_compare";
		try {
			jdbcTemplate.execute(existSql);
		} catch (Exception e) {
			jdbcTemplate.execute(createSql);
		}

		String fileKey = null;
		InputStream in1 = null;
		Iterator<String> i = request.getFileNames();
		while (i.hasNext()) {
			MultipartFile file = request.getFile(i.next());
			try {
				in1 = file.getInputStream();
				fileKey = DateUtil.getNow("yyMMddHHmmss");
				jdbcTemplate.execute("insert into dna_file_compare(FILE_KEY) values('" + fileKey + "')");
				JdbcUtil.blobUpdate(dataSource, "dna_file_compare", "FILE_BLOB", "FILE_KEY='" + fileKey + "'", in1);
			} catch (IOException e) {
				logger.error("读取文件:" + file.getName() + "发生io异常！", e);
			} catch (SQLException e) {
				logger.error("将文件:" + file.getName() + "写入dna_file_compare表时发生异常", e);
			} finally {
				if (in1 != null) {
					try {
						in1.close();
					} catch (IOException e) {
						logger.error("关闭流失败！", e);
					}
				}
			}
		}
		List<InputStream> list = getInputStream(fileKey);
		for (InputStream inputStream : list) {
			SAXReader reader = new SAXReader();
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (SAXException e) {
				logger.error("禁用XML外部实体失败", e);
			}
			Document document = null;
			try {
				document = reader.read(inputStream);
			} catch (DocumentException e) {
				logger.error("读取流失败", e);
			}
			Element root = document.getRootElement();
			Iterator iterator = root.elementIterator("table");
			while (iterator.hasNext()) {
				Element table = (Element) iterator.next();
				Map<String, String> map = new HashMap<String, String>();
				String tableName = table.attributeValue("name");
				String tableComment = table.attributeValue("comment");
				// Blank table comments are skipped here, whereas updateComment runs the table
				// statement even when the comment is blank.
				if (StringUtil.isNotBlank(tableComment)) {
					String updateTSql = rDataBase.updateTableComment(tableName, tableComment);
					fileContent[0] += updateTSql + ";\r\n";
				}
				Iterator it = table.elementIterator("field");
				while (it.hasNext()) {
					Element field = (Element) it.next();
					if (StringUtil.isBlank(field.attributeValue("comment"))) {
						continue;
					}
					Field f = new Field();
					f.setColumnName(field.attributeValue("name"));
					f.setTypeName(field.attributeValue("type"));
					f.setSize(Integer.parseInt(field.attributeValue("size")));
					if (StringUtil.isNotBlank(field.attributeValue("decimalDigits"))) {
						f.setScale(Integer.parseInt(field.attributeValue("decimalDigits")));
					}
					f.setNullable(Integer.parseInt(field.attributeValue("nullable")));
					f.setRemark(field.attributeValue("comment"));
					String columnSql = rDataBase.updateColumnComment(f, tableName);
					fileContent[0] += columnSql + ";\r\n";
				}

			}
		}
		return fileContent[0];
	}
}
