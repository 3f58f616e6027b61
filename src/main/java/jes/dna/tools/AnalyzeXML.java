/*
 * Reads a dom4j schema export made of table, field, key, index, view and exportInfo elements and
 * turns it into Table, Field, Key and TableIndex models. Those models, or plain table and column
 * names, are passed to the GeneralSqlscript held in gss, which builds the CREATE, ALTER and DROP
 * SQL or SQLInfoMessage results. toXMl walks a Difference between two schemas and appends each
 * generated statement to a caller's XML element, tagged by kind. generalXmlFile then writes such a
 * document to a temporary file and streams it to an HTTP response as an attachment. The shared
 * state is the gss instance, created once per AnalyzeXML.
 */
package jes.dna.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.dna.db.manage.FieldTypeManage;
import jes.dna.db.manage.GeneralDataBaseSql;
import jes.dna.model.Difference;
import jes.dna.model.DifferenceOfField;
import jes.dna.model.DifferenceOfTable;
import jes.dna.model.Field;
import jes.dna.model.Key;
import jes.dna.model.Table;
import jes.ioc.entity.dna.SQLInfoMessage;
import jes.ioc.entity.dna.TableIndex;
import jes.utils.FileUtil;
import jes.utils.IOUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class AnalyzeXML {
	private static final Logger logger = Logger.getLogger(AnalyzeXML.class);

	/**
	 * Generator used by every general* delegate; toXMl builds its own instance instead.
	 */
	GeneralSqlscript gss = new GeneralSqlscript();

	public AnalyzeXML() {
	}

	/**
	 * <p>
	 * 解析XMl文件表
	 * </p>
	 * 
	 * @param document
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<Table> getXMLTable(Document document) {
		// Builds one Table per top-level table element, in document order; a document with no
		// table elements yields an empty list.
		Element root = document.getRootElement();
		Table t = null;
		List<Table> tables = new ArrayList<Table>();
		for (Iterator iterator = root.elementIterator("table"); iterator
				.hasNext();) {
			Element table = (Element) iterator.next();
			t = new Table();
			t.setName(table.attributeValue("name"));
			t.setFields(this.getXMLField(table));
			t.setKey(this.getXMLKey(table));
			t.setIndex(getXMLIndex(table));
			tables.add(t);
		}
		return tables;
	}

	/**
	 * 获取XML数据库类型
	 * 
	 * @param document
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public String getXMlDBtype(Document document) {
		// Each databaseName under each exportInfo overwrites the previous one, so the last one
		// found wins. With no such element the result is "", and a null document gives null.
		if (document != null) {
			Element root = document.getRootElement();
			Element exportInfo = null;
			String databastType = "";
			for (Iterator iterator = root.elementIterator("exportInfo"); iterator
					.hasNext();) {
				exportInfo = (Element) iterator.next();
				for (Iterator it = exportInfo.elementIterator("databaseName"); it
						.hasNext();) {
					Element ele = (Element) it.next();
					databastType = ele.getText();
				}
			}
			return databastType;
		} else {
			return null;
		}
	}

	/**
	 * <p>
	 * 解析XMl文件的单个对应表
	 * </p>
	 * 
	 * @param document
	 * @param tableName
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Table getSingleXMLTable(Document document, String tableName) {
		// tableName is compared with the lowercased name attribute, so only a lowercase argument
		// can match, e.g. "user" matches name="USER" but "USER" does not. With no match, the
		// returned Table is empty rather than null; with several matches, the last one wins.
		Element root = document.getRootElement();
		Table t = new Table();
		for (Iterator iterator = root.elementIterator("table"); iterator
				.hasNext();) {
			Element table = (Element) iterator.next();
			if (table.attributeValue("name").toLowerCase().equals(tableName)) {
				t.setName(table.attributeValue("name"));
				t.setFields(this.getXMLField(table));
				t.setKey(this.getXMLKey(table));
				t.setIndex(getXMLIndex(table));
			}
		}
		return t;
	}

	/**
	 * <p>
	 * 获取XML文件索引
	 * </p>
	 * 
	 * @param table
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private Map<String, TableIndex> getXMLIndex(Element table) {
		// Each index element holds one column of an index. Elements sharing a name are merged into
		// one TableIndex keyed by ordinal_position, e.g. two ix_a elements at positions 1 and 2
		// give {1=a, 2=b}. unique and ascOrDesc are taken from the first element of that name
		// only.
		Element e = null;
		Map<String, TableIndex> indexMap = new HashMap<String, TableIndex>();
		for (Iterator it = table.elementIterator("index"); it.hasNext();) {
			e = (Element) it.next();
			String indexName = e.attributeValue("name");
			TableIndex i = new TableIndex();

			Map<Integer, String> m = new HashMap<Integer, String>();
			// ordinal_position must be an integer, or parseInt throws NumberFormatException; a
			// missing unique attribute makes the equals call throw NullPointerException.
			m.put(Integer.parseInt(e.attributeValue("ordinal_position")), e
					.attributeValue("column"));

			i.setColumnMap(m);
			i.setUnique(e.attributeValue("unique").equals("true"));
			i.setAscOrDesc(e.attributeValue("ascOrDesc"));
			if (indexMap.containsKey(indexName)) {
				indexMap.get(indexName).getColumnMap().putAll(m);
			} else {
				indexMap.put(indexName, i);
			}
		}
		return indexMap;

	}

	/**
	 * <p>
	 * 获取XML文件列信息
	 * </p>
	 * 
	 * @param table
	 * @param xmlDBtype
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List<Field> getXMLField(Element table, String xmlDBtype) {
		// Like the public getXMLField, but size is optional and the type name is translated for
		// the given database type through FieldTypeManage.
		Element field = null;
		List<Field> fields = new ArrayList<Field>();
		for (Iterator it = table.elementIterator("field"); it.hasNext();) {
			field = (Element) it.next();
			Field f = new Field();
			f.setColumnName(field.attributeValue("name"));
			if (field.attributeValue("size") != null) {
				f
						.setSize(Integer.parseInt(field
								.attributeValue("size")));
			}

			if (field.attributeValue("nullable") != null) {
				f.setNullable(Integer.parseInt(field
						.attributeValue("nullable")));
			}

			if (field.attributeValue("decimalDigits") != null) {
				f.setScale(Integer.parseInt(field
						.attributeValue("decimalDigits")));
			}

			f
					.setTypeName(FieldTypeManage.getDBFieldType(xmlDBtype, field
							.attributeValue("type")));
			fields.add(f);
		}
		return fields;
	}

	/**
	 * <p>
	 * 获取XML文件列信息
	 * </p>
	 * 
	 * @param table
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<Field> getXMLField(Element table) {
		// Reads fields without any type translation, keeping the type attribute as written. Unlike
		// the overload, size is required here, because parseInt(null) throws
		// NumberFormatException.
		Element field = null;
		List<Field> fields = new ArrayList<Field>();
		for (Iterator it = table.elementIterator("field"); it.hasNext();) {
			field = (Element) it.next();
			Field f = new Field();
			f.setColumnName(field.attributeValue("name"));
			if (field.attributeValue("nullable") != null) {
				f.setNullable(Integer.parseInt(field
						.attributeValue("nullable")));
			}

			// A decimalDigits of "0" or a missing one leaves scale unset, so a column such as
			// NUMBER(10,0) is read with size 10 only. Size is set in both branches.
			if (null != field.attributeValue("decimalDigits")
					&& !"0".equals(field.attributeValue("decimalDigits"))) {
				f.setScale(Integer.parseInt(field
						.attributeValue("decimalDigits")));
				f.setSize(Integer.parseInt(field.attributeValue("size")));
			} else {
				f.setSize(Integer.parseInt(field.attributeValue("size")));
			}

			f.setTypeName(field.attributeValue("type"));
			fields.add(f);
		}
		return fields;
	}

	/**
	 * <p>
	 * 获取XMl单个列信息
	 * </p>
	 * 
	 * @param table
	 * @param name
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Field getSingleXMLField(Element table, String name) {
		// Returns a new Field that stays empty when no field element has this exact,
		// case-sensitive name. If several match, the last one's values win.
		Element field = null;
		Field f = new Field();
		for (Iterator it = table.elementIterator("field"); it.hasNext();) {
			field = (Element) it.next();
			if (field.attributeValue("name").equals(name)) {
				f.setColumnName(field.attributeValue("name"));
				if (field.attributeValue("size") != null) {
					f.setSize(Integer.parseInt(field.attributeValue("size")));
				}
				if (field.attributeValue("nullable") != null) {
					f.setNullable(Integer.parseInt(field
							.attributeValue("nullable")));
				}
				if (field.attributeValue("decimalDigits") != null) {
					f
							.setScale(Integer.parseInt(field
									.attributeValue("decimalDigits")));
				}
				f.setTypeName(field.attributeValue("type"));
			}
		}
		return f;
	}

	/**
	 * <p>
	 * 获取单个列信息
	 * </p>
	 * 
	 * @param t
	 * @param name
	 * @return
	 */
	public Field getSingleXMLField(Table t, String name) {
		// Unlike the Element overload, this returns null when no column matches, and it stops at
		// the first match.
		Field f = null;
		List<Field> fields = t.getFields();
		for (Field field : fields) {
			if (field.getColumnName().equals(name)) {
				return field;
			}
		}
		return f;
	}

	/**
	 * <p>
	 * 获取XML键
	 * </p>
	 * 
	 * @param table
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Key getXMLKey(Element table) {
		// Without a key element the result is an empty Key, never null; with several, the last
		// parsed one is kept.
		Key k = new Key();
		for (Iterator it = table.elementIterator("key"); it.hasNext();) {
			Element key = (Element) it.next();
			k = GeneralDataBaseSql.getEntityKey(key.getText());
		}
		return k;
	}

	/**
	 * <p>
	 * 批量生成多个表
	 * </p>
	 * 
	 * @param tableName
	 * @param document
	 * @param root
	 * @return
	 */
	public SQLInfoMessage generalMoreTableSQLScript(String tableName,
			Document document, Element root) {
		// Looks the table up in a fresh AnalyzeXML, so tableName must be lowercase to match (see
		// getSingleXMLTable); an unmatched name passes an empty Table to createTable.
		AnalyzeXML analyzeXml = new AnalyzeXML();
		Table t = analyzeXml.getSingleXMLTable(document, tableName);
		return gss.createTable(t);
	}

	public String generalMoreTableSQL(String tableName, Document document,
			Element root) {
		// Same lookup as generalMoreTableSQLScript, but returns the CREATE TABLE text instead of a
		// result message.
		AnalyzeXML analyzeXml = new AnalyzeXML();
		Table t = analyzeXml.getSingleXMLTable(document, tableName);
		return gss.createTableSql(t);
	}

	/**
	 * <p>
	 * 批量生成多个列
	 * </p>
	 * 
	 * @param tableName
	 * @param columnName
	 * @param typeInfo
	 * @param nullable
	 * @param document
	 * @param root
	 * @return
	 */
	public SQLInfoMessage generalMoreFieldSQLScript(String tableName,
			String columnName, String typeInfo, String nullable,
			Document document, Element root) {
		// f is null when the table has no column named columnName, and it is passed on to
		// addCoulmn as is.
		AnalyzeXML analyzeXml = new AnalyzeXML();
		Table t = analyzeXml.getSingleXMLTable(document, tableName);
		Field f = analyzeXml.getSingleXMLField(t, columnName);
		return gss.addCoulmn(tableName, f);
	}

	public String generalMoreFieldSQL(String tableName, String columnName,
			String typeInfo, String nullable, Document document, Element root) {
		// Same table and column lookup as generalMoreFieldSQLScript, returning SQL text from
		// addCoulmnSql.
		AnalyzeXML analyzeXml = new AnalyzeXML();
		Table t = analyzeXml.getSingleXMLTable(document, tableName);
		Field f = analyzeXml.getSingleXMLField(t, columnName);
		return gss.addCoulmnSql(tableName, f);
	}

	/**
	 * <p>
	 * 批量修改列
	 * </p>
	 * 
	 * @param tableName
	 * @param columnName
	 * @param typeDB
	 * @param nullableDB
	 * @param typeInfo
	 * @param nullable
	 * @param root
	 * @return
	 */
	public SQLInfoMessage generalModityFieldSQLScript(String tableName,
			String columnName, String typeDB, String nullableDB,
			String typeInfo, String nullable, Element root) {
		// The old (DB) and new type and nullability strings go straight to the generator; no XML
		// is read here.
		return gss.modityCoulmn(tableName, columnName, typeDB, nullableDB,
				typeInfo, nullable);
	}

	public String generalModityFieldSQL(String tableName, String columnName,
			String typeInfoDB, String nullableDB, String typeInfo,
			String nullable) {
		// String form of generalModityFieldSQLScript, with the same six arguments passed in order.
		return gss.modityCoulmnSql(tableName, columnName, typeInfoDB,
				nullableDB, typeInfo, nullable);
	}

	/**
	 * <p>
	 * 批量修改键
	 * </p>
	 * 
	 * @return
	 */
	public SQLInfoMessage generalModityKeySQLScript(String tableName,
			String key, String keyDB) {
		// The key strings are passed raw here, while generalModityKeySQL parses them with
		// getEntityKey first.
		return gss.modityKey(tableName, key, keyDB);
	}

	public String generalModityKeySQL(String tableName, String key, String keyDB) {
		// Both key strings are parsed with GeneralDataBaseSql.getEntityKey before the generator
		// sees them.
		return gss.modityKeySql(tableName,
				GeneralDataBaseSql.getEntityKey(key), GeneralDataBaseSql
						.getEntityKey(keyDB));
	}

	/**
	 * 批量删除键
	 * 
	 * @param tableName
	 * @param key
	 * @return
	 */
	public String generalDelKeySQL(String tableName, String key) {
		// The key string is parsed into a Key before the DROP statement is built.
		return gss.getDropKeySql(tableName, GeneralDataBaseSql.getEntityKey(key));
	}

	/**
	 * 批量删除表
	 * 
	 * @param tableName
	 * @return
	 */
	public String generalDelTableSQL(String tableName) {
		return gss.deleteTable(tableName);
	}

	/**
	 * 批量删除表列
	 * 
	 * @param tableName
	 * @param columnName
	 * @return
	 */
	public String generalDelFieldSQL(String tableName, String columnName) {
		return gss.deleteField(tableName, columnName);
	}

	/**
	 * 
	 * 把SQL写入到XML中
	 */

	public void sqlScriptToXMl(String type, String sql, Element rootWirte) {
		// Appends one child element named by type (for example ADDTABLE or DROPKEY), with the SQL
		// as its text.
		Element element = rootWirte.addElement(type);
		element.addText(sql);
	}

	public void sqlScriptToXMl(String name, List<String> data, Element rootWirte) {
		// Writes one table element holding an INSERT child per statement; CDATA keeps characters
		// such as < and & in the data as they are.
		Element element = rootWirte.addElement("table");
		element.addAttribute("name", name);
		for (String singledata : data) {
			Element subElement = element.addElement("INSERT");
			subElement.addCDATA(singledata);
		}
	}

	/**
	 * <p>
	 * 转成XML
	 * </p>
	 * 
	 * @param document
	 * @param xmlName
	 * @return
	 */
	public String generalXmlFile(Document document, String xmlName,
			HttpServletResponse response) {

		File downLoadXmlFolder = null;
		SQLInfoMessage result = new SQLInfoMessage();
		File downLoadXml = null;
		// The file goes to FileUtil.TEMP_PATH_NAME/xml/<xmlName>.xml, and mkdirs creates the
		// folder if needed.
		String downLoadTSPath = FileUtil.TEMP_PATH_NAME + File.separator
				+ "xml";
		downLoadXmlFolder = new File(downLoadTSPath);
		downLoadXmlFolder.mkdirs();
		try {
			downLoadXml = new File(downLoadTSPath + File.separator + xmlName
					+ ".xml");
			OutputFormat xmlFormat = new OutputFormat();
			xmlFormat.setNewlines(true);// 换行
			xmlFormat.setIndent(true);// 使用缩进
			xmlFormat.setIndent("    ");// 使用四个空格进行缩进, 可以兼容文本编辑器
			xmlFormat.setEncoding("UTF-8");

			// 将document写入到输出流
			FileOutputStream fo = new FileOutputStream(downLoadXml);
			XMLWriter xmlWriter = new XMLWriter(fo, xmlFormat);
			// Writes UTF-8 with newlines and four-space indentation. The writer is closed before
			// the stream so its buffered output reaches the file.
			xmlWriter.write(document);
			xmlWriter.close();
			fo.close();

			result.setSuccess(true);
		} catch (IOException e) {
			// Any IOException while writing ends in "error", and no response header is set.
			logger.warn("exportToXml(HttpServletResponse) 没有找到文件", e);
			result.setSuccess(false);
		}
		if (result.isSuccess()) {
			// 设定输出文件头, 以附件形式返回XML文件
			response.addHeader("Content-Disposition", "attachment;filename="
					+ xmlName + ".xml");

			FileInputStream downLoadTSIn = null;
			try {
				downLoadTSIn = new FileInputStream(downLoadXml);
				// Errors while copying to the response are not reported, and "success" is still
				// returned.
				IOUtil.copy(downLoadTSIn, response.getOutputStream());
				response.flushBuffer();

			} catch (Exception e) {
			} finally {
				if (downLoadTSIn != null) {
					try {
						downLoadTSIn.close();
						// The whole temporary xml folder is removed only after the input stream is
						// closed, and only when that stream was opened.
						if (!StringUtil.isEmpty(downLoadXmlFolder)
								&& downLoadXmlFolder.exists()) {
							FileUtil.deleteDirectory(downLoadXmlFolder);
						}

					} catch (IOException e) {
						logger.error("generalXmlFile(Document, String, HttpServletResponse)",
										e);
					}
				}
			}
			return "success";
		} else {
			return "error";
		}
	}

	/**
	 * <p>
	 * 生成XMl
	 * </p>
	 * 
	 * @param rootWirte
	 * @param difference
	 */
	public List<SQLInfoMessage> toXMl(Element rootWirte, Difference difference) {
		// New tables are emitted first as ADDTABLE. Then, per changed table, come key changes,
		// added columns (ADDFIELD), changed columns (MODITYFIELD) and extra indexes
		// (SYSMOREINDEX). Side 2 is the schema being added from; side 1 is the one being compared
		// against.
		List<SQLInfoMessage> resultMsgs = new ArrayList<SQLInfoMessage>();
		List<Table> tables = difference.getMoreTables2();
		GeneralSqlscript generalSqlscript = new GeneralSqlscript();
		List<DifferenceOfTable> differenceOfTables = difference
				.getDifferenceOfTable();
		for (Table table : tables) {
			sqlScriptToXMl("ADDTABLE", generalSqlscript
					.createTableSql(table), rootWirte);
		}
		for (DifferenceOfTable dfTable : differenceOfTables) {
			String tableName = dfTable.getTable2().getName();
			List<Field> fields = dfTable.getMoreFieldsOfTable2();
			List<DifferenceOfField> dfFields = dfTable.getDifferenceOfFields();
			Map<String, TableIndex> indexdiff = dfTable.getIndexdiff();

			Key key = dfTable.getKey2();
			Key key1 = dfTable.getKey1();
			// key2 present and key1 absent or different gives MORDITYKEY. key2 absent and key1
			// present gives DROPKEY for key1. Both null emits nothing.
			if (null != key) {
				if (null == key1 || !key.equals(key1)) {
					sqlScriptToXMl("MORDITYKEY", generalSqlscript.modityKeySql(
							tableName, key, key1), rootWirte);
				}
			} else if (null != key1) {
				sqlScriptToXMl("DROPKEY", generalSqlscript.getDropKeySql(
						tableName, key1), rootWirte);
			}

			for (Field field : fields) {
				sqlScriptToXMl("ADDFIELD", generalSqlscript.addCoulmnSql(
						tableName, field), rootWirte);
			}

			for (DifferenceOfField dfField : dfFields) {
				Field field2 = dfField.getField2();
				Field field1 = dfField.getField1();
				// field1 is the existing definition and field2 the target; both go to the
				// generator in that order.
				String sql = generalSqlscript.modityCoulmnSql(tableName, field1,
						field2);
				sqlScriptToXMl("MODITYFIELD", sql, rootWirte);
			}

			if (indexdiff != null) {
				for (Map.Entry<String, TableIndex> e : indexdiff.entrySet()) {
					String indexName = e.getKey();
					boolean unique = e.getValue().isUnique();
					String sql = "CREATE ";
					if (unique) {
						sql += "UNIQUE ";
					}
					// For example, a unique index ix on t with columns {1=a, 2=b} gives "CREATE
					// UNIQUE  INDEX ix ON t(a,b)". The substring drops the trailing comma before
					// ")" is added. Columns follow the map's iteration order.
					sql += " INDEX " + indexName + " ON "
							+ dfTable.getTable2().getName() + "(";
					Map<Integer, String> map = e.getValue().getColumnMap();
					Map.Entry<Integer, String> c = null;
					for (Iterator<Map.Entry<Integer, String>> it = map.entrySet()
							.iterator(); it.hasNext();) {
						c = it.next();
						sql += c.getValue() + ",";
					}
					sqlScriptToXMl("SYSMOREINDEX", sql.substring(0, sql
							.length() - 1)
							+ ")", rootWirte);

				}

			}
		}
		return resultMsgs;
	}

	/**
	 * <p>
	 * 从XML中获取视图
	 * </p>
	 * 
	 * @param document
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<String> getXMlView(Document document) {
		// Collects only view names, in document order. A view element without a name attribute
		// throws NullPointerException.
		List<String> viewName = new ArrayList<String>();// 新库中所有view名称
		Element root = document.getRootElement();
		for (Iterator iterator = root.elementIterator("view"); iterator
				.hasNext();) {
			Element view = (Element) iterator.next();
			viewName.add(view.attributeValue("name").toString());
		}
		return viewName;
	}

	public String generalCreateIndexSQL(String tableName, String indexName,
			String diffIndex) {
		// diffIndex is passed to the generator unchanged; its format is set by
		// GeneralSqlscript.createIndex.
		return gss.createIndex(tableName, indexName, diffIndex);
	}

	public SQLInfoMessage generalCreateIndexSQLScript(String tableName,
			String indexName, String diffIndex) {
		// Same arguments as generalCreateIndexSQL, returning a SQLInfoMessage instead of SQL text.
		return gss
				.generalCreateIndexSQLScript(tableName, indexName, diffIndex);
	}

}
