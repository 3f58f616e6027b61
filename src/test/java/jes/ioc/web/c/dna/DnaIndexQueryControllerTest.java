/*
 * Seeds calculated values of one monthly index, Q8I, for two objects over two month-ends, then
 * checks the query page, the subject-and-index tree, the paged result list, the previous-date
 * lookup and the two chart endpoints that compare objects or dates. clean() removes the subject,
 * the index and the values of Q8I and B8I before each test. The last test sets the system property
 * jes.stub.inst to an object id for the length of its calls and reads that object's value for the
 * monthly period before today.
 */
package jes.ioc.web.c.dna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jes.WebTestBase;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;

/** The query of calculated index values and its charts (DNA.0202). */
class DnaIndexQueryControllerTest extends WebTestBase {

	@BeforeEach
	void clean() {
		jdbc.update("delete from jes_dictionary where DICT_TYPE = 'JES_INDEX_SUBJECT' and DICT_KEY = 'Q8'");
		jdbc.update("delete from jes_index_info where INDEX_CODE = 'Q8I'");
		jdbc.update("delete from data_zb_data where INDEX_ID in ('Q8I', 'B8I')");
	}

	@Test
	void queriesAndComparesIndexValues() throws Exception {
		jdbc.update("insert into jes_dictionary (DICT_TYPE, DICT_KEY, DICT_VALUE) values ('JES_INDEX_SUBJECT', 'Q8', 'Q8SUBJ')");
		jdbc.update("insert into jes_index_info (INDEX_CODE, INDEX_NAME, SUBJECT_TYPE, FREQ, V0) values ('Q8I', 'loans', 'Q8SUBJ', 'M', 'amount')");
		String[][] values = { { "O1", "2024-01-31", "10" }, { "O2", "2024-01-31", "20" }, { "O1", "2024-02-29", "30" }, { "O2", "2024-02-29", "40" } };
		for (String[] v : values) {
			// The cast hands the three strings over as the varargs bind values, one per column.
			jdbc.update("insert into data_zb_data (INDEX_ID, OBJECT_ID, DATA_DATE, V0) values ('Q8I', ?, ?, ?)", (Object[]) v);
		}
		assertTrue(page("/dnaIndexQuery.do?f=DNA.0202&stype=Q8", "nojspHighcarts", "content").contains("stype: 'Q8'"));
		assertTrue(page("/dnaIndexQuery.html", "nojspHighcarts", "content").contains("getIndexTree.ajax"));
		assertTrue(getOk("/getIndexTree.ajax?f=DNA.0202&stype=Q8").matches("(?s).*\"id\":\"Q8SUBJ\".*\"id\":\"Q8I\".*"));
		String list = getOk("/indexCalcResult.ajax?f=DNA.0202&indexId=Q8I&start=0&limit=3");
		// A page of 3 from 4 rows keeps total at 4; the row left out is O2 at the earlier date, so
		// rows run newest date first, then by object.
		assertTrue(list.contains("\"total\":4") && list.contains("2024-02-29") && !list.contains("\"DATA_DATE\":\"2024-01-31\",\"OBJECT_ID\":\"O2\""), list);
		assertEquals("2024-01-31", getOk("/getPreDataDate.ajax?f=DNA.0202&indexId=Q8I&dataDate=2024-02-29"));
		String chart = getOk("/compareObect.do?f=DNA.0202&indexId=Q8I&dataDate=2024-02-29&objectIds=O1,O2");
		// Comparing objects puts dates on the x axis and one series per object, so O2 reads 20
		// then 40.
		assertTrue(chart.contains("xAxis: ['2024-01-31','2024-02-29']") && chart.contains("{ name: 'O2', data: [20, 40] }"), chart);
		chart = getOk("/compareDataDate.do?f=DNA.0202&indexId=Q8I&dataDate=2024-02-29");
		// Comparing dates gives one series per date with objects as points, so the earlier month
		// reads 10, 20; the axis title comes from the index's V0 column.
		assertTrue(chart.contains("{ name: '2024-01-31', data: [10, 20] }") && chart.contains("yAxisTitle: 'amount'"), chart);
	}

	@Test
	void chartsValuesWithDecimals() throws Exception {
		jdbc.update("insert into jes_index_info (INDEX_CODE, FREQ) values ('Q8I', 'M')");
		jdbc.update("insert into data_zb_data (INDEX_ID, OBJECT_ID, DATA_DATE, V0) values ('Q8I', 'O1', '2024-01-31', 10.25)");
		String chart = getOk("/compareDataDate.do?f=DNA.0202&indexId=Q8I&dataDate=2024-01-31");
		// 10.25 comes through unrounded.
		assertTrue(chart.contains("{ name: '2024-01-31', data: [10.25] }"), chart);
	}

	@Test
	void readsTheValueOfTheUsersInstitutionInThePeriodBefore() throws Exception {
		// Derived from today so the stored row is always the period just before the run date.
		String prev = Frequence.getInstance(DateUtil.getToday(), FrequenceType.M).prev(1).getDataDate();
		jdbc.update("insert into data_zb_data (INDEX_ID, OBJECT_ID, DATA_DATE, V0) values ('B8I', 'B8BANK', ?, 7)", prev);
		System.setProperty("jes.stub.inst", "B8BANK");
		try {
			// The value is printed with six decimals.
			assertEquals("7.000000", getOk("/getIndexValueByBank.ajax?f=DNA.0202&indexId=B8I&freq=M"));
			// An empty freq is answered 0.
			assertEquals("0", getOk("/getIndexValueByBank.ajax?f=DNA.0202&indexId=B8I&freq="));
		} finally {
			System.clearProperty("jes.stub.inst");
		}
	}
}
