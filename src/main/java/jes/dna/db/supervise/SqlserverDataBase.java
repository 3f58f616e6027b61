/*
 * SQL Server flavour of RDataBase: it overrides table creation, column changes, primary keys and
 * comments with SQL Server syntax, such as ALTER COLUMN, named constraints and
 * sp_addextendedproperty. Two parts query a live database: index lookup, through a TargetJdbcUtil
 * or a caller-given JdbcTemplate, and default changes, which look up the existing default
 * constraint through JdbcSupportDAO's template. Type mapping uses the stored dbType when creating
 * tables and a fixed DBType.sqlserver when altering columns.
 */
package jes.dna.db.supervise;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.dna.db.manage.FieldTypeManage;
import jes.dna.model.Field;
import jes.dna.model.Key;
import jes.dna.model.Table;
import jes.dna.tools.TargetJdbcUtil;
import jes.ioc.entity.dna.TableIndex;
import jes.pub.runtime.DBType;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.DatabaseInfo;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

import org.springframework.jdbc.core.JdbcTemplate;

public class SqlserverDataBase extends RDataBase{
	/**
	 * Created with each instance; it supplies the database type, schema and JdbcTemplate for the
	 * one-argument getIndex.
	 */
	TargetJdbcUtil targetJdbcUtil=new TargetJdbcUtil();
	@Override
	public String getCreatTableSql(Table table) {
		// Differs from the base version: the table name is lower-cased, nullable values other than
		// 0 write an explicit NULL, and no table comment or trailing semicolon is added.
		List<Field> fields = table.getFields();
		Key k = table.getKey();
		String tableName = table.getName();
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE "+tableName.toLowerCase()+" (");
		for(Field f:fields){
			// reserved words that must be quoted as column names
			List<String> keyWord = new ArrayList<String>();
			keyWord.add("DATE");
			keyWord.add("TIME");
			keyWord.add("RESULT");
			keyWord.add("MODE");

			if(keyWord.contains(f.getColumnName().toUpperCase())){
				sb.append(" \"" + f.getColumnName() + "\" ");
			}else{
				sb.append(" "+f.getColumnName()+" ");
			}
			sb.append(" "+FieldTypeManage.getDBFieldType(getDbType(),
					f.getTypeName()));
			sb.append(getNumber(f.getSize(),f.getScale(), f.getTypeName()));

			if(StringUtil.isNotBlank(f.getDataDefault()))
				if("null".equals(f.getDataDefault())||"NULL".equals(f.getDataDefault()))
					sb.append(" DEFAULT NULL");
				else
					sb.append(" DEFAULT '"+escapeLiteral(f.getDataDefault())+"'");

			sb.append(" " + (f.getNullable() == 0 ? "NOT NULL" : "NULL") + ",");
		}
		if(null==k)
			sb.replace(sb.length()-1,sb.length(), "");
		else
			sb.append(createTableWithKey(tableName, k));
		sb.append(")");
		return sb.toString();

	}

	@Override
	public String getCreatTableSql(Table table, DBType dBType) {
		// The dBType argument is ignored, so the stored dbType decides the column types.
		return getCreatTableSql(table);
	}

	@Override
	public String updateTableComment(String tableName, String tableComment) {
		// Stores the comment as the MS_Description extended property of the dbo table; the name is
		// lower-cased here, but not in updateColumnComment.
		return "EXECUTE sp_addextendedproperty   N'MS_Description',"
		+ "'"+escapeLiteral(tableComment)+"',"
		+"N'user',N'dbo',N'table',N'"+escapeLiteral(tableName.toLowerCase())+"',NULL,NULL";
	}

	@Override
	public String updateColumnComment(Field f,String tableName) {
		String sql="EXECUTE sp_addextendedproperty   N'MS_Description',"
			+ "'"+escapeLiteral(f.getRemark())+"',"
			+"N'user',N'dbo',N'table',N'"+escapeLiteral(tableName)+"'"
			+",N'column',N'"+escapeLiteral(f.getColumnName())+"'";
		return sql;
	}

	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public Map<String, TableIndex> getIndex(String tableName) {
		return getIndex(tableName, this.targetJdbcUtil.getDBType(), this.targetJdbcUtil.getSchema(),this.targetJdbcUtil.getTargetJdbcTemplate());
	}

	@Override
	public Map<String, TableIndex> getIndex(String tableName, DatabaseInfo dbInfo, JdbcTemplate jdbcTemplate) {
		return getIndex(tableName, dbInfo.getDbType(), dbInfo.getSchema(),jdbcTemplate);
	}

	@Override
	public String getModiryColumnIsNull(String tableName, Field field) {
		// ALTER COLUMN restates the full type and size along with the nullability, so a change of
		// nullability also rewrites the type.
		return "ALTER TABLE "+tableName+" ALTER COLUMN "+field.getColumnName()
				+" "
				+FieldTypeManage.getDBFieldType(DBType.sqlserver, field.getTypeName())
				+getNumber(field.getSize(), field.getScale(), field.getTypeName())
				+(field.getNullable() == 0 ? " NOT NULL" : " NULL")
				+";";
	}
	@Override
	public String getModityFieldSql(String tableName, Field field) {

		return "ALTER TABLE "+tableName+" ALTER COLUMN "+field.getColumnName()
				+" "
				+FieldTypeManage.getDBFieldType(DBType.sqlserver, field.getTypeName())
				+getNumber(field.getSize(), field.getScale(), field.getTypeName())
				+";";
	}

	@Override
	public String getModityFieldSql(String tableName, Field field, DBType dBType) {
		// The dBType argument is ignored; column changes always map types as sqlserver.
		return getModityFieldSql(tableName, field);
	}
	@Override
	public String getDropKeySql(String tableName, Key key) {
		// The primary key is dropped by its constraint name, so the key's name must be set.
		String sql = "ALTER TABLE " + tableName + " DROP CONSTRAINT "+key.getName()+";";
		return sql;
	}
	@Override
	public String getAddKeySql(String tableName, Key key) {
		StringBuffer sql = new StringBuffer();
		sql.append("ALTER TABLE ");
		sql.append(tableName);
		// A blank key name leaves the constraint for the server to name.
		if(StringUtil.isNotBlank(key.getName())){
			sql.append(" ADD CONSTRAINT ");
			sql.append(key.getName());
			sql.append("  PRIMARY KEY(");
		}else{
			sql.append(" ADD PRIMARY KEY(");
		}
		sql.append(key.getFields());
		sql.append(");");

		return sql.toString();
	}
	/**
	 * Same rules as RDataBase.getNumber; being static, calls from this class resolve to this copy.
	 */
	public static String getNumber(long size,int digits,String type){
		if("BLOB".equals(type)||"CLOB".equals(type))
			return "";
		if(size>0){
			return "("+size+(digits>0?","+digits:"")+")";
		}
		return "";

	}

	/**
	 * Each result row names one column of one index, and rows with the same INDNAME merge into one
	 * TableIndex. For example, rows (IX,1,A) and (IX,2,B) give IX with {1=A, 2=B}, and its unique
	 * flag comes from the first row.
	 */
	private Map<String,TableIndex> getIndex(String tableName, DBType dBType, String schema,JdbcTemplate jdbcTemplate) {
		String indexSql=JdbcUtil.getIndexSql(dBType, schema, tableName);
		List<Map<String,Object>> indexList=jdbcTemplate.queryForList(indexSql);
		Map<String,TableIndex> indexMap=new HashMap<String,TableIndex>();
		for(Map<String,Object> m:indexList){
			String indexName = (String)m.get("INDNAME");
			if("PRIMARY".equals(m.get("Key_name")))
				continue;
			TableIndex i=new TableIndex();
			Map<Integer,String> map=new HashMap<Integer,String>();
			map.put(Integer.parseInt(m.get("COLUMN_POSITION").toString()), m.get("COLUMN_NAME").toString());
			i.setColumnMap(map);
			// IS_UNIQUE is compared with Boolean true and false; any other value leaves the flag
			// as TableIndex sets it.
			if(m.get("IS_UNIQUE").equals(true)){
				i.setUnique(true);
			}else if(m.get("IS_UNIQUE").equals(false)){
				i.setUnique(false);
			}
			if(indexMap.containsKey(indexName))
				indexMap.get(indexName).getColumnMap().putAll(map);
			else
				indexMap.put(indexName, i);
		}

		return indexMap;
	}

	// an existing default constraint on the column is dropped before the new default is added
	@Override
	public String getModiryDataDefault(String tableName, Field field) {
		// Looks up the name of the column's default constraint (xtype 'D') in the system tables;
		// the table name and column are bound as parameters, and the table name is upper-cased for
		// object_id.
		String sql="select c.name from sysconstraints a inner join syscolumns b on a.id=b.id and a.colid=b.colid inner join sysobjects c on a.constid=c.id where a.id=object_id(?) and b.name=? and c.xtype='D'";
		List<Map<String,Object>> list=JdbcSupportDAO.getJdbcTemplate().queryForList(sql, tableName.toUpperCase(), field.getColumnName());
		if(list.size()==0)
			return "alter table "+tableName.toUpperCase()+" add default "+defaultLiteral(field.getDataDefault())+" for "+field.getColumnName()+";";
		// Only the first matching constraint name is used, and both statements are returned
		// together in one string.
		return "alter table "+tableName.toUpperCase()+" drop constraint "+list.get(0).get("name")+";alter table "+tableName.toUpperCase()+" add default "+defaultLiteral(field.getDataDefault())+" for "+field.getColumnName()+";";
	}

	private static String defaultLiteral(String value) {
		// "null" or "NULL" becomes a bare NULL; anything else is quoted and escaped, e.g. 0 gives
		// '0'.
		if("null".equals(value)||"NULL".equals(value))
			return "NULL";
		return "'"+escapeLiteral(value)+"'";
	}
}
