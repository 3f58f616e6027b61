package jes.ioc.s.dna;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.sql.DataSource;
import jes.dna.model.Difference;
import jes.dna.model.Table;
import jes.dna.tools.CompareTable;
import jes.dna.tools.TargetJdbcUtil;
import jes.dna.tools.XmlAnalyze;
import jes.ioc.entity.dna.SQLInfoMessage;
import jes.pub.model.ExtJsForm4LoadData;
import jes.pub.runtime.DBType;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.AsynRunner;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.OnlineLogService;
import jes.utils.DateUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;
import jes.utils.third.Base64;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.xml.sax.SAXException;

/**
 * 初始化系统sql
 */

@Service
public class DataOperationService {
	
	private static final Logger logger = Logger.getLogger(DataOperationService.class);
	
	TargetJdbcUtil targetJdbcUtil = new TargetJdbcUtil();

	@Autowired
	private AsynRunner asynRunner;
	
	@Autowired
	private OnlineLogService onlineLogService;
	
	/**
	 * 初始化所有数据，即导表结构和表数据
	 * @param request 
	 * @param threadId 线程ID
	 * @return 初始化结果信息
	 */
	public Object initAllData(final MultipartHttpServletRequest request,final String threadId){
		final XmlAnalyze xmlAnalyze = new XmlAnalyze();
		final ExtJsForm4LoadData<List<SQLInfoMessage>> extjs = new ExtJsForm4LoadData<List<SQLInfoMessage>>();
		final String userId = LoginManager.getUserId();
		JdbcTemplate jdbcTemplate = targetJdbcUtil.getTargetJdbcTemplate();
		DataSource dataSource = jdbcTemplate.getDataSource();
		String createSql = getCreatSql(targetJdbcUtil.getDBType());
		String existSql = "select count(*) from dna_file_compare";
		// 如果表不存在，就创建，否则就直接下一步
		try {
			jdbcTemplate.execute(existSql);
		} catch (Exception e) {
			jdbcTemplate.execute(createSql);
		}
		
		// 建立连接,将文件存入到数据库的blob字段
		String fileKey = null;
		InputStream fileStream = null;
		Iterator<String> i = request.getFileNames();
		while(i.hasNext()){
			MultipartFile file = request.getFile(i.next()); // 得上传的文件
			try {
				fileStream = file.getInputStream();
				fileKey = DateUtil.getNow("yyMMddHHmmss");
				jdbcTemplate.execute("insert into dna_file_compare(FILE_KEY) values('"+fileKey+"')");
				JdbcUtil.blobUpdate(dataSource, "dna_file_compare", "FILE_BLOB", "FILE_KEY='"+ fileKey + "'",fileStream);
			} catch (IOException e) {
				logger.error("读取文件:"+file.getName()+"发生io异常！",e);
			} catch (SQLException e) {
				logger.error("将文件:"+file.getName()+"写入dna_file_compare表时发生异常",e);
			}finally{
				if(fileStream!=null)
					try {
						fileStream.close();
					} catch (IOException e) {
						logger.error("关闭流失败！",e);
					}
			}
		}
		// 读取文件，返回流列表
		final List<InputStream> streams = getInputStream(fileKey);
		// 开始初始化数据
		asynRunner.run(new Runnable(){

			@Override
			public void run() {
				List<String> tables = new ArrayList<String>();
				for (InputStream inputStream : streams) {
					SAXReader reader = createReader();
					Document document = null;
					try {
						document = reader.read(inputStream);
					} catch (DocumentException e) {
						logger.warn("读取流失败",e);
					}
					Element root = document.getRootElement();
					String ssId = "";
					for ( Iterator iterator = root.elementIterator( "exportInfo" );iterator.hasNext();){
						Element table = (Element) iterator.next();
						for ( Iterator itt = table.elementIterator( "ssId" );itt.hasNext();){
							Element sId = (Element) itt.next();
							ssId = sId.getText();
						}
					}
					onlineLogService.insertOnlineLog(threadId, "开始初始化【"+ssId+"】表", userId);
					Difference difference = getDifference(document,threadId,tables,userId);
					List<Map<String,Object>> xmlDifferenceTables = differenceToList(difference);
					for (Iterator iterator = xmlDifferenceTables.iterator(); iterator.hasNext();) {
						Map<String, Object> map = (Map<String, Object>) iterator.next();
						String dfType = (String) map.get("differenceType");
						String tableName = (String) map.get("tableName");
						String columnName = (String) map.get("columnName");
						String  indexName = (String) map.get("indexName");
						String key = (String) map.get("keyXml");
						String keyDB = (String) map.get("keySys");
						String typeInfo = (String) map.get("typeXml");
						String  typeDB = (String) map.get("typeSys");
						String nullable = (String) map.get("nullableXml");
						String nullableDB = (String) map.get("nullableSys");
						String diffIndex = (String) map.get("diffIndex");
						String defaultSys = (String) map.get("defaultSys");
						String defaultXml = (String) map.get("defaultXml");
						String commentSys = (String) map.get("commentSys");
						String commentXml = (String) map.get("commentXml");

						String sql = null;
						if(dfType.equals("多出表")){
							sql = xmlAnalyze.generalMoreTableSQL(tableName, document, null);
						}else if(dfType.equals("多出字段")){
							sql = xmlAnalyze.generalMoreFieldSQL(tableName,columnName,typeInfo,nullable,document, null);
						}else if(dfType.equals("字段差异")||dfType.equals("字段注释差异")||
								dfType.equals("字段数据类型差异")||dfType.equals("字段是否允许为空差异")||dfType.equals("字段默认值差异")){
							sql = xmlAnalyze.generalModityFieldSQL(tableName, columnName, typeDB, nullableDB, typeInfo, nullable,defaultSys,defaultXml,commentSys,commentXml);
						}else if(dfType.equals("主键差异")){
							sql = xmlAnalyze.generalModityKeySQL(tableName,key,keyDB);
						}else if(dfType.equals("缺少字段")){
							sql = xmlAnalyze.generalDelFieldSQL(tableName,columnName);
						}else if(dfType.equals("缺少主键")){
							sql = xmlAnalyze.generalDelKeySQL(tableName,key);
						}else if(dfType.equals("缺少表")){
							sql = xmlAnalyze.generalDelTableSQL(tableName);
						}else if(dfType.equals("缺少索引")){
							sql = xmlAnalyze.generalCreateIndexSQL(tableName, indexName, diffIndex);
						}else if(dfType.equals("多出索引")){
							sql = xmlAnalyze.generalCreateMoreIndexSQL(tableName, indexName, diffIndex);
						}
						try{
							String[] s = sql.split(";");
							for (String sqls : s) {
								try {
									targetJdbcUtil.getTargetJdbcTemplate().execute(sqls);
								} catch (BadSqlGrammarException e) {
									logger.error("executeSql(sql) sql执行异常:"+sqls, e);
									onlineLogService.insertOnlineLog(threadId, sqls+". executeSql(sql) sql执行异常 : "+e, userId);
								}
							}
						}catch(Exception e){
							logger.error(sql, e);
							onlineLogService.insertOnlineLog(threadId, sql+". executeSql(sql) sql执行异常 : "+e, userId);
						}
					}
					onlineLogService.insertOnlineLog(threadId, "启动表初始化完成", userId);
					onlineLogService.insertOnlineLog(threadId, "开始初始化表数据", userId);
					initData1(document,threadId,ssId);
					onlineLogService.insertOnlineLog(threadId, "表数据初始化完成", userId);
					onlineLogService.insertOnlineLog(threadId, "大字段初始化开始", userId);
					initClob1(document,threadId);
					onlineLogService.insertOnlineLog(threadId, "大字段初始化完成", userId);
				}
				onlineLogService.insertOnlineLog(threadId,"初始化成功,请重新启动系统，默认用户：admin，密码："+JesConfig.getConfigValue("BSYS_PASSWORD_INIT", "admin"), userId);
				onlineLogService.insertFinishFlag(threadId, userId);
			}
		});
		// 是否成功
		extjs.setSuccess(true);
		return StringUtil.jsonFromObject(extjs);
	}
	
	/**
	 * 创建不加载外部实体和外部DTD的xml读取器
	 * @return xml读取器
	 */
	private static SAXReader createReader(){
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			logger.warn("设置xml解析属性失败",e);
		}
		return reader;
	}
	
	/**
	 * 考虑到不同的数据库需要不同的类型的sql语句
	 * @param dbtype  数据库类型
	 * @return sql语句
	 */
	private String getCreatSql(DBType dbtype){
		if(DBType.db2.equals(dbtype)){
			return "CREATE TABLE DNA_FILE_COMPARE (FILE_KEY VARCHAR(20) NOT NULL,FILE_NAME VARCHAR(50),FILE_BLOB BLOB(104857600),PRIMARY KEY (FILE_KEY))";
		}else if(DBType.mysql.equals(dbtype)){
			return "CREATE TABLE dna_file_compare (FILE_KEY VARCHAR(20) NOT NULL,FILE_NAME VARCHAR(50),FILE_BLOB LONGBLOB,PRIMARY KEY (FILE_KEY))";
		}else if(DBType.oracle.equals(dbtype)){
			return "CREATE TABLE DNA_FILE_COMPARE (FILE_KEY VARCHAR2(20) NOT NULL,FILE_NAME VARCHAR2(50),FILE_BLOB BLOB,PRIMARY KEY (FILE_KEY))";
		}else if(DBType.sqlserver.equals(dbtype)){
			return "CREATE TABLE dna_file_compare (FILE_KEY VARCHAR(20) NOT NULL,FILE_NAME VARCHAR(50),FILE_BLOB VARBINARY(max),PRIMARY KEY (FILE_KEY))";
		}else{
			return null;
		}
	}
	
	/**
	 * 从数据库读取文件
	 * @param fileKey 文件主键
	 * @return 文件流的列表
	 */
	public LinkedList<InputStream> getInputStream(String fileKey){
		InputStream in = null;
		InputStream is = null;
		LinkedList<InputStream> list = new LinkedList<InputStream>();
		String fileName = null;
		ResultSet rs = null;
		PreparedStatement st = null;
		Connection cn = null;
		try {
			cn=targetJdbcUtil.getTargetJdbcTemplate().getDataSource().getConnection();
			String sql = "select FILE_NAME,FILE_BLOB from dna_file_compare where FILE_KEY=?";
			st = cn.prepareStatement(sql);
			st.setString(1, fileKey);
			rs = st.executeQuery();
			if(rs.next()){
				fileName = rs.getString("FILE_NAME");
				in = new ByteArrayInputStream(rs.getBytes("FILE_BLOB"));
				ZipInputStream zip = new ZipInputStream(in);
				ZipEntry entry;
				try {
					while((entry= zip.getNextEntry())!=null){
						byte[] data = getByte(zip);
						is = new ByteArrayInputStream(data);
						String xmlName = entry.getName();
						if("BSYS.xml".equals(xmlName)){
							list.addFirst(is);
						}else{
							list.add(is);
						}
					}
				} catch (IOException e) {
					logger.error("当前条目的字节数据转换成Inputstream流 失败！",e);
				}
			}
		} catch (SQLException e) {
			logger.error("DNA_FILE_COMPARE表读取文件"+fileName+"失败！",e);
		} finally{
			try {
				if(rs!=null)
					rs.close();
			} catch (SQLException e) {
				logger.error("结果集关闭失败！",e);
			}
			try {
				if(st!=null){
					st.close();
				}
			} catch (Exception e) {
				logger.error("blobUpdate",e);
			}
			try {
				if(cn!=null){
					cn.close();
				}
			} catch (Exception e) {
				logger.error("blobUpdate",e);
			}
		}
		return list;
	}
	
	/**
	 * 获取表和库中表的差异
	 * @param document xml文档对象
	 * @return 对比出来的差异对象
	 */
	public Difference getDifference(Document document,String threadId,List<String> tables,String userId){
		
		CompareTable compareTable = new CompareTable();
		compareTable.setAsynRunner(asynRunner);
		XmlAnalyze xmlAnalyze = new XmlAnalyze();
		// xml文档中的所有表
		List<Table> xmlTable = null;
		// 数据库中的所有表
		List<String> sysTable = new ArrayList<String>();
		sysTable = targetJdbcUtil.getTargetJdbcTemplate().queryForList(JdbcUtil.getTablesSql(targetJdbcUtil.getDBType(), targetJdbcUtil.getSchema(), ""),String.class);
		Difference difference = new Difference();
		String xmlDBType = xmlAnalyze.getXMlDBtype(document);
		xmlTable = xmlAnalyze.getXMLTable(document);
		compareTable.compareWithTables(sysTable, xmlTable, xmlDBType, difference, threadId, tables,userId);
		return difference;
	}
	
	/**
	 * 多个xml文档中的表与库中表的差异
	 * @param inList xml文档输入流的列表
	 * @return 对比出来的差异对象
	 */
	public Difference compareXml(List<InputStream> inList){
		String userId = LoginManager.getLogin().getUserId();
		// xml文档中的所有表
		List<Table> xmlTable = null;
		// 数据库中的所有表
		List<String> sysTable = new ArrayList<String>();
		sysTable = targetJdbcUtil.getTargetJdbcTemplate().queryForList(JdbcUtil.getTablesSql(targetJdbcUtil.getDBType(), targetJdbcUtil.getSchema(), ""),String.class);
		Difference difference = new Difference();
		XmlAnalyze xmlAnalyze = new XmlAnalyze();
		List<String> tables = new ArrayList<String>();
		for (InputStream inputStream : inList) {
			SAXReader reader = createReader();
			CompareTable compare = new CompareTable();
			compare.setAsynRunner(asynRunner);
			Document document;
			try {
				document = reader.read(inputStream);
				String xmlDBType = xmlAnalyze.getXMlDBtype(document);
				xmlTable = xmlAnalyze.getXMLTable(document);
				compare.compareWithTables(sysTable, xmlTable,xmlDBType,difference,"",tables,userId);
				if(null==difference)
					return null;
			} catch (DocumentException e) {
				logger.warn("读取流失败",e);
			}
		}
		return difference;
	}
	
	/**
	 * @param zip zip压缩包输入流
	 * @return 当前条目的字节数组
	 */
	public byte[] getByte(ZipInputStream zip){
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte[] temp = new byte[1024];
			byte[] buf = null;
			int length = 0;
			while((length = zip.read(temp,0,1024))!=-1){
				bout.write(temp, 0, length);
			}
			buf = bout.toByteArray();
			bout.close();
			return buf;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public void exportTableDate(final String tableName,final String filter,final Element root){
		Element tableColb = root.addElement("clob");
		tableColb.addAttribute("tableName", tableName);
		String sql = "select * from "+tableName;
		if (StringUtil.isNotBlank(filter)){
			sql = sql + " where " + filter;
		}
		
		final List<String> keys = getTableKey(tableName);
		
		targetJdbcUtil.getTargetJdbcTemplate().query(sql,new ResultSetExtractor(){

			@Override
			public Object extractData(ResultSet rs) throws SQLException,DataAccessException {
				 ResultSetMetaData md=rs.getMetaData();
				 int count= md.getColumnCount();
				 while(rs.next()){
					 Element element = tableColb.addElement("RECORD");
					 Element keyElement = element.addElement("KEY");
					 for(int i=1;i<=count;i++){
						 String columnName = md.getColumnName(i);
						 if(null != keys && keys.size() > 0 && keys.contains(columnName)){
							 keyElement.addAttribute(columnName,objectToString(rs.getObject(columnName)));
						 }else if("BLOB".contains(md.getColumnTypeName(i).toUpperCase()) || "CLOB".contains(md.getColumnTypeName(i).toUpperCase())){
							 Element clobElement = element.addElement("BLOB");
							 clobElement.addAttribute("NAME", columnName);
							 //保存下blob的类型
							 clobElement.addAttribute("TYPE", md.getColumnTypeName(i).toUpperCase());
							 if("BLOB".contains(md.getColumnTypeName(i).toUpperCase()) || DBType.mysql.equals(JdbcSupportDAO.getDatabaseInfo().getDbType())){
								 clobElement.addAttribute("ENCODE", "Base64");
							 }
							 clobElement.addCDATA(objectToString(rs.getObject(columnName),md.getColumnTypeName(i)));
						 } else{
							 Element colElement = element.addElement(columnName);
							 colElement.addCDATA(objectToString(rs.getObject(columnName)));
						 }
					 }
				 }
				return null;
			}
			
		});
	}
	
	public String objectToString(final Object obj){
		return String.valueOf(obj);
	}
	
	public String objectToString(final Object obj,String type){
		if(DBType.mysql.equals(JdbcSupportDAO.getDatabaseInfo().getDbType())){
			return BlobToString((byte[])obj);
		}
		if("BLOB".equalsIgnoreCase(type)){
			return BlobToString((Blob)obj);
		}else if("CLOB".equalsIgnoreCase(type)){
			return ClobToString((Clob)obj);
		}else{
			return  (String)obj;
		}
	}
	
	private String ClobToString(Clob clob){
		 try {
			 if (null == clob)
				 return "";

			 return clob.getSubString((long)1, (int)clob.length());
		 } catch (Exception e) {
			 logger.error("转化失败",e);
		 }
		return "";
	}

	private String BlobToString(Blob blob) {
		try {
			if (null == blob)
				return "";
			return BlobToString(blob.getBytes(1L, (int)blob.length()));
		} catch (SQLException e) {
			logger.error("转化失败",e);
		}
		return "";
	}
	
	private String BlobToString(byte[] blob) {
		if (blob != null && blob.length > 0)
			return Base64.encode(blob);
		return "";
	}
}
