/*
 * Integration tests that each insert a jes_java_task row naming a service class, method and
 * argument string, call Scheduler.tick, and then check what the run left in the database. Each
 * test builds its own tables and config rows first. clean removes the JT-prefixed tasks and job
 * instances, the jt_ tables in both the default and dna_target schemas, and the config, log and
 * datasource rows these tests write. The task helper fixes frequency D, start 08:00, day offset 1
 * and user robot, and tick pairs with it by firing at 09:00 on the day after the data date.
 */
package jes.pub.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jes.WebTestBase;

/** The Java tasks: each job from a jes_java_task row, run by the scheduler's tick. */
class JavaTaskTest extends WebTestBase {

	/**
	 * Running on both sides means each test starts without the rows and tables of any earlier one,
	 * and leaves none behind.
	 */
	@BeforeEach
	@AfterEach
	void clean() {
		jdbc.update("delete from jes_java_task where TASK_ID like 'JT%'");
		jdbc.update("delete from jes_djob_instance where DJOB_ID like 'JT%'");
		// The dna_target names cover the copies that the robot and SQL tests write to the target
		// schema; "if exists" keeps the drop from failing when a test never created a table.
		for (String t : new String[] { "jt_verify", "jt_ddl", "jt_syn", "jt_new", "jt_robot", "jt_sql", "dna_target.jt_robot", "dna_target.jt_sql", "jt_wide", "dna_target.jt_wide" }) {
			jdbc.execute("drop table if exists " + t);
		}
		jdbc.update("delete from dna_verify_config where TABLE_ID = 'jt_verify'");
		jdbc.update("delete from dna_verify_log where TABLE_ID = 'jt_verify'");
		jdbc.update("delete from dna_ddl_record where TABLE_NAME = 'jt_ddl'");
		jdbc.update("delete from dna_ddl_monitor where TABLE_NAME = 'jt_ddl'");
		jdbc.update("delete from dna_migration where PROJECT_ID = 'JT'");
		jdbc.update("delete from jes_datasource where DS_NAME = 'jtsource'");
		// The verify test counts robot's log messages, so they must start at zero.
		jdbc.update("delete from jes_online_log where USER_ID = 'robot'");
	}

	/** A daily task run at 08:00 one day after its data date, signed in as robot. */
	private void task(String id, Class<?> bean, String method, String args) {
		jdbc.update("insert into jes_java_task (TASK_ID,BEAN_NAME,METHOD_NAME,ARGS,TASK_FREQ,START_TIME,DAY_OFFSET,USER_ID) values (?,?,?,?,'D','08:00',1,'robot')",
				id, bean.getName(), method, args);
	}

	/** The scheduler's tick at 09:00 of the day after the data date. */
	private void tick(String dataDate) {
		// For example, data date 2024-01-31 gives a tick at 2024-02-01T09:00, one hour past the
		// task's 08:00 start on the day its offset of one day points to.
		wac.getBean(Scheduler.class).tick(LocalDate.parse(dataDate).plusDays(1).atTime(9, 0));
	}

	@Test
	void verifyRulesForTheDataDate() {
		jdbc.execute("create table jt_verify (ID varchar(10), AMT decimal(10,2), DT varchar(10))");
		// Three rows have a null AMT, but only two are dated 2024-01-31, so the expected count of
		// 2 shows that the date placeholder in the rule filters out row 4.
		jdbc.update("insert into jt_verify values ('1',null,'2024-01-31'),('2',5,'2024-01-31'),('3',null,'2024-01-31'),('4',null,'2024-02-29')");
		// Inside the COUNT_RULE literal, the doubled quotes are SQL escapes, so the stored rule
		// reads DT='${YYYY-MM-DD}'.
		jdbc.update("insert into dna_verify_config (VERIFY_ID,TABLE_ID,COLUMN_ID,RULE_TYPE,SELECTED_FLAG,RUNNING_FLAG,COUNT_RULE) values "
				+ "('JT_V','jt_verify','AMT','NN','Y','N','select count(*) from jt_verify where AMT is null and DT=''${YYYY-MM-DD}''')");
		task("JT_VERIFY", jes.ioc.s.dna.DnaVerifyConfigService.class, "runVerifyCofig4Djob", "${dataDate};");
		tick("2024-01-31");
		// A second tick at the same time must not run the task again: queryForObject below fails
		// on more than one log row, and the message count must be exactly 1.
		tick("2024-01-31");
		assertEquals("2024-01-31 2", jdbc.queryForObject("select concat(DATA_DATE, ' ', COUNT_OF_RECORD) from dna_verify_log where TABLE_ID='jt_verify'", String.class));
		assertEquals(1, jdbc.queryForObject("select count(*) from jes_online_log where USER_ID='robot' and LOG_MSG like '%源数据校验完成.'", Integer.class));
	}

	/** Waits until the monitor has stored n snapshots (its export runs in the background). */
	private void awaitSnapshots(int n) throws Exception {
		// Polls up to 600 times at 100 ms, about 60 seconds, and then returns without failing; the
		// assertion that follows reports any snapshot that never arrived.
		for (int i = 0; i < 600 && jdbc.queryForObject("select count(*) from dna_file_compare where FILE_KEY like 'dnaDdlMonitor%' and FILE_BLOB is not null",
				Integer.class) < n; i++) {
			Thread.sleep(100);
		}
	}

	@Test
	void ddlMonitorRecordsWhatChangedSinceTheLastRun() throws Exception {
		// Old snapshots are removed so that the count awaited below starts from zero.
		jdbc.update("delete from dna_file_compare where FILE_KEY like 'dnaDdlMonitor%'");
		jdbc.execute("create table jt_ddl (ID varchar(10) primary key, NAME varchar(20)) comment 'ddl'");
		task("JT_DDL", jes.ioc.s.dna.DataDdlMonitorService.class, "run", null);
		tick("2024-01-30");
		awaitSnapshots(1);
		// Dropping NAME between the two runs leaves the second snapshot one column short, so
		// exactly one record is expected.
		jdbc.execute("alter table jt_ddl drop column NAME");
		tick("2024-01-31");
		awaitSnapshots(2);
		assertEquals("[字段被删除 NAME]", jdbc.queryForList("select concat(DIFFERENCE_TYPE, ' ', COLUMN_NAME) from dna_ddl_record where TABLE_NAME='jt_ddl'", String.class).toString());
	}

	/** The rows of a data-monitored table that was dropped since the last run are recorded as deleted. */
	@Test
	void ddlMonitorRecordsTheRowsOfADroppedTable() throws Exception {
		jdbc.update("delete from dna_file_compare where FILE_KEY like 'dnaDdlMonitor%'");
		jdbc.execute("create table jt_ddl (ID varchar(10) primary key, NAME varchar(20))");
		jdbc.update("insert into jt_ddl values ('1','one')");
		// MONITOR_TYPE 'd' adds the table to data monitoring, so its single row is expected back
		// as one deleted-data record after the drop.
		jdbc.update("insert into dna_ddl_monitor (TABLE_NAME, PROJECT_ID, MONITOR_TYPE) values ('jt_ddl', 'JT', 'd')");
		task("JT_DDL", jes.ioc.s.dna.DataDdlMonitorService.class, "run", null);
		tick("2024-01-30");
		awaitSnapshots(1);
		jdbc.execute("drop table jt_ddl");
		tick("2024-01-31");
		awaitSnapshots(2);
		assertEquals(1, jdbc.queryForObject("select count(*) from dna_ddl_record where TABLE_NAME='jt_ddl' and DIFFERENCE_TYPE='数据被删除'", Integer.class));
	}

	@Test
	void appliesTheDifferencesOfAnExportedZip() throws Exception {
		jdbc.execute("create table jt_syn (ID varchar(10) primary key, NAME varchar(50))");
		jdbc.update("insert into jt_syn values ('1','one')");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("JT.xml"));
			// The export gives jt_syn an extra MEMO column, adds a table jt_new, and carries data
			// for ID 1 with NAME 'uno' and for a new ID 2.
			zip.write(("<database><exportInfo><databaseName>MySQL</databaseName><ssId>JT</ssId></exportInfo><table name='jt_syn'>"
					+ "<field name='ID' type='NVARCHAR' size='10' nullable='0'/><field name='NAME' type='NVARCHAR' size='50' nullable='1'/>"
					+ "<field name='MEMO' type='NVARCHAR' size='20' nullable='1'/><key>PRIMARY:ID</key></table><table name='jt_new'>"
					+ "<field name='ID' type='NVARCHAR' size='10' nullable='0'/><key>PRIMARY:ID</key></table><tableData name='jt_syn'>"
					+ "<insert>INSERT INTO jt_syn(ID,NAME) VALUES (${values})</insert><data pk='ID:1' values=\"'1','uno'\"/>"
					+ "<data pk='ID:2' values=\"'2','two'\"/></tableData></database>").getBytes("UTF-8"));
		}
		// The zip goes to a temp file because the task receives its path as ARGS.
		File file = File.createTempFile("jtask", ".zip");
		Files.write(file.toPath(), out.toByteArray());
		task("JT_SYN", jes.ioc.s.dna.DataVoluntarilySynchroService.class, "run", file.getPath());
		tick("2024-01-31");
		// Expected: MEMO is added and row 2 inserted, while row 1 keeps 'one' rather than taking
		// 'uno'.
		assertEquals("[{ID=1, NAME=one, MEMO=null}, {ID=2, NAME=two, MEMO=null}]", jdbc.queryForList("select * from jt_syn order by 1").toString());
		// The count throws if jt_new was never created, and 0 shows that it was created empty.
		assertEquals(0, jdbc.queryForObject("select count(*) from jt_new", Integer.class));
	}

	@Test
	void robotCopiesAProjectToTheTargetDataSource() throws Exception {
		Properties p = new Properties();
		// The test's own connection settings make jtsource point at the same database.
		p.load(getClass().getResourceAsStream("/jdbc.properties"));
		jdbc.update("insert into jes_datasource (SS_ID,DS_TYPE,NAME_OR_URL,DRIVER_NAME,JDBC_USERNAME,JDBC_PASSWORD,ENABLE,DS_NAME) values ('DNA','JDBC',?,?,?,?,'Y','jtsource')",
				p.getProperty("jdbc.url"), p.getProperty("jdbc.driverClassName"), p.getProperty("jdbc.username"), p.getProperty("jdbc.password"));
		jdbc.execute("create table jt_robot (ID varchar(10) primary key, NAME varchar(20))");
		jdbc.update("insert into jt_robot values ('1','one'),('2','two')");
		// The t and d rows for jt_robot lead to an expectation of both the table and its two rows
		// in the target.
		jdbc.update("insert into dna_migration (TABLE_NAME, PROJECT_ID, MIG_TYPE) values ('jt_robot','JT','t'),('jt_robot','JT','d')");
		// a table the target has gains every column it lacks, however many
		StringBuilder columns = new StringBuilder();
		// Columns C0 to C200 make 201, plus ID, which gives the 202 columns expected in the
		// target.
		for (int i = 0; i < 201; i++) {
			columns.append(", C").append(i).append(" varchar(5)");
		}
		jdbc.execute("create table jt_wide (ID varchar(10) primary key" + columns + ")");
		jdbc.execute("create table dna_target.jt_wide (ID varchar(10) primary key)");
		jdbc.update("insert into dna_migration (TABLE_NAME, PROJECT_ID, MIG_TYPE) values ('jt_wide','JT','t')");
		// Semicolon-separated arguments: the datasource name jtsource, the target, and project JT.
		task("JT_ROBOT", jes.ioc.s.dna.DnaDataSynchronizationService.class, "dnaDataSynchroniza", "jtsource;target;JT");
		tick("2024-01-31");
		assertEquals("[{ID=1, NAME=one}, {ID=2, NAME=two}]", jdbc.queryForList("select * from dna_target.jt_robot order by 1").toString());
		assertEquals(202, jdbc.queryForObject("select count(*) from information_schema.columns where TABLE_SCHEMA='dna_target' and TABLE_NAME='jt_wide'", Integer.class));
	}

	@Test
	void sqlFilesRunOnTheirDataSource() throws Exception {
		jdbc.execute("create table jt_sql (ID varchar(10))");
		jdbc.execute("create table dna_target.jt_sql (ID varchar(10))");
		File file = File.createTempFile("jtask", ".sql");
		// The file holds two statements, each ending with a semicolon and a newline.
		Files.writeString(file.toPath(), "insert into jt_sql values ('a');\ninsert into jt_sql values ('b');\n");
		task("JT_SQL", jes.ioc.s.dna.DnaSqlExecutionService.class, "doSqlExecution", file.getPath());
		// The same file with ";target" appended runs against dna_target, while JT_SQL without the
		// suffix writes to the default schema; one tick runs both.
		task("JT_SQLT", jes.ioc.s.dna.DnaSqlExecutionService.class, "doSqlExecution", file.getPath() + ";target");
		tick("2024-01-31");
		assertEquals("[a, b]", jdbc.queryForList("select ID from jt_sql order by 1", String.class).toString());
		assertEquals("[a, b]", jdbc.queryForList("select ID from dna_target.jt_sql order by 1", String.class).toString());
	}
}
