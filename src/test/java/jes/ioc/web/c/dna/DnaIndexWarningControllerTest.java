/*
 * Exercises warning plans end to end: saving and reading plan definitions, the what-if list that
 * evaluates a plan's lines against stored index values for one date, the charts that draw a
 * threshold's limits, and a scheduled Java task that calculates and stores warnings and messages a
 * role's users. data() resets and seeds the same world before each test: object source W10OBJ
 * whose SQL yields banks B1 and B2, monthly indexes W10A and W10B over it, values for two
 * month-ends, and role W10R held by user w10u. plan() inserts a plan row directly with a
 * calculation type and JSON content built from THRESHOLD and FORMULA, and flags() turns a what-if
 * reply into sorted strings so results compare regardless of order.
 */
package jes.ioc.web.c.dna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.time.LocalDateTime;
import java.util.Map;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

import jes.WebTestBase;
import jes.ioc.s.dna.DnaIndexWarningPlanService;
import jes.pub.runtime.Scheduler;

/** Warning plans (DNA.0605), their what-if view (DNA.0606) and the stored warnings (DNA.0607). */
class DnaIndexWarningControllerTest extends WebTestBase {
	/**
	 * A threshold line on W10A with lower limit 10 and upper limit 100 over all objects; the
	 * limits are JSON strings.
	 */
	static final String THRESHOLD = "{\"indexCalcType\":\"YUZHI\",\"indexId\":\"W10A\",\"lowerLimit\":\"10\",\"upperLimit\":\"100\",\"objectRange\":\"ALL\"}";
	/**
	 * A formula line: the expression sits in indexId and refers to index W10B with a $ prefix.
	 */
	static final String FORMULA = "{\"indexCalcType\":\"CALC\",\"indexId\":\"$W10B > 100\",\"objectRange\":\"ALL\"}";

	@BeforeEach
	void data() {
		for (String sql : new String[] { "delete from dna_index_meta where OBJECT_NAME='W10OBJ'", "delete from jes_index_info where INDEX_CODE like 'W10%'",
				"delete from data_zb_data where INDEX_ID like 'W10%'", "delete from dna_index_warning_plan where PLAN_ID like 'W10%'",
				"delete from dna_index_warning_instance where PLAN_ID like 'W10%'", "delete from jes_auth_role where ROLE_ID='W10R'",
				"delete from jes_auth_user_role where ROLE_ID='W10R'", "delete from jes_message where USER_ID='w10u'",
				"delete from jes_dictionary where DICT_TYPE='JES_INDEX_SUBJECT' and DICT_KEY='W10S'", "delete from jes_java_task where TASK_ID='W10T'",
				"delete from jes_djob_instance where DJOB_ID='W10T'" }) {
			// The deletions cover every table the tests write, including the Java task and its job
			// instances.
			jdbc.update(sql);
		}
		// Doubled quotes escape single quotes inside the SQL literal, so OBJECT_SQL stores a query
		// returning ID and NAME for B1 and B2.
		jdbc.update("insert into dna_index_meta (META_TYPE,OBJECT_NAME,OBJECT_SQL) values ('OBJECT_ID','W10OBJ',"
				+ "'select ''B1'' ID, ''Bank one'' NAME from dual union all select ''B2'', ''Bank two'' from dual')");
		jdbc.update("insert into jes_dictionary values ('JES_INDEX_SUBJECT','W10S','W10S','DNA')");
		jdbc.update("insert into jes_index_info (INDEX_CODE,INDEX_NAME,SUBJECT_TYPE,FREQ,OBJECT_INFO,V0) values "
				+ "('W10A','Loans','W10S','M','W10OBJ','amount'),('W10B','Deposits','W10S','M','W10OBJ','amount')");
		// the calculated values: B1 on the upper limit of W10A, B2 above it and above the formula's 100
		jdbc.update("insert into data_zb_data (OBJECT_ID,DATA_DATE,INDEX_ID,V0) values ('B1','2024-01-31','W10A',100),"
				+ "('B2','2024-01-31','W10A',150),('B1','2023-12-31','W10A',40),('B2','2023-12-31','W10A',90),"
				+ "('B1','2024-01-31','W10B',5),('B2','2024-01-31','W10B',500)");
		jdbc.update("insert into jes_auth_role values ('W10R','Risk')");
		jdbc.update("insert into jes_auth_user_role values ('w10u','W10R')");
	}

	void plan(String id, String calcType, String content) {
		jdbc.update("insert into dna_index_warning_plan (PLAN_ID,PLAN_NAME,USERS_TYPE,CALC_TYPE,OBJECT_INFO,RECEIVE_WARN_MSG_ROLE,CONTENT) "
				+ "values (?,'Plan','PUB',?,'W10OBJ','W10R',?)", id, calcType, content);
	}

	/** The what-if rows as index/object=flag. */
	static TreeSet<String> flags(String body) throws Exception {
		TreeSet<String> set = new TreeSet<>();
		for (Map<?, ?> r : new ObjectMapper().readValue(body, Map[].class)) {
			// warningValue is null for formula lines, so a row reads like "$W10B > 100/B2=Y:null";
			// the TreeSet sorts entries and drops duplicates.
			set.add(r.get("indexId") + "/" + r.get("objectId") + "=" + r.get("warningFlag") + ":" + r.get("warningValue"));
		}
		return set;
	}

	@Test
	void plans() throws Exception {
		assertTrue(page("/dnaIndexWarningPlan.do?f=DNA.0605", "nojsp", "content").contains("{\"key\":\"W10OBJ\"}"));
		String content = "{\"datas\":[" + THRESHOLD + "]}";
		// param() is used because content holds braces and quotes that a hand-built URL would need
		// to escape.
		String saved = mvc.perform(get("/addContentWarningPlan.ajax").param("f", "DNA.0605").param("planId", "W10P").param("planName", "Loans high")
				.param("usersType", "SELF").param("calcType", "SINGLEINDEX").param("objectInfo", "W10OBJ").param("receiveWarnMsgRole", "W10R")
				.param("content", content)).andReturn().getResponse().getContentAsString();
		assertTrue(saved.contains("\"success\":true"), saved);
		// The content is stored verbatim and the owner is admin.
		assertEquals(content, jdbc.queryForObject("select CONTENT from dna_index_warning_plan where PLAN_ID='W10P' and OWNER='admin'", String.class));
		// The reply is the count of matching plans as text.
		assertEquals("1", getOk("/isExistWarningPlan.ajax?f=DNA.0605&f.PLAN_ID:eq=W10P"));
		// The plan is listed as a child of its usersType node SELF; [^\\]]* keeps the match inside
		// that node before any closing bracket.
		assertTrue(getOk("/getIndexTreeModel.ajax?f=DNA.0605").matches(".*\"id\":\"SELF\"[^\\]]*\"children\":\\[\\{\"id\":\"W10P\",\"text\":\"Loans high\".*"));
		String define = getOk("/indexWaringDefine.do?f=DNA.0605&id=singleIndexModel&planId=W10P&objectInfo=W10OBJ");
		assertTrue(define.contains("warningPlanList: " + content) && define.contains("receiveMsgRole: 'W10R'") && define.contains("[W10A]Loans")
				&& define.contains("{\"ROLE_ID\":\"W10R\",\"ROLE_NAME\":\"Risk\"}"), define);
		String view = getOk("/indexWaringDefineView.do?f=DNA.0605&id=multiIndexModel");
		assertTrue(view.contains("calcType: 'MULTIINDEX'") && view.contains("{\"id\":\"W10A\",\"text\":\"Loans\""), view);
		assertTrue(getOk("/updateWarningPlan.ajax?f=DNA.0605&planId=W10P&planName=Renamed&usersType=DEPT&calcType=SINGLEINDEX").contains("\"success\":true"));
		assertEquals("Renamed/DEPT", jdbc.queryForObject("select concat(PLAN_NAME,'/',USERS_TYPE) from dna_index_warning_plan where PLAN_ID='W10P'", String.class));
		String range = "[{\"ID\":\"B1\",\"NAME\":\"Bank one\"},{\"ID\":\"B2\",\"NAME\":\"Bank two\"}]";
		// Starting from the index's OBJECT_INFO or from the object source name leads to the same
		// ID/NAME list from OBJECT_SQL.
		assertEquals(range, getOk("/getObjectRange.ajax?f=DNA.0605&indexId=W10A"));
		assertEquals(range, getOk("/getObjectRange.ajax?f=DNA.0605&objectInfo=W10OBJ"));
		assertTrue(getOk("/getObjectInfoList.ajax?f=DNA.0605").contains("\"objectName\":\"W10OBJ\""));
		assertTrue(getOk("/deleteWarningPlan.ajax?f=DNA.0605&planId=W10P").contains("\"success\":true"));
		assertEquals(0, jdbc.queryForObject("select count(*) from dna_index_warning_plan where PLAN_ID='W10P'", Integer.class));
	}

	/** A single-index plan: each line over its own objects, a threshold line's bounds included; its charts carry the bounds. */
	@Test
	void whatIfView() throws Exception {
		assertTrue(page("/dnaIndexWarningPlanDataView.do?f=DNA.0606", "nojspHighcarts", "content").contains("getWarningViewDataList.ajax?f=DNA.0606"));
		plan("W10S1", "SINGLEINDEX", "{\"datas\":[" + THRESHOLD + "," + FORMULA + "]}");
		// W10A: B1 at 100 sits on the upper limit and gives N, B2 at 150 gives Y; the formula
		// reads W10B, so B1 at 5 gives N and B2 at 500 gives Y.
		assertEquals("[$W10B > 100/B1=N:null, $W10B > 100/B2=Y:null, W10A/B1=N:100.0, W10A/B2=Y:150.0]",
				flags(getOk("/getWarningViewDataList.ajax?f=DNA.0606&start=0&limit=10&planId=W10S1&dataDate=2024-01-31")).toString());
		assertEquals("[\"W10OBJ\"]", getOk("/getObjectType.ajax?f=DNA.0606&planId=W10S1"));
		// The upper limit's line comes before the lower one.
		String lines = "plotLines: [{ value: 100, color: 'red', dashStyle: 'shortdash', width: 2, label: { text: '上限值:100' } },"
				+ "{ value: 10, color: 'red', dashStyle: 'shortdash', width: 2, label: { text: '下限值:10' } }]";
		String byDate = getOk("/compareDataDate.do?f=DNA.0606&planId=W10S1&indexId=W10A&dataDate=2024-01-31");
		// One series per date, points in object order B1 then B2: the earlier month 40, 90 and the
		// requested one 100, 150.
		assertTrue(byDate.contains("series: [{ name: '2023-12-31', data: [40, 90] },{ name: '2024-01-31', data: [100, 150] }]") && byDate.contains(lines), byDate);
		String byObject = getOk("/compareObject.do?f=DNA.0606&planId=W10S1&indexId=W10A&objectIds=B1,B2");
		assertTrue(byObject.contains("series: [{ name: 'B1', data: [40, 100] },{ name: 'B2', data: [90, 150] }]") && byObject.contains(lines), byObject);
	}

	/** A limit with decimals is drawn as it is, and a limit left empty draws no line. */
	@Test
	void decimalAndMissingLimits() throws Exception {
		// The lower limit becomes 10.5 and the upper limit an empty string.
		plan("W10S2", "SINGLEINDEX", "{\"datas\":[" + THRESHOLD.replace("\"10\"", "\"10.5\"").replace("\"100\"", "\"\"") + "]}");
		String chart = getOk("/compareDataDate.do?f=DNA.0606&planId=W10S2&indexId=W10A&dataDate=2024-01-31");
		assertTrue(chart.contains("plotLines: [{ value: 10.5, color: 'red', dashStyle: 'shortdash', width: 2, label: { text: '下限值:10.5' } }]"), chart);
	}

	/** An edited plan keeps its owner. */
	@Test
	void updateKeepsOwner() throws Exception {
		getOk("/addContentWarningPlan.ajax?f=DNA.0605&planId=W10P&planName=x&usersType=SELF&calcType=SINGLEINDEX&content=x");
		getOk("/updateWarningPlan.ajax?f=DNA.0605&planId=W10P&planName=Renamed&usersType=SELF&calcType=SINGLEINDEX");
		assertEquals("admin", jdbc.queryForObject("select OWNER from dna_index_warning_plan where PLAN_ID='W10P'", String.class));
	}

	/** A multi-index plan: every line over the plan's object range. */
	@Test
	void whatIfMultiIndex() throws Exception {
		// multiIndexObjectRange B2 limits every line to B2, so the B1 rows the single-index plan
		// showed are gone.
		plan("W10M1", "MULTIINDEX", "{\"multiIndexObjectRange\":\"B2\",\"datas\":[" + THRESHOLD + "," + FORMULA + "]}");
		assertEquals("[$W10B > 100/B2=Y:null, W10A/B2=Y:150.0]",
				flags(getOk("/getWarningViewDataList.ajax?f=DNA.0606&start=0&limit=10&planId=W10M1&dataDate=2024-01-31")).toString());
	}

	/**
	 * Warnings as the plan's calculation stores them (an object warns when all lines do), with a message to the role's members: a
	 * monthly Java task, run by the scheduler the day after the month's end.
	 */
	@Test
	void storedWarnings() throws Exception {
		plan("W10M2", "MULTIINDEX", "{\"multiIndexObjectRange\":\"ALL\",\"datas\":[" + THRESHOLD + "," + FORMULA + "]}");
		jdbc.update("insert into jes_java_task (TASK_ID,BEAN_NAME,METHOD_NAME,ARGS,TASK_FREQ,START_TIME,DAY_OFFSET,USER_ID) values "
				+ "('W10T',?,'calcIndexWaring','W10M2;${dataDate}','M','08:00',1,'robot')", DnaIndexWarningPlanService.class.getName());
		// A tick at 09:00 on the first of a month is past the start time and one day after the
		// month's end; the stored warning's date shows ${dataDate} became that previous month-end.
		wac.getBean(Scheduler.class).tick(LocalDateTime.of(2024, 2, 1, 9, 0));
		jdbc.update("delete from jes_java_task where TASK_ID='W10T'");
		// Only B2 warns: W10A 150 is above 100 and W10B 500 above 100, while B1 sits on W10A's
		// limit and has W10B 5, so not all its lines warn.
		assertTrue(jdbc.queryForObject("select MSG_CONTENT from jes_message where USER_ID='w10u' and SS_ID='DNA'", String.class).contains("B2"));
		assertTrue(page("/dnaIndexWarningDataView.do?f=DNA.0607", "nojspHighcarts", "content").contains("getWarningDataViewList.ajax?f=DNA.0607"));
		String list = getOk("/getWarningDataViewList.ajax?f=DNA.0607&start=0&limit=10&f.PLAN_ID:eq=W10M2");
		assertTrue(list.contains("\"total\":1") && list.contains("\"objectId\":\"B2\",\"dataDate\":\"2024-01-31\",\"warningFlag\":\"Y\""), list);
		assertTrue(getOk("/getIndexList.ajax?f=DNA.0607").contains("{\"INDEX_CODE\":\"W10A\",\"INDEX_NAME\":\"Loans\",\"TABLE_NAME\":null,\"OBJECT_INFO\":\"W10OBJ\"}"));
		assertTrue(getOk("/getObjectList.ajax?f=DNA.0607&objectInfo=W10OBJ").contains("{\"ID\":\"B2\",\"NAME\":\"Bank two\"}"));
	}

	/** A plan id that does not exist is refused or taken as a new plan, and nothing is written. */
	@Test
	void unknownPlan() throws Exception {
		// Deleting an unknown plan is answered false with the plan id in the message.
		assertTrue(getOk("/deleteWarningPlan.ajax?f=DNA.0605&planId=W10X").contains("\"success\":false,\"msg\":\"方案号为[[W10X]]删除失败\""));
		assertTrue(getOk("/updateWarningPlan.ajax?f=DNA.0605&planId=W10X&planName=x").contains("\"success\":false"));
		// An unknown plan id renders as a new plan with an empty line list.
		assertTrue(getOk("/indexWaringDefine.do?f=DNA.0605&id=singleIndexModel&planId=W10X").contains("warningPlanList: [],"));
		wac.getBean(DnaIndexWarningPlanService.class).calcIndexWaring("W10X", "2024-01-31");
		// The two counts are summed, so 0 proves that neither a plan row nor a warning row was
		// written.
		assertEquals(0, jdbc.queryForObject("select (select count(*) from dna_index_warning_plan where PLAN_ID='W10X')"
				+ "+(select count(*) from dna_index_warning_instance where PLAN_ID='W10X') from dual", Integer.class));
	}
}
