package jes.ioc.web.c.dna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.util.ReflectionTestUtils;

import jes.WebTestBase;
import jes.dna.tools.TargetJdbcUtil;
import jes.pub.runtime.JesConfig;
import jes.subsystem.s.JdbcSupportDAO;

class DataOperationControllerTest extends WebTestBase {
	private static final String DIFF = "/getDiffrence.ajax?f=DNA.0000&page=1&start=0&limit=20";

	/** Waits until the background job of the thread id has written its finish flag. */
	private void awaitFinish(String threadId) throws Exception {
		for (int i = 0; i < 600 && jdbc.queryForObject("select count(*) from jes_online_log where THREAD_ID=? and FINISH_FLAG='Y'",
				Integer.class, threadId) == 0; i++) {
			Thread.sleep(100);
		}
	}

	/** The entries of a zip by name, as text. */
	private static Map<String, String> unzip(byte[] zip) throws Exception {
		Map<String, String> m = new HashMap<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				m.put(e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	private byte[] exportZip(String ssId) throws Exception {
		String threadId = "t-i6-" + System.nanoTime();
		String body = getOk("/exportTable.ajax?f=DNA.0000&ssId=" + ssId + "&threadId=" + threadId);
		awaitFinish(threadId);
		String zipName = body.replaceAll(".*\"zipName\":\"([^\"]+)\".*", "$1");
		return mvc.perform(get("/downExportFile.do?f=DNA.0000&zipName=" + zipName)).andReturn().getResponse().getContentAsByteArray();
	}

	/** A zip of one XML: i6_cmp gains a column, i6_new is missing, and i6_cmp's row 2 and a row of a table nowhere are missing. */
	private static byte[] compareZip(String db) throws Exception {
		String xml = "<database><exportInfo><databaseName>" + db + "</databaseName><ssId>I6CMP</ssId></exportInfo>"
				+ "<table name=\"i6_cmp\" comment=\"compared\"><field name=\"ID\" type=\"NVARCHAR\" size=\"10\" nullable=\"0\"/>"
				+ "<field name=\"NAME\" type=\"NVARCHAR\" size=\"50\" nullable=\"1\" comment=\"the name\"/>"
				+ "<field name=\"MEMO\" type=\"NVARCHAR\" size=\"20\" nullable=\"1\"/><key>PRIMARY:ID</key></table>"
				+ "<table name=\"i6_new\"><field name=\"ID\" type=\"NVARCHAR\" size=\"10\" nullable=\"0\"/><key>PRIMARY:ID</key></table>"
				+ "<view name=\"i6_view\"/>"
				+ "<tableData name=\"i6_cmp\"><insert>INSERT INTO i6_cmp(ID,NAME) VALUES (${values})</insert>"
				+ "<data pk=\"ID:1\" values=\"'1','uno'\"/><data pk=\"ID:2\" values=\"'2','two'\"/></tableData>"
				+ "<tableData name=\"i6_nowhere\"><insert>INSERT INTO i6_nowhere(ID) VALUES (${values})</insert>"
				+ "<data pk=\"ID:9\" values=\"'9'\"/></tableData></database>";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("I6CMP.xml"));
			zip.write(xml.getBytes(StandardCharsets.UTF_8));
		}
		return out.toByteArray();
	}

	/** Makes i6_cmp with row 1, uploads the compare zip and waits for the comparison; the file key. */
	private String compare() throws Exception {
		jdbc.execute("drop table if exists i6_cmp");
		jdbc.execute("drop table if exists i6_new");
		jdbc.execute("create table i6_cmp (ID varchar(10) primary key, NAME varchar(50))");
		jdbc.update("insert into i6_cmp values ('1','one')");
		jdbc.update("delete from dna_file_compare");
		String threadId = "t-i6-" + System.nanoTime();
		String body = mvc.perform(multipart("/updateAllData.do?f=DNA.0000").file(new MockMultipartFile("file", "c.zip", null, compareZip("MySQL")))
				.param("threadId", threadId)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		awaitFinish(threadId);
		while (!getOk(DIFF).contains("---end")) {
			Thread.sleep(100);
		}
		return body.replaceAll(".*\"errorMessage\":\"([^\"]+)\".*", "$1");
	}

	@Test
	void comparesUploadedZip() throws Exception {
		String fileKey = compare();
		assertEquals(1, jdbc.queryForObject("select count(*) from dna_file_compare where FILE_KEY=?", Integer.class, fileKey));
		String diff = getOk(DIFF);
		System.out.println(diff);
	}

	/** Applies the compared differences the given way (runSynchro or coverUpdate) and waits for the end. */
	private void apply(String how, String fileKey) throws Exception {
		String threadId = "t-i6-" + System.nanoTime();
		getOk("/" + how + ".ajax?f=DNA.0000&fk=" + fileKey + "&threadId=" + threadId);
		awaitFinish(threadId);
	}

	@Test
	void synchronisesDifferencesAndReportsFailures() throws Exception {
		apply("runSynchro", compare());
		assertEquals("[{ID=1, NAME=one, MEMO=null}, {ID=2, NAME=two, MEMO=null}]", jdbc.queryForList("select * from i6_cmp order by ID").toString());
		assertEquals(0, jdbc.queryForObject("select count(*) from i6_new", Integer.class));
		byte[] xlsx = mvc.perform(get("/importFailResult.do?f=DNA.0000")).andReturn().getResponse().getContentAsByteArray();
		try (Workbook wb = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
			assertEquals("INSERT INTO i6_nowhere(ID) VALUES ('9');", wb.getSheetAt(0).getRow(2).getCell(0).getStringCellValue());
		}
	}

	@Test
	void scriptsOneDifferenceAndAll() throws Exception {
		String fileKey = compare();
		String one = getOk("/createSqlscript.ajax?f=DNA.0000&fileKey=" + fileKey + "&tableName=i6_new&dfType=多出表&typeDB=&nullableDB=&keyDB="
				+ "&columnName=&typeXml=&nullableXml=&keyXml=&indexName=&diffIndex=&defaultSys=&defaultXml=&commentSys=&commentXml=");
		System.out.println(one);
		byte[] zip = mvc.perform(get("/importToXml.do?f=DNA.0000&fileKey=" + fileKey)).andReturn().getResponse().getContentAsByteArray();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				System.out.println(e.getName() + "\n" + new String(in.readAllBytes(), "GBK"));
			}
		}
	}

	/** Points the target at dna_target (JES_PROCUCTNAME startup, the init data source) or back at dna. */
	private void startup(boolean on) {
		jdbc.update("delete from jes_config where ITEM_ID='JES_PROCUCTNAME'");
		jdbc.update("delete from jes_datasource where DS_NAME='init'");
		if (on) {
			jdbc.update("insert into jes_config (ITEM_ID,ITEM_VALUE) values ('JES_PROCUCTNAME','startup')");
			jdbc.update("insert into jes_datasource (SS_ID,DS_TYPE,NAME_OR_URL,DRIVER_NAME,JDBC_USERNAME,JDBC_PASSWORD,ENABLE,DS_NAME) values ('bsys','JDBC',?,"
					+ "'org.mariadb.jdbc.Driver','dna','dna','Y','init')", JdbcSupportDAO.getDatabaseInfo().getUrl().replaceAll("/dna\\?.*", "/dna_target?useMysqlMetadata=true"));
		}
		JesConfig.reload();
		for (String f : new String[] { "targetJdbcTemplate", "dbTypeInner", "schema" }) {
			ReflectionTestUtils.setField(TargetJdbcUtil.class, f, null);
		}
	}

	@Test
	void initialisesTargetFromZip() throws Exception {
		JdbcTemplate target = new JdbcTemplate(jdbc.getDataSource());
		target.execute("drop table if exists dna_target.i6_cmp");
		target.execute("drop table if exists dna_target.i6_new");
		startup(true);
		try {
			jdbc.update("delete from dna_file_compare");
			String threadId = "t-i6-" + System.nanoTime();
			String body = mvc.perform(multipart("/initAllData.do?f=DNA.0000").file(new MockMultipartFile("file", "c.zip", null, compareZip("MySQL")))
					.param("threadId", threadId)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
			System.out.println(body);
			awaitFinish(threadId);
			System.out.println(jdbc.queryForList("select LOG_MSG from jes_online_log where THREAD_ID=?", threadId));
		} finally {
			startup(false);
		}
		assertEquals("[{ID=1, NAME=uno, MEMO=null}, {ID=2, NAME=two, MEMO=null}]", jdbc.queryForList("select * from dna_target.i6_cmp order by ID").toString());
		assertEquals(0, jdbc.queryForObject("select count(*) from dna_target.i6_new", Integer.class));
	}

	private static byte[] zipOf(String... nameAndContent) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (int i = 0; i < nameAndContent.length; i += 2) {
				zip.putNextEntry(new ZipEntry(nameAndContent[i]));
				zip.write(nameAndContent[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return out.toByteArray();
	}

	@Test
	void runsAndPreprocessesSqlFiles() throws Exception {
		jdbc.execute("drop table if exists i6_sql");
		jdbc.execute("create table i6_sql (V varchar(10))");
		String threadId = "t-i6-" + System.nanoTime();
		String body = mvc.perform(multipart("/sqlPreproccess.do?f=DNA.0000").file(new MockMultipartFile("file", "b.sql", null,
				"-- the b row\ninsert into i6_sql\n values ('b'); /* done */".getBytes())).param("threadId", threadId)).andReturn().getResponse().getContentAsString();
		awaitFinish(threadId);
		String zipName = body.replaceAll(".*\"errorMessage\":\"([^\"]+)\".*", "$1");
		Map<String, String> jesql = unzip(mvc.perform(get("/downSqlPreproccess.do?f=DNA.0000&zipName=" + zipName)).andReturn().getResponse().getContentAsByteArray());
		System.out.println(jesql);
		threadId = "t-i6-" + System.nanoTime();
		mvc.perform(multipart("/executeSqlFile.do?f=DNA.0000").file(new MockMultipartFile("file", "s.zip", null,
				zipOf("a.sql", "insert into i6_sql values ('a');\ninsert into i6_nowhere values (1);", "b.jesql", jesql.get("[b].jesql"))))
				.param("threadId", threadId).param("charsetName", "")).andExpect(status().isOk());
		awaitFinish(threadId);
		body = mvc.perform(multipart("/sqlExecution.do?f=DNA.0000").file(new MockMultipartFile("file", "c.sql", null, "insert into i6_sql\nvalues ('c');".getBytes())))
				.andReturn().getResponse().getContentAsString();
		System.out.println(body);
		awaitFinish(body.replaceAll(".*\"msg\":\"([^\"]+)\".*", "$1"));
		assertEquals("[a, b, c]", jdbc.queryForList("select V from i6_sql order by V", String.class).toString());
	}

	@Test
	void appliesAndScriptsComments() throws Exception {
		jdbc.execute("drop table if exists i6_cmt");
		jdbc.execute("create table i6_cmt (ID varchar(10) not null, NAME varchar(20))");
		MockMultipartFile file = new MockMultipartFile("file", "c.zip", null, zipOf("c.xml", "<database><table name=\"i6_cmt\" comment=\"commented\">"
				+ "<field name=\"ID\" type=\"VARCHAR\" size=\"10\" nullable=\"0\" comment=\"the id\"/><field name=\"NAME\" type=\"VARCHAR\" size=\"20\" nullable=\"1\"/></table></database>"));
		jdbc.update("delete from dna_file_compare");
		String body = mvc.perform(multipart("/updateComment.ajax?f=dna.updateComment").file(file)).andReturn().getResponse().getContentAsString();
		System.out.println(body);
		System.out.println(jdbc.queryForList("select TABLE_COMMENT from information_schema.TABLES where TABLE_SCHEMA='dna' and TABLE_NAME='i6_cmt'"));
		System.out.println(jdbc.queryForList("select COLUMN_NAME, COLUMN_COMMENT, IS_NULLABLE, COLUMN_TYPE from information_schema.COLUMNS where TABLE_SCHEMA='dna' and TABLE_NAME='i6_cmt'"));
		Thread.sleep(1000);
		System.out.println(mvc.perform(multipart("/generateDifferentComment.do?f=dna.comment.download").file(file)).andReturn().getResponse().getContentAsString());
	}

	@Test
	void countsViewsTheDatabaseLacks() throws Exception {
		jdbc.execute("drop view if exists i6_view");
		jdbc.update("delete from dna_file_compare");
		System.out.println(mvc.perform(multipart("/compareView.do?f=DNA.0000").file(new MockMultipartFile("file", "c.zip", null, compareZip("MySQL")))).andReturn().getResponse().getContentAsString());
		jdbc.execute("create view i6_view as select 1 as X from dual");
		jdbc.update("delete from dna_file_compare");
		System.out.println(mvc.perform(multipart("/compareView.do?f=DNA.0000").file(new MockMultipartFile("file", "c.zip", null, compareZip("MySQL")))).andReturn().getResponse().getContentAsString());
		jdbc.update("delete from dna_file_compare");
		System.out.println(mvc.perform(multipart("/compareView.do?f=DNA.0000").file(new MockMultipartFile("file", "c.zip", null, compareZip("Oracle")))).andReturn().getResponse().getContentAsString());
	}

	@Test
	void browsesAndEditsTables() throws Exception {
		jdbc.execute("drop table if exists i6_tab");
		jdbc.execute("create table i6_tab (ID varchar(10) not null comment 'the id', AMOUNT decimal(10,2))");
		jdbc.execute("drop table if exists dna_target.i6_tab");
		jdbc.execute("create table dna_target.i6_tab (OTHER varchar(10))");
		System.out.println(getOk("/getAllTables.ajax?f=dna.getAllTables"));
		System.out.println(getOk("/getTableInfo.ajax?f=dna.getTableInfo&tableName=i6_tab"));
		mvc.perform(get("/updateTable.ajax?f=dna.updateTable&tableName=i6_tab&deleteColumns=[]&updateColumns=[]&updateColumnt=[]").param("addColumns",
				"[{\"COLUMN_NAME\":\"MEMO\",\"TYPE_NAME\":\"VARCHAR\",\"COLUMN_SIZE\":\"20\",\"NULLABLE\":\"1\",\"COLUMN_COMMENT\":\"memo\"}]")).andExpect(status().isOk());
		for (java.io.File f : new java.io.File(jes.utils.FileUtil.TEMP_PATH_NAME).listFiles((d, n) -> n.contains("-i6_tab-"))) {
			System.out.println(f + "\n" + new String(java.nio.file.Files.readAllBytes(f.toPath()), "GBK"));
		}
	}

	@Test
	void pagesMergeTheirTemplates() throws Exception {
		System.out.println(page("/dataImport.do?f=DNA.0000", "nojspDownload", "content"));
		System.out.println(page("/dataSynchro.do?f=DNA.0000", "nojspDownload", "content"));
		System.out.println(page("/getDbInfo.do?f=DNA.0404", "nojsp", "content"));
	}

	@Test
	void coverUpdateOverwritesRows() throws Exception {
		apply("coverUpdate", compare());
		assertEquals("[{ID=1, NAME=uno, MEMO=null}, {ID=2, NAME=two, MEMO=null}]", jdbc.queryForList("select * from i6_cmp order by ID").toString());
	}

	@Test
	void exportsMigrationTablesToZip() throws Exception {
		jdbc.execute("drop table if exists i6_exp");
		jdbc.execute("create table i6_exp (ID varchar(10) primary key, NAME varchar(50), DOC blob(65535))");
		jdbc.update("insert into i6_exp values ('1','one',?)", (Object) "large".getBytes());
		jdbc.update("delete from dna_migration where PROJECT_ID='I6EXP'");
		jdbc.update("insert into dna_migration (TABLE_NAME,PROJECT_ID,MIG_TYPE) values ('i6_exp','I6EXP','t'),('i6_exp','I6EXP','b'),('dna_migration','I6EXP','d')");
		String xml = unzip(exportZip("I6EXP")).get("I6EXP.xml");
		System.out.println(xml);
		assertTrue(xml.contains("<table name=\"i6_exp\"") && xml.contains("<clob tableName=\"i6_exp\""), xml);
	}
}
