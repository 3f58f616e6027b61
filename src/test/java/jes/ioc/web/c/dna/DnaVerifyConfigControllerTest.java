/*
 * Exercises the verify-rule endpoints, where a rule is keyed by subsystem, table, column and rule
 * type. @BeforeEach seeds table i7_loan, its table and field descriptions under version 990007,
 * and a rule type; @AfterEach deletes all of these and any rules or logs on the table. The tests
 * add, edit, list and remove rules and set their selected flags. They run the selected rules as a
 * background job whose online log is polled, manage the run logs, round-trip rules through an .xls
 * workbook, and download per-table error workbooks.
 */
package jes.ioc.web.c.dna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import jes.WebTestBase;

class DnaVerifyConfigControllerTest extends WebTestBase {
	/**
	 * ID is the verify id the insert builds from AND: busSsId, tableId, columnId and ruleType
	 * joined by underscores, giving I7_i7_loan_AMT_I7NN.
	 */
	static final String T = "i7_loan", ID = "I7_i7_loan_AMT_I7NN", AND = "&busSsId=I7&tableId=i7_loan&columnId=AMT&ruleType=I7NN";

	@BeforeEach
	void data() {
		// Created if missing and emptied, so each test starts with these four rows. AMT is null in
		// rows 1, 3 and 4, and rows 1 to 3 are dated 2024-01-31. A null-AMT count for that date is
		// therefore 2.
		jdbc.execute("create table if not exists i7_loan (ID varchar(10), AMT decimal(10,2), DT varchar(10))");
		jdbc.update("delete from i7_loan");
		jdbc.update("insert into i7_loan values ('1',null,'2024-01-31'),('2',5,'2024-01-31'),('3',null,'2024-01-31'),('4',null,'2024-02-29')");
		jdbc.update("insert into dna_table_version (VERSION_ID) values (990007)");
		// These descriptions surface in pages, lists and workbooks, for example as "[i7_loan] 贷款七"
		// and as the summary sheet title.
		jdbc.update("insert into dna_table_info (TABLE_NAME, VERSION_ID, TABLE_DESCRIPTION) values (?, '990007.0', '贷款七')", T);
		jdbc.update("insert into dna_field_info (FIELD_NAME, TABLE_NAME, VERSION_ID, FIELD_DESCRIPTION) values ('AMT', ?, '990007.0', '金额七')", T);
		jdbc.update("insert into dna_verify_define (INFO_TYPE, INFO_KEY, INFO_VALUE) values ('VERIFY_DEFINE', 'I7NN', '非空七')");
	}

	@AfterEach
	void clean() {
		// Rules and logs are deleted by table rather than by id, which also removes I7_added and
		// any rows the endpoints created.
		jdbc.update("delete from dna_table_version where VERSION_ID = 990007");
		for (String t : new String[] { "dna_table_info", "dna_field_info" }) {
			jdbc.update("delete from " + t + " where TABLE_NAME = ?", T);
		}
		for (String t : new String[] { "dna_verify_config", "dna_verify_log" }) {
			jdbc.update("delete from " + t + " where TABLE_ID = ?", T);
		}
		jdbc.update("delete from dna_verify_define where INFO_KEY = 'I7NN'");
	}

	/** The body of a GET of the url with the parameters given as name, value pairs. */
	private String call(String url, String... kv) throws Exception {
		MockHttpServletRequestBuilder b = get(url);
		// Values go through param, so SQL with spaces, quotes or ${...} is encoded by the builder
		// rather than pasted into the URL.
		for (int i = 0; i < kv.length; i += 2) {
			b.param(kv[i], kv[i + 1]);
		}
		return mvc.perform(b).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
	}

	private Map<String, Object> row(String verifyId) {
		// queryForMap throws when the id has no row, so a missing rule fails the test here.
		return jdbc.queryForMap("select * from dna_verify_config where VERIFY_ID = ?", verifyId);
	}

	private HSSFWorkbook workbook(String url) throws Exception {
		// No status check is made; an error response fails when HSSFWorkbook parses the bytes.
		byte[] b = mvc.perform(get(url)).andReturn().getResponse().getContentAsByteArray();
		return new HSSFWorkbook(new ByteArrayInputStream(b));
	}

	@Test
	void pageListAddEditRemoveAndColumns() throws Exception {
		String content = page("/dnaVerifyConfig.do?f=DNA.0501", "nojspDownload", "content");
		assertTrue(content.contains("[i7_loan] 贷款七") && content.contains("非空七") && content.contains("var onlineLogWindow"), content);
		assertTrue(getOk("/getColumnByTableName.ajax?f=DNA.0508&tableName=i7_loan").contains("[AMT] 金额七"));

		String add = call("/insertVerifyConfig.ajax?f=DNA.0507" + AND, "verifyContent", "${columnId} empty", "countRule", "select COUNT(*) from i7_loan");
		assertTrue(add.contains("\"success\":true"), add);
		// The ${columnId} in the content was replaced by the column: "${columnId} empty" is stored
		// as "AMT empty".
		assertEquals("AMT empty", row(ID).get("VERIFY_CONTENT"));
		call("/updateVerifyConfig.ajax?f=DNA.0509" + AND, "verifyContent", "edited", "countRule", "select COUNT(*) from i7_loan where AMT is null");
		assertEquals("edited", row(ID).get("VERIFY_CONTENT"));
		assertEquals("select COUNT(*) from i7_loan where AMT is null", row(ID).get("COUNT_RULE"));

		String list = getOk("/getDnaVerifyConfig.ajax?f=DNA.0502&start=0&limit=10&f.TABLE_ID:eq=i7_loan");
		assertTrue(list.contains("\"total\":1") && list.contains("\"fieldDes\":\"金额七\"") && list.contains(ID), list);
		// An unknown id yields the failure message, and the real one yields the success message.
		assertEquals("删除失败", getOk("/removeDnaVerifyConfig.ajax?f=DNA.0503&verifyIds=I7_none"));
		assertEquals("删除成功", getOk("/removeDnaVerifyConfig.ajax?f=DNA.0503&verifyIds=" + ID));
		assertEquals(0, jdbc.queryForObject("select count(*) from dna_verify_config where TABLE_ID = ?", Integer.class, T));
	}

	@Test
	void chooseRules() throws Exception {
		call("/insertVerifyConfig.ajax?f=DNA.0507" + AND, "countRule", "select 1");
		// Clears the flag on all rules, so the single-rule update below is what sets this one.
		getOk("/updateAllSelectFlag.ajax?f=DNA.0510");
		assertEquals("N", row(ID).get("SELECTED_FLAG"));
		getOk("/updateSelectFlag.ajax?f=DNA.0510&verifyId=" + ID + "&selectedFlag=Y");
		assertEquals("Y", row(ID).get("SELECTED_FLAG"));
		getOk("/updateAllSelectFlag.ajax?f=DNA.0510");
		// With isNew=Y and a comma list of tables, the rule of i7_loan with type I7NN is selected
		// again.
		getOk("/updateGjpzSelectFlag.ajax?f=DNA.0506&isNew=Y&tableId=i7_loan,other&ruleType=I7NN");
		assertEquals("Y", row(ID).get("SELECTED_FLAG"));
	}

	/** A rule saved from the page runs (it is not left flagged as running), counting the rows of the date. */
	@Test
	void runChosenRules() throws Exception {
		// ${YYYY-MM-DD} takes the run's data date. For 2024-01-31 it counts rows 1 and 3, giving
		// 2.
		call("/insertVerifyConfig.ajax?f=DNA.0507" + AND, "countRule", "select COUNT(*) from i7_loan where AMT is null and DT='${YYYY-MM-DD}'");
		getOk("/updateAllSelectFlag.ajax?f=DNA.0510");
		getOk("/updateSelectFlag.ajax?f=DNA.0510&verifyId=" + ID + "&selectedFlag=Y");
		// The reply is the quoted thread id; the quotes are stripped before it is used in a query.
		String thread = getOk("/runVerifyCofigBySelectFlag.ajax?f=DNA.0511&runDataDate=2024-01-31").replace("\"", "");
		String log = "";
		// Up to 100 polls, 100 ms apart, for the completion message. A timeout does not fail here;
		// the assertion below then reports the last log.
		for (int i = 0; i < 100 && !log.contains("校验完成"); i++) {
			Thread.sleep(100);
			log = getOk("/getDnaOwlOnlineLogs.ajax?f=DNA.0300.query&start=0&limit=10&threadId=" + thread);
		}
		assertTrue(log.contains("错误数:2;"), log);
		Map<String, Object> r = jdbc.queryForMap("select * from dna_verify_log where VERIFY_ID = ?", ID);
		assertEquals(2, ((Number) r.get("COUNT_OF_RECORD")).intValue());
		assertEquals("2024-01-31", r.get("DATA_DATE"));
	}

	/** The run ends its progress log with the finish flag, which closes the page's progress window. */
	@Test
	void runEndsWithFinishFlag() throws Exception {
		// This test saves no rule of its own, yet the run must still end its log with the finish
		// flag.
		String thread = getOk("/runVerifyCofigBySelectFlag.ajax?f=DNA.0511&runDataDate=2024-01-31").replace("\"", "");
		String log = "";
		for (int i = 0; i < 100 && !log.contains("\"finishFlag\":\"Y\""); i++) {
			Thread.sleep(100);
			log = getOk("/getDnaOwlOnlineLogs.ajax?f=DNA.0300.query&start=0&limit=100&threadId=" + thread);
		}
		assertTrue(log.contains("\"finishFlag\":\"Y\""), log);
	}

	@Test
	void verifyLog() throws Exception {
		jdbc.update("insert into dna_verify_log (LOG_ID, VERIFY_ID, TABLE_ID, COLUMN_ID, COUNT_OF_RECORD, DATA_DATE, V1) values"
				+ " ('L7a', ?, ?, 'AMT', 3, '2024-01-31', 'Y'), ('L7b', ?, ?, 'AMT', 1, '2024-02-29', 'Y')", ID, T, ID, T);
		String list = getOk("/getDnaVerifyLog.ajax?f=DNA.0504&start=0&limit=10&f.TABLE_ID:eq=i7_loan");
		assertTrue(list.contains("\"total\":2") && list.contains("\"tableDes\":\"贷款七\"") && list.contains("\"v1\":\"N\""), list);
		assertTrue(getOk("/getDnaVerifyLogTableId.ajax?f=DNA.0504&f.TABLE_ID:eq=i7_loan").contains("\"total\":1"));
		String dates = getOk("/getDnaVerifyLogDataDate.ajax?f=DNA.0504&f.TABLE_ID:eq=i7_loan");
		// Data dates are listed newest first.
		assertTrue(dates.contains("{\"id\":\"2024-02-29\",\"text\":\"2024-02-29\"},{\"id\":\"2024-01-31\""), dates);
		getOk("/updateSelectFlagdnaVerifyLog.ajax?f=EAST2.6666&verifyId=" + ID + "&v1=Y&logId=L7a");
		// L7b was inserted as 'Y' and is expected to read 'N' after L7a is set, so the call
		// changes other logs of the same rule as well.
		assertEquals(List.of("Y", "N"), jdbc.queryForList("select V1 from dna_verify_log where TABLE_ID = ? order by LOG_ID", String.class, T));
		// logIds and verifyIds are parallel comma lists, one verify id for each log id.
		assertEquals("删除成功", getOk("/removeDnaVerifyLog.ajax?f=DNA.0505&logIds=L7a,L7b&verifyIds=" + ID + "," + ID));
		assertEquals(0, jdbc.queryForObject("select count(*) from dna_verify_log where TABLE_ID = ?", Integer.class, T));
	}

	/** The exported rules come back in: a changed rule is updated (V1 too), a new one inserted. */
	@Test
	void rulesToAndFromExcel() throws Exception {
		call("/insertVerifyConfig.ajax?f=DNA.0507" + AND, "v1", "a", "countRule", "select 1");
		HSSFWorkbook wb = workbook("/exportDnaVerifyConfigExcel.ajax?f=DNA.0512");
		Sheet s = wb.getSheetAt(0);
		Row mine = null;
		// Keeps the last row whose first cell equals ID. If none matches, mine stays null and the
		// next line throws.
		for (Row r : s) {
			mine = ID.equals(r.getCell(0).getStringCellValue()) ? r : mine;
		}
		// Column 26 holds V1 and column 5 the verify content, as the update assertions after the
		// import confirm.
		assertEquals("a", mine.getCell(26).getStringCellValue());
		mine.getCell(5).setCellValue("new");
		mine.getCell(26).setCellValue("b");
		Row added = s.createRow(s.getLastRowNum() + 1);
		// Cells 0 to 5 for a new rule: id, table, column, a blank, count rule and content.
		String[] v = { "I7_added", T, "DT", "", "select 2", "added" };
		for (int c = 0; c < v.length; c++) {
			added.createCell(c).setCellValue(v[c]);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		String res = mvc.perform(multipart("/importDnaVerifyConfigExcel.do?f=DNA.0512").file(new MockMultipartFile("file", "r.xls", null, out.toByteArray())))
				.andReturn().getResponse().getContentAsString();
		assertTrue(res.contains("导入数据成功"), res);
		assertEquals("new", row(ID).get("VERIFY_CONTENT"));
		assertEquals("b", row(ID).get("V1"));
		assertEquals("select 2", row("I7_added").get("COUNT_RULE"));
		// a row that cannot be stored, here one without its rule id, fails the import
		s.createRow(s.getLastRowNum() + 1).createCell(1).setCellValue(T);
		// The same workbook is rewritten with the extra row; reset empties the buffer so the old
		// bytes are not kept ahead of the new ones.
		out.reset();
		wb.write(out);
		res = mvc.perform(multipart("/importDnaVerifyConfigExcel.do?f=DNA.0512").file(new MockMultipartFile("file", "r.xls", null, out.toByteArray())))
				.andReturn().getResponse().getContentAsString();
		assertTrue(res.contains("\"success\":false"), res);
	}

	/** Each run of a table gives a workbook: the summary on the template, then the rows each rule finds. */
	@Test
	void errorDetailWorkbooks() throws Exception {
		// Saves the rule whose workbooks are checked. The log row then gives one run of it on
		// 2024-01-31 with 2 errors.
		call("/insertVerifyConfig.ajax?f=DNA.0507" + AND, "countRule", "select COUNT(*) from i7_loan where AMT is null and DT='${YYYY-MM-DD}'");
		jdbc.update("insert into dna_verify_log (LOG_ID, VERIFY_ID, TABLE_ID, COLUMN_ID, RULE_TYPE, VERIFY_CONTENT, COUNT_OF_RECORD, DATA_DATE, V1)"
				+ " values ('L7', ?, ?, 'AMT', 'I7NN', 'AMT is empty', 2, '2024-01-31', 'Y')", ID, T);
		// One rule-filtered download and one export by run and date. Both must give the same
		// layout.
		for (String url : new String[] { "/dnaQueryData.do?f=DNA.0513&f.table_name:eq=i7_loan&f.rule_type:eq=I7NN",
				"/exportDnaQueryData.do?f=DNA.export.0513&runTime=1&dataDate=2024-01-31&tableIds=i7_loan" }) {
			HSSFWorkbook wb = workbook(url);
			// The detail sheet is named from the field description and the rule type's name,
			// joined by an underscore.
			Sheet sum = wb.getSheetAt(0), rows = wb.getSheet("金额七_非空七");
			assertEquals("贷款七-校验信息统计", sum.getRow(0).getCell(0).getStringCellValue());
			assertEquals("4", sum.getRow(5).getCell(1).getStringCellValue());
			// 2 error rows out of the table's 4 rows gives 50.0000%.
			assertEquals("50.0000%", sum.getRow(14).getCell(4).getStringCellValue());
			// A last row index of 2 with data at index 2 leaves room for the two null-AMT rows of
			// the date. The last of them is ID 3.
			assertEquals(2, rows.getLastRowNum());
			assertEquals("3", rows.getRow(2).getCell(0).getStringCellValue());
		}
	}
}
