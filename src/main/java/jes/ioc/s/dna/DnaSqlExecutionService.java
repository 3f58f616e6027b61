/*
 * Reads a .sql file, splits its lines into statements and runs them one at a time against a
 * JdbcTemplate, writing progress to the online log under a thread id. The path overloads check the
 * ".sql" suffix and pick a template, either the default JDBC template or one looked up by database
 * name. They then open the file and pass the stream to sqlExecution. sqlExecution reads all lines
 * and runs them either on the calling thread or through asynRunner. A failing statement is logged
 * and counted, and the run continues.
 */
package jes.ioc.s.dna;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jes.subsystem.s.AsynRunner;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.OnlineLogService;
import jes.utils.DateUtil;
import jes.utils.StringUtils;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * <p>实现给定文件中的sql语句执行</p>
 *
 */
@Service
public class DnaSqlExecutionService {
	private static final Logger logger = Logger.getLogger(DnaSqlExecutionService.class);
	@Autowired
	private AsynRunner asynRunner;
	@Autowired
	private OnlineLogService onlineLogService;
	@Autowired
	private DnaDataSynchronizationService dnaDataSynchronizationService;
	
	private final String USER_ID = "robotSqlExecution";

	/**
	 * 传入填报文件路径
	 * @param fillFilePath
	 */
	public  void doSqlExecution(String fillFilePath){
		if(!fillFilePath.endsWith(".sql")){
			// The suffix failure is logged with USER_ID as the thread id and writes no finish
			// flag.
			onlineLogService.insertOnlineLog(USER_ID, "【"+fillFilePath+"】不是正确的sql文件路径。", USER_ID);
			return;
		}
		// The default template is labelled "dataSelf", which becomes the prefix of the thread id.
		doSqlExecution(fillFilePath,JdbcSupportDAO.getJdbcTemplate(),"dataSelf");
	}
	
	/**
	 * 传入填报文件路径
	 * @param fillFilePath
	 */
	public  void doSqlExecution(String fillFilePath,String targetDataName){
		if(!fillFilePath.endsWith(".sql")){
			onlineLogService.insertOnlineLog(USER_ID, "【"+fillFilePath+"】不是正确的sql文件路径。", USER_ID);
			return;
		}
		JdbcTemplate targetTemplate = dnaDataSynchronizationService.getTemplateByDbName(targetDataName);
		// A missing template or one without a DataSource is logged and nothing runs.
		if(null == targetTemplate|| null == targetTemplate.getDataSource()){
			onlineLogService.insertOnlineLog(USER_ID, "目标数据库【"+targetDataName+"】链接异常", USER_ID);
			return;
		}
		doSqlExecution(fillFilePath,targetTemplate,targetDataName);
	}
	/**
	 * 传入填报文件路径
	 * @param fillFilePath
	 */
	public  void doSqlExecution(String fillFilePath,JdbcTemplate targetTemplate,String targetDataName){
		// Thread id is the database label, "_", and DateUtil.getToday3(); all log lines and the
		// finish flag for this run use it.
		String threadId = targetDataName+"_"+DateUtil.getToday3() ;
		InputStream in = null;
		try {
			in = new FileInputStream(fillFilePath);
		} catch (FileNotFoundException e) {
			logger.error("读取文件:"+fillFilePath+"发生io异常！", e);
			onlineLogService.insertOnlineLog(threadId,"读取文件:"+fillFilePath+"发生io异常！", USER_ID);
			onlineLogService.insertFinishFlag(threadId, USER_ID);
			return;
		}
		// Passing false runs the statements synchronously on the caller's thread.
		sqlExecution(in, threadId , USER_ID, targetTemplate,false);
	 
	}
	
	/**
	 * 文件输入流
	 * @param input
	 * @param threadId
	 * @param userId
	 * @param targetTemplate
	 * @param needRun 是否异步执行
	 */
	public void sqlExecution(final InputStream input,final String threadId,final String userId,final JdbcTemplate targetTemplate,Boolean needRun){
		try {
			// All lines are read into memory first, so the finally block can close the stream even
			// when the asynchronous run starts later.
			final List<String> sqls = IOUtils.readLines(input);
			onlineLogService.insertOnlineLog(threadId, "sql文件读取完成准备执行sql", userId);
			// needRun is a Boolean; a null value fails on unboxing and is reported by the catch
			// below.
			if(needRun){
				asynRunner.run(new Runnable() {
					@Override
					public void run() {
						sqlExecution(threadId, sqls, userId, targetTemplate);
					}
				});
			}else{
				sqlExecution(threadId, sqls, userId, targetTemplate);
			}
		} catch (Exception e) {
			onlineLogService.insertOnlineLog(threadId,"执行sql文件过程中出现异常！"+e, userId);
			onlineLogService.insertFinishFlag(threadId, userId);
		}finally{
			if(input!=null){
				try {
					input.close();
				} catch (IOException e) {
					logger.error("关闭流失败！", e);
				}
			}
		}
	}
	
	/**
	 * Writes a start line, runs each statement, writes a summary of total, succeeded and failed
	 * counts, then the finish flag.
	 */
	public void sqlExecution(String threadId,List<String> sqls, String userId,JdbcTemplate targetTemplate){
		onlineLogService.insertOnlineLog(threadId, "开始执行sql...,如果需要执行的sql较多，请耐心等候", userId);
		try {
			String[] batchSqls = getBatchUpdateSqlsByList(sqls);
			int successSqlCount = 0;
			for (String sql : batchSqls) {
				try {
					// execute takes plain SQL without parameters, so both DDL and DML lines from
					// the file are accepted.
					targetTemplate.execute(sql);
					successSqlCount ++;
				} catch (Exception e) {
					logger.error("执行sql发生异常", e);
				}
			}
			onlineLogService.insertOnlineLog(threadId, "sql执行完成，一共执行（"+batchSqls.length+"）条，其中执行成功（"+successSqlCount+"）条，执行失败（"+(batchSqls.length-successSqlCount)+"）条", userId);
		} catch (Exception e) {
		}
		onlineLogService.insertFinishFlag(threadId, userId);
		
		
	}

	/**
	 * <p>处理sql语句，按分号拆分为单条sql</p>
	 * @param sqlList sql文件的各行
	 */
	public String[] getBatchUpdateSqlsByList(List<String> sqlList){
		List<String> batchSqlList = new ArrayList<String>();
		StringBuilder oneSql = new StringBuilder();
		
		for (String s : sqlList) {
			if(StringUtils.isBlank(s)){
				continue;
			}
			s = s.trim();
			if(s.endsWith(";")){
				oneSql.append(s);
				batchSqlList.add(oneSql.substring(0, oneSql.length() - 1));
				oneSql.delete(0, oneSql.length());
			}else{
				oneSql.append(s).append("\n");
			}
		}
		if(oneSql.length() > 0){
			batchSqlList.add(oneSql.toString().trim());
		}
		return batchSqlList.toArray(new String[0]);
	}
	
	/**
	 * Prints each test statement without its semicolon, as getBatchUpdateSqlsByList produces it,
	 * then the buffer, which still ends in ";".
	 */
	public static void main(String[] args) {
		StringBuilder oneSql = new StringBuilder();
		oneSql.append("this is sql first test;");
		System.out.println(oneSql.substring(0, oneSql.length() - 1));
		oneSql.delete(0, oneSql.length());
		oneSql.append("this is sql secon test;");
		System.out.println(oneSql.substring(0, oneSql.length() - 1));
		System.out.println(oneSql);
	}
}
