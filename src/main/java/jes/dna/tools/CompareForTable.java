/*
 * Compares a table from the data dictionary with the same table read from the target database and
 * records how they differ. compareWithTables walks the dictionary tables and, for each name found
 * in the target list, rebuilds the target table from ClassifyByTableName lookups by upper-cased
 * name. It then hands the pair to compare, which checks the primary key, each dictionary column
 * through compareWithField, and the indexes. A dictionary table absent from the target is recorded
 * whole. The walk stops once the running difference count from getSize reaches 100, and the result
 * is then marked for another pass. compareView separately counts dictionary views that are absent
 * from the target.
 */
package jes.dna.tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.dna.db.manage.FieldTypeManage;
import jes.dna.model.Difference;
import jes.dna.model.DifferenceOfField;
import jes.dna.model.DifferenceOfTable;
import jes.dna.model.Field;
import jes.dna.model.Key;
import jes.dna.model.Table;
import jes.ioc.entity.dna.TableIndex;
import jes.utils.MapUtil;

public class CompareForTable {
	/**
	 * 比较两个不同步的结构
	 * 
	 * @param sysTable
	 *            目标库 用于在该库中生成表
	 * @param xmlTable
	 *            数据字典
	 * @return 无差异时返回null
	 */
	public DifferenceOfTable compare(Table sysTable, Table xmlTable,
			String xmlDBType) {
		// The result is filled even when nothing differs, but it is handed back only if some check
		// below finds a difference.
		DifferenceOfTable d = new DifferenceOfTable();

		List<Field> xmlFields = xmlTable.getFields();
		List<Field> sysFields = sysTable.getFields();

		Map<String, TableIndex> xmlIndexs = xmlTable.getIndex();
		Map<String, TableIndex> sysIndexs = sysTable.getIndex();

		// 获取主键
		Key k1 = sysTable.getKey();
		Key k2 = xmlTable.getKey();

		d.setTable1(sysTable);
		d.setTable2(xmlTable);

		d.setKey1(k1);
		d.setKey2(k2);

		boolean parentFlag = false;
		// 检查主键
		if (null != k1) {
			if (!k1.equals(k2)) {
				parentFlag = true;
				d.setKeyEquals(false);
			}
		} else {
			if (null != k2) {
				parentFlag = true;
				d.setKeyEquals(false);
			}
		}

		// 对比字段
		for (Field xmlField : xmlFields) {
			String xmlFieldName = xmlField.getColumnName();
			boolean flag = true;
			DifferenceOfField df = null;
			// Column names match ignoring case, and the loop does not break, so if two target
			// columns differ only in case, the last one's comparison wins. Target columns missing
			// from the dictionary are never reported.
			for (Field sysField : sysFields) {
				if (xmlFieldName.toUpperCase().equals(
						sysField.getColumnName().toUpperCase())) {
					flag = false;
					df = this.compareWithField(sysField, xmlField, xmlDBType);
				}
			}
			if (flag) {
				parentFlag = true;
				d.addMoreFieldsOfTable2(xmlField);
			}
			if (null != df) {
				parentFlag = true;
				d.addDifferenceOfFields(df);
			}
		}
		/**
		 * 检查索引 找出目标库中不存在的xml索引
		 */
		Map<String, TableIndex> diffMap = new HashMap<String, TableIndex>();
		diffMap.putAll(xmlIndexs);
		for (Map.Entry<String, TableIndex> xml : xmlIndexs.entrySet()) {
			String xmlIndexName = xml.getKey();
			TableIndex xmlIndex = xml.getValue();
			Map<Integer, String> xmlColumnMap = xmlIndex.getColumnMap();
			for (Map.Entry<String, TableIndex> sys : sysIndexs.entrySet()) {
				TableIndex sysIndex = sys.getValue();
				if (xmlIndex.isUnique() == sysIndex.isUnique()) {// 相同类型索引进行比较
					boolean flag = false;
					Map<Integer, String> sysColumnMap = sysIndex.getColumnMap();
					flag = MapUtil.MapCompare(xmlColumnMap, sysColumnMap);
					if (!flag)
						continue;
					else {
						diffMap.remove(xmlIndexName);
						break;
					}
				}
			}
		}
		d.setIndexdiff(diffMap);
		// A null return means no difference, so callers must check for null before use.
		if (parentFlag || !diffMap.isEmpty()) {
			return d;
		}
		return null;
	}

	/**
	 * 对比数据字典的表与目标库，差异数达到100时停止
	 * 
	 * @param sysTable
	 *            目标库的表名
	 * @param xmlTable
	 *            数据字典的表
	 * @return
	 */
	public Difference compareWithTables(List<String> sysTable,
			List<Table> xmlTable, String xmlDBType) {
		Difference difference = new Difference();
		ClassifyByTableName tableNameClassify = new ClassifyByTableName();
		int limit = 0;

		for (Table xmlt : xmlTable) {
			DifferenceOfTable differenceOfTable = null;
			String xmlTableName = xmlt.getName();

			// 目标库内是否存在数据模型的表名
			if (sysTable.contains(xmlTableName.toUpperCase())
					|| sysTable.contains(xmlTableName.toLowerCase())) {
				Table t = new Table();
				t.setName(xmlTableName.toUpperCase());
				t.setFields(tableNameClassify.getColumnFeater(xmlTableName
						.toUpperCase()));
				t.setIndex(tableNameClassify.getIndex(xmlTableName
						.toUpperCase()));
				t.setKey(tableNameClassify.getColumnKey(xmlTableName
						.toUpperCase()));
				differenceOfTable = this.compare(t, xmlt, xmlDBType);
				if (differenceOfTable != null) {
					// Each table adds its getSize count. For example, a key mismatch plus two
					// missing columns adds 3.
					limit += this.getSize(differenceOfTable);
					difference.addDifferenceOfTable(differenceOfTable);
				}
			} else {
				// A table missing from the target counts as one difference.
				limit++;
				difference.addXmlMoreTable(xmlt);
			}

			// The check runs only after a whole table is added, so the total can pass 100. For
			// example, 98 followed by a table worth 5 stops at 103.
			if (limit >= 100) {
				difference.setNextCompare(true);
				return difference;
			}
		}

		return difference;
	}

	/**
	 * Returns null when nullability, type, size and scale all agree, and otherwise a
	 * DifferenceOfField whose failed aspects are set to false.
	 */
	public DifferenceOfField compareWithField(Field sysField, Field xmlField,
			String xmlDBType) {
		DifferenceOfField df = new DifferenceOfField();
		df.setField1(sysField);
		df.setField2(xmlField);
		boolean flag = false;
		if (xmlField.getNullable() != sysField.getNullable()) {
			flag = true;
			df.setNullable(false);
		}
		// The target's physical type name is normalized before the comparison. A target NVARCHAR
		// is accepted against a dictionary VARCHAR, but the reverse pairing is flagged.
		String dbTypeName = FieldTypeManage.getStandardFieldType(sysField
				.getTypeName());
		if (!dbTypeName.equals(xmlField.getTypeName())) {// 字段类型比较
			if (!("NVARCHAR".equals(dbTypeName) && "VARCHAR".equals(xmlField
					.getTypeName()))) {
				flag = true;
				df.setType(false);
			}

		}
		// BLOB and CLOB dictionary columns skip the size and scale checks entirely.
		if (xmlField.getTypeName().equals("BLOB")
				|| xmlField.getTypeName().equals("CLOB")) {

		} else {
			// Only a dictionary size larger than the target's is flagged, so a wider target column
			// is accepted.
			if (xmlField.getSize() > sysField.getSize()) {
				flag = true;
				df.setSize(false);
			}
			// A target scale of -1 disables the scale check. For example, a dictionary scale of 4
			// against a target scale of 2 is flagged, and against -1 it is not.
			if (sysField.getScale() > -1 && xmlField.getScale() > sysField.getScale()) {
				flag = true;
				df.setScale(false);
			}
		}

		if (flag) {
			return df;
		}

		return null;
	}

	/**
	 * 
	 * 说明： 目标库的视图集合 数据字典视图
	 * 
	 * @return 目标库中不存在的视图数
	 */
	public int compareView(List<Map<String, Object>> dbView, List<String> xmlViews) {

		// A null view list yields 0. Each map in dbView is read through its TABLE_NAME entry, and
		// names are compared ignoring case.
		int count = 0;
		if (xmlViews != null) {
			for (String name : xmlViews) {
				boolean flag = false;
				for (Map<String, Object> mp : dbView) {
					if (name.toUpperCase().equals(
							mp.get("TABLE_NAME").toString().toUpperCase())) {
						flag = true;

					}
				}
				if (!flag) {
					count += 1;
				}
			}
		}
		return count;
	}

	/**
	 * The score adds one for a key mismatch plus the number of missing columns, differing columns
	 * and unmatched dictionary indexes.
	 */
	public int getSize(DifferenceOfTable d) {
		int i = 0;
		if (!d.isKeyEquals()) {
			i += 1;
		}
		if (d.getMoreFieldsOfTable2() != null) {
			i += d.getMoreFieldsOfTable2().size();
		}
		if (d.getDifferenceOfFields() != null) {
			i += d.getDifferenceOfFields().size();
		}
		if (d.getIndexdiff() != null) {
			i += d.getIndexdiff().size();
		}
		return i;
	}
}
