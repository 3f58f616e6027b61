/*
 * Synchronises database structure and data with an XML definition file.
 * DataOperationService.compareAllData produces a queue of difference maps for the file. The
 * differences are relabelled for display, logged to the audit table, and then applied in three
 * ordered passes: first the "多出表" entries, then column, key, index and comment differences, then
 * row inserts and large-field writes. Failures collect in failQueue, which is stored on the
 * current Login and saved as a JesScript record. The result is a status string, and exceptions are
 * caught rather than thrown.
 */
package jes.ioc.s.dna;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.SQLInfoMessage;
import jes.pub.entity.AuditLog;
import jes.pub.entity.JesScript;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.AuditLogMapper;
import jes.subsystem.dao.JesScriptMapper;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 系统数据根据XML定义自动同步功能
 */
@Service
public class DataVoluntarilySynchroService {

	private static final Logger logger = Logger.getLogger(DataVoluntarilySynchroService.class);

	/**
	 * jesScriptMapper stores long difference text and the error list. auditLogMapper writes one
	 * audit row per run.
	 */
	@Autowired
	private JesScriptMapper jesScriptMapper;
	@Autowired
	private DataOperationService dataOperationService;
	@Autowired
	private AuditLogMapper auditLogMapper;

	/**
	 * Tables are created in the first pass so that the column, key and data passes after it can
	 * act on them.
	 */
	public String run(String filePath){
		try {
			//执行异常sql存放
			List<Map<String, Object>> failQueue = new ArrayList<Map<String, Object>>();
			//线程ID
			String threadId = StringUtil.getUUID();
			//要对比的ssid集合
			List<String> ssIds= new ArrayList<String>();
			//记录线程操作用户
			Login login = LoginManager.getLogin();
			//DNA比较所有
			List<Map<String, Object>> queue = new ArrayList<Map<String, Object>>();
			// queue and ssIds go in empty. The returned list replaces queue, and ssIds is read
			// afterwards only as the audit object key.
			queue = dataOperationService.compareAllData(queue, threadId,ssIds,filePath);
			//修改map的key,
			List<Map<String, Object>> newQueue = new ArrayList<Map<String, Object>>();
			// newQueue is a display copy with Chinese keys that holds only the fields relevant to
			// each differenceType. Types not listed, such as "多出表", keep just the type and table
			// name. The passes below work on the original entries.
			for(Map<String, Object> q : queue){
				Map<String, Object> m = new HashMap<String, Object>();
				m.put("差异类型",q.get("differenceType"));
				m.put("表名",q.get("tableName"));
				if("多出索引".equals(q.get("differenceType")) || "缺少索引".equals(q.get("differenceType"))){
					m.put("索引名",q.get("indexName"));
					m.put("索引",q.get("diffIndex"));
				} else if("主键差异".equals(q.get("differenceType"))){
					m.put("主键(XML)",q.get("keyXml"));
					m.put("主键(SYS)",q.get("keySys"));
				} else if ("表注释差异".equals(q.get("differenceType"))) {
					m.put("注释(XML)",q.get("commentXml"));
					m.put("注释(SYS)",q.get("commentSys"));
				} else if("多出字段".equals(q.get("differenceType"))){
					m.put("字段名",q.get("columnName"));
				} else if("字段数据类型差异".equals(q.get("differenceType"))){
					m.put("字段类型(XML)",q.get("typeXml"));
					m.put("字段类型(SYS)",q.get("typeSys"));
				} else if("字段是否允许为空差异".equals(q.get("differenceType"))){
					m.put("字段是否允许为空(XML)",q.get("nullableXml"));
					m.put("字段是否允许为空(SYS)",q.get("nullableSys"));
				} else if("字段默认值差异".equals(q.get("differenceType"))) {
					m.put("默认值(XML)",q.get("defaultXml"));
					m.put("默认值(SYS)",q.get("defaultSys"));
				} else if("字段注释差异".equals(q.get("differenceType"))) {
					m.put("注释(XML)",q.get("commentXml"));
					m.put("注释(SYS)",q.get("commentSys"));
				} else if("多出数据".equals(q.get("differenceType")) || "更新大字段".equals(q.get("differenceType")) || "新增大字段".equals(q.get("differenceType"))){
					m.put("主键",q.get("keyMap"));
				}
				newQueue.add(m);
			}
			//业务日志记录
			AuditLog auditLog = new AuditLog();
			// Each run writes exactly one audit row under ssId "DNA", whether or not differences
			// were found.
			auditLog.setSsId("DNA");
			auditLog.setOperType("数据同步差异");
			auditLog.setOperUser(login.getUserId());
			auditLog.setOperDateTime(DateUtil.getNowTime());
			// The audit content is cut to 800 characters by safeCut. An empty newQueue is recorded
			// as "无差异数据" with no object key.
			if(newQueue.size() != 0){
				auditLog.setOperObjectKey(ssIds.toString());
				auditLog.setOperContent(StringUtil.safeCut(newQueue.toString(), 800));
			}else{
				auditLog.setOperContent("无差异数据");
			}
			auditLogMapper.insert(auditLog);
			//超过900长度数据写入库
			if(newQueue.toString().length() > 900){
				JesScript record = new JesScript();
				record.setSsId("DNA"+DateUtil.getToday2());
				record.setForWhat("自动同步数据差异");
				record.setResId("自动同步数据差异"+DateUtil.getNowTime());
				record.setScriptContent(newQueue.toString());
				jesScriptMapper.insertSelective(record);
			}
			//单条数据处理，如果有差异：
			if(queue.size() != 0){
				List<String> sqls = new ArrayList<String>();
				//建表
				for(Map<String, Object> q : queue){
					// Each entry has its own try, so one bad entry does not stop the pass.
					// Exceptions here, including a null differenceType, are only logged and never
					// added to failQueue.
					try {
						String  dfType =(String) q.get("differenceType");
						if (dfType.equals("多出表")) {
							// All three passes call executeSqlScript with the same positional list
							// of entry fields. Fields an entry lacks are passed as null.
							SQLInfoMessage result = dataOperationService.executeSqlScript("", (String)q.get("ssId"), (String)q.get("tableName"), dfType,	(String)q.get("typeSys"), (String)q.get("nullableSys"), (String)q.get("keySys"), (String)q.get("columnName"), (String)q.get("typeXml"), (String)q.get("nullableXml"), (String)q.get("keyXml"), (String)q.get("indexName"), (String)q.get("diffIndex"), (String)q.get("sql"),    (Map)q.get("keyMap"),(List)q.get("blobMaps"),(String)q.get("defaultSys"),(String)q.get("defaultXml"),(String)q.get("commentSys"),(String)q.get("commentXml"),filePath);
							if(!result.isSuccess()){
								q.put("differenceType", dfType);
								q.put("errorMessage:[",result.getMessage()+"]");
								q.put("sql:[",result.getSql()+";");
								failQueue.add(q);
								logger.error("同步错误数据"+failQueue);
							}
						}
					} catch (Exception e) {
						logger.error(" 数据同步异常！！！"+q,e);
					}
				}
				//处理其他数据差异不包含内容差异(多出字段、字段差异、字段数据类型差异、字段是否允许为空差异、字段默认值差异、主键差异、多出索引、缺少索引、字段注释)
				for(Map<String, Object> q : queue){
					try {
						String  dfType =(String) q.get("differenceType");
						if (dfType.equals("多出字段") || dfType.equals("字段差异")|| dfType.equals("主键差异") || dfType.equals("缺少索引")|| dfType.equals("多出索引") || dfType.equals("字段注释差异")|| dfType.equals("字段数据类型差异")|| dfType.equals("字段是否允许为空差异")|| dfType.equals("字段默认值差异")) {
							SQLInfoMessage result = dataOperationService.executeSqlScript("", (String)q.get("ssId"), (String)q.get("tableName"), dfType,	(String)q.get("typeSys"), (String)q.get("nullableSys"), (String)q.get("keySys"), (String)q.get("columnName"), (String)q.get("typeXml"), (String)q.get("nullableXml"), (String)q.get("keyXml"), (String)q.get("indexName"), (String)q.get("diffIndex"), (String)q.get("sql"),    (Map)q.get("keyMap"),(List)q.get("blobMaps"),(String)q.get("defaultSys"),(String)q.get("defaultXml"),(String)q.get("commentSys"),(String)q.get("commentXml"),filePath);
							// A failed result is not recorded if its message contains ORA-01430 or
							// ORA-00955.
							if(!result.isSuccess() && !result.getMessage().toString().contains("ORA-01430") && !result.getMessage().toString().contains("ORA-00955")){
								q.put("differenceType", dfType);
								q.put("errorMessage:[",result.getMessage()+"]");
								q.put("sql:[",result.getSql()+"];");
								failQueue.add(q);
								logger.error("同步错误数据"+failQueue);
							}
						}
					} catch (Exception e) {
						logger.error(" 数据同步异常！！！"+q,e);
					}
				}
				//处理多出数据/修改大字段/新增大字段
				for(Map<String, Object> q : queue){
					try {
						String  dfType =(String) q.get("differenceType");
						if (dfType.equals("多出数据")) {
							//从差异队列中获取的数据去掉末尾的;
							String insetSql = ((String)q.get("sql")).trim();
							if(insetSql.endsWith(";")){
								insetSql=insetSql.substring(0, insetSql.length()-1);
							}
							// sqls is reset after every entry, so it holds only the current
							// statement and each batchUpdate runs one insert. If the batch throws,
							// the loop below reruns that statement with execute to capture its own
							// error.
							sqls.add(insetSql);//从list里拿出来到数组集合里，批量执行executebatch所有sql
							try {
								JdbcSupportDAO.getJdbcTemplate().batchUpdate(sqls.toArray(new String[0]));
							} catch (Exception e) {
								logger.error("批量处理数据中出现异常",e);
								for(String sql : sqls){
									Map<String,Object> r = new HashMap<String,Object>();
									try {
										JdbcSupportDAO.getJdbcTemplate().execute(sql);
									} catch (Exception exception) {
										// 主键/唯一约束冲突及对象已存在的错误不计入失败
										logger.error("executeSql(sql) sql执行异常",exception);
										if(exception.getMessage().contains("ORA-00001") ||exception.getMessage().contains("ORA-02264")||exception.getMessage().contains("Duplicate entry")||exception.getMessage().contains("already exists")||exception.getMessage().contains("Violation of PRIMARY KEY")||exception.getMessage().contains("There is already an object")|| exception.getMessage().contains("SQLCODE=-803") || exception.getMessage().contains("SQLCODE=-601")) {
											continue;
										}
										// The recorded failure is a new map holding only the type,
										// message and SQL, not the original queue entry.
										r.put("differenceType", dfType);
										r.put("errorMessage", exception.getMessage());
										r.put("sql:[",sql+"];");
										failQueue.add(r);
										logger.error("同步错误数据"+failQueue);
									}
								}
							}
							sqls = new ArrayList<String>();//集合清空
						} else if (dfType.equals("更新大字段") || dfType.equals("新增大字段")) {
							SQLInfoMessage result = dataOperationService.executeSqlScript("", (String)q.get("ssId"), (String)q.get("tableName"), dfType,	(String)q.get("typeSys"), (String)q.get("nullableSys"), (String)q.get("keySys"), (String)q.get("columnName"), (String)q.get("typeXml"), (String)q.get("nullableXml"), (String)q.get("keyXml"), (String)q.get("indexName"), (String)q.get("diffIndex"), (String)q.get("sql"),    (Map)q.get("keyMap"),(List)q.get("blobMaps"),(String)q.get("defaultSys"),(String)q.get("defaultXml"),(String)q.get("commentSys"),(String)q.get("commentXml"),filePath);
							if(!result.isSuccess()){
								String errorMessage =	result.getMessage().toString();
								// This uses the same duplicate and already-exists markers as the
								// insert fallback, so a large-field write that hits an existing
								// row or key is not counted as a failure.
								if(errorMessage.contains("ORA-00001") ||errorMessage.contains("ORA-02264")||errorMessage.contains("Duplicate entry")||errorMessage.contains("already exists")||errorMessage.contains("Violation of PRIMARY KEY") ||errorMessage.contains("There is already an object")|| errorMessage.contains("SQLCODE=-803") || errorMessage.contains("SQLCODE=-601")) {
									continue;
								}
								q.put("differenceType", dfType);
								q.put("errorMessage", result.getMessage());
								q.put("sql:[",result.getSql()+"];");
								failQueue.add(q);
								logger.error("同步错误数据"+failQueue);
							}
						}
					} catch (Exception e) {
						logger.error(" 数据同步异常！！！"+q,e);
					}
				}
			}
			//异常和效验信息写入数据库查看
			if(failQueue.size() > 0){
				//存在线程登陆用户对象中显示到界面看
				login.setAttribute("自动同步数据错误信息", failQueue);
				// The error list is saved under ssId "DNAERROR" plus the date, with a resId
				// carrying the current time, so each run adds a new row.
				JesScript record = new JesScript();
				record.setSsId("DNAERROR"+DateUtil.getToday2());
				record.setForWhat("自动同步错误信息");
				record.setResId("自动同步错误信息"+DateUtil.getNowTime());
				record.setScriptContent(failQueue.toString());
				jesScriptMapper.insertSelective(record);
			}
			// The success string is returned even when failQueue is non-empty. Failures show up
			// only through the Login attribute and the saved record.
			return "DataVoluntarilySynchroService数据同步成功";
		} catch (Exception e) {
			logger.error("DataVoluntarilySynchroService数据同步异常！！！",e);
			// Any exception that escapes the passes ends the run here and is returned as text
			// after the failure prefix, so callers must check the string rather than catch an
			// exception.
			return "DataVoluntarilySynchroService数据同步失败"+e.toString();
		}
	}
}
