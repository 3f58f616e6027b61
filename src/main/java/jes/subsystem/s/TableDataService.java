/*
 * Exports one table's rows to a JSON download and imports such a file back into a table. download
 * runs select * with an optional condition. It reads column labels and types from the result
 * metadata and builds the document. importTableDate builds one insert with a placeholder per
 * column, then inserts row by row, counting successes and failures. Table and column names pass
 * through checkName before they go into any SQL.
 */
package jes.subsystem.s;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.pub.model.EasyResult4FormSubmit;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Moves one table's rows between databases as a JSON file: the table name, its columns, which of
 * them are binary (written as Base64) and the rows, each an array of the column values as text.
 */
@Service
public class TableDataService {
	private static final Logger logger = Logger.getLogger(TableDataService.class);
	/**
	 * Shared by all calls and never reconfigured after creation.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/** Sends the table's rows matching the optional WHERE condition as a download. */
	public void download(HttpServletResponse response, String tableName, String query) {
		// A null or blank query adds no where clause. A refused name throws before any SQL runs.
		String sql = "select * from " + checkName(tableName) + (query == null || query.trim().isEmpty() ? "" : " where " + query);
		Map<String, Object> doc = new LinkedHashMap<>();
		doc.put("tableName", tableName);
		JdbcSupportDAO.getJdbcTemplate().query(sql, (ResultSet rs) -> {
			ResultSetMetaData md = rs.getMetaData();
			List<String> columns = new ArrayList<>();
			List<Boolean> binary = new ArrayList<>();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				int t = md.getColumnType(i);
				columns.add(md.getColumnLabel(i));
				// Jackson writes these byte arrays as Base64 text, which importTableDate decodes
				// back with binaryValue.
				binary.add(t == Types.BINARY || t == Types.VARBINARY || t == Types.LONGVARBINARY || t == Types.BLOB);
			}
			List<List<Object>> rows = new ArrayList<>();
			while (rs.next()) {
				List<Object> row = new ArrayList<>();
				for (int i = 1; i <= columns.size(); i++) {
					// SQL NULL comes back as null and is written as JSON null.
					row.add(binary.get(i - 1) ? rs.getBytes(i) : rs.getString(i));
				}
				rows.add(row);
			}
			doc.put("columns", columns);
			doc.put("binary", binary);
			doc.put("rows", rows);
			return null;
		});
		try {
			response.setContentType("application/json;charset=UTF-8");
			// The name is URL-encoded so the header survives any non-ASCII characters.
			response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(tableName, "UTF-8") + ".json");
			MAPPER.writeValue(response.getOutputStream(), doc);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Inserts the rows of a file written by download into the table it names. */
	public EasyResult4FormSubmit importTableDate(InputStream in) {
		try {
			JsonNode doc = MAPPER.readTree(in);
			List<String> columns = new ArrayList<>();
			// A column such as "A B" fails checkName, and the catch below turns that into a failed
			// result.
			doc.get("columns").forEach(c -> columns.add(checkName(c.asText())));
			JsonNode binary = doc.get("binary");
			// For table T with columns ID and NAME this gives insert into T (ID,NAME) values
			// (?,?).
			String sql = "insert into " + checkName(doc.get("tableName").asText()) + " (" + String.join(",", columns) + ") values ("
					+ String.join(",", Collections.nCopies(columns.size(), "?")) + ")";
			int ok = 0, failed = 0;
			for (JsonNode row : doc.get("rows")) {
				Object[] args = new Object[columns.size()];
				for (int i = 0; i < args.length; i++) {
					JsonNode v = row.get(i);
					// The binary flag at the same index chooses Base64 decoding to bytes or plain
					// text.
					args[i] = v.isNull() ? null : binary.get(i).asBoolean() ? v.binaryValue() : v.asText();
				}
				try {
					// A row that fails is logged and counted, and the loop moves on to the next
					// row.
					ok += JdbcSupportDAO.getJdbcTemplate().update(sql, args);
				} catch (DataAccessException e) {
					logger.warn("row not imported", e);
					failed++;
				}
			}
			// Reports both counts, for example 3 rows inserted and 1 refused.
			return new EasyResult4FormSubmit(true, String.format("成功导入%s条记录,失败%s条记录", ok, failed));
		} catch (IOException | RuntimeException e) {
			logger.error("importTableDate", e);
			// Unreadable JSON, a missing key or a refused name ends here with false and the
			// exception message.
			return new EasyResult4FormSubmit(false, "导入失败：" + e.getMessage());
		}
	}

	/** A table or column name, refused unless it is a plain identifier. */
	private static String checkName(String name) {
		// Accepts word characters, $, # and dot, so a qualified name such as S.T passes. Null and
		// empty names are refused.
		if (name == null || !name.matches("[\\w$#.]+")) {
			throw new IllegalArgumentException("not a name: " + name);
		}
		return name;
	}
}
