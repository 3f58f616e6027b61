/*
 * Each test seeds version 9200 with one table, bdm_i5m at layer bdm and subsystem I5ST, and one
 * field ID. The tests then drive the model's pages and ajax calls: browsing, table and field
 * upkeep, dictionary and business lookups, the Excel export and the statistics script. Checks read
 * the stored rows directly through jdbc. The cleanup removes version 9200 from the three model
 * tables and the I5_DICT dictionary entries.
 */
package jes.ioc.web.c.dna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jes.WebTestBase;

/** The data model (f=DNA.0301) and its statistics, on a version of their own, 9200.0, the current one while they run. */
class DataModelControllerTest extends WebTestBase {
	/**
	 * Query string shared by the version-scoped calls; tests append more parameters after an
	 * ampersand.
	 */
	private static final String V = "f=DNA.0301&versionId=9200.0";

	@BeforeEach
	void data() {
		clean();
		jdbc.update("insert into dna_table_version (VERSION_ID, START_TIME, DATASOURCE) values (9200, '2026-01-01', 'local_mysql')");
		// STATUS 0 makes this a hand-added table, and SS_ID I5ST is the subsystem the statistics
		// test asks for.
		jdbc.update("insert into dna_table_info (TABLE_NAME, VERSION_ID, TABLE_DESCRIPTION, TABLE_LAYER, TABLE_ORIGIN, STATUS, SS_ID)"
				+ " values ('bdm_i5m', '9200.0', '模型表', 'bdm', 'CORE', '0', 'I5ST')");
		// MAX_LENGTH 10 gives the expected VARCHAR(10); BUS_USER holds two users separated by a
		// comma, which the statistics test expects to be counted separately.
		jdbc.update("insert into dna_field_info (FIELD_NAME, TABLE_NAME, VERSION_ID, FIELD_DESCRIPTION, FIELD_TYPE, MAX_LENGTH, MAX_DIGIT,"
				+ " ORDINAL_POSITION, HANDWORK_FLAG, FIELD_ISNULL, BUS_USER, SS_ID) values ('ID', 'bdm_i5m', '9200.0', '编号', 'VARCHAR', '10', '0',"
				+ " '1', 'Y', 'N', 'u1,u2', 'I5ST')");
	}

	@AfterEach
	void clean() {
		for (String t : new String[] { "dna_table_version", "dna_table_info", "dna_field_info" }) {
			// Rows are inserted with the version written '9200.0', which the numeric comparison
			// with 9200 also matches.
			jdbc.update("delete from " + t + " where VERSION_ID = 9200");
		}
		jdbc.update("delete from dna_data_dictionary where DICT_TYPE = 'I5_DICT'");
	}

	/**
	 * The where text is appended as it is; queryForMap fails unless exactly one row matches.
	 */
	private Map<String, Object> row(String where) {
		return jdbc.queryForMap("select * from dna_field_info where VERSION_ID = 9200 and " + where);
	}

	/** The pages, the tree of the current version, the table and field lists, one table, the versions. */
	@Test
	void browse() throws Exception {
		String manager = page("/dataModelTableManager.do?f=DNA.0301", "nojspDownload", "content");
		// The manager page sets isManager to 'Y' and carries the layer and status labels, while
		// the plain page below sets it empty.
		assertTrue(manager.contains("isManager: 'Y'") && manager.contains("'基础层'") && manager.contains("'已确认'")
				&& manager.contains("var fieldGrid"), manager);
		assertTrue(page("/dataModelTable.do?f=DNA.0301", "nojspDownload", "content").contains("isManager: ''"));
		String tree = getOk("/getTableTree.ajax?f=DNA.0301");
		assertTrue(tree.contains("数据模型[9200.0]") && tree.contains("\"text\":\"模型表[bdm_i5m]\""), tree);
		// tableLayerCN turns layer bdm into the label also shown on the manager page.
		assertTrue(getOk("/getTableInfoList.ajax?start=0&limit=10&" + V).matches(".*\"total\":1.*\"tableLayerCN\":\"基础层\".*"));
		// fieldTypeAll joins type and length, so VARCHAR with MAX_LENGTH 10 becomes VARCHAR(10).
		assertTrue(getOk("/getFieldByParam.ajax?tableName=bdm_i5m&" + V).matches(".*\"total\":1.*\"fieldTypeAll\":\"VARCHAR\\(10\\)\".*"));
		assertTrue(getOk("/getFieldInfoList.ajax?f=DNA.0301&start=0&limit=10&f.I.version_id:eq=9200.0").contains("\"fieldDescription\":\"编号\""));
		assertTrue(getOk("/getTableInfo.ajax?tableName=bdm_i5m&" + V).contains("\"tableDescription\":\"模型表\""));
		assertTrue(getOk("/getVersionList.ajax?f=DNA.0301&start=0&limit=100").contains("\"versionId\":9200.0"));
	}

	/** A new table's metadata is stored, changed, shown and deleted. */
	@Test
	void maintainTable() throws Exception {
		String t = V + "&tableName=bdm_i5n";
		// msg y means the name is free; the existingTableName test gets n for bdm_i5m.
		assertTrue(getOk("/existsTableInfo.ajax?" + t).contains("\"msg\":\"y\""));
		getOk("/updateTableInfo.ajax?tableDescription=first&" + t);
		// A table stored without a status gets STATUS 0.
		assertEquals("0 first", jdbc.queryForObject("select concat(STATUS, ' ', TABLE_DESCRIPTION) from dna_table_info where TABLE_NAME = 'bdm_i5n'", String.class));
		getOk("/updateTableInfo.ajax?tableDescription=second&status=1&" + t);
		String form = getOk("/getTableInfoByName.do?" + t);
		// The form reflects the second update and names user admin.
		assertTrue(form.contains("closable: 'true'") && form.contains("\"tableDescription\":\"second\"") && form.contains("用户【admin】"), form);
		getOk("/deleteTableInfo.ajax?" + t);
		assertEquals(0, jdbc.queryForObject("select count(*) from dna_table_info where TABLE_NAME = 'bdm_i5n'", Integer.class));
	}

	/** A table name already in the version is reported as taken. */
	@Test
	void existingTableName() throws Exception {
		assertTrue(getOk("/existsTableInfo.ajax?tableName=bdm_i5m&" + V).contains("\"msg\":\"n\""));
	}

	/** A field is echoed, added by hand, changed, changed in batch, deleted; the lookups of its form. */
	@Test
	void maintainField() throws Exception {
		String f = V + "&tableName=bdm_i5m&fieldName=AMT";
		// A new field is echoed back with handworkFlag Y.
		assertTrue(getOk("/addDnaFieldInfo.ajax?" + f).contains("\"handworkFlag\":\"Y\""));
		getOk("/updateDnaFieldInfo.ajax?fieldType=DECIMAL&" + f);
		// An update that gives only the type still stores HANDWORK_FLAG Y.
		assertEquals("Y", row("FIELD_NAME = 'AMT'").get("HANDWORK_FLAG"));
		getOk("/updateDnaFieldInfo.ajax?fieldType=DECIMAL&fieldDescription=amount&handworkFlag=Y&" + f);
		// The batch update sets MAX_LENGTH 16 and MAX_DIGIT 2 and keeps the description set just
		// before.
		getOk("/batchUpdateFieldInfo.ajax?maxLength=16&maxDigit=2&" + f);
		Map<String, Object> amt = row("FIELD_NAME = 'AMT'");
		assertEquals("amount 16 2", amt.get("FIELD_DESCRIPTION") + " " + amt.get("MAX_LENGTH") + " " + amt.get("MAX_DIGIT"));
		jdbc.update("insert into dna_data_dictionary (DICT_KEY, DICT_TYPE, DICT_VALUE) values ('K1', 'I5_DICT', 'one')");
		assertTrue(getOk("/getDictionaryByTypeId.ajax?f=DNA.0301&dictItem=I5_DICT").contains("K1"));
		// CORE is the TABLE_ORIGIN seeded for bdm_i5m, which this lookup is expected to return.
		assertTrue(getOk("/getBusTableName.ajax?f=DNA.0301&busSsId=CORE").contains("\"key\":\"bdm_i5m\""));
		// Finds AMT because it was added earlier in this same test.
		assertTrue(getOk("/getBusFieldName.ajax?f=DNA.0301&busTableName=bdm_i5m").contains("\"key\":\"AMT\""));
		getOk("/deleteFieldInfo.ajax?" + f);
		assertEquals(0, jdbc.queryForObject("select count(*) from dna_field_info where FIELD_NAME = 'AMT' and VERSION_ID = 9200", Integer.class));
	}

	/** The query page of one layer and the hand-added (status 0) tables. */
	@Test
	void queryAndHandAddedTables() throws Exception {
		// The option value is written as the bracketed table name followed by its description.
		String table = "{ key: 'bdm_i5m', value: '[bdm_i5m]模型表' }";
		assertTrue(page("/dataModelQuery.do?f=DNA.0301&tableLayer=bdm", "nojspDownload", "content").contains(table));
		String tab = page("/dataModelTmpTable.do?f=DNA.0301", "nojspDownload", "content");
		assertTrue(tab.contains("var tab") && tab.contains(table), tab);
		assertTrue(getOk("/getDataModelTmpTable.do?f=DNA.0301").contains("getTmpTableInfoList.ajax"));
		assertTrue(getOk("/getTmpTableInfoList.ajax?start=0&limit=10&tableName=bdm_i5m&" + V).contains("\"total\":1"));
	}

	/** The model of a table as an Excel sheet. */
	@Test
	void exportToExcel() throws Exception {
		byte[] xls = mvc.perform(get("/dataModelExport.do").param("f", "DNA.0301").param("f.I.version_id:eq", "9200.0")
				.param("f.I.table_name:eq", "bdm_i5m")).andReturn().getResponse().getContentAsByteArray();
		HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0);
		// The sheet is named with a bracketed sequence number, the description and the table name.
		assertEquals("(1)模型表bdm_i5m", sheet.getSheetName());
		// Row 1 holds the first field: description in cell 1, name in cell 2, and type with length
		// in cell 4.
		assertEquals("编号 ID VARCHAR(10)", sheet.getRow(1).getCell(1) + " " + sheet.getRow(1).getCell(2) + " " + sheet.getRow(1).getCell(4));
	}

	/** The statistics dashboard of a subsystem; users named together count for each. */
	@Test
	void statistics() throws Exception {
		String js = page("/dataStatistics.do?f=DNA.9527&ssId=I5ST", "nojsp4jsWithEcharts", "jsContent");
		// With one table and one field every count is 1, the two users in BUS_USER appear as
		// separate axis entries, and each array ends with a trailing comma.
		assertTrue(js.contains("tableCount: 1, fieldCount: 1, handWorkFieldCount: 1, fieldIsNullCount: 1") && js.contains("{ name: '非字典项', value: 1 }")
				&& js.contains("fieldBusUsers: { xAxis: ['u1','u2',]") && js.contains("fieldTypes: { xAxis: ['VARCHAR',]"), js);
	}
}
