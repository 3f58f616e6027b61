/*
 * Reads table metadata and row data through the shared JdbcSupportDAO connection and turns them
 * into model objects or SQL text. Table names are grouped by the part before the first underscore.
 * Column and primary-key queries are built by JdbcUtil for the configured database type and
 * schema, then mapped onto Field and Key objects. getData renders each selected row as an INSERT
 * statement, calling dataFromTable, which uses isQuotes to decide per column whether a value is
 * quoted, escaped or written as null.
 */
package jes.dna.tools;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jes.dna.db.manage.DataBaseSqlManage;
import jes.dna.db.manage.GeneralDataBaseSql;
import jes.dna.model.Field;
import jes.dna.model.Key;
import jes.ioc.entity.dna.TableIndex;
import jes.pub.runtime.DBType;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.DatabaseInfo;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

public class ClassifyByTableName {

	/**
	 * <p>
	 * 根据表名前缀分类
	 * </p>
	 * 
	 * @param tableNames
	 * @return
	 */
	public List<String> getTableNameClassify(List<Map<String, Object>> tableNames) {
		List<String> tablePreNames = new ArrayList<String>();
		for (Map<String, Object> mp : tableNames) {
			// Each row must carry a TABLE_NAME entry; a name with no underscore becomes its own
			// prefix.
			String[] split = mp.get("TABLE_NAME").toString().split("_");
			String tablePreName = split[0];
			// Tables starting with "dis" also get a two-part category, so "dis_log_x" adds
			// "dis_log" and then "dis". The length check keeps a bare "dis" from indexing past the
			// array.
			if (tablePreName.equals("dis") && split.length > 1
					&& !tablePreNames.contains(split[0] + "_" + split[1])) {
				tablePreNames.add("dis_" + split[1]);
			}
			if (!tablePreNames.contains(tablePreName)) {
				tablePreNames.add(tablePreName);
			}
		}
		return tablePreNames;
	}

	/**
	 * <p>
	 * 根据表名前缀分类
	 * </p>
	 * 
	 * @param tableNames
	 * @return
	 */
	public List<String> getTableClassify(List<String> tableNames) {
		List<String> tablePreNames = new ArrayList<String>();
		String tablePreName;
		for (String mp : tableNames) {
			String[] split = mp.toString().split("_");
			tablePreName = split[0];
			// The contains check drops duplicates while keeping the order in which prefixes first
			// appear.
			if (!tablePreNames.contains(tablePreName)) {
				tablePreNames.add(tablePreName);
			}
		}
		return tablePreNames;
	}

	/**
	 * 获取并装配字段信息
	 * 
	 * @param tableName
	 * @return
	 */
	public List<Field> getColumnFeater(String tableName) {
		DatabaseInfo d = JdbcSupportDAO.getDatabaseInfo();
		DBType dbType = d.getDbType();
		String schema = d.getSchema();
		String columnSql = JdbcUtil.getColumnsSql(dbType, schema,
				tableName, null);
		List<Map<String, Object>> columnList = JdbcSupportDAO.getJdbcTemplate()
					.queryForList(columnSql);
		List<Field> list = new ArrayList<Field>();
		Field f;
		for (Map<String, Object> m : columnList) {
			f = new Field();
			f.setColumnName(String.valueOf(m.get("COLUMN_NAME")));
			// NULLABLE must come back as a numeric value, since parseInt throws on the text
			// "null".
			f.setNullable(Integer.parseInt(String.valueOf(m.get("NULLABLE"))));
			String dataType=String.valueOf(m.get("DATA_TYPE")).toUpperCase();
			// On MySQL a VARCHAR column is reported as NVARCHAR; every other type passes through
			// upper-cased.
			if(DBType.mysql.equals(dbType)&&"VARCHAR".equals(dataType)){	
				    dataType="NVARCHAR";
					}
			f.setTypeName(dataType);
			
			if (m.get("DATA_LENGTH") != null) {
				f.setSize(Long.parseLong(String.valueOf(m.get("DATA_LENGTH"))));
			}
			
			if (m.get("DATA_PRECISION") != null) {
				// When present, precision overwrites the length as the size, so a column with
				// length 22 and precision 10 ends with size 10.
				f.setSize(Integer.parseInt(String.valueOf(m.get("DATA_PRECISION"))));
			}
			if (m.get("DATA_SCALE") != null) {
				f.setScale(Integer.parseInt(String.valueOf(m.get("DATA_SCALE"))));
			}
			if (m.get("COLUMN_COMMENT") != null) {
				f.setRemark(m.get("COLUMN_COMMENT").toString());
			}
			list.add(f);
		}
		return list;
	}

	public Key getColumnKey(String tableName) {
		Key k = new Key();
		DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
		String schema = dbInfo.getSchema();
		DBType dbType = dbInfo.getDbType();
		String pkSql = JdbcUtil.getPrimeKeySqlOfTable(dbType, schema, tableName);
		List<Map<String, Object>> pkList = JdbcSupportDAO.getJdbcTemplate().queryForList(pkSql);
		String pkName = "";
		String pkInfo = "";
		if (pkList != null && pkList.size() > 0) {
			for (Map<String, Object> m : pkList) {
				// Every row of one key repeats the same constraint name; column names build up
				// with a leading comma, e.g. ",ID,CODE".
				pkName = m.get("CONSTRAINT_NAME").toString();
				pkInfo += ("," + m.get("COLUMN_NAME").toString());
			}
		}
		if (StringUtil.isNotEmpty(pkName)) {
			k.setName(pkName);
			// Dropping the first character turns ",ID,CODE" into "ID,CODE". The method returns
			// null when the query yields no rows.
			k.setFields(pkInfo.substring(1));
			return k;
		}
		return null;
	}

	/**
	 * 数据库表数据以及结构相互转换
	 * 
	 * @param tableName
	 * @return
	 */
	public List<String> getData(final String tableName, final String filter) {
		// The filter text is placed after WHERE exactly as given; a blank filter selects every
		// row. The result holds one INSERT per row, in result-set order.
		return JdbcSupportDAO.getJdbcTemplate().query(
				"SELECT * FROM " + tableName + (StringUtil.isNotBlank(filter) ? " where " + filter : ""),
				new ResultSetExtractor<List<String>>() {
					public List<String> extractData(ResultSet rs)
							throws SQLException, DataAccessException {
						List<String> tables = new ArrayList<String>();
						// 获取字段名集
						ResultSetMetaData md = rs.getMetaData();
						int colLen = md.getColumnCount();
						while (rs.next()) {
							StringBuffer table = new StringBuffer();
							table.append("INSERT INTO " + tableName + "(");
							StringBuffer fields = new StringBuffer();
							StringBuffer datas = new StringBuffer();
							for (int j = 0; j < colLen; j++) {
								// JDBC metadata columns are numbered from 1, hence j + 1.
								int columnType = md.getColumnType(j + 1);
								String columnName = md.getColumnName(j + 1);
								fields.append(columnName + ",");
								datas.append(dataFromTable(rs, columnType,
										md.getColumnTypeName(j + 1),
										columnName)
										+ ",");
							}
							// Cutting the last character removes the trailing comma left by the
							// column loop.
							table.append(fields.substring(0, fields.length() - 1)
									+ ") VALUES (");
							table.append(datas.substring(0, datas.length() - 1)
									+ ")");
							tables.add(table.toString());

						}
						return tables;
					}

				});
	}

	/**
	 * <p>
	 * 根据ResultSet获取相对应的数据,按照表中不同的数据类型生成
	 * </p>
	 * 
	 * @param rs
	 * @param columnType
	 * @return
	 * @throws SQLException
	 */
	public String dataFromTable(ResultSet rs, int columnType,
			String columnTypeName, String columnName) throws SQLException {
		String data = new String();
		if (isQuotes(columnType)) {
			// BLOB-family columns are written as null, so binary content is not carried into the
			// INSERT.
			if (columnTypeName.toUpperCase().equals("BLOB")
					|| columnTypeName.toUpperCase().equals("LONGBLOB")
					|| columnTypeName.toUpperCase().equals("MEDIUMBLOB")
					|| columnTypeName.toUpperCase().equals("TINYBLOB")) {
				data = "null";
			} else {
				String s = rs.getString(columnName);
				if (s == null) {
					data = "null";
				} else {
					// Text-like values are escaped and then wrapped in single quotes.
					data = "'" + JdbcUtil.escapeValue(s) + "'";
				}

			}
		} else {
			String s = rs.getString(columnName);
			if (s == null) {
				data = "null";
			} else {
				// Numeric values are escaped but left unquoted.
				data = JdbcUtil.escapeValue(s);
			}
		}
		return data;
	}

	/**
	 * <p>
	 * 没有单引号的数据类型编号
	 * </p>
	 * 
	 * @param type
	 * @return
	 */
	public boolean isQuotes(int type) {
		boolean b = true;
		// The codes match java.sql.Types FLOAT, BIGINT, DOUBLE, INTEGER, DECIMAL and NUMERIC. Any
		// other type, including SMALLINT or REAL, returns true and is quoted.
		switch (type) {
		case 6:
			b = false;
			break;
		case -5:
			b = false;
			break;
		case 8:
			b = false;
			break;
		case 4:
			b = false;
			break;
		case 3:
			b = false;
			break;
		case 2:
			b = false;
			break;
		default:
			b = true;
		}
		return b;
	}

	public static void main(String[] args) {
		// Prints a'b with the quote doubled, giving a''b.
		System.out.println("a'b".replaceAll("'", "''"));
	}

	
	/**
	 * 获取新库索引
	 * 
	 * @param tableName表名
	 * @return
	 */
	public Map<String, TableIndex> getIndex(String tableName) {

		DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
		DBType dbType = dbInfo.getDbType();
		// Appending "" turns the enum into its string form, which selects the database-specific
		// SQL helper.
		GeneralDataBaseSql gdb = DataBaseSqlManage.getGeneralDataBaseSql(dbType + "");
		return gdb.getIndex (tableName);

	}
}
