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

@Service
public class DataOperationService {
	
	private final static Logger logger = Logger
			.getLogger(DataOperationService.class);
	

	private static final String END  ="---end";
	
	TargetJdbcUtil targetJdbcUtil = new TargetJdbcUtil();
	
	private final String BLOB ="BLOB";
	
	/**
	 * 导出
	 * @param ssId 
	 * @param downLoadXmlFolder
	 * @param downLoadTSPath
	 */
	public void exportTable(final String ssId, final String threadId,File downLoadXmlFolder, String downLoadTSPath,final String userId,String operation,String filePath) {
		// For scheduled runs with no target path, the path is built from filePath plus "dataZip"
		// and today's date. For example, "/data/" gives "/data/dataZip" followed by the date
		// string. If filePath is blank, downLoadTSPath stays empty.
		if(StringUtil.isEmpty(downLoadTSPath)&&"javaTask".equals(operation)){
			if(StringUtil.isNotBlank(filePath)){
				String zipName = "dataZip"+DateUtil.getToday2();
				downLoadTSPath = filePath + zipName;
			}
		}
		try {
			DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
			final String schema = dbInfo.getSchema(); // 数据源的Schema
			final DBType dbType = dbInfo.getDbType();
			onlineLogService.info(threadId, "准备从 " + dbInfo.getProductName() + "-" + dbInfo.getProductVersion() + " 导出数据", userId);
			// ssId may list several project ids separated by commas. Each one gets its own XML
			// document, and a failure in one is logged and does not stop the others.
			String[] ssIds = ssId.split(",");
			onlineLogService.info(threadId, "准备导出[" + ssId + "]元数据", userId);
			for (final String s : ssIds) {
				try {
					// Several migration rows can name the same table. The set keeps one structure
					// export per table, which keeps the latch count and the number of tasks equal.
					Set<String> tableSet = new HashSet<String>();
					XmlAnalyze xmlAnalyze = new XmlAnalyze();
					Document document = DocumentHelper.createDocument();
					List<Document> listDocument = new ArrayList<Document>();
					final Element root = document.addElement("database"); 
					final String xmlName= s;
					databaseService.xmlHeardInfo(dbInfo, root, s);
					// Rows of type "t" supply the tables whose structure is exported.
					// getMigTypeByD supplies the tables whose rows are exported. Type "b" supplies
					// the tables exported through exportTableDate.
					final List<DataMigration> l = dataMigrationMapper.selectByProjectId(s,"t");
					final List<DataMigration> tableList = dataMigrationMapper.getMigTypeByD(s);
					final List<DataMigration> tableClobList = dataMigrationMapper.selectByProjectId(s, "b");
					onlineLogService.info(threadId, "准备导出[" + l.size() + "]张表的信息", userId);
					for (DataMigration dm : l) {
						tableSet.add(dm.getTableName());
					}
					onlineLogService.info(threadId, s + "导出表结构开始", userId);
					// The latch count equals the number of distinct table names. It matches
					// exactly one countDown per task submitted in the loop below.
					final CountDownLatch cuntDownLatch = new CountDownLatch(tableSet.size());
					for (final String ts : tableSet) {
						asynRunner.run(new Runnable() {

							public void run() {
								onlineLogService.info(threadId, "导出表结构:" +ts,userId);
								try {
									databaseService.notContaince(root, ts);
								} catch (Exception e) {
									onlineLogService.info(threadId, "导出表结构异常："+ts+e,userId);
								}
								// This sits outside the try so a failed table still counts down.
								// Otherwise await() would block forever.
								cuntDownLatch.countDown();
							}
						}, "获取数据库信息");
					}
					// Every table-structure task appends to the shared root element, so the data
					// and large-field steps below must not start until all of them have counted
					// down.
					cuntDownLatch.await(); // 等待全部表结构导出完成
					onlineLogService.info(threadId, s + "导出表结构完成", userId);
					for(DataMigration dm : tableList){
						try {
							onlineLogService.info(threadId, "导出表数据:" +dm.getTableName(),userId);
							// The primary-key column names of the table are passed to getData
							// together with the row filter.
							String pkSql = JdbcUtil.getPrimeKeySqlOfTable(dbType, schema, dm.getTableName());
							List<Map<String, Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList(pkSql);
							List<String> pkList = new ArrayList<String>();
							for(Map<String,Object> m :list){
								pkList.add(m.get("COLUMN_NAME").toString());
							}
							// The table name is lower-cased for the data query, while the XML uses
							// the name as stored in the migration row.
							sqlScriptToXMl(dm.getTableName(),getData(dm.getTableName().toLowerCase(), dm.getFilter(),pkList), root);
						} catch (Exception e) {
							onlineLogService.info(threadId, "导出表数据异常："+dm.getTableName()+e,userId);
						}
					}
					onlineLogService.info(threadId, s + "导出表数据完成", userId);
					for(DataMigration dm : tableClobList){
						try {
							exportTableDate(dm.getTableName().toLowerCase(), dm.getFilter(), root);
						} catch (Exception e) {
							onlineLogService.info(threadId, "导出大字段异常："+dm.getTableName()+e,userId);
						}
					}
					onlineLogService.info(threadId, s+"导出大字段完成", userId);
					xmlAnalyze.generalXmlFile(document, listDocument, xmlName, downLoadXmlFolder, downLoadTSPath, ".xml");
				}catch (Exception e) {
					onlineLogService.info(threadId, "导出异常，请查看问题。"+e,userId);
				}
			}
			// The finish flag is written once, after all projects, and also in the outer catch.
			// The log therefore always ends with it, even when the export aborts.
			onlineLogService.insertFinishFlag(threadId,userId);
			// For scheduled runs the folder is zipped first and then deleted, so only the zip
			// remains.
			if("javaTask".equals(operation)){
				ZipUtil.zip("", "", downLoadTSPath);	//压缩成zip包
				downLoadXmlFolder = new File(downLoadTSPath);
				downLoadXmlFolder.mkdirs();
				if(!StringUtil.isEmpty(downLoadXmlFolder) && downLoadXmlFolder.exists()){
					FileUtil.deleteDirectory(downLoadXmlFolder);
				}
			}
		}catch (Exception e) {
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
		String FilePath = FileUtil.TEMP_PATH_NAME + File.separator;
		String downLoadTSPath = FilePath + zipName;
		File downLoadXmlFolder = new File(downLoadTSPath);
		// A zipName that resolves outside the temp folder gets no download and no folder creation.
		// The caller still receives "success".
		if (!isInsideFolder(new File(FilePath), downLoadXmlFolder)) {
			return "success";
		}
		downLoadXmlFolder.mkdirs();
		response.addHeader("Content-Disposition",
				"attachment;filename=" + zipName + ".zip");
		FileInputStream downLoadTSIn = null;
		try {
			// The folder is zipped next to itself as zipName + ".zip" and then streamed to the
			// response. The folder is deleted only after the stream has been opened and closed.
			ZipUtil.zip("", "", downLoadTSPath);
			downLoadTSIn = new FileInputStream(FilePath + File.separator+zipName + ".zip");
			IOUtil.copy(downLoadTSIn, response.getOutputStream());
			response.flushBuffer();
			return "success";
		} catch (Exception e) {

		}finally{
			if(downLoadTSIn != null){
				try {
					downLoadTSIn.close();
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
	 * Both paths are made canonical, which resolves ".." and links before comparing. A separator
	 * is appended to the base so that a sibling sharing its prefix is rejected. For example, base
	 * "/tmp/a" becomes "/tmp/a/", so "/tmp/ab/x" does not match. Any IOException counts as
	 * outside.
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

	@Autowired
	private DataMigrationMapper dataMigrationMapper;

	/**
	 * 导入
	 * @param response
	 * @param fileKey
	 */
	@SuppressWarnings("resource")
	public void importToXml(HttpServletResponse response,
			@RequestParam("fileKey") String fileKey) {
		LinkedList<InputStream> inList = new LinkedList<InputStream>();
		InputStream is = null;
		// With no response and no fileKey, the import reads a zip from the path configured under
		// OWL.DATA_IMPORT, where dataDt is replaced by today's date. Each entry is buffered into
		// memory.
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
						is = new ByteArrayInputStream(data);
						String xmlName = entry.getName();
						// BSYS.xml is placed at the head of the list, so it is processed before
						// every other entry.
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
			dnaTempFile.mkdir();
		}
		try {
			File upFile = new File(tempFilePath+File.separator+"表数据更新.sql");
			File restoreFile = new File(tempFilePath+File.separator+"表数据恢复.sql");
			upWriter = new OutputStreamWriter(
					new FileOutputStream(upFile), "GBK");
			reWriter = new OutputStreamWriter(
					new FileOutputStream(restoreFile), "GBK");
			// The comparison yields the tables that exist only in the imported XML and the tables
			// whose columns, keys or indexes differ.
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
						// This removes the trailing comma left by the column loop. For example,
						// "CREATE  INDEX ix ON t(a,b," becomes "CREATE  INDEX ix ON t(a,b);".
						upWriter.write(sql.substring(0,
								sql.length() - 1) + ");" + "\r\n");
						// On DB2, each structural change is followed by a reorg of the
						// owner-qualified table.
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
				Key key = dfTable.getKey2();
				Key key1 = dfTable.getKey1();
				// 主键
				if (null != key) {
					// The key is written only when it is missing or different in the current
					// table. The restore call swaps the arguments so that it rebuilds the previous
					// key.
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
					// If the XML has no key but the current table does, the update drops the key
					// and the restore adds it back.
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
					// field2 is the standard definition from the XML and field1 is the current
					// column. The update aligns the column with field2, and the restore returns it
					// to field1.
					Field field2 = dfField.getField2(); // 标准
					Field field1 = dfField.getField1(); // 源表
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
						String restoresql = "ALTER TABLE "
								+ (dfTable.getTable2().getName())
								+ "DROP INDEX" + indexName;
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
			// which was already handed to compareXml. Unlike the first read, this path is used
			// without the dataDt substitution.
			LinkedList<InputStream> inList1 = new LinkedList<InputStream>();
			InputStream is1 = null;
			if(null==response && StringUtil.isEmpty(fileKey)){
				String importFilePath = JesConfig.getConfigValue("OWL.DATA_IMPORT");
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
			// The map carries the data update script under "fileContent" and its restore script
			// under "resoreContent". Both are appended after the structure statements.
			Map<String, String> m = gererateDifferentScript(inList1);
			if(null==response){
				String s = m.get("fileContent");
			}
			upWriter.write(m.get("fileContent"));
			reWriter.write(m.get("resoreContent"));
			// The writers are closed before zipping, so the zip contains the complete, flushed
			// scripts.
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
			// Without a response, the scripts remain in the differenceScript temp folder and
			// nothing is zipped.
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
					// The temp folder and zip are removed only on the download path, after the zip
					// stream has been closed.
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

	@Autowired
	private DatabaseService databaseService;
	
	@Autowired
	private DnaSqlExecutionService dnaSqlExecutionService;

	@Autowired
	private AsynRunner asynRunner;
	
	@Autowired
	private OnlineLogService onlineLogService;
	
	@Autowired
	private SqlScriptExecutor sqlScriptExecutor;

	/**
	 * These are column titles in display order for a difference report.
	 */
	private static String[] excelHeader={"sql 脚本","差异类型(XML)","执行结果","表名","字段名","字段类型(XML)","字段类型(DB)",
		"允许空(X-D)","主键(XML)","主键(SYS)","索引名称","索引"};
	
}
