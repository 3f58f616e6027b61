package jes.subsystem.s;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import jes.pub.runtime.DBType;
import jes.tools.DatabaseInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * The application's own database and Spring context, reachable both as a bean and statically:
 * the JdbcTemplate, what kind of database it is, and beans looked up by their full class name.
 */
@Component
public class JdbcSupportDAO implements ApplicationContextAware {
	/**
	 * These are static so code outside Spring can reach them. They stay null until Spring has set
	 * up this bean.
	 */
	private static JdbcTemplate jdbcTemplate;
	private static ApplicationContext context;
	private static DatabaseInfo databaseInfo;

	@Autowired
	public void setDataSource(DataSource dataSource) {
		jdbcTemplate = new JdbcTemplate(dataSource);
		// A new data source may be another database, so its info is read again.
		databaseInfo = null;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	/**
	 * This throws a Spring exception if no bean has that name.
	 */
	public static Object getServiceBean(String beanName) {
		return context.getBean(beanName);
	}

	/** Product, version, URL, user and schema of the database, read once from the connection. */
	public static DatabaseInfo getDatabaseInfo() {
		// There is no lock, so two first callers may both read the metadata. Each then stores an
		// equal result.
		if (databaseInfo == null) {
			databaseInfo = jdbcTemplate.execute((Connection cn) -> {
				DatabaseMetaData md = cn.getMetaData();
				String product = md.getDatabaseProductName();
				String p = product.toLowerCase();
				DatabaseInfo info = new DatabaseInfo();
				// The checks run in this order, and mariadb counts as mysql. An unknown product
				// gives a null type, which callers that switch on it must handle.
				info.setDbType(p.contains("mariadb") || p.contains("mysql") ? DBType.mysql : p.contains("oracle") ? DBType.oracle
						: p.contains("db2") ? DBType.db2 : p.contains("sql server") ? DBType.sqlserver : null);
				info.setProductName(product);
				info.setProductVersion(md.getDatabaseProductVersion());
				info.setUrl(md.getURL());
				info.setUserName(md.getUserName());
				// mysql and sql server name the schema by the current database, the others by the user
				info.setSchema(info.getDbType() == DBType.mysql || info.getDbType() == DBType.sqlserver ? cn.getCatalog()
						: md.getUserName());
				return info;
			});
		}
		return databaseInfo;
	}

	/** Forgets what getDatabaseInfo read, after the data source was pointed at another database. */
	public static void resetDatabaseInfo() {
		databaseInfo = null;
	}

	public static DBType getDbType() {
		return getDatabaseInfo().getDbType();
	}

	public static void executeSql(String sql) {
		jdbcTemplate.execute(sql);
	}

	public static List<Map<String, Object>> queryForList(String sql) {
		return jdbcTemplate.queryForList(sql);
	}

	/** The column labels of a query, read from its first row at most. */
	public static List<String> getFieldName(String sql) {
		return jdbcTemplate.execute((Connection cn) -> {
			try (PreparedStatement ps = cn.prepareStatement(sql)) {
				// Only the labels are needed, so at most one row is fetched. The query itself
				// still runs.
				ps.setMaxRows(1);
				try (ResultSet rs = ps.executeQuery()) {
					ResultSetMetaData md = rs.getMetaData();
					List<String> names = new ArrayList<>();
					for (int i = 1; i <= md.getColumnCount(); i++) {
						names.add(md.getColumnLabel(i));
					}
					return names;
				}
			}
		});
	}

	/** Each row's first column mapped to its second, in row order. */
	public static Map<String, String> queryForValueMapBy2Column(String sql, Object[] args) {
		Map<String, String> map = new LinkedHashMap<>();
		jdbcTemplate.query(sql, (ResultSet rs) -> {
			// When first-column values repeat, the last row's second value wins.
			map.put(rs.getString(1), rs.getString(2));
		}, args);
		return map;
	}

	/**
	 * Looks a name up in the catalogue: status "view" with its SELECT text in viewSelectSql,
	 * "table" for a table, or "none".
	 */
	public static Map<String, String> getViewSelectSql(String viewName) {
		DatabaseInfo info = getDatabaseInfo();
		// The schema comes first and the name second, the placeholder order of the db2 and
		// information_schema queries.
		Object[] args = { info.getSchema(), viewName };
		String views, tables;
		switch (info.getDbType()) {
		case oracle:
			// user_views and user_tables list the connected user's own objects, so only the name
			// is bound.
			args = new Object[] { viewName };
			views = "select TEXT from user_views where upper(VIEW_NAME)=upper(?)";
			tables = "select count(*) from user_tables where upper(TABLE_NAME)=upper(?)";
			break;
		case db2:
			views = "select TEXT from syscat.views where VIEWSCHEMA=upper(?) and upper(VIEWNAME)=upper(?)";
			tables = "select count(*) from syscat.tables where TABSCHEMA=upper(?) and TYPE='T' and upper(TABNAME)=upper(?)";
			break;
		default:
			// mysql names the database TABLE_SCHEMA, sql server TABLE_CATALOG
			String db = info.getDbType() == DBType.sqlserver ? "TABLE_CATALOG" : "TABLE_SCHEMA";
			views = "select VIEW_DEFINITION from information_schema.VIEWS where " + db + "=? and upper(TABLE_NAME)=upper(?)";
			tables = "select count(*) from information_schema.TABLES where " + db + "=? and TABLE_TYPE='BASE TABLE' and upper(TABLE_NAME)=upper(?)";
		}
		Map<String, String> result = new HashMap<>();
		// Views are checked first. Tables are counted only when no view matched.
		List<String> text = jdbcTemplate.queryForList(views, String.class, args);
		if (!text.isEmpty()) {
			result.put("status", "view");
			result.put("viewSelectSql", text.get(0));
		} else {
			Integer n = jdbcTemplate.queryForObject(tables, Integer.class, args);
			// count(*) always returns one row, and n > 0 means a base table of that name exists.
			result.put("status", n != null && n > 0 ? "table" : "none");
		}
		return result;
	}
}
