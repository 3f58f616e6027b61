/*
 * Seeds subsystem R8 across four tables and runs the same checks on both screens, because each
 * request carries the screen's own f code. The checks are the page script, the table tree, a
 * table's fields, a dictionary lookup and a field's verification rules. clean removes every R8 row
 * from the four tables before the test, so the inserts cannot collide with earlier runs.
 */
package jes.ioc.web.c.dna;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jes.WebTestBase;

/** The regulatory table and field browser, both screens (DNA.0701 and DNA.0702). */
class RegulatoryControllerTest extends WebTestBase {

	@BeforeEach
	void clean() {
		jdbc.update("delete from dna_table_info where SS_ID = 'R8'");
		jdbc.update("delete from dna_field_info where SS_ID = 'R8'");
		jdbc.update("delete from dis_verify_config where SS_ID = 'R8'");
		jdbc.update("delete from dna_data_dictionary where DICT_TYPE = 'CT8' and BUS_SS_ID = 'R8'");
	}

	@Test
	void browsesTablesFieldsDictionariesAndRules() throws Exception {
		// The 'tmp' layer table is seeded so the tree can be shown to leave it out, while the
		// 'bdm' table appears.
		jdbc.update("insert into dna_table_info (TABLE_NAME, VERSION_ID, SS_ID, TABLE_LAYER, TABLE_DESCRIPTION) values ('EASTR8_ACCT', '1', 'R8', 'bdm', 'accounts'),"
				+ " ('EASTR8_TEMP', '1', 'R8', 'tmp', 'not shown')");
		jdbc.update("insert into dna_field_info (FIELD_NAME, TABLE_NAME, VERSION_ID, SS_ID, TABLE_FROM, DICT_ITEM) values ('CUST_TYPE', 'EASTR8_ACCT', '1', 'R8', 'SRCDB_CUST', 'CT8')");
		// This insert has no column list, so it depends on the column order of dis_verify_config;
		// it adds two rules for CUST_TYPE.
		jdbc.update("insert into dis_verify_config values ('R8', 'EASTR8_ACCT', 'CUST_TYPE', 'I1', 'RULE8', 'not null'), ('R8', 'EASTR8_ACCT', 'CUST_TYPE', 'I2', 'RULE9', 'in dict')");
		jdbc.update("insert into dna_data_dictionary (DICT_KEY, DICT_TYPE, DICT_VALUE, BUS_SS_ID) values ('1', 'CT8', 'person', 'R8')");
		// Each pair is a function code and the page name it opens.
		for (String[] screen : new String[][] { { "DNA.0701", "dnafill" }, { "DNA.0702", "dnaFrom" } }) {
			String f = screen[0], page = page("/" + screen[1] + ".do?ssId=R8&f=" + f, "nojsp4js", "jsContent");
			assertTrue(page.contains("ssId: 'R8'") && page.contains("'1': '个人客户'"), page);
			String tree = getOk("/getTableTree.ajax?f=" + f + "&ssId=R8&node=root");
			assertTrue(tree.contains("\"id\":\"EASTR8_ACCT\"") && tree.contains("\"cnName\":\"accounts\"") && !tree.contains("TEMP"), tree);
			// A table name as node lists its fields with ids of the form TABLE__FIELD; with the
			// two rules seeded, checkRelation comes back as "2".
			tree = getOk("/getTableTree.ajax?f=" + f + "&ssId=R8&node=EASTR8_ACCT");
			assertTrue(tree.contains("\"id\":\"EASTR8_ACCT__CUST_TYPE\"") && tree.contains("\"checkRelation\":\"2\""), tree);
			assertTrue(getOk("/queryDict.ajax?f=" + f + "&BUS_SS_ID=R8&DICT_TYPE=CT8").contains("\"DICT_VALUE\":\"person\""));
			String rules = getOk("/queryRelation.ajax?f=" + f + "&SS_ID=R8&TEMPLATE_ID=EASTR8_ACCT&COL_ID=CUST_TYPE");
			assertTrue(rules.contains("RULE8") && rules.contains("RULE9"), rules);
		}
	}
}
