/*
 * Copies table structure, row data and large-field data from one named database to another for a
 * comma-separated list of project ids. dnaDataSynchroniza reads each project's migration settings,
 * resolves cached JdbcTemplate and DatabaseInfo objects for both sides, and moves tables that have
 * BLOB or CLOB columns into the large-field list. getFilesBySouceInfor exports the source into one
 * dom4j document with structure, tableData and clob elements. dnaSynAllData then compares that
 * document with the target, runs the generated DDL, inserts rows whose keys the target lacks, and
 * updates or inserts large-field records. Every step reports to the online log under a single
 * thread id.
 */
package jes.ioc.s.dna;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.sql.DataSource;

import jes.dna.db.supervise.DataBaseSqlManage;
import jes.dna.db.supervise.RDataBase;
import jes.dna.model.Difference;
import jes.dna.model.DifferenceOfField;
import jes.dna.model.DifferenceOfTable;
import jes.dna.model.Field;
import jes.dna.model.Table;
import jes.dna.tools.ClassifyByTableName;
import jes.dna.tools.CompareTable;
import jes.dna.tools.DnaSynJdbcUtil;
import jes.dna.tools.XmlAnalyze;
import jes.ioc.dao.dna.DataMigrationMapper;
import jes.ioc.entity.dna.DataMigration;
import jes.ioc.entity.dna.TableIndex;
import jes.pub.runtime.DBType;
import jes.pub.runtime.JesDebugException;
import jes.subsystem.s.MuliDatasourceService;
import jes.subsystem.s.OnlineLogService;
import jes.tools.DatabaseInfo;
import jes.tools.EasyMap;
import jes.utils.DateUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;
import jes.utils.StringUtils;
import jes.utils.third.Base64;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Service;

@Service
public class DnaDataSynchronizationService {

	private static final Logger logger = Logger
			.getLogger(DataMigrationService.class);
	/**
	 * Helper that builds column-type queries and reads DatabaseInfo from a DataSource; it is
	 * shared by ckeckTableHasBlob and getDatabaseInfoByDbName.
	 */
	DnaSynJdbcUtil dnaSynJdbcUtil = new DnaSynJdbcUtil();
	/**
	 * Type name compared case-insensitively in objectToString and exactly, after upper-casing, in
	 * ckeckTableHasBlob.
	 */
	private final String BLOB = "BLOB";
	// 机器人数据同步标志
	private final String USER_ID = "robotDataSyn";

	@Autowired
	private DataMigrationMapper dataMigrationMapper;
	@Autowired
	private OnlineLogService onlineLogService;
	@Autowired
	private DatabaseService databaseService;
	@Autowired
	private MuliDatasourceService muliDatasourceService;

	/**
	 * Static, so every instance of the service shares these caches, keyed by database name.
	 * getTemplateByDbName fills the first and getDatabaseInfoByDbName fills the second.
	 */
	static Map<String,JdbcTemplate> dnaDataSynTemplate = new HashMap<String, JdbcTemplate>();
	static Map<String,DatabaseInfo> dnaDataSynDatabaseInfo = new HashMap<String, DatabaseInfo>();
	
	/**
	 * 步骤1：生成数据字典，差异表信息-机器人专用-机器人单个业务主线内多个工程数据同步
	 */
	
	public void dnaDataSynchroniza(String sourceDataName,String targetDataName, String projectIds) {

		// onlineLogService 的 id 标识 来源数据库+目标数据库+项目+时间点
		String synThreadMsg = sourceDataName+"_"+targetDataName+"_"+projectIds;
		
		// The thread id groups every online-log entry of one run. The date suffix separates
		// repeated runs that use the same source, target and projects.
		String threadId = synThreadMsg+"_"+DateUtil.getToday3();
		
		onlineLogService.insertOnlineLog(threadId, synThreadMsg + "开始获取需要项目对应的配置信息","robotDataSyn");

		// Each list is filled once per project id. Type "t" rows name tables whose structure is
		// exported, getMigTypeByD rows name tables whose rows are copied, and type "b" rows name
		// tables exported record by record with their large fields.
		List<DataMigration> tableList = new ArrayList<DataMigration>();
		List<DataMigration> dataList = new ArrayList<DataMigration>();
		List<DataMigration> tableClobList = new ArrayList<DataMigration>();

		// 拆分一个业务主线下的项目配置
		for (String projectId  : projectIds.split(",")) {
			// 根据项目id和迁移方式， 获取数据库数据
			tableList.addAll(dataMigrationMapper.selectByProjectId(projectId,"t"));
			// Entries here may still be moved into tableClobList by moveTableHasBlob once the
			// source connection is known.
			dataList.addAll(dataMigrationMapper.getMigTypeByD(projectId));
			tableClobList.addAll(dataMigrationMapper.selectByProjectId(projectId,"b"));
		}

		// 有一个列表里有数据，则进行数据同步
		if (null != tableList && tableList.size() != 0 || null != dataList
				&& dataList.size() != 0 || null != tableClobList && tableClobList.size() != 0) {
			// Templates come from the static cache, so a second run against the same database
			// names reuses the first run's JdbcTemplate.
			JdbcTemplate sourceTemplate = getTemplateByDbName(sourceDataName);
			DatabaseInfo sourceDbInfo = null;
			JdbcTemplate targetTemplate = getTemplateByDbName(targetDataName);
			DatabaseInfo targetDbInfo = null;
			try {
				// Both templates and both DataSources must exist before DatabaseInfo is read,
				// because getDatabaseInfoByDbName needs the DataSource on a cache miss.
				if (null == sourceTemplate || null == targetTemplate 
						|| null == sourceTemplate.getDataSource() 
						|| null == targetTemplate.getDataSource() ) {
					onlineLogService.insertOnlineLog(threadId, synThreadMsg + "来源或目标数据库链接异常","robotDataSyn");
					return;
				} else {
					// 获取来源和目标数据库链接
					sourceDbInfo = getDatabaseInfoByDbName(sourceDataName,sourceTemplate.getDataSource());;
					targetDbInfo = getDatabaseInfoByDbName(targetDataName,targetTemplate.getDataSource());;
					if ( null == sourceDbInfo || 
							null == targetDbInfo ) {
						onlineLogService.insertOnlineLog(threadId
								, synThreadMsg + "来源或目标数据库链接异常","robotDataSyn");
						return;
					}
					
				}
			} catch (Exception e) {
				onlineLogService.insertOnlineLog(threadId
						, synThreadMsg + "来源或目标数据库链接异常"+e,"robotDataSyn");
				return;
			}
			// 有字段是blob类型的表，移动到大字段同步处理
			moveTableHasBlob(dataList, tableClobList,
					sourceTemplate, sourceDbInfo);

			// The keys "tableList", "dataList" and "tableClobList" are read back by the same names
			// in getFilesBySouceInfor.
			Map<String, List<DataMigration>> dataMigrations = new HashMap<String, List<DataMigration>>();
			dataMigrations.put("tableList", tableList);
			dataMigrations.put("dataList", dataList);
			dataMigrations.put("tableClobList", tableClobList);

			onlineLogService.insertOnlineLog(threadId, synThreadMsg + "需要同步的配置信息为：表配置记录（" + tableList.size()
					+ "）条；数据配置记录（" + dataList.size() + "）条；大字段配置记录（" + tableClobList.size() + "）条","robotDataSyn");

			// 导出部分需要同步的表和数据
			onlineLogService.insertOnlineLog(threadId, synThreadMsg + "开始导出需要同步的表及数据","robotDataSyn");
			try {
				// Export and import share one try block, so a failure in either is logged once
				// under the thread id and the run ends.
				HashMap<String, Object> files = getFilesBySouceInfor(threadId,
						sourceTemplate,sourceDbInfo, dataMigrations, synThreadMsg);

				// 开始同步数据
				dnaSynAllData(threadId, targetTemplate,targetDbInfo, files, 
						sourceTemplate,sourceDbInfo);
			} catch (Exception e) {
				e.printStackTrace();
				onlineLogService.insertOnlineLog(threadId
						, synThreadMsg + "数据同步过程中出现异常"+e,"robotDataSyn");
			}
		} else {
			onlineLogService.insertOnlineLog(threadId, 
					synThreadMsg + "未找到对应项目配置的需要同步的表、数据信息","robotDataSyn");
		}
	}

	/**
	 * 从源表导出表和数据
	 * @param sourceTemplate 
	 * 
	 * @param dataMigrations
	 * @param synThreadMsg 
	 * @return
	 */
	private HashMap<String, Object> getFilesBySouceInfor(String threadId, 
			JdbcTemplate sourceTemplate,DatabaseInfo sourceDbInfo, 
				Map<String, List<DataMigration>> dataMigrations, String synThreadMsg ){
		
		// On success the map holds "document", the XML with every exported part, and
		// "listDocument"; on failure it is returned without entries.
		HashMap<String, Object> files = new HashMap<String, Object>();

		try {
			// 第一步：获取表结构
			onlineLogService.insertOnlineLog(threadId, synThreadMsg + "开始导出表结构","robotDataSyn");
			Set<String> tableSet = new HashSet<String>();
			// All three export phases append to this single root, which dnaSynAllData, dnaSynData
			// and dnaSynClob later read by element name.
			Document document = DocumentHelper.createDocument();
			List<Document> listDocument = new ArrayList<Document>();
			Element root = document.addElement("database");
			databaseService.xmlHeardInfo(sourceDbInfo, root, synThreadMsg);

			List<DataMigration> tableList = dataMigrations.get("tableList");
			List<DataMigration> dataList = dataMigrations.get("dataList");
			List<DataMigration> tableClobList = dataMigrations.get("tableClobList");

			// 导出表结构
			for (DataMigration dm : tableList) {
				// A set removes duplicate table names that several projects configure, so each
				// structure is exported once.
				tableSet.add(dm.getTableName().toUpperCase());
			}
			onlineLogService.insertOnlineLog(threadId, synThreadMsg + 
					"需要同步的表结构有（" + tableSet.size() + "）个","robotDataSyn");
			for (String ts : tableSet) {
				databaseService.notContaince(root, ts, sourceDbInfo, sourceTemplate);
			}
			onlineLogService.insertOnlineLog(threadId, synThreadMsg + "导出表结构完成","robotDataSyn");

			// 导出表数据
			for (DataMigration dm : dataList) {
				// The name is upper-cased in place on the shared DataMigration object before the
				// key lookup and the export use it.
				dm.setTableName(dm.getTableName().toUpperCase());
				//根据表名获得表的主键
				List<String>  pkList = getTableKey(dm.getTableName(), sourceTemplate,sourceDbInfo);
				if (pkList.size() == 0) {
					continue;
				}
				sqlScriptToXMl(dm.getTableName(), getData(dm.getTableName(),
						dm.getFilter(), pkList, sourceTemplate), root);
			}
			onlineLogService.insertOnlineLog(threadId, synThreadMsg + "导出表数据完成","robotDataSyn");

			// 导出大字段
			for (DataMigration dm : tableClobList) {
				// These tables are exported as RECORD elements with a KEY child, so dnaSynClob can
				// update or insert each row by its key values.
				dm.setTableName(dm.getTableName().toUpperCase());
				exportTableDate(dm.getTableName(), dm.getFilter(),
						root,sourceTemplate, sourceDbInfo);
			}

			onlineLogService.insertOnlineLog(threadId, synThreadMsg + "导出大字段完成","robotDataSyn");
			onlineLogService.insertOnlineLog(threadId, synThreadMsg + "导出数据完成","robotDataSyn");

			// Any exception above reaches the catch, which only logs, so a partial document is
			// never stored in the map.
			files.put("document", document);
			files.put("listDocument", listDocument);

		} catch (Exception e) {
			logger.error("导出数据失败！", e);
		}
		return files;
	}

	/**
	 * Reads every row matching the optional filter and returns one map per row. Each map holds the
	 * row's key string mapped to its comma-joined value literals, plus an "insert" entry with the
	 * statement template. For keys ID=7 and CODE=A the key string is "ID:7|CODE:A", which
	 * stringToMap later splits again.
	 */
	public List<Map<String, String>> getData(final String tableName,
			final String filter, final List<String>pkList, JdbcTemplate sourceTemplate) {


		String sql = "SELECT * FROM " + tableName;
		if (StringUtil.isNotBlank(filter)) {
			// The filter is appended as raw SQL text after "where".
			sql = sql + " where " + filter;
		}
		// Rows are matched on the target by key, so a table without a primary key cannot be
		// exported.
		if (pkList.size() == 0) {
			String msg = String.format("[%s]没有定义主键", tableName);
			logger.error(msg);
			throw new JesDebugException(msg);
		}
		
		return sourceTemplate.query(sql,
				new ResultSetExtractor<List<Map<String, String>>>() {

					@Override
					public List<Map<String, String>> extractData(
							ResultSet rs)
							throws SQLException, DataAccessException {

						// dataFromTable turns each column value into the literal text that goes
						// into the VALUES list, chosen from the JDBC type and the type name.
						ClassifyByTableName tableNameClassify = new ClassifyByTableName();
						// 大结果集
						List<Map<String, String>> tables = new ArrayList<Map<String, String>>();
						ResultSetMetaData md = rs.getMetaData();
						int colLen = md.getColumnCount();
						while (rs.next()) {
							// Built up as "COL:value|" for each key column, so the column names
							// from getTableKey must match the result-set column names exactly. If
							// none match, the string stays empty and the substring call below
							// throws StringIndexOutOfBoundsException.
							String pkString = "";
							// 存放主键值
							Map<String, String> m = new HashMap<String, String>();
							
							StringBuffer table = new StringBuffer();
							StringBuffer insert = new StringBuffer();
							// The ${values} placeholder is filled per row by
							// StringUtil.makeTruthString in dnaSynData with that row's joined
							// values.
							insert.append("INSERT INTO "+tableName.toLowerCase() + "(");
							StringBuffer fields = new StringBuffer();
							StringBuffer datas = new StringBuffer();

							for (int j = 0; j < colLen; j++) {
								// 获得字段的数据类型
								int columnType = md.getColumnType(j + 1); 
								String columnName = md.getColumnName(j + 1);
								// 获取主键值
								if (pkList.contains(columnName)) {
									pkString += columnName +":"+rs.getString(columnName) + "|";
								}
								
								fields.append(columnName
										+ ",");
								
								datas.append(tableNameClassify.dataFromTable(rs,columnType, 
										md.getColumnTypeName(j + 1),columnName)
										+ ",");
							}
							// The trailing comma is dropped from the field list, so "ID,NAME,"
							// becomes "INSERT INTO t(ID,NAME) VALUES (${values})".
							insert.append(fields.substring(0, fields.length() - 1)+ ") VALUES (${values})");
							table.append(datas
									.substring(0, datas.length() - 1));
							
							
							// The trailing "|" is dropped, so "ID:7|CODE:A|" becomes the key
							// "ID:7|CODE:A".
							m.put(pkString.substring(0, pkString.length()-1), table.toString());
							m.put("insert", insert.toString());
							tables.add(m);
						}
						return tables;
					}
				});

	}

	/**
	 * Writes one tableData element named after the lower-cased table. It holds a single insert
	 * child with the statement template, then one data child per row with pk and values
	 * attributes. Empty or null data writes nothing.
	 */
	public void sqlScriptToXMl(String tablename, List<Map<String, String>> data,
			Element rootWirte){
		if (null != data && data.size() != 0) {
			Element element = rootWirte.addElement("tableData");
			element.addAttribute("name", tablename.toLowerCase());
			// The insert element is added before any data element, so it is child 0 and the first
			// data element is child 1. dnaSynData relies on this order.
			Element insertElement = element.addElement("insert");
			
			// Every row carries the same template, so setting the text again per row leaves one
			// template. The "insert" entry is removed so that only the key-to-values entry is left
			// for the loop below.
			for (Map<String, String> m : data) {
				Iterator<Entry<String, String>> iter = m.entrySet().iterator();
				List<String> list = new ArrayList<>();
				while(iter.hasNext()) {
					Entry entry = iter.next();
						if ("insert".equals((String)entry.getKey())) { 
							String insert = (String) entry.getValue();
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
			// After the removal each map has one entry, so each row yields one data element.
			for (Map<String, String> m : data) {
				
				Iterator iter = m.entrySet().iterator();
				while (iter.hasNext()) {
					Entry<String, String> entry = (Entry<String, String>) iter
							.next();
					Element subElement = element.addElement("data");
					subElement.addAttribute("pk", entry.getKey());
					subElement.addAttribute("values", entry.getValue());
				}
			}
			return;
		} else {
			return;
		}
	}

	/**
	 * Writes a clob element for the table with one RECORD per source row. Key columns become
	 * attributes of a KEY child, BLOB and CLOB columns become BLOB children with NAME, TYPE and
	 * encoded CDATA text, and other columns become children named after the column.
	 */
	public void exportTableDate(final String tableName, String filter,
			final Element root , JdbcTemplate sourceTemplate, final DatabaseInfo sourceDbInfo) {
		// 当前表
		Element tableColb = root.addElement("clob");
		tableColb.addAttribute("tableName", tableName);

		/* 查询表中字段的数据 */
		String sql = "select * from " + tableName;
		if (StringUtil.isNotBlank(filter)) {
			sql = sql + " where " + filter;
		}
		// 查询源数据库中的主键
		final List<String> keys = getTableKey(tableName, sourceTemplate, sourceDbInfo);
		sourceTemplate.query(sql, new ResultSetExtractor() {
			@Override
			public Object extractData(ResultSet rs) throws SQLException,
					DataAccessException {

				// 获取字段的元数据
				ResultSetMetaData md = rs.getMetaData();
				// 获取字段的个数
				int count = md.getColumnCount();
				while (rs.next()) {
					Element element = tableColb.addElement("RECORD");
					Element keyElement = element.addElement("KEY");

					for (int i = 1; i <= count; i++) {
						// 取字段名
						String columnName = md.getColumnName(i);
						// 获得当前字段中的数据
						// 将主键保存到keyElement中
						if (null != keys && keys.size()>0
								&& keys.contains(columnName)){
							//将主键放到KEY元素中
							keyElement.addAttribute(columnName,
									objectToString(rs.getObject(columnName)));
							
						} else if (md.getColumnTypeName(i).toUpperCase()
								.contains("BLOB")||"CLOB"
								.contains(md
										.getColumnTypeName(i).toUpperCase())) {
							// 将字段创建为rc的子节点，并将字段的值存放到子节点中
							String columType= md
									.getColumnTypeName(i).toUpperCase();
							Element clobElement = element.addElement("BLOB");
							clobElement.addAttribute("NAME", columnName);
							clobElement.addAttribute("TYPE", columType);
							// The CDATA is Base64 for binary data and plain text for CLOB values.
							clobElement.addCDATA(objectToString(rs.getObject(columnName),
									columType,sourceDbInfo.getDbType()));
						} else {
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
	 * Reads primary-key column names from JDBC metadata, passing the table name lower-case for
	 * MySQL and upper-case otherwise. For types other than MySQL, DB2 and SQL Server the
	 * connection catalog and configured schema narrow the lookup. An SQLException is logged and
	 * gives an empty or partial list.
	 */
	private List<String> getTableKey(String tableName, JdbcTemplate sourceTemplate2, 
			DatabaseInfo sourceDbInfo) {
		List<String> keys = new ArrayList<String>();
		Connection cn = null;
		ResultSet rs = null;
		
		try {
			// The connection is taken straight from the DataSource, so it is closed in the finally
			// block rather than by JdbcTemplate.
			cn = sourceTemplate2.getDataSource().getConnection();	
			if (DBType.mysql.equals(sourceDbInfo.getDbType())) {
				rs = cn.getMetaData().getPrimaryKeys(null, null, tableName.toLowerCase());
			}else if(DBType.db2.equals(sourceDbInfo.getDbType()) || DBType.sqlserver.equals(sourceDbInfo.getDbType())) {
				rs = cn.getMetaData().getPrimaryKeys(null, null, tableName.toUpperCase());
			}else {
				rs = cn.getMetaData().getPrimaryKeys(cn.getCatalog(), sourceDbInfo.getSchema(), tableName.toUpperCase());					
			}
			while (rs.next()) {
				keys.add(rs.getString("COLUMN_NAME"));
			}	
		} catch (SQLException e) {
			logger.error("数据连接异常", e);
		}finally {
			

	        if(rs!=null)
				try {
					rs.close();
				} catch (SQLException e) {
					logger.error("关闭RS失败", e);
				}
	        if(cn!=null)
				try {
					cn.close();
				} catch (SQLException e) {
					logger.error("关闭CN失败", e);
				}
		}
		
		
		return keys;
	}
	/**
	 * Object转为String
	 * 
	 * @param obj
	 * @return
	 */
	private String objectToString(Object obj) {
		// A null object becomes the text "null".
		return String.valueOf(obj);
	}

	/**
	 * Encodes a large-field value for the XML. For a MySQL source the value is read as a byte
	 * array and Base64-encoded whatever the type name; otherwise a BLOB is Base64-encoded, a CLOB
	 * is read as text and anything else is cast to String.
	 */
	private String objectToString(Object obj, String type,
			DBType dbType) {
		if (DBType.mysql.equals(dbType)) {
			return BlobToString((byte[]) obj);
		}
		if (BLOB.equalsIgnoreCase(type)) {
			return BlobToString((java.sql.Blob) obj);
		} else if ("CLOB".equalsIgnoreCase(type)) {
			return ClobToString((java.sql.Clob) obj);
		} else {
			return (String) obj;
		}
	}
	
	private String BlobToString(Blob blob) {
		try {
			if (null == blob) {
				return "";
			}
			// Blob positions start at 1, and the length is cast to int, so the whole value is read
			// into one array.
			return BlobToString(blob.getBytes(1l, (int) blob.length()));
		} catch (SQLException e) {
			logger.error("转化失败", e);
			return "";
		}
	}

	private String ClobToString(Clob clob) {
		try {
			if (null == clob) {
				return "";
			}
			// Reads the whole CLOB as one string from position 1.
			return clob.getSubString(1l, (int) clob.length());
		} catch (SQLException e) {
			logger.error("转化失败", e);
			return "";
		}
	}

	/**
	 * A null or zero-length array gives the empty string, which getValueFromXml ignores on import.
	 */
	private String BlobToString(byte[] blob) {
		if (blob != null && blob.length > 0) {
			return Base64.encode(blob);
		}
		return "";
	}
	
	

	/**
	 * 步骤2：生成SQL脚本执行升级-机器人专用
	 */
	
	public void dnaSynAllData(final String threadId, JdbcTemplate targetTemplate,
			DatabaseInfo targetDbInfo, final HashMap<String, Object> dbDocuments,
			JdbcTemplate sourceTemplate, DatabaseInfo sourceDbInfo) {

		XmlAnalyze xmlAnalyze = new XmlAnalyze();
		//根据目标数据库类型拼建表SQL
		String createSql = getCreatSql(targetDbInfo.getDbType());
		// Probes for dna_file_compare; any exception from the probe is taken to mean the table is
		// absent and it is created with the DDL for the target type.
		String existSql = "select count(*) from dna_file_compare";
				

	      try {
	    	  targetTemplate.execute(existSql);
	      }
	      catch(Exception e)
	      {
	    	  targetTemplate.execute(createSql);
	     }
	      
		

		Document document = null;

		try {
			// When the export failed the map has no "document", so document is null here.
			document = (Document) dbDocuments.get("document");
		} catch (Exception e) {
			logger.warn("获取表数据差异文件失败", e);
		}

		//执行SQL语句-升级数据库
		onlineLogService.insertOnlineLog(threadId, 
				"开始向目标数据库同步表结构", USER_ID);
		
		/* 差异表 */
		//得到数据库的差异
		Difference difference = getDifference(document, targetTemplate,targetDbInfo, 
											sourceTemplate, sourceDbInfo);
		// Each map in this list describes one difference; its "differenceType" picks the branch
		// below and the other keys carry its arguments.
		List<Map<String, Object>> xmlDifferenceTables = differenceToList(difference);

		RDataBase rDataBase = DataBaseSqlManage.getRDataBase(targetDbInfo
				.getDbType());
		 
		// 根据差异生成SQL脚本（同步结构）
		for (Map<String, Object> map : xmlDifferenceTables) {

			String dfType = (String) map.get("differenceType");
			String tableName = (String) map.get("tableName");
			String columnName = (String) map.get("columnName");
			String indexName = (String) map.get("indexName");

			String key = (String) map.get("keyXml");
			String keyDB = (String) map.get("keySys");
			String typeInfo = (String) map.get("typeXml");
			String typeDB = (String) map.get("typeSys");
			String nullable = (String) map.get("nullableXml");
			String nullableDB = (String) map.get("nullableSys");
			String diffIndex = (String) map.get("diffIndex");

			String sql = null;

			if (dfType.equals("多出表")) {

				// The XML document supplies the full table definition, and rDataBase gives the
				// target dialect for the DDL.
				sql = xmlAnalyze.generalMoreTableSQL(tableName, document, null,
						targetDbInfo.getDbType(), rDataBase);

			} else if (dfType.equals("多出字段")) {

				sql = xmlAnalyze.generalMoreFieldSQL(tableName, columnName,
						typeInfo, nullable, document, null,
						targetDbInfo.getDbType(), rDataBase);

			} else if (dfType.equals("字段差异")) {

				// The target's current type and nullability (typeDB, nullableDB) are passed along
				// with the exported ones (typeInfo, nullable).
				sql = xmlAnalyze.generalModityFieldSQL(tableName, columnName,
						typeDB, nullableDB, typeInfo, nullable,
						targetDbInfo.getDbType(), rDataBase);

			} else if (dfType.equals("主键差异")) {

				sql = xmlAnalyze.generalModityKeySQL(tableName, key, keyDB);

			} else if (dfType.equals("缺少字段")) {

				sql = xmlAnalyze.generalDelFieldSQL(tableName, columnName);

			} else if (dfType.equals("缺少主键")) {

				sql = xmlAnalyze.generalDelKeySQL(tableName, key);

			} else if (dfType.equals("缺少表")) {
				// 同步结构时，不新增目标库不存在的表
				continue;

			} else if (dfType.equals("缺少索引")) {
				sql = xmlAnalyze.generalCreateIndexSQL(tableName, indexName,
						diffIndex);
			} else if (dfType.equals("多出索引")) {
				sql = xmlAnalyze.generalCreateMoreIndexSQL(tableName, indexName,
						diffIndex);
			}

			// 执行sql
			try {
				// A generated script may contain several statements joined by ";". They run one by
				// one, and the first failure skips the rest of that difference's statements, is
				// logged, and moves on to the next difference. A type that matches no branch
				// leaves sql null, and the exception from split lands in the same catch.
				for (String sqls : sql.split(";")) {
					targetTemplate.execute(sqls);
				}
			} catch (Exception e) {
				logger.error("executeSql(sql) sql执行异常", e);
				onlineLogService.insertOnlineLog(threadId, 
						"executeSql(sql) sql执行异常 : " + e, USER_ID);
			}
		}

		onlineLogService.insertOnlineLog(threadId, "表结构同步完成", USER_ID);

		onlineLogService.insertOnlineLog(threadId, "开始同步表数据", USER_ID);
		// Runs after the structure phase, so tables the DDL just created can receive rows.
		dnaSynData(document, threadId, targetTemplate,targetDbInfo);
		onlineLogService.insertOnlineLog(threadId, "表数据同步完成", USER_ID);

		onlineLogService.insertOnlineLog(threadId, "大字段同步开始", USER_ID);
		dnaSynClob(document, threadId, targetTemplate,targetDbInfo);
		onlineLogService.insertOnlineLog(threadId, "大字段同步完成", USER_ID);
		onlineLogService.insertFinishFlag(threadId, USER_ID);
	}
	/**
	 * Builds the DDL for the bookkeeping table dna_file_compare in the target dialect; an unlisted
	 * type gives null.
	 */
	private String getCreatSql(DBType dbtype) {
		if (DBType.db2.equals(dbtype)) {
			return "CREATE TABLE DNA_FILE_COMPARE (FILE_KEY VARCHAR(20) NOT NULL,FILE_NAME VARCHAR(50),FILE_BLOB BLOB(104857600),PRIMARY KEY (FILE_KEY))";
		} else if (DBType.mysql.equals(dbtype)) {
			return "CREATE TABLE dna_file_compare (FILE_KEY VARCHAR(20) NOT NULL,FILE_NAME VARCHAR(50),FILE_BLOB LONGBLOB,PRIMARY KEY (FILE_KEY))";
		} else if (DBType.oracle.equals(dbtype)) {
			return "CREATE TABLE DNA_FILE_COMPARE (FILE_KEY VARCHAR2(20) NOT NULL,FILE_NAME VARCHAR2(50),FILE_BLOB BLOB,PRIMARY KEY (FILE_KEY))";
		} else if (DBType.sqlserver.equals(dbtype)) {
			return "CREATE TABLE dna_file_compare (FILE_KEY VARCHAR(20) NOT NULL,FILE_NAME VARCHAR(50),FILE_BLOB VARBINARY(max),PRIMARY KEY (FILE_KEY))";
		}
		return null;
	}

	/**
	 * Compares the target's table names, queried with the configured schema, with the tables
	 * described in the exported XML. CompareTable also gets the target template so it can read
	 * target details while building the Difference.
	 */
	public Difference getDifference(Document document, JdbcTemplate targetTemplate,
			DatabaseInfo targetDbInfo, JdbcTemplate sourceTemplate, DatabaseInfo sourceDbInfo) {
		XmlAnalyze xmlAnalyze = new XmlAnalyze();
		List<Table> xmlTable = null;
		List<String> sysTable = new ArrayList<String>();
		// 获取系统表和索引
		sysTable = targetTemplate.queryForList(JdbcUtil.getTablesSql(
				targetDbInfo.getDbType(), targetDbInfo.getSchema(), ""),String.class);
		
		// 表结构差异
		Difference difference = new Difference();
		CompareTable compare = new CompareTable();
		// The source database type is read from the header written by xmlHeardInfo during export.
		String xmlDBType = xmlAnalyze.getXMlDBtype(document);// 获得数据库类型
		xmlTable = xmlAnalyze.getXMLTable(document);// 获得表
		
		difference = compare.compareWithTables(sysTable, xmlTable, xmlDBType,
				difference, targetTemplate, targetDbInfo);
		return difference;
	}

	/**
	 * 将表结构、字段(包括主键、类型、长度、非空)、索引比较后差异存入list集合
	 * 
	 * @param difference
	 * @return
	 */
	public List<Map<String, Object>> differenceToList(Difference difference) {

		List<Map<String, Object>> tables = new ArrayList<Map<String, Object>>();
		if (difference != null) {

			// 获得所有的差异字段
			List<DifferenceOfTable> differenceOfTables = difference
					.getDifferenceOfTable();

			// 整理 多出表
			for (Table t : difference.getMoreTables2()) {
				Map<String, Object> mp = new HashMap<String, Object>();
				mp.put("tableName", t.getName().toLowerCase());
				mp.put("differenceType", "多出表");
				tables.add(mp);
				// Each index of a table missing from the target is listed as its own entry, so it
				// is created after the table itself.
				Map<String, TableIndex> index = t.getIndex();
				if (index.size() != 0 && !index.equals("")) {
					for (Entry<String, TableIndex> i : index.entrySet()) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("tableName", t.getName().toLowerCase());
						map.put("indexName", i.getKey());
						map.put("differenceType", "多出索引");
						// The text has the form "UNIQUE:(A,B)" or "NONUNIQUE:(A,B)". For columns A
						// and B the loop builds "UNIQUE:(A,B," and the substring swaps the last
						// comma for ")".
						String s = i.getValue().isUnique() ? "UNIQUE" : "NONUNIQUE";
						s += ":(";
						for (Entry<Integer, String> e : i.getValue()
								.getColumnMap().entrySet()) {
							s += e.getValue() + ",";
						}
						map.put("diffIndex", s.substring(0, s.length() - 1)
								+ ")");
						tables.add(map);
					}
				}
			}

			for (DifferenceOfTable dft : differenceOfTables) {

				// 主键是否有差异？
				if (!dft.isKeyEquals()) {
					Map<String, Object> mp = new HashMap<String, Object>();
					// The keyXml and keySys entries are written only when that side has a key, so
					// either can be null when generalModityKeySQL receives it.
					mp.put("tableName", dft.getTable2().getName());
					if (null != dft.getKey2())
						mp.put("keyXml", dft.getKey2().getName() + ":"+ dft.getKey2().getFields());
					if (null != dft.getKey1())
						mp.put("keySys", dft.getKey1().getName() + ":"+ dft.getKey1().getFields());
					mp.put("differenceType", "主键差异");
					tables.add(mp);
				}

				// 是否有多余字段？
				for (Field f : dft.getMoreFieldsOfTable2()) {
					Map<String, Object> mp = new HashMap<String, Object>();
					mp.put("tableName", dft.getTable2().getName());
					mp.put("columnName", f.getColumnName());
					mp.put("differenceType", "多出字段");
					tables.add(mp);
				}

				// 获得字段之间的属性差异
				for (DifferenceOfField f : dft.getDifferenceOfFields()) {
					Map<String, Object> mp = getDifferenceOfField(dft, f);
					tables.add(mp);
				}

				// 获得索引差异
				for (Entry<String, TableIndex> i : dft.getIndexdiff().entrySet()) {
					Map<String, Object> mp = getDiffIndex(dft, i);
					tables.add(mp);
				}
			}
		}

		return tables;
	}

	
	
	/**
	 * 同步表数据
	 * 
	 * @param document
	 */
	public void dnaSynData(Document document, String threadId,
			JdbcTemplate targetTemplate,DatabaseInfo targetDbInfo) {

		List<String> sqls = new ArrayList<String>();
		// 执行次数记录
		int rowCount = 0;
		// 批次记录
		int batchCount = 1;

		Element root = document.getRootElement();
		String oldTableName = "";
		for (Iterator iterator = root.elementIterator("tableData"); iterator
				.hasNext();) {

			Element table = (Element) iterator.next();
			Map<String, String> map = new HashMap<String, String>();
			String tableName = table.attributeValue("name");
			
			// The case used for the existence check follows how each database stores names:
			// lower-case for MySQL, upper-case for the others.
			if (DBType.mysql.equals(targetDbInfo.getDbType())) {
				tableName = tableName.toLowerCase();
			} else {
				tableName = tableName.toUpperCase();
			}
		
			// 同步数据时校验表
			String existTableSql = getExistTableSql(targetDbInfo.getDbType(),
					tableName);

			// getExistTableSql returns null for unsupported database types, so only DB2, MySQL,
			// Oracle and SQL Server targets can pass this check.
			int exist = targetTemplate.queryForObject(
					existTableSql, Integer.class);
			if (exist == 0) {
				logger.error("同步数据时表不存在不能进行新增");
				onlineLogService.insertOnlineLog(threadId, 
						"同步数据时【" + tableName + "】表不存在不能进行新增", USER_ID);
				continue;
			}

			// 插入语句
			String insert = "";
			// 将检索到的insert的内容取出
			String newInsert = "";
			

			// 取出insert语句模板
			for (Iterator itt = table.elementIterator("insert"); itt.hasNext();) {

				Element insertStr = (Element) itt.next();
				insert = insertStr.getText();

			}
			onlineLogService.insertOnlineLog(threadId, 
					"开始同步表【" + tableName + "】的数据", USER_ID);

			// 主键数据全部检索出来，然后显示在map中
			Element first = table.elements().get(1);

			String tablePk = first.attributeValue("pk");
			map = stringToMap(tablePk);
			Set<String> keySet = map.keySet();

			// 从目标表中检索主键的数据
			Set<String> keyValues = new HashSet<String>(); 
			List<Map<String, Object>> pkList = targetTemplate.queryForList("select "
					+ StringUtils.join(keySet, ",") + " from " + tableName);
			// 将包含主键数据的列表放到Set集合中
			for (Map<String, Object> pkValue : pkList) {
				keyValues.add(StringUtils.join(pkValue.values(), "\t")
						.toUpperCase());
			}

			for (Iterator it = table.elementIterator("data"); it.hasNext();) {
				Element data = (Element) it.next();

				String pkStr = data.attributeValue("pk");
				if (keyValues.contains(StringUtils.join(stringToMap(pkStr)
						.values(), "\t").toUpperCase())) {
					// Rows already on the target are left untouched; this phase never updates
					// them.
					continue;
				}

				// 插入值
				String insertValues = data.attributeValue("values");

				newInsert = StringUtil.makeTruthString(insert,
						new EasyMap().putValue("values", insertValues));

				sqls.add(newInsert);

				// 执行次数 > 5000或执行对象为新的表时进行批处理
				if (++rowCount > 5000 || !tableName.equals(oldTableName)) {
					onlineLogService.insertOnlineLog(threadId, 
							"开始批量处理第【" + batchCount + "】批数据", USER_ID);
					targetTemplate.batchUpdate(sqls.toArray(new String[] {}));
					onlineLogService.insertOnlineLog(threadId, 
							"第【" + batchCount + "】批数据同步完成", USER_ID);

					// 处理完成后，对记录进行初始化
					sqls = new ArrayList<String>();
					batchCount++;
					rowCount = 0;
					oldTableName = tableName;
				}

			}
			// Set even when every row of the table was skipped, so the next table still counts as
			// a change.
			oldTableName = tableName;

		}

		// Sends what is left after the last flush. If nothing is pending, no final batch or
		// completion entry is logged.
		if (rowCount > 0) {
			
			
			onlineLogService.insertOnlineLog(threadId, 
					"开始批量处理第【" + batchCount + "】批数据", USER_ID);
			
			targetTemplate.batchUpdate(sqls.toArray(new String[] {}));
			onlineLogService.insertOnlineLog(threadId, 
					"所有表数据同步完毕", USER_ID);
		}

	}
	
	/**
	 * 同步大字段数据
	 * 
	 * @param document
	 */
	public void dnaSynClob(Document document, String threadId,
			JdbcTemplate targetTemplate,DatabaseInfo targetDbInfo) {

		String tableName = "";
		Element root = document.getRootElement();
		for (Iterator iterator = root.elementIterator("clob"); iterator
				.hasNext();) {

			Element table = (Element) iterator.next();
			tableName = table.attributeValue("tableName");
			onlineLogService.insertOnlineLog(threadId, 
					"开始同步表【" + tableName + "】的大字段", USER_ID);

			// The children of a clob element are the RECORD elements written by exportTableDate.
			List<Element> fieldValueElements = table.elements();
			for (Element fieldValueElement : fieldValueElements) {
				List<Map<String, String>> blobMaps = new ArrayList<Map<String, String>>();
				Element keyElement = fieldValueElement.element("KEY");
				List<Element> blobElements = fieldValueElement.elements("BLOB");
				for (Element blobElement : blobElements) {
					Map<String, String> map = getValueFromXml(blobElement);
					// Each map then holds NAME, TYPE and VALUE for one large column, in the form
					// JdbcUtil.blobUpdate receives it.
					map.put("VALUE", blobElement.getText());
					blobMaps.add(map);
				}
				executeClobSql(tableName, getValueFromXml(keyElement),
						getFieldValueFromXml(fieldValueElement), blobMaps,
						threadId,targetTemplate,targetDbInfo);
			}
			onlineLogService.insertOnlineLog(threadId, 
					"表【" + tableName + "】的大字段同步完成", USER_ID);

		}

	}

	/**
	 * Field2 is the exported source definition and goes under the "Xml" keys; field1 is the
	 * target's definition and goes under the "Sys" keys. BLOB and CLOB types carry no size suffix,
	 * while other types get the size and scale text from RDataBase.getNumber.
	 */
	public Map<String, Object> getDifferenceOfField(DifferenceOfTable dft,
			DifferenceOfField f) {
		Map<String, Object> mp = new HashMap<String, Object>();

		Field f1 = f.getField1();
		Field f2 = f.getField2();

		mp.put("tableName", dft.getTable2().getName());
		mp.put("columnName", f2.getColumnName());

		String typeName2 = f2.getTypeName();
		if (typeName2.equals("BLOB") || typeName2.equals("CLOB")) {
			mp.put("typeXml", typeName2);
		} else {
			mp.put("typeXml", typeName2
					+ RDataBase.getNumber(f2.getSize(), f2.getScale(),
							f2.getTypeName()));
		}

		mp.put("nullableXml", f2.getNullable() + "");

		String typeName1 = f1.getTypeName();
		if (typeName1.equals("CLOB") || typeName1.equals("BLOB")) {
			mp.put("typeSys", typeName1);
		} else {
			mp.put("typeSys", typeName1
					+ RDataBase.getNumber(f1.getSize(), f1.getScale(),
							f1.getTypeName()));
		}

		mp.put("nullableSys", f1.getNullable() + "");

		mp.put("differenceType", "字段差异");

		return mp;
	}

	/**
	 * Builds a "缺少索引" entry whose diffIndex text has the same "UNIQUE:(A,B)" form as the
	 * extra-table indexes in differenceToList.
	 */
	private Map<String, Object> getDiffIndex(DifferenceOfTable dft,
			Entry<String, TableIndex> i) {
		Map<String, Object> mp = new HashMap<String, Object>();

		mp.put("tableName", dft.getTable2().getName());
		mp.put("indexName", i.getKey());
		mp.put("differenceType", "缺少索引");
		String s = i.getValue().isUnique() ? "UNIQUE" : "NONUNIQUE";
		s += ":(";
		for (Entry<Integer, String> e : i.getValue().getColumnMap().entrySet()) {
			s += e.getValue() + ",";
		}
		mp.put("diffIndex", s.substring(0, s.length() - 1) + ")");

		return mp;
	}

	/**
	 * Returns a COUNT(*) query against the catalog of each supported database. The name is
	 * compared exactly, so callers must pass it in the case the catalog stores; other types give
	 * null.
	 */
	private String getExistTableSql(DBType dbtype, String tableName) {
		if (DBType.db2.equals(dbtype)) {
			return "select COUNT(*) as e from syscat.tables where tabname='"
					+ tableName + "'";
		} else if (DBType.mysql.equals(dbtype)) {
			return "SELECT COUNT(*) as e FROM information_schema.TABLES WHERE table_name ='"
					+ tableName + "'";
		} else if (DBType.oracle.equals(dbtype)) {
			return "SELECT COUNT(*) as e FROM user_tables WHERE table_name = '"
					+ tableName + "'";
		} else if (DBType.sqlserver.equals(dbtype)) {
			// 如果type为U代表查询用户表，S代表系统表
			return "select COUNT(*) as e from sysobjects where  name= '"
					+ tableName + "'" + " and type = 'U'";
		}
		return null;
	}

	

	/**
	 * Turns "ID:7|CODE:A" into {ID=7, CODE=A}. Each part is split at its first colon only, so a
	 * value may contain ":". A part without a colon throws; the exception is logged and the
	 * entries parsed so far are returned.
	 */
	private Map<String, String> stringToMap(String pkStr) {
		Map<String, String> pkMap = new HashMap<String, String>();
		try {

			String[] str1 = pkStr.split("\\|");
			for (String s : str1) {
				String[] str2 = s.split(":", 2);
				pkMap.put(str2[0], str2[1]);
			}
		} catch (Exception e) {
			logger.error(pkStr + "此字符串含有敏感分隔符！", e);
		}
		return pkMap;
	}

	/**
	 * Copies attributes into a map, leaving out the "null" text and empty values written for SQL
	 * nulls and empty large fields.
	 */
	private Map<String, String> getValueFromXml(Element keyElement) {
		Map<String, String> map = new HashMap<String, String>();
		List<Attribute> strElements = keyElement.attributes();
		for (Attribute strElement : strElements) {
			String value = strElement.getValue();
			if (!"null".equalsIgnoreCase(value) && !"".equals(value)) {
				map.put(strElement.getName(), value);
			}
		}
		return map;
	}

	/**
	 * Collects the plain column children of a RECORD, leaving out the KEY and BLOB children and
	 * null or empty values.
	 */
	private Map<String, String> getFieldValueFromXml(Element element) {
		Map<String, String> map = new HashMap<String, String>();
		List<Element> colElements = element.elements();
		for (Element colElement : colElements) {
			if (colElement.getName().equals("BLOB")
					|| colElement.getName().equals("KEY")) {
				continue;
			}
			String value = colElement.getText();
			if (!"null".equalsIgnoreCase(value) && !"".equals(value)) {
				map.put(colElement.getName(), value);
			}
		}
		return map;
	}

	/**
	 * Updates the target row when a row with the same key values exists, or inserts key and plain
	 * columns when none does, then writes each large column separately. A failed lookup leaves
	 * queryList null, so the insert branch is taken.
	 */
	private void executeClobSql(String tableName, Map<String, String> keyMap,
			Map<String, String> fieldMap, List<Map<String, String>> blobMaps,
			String threadId, JdbcTemplate targetTemplate, DatabaseInfo targetDbInfo) {

		List<Map<String, Object>> queryList = null;

		try {
			queryList = targetTemplate.queryForList(
					getKeySql(tableName, keyMap));
		} catch (Exception e) {
			logger.error(keyMap.toString() + "查询失败", e);
		}

		if (null != queryList && queryList.size() > 0) {
			// key存在进行更新操作
			String updateSql = null;
			try {
				updateSql = getUpdateSql(tableName, keyMap, fieldMap);
				if (StringUtil.isNotBlank(updateSql)) {
					targetTemplate.execute(updateSql);
				}
			} catch (Exception e) {
				logger.error(keyMap.toString() + "更新失败", e);
			}

		} else {
			// key不存在，进行添加操作
			String insertSql = null;
			try {
				insertSql = getInsertSql(tableName, keyMap, fieldMap);
				if (StringUtil.isNotBlank(insertSql)) {
					targetTemplate.execute(insertSql);
				}

			} catch (Exception e) {
				logger.error(keyMap.toString() + "添加失败", e);
			}
		}

		// blob字段更新操作
		for (Map<String, String> blobMap : blobMaps) {
			JdbcUtil.blobUpdate(targetDbInfo, targetTemplate.getDataSource(), tableName,
					mapToConditionString(keyMap), blobMap);
		}

	}

	/**
	 * Returns null when there are no plain columns to set, so executeClobSql skips the update and
	 * only large values are written.
	 */
	private String getUpdateSql(String tableName, Map<String, String> keyMap,
			Map<String, String> fieldMap) {
		StringBuffer sql = new StringBuffer();
		sql.append("update ");
		sql.append(tableName.toLowerCase());
		sql.append(" set ");
		String setSql = mapToUpdateString(fieldMap);
		sql.append(setSql);
		sql.append(" where ");
		sql.append(mapToConditionString(keyMap));

		return StringUtil.isBlank(setSql) ? null : sql.toString();
	}

	private String getKeySql(String tableName, Map<String, String> keyMap) {
		StringBuffer sql = new StringBuffer();
		sql.append("select * from ");
		sql.append(tableName.toLowerCase());
		sql.append(" where ");
		sql.append(mapToConditionString(keyMap));
		return sql.toString();
	}

	private String getInsertSql(String tableName, Map<String, String> keyMap,
			Map<String, String> fieldMap) {
		StringBuffer sql = new StringBuffer();
		sql.append("insert into ");
		sql.append(tableName.toLowerCase()+"(");
		sql.append(mapToInsertString(keyMap, fieldMap));
		sql.append(")");
		return sql.toString();
	}

	/**
	 * Gives "A = '1',B = 'x'" with single quotes doubled inside values; substring(1) drops the
	 * leading comma. An empty map gives null.
	 */
	private String mapToUpdateString(Map<String, String> fieldMap) {
		StringBuffer sql = new StringBuffer();
		for (Map.Entry<String, String> entry : fieldMap.entrySet()) {
			sql.append("," + entry.getKey());
			sql.append(" = '");
			sql.append(entry.getValue().replaceAll("'", "''") + "'");
		}
		return StringUtil.isBlank(sql.toString()) ? null : sql.substring(1);
	}

	/**
	 * Returns the column list and values without the outer parentheses, for example "ID,NAME)
	 * values ('7','x'"; getInsertSql adds "(" before and ")" after. Key columns come first, then
	 * plain columns.
	 */
	private String mapToInsertString(Map<String, String> keyMap,
			Map<String, String> fieldMap) {
		StringBuffer field = new StringBuffer();
		StringBuffer fieldValue = new StringBuffer();
		for (Map.Entry<String, String> entry : keyMap.entrySet()) {
			field.append("," + entry.getKey());
			fieldValue.append(",'" + entry.getValue().replaceAll("'", "''") + "'");
		}
		for (Map.Entry<String, String> entry : fieldMap.entrySet()) {
			field.append("," + entry.getKey());
			fieldValue.append(",'" + entry.getValue().replaceAll("'", "''")
					+ "'");
		}

		return field.substring(1) + ") values (" + fieldValue.substring(1);
	}

	/**
	 * Joins conditions with " and "; substring(5) drops the leading " and ", which is five
	 * characters. {ID=7, CODE=A} gives "ID = '7' and CODE = 'A'", in map order.
	 */
	private String mapToConditionString(Map<String, String> keyMap) {
		StringBuffer sql = new StringBuffer();
		for (Map.Entry<String, String> entry : keyMap.entrySet()) {
			sql.append(" and ");
			sql.append(entry.getKey());
			sql.append(" = '");
			sql.append(entry.getValue().replaceAll("'", "''") + "'");
		}
		return sql.substring(5);
	}

	/**
	 * 移动有blob字段的表
	 * 
	 * @param dataList
	 * @param clobDataList
	 * @param sourceTemplate 
	 * @param sourceDbInfo 
	 */
	private void moveTableHasBlob(List<DataMigration> dataList,
			List<DataMigration> clobDataList,
			JdbcTemplate sourceTemplate, DatabaseInfo sourceDbInfo) {
		if (null != dataList && dataList.size() > 0) {
			if (null == clobDataList) {
				clobDataList = new ArrayList<DataMigration>();
			}

			DataMigration clobData = null;
			for (int i = 0; i < dataList.size(); i++) {
				if (ckeckTableHasBlob(dataList.get(i).getTableName(),sourceTemplate, sourceDbInfo)) {
					clobData = dataList.get(i);
					clobDataList.add(clobData);
					dataList.remove(i);
					i--;
				}
			}
		}
	}

	/**
	 * Returns true on the first column whose DATA_TYPE, upper-cased, is BLOB or CLOB. If the
	 * helper returns no query for the database type, the table is treated as having none.
	 */
	private Boolean ckeckTableHasBlob(String tableName,
			JdbcTemplate sourceTemplate, DatabaseInfo sourceDbInfo) {
		// 获取表字段类型的sql
		String viewColumnTypeSql = dnaSynJdbcUtil.getViewColumnTypeSql(
				tableName, sourceDbInfo.getDbType(),
				sourceDbInfo.getSchema());
		if (StringUtils.isNotBlank(viewColumnTypeSql)) {
			List<Map<String, Object>> columnTypes = sourceTemplate
					.queryForList(viewColumnTypeSql);
			for (Map<String, Object> columnType : columnTypes) {
				String dataType = ((String)columnType.get(
						"DATA_TYPE")).toUpperCase();
				if (BLOB.equals(dataType)
						|| "CLOB".equals(dataType)) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Reuses a cached template only when it and its DataSource are non-null. Otherwise it asks
	 * MuliDatasourceService again and caches the answer, even a null one, which the next call then
	 * looks up again.
	 */
	public JdbcTemplate getTemplateByDbName(String dbName) {
		JdbcTemplate jdbcTemplate = null;
		if (dnaDataSynTemplate.containsKey(dbName) &&
				null != dnaDataSynTemplate.get(dbName) && 
				null != dnaDataSynTemplate.get(dbName).getDataSource()) {
			jdbcTemplate = dnaDataSynTemplate.get(dbName);
		} else {
			jdbcTemplate = muliDatasourceService.getJdbcTemplate(dbName);
			dnaDataSynTemplate.put(dbName, jdbcTemplate);
		}
		return jdbcTemplate;
	}
	
	/**
	 * Caches DatabaseInfo by database name; the DataSource is read only on a cache miss, so a
	 * later call with a different DataSource under the same name gets the cached info.
	 */
	private DatabaseInfo getDatabaseInfoByDbName(
			String dbName,DataSource dataSource) {
		DatabaseInfo databaseInfo = null;
		if (dnaDataSynDatabaseInfo.containsKey(
				dbName) && 
				null != dnaDataSynDatabaseInfo.get(
						dbName)) {
			databaseInfo = dnaDataSynDatabaseInfo.get(dbName);
		} else {
			databaseInfo = 
					dnaSynJdbcUtil.getDatabaseInfoByDataSource(dataSource);
					dnaDataSynDatabaseInfo.put(dbName,
						dnaSynJdbcUtil.getDatabaseInfoByDataSource(dataSource));
		}
		return databaseInfo;
	}
}
