/*
 * Builds Oracle-dialect primary key DDL for create, add and drop, and reads a table's indexes into
 * a map keyed by index name. Index reading first looks up the table's primary key constraint name,
 * then lists index rows, one per column, skipping the index with that name and merging the rest by
 * name. Both public getIndex overloads feed the private one a db type, schema and JdbcTemplate.
 */
package jes.dna.db.supervise;

import httl.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.dna.model.Key;
import jes.dna.tools.TargetJdbcUtil;
import jes.ioc.entity.dna.TableIndex;
import jes.pub.runtime.DBType;
import jes.tools.DatabaseInfo;
import jes.utils.JdbcUtil;

import org.springframework.jdbc.core.JdbcTemplate;

public class OracleDataBaseSql extends RDataBase {

	public OracleDataBaseSql() {
		super();

	}

	/**
	 * 返回建表时主键语句
	 * @param tableName
	 *            表名
	 * @param key
	 * @return
	 */
	@Override
	public String createTableWithKey(String tableName, Key key)
	{
		// Returns a space-led fragment for use inside CREATE TABLE, or an empty string when the
		// key lists no fields; key and its field string must be non-null.
		StringBuffer sql = new StringBuffer();
		// 添加主键
		if (key.getFields().length() >= 1) {
			if (StringUtils.isBlank(key.getName())) {
				sql.append(" CONSTRAINT PK_");
				// A default name is PK_ plus the upper-cased table name cut to 27 characters, so a
				// 40-character name keeps only its first 27.
				if (tableName.length() >= 27) {
					sql.append(tableName.toUpperCase().substring(0, 27));
				} else {
					sql.append(tableName.toUpperCase());
				}
			} else {
				sql.append(" CONSTRAINT ").append(key.getName());
			}
			sql.append(" PRIMARY KEY (" + key.getFields() + ")");
		}
		return sql.toString();
	}

	/**
	 * 返回DBSql,添加主键
	 * @param tableName
	 *            表名
	 * @param key
	 *            主键
	 * @return
	 */
	@Override
	public String getAddKeySql(String tableName, Key key) {
		StringBuffer sql = new StringBuffer();
		sql.append("ALTER TABLE ");
		sql.append(tableName);
		sql.append(" ADD ");
		// The default name here is not cut to 27 characters, and the statement has no trailing
		// semicolon.
		if (StringUtils.isBlank(key.getName())) {
			sql.append(" CONSTRAINT PK_");
			sql.append(tableName.toUpperCase());
		} else {
			sql.append(" CONSTRAINT ").append(key.getName());
		}
		sql.append(" PRIMARY KEY(");
		sql.append(key.getFields());
		sql.append(")");
		return sql.toString();
	}

	/**
	 * 返回删除主键语句
	 * @param tableName
	 *            表名
	 * @param key
	 *            主键
	 * @return
	 */
	@Override
	public String getDropKeySql(String tableName, Key key)
	{
		// An empty name or PRIMARY goes to the inherited statement; any other name is dropped as a
		// named constraint.
		if (key.getName().equals("") || key.getName().equals("PRIMARY")) {
			return super.getDropKeySql(tableName, key);
		} else {
			return ("ALTER TABLE " + tableName + " DROP CONSTRAINT " + key.getName()) + ";";
		}
	}

	/**
	 * 获取当前表中所有的索引 <li value="K">key index</li><br/>
	 * @param tableName
	 *            表名
	 * @return Map<String, TableIndex> key indexName,value TableIndex
	 */
	@Override
	public Map<String, TableIndex> getIndex(String tableName) {

		TargetJdbcUtil targetJdbcUtil = new TargetJdbcUtil();
		return getIndex(tableName, targetJdbcUtil.getDBType(), targetJdbcUtil.getSchema(),
				targetJdbcUtil.getTargetJdbcTemplate());
	}

	@Override
	public Map<String, TableIndex> getIndex(String tableName, DatabaseInfo dbInfo, JdbcTemplate jdbcTemplate) {

		return getIndex(tableName, dbInfo.getDbType(), dbInfo.getSchema(), jdbcTemplate);
	}

	private Map<String, TableIndex> getIndex(String tableName, DBType dBType, String schema, JdbcTemplate jdbcTemplate)
	{
		String pksql = JdbcUtil.getPrimeKeySqlOfTable(dBType, schema, tableName);
		List<Map<String, Object>> pkList = jdbcTemplate.queryForList(pksql);
		// With no primary key the name stays empty, so no index row is skipped unless its name is
		// empty.
		String pkName = "";
		if (pkList != null && pkList.size() > 0) {
			pkName = (String) pkList.get(0).get("CONSTRAINT_NAME");
		}
		String indexSql = JdbcUtil.getIndexSql(dBType, schema, tableName);
		List<Map<String, Object>> indexList = jdbcTemplate.queryForList(indexSql);
		Map<String, TableIndex> indexMap = new HashMap<String, TableIndex>();
		for (Map<String, Object> row : indexList) {
			String indexName = (String) row.get("INDEX_NAME");
			// 排除主键
			if (pkName.equals(indexName)) {
				continue;
			}
			TableIndex tableIndex = new TableIndex();
			Map<Integer, String> map = new HashMap<Integer, String>();
			// Each row supplies one column keyed by COLUMN_POSITION; rows of the same index are
			// merged below.
			map.put(Integer.parseInt(row.get("COLUMN_POSITION").toString()), row.get("COLUMN_NAME").toString());
			tableIndex.setColumnMap(map);
			// UNIQUENESS values other than UNIQUE and NONUNIQUE leave setUnique uncalled.
			if ("UNIQUE".equals(row.get("UNIQUENESS"))) {
				tableIndex.setUnique(true);
			} else if ("NONUNIQUE".equals(row.get("UNIQUENESS"))) {
				tableIndex.setUnique(false);
			}
			// Merging keeps the first row's TableIndex and flag and adds later columns to its map,
			// so positions 1=A and 2=B become {1=A, 2=B}.
			if (indexMap.containsKey(indexName)) {
				indexMap.get(indexName).getColumnMap().putAll(map);
			} else {
				indexMap.put(indexName, tableIndex);
			}
		}
		return indexMap;
	}
}
