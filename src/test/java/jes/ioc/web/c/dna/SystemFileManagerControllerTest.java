/*
 * Tests both screens of regulation documents for subsystem I5F. The manage test uploads, lists,
 * describes, replaces, downloads and deletes a file through requests alone, and the download test
 * reads rows inserted directly, singly and as a zip. data() inserts the group I5G, the subsystem
 * I5F under it and a business-admin row for the user admin. clean() runs before and after each
 * test, so the rows never pile up.
 */
package jes.ioc.web.c.dna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import java.io.ByteArrayInputStream;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

import jes.WebTestBase;

/** Regulation documents in dna_file_ex, managed (f=BSYS.0206) and downloaded (f=BSYS.0207), of the subsystem I5F. */
class SystemFileManagerControllerTest extends WebTestBase {

	@BeforeEach
	void data() {
		clean();
		jdbc.update("insert into jes_sub_system (SS_ID, SS_NAME, SS_SUBJECT, SS_ORDER) values ('I5G', 'group', 'GROUP', '1'), ('I5F', 'rules', 'I5G', '2')");
		jdbc.update("insert into jes_ss_admin (SS_ID, USER_ID, BUS_ADMIN) values ('I5F', 'admin', 'Y')");
	}

	@AfterEach
	void clean() {
		jdbc.update("delete from jes_sub_system where SS_ID in ('I5G', 'I5F')");
		jdbc.update("delete from jes_ss_admin where SS_ID = 'I5F'");
		jdbc.update("delete from dna_file_ex where SS_ID = 'I5F'");
	}

	private String upload(String url, String part, String name, String text, String... params) throws Exception {
		// params must hold at least one name/value pair; only the first pair is sent. The text
		// bytes use the platform charset, which the ASCII content here makes irrelevant.
		return mvc.perform(multipart(url).file(new MockMultipartFile(part, name, "text/plain", text.getBytes())).param("f", "BSYS.0206")
				.param("ssId", "I5F").param(params[0], params[1])).andReturn().getResponse().getContentAsString();
	}

	/** Manage: a document uploaded, listed, described, replaced, downloaded and deleted; the page and the subsystem lookups. */
	@Test
	void manage() throws Exception {
		assertTrue(page("/systemFileManager.do?f=BSYS.0206", "nojspDownload", "content").contains("'外部监管制度'"));
		assertTrue(upload("/uploadFile.do", "upload_file", "rule.txt", "v1", "fileDesc", "rule").contains("\"success\":true"));
		// The upload generates the key, and the query expects exactly one I5F row.
		String key = jdbc.queryForObject("select FILE_KEY from dna_file_ex where SS_ID = 'I5F'", String.class);
		assertTrue(getOk("/getFileInfoList.ajax?f=BSYS.0206&start=0&limit=10&ssId=I5F").contains("\"fileKey\":\"" + key + "\""));
		getOk("/editFileInfo.ajax?f=BSYS.0206&fileDesc=edited&fileKey=" + key);
		assertTrue(upload("/updateFile.do", "update_file", "rule2.txt", "v22", "fileKey", key).contains("updateOk"));
		assertEquals("v22", getOk("/downloadSystemFile.ajax?f=BSYS.0206&ssId=I5F&fileKey=" + key));
		// The name rule2.txt and the length 3 of "v22" show that the update replaced both the name
		// and the content, while the edited description stayed.
		assertEquals("rule2.txt edited 3", jdbc.queryForObject("select concat_ws(' ', FILE_NAME, FILE_DESC, FILE_LENGTH) from dna_file_ex where SS_ID = 'I5F'", String.class));
		assertTrue(getOk("/getSsIdTreeData.ajax?f=BSYS.0206").contains("\"id\":\"I5F\""));
		assertTrue(getOk("/getSystemType.ajax?f=BSYS.0206").contains("\"SS_ID\":\"I5G\""));
		// The subsystem list labels each id as "[id] name".
		assertTrue(getOk("/getModuleSsIds.ajax?f=BSYS.0206").contains("\"SS_ID_NAME\":\"[I5F] rules\""));
		assertEquals("deleteOk", getOk("/deleteFileRecord.ajax?f=BSYS.0206&fileKey=" + key));
		assertEquals(0, jdbc.queryForObject("select count(*) from dna_file_ex where SS_ID = 'I5F'", Integer.class));
	}

	/** Download: the page, the list, one document, two as a zip, the subsystem tree. */
	@Test
	void download() throws Exception {
		jdbc.update("insert into dna_file_ex (FILE_KEY, FILE_NAME, SS_ID, FILE_BLOB) values ('I5F1', 'a.txt', 'I5F', ?), ('I5F2', 'b.txt', 'I5F', ?)", "A".getBytes(), "B".getBytes());
		assertTrue(page("/systemFileDownload.do?f=BSYS.0207&ssId=I5F", "nojspDownload", "content").contains("ssId: 'I5F'"));
		assertTrue(getOk("/getFileInfoLists.ajax?f=BSYS.0207&start=0&limit=10&ssId=I5F").contains("\"total\":2"));
		assertEquals("A", getOk("/downloadSystemFiles.ajax?f=BSYS.0207&ssId=I5F&fileKey=I5F1"));
		// Repeating fileKey selects both documents for a single zip.
		byte[] zip = mvc.perform(get("/batchDownloads.do?f=BSYS.0207&ssId=I5F&fileKey=I5F1&fileKey=I5F2")).andReturn().getResponse().getContentAsByteArray();
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		// The entries come back named by FILE_NAME, in the order a.txt then b.txt.
		assertEquals("a.txt b.txt", in.getNextEntry().getName() + " " + in.getNextEntry().getName());
		assertTrue(getOk("/getSsIdTreeDatas.ajax?f=BSYS.0207").contains("\"id\":\"I5F\""));
	}

	/** The list sends no file bytes, and its total keeps the description filter. */
	@Test
	void listFilter() throws Exception {
		jdbc.update("insert into dna_file_ex (FILE_KEY, FILE_DESC, SS_ID, FILE_BLOB) values ('I5F1', 'rule a', 'I5F', ?), ('I5F2', 'other', 'I5F', ?)", "A".getBytes(), "B".getBytes());
		// The like filter on file_desc keeps only 'rule a', so a total of 1 shows the count uses
		// the same filter, and fileBlob is null in the list.
		String body = getOk("/getFileInfoList.ajax?f=BSYS.0206&start=0&limit=10&ssId=I5F&f.I.file_desc:like=rule");
		assertTrue(body.contains("\"total\":1") && body.contains("\"fileBlob\":null"), body);
	}
}
