/*
 * Serves the database setup screens of the web app. Two handlers render script pages from
 * templates. One handler tests a JDBC or JNDI connection, and for JDBC it records the settings as
 * the 'init' row of jes_datasource. One handler starts a background job that creates tables, views
 * and seed data in the target database, and it returns the job's thread id before the work runs;
 * progress goes to onlineLogService under that id. The last handler rebuilds the live data source
 * from new settings, resets cached database info and writes the settings back to jdbc.properties.
 */
package jes.ioc.web.c.dna;

import com.alibaba.druid.pool.DruidDataSource;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import jes.dna.tools.TargetJdbcUtil;
import jes.pub.runtime.License;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.pub.runtime.dao.SystemConfigDAO;
import jes.subsystem.s.AsynRunner;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.OnlineLogService;
import jes.tools.DataSourceConfig;
import jes.tools.JesDataSourceWrapper;
import jes.tools.JesDatasourceFactory;
import jes.utils.BeanUtil;
import jes.utils.DateUtil;
import jes.utils.EncryptUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class InitDbController {

	private final Logger logger = Logger.getLogger(InitDbController.class);
	@Autowired
	private SystemConfigDAO systemConfigDAO;
	/**
	 * The runtime type of this data source decides how modifyDataSourceSave applies new settings:
	 * it is rebuilt through the factory, restarted, or left untouched.
	 */
	@Autowired
	private DataSource dataSource;
	@Autowired
	private OnlineLogService onlineLogService;
	@Autowired
	private AsynRunner asynRunner;

	@RequestMapping(value = "initdb.do", method = RequestMethod.GET)
	public String login(ModelMap model, HttpServletRequest request, HttpServletResponse response) {
		Map<String, Object> hm = new HashMap<String, Object>();
		hm.put("", "");
		// The log window script is rendered first and stored back into the same map, so the initDb
		// template can merge it in as onlineLogWindow.
		hm.put("onlineLogWindow", TextTemplateUtil.mergingByClassPath("/vm/pub/onlineLogWindow.js", hm));
		model.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/dna/initDb.js", hm));
		return "nojsp4js";
	}

	@RequestMapping("guide.html")
	public String guide(ModelMap mm) {
		Map<String, Object> hm = new HashMap<String, Object>();
		hm.put("", "");
		mm.put("bodyContent", TextTemplateUtil.mergingByClassPath("vm/dna/guide.js", hm));
		return "nojsp4bootstrap";
	}

	/**
	 * 测试数据库连接是否成功的方法,并在成功后把连接参数保存到JES_DATASOURCE表
	 * 
	 * @param driverName
	 *            : 驱动名称
	 * @param dsType
	 *            : JDBC数据源or一个JNDI数据源
	 */
	@ResponseBody
	@RequestMapping(value = "testDbConnections.do", params = { "f=DNA.0000" })
	public String testDatabaseConnection(
			@RequestParam(value = "driverName") String driverName,
			@RequestParam(value = "nameOrUrl") String nameOrUrl,
			@RequestParam(value = "jdbcUsername") String jdbcUsername,
			@RequestParam(value = "jdbcPassword") String jdbcPassword,
			@RequestParam(value = "dsType") String dsType,
			@RequestParam(value = "maxIdle") int maxIdle,
			@RequestParam(value = "maxActive") int maxActive) {
		// Any other dsType, or a JDBC request missing a field, falls to the final branch and gets
		// "error".
		if("JDBC".equals(dsType)&&driverName!=null&&nameOrUrl!=null&&jdbcUsername!=null&&jdbcPassword!=null){
			// Both an encrypted and a plain input end up stored in the same encrypted form,
			// because the value saved below is re-encrypted from this plain password.
			String password = EncryptUtil.decrypt(jdbcPassword);
			if (password == null && jdbcPassword != null)
				password = jdbcPassword;// 解密失败时按明文处理
			Connection cn = null;
			try {
				// Any failure here returns "error" before anything is saved, whether it is an
				// unknown driver class, a bad URL or a rejected login.
				Class.forName(driverName);
				cn = DriverManager.getConnection(nameOrUrl, jdbcUsername,password);
				
			} catch (Exception e) {// 当连接异常的时候
				logger.error("testDatabaseConnection(String, String, String, String, String, String, String)", e);
				logger.error("jdbc配置数据库连接参数时出现的异常：", e);
				return "error";
			}finally{
				// The test connection is closed at once; only the ability to connect is checked.
				if(cn!=null){
					try {
						cn.close();
					} catch (SQLException e) {
						logger.error("关闭数据库连接参数时出现的异常：", e);
					}
				}
			}
			// 功能测试,连接成功后把该配置保存至JES_DATASOURCE表
			String selectSql = "select count(*) from jes_datasource where DS_NAME='init'";
			// The delete runs only when the count is exactly one; with zero rows the insert runs
			// directly.
			int i = JdbcSupportDAO.getJdbcTemplate().queryForObject(selectSql,Integer.class);
			if(i==1){
				String delSql = "delete from jes_datasource where DS_NAME='init'";
				JdbcSupportDAO.getJdbcTemplate().execute(delSql);
			}
			String insertSql = "insert into jes_datasource (SS_ID,DS_TYPE,NAME_OR_URL,DRIVER_NAME,"
					+ "JDBC_USERNAME,JDBC_PASSWORD,ENABLE,DS_NAME) "
					+ "values('bsys',?,?,?,?,?,'Y','init')";
			// The row is stored under SS_ID 'bsys', enabled 'Y' and named 'init'. dsType is always
			// "JDBC" on this path.
			JdbcSupportDAO.getJdbcTemplate().update(insertSql, dsType, nameOrUrl, driverName, jdbcUsername, EncryptUtil.encrypt(password));
			return "success";
		}else if("JNDI".equals(dsType)&&nameOrUrl!=null){
			if (nameOrUrl.contains(":") && !nameOrUrl.startsWith("java:")) {
				return "error";// 只允许本地JNDI名称
			}
			Connection cn = null;
			try {
				// The name is looked up in the default initial context. A result that is not a
				// DataSource fails the cast, is caught and yields "error". Nothing is saved on
				// this path.
				Context ctx = new InitialContext();
				DataSource ds = (DataSource) ctx.lookup(nameOrUrl);
				cn = ds.getConnection();
			} catch (Exception e) {
				logger.error("testDatabaseConnection(String, String, String, String, String)", e);
				return "error";
			}
			finally {
				try{cn.close();}catch(Exception e){logger.warn("testDatabaseConnection(String, String, String, String, String) - exception ignored", e);}
			}
			return "success";
		}else{
			return "error";
		}
	}

	@ResponseBody
	@RequestMapping(value = "initialTable.do", params = { "f=DNA.0000" })
	public String initialTable(ModelMap model) {
		// A copy of the current login is taken on the request thread and installed in the worker
		// with LoginManager.setLogin, so the worker runs as the same user.
		final Login login = LoginManager.getLogin().getNewInstanceBeforeNewThread();
		// 获取线程号
		final String threadId = login.getThreadId();
		final String userId = login.getUserId();
		// This first log entry is written synchronously, before the job is handed to asynRunner.
		onlineLogService.insertOnlineLog(threadId, "开始初始化系统数据库...", userId);
		// 启动异步线程
		asynRunner.run(new Runnable() {

			public void run() {
				// Target-side work goes through targetJdbcUtil's template, type and schema. The
				// init_table scripts are read from the local JdbcSupportDAO template: 't' rows
				// hold tables and 'v' rows hold views, both filtered by the target DS_TYPE, while
				// 'd' rows hold data for every type.
				TargetJdbcUtil targetJdbcUtil = new TargetJdbcUtil();
				LoginManager.setLogin(login);
				// 查询本地初始化数据语句
				String dataSql = "select * from init_table where MIG_TYPE='d'";
				// 查询本地建表语句
				String sql = "select * from init_table where MIG_TYPE='t' and DS_TYPE='"+targetJdbcUtil.getDBType() + "'";
				// 查询本地建视图语句
				String viewSql = "select * from init_table where MIG_TYPE='v' and DS_TYPE='"+ targetJdbcUtil.getDBType() + "' ORDER by SEQ_NO";
				// 查询目标数据库建过的表
				onlineLogService.insertOnlineLog(threadId, "开始获取表结构...", userId);
				List<String> hasTable = new ArrayList<String>();// 已经建立的表
				List<String> creatFailTable = new ArrayList<String>();// 建表失败的表
				// Existing target table names are matched in both upper and lower case. A script
				// name "MyTab" is therefore skipped only if the target lists it as MYTAB or mytab.
				List<String> sysTable = targetJdbcUtil.getTargetJdbcTemplate().queryForList(JdbcUtil.getTablesSql(targetJdbcUtil.getDBType(), targetJdbcUtil.getSchema(), ""),String.class);
				List<Map<String, Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
				// 查询本地初始化视图
				List<Map<String, Object>> viewList = JdbcSupportDAO.getJdbcTemplate().queryForList(viewSql);
				// 查询本地初始化数据
				List<Map<String, Object>> dataList = JdbcSupportDAO.getJdbcTemplate().queryForList(dataSql);
				onlineLogService.insertOnlineLog(threadId, "获取表结构完成", userId);
				onlineLogService.insertOnlineLog(threadId, "开始同步表结构...", userId);
				onlineLogService.insertOnlineLog(threadId, "需要同步的表一共（" + list.size() + "）个", userId);
				// Existing tables are skipped into hasTable. A failed create is logged and added
				// to creatFailTable, and the loop moves on to the next table.
				for (Map<String, Object> map : list) {
					String tableName = (String) map.get("TABLE_NAME");
					if (sysTable.contains(tableName.toUpperCase()) || sysTable.contains(tableName.toLowerCase())) {
						// 如果需要同步的表名存在于目标数据库则不建表,放在已经存在的数组中
						hasTable.add(tableName);
						continue;
					} else {
						// 获取建表语句
						String s = (String) map.get("SQL_SCRIPT");
						try {
							targetJdbcUtil.getTargetJdbcTemplate().execute(s);
						} catch (Exception e) {
							onlineLogService.insertOnlineLog(threadId, "表【" + tableName  + "】创建失败：" + e, userId);
							logger.error("表【" + tableName + "】创建失败：" + s, e);
							creatFailTable.add(tableName);
						}
					}
				}
				onlineLogService.insertOnlineLog(threadId, "表结构同步完成", userId);
				onlineLogService.insertOnlineLog(threadId, "目标数据库有（" + hasTable.size() + "）个表已存在："+ hasTable.toString() + ";有（" + creatFailTable.size() + "）个表创建失败："+ creatFailTable.toString(), userId);

				onlineLogService.insertOnlineLog(threadId, "开始同步视图...", userId);
				onlineLogService.insertOnlineLog(threadId, "需要同步的视图一共（" + viewList.size() + "）个", userId);
				// 建立视图
				Map<String, String> dbViewNames = new HashMap<String, String>();// 目标数据库存在的视图名
				List<String> hasView = new ArrayList<String>();// 已经存在视图的名称
				List<String> failView = new ArrayList<String>();// 建视图失败的时候的名称
				List<Map<String, Object>> dbView = new ArrayList<Map<String, Object>>();
				// If listing views fails, dbView stays an empty list and every view script is
				// attempted.
				try {
					dbView = targetJdbcUtil.getTargetJdbcTemplate().queryForList(JdbcUtil.getViewSql(targetJdbcUtil.getDBType(), targetJdbcUtil.getSchema(), ""));
				} catch (Exception e) {
				}
				if (dbView.size() != 0 && dbView != null) {
					for (Map<String, Object> mp : dbView) {
						// Names become upper-case keys; only the keys are read.
						dbViewNames.put(mp.get("TABLE_NAME").toString().toUpperCase(), "TABLE_NAME");
					}
				}
				// Views run in SEQ_NO order, and each one is checked against the upper-cased
				// existing names.
				for (Map<String, Object> map : viewList) {
					String viewName = (String) map.get("TABLE_NAME");
					if (dbViewNames.containsKey(viewName.toUpperCase())) {
						hasView.add(viewName);
						continue;
					} else {
						String s = (String) map.get("SQL_SCRIPT");
						try {
							targetJdbcUtil.getTargetJdbcTemplate().execute(s);
						} catch (Exception e) {
							failView.add(viewName);
							onlineLogService.insertOnlineLog(threadId, "表【" + viewName + "】创建失败：" + e, userId);
							logger.error("视图【" + viewName + "】创建失败：" + s, e);
						}

					}
				}
				onlineLogService.insertOnlineLog(threadId, "同步视图完成" + "有（" + failView.size()+ "）个视图同步失败："+ failView.toString(), userId);
				onlineLogService.insertOnlineLog(threadId, "目标数据库有（" + hasView.size() + "）个视图已存在："+ hasView.toString(), userId);
				// 向目标数据库初始化数据表
				onlineLogService.insertOnlineLog(threadId, "开始同步数据...", userId);
				onlineLogService.insertOnlineLog(threadId, "需要同步的数据一共（" + (dataList.size() + 1) + "）条", userId);
				int hasDate = 0;// 已经存在的不再同步的数据的条数
				for (Map<String, Object> map : dataList) {
					String s = (String) map.get("SQL_SCRIPT");
					// One trailing semicolon is dropped before execution, so "insert into t
					// values(1);" runs as "insert into t values(1)".
					if (s.endsWith(";")) {
						s = s.substring(0, s.length() - 1);
					}
					// Every failed data statement is counted in hasDate and reported below as data
					// that already exists.
					try {
						targetJdbcUtil.getTargetJdbcTemplate().execute(s);
					} catch (Exception e) {
						hasDate++;
						logger.error("同步数据异常 ：" + s, e);
					}
				}
				// 设置系统有效期
				License l = new License();
				l.setUser("测试用户");
				l.setMode("试用版");
				l.setExpirationDate(DateUtil.getOffsetDay(-2));
				String licenseInsertSql = "insert into jes_config (item_id, item_name, item_value, item_type, item_type_arguments, item_default_value, item_desc, item_version, item_group, item_order, item_ext) values ('JES_LISENCE', '版权LICENCE', '"+l.toString()+ "', 'textbox', null, null, '客户使用的是试用版还是正式版，试用版到期时间', '3.0', '1.base', 9, null)";
				try {
					targetJdbcUtil.getTargetJdbcTemplate().execute(licenseInsertSql);
				} catch (Exception e) {
					hasDate++;
					logger.error("设置版权有效期异常 ：" + licenseInsertSql, e);
				}
				onlineLogService.insertOnlineLog(threadId, "同步数据完成!", userId);
				onlineLogService.insertOnlineLog(threadId, "目标数据库有（" + hasDate + "）条数据已存在", userId);
				onlineLogService.insertOnlineLog(threadId, "系统数据库初始化完成", userId);
				try {
					// Thread.sleep is static, so this call pauses the worker thread itself for
					// 2000 ms. An interruption is only logged.
					Thread t = new Thread();
					t.sleep(2000);// 让线程休眠2s
				} catch (InterruptedException e) {
					logger.error(e);
				}
				// The finish flag depends only on table creation; failed views or data do not
				// withhold it.
				if (creatFailTable.size() == 0) {
					onlineLogService.insertFinishFlag(threadId, userId);
				} else {
					onlineLogService.insertOnlineLog(threadId, "系统初始化表空间的时部分表结构初始化失败，请检查该数据库以及用户权限", userId);
				}
			}
		});
		// The thread id is returned immediately while the job continues in the background.
		return threadId;
	}

	@RequestMapping(value = "modifyDataSourceSave.ajax", params = { "f=DNA.0000" })
	@ResponseBody
	public String modifyDataSourceSave(
			@RequestParam(value = "driverClassName") String driverClassName,
			@RequestParam(value = "url") String url,
			@RequestParam(value = "user") String username,
			@RequestParam(value = "password") String password,
			@RequestParam(value = "maxIdle") int maxIdle,
			@RequestParam(value = "maxActive") int maxActive,
			@RequestParam(value = "jndi") String jndi
	) {

		String result = null;
		// A non-null decryption result replaces the input; otherwise the value is used as given.
		String plain = EncryptUtil.decrypt(password);
		if (plain != null)
			password = plain;// 解密失败时按明文处理
		JesDatasourceFactory factory = new JesDatasourceFactory();
		// An empty jndi means a JDBC configuration, copied onto the factory with empty extra
		// properties. Otherwise only the JNDI name is set, under the same colon rule as the
		// connection test.
		if (StringUtil.isEmpty(jndi)) {
			BeanUtil.copyProperties(new DataSourceConfig(driverClassName, url, username, password, maxIdle, maxActive), factory);
			factory.setProperties(new HashMap());
		} else {
			if (jndi.contains(":") && !jndi.startsWith("java:")) {
				return "error";// 只允许本地JNDI名称
			}
			factory.setJndi(jndi);
		}

		// For the wrapper type, the factory builds the new instance, and then the cached info in
		// JdbcSupportDAO and TargetJdbcUtil is reset. A Druid source instead takes the JDBC
		// settings directly and restarts. A restart failure is only logged, and the file is still
		// rewritten.
		if (dataSource instanceof JesDataSourceWrapper) {
			factory.getInstance();
			JdbcSupportDAO.resetDatabaseInfo();
			TargetJdbcUtil.reset();
		} else if (dataSource instanceof DruidDataSource) {
			if (StringUtil.isEmpty(jndi)) {
				BeanUtil.copyProperties(new DataSourceConfig(driverClassName, url, username, password, maxIdle, maxActive), dataSource);
			}
			try {
				((DruidDataSource)dataSource).restart();
			} catch (SQLException e) {
				logger.error("", e);
			}
		}

		// The properties file is found on the classpath, and its URL path is decoded as UTF-8 so
		// escaped characters such as %20 become a real file path. If the resource is not a plain
		// file, opening the output stream fails and the method returns null.
		URL path = InitDbController.class.getResource("/jdbc.properties");
		InputStream is = null;
		OutputStream fos = null;
		try {
			is = path.openStream();
			Properties prop = new Properties();
			prop.load(is);
			// The driver class is stored as given, while url, username and password are encrypted.
			// The pool sizes are written as decimal strings.
			prop.setProperty("jdbc.driverClassName", driverClassName);
			prop.setProperty("jdbc.url", EncryptUtil.encrypt(url));
			prop.setProperty("jdbc.username", EncryptUtil.encrypt(username));
			prop.setProperty("jdbc.password", EncryptUtil.encrypt(password));
			prop.setProperty("ds.maxIdle", Integer.toString(maxIdle));
			prop.setProperty("ds.maxActive", Integer.toString(maxActive));
			prop.setProperty("jndi", jndi);
			fos = new FileOutputStream(URLDecoder.decode(path.getFile(), "UTF-8"));
			prop.store(fos, "jes init datasource.");
			// The config is reloaded only after the file is stored. "success" is returned only
			// when every step up to here completes; an I/O failure leaves result null.
			systemConfigDAO.initJesConfig();
			result = "success";
		} catch (FileNotFoundException e) {
			logger.error("initDataSourceSave(String, String, String, String, int, int)", e);
		} catch (IOException e) {
			logger.error("initDataSourceSave(String, String, String, String, int, int)", e);
		} finally {
			if (fos != null) try {fos.close();} catch (IOException e) {logger.error("initDataSourceSave(String, String, String, String, int, int)", e);}
			if(is != null) try { is.close();} catch (IOException e) {logger.error("initDataSourceSave(String, String, String, String, int, int)", e);}
		}
		return result;
	}

}
