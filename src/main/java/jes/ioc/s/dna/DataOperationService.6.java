package jes.ioc.s.dna;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import javax.sql.DataSource;
import jes.dna.tools.CompareTable;
import jes.dna.tools.TargetJdbcUtil;
import jes.dna.tools.XmlAnalyze;
import jes.ioc.entity.dna.SQLInfoMessage;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.DBType;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.OnlineLogService;
import jes.tools.DatabaseInfo;
import jes.utils.DateUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

@SuppressWarnings("rawtypes")
@Service
public class DataOperationService {
	
	private static final Logger logger = Logger.getLogger(DataOperationService.class);
	TargetJdbcUtil targetJdbcUtil = new TargetJdbcUtil();
	@Autowired
	private OnlineLogService onlineLogService;

	/**
	 * 从xml节点中获取表的主键值
	 * @param keyElement
	 * @return
	 */
	public Map<String, String> getValueFromXml(Element keyElement){
        Map<String,String> map = new HashMap<String, String>();
        List<Attribute> strElements = keyElement.attributes();  //一级节点

        for(Attribute strElement: strElements){
        	String value = strElement.getValue();
        	if (!"null".equalsIgnoreCase(value) && !"".equals(value)){
        		map.put(strElement.getName(), value);
        	}
        }
		return map;
	}
	/**
	 * 从xml节点中获取字段值
	 * @param element
	 * @return
	 */
	public Map<String, String> getFieldValueFromXml(Element element){
        Map<String,String> map = new HashMap<String, String>();
        List<Element> colElements = element.elements();  //二级节点
        for(Element colElement : colElements){
        	if (!colElement.getName().equals("BLOB") && !colElement.getName().equals("KEY")) { // 去除blob字段，主键字段
        		String value = colElement.getText();
            	if (!"null".equalsIgnoreCase(value) && !"".equals(value)){
            		map.put(colElement.getName(), value);
            	}
        		
        	}
        }
		return map;
	}

	private void executeClobSql(DatabaseInfo dbInfo, String tableName, Map<String, String> keyMap, Map<String, String> fieldMap,
			List<Map<String, String>> blobMaps, String threadId) {
		List<Map<String, Object>> queryList = null;
		String userId = LoginManager.getUserId();
		// 查询主键是否存在
		try {
			onlineLogService.insertOnlineLog(threadId, "开始初始化【" + tableName + "】大字段数据", userId); // 初始化数据
			queryList = targetJdbcUtil.getTargetJdbcTemplate().queryForList(getKeySql(tableName, keyMap));
		} catch (Exception e1) {
			logger.error(keyMap.toString()+"查询失败", e1);
			onlineLogService.insertOnlineLog(threadId, keyMap.toString()+"查询失败 : " + e1, userId);
		}

		// 存在更新，否则添加
		if (null != queryList && queryList.size() > 0) {
			String updateSql = null;
			try {
				onlineLogService.insertOnlineLog(threadId, "开始更新【" + tableName + "】大字段数据", userId);
				updateSql = getUpdateSql(tableName, keyMap, fieldMap);
				if(StringUtil.isNotBlank(updateSql)) {
					targetJdbcUtil.getTargetJdbcTemplate().execute(updateSql); // 更新
				}
			} catch (Exception e) {
				onlineLogService.insertOnlineLog(threadId, "更新【" + tableName + "】大字段数据失败",userId);
				logger.error(keyMap.toString()+"更新失败", e);
			} 
		} else {
			String insertSql = null;
			try {
				onlineLogService.insertOnlineLog(threadId, "开始新增【" + tableName + "】大字段数据", userId);
				insertSql = getInsertSql(tableName, keyMap, fieldMap); // 添加
				if(StringUtil.isNotBlank(insertSql)) {
					targetJdbcUtil.getTargetJdbcTemplate().execute(insertSql);
				}
			} catch (Exception e) {
				onlineLogService.insertOnlineLog(threadId, "新增【" + tableName + "】大字段数据失败", userId);
				logger.error(keyMap.toString()+"添加失败", e);
			}
		}
		for (Map<String, String> blobMap : blobMaps) {
			JdbcUtil.blobUpdate(dbInfo, targetJdbcUtil.getTargetJdbcTemplate().getDataSource(), tableName,
					mapToConditionString(keyMap), blobMap);
		}
	}
	/**
	 * 读取xml文件中记录的数据库类型
	 */
	public String getXmlDBType(InputStream in){
        XmlAnalyze xmlAnalyze = new XmlAnalyze();
        Document document = null;
		SAXReader reader = new SAXReader();
		try {
			document = reader.read(in);
		} catch (DocumentException e) {
		}
		return xmlAnalyze.getXMlDBtype(document);
	
	}
		private void executeSql(String tableName, Map<String, String> keyMap, final Map<String, String> fieldMap,
				final List<Map<String, String>> blobMaps, final List<Map<String, Object>> queue) {
			
			final int[] queryList = {0};;
			final String[] md5DbString = {""};
						
			try {
				JdbcSupportDAO.getJdbcTemplate().query(getKeySql(tableName, keyMap), new ResultSetExtractor() {
					@Override
					public Object extractData(ResultSet rs) throws SQLException,DataAccessException {
						ResultSetMetaData md = rs.getMetaData();
						int rowCount = 0;
						int count = md.getColumnCount();
						String md5 = "";
						while (rs.next()){
							rowCount++;
							for (int i = 1; i <= count; i++) {
					                String columnName = md.getColumnName(i);//获取列名
					                if("BLOB".contains(md.getColumnTypeName(i).toUpperCase())||"CLOB".contains(md.getColumnTypeName(i).toUpperCase())) {
					                    md5 = md5 + StringUtil.md5(objectToString(rs.getObject(columnName), md.getColumnTypeName(i)).replaceAll("\r\n", "\n"), "UTF-8",
										true);
					                }
					            }
						}
						md5DbString[0] =md5;
						queryList[0] =rowCount;
						return null;
					}
				}
				);
			
			} catch (Exception e) {
				logger.error(keyMap.toString() + "查询失败", e);
			}
			// 查出数据
			if (queryList[0] > 0) {
				String xmlClob = "";
				for (Map<String, String> m : blobMaps) {// 根据xml字段
					xmlClob = xmlClob + StringUtil.md5(m.get("VALUE").replaceAll("\r\n", "\n"), "UTF-8", true);
				}
				String sysClob = "";
				for (String s : md5DbString) {
					sysClob = sysClob + s;
				}
				if (xmlClob == null || sysClob == null || xmlClob.equals(sysClob)) {
				} else {
					Map<String, Object> diffMap = new HashMap<String, Object>();
        			String updateSql = getUpdateSql(tableName, keyMap, fieldMap);
        			diffMap.put("differenceType", "更新大字段");
            		diffMap.put("tableName", tableName.toLowerCase());
                    diffMap.put("sql",updateSql );
                    diffMap.put("keyMap", keyMap);
                	diffMap.put("blobMaps", blobMaps);
                	logger.debug(tableName+"大字段差异:" +"主键[" + keyMap.toString() + "];xmlClob:"+xmlClob+";sysClob:"+sysClob+".");
            		queue.add(diffMap);
				}
			} else {// 新增

			Map<String, Object> diffMap = new HashMap<String, Object>();
			String insertSql = getInsertSql(tableName, keyMap, fieldMap);
			diffMap.put("differenceType", "新增大字段");
    		diffMap.put("tableName", tableName.toLowerCase());
            diffMap.put("sql",insertSql );
            diffMap.put("keyMap", keyMap);
        	diffMap.put("blobMaps", blobMaps);
    		queue.add(diffMap);

			}

		}

	private SQLInfoMessage executeUpdateBlob(String sql, String tableName, Map<String, String> keyMap,
			List<Map<String, String>> blobMaps) {
		SQLInfoMessage sqlInfoMessage = new SQLInfoMessage();
        try {
        	if(StringUtil.isNotBlank(sql)) {
        		try{
        			JdbcSupportDAO.getJdbcTemplate().execute(sql);
        		} catch (Exception e) {
        			logger.error(keyMap.toString()+"同步大字段失败", e);
                	sqlInfoMessage.setSuccess(false);
                	sqlInfoMessage.setExecuteMsg(-1);
                	sqlInfoMessage.setSql(sql);
                	sqlInfoMessage.setMessage(e.getMessage());
                	return sqlInfoMessage;
        		} 
        	}
        	if (StringUtil.isEmpty(keyMap) || StringUtil.isEmpty(blobMaps)){
        	} else {
    			for (Map<String, String> blobMap : blobMaps) {
    				JdbcUtil.blobUpdate(targetJdbcUtil.getTargetJdbcTemplate().getDataSource(), tableName, mapToConditionString(keyMap),
    						blobMap);
    			}
    			
    		}

        	sqlInfoMessage.setSuccess(true);
        	sqlInfoMessage.setExecuteMsg(1);
        	sqlInfoMessage.setSql(sql);
        } catch (Exception e) {
        	logger.error(keyMap.toString()+"同步大字段失败", e);
        	sqlInfoMessage.setSuccess(false);
        	sqlInfoMessage.setExecuteMsg(-1);
        	sqlInfoMessage.setSql(sql);
        	sqlInfoMessage.setMessage(e.getMessage());
        }
		return sqlInfoMessage;
	}
	
    /**
     * map转成sql条件
     * @param keyMap key为字段名，value为值的map
     * @return
     */
    private String mapToConditionString(Map<String,String> keyMap){
    	StringBuffer sql = new StringBuffer();
    	for (Map.Entry<String, String> entry : keyMap.entrySet()){
    		sql.append(" and ");
    		sql.append(entry.getKey());
    		sql.append(" = '");
    		sql.append(String.valueOf(entry.getValue()).replaceAll("'", "''")+"'");
    	}
    	return sql.substring(5);
    }
    
    public String getUpdateSql(String tableName,Map<String,String> keyMap ,Map<String,String> fieldMap){
        StringBuffer sql = new StringBuffer();
        sql.append("update ");
        sql.append(tableName.toLowerCase());
        sql.append(" set ");
        String setSql = mapToUpdateString(fieldMap);
        sql.append(setSql);
        sql.append(" where ");
        sql.append(mapToConditionString(keyMap));
        return StringUtil.isBlank(setSql)? null:sql.toString();
    }
  
    public String getKeySql(String tableName,Map<String,String> keyMap){
    	StringBuffer sql = new StringBuffer();
    	sql.append("select * from ");
    	sql.append(tableName.toLowerCase());
    	sql.append(" where ");
    	sql.append(mapToConditionString(keyMap));
    	return sql.toString();
    }
    
    public String getInsertSql(String tableName,Map<String,String> keyMap ,Map<String,String> fieldMap){
        StringBuffer sql = new StringBuffer();
        sql.append("insert into ");
        sql.append(tableName.toLowerCase()+"(");
        sql.append(mapToInsertString(keyMap, fieldMap));
        sql.append(")");
        return sql.toString();
    }
    
    private String mapToUpdateString(Map<String, String> fieldMap){
        StringBuffer sql = new StringBuffer();
        for (Map.Entry<String, String> entry : fieldMap.entrySet()) {
        	if(DBType.mysql.equals(targetJdbcUtil.getDBType())){
        		sql.append(",`" + entry.getKey()+"`");
        	}else{
        		sql.append("," + entry.getKey());
        	}
            sql.append(" = '");
            sql.append(entry.getValue().replaceAll("'", "''")+"'");
        }
        return StringUtil.isBlank(sql.toString())?null:sql.substring(1);
    }
    
    private String mapToInsertString(Map<String, String> keyMap, Map<String,String> fieldMap){
        StringBuffer field = new StringBuffer();
        StringBuffer fieldValue = new StringBuffer();
        for (Map.Entry<String, String> entry : keyMap.entrySet()) { 
        	if(DBType.mysql.equals(targetJdbcUtil.getDBType())){
        		field.append(",`" + entry.getKey()+"`");
        	}else{
        		field.append("," + entry.getKey());
        	}
            fieldValue.append(",'" + String.valueOf(entry.getValue()).replaceAll("'", "''")+"'");
        }
        
        for (Map.Entry<String, String> entry : fieldMap.entrySet()){
        	if(DBType.mysql.equals(targetJdbcUtil.getDBType())){
        		field.append(",`" + entry.getKey()+"`");
        	}else{
        		field.append("," + entry.getKey());
        	}
        	fieldValue.append(",'" + entry.getValue().replaceAll("'", "''") +"'");
        }
        return field.substring(1) + ") values ("+fieldValue.substring(1);
    }

    
    public List<Map<String,Object>> getDifferenceResult(Map<String,String> condition
            , List<Map<String,Object>> queue,
            HashMap<String,Object> result){
        Integer.parseInt(condition.get("page"));
        int start = Integer.parseInt(condition.get("start"));
        int limit = Integer.parseInt(condition.get("limit"));
        List<Map<String,Object>> list = new LinkedList<Map<String,Object>>();
        Integer sum = queue.size();
        if(start+limit > sum){
            list = queue.subList(start, sum);
        }else {
            list = queue.subList(start, start+limit);
        }
        return list;
    }
    /**
     * 读取上传文件，获取inputstream流，作对比视图使用
     * @return 对比结果的json字符串
     */
	public String compareView(MultipartHttpServletRequest request) {
        JdbcTemplate jdbcTemplate = targetJdbcUtil.getTargetJdbcTemplate();
		DataSource dataSource = jdbcTemplate.getDataSource();
        //创建存放文件的表
        String  createSql = getCreatSql(targetJdbcUtil.getDBType());
        String existSql = "select count(*) from dna_file_compare";
        try {
            jdbcTemplate.execute(existSql);
        }catch (Exception e){//表不存在则创建
            jdbcTemplate.execute(createSql);
        }
        String fileKey = null;
        InputStream in1 = null;
        Iterator<String> i = request.getFileNames();
        while (i.hasNext()) {//循环获取上传的全部文件
            MultipartFile file = request.getFile(i.next());
            try {
                in1 = file.getInputStream();
                //对文件重命名
                fileKey = DateUtil.getNow("yyMMddHHmmss");
                jdbcTemplate.execute("insert into dna_file_compare(FILE_KEY) values('" + fileKey + "')");
                JdbcUtil.blobUpdate(dataSource, "dna_file_compare", "FILE_BLOB", "FILE_KEY='" + fileKey + "'", in1);
            } catch (IOException e) {
                logger.error("读取文件:" + file.getName() + "发生io异常！", e);
            } catch (SQLException e) {
                logger.error("将文件:" + file.getName() + "写入dna_file_compare表时发生异常",e);
            } finally {
                try {
                    if(in1!=null) {
                        in1.close();
                    }
                } catch (IOException e) {
                	logger.error("关闭流失败！",e);
                }
            }

        }
        List<InputStream> list =getInputStream(fileKey);//获取全部文件的流
        int count = 0;
        String xmlDBType = null;
        EasyResult4FormSubmit result = new EasyResult4FormSubmit();
        for(InputStream inputStream:list){
             xmlDBType = getXmlDBType(inputStream);
            DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
        	if(!dbInfo.getDbType().toString().toUpperCase().equals(xmlDBType.toUpperCase())){
        		result.setMsg("当前数据库类型为"+dbInfo.getDbType()+",您使用xml文件的数据库类型为"+xmlDBType);
        		result.setSuccess(true);
        		return StringUtil.jsonFromObject(result);
        	} else {
        		getDifferenceOfViewCount(inputStream,count);
        	}
		       
		}
		if (count > 0){
			result.setMsg("xml文件中多出" + count + "视图");
		} else {
			result.setMsg("没有差异");
		}
	    result.setSuccess(true);
	    return StringUtil.jsonFromObject(result);
	}
	
	public void getDifferenceOfViewCount(InputStream in ,int count){
        XmlAnalyze xmlAnalyze = new XmlAnalyze();
        CompareTable compare =new CompareTable();
        SAXReader reader = new SAXReader();
        JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
        DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
        List<Map<String, Object>> dbView = jdbcTemplate.queryForList(JdbcUtil.getViewSql(JdbcSupportDAO.getDbType(), dbInfo.getSchema(),""));
        List<String> xmlView = null;
		try {
			Document document = reader.read(in);
			xmlView = xmlAnalyze.getXMlView(document);
		} catch (DocumentException e) {
		}
		
		compare.compareView(dbView, xmlView,count);
	
		
	}

}
