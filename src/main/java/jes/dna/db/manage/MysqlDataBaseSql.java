/*
 * Overrides the general DDL for MySQL. Create and comment statements lower-case the table name,
 * and nullability is always written out. Comments use ALTER TABLE instead of COMMENT ON. A column
 * comment is set by re-declaring the column with CHANGE under the same name, so its type, size and
 * NOT NULL must be written again. Index metadata comes one row per indexed column and is merged by
 * index name.
 */
package jes.dna.db.manage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.dna.model.Field;
import jes.dna.model.Key;
import jes.dna.model.Table;
import jes.ioc.entity.dna.TableIndex;
import jes.pub.runtime.DBType;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.DatabaseInfo;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

import org.springframework.jdbc.core.JdbcTemplate;

public class MysqlDataBaseSql extends GeneralDataBaseSql{
	@Override
	public String getCreatTableSql(Table table) {
	
		List<Field> fields = table.getFields();
		Key k = table.getKey();
		String tableName = table.getName();
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE " + tableName.toLowerCase() + " (");
		for (Field f : fields) {
			sb.append(" " + f.getColumnName() + " ");
			sb.append(" " + FieldTypeManage.getDBFieldType(getDbType(), f.getTypeName()));
			sb.append(getNumber(f.getSize(), f.getScale(), f.getTypeName()));
			sb.append(" " + (f.getNullable() == 0 ? "NOT NULL" : "NULL") + ",");
		}

		if(null==k){
			sb.replace(sb.length()-1, sb.length(), "");
		}else{
			// The key clause comes from the inherited createTableWithKey, which receives the
			// original-case table name and adds no constraint name.
			sb.append(createTableWithKey(tableName,k));
		}
		
		sb.append(")");
		return sb.toString();
	}	
	
	@Override
	public String updateTableComment(String tableName, String tableComment) {
		return "alter table " + tableName.toLowerCase() + " comment='"
				+ escapeSqlLiteral(tableComment) + "'";
	}

	@Override
	public String updateColumnComment(Field f, String tableName) {
		String sql = "alter table " + tableName.toLowerCase() + " change "
				+ f.getColumnName() + " " + f.getColumnName() + " ";

		// Types other than BLOB, CLOB, CHAR, (N)VARCHAR and NUMBER get their type without a size.
		if ("BLOB".equals(f.getTypeName().toUpperCase())
				|| "CLOB".equals(f.getTypeName().toUpperCase())) {
			// The branch tests upper-case the type name, but the lookup uses the name as given, so
			// it must match the constant's case.
			sql += FieldTypeManage.getDBFieldType("mysql", f.getTypeName());
		} else if ("CHAR".equals(f.getTypeName().toUpperCase())
				|| "VARCHAR".equals(f.getTypeName().toUpperCase()) || "NVARCHAR".equals(f.getTypeName().toUpperCase())) {
			// Example: a required VARCHAR of size 50 with remark a'b gives "... change c c
			// <mapped>(50) not null comment 'a''b'".
			sql += FieldTypeManage.getDBFieldType("mysql", f.getTypeName()) + "("
					+ f.getSize() + ")";
		} else if ("NUMBER".equals(f.getTypeName().toUpperCase())) {
			if (f.getScale() > 0) {
				sql += FieldTypeManage.getDBFieldType("mysql", f.getTypeName()) + "("
						+ f.getSize() + "," + f.getScale() + ")";
			} else {
				sql += FieldTypeManage.getDBFieldType("mysql", f.getTypeName()) + "("
						+ f.getSize() + ")";
			}

		} else {
			sql += FieldTypeManage.getDBFieldType("mysql", f.getTypeName());
		}
		if (f.getNullable() == 0) {
			sql += " not null";
		}
		if (StringUtil.isNotBlank(f.getRemark())) {
			sql += " comment '" + escapeSqlLiteral(f.getRemark()) + "'";
		}

		return sql;
	}
	
	@Override
	public Map<String, TableIndex> getIndex(String tableName) {
		DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
		JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();

		return getIndex(tableName, dbInfo, jdbcTemplate);
	}
	
	@Override
	public String getModiryColumnIsNull(String tableName, Field field) {
		// MODIFY redefines the whole column, so the type and size are repeated along with the
		// nullability.
		return "ALTER TABLE " + tableName + " MODIFY " + field.getColumnName()
				+ " "
				+ FieldTypeManage.getDBFieldType("mysql", field.getTypeName())
				+ getNumber(field.getSize(), field.getScale(), field.getTypeName())
				+ (field.getNullable() == 0 ? " NOT NULL" : " NULL") + ";";
	}
	
	/**
	 * Being static, this hides the base method. Calls in this class bind here, while inherited
	 * methods still call the base copy, which has the same body.
	 */
	public static String getNumber(long size, int digits,String type){
		if("BLOB".equals(type)||"CLOB".equals(type)){
			return "";
		}
		if (size > 0) {
			return "(" + size + (digits > 0 ? "," + digits : "") + ")";
		}
		return "";
	}
	
	@Override
	public Map<String, TableIndex> getIndex(String tableName,
			DatabaseInfo dbInfo, JdbcTemplate jdbcTemplate) {
		String schema = dbInfo.getSchema();
		DBType dbType = dbInfo.getDbType();
		// The schema is passed as given, unlike in the DB2 version.
		String indexSql = JdbcUtil.getIndexSql(dbType, schema,tableName);
		List<Map<String, Object>> indexList = jdbcTemplate
				.queryForList(indexSql);
		Map<String, TableIndex> indexMap = new HashMap<String, TableIndex>();
		for (Map<String, Object> m : indexList) {

			String indexName = (String) m.get("Key_name");// Index数据库名称
			if ("PRIMARY".equals(m.get("Key_name"))) {// 跳过主键
				continue;
			}	

			TableIndex i = new TableIndex();
			Map<Integer, String> map = new HashMap<Integer, String>();
			// Each row holds one column, and Seq_in_index becomes its map key.
			map.put(Integer.parseInt(m.get("Seq_in_index").toString()), m.get(
					"Column_name").toString());
			i.setColumnMap(map);// Index字段

			// Non_unique is compared with the strings 0 and 1; any other value leaves the flag
			// unset.
			if ("0".equals(m.get("Non_unique"))) {
				i.setUnique(true);
			} else if ("1".equals(m.get("Non_unique"))) {
				i.setUnique(false);
			}
			
			// Later rows of an index add their columns to the first entry, which keeps its own
			// unique flag. Example: rows (IX,1,A) and (IX,2,B) give IX with {1:A, 2:B}.
			if(indexMap.containsKey(indexName)){
				indexMap.get(indexName).getColumnMap().putAll(map);
			}else{
				indexMap.put(indexName, i);
			}

		}

		return indexMap;
	}
}
