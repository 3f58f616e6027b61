/*
 * Runs the mysql DDL of both builders against the test MariaDB. check builds a keyed two-column
 * table, adds a text column, inserts and reads back a row, comments a date column, then creates a
 * keyless copy of the table and adds its key afterwards. Each test passes its own table name, so
 * the two builders never touch each other's tables.
 */
package jes.dna.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import jes.WebTestBase;
import jes.dna.db.manage.DataBaseSql;
import jes.dna.model.Field;
import jes.dna.model.Key;
import jes.dna.model.Table;
import jes.pub.runtime.DBType;

/**
 * The mysql DDL of both builders runs on the MariaDB: a table is created with its key, a column
 * added and commented, and a key added to a table created without one.
 */
class MysqlDdlTest extends WebTestBase {

	private static Field field(String name, String type, int size, int scale, int nullable) {
		Field f = new Field();
		f.setColumnName(name);
		f.setTypeName(type);
		f.setSize(size);
		f.setScale(scale);
		f.setNullable(nullable);
		return f;
	}

	/**
	 * Blank pieces, such as the text after a trailing semicolon, are skipped.
	 */
	private void run(String sql) {
		for (String s : sql.split(";")) {
			if (!s.isBlank()) {
				jdbc.execute(s);
			}
		}
	}

	private void check(DataBaseSql builder, String name) {
		// Dropping both tables first lets the test rerun on a database left over from an earlier
		// run.
		jdbc.execute("DROP TABLE IF EXISTS " + name);
		jdbc.execute("DROP TABLE IF EXISTS " + name + "_nokey");
		Key key = new Key();
		key.setName("PK_" + name);
		key.setFields("ID");
		Table table = new Table();
		table.setName(name.toUpperCase());
		table.setFields(Arrays.asList(field("ID", "VARCHAR", 20, 0, 0), field("AMOUNT", "NUMBER", 12, 2, 1)));
		table.setKey(key);
		run(builder.getCreatTableSql(table));
		run(builder.getAddFieldSql(name, field("NOTE", "CLOB", 0, 0, 1)));
		jdbc.update("INSERT INTO " + name + " (ID, AMOUNT, NOTE) VALUES ('a', 1.25, 'n')");
		// AMOUNT is declared NUMBER with size 12 and scale 2, so 1.25 must come back unrounded.
		assertEquals(1.25, jdbc.queryForObject("SELECT AMOUNT FROM " + name, Double.class));
		assertEquals("ID", jdbc.queryForObject("SELECT COLUMN_NAME FROM information_schema.KEY_COLUMN_USAGE"
				+ " WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? AND CONSTRAINT_NAME = 'PRIMARY'", String.class, name));
		// a comment on a column whose type has no size restates that type
		jdbc.execute("ALTER TABLE " + name + " ADD DAY DATE");
		Field day = field("DAY", "DATE", 0, 0, 1);
		day.setRemark("day");
		run(builder.updateColumnComment(day, name));
		assertEquals("day", jdbc.queryForObject("SELECT COLUMN_COMMENT FROM information_schema.COLUMNS"
				+ " WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? AND COLUMN_NAME = 'DAY'", String.class, name));

		// The same Table is reused with its key removed, so getCreatTableSql must emit no primary
		// key and getAddKeySql adds it; the count of 1 is the single ID column of that key.
		table.setName(name + "_nokey");
		table.setKey(null);
		run(builder.getCreatTableSql(table));
		run(builder.getAddKeySql(name + "_nokey", key));
		assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM information_schema.KEY_COLUMN_USAGE WHERE TABLE_SCHEMA"
				+ " = DATABASE() AND TABLE_NAME = ? AND CONSTRAINT_NAME = 'PRIMARY'", Integer.class, name + "_nokey"));
	}

	@Test
	void manageBuilder() {
		check(jes.dna.db.manage.DataBaseSqlManage.getGeneralDataBaseSql("mysql"), "ddl_manage");
	}

	@Test
	void superviseBuilder() {
		check(jes.dna.db.supervise.DataBaseSqlManage.getRDataBase(DBType.mysql), "ddl_supervise");
	}
}
