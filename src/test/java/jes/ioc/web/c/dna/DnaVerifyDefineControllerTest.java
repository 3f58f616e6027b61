/*
 * Drives the verification-type endpoints: adding a type, refusing a duplicate key, updating,
 * listing, rendering into the DNA.0601 page and removing it. It also checks that removal is
 * refused while a rule in dna_verify_config refers to the type. clean() runs after each test and
 * removes type I7D and its rule.
 */
package jes.ioc.web.c.dna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import jes.WebTestBase;

class DnaVerifyDefineControllerTest extends WebTestBase {
	/**
	 * Identifies the type to remove; callers append sqlTemplate as well.
	 */
	static final String KEY = "&infoType=VERIFY_DEFINE&infoKey=I7D";

	@AfterEach
	void clean() {
		jdbc.update("delete from dna_verify_define where INFO_KEY = 'I7D'");
		jdbc.update("delete from dna_verify_config where VERIFY_ID = 'I7D_rule'");
	}

	private int count() {
		return jdbc.queryForObject("select count(*) from dna_verify_define where INFO_KEY = 'I7D'", Integer.class);
	}

	@Test
	void ruleTypes() throws Exception {
		assertTrue(getOk("/addVerifyDefine.ajax?f=DNA.0603&infoKey=I7D&infoValue=v7&sqlTemplate=s1").contains("\"success\":true"));
		// A second add with the same key is refused with a message instead of success.
		assertTrue(getOk("/addVerifyDefine.ajax?f=DNA.0603&infoKey=I7D&infoValue=v7&sqlTemplate=s1").contains("数据的主键重复"));
		assertTrue(getOk("/updateVerifyDefine.ajax?f=DNA.0605&infoKey=I7D&infoValue=v8&sqlTemplate=s2").contains("\"success\":true"));
		assertEquals("v8", jdbc.queryForObject("select INFO_VALUE from dna_verify_define where INFO_KEY = 'I7D'", String.class));
		String list = getOk("/getdnaVerifyDefine.ajax?f=DNA.0602&start=0&limit=10&f.INFO_KEY:eq=I7D");
		assertTrue(list.contains("\"total\":1") && list.contains("\"sqlTemplate\":\"s2\""), list);
		String content = page("/dnaDevInfo.do?f=DNA.0601", "nojsp", "content");
		// The page embeds the type both as a key/value pair and as a full row.
		assertTrue(content.contains("{\"key\":\"I7D\",\"value\":\"v8\"}") && content.contains("\"infoValue\":\"v8\""), content);
		assertEquals("删除成功", getOk("/removeVerifyDefine.ajax?f=DNA.0604" + KEY + "&sqlTemplate=s2"));
		assertEquals(0, count());
	}

	/** A type a rule uses is not removed. */
	@Test
	void typeInUseStays() throws Exception {
		getOk("/addVerifyDefine.ajax?f=DNA.0603&infoKey=I7D&infoValue=v7&sqlTemplate=s1");
		// A rule whose RULE_TYPE is the type's key I7D puts the type in use.
		jdbc.update("insert into dna_verify_config (VERIFY_ID, RULE_TYPE) values ('I7D_rule', 'I7D')");
		assertEquals("删除失败,不能删除正在使用的校验类型", getOk("/removeVerifyDefine.ajax?f=DNA.0604" + KEY + "&sqlTemplate=s1"));
		assertEquals(1, count());
	}
}
