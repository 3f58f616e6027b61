/*
 * Serves the left-hand table tree for a data source, plus JDBC helpers. userTableTree chooses the
 * data source and the table version from the request and from the service's current version. It
 * builds a root label, fetches the table names for that version and passes them to greneralTree,
 * which groups them by name prefix into a two-level tree. getConnectionByType opens a connection
 * through JNDI, or through getConnection after decrypting the password, and closConnection
 * releases what such a connection produced.
 */
package jes.ioc.web.c.dna;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import jes.dna.tools.ClassifyByTableName;
import jes.ioc.dao.dna.SsDataSourceMapper;
import jes.ioc.entity.dna.DnaTableVersion;
import jes.ioc.entity.dna.SsDataSource;
import jes.ioc.s.dna.DataSourceService;
import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.pub.runtime.DBType;
import jes.pub.runtime.dao.SysSpringJdbcDAO;
import jes.subsystem.s.ExcelExportService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.EncryptUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class DataSourceController {
	/**
	 * userTableTree uses this mapper to list every data source when matching the current version;
	 * ssDataSourceMapper, of the same type, loads the single source shown in the label.
	 */
	@Autowired
	private SsDataSourceMapper dataSourceMapper;
	@Autowired
	private ExcelExportService excelExportService;
	@Autowired
	private SysSpringJdbcDAO sysSpringJdbcDAO;
	@Autowired
	private SsDataSourceMapper ssDataSourceMapper;
	@Autowired
	private DataSourceService dataSourceService;
	private static final Logger logger = Logger.getLogger(DataSourceController.class);

	/**
	 * 当前数据源下所有表,并分组显示在左侧树中
	 * 
	 * @return
	 */
	@RequestMapping(value = "dataSourceTreeStore.ajax", params = "f=DNA.0301.dataSourceTreeStore")
	@ResponseBody
	public TreeModel userTableTree(@RequestParam("dataSourceId") String dataSourceId, @RequestParam("flag") String flag
			, @RequestParam(value = "versionNum", required = false) String versionNum) {
		List<String> tableNames = null;
		String optionVersionNum = "1";
		String currentVersionNum = "--V:";
		// dataSourceId is expected as ssId_dsName, the form that
		// DatabaseVersionController.listDataSource produces; ids[0] and ids[1] are read only when
		// flag ends up Y.
		String ids[] = dataSourceId.split("_");
		DnaTableVersion currentVerison = dataSourceService.getCurrentVerison();
		List<SsDataSource> li = dataSourceMapper.getAll();
		// When a current version exists, its id becomes the default version, and if its data
		// source string equals some source's ssId_dsName, the tree is forced to that source,
		// overriding flag and ids from the request.
		if (null != currentVerison) {
			optionVersionNum = currentVerison.getVersionId() + "";
			for (SsDataSource dataSource : li) {
				if ((dataSource.getSsId() + "_" + dataSource.getDsName()).equals(currentVerison.getDatasource())) {
					flag = "Y";
					ids = currentVerison.getDatasource().split("_");
				}
			}
		}
		// A non-empty versionNum wins over both the default 1 and the current version; e.g.
		// versionNum 3 gives the suffix --V:3.
		if (null != versionNum && !versionNum.equals("")) {
			optionVersionNum = versionNum;
		}
		currentVersionNum = currentVersionNum + optionVersionNum;
		String text = "本地:" + JdbcSupportDAO.getDatabaseInfo().getUrl() + currentVersionNum;
		// Y switches the root label from the local database URL to the selected source's name or
		// URL.
		if (flag.equals("Y")) {
			SsDataSource dataSource = ssDataSourceMapper.selectByPrimaryKeys(ids[0], ids[1]);
			text = "数据源:" + dataSource.getNameOrUrl() + "   " + currentVersionNum;
		}
		// Table names are looked up by version number only, not by the chosen data source.
		tableNames = dataSourceService.getTableName(optionVersionNum + "");
		return greneralTree(text, tableNames);
	}

	/**
	 * 
	 * 
	 * @param driverName
	 *            jdbcDriver
	 * @param nameOrUrl
	 *            jdbcUrl
	 * @param jdbcUsername
	 *            username
	 * @param jdbcPassword
	 *            password
	 * @return connection
	 */
	public Connection getConnection(String driverName, String nameOrUrl, String jdbcUsername, String jdbcPassword) {
		Connection cn = null;
		try {
			// The driver class is loaded before DriverManager is asked for a connection; any
			// failure is logged and null is returned instead of an exception, so callers must
			// check for null.
			Class.forName(driverName);
			cn = DriverManager.getConnection(nameOrUrl, jdbcUsername, jdbcPassword);
			return cn;
		} catch (Exception e) {
			logger.error("getConnection(String, String, String, String)", e);
			logger.error("配置数据库连接参数时出现的异常：", e);
		}
		return null;
	}

	/**
	 * 关闭数据连接
	 * 
	 * @param cn
	 *            Connection
	 * @param st
	 *            Statement
	 * @param rs
	 *            ResultSet
	 */
	public void closConnection(Connection cn, Statement st, ResultSet rs) {
		// Closes in the order result set, statement, connection; null arguments are skipped and a
		// failed close is only logged, so the later resources are still closed.
		if (rs != null) {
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

	/**
	 * 
	 * @param driverName
	 *            jdbcDriver
	 * @param nameOrUrl
	 *            jdbcUrl
	 * @param jdbcUsername
	 *            username
	 * @param jdbcPassword
	 *            password
	 * @param dsType
	 *            dsType(JNDI,JDBC)
	 * @return connection
	 */
	public Connection getConnectionByType(String driverName, String nameOrUrl, String jdbcUsername, String jdbcPassword, String dsType) {
		Connection cn = null;
		// Only the exact strings JNDI and JDBC are recognised; any other dsType, or a failed JNDI
		// lookup, returns null.
		if ("JNDI".equals(dsType)) {
			// 去匹配JNDI
			try {
				Context ctx = new InitialContext();
				DataSource ds = (DataSource) ctx.lookup(nameOrUrl);
				cn = ds.getConnection();
				ctx.close();
			} catch (Exception e1) {
				logger.warn("sqlQuery(String, String, String, String, String, String) - exception ignored", e1);
			}
		} else if ("JDBC".equals(dsType)) {
			// The stored JDBC password is decrypted before connecting; the JNDI branch uses no
			// user name or password.
			String password = EncryptUtil.decrypt(jdbcPassword);
			cn = getConnection(driverName, nameOrUrl, jdbcUsername, password);
		}
		return cn;
	}

	/**
	 * 获得数据库类型
	 * 
	 * @param dataSource
	 * @return
	 */
	public DBType getDBType(SsDataSource dataSource) {
		DBType dbtypes = null;
		// 根据各种数据库驱动实例化
		if ((dataSource).getDriverName().contains("db2")) {
			dbtypes = DBType.db2;
		} else if (dataSource.getDriverName().contains("oracle")) {
			dbtypes = DBType.oracle;
		} else {
			dbtypes = DBType.mysql;
		}
		return dbtypes;
	}

	/**
	 * The root node has id 0000, each prefix from ClassifyByTableName becomes a catalog node with
	 * id prefix plus underscore, and matching tables hang under it.
	 */
	public TreeModel greneralTree(String text, List<String> tableNames) {
		TreeModel result = new TreeModel();
		TreeNodeModel node = new TreeNodeModel();
		ClassifyByTableName tableNameClassify = new ClassifyByTableName();
		List<String> tablePreNames = tableNameClassify.getTableClassify(tableNames);

		node.setId("0000");
		node.setText(text);
		result.addNode(node, null);

		for (String tablePreName : tablePreNames) {
			TreeNodeModel catalogNode = new TreeNodeModel();
			catalogNode.setId((tablePreName + "_"));
			catalogNode.setText(tablePreName);
			result.addNode(catalogNode, "0000");

			for (String tableName : tableNames) {
				String[] split = tableName.toString().split("_");
				// A table matches when its first two underscore parts joined, or its first part
				// alone, equal the prefix; e.g. SYS_USER_INFO falls under SYS_USER and also under
				// SYS if both prefixes exist, so a table may appear in two catalogs.
				if (split.length > 1 && tablePreName.equals((split[0] + "_" + split[1])) || tablePreName.equals(split[0])) {
					TreeNodeModel node1 = new TreeNodeModel();
					node1.setId(tableName.toString());
					node1.setText(tableName.toString());
					result.addNode(node1, (tablePreName + "_"));
				}
			}
		}
		return result;
	}
}
