package jes.ioc.s.dna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import jes.WebTestBase;
import jes.pub.runtime.Scheduler;
import jes.subsystem.s.ClusterService;

/** Index calculation as the scheduler starts it: groups, calculation types, Java calculations. */
class DnaIndexCalcServiceTest extends WebTestBase {
	/**
	 * D and PRE are consecutive month ends; LATE is the only bank that submits late at D.
	 */
	static final String D = "2023-12-31", PRE = "2023-11-30", LATE = "I9BJM";
	/**
	 * One bank per system and frequency: I9B plus J or R plus M, Q or Y, as reports() builds them.
	 */
	static final List<String> BANKS = Arrays.asList("I9BJM", "I9BJQ", "I9BJY", "I9BRM", "I9BRQ", "I9BRY");

	@BeforeEach
	void clean() {
		// These tables hold only test rows and are emptied whole.
		for (String t : ("beehive_report,beehive_task_template,beehive_task_instance,beehive_ti_reports,beehive_ti_banks,"
				+ "beehive_report_status,beehive_caliber,beehive_column,beehive_row,beehive_data_history,"
				+ "jxkh_object_config,jxkh_report_cate").split(",")) {
			jdbc.update("DELETE FROM " + t);
		}
		// Shared tables lose only rows keyed with I9, the prefix of every code here.
		for (String t : ("data_zb_data:INDEX_ID,jes_index_info:INDEX_CODE,dna_index_calc_ways:INDEX_ID,dna_index_group:GROUP_ID,"
				+ "jes_djob_instance:PARAM,dna_index_meta:OBJECT_NAME").split(",")) {
			// "data_zb_data:INDEX_ID" becomes DELETE FROM data_zb_data WHERE INDEX_ID LIKE 'I9%'.
			jdbc.update("DELETE FROM " + t.replace(":", " WHERE ") + " LIKE 'I9%'");
		}
		// Object tree of non-bank groups: I9ROOT with children I9O1 and I9O2; roll-ups land on
		// I9ROOT.
		ins("dna_index_meta (META_TYPE, OBJECT_NAME, OBJECT_SQL)", "OBJECT_ID", "I9OBJ", "SELECT ID, NAME, PID FROM ("
				+ "SELECT 'I9ROOT' ID, 'root' NAME, NULL PID FROM dual UNION ALL SELECT 'I9O1', 'o1', 'I9ROOT' FROM dual "
				+ "UNION ALL SELECT 'I9O2', 'o2', 'I9ROOT' FROM dual) t");
		// Bank objects are the configured banks, so only banks that reports() or a case adds are
		// calculated.
		ins("dna_index_meta (META_TYPE, OBJECT_NAME, OBJECT_SQL)", "OBJECT_ID", "I9BANK", "SELECT OBJECT_ID ID FROM jxkh_object_config");
	}

	/** The due date is calculated once, the day offset and start time choosing the date. */
	@Test
	void schedulerRunsGroupOncePerDueDate() {
		// Day offset 1 and 09:00 make D due at 2024-01-01 09:00: the 08:00 tick runs PRE, the
		// 09:30 tick runs D, the next day's tick runs nothing.
		ins("dna_index_group (GROUP_ID, GROUP_FREQ, DAY_OFFSET, TIME_OFFSET, AUTO_REG_FLAG)", "I9S", "M", 1, "09:00", "Y");
		// ${month} takes the data date's month, so PRE yields 11 and D yields 12.
		index("I9S", "I9S0", null, "SQL", "SELECT 'I9O1', ${month} FROM dual", null);
		Scheduler scheduler = wac.getBean(Scheduler.class);
		scheduler.tick(LocalDateTime.of(2024, 1, 1, 8, 0));
		scheduler.tick(LocalDateTime.of(2024, 1, 1, 9, 30));
		// Deleting D's rows makes any further run of D visible as new rows.
		jdbc.update("DELETE FROM data_zb_data WHERE INDEX_ID = 'I9S0' AND DATA_DATE = ?", D);
		scheduler.tick(LocalDateTime.of(2024, 1, 2, 10, 0));
		assertEquals(Arrays.asList(PRE, D), jdbc.queryForList("SELECT DATA_DATE FROM jes_djob_instance "
				+ "WHERE DJOB_ID = 'DNA-INDEXCALC' AND SS_ID = 'DNA' AND PARAM = 'I9S' ORDER BY 1", String.class));
		assertEquals(Arrays.asList("I9S0 I9O1=11"), rows("I9S", PRE));
		// Empty: D ran once already and the third tick does not run it again.
		assertEquals(Arrays.asList(), rows("I9S", D));
		assertEquals(D, jdbc.queryForObject("SELECT LAST_EXCUTE_DATE FROM jes_index_info WHERE INDEX_CODE = 'I9S0'", String.class));
	}

	/** SQL (with ${month}) rolled up the object tree, a formula, a total after its children and Java. */
	@Test
	void eachCalculationType() {
		ins("dna_index_group (GROUP_ID, GROUP_FREQ, DAY_OFFSET, TIME_OFFSET, AUTO_REG_FLAG)", "I9T", "M", 0, "00:00", "N");
		index("I9T", "I9T0", null, "合计", null, null);
		// Rolled up the tree: I9ROOT gets 12 + 12 = 24; I9TB, without the flag, keeps its single
		// row.
		index("I9T", "I9TA", "I9T0", "SQL", "SELECT ID, ${month} FROM (SELECT 'I9O1' ID FROM dual UNION ALL SELECT 'I9O2' FROM dual) t", "Y");
		index("I9T", "I9TB", "I9T0", "SQL", "SELECT 'I9O1', 1 FROM dual", null);
		// Per object: I9O1 12 + 1 = 13, I9O2 12 + 0 = 12, I9ROOT 24 + 0 = 24; the total I9T0 sums
		// to the same.
		index("I9T", "I9TF", "I9TM", "公式", "$I9TA + $I9TB", null);
		index("I9T", "I9TM", null, "JAVA", "jes.ioc.s.dna.LateReportService", null);
		assertTrue(wac.getBean(ClusterService.class).issuedDjob("DNA-INDEXCALC", D, "I9T"));
		List<String> expected = new ArrayList<String>();
		// Built in the query's order: codes sorted, then I9O1 < I9O2 < I9ROOT.
		for (String i : "I9T0,I9TA,I9TB,I9TF,I9TM".split(",")) {
			for (String v : (i.equals("I9TA") ? "I9O1=12,I9O2=12,I9ROOT=24" : i.equals("I9TB") ? "I9O1=1" : "I9O1=13,I9O2=12,I9ROOT=24").split(",")) {
				expected.add(i + " " + v);
			}
		}
		assertEquals(expected, rows("I9T", D));
		// calculated again, an index's rows replace its earlier ones
		assertTrue(wac.getBean(DnaIndexInfoService.class).calcIndex("I9TB", D));
		assertEquals(expected, rows("I9T", D));
		// All five indexes record D as their last calculation date.
		assertEquals(5, jdbc.queryForObject("SELECT COUNT(*) FROM jes_index_info WHERE GROUP_ID = 'I9T' AND LAST_EXCUTE_DATE = ?", Integer.class, D));
	}

	/** A formula calculated before its operand waits for it, and is calculated again after it. */
	@Test
	void formulaWaitsForItsOperands() {
		ins("dna_index_group (GROUP_ID, GROUP_FREQ, DAY_OFFSET, TIME_OFFSET, AUTO_REG_FLAG)", "I9W", "M", 0, "00:00", "N");
		// I9WA is listed before its operand I9WZ.
		index("I9W", "I9WA", null, "公式", "$I9WZ + $I9WZ", null);
		index("I9W", "I9WZ", null, "SQL", "SELECT 'I9O1', 5 FROM dual", null);
		assertTrue(wac.getBean(ClusterService.class).issuedDjob("DNA-INDEXCALC", D, "I9W"));
		// I9O1 gets 5 + 5 = 10; objects with no I9WZ row get 0, and I9WZ itself has only its I9O1
		// row.
		assertEquals(Arrays.asList("I9WA I9O1=10", "I9WA I9O2=0", "I9WA I9ROOT=0", "I9WZ I9O1=5"), rows("I9W", D));
	}

	/**
	 * Every Java calculation of a family, over reports of JRTJ and R1104 at each frequency;
	 * a variant keeps the reports of its frequency and system. value: what each bank gets, late:
	 * what the bank that submitted late gets.
	 */
	@ParameterizedTest
	@CsvSource({ "NumberReport,1,1", "MissingReport,1,1", "LeakageReport,1,1", "LevelErrorReport,1,3", "PreDataDateErrorReport,1,1",
			"WeightReport,3,3", "ContinuousErrorReport,1,1", "ReportBelatedly,0,3" })
	void javaCalculationFamily(String family, String value, String late) {
		reports();
		ins("dna_index_group (GROUP_ID, GROUP_FREQ, DAY_OFFSET, TIME_OFFSET, AUTO_REG_FLAG)", "I9J", "M", 0, "00:00", "N");
		// Sorted so codes I9J0, I9J1, ... follow class-name order; codes compare as text, so this
		// order holds for at most ten classes.
		List<String> classes = new ArrayList<String>(new TreeSet<String>(wac.getBeansOfType(IIndexCalcService.class).keySet()));
		// Keeps names containing "." plus the family, e.g. ".LeakageReport".
		classes.removeIf(c -> !c.contains("." + family));
		List<String> expected = new ArrayList<String>();
		for (int n = 0; n < classes.size(); n++) {
			String code = "I9J" + n, c = classes.get(n);
			index("I9J", code, null, "JAVA", c, null);
			// A name ending in XAndJRService or XAndRService names a frequency X and a system:
			// QAndRService maps to bank I9BRQ.
			Matcher m = Pattern.compile("(\\w)And(J?R)Service$").matcher(c);
			// These families write rows under suffixes _A to _D; only _A rows carry a value, the
			// rest expect 0.
			boolean categories = c.matches(".*calc\\.(Missing|PreDataDate|ReportBelatedly).*");
			for (String cat : categories ? Arrays.asList("_A", "_B", "_C", "_D") : Collections.singletonList("")) {
				for (String bank : m.find() ? Collections.singletonList("I9B" + m.group(2).charAt(0) + m.group(1)) : BANKS) {
					// A bank gets value and LATE gets late: ReportBelatedly gives on-time banks 0
					// and LATE 3.
					expected.add(code + cat + " " + bank + "=" + (cat.length() > 0 && !cat.equals("_A") ? "0" : bank.equals(LATE) ? late : value));
				}
			}
		}
		assertTrue(wac.getBean(ClusterService.class).issuedDjob("DNA-INDEXCALC", D, "I9J"));
		// The matched classes are the failure message.
		assertEquals(expected, rows("I9J", D), classes.toString());
	}

	/**
	 * Rules the calculations rest on, each through one of them: a bank is judged by its own
	 * send-back, not another bank's of the same task; a single change after the send-back counts
	 * as none; a report dated on its caliber's first day is in the caliber.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
			"LeakageReportQAndRService|INSERT INTO jxkh_object_config VALUES ('I9BRQ2', 'I9RRQ', 3);"
					+ "INSERT INTO beehive_ti_banks VALUES ('R1104', 'I9TRQ', '" + D + "', 'I9BRQ2', '2024-01-01 00:00:00');"
					+ "INSERT INTO beehive_report_status VALUES ('R1104', 'I9TRQ', '" + D + "', 'I9RRQ', 'I9BRQ2', 'SUBMITED', "
					+ "'2024-01-05 00:00:00', '2024-01-06 00:00:00')|I9J0 I9BRQ=1,I9J0 I9BRQ2=0",
			"LevelErrorReportQAndRService|DELETE FROM beehive_data_history WHERE BANK_ID = 'I9BRQ' AND MODIFY_TIME = '2024-01-04 00:00:00'|I9J0 I9BRQ=0",
			"WeightReportYAndJRService|UPDATE beehive_caliber SET START_DATE = '" + D + "' WHERE CALIBER_ID = 'I9CJY'|I9J0 I9BJY=3" })
	void reportRules(String service, String sql, String expected) {
		// Baseline fixtures first, so each case adds or changes only the rows its rule needs.
		reports();
		for (String statement : sql.split(";")) {
			jdbc.update(statement);
		}
		ins("dna_index_group (GROUP_ID, GROUP_FREQ, DAY_OFFSET, TIME_OFFSET, AUTO_REG_FLAG)", "I9J", "M", 0, "00:00", "N");
		// Services are named by their simple class name within jes.ioc.s.dna.
		index("I9J", "I9J0", null, "JAVA", "jes.ioc.s.dna." + service, null);
		assertTrue(wac.getBean(ClusterService.class).issuedDjob("DNA-INDEXCALC", D, "I9J"));
		assertEquals(Arrays.asList(expected.split(",")), rows("I9J", D));
	}

	/** A group whose frequency is unknown is not scheduled. */
	@Test
	void groupOfUnknownFrequencyIsNotScheduled() {
		// W is not a handled frequency, so the group gets no task even though it is flagged Y.
		ins("dna_index_group (GROUP_ID, GROUP_FREQ, DAY_OFFSET, TIME_OFFSET, AUTO_REG_FLAG)", "I9U", "W", 0, "00:00", "Y");
		index("I9U", "I9U0", null, "SQL", "SELECT 'I9O1', 1 FROM dual", null);
		// Task ids end in ":" plus the group id.
		assertTrue(wac.getBean(DnaIndexCalcService.class).list().stream().noneMatch(t -> t.getTaskId().endsWith(":I9U")));
		wac.getBean(Scheduler.class).tick(LocalDateTime.of(2024, 1, 15, 10, 0));
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM jes_djob_instance WHERE PARAM = 'I9U'", Integer.class));
	}

	/**
	 * Reports of JRTJ and R1104 at each frequency, one bank each, at two dates: submitted, sent
	 * back, and changed before and twice after being sent back. Bank LATE submits late at D.
	 */
	private void reports() {
		for (String ss : new String[] { "JRTJ", "R1104" }) {
			for (String f : new String[] { "M", "Q", "Y" }) {
				// Example: JRTJ monthly gives k "JM", report I9RJM, bank I9BJM, template I9TJM and
				// caliber I9CJM.
				String k = ss.charAt(0) + f, r = "I9R" + k, b = "I9B" + k, t = "I9T" + k, c = "I9C" + k;
				// Created when missing and never emptied by clean(), so it carries over between
				// tests.
				jdbc.execute("CREATE TABLE IF NOT EXISTS rd_" + r + " (DDATE VARCHAR(20), BANKID VARCHAR(64), RID VARCHAR(64))");
				ins("beehive_report", r, ss, f);
				ins("beehive_task_template", t, ss, f);
				ins("jxkh_object_config", b, r, 3);
				ins("jxkh_report_cate", r, "A");
				// The caliber spans every test date; a case moves its start to D.
				ins("beehive_caliber", c, r, "2000-01-01", "2099-12-31");
				ins("beehive_column", c, c);
				ins("beehive_row", c + "1", c);
				ins("beehive_row", c + "2", c);
				for (String d : new String[] { PRE, D }) {
					ins("beehive_task_instance", ss, t, d, "2024-01-10 00:00:00");
					ins("beehive_ti_reports", ss, t, d, r);
					ins("beehive_ti_banks", ss, t, d, b, "2024-01-01 00:00:00");
					// LATE's status at D carries 2024-01-12 06:00 in place of 2024-01-05, which
					// makes it the late submission.
					ins("beehive_report_status", ss, t, d, r, b, "SUBMITED", b.equals(LATE) && d.equals(D) ? "2024-01-12 06:00:00"
							: "2024-01-05 00:00:00", "2024-01-02 00:00:00");
					// Three changes per bank and date: the 1st, before the send-back on the 2nd,
					// then the 3rd and the 4th after it.
					ins("beehive_data_history", ss, r, d, b, c, c + "1", "2024-01-01 12:00:00");
					ins("beehive_data_history", ss, r, d, b, c, c + "1", "2024-01-03 00:00:00");
					ins("beehive_data_history", ss, r, d, b, c, c + "2", "2024-01-04 00:00:00");
				}
			}
		}
	}

	private void index(String group, String code, String parent, String type, String define, String calcMethod) {
		// Group I9J is calculated over banks, every other group over the object tree.
		ins("jes_index_info (INDEX_CODE, PARENT_CODE, GROUP_ID, FREQ, VALUE_NUMBERS, OBJECT_INFO, CALC_METHOD)", code, parent, group, "M",
				1, group.equals("I9J") ? "I9BANK" : "I9OBJ", calcMethod);
		// The calculation way covers every test date.
		ins("dna_index_calc_ways (INDEX_ID, START_TIME, END_TIME, CALC_TYPE, CALC_DEFINE)", code, "2000-01-01", "2099-12-31", type, define);
	}

	private void ins(String table, Object... values) {
		// Values are bound as parameters; a bare table name needs one value per column, in column
		// order.
		jdbc.update("INSERT INTO " + table + " VALUES (" + String.join(",", Collections.nCopies(values.length, "?")) + ")", values);
	}

	/** The rows written for the indexes whose codes start with the prefix, as "INDEX OBJECT=V0". */
	private List<String> rows(String prefix, String dataDate) {
		// Relies on the database treating || as text concatenation; V0 is cast so a stored 12.00
		// reads 12.
		return jdbc.queryForList("SELECT INDEX_ID || ' ' || OBJECT_ID || '=' || CAST(V0 AS INT) FROM data_zb_data "
				+ "WHERE INDEX_ID LIKE ? AND DATA_DATE = ? ORDER BY INDEX_ID, OBJECT_ID", String.class, prefix + "%", dataDate);
	}
}
