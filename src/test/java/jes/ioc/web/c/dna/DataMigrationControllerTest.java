/*
 * Tests the data migration endpoints: standard structure and data exported as XML, diff scripts
 * returned as a zip, uploaded data applied, column comments applied and scripted, and dump files
 * written to disk. Before each test a scratch table i4t_mig gets two rows, two migration settings
 * of types d and t, and a parent and child subsystem pair. The cleanup runs both at the start of
 * data() and after each test, so rows or files left by an aborted run do not break the next one.
 * The dumps and the zip entries are decoded as GBK, while the XML export is read as UTF-8.
 */
package jes.ioc.web.c.dna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

import jes.WebTestBase;

class DataMigrationControllerTest extends WebTestBase {
	/**
	 * The statement the export writes for row a, checked both in the XML export and in the diff
	 * script; AMT appears as 1.50 because the column is decimal(10,2).
	 */
	static final String INSERT_A = "INSERT INTO i4t_mig(ID,AMT,NAME) VALUES ('a',1.50,'x')";

	@BeforeEach
	void data() {
		// Without this, create table would fail on a table left over from an aborted run.
		clean();
		jdbc.execute("create table i4t_mig (ID varchar(8) not null primary key, AMT decimal(10,2), NAME varchar(20))");
		jdbc.update("insert into i4t_mig values ('a', 1.5, 'x'), ('b', null, 'y')");
		// The same table appears under both migration types; the list expects total 2, and the
		// dumps are named with the d_ or t_ prefix.
		jdbc.update("insert into dna_migration (TABLE_NAME, PROJECT_ID, MIG_TYPE) values ('i4t_mig', 'I4T', 'd'), ('i4t_mig', 'I4T', 't')");
		// I4U's subject is I4T, and the tree is expected to show it as I4T's child.
		jdbc.update("insert into jes_sub_system (SS_ID, SS_NAME, SS_SUBJECT, SS_ORDER) values ('I4T', 'i4 sub', 'GROUP', 1), ('I4U', 'i4 child', 'I4T', 2)");
	}

	/** Also removes the dump files, which the service names f:\dataMigration\... (flat names here). */
	@AfterEach
	void clean() {
		jdbc.execute("drop table if exists i4t_mig");
		jdbc.update("delete from dna_migration where PROJECT_ID='I4T'");
		jdbc.update("delete from jes_sub_system where SS_ID in ('I4T', 'I4U')");
		// Matches the dump files by name prefix in the working directory, including the I4T.sql
		// list file.
		for (File f : new File(".").listFiles((d, n) -> n.startsWith("f:\\dataMigration\\"))) {
			f.delete();
		}
	}

	/**
	 * Posts content as the multipart part named file and returns raw bytes, so each caller picks
	 * its own decoding: zip, UTF-8 or the default charset.
	 */
	byte[] upload(String url, byte[] content) throws Exception {
		return mvc.perform(multipart(url).file(new MockMultipartFile("file", "x.xml", "text/xml", content))).andReturn().getResponse()
				.getContentAsByteArray();
	}

	/**
	 * Reads one dump of project I4T as GBK.
	 */
	String dumpFile(String name) throws Exception {
		return Files.readString(new File("f:\\dataMigration\\I4T\\" + name).toPath(), Charset.forName("GBK"));
	}

	@Test
	void listsConfigurationAndSubsystems() throws Exception {
		assertTrue(page("/dataMigration.do?f=DNA.0403.dataMigration", "nojspDownload", "content").contains("visible: false"));
		// With limit=1 the total still counts both settings, while the page holds only the first
		// one, the d row.
		String list = getOk("/getDataMigration.ajax?f=dna.migration&start=0&limit=1&f.PROJECT_ID:eq=I4T");
		assertTrue(list.startsWith("{\"total\":2,\"dataConfigList\":[{\"tableName\":\"i4t_mig\",\"projectId\":\"I4T\",\"migType\":\"d\""), list);
		String tree = getOk("/getAllSubsystems.ajax?f=dna.getAllSubsystems");
		assertTrue(tree.contains("{\"id\":\"I4T\",\"text\":\"i4 sub\"") && tree.contains("\"children\":[{\"id\":\"I4U\",\"text\":\"i4 child\""), tree);
	}

	@Test
	void exportsAndImportsStandardData() throws Exception {
		String structure = getOk("/exportStandardStructure.do?f=dna.exportSS&ssId=I4T");
		assertTrue(structure.contains("<table name=\"i4t_mig\">") && structure.contains("<key>PRIMARY:ID</key>"), structure);
		// Kept as raw bytes because the same export is uploaded unchanged twice below.
		byte[] data = mvc.perform(get("/exportStandardData.do?f=dna.exportSD&ssId=I4T")).andReturn().getResponse().getContentAsByteArray();
		assertTrue(new String(data, StandardCharsets.UTF_8).contains("<data pk=\"ID:a\" insert=\"" + INSERT_A + "\"/>"));

		// Removing row a makes the database differ from the export, so the script must hold a
		// keyed delete and INSERT_A for that row.
		jdbc.update("delete from i4t_mig where ID='a'");
		StringBuilder scripts = new StringBuilder();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(upload("/generateDifferentScript.do?f=dna.script.download", data)))) {
			// Appends every zip entry, so the checks do not depend on how the script is split into
			// entries.
			while (zip.getNextEntry() != null) {
				scripts.append(new String(zip.readAllBytes(), "GBK"));
			}
		}
		assertTrue(scripts.indexOf(INSERT_A + ";") >= 0 && scripts.indexOf("delete from i4t_mig WHERE 1=1 and ID='a' ;") >= 0, scripts.toString());
		// Generating the script leaves the table as it is: only row b remains.
		assertEquals(1, jdbc.queryForObject("select count(*) from i4t_mig", Integer.class));
		// Applying the uploaded data restores row a with its exported values, and the answer
		// carries an empty data list and a null error message.
		assertEquals("{\"success\":true,\"data\":[],\"errorMessage\":null}", new String(upload("/updateAllData.do?f=dna.updateAllData", data)));
		assertEquals("1.50 x", jdbc.queryForObject("select concat_ws(' ', AMT, NAME) from i4t_mig where ID='a'", String.class));
	}

	/** A failed export (a configured table that has no key) answers the page of its alert script. */
	@Test
	void aFailedExportShowsTheAlert() throws Exception {
		jdbc.update("insert into dna_migration (TABLE_NAME, PROJECT_ID, MIG_TYPE) values ('i4t_none', 'I4T', 'd')");
		assertTrue(page("/exportStandardData.do?f=dna.exportSD&ssId=I4T", "nojspDownload", "content").contains("jesAlert('生成文件失败"));
	}

	/** A blank filter from the form dumps every row. */
	@Test
	void dumpsWithABlankFilter() throws Exception {
		assertEquals("0", getOk("/updateData.ajax?f=dna.update&migType=t&filter=&projectId=I4T&tableName=i4t_mig"));
		// Row b's null AMT is written as NULL in the dump.
		assertTrue(dumpFile("t_i4t_mig.sql").contains("('b',NULL,'y')"));
	}

	/** A varchar column, which the structure XML names NVARCHAR, keeps its type. */
	@Test
	void appliesAndScriptsComments() throws Exception {
		// The XML describes NAME as NVARCHAR of size 20 with a comment, and AMT as NUMBER(10,2)
		// without a comment.
		byte[] xml = ("<database><table name=\"i4t_mig\" comment=\"i4 remark\"><field name=\"NAME\" type=\"NVARCHAR\" size=\"20\" nullable=\"1\" comment=\"the name\"/>"
				+ "<field name=\"AMT\" type=\"NUMBER\" size=\"10\" decimalDigits=\"2\" nullable=\"1\"/></table></database>").getBytes(StandardCharsets.UTF_8);
		assertTrue(new String(upload("/updateRemark.ajax?f=dna.updateRemark", xml), StandardCharsets.UTF_8).contains("\"success\":true"));
		// The comment is applied to the live table, which is checked through information_schema.
		assertEquals("i4 remark", jdbc.queryForObject("select TABLE_COMMENT from information_schema.TABLES where TABLE_SCHEMA=database() and TABLE_NAME='i4t_mig'", String.class));
		assertEquals("varchar(20) the name", jdbc.queryForObject("select concat_ws(' ', COLUMN_TYPE, COLUMN_COMMENT) from information_schema.COLUMNS"
				+ " where TABLE_SCHEMA=database() and TABLE_NAME='i4t_mig' and COLUMN_NAME='NAME'", String.class));
		// Expects lines ending in CRLF, and a change statement for NAME only; AMT has no comment
		// attribute and gets none.
		assertEquals("alter table i4t_mig comment='i4 remark';\r\nalter table i4t_mig change NAME NAME VARCHAR(20) comment 'the name';\r\n",
				new String(upload("/generateDifferentRemark.do?f=dna.remark.download", xml)));
	}

	/** The dumps run mysqldump and read the metadata of the database the migration settings name. */
	@Test
	void dumpsThroughTheSetting() throws Exception {
		// The filter AMT>1 keeps row a, because 1.50 > 1; row b's null AMT fails the comparison.
		assertEquals("0", getOk("/updateData.ajax?f=dna.update&migType=t&filter=AMT>1&projectId=I4T&tableName=i4t_mig"));
		assertEquals("INSERT INTO i4t_mig VALUES ('a',1.50,'x');", dumpFile("t_i4t_mig.sql").replaceAll("(?m)^/\\*.*\n", "").trim());
		// The quotes are doubled inside the SQL literal, so FILTER becomes ID<>'a' and the batch
		// export of type d keeps only row b.
		jdbc.update("update dna_migration set FILTER='ID<>''a''' where PROJECT_ID='I4T' and MIG_TYPE='d'");
		assertEquals("0", getOk("/batchExportDataByProjectId.ajax?f=dna.exportBatch&projectId=I4T"));
		assertEquals("INSERT INTO i4t_mig VALUES ('b',NULL,'y');", dumpFile("d_i4t_mig.sql").replaceAll("(?m)^/\\*.*\n", "").trim());
		getOk("/batchTransformByProjectId.ajax?f=dna.batchTransform&projectId=I4T");
		// After the transform, the t dump starts with a create table in VARCHAR2 types with a
		// named primary key constraint.
		assertTrue(dumpFile("t_i4t_mig.sql").startsWith("create table i4t_mig(ID VARCHAR2(8) not null,"
				+ "AMT DECIMAL(10,2) DEFAULT 'NULL',NAME VARCHAR2(20) DEFAULT 'NULL',CONSTRAINT PK_i4t_mig PRIMARY KEY(ID));"));
		// The I4T.sql list is expected to name only the t dump, as an @ line ending in CRLF.
		assertEquals("@f:\\dataMigration\\I4T\\t_i4t_mig.sql;\r\n", dumpFile("I4T.sql"));
	}
}
