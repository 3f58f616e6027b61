/*
 * Tests snapshotting of live schemas into versions, re-reading one table, listing and wiping
 * versions, and comparing a table across two versions. Each test starts from version 9100, which
 * points at local_mysql, and a live table bdm_i5v with a primary key, a secondary index and a
 * table comment. Metadata of versions 9100 up to 9199 is deleted from five tables, and the scratch
 * tables in both schemas are dropped. The data-source tests point the target data source at the
 * dna_target schema before snapshotting.
 */
package jes.ioc.web.c.dna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import jes.WebTestBase;

/**
 * Snapshots, versions and data sources (f=DNA.0103, f=DNA.0301) above a version of their own, 9100.0
 * (local), with the table bdm_i5v in the application's database and i5_snap in dna_target.
 */
class DatabaseVersionControllerTest extends WebTestBase {
	/**
	 * The five metadata tables, all holding VERSION_ID, are cleaned together and checked for
	 * emptiness after the wipe.
	 */
	private static final String[] TABLES = { "dna_table_version", "dna_table_info", "dna_field_info", "dna_table_index", "dna_index_field" };

	@BeforeEach
	void data() {
		clean();
		jdbc.update("insert into dna_table_version (VERSION_ID, START_TIME, DATASOURCE) values (9100, '2026-01-01', 'local_mysql')");
		jdbc.execute("create table bdm_i5v (ID varchar(10) primary key, AMT decimal(12,2), key bdm_i5v_amt (AMT)) comment 'snap me'");
	}

	@AfterEach
	void clean() {
		for (String t : TABLES) {
			// The range covers 9100 and the snapshot versions 9101 and 9102 made on top of it.
			jdbc.update("delete from " + t + " where VERSION_ID >= 9100 and VERSION_ID < 9200");
		}
		jdbc.execute("drop table if exists bdm_i5v");
		jdbc.execute("drop table if exists dna_target.i5_snap");
		jdbc.execute("drop table if exists dna_target.i15_pk");
	}

	/**
	 * Joins a one-column result with commas in the query's order, so callers add order by 1 where
	 * order matters.
	 */
	private String list(String sql) {
		return String.join(",", jdbc.queryForList(sql, String.class));
	}

	/** The local database, by the id the page hands out, and the dna_target data source, each as a new version. */
	@Test
	void snapshot() throws Exception {
		Properties p = new Properties();
		p.load(getClass().getResourceAsStream("/jdbc.properties"));
		// Swaps the database name in the test JDBC URL, so the target data source reaches the
		// dna_target schema; this only works if the URL contains /dna?.
		jdbc.update("update jes_datasource set NAME_OR_URL = ? where SS_ID = 'DNA' and DS_NAME = 'target'", p.getProperty("jdbc.url").replace("/dna?", "/dna_target?"));
		jdbc.execute("create table dna_target.i5_snap (ID varchar(10) primary key, NAME varchar(20) comment 'name') comment 'target'");
		assertTrue(page("/databaseVersion.do?f=DNA.0103", "nojspDownload", "content").contains("datasourceId: 'local_mysql'"));
		// The two snapshots taken in this order are expected to become 9101.0 for local_mysql and
		// 9102.0 for DNA_target.
		assertTrue(getOk("/insertDataTable.ajax?f=DNA.0103.insertDataTable&dataSourceId=local_mysql").contains("操作成功"));
		assertTrue(getOk("/getDbTableInfo.ajax?f=DNA.0301&dataSourceId=DNA_target").contains("操作成功"));
		assertEquals("9101.0 local_mysql,9102.0 DNA_target", list("select concat(VERSION_ID, ' ', DATASOURCE) from dna_table_version where VERSION_ID > 9100 and VERSION_ID < 9200"));
		assertEquals("bdm_i5v 9101.0 bdm snap me,i5_snap 9102.0 sys target", list("select concat_ws(' ', TABLE_NAME, VERSION_ID, TABLE_LAYER, TABLE_DESCRIPTION)"
				+ " from dna_table_info where TABLE_NAME in ('bdm_i5v', 'i5_snap') order by 1"));
		// FIELD_KEY is Y for primary key columns and N for the others, for example ID and AMT of
		// bdm_i5v.
		assertEquals("bdm_i5v.AMT.N,bdm_i5v.ID.Y,i5_snap.ID.Y,i5_snap.NAME.N", list("select concat_ws('.', TABLE_NAME, FIELD_NAME, FIELD_KEY) from dna_field_info"
				+ " where TABLE_NAME in ('bdm_i5v', 'i5_snap') order by 1"));
		// Both the secondary index and PRIMARY are recorded for bdm_i5v.
		assertEquals("bdm_i5v.bdm_i5v_amt,bdm_i5v.PRIMARY,i5_snap.PRIMARY", list("select concat_ws('.', TABLE_NAME, INDEX_NAME) from dna_table_index"
				+ " where TABLE_NAME in ('bdm_i5v', 'i5_snap') order by 1"));
		assertEquals("bdm_i5v.bdm_i5v_amt.AMT,bdm_i5v.PRIMARY.ID,i5_snap.PRIMARY.ID", list("select concat_ws('.', TABLE_NAME, INDEX_NAME, FIELD_NAME)"
				+ " from dna_index_field where TABLE_NAME in ('bdm_i5v', 'i5_snap') order by 1"));
	}

	/** A data source's key columns are read on that source, though the local database has no such table. */
	@Test
	void snapshotKeysOfDataSource() throws Exception {
		Properties p = new Properties();
		p.load(getClass().getResourceAsStream("/jdbc.properties"));
		jdbc.update("update jes_datasource set NAME_OR_URL = ? where SS_ID = 'DNA' and DS_NAME = 'target'", p.getProperty("jdbc.url").replace("/dna?", "/dna_target?"));
		jdbc.execute("create table dna_target.i15_pk (K1 int, K2 varchar(5), V int, primary key (K1, K2))");
		assertTrue(getOk("/insertDataTable.ajax?f=DNA.0103.insertDataTable&dataSourceId=DNA_target").contains("操作成功"));
		// Both columns of the composite key are flagged Y and V is flagged N, read from
		// dna_target, where alone i15_pk exists.
		assertEquals("K1.Y,K2.Y,V.N", list("select concat_ws('.', FIELD_NAME, FIELD_KEY) from dna_field_info where TABLE_NAME = 'i15_pk' order by 1"));
	}

	/** A data source id that names no data source writes no version. */
	@Test
	void unknownDataSource() throws Exception {
		assertTrue(getOk("/insertDataTable.ajax?f=DNA.0103.insertDataTable&dataSourceId=NO_such").contains("操作失败"));
		// Only the seeded version remains.
		assertEquals("9100.0", list("select VERSION_ID from dna_table_version where VERSION_ID >= 9100 and VERSION_ID < 9200"));
	}

	/** One table re-read into a version: its columns updated and added, only its own indexes replaced. */
	@Test
	void rereadTable() throws Exception {
		// Stale metadata: ID with MAX_LENGTH 1, an index OLD on bdm_i5v, and an index KEEP on a
		// different table, bdm_i5w.
		jdbc.update("insert into dna_table_info (TABLE_NAME, VERSION_ID) values ('bdm_i5v', '9100.0')");
		jdbc.update("insert into dna_field_info (FIELD_NAME, TABLE_NAME, VERSION_ID, MAX_LENGTH) values ('ID', 'bdm_i5v', '9100.0', '1')");
		jdbc.update("insert into dna_table_index values ('OLD', '9100.0', 'bdm_i5v'), ('KEEP', '9100.0', 'bdm_i5w')");
		assertTrue(getOk("/updateDbTableInfo.ajax?f=DNA.0301&versionId=9100.0&tableName=bdm_i5v").contains("操作成功"));
		// ID is updated to length 10 and AMT added with 12, the precision of decimal(12,2).
		assertEquals("AMT 12,ID 10", list("select concat_ws(' ', FIELD_NAME, MAX_LENGTH) from dna_field_info where VERSION_ID = 9100 order by 1"));
		assertEquals("snap me", list("select TABLE_DESCRIPTION from dna_table_info where VERSION_ID = 9100"));
		// OLD is replaced by the live indexes, while KEEP of the other table is left alone.
		assertEquals("bdm_i5v.bdm_i5v_amt,bdm_i5v.PRIMARY,bdm_i5w.KEEP", list("select concat_ws('.', TABLE_NAME, INDEX_NAME) from dna_table_index where VERSION_ID = 9100 order by 1"));
	}

	/** The page, the data sources, the versions, the tree of a version's tables; then every version wiped. */
	@Test
	void versionsAndWipe() throws Exception {
		// Pointing the version at DNA_target makes the page offer that data source.
		jdbc.update("update dna_table_version set DATASOURCE = 'DNA_target' where VERSION_ID = 9100");
		jdbc.update("insert into dna_table_info (TABLE_NAME, VERSION_ID) values ('bdm_i5v', '9100.0')");
		jdbc.update("insert into dna_index_field (INDEX_NAME, VERSION_ID, TABLE_NAME, FIELD_NAME) values ('PRIMARY', '9100.0', 'bdm_i5v', 'ID')");
		assertTrue(page("/databaseVersion.do?f=DNA.0103", "nojspDownload", "content").contains("datasourceId: 'DNA_target'"));
		assertTrue(getOk("/getDateSource.ajax?f=DNA.0103.getDateSource").contains("\"dsName\":\"DNA_target\""));
		assertTrue(getOk("/listVersionNum.ajax?f=DNA.0103.listVersionNum").contains("{\"VERSION_ID\":\"9100.0\"}"));
		String tree = getOk("/dataSourceTreeStore.ajax?f=DNA.0301.dataSourceTreeStore&dataSourceId=DNA_target&flag=N&versionNum=9100.0");
		assertTrue(tree.contains("数据源:jdbc:mariadb:") && tree.contains("--V:9100.0") && tree.contains("\"id\":\"bdm_i5v\""), tree);
		// After the wipe, the loop below counts every row of the five tables, not only this test's
		// range.
		assertEquals("success", getOk("/deleteTableInfo.ajax?f=DNA.0103.deleteTableInfo"));
		for (String t : TABLES) {
			assertEquals(0, jdbc.queryForObject("select count(*) from " + t, Integer.class), t);
		}
	}

	/** A table compared across two versions (given newest first), as a grid and as a text download. */
	@Test
	void compareVersions() throws Exception {
		// Version 9101 has ID of length 10 and OLD; version 9102 has ID of length 20 and NEW.
		jdbc.update("insert into dna_field_info (FIELD_NAME, TABLE_NAME, VERSION_ID, FIELD_TYPE, MAX_LENGTH) values ('ID', 'i5_cmp', '9101.0', 'VARCHAR', '10'),"
				+ " ('OLD', 'i5_cmp', '9101.0', 'VARCHAR', '5'), ('ID', 'i5_cmp', '9102.0', 'VARCHAR', '20'), ('NEW', 'i5_cmp', '9102.0', 'VARCHAR', '5')");
		String q = "f=DNA.0301&versionId1=9102.0&versionId2=9101.0&tableName=i5_cmp";
		List<String> rows = new ArrayList<String>();
		for (JsonNode n : new ObjectMapper().readTree(getOk("/compareVersionInfo.ajax?" + q)).get("datas")) {
			// maxLength1 holds the older version's value and maxLength2 the newer one's, so ID
			// reads 10>20, and OLD, found only in 9101, has no second value.
			rows.add(n.get("fieldName").asText() + " " + n.get("OPER_TYPE").asText() + " " + n.get("maxLength1").asText() + ">" + n.get("maxLength2").asText());
		}
		assertEquals("[ID edit 10>20, OLD remove 5>, NEW add >5]", rows.toString());
		byte[] text = mvc.perform(get("/downloadFile.ajax?" + q)).andReturn().getResponse().getContentAsByteArray();
		// The download is decoded in the platform's default charset.
		String s = new String(text, Charset.defaultCharset());
		// The text names the newer version first: 9102.0 widened ID, dropped OLD and added NEW.
		assertTrue(s.startsWith("表[i5_cmp]版本9102.0和版本9101.0的对比结果") && s.contains("整数部分位数有差异,版本9102.0为[20],版本9101.0为[10]")
				&& s.contains("版本9102.0删除了[OLD]字段") && s.contains("版本9102.0新增了[NEW]字段"), s);
	}
}
