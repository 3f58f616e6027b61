package jes.dna.mvel.function;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.mvel2.MvelContext;
import org.mvel2.MvelContextManager;

import jes.WebTestBase;

/**
 * level(...) over an index value that the context's object, date and attribute pick.
 */
class IndexEngineTest extends WebTestBase {

	@Test
	void levelOfIndexValue() {
		// Rows from earlier runs are removed so only the values inserted here are read.
		jdbc.update("DELETE FROM jes_index_info WHERE INDEX_CODE = 'ENG1'");
		jdbc.update("DELETE FROM data_zb_data WHERE INDEX_ID = 'ENG1'");
		jdbc.update("INSERT INTO jes_index_info (INDEX_CODE, FREQ) VALUES ('ENG1', 'M')");
		jdbc.update("INSERT INTO data_zb_data (OBJECT_ID, DATA_DATE, INDEX_ID, V0) VALUES ('520000', '2015-10-31', 'ENG1', 15)");
		// A second object with a negative value on the same date, used by the last check.
		jdbc.update("INSERT INTO data_zb_data (OBJECT_ID, DATA_DATE, INDEX_ID, V0) VALUES ('other', '2015-10-31', 'ENG1', -3)");
		MvelContext<String, Object> context = new MvelContext<String, Object>();
		// Object, date and attribute pick the row: object 520000, column V0, and the October month
		// end.
		context.putValue("objectId", "520000");
		context.putValue("dataDate", "2015-11-11");
		context.putValue("dataAttri", "V0");
		MvelContextManager.setContext(context);
		// 2015-11-11 is not a month's data date, so the previous month's value is read
		assertEquals(6, IndexEngine.calc("level($ENG1, \"[0,10]:5\", \"(10,20]:6\", \"(20,MAX):7\")"));
		// MAX is no upper bound, whichever bracket closes the range
		assertEquals(7, IndexEngine.calc("level($ENG1, \"[0,10]:5\", \"(10,MAX]:7\")"));
		// a negative value is not rated
		context.putValue("objectId", "other");
		assertEquals(0, IndexEngine.calc("level($ENG1, \"[0,10]:5\", \"(10,20]:6\")"));
	}
}
