/*
 * Builds the DB2 forms of the DDL from GeneralDataBaseSql and reads a table's indexes from query
 * rows. A blank primary-key name becomes PK_ plus the upper-cased table name. Column types come
 * from FieldTypeManage, using the dbType string the factory stores, and lengths come from
 * getNumber. The one-argument getIndex takes connection details from JdbcSupportDAO and passes
 * them to the three-argument form, which runs the query and maps the rows.
 */
package jes.dna.db.manage;

import httl.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.dna.model.Field;
import jes.dna.model.Key;
import jes.ioc.entity.dna.TableIndex;
import jes.pub.runtime.DBType;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.DatabaseInfo;
import jes.utils.JdbcUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class DB2DataBaseSql extends GeneralDataBaseSql {

	@Autowired
	private JdbcSupportDAO	jdbcSupportDAO;

	@Override
	public String createTableWithKey(String tableName, Key key) {
		// Example: table orders, key fields ID and a blank key name give " CONSTRAINT PK_ORDERS
		// PRIMARY KEY (ID)", which getCreatTableSql appends after the last column's comma. Empty
		// key fields give an empty string.
		StringBuffer sql = new StringBuffer();
		if (key.getFields().length() >= 1) {
			if (StringUtils.isBlank(key.getName())) {
				sql.append(" CONSTRAINT PK_");
				sql.append(tableName.toUpperCase());
			} else {
				sql.append(" CONSTRAINT ").append(key.getName());
			}
			sql.append(" PRIMARY KEY (" + key.getFields() + ")");
		}
		return sql.toString();
	}

	@Override
	public String getModityFieldSql(String tableName, Field field) {
		StringBuffer sql = new StringBuffer();
		sql.append("ALTER TABLE ");
		sql.append(tableName);
		sql.append(" ALTER COLUMN ");
		sql.append(field.getColumnName());
		sql.append(" SET DATA TYPE ");
		sql.append(FieldTypeManage.getDBFieldType(getDbType(),
				field.getTypeName()));
		sql.append(getNumber(field.getSize(), field.getScale(),
				field.getTypeName()));
		sql.append(";");
		return sql.toString();
	}

	@Override
	public String getModiryColumnIsNull(String tableName, Field field) {
		StringBuffer sql = new StringBuffer();
		sql.append("ALTER TABLE ");
		sql.append(tableName);
		sql.append(" ALTER COLUMN ");
		sql.append(field.getColumnName());

		// Nullable 0 means required; any other value, not only 1, drops the constraint.
		if (field.getNullable() == 0) {
			sql.append(" SET NOT NULL;");
		} else {
			sql.append(" DROP NOT NULL;");
		}

		return sql.toString();
	}

	@Override
	public String getAddKeySql(String tableName, Key key) {
		StringBuffer sql = new StringBuffer();
		sql.append("ALTER TABLE ");
		sql.append(tableName);
		sql.append(" ADD ");
		if (StringUtils.isBlank(key.getName())) {
			sql.append(" CONSTRAINT PK_");
			sql.append(tableName.toUpperCase());
		} else {
			sql.append(" CONSTRAINT ").append(key.getName());
		}

		sql.append(" PRIMARY KEY(");
		sql.append(key.getFields());
		sql.append(");");
		return sql.toString();
	}

	@Override
	public String getAddFieldSql(String tableName, Field field) {
		// A null field returns null. A nullable column gets no nullability keyword here, where the
		// base version writes NULL.
		if (field != null) {
			return "ALTER TABLE "
					+ tableName
					+ " ADD COLUMN "
					+ field.getColumnName() + " "
					+ FieldTypeManage.getDBFieldType(getDbType(),
							field.getTypeName())
					+ getNumber(field.getSize(), field.getScale(),
							field.getTypeName()) + " "
					+ (field.getNullable() == 0 ? "NOT NULL" : "") + ";";

		}
		return null;
	}

	@Override
	public Map<String, TableIndex> getIndex(String tableName) {

		DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
		JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();

		return getIndex(tableName, dbInfo, jdbcTemplate);
	}

	@Override
	public Map<String, TableIndex> getIndex(String tableName,
			DatabaseInfo dbInfo, JdbcTemplate jdbcTemplate) {
		String schema = dbInfo.getSchema();
		DBType dbType = dbInfo.getDbType();
		// The schema is upper-cased before the query text is built, but the table name is passed
		// as given.
		String indexSql = JdbcUtil.getIndexSql(dbType, schema.toUpperCase(),
				tableName);
		List<Map<String, Object>> indexList = jdbcTemplate
				.queryForList(indexSql);
		Map<String, TableIndex> indexMap = new HashMap<String, TableIndex>();
		for (Map<String, Object> m : indexList) {

			String indexName = (String) m.get("INDNAME");// Index数据库名称
			if ("P".equals(m.get("UNIQUERULE"))) {// 跳过主键
				continue;
			}

			TableIndex i = new TableIndex();
			Map<Integer, String> map = new HashMap<Integer, String>();
			// Splitting "+A+B" on '+' gives ["", "A", "B"], so the loop starts at 1 and the map
			// becomes {1:A, 2:B}.
			String[] c = m.get("COLNAMES").toString().split("\\+");
			for (int j = 1; j < c.length; j++) {
				map.put(j, c[j]);
			}

			i.setColumnMap(map);// Index字段

			// Any rule other than U or D leaves the unique flag at TableIndex's default.
			if ("U".equals(m.get("UNIQUERULE"))) {
				i.setUnique(true);
			} else if ("D".equals(m.get("UNIQUERULE"))) {
				i.setUnique(false);
			}

			// Entries are keyed by index name, so a repeated name replaces the earlier entry.
			indexMap.put(indexName, i);
		}

		return indexMap;
	}


}
