/*
 * Reads table metadata (columns, primary key, indexes and table comment) and turns single column
 * values into SQL literal text. Each lookup either takes an explicit DatabaseInfo and JdbcTemplate
 * or falls back to the target source from TargetJdbcUtil, and both paths reach the same private
 * worker. The workers run SQL built by JdbcUtil for the database type and copy the returned row
 * maps, keyed by upper-case column labels, into Field and Key objects. dataFromTable relies on
 * isQuotes to decide whether a value is quoted, left bare or written as null.
 */
package jes.dna.tools;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jes.dna.db.supervise.DataBaseSqlManage;
import jes.dna.db.supervise.RDataBase;
import jes.dna.model.Field;
import jes.dna.model.Key;
import jes.ioc.entity.dna.TableIndex;
import jes.pub.runtime.DBType;
import jes.tools.DatabaseInfo;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

import org.springframework.jdbc.core.JdbcTemplate;

public class GetTableInfo{
	
	
	public List<Field> getColumnFeater(String tableName){
		TargetJdbcUtil targetJdbcUtil=new TargetJdbcUtil();
		// The database type, schema and template come from TargetJdbcUtil's static cache, so after
		// a data source switch they stay stale until TargetJdbcUtil.reset() runs.
		return getColumnFeater(tableName, targetJdbcUtil.getDBType(),targetJdbcUtil.getSchema(),targetJdbcUtil.getTargetJdbcTemplate());
	}
	
	
	/**
	 * 获取表的列字段注释、列字段类型、可否为空
	 * 
	 * @param tableName
	 * @param sourceDbInfo
	 * @param soutJdbcTemplate
	 * @return
	 */
	public List<Field> getColumnFeater(String tableName,DatabaseInfo sourceDbInfo,JdbcTemplate soutJdbcTemplate){
		return getColumnFeater(tableName,sourceDbInfo.getDbType(),sourceDbInfo.getSchema(),soutJdbcTemplate);
		
	}

	private List<Field> getColumnFeater(String tableName,DBType dBType,String schema,JdbcTemplate jdbcTemplate){
		// The loop below reads fixed upper-case keys (COLUMN_NAME, NULLABLE, DATA_TYPE and so on),
		// so the SQL from JdbcUtil must alias its columns with exactly these labels.
		String columnSql = JdbcUtil.getColumnsSql(dBType,schema, tableName, null);
		List<Map<String, Object>> columnList = jdbcTemplate.queryForList(columnSql);
		List<Field> list = new ArrayList<Field>();
		Field f;
		
		for (Map<String, Object> m : columnList) {
			f = new Field();
			f.setColumnName(String.valueOf(m.get("COLUMN_NAME")));
			// NULLABLE must hold an integer; a missing value becomes the text "null" and
			// Integer.parseInt throws NumberFormatException.
			f.setNullable(Integer.parseInt(String.valueOf(m.get("NULLABLE"))));
			String dataType = String.valueOf(m.get("DATA_TYPE")).toUpperCase();
			f.setTypeName(dataType);
			if (m.get("DATA_LENGTH") != null) {
				// Oracle NVARCHAR2 lengths are halved and truncated by the long cast, e.g.
				// DATA_LENGTH 200 gives size 100 and 201 also gives 100.
				if (DBType.oracle.equals(dBType) && "NVARCHAR2".equals(dataType)) {
					f.setSize((long)(Double.parseDouble(String.valueOf(m.get("DATA_LENGTH")))/2));
				} else {
					f.setSize((long)(Double.parseDouble(String.valueOf(m.get("DATA_LENGTH")))));
				}
			}
			// Precision replaces the size taken from DATA_LENGTH, so a numeric column with
			// DATA_LENGTH 22 and DATA_PRECISION 10 ends with size 10.
			if (m.get("DATA_PRECISION") != null) {
				f.setSize(Integer.parseInt(String.valueOf(m.get("DATA_PRECISION"))));
			}
			if (m.get("DATA_SCALE") != null) {
				f.setScale(Integer.parseInt(String.valueOf(m.get("DATA_SCALE"))));
			}

			if(m.get("COLUMN_COMMENT")!=null){
				f.setRemark(m.get("COLUMN_COMMENT").toString());
			}
			if(m.get("DATA_DEFAULT")!=null){
				// Every space is removed, including spaces inside quoted literals, e.g. "'a b' "
				// becomes "'ab'".
				f.setDataDefault(m.get("DATA_DEFAULT").toString().replace(" ", ""));
			}
			list.add(f);
		}
		return list;
	}
	
	
	/**
	 * 获取表的键
	 * 
	 * @param tableName
	 * @return
	 */
	
	public Key getColumnKey(String tableName){
		TargetJdbcUtil targetJdbcUtil=new TargetJdbcUtil();
		return getColumnKey(tableName, targetJdbcUtil.getDBType(),targetJdbcUtil.getSchema(),targetJdbcUtil.getTargetJdbcTemplate());
		
	}
	
//	获取data
	public String dataFromTable(ResultSet rs, int columnType, String columnTypeName, String clumnName) throws SQLException{
		// Builds the literal for the column in the current ResultSet row: SQL NULL and blob types
		// give the text null, numeric JDBC types give the escaped text bare (INTEGER 42 gives 42),
		// and all other types give the escaped text wrapped in single quotes.
		String data = new String();
		if (isQuotes(columnType)) {
			// Blob type names are matched case-insensitively, and their content is never read.
			if (columnTypeName.toUpperCase().equals("BLOB")
					|| columnTypeName.toUpperCase().equals("LONGBLOB")
					|| columnTypeName.toUpperCase().equals("MEDIUMBLOB")
					|| columnTypeName.toUpperCase().equals("TINYBLOB")) {
				data = "null";
			} else {
				String s = rs.getString(clumnName);
				if (s == null) {
					data = "null";
				} else {
						data = "'" + JdbcUtil.escapeValue(s) + "'";
				}
			}
		} else {
			String s = rs.getString(clumnName);
			if (s == null) {
				data = "null";
			} else {
				data = JdbcUtil.escapeValue(s);
			}
		}
		return data;
	}
	
//	是否需要加上引号
	public boolean isQuotes(int type) {
		// Only the six listed codes return false; every other code, SMALLINT, REAL and DATE
		// included, returns true, so those values get quoted.
		boolean b = true;
		switch (type) {
		case Types.BIGINT:
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.INTEGER:
		case Types.FLOAT:
		case Types.DOUBLE:
		b=false;	
		break;
		default:
		b=true;	
		break;
		}
		return b;		
	}	
	
//	 获取index
	public Map<String,TableIndex> getIndex(String tableName){
		TargetJdbcUtil targetJdbcUtil=new TargetJdbcUtil();
		// Only the table name is passed here, so any schema or template is left to the RDataBase
		// implementation chosen for the type.
		RDataBase gdb = DataBaseSqlManage.getRDataBase(targetJdbcUtil.getDBType());		
		return gdb.getIndex(tableName);
	}
	/**
	 * 获取当前数据库索引信息
	 * @param tableName
	 * @param dbInfo 数据库信息
	 * @param jdbcTemplate
	 * @return
	 */
	public Map<String,TableIndex> getIndex(String tableName,DatabaseInfo dbInfo,JdbcTemplate jdbcTemplate){
		RDataBase gdb = DataBaseSqlManage.getRDataBase(dbInfo.getDbType());
		return gdb.getIndex(tableName,dbInfo,jdbcTemplate);
	}
	
	
	public Key getColumnKey(String text, DatabaseInfo dbInfo, JdbcTemplate jdbcTemplate) {
		return getColumnKey(text, dbInfo.getDbType(), dbInfo.getSchema(), jdbcTemplate);
	}
	
	/**
	 * 获取主键策略
	 * @param tableName
	 * @param dBType
	 * @param schema
	 * @param jdbcTemplate
	 * @return
	 */
	private  Key getColumnKey(String tableName,DBType dBType,String schema,JdbcTemplate jdbcTemplate){
		// Returns null when the query yields no rows or an empty constraint name, so callers must
		// check for null.
		Key k = new Key();
		String pkSql = JdbcUtil.getPrimeKeySqlOfTable(dBType,schema, tableName);
		List<Map<String, Object>> pkList = jdbcTemplate.queryForList(pkSql);
		// 获取主键
		String pkName = "";
		String pkInfo = "";
		if (pkList != null && pkList.size() > 0) {
			// Column names are joined in row order behind a leading comma, e.g. rows ID and SEQ
			// give ",ID,SEQ" and then "ID,SEQ"; the name kept is the CONSTRAINT_NAME of the last
			// row.
			for (Map<String, Object> m : pkList) {
				pkName = m.get("CONSTRAINT_NAME").toString();
				pkInfo += "," + m.get("COLUMN_NAME").toString();
			}
		}
		if (StringUtil.isNotEmpty(pkName)) {
			k.setName(pkName);
			k.setFields(pkInfo.substring(1));
			return k;
		}
		return null;
	}	
	
	
	
	/**
	 * 获取表注释
	 * @param tableName
	 * @return
	 */
	public String getTableCommit(String tableName) {
		TargetJdbcUtil targetJdbcUtil=new TargetJdbcUtil();
		// Quotes are doubled because the name is embedded in the filter text; a null name produces
		// the filter TABLE_NAME='null'.
		String safeTableName = tableName == null ? null : tableName.replace("'", "''");
		String tableWithCommentSql =JdbcUtil.getTableWithCommentSql(targetJdbcUtil.getDBType(), targetJdbcUtil.getSchema(), "TABLE_NAME='"+safeTableName+"'");
		List<Map<String, Object>> commitList = targetJdbcUtil.getTargetJdbcTemplate().queryForList(tableWithCommentSql);
		String tableCommit = "";
		if (commitList != null && commitList.size() > 0) {
			// When several rows match, the last row's COMMENTS wins; with no rows the result is
			// "".
			for (Map<String, Object> m : commitList) {
				tableCommit = StringUtil.convertToStr(m.get("COMMENTS"));
			}
		}
		return tableCommit;	
	}
	
}
