/*
 * Exercises the database tool of f=DNA.0101 against real tables. It covers browsing metadata,
 * exporting structure to XML, comparing an uploaded XML with the database and producing or running
 * DDL for each difference, turning XML into DDL, exporting rows as INSERT statements and running
 * them back, comparing views, and moving rows out to a file and in again. tables() gives each test
 * i4t_db with the rows ('a''1', 1.5, 'x;y') and ('b', null, null). drop() runs before and after
 * each test and removes the i4t_ objects and the migration rows of the two test projects. upload
 * posts content as the multipart part "file", and script sends one difference with every other
 * parameter empty.
 */
package jes.ioc.web.c.dna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.fasterxml.jackson.databind.ObjectMapper;

import jes.WebTestBase;

class JesDatabaseControllerTest extends WebTestBase {
	static final String ROWS = "INSERT INTO i4t_db(ID,AMT,NOTE) VALUES ('a''1',1.50,'x;y')";

	@BeforeEach
	void tables() {
		// Dropping first means leftovers of an interrupted run cannot make the create fail.
		drop();
		jdbc.execute("create table i4t_db (ID varchar(20) not null, AMT decimal(10,2), NOTE longtext, primary key (ID))");
		jdbc.update("insert into i4t_db values ('a''1', 1.5, 'x;y'), ('b', null, null)");
	}

	@AfterEach
	void drop() {
		for (String s : new String[] { "view i4t_v", "table i4t_db", "table i4t_chg", "table i4t_more" }) {
			// For example, "view i4t_v" becomes "drop view if exists i4t_v", so objects that are
			// absent are skipped.
			jdbc.execute("drop " + s.replace(" ", " if exists "));
		}
		// These rows are inserted by exportsAndExecutesData.
		jdbc.update("delete from dna_migration where PROJECT_ID in ('I4T_DB', 'I4T_DB2')");
	}

	/** The response of a file upload under the parameter name "file". */
	MockHttpServletResponse upload(String url, String content) throws Exception {
		return mvc.perform(multipart(url).file(new MockMultipartFile("file", "x.xml", "text/xml", content.getBytes(StandardCharsets.UTF_8))))
				.andReturn().getResponse();
	}

	@Test
	void browsesTables() throws Exception {
		assertTrue(page("/jesDatabase.do?f=DNA.0101", "nojspDownload", "content").contains("getTreeModel.ajax"));
		String tree = getOk("/getTreeModel.ajax?f=DNA.0101.getTreeModel");
		// The tree has a node with id i4t_ and text i4t besides the node of the table i4t_db
		// itself.
		assertTrue(tree.contains("{\"id\":\"i4t_\",\"text\":\"i4t\"") && tree.contains("{\"id\":\"i4t_db\""), tree);
		String columns = getOk("/getTableColumn.ajax?f=DNA.0101.getTableColumn&text=i4t_db");
		// decimal(10,2) is reported as type DECIMAL, size 10, scale 2.
		assertTrue(columns.contains("{\"columnName\":\"AMT\",\"typeName\":\"DECIMAL\",\"size\":10,\"scale\":2"), columns);
		// The primary key comes back as its index name PRIMARY and its column list.
		assertEquals("{\"name\":\"PRIMARY\",\"fields\":\"ID\"}", getOk("/getTableColumnKey.ajax?f=DNA.0101.getTableColumnKey&text=i4t_db"));
	}

	@Test
	void exportsStructure() throws Exception {
		MockHttpServletResponse r = mvc.perform(get("/exportToXml.do?f=DNA.0101.exportToXml")).andReturn().getResponse();
		String xml = r.getContentAsString();
		assertTrue(r.getHeader("Content-Disposition").startsWith("attachment;filename=jes_dna_"));
		// In the export, MySQL decimal becomes NUMBER, longtext becomes CLOB, and each key is
		// written as name:columns.
		assertTrue(xml.contains("<databaseName>MySQL</databaseName>") && xml.contains("<table name=\"i4t_db\">")
				&& xml.contains("<field name=\"AMT\" type=\"NUMBER\" size=\"10\" decimalDigits=\"2\" nullable=\"1\"/>")
				&& xml.contains("<field name=\"NOTE\" type=\"CLOB\"") && xml.contains("<key>PRIMARY:ID</key>"), xml);
	}

	/** A table as the export writes it matches; a wider or missing column and a missing table differ. */
	@Test
	void comparesAndAppliesDifferences() throws Exception {
		// The database copy of i4t_chg has AMT as (10,2) and no I4T_NEW, while the XML has AMT as
		// (12,2) and adds I4T_NEW. i4t_more is only in the XML, and i4t_db matches exactly, so
		// three differences are expected.
		jdbc.execute("create table i4t_chg (ID varchar(8) not null primary key, AMT decimal(10,2))");
		String body = upload("/importToXml.do?f=DNA.0101.importToXml", "<database><exportInfo><databaseName>MySQL</databaseName></exportInfo>"
				+ "<table name=\"i4t_db\"><field name=\"ID\" type=\"NVARCHAR\" size=\"20\" nullable=\"0\"/><field name=\"AMT\" type=\"NUMBER\" size=\"10\" decimalDigits=\"2\" nullable=\"1\"/>"
				+ "<field name=\"NOTE\" type=\"CLOB\" size=\"-1\" nullable=\"1\"/><key>PRIMARY:ID</key></table>"
				+ "<table name=\"i4t_chg\"><field name=\"ID\" type=\"NVARCHAR\" size=\"8\" nullable=\"0\"/><field name=\"AMT\" type=\"NUMBER\" size=\"12\" decimalDigits=\"2\" nullable=\"1\"/>"
				+ "<field name=\"I4T_NEW\" type=\"NVARCHAR\" size=\"5\" nullable=\"1\"/><key>PRIMARY:ID</key></table>"
				+ "<table name=\"i4t_more\"><field name=\"ID\" type=\"NVARCHAR\" size=\"8\" nullable=\"0\"/><key>PRIMARY:ID</key></table></database>")
				.getContentAsString();
		Map<?, ?> result = new ObjectMapper().readValue(body, Map.class);
		// The errorMessage field carries the key of the stored comparison, which later requests
		// pass as fileKey.
		String key = (String) result.get("errorMessage");
		Set<String> diffs = new TreeSet<>();
		for (Object d : (List<?>) result.get("data")) {
			Map<?, ?> m = (Map<?, ?>) d;
			// Each difference is reduced to "table type column" in a TreeSet so their order does
			// not matter; the missing table has no column and prints null.
			diffs.add(m.get("tableName") + " " + m.get("differenceType") + " " + m.get("columnName"));
		}
		assertEquals(Set.of("i4t_chg 多出字段 I4T_NEW", "i4t_chg 字段差异 AMT", "i4t_more 多出表 null"), diffs);
		// The comparison is stored once under its key, and compareFromBinary replays it to the
		// identical body.
		assertEquals(1, jdbc.queryForObject("select count(*) from dna_file_compare where FILE_KEY=?", Integer.class, key));
		assertEquals(body, getOk("/compareFromBinary.ajax?f=DNA.0101.compare&fileKey=" + key));

		// These pairs name the extra-column difference; script fills every other parameter with an
		// empty string.
		String[] moreField = { "tableName", "i4t_chg", "dfType", "多出字段", "columnName", "I4T_NEW" };
		// createSqlscript only returns the DDL; executeSqlScript runs it, and information_schema
		// then shows the new column.
		assertTrue(script("/createSqlscript.ajax?f=DNA.0101.createSqlscript", key, moreField)
				.contains("\"msg\":\"ALTER TABLE i4t_chg ADD I4T_NEW VARCHAR(5) NULL;\""));
		assertTrue(script("/executeSqlScript.ajax?f=DNA.0101.executeSqlScript", key, moreField).contains("\"success\":true"));
		assertEquals(1, jdbc.queryForObject("select count(*) from information_schema.COLUMNS where TABLE_SCHEMA=database()"
				+ " and TABLE_NAME='i4t_chg' and COLUMN_NAME='I4T_NEW'", Integer.class));

		String all = getOk("/allSqlscript.do?f=DNA.0101.allSqlscript&fileKey=" + key);
		// Each kind of difference is wrapped in its own tag: the missing table gets a full CREATE
		// TABLE and the wider column gets a MODIFY.
		assertTrue(all.contains("<ADDTABLE>CREATE TABLE i4t_more ( ID  VARCHAR(8) NOT NULL, PRIMARY KEY (ID))</ADDTABLE>")
				&& all.contains("<MODITYFIELD>ALTER TABLE i4t_chg MODIFY AMT DECIMAL(12,2);</MODITYFIELD>"), all);
		// The stored comparison is removed here because drop() does not touch dna_file_compare.
		jdbc.update("delete from dna_file_compare where FILE_KEY=?", key);
	}

	/** A table whose only difference is an index the database lacks is reported. */
	@Test
	void reportsAnIndexOnlyDifference() throws Exception {
		// The table matches the database except for an index on AMT, which the database lacks.
		String body = upload("/importToXml.do?f=DNA.0101.importToXml", "<database><exportInfo><databaseName>MySQL</databaseName></exportInfo>"
				+ "<table name=\"i4t_db\"><field name=\"ID\" type=\"NVARCHAR\" size=\"20\" nullable=\"0\"/><field name=\"AMT\" type=\"NUMBER\" size=\"10\" decimalDigits=\"2\" nullable=\"1\"/>"
				+ "<field name=\"NOTE\" type=\"CLOB\" size=\"-1\" nullable=\"1\"/><key>PRIMARY:ID</key>"
				+ "<index name=\"I4T_IX\" unique=\"false\" ordinal_position=\"1\" column=\"AMT\"/></table></database>").getContentAsString();
		Map<?, ?> result = new ObjectMapper().readValue(body, Map.class);
		// The stored comparison is deleted before the assertions, so a failing check does not
		// leave it behind.
		jdbc.update("delete from dna_file_compare where FILE_KEY=?", result.get("errorMessage"));
		assertEquals(1, ((List<?>) result.get("data")).size(), body);
		Map<?, ?> d = (Map<?, ?>) ((List<?>) result.get("data")).get(0);
		assertEquals("I4T_IX 缺少索引", d.get("indexName") + " " + d.get("differenceType"));
	}

	/** The createSqlscript / executeSqlScript request of one difference; parameters not given are empty. */
	String script(String url, String fileKey, String... kv) throws Exception {
		// The LinkedHashMap keeps the parameter order, and the kv pairs then overwrite the empty
		// defaults.
		Map<String, String> p = new LinkedHashMap<>();
		for (String n : "tableName dfType typeDB nullableDB keyDB columnName typeXml nullableXml keyXml indexName diffIndex".split(" ")) {
			p.put(n, "");
		}
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		MockHttpServletRequestBuilder b = get(url).param("fileKey", fileKey);
		p.forEach((k, v) -> b.param(k, v));
		// The body is decoded as UTF-8 so that non-ASCII text in the JSON compares correctly.
		return mvc.perform(b).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
	}

	@Test
	void turnsXmlIntoDdl() throws Exception {
		String r = upload("/xmlToSqlUpload.do?f=DNA.0101.xmlToSqlUpload",
				"<database><table name=\"i4t_more\"><field name=\"ID\" type=\"NVARCHAR\" size=\"8\" nullable=\"0\"/><key>PRIMARY:ID</key></table></database>")
				.getContentAsString();
		// The upload answers with the stored file's path in msg; xmlToSqlLoad reads that path back
		// as DDL.
		String path = (String) new ObjectMapper().readValue(r, Map.class).get("msg");
		String ddl = mvc.perform(get("/xmlToSqlLoad.do").param("f", "DNA.0101.xmlToSqlLoad").param("path", path)).andReturn().getResponse()
				.getContentAsString();
		// NVARCHAR of size 8 becomes VARCHAR(8); each statement ends with ";\r\n", and the double
		// space before VARCHAR is part of the expected text.
		assertEquals("CREATE TABLE i4t_more ( ID  VARCHAR(8) NOT NULL, PRIMARY KEY (ID));\r\n", ddl);
	}

	@Test
	void exportsAndExecutesData() throws Exception {
		String xml = getOk("/exportDataToXml.do?f=DNA.0101.exportDataToXml&tableNames=i4t_db");
		assertTrue(xml.contains("<table name=\"i4t_db\">") && xml.contains("<INSERT><![CDATA[" + ROWS + "]]></INSERT>"), xml);
		// The filter ID<>'b' leaves only the row a'1 for the config-driven export.
		jdbc.update("insert into dna_migration (TABLE_NAME, PROJECT_ID, MIG_TYPE, FILTER) values ('i4t_db', 'I4T_DB', 'd', 'ID<>''b''')");
		assertTrue(getOk("/isConfigExportData.ajax?f=DNA.0101.isConfigExportData").contains("\"success\":true"));
		String byConfig = getOk("/exportDataToXmlByConfig?f=DNA.0101.exportDataToXmlByConfig");
		String rowB = "INSERT INTO i4t_db(ID,AMT,NOTE) VALUES ('b'", table = "<table name=\"i4t_db\">";
		assertTrue(byConfig.contains(ROWS) && !byConfig.contains(rowB), byConfig);
		// a second project's row of the table adds the rows of its filter, in the same table element
		jdbc.update("insert into dna_migration (TABLE_NAME, PROJECT_ID, MIG_TYPE, FILTER) values ('i4t_db', 'I4T_DB2', 'd', 'ID=''b''')");
		byConfig = getOk("/exportDataToXmlByConfig?f=DNA.0101.exportDataToXmlByConfig");
		// indexOf equal to lastIndexOf means the table element appears once, even with two project
		// rows.
		assertTrue(byConfig.contains(ROWS) && byConfig.contains(rowB) && byConfig.indexOf(table) == byConfig.lastIndexOf(table), byConfig);

		// The table is emptied, then the first export is run back, restoring both rows with 'x;y'
		// whole.
		jdbc.update("delete from i4t_db");
		assertEquals("{\"success\":true,\"msg\":null,\"result\":null}",
				upload("/executeSqlFromXml.do?f=DNA.0101.executeSqlFromXml", xml).getContentAsString());
		assertEquals("x;y", jdbc.queryForObject("select NOTE from i4t_db where ID='a''1'", String.class));
		assertEquals(2, jdbc.queryForObject("select count(*) from i4t_db", Integer.class));
	}

	/** On mysql a backslash is an escape: the exported INSERT doubles it, so running it again keeps the value. */
	@Test
	void keepsBackslashesThroughExportAndRun() throws Exception {
		// Passing the value as a parameter stores a literal backslash, with no SQL escaping
		// involved.
		jdbc.update("insert into i4t_db (ID, NOTE) values ('c', ?)", "a\\b");
		String xml = getOk("/exportDataToXml.do?f=DNA.0101.exportDataToXml&tableNames=i4t_db");
		jdbc.update("delete from i4t_db");
		// The run restores a\b only if the exported literal doubled the backslash; a single one
		// would be read as an escape.
		upload("/executeSqlFromXml.do?f=DNA.0101.executeSqlFromXml", xml);
		assertEquals("a\\b", jdbc.queryForObject("select NOTE from i4t_db where ID='c'", String.class));
	}

	/** compareView counts the views of the XML that the database lacks. */
	@Test
	void exportsAndComparesViews() throws Exception {
		jdbc.execute("create view i4t_v as select ID from i4t_db");
		String xml = getOk("/exportViewToXml?f=DNA.0101.exportViewToXml");
		assertTrue(xml.contains("<view name=\"i4t_v\">"), xml);
		// The export of the same database compares with no difference; renaming the view in the
		// XML gives one view the database lacks, and the message reports a count of 1.
		assertTrue(upload("/compareView.do?f=DNA.0101.compareView", xml).getContentAsString(StandardCharsets.UTF_8).contains("没有差异"));
		String more = xml.replace("<view name=\"i4t_v\">", "<view name=\"i4t_w\">");
		assertTrue(upload("/compareView.do?f=DNA.0101.compareView", more).getContentAsString(StandardCharsets.UTF_8).contains("xml文件中多出1视图"));
	}

	@Test
	void movesTableRowsOutAndIn() throws Exception {
		// The filter AMT>1 keeps only 'a''1' (1.50); 'b' has a null AMT and fails the comparison,
		// so the file holds one row.
		byte[] file = mvc.perform(get("/extportTableDate.do?f=DNA.0101&tableName=i4t_db").param("query", "AMT>1")).andReturn()
				.getResponse().getContentAsByteArray();
		jdbc.update("delete from i4t_db");
		String r = mvc.perform(multipart("/importTableDate.do?f=DNA.0101").file(new MockMultipartFile("file", file))).andReturn()
				.getResponse().getContentAsString(StandardCharsets.UTF_8);
		assertTrue(r.contains("成功导入1条记录,失败0条记录"), r);
		// concat_ws skips nulls and joins the values with spaces; the decimal reads back as 1.50.
		assertEquals("a'1 1.50 x;y", jdbc.queryForObject("select concat_ws(' ', ID, AMT, NOTE) from i4t_db", String.class));
		assertEquals("[{\"TABLE_NAME\":\"i4t_db\"}]", getOk("/getTableName.ajax?f=DNA.0101&query=i4t_d"));
	}
}
