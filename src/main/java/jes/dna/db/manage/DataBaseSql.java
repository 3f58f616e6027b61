/*
 * Defines the dialect contract. Most methods turn table, field and key models into SQL text, and
 * getModityKeySql combines dropping one primary key with adding another. The two getIndex
 * overloads return index metadata keyed by index name: one finds the connection details itself,
 * the other takes them as arguments.
 */
package jes.dna.db.manage;

import java.util.Map;

import jes.dna.model.Field;
import jes.dna.model.Key;
import jes.dna.model.Table;
import jes.ioc.entity.dna.TableIndex;
import jes.tools.DatabaseInfo;

import org.springframework.jdbc.core.JdbcTemplate;

public interface DataBaseSql {

	public String getCreatTableSql(Table table);

	public String getModityFieldSql(String tableName, Field field);

	public String getAddKeySql(String tableName, Key key);

	public String getDropKeySql(String tableName, Key key);

	public String getModityKeySql(String tableName, Key modifyKey, Key dropKey);

	public String getAddFieldSql(String tableName, Field field);

	public String getInsertSql(String dbType);

	public String getModiryColumnIsNull(String tableName, Field field);

	public String deleteTable(String tableName);

	public String deleteField(String tableName, String fieldName);

	public String updateTableComment(String tableName, String tableComment);

	public String updateColumnComment(Field f, String tableName);

	/**
	 * 获取表的所有 index信息
	 * 
	 * @param tableName
	 * @return
	 */
	public Map<String, TableIndex> getIndex(String tableName);

	/**
	 * 获取表的所有 index信息
	 * 
	 * @param tableName
	 * @param dbInfo
	 * @param jdbcTemplate
	 * @return
	 */
	public Map<String, TableIndex> getIndex(String tableName,
			DatabaseInfo dbInfo, JdbcTemplate jdbcTemplate);
	
}
