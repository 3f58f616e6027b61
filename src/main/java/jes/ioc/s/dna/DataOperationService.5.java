package jes.ioc.s.dna;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import jes.dna.tools.TargetJdbcUtil;
import jes.dna.tools.XmlAnalyze;
import jes.ioc.entity.dna.SQLInfoMessage;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.DBType;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.OnlineLogService;
import jes.tools.DatabaseInfo;
import jes.tools.EasyMap;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.StringUtils;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataOperationService {

	/** 日志器 */
	private static final Logger logger = Logger.getLogger(DataOperationService.class);

	/**工具类*/
	TargetJdbcUtil targetJdbcUtil=new TargetJdbcUtil();
	
	/**在线日志操作*/
	@Autowired
	private OnlineLogService onlineLogService;
	
	/**
	 * 对比数据，找出多出的数据的sql
	 * @param document 要对比的XML文档
	 */
	public void updateData(Document document,List<Map<String, Object>> queuetable,String ssId,String threadId,String userId){
		Element root = document.getRootElement(); 
		Iterator iterator = root.elementIterator("tableData");
		while(iterator.hasNext()){
			Element table = (Element) iterator.next();
			Map<String, String> Map1 = new HashMap<String, String>();
			String tableName = table.attributeValue("name");
			
			if(DBType.mysql.equals(targetJdbcUtil.getDBType())){
				tableName = tableName.toLowerCase();
			}else{
				tableName = tableName.toUpperCase();
			}
			onlineLogService.info(threadId, "正在对比 "+ssId+" 子系统中的【"+tableName+"】数据！！！", userId);
			//判断该表在目标库中是否存在
			String existTableSql = getExistTableSql(targetJdbcUtil.getDBType(),tableName);
			int exist = targetJdbcUtil.getTargetJdbcTemplate().queryForObject(existTableSql, Integer.class);
			String insert="";String newInsert="";
			Iterator itt=table.elementIterator("insert");
			while (itt.hasNext()) {
				Element insertStr = (Element) itt.next();
				insert=insertStr.getText();
			}
			Iterator it = table.elementIterator("data");
			while(it.hasNext()){
				Map<String,Object> diffMap=new HashMap<String, Object>();
				Element data = (Element) it.next();
				String pkStr = data.attributeValue("pk");
				String insertValues=data.attributeValue("values");
				Map<String,String> map=new HashMap<String,String>();
				map.put( "values", insertValues);
				//数据类型多出数据
				newInsert=StringUtil.makeTruthString(insert,new EasyMap().putValue( "values", insertValues));
				newInsert=newInsert+";";
				//sql--map
				Map1=stringToMap(pkStr);
				Map1.put("tableName", tableName.toLowerCase());
				diffMap.put("differenceType", "多出数据");
				diffMap.put("tableName",tableName);
				diffMap.put("sql",newInsert);
				diffMap.put("keyMap",Map1);
				
				if(exist == 0){
					queuetable.add(diffMap);
				}else{
					String sql = "select count(*) from " + tableName + " WHERE 1=1 "; 
					Map1.remove("tableName");
					List<Object> args = new ArrayList<Object>();
					//组装sql
					for (Map.Entry<String, String> entry : Map1.entrySet()) {  
						sql += "and " + entry.getKey() + "=? "; 
						args.add(entry.getValue());
					}
					try {
						int j =targetJdbcUtil.getTargetJdbcTemplate().queryForObject(sql, Integer.class, args.toArray());
						if(j == 1){
							continue;
						}else{
							queuetable.add(diffMap);
						}
					} catch (Exception e) {
						logger.error("sql执行异常："+sql, e);
					} 
				}
			}
		}
	}
	
	/**
	 * 同步table表中的数据 多出表（优化批量处理）
	 * @param document 要插入的XML文档
	 */
	public void initData1(Document document,String threadId,String ssId){
		String userId = LoginManager.getUserId();
		List<String> sqls = new ArrayList<String>();
		int rowCount = 0;  // 行计数器
		int batchCount=1;
		Element root = document.getRootElement();
		String oldTableName="";
		Iterator iterator = root.elementIterator("tableData");
		while(iterator.hasNext()){
			try {
			Element table = (Element) iterator.next();
			Map<String, String> map = new HashMap<String, String>();
			String tableName = table.attributeValue("name");
			
			if(DBType.mysql.equals(targetJdbcUtil.getDBType())){
				tableName = tableName.toLowerCase();
			}else{
				tableName = tableName.toUpperCase();
			}
			//判断该表在目标库中是否存在
			String existTableSql = getExistTableSql(targetJdbcUtil.getDBType(),tableName);
			int exist = targetJdbcUtil.getTargetJdbcTemplate().queryForObject(existTableSql, Integer.class);
			if (exist == 0) {
				logger.error("初始化数据时表不存在不能进行新增:" + tableName);
				onlineLogService.insertOnlineLog(threadId, "初始化数据时【"+ssId+"】中的【"+tableName+"】表不存在不能进行新增", userId);
				continue;
			}
			//获取新增的sql模板
			String insert = table.element("insert").getText(); 
			if(StringUtil.isBlank(insert)){
				onlineLogService.info(threadId, "【"+ssId+"】中的表【"+tableName+"】没有数据需要新增。", userId);
				continue;
			}
			onlineLogService.insertOnlineLog(threadId, "开始同步【"+ssId+"】中的表【"+tableName+"】数据", userId);
			//取第一条数据的主键字段，查出目标表中已有的主键值
			Element first=(Element) table.elements().get(1);
			String tablePk=first.attributeValue("pk");
			map=stringToMap(tablePk);
			Set<String> keySet = map.keySet();
			Set<String> keyValues = new HashSet<String>();
			List<Map<String, Object>> pkList = targetJdbcUtil.getTargetJdbcTemplate().queryForList("select "+StringUtils.join(keySet, ",")+" from "+tableName);
			for (Map<String, Object> pkValue : pkList) {
				keyValues.add(StringUtils.join(pkValue.values(), "\t").toUpperCase());
			}
			Iterator it = table.elementIterator("data");
			while(it.hasNext()){
				Element data = (Element) it.next();
				String pkStr = data.attributeValue("pk");
				if(keyValues.contains(StringUtils.join(stringToMap(pkStr).values(), "\t").toUpperCase())){
					continue;
				}
				//直接组装insert语句
				String insertSql=insert;
				String insertValues=data.attributeValue("values");
				insertSql=StringUtil.makeTruthString(insertSql,new EasyMap().putValue( "values", insertValues));
				sqls.add(insertSql);
				rowCount ++;
				if (rowCount <= 5000 && tableName.equals(oldTableName)) {  // 当计数器达到5000时或者表名发生变化，执行批量更新
					continue;
				}
				onlineLogService.insertOnlineLog(threadId, "开始批量处理第【"+batchCount+"】批数据", userId);
				try{
					targetJdbcUtil.getTargetJdbcTemplate().batchUpdate(sqls.toArray(new String[] {}));
					onlineLogService.insertOnlineLog(threadId, "第【"+batchCount+"】批数据同步完成", userId);
				}catch(Exception e){
					onlineLogService.insertOnlineLog(threadId, "表【"+tableName+"】数据批量处理异常！！！"+e, userId);
					logger.error("批量处理数据中出现异常",e);
					//批量失败只能单条处理
					for (String sql : sqls) {
						try {
							targetJdbcUtil.getTargetJdbcTemplate().execute(sql);
						} catch(Exception exception) {
							// 如果判断重复，继续执行，其他错误再记在Log中
							if (exception.getMessage().contains("ORA-00001") ||
									exception.getMessage().contains("ORA-02264") ||
									exception.getMessage().contains("Duplicate entry") ||
									exception.getMessage().contains("already exists") ||
									exception.getMessage().contains("Violation of PRIMARY KEY")||
									exception.getMessage().contains("There is already an object")||
									exception.getMessage().contains("SQLCODE=-803")||
									exception.getMessage().contains("SQLCODE=-601")){
							} else {
								logger.error(sql+"执行异常", exception);
							}
						}
					}
				}
				sqls.clear();  // 清空
				batchCount++;
				rowCount = 0;
				oldTableName = tableName;
			}
			oldTableName = tableName;
			}catch (Exception e) {
				onlineLogService.insertOnlineLog(threadId, "表【"+oldTableName+"】数据批量处理异常！！！", userId);
			}
		}
		
		if (rowCount > 0) {  // 剩余未处理的数据
			onlineLogService.insertOnlineLog(threadId, "开始批量处理第【"+batchCount+"】批数据", userId);
			try{
				targetJdbcUtil.getTargetJdbcTemplate().batchUpdate(sqls.toArray(new String[] {}));
			}catch(Exception e){
				onlineLogService.insertOnlineLog(threadId, "表【"+oldTableName+"】数据批量处理异常！！！", userId);
				logger.error("批量处理数据中出现异常",e);
				//批量失败只能单条处理
				for (String sql : sqls) {
					try {
						targetJdbcUtil.getTargetJdbcTemplate().execute(sql);
					} catch(Exception exception) {
						// 如果判断重复，继续执行，其他错误再记在Log中
						if (exception.getMessage().contains("ORA-00001") ||
								exception.getMessage().contains("ORA-02264") ||
								exception.getMessage().contains("Duplicate entry") ||
								exception.getMessage().contains("already exists") ||
								exception.getMessage().contains("Violation of PRIMARY KEY")||
								exception.getMessage().contains("There is already an object")||
								exception.getMessage().contains("SQLCODE=-803")||
								exception.getMessage().contains("SQLCODE=-601")){
						} else {
							logger.error(sql+"执行异常", exception);
						}
					}
				}
			}
			onlineLogService.insertOnlineLog(threadId, "所有表数据同步完毕", userId);
		}
	}
	
	/**
	 * 脚本执行详情
	 */
	public synchronized SQLInfoMessage executeSqlScript(String  fileKey,String ssId,
			String tableName,String dfType,String typeDB, String nullableDB, String keyDB,String columnName,
			String typeInfo,String nullable, String key, String indexName, String diffIndex,
			String sql, Map<String, String> keyMap,List<Map<String, String>> blobMaps,
			String defaultSys, String defaultXml, String commentSys, String commentXml,String filePath){
		
		XmlAnalyze xmlAnalyze = new XmlAnalyze();
		SQLInfoMessage resultMsg = null;
		//多出表 多出字段 字段差异
		if(dfType.equals("多出表") || dfType.equals("多出字段") || dfType.equals("字段差异") ||
				dfType.equals("字段注释差异") || dfType.equals("字段数据类型差异") || dfType.equals("字段是否允许为空差异") || dfType.equals("字段默认值差异")){
			Document documentWirte= DocumentHelper.createDocument();
			Element rootWirte=documentWirte.addElement("database");
			//多出表 多出字段
			if (dfType.equals("多出表") || dfType.equals("多出字段")) {
				LinkedList<InputStream> inList = new LinkedList<InputStream>();
				InputStream is = null;
				//拉包处理方式，如果拉包指定了filePath，直接使用filePath
				if(StringUtil.isBlank(fileKey) && StringUtil.isNotBlank(filePath)){
					//对目标库的存储路径中的日期占位符进行处理
					filePath = StringUtil.makeTruthString(filePath, new EasyMap().putValue("dataDt", DateUtil.getToday2()));
					if(StringUtil.isNotEmpty(filePath)){
						 // 读取File类对象
						 File file=new File(filePath);
						 try {
							//读取输入流
							 InputStream fileInputStream = new FileInputStream(file);
							 //将文件输入流转换为zip输入流
							 ZipInputStream zip = new ZipInputStream(fileInputStream);
							 ZipEntry entry;
							 //遍历zip中各个文件
							 while ((entry = zip.getNextEntry()) != null) {
								 //当前条目的字节数据
								 byte[] data = this.getByte(zip);//读取原始字节数组
								 //将当前条目字节数据转换成Inputstream流
								 is=new ByteArrayInputStream(data);
								 //将输入流加入List中，BSYS.xml一定在list的首位
								 String  xmlName=entry.getName();
								 if(("BSYS.xml").equals(xmlName)){
									 inList.addFirst(is);
								 }else{
									 inList.add(is);
								 }
							 }
						} catch (IOException e) {
							logger.error("当前条目的字节数据转换成Inputstream流 失败！", e);
						}
					}
				}
				//解析表过程中创建的数据
				else{
					inList = getInputStream(fileKey);
				}
				SAXReader reader =  new SAXReader();  
				Document document = null;
				//获取匹配的document结构体
				for (InputStream in : inList) {
					try {
						document = reader.read(in);
						Element root = document.getRootElement(); 
						String xmlId = "";
						Iterator iterator = root.elementIterator("exportInfo");
						while(iterator.hasNext()){
							Element table = (Element) iterator.next();
							Iterator  itt= table.elementIterator("ssId");
							while (itt.hasNext()) {
								Element sId = (Element) itt.next();
								xmlId = sId.getText();
							}
						}
						//判断是否是需要的sId
						if(ssId.equals(xmlId)){
							break;
						}
					} catch (Exception e) {
						logger.warn("读取document异常！", e);
					}finally{
						if(in != null){
							try {
								in.close();
							} catch (IOException e1) {
								logger.error("关闭流失败！", e1);
							}
						}
					}
				}
				//多出表
				if (dfType.equals("多出表")) {
					resultMsg = xmlAnalyze.generalMoreTableSQLScript(tableName,document);
				}
				//多出字段
				else if(dfType.equals("多出字段")){
					resultMsg = xmlAnalyze.generalMoreFieldSQLScript(tableName, columnName, typeInfo, nullable,
												document, rootWirte);
				}
			}
			//字段差异
			else{
				resultMsg = xmlAnalyze.generalModityFieldSQLScript(tableName, columnName, typeDB, nullableDB, 
									typeInfo, nullable, defaultSys, defaultXml, commentSys, commentXml);
				if(DBType.db2.equals(targetJdbcUtil.getDBType())){
					//db2执行完alter后要对对应的表进行重组
					this.reorgTable(tableName, targetJdbcUtil.getSchema());
				}
			}
		}
		//主键差异
		else if(dfType.equals("主键差异")){
			resultMsg = xmlAnalyze.generalModityKeySQLScript(tableName, key, keyDB);
			if(DBType.db2.equals(targetJdbcUtil.getDBType())){
				//db2执行完alter后要对对应的表进行重组
				this.reorgTable(tableName, targetJdbcUtil.getSchema());
			}
		}
		//缺少索引，多出索引
		else if(dfType.equals("缺少索引") || dfType.equals("多出索引") ){
			resultMsg = xmlAnalyze.generalCreateIndexSQLScript(tableName, indexName, diffIndex);
			if(DBType.db2.equals(targetJdbcUtil.getDBType())){
				//db2执行完alter后要对对应的表进行重组
				this.reorgTable(tableName, targetJdbcUtil.getSchema());
			}
		}
		//多出数据
		else if(dfType.equals("多出数据")){
			resultMsg = xmlAnalyze.generalMoreDataSQLScript(tableName, sql);
		}
		//更新大字段或新增大字段
		else if(dfType.equals("更新大字段") || dfType.equals("新增大字段")){
			resultMsg = executeUpdateBlob(sql, tableName, keyMap,blobMaps);
		}
		return resultMsg;
	}
	
	/**
	 * 脚本执行详情
	 * @return EasyResult4FormSubmit
	 */
	public EasyResult4FormSubmit createSqlscript(String  fileKey,String tableName,String dfType,
			String typeDB, String nullableDB, String keyDB,String columnName,
			String typeInfo, String nullable, String key, String indexName, String diffIndex,
			String defaultSys, String defaultXml, String commentSys, String commentXml){
		//解析表过程中创建的数据
		List<InputStream> inList = getInputStream(fileKey);
		EasyResult4FormSubmit result  = new EasyResult4FormSubmit();
		XmlAnalyze xmlAnalyze = new XmlAnalyze();
		for (InputStream in : inList) {
			SAXReader reader =  new SAXReader();  
			Document document = null;
			try {
				document = reader.read(in);
				//多出表
				if(dfType.equals("多出表") ){
					result.setMsg(xmlAnalyze.generalMoreTableSQL(tableName, document,null));//生成多余表SQL
				}
				//多出字段
				else if(dfType.equals("多出字段")){
					result.setMsg(xmlAnalyze.generalMoreFieldSQL(tableName, columnName, typeInfo, nullable, document,null));//生成增加语句
				}
				//字段差异
				else if(dfType.equals("字段差异") || dfType.equals("字段注释差异") || dfType.equals("字段数据类型差异") || 
						dfType.equals("字段是否允许为空差异") || dfType.equals("字段默认值差异")){
					result.setMsg(xmlAnalyze.generalModityFieldSQL(tableName, columnName, typeDB, nullableDB, typeInfo, nullable, defaultSys, defaultXml, commentSys, commentXml));
				}
				//主键差异
				else if(dfType.equals("主键差异")){
					result.setMsg(xmlAnalyze.generalModityKeySQL(tableName, key, keyDB));
				}
				//缺少字段
				else if(dfType.equals("缺少字段")){
					result.setMsg(xmlAnalyze.generalDelFieldSQL(tableName, columnName));
				}
				//缺少主键
				else if(dfType.equals("缺少主键")){
					result.setMsg(xmlAnalyze.generalDelKeySQL(tableName, key));
				}
				//缺少表
				else if(dfType.equals("缺少表")){
					result.setMsg(xmlAnalyze.generalDelTableSQL(tableName));
				}
				//缺少索引
				else if(dfType.equals("缺少索引")){
					result.setMsg(xmlAnalyze.generalCreateIndexSQL(tableName, indexName, diffIndex));
				}
				//多出索引
				else if(dfType.equals("多出索引")){
					result.setMsg(xmlAnalyze.generalCreateMoreIndexSQL(tableName, indexName, diffIndex));
				}
				result.setSuccess(true);
			} catch (DocumentException e1) {
				logger.warn("createSqlscript(String, String, String, String, String, String, String)", e1);
				result.setSuccess(false);
				continue;
			}
			break;
		}
		//最终整合 result
		return result;
	}
	
	public void initClob1(Document document,String threadId){
		String tableName = "";
		//声明数据操作对象
		DatabaseInfo dbInfo = new DatabaseInfo();
		dbInfo.setDbType(targetJdbcUtil.getDBType());
		Element root = document.getRootElement();
		Iterator iterator = root.elementIterator("clob");
		while(iterator.hasNext()){
			Element table = (Element) iterator.next();
			tableName = table.attributeValue("tableName");
			List<Element> fieldValueElements = table.elements();
			for (Element fieldValueElement : fieldValueElements) {
				List<Map<String,String>> blobMaps = new ArrayList<Map<String,String>>();
				Element keyElement = fieldValueElement.element("KEY");
				List<Element> blobElements = fieldValueElement.elements("BLOB");
				for (Element blobElement : blobElements) {
					Map<String,String> map = getValueFromXml(blobElement);
					map.put("VALUE", blobElement.getText());
					blobMaps.add(map);
				}
				executeClobSql(dbInfo, tableName, getValueFromXml(keyElement), getFieldValueFromXml(fieldValueElement), blobMaps,threadId);
			}
		}
	}
	
	/**
	 * 新增大字段
	 * @param document
	 */
	public void importTableDate(Document document,List<Map<String, Object>> queue,String ssId,String threadId,String userId){
		String tableName = "";
		Element root = document.getRootElement();
		Iterator iterator = root.elementIterator("clob");
		while(iterator.hasNext()){
			Element table = (Element) iterator.next();
			tableName = table.attributeValue("tableName");
			List<Element> fieldValueElements = table.elements();
			onlineLogService.info(threadId, "正在对比 "+ssId+" 子系统中的【"+tableName+"】大字段", userId);
			for (Element fieldValueElement : fieldValueElements) {
				List<Map<String,String>> blobMaps = new ArrayList<Map<String,String>>();
				Element keyElement = fieldValueElement.element("KEY");
				List<Element> blobElements = fieldValueElement.elements("BLOB");
				for (Element blobElement : blobElements) {
					Map<String,String> map = getValueFromXml(blobElement);
					map.put("VALUE", blobElement.getText());
					blobMaps.add(map);
				}
				executeSql(tableName, getValueFromXml(keyElement), getFieldValueFromXml(fieldValueElement), blobMaps,queue);
			}
		}
	}
}
