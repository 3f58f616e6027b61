/*
 * Loads spreadsheet data into database tables, exports rows back to spreadsheets, and keeps table
 * version records. On import, getFields reads a table's column names, fieldIsEqual compares them
 * with the sheet's header, getDatas and getCell turn sheet rows into column-to-text maps, and
 * generalSql turns each map into an INSERT on a Statement the caller supplies. On export, export
 * writes an .xls file into a directory, and exportBlob zips every file in that directory into the
 * HTTP response and deletes each file. Table lookups use the shared JdbcTemplate and schema from
 * JdbcSupportDAO; version records go through the injected mappers.
 */
package jes.ioc.s.dna;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.dao.dna.DnaTableIndexMapper;
import jes.ioc.dao.dna.DnaTableInfoMapper;
import jes.ioc.dao.dna.DnaTableVersionMapper;
import jes.ioc.entity.dna.DnaTableVersion;
import jes.pub.model.EasyResult4FormSubmit;
import jes.subsystem.s.ExcelExportService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.DatabaseInfo;
import jes.utils.DateUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class DataSourceService {

    @Autowired
    private ExcelExportService excelExportService;
    @Autowired
    private DnaTableVersionMapper dnaTableVersionMapper;
    @Autowired
    private DnaTableInfoMapper dnaTableInfoMapper;
    @Autowired
    private DnaTableIndexMapper dnaTableIndexMapper;

    private final static Logger logger = Logger.getLogger(DataSourceService.class);

    public List<Map<String, Object>> getAllTable() {
        JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
        DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
        // Lists the tables of the configured schema with an empty name filter, in the
        // database-specific form JdbcUtil builds.
        return jdbcTemplate.queryForList(JdbcUtil.getTablesSql(JdbcSupportDAO.getDbType(), dbInfo.getSchema(), ""));
    }


    /**
     * 判断数据库表是否存在
     *
     * @param tableName 数据库表名称
     * @return true：存在，false：不存在
     */
    public boolean isContanice(String tableName) {
        boolean flag = false;
        JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
        DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
        // Fetches every table of the schema and compares names in Java, ignoring case, so ORDERS
        // and orders both match.
        List<Map<String, Object>> tableNames = jdbcTemplate.queryForList(JdbcUtil.getTablesSql(JdbcSupportDAO.getDbType(), dbInfo.getSchema(), ""));
        for (Map<String, Object> mp : tableNames) {
            if (mp.get("TABLE_NAME").toString().toUpperCase().equals(tableName.toUpperCase())) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 获取最新的版本号，没有时返回1.0
     */
    public synchronized DnaTableVersion getNextVersion() {
        // When the mapper finds nothing, or the found record has a blank id, a new record with
        // version 1.0 is returned and nothing is stored.
        DnaTableVersion obj = dnaTableVersionMapper.getNextVersion();
        if (obj == null || StringUtil.isBlank(StringUtil.trim(obj.getVersionId()))) {
            obj = new DnaTableVersion();
            obj.setVersionId(1.0);
            return obj;
        }
        return obj;
    }

    /**
     * 判断当前库中是否存在表（不按名称过滤）
     */
    public boolean iscontanice(String name) {
        JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
        DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();

        List<Map<String, Object>> tableNames = jdbcTemplate.queryForList(JdbcUtil.getTablesSql(JdbcSupportDAO.getDbType(), dbInfo.getSchema(), ""));

        // The name argument plays no part; the result is true whenever the schema holds at least
        // one table.
        return (tableNames.size() > 0);
    }

    /**
     * 获取表字段名
     */
    public List<String> getFields(String tableName, Statement st) {
        ResultSet re = null;
        List<String> fields = new ArrayList<>();
        ResultSetMetaData res = null;
        // The condition 1=0 returns no rows, but the result metadata still carries the column
        // names. The table name is concatenated directly, so it must be a valid identifier.
        String sql = "select * from " + tableName + " where 1=0";

        try {
            re = st.executeQuery(sql);
            res = re.getMetaData();
            int count = res.getColumnCount();
            for (int i = 1; i <= count; i++) {
                fields.add(res.getColumnName(i));
            }
        } catch (SQLException e) {
            logger.error("getFields(String, Statement)", e);
        } finally {
            try {
                if (re != null) {
                    re.close();
                }
            } catch (SQLException e) {
                logger.error("ResultSet结果集关闭失败：", e);
            }
        }

        return fields;
    }

    /**
     * 判断文件中的字段集合与数据库表的字段集合是否一致（忽略大小写）
     */
    public boolean fieldIsEqual(List<String> fields1, List<String> fields2) {
        boolean flag = false;

        // Equal sizes are required first; after that, each name in fields1 must be found somewhere
        // in fields2, compared without case, so order does not matter.
        if (fields1.size() != fields2.size()) {
            return false;
        }

        for (String field1 : fields1) {
            flag = false;
            for (String field2 : fields2) {
                if (field1.toUpperCase().equals(field2.toUpperCase())) {
                    flag = true;
                }
            }
            if (!flag) {
                return flag;
            }
        }


        return true;
    }

    /**
     * 获取文件中的数据（每个sheet跳过第一行）
     */
    public List<Map<String, String>> getDatas(Workbook wb, List<String> fields) {
        List<Map<String, String>> maps = new ArrayList<>();

        for (int i = 0; i < wb.getNumberOfSheets(); i++) {
            Sheet sheet = wb.getSheetAt(i);
            int rows = sheet.getLastRowNum();
            // Row 0 of each sheet is taken as the header; rows 1 through getLastRowNum inclusive
            // are read from every sheet into one combined list.
            for (int q = 1; q <= rows; q++) {
                Row row = sheet.getRow(q);
                maps.add(getCell(row, fields));
            }
        }


        return maps;
    }


    /**
     * 获取指定行数据
     */
    public Map<String, String> getCell(Row row, List<String> fields) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < fields.size(); i++) {
            // Cells are matched to fields by position, so column i goes to fields.get(i); a
            // missing row or cell becomes an empty string rather than null.
            map.put(fields.get(i), row == null || row.getCell(i) == null ? "" : row.getCell(i).toString());
        }
        return map;
    }


    /**
     * 生成sql 执行sql
     */
    public EasyResult4FormSubmit generalSql(List<Map<String, String>> datas, String name, Statement st) {
        for (Map<String, String> map : datas) {
            StringBuffer sql = new StringBuffer();
            sql.append("INSERT INTO  " + name);

            StringBuffer fields = new StringBuffer();
            StringBuffer values = new StringBuffer();
            // Field names and values are appended in the same pass, so the two lists stay aligned
            // even though HashMap order is unspecified.
            Set<Map.Entry<String, String>> set = map.entrySet();
            Iterator<Map.Entry<String, String>> iter = set.iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String key = entry.getKey();
                String value = entry.getValue();
                // Empty values are left out of the column list, so those columns receive their
                // database default or null.
                if (null != value && !value.equals("")) {
                    fields.append(key + ",");
                    // 转义单引号，避免值中的引号破坏语句
                    values.append("'" + value.replace("'", "''") + "',");
                }
            }
            // A row whose every value is empty produces no statement and is skipped.
            if (fields.length() == 0) {
                continue;
            }
            // The trailing comma of each list is cut off before the lists are joined into the
            // statement.
            sql.append(" ( " + fields.substring(0, fields.length() - 1) + ") VALUES (" + values.substring(0, values.length() - 1) + ")");

            try {
                st.execute(sql.toString());
            } catch (SQLException e) {
                logger.error("generalSql(List<Map<String,String>>, String, Statement)", e);
                // Stops at the first failing row and reports it as JSON; rows already executed on
                // this Statement are not undone here.
                return new EasyResult4FormSubmit(false, StringUtil.jsonFromObject(map) + "此信息已经存在数据中");
            }


        }
        return new EasyResult4FormSubmit(true);
    }


    /**
     * 将上传的文件流写入临时文件
     *
     * @param in
     * @param fileName
     * @param pathName
     */
    public void tempFile(InputStream in, String fileName, String pathName) {
        FileOutputStream fop = null;
        try {
            if (in != null) {
                createFileDir(pathName);
                // The upload is saved as pathName/fileName.unkown, and the directory is created
                // first if it does not exist.
                fop = new FileOutputStream(new File(pathName + File.separator + fileName + ".unkown"));
                byte[] buffer = new byte[400];
                int length = 0;
                // Copies in chunks of at most 400 bytes until read signals end of stream.
                while ((length = in.read(buffer)) > 0) {
                    fop.write(buffer, 0, length);
                }
            }
        } catch (UnsupportedEncodingException e) {
            logger.error("tempFile(HttpServletResponse, InputStream)", e);
        } catch (IOException e) {
            logger.error("tempFile(HttpServletResponse, InputStream)", e);
        } finally {

            try {
                if (fop != null) {
                    fop.close();
                }
            } catch (IOException e) {
                logger.error("tempFile(HttpServletResponse, InputStream, String, String)", e);
            }

            try {
                // The caller's input stream is closed here as well, even if the write failed.
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                logger.error("tempFile(HttpServletResponse, InputStream, String, String)", e);
            }

        }
    }

    /**
     * 将数据写入到excel文件中
     *
     * @param datas      数据
     * @param fileName   excel文件名称
     * @param titleNames excel title名称
     * @param titleFields 数据字段(为空时按title取值)
     * @param pathName   保存路径
     */
    public void export(final List<Map<String, Object>> datas,
                       final String fileName, final List<String> titleNames, final List<String> titleFields, String pathName) {
        //创建一个workbook对应一个excel文件
        HSSFWorkbook wb = new HSSFWorkbook();
        //存放已写入的文件名
        List<String> tempFileNames = new ArrayList<>();
        try {

            List<String> list;

            // Without titleNames, the column titles are the keys of the first data row; with no
            // data rows, the title list is empty.
            if (titleNames == null) {
                list = new ArrayList<>();
                if (!datas.isEmpty()) {
                    list.addAll(datas.get(0).keySet());
                }
            } else {
                list = titleNames;
            }

            //创建一个sheet
            HSSFSheet sheet = wb.createSheet();
            //创建title并填充
            makeTitle(list, sheet);

            //创建数据并填充
            int rows = 0;
            // Data starts at row 1 because makeTitle fills row 0.
            for (Map<String, Object> map : datas) {
                rows++;
                HSSFRow r = sheet.createRow(rows);

                // Without titleFields, each value is looked up by its title text; otherwise
                // titleFields gives the keys by position. For example, title Name with field NAME
                // reads map.get("NAME") into column 0. Null values are written as empty text.
                if (CollectionUtils.isEmpty(titleFields)) {
                    for (int c = 0; c < list.size(); c++) {
                        HSSFCell cell = r.createCell(c);
                        cell.setCellValue(new HSSFRichTextString(map.get(list.get(c)) == null ? "" : map.get(list.get(c)).toString()));
                    }
                } else {
                    int c = 0;
                    for (String titleId : titleFields) {
                        HSSFCell cell = r.createCell(c++);
                        cell.setCellValue(new HSSFRichTextString(map.get(titleId) == null ? "" : map.get(titleId).toString()));
                    }
                }
            }
            //如果数据行数不为零，将数据写入到文件
            if (rows > 0) {
                writeWorkbook(wb, tempFileNames, fileName, pathName);
            }

        } catch (Exception e) {
            logger.error("$ResultSetExtractor<Object>.extractData(ResultSet)", e);
        }

    }

    /**
     * 数据导出，将数据写入到临时文件中
     *
     * @param wb
     * @param l
     * @param tempName
     * @param pathName
     */
    private void writeWorkbook(Workbook wb, List<String> l, String tempName, String pathName) {
        try {
            createFileDir(pathName);
            // Writes to pathName/tempName.xls and then records the name in the given list; any
            // failure is only logged.
            FileOutputStream fos = new FileOutputStream(pathName + File.separator + tempName + ".xls");
            wb.write(fos);
            l.add(tempName);
            fos.close();
        } catch (Exception e) {
            logger.error("数据导出写入临时文件失败：", e);
        }

    }


    /**
     * 创建excel的title
     *
     * @param list
     * @param sheet
     */
    private void makeTitle(List<String> list, HSSFSheet sheet) {
        // One bold, centered style is created per sheet and shared by all header cells.
        HSSFCellStyle headstyle = sheet.getWorkbook().createCellStyle();
        HSSFFont headfont = sheet.getWorkbook().createFont();
        headfont.setBold(true);
        headstyle.setFont(headfont);
        headstyle.setAlignment(HorizontalAlignment.CENTER);

        //创建第一行（caption)
        HSSFRow rowCaption = sheet.createRow(0);

        //创建title
        for (int c = 0; c < list.size(); c++) {
            HSSFCell cell = rowCaption.createCell(c);
            cell.setCellValue(new HSSFRichTextString(list.get(c)));
            cell.setCellStyle(headstyle);
        }
    }

    /**
     * 创建文件的目录
     *
     * @param pathName
     */
    private void createFileDir(String pathName) {
        File f = new File(pathName);
        if (!f.exists()) {
            // mkdirs also creates any missing parent directories.
            f.mkdirs();
        }
    }

    /**
     * 将临时目录下的文件压缩为zip导出，并删除临时文件
     *
     * @param response
     * @param fileName 导出文件名称
     * @param filePath 临时文件路径
     */
    public void exportBlob(HttpServletResponse response, String fileName, String filePath) {
        File file = new File(filePath);
        ZipOutputStream zos = null;
        try {

            response.setContentType("application/bin");
            response.addHeader("Content-Disposition",
                    "attachment;filename=" + URLEncoder.encode(fileName == null ? "null" : fileName, "UTF-8") + ".zip");
            zos = new ZipOutputStream(response.getOutputStream());
        } catch (IOException e) {
            logger.error("导出数据失败：", e);
        }

        //将临时文件压缩
        File[] files = file.listFiles();
        // listFiles returns null when the path is not a readable directory, and that case is
        // treated as an empty list.
        if (files == null) {
            files = new File[0];
        }
        for (int i = 0; i < files.length; i++) {
            ZipEntry zipEntry = new ZipEntry(files[i].getName());
            FileInputStream fos = null;

            File f = null;
            try {
                zos.putNextEntry(zipEntry);
                // filePath is joined to each file name with no separator added, so it must end
                // with a separator to reach the listed files.
                f = new File(filePath + files[i].getName());
                fos = new FileInputStream(f);
                // The buffer is sized from available(), and a single read fills it before the
                // bytes are written to the zip entry.
                byte[] buffer = new byte[fos.available()];
                fos.read(buffer);
                zos.write(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (fos != null) {
                    fos.close();
                }
                // Each file is deleted once it has been zipped, which empties the temporary
                // directory.
                f.delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //关闭压缩流，清除缓存
        try {
            // Closing the zip stream writes its trailing directory data, which the archive needs
            // in order to be readable.
            zos.flush();
            zos.close();
        } catch (IOException e) {
            logger.error("导出数据失败：", e);
        }

    }

    public int countTableVersion(String local) {
        // Always returns 0, whatever the argument.
        return 0;
    }

    public int initTableVersion(String datasource) {
        DnaTableVersion version = new DnaTableVersion();
        version.setDatasource(datasource);
        // A new record starts at version 1.0 with today's date as its start time; the mapper's
        // insert result is returned.
        version.setStartTime(DateUtil.getToday());
        version.setVersionId(1.0);

        return dnaTableVersionMapper.insert(version);
    }

    public List<String> getTableName(String currentVersion) {
        Map<String, String> map = new HashMap<>();
        // The map key carries the column and the comparison that getTableNameList applies to the
        // version id.
        map.put("f.VERSION_ID:eq", currentVersion);
        return dnaTableInfoMapper.getTableNameList(map);
    }

    public DnaTableVersion getCurrentVerison() {
        // Delegates to the version mapper with no local checks.
        return dnaTableVersionMapper.getCurrentVersion();
    }
}
