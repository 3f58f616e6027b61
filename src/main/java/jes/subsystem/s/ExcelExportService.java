package jes.subsystem.s;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletResponse;

import jes.utils.FileUtil;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.springframework.stereotype.Service;

/**
 * Sends query results to the browser as Excel (.xls) files, and packs exported files into a zip.
 */
@Service
public class ExcelExportService {
	/** Where the modules write the files they export, as FileUtil's temporary "export" folder. */
	private static final String EXPORT_PATH = FileUtil.TEMP_PATH_NAME + "export" + File.separator;

	/** Writes the exported file of that name into the zip as the given entry. */
	public void writeZipEntry(String name, ZipOutputStream zos, ZipEntry zipEntry) {
		try {
			zos.putNextEntry(zipEntry);
			// Files.copy leaves zos open so that further entries can follow. Closing the zip is up
			// to the caller.
			Files.copy(new File(EXPORT_PATH + name).toPath(), zos);
			zos.closeEntry();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Sends the rows of the query with its column labels as the header. */
	public void export(String sql, HttpServletResponse response, String fileName) {
		export(sql, response, fileName, null, null);
	}

	/**
	 * Sends the named columns of the query's rows, under the header texts; null lists mean all
	 * columns under their labels.
	 */
	public void export(String sql, HttpServletResponse response, String fileName, List<String> headNameTexts, List<String> headNames) {
		// The whole sheet is built in memory before the response is touched, so a failing query
		// leaves the response unchanged. An .xls sheet holds at most 65536 rows, header included.
		try (HSSFWorkbook wb = new HSSFWorkbook()) {
			Sheet sheet = wb.createSheet();
			JdbcSupportDAO.getJdbcTemplate().query(sql, (ResultSet rs) -> {
				List<String> names = headNames;
				if (names == null) {
					ResultSetMetaData md = rs.getMetaData();
					names = new ArrayList<>();
					for (int i = 1; i <= md.getColumnCount(); i++) {
						names.add(md.getColumnLabel(i));
					}
				}
				// Titles pair with names by position. A shorter title list leaves the later
				// columns without a header.
				List<String> titles = headNameTexts == null ? names : headNameTexts;
				Row head = sheet.createRow(0);
				for (int c = 0; c < titles.size(); c++) {
					head.createCell(c).setCellValue(titles.get(c));
				}
				for (int r = 1; rs.next(); r++) {
					Row row = sheet.createRow(r);
					for (int c = 0; c < names.size(); c++) {
						// Values are looked up by label, so the names must match the query's
						// column labels. A null leaves the cell blank.
						String v = rs.getString(names.get(c));
						if (v != null) {
							row.createCell(c).setCellValue(v);
						}
					}
				}
				return null;
			});
			response.setContentType("application/vnd.ms-excel");
			// The name is URL-encoded as UTF-8 so that non-ASCII names can go into the header.
			response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8") + ".xls");
			wb.write(response.getOutputStream());
			response.flushBuffer();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
