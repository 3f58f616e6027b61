package jes.ioc.s.dna;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import jes.dna.tools.CompareTable;
import jes.dna.tools.TargetJdbcUtil;
import jes.ioc.entity.dna.SQLInfoMessage;
import jes.ioc.s.sys.SqlScriptExecutor;
import jes.pub.runtime.DBType;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.AsynRunner;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.OnlineLogService;
import jes.tools.EasyMap;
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

@Service
public class DataOperationService {

	private final static Logger logger = Logger.getLogger(DataOperationService.class);
	TargetJdbcUtil targetJdbcUtil = new TargetJdbcUtil();
	
	//注入异步方法
	@Autowired
	private AsynRunner asynRunner;

	@Autowired
	private OnlineLogService onlineLogService;
	
	@Autowired
	private SqlScriptExecutor sqlScriptExecutor;

	
	
	/**
	 * 向目标库同步数据
	 * 
	 * @param motion
	 *            同步类型： runSynchro（数据同步）/ coverUpdate(覆盖更新)
	 * @param queue
	 *            所有记录集合
	 * @param difQueue
	 *            有差异记录集合
	 * @param failQueue
	 *            失败集合
	 * @param failResult
	 *            失败结果集合
	 * @param fileKey
	 *            xml文件key
	 * @param threadId
	 *            线程主键
	 * @param ssIds
	 *            要同步的子系统主键
	 */
	public synchronized void runSynchro(final String motion, final List<Map<String, Object>> queue, final List<Map<String, Object>> difQueue, final List<Map<String, Object>> failQueue, final List<Map<String, Object>> failResult, final String fileKey, final String threadId, final List<String> ssIds) {
		// 获取当前用户id
		final String userId = LoginManager.getUserId();
		//如果得到的差异记录只有结束标示
		if(difQueue.size() == 1 && "---end".equals(difQueue.get(0).get("end"))){
			onlineLogService.info(threadId, "没有数据需要同步！！！", userId);
			onlineLogService.insertFinishFlag(threadId, userId);
			queue.clear();
			Map<String, Object> endMap = new HashMap<String, Object>();
			endMap.put("end", "---end");
			queue.add(endMap);//加入结束标志位
		}else{

			asynRunner.run(new Runnable() {
				@Override
				public void run() {
					//标记当前处理数据条数
					int i = 0;
					//标记当前处理第几批数据 
					int j = 0;
					
					if("runSynchro".equals(motion))
					{
						onlineLogService.info(threadId, "开始进行数据同步！！！", userId);
					}else if("coverUpdate".equals(motion)){
						onlineLogService.info(threadId, "开始进行覆盖更新！！！", userId);
					}
					List<String> sqls = new ArrayList<String>();
					// 标记当前执行第几批执行
					int batchCount = 1;
					// 每条统计条数
					int rowCount = 0;
					
					// 多出表
					for (Map<String, Object> q : difQueue) {
						try {
							if (!"---end".equals(q.get("end"))) {
								String dfType = (String) q.get("differenceType");
								if(dfType.equals("多出表")){
									i++;
									// 执行sql
									SQLInfoMessage result = executeSqlScript(fileKey,
											(String) q.get("ssId"), (String) q.get("tableName"), dfType,
											(String) q.get("typeSys"), (String) q.get("nullableSys"),
											(String) q.get("keySys"), (String) q.get("columnName"),
											(String) q.get("typeXml"), (String) q.get("nullableXml"),
											(String) q.get("keyXml"), (String) q.get("indexName"),
											(String) q.get("diffIndex"), (String) q.get("sql"),
											(Map) q.get("keyMap"), (List) q.get("blobMaps"), (String) q.get("defaultSys"), (String) q.get("defaultXml"), (String) q.get("commentSys"), (String) q.get("commentXml"), "");
									if (!result.isSuccess()) {
										q.put("errorMessage", result.getMessage());
										q.put("isSuccessExecute", "-1");
										q.put("sql", result.getSql());
										failQueue.add(q);
										failResult.add(q);
									}
								}
								if (i == 100) {
									j++;
									onlineLogService.info(threadId, "完成第" + j + "批表结构同步完成(" + i
											+ "条)", userId);
									i = 0;
								}
							} else {
								j++;
								if(i != 0){
									onlineLogService.info(threadId, "完成第" + j + "批数据同步完成(" + i
											+ "条)", userId);
								}
								break;
							}
						} catch (Exception e) {
							logger.error(" 数据同步异常！！！" + q, e);
						}
					}
					// 字段差异				
					for (Map<String, Object> q : difQueue) {
						try {
							if (!"---end".equals(q.get("end"))) {
								String dfType = (String) q.get("differenceType");
								if(dfType.equals("多出字段")
										||dfType.equals("字段差异")
										||dfType.equals("主键差异")
										||dfType.equals("缺少索引")
										||dfType.equals("多出索引")
										||dfType.equals("字段数据类型差异")
										||dfType.equals("表注释差异")
										||dfType.equals("字段注释差异")
										||dfType.equals("字段是否允许为空差异")
										||dfType.equals("字段默认值差异")
										){
									i++;
									// 执行sql
									SQLInfoMessage result = executeSqlScript(fileKey,
											(String) q.get("ssId"), (String) q.get("tableName"), dfType,
											(String) q.get("typeSys"), (String) q.get("nullableSys"),
											(String) q.get("keySys"), (String) q.get("columnName"),
											(String) q.get("typeXml"), (String) q.get("nullableXml"),
											(String) q.get("keyXml"), (String) q.get("indexName"),
											(String) q.get("diffIndex"), (String) q.get("sql"),
											(Map) q.get("keyMap"), (List) q.get("blobMaps"), (String) q.get("defaultSys"), (String) q.get("defaultXml"), (String) q.get("commentSys"), (String) q.get("commentXml"), "");
									if (!result.isSuccess()) {
										q.put("errorMessage", result.getMessage());
										q.put("isSuccessExecute", "-1");
										q.put("sql", result.getSql());
										failQueue.add(q);
										failResult.add(q);
									}
								}
								if (i == 100) {
									j++;
									onlineLogService.info(threadId, "完成第" + j + "批表结构同步完成(" + i
											+ "条)", userId);
									i = 0;
								}
							} else {
								j++;
								if(i != 0){
									onlineLogService.info(threadId, "完成第" + j + "批数据同步完成(" + i
											+ "条)", userId);
								}
								break;
							}
						} catch (Exception e) {
							logger.error(" 数据同步异常！！！" + q, e);
						}
					}
					
					//运行同步的话就是执行多出数据
					if("runSynchro".equals(motion))
					{
						for (Map<String, Object> q : difQueue) {
							try {
								if (!"---end".equals(q.get("end"))) {
									String dfType = (String) q.get("differenceType");
									if(dfType.equals("多出数据"))
									{
										
										String insetSql = ((String) q.get("sql")).trim();
										if(insetSql.endsWith(";")){
											insetSql = insetSql.substring(0, insetSql.length()-1);
										}
										sqls.add(insetSql);
										++rowCount;
										if (rowCount > 5000) {
											onlineLogService.insertOnlineLog(threadId, "开始批量处理第【" + batchCount + "】批数据", userId);
											try {
												targetJdbcUtil.getTargetJdbcTemplate().batchUpdate(sqls.toArray(new String[0]));
											} catch (Exception e) {
												logger.error("批量处理数据中出现异常", e);
												for (String sql : sqls) {
													Map<String, Object> r = new HashMap<String, Object>();
													// 批量执行出错时，逐条执行，并把异常显示到界面
													try {
														targetJdbcUtil.getTargetJdbcTemplate().execute(sql);
													} catch (Exception exception) {
														logger.error("executeSql(sql) sql执行异常", exception);
														if (/*异常类型*/!exception.getMessage().contains("ORA-00001")  // ORA-00001: unique constraint
																&& !exception.getMessage().contains("ORA-02264") 
																&& !exception.getMessage().contains("Duplicate entry")
																&& !exception.getMessage().contains("already exists")
																&& !exception.getMessage().contains("Violation of PRIMARY KEY")
																&& !exception.getMessage().contains("There is already an object")
																&& !exception.getMessage().contains("SQLCODE=-803")
																&& !exception.getMessage().contains("SQLCODE=-601")
																) {
															r.put("differenceType", "多出数据");
															r.put("errorMessage", exception.getMessage());
															r.put("isSuccessExecute", "-1");
															r.put("sql", sql + ";");
															failQueue.add(r);
															failResult.add(r);
														}
													}
												}
											}
											
											onlineLogService.insertOnlineLog(threadId, "第【" + batchCount + "】批数据同步完成", userId);
											sqls = new ArrayList<String>();
											++batchCount;
											rowCount = 0;
										}
									}else if(dfType.equals("更新大字段")
											|| dfType.equals("新增大字段")){
										i++;
										SQLInfoMessage result = executeSqlScript(fileKey,
												(String) q.get("ssId"), (String) q.get("tableName"), dfType,
												(String) q.get("typeSys"), (String) q.get("nullableSys"),
												(String) q.get("keySys"), (String) q.get("columnName"),
												(String) q.get("typeXml"), (String) q.get("nullableXml"),
												(String) q.get("keyXml"), (String) q.get("indexName"),
												(String) q.get("diffIndex"), (String) q.get("sql"),
												(Map) q.get("keyMap"), (List) q.get("blobMaps"), (String) q.get("defaultSys"), (String) q.get("defaultXml"), (String) q.get("commentSys"), (String) q.get("commentXml"), "");
										if (!result.isSuccess()) {
											q.put("errorMessage", result.getMessage());
											q.put("isSuccessExecute", "-1");
											q.put("sql", result.getSql());
											failQueue.add(q);
											failResult.add(q);
										}
									}
									if (i == 100) {
										j++;
										onlineLogService.info(threadId, "完成第" + j + "批数据同步完成(" + i
												+ "条)", userId);
										i = 0;
									}
								} else {
									j++;
									if(i != 0){
										onlineLogService.info(threadId, "完成第" + j + "批数据同步完成(" + i
												+ "条)", userId);
									}
									break;
								}
							} catch (Exception e) {
								logger.error(" 数据同步异常！！！" + q, e);
							}
						}
						
						// 还有剩余的
						if (rowCount > 0) {
							// 执行sql
							onlineLogService.insertOnlineLog(threadId, "开始批量处理第【" + batchCount + "】批数据", userId);
							try {

								targetJdbcUtil.getTargetJdbcTemplate().batchUpdate(sqls.toArray(new String[0]));
							} catch (Exception e) {
								logger.error("批量处理数据中出现异常", e);
								for (String sql : sqls) {
									Map<String, Object> r = new HashMap<String, Object>();
									// 批量执行出错时，逐条执行，并把异常显示到界面
									try {
										targetJdbcUtil.getTargetJdbcTemplate().execute(sql);
									} catch (Exception exception) {
										logger.error("executeSql(sql) sql执行异常", exception);
										if (/*应该提示出的异常*/!exception.getMessage().contains("ORA-00001")  // ORA-00001: unique constraint
												&& !exception.getMessage().contains("ORA-02264") 
												&& !exception.getMessage().contains("Duplicate entry")
												&& !exception.getMessage().contains("already exists")
												&& !exception.getMessage().contains("Violation of PRIMARY KEY")
												&& !exception.getMessage().contains("There is already an object")
												&& !exception.getMessage().contains("SQLCODE=-803")
												&& !exception.getMessage().contains("SQLCODE=-601")
												) {
											r.put("differenceType", "多出数据");
											r.put("errorMessage", exception.getMessage());
											r.put("isSuccessExecute", "-1");
											r.put("sql", sql + ";");
											failQueue.add(r);
											failResult.add(r);
										}
									}
								}
							}
							onlineLogService.insertOnlineLog(threadId, "所有表数据同步完毕", userId);
						}
					}
					//运行覆盖更新，则可能出现重复数据，需要先删除后添加，多数据更新
					else if("coverUpdate".equals(motion))
					{
						onlineLogService.info(threadId, "表结构覆盖完成.", userId);
						List<InputStream> inList = getInputStream(fileKey);
						for(InputStream inputStream : inList){
							SAXReader reader = new SAXReader();
							CompareTable compare = new CompareTable();
							compare.setAsynRunner(asynRunner);
							Document document;
							try {
								document = reader.read(inputStream);
								if(null != document){
									Element root = document.getRootElement();
									List<String> delSqls = new ArrayList<>();
									for (Iterator iterator = root.elementIterator("tableData"); iterator.hasNext();) {
										Element table = (Element) iterator.next();
										Map<String, String> Map1 = new HashMap<String, String>();
										
										String tableName = table.attributeValue("name");//表名
										if(DBType.mysql.equals(targetJdbcUtil.getDBType()))
										{
											tableName = tableName.toLowerCase();
										}else{
											tableName = tableName.toUpperCase();
										}

										String existTableSql = getExistTableSql(targetJdbcUtil.getDBType(), tableName);
										int exist = targetJdbcUtil.getTargetJdbcTemplate().queryForObject(existTableSql, Integer.class);

										String insert = "";
										String newInsert = "";
										for (Iterator itt = table.elementIterator("insert"); itt.hasNext();) {
											Element insertStr = (Element) itt.next();
											insert = insertStr.getText();//insert语句
										}
										for (Iterator it = table.elementIterator("data"); it.hasNext();) {
											Element data = (Element) it.next();
											String pkStr = data.attributeValue("pk");//主键值
											String insertValues = data.attributeValue("values");
											//拼接insert语句值
											newInsert = StringUtil.makeTruthString(insert, new EasyMap().putValue("values", insertValues));
											Map1 = stringToMap(pkStr);
											Map1.put("tableName", tableName.toLowerCase());
											
											if(exist == 0){
												continue;
											}
											String sql = "select count(*) from " + tableName + " WHERE 1=1 ";
											String deleteSql = "delete from " + tableName + " WHERE 1=1 ";
											Map1.remove("tableName");
											for(Map.Entry<String, String> entry : Map1.entrySet()){
												sql =sql + "and " + entry.getKey()+"='"+entry.getValue()+"' ";
											    deleteSql =deleteSql + "and " + entry.getKey()+"='"+entry.getValue()+"' ";
											}
											try {
												int count = targetJdbcUtil.getTargetJdbcTemplate().queryForObject(sql, Integer.class);//执行sql语句
												//通过主键查询如果存在数据的话，就添加到删除sql集合中
												if(count == 1){
													delSqls.add(deleteSql);
												}
												sqls.add(newInsert);
												++rowCount;
												if (rowCount > 5000) {
													onlineLogService.insertOnlineLog(threadId, "开始批量处理第【" + batchCount + "】批数据", userId);
													try {
														targetJdbcUtil.getTargetJdbcTemplate().batchUpdate(delSqls.toArray(new String[0]));
													} catch (Exception e) {
														logger.error("runSynchro覆盖更新，批量删除sql异常", e);
														for (String s : delSqls) {
															Map<String, Object> r = new HashMap<String, Object>();
															// 批量执行出错时，逐条执行，
															try {
																targetJdbcUtil.getTargetJdbcTemplate().execute(s);
															} catch (Exception exception) {
																logger.error(s+"执行异常", exception);//针对delete已经无所谓了
															}
														}
													}
													delSqls = new ArrayList<>();
													try {
														targetJdbcUtil.getTargetJdbcTemplate().batchUpdate(sqls.toArray(new String[0]));
													} catch (Exception e) {
														logger.error("批量处理数据中出现异常", e);
														for (String s : sqls) {
															Map<String, Object> r = new HashMap<String, Object>();
															// 批量执行出错时，逐条执行，并把异常显示到界面
															try {
																targetJdbcUtil.getTargetJdbcTemplate().execute(s);
															} catch (Exception exception) {
																logger.error("executeSql(sql) sql执行异常", exception);
																if (/*应该提示出的异常*/!exception.getMessage().contains("ORA-00001")  // ORA-00001: unique constraint
																		&& !exception.getMessage().contains("ORA-02264") 
																		&& !exception.getMessage().contains("Duplicate entry")
																		&& !exception.getMessage().contains("already exists")
																		&& !exception.getMessage().contains("Violation of PRIMARY KEY")
																		&& !exception.getMessage().contains("There is already an object")
																		&& !exception.getMessage().contains("SQLCODE=-803")
																		&& !exception.getMessage().contains("SQLCODE=-601")
																		) {
																	r.put("differenceType", "覆盖更新");
																	r.put("errorMessage", exception.getMessage());
																	r.put("isSuccessExecute", "-1");
																	r.put("sql", s + ";");
																	failQueue.add(r);
																	failResult.add(r);
																}
															}
														}
													}

													onlineLogService.insertOnlineLog(threadId, "第【" + batchCount + "】批数据同步完成", userId);
													sqls = new ArrayList<String>();
													++batchCount;
													rowCount = 0;
												}
											} catch (Exception e) {
												logger.error("sql执行异常："+sql, e);
											}
										}
									}
									// 还有剩余的
									if (rowCount > 0) {
										// 执行sql
										onlineLogService.insertOnlineLog(threadId, "开始批量处理第【" + batchCount + "】批数据", userId);
										try {
											targetJdbcUtil.getTargetJdbcTemplate().batchUpdate(delSqls.toArray(new String[0]));
										} catch (Exception e) {
											logger.error("runSynchro覆盖更新，批量删除sql异常", e);
											for (String s : delSqls) {
												Map<String, Object> r = new HashMap<String, Object>();					
												try {				
													targetJdbcUtil.getTargetJdbcTemplate().execute(s);
												} catch (Exception exception) {
													logger.error(s + "执行异常", exception);
												}
											}
										}
										delSqls = new ArrayList<>();
										try {
											targetJdbcUtil.getTargetJdbcTemplate().batchUpdate(sqls.toArray(new String[0]));
										} catch (Exception e) {
											logger.error("批量处理数据中出现异常", e);
											for (String sql : sqls) {
												Map<String, Object> r = new HashMap<String, Object>();
												// 批量执行出错时，逐条执行，并把异常显示到界面
												try {
													targetJdbcUtil.getTargetJdbcTemplate().execute(sql);
												} catch (Exception exception) {
													logger.error("executeSql(sql) sql执行异常", exception);
													if (/*应该提示出的异常*/!exception.getMessage().contains("ORA-00001")  // ORA-00001: unique constraint
															&& !exception.getMessage().contains("ORA-02264") 
															&& !exception.getMessage().contains("Duplicate entry")
															&& !exception.getMessage().contains("already exists")
															&& !exception.getMessage().contains("Violation of PRIMARY KEY")
															&& !exception.getMessage().contains("There is already an object")
															&& !exception.getMessage().contains("SQLCODE=-803")
															&& !exception.getMessage().contains("SQLCODE=-601")
															) {
														r.put("differenceType", "覆盖更新");
														r.put("errorMessage", exception.getMessage());
														r.put("isSuccessExecute", "-1");
														r.put("sql", sql + ";");
														failQueue.add(r);
														failResult.add(r);
													}
												}
											}
										}
										
										onlineLogService.insertOnlineLog(threadId, "所有表数据同步完毕", userId);
									}
									onlineLogService.info(threadId, "数据覆盖更新完成.", userId);
									
									for (Iterator iterator = root.elementIterator("clob"); iterator.hasNext();) {
										Element table = (Element) iterator.next();
										String tableName = table.attributeValue("tableName");//表名
										List<Element> fieldValueElements = table.elements();
										onlineLogService.info(threadId, "正在覆盖更新【" + tableName + "】大字段.", userId);
										for (Element fieldValueElement : fieldValueElements) {
											List<Map<String, String>> blobMaps = new ArrayList<>();
											Element keyElement = fieldValueElement.element("KEY");//提取键节点
											List<Element> blobElements = fieldValueElement.elements("BLOB");//提取BLOB节点，多个
											for(Element blobElement : blobElements){
												Map<String, String> map = getValueFromXml(blobElement);//将BLOB节点的字段与字段值放入map集合
												map.put("VALUE", blobElement.getText());
												blobMaps.add(map);
											}
											Map<String, String> keyMap = new HashMap<String, String>();
											keyMap = getValueFromXml(keyElement);
											Map<String, String> fieldMap = new HashMap<String, String>();
											fieldMap = getFieldValueFromXml(fieldValueElement);
											
											List<Map<String, Object>> queryList = null;//一般是1条或者0条
											try {
												queryList = targetJdbcUtil.getTargetJdbcTemplate().queryForList(getKeySql(tableName, keyMap));
											} catch (Exception e1) {
												logger.error(keyMap.toString()+"查询失败", e1);	
											}
											String sql = "";
											if(null != queryList && queryList.size() > 0){
												Map<String, Object> diffMap = new HashMap<String, Object>();
												sql = getUpdateSql(tableName, keyMap, fieldMap);
												diffMap.put("differenceType", "更新大字段");
											}else{
												Map<String, Object> diffMap = new HashMap<String, Object>();
												sql = getInsertSql(tableName, keyMap, fieldMap);
												diffMap.put("differenceType", "新增大字段");
											}
											if(StringUtil.isNotBlank(sql)){
												try {
													JdbcSupportDAO.getJdbcTemplate().execute(sql);
												} catch (Exception e) {
													logger.error("同步大字段异常："+sql);
												}
											}
											
											if(!StringUtil.isEmpty(keyMap) && !StringUtil.isEmpty(blobMaps)){
												for(Map<String,String> blobMap : blobMaps){
													try {
														JdbcUtil.blobUpdate(targetJdbcUtil.getTargetJdbcTemplate().getDataSource(), tableName, mapToConditionString(keyMap), blobMap);
													} catch (Exception e) {
														logger.error(e);
													}
												}
											}
										}
									}
									onlineLogService.info(threadId, "大字段覆盖更新完成.", userId);
								}
							} catch (DocumentException e) {
								logger.warn("读取流失败", e);
							}
						}
						
					}
					queue.clear();//清空queue
					Map<String, Object> endMap = new HashMap<String, Object>();
					endMap.put("end", "---end");
					failQueue.add(endMap);
					queue.add(endMap);//加入结束标志位
					difQueue.add(endMap);
					
					if("runSynchro".equals(motion))
					{
						onlineLogService.info(threadId, "数据同步完成！！！", userId);
					}
					else if("coverUpdate".equals(motion))
					{
						onlineLogService.info(threadId, "覆盖更新完成！！！", userId);
					}
					//建立默认角色和管理员账号
					for (String ssId : ssIds) {

						try {
							Map<String, String> context = new HashMap<String, String>();
							context.put("ssId", ssId);
							context.put("password", "admin123");

							JdbcTemplate jdbcTemplate = targetJdbcUtil.getTargetJdbcTemplate();
							sqlScriptExecutor.exec(jdbcTemplate, "BSYS", "BATCH_SQL", "initSubSystem", context);
						} catch (Exception e) {
							logger.error("同步子系统：" + ssId + "完成后，创建默认角色异常。", e);
						}
					}
					onlineLogService.insertFinishFlag(threadId, userId);
				}},"同步数据！！！");
		}
	}
	
}
