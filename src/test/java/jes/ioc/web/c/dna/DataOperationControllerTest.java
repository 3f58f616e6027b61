/*
 * Drives the data-operation endpoints end to end through MockMvc against the dna database, with
 * dna_target as a second schema. The tests export migration tables to a zip and upload XML zips to
 * compare against the live schema. They apply or script the differences found, initialise the
 * target schema, run SQL files, and edit comments and tables. Most endpoints start a background
 * job keyed by a caller-chosen thread id, and awaitFinish polls jes_online_log for that id before
 * any assertion. A compare stores a dna_file_compare row whose key comes back in the upload
 * response, and later calls pass that key as fk or fileKey.
 */
package jes.ioc.web.c.dna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.util.ReflectionTestUtils;

import jes.WebTestBase;
import jes.dna.tools.TargetJdbcUtil;
import jes.pub.runtime.JesConfig;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.FileUtil;

class DataOperationControllerTest extends WebTestBase {
	/**
	 * First page, 20 rows, of the current compare result. compare() and
	 * missingCommentEqualsEmptyOne poll it until the body holds "---end", which the paged call
	 * shows as the last data element.
	 */
	private static final String DIFF = "/getDiffrence.ajax?f=DNA.0000&page=1&start=0&limit=20";
	/**
	 * Every filter parameter that createSqlscript.ajax is sent, each empty. It is appended after
	 * fileKey, tableName and dfType.
	 */
	private static final String ARGS = "&typeDB=&nullableDB=&keyDB=&columnName=&typeXml=&nullableXml=&keyXml=&indexName=&diffIndex="
			+ "&defaultSys=&defaultXml=&commentSys=&commentXml=";

	/** Waits until the background job of the thread id has written its finish flag. */
	private void awaitFinish(String threadId) throws Exception {
		// At most 600 polls with a 100 ms sleep each, about a minute. If the flag never appears
		// the loop simply ends, and the stalled job shows up as a failing assertion afterwards
		// rather than here.
		for (int i = 0; i < 600 && jdbc.queryForObject("select count(*) from jes_online_log where THREAD_ID=? and FINISH_FLAG='Y'",
				Integer.class, threadId) == 0; i++) {
			Thread.sleep(100);
		}
	}

	/**
	 * The nanoTime suffix makes each job's thread id unique. Counts such as "THREAD_ID=? and
	 * FINISH_FLAG='Y'" therefore see only this job's log rows.
	 */
	private static String tid() {
		return "t-i6-" + System.nanoTime();
	}

	/** The value of a JSON string member of the body. */
	private static String member(String body, String name) {
		// The leading greedy ".*" makes the last occurrence of the name win. "." does not cross
		// line breaks, and [^"]+ needs at least one character. So a missing or empty member, or a
		// body spanning several lines, leaves replaceAll without a match, and the whole body is
		// returned unchanged.
		return body.replaceAll(".*\"" + name + "\":\"([^\"]+)\".*", "$1");
	}

	private byte[] bytes(String url) throws Exception {
		// Expects 200 and returns the raw bytes, which the callers parse as a zip or a workbook.
		return mvc.perform(get(url)).andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray();
	}

	/** Uploads the file (after clearing the stored uploads, whose keys are by the second) with the parameter pairs. */
	private String upload(String url, String name, byte[] content, String... params) throws Exception {
		// Emptying the table also lets comparesUploadedZip expect exactly one stored row for the
		// key it gets back.
		jdbc.update("delete from dna_file_compare");
		// The part is named "file" and has no content type.
		var request = multipart(url).file(new MockMultipartFile("file", name, null, content));
		// The varargs are read as name, value pairs. An odd count throws
		// ArrayIndexOutOfBoundsException at the last name.
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
	}

	private static byte[] zipOf(String... nameAndContent) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Closing the ZipOutputStream in try-with-resources writes the central directory before
		// toByteArray runs. Taking the bytes inside the block would give an incomplete archive.
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (int i = 0; i < nameAndContent.length; i += 2) {
				// putNextEntry closes the previous entry, so no closeEntry call is needed between
				// entries.
				zip.putNextEntry(new ZipEntry(nameAndContent[i]));
				zip.write(nameAndContent[i + 1].getBytes("UTF-8"));
			}
		}
		return out.toByteArray();
	}

	/** The entries of a zip by name, as text in the charset. */
	private static Map<String, String> unzip(byte[] zip, String charset) throws Exception {
		Map<String, String> m = new HashMap<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			// readAllBytes on a ZipInputStream reads only the current entry. An entry name that
			// appears twice keeps the later content.
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				m.put(e.getName(), new String(in.readAllBytes(), charset));
			}
		}
		return m;
	}

	/** A zip of one XML: i6_cmp gains a column and a comment, i6_new and view i6_view are missing, row 2 of i6_cmp and a row of a table nowhere too. */
	private static byte[] compareZip(String db) throws Exception {
		// db fills exportInfo/databaseName, which answersOtherDatabaseTypeAndUnknownFileKey sets
		// to Oracle. Each ${values} in an insert template takes a data row's values attribute. For
		// example, pk ID:2 becomes "INSERT INTO i6_cmp(ID,NAME) VALUES ('2','two');", as the
		// differences list asserts.
		return zipOf("I6CMP.xml", "<database><exportInfo><databaseName>" + db + "</databaseName><ssId>I6CMP</ssId></exportInfo>"
				+ "<table name='i6_cmp' comment='compared'><field name='ID' type='NVARCHAR' size='10' nullable='0'/>"
				+ "<field name='NAME' type='NVARCHAR' size='50' nullable='1'/><field name='MEMO' type='NVARCHAR' size='20' nullable='1'/>"
				+ "<key>PRIMARY:ID</key></table><table name='i6_new'><field name='ID' type='NVARCHAR' size='10' nullable='0'/>"
				+ "<key>PRIMARY:ID</key></table><view name='i6_view'/><tableData name='i6_cmp'><insert>INSERT INTO i6_cmp(ID,NAME) VALUES (${values})"
				+ "</insert><data pk='ID:1' values=\"'1','uno'\"/><data pk='ID:2' values=\"'2','two'\"/></tableData><tableData name='i6_nowhere'>"
				+ "<insert>INSERT INTO i6_nowhere(ID) VALUES (${values})</insert><data pk='ID:9' values=\"'9'\"/></tableData></database>");
	}

	/** Makes i6_cmp with row 1, uploads the compare zip and waits for the differences; the file key. */
	private String compare() throws Exception {
		// Both tables are dropped so that a MEMO column or an i6_new table left by an earlier
		// apply cannot hide differences.
		jdbc.execute("drop table if exists i6_cmp");
		jdbc.execute("drop table if exists i6_new");
		// i6_cmp is rebuilt with only ID and NAME and row 1 as 'one'. Against the XML it therefore
		// lacks MEMO and row 2, and row 1 differs in NAME from 'uno'.
		jdbc.execute("create table i6_cmp (ID varchar(10) primary key, NAME varchar(50))");
		jdbc.update("insert into i6_cmp values ('1','one')");
		String threadId = tid();
		String body = upload("/updateAllData.do?f=DNA.0000", "c.zip", compareZip("MySQL"), "threadId", threadId);
		awaitFinish(threadId);
		// The finish flag comes before the differences are fully listed, so this loop also waits
		// for the end marker. It has no cap, so a compare that never lists its end hangs the test.
		while (!getOk(DIFF).contains("---end")) {
			Thread.sleep(100);
		}
		return member(body, "errorMessage");
	}

	/** Applies the compared differences the given way (runSynchro or coverUpdate) and waits for the end. */
	private void apply(String how, String fileKey) throws Exception {
		String threadId = tid();
		// The two modes differ on rows already present. After runSynchro row 1 keeps NAME 'one',
		// while coverUpdate changes it to 'uno'.
		getOk("/" + how + ".ajax?f=DNA.0000&fk=" + fileKey + "&threadId=" + threadId);
		awaitFinish(threadId);
	}

	private String rows(String table) {
		// "order by 1" sorts on the first column so the list string is stable. Each row prints as
		// {COLUMN=value, ...}.
		return jdbc.queryForList("select * from " + table + " order by 1").toString();
	}

	@Test
	void pagesMergeTheirTemplates() throws Exception {
		// Each page is checked for a fragment of its merged template.
		assertTrue(page("/dataImport.do?f=DNA.0000", "nojspDownload", "content").contains("var onlineLogWindow"));
		assertTrue(page("/dataSynchro.do?f=DNA.0000", "nojspDownload", "content").contains("visible: false"));
		assertTrue(page("/getDbInfo.do?f=DNA.0404", "nojsp", "content").contains("getAllTables.ajax"));
	}

	@Test
	void exportsMigrationTablesToZip() throws Exception {
		jdbc.execute("drop table if exists i6_exp");
		// In MySQL, BLOB(65535) resolves to plain BLOB.
		jdbc.execute("create table i6_exp (ID varchar(10) primary key, DOC blob(65535))");
		jdbc.update("insert into i6_exp values ('1',?)", (Object) "large".getBytes());
		jdbc.update("delete from dna_migration where PROJECT_ID='I6EXP'");
		// Two rows for i6_exp with types 't' and 'b', plus one naming dna_migration itself with
		// type 'd'. The export's data element keyed TABLE_NAME:i6_exp|PROJECT_ID:I6EXP|MIG_TYPE:t
		// shows that dna_migration's own rows are written as data, with key columns joined by '|'.
		jdbc.update("insert into dna_migration (TABLE_NAME,PROJECT_ID,MIG_TYPE) values ('i6_exp','I6EXP','t'),('i6_exp','I6EXP','b'),('dna_migration','I6EXP','d')");
		String threadId = tid();
		// The JSON reply names the zip, and the download below fetches it by that name.
		String zipName = member(getOk("/exportTable.ajax?f=DNA.0000&ssId=I6EXP&threadId=" + threadId), "zipName");
		awaitFinish(threadId);
		String xml = unzip(bytes("/downExportFile.do?f=DNA.0000&zipName=" + zipName), "UTF-8").get("I6EXP.xml");
		// The blob row appears as a KEY element with ID="1", and its bytes are written Base64 in a
		// CDATA section.
		assertTrue(xml.contains("<table name=\"i6_exp\">") && xml.contains("<data pk=\"TABLE_NAME:i6_exp|PROJECT_ID:I6EXP|MIG_TYPE:t\"")
				&& xml.contains("<KEY ID=\"1\"/>") && xml.contains("ENCODE=\"Base64\"><![CDATA[bGFyZ2U=]]>"), xml);
		// Exactly one structure-finished message for I6EXP is logged under this job's thread id.
		assertEquals(1, jdbc.queryForObject("select count(*) from jes_online_log where THREAD_ID=? and LOG_MSG='I6EXP导出表结构完成'", Integer.class, threadId));
	}

	@Test
	void comparesUploadedZip() throws Exception {
		String fileKey = compare();
		assertEquals(1, jdbc.queryForObject("select count(*) from dna_file_compare where FILE_KEY=?", Integer.class, fileKey));
		String diff = getOk(DIFF);
		// Five differences in all, among them the extra table i6_new, the MEMO column, an empty
		// database-side comment, and the row-2 insert script.
		assertTrue(diff.startsWith("{\"total\":5,") && diff.contains("\"differenceType\":\"多出表\"") && diff.contains("\"columnName\":\"MEMO\"")
				&& diff.contains("\"commentSys\":\"\"") && diff.contains("\"sql\":\"INSERT INTO i6_cmp(ID,NAME) VALUES ('2','two');\""), diff);
		// With start=4, limit=2 and a total of 5, only the fifth difference remains: the
		// i6_nowhere row with key ID 9. The end marker closes the page.
		String page = getOk("/getDiffrence.ajax?f=DNA.0000&page=3&start=4&limit=2");
		assertTrue(page.startsWith("{\"total\":5,\"data\":[{\"keyMap\":{\"ID\":\"9\"") && page.endsWith(",{\"end\":\"---end\"}]}"), page);
		// another user's SQL file run keeps to that user's results
		String threadId = tid();
		// An empty charsetName is sent. The fresh MockHttpSession stands for another user, and the
		// job is awaited before DIFF is read again.
		mvc.perform(multipart("/executeSqlFile.do?f=DNA.0000").file(new MockMultipartFile("file", "o.sql", null, "select 1".getBytes()))
				.param("threadId", threadId).param("charsetName", "").session(new MockHttpSession())).andExpect(status().isOk());
		awaitFinish(threadId);
		assertEquals(diff, getOk(DIFF));
	}

	@Test
	void appliesDifferencesAndReportsFailures() throws Exception {
		// Clears the role first, so the later read sees only what this run's subsystem
		// initialisation inserted.
		jdbc.update("delete from jes_auth_role where ROLE_ID='I6CMP_admin'");
		// A BATCH_SQL script under BSYS/initSubSystem with ${ssId} and ${password} placeholders.
		// The runSynchro assertion shows them filled as I6CMP and admin123.
		jdbc.update("insert into jes_script (SS_ID,FOR_WHAT,RES_ID,SCRIPT_CONTENT) values ('BSYS','BATCH_SQL','initSubSystem',"
				+ "'insert into jes_auth_role (ROLE_ID,ROLE_NAME) values (''${ssId}_admin'',''${password}'');')");
		try {
			apply("runSynchro", compare());
		} finally {
			// Removed in finally so that no other test's apply runs this script.
			jdbc.update("delete from jes_script where SS_ID='BSYS' and RES_ID='initSubSystem'");
		}
		// runSynchro added the MEMO column and row 2 but left row 1's NAME as 'one'.
		assertEquals("[{ID=1, NAME=one, MEMO=null}, {ID=2, NAME=two, MEMO=null}]", rows("i6_cmp"));
		assertEquals("[]", rows("i6_new"));
		assertEquals("admin123", jdbc.queryForObject("select ROLE_NAME from jes_auth_role where ROLE_ID='I6CMP_admin'", String.class));
		// The failure workbook lists the i6_nowhere insert, which fails because that table does
		// not exist. It is in cell 0 of row index 2 on the first sheet.
		try (Workbook wb = new XSSFWorkbook(new ByteArrayInputStream(bytes("/importFailResult.do?f=DNA.0000")))) {
			assertEquals("INSERT INTO i6_nowhere(ID) VALUES ('9');", wb.getSheetAt(0).getRow(2).getCell(0).getStringCellValue());
		}
		// compare() drops and recreates i6_cmp first, so coverUpdate starts from row 1 'one' and
		// must overwrite it with 'uno'.
		apply("coverUpdate", compare());
		assertEquals("[{ID=1, NAME=uno, MEMO=null}, {ID=2, NAME=two, MEMO=null}]", rows("i6_cmp"));
	}

	@Test
	void scriptsOneDifferenceAndAll() throws Exception {
		String fileKey = compare();
		// The XML's NVARCHAR size 10 becomes VARCHAR(10) with NOT NULL and a primary key in the
		// generated DDL.
		assertEquals("{\"success\":true,\"msg\":\"CREATE TABLE i6_new ( `ID`  VARCHAR(10) NOT NULL, PRIMARY KEY (ID));\",\"result\":null}",
				getOk("/createSqlscript.ajax?f=DNA.0000&fileKey=" + fileKey + "&tableName=i6_new&dfType=多出表" + ARGS));
		// Unlike the UTF-8 export, this zip's scripts are read as GBK. Statements inside each
		// script are separated by CRLF.
		Map<String, String> scripts = unzip(bytes("/importToXml.do?f=DNA.0000&fileKey=" + fileKey), "GBK");
		assertTrue(scripts.get("表数据更新.sql").contains("ALTER TABLE i6_cmp ADD MEMO VARCHAR(20) NULL;\r\nINSERT INTO i6_cmp(ID,NAME) VALUES ('2','two');"), scripts.toString());
		// The restore script undoes the update in reverse: drop i6_new, drop MEMO, then delete row
		// 2 by its key.
		assertTrue(scripts.get("表数据恢复.sql").contains("DROP TABLE i6_new;\r\nALTER TABLE i6_cmp DROP COLUMN MEMO;\r\ndelete from i6_cmp WHERE 1=1 and ID='2'"), scripts.toString());
	}

	/** Points the target at dna_target (JES_PROCUCTNAME startup and the init data source) or back at dna. */
	private void startup(boolean on) {
		// Both rows are deleted on every call, so switching on twice or off after on never leaves
		// duplicates.
		jdbc.update("delete from jes_config where ITEM_ID='JES_PROCUCTNAME'");
		jdbc.update("delete from jes_datasource where DS_NAME='init'");
		if (on) {
			jdbc.update("insert into jes_config (ITEM_ID,ITEM_VALUE) values ('JES_PROCUCTNAME','startup')");
			// The current URL's "/dna?..." tail is replaced with
			// "/dna_target?useMysqlMetadata=true". A URL without "/dna?" would pass through
			// unchanged.
			jdbc.update("insert into jes_datasource (SS_ID,DS_TYPE,NAME_OR_URL,DRIVER_NAME,JDBC_USERNAME,JDBC_PASSWORD,ENABLE,DS_NAME) values ('bsys','JDBC',?,"
					+ "'org.mariadb.jdbc.Driver','dna','dna','Y','init')", JdbcSupportDAO.getDatabaseInfo().getUrl().replaceAll("/dna\\?.*", "/dna_target?useMysqlMetadata=true"));
		}
		JesConfig.reload();
		// The three static fields are nulled by reflection so that values held under the previous
		// configuration are not reused.
		for (String f : new String[] { "targetJdbcTemplate", "dbTypeInner", "schema" }) {
			ReflectionTestUtils.setField(TargetJdbcUtil.class, f, null);
		}
	}

	@Test
	void initialisesTargetFromZip() throws Exception {
		// Dropped so the initialisation creates both tables itself.
		jdbc.execute("drop table if exists dna_target.i6_cmp");
		jdbc.execute("drop table if exists dna_target.i6_new");
		startup(true);
		try {
			String threadId = tid();
			// The reply comes back at once with success and null data, while the load goes on in
			// the background.
			assertEquals("{\"success\":true,\"data\":null,\"errorMessage\":null}", upload("/initAllData.do?f=DNA.0000", "c.zip", compareZip("MySQL"), "threadId", threadId));
			awaitFinish(threadId);
		} finally {
			// Restored in finally, so a failure cannot leave later tests pointed at dna_target.
			startup(false);
		}
		// Both data rows are loaded as the XML gives them, row 1 as 'uno'. i6_new is created
		// empty, and the i6_nowhere row has no table to go into.
		assertEquals("[{ID=1, NAME=uno, MEMO=null}, {ID=2, NAME=two, MEMO=null}]", rows("dna_target.i6_cmp"));
		assertEquals("[]", rows("dna_target.i6_new"));
	}

	@Test
	void runsAndPreprocessesSqlFiles() throws Exception {
		jdbc.execute("drop table if exists i6_sql");
		jdbc.execute("create table i6_sql (V varchar(10))");
		String threadId = tid();
		// The preprocessed zip's name comes back in errorMessage. The line comment and the block
		// comment are dropped, and the line break is folded into a space.
		String zipName = member(upload("/sqlPreproccess.do?f=DNA.0000", "b.sql", "-- row b\ninsert into i6_sql\n values ('b'); /* end */".getBytes(),
				"threadId", threadId), "errorMessage");
		awaitFinish(threadId);
		String jesql = unzip(bytes("/downSqlPreproccess.do?f=DNA.0000&zipName=" + zipName), "UTF-8").get("[b].jesql");
		assertTrue(jesql.contains("<sql value=\"insert into i6_sql values ('b')\"/>"), jesql);
		threadId = tid();
		// a.sql's second statement fails on the missing i6_nowhere, but row 'a' from the statement
		// before it remains, as the final assertion shows.
		upload("/executeSqlFile.do?f=DNA.0000", "s.zip", zipOf("a.sql", "insert into i6_sql values ('a');\ninsert into i6_nowhere values (1);",
				"b.jesql", jesql), "threadId", threadId, "charsetName", "");
		awaitFinish(threadId);
		// sqlExecution replies with its job's thread id in msg, which is then awaited. c.sql
		// spreads one statement over two lines.
		awaitFinish(member(upload("/sqlExecution.do?f=DNA.0000", "c.sql", "insert into i6_sql\nvalues ('c');".getBytes()), "msg"));
		// a line comment ends at its line, not with the statement joined after it
		awaitFinish(member(upload("/sqlExecution.do?f=DNA.0000", "d.sql", "-- row d\ninsert into i6_sql values ('d');".getBytes()), "msg"));
		// the last statement needs no semicolon
		awaitFinish(member(upload("/sqlExecution.do?f=DNA.0000", "e.sql", "insert into i6_sql values ('e')".getBytes()), "msg"));
		// One row from each file: a and b from the zip run, and c, d and e from the single files.
		assertEquals("[{V=a}, {V=b}, {V=c}, {V=d}, {V=e}]", rows("i6_sql"));
	}

	@Test
	void appliesAndScriptsComments() throws Exception {
		jdbc.execute("drop table if exists i6_cmt");
		jdbc.execute("create table i6_cmt (ID varchar(10) not null, NAME varchar(20))");
		byte[] zip = zipOf("c.xml", "<database><table name='i6_cmt' comment='commented'><field name='ID' type='VARCHAR' size='10' nullable='0' "
				+ "comment='the id'/><field name='NAME' type='VARCHAR' size='20' nullable='1'/></table></database>");
		// updateComment writes the table comment and each field comment from the XML to the dna
		// schema.
		assertEquals("{\"success\":true,\"msg\":\"同步完成！\",\"result\":null}", upload("/updateComment.ajax?f=dna.updateComment", "c.zip", zip));
		// NAME has no comment in the XML and reads back as an empty string, not null.
		assertEquals("[{TABLE_COMMENT=commented, COLUMN_COMMENT=the id}, {TABLE_COMMENT=commented, COLUMN_COMMENT=}]", jdbc.queryForList(
				"select TABLE_COMMENT, COLUMN_COMMENT from information_schema.TABLES t join information_schema.COLUMNS c using (TABLE_SCHEMA, TABLE_NAME) "
						+ "where TABLE_SCHEMA='dna' and TABLE_NAME='i6_cmt' order by ORDINAL_POSITION").toString());
		// The script has one line for the table comment and one for each commented field. NAME has
		// none and gets no line. Lines end in CRLF.
		assertEquals("alter table i6_cmt comment='commented';\r\nalter table i6_cmt change ID ID VARCHAR(10) not null comment 'the id';\r\n",
				upload("/generateDifferentComment.do?f=dna.comment.download", "c.zip", zip));
	}

	@Test
	void countsViewsTheDatabaseLacks() throws Exception {
		// With the view dropped, i6_view from the compare XML is counted as the one view the
		// database lacks.
		jdbc.execute("drop view if exists i6_view");
		assertEquals("{\"success\":true,\"msg\":\"xml文件中多出1视图\",\"result\":null}", upload("/compareView.do?f=DNA.0000", "c.zip", compareZip("MySQL")));
	}

	@Test
	void browsesAndEditsTables() throws Exception {
		jdbc.execute("drop table if exists i6_tab");
		jdbc.execute("create table i6_tab (ID varchar(10) not null comment 'the id')");
		jdbc.execute("drop table if exists dna_target.i6_tab");
		// Same table name in dna_target but with a different column, so the table-info result
		// shows which schema it reads. It lists only ID with its comment.
		jdbc.execute("create table dna_target.i6_tab (OTHER varchar(10))");
		assertTrue(getOk("/getAllTables.ajax?f=dna.getAllTables").contains("{\"id\":\"i6\",\"text\":\"i6\",\"iconCls\":null,\"expanded\":false,\"leaf\":false,"
				+ "\"other\":null,\"children\":[{\"id\":\"i6_cmp\""));
		assertEquals("{\"columnList\":[{\"COLUMN_DEF\":null,\"COLUMN_NAME\":\"ID\",\"NULLABLE\":\"0\",\"DECIMAL_DIGITS\":null,\"DATA_TYPE\":\"12\","
				+ "\"TYPE_NAME\":\"VARCHAR\",\"COLUMN_SIZE\":\"10\",\"COLUMN_COMMENT\":\"the id\"}]}", getOk("/getTableInfo.ajax?f=dna.getTableInfo&tableName=i6_tab"));
		// Old i6_tab scripts in the temp folder are deleted so that scripts[0] below is this run's
		// file.
		for (File f : new File(FileUtil.TEMP_PATH_NAME).listFiles((d, n) -> n.contains("-i6_tab-"))) {
			f.delete();
		}
		// Adding MEMO writes two scripts. _O.sql uses VARCHAR2 and a separate COMMENT ON COLUMN.
		// _M.sql puts the comment inline with COMMENT.
		mvc.perform(get("/updateTable.ajax?f=dna.updateTable&tableName=i6_tab&deleteColumns=[]&updateColumns=[]&updateColumnt=[]").param("addColumns",
				"[{\"COLUMN_NAME\":\"MEMO\",\"TYPE_NAME\":\"VARCHAR\",\"COLUMN_SIZE\":\"20\",\"NULLABLE\":\"1\",\"COLUMN_COMMENT\":\"memo\"}]")).andExpect(status().isOk());
		File[] scripts = new File(FileUtil.TEMP_PATH_NAME).listFiles((d, n) -> n.contains("-i6_tab-") && n.endsWith("_O.sql"));
		assertEquals("alter table i6_tab add MEMO VARCHAR2(20);\r\ncomment on column i6_tab.MEMO is 'memo';\r\n", Files.readString(scripts[0].toPath()));
		scripts = new File(FileUtil.TEMP_PATH_NAME).listFiles((d, n) -> n.contains("-i6_tab-") && n.endsWith("_M.sql"));
		assertEquals("alter table i6_tab add MEMO VARCHAR(20) COMMENT 'memo';\r\n", Files.readString(scripts[0].toPath()));
	}

	/** Every MySQL blob type is a large field: LONGBLOB and TINYBLOB columns are exported as BLOB, in Base64. */
	@Test
	void exportsEveryBlobTypeAsLargeField() throws Exception {
		jdbc.execute("drop table if exists i16_exp");
		// MySQL resolves BLOB(100) to TINYBLOB because any size up to 255 fits it.
		jdbc.execute("create table i16_exp (ID varchar(10) primary key, DOC longblob, PIC blob(100))");
		jdbc.update("insert into i16_exp values ('1',?,?)", "large".getBytes(), "tiny".getBytes());
		jdbc.update("delete from dna_migration where PROJECT_ID='I16EXP'");
		jdbc.update("insert into dna_migration (TABLE_NAME,PROJECT_ID,MIG_TYPE) values ('i16_exp','I16EXP','t'),('i16_exp','I16EXP','b')");
		String threadId = tid();
		String zipName = member(getOk("/exportTable.ajax?f=DNA.0000&ssId=I16EXP&threadId=" + threadId), "zipName");
		awaitFinish(threadId);
		String xml = unzip(bytes("/downExportFile.do?f=DNA.0000&zipName=" + zipName), "UTF-8").get("I16EXP.xml");
		// In the structure both columns are declared type BLOB. The data records keep the actual
		// LONGBLOB and TINYBLOB types, each with Base64 content.
		assertTrue(xml.contains("<field name=\"DOC\" type=\"BLOB\"") && xml.contains("<field name=\"PIC\" type=\"BLOB\"")
				&& xml.contains("NAME=\"DOC\" TYPE=\"LONGBLOB\" ENCODE=\"Base64\"><![CDATA[bGFyZ2U=]]>")
				&& xml.contains("NAME=\"PIC\" TYPE=\"TINYBLOB\" ENCODE=\"Base64\"><![CDATA[dGlueQ==]]>"), xml);
	}

	/** A table without a comment in the database and in the XML has no difference. */
	@Test
	void missingCommentEqualsEmptyOne() throws Exception {
		jdbc.execute("drop table if exists i16_plain");
		// Neither the table nor the XML below has a comment, so an empty comment on both sides
		// must not count as a difference.
		jdbc.execute("create table i16_plain (ID varchar(10) not null, primary key (ID))");
		String threadId = tid();
		upload("/updateAllData.do?f=DNA.0000", "p.zip", zipOf("I16P.xml", "<database><exportInfo><databaseName>MySQL</databaseName><ssId>I16P</ssId>"
				+ "</exportInfo><table name='i16_plain'><field name='ID' type='NVARCHAR' size='10' nullable='0'/><key>PRIMARY:ID</key></table></database>"),
				"threadId", threadId);
		awaitFinish(threadId);
		String diff;
		while (!(diff = getOk(DIFF)).contains("---end")) {
			Thread.sleep(100);
		}
		assertTrue(diff.startsWith("{\"total\":0,"), diff);
	}

	/** A large field that cannot be written is logged, and the initialisation goes on to its end. */
	@Test
	void initialisationGoesOnAfterFailedLargeField() throws Exception {
		jdbc.execute("drop table if exists dna_target.i16_ini");
		startup(true);
		String threadId = tid();
		try {
			// The BLOB names column NOPE, which the table lacks, so writing it fails while the key
			// row ID 1 is still created.
			upload("/initAllData.do?f=DNA.0000", "i.zip", zipOf("I16I.xml", "<database><exportInfo><databaseName>MySQL</databaseName><ssId>I16I</ssId>"
					+ "</exportInfo><table name='i16_ini'><field name='ID' type='NVARCHAR' size='10' nullable='0'/><key>PRIMARY:ID</key></table>"
					+ "<clob tableName='i16_ini'><RECORD><KEY ID='1'/><BLOB NAME='NOPE' TYPE='LONGBLOB' ENCODE='Base64'>eA==</BLOB></RECORD></clob></database>"),
					"threadId", threadId);
			awaitFinish(threadId);
		} finally {
			startup(false);
		}
		// One finish flag shows the job reached its end despite the failed large field.
		assertEquals(1, jdbc.queryForObject("select count(*) from jes_online_log where THREAD_ID=? and FINISH_FLAG='Y'", Integer.class, threadId));
		assertEquals("[{ID=1}]", rows("dna_target.i16_ini"));
	}

	/** An XML of another database type, a file key that was never stored. */
	@Test
	void answersOtherDatabaseTypeAndUnknownFileKey() throws Exception {
		// The XML's database type differs from the current one. The reply still has success true,
		// with the mismatch explained in msg.
		assertEquals("{\"success\":true,\"msg\":\"当前数据库类型为mysql,您使用xml文件的数据库类型为Oracle\",\"result\":null}",
				upload("/compareView.do?f=DNA.0000", "c.zip", compareZip("Oracle")));
		// A fileKey with no stored compare gives success false and a null msg.
		assertEquals("{\"success\":false,\"msg\":null,\"result\":null}", getOk("/createSqlscript.ajax?f=DNA.0000&fileKey=none&tableName=i6_new&dfType=多出表" + ARGS));
	}
}
