/*
 * Drives the database-initialisation screens through MockMvc against a live database: the
 * connection test, the wizard that rebuilds the tables the target lacks, and switching the
 * application's data source. call adds f=DNA.0000 and the given name/value pairs to a GET request,
 * and testConnection and switchTo build on it. Tests that change shared state (the JES_PROCUCTNAME
 * config row, the saved 'init' data source, jdbc.properties and the static target cached in
 * TargetJdbcUtil) undo it in finally blocks. resetTarget runs after each config change so the next
 * TargetJdbcUtil lookup resolves again.
 */
package jes.ioc.web.c.dna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.alibaba.druid.pool.DruidDataSource;

import jes.WebTestBase;
import jes.dna.tools.TargetJdbcUtil;
import jes.pub.runtime.JesConfig;
import jes.subsystem.s.MuliDatasourceService;
import jes.tools.JesDataSourceWrapper;
import jes.utils.EncryptUtil;

class InitDbControllerTest extends WebTestBase {
	/**
	 * kv is read in name/value pairs, so an odd-length array throws on its last name.
	 */
	String call(String url, String... kv) throws Exception {
		MockHttpServletRequestBuilder b = get(url).param("f", "DNA.0000");
		for (int i = 0; i < kv.length; i += 2) {
			b.param(kv[i], kv[i + 1]);
		}
		return mvc.perform(b).andReturn().getResponse().getContentAsString();
	}

	String testConnection(String url, String password) throws Exception {
		// Only the URL and password vary: the driver, user dna, type JDBC and pool sizes stay the
		// same in every call.
		return call("/testDbConnections.do", "driverName", "org.mariadb.jdbc.Driver", "nameOrUrl", url, "jdbcUsername", "dna",
				"jdbcPassword", password, "dsType", "JDBC", "maxIdle", "5", "maxActive", "10");
	}

	/** The pool the application's data source points at. */
	DruidDataSource pool() {
		// Unwraps two layers: the dataSource bean must be a JesDataSourceWrapper whose target is a
		// DruidDataSource, or a ClassCastException follows.
		return (DruidDataSource) ((JesDataSourceWrapper) wac.getBean("dataSource")).getTargetDataSource();
	}

	/** The database dna_target, reached as the application reaches its own. */
	String targetUrl() {
		return pool().getUrl().replace("/dna?", "/dna_target?");
	}

	/** TargetJdbcUtil resolves its target once per process: make it look again. */
	static void resetTarget() {
		// Nulling all three static fields makes the next TargetJdbcUtil call resolve its template,
		// type and schema from scratch.
		for (String f : new String[] { "targetJdbcTemplate", "dbTypeInner", "schema" }) {
			ReflectionTestUtils.setField(TargetJdbcUtil.class, f, null);
		}
	}

	/** The wizard builds the tables the target lacks from init_table, then writes the licence row. */
	@Test
	void initialisesTheTarget() throws Exception {
		// The wizard's script links to the initialTable.do action, and the guide page links to the
		// wizard.
		assertTrue(page("/initdb.do", "nojsp4js", "jsContent").contains("initialTable.do"));
		assertTrue(page("/guide.html", "nojsp4bootstrap", "bodyContent").contains("initdb.do"));
		// a password sent encrypted is stored encrypted once
		assertEquals("success", testConnection(targetUrl(), EncryptUtil.encrypt("dna")));
		assertEquals("dna", EncryptUtil.decrypt(jdbc.queryForObject(
				"select JDBC_PASSWORD from jes_datasource where DS_NAME='init' and NAME_OR_URL=?", String.class, targetUrl())));
		assertEquals("success", testConnection(targetUrl(), "dna"));
		assertEquals("dna", EncryptUtil.decrypt(jdbc.queryForObject(
				"select JDBC_PASSWORD from jes_datasource where DS_NAME='init' and NAME_OR_URL=?", String.class, targetUrl())));
		// The row and the reload that follows change the config the application reads; the finally
		// block deletes the row and reloads again.
		jdbc.update("insert into jes_config (ITEM_ID, ITEM_VALUE) values ('JES_PROCUCTNAME', 'startup')");
		try {
			JesConfig.reload();
			resetTarget();
			JdbcTemplate target = wac.getBean(MuliDatasourceService.class).getJdbcTemplate("init");
			// Dropping two tables and the licence row from the target gives the wizard something
			// to rebuild and to write.
			target.execute("drop table if exists jes_summary_type");
			target.execute("drop table if exists dna_migration");
			target.update("delete from jes_config where ITEM_ID='JES_LISENCE'");
			// initialTable.do answers with a thread id while the work goes on. The loop polls
			// jes_online_log every 300 ms, at most 100 times (about 30 s), until that thread's row
			// has FINISH_FLAG='Y'.
			String threadId = call("/initialTable.do");
			String finished = "select count(*) from jes_online_log where THREAD_ID=? and FINISH_FLAG='Y'";
			for (int i = 0; i < 100 && jdbc.queryForObject(finished, Integer.class, threadId) == 0; i++) {
				Thread.sleep(300);
			}
			assertEquals(1, jdbc.queryForObject(finished, Integer.class, threadId));
			// A count of 2 means both dropped tables are back in dna_target.
			assertEquals(2, jdbc.queryForObject("select count(*) from information_schema.TABLES where TABLE_SCHEMA='dna_target'"
					+ " and TABLE_NAME in ('jes_summary_type', 'dna_migration')", Integer.class));
			assertTrue(target.queryForObject("select ITEM_VALUE from jes_config where ITEM_ID='JES_LISENCE'", String.class)
					.startsWith("user=测试用户;mode=试用版;expirationDate="));
		} finally {
			// Deleting the saved 'init' data source keeps the next connection test from finding a
			// row that is already stored.
			jdbc.update("delete from jes_config where ITEM_ID='JES_PROCUCTNAME'");
			jdbc.update("delete from jes_datasource where DS_NAME='init'");
			JesConfig.reload();
			resetTarget();
		}
	}

	/** Switching points the application at another database, which a page then reads; switching back returns to dna. */
	@Test
	void switchesTheDataSource() throws Exception {
		DruidDataSource ds = pool();
		// The classpath jdbc.properties is edited in place by the switch, so its bytes are kept
		// and written back in finally.
		Path file = Paths.get(InitDbController.class.getResource("/jdbc.properties").toURI());
		byte[] before = Files.readAllBytes(file);
		// The table exists only in dna_target, so finding it through a page proves the application
		// reads the new database.
		jdbc.execute("create table if not exists dna_target.i14_only (ID varchar(8))");
		assertEquals("dna", new TargetJdbcUtil().getSchema());
		try {
			assertEquals("success", switchTo(ds, targetUrl()));
			Properties p = new Properties();
			try (InputStream in = Files.newInputStream(file)) {
				p.load(in);
			}
			// The saved URL is encrypted and must equal the target URL exactly.
			assertEquals(targetUrl(), EncryptUtil.decrypt(p.getProperty("jdbc.url")));
			// The test's own jdbc also sees dna_target, so it shares the application's pool.
			assertEquals("dna_target", jdbc.queryForObject("select database()", String.class));
			assertEquals("dna_target", new TargetJdbcUtil().getSchema());
			assertEquals("[{\"TABLE_NAME\":\"i14_only\"}]", getOk("/getTableName.ajax?f=DNA.0101&query=i14_o"));
		} finally {
			// Switches back with the URL and credentials of the pool captured before the switch,
			// then restores the file and drops the marker table.
			switchTo(ds, ds.getUrl());
			Files.write(file, before);
			jdbc.execute("drop table if exists dna_target.i14_only");
		}
		assertEquals("dna", jdbc.queryForObject("select database()", String.class));
		assertEquals("dna", new TargetJdbcUtil().getSchema());
	}

	String switchTo(DruidDataSource ds, String url) throws Exception {
		// The driver, user, password and maxActive are copied from the given pool; maxIdle is
		// fixed at 5 and jndi is left empty.
		return call("/modifyDataSourceSave.ajax", "driverClassName", ds.getDriverClassName(), "url", url, "user", ds.getUsername(),
				"password", ds.getPassword(), "maxIdle", "5", "maxActive", "" + ds.getMaxActive(), "jndi", "");
	}

	/** A connection test with a wrong password saves no data source. */
	@Test
	void wrongPasswordSavesNothing() throws Exception {
		// Clearing first lets the count of 0 show that the failed test saved nothing.
		jdbc.update("delete from jes_datasource where DS_NAME='init'");
		assertEquals("error", testConnection(targetUrl(), "wrong"));
		assertEquals(0, jdbc.queryForObject("select count(*) from jes_datasource where DS_NAME='init'", Integer.class));
	}
}
