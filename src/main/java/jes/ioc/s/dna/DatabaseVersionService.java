/*
 * Builds versioned snapshots of database metadata. For a chosen data source it reads each table's
 * comment, columns, primary keys and indexes through JDBC metadata and stores them under one
 * version id in dna_table_version, dna_table_info, dna_field_info, dna_table_index and
 * dna_index_field. getDbTableInfo runs a full scan, either of an external source opened from an
 * SsDataSource record or of the local database limited to the configured layer prefixes;
 * updateDbTableInfo rescans a single local table. The get* metadata readers take a Connection
 * owned by the caller and close only their own ResultSets, and the batch* helpers pass the
 * resulting lists to MybatisBatchDAO.
 */
package jes.ioc.s.dna;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import jes.ioc.dao.dna.DnaFieldInfoMapper;
import jes.ioc.dao.dna.DnaIndexFieldMapper;
import jes.ioc.dao.dna.DnaTableIndexMapper;
import jes.ioc.dao.dna.DnaTableInfoMapper;
import jes.ioc.dao.dna.DnaTableVersionMapper;
import jes.ioc.dao.dna.SsDataSourceMapper;
import jes.ioc.entity.dna.DnaFieldInfoWithBLOBs;
import jes.ioc.entity.dna.DnaIndexField;
import jes.ioc.entity.dna.DnaTableIndexKey;
import jes.ioc.entity.dna.DnaTableInfoWithBLOBs;
import jes.ioc.entity.dna.DnaTableVersion;
import jes.ioc.entity.dna.SsDataSource;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.DBType;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.LoginManager;
import jes.pub.runtime.dao.BatchHandler;
import jes.pub.runtime.dao.MybatisBatchDAO;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.DatabaseInfo;
import jes.tools.EasyMap;
import jes.utils.DateUtil;
import jes.utils.EncryptUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

import oracle.jdbc.OracleConnection;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class DatabaseVersionService {

	private final static Logger logger = Logger.getLogger(DatabaseVersionService.class);

	/**
	 * Resolved once, when the class loads; LOCAL is the data source id that getDbTableInfo stores
	 * for a local scan and later compares against to tell local from external ids.
	 */
	private static DBType dbType = JdbcSupportDAO.getDbType();
	private static final String LOCAL = "local_" + dbType;

	@Autowired
	private JesDatabaseService jesDatabaseService;
	@Autowired
	private SsDataSourceMapper ssDataSourceMapper;
	@Autowired
	private DataSourceService dataSourceService;
	@Autowired
	private DnaTableVersionMapper dnaTableVersionMapper;
	@Autowired
	private DnaTableInfoMapper dnaTableInfoMapper;
	@Autowired
	private DnaFieldInfoMapper dnaFieldInfoMapper;
	@Autowired
	private DnaTableIndexMapper dnaTableIndexMapper;
	@Autowired
	private DnaIndexFieldMapper dnaIndexFieldMapper;

	@Autowired
	private MybatisBatchDAO batchDAO;

	/**
	 * 获取数据源列表
	 */
	public List<Map<String, Object>> getDataSourceList() {
		// Returns every row of jes_datasource as a map from column name to value.
		String sql = "select * from jes_datasource";
		return JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
	}

	public Object getDbTableInfo(String dataSourceId) {
		Connection cn = null;
		Statement st = null;
		ResultSet rs = null;
		// Table names starting with these prefixes (defaults "bdm" and "pdm") select the layer,
		// and in a local scan they are the only tables read.
		String basePrefix = JesConfig.getConfigValue("DAMP.BASE_TABLE_PREFIX", "bdm");
		String summaryPrefix = JesConfig.getConfigValue("DAMP.SUMMARY_TABLE_PREFIX", "pdm");
		List<DnaTableIndexKey> tableIndexs=null;
		List<DnaIndexField> indexFields=null;
		List<DnaFieldInfoWithBLOBs> fieldInfos=null;
		String schema = "";
		List<Map<String, Object>> tableNames = new ArrayList<Map<String, Object>>();
		String[] dataSourceIds = dataSourceId.split("_");
		List<DnaTableInfoWithBLOBs> tableInfos = new ArrayList<DnaTableInfoWithBLOBs>();
		DnaTableVersion version=new DnaTableVersion();
		try {
			
			// The next version id is normalised so that its string form matches the stored Double,
			// e.g. "3" becomes "3.0", which both the deletes and the inserted rows then use.
			String versionId=dataSourceService.getNextVersion().getVersionId().toString();
			if(versionId.indexOf(".")==-1){
				versionId=versionId+".0";
			}
			
			version.setStartTime(DateUtil.getToday());
			version.setVersionId(Double.parseDouble(versionId));
			// Clears any rows already stored under this version id, so running the scan again for
			// the same version does not duplicate table, field or index rows.
			JdbcSupportDAO.getJdbcTemplate().update("delete from dna_table_version where version_id = ? ",
					new Object[] { versionId });
			JdbcSupportDAO.getJdbcTemplate().update("delete from dna_table_info where version_id = ? ",
					new Object[] { versionId });
			JdbcSupportDAO.getJdbcTemplate().update("delete from dna_field_info where version_id = ? ",
					new Object[] { versionId });
			JdbcSupportDAO.getJdbcTemplate().update("delete from dna_table_index where version_id = ? ",
					new Object[] { versionId });
			JdbcSupportDAO.getJdbcTemplate().update("delete from dna_index_field where version_id = ? ",
					new Object[] { versionId });
			
			// An id containing "_" selects an external source keyed by its first two parts; the
			// local id (LOCAL, as getDataSourceId hands it out) and any id with no underscore scan
			// the local database instead.
			if (dataSourceIds.length > 1 && !LOCAL.equals(dataSourceId)) {
				// If no record matches, dataSource is null and the resulting exception reaches the
				// outer catch, which returns the failure message.
				SsDataSource dataSource = ssDataSourceMapper.selectByPrimaryKeys(dataSourceIds[0], dataSourceIds[1]);

				// The JDBC branch of getConnection returns null on any error, so
				// cn.createStatement then fails into the same outer catch.
				cn = getConnection(dataSource.getDriverName(), dataSource.getNameOrUrl(), dataSource.getJdbcUsername(),
						dataSource.getJdbcPassword(), dataSource.getDsType());
				st = cn.createStatement();
				// The schema is the last path segment of the URL; see getSchema.
				schema = getSchema(dataSource.getNameOrUrl());

				DBType dbtypes = getDBType(dataSource.getDriverName());

				// An empty condition is passed, so the query is built without the prefix filter
				// that the local branch adds.
				rs = st.executeQuery(JdbcUtil.getTableWithCommentSql(dbtypes, schema, ""));
				/**
				 * 3、获取数据源表字段
				 */
				
				version.setDatasource(dataSourceId);
				// The version row is inserted before any table is read, so it exists even when the
				// scan later fails.
				dnaTableVersionMapper.insert(version);
				while (rs.next()) {

					DnaTableInfoWithBLOBs tableInfo = new DnaTableInfoWithBLOBs();

					String tableName = rs.getString(1);
					String name = tableName.toLowerCase();
					tableInfo.setVersionId(versionId);
					tableInfo.setTableName(name);
					tableInfo.setTableDescription(rs.getString(2));
					// For example, with the defaults "bdm_order" gets layer "bdm", "pdm_sum" gets
					// "pdm" and any other name gets "sys".
					tableInfo.setTableLayer(name.startsWith(basePrefix) ? basePrefix
							: name.startsWith(summaryPrefix) ? summaryPrefix : "sys");
					tableInfos.add(tableInfo);

					// Fields and index rows are written table by table as the cursor advances,
					// while table rows are collected and written together after the loop.
					fieldInfos = getFieldInfo(cn, schema, tableName, versionId);
					batchInsertFieldInfo(fieldInfos);
					
					indexFields=getIndexField(cn, tableName, versionId,schema);
					tableIndexs = getIndexInfo(cn, tableName, versionId,schema);
					
					batchInsertIndexField(indexFields);
					batchInsertTableIndex(tableIndexs);

				}

			} else {
				/**
				 * 2、获取当前数据源表字段
				 */
				cn = JdbcSupportDAO.getJdbcTemplate().getDataSource().getConnection();
				// Upper-casing both sides makes the prefix match case-insensitive, e.g. "BDM%"
				// matches bdm_order.
				tableNames = JdbcSupportDAO.getJdbcTemplate()
						.queryForList(JdbcUtil.getTableWithCommentSql(JdbcSupportDAO.getDbType(),
								JdbcSupportDAO.getDatabaseInfo().getSchema(), " UPPER(t.TABLE_NAME) like '"
										+ basePrefix.toUpperCase() + "%'" + " or  UPPER(t.TABLE_NAME) like '"
										+ summaryPrefix.toUpperCase() + "%'"));

				schema = JdbcSupportDAO.getDatabaseInfo().getSchema();
				version.setDatasource(LOCAL);
				dnaTableVersionMapper.insert(version);
				for (Map<String, Object> map : tableNames) {
					DnaTableInfoWithBLOBs tableInfo = new DnaTableInfoWithBLOBs();

					String tableName = StringUtil.trim(map.get("TABLE_NAME"));
					String name = tableName.toLowerCase();
					tableInfo.setVersionId(versionId);
					tableInfo.setTableName(name);
					tableInfo.setTableDescription(StringUtil.trim(map.get("COMMENTS")));
					tableInfo.setTableLayer(name.startsWith(basePrefix) ? basePrefix
							: name.startsWith(summaryPrefix) ? summaryPrefix : "sys");
					tableInfos.add(tableInfo);

					fieldInfos = getFieldInfo(cn, schema, tableName, versionId);
					indexFields=getIndexField(cn, tableName, versionId,schema);
					tableIndexs = getIndexInfo(cn, tableName, versionId,schema);

					batchInsertFieldInfo(fieldInfos);
					batchInsertTableIndex(tableIndexs);
					batchInsertIndexField(indexFields);

				}
				
			}
			
			/**
			 * 3、处理数据库中的表
			 */

			batchInsertTable(tableInfos, LOCAL);
			// Runs after all rows are inserted, so the session attribute receives whatever
			// getCurrentVersion now reports.
			refreshLoginVersionId();
			
			//更新结束时间
			version.setEndTime(version.getStartTime());
			// Closes the previous version: with a new version 3.0 the update targets row 2.0 and
			// sets its end time to today's start time, while the null fields are left untouched by
			// the selective update.
			version.setVersionId(version.getVersionId()-1);
			version.setStartTime(null);
			version.setDatasource(null);
			dnaTableVersionMapper.updateByPrimaryKeySelective(version);
		} catch (Exception e) {
			logger.error("配置数据库连接参数时出现的异常：", e);
			// The first argument is true on failure as well as on success; only the message tells
			// the caller which one happened.
			return new EasyResult4FormSubmit(true, "操作失败");
		} finally {
			// For a local scan this closes the connection borrowed from the template's DataSource;
			// st and rs stay null in that branch.
			closConnection(cn, st, rs);
		}

		return new EasyResult4FormSubmit(true, "操作成功");
	}

	/**
	 * Stores the current version id in the login session as a string, falling back to "1" when
	 * there is no version or its id is blank.
	 */
	public void refreshLoginVersionId() {
		String versionId = "";
		DnaTableVersion obj = dnaTableVersionMapper.getCurrentVersion();
		if (obj != null && !StringUtil.isBlank(StringUtil.trim(obj.getVersionId()))) {
			versionId = StringUtil.trim(obj.getVersionId());
		} else {
			versionId = "1";
		}
		LoginManager.getLogin().setAttribute("dna_dataModel_versionId", versionId);
	}

	/**
	 * Rescans one table of the local database into the given version, or into the next version
	 * when versionId is blank, updating field and table rows rather than deleting them.
	 */
	public Object updateDbTableInfo(String versionId, String tableName) {
		Connection cn = null;
		Statement st = null;
		ResultSet rs = null;;
		String schema = "";
		List<DnaTableInfoWithBLOBs> tableInfos = new ArrayList<DnaTableInfoWithBLOBs>();
		try {
			if(StringUtil.isBlank(versionId)){
				versionId=dataSourceService.getNextVersion().getVersionId().toString();
			}
		
			// 表名中的单引号转义后再拼入条件
			List<Map<String, Object>> tableNames = JdbcSupportDAO.getJdbcTemplate()
					.queryForList(JdbcUtil.getTableWithCommentSql(JdbcSupportDAO.getDbType(),
							JdbcSupportDAO.getDatabaseInfo().getSchema(),
							"upper(TABLE_NAME)='" + String.valueOf(tableName).replace("'", "''") + "'"));
			// The condition compares upper(TABLE_NAME) with tableName as given, so only an
			// upper-case name finds the table; with no match the method returns before anything is
			// deleted.
			if(CollectionUtils.isEmpty(tableNames)){
				return new EasyResult4FormSubmit(true, "表["+tableName+"]在数据库中无实体表,请创建!");
			}
			// Only this table's index rows of the version are cleared before they are re-inserted.
			JdbcSupportDAO.getJdbcTemplate().update("delete from dna_table_index where version_id = ? and table_name = ? ",
					new Object[] { versionId, tableName.toLowerCase() });
			JdbcSupportDAO.getJdbcTemplate().update("delete from dna_index_field where version_id = ? and table_name = ? ",
					new Object[] { versionId, tableName.toLowerCase() });
			
			List<DnaFieldInfoWithBLOBs> fieldInfos = null;
			List<DnaIndexField> indexFields=null;
			List<DnaTableIndexKey> tableIndexs=null;
			
			// The same pooled connection serves all metadata reads in the loop and is closed in
			// finally.
			cn = JdbcSupportDAO.getJdbcTemplate().getDataSource().getConnection();
			
			schema = JdbcSupportDAO.getDatabaseInfo().getSchema();
			for (Map<String, Object> map : tableNames) {
				DnaTableInfoWithBLOBs tableInfo = new DnaTableInfoWithBLOBs();

				// The lower-cased parameter, not the name from the query row, keys every stored
				// row, so it matches the lower-case names that getDbTableInfo writes.
				String name = tableName.toLowerCase();
				tableInfo.setVersionId(versionId);
				tableInfo.setTableName(name);
				tableInfo.setTableDescription(StringUtil.trim(map.get("COMMENTS")));
				tableInfos.add(tableInfo);

				// 获取表字段信息
				 fieldInfos = getFieldInfo(cn, schema, tableName, versionId);

				 tableIndexs = getIndexInfo(cn, tableName, versionId,schema);
				 indexFields=getIndexField(cn, tableName, versionId,schema);
				// Existing field rows are updated first; removeAll then drops every read field
				// equal, by the entity's equals, to a row now stored for this table and version,
				// and only the rest are inserted as new.
				batchUpdateFieldInfo(fieldInfos);
				List<DnaFieldInfoWithBLOBs> fieldData = dnaFieldInfoMapper.getFieldByParamData(new EasyMap().putValue("f.I.version_id:eq", versionId).putValue("f.I.table_name:eq",name));
				fieldInfos.removeAll(fieldData);
				batchInsertFieldInfo(fieldInfos);
				
				batchInsertTableIndex(tableIndexs);
				
				batchInsertIndexField(indexFields);

			}
			/**
			 * 3、处理数据库中的表
			 */

			batchUpdateTable(tableInfos, LOCAL);
		} catch (Exception e) {
			logger.error("配置数据库连接参数时出现的异常：", e);
			return new EasyResult4FormSubmit(true, "操作失败");
		} finally {
			closConnection(cn, st, rs);
		}

		return new EasyResult4FormSubmit(true, "操作成功");
	}
	
	/**
	 * 1、清除数据同步结果表
	 * 2、清除表同步结果表
	 * 3、清除字段同步结果表
	 */
	 @Transactional 
	public String deleteTableInfo(){
		// The version rows go last.
		dnaFieldInfoMapper.deleteAll();
		dnaTableIndexMapper.deleteAll();
		dnaTableInfoMapper.deleteAll();
		// dna_index_field is cleared by a plain statement; because the method is @Transactional,
		// an exception from any delete rolls back the work done in that transaction when it is
		// called through the Spring proxy.
		JdbcSupportDAO.getJdbcTemplate().update("delete from dna_index_field");
		// 清除表信息 字段信息 版本
		dnaTableVersionMapper.deleteAll();
		return "success";
	}
	
	/**
	 * 获取数据源id
	 */
	public String getDataSourceId() {
		// Gives the data source id of the current version, which equals LOCAL after a local scan,
		// or "" when no version exists.
		DnaTableVersion version = dnaTableVersionMapper.getCurrentVersion();
		return version == null ? "" : version.getDatasource();
	}

	public List<DnaFieldInfoWithBLOBs> getFieldInfo(Connection cn, String schema,final String tableName, String versionId) {
		
		ResultSet rsField = null;
		List<DnaFieldInfoWithBLOBs> fieldList = new ArrayList<DnaFieldInfoWithBLOBs>();
		try {
			
			HashSet<String> pks=new HashSet<String>();
			// Column 4 of getPrimaryKeys is COLUMN_NAME in the JDBC specification, so pks holds
			// the key column names used to set the field key flag below.
			ResultSet rs=cn.getMetaData().getPrimaryKeys(cn.getCatalog(), schema, tableName);
			while (rs.next()) {
				pks.add(rs.getString(4));
			}
			rs.close();
			
			// Any Throwable, such as a driver without this method, is treated as a non-Oracle
			// connection.
			boolean isWrap = false;
			try {
				isWrap = cn.isWrapperFor(OracleConnection.class);
			} catch (Throwable t) {
			}

			if (isWrap) {
				// Remarks reporting makes the Oracle driver fill REMARKS, which otherwise comes
				// back empty, so column comments can be stored.
				OracleConnection cnn = (oracle.jdbc.driver.OracleConnection) cn.unwrap(OracleConnection.class);
				cnn.setRemarksReporting(true); // 设置结果集解析获得COMMENT
				rsField = cnn.getMetaData().getColumns("",schema, tableName, null);
			} else {
				rsField = cn.getMetaData().getColumns("", schema, tableName, null);
			}
			
			while (rsField.next()) {
				DnaFieldInfoWithBLOBs dnaFieldInfo = new DnaFieldInfoWithBLOBs();
				dnaFieldInfo.setVersionId(versionId);
				dnaFieldInfo.setFieldDescription(rsField.getString("REMARKS"));
				String columnName = rsField.getString("COLUMN_NAME");
				dnaFieldInfo.setFieldName(columnName);
				dnaFieldInfo.setTableName(tableName.toLowerCase());

				String digit = rsField.getString("DECIMAL_DIGITS");
				dnaFieldInfo.setFieldType(rsField.getString("TYPE_NAME"));
				// Null, empty and "0" scales are all stored as "0"; e.g. a NUMBER(10,2) column
				// gets "2".
				if (null != digit && !digit.equals("") && !digit.equals("0")) {
					dnaFieldInfo.setMaxDigit(digit);
				} else {
					dnaFieldInfo.setMaxDigit("0");
				}
				// Only an explicit "NO" becomes "N"; "YES" and the empty string for unknown both
				// become "Y".
				String fieldIsnull = rsField.getString("IS_NULLABLE");
				if ("NO".equals(fieldIsnull)) {
					fieldIsnull = "N";
				} else {
					fieldIsnull = "Y";
				}
				dnaFieldInfo.setFieldKey(pks.contains(columnName)?"Y":"N");
				
				dnaFieldInfo.setFieldIsnull(fieldIsnull);
				// ORDINAL_POSITION and COLUMN_SIZE are copied as strings; the remaining flags get
				// fixed defaults for a freshly scanned field.
				dnaFieldInfo.setOrdinalPosition(rsField.getString("ORDINAL_POSITION"));
				dnaFieldInfo.setMaxLength(rsField.getString("COLUMN_SIZE"));
				dnaFieldInfo.setFaceStatus("1");
				dnaFieldInfo.setIsDoubt("N");
				dnaFieldInfo.setIsLost("N");
				dnaFieldInfo.setHandworkFlag("N");

				fieldList.add(dnaFieldInfo);
			}
		} catch (Exception e) {
			logger.error("配置数据库连接参数时出现的异常：", e);
			logger.error("", e);
			// On an error the fields read so far are returned, so a caller may receive a partial
			// list instead of an exception.
			return fieldList;
		} finally {
			closConnection(null, null, rsField);
		}

		return fieldList;
	}

	public String getSchema(String nameOrUrl) {
		String schema = nameOrUrl.substring(nameOrUrl.lastIndexOf("/") + 1);
		if (schema.indexOf('?') > 0) {
			schema = schema.substring(0, schema.indexOf('?'));
		}
		return schema;
	}

	public List<Map<String, String>> listVersionNum() {

		return dnaTableVersionMapper.listVersionNum();
	}

	public DBType getDBType(String driverName) {
		DBType dbtypes = null;
		// A case-sensitive substring test: "com.ibm.db2.jcc.DB2Driver" gives db2,
		// "oracle.jdbc.OracleDriver" gives oracle, and every other driver name falls back to
		// mysql.
		if (driverName.contains("db2")) {
			dbtypes = DBType.db2;
		} else if (driverName.contains("oracle")) {
			dbtypes = DBType.oracle;
		} else {
			dbtypes = DBType.mysql;
		}
		return dbtypes;
	}

	public List<Map<String, Object>> getNativeTable() {

		return null;
	}

	public List<Map<String, Object>> getDataSourceTable() {
		DBType dbtype = JdbcSupportDAO.getDbType();
		DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();

		JdbcSupportDAO.getJdbcTemplate()
				.queryForList(JdbcUtil.getTablesSql(dbtype, dbInfo.getSchema(), ""));

		return null;
	}

	public List<DnaTableIndexKey> getIndexInfo(Connection cn, String tableName, String versionId,String schema) {
		
		ResultSet rs = null;
		List<DnaTableIndexKey> indexs = new ArrayList<DnaTableIndexKey>();
		Set<String> set = new HashSet<String>();
		try {
			// unique=false asks for all indexes and approximate=true allows cached statistics; the
			// result has one row per indexed column.
			rs = cn.getMetaData().getIndexInfo(null, schema, tableName, false, true);
			
			while (rs.next()) {
				// TYPE 0 marks a table statistics row in JDBC, which names no index, so it is
				// skipped.
				if (!rs.getString("TYPE").equals("0")) {
					String indexName = rs.getString("INDEX_NAME");
					set.add(indexName);
				}
			}

			// The set collapses the per-column rows into one entry per index name; its iteration
			// order, and so the list order, is unspecified.
			Iterator<String> it = set.iterator();
			while (it.hasNext()) {
				DnaTableIndexKey field = new DnaTableIndexKey();

				String fieldName = it.next();
				field.setTableName(tableName.toLowerCase());
				field.setIndexName(fieldName);
				field.setVersionId(versionId);
				
				indexs.add(field);
			}

		} catch (SQLException e) {
			return indexs;
		} finally {
			// closConnection reads only the static logger, so a new instance created outside
			// Spring is enough to close the result set.
			new DatabaseVersionService().closConnection(null, null, rs);
		}
		return indexs;
	}
	
	/**
	 * 获取索引字段信息
	 * 1.获取索引名称：rs.getString("INDEX_NAME");
	 * 2.获取索行字段：rs.getString("COLUMN_NAME");
	 * 3.获取索引排序：rs.getString("ASC_OR_DESC")
	 * 
	 * @param cn 数据库连接
	 * @param tableName 表名称
	 * @param versionId 版本
	 * @return 返回索引信息对象
	 * */
	public List<DnaIndexField> getIndexField(Connection cn, String tableName, String versionId,String schema) {
		
		ResultSet rs = null ;
		List<DnaIndexField> indexFields = new ArrayList<DnaIndexField>();
		try {
			rs = cn.getMetaData().getIndexInfo(null, schema, tableName, false, true);
			while (rs.next()) {
				DnaIndexField indexField = new DnaIndexField();
				// A new object is created for every row, but only index rows (TYPE not 0) are
				// added.
				if (!rs.getString("TYPE").equals("0")) {

					String indexName = rs.getString("INDEX_NAME");
					indexField.setFieldName(rs.getString("COLUMN_NAME"));
					indexField.setIndexName(indexName);
					indexField.setTableName(tableName.toLowerCase());
					indexField.setVersionId(versionId);
					// The column's position within the index is stored through setDescend.
					indexField.setDescend(rs.getString("ORDINAL_POSITION"));
					String ascOrDesc = rs.getString("ASC_OR_DESC");
					// JDBC reports "A", "D" or null for ASC_OR_DESC; "DESC" is accepted as well,
					// and anything else, including null, is stored as "ASC".
					if(null != ascOrDesc  && (ascOrDesc.equals("D")||ascOrDesc.equals("DESC"))){
						indexField.setAscOrDesc("DESC");
					}else{
						indexField.setAscOrDesc("ASC");
					}
					indexFields.add(indexField);
				}
			}

		} catch (SQLException e) {
			// As in getIndexInfo, an SQLException yields the rows collected so far.
			return indexFields;
		} finally {
			new DatabaseVersionService().closConnection(null, null, rs);
		}
		return indexFields;
	}
	
	/**
	 * 通过数据源获取数据库链接
	 * 
	 * @param driverName
	 * @param nameOrUrl
	 * @param jdbcUsername
	 * @param jdbcPassword
	 * @param dsType
	 * @throws NamingException
	 * @throws SQLException
	 */
	public Connection getConnection(String driverName, String nameOrUrl, String jdbcUsername, String jdbcPassword,
			String dsType) throws NamingException, SQLException {
		Connection cn = null;
		// The stored password is decrypted before use; for any dsType other than JDBC or JNDI the
		// method returns null.
		if ("JDBC".equals(dsType)) {// JDBC 连接
			cn = getConnection(driverName, nameOrUrl, jdbcUsername, EncryptUtil.decrypt(jdbcPassword));
		} else if ("JNDI".equals(dsType)) {// JNDI 连接
			Context ctx = null;
			ctx = new InitialContext();
			// The JNDI name is held in the same nameOrUrl field; the context is closed once the
			// connection is taken.
			DataSource ds = (DataSource) ctx.lookup(nameOrUrl);
			cn = ds.getConnection();
			ctx.close();
		}
		return cn;
	}

	/**
	 * 通过数据源获取数据库链接
	 * 
	 * @param driverName
	 * @param nameOrUrl
	 * @param jdbcUsername
	 * @param jdbcPassword
	 */
	public Connection getConnection(String driverName, String nameOrUrl, String jdbcUsername, String jdbcPassword) {
		Connection cn = null;
		try {
			// A null password skips connecting and returns null.
			if (jdbcPassword != null) {
				Properties p = new Properties();
				p.put("user", jdbcUsername);
				p.put("password", jdbcPassword);
				// Loads the driver class explicitly so that DriverManager can find drivers that do
				// not register themselves.
				Class.forName(driverName);
				cn = DriverManager.getConnection(nameOrUrl, jdbcUsername, jdbcPassword);
			}
			return cn;
		} catch (Exception e) {
			logger.error("getConnection(String, String, String, String)", e);
			logger.error("配置数据库连接参数时出现的异常：", e);
			return null;
		}
	}

	/**
	 * 关闭通过数据源获取的链接
	 */
	public void closConnection(Connection cn, Statement st, ResultSet rs) {
		// 关闭校验连接
		if (rs != null) {
			// Closes the result set, then the statement, then the connection; each failure is
			// logged on its own so the later closes still run.
			try {
				rs.close();
			} catch (SQLException e) {
				logger.error("ResultSet结果集关闭失败：", e);
			}
		}
		if (st != null) {
			try {
				st.close();
			} catch (SQLException e) {
				logger.error("Statement关闭失败：", e);
			}
		}
		if (cn != null) {
			try {
				cn.close();
			} catch (SQLException e) {
				logger.error("数据库关闭失败：", e);
			}
		}
	}
	
	public void batchInsertTable(final List<DnaTableInfoWithBLOBs> tableInfos, final String datasource) {
		
			// Each element of the list is passed to mapper.insert through the handler; the
			// datasource argument is not read inside the handler.
			batchDAO.execute(DnaTableInfoMapper.class, new BatchHandler<DnaTableInfoMapper, DnaTableInfoWithBLOBs>() {

				@Override
				public void doIt(DnaTableInfoMapper mapper, DnaTableInfoWithBLOBs data) {
					mapper.insert(data);
				}

				public List<DnaTableInfoWithBLOBs> getDatas() {
					return tableInfos;
				}
			});
		}
	
	public void batchInsertFieldInfo(final List<DnaFieldInfoWithBLOBs> fieldList) {
		
		// Same pattern as batchInsertTable, inserting one dna_field_info row per element.
		batchDAO.execute(DnaFieldInfoMapper.class, new BatchHandler<DnaFieldInfoMapper, DnaFieldInfoWithBLOBs>() {

			@Override
			public void doIt(DnaFieldInfoMapper mapper, DnaFieldInfoWithBLOBs data) {
				mapper.insert(data);
			}

			public List<DnaFieldInfoWithBLOBs> getDatas() {
				return fieldList;
			}
		});
	}
	
	public void batchUpdateTable(final List<DnaTableInfoWithBLOBs> tableInfos, final String datasource) {
		
		batchDAO.execute(DnaTableInfoMapper.class, new BatchHandler<DnaTableInfoMapper, DnaTableInfoWithBLOBs>() {

			@Override
			public void doIt(DnaTableInfoMapper mapper, DnaTableInfoWithBLOBs data) {
				// The selective update leaves columns whose properties are null unchanged, which
				// is why updateDbTableInfo can omit the table layer here.
				mapper.updateByPrimaryKeySelective(data);
			}

			public List<DnaTableInfoWithBLOBs> getDatas() {
				return tableInfos;
			}
		});
	}

	public void batchUpdateFieldInfo(final List<DnaFieldInfoWithBLOBs> fieldList) {
	
	batchDAO.execute(DnaFieldInfoMapper.class, new BatchHandler<DnaFieldInfoMapper, DnaFieldInfoWithBLOBs>() {

		@Override
		public void doIt(DnaFieldInfoMapper mapper, DnaFieldInfoWithBLOBs data) {
			// Updates existing field rows by primary key; rows that do not exist yet are left to
			// batchInsertFieldInfo.
			mapper.updateByPrimaryKeySelective(data);
		}

		public List<DnaFieldInfoWithBLOBs> getDatas() {
			return fieldList;
		}
	});
}
	
	public void batchInsertTableIndex(final List<DnaTableIndexKey> fieldList) {
		
		batchDAO.execute(DnaTableIndexMapper.class, new BatchHandler<DnaTableIndexMapper, DnaTableIndexKey>() {

			@Override
			public void doIt(DnaTableIndexMapper mapper, DnaTableIndexKey data) {
				// Inserts one dna_table_index row per index name produced by getIndexInfo.
				mapper.insert(data);
			}

			public List<DnaTableIndexKey> getDatas() {
				return fieldList;
			}
		});
	}
	
	public void batchInsertIndexField(final List<DnaIndexField> fieldList) {
		
		batchDAO.execute(DnaIndexFieldMapper.class, new BatchHandler<DnaIndexFieldMapper, DnaIndexField>() {

			@Override
			public void doIt(DnaIndexFieldMapper mapper, DnaIndexField data) {
				// Inserts one dna_index_field row per index column produced by getIndexField.
				mapper.insert(data);
			}

			public List<DnaIndexField> getDatas() {
				return fieldList;
			}
		});
	}

}
