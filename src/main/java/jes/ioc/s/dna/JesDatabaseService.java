package jes.ioc.s.dna;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import jes.dna.model.Difference;
import jes.dna.model.Table;
import jes.dna.tools.AnalyzeXML;
import jes.dna.tools.ClassifyByTableName;
import jes.dna.tools.CompareForTable;
import jes.dna.tools.CompareTable;
import jes.dna.tools.GeneralSqlscript;
import jes.ioc.entity.dna.SQLInfoMessage;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.DatabaseInfo;
import jes.utils.DateUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * Database management of the application's own database: table tree, structure/data/view export
 * to XML, and comparing an uploaded structure XML with the database and turning the differences
 * into SQL. Primary, so that injections of DatabaseService keep a single candidate.
 */
@Primary
@Service
public class JesDatabaseService extends DatabaseService {
	private static final Logger logger = Logger.getLogger(JesDatabaseService.class);

	@Autowired
	private DnaDataSynchronizationService dnaDataSynchronizationService;

	@Autowired
	private DataDdlMonitorService dataDdlMonitorService;

	/**
	 * Header of an export without a project: creation time, database, url and user.
	 */
	public void xmlHeardInfo(DatabaseInfo dbInfo, Element root) {
		Element exportInfo = root.addElement("exportInfo");
		exportInfo.addElement("createTime").addText(DateUtil.getNowTime());
		exportInfo.addElement("databaseName").addText(dbInfo.getProductName());
		exportInfo.addElement("url").addText(dbInfo.getUrl());
		// Only the part before the first '@' is written, so "jes@host" gives "jes"; a name without
		// '@' is written whole.
		exportInfo.addElement("userName").addText(dbInfo.getUserName().split("@")[0]);
	}

	/**
	 * Tree of the database's tables, grouped under their name prefix.
	 */
	public TreeModel getJesDataTables() {
		DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
		List<Map<String, Object>> tables = JdbcSupportDAO.getJdbcTemplate()
				.queryForList(JdbcUtil.getTablesSql(dbInfo.getDbType(), dbInfo.getSchema(), ""));
		List<String> groups = new ClassifyByTableName().getTableNameClassify(tables);
		TreeModel tree = new TreeModel();
		tree.addNode(node("0000", dbInfo.getSchema()), null);
		for (String group : groups) {
			// Group ids carry a trailing '_' ("dis" becomes "dis_"), so a group node never shares
			// an id with a table named like the group.
			tree.addNode(node(group + "_", group), "0000");
		}
		for (Map<String, Object> m : tables) {
			String name = String.valueOf(m.get("TABLE_NAME"));
			String[] split = name.split("_");
			// a table goes under its longest prefix group ("dis_x" before "dis")
			String group = split.length > 1 && groups.contains(split[0] + "_" + split[1]) ? split[0] + "_" + split[1] : split[0];
			// The parent id is group + "_", matching the group node ids above. For example,
			// "dis_x_y" goes under "dis_x_" when dis_x is a group, else under "dis_".
			tree.addNode(node(name, name), group + "_");
		}
		return tree;
	}

	private static TreeNodeModel node(String id, String text) {
		TreeNodeModel node = new TreeNodeModel();
		node.setId(id);
		node.setText(text);
		return node;
	}

	/**
	 * Exports the structure of every table to an XML download; "success" or "error".
	 */
	public String exportToXml(HttpServletResponse response) {
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("database");
		xmlHeardInfo(JdbcSupportDAO.getDatabaseInfo(), root);
		for (String table : tableNames()) {
			notContaince(root, table);
		}
		// The name carries a twelve-digit yyMMddHHmmss stamp, so two exports in the same second
		// get the same file name.
		return new AnalyzeXML().generalXmlFile(document, "jes_dna_" + DateUtil.getNow("yyMMddHHmmss"), response);
	}

	/**
	 * Differences between a structure XML and the database; null if the XML cannot be read.
	 */
	public Difference compareXml(InputStream in) {
		Document document = read(in);
		if (document == null) {
			return null;
		}
		AnalyzeXML analyzeXML = new AnalyzeXML();
		// The argument order is the database's table names, then the XML's tables, then the XML's
		// database type.
		return new CompareForTable().compareWithTables(tableNames(), analyzeXML.getXMLTable(document),
				analyzeXML.getXMlDBtype(document));
	}

	/**
	 * The differences as rows of text values (tableName, differenceType, columnName, typeXml,
	 * typeSys, nullableXml, nullableSys, keyXml, keySys, indexName, diffIndex).
	 */
	public List<Map<String, String>> differenceToList(Difference difference) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, Object> m : dnaDataSynchronizationService.differenceToList(difference)) {
			Map<String, String> row = new HashMap<String, String>();
			for (Map.Entry<String, Object> e : m.entrySet()) {
				// Null values stay null rather than becoming the text "null" that String.valueOf
				// would give.
				row.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
			}
			rows.add(row);
		}
		return rows;
	}

	/**
	 * SQL that removes one difference (msg), made from the structure XML.
	 */
	public EasyResult4FormSubmit createSqlscript(InputStream in, String tableName, String dfType, String typeDB,
			String nullableDB, String keyDB, String columnName, String typeXml, String nullableXml, String keyXml,
			String indexName, String diffIndex) {
		EasyResult4FormSubmit result = new EasyResult4FormSubmit();
		Document document = read(in);
		AnalyzeXML analyzeXML = new AnalyzeXML();
		String sql = null;
		try {
			// the XML's tables are looked up by lower-case name
			if ("多出表".equals(dfType) && document != null) {
				sql = analyzeXML.generalMoreTableSQL(tableName.toLowerCase(), document, null);
			} else if ("多出字段".equals(dfType) && document != null) {
				sql = analyzeXML.generalMoreFieldSQL(tableName.toLowerCase(), columnName, typeXml, nullableXml, document, null);
			} else if ("字段差异".equals(dfType)) {
				sql = analyzeXML.generalModityFieldSQL(tableName, columnName, typeDB, nullableDB, typeXml, nullableXml);
			} else if ("主键差异".equals(dfType)) {
				// A blank keyXml drops the database key; otherwise the key is replaced, with a
				// missing keyDB passed as "".
				sql = StringUtil.isBlank(keyXml) ? analyzeXML.generalDelKeySQL(tableName, keyDB)
						: analyzeXML.generalModityKeySQL(tableName, keyXml, StringUtil.nvl(keyDB, ""));
			} else if ("缺少索引".equals(dfType) || "多出索引".equals(dfType)) {
				// Both index difference types go to one generator, which works from diffIndex.
				sql = analyzeXML.generalCreateIndexSQL(tableName, indexName, diffIndex);
			}
		} catch (Exception e) {
			// Any failure leaves sql null, so the result reports failure instead of throwing.
			logger.warn("生成" + tableName + "的差异sql失败", e);
		}
		// Success means non-blank SQL, so an unknown dfType also gives a failed result with a null
		// msg.
		result.setSuccess(StringUtil.isNotBlank(sql));
		result.setMsg(sql);
		return result;
	}

	/**
	 * Runs the SQL createSqlscript makes for one difference.
	 */
	public SQLInfoMessage executeSqlScript(InputStream in, String tableName, String dfType, String typeDB,
			String nullableDB, String keyDB, String columnName, String typeXml, String nullableXml, String keyXml,
			String indexName, String diffIndex) {
		String sql = createSqlscript(in, tableName, dfType, typeDB, nullableDB, keyDB, columnName, typeXml,
				nullableXml, keyXml, indexName, diffIndex).getMsg();
		// Exceptions become a failed SQLInfoMessage with executeMsg -1 and the SQL text, so
		// callers always get a message back.
		try {
			return new GeneralSqlscript().executeSql(sql);
		} catch (Exception e) {
			logger.error(sql + "执行异常", e);
			SQLInfoMessage msg = new SQLInfoMessage();
			msg.setSuccess(false);
			msg.setExecuteMsg(-1);
			msg.setSql(sql);
			msg.setMessage(e.getMessage());
			return msg;
		}
	}

	/**
	 * Downloads the SQL of all differences as XML (one element per statement).
	 */
	public void allSqlscript(HttpServletResponse response, InputStream in) {
		Difference difference = compareXml(in);
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("database");
		AnalyzeXML analyzeXML = new AnalyzeXML();
		// An unreadable stream still downloads, as an XML holding only the database root.
		if (difference != null) {
			analyzeXML.toXMl(root, difference);
		}
		analyzeXML.generalXmlFile(document, "jes_dna_sqlscript_" + DateUtil.getNow("yyMMddHHmmss"), response);
	}

	/**
	 * Downloads the CREATE TABLE script of every table of a structure XML.
	 */
	public void xmlToSql(HttpServletResponse response, InputStream in) {
		Document document = read(in);
		StringBuilder sb = new StringBuilder();
		if (document != null) {
			GeneralSqlscript gss = new GeneralSqlscript();
			for (Table table : new AnalyzeXML().getXMLTable(document)) {
				// Each statement ends with ';' and CRLF, so the file runs as one script.
				sb.append(gss.createTableSql(table)).append(";\r\n");
			}
		}
		// The header must be added before the body is written; once the response is committed,
		// headers no longer change.
		response.addHeader("Content-Disposition",
				"attachment;filename=jes_dna_createTable" + DateUtil.getNow("yyMMddHHmmss") + ".sql");
		try {
			// Encoding is fixed to UTF-8 rather than the platform default.
			response.getOutputStream().write(sb.toString().getBytes("UTF-8"));
			response.flushBuffer();
		} catch (IOException e) {
			logger.error("xmlToSql(HttpServletResponse, InputStream)", e);
		}
	}

	/**
	 * Downloads the rows of the named tables (comma separated) as INSERT statements in XML.
	 */
	public void exportDataToXml(HttpServletResponse response, String tableNames) {
		Map<String, String> tables = new LinkedHashMap<String, String>();
		// Names are trimmed, so "a, b" gives a and b. LinkedHashMap keeps the given order and
		// keeps only one entry per exact name. Blank input yields a name that matches no table, so
		// the export is empty.
		for (String t : StringUtil.nvl(tableNames, "").split(",")) {
			// An empty filter means all rows of the table.
			tables.put(t.trim(), "");
		}
		exportDataToXml(response, tables);
	}

	/** The rows of each table (name to filter, blank for all) as INSERT statements in XML. */
	private void exportDataToXml(HttpServletResponse response, Map<String, String> tables) {
		Set<String> known = new HashSet<String>();
		for (String t : tableNames()) {
			// Both sides are upper-cased, so the match ignores case while the name keeps its given
			// case below.
			known.add(t.toUpperCase());
		}
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("database");
		AnalyzeXML analyzeXML = new AnalyzeXML();
		ClassifyByTableName classify = new ClassifyByTableName();
		for (Map.Entry<String, String> t : tables.entrySet()) {
			// only names of existing tables reach the SELECT
			if (known.contains(t.getKey().toUpperCase())) {
				analyzeXML.sqlScriptToXMl(t.getKey(), classify.getData(t.getKey(), t.getValue()), root);
			}
		}
		analyzeXML.generalXmlFile(document, "jes_dna_exportData_" + DateUtil.getNow("yyMMddHHmmss"), response);
	}

	/**
	 * Whether the data migration configuration (dna_migration) names tables whose data is exported.
	 */
	public boolean isConfigExportData() {
		return !configuredDataTables().isEmpty();
	}

	/**
	 * exportDataToXml for the tables the data migration configuration names.
	 */
	public void exportDataToXmlByConfig(HttpServletResponse response) {
		exportDataToXml(response, configuredDataTables());
	}

	/**
	 * The tables of the data rows (MIG_TYPE d) of dna_migration with their FILTER; a table of several
	 * rows takes the rows of any of their filters, and all of its rows where one of them has none.
	 */
	private Map<String, String> configuredDataTables() {
		Map<String, String> tables = new LinkedHashMap<String, String>();
		for (Map<String, Object> m : JdbcSupportDAO.getJdbcTemplate()
				.queryForList("select TABLE_NAME, FILTER from dna_migration where MIG_TYPE='d'")) {
			// Each filter is wrapped in brackets so its own and/or stays grouped. For example,
			// "a=1" and "b=2" merge into "(a=1) or (b=2)", and any blank filter makes the merged
			// filter "".
			String filter = StringUtil.isBlank((String) m.get("FILTER")) ? "" : "(" + m.get("FILTER") + ")";
			tables.merge((String) m.get("TABLE_NAME"), filter, (a, b) -> a.isEmpty() || b.isEmpty() ? "" : a + " or " + b);
		}
		return tables;
	}

	/**
	 * Runs the SQL an XML of this service holds: the statements of allSqlscript and the INSERTs
	 * under each table of exportDataToXml. True if every statement ran.
	 */
	public boolean executeSqlFromXml(InputStream in) {
		Document document = read(in);
		if (document == null) {
			return false;
		}
		boolean success = true;
		GeneralSqlscript gss = new GeneralSqlscript();
		for (Element e : document.getRootElement().elements()) {
			boolean data = "table".equals(e.getName());
			// A table element runs child by child, while any other element runs as itself, so one
			// loop handles both XML kinds.
			for (Element s : data ? e.elements() : Collections.singletonList(e)) {
				if ("exportInfo".equals(s.getName()) || StringUtil.isBlank(s.getText())) {
					continue;
				}
				try {
					// an INSERT runs whole, its values may hold ';'
					if (data) {
						JdbcSupportDAO.getJdbcTemplate().execute(s.getText());
					} else {
						// &= keeps success false once a statement fails, while later statements
						// still run.
						success &= gss.executeSql(s.getText()).isSuccess();
					}
				} catch (Exception ex) {
					logger.error(s.getText() + "执行异常", ex);
					// A failure is logged and the loop goes on, so one bad statement does not stop
					// the rest.
					success = false;
				}
			}
		}
		return success;
	}

	/**
	 * Downloads the definition of every view as XML.
	 */
	public void exportViewToXml(HttpServletResponse response) {
		DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("database");
		// The header comes first, so view definitions follow exportInfo, which executeSqlFromXml
		// skips.
		xmlHeardInfo(dbInfo, root);
		for (Map<String, Object> m : JdbcSupportDAO.getJdbcTemplate()
				.queryForList(JdbcUtil.getViewSql(dbInfo.getDbType(), dbInfo.getSchema(), ""))) {
			dataDdlMonitorService.exportView(String.valueOf(m.get("TABLE_NAME")), root);
		}
		new AnalyzeXML().generalXmlFile(document, "jes_dna_view_" + DateUtil.getNow("yyMMddHHmmss"), response);
	}

	/**
	 * Database type written in the XML's header.
	 */
	public String getXmlDBType(InputStream in) {
		return new AnalyzeXML().getXMlDBtype(read(in));
	}

	/**
	 * Number of views the XML has and the database lacks.
	 */
	public int getDifferenceOfViewCount(InputStream in) {
		Document document = read(in);
		if (document == null) {
			return 0;
		}
		DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
		List<Map<String, Object>> dbView = JdbcSupportDAO.getJdbcTemplate()
				.queryForList(JdbcUtil.getViewSql(dbInfo.getDbType(), dbInfo.getSchema(), ""));
		return new CompareTable().compareView(dbView, new AnalyzeXML().getXMlView(document), 0);
	}

	/** Names of the database's tables. */
	private List<String> tableNames() {
		DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
		// queryForList with String.class needs the query to return exactly one column; otherwise
		// Spring throws.
		return JdbcSupportDAO.getJdbcTemplate()
				.queryForList(JdbcUtil.getTablesSql(dbInfo.getDbType(), dbInfo.getSchema(), ""), String.class);
	}

	/** Reads an XML without external entities; null if it cannot be read. */
	private static Document read(InputStream in) {
		try {
			return SAXReader.createDefault().read(in);
		} catch (Exception e) {
			logger.warn("读取xml失败", e);
			return null;
		}
	}
}
