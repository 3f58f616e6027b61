/*
 * Checks the metadata screen f=DNA.0506 on rows of dna_index_meta with META_TYPE I3T: the page,
 * the paged list, add, update and delete. Requests end with F plus an object name, while meta, sql
 * and count write and read the table directly to set up and verify each case. clean removes the
 * I3T rows and the I3-IDX index row before each test, so each test starts empty.
 */
package jes.ioc.web.c.dna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jes.WebTestBase;

class MetadataInfoControllerTest extends WebTestBase {
	/**
	 * F ends with "objectName=", so "/addMeta.ajax" + F + "a&objectSql=s1" targets the object a.
	 */
	static final String F = "?f=DNA.0506&metaType=I3T&objectName=";

	@BeforeEach
	void clean() {
		jdbc.update("delete from dna_index_meta where META_TYPE='I3T'");
		jdbc.update("delete from jes_index_info where INDEX_CODE='I3-IDX'");
	}

	void meta(String name, String sql) {
		jdbc.update("insert into dna_index_meta (META_TYPE,OBJECT_NAME,OBJECT_SQL) values ('I3T',?,?)", name, sql);
	}

	String sql(String name) {
		return jdbc.queryForObject("select OBJECT_SQL from dna_index_meta where META_TYPE='I3T' and OBJECT_NAME=?", String.class, name);
	}

	int count() {
		return jdbc.queryForObject("select count(*) from dna_index_meta where META_TYPE='I3T'", Integer.class);
	}

	@Test
	void page() throws Exception {
		String js = page("/metadataInfo.do?f=DNA.0506", "nojsp4js", "jsContent");
		assertTrue(js.contains("\"key\":\"OBJECT_ID\"") && js.contains("getMetaList.ajax?f=DNA.0506"), js);
	}

	@Test
	void list() throws Exception {
		meta("a", "s1");
		meta("b", "s2");
		meta("c", "s3");
		// With three rows, start=1 and limit=1, the total still counts all three; the regex only
		// checks that metas is a non-empty array of objects.
		String body = getOk("/getMetaList.ajax?f=DNA.0506&start=1&limit=1&f.META_TYPE:eq=I3T");
		assertTrue(body.contains("\"total\":3") && body.matches(".*\"metas\":\\[\\{[^\\]]*\\}\\].*"), body);
	}

	/** Adding an existing key is refused and leaves the row as it was. */
	@Test
	void addRefusesExistingKey() throws Exception {
		assertTrue(getOk("/addMeta.ajax" + F + "a&objectSql=s1").contains("\"success\":true"));
		String again = getOk("/addMeta.ajax" + F + "a&objectSql=s2");
		assertTrue(again.contains("\"success\":false") && again.contains("I3T"), again);
		assertEquals("s1", sql("a"));
	}

	@Test
	void update() throws Exception {
		meta("a", "s1");
		assertTrue(getOk("/updateMeta.ajax" + F + "a&objectSql=s2").contains("\"success\":true"));
		assertEquals("s2", sql("a"));
		// Updating a name that has no row reports failure rather than inserting one.
		assertTrue(getOk("/updateMeta.ajax" + F + "none&objectSql=s2").contains("\"success\":false"));
	}

	/** Delete removes the row, but not while an index still names the meta. */
	@Test
	void delete() throws Exception {
		meta("a", "s1");
		// BUS_TYPE 'a' points this index at the meta, and delete is refused while the row exists.
		jdbc.update("insert into jes_index_info (INDEX_CODE,BUS_TYPE) values ('I3-IDX','a')");
		assertTrue(getOk("/deleteMeta.ajax" + F + "a").contains("\"success\":false"));
		assertEquals(1, count());
		jdbc.update("delete from jes_index_info where INDEX_CODE='I3-IDX'");
		assertTrue(getOk("/deleteMeta.ajax" + F + "a").contains("\"success\":true"));
		assertEquals(0, count());
	}
}
