/*
 * Drives index-definition maintenance under DNA.0201 through the web layer, then reads
 * jes_index_info and the related tables with SQL to confirm what each endpoint stored. It also
 * covers the theme dictionary entries, calculation periods and group records that the same
 * controller family serves. All test rows use codes beginning I8, X8, T8, W8 or G8, and clean()
 * removes them before each test. Many endpoints answer with a bare status code or message, so
 * those bodies are compared exactly; the rest are checked by substring.
 */
package jes.ioc.web.c.dna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

import jes.WebTestBase;

/** Index definitions, themes, calculation methods and groups (DNA.0201, DNA.0601, DNA.0704). */
class DnaIndexInfoControllerTest extends WebTestBase {

	@BeforeEach
	void clean() {
		// Covers every code the tests create, including T8I, the index the theme test inserts.
		jdbc.update("delete from jes_index_info where INDEX_CODE like 'I8%' or INDEX_CODE like 'X8%' or INDEX_CODE = 'T8I'");
		jdbc.update("delete from jes_dictionary where DICT_TYPE = 'JES_INDEX_SUBJECT' and DICT_KEY = 'T8'");
		jdbc.update("delete from dna_index_calc_ways where INDEX_ID = 'W8'");
		jdbc.update("delete from dna_index_group where GROUP_ID = 'G8'");
	}

	private String one(String sql, Object... args) {
		// queryForObject needs exactly one row; the count and group_concat queries passed here
		// return one row even when nothing matches.
		return jdbc.queryForObject(sql, String.class, args);
	}

	@Test
	void definesMovesAndRemovesIndexes() throws Exception {
		assertTrue(page("/dnaIndexInfo.do?f=DNA.0201", "nojsp", "content").contains("人民币"));
		String add = "/addIndexInfo.ajax?f=DNA.0201.addIndexInfo&subjectType=I8S&freq=M&indexCode=";
		// Success is the string "true" inside JSON, not a boolean, so the whole body is compared.
		assertEquals("{\"success\":\"true\"}", getOk(add + "I8P&indexName=top"));
		assertEquals("{\"success\":\"true\"}", getOk(add + "I8Q&indexName=other"));
		assertEquals("{\"success\":\"true\"}", getOk(add + "I8C&indexName=child&parentCode=I8P"));
		// refused: a code already there, a parent that is not
		assertEquals("{\"success\":\"isExitId\"}", getOk(add + "I8C&indexName=again"));
		assertEquals("{\"success\":\"noPid\"}", getOk(add + "I8X&parentCode=I8NONE"));
		// (?s) lets . cross newlines; the order demands I8C inside I8P's children before sibling
		// I8Q appears.
		assertTrue(getOk("/getTreeModel.ajax?f=DNA.0201&subjectType=I8S").matches("(?s).*I8P.*children.*I8C.*I8Q.*"));
		assertTrue(getOk("/getTreeModelById.ajax?f=DNA.0201&pId=I8P").contains("\"indexCode\":\"I8C\""));
		assertTrue(getOk("/getDnaIndexInfoById.ajax?f=DNA.0201&id=I8C").contains("\"indexName\":\"child\""));
		// Edit answers 1 when it saves; the next test shows its other codes.
		assertEquals("{\"success\":\"1\"}", getOk("/editDnaIndexInfo.ajax?f=DNA.0201&indexCode=I8C&parentCode=I8P&subjectType=I8S&indexName=renamed"));
		assertEquals("renamed", one("select INDEX_NAME from jes_index_info where INDEX_CODE='I8C'"));
		// changePid answers 1 when the move is made.
		assertEquals("1", getOk("/changePid.ajax?f=DNA.0201.changePid&indexCode=I8C&parentCode=I8Q"));
		assertEquals("I8Q", one("select PARENT_CODE from jes_index_info where INDEX_CODE='I8C'"));
		// Making I8Q a child of its own child I8C is answered 2 instead of 1.
		assertEquals("2", getOk("/changePid.ajax?f=DNA.0201.changePid&indexCode=I8Q&parentCode=I8C"));
		assertEquals("1", getOk("/autoCalc.ajax?f=DNA.0201.autoCalc&indexCode=I8C&autoCalc=Y"));
		assertEquals("Y", one("select AUTO_CALC from jes_index_info where INDEX_CODE='I8C'"));
		assertTrue(getOk("/getColumnByTable.ajax?f=DNA.0201&tableName=jes_index_info").contains("PARENT_CODE"));
		// a parent with children stays; the child goes
		assertEquals("1", getOk("/removeDnaIndexInfo.ajax?f=DNA.0201&ids=I8Q,I8C"));
		// Only one row went, matching the reply 1: I8C is removed, and I8Q still counted as having
		// a child even though I8C went in the same call, while I8P was not named.
		assertEquals("I8P,I8Q", one("select group_concat(INDEX_CODE order by INDEX_CODE) from jes_index_info where INDEX_CODE like 'I8%'"));
	}

	@Test
	void editAnswersAnUnknownOrOwnParentWithoutSaving() throws Exception {
		String add = "/addIndexInfo.ajax?f=DNA.0201.addIndexInfo&subjectType=I8S&indexCode=";
		getOk(add + "I8P&indexName=top");
		getOk(add + "I8C&indexName=child&parentCode=I8P");
		String edit = "/editDnaIndexInfo.ajax?f=DNA.0201&indexCode=I8C&subjectType=I8S&indexName=renamed&parentCode=";
		// Code 2 answers a parent that does not exist, code 3 a parent equal to the index itself.
		assertEquals("{\"success\":\"2\"}", getOk(edit + "I8NONE"));
		assertEquals("{\"success\":\"3\"}", getOk(edit + "I8C"));
		// The name and parent are still those of the add, so neither refused edit saved.
		assertEquals("child,I8P", one("select concat_ws(',', INDEX_NAME, PARENT_CODE) from jes_index_info where INDEX_CODE='I8C'"));
	}

	@Test
	void exportsAndImportsDefinitionsAsExcel() throws Exception {
		jdbc.update("insert into jes_index_info (INDEX_CODE, INDEX_NAME, PARENT_CODE) values ('X8A', 'exported', 'X8')");
		byte[] xls = mvc.perform(get("/exportDnaIndexInfoExcel.ajax?f=DNA.0201"))
				.andReturn().getResponse().getContentAsByteArray();
		try (HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(xls))) {
			Sheet s = wb.getSheetAt(0);
			boolean found = false;
			for (Row r : s) {
				// The export keeps the code in column 1 and the name in column 2; |= keeps found
				// true once any row matches.
				found |= "X8A".equals(r.getCell(1).getStringCellValue()) && "exported".equals(r.getCell(2).getStringCellValue());
			}
			assertTrue(found);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (HSSFWorkbook wb = new HSSFWorkbook()) {
			Sheet s = wb.createSheet();
			// The uploaded sheet follows the export's layout: a title row, then code in column 1,
			// name in column 2 and parent in column 3.
			s.createRow(0).createCell(1).setCellValue("指标编号");
			String[][] rows = { { "X8A", "changed" }, { "X8B", "new" } };
			for (int i = 0; i < rows.length; i++) {
				Row r = s.createRow(i + 1);
				r.createCell(1).setCellValue(rows[i][0]);
				r.createCell(2).setCellValue(rows[i][1]);
				r.createCell(3).setCellValue("X8");
			}
			wb.write(out);
		}
		String body = mvc.perform(multipart("/importDnaIndexInfoExcel.do?f=DNA.0201")
				.file(new MockMultipartFile("filePath", "defs.xls", "application/vnd.ms-excel", out.toByteArray())))
				.andReturn().getResponse().getContentAsString();
		// X8A existed and X8B did not, yet both count toward the two imported records, so the
		// import updates or inserts.
		assertTrue(body.contains("成功导入2条记录"), body);
		assertEquals("changed,new", one("select group_concat(INDEX_NAME order by INDEX_CODE) from jes_index_info where INDEX_CODE like 'X8%'"));
		// A one-byte .txt upload gets a reply that mentions xls.
		body = mvc.perform(multipart("/importDnaIndexInfoExcel.do?f=DNA.0201")
				.file(new MockMultipartFile("filePath", "defs.txt", "text/plain", new byte[1]))).andReturn().getResponse().getContentAsString();
		assertTrue(body.contains("xls"), body);
	}

	@Test
	void themesAreKeptUntilNoIndexUsesThem() throws Exception {
		String add = "/addThemeKeyValue.ajax?f=DNA.0201.addThemeKeyValue&dictKey=T8&dictValue=T8SUBJ";
		assertTrue(getOk(add).contains("\"success\":true"));
		// A second add of the same key is refused with a message naming DICT_KEY.
		assertTrue(getOk(add).contains("DICT_KEY冲突"));
		assertEquals("true", getOk("/isDuplKey.ajax?f=DNA.0201.isDuplKey&dictKey=T8"));
		assertTrue(getOk("/getThemeKeyValue.ajax?f=DNA.0201.getThemeKeyValue").contains("{\"key\":\"T8\",\"value\":\"T8SUBJ\"}"));
		// The index refers to the theme by its value T8SUBJ, not its key T8, and that is enough to
		// block the delete.
		jdbc.update("insert into jes_index_info (INDEX_CODE, SUBJECT_TYPE) values ('T8I', 'T8SUBJ')");
		String delete = "/deleteThemeKeyValue.ajax?f=DNA.0201.deleteThemeKeyValue&dictKey=T8";
		assertTrue(getOk(delete).contains("请先删除主题对应指标"));
		jdbc.update("delete from jes_index_info where INDEX_CODE = 'T8I'");
		assertTrue(getOk(delete).contains("\"success\":true"));
		// isDuplKey answers the bare text true or false.
		assertEquals("false", getOk("/isDuplKey.ajax?f=DNA.0201.isDuplKey&dictKey=T8"));
	}

	@Test
	void keepsCalculationMethodsByPeriod() throws Exception {
		// Every save shares the end date and differs only in start date and definition.
		String save = "/addOrUpdateIndexCalcWays.ajax?f=DNA.0201&indexId=W8&calcType=SQL&endTime=2024-12-31&startTime=";
		assertEquals("计算方式保存成功", getOk(save + "2024-01-01&calcDefine=select 1"));
		// The same start date replaces the definition rather than adding a period: one delete
		// below leaves a count of 0.
		assertEquals("计算方式保存成功", getOk(save + "2024-01-01&calcDefine=select 2"));
		// A start date inside the period already saved is refused.
		assertTrue(getOk(save + "2024-06-01").contains("不能存在已有计算方式的时间段内"));
		String list = getOk("/selectCalcWays.ajax?f=DNA.0201&f.INDEX_ID:eq=W8");
		assertTrue(list.contains("\"calcDefine\":\"select 2\"") && list.contains("\"modifyUser\":\"admin\""), list);
		assertEquals("删除成功", getOk("/deleteIndexCalcWays.ajax?f=DNA.0201&indexId=W8&startTime=2024-01-01"));
		assertEquals("0", one("select count(*) from dna_index_calc_ways where INDEX_ID='W8'"));
	}

	@Test
	void keepsIndexGroups() throws Exception {
		assertTrue(page("/dnaIndexGroup.do?f=DNA.0601", "nojsp", "content").contains("var dependInfoPanel = { freqs: [{ key: 'D'"));
		assertTrue(page("/indexCalcManage.do?f=DNA.0704", "nojsp", "content").contains("currents: [{\"key\":\"CNY\""));
		String add = "/addDnaIndexGroup.ajax?f=DNA.0601&groupId=G8&groupName=first&groupFreq=M";
		assertTrue(getOk(add).contains("success"));
		assertTrue(getOk(add).contains("组编号已经存在"));
		// Only the name is sent, yet the frequency M survives, as the next check shows, so fields
		// left out keep their values.
		assertTrue(getOk("/modDnaIndexGroup.ajax?f=DNA.0601&groupId=G8&groupName=second").contains("success"));
		assertEquals("second,M,admin", one("select concat_ws(',', GROUP_NAME, GROUP_FREQ, MIDIFY_USER) from dna_index_group where GROUP_ID='G8'"));
		assertTrue(getOk("/getDnaIndexGroup.ajax?f=DNA.0601&start=0&limit=100").contains("\"groupName\":\"second\""));
		assertEquals("删除组信息成功", getOk("/delDnaIndexGroup.ajax?f=DNA.0601&groupIds=G8"));
		assertEquals("0", one("select count(*) from dna_index_group where GROUP_ID='G8'"));
	}
}
