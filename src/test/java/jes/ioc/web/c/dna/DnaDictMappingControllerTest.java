/*
 * Drives the DNA.0104 dictionary-mapping endpoints through MockMvc and checks their effect on
 * dna_dict_mapping with plain SQL: page rendering, listing, lookups, add-or-update, delete and an
 * Excel export that is edited and imported back. Each test works only on rows of business
 * subsystem I3SS and framework subsystem I3SYS, which clean() wipes and reseeds before each test.
 * mapping() and ssKey() write and read the table directly, so a test can set up state and verify a
 * result without going through the endpoints. export() and upload() carry a workbook out of the
 * application and back into it as bytes.
 */
package jes.ioc.web.c.dna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

import jes.WebTestBase;

class DnaDictMappingControllerTest extends WebTestBase {
	/**
	 * Query-string part naming the business side of a mapping; callers append the business key, so
	 * KEY + "1" addresses key 1 of type I3T in I3SS.
	 */
	static final String KEY = "busSsId=I3SS&busDictType=I3T&busDictKey=";

	@BeforeEach
	void clean() {
		jdbc.update("delete from dna_dict_mapping where BUS_SS_ID='I3SS'");
		jdbc.update("delete from dna_data_dictionary where BUS_SS_ID='I3SS'");
		jdbc.update("delete from jes_dictionary where SS_ID='I3SYS'");
		// Seeds framework type I3_FLAG, registered under DICTIONARY_KEY with label flag3, with one
		// entry Y=yes; the page and lookup tests look for exactly these labels.
		jdbc.update("insert into jes_dictionary values ('DICTIONARY_KEY','I3_FLAG','flag3','I3SYS'),('I3_FLAG','Y','yes','I3SYS')");
	}

	/**
	 * Maps business key key of type I3T to framework key ssKey of type I3_FLAG.
	 */
	void mapping(String key, String ssKey) {
		jdbc.update("insert into dna_dict_mapping (BUS_SS_ID,BUS_DICT_TYPE,BUS_DICT_KEY,SS_ID,SS_DICT_TYPE,SS_DICT_KEY) values ('I3SS','I3T',?,'I3SYS','I3_FLAG',?)", key, ssKey);
	}

	String ssKey(String key) {
		// max() always yields one row, null when no mapping exists, where a plain select would
		// make queryForObject throw; delete and import rely on this null to see a missing row.
		return jdbc.queryForObject("select max(SS_DICT_KEY) from dna_dict_mapping where BUS_SS_ID='I3SS' and BUS_DICT_KEY=?", String.class, key);
	}

	@Test
	void page() throws Exception {
		jdbc.update("insert into dna_data_dictionary (DICT_KEY,DICT_TYPE,DICT_VALUE,BUS_SS_ID) values ('I3T','DICTIONARY_KEY','type3','I3SS')");
		String js = page("/dnaDictMapping.do?f=DNA.0104", "nojsp", "content");
		assertTrue(js.contains("[I3_FLAG] flag3") && js.contains("[I3T] type3") && js.contains("ssIds: ["), js);
	}

	/** One row per framework dictionary type, with the business type mapped to it. */
	@Test
	void list() throws Exception {
		mapping("1", "Y");
		mapping("0", "N");
		// Two keys are mapped but both share type I3_FLAG, so the count is 1.
		String body = getOk("/listDictMapping.ajax?f=DNA.0104&start=0&limit=10&f.SS_DICT_TYPE:eq=I3_FLAG");
		assertTrue(body.contains("\"count\":1") && body.contains("\"busSsId\":\"I3SS\",\"busDictType\":\"I3T\""), body);
	}

	@Test
	void lookups() throws Exception {
		jdbc.update("insert into dna_data_dictionary (DICT_KEY,DICT_TYPE,DICT_VALUE,BUS_SS_ID) values ('1','I3T','one','I3SS')");
		mapping("1", "Y");
		String dict = getOk("/getDictionaryByType.ajax?f=DNA.0104.getDictionaryByType&ssId=I3SYS&dictType=I3_FLAG");
		assertTrue(dict.contains("\"dictKey\":\"Y\",\"dictValue\":\"yes\""), dict);
		String data = getOk("/getDataDictionaryByType.ajax?f=DNA.0104.getDataDictionaryByType&ssId=I3SS&dictType=I3T");
		// Business entry 1 comes back joined with its mapped framework key Y as jesDictKey.
		assertTrue(data.contains("\"dictValue\":\"one\"") && data.contains("\"jesDictKey\":\"Y\""), data);
	}

	@Test
	void addOrUpdate() throws Exception {
		String url = "/addOrUpdateDictMapping.ajax?f=DNA.0104.addOrUpdateDictMapping&ssId=I3SYS&ssDictType=I3_FLAG&" + KEY + "1&ssDictKey=";
		assertTrue(getOk(url + "Y").contains("\"success\":true"));
		assertEquals("Y", ssKey("1"));
		// ssKey takes the max, so if this call added a row instead of replacing, max of Y and N
		// would still give Y; reading N proves the update.
		assertTrue(getOk(url + "N").contains("\"success\":true"));
		assertEquals("N", ssKey("1"));
	}

	@Test
	void delete() throws Exception {
		mapping("1", "Y");
		mapping("0", "N");
		// The reply body is the number of rows removed: both keys of I3T, so 2.
		assertEquals("2", getOk("/deleteDictMapping.ajax?f=DNA.0104.deleteDictMapping&busDictType=I3T&busSsId=I3SS"));
		assertEquals(null, ssKey("1"));
	}

	Workbook export() throws Exception {
		// The export body is read as a legacy .xls (HSSF) workbook.
		return new HSSFWorkbook(new ByteArrayInputStream(mvc.perform(get("/exportExcel.ajax?f=DNA.0104.exportExcel"))
				.andReturn().getResponse().getContentAsByteArray()));
	}

	Row row(Sheet sheet, String key) {
		for (Row r : sheet) {
			// Matches subsystem in column 0 and business key in column 2; returns null when no row
			// matches.
			if ("I3SS".equals(r.getCell(0).getStringCellValue()) && key.equals(r.getCell(2).getStringCellValue())) {
				return r;
			}
		}
		return null;
	}

	@Test
	void exportExcel() throws Exception {
		mapping("1", "Y");
		Sheet sheet = export().getSheetAt(0);
		// getLastCellNum is one past the last cell index, so the header spans 17 columns; column 6
		// holds the framework key.
		assertEquals(17, sheet.getRow(0).getLastCellNum());
		assertEquals("Y", row(sheet, "1").getCell(6).getStringCellValue());
	}

	String upload(String name, Workbook wb) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		// The part is named filePath and the content type is null, so only the file name tells the
		// endpoint what the bytes are.
		return mvc.perform(multipart("/importExcel.do?f=DNA.0104.importExcel").file(new MockMultipartFile("filePath", name, null, out.toByteArray())))
				.andReturn().getResponse().getContentAsString();
	}

	/** An exported file imports back: a changed row is updated, a removed one inserted again; other files change nothing. */
	@Test
	void importExcel() throws Exception {
		mapping("1", "Y");
		mapping("0", "N");
		Workbook wb = export();
		// Key 1 is changed to N in the file and key 0 is dropped from the table, so a successful
		// import must both update one row and insert another.
		row(wb.getSheetAt(0), "1").getCell(6).setCellValue("N");
		jdbc.update("delete from dna_dict_mapping where BUS_SS_ID='I3SS' and BUS_DICT_KEY='0'");
		// The same valid workbook bytes are refused under a .txt name.
		assertTrue(upload("m.txt", wb).contains("\"success\":false"));
		Cell head = wb.getSheetAt(0).getRow(0).getCell(0);
		String title = head.getStringCellValue();
		// A changed title cell makes the import refuse the file as well.
		head.setCellValue("x");
		assertTrue(upload("m.xls", wb).contains("\"success\":false"));
		head.setCellValue(title);
		// Neither refused upload wrote anything: key 1 is still Y and key 0 still missing.
		assertEquals("Y|null", ssKey("1") + "|" + ssKey("0"));
		assertTrue(upload("m.xls", wb).contains("\"success\":true"));
		assertEquals("N|N", ssKey("1") + "|" + ssKey("0"));
	}
}
