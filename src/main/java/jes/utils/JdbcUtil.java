package jes.utils;

import java.io.InputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceUtils;

import jes.pub.runtime.DBType;
import jes.tools.DatabaseInfo;

/**
 * JDBC helpers: the catalogue SQL of each database product (tables, comments, columns, keys,
 * indexes, views), request filters turned into SQL conditions, and large-object updates.
 */
public final class JdbcUtil {
	/** A filter key: f.[alias.]COLUMN:op */
	private static final Pattern FILTER = Pattern.compile("f\\.((?:[A-Za-z_]\\w*\\.)?[A-Za-z_]\\w*):([a-zA-Z]+)");
	/**
	 * Maps each filter op to its SQL operator. A filter whose op is not listed here is ignored.
	 */
	private static final Map<String, String> OPS = new HashMap<String, String>();
	/**
	 * Takes the word after from, join, into, update or table. The name may carry schema dots and
	 * quotes, which getTables strips.
	 */
	private static final Pattern TABLE = Pattern.compile("\\b(from|join|into|update|table)\\s+([\\w.$#\"`]+)", Pattern.CASE_INSENSITIVE);

	static {
		// Pairs of op and operator. like and in map to themselves and are handled specially in
		// makeSqlCondition.
		String[] ops = { "eq", "=", "ne", "<>", "gt", ">", "ge", ">=", "lt", "<", "le", "<=", "like", "like", "in", "in" };
		for (int i = 0; i < ops.length; i += 2) {
			OPS.put(ops[i], ops[i + 1]);
		}
	}

	private JdbcUtil() {
	}

	/** The text with each single quote doubled (on mysql each backslash too), for use inside an SQL string literal. */
	public static String escapeValue(String value) {
		// Backslashes are doubled only on mysql, where a backslash escapes inside a literal. The
		// product comes from JdbcSupportDAO, not from an argument.
		if (value != null && jes.subsystem.s.JdbcSupportDAO.getDbType() == DBType.mysql) {
			value = value.replace("\\", "\\\\");
		}
		return value == null ? null : value.replace("'", "''");
	}

	private static String lit(String value) {
		return "'" + escapeValue(value) + "'";
	}

	/** The schema as a literal (upper case where the product stores names so), or the session's schema when none is given. */
	private static String schema(DBType type, String schema) {
		// A blank schema becomes an expression for the session's own schema, so it is not quoted
		// as a literal.
		if (StringUtil.isBlank(schema)) {
			switch (type) {
			case oracle:
				return "sys_context('USERENV','CURRENT_SCHEMA')";
			case db2:
				return "current schema";
			case sqlserver:
				return "schema_name()";
			default:
				return "database()";
			}
		}
		return lit(upper(type, schema));
	}

	private static String upper(DBType type, String name) {
		// Oracle and DB2 store unquoted names in upper case in their catalogues. Other products
		// compare the name as given.
		return type == DBType.oracle || type == DBType.db2 ? name.toUpperCase() : name;
	}

	private static String table(DBType type, String table) {
		return lit(upper(type, table));
	}

	/**
	 * SQL listing the schema's tables in one column TABLE_NAME. The condition is appended as
	 * given (e.g. " and TABLE_NAME like 'A%'", on DB2 " and TABNAME like 'A%'").
	 */
	public static String getTablesSql(DBType type, String schema, String condition) {
		// The condition is pasted straight after the schema test, so it must begin with " and".
		String s = schema(type, schema), c = StringUtil.convertToStr(condition);
		switch (type) {
		case oracle:
			return "select TABLE_NAME from all_tables where OWNER = " + s + c + " order by TABLE_NAME";
		case db2:
			return "select TABNAME as TABLE_NAME from SYSCAT.TABLES where TABSCHEMA = " + s + " and TYPE = 'T'" + c + " order by TABNAME";
		default:
			return "select TABLE_NAME from INFORMATION_SCHEMA.TABLES where TABLE_SCHEMA = " + s + " and TABLE_TYPE = 'BASE TABLE'" + c
					+ " order by TABLE_NAME";
		}
	}

	/**
	 * SQL listing the schema's tables as TABLE_NAME, COMMENTS (in that order) from a derived
	 * table t; the condition is an expression on those columns (e.g. "TABLE_NAME='A'").
	 */
	public static String getTableWithCommentSql(DBType type, String schema, String condition) {
		String s = schema(type, schema), inner;
		switch (type) {
		case oracle:
			inner = "select TABLE_NAME, COMMENTS from all_tab_comments where OWNER = " + s + " and TABLE_TYPE = 'TABLE'";
			break;
		case db2:
			inner = "select TABNAME as TABLE_NAME, REMARKS as COMMENTS from SYSCAT.TABLES where TABSCHEMA = " + s + " and TYPE = 'T'";
			break;
		case sqlserver:
			// SQL Server keeps comments as extended properties named MS_Description; minor_id 0 is
			// the table itself. The cast turns the sql_variant value into text.
			inner = "select t.name as TABLE_NAME, cast(p.value as nvarchar(4000)) as COMMENTS from sys.tables t left join sys.extended_properties p"
					+ " on p.major_id = t.object_id and p.minor_id = 0 and p.name = 'MS_Description' where schema_name(t.schema_id) = " + s;
			break;
		default:
			inner = "select TABLE_NAME, TABLE_COMMENT as COMMENTS from information_schema.TABLES where TABLE_SCHEMA = " + s
					+ " and TABLE_TYPE = 'BASE TABLE'";
		}
		// The derived table lets the condition use TABLE_NAME and COMMENTS the same way on every
		// product.
		return "select * from (" + inner + ") t" + (StringUtil.isBlank(condition) ? "" : " where (" + condition + ")") + " order by TABLE_NAME";
	}

	/**
	 * SQL listing a table's columns (of one column when a name is given): COLUMN_NAME, NULLABLE
	 * (1 or 0), DATA_TYPE, DATA_LENGTH, DATA_PRECISION, DATA_SCALE, COLUMN_COMMENT, DATA_DEFAULT.
	 */
	public static String getColumnsSql(DBType type, String schema, String table, String column) {
		String s = schema(type, schema), t = table(type, table);
		// The %s placeholder is filled per product with that product's own column name. With no
		// column given, c is empty and adds nothing.
		String c = StringUtil.isBlank(column) ? "" : " and %s = " + lit(upper(type, column));
		switch (type) {
		case oracle:
			return "select c.COLUMN_NAME, case c.NULLABLE when 'Y' then 1 else 0 end as NULLABLE, c.DATA_TYPE, c.DATA_LENGTH, c.DATA_PRECISION,"
					+ " c.DATA_SCALE, m.COMMENTS as COLUMN_COMMENT, c.DATA_DEFAULT from all_tab_columns c left join all_col_comments m"
					+ " on m.OWNER = c.OWNER and m.TABLE_NAME = c.TABLE_NAME and m.COLUMN_NAME = c.COLUMN_NAME where c.OWNER = " + s
					+ " and c.TABLE_NAME = " + t + String.format(c, "c.COLUMN_NAME") + " order by c.COLUMN_ID";
		case db2:
			// DB2 keeps the precision of DECIMAL and NUMERIC in LENGTH, so LENGTH is repeated as
			// DATA_PRECISION for those types only.
			return "select COLNAME as COLUMN_NAME, case NULLS when 'Y' then 1 else 0 end as NULLABLE, TYPENAME as DATA_TYPE, LENGTH as DATA_LENGTH,"
					+ " case when TYPENAME in ('DECIMAL', 'NUMERIC') then LENGTH end as DATA_PRECISION, SCALE as DATA_SCALE,"
					+ " REMARKS as COLUMN_COMMENT, DEFAULT as DATA_DEFAULT from SYSCAT.COLUMNS where TABSCHEMA = " + s + " and TABNAME = " + t
					+ String.format(c, "COLNAME") + " order by COLNO";
		case sqlserver:
			return "select c.COLUMN_NAME, case c.IS_NULLABLE when 'YES' then 1 else 0 end as NULLABLE, c.DATA_TYPE,"
					+ " c.CHARACTER_MAXIMUM_LENGTH as DATA_LENGTH, c.NUMERIC_PRECISION as DATA_PRECISION, c.NUMERIC_SCALE as DATA_SCALE,"
					+ " cast(p.value as nvarchar(4000)) as COLUMN_COMMENT, c.COLUMN_DEFAULT as DATA_DEFAULT from INFORMATION_SCHEMA.COLUMNS c"
					+ " left join sys.extended_properties p on p.major_id = object_id(quotename(c.TABLE_SCHEMA) + '.' + quotename(c.TABLE_NAME))"
					+ " and p.minor_id = columnproperty(p.major_id, c.COLUMN_NAME, 'ColumnId') and p.name = 'MS_Description' where c.TABLE_SCHEMA = " + s + " and c.TABLE_NAME = " + t
					+ String.format(c, "c.COLUMN_NAME") + " order by c.ORDINAL_POSITION";
		default:
			// nullif turns a default stored as the text NULL into a real null.
			return "select COLUMN_NAME, case when IS_NULLABLE = 'YES' then 1 else 0 end as NULLABLE, DATA_TYPE, CHARACTER_MAXIMUM_LENGTH as DATA_LENGTH,"
					+ " NUMERIC_PRECISION as DATA_PRECISION, NUMERIC_SCALE as DATA_SCALE, COLUMN_COMMENT,"
					+ " nullif(COLUMN_DEFAULT, 'NULL') as DATA_DEFAULT from information_schema.COLUMNS where TABLE_SCHEMA = " + s
					+ " and TABLE_NAME = " + t + String.format(c, "COLUMN_NAME") + " order by ORDINAL_POSITION";
		}
	}

	/** SQL listing a table's primary key as CONSTRAINT_NAME, COLUMN_NAME rows in key order. */
	public static String getPrimeKeySqlOfTable(DBType type, String schema, String table) {
		String s = schema(type, schema), t = table(type, table);
		switch (type) {
		case oracle:
			return "select c.CONSTRAINT_NAME, k.COLUMN_NAME from all_constraints c join all_cons_columns k on k.OWNER = c.OWNER"
					+ " and k.CONSTRAINT_NAME = c.CONSTRAINT_NAME where c.CONSTRAINT_TYPE = 'P' and c.OWNER = " + s + " and c.TABLE_NAME = " + t
					+ " order by k.POSITION";
		case db2:
			return "select k.CONSTNAME as CONSTRAINT_NAME, k.COLNAME as COLUMN_NAME from SYSCAT.TABCONST c join SYSCAT.KEYCOLUSE k"
					+ " on k.CONSTNAME = c.CONSTNAME and k.TABSCHEMA = c.TABSCHEMA and k.TABNAME = c.TABNAME where c.TYPE = 'P'"
					+ " and c.TABSCHEMA = " + s + " and c.TABNAME = " + t + " order by k.COLSEQ";
		case sqlserver:
			return "select k.CONSTRAINT_NAME, k.COLUMN_NAME from INFORMATION_SCHEMA.TABLE_CONSTRAINTS c join INFORMATION_SCHEMA.KEY_COLUMN_USAGE k"
					+ " on k.CONSTRAINT_SCHEMA = c.CONSTRAINT_SCHEMA and k.CONSTRAINT_NAME = c.CONSTRAINT_NAME where c.CONSTRAINT_TYPE = 'PRIMARY KEY'"
					+ " and c.TABLE_SCHEMA = " + s + " and c.TABLE_NAME = " + t + " order by k.ORDINAL_POSITION";
		default:
			// MySQL names every primary key constraint PRIMARY, so that name alone selects the
			// key.
			return "select CONSTRAINT_NAME, COLUMN_NAME from information_schema.KEY_COLUMN_USAGE where CONSTRAINT_NAME = 'PRIMARY'"
					+ " and TABLE_SCHEMA = " + s + " and TABLE_NAME = " + t + " order by ORDINAL_POSITION";
		}
	}

	/**
	 * SQL listing a table's indexes in the product's own columns: MySQL one row per column with
	 * Key_name, Seq_in_index, Column_name, Non_unique ("0"/"1"); Oracle INDEX_NAME, COLUMN_NAME,
	 * COLUMN_POSITION, UNIQUENESS; DB2 one row per index with INDNAME, UNIQUERULE, COLNAMES; SQL
	 * Server INDNAME, Key_name (PRIMARY for the key), COLUMN_POSITION, COLUMN_NAME, IS_UNIQUE,
	 * Non_unique.
	 */
	public static String getIndexSql(DBType type, String schema, String table) {
		String s = schema(type, schema), t = table(type, table);
		switch (type) {
		case oracle:
			return "select i.INDEX_NAME, c.COLUMN_NAME, c.COLUMN_POSITION, i.UNIQUENESS from all_indexes i join all_ind_columns c"
					+ " on c.INDEX_OWNER = i.OWNER and c.INDEX_NAME = i.INDEX_NAME where i.TABLE_OWNER = " + s + " and i.TABLE_NAME = " + t
					+ " order by i.INDEX_NAME, c.COLUMN_POSITION";
		case db2:
			return "select INDNAME, UNIQUERULE, COLNAMES from SYSCAT.INDEXES where TABSCHEMA = " + s + " and TABNAME = " + t + " order by INDNAME";
		case sqlserver:
			// Key_name and Non_unique follow the MySQL names and the "0"/"1" text. Included
			// columns are left out because they are not key columns.
			return "select i.name as INDNAME, case when i.is_primary_key = 1 then 'PRIMARY' else i.name end as Key_name,"
					+ " ic.key_ordinal as COLUMN_POSITION, c.name as COLUMN_NAME, i.is_unique as IS_UNIQUE,"
					+ " case when i.is_unique = 1 then '0' else '1' end as Non_unique from sys.indexes i"
					+ " join sys.tables t on t.object_id = i.object_id join sys.index_columns ic on ic.object_id = i.object_id"
					+ " and ic.index_id = i.index_id join sys.columns c on c.object_id = ic.object_id and c.column_id = ic.column_id"
					+ " where ic.is_included_column = 0 and schema_name(t.schema_id) = " + s + " and t.name = " + t
					+ " order by i.name, ic.key_ordinal";
		default:
			// The cast makes Non_unique the text "0" or "1", the same as on SQL Server.
			return "select INDEX_NAME as Key_name, SEQ_IN_INDEX as Seq_in_index, COLUMN_NAME as Column_name,"
					+ " cast(NON_UNIQUE as char) as Non_unique from information_schema.STATISTICS where TABLE_SCHEMA = " + s
					+ " and TABLE_NAME = " + t + " order by INDEX_NAME, SEQ_IN_INDEX";
		}
	}

	/** SQL listing the schema's views as TABLE_NAME, VIEW_DEFINITION; the condition is appended as given. */
	public static String getViewSql(DBType type, String schema, String condition) {
		String s = schema(type, schema), c = StringUtil.convertToStr(condition);
		switch (type) {
		case oracle:
			// No order by is added, so views come back in whatever order the database returns
			// them.
			return "select VIEW_NAME as TABLE_NAME, TEXT as VIEW_DEFINITION from all_views where OWNER = " + s + c;
		case db2:
			return "select VIEWNAME as TABLE_NAME, TEXT as VIEW_DEFINITION from SYSCAT.VIEWS where VIEWSCHEMA = " + s + c;
		default:
			return "select TABLE_NAME, VIEW_DEFINITION from INFORMATION_SCHEMA.VIEWS where TABLE_SCHEMA = " + s + c;
		}
	}

	/**
	 * Turns the filter keys of the parameters, f.[alias.]COLUMN:op with op one of eq, ne, gt,
	 * ge, lt, le, like (contains) and in (comma-separated values, quoted or not), into
	 * " and COLUMN op 'value'" conditions; empty values are skipped. The conditions replace
	 * ${condition} in the SQL, or are appended to it.
	 */
	public static String makeSqlCondition(Map<String, ?> params, String sql) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, ?> e : params.entrySet()) {
				Matcher m = FILTER.matcher(String.valueOf(e.getKey()));
				// A key not shaped f.[alias.]COLUMN:op, or one with an unknown op, gets no op and
				// is skipped. The op is matched case-insensitively.
				String v = StringUtil.convertToStr(e.getValue()), op = m.matches() ? OPS.get(m.group(2).toLowerCase()) : null;
				if (op == null || v.trim().isEmpty()) {
					continue;
				}
				if ("in".equals(op)) {
					List<String> items = new ArrayList<String>();
					for (String item : v.split(",")) {
						item = item.trim();
						if (item.length() > 1 && item.startsWith("'") && item.endsWith("'")) {
							// Surrounding quotes are removed and doubled quotes undone before lit
							// quotes and escapes the item again. For example, 'O''Hara' becomes
							// O'Hara, then 'O''Hara' in the SQL.
							item = item.substring(1, item.length() - 1).replace("''", "'");
						}
						if (!item.isEmpty()) {
							items.add(lit(item));
						}
					}
					// When every item is empty, as with the value " , ", no condition is added.
					if (!items.isEmpty()) {
						sb.append(" and ").append(m.group(1)).append(" in (").append(String.join(",", items)).append(")");
					}
				} else {
					// For like the value is wrapped in % on both sides: f.NAME:like=ab gives " and
					// NAME like '%ab%'".
					sb.append(" and ").append(m.group(1)).append(' ').append(op).append(' ').append(lit("like".equals(op) ? "%" + v + "%" : v));
				}
			}
		}
		// Every ${condition} is replaced. Without one the conditions go at the end, so the SQL
		// must already end inside a where clause.
		return sql.contains("${condition}") ? sql.replace("${condition}", sb) : sql + sb;
	}

	/** The number of rows the query returns. */
	public static long getCount(String sql, JdbcTemplate jdbcTemplate, Object[] args) {
		// The derived table has the alias t because MySQL and SQL Server require one. A null count
		// is read as 0.
		Long n = jdbcTemplate.queryForObject("select count(*) from (" + sql + ") t", Long.class, args);
		return n == null ? 0 : n;
	}

	/** The tables a statement names (after from, join, into, update or table), each mapped to that keyword. */
	public static Map<String, String> getTables(String sql) {
		Map<String, String> tables = new LinkedHashMap<String, String>();
		Matcher m = TABLE.matcher(StringUtil.convertToStr(sql));
		while (m.find()) {
			// Quotes and backticks are dropped from the name. A table named twice keeps its first
			// position but takes the keyword of its last appearance.
			tables.put(m.group(2).replaceAll("[\"`]", ""), m.group(1).toUpperCase());
		}
		return tables;
	}

	public static void closeQuietly(ResultSet rs) {
		if (rs != null) {
			try {
				// A failed close is swallowed, so it cannot replace an exception already on its
				// way out.
				rs.close();
			} catch (SQLException e) {
				// nothing left to do
			}
		}
	}

	/** Writes the stream into the binary column of the rows matching the where condition; answers the rows updated. */
	public static int blobUpdate(DataSource ds, String table, String column, String where, InputStream in) throws SQLException {
		// table, column and where are put into the SQL text as given; only the stream is bound as
		// a parameter.
		return update(ds, "update " + table + " set " + column + " = ? where " + where, in, true);
	}

	/** As {@link #blobUpdate(DataSource, String, String, Map)}, into a database of the given product. */
	public static void blobUpdate(DatabaseInfo dbInfo, DataSource ds, String table, String where, Map<String, String> blob) {
		blobUpdate(ds, table, where, blob);
	}

	/**
	 * Writes one large value, as exported: NAME the column, TYPE its type, VALUE the text, which
	 * is Base64 for BLOB types or when ENCODE is Base64.
	 */
	public static void blobUpdate(DataSource ds, String table, String where, Map<String, String> blob) {
		String value = blob.get("VALUE");
		// The value counts as binary when ENCODE says Base64 or TYPE contains BLOB. Otherwise it
		// is written as character data.
		boolean binary = "Base64".equalsIgnoreCase(blob.get("ENCODE")) || StringUtil.trim(blob.get("TYPE")).toUpperCase().contains("BLOB");
		// The MIME decoder accepts line breaks inside the Base64 text. A blank value is written as
		// SQL NULL.
		Object v = StringUtil.isBlank(value) ? null : binary ? Base64.getMimeDecoder().decode(value.trim()) : value;
		try {
			update(ds, "update " + table + " set " + blob.get("NAME") + " = ? where " + where, v, binary);
		} catch (SQLException e) {
			// A failed update is logged and not rethrown, so the caller sees no error.
			org.apache.log4j.Logger.getLogger(JdbcUtil.class).error("update of " + table + "." + blob.get("NAME") + " failed", e);
		}
	}

	private static int update(DataSource ds, String sql, Object value, boolean binary) throws SQLException {
		// Inside a Spring-managed transaction this is that transaction's connection, and
		// releaseConnection then leaves it open for the transaction.
		Connection cn = DataSourceUtils.getConnection(ds);
		try (PreparedStatement ps = cn.prepareStatement(sql)) {
			if (value == null) {
				// The NULL is typed BLOB or CLOB according to the binary flag.
				ps.setNull(1, binary ? Types.BLOB : Types.CLOB);
			} else if (value instanceof InputStream) {
				// The stream is not closed here; it stays with the caller.
				ps.setBinaryStream(1, (InputStream) value);
			} else if (value instanceof byte[]) {
				ps.setBytes(1, (byte[]) value);
			} else {
				// Any other value is cast to String, so any other type throws ClassCastException.
				ps.setCharacterStream(1, new StringReader((String) value));
			}
			return ps.executeUpdate();
		} finally {
			DataSourceUtils.releaseConnection(cn, ds);
		}
	}
}
