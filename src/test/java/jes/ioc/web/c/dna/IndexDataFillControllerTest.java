/*
 * Covers index fill tasks, then the fill, audit and view of index values. @BeforeEach clears every
 * K8 and F8 fixture so each test starts without them. The value test seeds an index, an object
 * query over departments, a subject dictionary entry, two value rows at step FILL, a task, and
 * role grants for the admin user. It then moves one row from FILL to AUDIT to FINISH through the
 * three pages, and checks the lists each page shows.
 */
package jes.ioc.web.c.dna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import jes.WebTestBase;

/** Fill tasks (DNA.0601) and the fill, audit and view of index values (DNA.0602, 0603, 0604). */
class IndexDataFillControllerTest extends WebTestBase {
	/**
	 * Subject and date filters, with their table-alias prefixes, appended to the list and
	 * max-field calls for F8SUBJ on 2024-01-31.
	 */
	private static final String SUBJ = "&f.t.SUBJECT_TYPE:eq=F8SUBJ&f.d.DATA_DATE:eq=2024-01-31";

	@BeforeEach
	void clean() {
		// Cleanup runs before each test rather than after, so rows left by an aborted run cannot
		// break the inserts that follow.
		jdbc.update("delete from jes_index_info where INDEX_CODE in ('K8I', 'F8I', 'F8J')");
		jdbc.execute("drop table if exists f8_other");
		jdbc.update("delete from dna_index_task where SUBJECT_ID in ('K8SUBJ', 'F8SUBJ')");
		jdbc.update("delete from dna_index_meta where META_TYPE = 'OBJECT_ID' and OBJECT_NAME = 'F8OBJ'");
		jdbc.update("delete from jes_dictionary where DICT_TYPE = 'JES_INDEX_SUBJECT' and DICT_KEY = 'F8'");
		jdbc.update("delete from jes_department where DEPART_ID in ('F8D1', 'F8D2')");
		jdbc.update("delete from data_zb_data where INDEX_ID = 'F8I'");
		jdbc.update("delete from jes_auth_user_role where ROLE_ID = 'F8ROLE'");
		jdbc.update("delete from jes_auth_role_res where ROLE_ID = 'F8ROLE'");
	}

	private String one(String sql) {
		return jdbc.queryForObject(sql, String.class);
	}

	private String postJson(String url, String json) throws Exception {
		// The status is not checked; the body is returned even for an error reply.
		return mvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(json)).andReturn().getResponse().getContentAsString();
	}

	@Test
	void keepsFillTasks() throws Exception {
		jdbc.update("insert into jes_index_info (INDEX_CODE, SUBJECT_TYPE) values ('K8I', 'K8SUBJ')");
		assertTrue(page("/dnaIndexTask.do?f=DNA.0601", "nojsp4js", "jsContent").contains("{\"key\":\"BASE\",\"value\":\"基础指标\"}"));
		String add = "/addIndexTaskList.ajax?f=DNA.0601&subjectId=K8SUBJ&freqId=M&dataDate=2024-01-31&fillFlag=N";
		// The same task posted twice: the first is issued, and the second is reported as already
		// existing.
		assertTrue(getOk(add).contains("任务下发成功"));
		assertTrue(getOk(add).contains("已存在"));
		String key = "&subjectId=K8SUBJ&freqId=M&dataDate=2024-01-31";
		// The endpoint names are spelled as the controller maps them.
		assertTrue(getOk("/udpateIndexTaskWidthFlag.ajax?f=DNA.0601&fillFlag=Y" + key).contains("开启成功"));
		assertTrue(getOk("/udpateIndexTask.ajax?f=DNA.0601&fillFlag=Y&postUser=u8&startDate=2024-02-01" + key).contains("修改成功"));
		// concat_ws checks flag, user and start date in one value.
		assertEquals("Y,u8,2024-02-01", one("select concat_ws(',', FILL_FLAG, POST_USER, START_DATE) from dna_index_task where SUBJECT_ID='K8SUBJ'"));
		String list = getOk("/getIndexTaskList.ajax?f=DNA.0601&start=0&limit=10&f.SUBJECT_ID:eq=K8SUBJ");
		assertTrue(list.contains("\"postUser\":\"u8\"") && list.contains("\"total\":1"), list);
		list = getOk("/getIndexInfoList.ajax?f=DNA.0601&start=0&limit=10&f.SUBJECT_TYPE:eq=K8SUBJ");
		assertTrue(list.contains("\"indexCode\":\"K8I\"") && list.contains("\"total\":1"), list);
		assertTrue(getOk("/delIndexTaskList.ajax?f=DNA.0601" + key).contains("删除成功"));
		assertEquals("0", one("select count(*) from dna_index_task where SUBJECT_ID='K8SUBJ'"));
	}

	@Test
	void fillsAuditsAndViewsIndexValues() throws Exception {
		// VALUE_NUMBERS 2 is what getMaxIndexTableField later reports as maxFieldNum "2".
		jdbc.update("insert into jes_index_info (INDEX_CODE, SUBJECT_TYPE, FREQ, BUS_TYPE, OBJECT_INFO, VALUE_NUMBERS) values ('F8I', 'F8SUBJ', 'M', 'F8BUS', 'F8OBJ', 2)");
		// The object query lists F8D1 and F8D2. It is tied to resource type F8DEPT, which the
		// admin role is granted.
		jdbc.update("insert into dna_index_meta values ('OBJECT_ID', 'F8OBJ', 'select DEPART_ID ID, DEPART_NAME NAME, null RES_TYPE from jes_department where DEPART_ID like ''F8%''', 'F8DEPT')");
		jdbc.update("insert into jes_dictionary values ('JES_INDEX_SUBJECT', 'F8', 'F8SUBJ', null)");
		jdbc.update("insert into jes_department values ('F8D1', 'first'), ('F8D2', 'second')");
		jdbc.update("insert into data_zb_data (INDEX_ID, OBJECT_ID, DATA_DATE, CURRENT_STEP) values ('F8I', 'F8D1', '2024-01-31', 'FILL'), ('F8I', 'F8D2', '2024-01-31', 'FILL')");
		jdbc.update("insert into dna_index_task values ('F8SUBJ', '2024-01-31', 'M', '2024-02-01', 'Y', null)");
		jdbc.update("insert into jes_auth_user_role values ('admin', 'F8ROLE')");
		// The admin user's role may fill and audit business type F8BUS and holds a grant on
		// F8DEPT.
		jdbc.update("insert into jes_auth_role_res values ('F8ROLE', 'DNA', 'FILL', 'F8BUS'), ('F8ROLE', 'DNA', 'AUDIT', 'F8BUS'), ('F8ROLE', 'DNA', 'BUS_TYPE', 'F8BUS'), ('F8ROLE', 'DNA', 'F8DEPT', 'X')");
		String page = page("/dnaIndexFill.do?f=DNA.0602", "nojsp4js", "jsContent");
		assertTrue(page.contains("indexResId: 'FILL'") && page.contains("busType: [\"F8BUS\"]") && page.contains("\"TABLE_NAME\":\"data_zb_data\""), page);
		// A task's node id joins subject, frequency and data date, here F8SUBJ_M_2024-01-31.
		assertTrue(getOk("/getSubject.ajax?f=DNA.0602").contains("\"id\":\"F8SUBJ_M_2024-01-31\",\"text\":\"月_2024-01-31\""));
		String list = getOk("/getListIndexData.ajax?f=DNA.0602&start=0&limit=10&resType=F8OBJ&indexResId=FILL" + SUBJ);
		assertTrue(list.contains("\"OBJECT_NAME\":\"second\"") && list.contains("\"total\":2"), list);
		assertEquals("{\"maxFieldNum\":\"2\",\"tableName\":\"data_zb_data\"}", getOk("/getMaxIndexTableField.ajax?f=DNA.0602" + SUBJ));
		String row = "[{\"INDEX_ID\":\"F8I\",\"OBJECT_ID\":\"F8D1\",\"DATA_DATE\":\"2024-01-31\",\"V0\":\"12.5\",\"CURRENT_STEP\":\"%s\"}]";
		// Posting the row with CURRENT_STEP AUDIT stores V0 and moves the row on. The stored value
		// reads back with six decimals, 12.500000.
		assertEquals("1条指标", postJson("/addIndexFill.ajax?f=DNA.0602", String.format(row, "AUDIT")));
		assertEquals("12.500000,AUDIT", one("select concat_ws(',', V0, CURRENT_STEP) from data_zb_data where OBJECT_ID='F8D1'"));
		// a row names its table, which must be one that an index keeps its values in
		jdbc.execute("create table f8_other as select * from data_zb_data where INDEX_ID = 'F8I'");
		String other = "[{\"INDEX_ID\":\"F8I\",\"OBJECT_ID\":\"F8D2\",\"DATA_DATE\":\"2024-01-31\",\"V0\":\"7\",\"TABLE_NAME\":\"f8_other\"}]";
		// The first post is refused because f8_other is no index's table. Once F8J names F8_OTHER
		// the same post succeeds, so the name matches regardless of case.
		assertEquals("指标处理失败失败", postJson("/addIndexFill.ajax?f=DNA.0602", other));
		jdbc.update("insert into jes_index_info (INDEX_CODE, TABLE_NAME) values ('F8J', 'F8_OTHER')");
		assertEquals("1条指标", postJson("/addIndexFill.ajax?f=DNA.0602", other));
		assertEquals("7.000000", one("select V0 from f8_other where OBJECT_ID='F8D2'"));

		assertTrue(page("/dnaIndexAudit.do?f=DNA.0603", "nojsp4js", "jsContent").contains("indexResId: 'AUDIT'"));
		assertTrue(getOk("/getAuditSubject.ajax?f=DNA.0603").contains("\"id\":\"F8SUBJ_M_2024-01-31\""));
		list = getOk("/getListIndexData.ajax?f=DNA.0602&start=0&limit=10&resType=F8OBJ&indexResId=AUDIT" + SUBJ);
		// Only F8D1 is at AUDIT, so the audit list has one row; F8D2 is still at FILL.
		assertTrue(list.contains("\"OBJECT_ID\":\"F8D1\"") && list.contains("\"total\":1"), list);
		assertEquals("成功填报1条指标", postJson("/auditIndex.ajax?f=DNA.0603", String.format(row, "FINISH")));
		assertEquals("FINISH", one("select CURRENT_STEP from data_zb_data where OBJECT_ID='F8D1'"));

		assertTrue(page("/dnaIndexView.do?f=DNA.0604", "nojsp4js", "jsContent").contains("indexResId: 'VIEW'"));
		assertTrue(getOk("/getViewSubject.ajax?f=DNA.0604").contains("\"id\":\"F8SUBJ_M_2024-01-31\""));
		list = getOk("/getIndexDataViewList.ajax?f=DNA.0604&start=0&limit=10" + SUBJ);
		// The view lists both rows whatever their step, and V0 comes back as a number.
		assertTrue(list.contains("\"V0\":12.5") && list.contains("\"total\":2"), list);
		// The view's field count is the bare value, not the JSON object the fill page returns.
		assertEquals("2", getOk("/getViewMaxIndexTableField.ajax?f=DNA.0604" + SUBJ));
	}

	@Test
	void hangsEachTaskUnderItsOwnThemeOnly() throws Exception {
		jdbc.update("insert into jes_dictionary values ('JES_INDEX_SUBJECT', 'F8', 'F8SUBJ', null)");
		jdbc.update("insert into dna_index_task values ('F8SUBJ', '2024-01-31', 'M', '2024-02-01', 'Y', null)");
		// Both trees must hang the task only under its own theme.
		for (String url : new String[] { "/getAuditSubject.ajax?f=DNA.0603", "/getViewSubject.ajax?f=DNA.0604" }) {
			String tree = getOk(url);
			int found = 0;
			// The tree is an array of theme nodes whose children are tasks. A task must match the
			// F8SUBJ theme id wherever it appears.
			for (JsonNode theme : new ObjectMapper().readTree(tree)) {
				for (JsonNode task : theme.path("children")) {
					if ("F8SUBJ_M_2024-01-31".equals(task.path("id").asText())) {
						found++;
						assertEquals("F8SUBJ", theme.path("id").asText(), tree);
					}
				}
			}
			// Exactly one match: the task is not missing and not repeated under other themes.
			assertEquals(1, found, tree);
		}
	}
}
