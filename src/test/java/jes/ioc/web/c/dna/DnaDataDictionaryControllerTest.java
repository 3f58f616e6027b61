/*
 * Tests the data dictionary endpoints: the page, the entry list, the type list, the batch add from
 * a JSON grid, and single update and delete. Entries are seeded with business subsystem I3SS. A
 * type is itself a catalogue row of DICT_TYPE DICTIONARY_KEY whose key is the type name I3T.
 * Stored values are read back through value().
 */
package jes.ioc.web.c.dna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

import jes.WebTestBase;

class DnaDataDictionaryControllerTest extends WebTestBase {

	/**
	 * Runs before each test, so rows from an earlier run are removed, while the last test's rows
	 * stay.
	 */
	@BeforeEach
	void clean() {
		jdbc.update("delete from dna_data_dictionary where BUS_SS_ID='I3SS' or DICT_TYPE='I3T'");
	}

	/**
	 * Every seeded row gets BUS_SS_ID I3SS, which the list filters and the cleanup use.
	 */
	void dict(String key, String type, String value) {
		jdbc.update("insert into dna_data_dictionary (DICT_KEY,DICT_TYPE,DICT_VALUE,BUS_SS_ID) values (?,?,?,'I3SS')", key, type, value);
	}

	String value(String key) {
		// max() yields exactly one row even when no key matches, so a missing entry reads as null
		// instead of making queryForObject fail.
		return jdbc.queryForObject("select max(DICT_VALUE) from dna_data_dictionary where DICT_TYPE='I3T' and DICT_KEY=?", String.class, key);
	}

	@Test
	void page() throws Exception {
		dict("I3T", "DICTIONARY_KEY", "type3");
		String js = page("/dnaDataDictionary.do?f=DNA.0105", "nojsp", "content");
		// keyValue is shown as the bracketed key followed by its value.
		assertTrue(js.contains("\"keyValue\":\"[I3T] type3\"") && js.contains("busSsIds: ["), js);
	}

	/** The list leaves out the type catalogue (DICTIONARY_KEY rows). */
	@Test
	void list() throws Exception {
		dict("I3T", "DICTIONARY_KEY", "type3");
		dict("k1", "I3T", "v1");
		String body = getOk("/getDataDictionary.ajax?f=DNA.0105.getDataDictionary&start=0&limit=10&f.BUS_SS_ID:eq=I3SS");
		// count 1 covers only k1, since the catalogue row for type3 is left out.
		assertTrue(body.contains("\"count\":1") && body.contains("\"dictKey\":\"k1\"") && !body.contains("type3"), body);
	}

	@Test
	void typeList() throws Exception {
		dict("I3T", "DICTIONARY_KEY", "type3");
		dict("k1", "I3T", "v1");
		String body = getOk("/dnaDataDictionaryTypeList.ajax?f=DNA.0105.dnaDataDictionaryTypeList&f.BUS_SS_ID:eq=I3SS");
		// Only the catalogue row comes back, and k1 does not.
		assertTrue(body.contains("\"dictValue\":\"type3\"") && !body.contains("k1"), body);
	}

	/** New rows are inserted, an existing key is named back and kept, other rows are updated. */
	@Test
	void addRefusesExistingKey() throws Exception {
		dict("k1", "I3T", "v1");
		dict("k2", "I3T", "v2");
		// Written with single quotes, which are swapped for double quotes before sending; oldKey
		// __new__ marks rows to insert.
		String json = "[{'dictKey':'k1','dictType':'I3T','dictValue':'x','oldKey':'__new__'},"
				+ "{'dictKey':'k2','dictType':'I3T','dictValue':'v2b','oldKey':'k2'},"
				+ "{'dictKey':'k3','dictType':'I3T','dictValue':'v3','busSsId':'I3SS','oldKey':'__new__'}]";
		String body = mvc.perform(post("/addDataDictionary.ajax?f=DNA.0105.addDataDictionary")
				.contentType(MediaType.APPLICATION_JSON).content(json.replace('\'', '"'))).andReturn().getResponse().getContentAsString();
		// The body is just the refused key, and the other rows in the batch are still applied.
		assertEquals("k1", body);
		assertEquals("v1|v2b|v3", value("k1") + "|" + value("k2") + "|" + value("k3"));
	}

	/** A grid edit that renames an entry updates the row of its old key. */
	@Test
	void addRenamesByOldKey() throws Exception {
		dict("k1", "I3T", "v1");
		mvc.perform(post("/addDataDictionary.ajax?f=DNA.0105.addDataDictionary").contentType(MediaType.APPLICATION_JSON)
				.content("[{\"dictKey\":\"k9\",\"dictType\":\"I3T\",\"dictValue\":\"v9\",\"busSsId\":\"I3SS\",\"oldKey\":\"k1\"}]"));
		// k1 no longer exists, so max() gives null, and k9 holds v9.
		assertEquals("null|v9", value("k1") + "|" + value("k9"));
	}

	@Test
	void update() throws Exception {
		dict("k1", "I3T", "v1");
		assertTrue(getOk("/updateDataDictionary.ajax?f=DNA.0105.updateDataDictionary&dictKey=k1&dictType=I3T&dictValue=v2").contains("\"success\":true"));
		assertEquals("v2", value("k1"));
		// Updating a key that does not exist answers success false.
		assertTrue(getOk("/updateDataDictionary.ajax?f=DNA.0105.updateDataDictionary&dictKey=none&dictType=I3T").contains("\"success\":false"));
	}

	@Test
	void delete() throws Exception {
		dict("k1", "I3T", "v1");
		assertTrue(getOk("/deleteDataDictionary.ajax?f=DNA.0105.deleteDataDictionary&dictKey=k1&dictType=I3T").contains("\"success\":true"));
		// After the delete, max() finds no row and gives null.
		assertEquals(null, value("k1"));
	}
}
