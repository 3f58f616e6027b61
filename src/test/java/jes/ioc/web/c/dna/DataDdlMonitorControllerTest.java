/*
 * Tests the DDL monitor endpoints against the real database, using WebTestBase's jdbc and request
 * helpers. Records seeded directly through jdbc are read back through the filtered list call. A
 * monitored table is added, refused as a duplicate or as unknown, updated, listed and deleted.
 * Every row the tests touch carries the marker I7, or a subsystem id starting with it, so the
 * cleanup can find and remove it.
 */
package jes.ioc.web.c.dna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import jes.WebTestBase;

class DataDdlMonitorControllerTest extends WebTestBase {

	/**
	 * Runs after each test so that rows marked I7 do not leak into other tests; the LIKE covers
	 * both I7A and I7G from monitoredTables.
	 */
	@AfterEach
	void clean() {
		jdbc.update("delete from dna_ddl_record where SS_ID = 'I7'");
		jdbc.update("delete from dna_ddl_monitor where PROJECT_ID = 'I7'");
		jdbc.update("delete from jes_sub_system where SS_ID like 'I7%'");
	}

	@Test
	void records() throws Exception {
		// Two records for one table: a column difference carrying its column and old type, and a
		// deleted-data row with nulls there; the structure-change filter below is expected to keep
		// only the first.
		jdbc.update("insert into dna_ddl_record (DATA_DATE, SS_ID, TABLE_NAME, DIFFERENCE_TYPE, COLUMN_NAME, TYPE_OLD, SQL_DETAILS) values"
				+ " ('2024-01-31', 'I7', 't7', '字段差异', 'C', 'int', 'alter t7'), ('2024-01-31', 'I7', 't7', '数据被删除', null, null, 'del')");
		assertTrue(page("/ddlMonitor.do?f=DNA.0000", "nojsp", "content").contains("listUrl: 'ddlMonitorList.ajax?f=DNA.0000.ddlMonitorList'"));
		String list = getOk("/ddlMonitorList.ajax?f=DNA.0000.ddlMonitorList&start=0&limit=10&f.SS_ID:eq=I7&f.DIFFERENCE_TYPE:in=表结构变化");
		// The expected details string joins the non-empty column fields as NAME:value pairs, each
		// ended by a bar.
		assertTrue(list.contains("\"total\":1") && list.contains("\"details\":\"COLUMN_NAME:C|TYPE_OLD:int|\"") && list.contains("alter t7"), list);
	}

	/** A dropped table, as the monitor names it, is a change of table structure. */
	@Test
	void droppedTableIsStructureChange() throws Exception {
		jdbc.update("insert into dna_ddl_record (DATA_DATE, SS_ID, TABLE_NAME, DIFFERENCE_TYPE) values ('2024-01-31', 'I7', 't7', '表被删除')");
		String list = getOk("/ddlMonitorList.ajax?f=DNA.0000.ddlMonitorList&start=0&limit=10&f.SS_ID:eq=I7&f.DIFFERENCE_TYPE:in=表结构变化");
		assertTrue(list.contains("\"total\":1") && list.contains("\"differenceType\":\"表被删除\""), list);
	}

	@Test
	void monitoredTables() throws Exception {
		jdbc.update("insert into jes_sub_system (SS_ID, SS_SUBJECT) values ('I7A', 'X'), ('I7G', 'GROUP')");
		String script = getOk("/ddlMonitorManage.do?f=DNA.0000");
		// The subsystem whose subject is GROUP must not appear in the page script, while the other
		// one does.
		assertTrue(script.contains("'I7A',") && !script.contains("I7G"), script);
		String base = "/addDdlMonitorManage.ajax?f=DNA.0000&projectId=I7&filter=a&tableName=";
		// DNA_DDL_MONITOR is a table that exists in the schema, so the first add succeeds, the
		// same project and table again is reported as existing, and i7_none is reported as not
		// existing.
		assertEquals("{\"success\":\"新增成功\"}", getOk(base + "DNA_DDL_MONITOR"));
		assertTrue(getOk(base + "DNA_DDL_MONITOR").contains("已经存在"));
		assertTrue(getOk(base + "i7_none").contains("不存在"));
		// Changes the filter from a to b, which the list below confirms.
		getOk("/updateDdlMonitorManage.ajax?f=DNA.0000&projectId=I7&tableName=DNA_DDL_MONITOR&filter=b");
		String list = getOk("/ddlMonitorManageList.ajax?f=DNA.0000&start=0&limit=10&f.PROJECT_ID:eq=I7");
		assertTrue(list.contains("\"total\":1") && list.contains("\"filter\":\"b\""), list);
		getOk("/deleteDdlMonitorManage.ajax?f=DNA.0000&projectId=I7&tableName=DNA_DDL_MONITOR");
		assertEquals(0, jdbc.queryForObject("select count(*) from dna_ddl_monitor where PROJECT_ID = 'I7'", Integer.class));
	}
}
