/*
 * Moves table data, structure and comments between databases, either as script files under
 * f:\dataMigration\<projectId> or as uploaded and downloaded XML. The file side reads the MySQL
 * database named by the migration.* settings: mysqldump writes per-table dumps, JDBC metadata
 * builds CREATE TABLE and COMMENT ON scripts, and a project-level .sql file lists @-references to
 * those scripts. The XML side exports rows of the JdbcSupportDAO database as table/data elements
 * keyed by primary-key values. The import methods read such files back and ask the mapper's count
 * by primary key which rows are new, then either run their INSERTs or return them as script text.
 * Comment uploads go through the same parse loop over table/field elements, either running the SQL
 * built by GeneralDataBaseSql or returning it as text.
 */
package jes.ioc.s.dna;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import jes.dna.db.manage.DataBaseSqlManage;
import jes.dna.db.manage.GeneralDataBaseSql;
import jes.dna.model.Field;
import jes.dna.tools.AnalyzeXML;
import jes.dna.tools.ClassifyByTableName;
import jes.ioc.dao.dna.DataMigrationMapper;
import jes.ioc.entity.dna.DataMigration;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.model.ExtJsForm4LoadData;
import jes.pub.runtime.DBType;
import jes.pub.runtime.JesDebugException;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.DatabaseInfo;
import jes.utils.DateUtil;
import jes.utils.IOUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.xml.sax.InputSource;

/**
 * 导出数据，包括：全部数据、过滤数据、表的结构、字段注释。
 */
@Service
public class DataMigrationService {
	private static final Logger logger = Logger.getLogger(DataMigrationService.class);
	
	/**
	 * Supplies the per-project DataMigration records through selectByProjectId, and the
	 * primary-key existence count used by the imports.
	 */
	@Autowired
	private DataMigrationMapper dataMigrationMapper;
	/**
	 * This instance runs imported INSERTs and comment updates; the static JdbcSupportDAO calls
	 * elsewhere supply the JdbcTemplate and the database info.
	 */
	@Autowired
	private JdbcSupportDAO jdbcSupportDAO;
	/**
	 * Writes the XML header and the per-table entries for exportStandardStructure.
	 */
	@Autowired
	private JesDatabaseService jesDatabaseService;
	/** The MySQL database the migration reads and dumps: the migration.* settings of jdbc.properties. */
	private static final Properties MIGRATION = new Properties();
	static {
		// Loaded once, when the class is initialised; an IOException is logged and leaves
		// MIGRATION empty, so mig then returns null for every key.
		try (InputStream in = DataMigrationService.class.getResourceAsStream("/jdbc.properties")) {
			MIGRATION.load(in);
		} catch (IOException e) {
			logger.error("读取jdbc.properties失败", e);
		}
	}

	/**
	 * Prefixes the key, so mig("url") reads migration.url; returns null when that setting is
	 * absent.
	 */
	private static String mig(String key) {
		return MIGRATION.getProperty("migration." + key);
	}
	/**
	 * 数据升级
	 * @param migType
	 * @param filter
	 * @param projectId
	 * @param tableName
	 * @return
	 */
	public int updateData(String migType, String filter,String projectId,String tableName) {
		try {
			createTableStructure4DB2(tableName,DBType.oracle);
		} catch (IllegalStateException e) {
			// 已记录日志，导出结果由下面的导出返回
		}
		int r=0;
		// The project directory must exist before dataExport redirects mysqldump output into a
		// file inside it.
		initCreateFile(projectId);
	
		// migType must not be null; "d" returns 0 with no dump, and any other value becomes a
		// mysqldump flag in dataExport.
		if(!migType.equals("d")){
			DataMigration d=migrationInit(migType,filter,projectId,tableName);
			r=dataExport(d);
		}
		return r;
	}
	
	/**
	 * Builds an Oracle- or DB2-style CREATE TABLE script for one MySQL table from JDBC metadata on
	 * its own connection. Columns are emitted in metadata order with mapped type, quoted default
	 * and not-null flag, followed by an optional primary-key constraint, the table comment and one
	 * COMMENT ON COLUMN line per column. A SQLException is logged and rethrown as
	 * IllegalStateException.
	 */
	private String createTableStructure4DB2(String tableName,DBType dbtype) {
		String tableComment=null;
		String createSql="create table "+tableName+"(";
		String pkStr="";
		String columnCommentStr="";
		Connection cn=null;
		try {
			String url= mig("url");
			Properties props =new Properties();  
	        props.put("remarksReporting","true");   
	        props.put("user", mig("user"));  
	        props.put("password",mig("password"));
	        try{
	        	Class.forName("com.mysql.jdbc.Driver");
			}catch(ClassNotFoundException e){
			}
	        cn=DriverManager.getConnection(url, props);
			DatabaseMetaData dm=cn.getMetaData(); 

			//--获得表的一些属性
			String[] types={"TABLE"};//将表的一些属性加入到数组types中
			//dm.getTables 参数含义：catalog, schemaPattern, tableNamePattern, types
			ResultSet trs=dm.getTables(null,mig("database"), tableName.toUpperCase(),types);
			// When several rows match the upper-cased name pattern, the remark of the last row is
			// kept.
			while(trs.next()){
				tableComment=trs.getString("REMARKS");
			}
			trs.close();
			ResultSet rs=dm.getColumns(null,mig("database"), tableName.toUpperCase(),"%");
			while(rs.next()){
				//JDBC类型并转换成DB2类型的数据类型
				createSql+=rs.getString("COLUMN_NAME")+" ";
				
				// The codes are java.sql.Types values: -4 LONGVARBINARY becomes BLOB, -1
				// LONGVARCHAR becomes CLOB, and 3 DECIMAL keeps precision and scale, e.g.
				// DECIMAL(10,2). 2004 BLOB and 2005 CLOB keep the bare type name, and any other
				// type gets a size, e.g. INT(11).
				switch(rs.getInt("DATA_TYPE")){
					case -4:
						createSql+="BLOB";
						break;
					case -1://CLOB
						createSql+="CLOB";
						break;
					case 3:
						createSql+=rs.getString("TYPE_NAME")+"("+rs.getInt("COLUMN_SIZE")+","+rs.getInt("DECIMAL_DIGITS")+")";
						break;
					case 12://db2数据库中没有VARCHAR2类型
						if(DBType.db2.equals(dbtype)){
							createSql+=rs.getString("TYPE_NAME")+"("+rs.getInt("COLUMN_SIZE")+")";
						}else if(DBType.oracle.equals(dbtype)){
							// For Oracle, VARCHAR with size 50 becomes VARCHAR2(50); for DB2 it
							// stays VARCHAR(50).
							createSql +=rs.getString("TYPE_NAME")+"2("+rs.getInt("COLUMN_SIZE")+")";
						}
						break;
					case 2004:
						createSql+=rs.getString("TYPE_NAME");
						break;
					case 2005:
						createSql+=rs.getString("TYPE_NAME");
						break;
					default:
						createSql+=rs.getString("TYPE_NAME")+"("+rs.getInt("COLUMN_SIZE")+")";
				}	
				//拼装字段的注释
				columnCommentStr+="COMMENT ON COLUMN "+tableName+"."+rs.getString("COLUMN_NAME")+" IS '"+rs.getString("REMARKS")+"';\r\n";	

				//是否有默认值
				String defaultValue=rs.getString("COLUMN_DEF");
				// The default is always quoted, so a numeric default 0 is written as DEFAULT '0'.
				if(defaultValue!=null){
					createSql+=" DEFAULT '"+defaultValue+"'";
				}
				// 0 is DatabaseMetaData.columnNoNulls. Every column ends with a comma, which the
				// primary-key clause or the trim below consumes.
				switch(rs.getInt("NULLABLE")){//是否允许为null
					case 0:
						createSql+=" not null,";  
						break;
					default:
						createSql+=",";
						break;
				}			
			}
			rs.close();
			//获得主键的信息
			ResultSet rsPk=dm.getPrimaryKeys(null,mig("database"),tableName);
			String columnPk="";
			while(rsPk.next()){
				columnPk=rsPk.getString("COLUMN_NAME");
				pkStr=pkStr+columnPk+",";
			}
			rsPk.close();
			cn.close();
	
			// With key columns ID,CODE the script ends ",CONSTRAINT PK_T PRIMARY KEY(ID,CODE));":
			// one parenthesis closes the key list and the next closes the table. Without keys, the
			// last comma becomes ");".
			if(pkStr.length()>0){
				String pkSql="CONSTRAINT PK_"+tableName+" PRIMARY KEY("+pkStr.substring(0,pkStr.length()-1)+"))";	
				createSql+=pkSql+";";
			}else{
				createSql=createSql.substring(0,createSql.length()-1)+");";
			}
			if(tableComment!=null){
				createSql+="\r\n"+"comment on table "+tableName+" is '"+tableComment+"';\r\n";
			}
			createSql+=columnCommentStr;
		} catch (SQLException e) {
			logger.error("读取表结构失败："+tableName, e);
			throw new IllegalStateException("读取表结构失败："+tableName, e);
		}
		return createSql;
	}
	/**
	 * 初始化datamigration对象
	 * @param migType
	 * @param filter
	 * @param projectId
	 * @param tableName
	 * @return
	 */
	private DataMigration migrationInit(String migType,String filter,String projectId,String tableName){
		// Builds an unsaved record only to carry filter, type, table and project into dataExport.
		DataMigration d=new DataMigration();
		d.setFilter(filter);
		d.setMigType(migType);
		d.setTableName(tableName);
		d.setProjectId(projectId);
		return d;
	}

	/**
	 * 创建文件夹，如果没有一个projid为名称的目录，那么就创建，并在其中创建以projectId命名的sql文件。
	 * @param	projectId
	 * @return 创建的sql文件
	 */
	private File initCreateFile(String projectId){
		File cmdFile=null;
		// mkdir creates a single level, so the drive root must already exist; an existing
		// directory is left alone.
		File dfile=new File("f:\\dataMigration\\");
		if (!dfile.exists()&&!dfile.isDirectory()){
			dfile.mkdir();
		}
		String filePath="f:\\dataMigration\\"+projectId;
		File file = new File(filePath);
		if (!file.exists()&&!file.isDirectory()){
			file.mkdir();
		}
		try {
			// For projectId p1 this is f:\dataMigration\p1\p1.sql. createNewFile leaves an
			// existing file untouched, and on an IOException the File object is still returned.
			cmdFile=new File(filePath+"\\"+projectId+".sql");
			cmdFile.createNewFile();
		} catch (IOException e) {
			logger.error(cmdFile+"创建失败",e);
		}
		return cmdFile;
	}
	/**
	 * 批量导出数据
	 * @param projectId
	 * @return result
	 */
	public int batchExportDataByProjectId(String projectId) {
		initCreateFile(projectId);
		List<DataMigration> list = dataMigrationMapper.selectByProjectId(projectId, "d");
		int r=0;
		// After the first non-zero exit code no further tables are dumped and that code is
		// returned; 0 means every dump succeeded or the list was empty.
		for(DataMigration d:list){
			if(r==0){
				r=dataExport(d);
			}			
		}
		return r;
	}

	/**
	 * 导出数据，通过mysqldump将表导出到本地文件，返回进程的退出码，0表示成功。
	 * @param d 数据导出对象，包含所需的文件名和过滤条件
	 * @return result,判断函数是否执行成功
	 */
	private int dataExport(DataMigration d) {
		Process p=null;
		int r=0;
		//将导出的数据或脚本编码保存到本地
		String migType=d.getMigType();
		String projectId=d.getProjectId();
		String tableName=d.getTableName();
		String filePath="f:\\dataMigration\\"+projectId;
		String cmdSql ="";
		// Each table gets its own file, e.g. type t and table users give t_users.sql in the
		// project directory.
		File dataFile = new File(filePath+"\\"+migType+"_"+tableName+".sql");
		if (!dataFile.exists()){
			try {
				dataFile.createNewFile();
			} catch (IOException e) {
			}
		}
		// The arguments go straight to the process without a shell, so a filter with spaces stays
		// a single argument.
		List<String> cmdArgs=new ArrayList<String>();
		cmdArgs.add("mysqldump");
		cmdArgs.add("-h"+mig("host"));
		cmdArgs.add("-P"+mig("port"));
		// a data row (d) is dumped with its rows alone: mysqldump's -t, where its -d would dump none
		cmdArgs.add("-"+("d".equals(migType)?"t":migType));
		// loose: a mysqldump without this option (MariaDB's) goes on without it
		cmdArgs.add("--loose-set-gtid-purged=off");
		// Compact output with one INSERT per row and unquoted names keeps each dumped statement on
		// its own line.
		cmdArgs.add("--compact");
		cmdArgs.add("--skip-extended-insert");
		cmdArgs.add("--skip-quote-names");
		cmdArgs.add("-u"+mig("user"));
		cmdArgs.add("-p"+mig("password"));
		cmdArgs.add(mig("database"));
		cmdArgs.add(tableName);
		if(StringUtil.isNotBlank(d.getFilter())){
			cmdArgs.add("--where="+d.getFilter());
		}
		ProcessBuilder pb=new ProcessBuilder(cmdArgs);
		// Standard output replaces any earlier content of the table's file.
		pb.redirectOutput(dataFile);
		try {
			p=pb.start();
			// Returns mysqldump's exit code, with 0 meaning success; a failed start or an
			// interrupt gives -1, and the interrupt flag is set again.
			p.waitFor();
			r=p.exitValue();
		} catch (IOException e) {
			logger.error("执行mysqldump失败！",e);
			r=-1;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			r=-1;
		}
		return r;
	}

	/**
	 * 批量导出结构
	 * @param projectId
	 */
	public void batchTransformByProjectId(String projectId) {
		// f is the project's main script file, which receives only the list of per-table scripts.
		File f= initCreateFile(projectId);
		List<DataMigration> list = dataMigrationMapper.selectByProjectId(projectId, "t");
		String cmd="";
		for(DataMigration d:list){
			// Each line reads @<script path>; e.g. @f:\dataMigration\p1\t_users.sql;. An
			// IllegalStateException from reading a structure leaves this method before the main
			// file is written.
			cmd=cmd+"@"+tableTransform(d)+"\r\n";
		}
		Writer dataWriter=null;
		try {
			// FileOutputStream without append overwrites the whole file on every call; the text is
			// written in GBK.
			dataWriter=new OutputStreamWriter(new FileOutputStream(f),"GBK");
			dataWriter.write(cmd);
		} catch (UnsupportedEncodingException e) {
			logger.error("不支持的字符集！",e);
		} catch (FileNotFoundException e) {
			logger.error(f+"找不到此文件！",e);
		} catch (IOException e) {
			logger.error("读写流失败！",e);
		}finally{
			if(dataWriter!=null){
				 try { 
					 dataWriter.flush();
					 dataWriter.close();
				 }catch (IOException e) {
					 logger.error("关闭流失败!",e);
				 } 
			 }
		}
		
	}

	/**
	 * 导出表结构脚本到本地文件
	 * @param d 数据导出对象，包含表名、类型和项目id
	 * @return 脚本文件路径
	 */
	private String tableTransform(DataMigration d) {
		//将导出的数据或脚本编码保存到本地
		String migType=d.getMigType();
		String projectId=d.getProjectId();
		String tableName=d.getTableName();
		String filePath="f:\\dataMigration\\"+projectId;
		// Same naming as dataExport, so a structure script and a dump of the same type and table
		// share one file.
		File dataFile = new File(filePath+"\\"+migType+"_"+tableName+".sql");
		if (!dataFile.exists()){
			try {
				dataFile.createNewFile();
			} catch (IOException e) {}
		}
		Writer dataWriter=null;
		try {
			// The file is opened and emptied before the structure is read, so a failed read leaves
			// it empty and the IllegalStateException carries on to the caller.
			dataWriter=new OutputStreamWriter(new FileOutputStream(dataFile),"GBK");
			String ts=createTableStructure4DB2(tableName,DBType.oracle);
			dataWriter.write(ts);
		} catch (UnsupportedEncodingException e) {
			logger.error("不支持的字符集！",e);
		} catch (FileNotFoundException e) {
			logger.error(dataFile+"找不到此文件！",e);
		} catch (IOException e) {
			logger.error("读写流失败！",e);
		}finally{
				if(dataWriter!=null){ 
				 try {
					 dataWriter.flush();
					 dataWriter.close();
				} catch (IOException e) {
					logger.error("关闭流失败!",e);
				} 
			}
		 }
		// The trailing semicolon completes the @ line that batchTransformByProjectId builds.
		return dataFile.toString()+";";
	}
	
	/**
	 * 组装所有表，字段的注释
	 * 
	 */
	public void AssembleComment(){
		// Column remarks come from this direct migration connection, while the table list below
		// comes from the JdbcSupportDAO template.
		Connection cn=getConnection();
		//获得所有表的语句,存在tablesql中
		String tableSql=JdbcUtil.getTableWithCommentSql(DBType.mysql, mig("database"), "");
		List<Map<String, Object>> tableList=JdbcSupportDAO.getJdbcTemplate().queryForList(tableSql);
		String sql="";
		for(Map<String, Object> m:tableList){
			String tableName=(String) m.get("TABLE_NAME");
			String tableComment=(String) m.get("COMMENTS");
			// The table list SQL must return the TABLE_NAME and COMMENTS labels read above, or
			// both values are null.
			String commentSql=getCommnetSql(tableName,tableComment,cn);
			sql=sql+"\r\n"+commentSql;
		}
		if(cn!=null){
			try {
				cn.close();
			} catch (SQLException e) {
				logger.error("关闭数据库连接失败!",e);
			}
		}
		//保存到本地
		File f= initCreateFile("mysql123");
		Writer dataWriter=null;
		try {
			dataWriter=new OutputStreamWriter(new FileOutputStream(f),"GBK");
			dataWriter.write(sql);
		} catch (UnsupportedEncodingException e) {
			logger.error("不支持的字符集！",e);e.printStackTrace();
		} catch (FileNotFoundException e) {
			logger.error(f+"找不到此文件！",e);e.printStackTrace();
		} catch (IOException e) {
			logger.error("读写流失败！",e);e.printStackTrace();
		}finally{
			if(dataWriter!=null){
				 try { 
					 dataWriter.flush();
					 dataWriter.close();
				 }catch (IOException e) {
					 logger.error("关闭流失败!",e);
				 } 
			 }
		}
	}
	
	/**
	 * Returns one COMMENT ON TABLE line followed by one COMMENT ON COLUMN line per column, e.g.
	 * "COMMENT ON COLUMN users.name is  'Name';". On a SQLException the stack trace is printed and
	 * the lines built so far are returned.
	 */
	private String getCommnetSql(String tableName,String tableComment,Connection cn){
		String sql="";
		try {
			DatabaseMetaData dm=cn.getMetaData();
			ResultSet rs=dm.getColumns(null,mig("database"), tableName,"%");
			sql="COMMENT ON TABLE "+tableName+" is '"+tableComment+"';";
			String f="COMMENT ON COLUMN "+tableName+".";
			while(rs.next()){
				String s=f+rs.getString("COLUMN_NAME")+" is  '"+rs.getString("REMARKS")+"';";
				sql=sql+"\r\n"+s;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return sql;
	}
	
	 /**
     * 返回Connection
     * @return
     */
    private Connection getConnection(){
    	// Returns null when no connection can be opened, so callers must allow for that.
    	String url=mig("url");
		Properties props =new Properties();  
        props.put("remarksReporting","true");   
        props.put("user", mig("user"));  
        props.put("password",mig("password"));
        try{
        	Class.forName("com.mysql.jdbc.Driver");
		}catch(ClassNotFoundException e){
			logger.error("加载mysql驱动失败！"+e);e.printStackTrace();
		}
		try {
			return(DriverManager.getConnection(url, props));
		} catch (SQLException e) {e.printStackTrace();
		}
		return null;
    }

	/**
	 * Collects the distinct table names of the "t" records for each comma-separated id into a set,
	 * so a table shared by several ids is handled once, in no fixed order. Each name is then
	 * passed to jesDatabaseService.notContaince under a database root that already carries the
	 * header, and the document is sent through AnalyzeXML under a name stamped yyMMddHHmmss.
	 */
	public String exportStandardStructure(String ssId, HttpServletResponse response) {
		AnalyzeXML  analyzeXML = new AnalyzeXML();
		//文件名
		String xmlName = "jes_dna_"+DateUtil.getNow("yyMMddHHmmss");
		//获得数据库信息
		DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("database");
		jesDatabaseService.xmlHeardInfo(dbInfo, root);
		String [] ssIds = ssId.split(",");
		Set<String> tableSet = new HashSet<String>();
		for (String t : ssIds) {
			List<DataMigration> l = dataMigrationMapper.selectByProjectId(t, "t");
			for(DataMigration d : l)
			{
				tableSet.add(d.getTableName());
			}
		}
		 for(String s:tableSet){
			jesDatabaseService.notContaince(root, s);
		 }
		return analyzeXML.generalXmlFile(document, xmlName, response);
	}
	
	/**
	 * 根据标准导出数据
	 * @param ssId
	 * @param response
	 * @return
	 */
	public String exportStandardData(String ssId, HttpServletResponse response) {
		AnalyzeXML  analyzeXML = new AnalyzeXML();
		DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
		String schema = dbInfo.getSchema();
		DBType dbType = dbInfo.getDbType();
		//文件名
		String xmlName = "jes_dna_exportData_"+DateUtil.getNow("yyMMddHHmmss");
		Document documentWirte=DocumentHelper.createDocument();
		Element rootWirte=documentWirte.addElement("database");
		List<DataMigration> tableList=null;
		// Ids are comma-separated, and every "d" record under each id becomes its own table
		// element in one document.
		try {
			String [] ssIds = ssId.split(",");
			for(String s : ssIds){
				tableList=dataMigrationMapper.selectByProjectId(s, "d");
				for(DataMigration dm:tableList){
					// The key columns are read from the JdbcSupportDAO database, which is also the
					// source of the rows.
					String pkSql=JdbcUtil.getPrimeKeySqlOfTable(dbType, schema, dm.getTableName());
					List<Map<String, Object>> list=JdbcSupportDAO.getJdbcTemplate().queryForList(pkSql);
					List<String> pkList=new ArrayList<String>();
					for(Map<String, Object> m:list){
						pkList.add(m.get("COLUMN_NAME").toString());
					}
					sqlScriptToXMl(dm.getTableName(),getData(dm.getTableName(),dm.getFilter(),pkList),rootWirte);
				}
			}
		} catch (Exception e) {
			logger.error("导出数据失败！",e);
			// Any failure, including a table without a primary key, returns "error" and sends no
			// file.
			return "error";
		}
		return analyzeXML.generalXmlFile(documentWirte, xmlName, response);
	}

	/**
     * 导出数据
     * @param tableName
     * @param filter
     * @param pkList
     * @return
     */
	public List<Map<String,String>> getData(final String tableName, final String filter, final List<String> pkList) {
		// The filter is appended as an SQL condition, e.g. "status=1" gives SELECT * FROM t where
		// status=1.
		String sql="SELECT * FROM " +tableName;
		if(StringUtil.isNotBlank(filter)){
			sql=sql+" where "+filter;
		}
		// A table with no key columns is rejected before any query runs, because each exported row
		// is identified by its key values.
		if(pkList.size()==0){
			String msg = String.format("[%s]没有定义主键",tableName);
			logger.error(msg);
			throw new JesDebugException(msg);
		}
	
		// Builds one single-entry map per row, from key string to INSERT text.
		return JdbcSupportDAO.getJdbcTemplate().query(sql,new ResultSetExtractor<List<Map<String,String>>>(){

			@Override
			public List<Map<String, String>> extractData(ResultSet rs) throws SQLException, DataAccessException {
				ClassifyByTableName tableNameClassify=new ClassifyByTableName();
				List<Map<String,String>> tables=new ArrayList<Map<String,String>>();
				ResultSetMetaData md=rs.getMetaData();
				int colLen=md.getColumnCount();
				while(rs.next()){
					String pkString="";
					Map<String,String> m = new HashMap<String,String>();
					StringBuffer table=new StringBuffer();
					table.append("INSERT INTO " +tableName.toLowerCase() +"(");
					StringBuffer fields = new StringBuffer();
					StringBuffer datas =new StringBuffer();
					for (int j = 0; j < colLen; j++) {
						int columnType = md.getColumnType(j+1);
						String columnName=md.getColumnName(j+1);
						// Key names must match the result-set column names exactly, including
						// case; if none match, pkString stays empty and the substring below
						// throws.
						if(pkList.contains(columnName)){
							pkString=pkString+columnName+":"+rs.getString(columnName)+"|";
						}
						fields.append(columnName + ",");
						datas.append(tableNameClassify.dataFromTable(rs,columnType,md.getColumnTypeName(j+1),columnName)+",");	
					}
					table.append(fields.substring(0, fields.length()-1)+") VALUES (");
					table.append(datas.substring(0, datas.length()-1)+")");
					// For key ID and a row with ID 7 and NAME, the entry is ID:7 mapped to INSERT
					// INTO users(ID,NAME) VALUES (...), with the table name lower-cased. Several
					// key columns join as ID:7|CODE:A in column order.
					m.put(pkString.substring(0,pkString.length()-1), table.toString());
					tables.add(m);
				}
				return tables;
			}	
		});
	}

	/**
	 * Adds one table element named with the lower-cased table name, holding one data element per
	 * map entry, with pk and insert attributes in the layout that the import methods read back.
	 */
	public void sqlScriptToXMl(String tablename, List<Map<String, String>> data, Element rootWirte) {
		Element element =rootWirte.addElement("table");
		element.addAttribute("name", tablename.toLowerCase());
		for(Map<String,String> m : data){
			Iterator iter = m.entrySet().iterator();
			while (iter.hasNext()) {
			    Map.Entry entry = (Map.Entry) iter.next();
			    Element subElement =element.addElement("data");
			    subElement.addAttribute("pk", (String) entry.getKey());
			    subElement.addAttribute("insert", (String) entry.getValue());
			}
		}
	}

	/**
	 * Imports uploaded data XML: for each data element it rebuilds the key map, adds the table
	 * name and asks the mapper for a count. A count of exactly 1 skips the row; any other count
	 * runs the stored INSERT. Failed INSERTs are collected with table, pk and message, and success
	 * is set to false. A parse failure marks the result failed and moves on to the next file. The
	 * result is the ExtJS form object as JSON.
	 */
	public String updateData(MultipartHttpServletRequest request) {
		ExtJsForm4LoadData<List<Map<String,String>>> extjs = new ExtJsForm4LoadData();
		List<Map<String,String>> dataDiff = new ArrayList<Map<String,String>>();
		extjs.setSuccess(true);
		Iterator<String> i = request.getFileNames();
		while (i.hasNext()){
			MultipartFile file = request.getFile(i.next());
			InputStream in = null;
			try {
				in=file.getInputStream();
				SAXReader reader = SAXReader.createDefault();
				// Any external entity or DTD the upload refers to is read as empty text, so
				// parsing never loads it.
				reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
				Document document = reader.read(in);
				//解析xml,dom4j
				Element root = document.getRootElement();
				Iterator iterator = root.elementIterator("table");
				while(iterator.hasNext()){
					Element table = (Element) iterator.next();
					Map<String,String> Map1 = new HashMap<String,String>();
					//表名
					String tableName=table.attributeValue("name");
					Iterator it=table.elementIterator("data");
					while (it.hasNext()) {
						Element data = (Element) it.next();
						String pkStr = data.attributeValue("pk");
						String insertStr = data.attributeValue("insert");
						Map1=StringToMap(pkStr);
						Map1.put("tableName", tableName);
						// The map holds the key columns plus tableName, e.g. {ID=7,
						// tableName=users}, for the mapper's query.
						int j = dataMigrationMapper.getCountByPk(Map1);
						if(j==1){
							continue;
						}else{
							try {
								jdbcSupportDAO.executeSql(insertStr);
							} catch (Exception e) {
								// 插入不成功出现异常时，记录下异常信息并返回给前端
								extjs.setSuccess(false);
								Map<String,String> m = new HashMap<String,String>();
								m.put("tableName",tableName);
								m.put("pk",pkStr);
								m.put("errMsg", e.getMessage());
								dataDiff.add(m);
								logger.warn(e.getMessage());
							}
						}
					}
				}
			} catch (IOException e) {
				logger.error("IO异常！",e);
				extjs.setSuccess(false);
			} catch (DocumentException e) {
				logger.error("读取文件异常！",e);
				extjs.setSuccess(false);
			}
			finally{
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();logger.error("updatedata(MultipartHttpServletRequest)",e);
				}
			}
		}
		extjs.setData(dataDiff);
		return StringUtil.jsonFromObject(extjs);
	}

	/**
	 * 字符串转换为map对象
	 * @param pkStr
	 */
	private Map<String, String> StringToMap(String pkStr) {
		String[] str1,str2;
		Map<String, String> pkMap = new HashMap<String,String>();
		try {
			// "ID:7|CODE:A" gives {ID=7, CODE=A}. A value holding ':' keeps only its first part
			// ("T:12:30" gives T=12). A piece without a value, such as "ID:", throws; the error is
			// logged and the entries read so far are returned. A null input gives an empty map.
			str1=pkStr.split("\\|");
			for(String s:str1){
				str2=s.split(":");
				pkMap.put(str2[0], str2[1]);
			}
		} catch (Exception e) {
			logger.error(pkStr+"此字符串含有敏感分隔符！",e);
		}
		return pkMap;
	}

	/**
	 * 生成差异脚本跟还原脚本
	 * @param request
	 */
	public Map<String,String>  gererateDifferentScript(MultipartHttpServletRequest request) {
		// Uses the same key check as the upload import, but runs nothing: each new row adds its
		// INSERT to fileContent and a matching delete to resoreContent, one statement per line
		// ending with ';'. Files that fail to parse are logged and skipped.
		String fileContent = "";
		String resoreContent = "";
		Iterator<String> i = request.getFileNames();
		while (i.hasNext()){
			MultipartFile file = request.getFile(i.next());
			InputStream in = null;
			try {
				in=file.getInputStream();
				SAXReader reader = SAXReader.createDefault();
				reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
				Document document = reader.read(in);
				//解析xml,dom4j
				Element root = document.getRootElement();
				Iterator iterator = root.elementIterator("table");
				while(iterator.hasNext()){
					Element table = (Element) iterator.next();
					Map<String,String> Map1 = new HashMap<String,String>();
					//表名
					String tableName=table.attributeValue("name");
					Iterator it=table.elementIterator("data");
					while (it.hasNext()) {
						Element data = (Element) it.next();
						String pkStr = data.attributeValue("pk");
						String insertStr = data.attributeValue("insert");
						Map1=StringToMap(pkStr);
						Map1.put("tableName", tableName);
						int j = dataMigrationMapper.getCountByPk(Map1);
						if(j==1){
							continue;
						}else{
							fileContent=fileContent+insertStr+";\r\n";
							resoreContent=resoreContent+getResoreContent(tableName,Map1)+";\r\n";
						}
					}
				}
			} catch (IOException e) {
				logger.error("IO异常！",e);
			} catch (DocumentException e) {
				logger.error("读取文件失败！",e);
			}finally{
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();logger.error("gererateDifferentScript( MultipartHttpServletRequest)",e);
				}
			}
		}
		Map<String,String> map	= new HashMap<String,String>();
		map.put("fileContent", fileContent);
		map.put("resoreContent", resoreContent);
		return map;
	}
	
	/**
	 * Turns each map entry into an equality condition; the leading 1=1 lets every condition start
	 * with "and". For {ID=7} this gives "delete from users WHERE 1=1 and ID='7' ".
	 */
	private String getResoreContent(String tableName, Map<String, String> map) {
		String sql="delete from " +tableName +" WHERE 1=1 ";
		for(Map.Entry<String,String> entry:map.entrySet()){
			sql=sql+"and "+entry.getKey()+"='"+entry.getValue()+"' ";
		}
		return sql;
	}

	/**
	 * Streams the file at filePath as an attachment named diff<yyyyMMddHHmmss>.sql and returns the
	 * outcome as JSON.
	 */
	public String downLoadDiffScript(HttpServletResponse response, String filePath) {
		EasyResult4FormSubmit r=new EasyResult4FormSubmit();
		try {
			String fileName = "diff" + DateUtil.getNow("yyyyMMddHHmmss") + ".sql";
			InputStream in = new FileInputStream(filePath);
			if (in != null) {
				response.setContentType("application/bin");
				response.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8"));
				IOUtil.copy(in, response.getOutputStream());
				in.close();
				response.flushBuffer();
			}
			r.setMsg("数据更新成功！");
			r.setSuccess(true);
		} catch (FileNotFoundException e) {
			logger.error(filePath+"该文件未找到！",e);
			// A missing file is only logged, and the result still reports success with the same
			// message.
			r.setMsg("数据更新成功！");
			r.setSuccess(true);
		} catch (UnsupportedEncodingException e) {
			logger.error("不支持的字符集编码！",e);
			r.setMsg("数据更新失败！");
			r.setSuccess(false);
		} catch (IOException e) {
			logger.error("io异常！",e);
			r.setMsg("数据更新失败！");
			r.setSuccess(false);
		}
		return StringUtil.jsonFromObject(r);
	}

	/**
	 * Applies the table and column comments in uploaded structure XML directly to the
	 * JdbcSupportDAO database, with SQL from the GeneralDataBaseSql matching its database type.
	 * The result is "success", "somefail" when some statement had bad grammar, or "fail" when a
	 * file cannot be read, which also stops the remaining files.
	 */
	public String updateRemark(MultipartHttpServletRequest request) {
		String result="success";
		DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
		DBType dbType = dbInfo.getDbType();
		GeneralDataBaseSql gdb = DataBaseSqlManage.getGeneralDataBaseSql(dbType+"");
		Iterator<String> i = request.getFileNames();
		while (i.hasNext()){
			MultipartFile file = request.getFile(i.next());
			InputStream in = null;
			try {
				in=file.getInputStream();
				SAXReader reader = SAXReader.createDefault();
				reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
				Document document = reader.read(in);
				//解析xml,dom4j
				Element root = document.getRootElement();
				Iterator iterator = root.elementIterator("table");
				while(iterator.hasNext()){
					Element table = (Element) iterator.next();
					Map<String,String> Map1 = new HashMap<String,String>();
					//表名
					String tableName=table.attributeValue("name");
					//表注释
					String tableComment=table.attributeValue("comment");
					//更新表的注释
					String updateTSql=gdb.updateTableComment(tableName, tableComment);
					try {
						// The table comment is updated even when it is blank; if that statement
						// fails, the table's fields are skipped.
						jdbcSupportDAO.executeSql(updateTSql);
					} catch (BadSqlGrammarException e) {
						logger.error("updateRemark(MultipartHttpServletRequest request)",e);
						result="somefail";
						continue;
					}
					Iterator it=table.elementIterator("field");
					while (it.hasNext()) {
						Element field = (Element) it.next();
						Field f=new Field();
						f.setColumnName(field.attributeValue("name"));
						f.setTypeName(field.attributeValue("type"));
						// Each field must carry numeric size and nullable attributes;
						// Integer.parseInt throws on a missing or non-numeric value, and nothing
						// here catches that.
						f.setSize(Integer.parseInt(field.attributeValue("size")));
						if(StringUtil.isNotBlank(field.attributeValue("decimalDigits"))){
							f.setScale( Integer.parseInt(field.attributeValue("decimalDigits")));
						}
						f.setNullable(Integer.parseInt(field.attributeValue("nullable")));
						f.setRemark(field.attributeValue("comment"));
						//更新字段备注
						if(StringUtil.isNotBlank(f.getRemark())){
							String columnSql = gdb.updateColumnComment(f,tableName);
							try {
								jdbcSupportDAO.executeSql(columnSql);
							} catch (BadSqlGrammarException e) {
								logger.error(
										"updateRemark(MultipartHttpServletRequest request)",e);
								result="somefail";
							}
						}
					}
				}
			} catch (IOException e) {
				logger.error("读取文件"+request.getFileNames()+"出现异常！");
				return "fail";
			} catch (DocumentException e) {
				logger.error("读取文件"+request.getFileNames()+"出现异常！");
				return "fail";
			}finally{
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();logger.error("updateRemark(MultipartHttpServletRequest request)",e);
				}
			}
		}
		return result;
	}
	/**
	 * Builds the same table and column comment statements as updateRemark but returns them as one
	 * script, each ending in ';' and a line break, instead of running them. Parse errors print a
	 * stack trace and the next file is read.
	 */
	public String generateDifferentRemark(HttpServletResponse response, MultipartHttpServletRequest request) {
		DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
		DBType dbType = dbInfo.getDbType();
		GeneralDataBaseSql gdb = DataBaseSqlManage.getGeneralDataBaseSql(dbType+"");
		String fileContent = "";
		Iterator<String> i = request.getFileNames();
		while (i.hasNext()){
			String fileName = "data_" + DateUtil.getNowHHMM();
			MultipartFile file = request.getFile(i.next());
			InputStream in = null;
			try {
				in=file.getInputStream();
				SAXReader reader = SAXReader.createDefault();
				reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
				Document document = reader.read(in);
				//解析xml,dom4j
				Element root = document.getRootElement();
				Iterator iterator = root.elementIterator("table");
				while(iterator.hasNext()){
					Element table = (Element) iterator.next();
					Map<String,String> Map1 = new HashMap<String,String>();
					//表名
					String tableName=table.attributeValue("name");
					//表注释
					String tableComment=table.attributeValue("comment");
					// 生成更新表注释的语句
					if(StringUtil.isNotBlank(tableComment)){
						// Unlike updateRemark, a blank table comment produces no statement here.
						String updateTSql = gdb.updateTableComment(tableName, tableComment);
						fileContent=fileContent+updateTSql+";\r\n";
					}
					Iterator it=table.elementIterator("field");
					while (it.hasNext()) {
						Element field = (Element) it.next();
						// Fields without a comment are skipped before their numeric attributes are
						// parsed, so their size and nullable may be absent.
						if(StringUtil.isBlank(field.attributeValue("comment"))){
							continue;
						}
						Field f=new Field();
						f.setColumnName(field.attributeValue("name"));
						f.setTypeName(field.attributeValue("type"));
						f.setSize(Integer.parseInt(field.attributeValue("size")));
						if(StringUtil.isNotBlank(field.attributeValue("decimalDigits"))){
							f.setScale( Integer.parseInt(field.attributeValue("decimalDigits")));
						}
						f.setNullable(Integer.parseInt(field.attributeValue("nullable")));
						f.setRemark(field.attributeValue("comment"));
						// 生成更新字段备注的语句
						String columnSql = gdb.updateColumnComment(f,tableName);
						fileContent=fileContent+columnSql+";\r\n";
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (DocumentException e) {
				e.printStackTrace();
			}finally{
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();logger.error("importToXml( HttpServletResponse, MultipartHttpServletRequest)",e);
				}
			}
		}
		return fileContent;
		
	}
}
