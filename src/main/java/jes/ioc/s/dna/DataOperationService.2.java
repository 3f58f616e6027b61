package jes.ioc.s.dna;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.sql.DataSource;
import jes.dna.model.Difference;
import jes.dna.tools.TargetJdbcUtil;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.model.ExtJsForm4LoadData;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.OnlineLogService;
import jes.tools.EasyMap;
import jes.utils.DateUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.xml.sax.SAXException;

/**
 * 数据库升级后导入、对比、更新等操作
 *
 */
@Service
public class DataOperationService {
    private static final Logger logger = Logger.getLogger(DataOperationService.class);
    TargetJdbcUtil targetJdbcUtil = new TargetJdbcUtil();
    @Autowired
    private DnaSqlExecutionService dnaSqlExecutionService;
    @Autowired
    private OnlineLogService onlineLogService;

    /**
     * 对比所有的表数据和结构
     *
     * @param queue
     * @param threadId
     * @param ssIds
     * @param filePath
     * @return 对比结果集
     */
    public List<Map<String, Object>> compareAllData(final List<Map<String, Object>> queue, final String threadId, final List<String> ssIds, String filePath) {
        String userId = LoginManager.getUserId();
        InputStream is = null;
        List<InputStream> list = new ArrayList<InputStream>();
        filePath = StringUtil.makeTruthString(filePath, new EasyMap().putValue("dataDt", DateUtil.getToday2()));
        if (StringUtil.isNotEmpty(filePath)) {
            File file = new File(filePath);
            try {
                InputStream fileInputStream = new FileInputStream(file);
                ZipInputStream zip = new ZipInputStream(fileInputStream);
                while (zip.getNextEntry() != null) {
                    byte[] data = getByte(zip);
                    is = new ByteArrayInputStream(data);
                    list.add(is);
                }
            } catch (IOException e) {
                logger.error("当前条目的字节数据转换成Inputstream流 失败！", e);
            }
        }
        List<String> tables = new ArrayList<String>();
        for (InputStream inputStream : list) {
            //使用dom4j解析XML文件
            SAXReader reader = new SAXReader();
            //禁止解析外部实体
            try {
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (SAXException e) {
                logger.warn("设置XML解析器属性失败", e);
            }
            Document document = null;
            try {
                document = reader.read(inputStream);
            } catch (DocumentException e) {
                logger.error("读取流失败", e);
            }
            Element root = document.getRootElement();
            String ssId = "";
            Iterator iterator = root.elementIterator("exportInfo");
            while (iterator.hasNext()) {
                Element table = (Element) iterator.next();
                Iterator itt = table.elementIterator("ssId");
                while (itt.hasNext()) {
                    Element sId = (Element) itt.next();
                    ssId = sId.getText();
                }
            }
            //所有所对比的ssId集合
            ssIds.add(ssId);
            //对比表结构
            onlineLogService.insertOnlineLog(threadId, "开始对比【" + ssId + ".xml】表结构", userId);
            Difference difference = getDifference(document, threadId, tables, userId);
            List<Map<String, Object>> xmlDifferenceTables = differenceToList(difference);
            for (Map<String, Object> map : xmlDifferenceTables) {
                map.put("ssId", ssId);
                queue.add(map);
            }
            onlineLogService.insertOnlineLog(threadId, "【" + ssId + ".xml】表结构对比完成", userId);
            //对比表数据
            onlineLogService.insertOnlineLog(threadId, "开始对比【" + ssId + ".xml】表数据", userId);
            this.updateData(document, queue, ssId, threadId, userId);
            onlineLogService.insertOnlineLog(threadId, "【" + ssId + ".xml】表数据对比完成", userId);

            //对比大字段
            onlineLogService.insertOnlineLog(threadId, "开始对比【" + ssId + ".xml】大字段", userId);
            this.importTableDate(document, queue, ssId, threadId, userId);
            onlineLogService.insertOnlineLog(threadId, "【" + ssId + ".xml】大字段对比完成", userId);
        }
        onlineLogService.info(threadId, "全部xml文件对比完成", userId);
        if (queue.size() == 0) {
            onlineLogService.insertOnlineLog(threadId, "恭喜您,您的数据库已经是最新版本!", userId);
        }
        onlineLogService.insertFinishFlag(threadId, userId);
        Map<String, Object> difMap = new HashMap<String, Object>();
        return queue;
    }

    /**
     * 保存上传的文件, 并在后台线程中对比所有的表数据和结构
     *
     * @param request
     * @param queue
     * @param difQueue 对比结果集
     * @param threadId
     */
    public String updateAllData(final MultipartHttpServletRequest request, final List<Map<String, Object>> queue, final List<Map<String, Object>> difQueue, final String threadId, final List<String> ssIds) {
        String userId = LoginManager.getUserId();
        JdbcTemplate jdbcTemplate = targetJdbcUtil.getTargetJdbcTemplate();
        DataSource dataSource = jdbcTemplate.getDataSource();

        //判断表存不存在
        String createSql = getCreatSql(targetJdbcUtil.getDBType());
        String existSql = "select count(*) from dna_file_compare";
        try {
            jdbcTemplate.execute(existSql);
        } catch (Exception e) {
            jdbcTemplate.execute(createSql);
        }
        String fileKey = null;
        InputStream in1 = null;
        InputStream is = null;
        LinkedList<InputStream> list = new LinkedList<InputStream>();
        if (null == request) {
            String importFilePath = JesConfig.getConfigValue("OWL.DATA_IMPORT");
            if (StringUtil.isNotEmpty(importFilePath)) {
                File file = new File(importFilePath);
                try {
                    InputStream fileInputStream = new FileInputStream(file);
                    ZipInputStream zip = new ZipInputStream(fileInputStream);
                    ZipEntry entry;
                    while (null != (entry = zip.getNextEntry())) {
                        byte[] data = getByte(zip);
                        is = new ByteArrayInputStream(data);
                        String xmlName = entry.getName();
                        if ("BSYS.xml".equals(xmlName)) {
                            list.addFirst(is);
                        } else {
                            list.add(is);
                        }
                    }
                } catch (IOException e) {
                    logger.error("当前条目的字节数据转换成Inputstream流 失败！", e);
                }
            }
        } else {
            Iterator<String> i = request.getFileNames();
            while (i.hasNext()) {
                MultipartFile file = request.getFile(i.next());
                try {
                    in1 = file.getInputStream();
                    fileKey = DateUtil.getNow("yyMMddHHmmss");
                    jdbcTemplate.execute("insert into dna_file_compare(FILE_KEY) values('" + fileKey + "')");
                    JdbcUtil.blobUpdate(dataSource, "dna_file_compare", "FILE_BLOB", "FILE_KEY='" + fileKey + "'", in1);

                } catch (IOException e) {
                    logger.error("读取文件:" + file.getName() + "发生io异常！", e);
                } catch (SQLException e) {
                    logger.error("将文件:" + file.getName() + "写入dna_file_compare表时发生异常", e);
                } finally {
                    if (in1 != null) {
                        try {
                            in1.close();
                        } catch (IOException e) {
                            logger.error("关闭流失败！", e);
                        }
                    }
                }
            }
            list = getInputStream(fileKey);

        }

        ExtJsForm4LoadData<List<Map<String, String>>> extjs = new ExtJsForm4LoadData<List<Map<String, String>>>();
        final List<InputStream> finalList = list;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> tables = new ArrayList<String>();
                for (InputStream inputStream : finalList) {
                    //使用dom4j解析XML文件
                    SAXReader reader = new SAXReader();
                    //禁止解析外部实体
                    try {
                        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    } catch (SAXException e) {
                        logger.warn("设置XML解析器属性失败", e);
                    }
                    Document document = null;
                    try {
                        document = reader.read(inputStream);
                    } catch (DocumentException e) {
                        logger.error("读取流失败", e);
                    }
                    Element root = document.getRootElement();
                    String ssId = "";
                    Iterator iterator = root.elementIterator("exportInfo");
                    while (iterator.hasNext()) {
                        Element table = (Element) iterator.next();
                        Iterator itt = table.elementIterator("ssId");
                        while (itt.hasNext()) {
                            Element sId = (Element) itt.next();
                            ssId = sId.getText();
                        }
                    }
                    //所有所对比的ssId集合
                    ssIds.add(ssId);
                    //对比表结构
                    onlineLogService.insertOnlineLog(threadId, "开始对比【" + ssId + ".xml】表结构", userId);
                    Difference difference = getDifference(document, threadId, tables, userId);
                    List<Map<String, Object>> xmlDifferenceTables = differenceToList(difference);
                    for (Map<String, Object> map : xmlDifferenceTables) {
                        map.put("ssId", ssId);
                        queue.add(map);
                    }
                    onlineLogService.insertOnlineLog(threadId, "【" + ssId + ".xml】表结构对比完成", userId);
                    //对比表数据
                    onlineLogService.insertOnlineLog(threadId, "开始对比【" + ssId + ".xml】表数据", userId);
                    updateData(document, queue, ssId, threadId, userId);
                    onlineLogService.insertOnlineLog(threadId, "【" + ssId + ".xml】表数据对比完成", userId);

                    //对比大字段
                    onlineLogService.insertOnlineLog(threadId, "开始对比【" + ssId + ".xml】大字段", userId);
                    importTableDate(document, queue, ssId, threadId, userId);
                    onlineLogService.insertOnlineLog(threadId, "【" + ssId + ".xml】大字段对比完成", userId);

                }
                onlineLogService.info(threadId, "全部xml文件对比完成", userId);
                if (queue.size() == 0) {
                    onlineLogService.insertOnlineLog(threadId, "恭喜您,您的数据库已经是最新版本!", userId);
                }
                onlineLogService.insertFinishFlag(threadId, userId);
                Map<String, Object> endMap = new HashMap<String, Object>();
                endMap.put("end", "---end");
                queue.add(endMap);
                for (Map<String, Object> q : queue) {
                    difQueue.add(q);
                }
            }
        });
        thread.start();
        extjs.setErrorMessage(fileKey);
        return StringUtil.jsonFromObject(extjs);
    }

    /**
     * 导入之行脚本文件
     *
     * @param request
     * @return
     */
    public String sqlExecution(final MultipartHttpServletRequest request) {
        String threadId = StringUtil.getUUID();
        Login login =new Login(threadId);
        login.setUser(LoginManager.getLogin().getUser());
        String userId = login.getUserId();
        onlineLogService.insertOnlineLog(threadId, "开始读取sql文件信息", userId);
        Iterator<String> i = request.getFileNames();
        while (i.hasNext()) {
            MultipartFile file = request.getFile(i.next());
            InputStream in = null;
            try {
                in = file.getInputStream();
            } catch (Exception e) {
                logger.error("读取文件:" + file.getName() + "发生io异常！", e);
                onlineLogService.insertOnlineLog(threadId, "读取文件:" + file.getName() + "发生io异常！", userId);
                onlineLogService.insertFinishFlag(threadId, userId);
            }
            this.dnaSqlExecutionService.sqlExecution(in, threadId, userId, JdbcSupportDAO.getJdbcTemplate(), true);
        }
        EasyResult4FormSubmit result = new EasyResult4FormSubmit();
        result.setSuccess(true);
        result.setMsg(threadId);
        return StringUtil.jsonFromObject(result);
    }
}
