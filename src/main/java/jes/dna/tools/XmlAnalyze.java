/*
 * Reads table, view and export definitions from a dom4j XML document into Table, Field, Key and
 * TableIndex models, and turns them into SQL through one shared GetSqlscript. getXMLTable and
 * getSingleXMLTable build each Table from its table element by calling getXMLField, getXMLKey and
 * getXMLIndex on that element. The generate methods first look up a table or column by name in the
 * document, or take plain strings, and then hand them to GetSqlscript. The results cover create,
 * add, modify, drop and index statements, returned as text or as an SQLInfoMessage. generalXmlFile
 * writes a main document and any blob documents into one UTF-8 file.
 */
package jes.dna.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jes.dna.db.supervise.RDataBase;
import jes.dna.model.Field;
import jes.dna.model.Key;
import jes.dna.model.Table;
import jes.ioc.entity.dna.SQLInfoMessage;
import jes.ioc.entity.dna.TableIndex;
import jes.pub.runtime.DBType;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class XmlAnalyze {
	private static final Logger logger = Logger.getLogger(XmlAnalyze.class);
	/**
	 * Shared SQL builder that every SQL-building method delegates to; the XmlAnalyze instances
	 * created inside those methods are used only for their parsing methods.
	 */
	GetSqlscript gss = new GetSqlscript();

	/**
	 * 通过xml文件来生成表对象
	 * 
	 * @param document
	 * @return
	 */
	public List<Table> getXMLTable(Document document) {
		Element root = document.getRootElement();
		List<Table> tables = new ArrayList<Table>();
		Element table;
		// Only direct table children of the root are read, in document order, and each becomes one
		// Table in the list; a root with none gives an empty list.
		for (Iterator iterator = root.elementIterator("table"); iterator
				.hasNext();) {
			table = (Element) iterator.next();
			Table t = new Table();
			t.setName(table.attributeValue("name"));
			t.setFields(getXMLField(table));
			t.setKey(getXMLKey(table));
			t.setIndex(getXMLIndex(table));
			t.setComment(table.attributeValue("comment"));
			tables.add(t);
		}
		return tables;
	}
	
	/**
	 * 通过XML获取库类型
	 * @param document
	 * @return
	 */
	public String getXMlDBtype(Document document){
		if (document!=null) {
			Element root = document.getRootElement();
			Element exportInfo;
			String databastType = "";
			// Each databaseName text overwrites the one before, so the result is the text of the
			// final databaseName under the final exportInfo; with none it stays the empty string,
			// and a null document gives null.
			for (Iterator iterator = root.elementIterator("exportInfo"); iterator
					.hasNext();) {
				exportInfo = (Element) iterator.next();
				Element ele;
				for ( Iterator it = exportInfo.elementIterator("databaseName"); it.hasNext();) {
					ele = (Element) it.next();
					databastType = ele.getText();
				}
			}
			return databastType;
		}
		return null;
		
	}

	/**
	 * 通过表名，xml文件来生成表对象
	 * 
	 * @param document
	 *            xml文档
	 * @param tableName
	 *            表名
	 * @return
	 */
	public Table getSingleXMLTable(Document document, String tableName) {
		Element root = document.getRootElement();
		Element table;
		Table t = new Table();
		for (Iterator iterator = root.elementIterator("table"); iterator
				.hasNext();) {
			table = (Element) iterator.next();
			// Names are compared ignoring case, so tableName "user_info" matches name="USER_INFO";
			// the first match is used and the loop stops.
			if (table.attributeValue("name").toLowerCase().equals(tableName.toLowerCase())) {
				t.setName(table.attributeValue("name"));
				t.setFields(getXMLField(table));
				t.setKey(getXMLKey(table));
				t.setIndex(getXMLIndex(table));
				t.setComment(table.attributeValue("comment"));
				break;
			}
		}
		// When no element matched, the caller gets the blank Table built before the loop, and the
		// error is logged because its fields are still null.
		if (t.getFields() == null) {
			logger.error("找不到表:" + tableName);
		}
		return t;
	}

	/**
	 * 找到并解析xml
	 * 
	 * @param table
	 * @return
	 */
	public Map<String, TableIndex> getXMLIndex(Element table) {
		Map<String, TableIndex> indexMap = new HashMap<String, TableIndex>();
		for (Iterator it = table.elementIterator("index"); it.hasNext();) {
			Element e = (Element) it.next();
			String indexName = e.attributeValue("name");
			TableIndex i = new TableIndex();
			Map<Integer, String> m = new HashMap<Integer, String>();
			// Keys are ordinal positions, so column order is carried by number rather than by
			// element order; a repeated position replaces the earlier column.
			m.put(Integer.parseInt(e.attributeValue("ordinal_position")), e.attributeValue("column"));
			i.setColumnMap(m);
			i.setUnique(e.attributeValue("unique").equals("true"));
			i.setAscOrDesc(e.attributeValue("ascOrDesc"));
			
			// Each index element carries one column, and later elements of the same index only add
			// columns, while unique and ascOrDesc stay as read from the first. E.g. two IX_A
			// elements with ordinal_position 1 column A and 2 column B give one TableIndex with
			// column map {1=A, 2=B}.
			if (indexMap.containsKey(indexName)) {
				indexMap.get(indexName).getColumnMap().putAll(m);
			} else {
				indexMap.put(indexName, i);
			}
		}
		return indexMap;
	}

	/**
	 * 找到并解析xml
	 * 
	 * @param table
	 * @return
	 */
	public List<Field> getXMLField(Element table) {
		List<Field> fields = new ArrayList<Field>();
		Field f;
		for (Iterator it = table.elementIterator("field"); it.hasNext();) {
			Element field = (Element) it.next();
			f = new Field();
			f.setColumnName(field.attributeValue("name"));
			// nullable is set only when the attribute is present, so an absent one leaves the
			// Field's own default.
			if (field.attributeValue("nullable") != null) {
				f.setNullable(Integer.parseInt(field.attributeValue("nullable")));
			}
			// Scale is set only for a nonzero decimalDigits: decimalDigits="2" size="10" gives
			// size 10 and scale 2, while "0" or no attribute sets size alone.
			if (field.attributeValue("decimalDigits") != null
					&& !"0".equals(field.attributeValue("decimalDigits"))) {
				f.setScale(Integer.parseInt(field.attributeValue("decimalDigits")));
				f.setSize(Integer.parseInt(field.attributeValue("size")));
			} else {
				f.setSize(Integer.parseInt(field.attributeValue("size")));
			}
			if (field.attributeValue("dataDefault") != null) {
				// All spaces are stripped, so a default written as "to_char( 1 )" is stored as
				// "to_char(1)".
				f.setDataDefault(field.attributeValue("dataDefault").replace(" ", ""));
			}
			if (field.attributeValue("comment") != null) {
				f.setRemark(field.attributeValue("comment"));
			}
			f.setTypeName(field.attributeValue("type"));
			
			fields.add(f);
		}
		return fields;
	}

	/**
	 * 解析xml，生成主键
	 * 
	 * @param table
	 * @return
	 */
	public Key getXMLKey(Element table) {
		Key k = new Key();
		// Each key element replaces the Key with one parsed from its text by
		// RDataBase.getEntityKey, so the last one wins; with none, the blank Key made above is
		// returned.
		for (Iterator it = table.elementIterator("key"); it.hasNext();) {
			Element key = (Element) it.next();
			k = RDataBase.getEntityKey(key.getText());
		}
		return k;
	}

	/**
	 * Returns the first field whose column name equals name exactly, case included, or null when
	 * none does.
	 */
	public Field getSingleXMLField(Table t, String name) {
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
	 * 按表名读文件并生成sql语句 完整的create table
	 * 
	 * @param tableName
	 *            表名
	 */
	public SQLInfoMessage generalMoreTableSQLScript(String tableName,
			Document document) {
		
		// The lookup runs on a fresh XmlAnalyze, but the SQL comes from this object's gss.
		XmlAnalyze analyzeXml = new XmlAnalyze();
		Table t = analyzeXml.getSingleXMLTable(document, tableName);
		SQLInfoMessage info = gss.createTable(t);
		return info;
	}
	
	public String generalMoreTableSQL(String tableName, Document document, Element root) {
			XmlAnalyze analyzeXml = new XmlAnalyze();
			Table t = analyzeXml.getSingleXMLTable(document, tableName);
			return gss.createTableSql(t);
	}
	
	/**
	 * Like the overload above, but also passes dBType and rDataBase on to createTableSql.
	 */
	public String generalMoreTableSQL(String tableName, Document document, Element root, DBType dBType, RDataBase rDataBase) {
		XmlAnalyze analyzeXml = new XmlAnalyze();
		Table t = analyzeXml.getSingleXMLTable(document, tableName);
		return gss.createTableSql(t, dBType, rDataBase);
}

	/**
	 * 按表名、字段名生成新增字段的sql语句
	 * 
	 * @param tableName
	 *            表名
	 */
	public SQLInfoMessage generalMoreFieldSQLScript(String tableName,
			String columnName, String typeInfo, String nullable,
			Document document, Element root) {
		XmlAnalyze analyzeXml = new XmlAnalyze();
		Table t = analyzeXml.getSingleXMLTable(document, tableName);
		// A column name without an exact match yields a null Field, which is passed on to
		// addCoulmn as it is.
		Field f = analyzeXml.getSingleXMLField(t, columnName);
		return gss.addCoulmn(tableName, f);

	}
	
	public String generalMoreFieldSQL(String tableName,
			String columnName, String typeInfo, String nullable,
			Document document, Element root) {
		XmlAnalyze analyzeXml = new XmlAnalyze();
		Table t = analyzeXml.getSingleXMLTable(document, tableName);
		Field f = analyzeXml.getSingleXMLField(t, columnName);
		return gss.addCoulmnSql(tableName, f);

	}
	
	public String generalMoreFieldSQL(String tableName,
			String columnName, String typeInfo, String nullable,
			Document document, Element root, DBType dBType, RDataBase rDataBase) {
		XmlAnalyze analyzeXml = new XmlAnalyze();
		Table t = analyzeXml.getSingleXMLTable(document, tableName);
		Field f = analyzeXml.getSingleXMLField(t, columnName);
		return gss.addCoulmnSql(tableName, f, dBType, rDataBase);

	}

	/**
	 * 生成修改字段的sql语句
	 * 
	 * @param tableName
	 *            表名
	 */
	public SQLInfoMessage generalModityFieldSQLScript(String tableName,
			String columnName, String typeDB, String nullableDB,
			String typeInfo, String nullable, String defaultSys,
			String defaultXml, String commentSys, String commentXml) {
		
		// Passes the ten strings straight to modityCoulmn in the same order; no document is read.
		return gss.modityCoulmn(tableName, columnName, typeDB, nullableDB,
				typeInfo, nullable, defaultSys, defaultXml, commentSys,
				commentXml);
	}
	
	public String generalModityFieldSQL(String tableName,
			String columnName, String typeInfoDB, String nullableDB,
			String typeInfo, String nullable, String defaultSys,
			String defaultXml, String commentSys, String commentXml) {
		
		return gss.modityCoulmnSql(tableName, columnName, typeInfoDB, nullableDB,
				typeInfo, nullable, defaultSys, defaultXml, commentSys,
				commentXml);
	}
	
	public String generalModityFieldSQL(String tableName,
			String columnName, String typeInfoDB, String nullableDB,
			String typeInfo, String nullable, DBType dBType, RDataBase rDataBase) {
		
		return gss.modityCoulmnSql(tableName, columnName, typeInfoDB, nullableDB,
				typeInfo, nullable, dBType, rDataBase);
	}

	/**
	 * 生成修改主键的sql语句
	 * 
	 * @param tableName
	 *            表名
	 */
	public SQLInfoMessage generalModityKeySQLScript(String tableName,
			String key, String keyDB) {
		return gss.modityKey(tableName, key, keyDB);
	}
	
	public String generalModityKeySQL(String tableName,
			String key, String keyDB) {
		// Both key strings are turned into Key objects by RDataBase.getEntityKey before
		// modityKeySql gets them, while generalModityKeySQLScript passes the raw strings.
		return gss.modityKeySql(tableName, RDataBase.getEntityKey(key), RDataBase.getEntityKey(keyDB));
	}
	
	public String generalDelKeySQL(String tableName,
			String key) {
		return gss.getDropKeySql(tableName, RDataBase.getEntityKey(key));
	}
	
	public String generalDelTableSQL(String tableName){
		return gss.deleteTable(tableName);
	}
	
	public String generalDelFieldSQL(String tableName,String columnName){
		return gss.deleteField(tableName, columnName);
	}
	
	/**
	 * 生成主xml和blob的xml
	 * 
	 * @param document
	 * @param listDocument
	 * @param xmlName
	 * @param downLoadXmlFolder
	 * @param downLoadTSPath
	 * @param suffix
	 * @return
	 */
	public SQLInfoMessage generalXmlFile(Document document,
			List<Document> listDocument, String xmlName, File downLoadXmlFolder, String downLoadTSPath, String suffix) {
		SQLInfoMessage result = new SQLInfoMessage();
		File downLoadXml=null;
		// The folder argument is replaced by one made from downLoadTSPath and created with any
		// missing parents, so only the path string decides where the file goes: downLoadTSPath +
		// separator + xmlName + suffix.
		downLoadXmlFolder = new File(downLoadTSPath);
		downLoadXmlFolder.mkdirs();
		try {
			downLoadXml = new File(downLoadTSPath + File.separator + xmlName
					+ suffix);
			// Output gets newlines, four-space indentation and UTF-8 encoding.
			OutputFormat xmlFormat = new OutputFormat();
			xmlFormat.setNewlines(true);
			xmlFormat.setIndent(true);
			xmlFormat.setIndent("    ");
			xmlFormat.setEncoding("UTF-8");
			FileOutputStream fo = new FileOutputStream(downLoadXml);
			XMLWriter xmlWriter = new XMLWriter(fo, xmlFormat);
			xmlWriter.write(document);
			// Blob documents are written after the main one, in list order, into the same stream
			// and file.
			if (listDocument.size() > 0) {
				for (Document blobDocument : listDocument) {
					xmlWriter.write(blobDocument);
				}
			}
			xmlWriter.close();
			fo.close();
			result.setSuccess(true);
		} catch (IOException e) {
			// An IOException from opening or writing the file is logged and reported as success
			// false rather than thrown.
			logger.warn("exportToXml(HttpServletResponse) 没有找到文件", e);
			result.setSuccess(false);
		}
		return result;
	}

	public List<String> getXMlView(Document document) {
		List<String> viewName = new ArrayList<String>();
		Element root = document.getRootElement();
		Element view;
		// Collects the name attribute of each view child of the root, in document order.
		for (Iterator iterator = root.elementIterator("view"); iterator
				.hasNext();) {
			view = (Element) iterator.next();
			viewName.add(view.attributeValue("name").toString());
		}
		return viewName;
	}

	public String generalCreateIndexSQL(String tableName, String indexName,
			String diffIndex) {
		return gss.createIndex(tableName, indexName, diffIndex);
	}
	/**
	 * Makes the same createIndex call as generalCreateIndexSQL.
	 */
	public String generalCreateMoreIndexSQL(String tableName, String indexName,
			String diffIndex) {
		return gss.createIndex(tableName, indexName, diffIndex);
	}

	public SQLInfoMessage generalCreateIndexSQLScript(String tableName,
			String indexName, String diffIndex) {
		return gss.generalCreateIndexSQLScript(tableName, indexName, diffIndex);
	}

	public SQLInfoMessage generalMoreDataSQLScript(String tableName, String sql) {
		return gss.generalMoreDataSQLScript(tableName, sql);
	}

}
