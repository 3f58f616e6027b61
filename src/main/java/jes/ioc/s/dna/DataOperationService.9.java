package jes.ioc.s.dna;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;
import jes.dna.db.supervise.DataBaseSqlManage;
import jes.dna.db.supervise.RDataBase;
import jes.dna.model.Field;
import jes.dna.tools.TargetJdbcUtil;
import jes.pub.model.ExtJsForm4LoadData;
import jes.pub.runtime.DBType;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.AsynRunner;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.OnlineLogService;
import jes.tools.DatabaseInfo;
import jes.utils.DateUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.xml.sax.SAXException;

@Service
public class DataOperationService {

	private static final Logger logger = Logger.getLogger(DataOperationService.class);
	TargetJdbcUtil targetJdbcUtil = new TargetJdbcUtil();

	@Autowired
	private AsynRunner asynRunner;

	@Autowired
	private OnlineLogService onlineLogService;

	public String executeSqlFile(MultipartFile file, final List<Map<String, Object>> queue, final List<Map<String, Object>> failQueue,
			final List<Map<String, Object>> failResult, final String threadId, final String charsetName) {
		final String userId = LoginManager.getUserId();
		//根据文件类型处理文件，并存入list队列中，队列中每条记录是一个已处理过的inputstream流
		final List<Map<String, InputStream>> list = new ArrayList<Map<String, InputStream>>();
		InputStream in = null;
		InputStream is = null;
		try {
			in = file.getInputStream();
			if (file.getOriginalFilename().contains(".zip")) {
				ZipInputStream zip = new ZipInputStream(in);
				try {
					ZipEntry entry;
					while ((entry = zip.getNextEntry()) != null) {
						Map<String, InputStream> m = new HashMap<String, InputStream>();
						String sqlFileName = entry.getName();
						byte[] data = getByte(zip);
						is = new ByteArrayInputStream(data);
						m.put(sqlFileName, is);
						list.add(m);
					}
				} catch (IOException e) {
					logger.error("当前条目的字节数据转换成Inputstream流 失败！", e);
				}
			} else if (file.getOriginalFilename().contains(".sql") || file.getOriginalFilename().contains(".jesql")) {
				Map<String, InputStream> m = new HashMap<String, InputStream>();
				m.put(file.getOriginalFilename(), in);
				list.add(m);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					logger.error("输入流关闭失败！", e);
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					logger.error("输入流关闭失败！", e);
				}
			}
		}

		final ExtJsForm4LoadData<List<Map<String, String>>> extjs = new ExtJsForm4LoadData<List<Map<String, String>>>();
		asynRunner.run(new Runnable() {

			@Override
			public void run() {
				onlineLogService.info(threadId, "开始执行...", userId);
				for (Map<String, InputStream> map : list) {
					String fileName = map.keySet() + "";
					InputStream inputStream = null;
					try {
						for (String key : map.keySet()) {
							inputStream = map.get(key);
						}
						onlineLogService.info(threadId, "正在执行" + map.keySet() + "文件数据.", userId);
						if (fileName.contains(".sql")) {
							BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "".equals(charsetName) ? "UTF-8" : charsetName));
							StringBuilder contentBuffer = new StringBuilder();
							String line = null;
							String tmpResult = null;
							boolean isStart = false;

							while ((line = reader.readLine()) != null) {
								tmpResult = new String(line.replaceAll("\\s{2,}", " ")); // 尽可能去掉空格
								if (tmpResult != null) {
									if (tmpResult.indexOf("/*") != -1 && tmpResult.indexOf("*/") != -1) { // 一行结束的注释
										tmpResult = tmpResult.replaceAll("\\/\\*.*?\\*\\/", "");
									} else if (tmpResult.indexOf("/*") != -1 && tmpResult.indexOf("*/") == -1 && tmpResult.indexOf("--") == -1) { // 多行注释开始
										isStart = true;
									} else if (tmpResult.indexOf("/*") != -1 && tmpResult.indexOf("--") != -1 && tmpResult.indexOf("--") < tmpResult.indexOf("/*")) { // “--”在“/*”之前，用--注释了
										tmpResult = tmpResult.replaceAll("--.*", "");
									}
									// 多行注释结束，跳过该行
									if (isStart && tmpResult.indexOf("*/") != -1) {
										isStart = false;
										continue;
									}
									tmpResult = new String(tmpResult.replaceAll("--.*", ""));
								}

								if (isStart == false) {
									contentBuffer.append(tmpResult);
								}
							}
							line = contentBuffer.toString();
							line = new String(line.replaceAll("\\s{1,}", " "));
							String[] sqlstr = line.split(";");
							onlineLogService.info(threadId, map.keySet() + "文件解析出sql" + sqlstr.length + "条。", userId);

							for (String s : sqlstr) {
								try {
									onlineLogService.info(threadId, "开始执行:" + s, userId);
									JdbcSupportDAO.getJdbcTemplate().execute(s);
								} catch (Exception e) {
									Map<String, Object> q = new HashMap<String, Object>();
									q.put("errorMessage", e.getMessage());
									q.put("differenceType", "sql文件执行");
									q.put("isSuccessExecute", "-1");
									q.put("sql", s + ";");
									failQueue.add(q);
									failResult.add(q);
									onlineLogService.error(threadId, map.keySet() + "文件中的sql执行错误：" + s + "【" + e + "】", userId);
									logger.error("sql执行错误 ：" + s, e);
								}
							}
						} else if (fileName.contains(".jesql")) {
							SAXReader reader = new SAXReader();
							try {
								reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
								reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
								reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
							} catch (SAXException e) {
								logger.error("禁用XML外部实体失败", e);
							}
							Document document = null;
							try {
								document = reader.read(inputStream);
								Element root = document.getRootElement();
								onlineLogService.info(threadId, map.keySet() + "文件解析出sql" + root.elements("sql").size() + "条。", userId);
								Iterator iterator = root.elementIterator("sql");
								while (iterator.hasNext()) {
									String sqlValue = "";
									try {
										Element sql = (Element) iterator.next();
										sqlValue = sql.attributeValue("value");
										onlineLogService.info(threadId, "开始执行:" + sqlValue, userId);
										JdbcSupportDAO.getJdbcTemplate().execute(sqlValue);
									} catch (Exception e) {
										Map<String, Object> q = new HashMap<String, Object>();
										q.put("errorMessage", e.getMessage());
										q.put("isSuccessExecute", "-1");
										q.put("sql", sqlValue + ";");
										failQueue.add(q);
										failResult.add(q);
										onlineLogService.error(threadId, map.keySet() + "文件中的sql执行错误：" + sqlValue + "【" + e + "】", userId);
										logger.error("sql执行错误 ：" + sqlValue, e);
									}
								}
							} catch (DocumentException e) {
								logger.error("读取流失败", e);
							}
						} else if (fileName.contains(".xml")) {
							onlineLogService.info(threadId, "文件" + map.keySet() + "以 xml结尾的文件应该使用 [数据对比] 功能.", userId);
						} else {
							onlineLogService.error(threadId, map.keySet() + "不适用于sql文件执行，该功能只适用于.sql或.jesql文件。", userId);
						}
					} catch (IOException e) {
						logger.error("读取流失败", e);
					} finally {
						try {
							inputStream.close();
						} catch (IOException e) {
							logger.error("读取流失败", e);
						}
					}
				}
				onlineLogService.insertFinishFlag(threadId, userId);
				Map<String, Object> endMap = new HashMap<String, Object>();
				endMap.put("end", "---end");
				queue.add(endMap);
			}
		});

		return StringUtil.jsonFromObject(extjs);
	}

	public String updateComment(MultipartHttpServletRequest request) {
		String result = "success";
		DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
		DBType dbType = dbInfo.getDbType();
		RDataBase rDataBase = DataBaseSqlManage.getRDataBase(dbType);

		JdbcTemplate jdbcTemplate = targetJdbcUtil.getTargetJdbcTemplate();
		DataSource dataSource = jdbcTemplate.getDataSource();

		String createSql = getCreatSql(targetJdbcUtil.getDBType());
		String existSql = "select count(*) from dna_file_compare";
		try {
			jdbcTemplate.execute(existSql);
		} catch (Exception e) {
			jdbcTemplate.execute(createSql);
		}

		String fileKey = null;
		InputStream in1 = null;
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
		List<InputStream> list = getInputStream(fileKey);
		for (InputStream inputStream : list) {
			SAXReader reader = new SAXReader();
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (SAXException e) {
				logger.error("禁用XML外部实体失败", e);
			}
			Document document = null;
			try {
				document = reader.read(inputStream);
			} catch (DocumentException e) {
				logger.error("读取流失败", e);
			}
			Element root = document.getRootElement();
			Iterator iterator = root.elementIterator("table");
			while (iterator.hasNext()) {
				Element table = (Element) iterator.next();
				Map<String, String> map = new HashMap<String, String>();
				String tableName = table.attributeValue("name");
				String tableComment = table.attributeValue("comment");
				String updateTSql = rDataBase.updateTableComment(tableName, tableComment);
				try {
					targetJdbcUtil.getTargetJdbcTemplate().execute(updateTSql);
				} catch (org.springframework.jdbc.BadSqlGrammarException e) {
					logger.error("updateComment(MultipartHttpServletRequest request)", e);
					result = "somefail";
					continue;
				}
				Iterator it = table.elementIterator("field");
				while (it.hasNext()) {
					Element field = (Element) it.next();
					Field f = new Field();
					f.setColumnName(field.attributeValue("name"));
					f.setTypeName(field.attributeValue("type"));
					f.setSize(Integer.parseInt(field.attributeValue("size")));
					if (StringUtil.isNotBlank(field.attributeValue("decimalDigits"))) {
						f.setScale(Integer.parseInt(field.attributeValue("decimalDigits")));
					}
					f.setNullable(Integer.parseInt(field.attributeValue("nullable")));
					f.setRemark(field.attributeValue("comment"));
					if (StringUtil.isNotBlank(f.getRemark())) {
						String columnSql = rDataBase.updateColumnComment(f, tableName);
						try {
							targetJdbcUtil.getTargetJdbcTemplate().execute(columnSql);
						} catch (org.springframework.jdbc.BadSqlGrammarException e) {
							logger.error("updateComment(MultipartHttpServletRequest request)", e);
							result = "somefail";
						}
					}

				}
			}
		}
		return result;
	}

	/**
	 * 生成差异备注sql
	 */
	public String generateDifferentComment(HttpServletResponse response, MultipartHttpServletRequest request) {
		DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
		DBType dbType = dbInfo.getDbType();
		RDataBase rDataBase = DataBaseSqlManage.getRDataBase(dbType);
		final String[] fileContent = { "" };
		JdbcTemplate jdbcTemplate = targetJdbcUtil.getTargetJdbcTemplate();
		DataSource dataSource = jdbcTemplate.getDataSource();

		String createSql = getCreatSql(targetJdbcUtil.getDBType());
		String existSql = "select count(*) from dna_file_compare";
		try {
			jdbcTemplate.execute(existSql);
		} catch (Exception e) {
			jdbcTemplate.execute(createSql);
		}

		String fileKey = null;
		InputStream in1 = null;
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
		List<InputStream> list = getInputStream(fileKey);
		for (InputStream inputStream : list) {
			SAXReader reader = new SAXReader();
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (SAXException e) {
				logger.error("禁用XML外部实体失败", e);
			}
			Document document = null;
			try {
				document = reader.read(inputStream);
			} catch (DocumentException e) {
				logger.error("读取流失败", e);
			}
			Element root = document.getRootElement();
			Iterator iterator = root.elementIterator("table");
			while (iterator.hasNext()) {
				Element table = (Element) iterator.next();
				Map<String, String> map = new HashMap<String, String>();
				String tableName = table.attributeValue("name");
				String tableComment = table.attributeValue("comment");
				if (StringUtil.isNotBlank(tableComment)) {
					String updateTSql = rDataBase.updateTableComment(tableName, tableComment);
					fileContent[0] += updateTSql + ";\r\n";
				}
				Iterator it = table.elementIterator("field");
				while (it.hasNext()) {
					Element field = (Element) it.next();
					if (StringUtil.isBlank(field.attributeValue("comment"))) {
						continue;
					}
					Field f = new Field();
					f.setColumnName(field.attributeValue("name"));
					f.setTypeName(field.attributeValue("type"));
					f.setSize(Integer.parseInt(field.attributeValue("size")));
					if (StringUtil.isNotBlank(field.attributeValue("decimalDigits"))) {
						f.setScale(Integer.parseInt(field.attributeValue("decimalDigits")));
					}
					f.setNullable(Integer.parseInt(field.attributeValue("nullable")));
					f.setRemark(field.attributeValue("comment"));
					String columnSql = rDataBase.updateColumnComment(f, tableName);
					fileContent[0] += columnSql + ";\r\n";
				}

			}
		}
		return fileContent[0];
	}

}
