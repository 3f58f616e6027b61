/*
 * Takes a snapshot of the current database and later compares the live database against the stored
 * snapshot. exportDdlMonitor writes XML files for table structure, monitored table rows, hashes of
 * large-object columns and view definitions, zips them, and stores the zip in dna_file_compare
 * under the key dnaDdlMonitorNew, after renaming the previous one to dnaDdlMonitorOld. ddlMonitor
 * downloads that zip through getDdlFile and runs the structure, data, large-object and view
 * comparisons on every XML entry; all four comparisons append DnaDdlRecord rows, tagged by
 * getSsId, to one shared list. run starts the export in the background, then runs the comparison
 * and batch-inserts its records. Progress goes to onlineLogService under a thread id made of the
 * method name and the current time.
 */
package jes.ioc.s.dna;

import com.alibaba.druid.sql.ast.SQLExpr;
import com.alibaba.druid.sql.ast.statement.SQLInsertStatement;
import com.alibaba.druid.sql.parser.SQLParserUtils;
import com.alibaba.druid.sql.parser.SQLStatementParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jes.dna.db.matedata.AbstractExporter;
import jes.dna.db.matedata.DBFiledTypeManage;
import jes.dna.db.supervise.RDataBase;
import jes.dna.model.Difference;
import jes.dna.model.DifferenceOfField;
import jes.dna.model.DifferenceOfTable;
import jes.dna.model.Field;
import jes.dna.model.Table;
import jes.dna.tools.ClassifyByTableName;
import jes.dna.tools.XmlAnalyze;
import jes.ioc.dao.dna.DnaDdlMonitorMapper;
import jes.ioc.dao.dna.DnaDdlRecordMapper;
import jes.ioc.entity.dna.DnaDdlMonitor;
import jes.ioc.entity.dna.DnaDdlRecord;
import jes.ioc.entity.dna.TableIndex;
import jes.pub.runtime.DBType;
import jes.pub.runtime.LoginManager;
import jes.pub.runtime.dao.BatchHandler;
import jes.pub.runtime.dao.MybatisBatchDAO;
import jes.subsystem.s.AsynRunner;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.JesScriptService;
import jes.subsystem.s.OnlineLogService;
import jes.tools.DatabaseInfo;
import jes.tools.EasyMap;
import jes.utils.DateUtil;
import jes.utils.FileUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;
import jes.utils.ZipUtil;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Service;

@Service
public class DataDdlMonitorService {

	private static final Logger logger = Logger
			.getLogger(DataDdlMonitorService.class);

	@Autowired
	private DataOperationService dataOperationService;
	@Autowired
	private DatabaseService databaseService;
	@Autowired
	private DnaDdlMonitorMapper dnaDdlMonitorMapper;
	@Autowired
	private DnaDdlRecordMapper dnaDdlRecordMapper;
	/**
	 * Used by run to start the export in the background, and by exportDdlMonitor to build each
	 * table's structure on its own task.
	 */
	@Autowired
	private AsynRunner asynRunner;
	@Autowired
	private OnlineLogService onlineLogService;
	@Autowired
	private JesScriptService jesScriptService;
	/**
	 * Used only by run, to insert every record that ddlMonitor returns.
	 */
	@Autowired
	private MybatisBatchDAO batchDAO;

	/**
	 * Copies the snapshot zip stored under key dnaDdlMonitorNew into
	 * TEMP_PATH_NAME/dnaDdlMonitorNew.zip, the fixed path that ddlMonitor opens next. Only the
	 * first matching row is read. If no row matches or the query fails, nothing is written. The
	 * caller is not told about any failure.
	 */
	public void getDdlFile() {
		InputStream in = null;
		String fileName = null;
		ResultSet rs = null;
		PreparedStatement st = null;
		Connection cn = null;

		try {
			cn = JdbcSupportDAO.getJdbcTemplate().getDataSource().getConnection();
			String sql = "select FILE_NAME,FILE_BLOB from dna_file_compare where FILE_KEY=?";
			st = cn.prepareStatement(sql);
			st.setString(1, "dnaDdlMonitorNew");
			rs = st.executeQuery();
			// The whole blob is copied into a byte array, so the in-memory stream stays readable
			// after the finally block closes the result set, statement and connection.
			if (rs.next()) {
				fileName = rs.getString("FILE_NAME");
				in = new ByteArrayInputStream(rs.getBytes("FILE_BLOB"));
			}
		} catch (SQLException e) {
			logger.error("DNA_FILE_COMPARE表读取文件" + fileName + "失败！", e);
		} finally {
			// Resources are closed in reverse order of opening. A failure while closing is only
			// logged, so the download below still runs.
			JdbcUtil.closeQuietly(rs);
			if (st != null) {
				try {
					st.close();
				} catch (Exception e) {
					logger.error("blobUpdate", e);
				}
			}
			if (cn != null) {
				try {
					cn.close();
				} catch (Exception e) {
					logger.error("blobUpdate", e);
				}
			}
		}

		// 下载文件
		if (in == null) {
			// No stored row means no file is created, and ddlMonitor then fails to open the path.
			return;
		}
		// Copies in 1024-byte chunks. index is the count returned by each read and becomes -1 at
		// end of stream; only that many bytes are written.
		byte[] bytes = new byte[1024];
		int index = 0;
		FileOutputStream downloadFile = null;
		try {
			downloadFile = new FileOutputStream(FileUtil.TEMP_PATH_NAME
					+ File.separator + "dnaDdlMonitorNew.zip");
			while ((index = in.read(bytes)) != -1) {
				downloadFile.write(bytes, 0, index);
				downloadFile.flush();
			}
			// Streams are closed only on the success path. Any write error is printed and
			// swallowed.
			in.close();
			downloadFile.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts exportDdlMonitor on the async runner, then, without waiting for it, runs ddlMonitor
	 * on the calling thread and inserts its records. The comparison therefore reads whatever zip
	 * is stored under dnaDdlMonitorNew when getDdlFile queries. It is not ordered against the
	 * export started here.
	 */
	public void run() {
		asynRunner.run(new Runnable() {
			@Override
			public void run() {
				try {
					// Exceptions on the background thread would otherwise be lost, so they are
					// logged here.
					exportDdlMonitor();
				} catch (Exception e) {
					logger.error("DataDdlMonitorService.exportDdlMonitor:导出表结构异常", e);
				}
			}
		},"导出数据");
		List<DnaDdlRecord> dnaDdlRecords = ddlMonitor();

		// The batch DAO calls doIt once for each element returned by getDatas, and each call
		// inserts one record through insertSelective.
		batchDAO.execute(DnaDdlRecordMapper.class, new BatchHandler<DnaDdlRecordMapper, DnaDdlRecord>() {
					@Override
					public void doIt(DnaDdlRecordMapper mapper,	DnaDdlRecord data) {
						mapper.insertSelective(data);
					}
					public List<DnaDdlRecord> getDatas() {
						return dnaDdlRecords;
					}
		});
	}

	/**
	 * Compares the live database with the stored snapshot and returns every difference found. Each
	 * zip entry is parsed as its own XML document and passed through all four comparisons. A
	 * comparison whose elements are absent from that entry (tableData, clob, view) adds nothing. A
	 * finish flag is always written to the online log, on success and on failure.
	 */
	public List<DnaDdlRecord> ddlMonitor() {
		List<DnaDdlRecord> dnaDdlRecords = new ArrayList<DnaDdlRecord>();
		// Appending the current time keeps each run's log messages under a separate thread id.
		String threadId = "DataDdlMonitorService.ddlMonitor" + DateUtil.getNowTime();
		String userId = LoginManager.getUserId();
		FileInputStream input = null;
		ZipInputStream zipInputStream = null;
		
		try {
			getDdlFile(); //从数据库取得dnaDdlMonitor文件
			File file = new File(FileUtil.TEMP_PATH_NAME + File.separator + "dnaDdlMonitorNew.zip");
			// If getDdlFile wrote nothing, opening this path throws; the outer catch then logs the
			// failure, writes the finish flag and returns an empty list.
			input = new FileInputStream(FileUtil.TEMP_PATH_NAME + File.separator + "dnaDdlMonitorNew.zip");
			zipInputStream = new ZipInputStream(input);
			ZipEntry nextEntry = null;
			while ((nextEntry = zipInputStream.getNextEntry()) != null) {
				InputStream is = null;
				try {
					// The entry's bytes are buffered first, so the XML parser reads its own stream
					// and the zip stream stays positioned for getNextEntry.
					byte[] data = dataOperationService.getByte(zipInputStream);
					is = new ByteArrayInputStream(data);
					SAXReader reader = new SAXReader();
					// Any document that declares a DOCTYPE is rejected, so no DTD or external
					// entity is processed. Such an entry fails to parse and is logged by the catch
					// below.
					reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					Document document = null;
					Element root = null;
					document = reader.read(is);
					root = document.getRootElement();
					List<String> tables = new ArrayList<String>();
					onlineLogService.insertOnlineLog(threadId, "开始对比表结构", userId);
					// The table list starts empty. differenceToList flattens the returned
					// Difference into one record per detected change.
					Difference difference = dataOperationService.getDifference(document,threadId,tables,userId);
					List<DnaDdlRecord> xmlDifferenceTables = differenceToList(difference);
					for (DnaDdlRecord dnaDdlRecord : xmlDifferenceTables) {
						// Structure records are stamped with the current time and a subsystem id
						// derived from their table name before joining the shared list.
						dnaDdlRecord.setDataDate(DateUtil.getNowTime());
						dnaDdlRecord.setSsId(getSsId(dnaDdlRecord.getTableName()));
						dnaDdlRecords.add(dnaDdlRecord);
					}
					onlineLogService.insertOnlineLog(threadId, "表结构对比完成", userId);

					onlineLogService.insertOnlineLog(threadId, "开始对比表数据", userId);
					// These three comparisons append straight into dnaDdlRecords, so records from
					// every entry build up in one list.
					dataMonitor(document, dnaDdlRecords, threadId, userId);
					onlineLogService.insertOnlineLog(threadId, "表数据对比完成", userId);

					onlineLogService.insertOnlineLog(threadId, "开始对比大字段", userId);
					clobMonitor(document, dnaDdlRecords, threadId, userId);
					onlineLogService.insertOnlineLog(threadId, "大字段对比完成", userId);

					onlineLogService.insertOnlineLog(threadId, "开始对比视图", userId);
					viewMonitor(document, dnaDdlRecords, threadId, userId);
					onlineLogService.insertOnlineLog(threadId, "视图对比完成", userId);
				} catch (Exception e) {
					// A failure in one entry is logged and the loop moves on to the next entry, so
					// one bad XML file does not stop the run.
					onlineLogService.info(threadId, "数据库监控对比异常：" + e, userId);
				} finally {
					is.close();
				}
			}

			onlineLogService.info(threadId, "数据监控完成，差异变化共" + dnaDdlRecords.size() + "条。", userId);
			if (dnaDdlRecords.size() == 0) {
				onlineLogService.insertOnlineLog(threadId, "恭喜您,您的数据库已经是最新版本!", userId);
			}
			// The finish flag is written on both the success and the failure path, so a reader of
			// the online log always sees the run end.
			onlineLogService.insertFinishFlag(threadId, userId);
			
			// The temporary zip is removed on both paths, so the next getDdlFile call starts from
			// a fresh download.
			FileUtil.deleteDir(FileUtil.TEMP_PATH_NAME + File.separator + "dnaDdlMonitorNew.zip");
		} catch (Exception e) {
			FileUtil.deleteDir(FileUtil.TEMP_PATH_NAME + File.separator + "dnaDdlMonitorNew.zip");
			logger.error("数据监控失败，发生异常", e);
			onlineLogService.info(threadId, "数据监控失败，发生异常" + e, userId);
			onlineLogService.insertFinishFlag(threadId, userId);
		} finally {
			// Close errors are only printed; the records collected so far are still returned.
			try {
				if (zipInputStream != null)
					zipInputStream.closeEntry();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				if (input != null)
					input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return dnaDdlRecords;
	}

	/**
	 * Maps a table or view name to a subsystem id. The key is the part of the name before the
	 * first underscore, uppercased; for example "crm_order" gives "CRM". Every row of
	 * owl_extract_config is checked, and whenever SYS_PREFIX uppercased contains the key, ssId
	 * becomes that row's SYS_SUBSYSTEM, so the last matching row wins. The config table is queried
	 * again on every call.
	 */
	public String getSsId(String tableName) {
		String ssId = "";
		try {
			String sql = "select SYS_PREFIX, SYS_SUBSYSTEM from owl_extract_config";
			List<Map<String, Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
			for (Map<String, Object> map : list) {
				String prefix = (String) map.get("SYS_PREFIX");
				String subsystem = (String) map.get("SYS_SUBSYSTEM");
				// Matching is by containment, not equality: a prefix of "CRM,HR" matches both
				// "CRM_X" and "HR_Y".
				if (prefix.toUpperCase().contains(tableName.toUpperCase().substring(0, tableName.indexOf("_")))) {
					ssId = subsystem;
				}
			}
			// Fallback when no config row matched. The checks run in order, so any name starting
			// with T, BDM, DATA or RD becomes OTHER before the JES, BEEHIVE or VINE check. Any
			// other name gets its own prefix: "PAY_LOG" gives "PAY".
			if (StringUtil.isBlank(ssId)) {
				if (tableName.toUpperCase().startsWith("T") 
						|| tableName.toUpperCase().startsWith("BDM")
						|| tableName.toUpperCase().startsWith("DATA")
						|| tableName.toUpperCase().startsWith("RD")) {  
					ssId = "OTHER";  
				} else if(tableName.toUpperCase().startsWith("JES") 
						|| tableName.toUpperCase().startsWith("BEEHIVE") 
						|| tableName.toUpperCase().startsWith("VINE")) {  
					ssId = "BSYS";  
				} else {
					ssId = tableName.toUpperCase().substring(0, tableName.indexOf("_"));
				}
			}
			return ssId;
		} catch (Exception e) {
			// A name without an underscore makes substring(0, -1) throw wherever it is reached: in
			// the loop if the config table has rows, or in the last fallback branch. A null
			// SYS_PREFIX throws as well. In each case this catch returns OTHER.
			return "OTHER";
		}
	}

	/**
	 * Runs in two passes. First, each view element in the snapshot is checked against the live
	 * definition from getViewSelectSql. Status "view" with different text gives 视图差异; status
	 * "none" gives 视图被删除; any other status adds nothing. Second, every live view whose name is not
	 * in the snapshot list gives 新增视图.
	 */
	private void viewMonitor(Document document,
			List<DnaDdlRecord> dnaDdlRecords,String threadId,String userId) {
		Element root = document.getRootElement();
		List<String> xmlViewList = new ArrayList<String>();
		Iterator iterator = root.elementIterator("view");
		while (iterator.hasNext()) {
			String viewName = "";
			try{
                Element view = (Element) iterator.next();
				viewName = view.attributeValue("name");
                xmlViewList.add(viewName);
                Element viewSelectSql = view.element("viewSelectSql");
                String value = viewSelectSql.getText();
                Map<String, String> viewSql = JdbcSupportDAO.getViewSelectSql(viewName);
                if("view".equals(viewSql.get("status"))){
                    // Line breaks are removed and tabs become spaces before the comparison. For
                    // example, "SELECT a\r\n\tFROM t" becomes "SELECT a FROM t". Other whitespace
                    // or case differences still count as a change.
                    if(!viewSql.get("viewSelectSql").replaceAll("\r\n|\r|\n", "").replaceAll("\t", " ").equals(value.replaceAll("\r\n|\r|\n", "").replaceAll("\t", " "))){
                        DnaDdlRecord dnaDdlRecord = new DnaDdlRecord(viewName,"视图差异",DateUtil.getNowTime());
                        dnaDdlRecord.setSqlDetails(value);
						dnaDdlRecord.setSsId(getSsId(viewName));
						dnaDdlRecords.add(dnaDdlRecord);
                    }
                }else if("none".equals(viewSql.get("status"))){
                    DnaDdlRecord dnaDdlRecord = new DnaDdlRecord(viewName,"视图被删除",DateUtil.getNowTime());
                    dnaDdlRecord.setDifferenceType("视图被删除");
                    dnaDdlRecord.setSqlDetails(value);
					dnaDdlRecord.setSsId(getSsId(viewName));
					dnaDdlRecords.add(dnaDdlRecord);
                }
			}catch (Exception e){
				// An error on one view is logged and the next view is still compared. viewName is
				// still empty if the failure came before the name attribute was read.
				onlineLogService.info(threadId, "视图" + viewName +"对比异常：" + e, userId);
			}
		}
		List<Map<String, Object>> viewList = JdbcSupportDAO.getJdbcTemplate().queryForList(
						JdbcUtil.getViewSql(JdbcSupportDAO.getDbType(),JdbcSupportDAO.getDatabaseInfo().getSchema(), ""));
        // The new-view pass is skipped when the entry held no view elements. Without this, every
        // live view would be reported as new for structure, data and clob entries.
        if (xmlViewList.size() != 0) {
            for (Map<String, Object> m : viewList) {
                String viewName = m.get("TABLE_NAME").toString();
				try{
					// A live name matches only if the snapshot holds exactly its uppercase or
					// lowercase form; a mixed-case stored name never matches.
					if(!xmlViewList.contains(viewName.toUpperCase()) && !xmlViewList.contains(viewName.toLowerCase())) {
						DnaDdlRecord dnaDdlRecord = new DnaDdlRecord(viewName, "新增视图", DateUtil.getNowTime());
						dnaDdlRecord.setSqlDetails(m.get("VIEW_DEFINITION").toString());
						dnaDdlRecord.setSsId(getSsId(viewName));
						dnaDdlRecords.add(dnaDdlRecord);
					}
				}catch (Exception e){
					onlineLogService.info(threadId, "视图" + viewName +"对比异常：" + e, userId);
				}
            }
        }
    }

	/**
	 * Reads the clob elements that exportTableDate writes: one per table, one child per row. Each
	 * child has a KEY element whose attributes are the key values, and BLOB elements holding an
	 * MD5. For every row, the BLOB attributes plus a VALUE entry holding the stored hash are
	 * passed to executeSql, which looks up the live row by its key.
	 */
	public void clobMonitor(Document document,
			List<DnaDdlRecord> dnaDdlRecords, String threadId, String userId) {
		String tableName = "";
		Element root = document.getRootElement();
		Iterator iterator = root.elementIterator("clob");
		while (iterator.hasNext()) {
			Element table = (Element) iterator.next();
			// 获取表名
			tableName = table.attributeValue("tableName");
			List<Element> fieldValueElements = table.elements();
			onlineLogService.info(threadId, "正在对比 "  + tableName + "】大字段", userId);
			for (Element fieldValueElement : fieldValueElements) {
				List<Map<String, String>> blobMaps = new ArrayList<Map<String, String>>();
				Element keyElement = fieldValueElement.element("KEY");
				List<Element> blobElements = fieldValueElement.elements("BLOB");
				for (Element blobElement : blobElements) {
					Map<String, String> map = dataOperationService
							.getValueFromXml(blobElement);
					// VALUE holds the hash text written by exportTableDate; executeSql
					// concatenates these values to compare against live hashes.
					map.put("VALUE", blobElement.getText());
					blobMaps.add(map);
				}
				// 查询数据库中是否有此条数据
				executeSql(tableName, dataOperationService
						.getValueFromXml(keyElement), dataOperationService
						.getFieldValueFromXml(fieldValueElement), blobMaps,
						dnaDdlRecords);

			}
		}
	}

	/**
	 * Looks up the live row by the key SQL from getKeySql. For every returned row and every column
	 * whose type name contains BLOB, CLOB or TEXT, it appends the MD5 of that value to one string.
	 * If at least one row came back, that string is compared with the concatenated snapshot
	 * hashes, and a mismatch gives 大字段被修改. If no row came back, the result is 大字段被删除, along with
	 * an insert statement rebuilt from the snapshot values.
	 */
	private void executeSql(final String tableName,
			Map<String, String> keyMap, Map<String, String> fieldMap,
			final List<Map<String, String>> blobMaps,
			List<DnaDdlRecord> dnaDdlRecords) {
		// One-element arrays let the anonymous extractor hand its results back, since it can only
		// capture final locals.
		final int[] queryList = { 0 };
		final String[] md5DbString = {""};
		try {
			JdbcSupportDAO.getJdbcTemplate().query(
					dataOperationService.getKeySql(tableName, keyMap),
					new ResultSetExtractor() {
						@Override
						public Object extractData(ResultSet rs)
								throws SQLException, DataAccessException {
							ResultSetMetaData md = rs.getMetaData();
							int rowCount = 0;
							int count = md.getColumnCount();
							String md5 = "";
							while (rs.next()) {
								rowCount = rowCount + 1;
								for (int i = 1; i <= count; i++) {
									String columnName = md.getColumnName(i);
									// The test is whether the column's type name contains BLOB,
									// CLOB or TEXT, the same test exportTableDate uses.
									if(md.getColumnTypeName(i).toUpperCase().contains("BLOB")
											 || md.getColumnTypeName(i).toUpperCase().contains("CLOB")
											 || md.getColumnTypeName(i).toUpperCase().contains("TEXT")){
										// Hashes are concatenated in select * column order. For
										// example, two LOB columns hashing to h1 and h2 give
										// "h1h2", and the snapshot's BLOB elements, written in the
										// same column order, must give the same string.
										md5 = md5 + StringUtil.md5(dataOperationService.objectToString(
												rs.getObject(columnName), md.getColumnTypeName(i)), "UTF-8", true);
									}                               
								}
							}
							md5DbString[0] = md5;
							queryList[0] = rowCount;
							return null;
						}
					});
		} catch (Exception e) {
			// A failed query leaves the row count at 0, so it is handled as a missing row and
			// reported as 大字段被删除.
			logger.error(keyMap.toString() + "查询失败", e);
		}

		if (queryList[0] > 0) {
			// 记录修改信息
			DnaDdlRecord dnaDdlRecord = new DnaDdlRecord(tableName.toLowerCase(), "大字段被修改", DateUtil.getNowTime());
			// 获得xml中MD5值
			String xmlClob = "";
			for (Map<String, String> m : blobMaps) {
				xmlClob += m.get("VALUE");
			}
			String sysCLob = "";
			// md5DbString has exactly one slot, so this loop only copies it.
			for (String s : md5DbString) {
				sysCLob += s;
			}
			// A record is added only when the hash strings differ; equal hashes leave the record
			// unused.
			if (xmlClob != null && sysCLob != null && !xmlClob.equals(sysCLob)) {
				dnaDdlRecord.setSsId(getSsId(tableName));
				dnaDdlRecord.setKeyMap(keyMap.toString());
				dnaDdlRecord.setBlobMaps(blobMaps.toString());
				dnaDdlRecords.add(dnaDdlRecord);
			}
		}else {
			//记录删除信息
			DnaDdlRecord dnaDdlRecord = new DnaDdlRecord(tableName.toLowerCase(), "大字段被删除", DateUtil.getNowTime());
			// The insert statement rebuilt from the snapshot's key and field values is stored so
			// the deleted row can be restored from the record.
			String insertSql = dataOperationService.getInsertSql(tableName,keyMap,fieldMap);
			dnaDdlRecord.setSsId(getSsId(tableName));
			dnaDdlRecord.setSqlDetails(insertSql);
			dnaDdlRecord.setKeyMap(keyMap.toString());
			dnaDdlRecord.setBlobMaps(blobMaps.toString());
			dnaDdlRecords.add(dnaDdlRecord);
		}
	}

	/**
	 * Compares each tableData element's rows with the live table. Live rows are loaded once per
	 * table into single-entry maps: the key is a primary-key string such as "ID:1|CODE:A", and the
	 * value is the list of column values as strings. Each snapshot data element is matched on its
	 * pk attribute. A row missing from the live table stays 数据被删除; a row with values missing from
	 * the live row becomes 数据被修改.
	 */
	private void dataMonitor(Document document,
			List<DnaDdlRecord> dnaDdlRecords, String threadId, String userId) {
		Element root = document.getRootElement();
		Iterator iterator = root.elementIterator("tableData");
		while (iterator.hasNext()) {
			Element table = (Element) iterator.next();
			// 获取表名
			Map<String, String> Map1 = new HashMap<String, String>();
			String tableName = table.attributeValue("name");
			// Names are uppercased except on MySQL, where they are lowercased, so the catalog
			// queries for primary keys and table existence match the stored name.
			if(DBType.mysql.equals(JdbcSupportDAO.getDbType())) {
				tableName = tableName.toLowerCase();
			}else {
				tableName = tableName.toUpperCase();
			}
			String ssId = getSsId(tableName);
			onlineLogService.info(threadId, "正在对比 " + ssId + " 子系统中的【" + tableName + "】数据！！！", userId);
			String pkSql = JdbcUtil.getPrimeKeySqlOfTable(JdbcSupportDAO.getDbType(),JdbcSupportDAO.getDatabaseInfo().getSchema(), tableName);
			List<Map<String, Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList(pkSql);
			List<String> pkList = new ArrayList<String>();
			for (Map<String, Object> m : list) {
				pkList.add(m.get(("COLUMN_NAME")).toString());
			}

			String existTableSql = dataOperationService.getExistTableSql(JdbcSupportDAO.getDbType(), tableName);
			int exist = JdbcSupportDAO.getJdbcTemplate().queryForObject(existTableSql, Integer.class);
			// If the table does not exist, the list stays empty and every snapshot row is later
			// reported as deleted without any lookup.
			final List<Map<String, List<String>>> datas = exist == 0 ? new ArrayList<Map<String, List<String>>>() : JdbcSupportDAO.getJdbcTemplate().query("select * from " + tableName,
					new ResultSetExtractor<List<Map<String, List<String>>>>() {
				
						@Override
						public List<Map<String, List<String>>> extractData(ResultSet rs) throws SQLException,
								DataAccessException {
							ClassifyByTableName tableNameClassify = new ClassifyByTableName();
							List<Map<String, List<String>>> tables = new ArrayList<Map<String, List<String>>>();
							ResultSetMetaData md = rs.getMetaData();
							int colLen = md.getColumnCount();
							String pkString = null;
							while (rs.next()) {
								pkString = "";
								Map<String, List<String>> m = new HashMap<String, List<String>>();
								List<String> l = new ArrayList<String>();
								for (int j = 0; j < colLen; j++) {
									int columnType = md.getColumnType(j + 1);
									String columnName = md.getColumnName(j + 1);
									if(pkList.contains(columnName)) {
										// Key parts follow result-set column order and must match
										// the snapshot's pk attribute character for character. For
										// example, columns ID=1 and CODE=A give "ID:1|CODE:A" once
										// the trailing bar is cut.
										pkString += columnName+":"+rs.getString(columnName)+"|";
									}
									l.add(tableNameClassify.dataFromTable(rs,columnType, md.getColumnTypeName(j + 1),
											columnName).replaceAll("\r\n|\r|\n|\t|\r\n\t", " "));
							   }
								// Relies on at least one primary-key column; with none, pkString
								// is empty and substring(0, -1) throws out of the extractor.
								m.put(pkString.substring(0,pkString.length()-1), l);
								tables.add(m);
							}
							return tables;
						}
					});
			
			String insert = "";
			String newInsert = "";
			// Only the text of the last insert element is kept as the template for every data row.
			Iterator itt = table.elementIterator("insert");
			while (itt.hasNext()) {
				Element insertStr = (Element) itt.next();
				insert = insertStr.getText();
			}
			Iterator it = table.elementIterator("data");
			while (it.hasNext()) {
				// Every record starts as a deletion and is relabelled below only if a live row
				// with the same key is found and differs.
				DnaDdlRecord dnaDdlRecord = new DnaDdlRecord(tableName, "数据被删除", DateUtil.getNowTime());
				Element data = (Element) it.next();
				String pkStr = data.attributeValue("pk");
				if(StringUtil.isNotBlank(pkStr)){
					String insertValues = data.attributeValue("values");
					Map<String,String> map = new HashMap<String,String>();
					map.put("values", insertValues);
					// The row's values attribute fills the template, giving one complete INSERT
					// statement that the parser below splits into value literals.
					newInsert = StringUtil.makeTruthString(insert, new EasyMap().putValue("values",insertValues));
					newInsert = newInsert + ";";
					Map1 = dataOperationService.stringToMap(pkStr);
					Map1.put("tableName", tableName.toLowerCase());
					// The Druid parser, in Oracle dialect, reads the single-row INSERT. Each value
					// expression's text becomes one list entry, and a NULL literal is normalised
					// to lowercase "null".
					SQLStatementParser sqlStatement = SQLParserUtils.createSQLStatementParser(newInsert, "oracle");
					SQLInsertStatement sqlInsert = (SQLInsertStatement) sqlStatement.parseInsert();
					List<String> xmlDataList = new ArrayList<String>();
					SQLInsertStatement.ValuesClause values = sqlInsert.getValues();
					for (SQLExpr sqlExpr : values.getValues()) {
						if("NULL".equals(String.valueOf(sqlExpr))){
							xmlDataList.add("null");
						}else{
							xmlDataList.add(String.valueOf(sqlExpr));
						}
				    }
					dnaDdlRecord.setSqlDetails(newInsert);
					dnaDdlRecord.setKeyMap(Map1.toString());
					dnaDdlRecord.setSsId(ssId);
					if(exist == 0){
						dnaDdlRecords.add(dnaDdlRecord);
					}else{
						try {
							boolean flag = false;
							boolean dataEquals = false;
							List<String> dbDataList = new ArrayList<String>();
							List<String> diffDataList = new ArrayList<String>();
							// Matching is by membership, not by column position: a snapshot value
							// counts as unchanged if any column of the matching live row holds the
							// same string.
							for (Map<String,List<String>> m : datas) {
								dbDataList = m.get(pkStr);
								if(dbDataList != null && dbDataList.size() != 0){
									flag = true;
									for (String s : xmlDataList) {
										if (!dbDataList.contains(s)) {
											diffDataList.add(s);
											dataEquals = true;
										}
									}
								}
							}
							if (dataEquals) {
								dnaDdlRecord.setDifferenceType("数据被修改");
								dnaDdlRecord.setBlobMaps(diffDataList.toString());
								for (String s : diffDataList) {
									// Each differing value is wrapped in a red span for display.
									// replace is textual, so every occurrence of that text in the
									// statement is wrapped.
									newInsert = newInsert.replace(s,("<span style=\"color:red;\">" + s + "</span>"));
								}
								dnaDdlRecord.setSqlDetails(newInsert);
								dnaDdlRecords.add(dnaDdlRecord);
							}
							// No live row carried this key, so the row exists only in the snapshot
							// and keeps its deletion label.
							if(!flag){
								dnaDdlRecords.add(dnaDdlRecord);
							}
						}catch (Exception e){
						}
					}
				}
			}
		}
	}

	/**
	 * Flattens a Difference into records. Each table from getMoreTables2 gives 表被删除, plus one
	 * 索引被删除 per index. Each DifferenceOfTable can add, in order, a key record, a comment record,
	 * one record per extra field of table2, one per field difference and one per index difference.
	 * An exception is logged and drops only the remaining records of that table.
	 */
	private List<DnaDdlRecord> differenceToList(Difference difference) {
		List<DnaDdlRecord> tables = new ArrayList<DnaDdlRecord>();
		if (difference != null) {
			List<DifferenceOfTable> differenceOfTables = difference
					.getDifferenceOfTable();
			List<Table> moreTables2 = difference.getMoreTables2();
			for (Table t : moreTables2) {
				try {
					DnaDdlRecord dnaDdlRecord = new DnaDdlRecord(t.getName()
							.toLowerCase(), "表被删除", DateUtil.getNowTime());
					tables.add(dnaDdlRecord);
					Map<String, TableIndex> index = t.getIndex();
					if (index.size() != 0 && !index.equals("")) {
						for (Entry<String, TableIndex> i : index.entrySet()) {
							DnaDdlRecord newDnaDdlRecord = new DnaDdlRecord(
									t.getName().toLowerCase(), "索引被删除", DateUtil
											.getNowTime());
							newDnaDdlRecord.setIndexName(i.getKey());
							// Index text lists the columns in column-map order. For example, a
							// unique index on A and B builds "UNIQUE:(A,B," and the trailing comma
							// is replaced by ")" to give "UNIQUE:(A,B)".
							String s = (i.getValue().isUnique() ? "UNIQUE"
									: "NONUNIQUE")
									+ ":(";
							for (Entry<Integer, String> e : i.getValue()
									.getColumnMap().entrySet()) {
								s += e.getValue() + ",";
							}
							newDnaDdlRecord.setDiffIndex(s.substring(0, s
									.length() - 1)
									+ ")");
							tables.add(newDnaDdlRecord);
						}
					}
				} catch (Exception e) {
					logger.error("差异转换异常。" + t, e);
				}
			}
			for (DifferenceOfTable dft : differenceOfTables) {
				try {
					if (!dft.isKeyEquals()) { // 主键差异
						DnaDdlRecord dnaDdlRecord = new DnaDdlRecord(dft.getTable2().getName(),	"主键差异", DateUtil.getNowTime());
						if (null != dft.getKey2()) {
							// key2 is stored as the old value and key1 as the new one, the same
							// side assignment getDifferenceOfField uses for its fields.
							dnaDdlRecord.setKeyOld(dft.getKey2().getName()+ ":" + dft.getKey2().getFields());
						}
						if (null != dft.getKey1()) {
							dnaDdlRecord.setKeyNew(dft.getKey1().getName()+ ":" + dft.getKey1().getFields());
						}
						tables.add(dnaDdlRecord);
					}
					if (!dft.isCommentEquals()) { // 注释对比
						DnaDdlRecord dnaDdlRecord = new DnaDdlRecord(dft.getTable2().getName(),"表注释差异", DateUtil.getNowTime());
						if (null != dft.getComment2()) {
							dnaDdlRecord.setCommentOld(dft.getComment2() == null? "" : dft.getComment2());
						}
						if (null != dft.getComment1()) {
							dnaDdlRecord.setCommentNew(dft.getComment1() == null? "" : dft.getComment1());
						}
						tables.add(dnaDdlRecord);
					}
					// 差异字段
					for (Field f : dft.getMoreFieldsOfTable2()) {
						DnaDdlRecord dnaDdlRecord = new DnaDdlRecord(
								dft.getTable2().getName(), "字段被删除", DateUtil
										.getNowTime());
						dnaDdlRecord.setColumnName(f.getColumnName());
						tables.add(dnaDdlRecord);
					}
					// 差异字段类型
					for (DifferenceOfField f : dft.getDifferenceOfFields()) {
						DnaDdlRecord dnaDdlRecord = getDifferenceOfField(dft,f);
						tables.add(dnaDdlRecord);
					}
					// 差异索引
					for (Entry<String, TableIndex> i : dft.getIndexdiff().entrySet()) {
						DnaDdlRecord dnaDdlRecord = getDiffIndex(dft, i);
						tables.add(dnaDdlRecord);
					}
				} catch (Exception e) {
					logger.error("差异转换异常。" + dft, e);
				}
			}
		}
		return tables;
	}

	/**
	 * Builds one field-difference record. The old values come from field2 (the live database) and
	 * the new values from field1 (the XML). The difference type is set by the first check that
	 * differs, in this order: type, nullable, default, remark. When none differs, the record keeps
	 * the empty type passed to the constructor.
	 */
	public DnaDdlRecord getDifferenceOfField(DifferenceOfTable dft, DifferenceOfField f) {
		DnaDdlRecord dnaDdlRecord = new DnaDdlRecord(dft.getTable2().getName(),"", DateUtil.getNowTime());
		Field f1 = f.getField1();// xml文件
		Field f2 = f.getField2();// 系统现有数据库
		dnaDdlRecord.setColumnName(f2.getColumnName());
		String typeName2 = f2.getTypeName();
		// BLOB and CLOB types get no size suffix. Other types get RDataBase.getNumber's size and
		// scale suffix appended, so both sides compare as full type strings.
		if (typeName2.equals("BLOB") || typeName2.equals("CLOB")) {
			dnaDdlRecord.setTypeOld(typeName2);// 数据类型
		} else {
			typeName2 = typeName2
					+ RDataBase.getNumber(f2.getSize(), f2.getScale(),
							f2.getTypeName());
			dnaDdlRecord.setTypeOld(typeName2);// 数据类型
		}
		dnaDdlRecord.setNullableOld(f2.getNullable() + "");

		DBType dbType = JdbcSupportDAO.getDbType();
		AbstractExporter exporter = DBFiledTypeManage.getExporter(dbType);		
		// The XML type is first mapped through the current database's exporter, so it is in the
		// same vocabulary as the live type before the comparison.
		String typeName1 = exporter.physicsToLogic(f1.getTypeName(),
				(int) f1.getSize()).toString();
		if (!typeName1.equals("CLOB") && !typeName1.equals("BLOB")) {
			typeName1 = typeName1
					+ RDataBase.getNumber(f1.getSize(), f1.getScale(), f1
							.getTypeName());
			dnaDdlRecord.setTypeNew(typeName1);// 数据类型
		} else {
			dnaDdlRecord.setTypeNew(typeName1);// 数据类型
		}
		dnaDdlRecord.setNullableNew(f1.getNullable() + "");
		dnaDdlRecord.setDefaultOld(f2.getDataDefault());
		dnaDdlRecord.setDefaultNew(f1.getDataDefault());
		dnaDdlRecord.setCommentOld(f2.getRemark());
		dnaDdlRecord.setCommentNew(f1.getRemark());
		
		int difcount = 0;
		if (!typeName1.equals(typeName2)) {
			difcount += 1;
			dnaDdlRecord.setDifferenceType("字段数据类型差异");
		} else if (f1.getNullable() != f2.getNullable()) {
			difcount += 1;
			dnaDdlRecord.setDifferenceType("字段是否允许为空差异");
		} else if (!f1.getDataDefault().equals(f2.getDataDefault()) ) {
			difcount += 1;
			dnaDdlRecord.setDifferenceType("字段默认值差异");
		} else if (!f1.getRemark().equals(f2.getRemark())) {
			difcount += 1;
			dnaDdlRecord.setDifferenceType("字段注释差异");
		}
		if (difcount > 1) {
			dnaDdlRecord.setDifferenceType("字段差异");
		}
		return dnaDdlRecord;
	}

	/**
	 * Produces the same "UNIQUE:(A,B)" style text as differenceToList and always labels the record
	 * 索引被删除.
	 */
	private DnaDdlRecord getDiffIndex(DifferenceOfTable dft,
			Entry<String, TableIndex> i) {
		DnaDdlRecord dnaDdlRecord = new DnaDdlRecord(dft.getTable2().getName(),
				"索引被删除", DateUtil.getNowTime());
		dnaDdlRecord.setIndexName(i.getKey());
		String s = (i.getValue().isUnique() ? "UNIQUE" : "NONUNIQUE") + ":(";
		for (Entry<Integer, String> e : i.getValue().getColumnMap().entrySet()) {
			s += e.getValue() + ",";
		}
		dnaDdlRecord.setDiffIndex(s.substring(0, s.length() - 1)+ ")");
		return dnaDdlRecord;
	}

	/**
	 * Builds and stores a new snapshot. It writes ALL_DDL with the structure of every table, one
	 * data file per monitored table without LOB columns, one hash file per monitored table with
	 * LOB columns, and ALL_VIEW. All files go into a dated temp folder, which is then zipped and
	 * uploaded as dnaDdlMonitorNew. Failures in the XML stage are logged and do not stop the zip
	 * and upload.
	 */
	public void exportDdlMonitor() {
		String threadId = "DataDdlMonitorService.exportDdlMonitor"
				+ DateUtil.getNowTime();
		String userId = LoginManager.getLogin().getUserId();
		// The folder name changes only by day, so two exports on the same day write into the same
		// folder.
		String zipName = "dataZip" + DateUtil.getToday2();
		String downLoadTSPath = FileUtil.TEMP_PATH_NAME + File.separator + zipName;
		// downLoadXmlFolder is null while every XML file is generated and is set only after
		// zipping; the file location comes from downLoadTSPath.
		File downLoadXmlFolder = null;
		try{
			// 取得参数
			DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
			final String schema = dbInfo.getSchema();
			DBType dbType = dbInfo.getDbType();
			// 导出表结构
			try {
				//常用变量的定义和初始化
				XmlAnalyze ddlXmlAnalyze = new XmlAnalyze();
				Document ddlDocument = DocumentHelper.createDocument();
				List<Document> ddlListDocument = new ArrayList<Document>();
				final Element ddlRoot = ddlDocument.addElement("database");
				String xmlName = "ALL_DDL";
				databaseService.xmlHeardInfo(dbInfo, ddlRoot, xmlName);
				
				List<String> tableSet = new ArrayList<String>();
				tableSet = JdbcSupportDAO.getJdbcTemplate().queryForList(JdbcUtil.getTablesSql(dbType, schema, ""), String.class);
				// The latch counts one per table. Each task counts down in finally, even when it
				// fails, so await returns only after every table is processed and before ALL_DDL
				// is written.
				final CountDownLatch cuntDownLatch = new CountDownLatch(tableSet.size());
				// 遍历
				onlineLogService.info(threadId, "开始导出需要监控的数据。", userId);
				onlineLogService.info(threadId, "正在导出表结构......", userId);
				for (final String ts : tableSet) {
					asynRunner.run(new Runnable() {
						@Override
						public void run() {
							try {
								// Each task adds its table's structure to the shared ddlRoot
								// element.
								databaseService.notContaince(ddlRoot,ts);
							} catch (Exception e) {
								logger.error(
										"DataDdlMonitorService.exportDdlMonitor:导出表结构异常",
										e);
								onlineLogService.error(
										threadId,
										"DataDdlMonitorService.exportDdlMonitor:导出表结构异常"
												+ e, userId);
							}finally{
								cuntDownLatch.countDown();
							}
						}
					},"获取数据库信息");
				}	
				cuntDownLatch.await();
				ddlXmlAnalyze.generalXmlFile(ddlDocument, ddlListDocument, xmlName, downLoadXmlFolder, downLoadTSPath, ".xml");
				onlineLogService.info(threadId,
						"全部表结构导出完成，共" + tableSet.size() + "张表。", userId);

				onlineLogService.info(threadId, "正在导出表数据......", userId);
				// Monitored tables are those registered under project id "d"; each row gives a
				// table name and an optional filter.
				List<DnaDdlMonitor> tableDataList = dnaDdlMonitorMapper.selectByProjectId("d");
				List<String> tableClobList = new ArrayList<String>();
				List<Map<String, Object>> tableName4Clob = getTableName4Clob(
						JdbcSupportDAO.getDbType(), JdbcSupportDAO
								.getDatabaseInfo().getSchema());
				// Each result row prints as {TABLE_NAME=X}, or {TABNAME=X} on DB2, so "=NAME}"
				// matches an exact name. The "=" stops suffix matches and the "}" stops prefix
				// matches: for example, "=ORDERS}" does not match ORDERS_HIS.
				String clobTable = tableName4Clob.toString();
				for (DnaDdlMonitor dd : tableDataList) {
					if (clobTable.contains("=" + dd.getTableName().toUpperCase() + "}")
							|| clobTable.contains("=" + dd.getTableName().toLowerCase() + "}")) {
						tableClobList.add(dd.getTableName());
					}
				}
				// Tables with LOB columns are skipped here by the empty branch and exported only
				// as hashes in the large-object pass below.
				for (final DnaDdlMonitor dd : tableDataList) {
					if (clobTable.contains("=" + dd.getTableName().toUpperCase() + "}")
							|| clobTable.contains("=" + dd.getTableName().toLowerCase() + "}")) {
					} else {
						XmlAnalyze dataXmlAnalyze = new XmlAnalyze();
						Document dataDocument = DocumentHelper.createDocument();
						List<Document> dataListDocument = new ArrayList<Document>();
						Element dataRoot = dataDocument.addElement("database");
						String dataXmlName = dd.getTableName().toUpperCase();
						databaseService.xmlHeardInfo(dbInfo, dataRoot, dataXmlName, "tableName");
						try {
							String pkSql= JdbcUtil.getPrimeKeySqlOfTable(dbType, schema, dd.getTableName());
							List<Map<String, Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList(pkSql);
							List<String> pkList = new ArrayList<String>();
							for (Map<String, Object> m : list) {
								pkList.add(m.get(("COLUMN_NAME")).toString());
							}
							// Rows are exported only when the table has a primary key; otherwise
							// the file holds just the header, because dataMonitor needs key
							// strings to match rows.
							if(pkList.size() != 0){
								dataOperationService.sqlScriptToXMl(dd.getTableName(),
										dataOperationService.getData(dd.getTableName().toLowerCase(),dd.getFilter(),pkList),
										dataRoot);
							}
						} catch (Exception e) {
							logger.error(
									"DataDdlMonitorService.exportDdlMonitor:导出表数据异常",
									e);
							onlineLogService.error(
									threadId,
									"DataDdlMonitorService.exportDdlMonitor:导出表数据异常"
											+ e, userId);
						}
						// The file is written even if the data export failed, so every monitored
						// table still has a file.
						dataXmlAnalyze.generalXmlFile(dataDocument, dataListDocument,
								dataXmlName, downLoadXmlFolder, downLoadTSPath,
								".xml");
					}
				}
				onlineLogService.info(threadId,
						"表结构导出完成，共" + tableDataList.size() + "张表数据。", userId);

				onlineLogService.info(threadId, "正在导出大字段......", userId);
				for (String tableName : tableClobList) {
					XmlAnalyze clobXmlAnalyze = new XmlAnalyze();
					Document clobDocument = DocumentHelper.createDocument();
					List<Document> clobListDocument = new ArrayList<Document>();
					Element clobRoot = clobDocument.addElement("database");
					String clobXmlName = tableName.toUpperCase();
					databaseService.xmlHeardInfo(dbInfo, clobRoot, clobXmlName, "tableName");
					try {
						// An empty filter exports every row of the table.
						exportTableDate(tableName.toLowerCase(), "", clobRoot);
					} catch (Exception e) {
						logger.error(
								"DataDdlMonitorService.exportDdlMonitor:导出大字段异常",
								e);
						onlineLogService.error(
								threadId,
								"DataDdlMonitorService.exportDdlMonitor:导出大字段异常"
										+ e, userId);
					}
					clobXmlAnalyze.generalXmlFile(clobDocument, clobListDocument, clobXmlName, downLoadXmlFolder, downLoadTSPath, ".xml");
				}
				onlineLogService.info(threadId,
						"大字段导出完成，共" + tableClobList.size() + "张表大字段数据。", userId);

				onlineLogService.info(threadId, "正在导出全库视图......", userId);
                List<Map<String, Object>> viewList = JdbcSupportDAO.getJdbcTemplate()
                        .queryForList(JdbcUtil.getViewSql(JdbcSupportDAO.getDbType(), dbInfo.getSchema(), ""));
                XmlAnalyze viewXmlAnalyze = new XmlAnalyze();
                Document viewDocument = DocumentHelper.createDocument();
                List<Document> viewListDocument = new ArrayList<Document>();
                Element viewRoot = viewDocument.addElement("database");
                String viewXmlName = "ALL_VIEW";
                databaseService.xmlHeardInfo(dbInfo, viewRoot, viewXmlName, "viewName");
                for (Map<String, Object> m : viewList) {
                    try {
                        // exportView adds only views whose status is "view", so the view count in
                        // the log can exceed the number of view elements written.
                        exportView(m.get("TABLE_NAME").toString(), viewRoot);
                    } catch (Exception e) {
                        logger.error("DataDdlMonitorService.exportDdlMonitor:导出视图异常", e);
                        onlineLogService.error(
                                threadId,
                                "DataDdlMonitorService.exportDdlMonitor:导出视图异常"
                                        + e, userId);
                    }
                }
                viewXmlAnalyze.generalXmlFile(viewDocument, viewListDocument, viewXmlName, downLoadXmlFolder, downLoadTSPath, ".xml");
				onlineLogService.info(threadId, "视图导出完成，共" + viewList.size() + "张视图。", userId);

			} catch (Exception e) {
				logger.error(
						"DataDdlMonitorService.exportDdlMonitor:导出xml文件异常", e);
				onlineLogService.error(threadId,
						"DataDdlMonitorService.exportDdlMonitor:导出xml文件异常"
								+ e, userId);
			}
			// 压缩文件
			ZipUtil.zip("", "", downLoadTSPath);
			downLoadXmlFolder = new File(downLoadTSPath);
			downLoadXmlFolder.mkdirs();
			if (!StringUtil.isEmpty(downLoadXmlFolder)
					&& downLoadXmlFolder.exists()) {
				//上传文件到数据库
				InputStream in = null;
				try {
					try {
						// The old snapshot is deleted before the current one is renamed to old, so
						// the rename does not leave two rows keyed dnaDdlMonitorOld. A failure
						// here is logged and the upload still continues.
						JdbcSupportDAO.getJdbcTemplate().execute("delete FROM dna_file_compare WHERE FILE_KEY = 'dnaDdlMonitorOld'");
						JdbcSupportDAO.getJdbcTemplate().execute("update dna_file_compare set FILE_KEY = 'dnaDdlMonitorOld' where FILE_KEY = 'dnaDdlMonitorNew'");
					}catch (Exception e){
						// 错误日志
						onlineLogService.error(threadId,"修改文件名:dnaDdlMonitorNew" + DateUtil.getToday() + "发生异常！或不存在dnaDdlMonitorNew文件" + e, userId);
					}
					in = new FileInputStream(downLoadXmlFolder + ".zip");
					String fileKey = "dnaDdlMonitorNew";
					// The row is inserted first with the current time as its name and no blob;
					// blobUpdate then writes the zip into FILE_BLOB of the row with this key.
					JdbcSupportDAO.getJdbcTemplate().execute("insert into dna_file_compare(FILE_KEY, FILE_NAME) " +
							"values('" + fileKey + "','" + DateUtil.getNowTime() + "')");
					JdbcUtil.blobUpdate(JdbcSupportDAO.getJdbcTemplate().getDataSource(), "dna_file_compare", "FILE_BLOB", "FILE_KEY='" + fileKey + "'", in);
				} catch (IOException e) {//io
					onlineLogService.error(threadId, "读取文件:dnaData" + DateUtil.getToday() + "发生io异常！" + e, LoginManager.getLogin().getUserId());
					logger.error("读取文件:dnaData" + DateUtil.getToday() + "发生io异常！", e);
				} catch (SQLException e) {
					onlineLogService.error(threadId, "将文件:dnaData" + DateUtil.getToday() + "写入dna_file_compare表时发生异常:" + e,	userId);
					logger.error("将文件:dnaData" + DateUtil.getToday() + "写入dna_file_compare表时发生异常", e);
				} finally {
					if (in != null)
						try {
							in.close();
						} catch (IOException e) {
							logger.error("关闭流失败！",e);
						}
				}
				FileUtil.deleteDirectory(downLoadXmlFolder);
			}
		}catch (Exception e){
			onlineLogService.error(threadId,"数据导出异常：" + e,userId);
			logger.error("DataDdlMonitorService.exportDdlMonitor:导出数据失败！",e);
		}
	}

	/**
	 * Lists tables that have large-object columns, with one query per database type. Each type
	 * checks different type names: DB2 and Oracle check CLOB and BLOB, MySQL checks TEXT, LONGBLOB
	 * and LONGTEXT, and SQL Server checks varbinary and text. The Oracle query reads
	 * user_tab_columns and ignores schema. The caller reads only the printed "=name}" form, so the
	 * differing column names do not matter.
	 */
	private List<Map<String, Object>> getTableName4Clob(DBType dbtype,
			String schema) {
		String sql = "";
		if (DBType.db2.equals(dbtype)) {
			sql = "select TABNAME FROM SYSCAT.COLUMNS  WHERE TABSCHEMA='"
					+ schema.toUpperCase()
					+ "' and TYPENAME in ('CLOB','BLOB')  order by TABNAME";
		} else if (DBType.mysql.equals(dbtype)) {
			sql = "select TABLE_NAME from information_schema.columns where TABLE_SCHEMA = '"
					+ schema.toLowerCase()
					+ "' and COLUMN_TYPE in ('TEXT','LONGBLOB','LONGTEXT') group by TABLE_NAME";
		} else if (DBType.oracle.equals(dbtype)) {
			sql = "select TABLE_NAME from user_tab_columns where DATA_TYPE in ('CLOB','BLOB') group by TABLE_NAME";
		} else if (DBType.sqlserver.equals(dbtype)) {
			sql = "select TABLE_NAME FROM INFORMATION_SCHEMA.COLUMNS  where  TABLE_CATALOG = '" + schema
					+ "' and DATA_TYPE in ('varbinary','text') group by TABLE_NAME";
		}
		List<Map<String, Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
		return list;
	}

	/**
	 * Writes the view element with a name attribute and a viewSelectSql child, the exact names
	 * that viewMonitor reads back.
	 */
	public void exportView(String viewName, Element root) {
		Map<String, String> viewSelectSql = JdbcSupportDAO.getViewSelectSql(viewName);
		if("view".equals(viewSelectSql.get("status"))){
			Element view = root.addElement("view");
			view.addAttribute("name", viewName);
			Element viewsql = view.addElement("viewSelectSql");
			viewsql.addText(viewSelectSql.get("viewSelectSql"));
		}
	}
	
	/**
	 * Writes one clob element for the table and one RECORD per row. Key columns become attributes
	 * of KEY. Columns whose type name contains BLOB, CLOB or TEXT become BLOB elements holding
	 * only an MD5 of the value. Every other column becomes a child element named after the column.
	 */
	public void exportTableDate(final String tableName, String filter,
			final Element root) {
		final Element tableColb = root.addElement("clob");
		tableColb.addAttribute("tableName", tableName);
		// sql
		String sql = "select * from " + tableName;
		// The filter is appended unchanged as a where clause; exportDdlMonitor always passes an
		// empty one.
		if (StringUtil.isNotBlank(filter)) {
			sql += " where " + filter;
		}
		final List<String> keys = dataOperationService.getTableKey(tableName);
		JdbcSupportDAO.getJdbcTemplate().query(sql, new ResultSetExtractor() {
			@Override
			public Object extractData(ResultSet rs) throws SQLException,
					DataAccessException {
				ResultSetMetaData md = rs.getMetaData();
				int count = md.getColumnCount();
				while (rs.next()) {
					Element element = tableColb.addElement("RECORD");
					Element keyElement = element.addElement("KEY");
					for (int i = 1; i <= count; i++) {
						String columnName = md.getColumnName(i);
						// Key columns are checked first, so a LOB column that is part of the key
						// is stored as its plain value in KEY and is not hashed.
						if (null != keys && keys.size() > 0
								&& keys.contains(columnName)) {
							keyElement.addAttribute(columnName,
									dataOperationService.objectToString(rs
											.getObject(columnName)));
						} else if (md.getColumnTypeName(i).toUpperCase().contains("BLOB")
								|| md.getColumnTypeName(i).toUpperCase().contains("CLOB")
								|| md.getColumnTypeName(i).toUpperCase().contains("TEXT")) {
							Element clobElement = element.addElement("BLOB");
							clobElement.addAttribute("NAME", columnName);
							clobElement.addAttribute("TYPE",md.getColumnTypeName(i).toUpperCase());
							// The hash call matches the one in executeSql, so stored and live
							// hashes are built the same way and can be compared as strings.
							String md5 = StringUtil.md5(dataOperationService.objectToString(
									rs.getObject(columnName), md.getColumnTypeName(i)), "UTF-8", true);
							clobElement.addCDATA(md5);
						} else {
							Element colElement = element.addElement(columnName);
							colElement.addCDATA(dataOperationService
									.objectToString(rs.getObject(columnName)));
						}
					}
				}
				return null;
			}
			
		});
	}

}
