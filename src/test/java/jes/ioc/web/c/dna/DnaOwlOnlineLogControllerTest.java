/*
 * Checks that the DNA.0300 online-log page renders, and that entries written for one thread
 * through OnlineLogService are listed by the query endpoint.
 */
package jes.ioc.web.c.dna;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import jes.WebTestBase;
import jes.subsystem.s.OnlineLogService;

class DnaOwlOnlineLogControllerTest extends WebTestBase {

	/** The start: the context is up and a page carries its merged template into the view. */
	@Test
	void pageRendersTemplate() throws Exception {
		String content = page("/dnaOwlOnlineLog.do?f=DNA.0300", "nojsp", "content");
		assertTrue(content.contains("var onlineLogWindow") && content.contains("owlOnlieLogs"), content);
	}

	@Test
	void listsWrittenEntries() throws Exception {
		// Clears the thread's entries so the total counts only this run's.
		jdbc.update("delete from jes_online_log where THREAD_ID = 't-log-test'");
		OnlineLogService log = wac.getBean(OnlineLogService.class);
		log.insertOnlineLog("t-log-test", "first step", "admin");
		log.insertFinishFlag("t-log-test", "admin");
		String body = getOk("/getDnaOwlOnlineLogs.ajax?f=DNA.0300.query&start=0&limit=10&threadId=t-log-test");
		// The message and the finish flag are one entry each, hence total 2.
		assertTrue(body.contains("first step") && body.contains("\"total\":2"), body);
	}
}
