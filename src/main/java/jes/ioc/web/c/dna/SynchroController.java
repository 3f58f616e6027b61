/*
 * Serves a screen for inspecting and altering table columns. getAllTables builds a tree of the
 * main database's tables, grouped under the text before the first underscore of each name.
 * getTableInfo reads one table's column metadata over a separate JDBC connection configured by the
 * synchro.* entries of jdbc.properties. updateTable turns the client's lists of deleted, added and
 * changed columns into ALTER scripts without running them, and writes an Oracle-style script, a
 * DB2 variant made by text replacement, and a MySQL variant from createMysqlFile into
 * FileUtil.TEMP_PATH_NAME. The column map keys getTableInfo returns are the same keys updateTable
 * and createMysqlFile read, so edited copies of those maps can be sent back.
 */
package jes.ioc.web.c.dna;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.DateUtil;
import jes.utils.FileUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 数据库同步管理
 */
@Controller
public class SynchroController {

    private static final Logger logger = Logger.getLogger(SynchroController.class);

    /**
     * Supplies the main JdbcTemplate, which only getAllTables uses; getTableInfo opens its own
     * connection from jdbc.properties instead.
     */
    @Autowired
    private JdbcSupportDAO jdbcSupportDAO;

    /**
     * 数据库同步管理
     */
    @RequestMapping(value = "getDbInfo.do", params = "f=DNA.0404")
    public String getDbInfo(ModelMap mm) {
        mm.put("", "");
        // The model is merged into the synchro.js template, and the resulting text is stored under
        // "content" for the "nojsp" view.
        mm.put("content", TextTemplateUtil.mergingByClassPath("vm/dna/synchro.js", mm));
        return "nojsp";
    }

    @RequestMapping(value = "getAllTables.ajax", params = "f=dna.getAllTables")
    @ResponseBody
    public TreeModel getAllTables() {
        //1. 获取所有表
        String tableSql = JdbcUtil.getTableWithCommentSql(JdbcSupportDAO.getDbType(), JdbcSupportDAO.getDatabaseInfo().getSchema(), "");
        // JdbcUtil builds the listing SQL for the configured database type and schema; every row
        // must carry a TABLE_NAME value, because it is read below without a null check.
        List<Map<String, Object>> tableList = jdbcSupportDAO.getJdbcTemplate().queryForList(tableSql);
        //2. 查询出所有子系统
        List<Map<String, String>> preTableList = getPreTableList(tableList);

        //3. 子系统作为跟节点添加
        List<Map<String, Object>> result = null;
        TreeNodeModel t;
        TreeModel nodes = new TreeModel();
        // Each distinct name prefix becomes a root node, added with a null parent, before any
        // table node refers to it as a parent.
        for (Map<String, String> m : preTableList) {
            t = new TreeNodeModel();
            t.setId(m.get("SS_NAME"));
            t.setText(m.get("SS_NAME"));
            nodes.addNode(t, null);
        }
        // 添加表数据节点
        for (Map<String, Object> l : tableList) {
            t = new TreeNodeModel();
            t.setId(l.get("TABLE_NAME").toString());
            t.setText(l.get("TABLE_NAME").toString());
            // A table is attached under the id of its prefix root node, so "SYS_USER" goes under
            // the node "SYS" that getPreTableList produced from the same split.
            nodes.addNode(t, l.get("TABLE_NAME").toString().split("_")[0]);
        }
        return nodes;
    }


    // column info of one table
    @RequestMapping(value = "getTableInfo.ajax", params = "f=dna.getTableInfo")
    @ResponseBody
    public Map<String, Object> getTableInfo(@RequestParam("tableName") String tableName) {
        Map<String, Object> m = new HashMap<>();
        List<Map<String, String>> columnList = new ArrayList<>();
        // the database read comes from the synchro.* settings of jdbc.properties
        Properties setting = new Properties();
        // An IOException here is only logged, which leaves the settings empty, so every synchro.*
        // lookup below returns null.
        try (InputStream in = SynchroController.class.getResourceAsStream("/jdbc.properties")) {
            setting.load(in);
        } catch (IOException e) {
            logger.error("读取jdbc.properties失败！" + e);
        }
        String url = setting.getProperty("synchro.url");
        String schema = setting.getProperty("synchro.schema");
        Properties props = new Properties();
        // Asks drivers that honour this property, such as Oracle's, to fill the REMARKS column,
        // which supplies COLUMN_COMMENT below.
        props.put("remarksReporting", "true");
        props.put("user", setting.getProperty("synchro.username"));
        props.put("password", setting.getProperty("synchro.password"));
        DatabaseMetaData dm = null;
        Connection cn = null;
        try {
            // Loads and registers the JDBC driver class. A failure is only logged, and the method
            // carries on, so the getConnection call below is what fails and returns the empty map.
            Class.forName(setting.getProperty("synchro.driverClassName"));
        } catch (ClassNotFoundException e) {
            logger.error("加载数据库驱动失败！" + e);
            e.printStackTrace();
        }

        try {
            cn = DriverManager.getConnection(url, props);

        } catch (SQLException e) {
            logger.error(url + "连接获取失败！" + e);
            // On any connection or metadata failure the result is an empty map with no
            // "columnList" key, unlike the success path, which always sets that key.
            return new HashMap<>();
        }
        try {
            dm = cn.getMetaData();

        } catch (SQLException e) {
            logger.error("获取数据库信息失败！" + e);
            closeConnection(cn);
            return new HashMap<>();
        }
        String[] types = {"TABLE"};
        try {
            // The name is upper-cased before lookup, so "sys_user" is matched as "SYS_USER"; under
            // JDBC pattern rules an underscore in the name matches any single character.
            ResultSet trs = dm.getTables(null, schema, tableName.toUpperCase(), types);
            while (trs.next()) {
                trs.getString("REMARKS");
            }
            trs.close();
            // The "%" column pattern returns every column of the matched table.
            ResultSet rs = dm.getColumns(null, schema, tableName.toUpperCase(), "%");
            while (rs.next()) {
                // COLUMN_NAME 字段名字
                // COLUMN_SIZE 字段长度
                // TYPE_NAME 字段类型
                // REMARKS 字段注释
                Map<String, String> cMap = new HashMap<>();
                cMap.put("COLUMN_NAME", rs.getString("COLUMN_NAME"));
                cMap.put("DATA_TYPE", rs.getString("DATA_TYPE"));
                cMap.put("TYPE_NAME", rs.getString("TYPE_NAME"));
                cMap.put("COLUMN_SIZE", rs.getString("COLUMN_SIZE"));
                cMap.put("DECIMAL_DIGITS", rs.getString("DECIMAL_DIGITS"));
                cMap.put("TYPE_NAME", rs.getString("TYPE_NAME"));
                cMap.put("COLUMN_COMMENT", rs.getString("REMARKS"));
                cMap.put("COLUMN_DEF", rs.getString("COLUMN_DEF"));
                // 0 (columnNoNulls) - 该列不允许为空
                // 1 (columnNullable) - 该列允许为空
                // 2 (columnNullableUnknown) - 不确定该列是否为空
                cMap.put("NULLABLE", Integer.toString(rs.getInt("NULLABLE")));
                columnList.add(cMap);
            }
            rs.close();
        } catch (SQLException e) {
            logger.error("获取表信息失败！" + e);
            e.printStackTrace();
        } finally {
            // Closes the connection on both success and SQLException; after an error partway
            // through, the columns collected so far are still returned.
            closeConnection(cn);
        }

        m.put("columnList", columnList);
        return m;
    }


    @RequestMapping(value = "updateTable.ajax", params = "f=dna.updateTable")
    @ResponseBody
    public List<Map<String, String>> updateTable(@RequestParam("addColumns") String addColumns,
                                                 @RequestParam("updateColumns") String updateColumns,
                                                 @RequestParam("deleteColumns") String deleteColumns,
                                                 @RequestParam("updateColumnt") String updateColumnt,
                                                 @RequestParam("tableName") String tableName) {
        StringUtil.nvl(null, "");
        String sql = "";

        //删除
        List<Map<String, String>> deleteList = StringUtil.listFromjson(deleteColumns);
        // Drop statements come first in the script, one per entry in the deleteColumns JSON list.
        for (Map<String, String> m : deleteList) {
            String s = "alter table " + tableName + " drop column " + m.get("COLUMN_NAME") + ";\r\n";
            sql += s;
        }

        //增加
        List<Map<String, String>> addList = StringUtil.listFromjson(addColumns);
        // LOB types never receive a length or DEFAULT clause; TEXT is written as CLOB in the
        // Oracle script.
        List<String> tl = new ArrayList<String>() {
            {
                add("BLOB");
                add("CLOB");
                add("TEXT");
            }
        };
        List<String> cl = new ArrayList<String>() {
            {
                add("CHAR");
                add("VARCHAR");
                add("VARCHAR2");
            }
        };
        List<String> nl = new ArrayList<String>() {
            {
                add("NUMBER");
                add("DECIMAL");
            }
        };

        // Example: {COLUMN_NAME: AGE, TYPE_NAME: NUMBER, COLUMN_SIZE: 10, DECIMAL_DIGITS: 2,
        // NULLABLE: "0"} yields "alter table T add AGE NUMBER(10,2) not null;" followed by a
        // comment-on-column statement. A type outside the three lists gets no type text at all.
        for (Map<String, String> m : addList) {
            String s = "alter table " + tableName + " add " + m.get("COLUMN_NAME") + " ";
            // 长度组装
            if (tl.contains(m.get("TYPE_NAME"))) {
                if ("TEXT".equals(m.get("TYPE_NAME"))) {
                    s += "CLOB";
                } else {
                    s += m.get("TYPE_NAME");
                }
            } else if (cl.contains(m.get("TYPE_NAME"))) {
                if ("VARCHAR".equals(m.get("TYPE_NAME"))) {
                    // VARCHAR is written as VARCHAR2 with the size, so "VARCHAR" with size 50
                    // becomes "VARCHAR2(50)".
                    s += "VARCHAR2(" + m.get("COLUMN_SIZE") + ")";
                } else {
                    s += m.get("TYPE_NAME") + "(" + m.get("COLUMN_SIZE") + ")";
                }
            } else if (nl.contains(m.get("TYPE_NAME"))) {
                s += m.get("TYPE_NAME") + "(" + m.get("COLUMN_SIZE") + "," + m.get("DECIMAL_DIGITS") + ")";
            }


            // 默认值组装
            if (!tl.contains(m.get("TYPE_NAME")) && StringUtil.isNotBlank(m.get("COLUMN_DEF"))) {
                s += " DEFAULT " + m.get("COLUMN_DEF");
            }

            // 是否为空
            if ("0".equals(m.get("NULLABLE"))) {
                s += " not null";
            }

            // 备注
            s += ";\r\n" + "comment on column " + tableName + "." + m.get("COLUMN_NAME") + " is \'" +
                    quoteText(m.get("COLUMN_COMMENT")) + "\';\r\n";
            sql += s;
        }


        // usList holds the edited column maps and utList the original ones, paired by index.
        // usList must have at least as many entries as utList, because index i is read from both.
        List<Map<String, String>> usList = StringUtil.listFromjson(updateColumns);
        List<Map<String, String>> utList = StringUtil.listFromjson(updateColumnt);

        //修改
        for (int i = 0; i < utList.size(); i++) {
            String s = "";
            // nvl treats null and "" as equal, so a modify of the type is emitted only when type,
            // size or scale actually differ.
            if (!StringUtil.nvl(utList.get(i).get("TYPE_NAME"), "").equals(StringUtil.nvl(usList.get(i).get("TYPE_NAME"), "")) ||
                    !StringUtil.nvl(utList.get(i).get("COLUMN_SIZE"), "").equals(StringUtil.nvl(usList.get(i).get("COLUMN_SIZE"), "")) ||
                    !StringUtil.nvl(utList.get(i).get("DECIMAL_DIGITS"), "").equals(StringUtil.nvl(usList.get(i).get("DECIMAL_DIGITS"), ""))) {
                // 字段名字
                s = "alter table " + tableName + " modify " + utList.get(i).get("COLUMN_NAME");
                // 字段长度
                if (StringUtil.isNotBlank(usList.get(i).get("COLUMN_SIZE"))) {
                    // Example: a new NUMBER with size 12 and digits 4 gives " NUMBER(12,4);". A
                    // blank size drops the parentheses entirely, and a blank digits value gives "
                    // NUMBER(12);".
                    s += " " + usList.get(i).get("TYPE_NAME") + "(" + usList.get(i).get("COLUMN_SIZE");
                    if (StringUtil.isNotBlank(usList.get(i).get("DECIMAL_DIGITS"))) {
                        s += "," + usList.get(i).get("DECIMAL_DIGITS") + ");";
                    } else {
                        s += ");";
                    }
                } else {
                    s += " " + usList.get(i).get("TYPE_NAME") + ";";
                }
            }
            // 字段默认值
            if (!StringUtil.nvl(utList.get(i).get("COLUMN_DEF"), "").equals(StringUtil.nvl(usList.get(i).get("COLUMN_DEF"), "")) &&
                    !tl.contains(usList.get(i).get("TYPE_NAME"))) {
                // The default, nullability, comment and rename changes are each separate
                // statements, appended only when that one property differs.
                s += "\r\n" + "alter table " + tableName + " modify " + usList.get(i).get("COLUMN_NAME") +
                        " default " + usList.get(i).get("COLUMN_DEF") + ";";
            }
            // 字段是否为空
            if (!StringUtil.nvl(utList.get(i).get("NULLABLE"), "").equals(StringUtil.nvl(usList.get(i).get("NULLABLE"), ""))) {
                // replaceNull maps "0" to "not null" and "1" to "null".
                s += "\r\n" + "alter table " + tableName + " modify " + usList.get(i).get("COLUMN_NAME") +
                        " " + replaceNull(usList.get(i).get("NULLABLE")) + ";";
            }

            // 字段备注
            if (!StringUtil.nvl(utList.get(i).get("COLUMN_COMMENT"), "").equals(StringUtil.nvl(usList.get(i).get("COLUMN_COMMENT"), ""))) {
                s += "\r\n" + "comment on column " + tableName + "." + usList.get(i).get("COLUMN_NAME") +
                        " is \'" + quoteText(usList.get(i).get("COLUMN_COMMENT")) + "\';";
            }

            // 字段名称
            if (!StringUtil.nvl(utList.get(i).get("COLUMN_NAME"), "").equals(StringUtil.nvl(usList.get(i).get("COLUMN_NAME"), ""))) {
                // A rename is emitted when the column name differs, renaming from the original
                // name to the edited one.
                s += "\r\n" + "alter table " + tableName + " rename column " +
                        utList.get(i).get("COLUMN_NAME") + " to " + usList.get(i).get("COLUMN_NAME") + ";";
            }
            sql += s;
        }
        // oracle_脚本
        String fname = DateUtil.getToday() + "-" + tableName + "-" + DateUtil.getNow("HH-MM-SS");
        String oFileName = fname + "_O.sql";
        createFile(sql, oFileName);
        // db2_脚本
        String dFileName = fname + "_D.sql";
        // The DB2 script is the Oracle text with "number(" and "varchar2(" replaced in lower or
        // upper case; for example, "VARCHAR2(50)" becomes "VARCHAR(50)". Everything else, such as
        // CLOB or comment statements, is left unchanged.
        String db2Sql = sql.replace("number(", "decimal(").replace("varchar2(", "varchar(")
                .replace("NUMBER(", "DECIMAL(").replace("VARCHAR2(", "VARCHAR(");
        createFile(db2Sql, dFileName);
        // mysql_脚本
        String mFileName = fname + "_M.sql";
        // The MySQL script is rebuilt from the parsed lists rather than by text replacement,
        // because its statements use "change" and inline COMMENT clauses.
        String mysql = createMysqlFile(addList, utList, usList, deleteList, tableName);
        createFile(mysql, mFileName);
        // The response carries no data; the scripts exist only as files in the temporary
        // directory.
        return null;
    }


    // is null or not null
    private String replaceNull(String r) {
        // Any value other than "0" or "1", including "2" and null, returns null.
        if ("0".equals(r)) {
            return "not null";
        } else if ("1".equals(r)) {
            return "null";
        } else {
            return null;
        }
    }

    // close connection
    private void closeConnection(Connection cn) {
        try {
            cn.close();
        } catch (SQLException e) {
            logger.error("关闭连接失败！" + e);
        }
    }

    // text for a quoted sql literal
    private String quoteText(String t) {
        // Doubles single quotes for use inside a quoted SQL literal, so "it's" becomes "it''s";
        // null becomes an empty string.
        return t == null ? "" : t.replace("'", "''");
    }

    // create file
    private void createFile(String sql, String oFileName) {
        File baseDir = new File(FileUtil.TEMP_PATH_NAME);
        File file = new File(baseDir, oFileName);
        // The file is written only if its canonical path stays inside the output directory, so a
        // table name containing "../" results in no file, only a log entry.
        if (!isInsideDir(baseDir, file)) {
            logger.error(file + "文件路径超出输出目录！");
            return;
        }
        Writer dataWriter = null;
        try {
            // The script is written in GBK encoding. FileOutputStream replaces any existing file
            // of the same name.
            dataWriter = new OutputStreamWriter(new FileOutputStream(file), "GBK");
            dataWriter.write(sql);
        } catch (UnsupportedEncodingException e) {
            logger.error("不支持的字符集！", e);
        } catch (FileNotFoundException e) {
            logger.error(file + "找不到此文件！", e);
        } catch (IOException e) {
            logger.error("读写流失败！", e);
        } finally {
            if (dataWriter != null) {
                try {
                    // The writer is flushed and closed in finally, so the written text reaches the
                    // file even after a write error is logged.
                    dataWriter.flush();
                    dataWriter.close();
                } catch (IOException e) {
                    logger.error("关闭流失败!", e);
                }
            }
        }
    }

    // whether file lies within dir
    private boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            // A trailing separator is added so that a directory "/tmp/out" does not accept
            // "/tmp/outside/x.sql" as being inside it.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            logger.error(file + "路径解析失败！", e);
            // If either path cannot be resolved, the file is treated as outside and nothing is
            // written.
            return false;
        }
    }

    // build mysql script
    public String createMysqlFile(List<Map<String, String>> addList, List<Map<String, String>> utList,
                                  List<Map<String, String>> usList, List<Map<String, String>> deleteList,
                                  String tableName) {
        String sql = "";
        //删除
        for (Map<String, String> m : deleteList) {
            String s = "alter table " + tableName + " drop column " + m.get("COLUMN_NAME") + ";\r\n";
            sql += s;
        }
        List<String> tl = new ArrayList<String>() {
            {
                add("BLOB");
                add("CLOB");
                add("TEXT");
            }
        };
        List<String> cl = new ArrayList<String>() {
            {
                add("CHAR");
                add("VARCHAR");
                add("VARCHAR2");
            }
        };
        List<String> nl = new ArrayList<String>() {
            {
                add("NUMBER");
                add("DECIMAL");
            }
        };
        // In MySQL, BLOB and CLOB become TEXT, VARCHAR2 becomes VARCHAR with the size, and NUMBER
        // and DECIMAL both become DECIMAL(size,digits).
        for (Map<String, String> m : addList) {
            String s = "alter table " + tableName + " add " + m.get("COLUMN_NAME") + " ";
            // 字段类型
            if (tl.contains(m.get("TYPE_NAME"))) {
                if ("TEXT".equals(m.get("TYPE_NAME"))) {
                    s += m.get("TYPE_NAME");
                } else {
                    s += "TEXT";
                }
            } else if (cl.contains(m.get("TYPE_NAME"))) {
                if ("VARCHAR2".equals(m.get("TYPE_NAME"))) {
                    s += "VARCHAR(" + m.get("COLUMN_SIZE") + ")";
                } else {
                    s += m.get("TYPE_NAME") + "(" + m.get("COLUMN_SIZE") + ")";
                }
            } else if (nl.contains(m.get("TYPE_NAME"))) {
                s += "DECIMAL(" + m.get("COLUMN_SIZE") + "," + m.get("DECIMAL_DIGITS") + ")";
            }
            // 是否为空
            if ("0".equals(m.get("NULLABLE"))) {
                s += " not null";
            }

            // 默认值组装
            if (StringUtil.isNotBlank(m.get("COLUMN_DEF"))) {
                s += " DEFAULT " + m.get("COLUMN_DEF");
            }

            // 备注
            if (StringUtil.isNotBlank(m.get("COLUMN_COMMENT"))) {
                // The column comment is inline in the add statement and is omitted when blank.
                s += " COMMENT '" + quoteText(m.get("COLUMN_COMMENT")) + "'";
            }
            s += ";\r\n";
            sql += s;
        }

        //修改
        for (int i = 0; i < utList.size(); i++) {
            String s = "alter table " + tableName + " change " + utList.get(i).get("COLUMN_NAME") +
                    " " + usList.get(i).get("COLUMN_NAME") + " ";

            // 字段类型
            if (tl.contains(usList.get(i).get("TYPE_NAME"))) {
                if ("TEXT".equals(usList.get(i).get("TYPE_NAME"))) {
                    s += usList.get(i).get("TYPE_NAME");
                } else {
                    s += "TEXT";
                }
            } else if (cl.contains(usList.get(i).get("TYPE_NAME"))) {
                if ("VARCHAR2".equals(usList.get(i).get("TYPE_NAME"))) {
                    s += "VARCHAR(" + usList.get(i).get("COLUMN_SIZE") + ")";
                } else {
                    s += usList.get(i).get("TYPE_NAME") + "(" + usList.get(i).get("COLUMN_SIZE") + ")";
                }
            } else if (nl.contains(usList.get(i).get("TYPE_NAME"))) {
                s += "DECIMAL(" + usList.get(i).get("COLUMN_SIZE") + "," + usList.get(i).get("DECIMAL_DIGITS") + ")";
            }

            // 字段是否为空
            if ("0".equals(usList.get(i).get("NULLABLE"))) {
                s += " not null";
            }

            // 字段默认值
            if (StringUtil.isNotBlank(usList.get(i).get("COLUMN_DEF"))) {
                // The new default is wrapped in single quotes, so a default of 0 is written as
                // DEFAULT '0'.
                s += " DEFAULT '" + usList.get(i).get("COLUMN_DEF") + "'";
            }

            // 字段备注
            if (StringUtil.isNotBlank(usList.get(i).get("COLUMN_COMMENT")) && !StringUtil.nvl(utList.get(i).get("COLUMN_COMMENT"), "").
                    equals(StringUtil.nvl(usList.get(i).get("COLUMN_COMMENT"), ""))) {
                s += " COMMENT '" + quoteText(usList.get(i).get("COLUMN_COMMENT")) + "'";
            }

            s += ";\r\n";
            sql += s;
        }
        return sql;
    }


    /**
     * 获取前缀列表
     */
    private List<Map<String, String>> getPreTableList(List<Map<String, Object>> tableList) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, Object> m : tableList) {
            Map<String, String> temp = new HashMap<>();
            temp.put("SS_NAME", ((String) m.get("TABLE_NAME")).split("_")[0]);
            // HashMap.equals compares contents, so each prefix is kept once, in order of first
            // appearance; for example, "SYS_USER" and "SYS_ROLE" give one "SYS" entry.
            if (!list.contains(temp)) {
                list.add(temp);
            }
        }
        return list;
    }
}
