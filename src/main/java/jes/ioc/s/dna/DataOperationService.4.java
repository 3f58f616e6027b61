package jes.ioc.s.dna;
import java.io.IOException;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import jes.dna.db.matedata.AbstractExporter;
import jes.dna.db.matedata.DBFiledTypeManage;
import jes.dna.db.supervise.RDataBase;
import jes.dna.model.Difference;
import jes.dna.model.DifferenceOfField;
import jes.dna.model.DifferenceOfTable;
import jes.dna.model.Field;
import jes.dna.model.Table;
import jes.dna.tools.ClassifyByTableName;
import jes.dna.tools.TargetJdbcUtil;
import jes.ioc.dao.dna.DataMigrationMapper;
import jes.ioc.entity.dna.TableIndex;
import jes.pub.runtime.DBType;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.EasyMap;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Service;

@Service
public class DataOperationService {
	private static final Logger logger = Logger
			.getLogger(DataOperationService.class);

	TargetJdbcUtil targetJdbcUtil = new TargetJdbcUtil();

	@Autowired
	private DataMigrationMapper dataMigrationMapper;

	/**
	 * 获取表主键
	 * 
	 * @param tableName
	 * @return
	 */
	public List<String> getTableKey(String tableName) {
		List<String> keys = new ArrayList<String>();
		Connection cn = null;
		ResultSet rs = null;
		try {
			cn = targetJdbcUtil.getTargetJdbcTemplate().getDataSource()
					.getConnection();
			if (DBType.mysql.equals(JdbcSupportDAO.getDbType())) {
				rs = cn.getMetaData().getPrimaryKeys(null, null,
						tableName.toLowerCase());
			} else if (DBType.db2.equals(JdbcSupportDAO.getDbType())
					|| DBType.sqlserver.equals(JdbcSupportDAO.getDbType())) {
				rs = cn.getMetaData().getPrimaryKeys(null, null,
						tableName.toUpperCase());
			} else {
				rs = cn.getMetaData().getPrimaryKeys(
						cn.getCatalog(),
						JdbcSupportDAO.getDatabaseInfo().getSchema(),
						tableName.toUpperCase());
			}
			while (rs.next()) {
				keys.add(rs.getString("COLUMN_NAME"));
			}
		} catch (SQLException e) {
			logger.error("数据连接异常", e);
		} finally {

			if (rs != null)
				try {
					rs.close();
				} catch (SQLException e) {
					logger.error("关闭RS失败", e);
				}
			if (cn != null)
				try {
					cn.close();
				} catch (SQLException e) {
					logger.error("关闭CN失败", e);
				}
		}
		return keys;
	}

	/***
	 * 获取表中的数据
	 * 
	 * @param tableName
	 *            表名
	 * @param filter
	 *            过滤条件
	 * @param pkList
	 *            主键名
	 * @return List<Map<String, String>>
	 */
	public List<Map<String, String>> getData(final String tableName,
			final String filter, final List<String> pkList) {
		String sql = "SELECT * FROM " + tableName;
		if (StringUtil.isNotBlank(filter)) {
			sql = sql + " where " + filter;
		}
		if (pkList.size() == 0) {
			String msg = String.format("[%s]没有定义主键", tableName);
			logger.error(msg);
		}
		return targetJdbcUtil.getTargetJdbcTemplate().query(sql,
				new ResultSetExtractor<List<Map<String, String>>>() {
					@Override
					public List<Map<String, String>> extractData(ResultSet rs)
							throws SQLException, DataAccessException {
						ClassifyByTableName tableNameClassify = new ClassifyByTableName();
						List<Map<String, String>> tables = new ArrayList<Map<String, String>>();
						ResultSetMetaData md = rs.getMetaData();
						int colLen = md.getColumnCount();
						while (rs.next()) {
							String pkString = "";
							Map<String, String> m = new HashMap<String, String>();
							StringBuffer table = new StringBuffer();
							StringBuffer insert = new StringBuffer();
							insert.append("INSERT INTO " + tableName + "(");
							StringBuffer fields = new StringBuffer();
							StringBuffer datas = new StringBuffer();
							for (int j = 0; j < colLen; j++) {
								int columnType = md.getColumnType(j + 1);
								String columnName = md.getColumnName(j + 1);
								if (pkList.contains(columnName)) {
									pkString = pkString + columnName + ":"
											+ rs.getString(columnName) + "|";
								}
								fields.append(columnName + ",");
								datas.append(
										tableNameClassify.dataFromTable(rs,
												columnType, md.getColumnTypeName(j + 1), columnName)
												+ ",");

							}
							insert.append(fields.substring(0,
									fields.length() - 1) + ") VALUES (${values})");
							table.append(datas
									.substring(0, datas.length() - 1));
							if (StringUtil.isNotBlank(pkString)) {
								m.put(pkString.substring(0,
										pkString.length() - 1),
										table.toString());
							} else {
								m.put("", table.toString());
							}
							m.put("insert", insert.toString());
							tables.add(m);
						}
						return tables;
					}
				});

	}

	/***
	 * 将主键和数据转换成xml
	 * 
	 * @param tablename
	 *            表名
	 * @param data
	 *            数据
	 * @param rootWirte
	 *            数据节点
	 */
	public void sqlScriptToXMl(String tablename,
			List<Map<String, String>> data, Element rootWirte) {
		Element element = rootWirte.addElement("tableData");
		element.addAttribute("name", tablename.toLowerCase());
		Element insertElement = element.addElement("insert");
		// 首先读取insert标签，然后给标签赋值，读取完成后删除标签KEY
		for (Map<String, String> m : data) {
			Iterator<Entry<String, String>> iter = m.entrySet().iterator();
			List<String> list = new ArrayList<String>();
			while (iter.hasNext()) {
				Entry<String, String> entry = iter.next();
				if ("insert".equals(entry.getKey())) {
					String insert = entry.getValue();
					insertElement.setText(insert);
					list.add("insert");
				}
			}
			for (String key : list) {
				if ("insert".equals(key)) {
					m.remove(key);
				}
			}
		}
		for (Map<String, String> m : data) {
			@SuppressWarnings("rawtypes")
			Iterator iter = m.entrySet().iterator();
			while (iter.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, String> entry = (Map.Entry<String, String>) iter
						.next();
				Element subElement = element.addElement("data");
				subElement.addAttribute("pk", entry.getKey());
				subElement.addAttribute("values", entry.getValue());
			}
		}
	}

	/**
	 * 将对比的差异合集转换为List形式的map集合
	 * 
	 * @param difference
	 *            差异合集
	 * @return List<Map<String, Object>> map集合
	 */
	private List<Map<String, Object>> differenceToList(Difference difference) {
		List<Map<String, Object>> tables = new ArrayList<Map<String, Object>>();
		if (difference != null) {
			List<DifferenceOfTable> differenceOfTables = difference
					.getDifferenceOfTable();
			List<Table> moreTables2 = difference.getMoreTables2();
			for (Table t : moreTables2) {
				try {
					Map<String, Object> mp = new HashMap<String, Object>();
					mp.put("tableName", t.getName().toLowerCase());
					mp.put("differenceType", "多出表");
					tables.add(mp);
					Map<String, TableIndex> index = t.getIndex();
					if (index.size() != 0 && !index.equals("")) {
						for (Entry<String, TableIndex> i : index.entrySet()) {
							Map<String, Object> map = new HashMap<String, Object>();

							map.put("tableName", t.getName().toLowerCase());

							map.put("indexName", i.getKey());
							map.put("differenceType", "多出索引");
							String s = String.valueOf(i.getValue().isUnique() ? "UNIQUE"
									: "NONUNIQUE") + ":(";
							for (Entry<Integer, String> e : i.getValue()
									.getColumnMap().entrySet()) {
								s = s + e.getValue() + ",";
							}
							map.put("diffIndex",
									s.substring(0, s.length() - 1) + ")");

							tables.add(map);
						}
					}
				} catch (Exception e) {
					logger.error("差异转换异常。" + t, e);
				}

			}

			for (DifferenceOfTable dft : differenceOfTables) {
				try {
					if (dft.isKeyEquals() == false) {
						Map<String, Object> mp = new HashMap<String, Object>();
						mp.put("tableName", dft.getTable2().getName());
						if (null != dft.getKey2()) {
							mp.put(
									"keyXml",
									dft.getKey2().getName() + ":"
											+ dft.getKey2().getFields());
						}
						if (null != dft.getKey1()) {
							mp.put(
									"keySys",
									dft.getKey1().getName() + ":"
											+ dft.getKey1().getFields());
						}
						mp.put("differenceType", "主键差异");
						tables.add(mp);
					}
					if (dft.isCommentEquals() == false) {

						Map<String, Object> mp = new HashMap<String, Object>();
						mp.put("tableName", dft.getTable2().getName());
						if (null != dft.getComment2()) {
							mp.put("commentXml", dft.getComment2());
						}
						if (null != dft.getComment1()) {
							mp.put("commenSys", dft.getComment1());
						}
						mp.put("differenceType", "表注释差异");
						tables.add(mp);
					}

					for (Field f : dft.getMoreFieldsOfTable2()) {
						Map<String, Object> mp = new HashMap<String, Object>();
						mp.put("tableName", dft.getTable2().getName());
						mp.put("columnName", f.getColumnName());
						mp.put("differenceType", "多出字段");
						tables.add(mp);
					}
					for (DifferenceOfField f : dft.getDifferenceOfFields()) {
						Map<String, Object> mp = getDifferenceOfField(dft, f);
						tables.add(mp);
					}

					for (Entry<String, TableIndex> i : dft.getIndexdiff()
							.entrySet()) {
						Map<String, Object> mp = getDiffIndex(dft, i);
						tables.add(mp);
					}

				} catch (Exception e) {
					logger.error("差异转换异常。" + dft, e);
				}
			}
		}

		return tables;
	}

	/***
	 * 获取字段差异
	 * 
	 * @param dft
	 *            DifferenceOfTable
	 * @param f
	 *            差异字段
	 * @return Map<String, Object>
	 */
	public Map<String, Object> getDifferenceOfField(DifferenceOfTable dft,
			DifferenceOfField f) {
		Map<String, Object> mp = new HashMap<String, Object>();
		Field f1 = f.getField1();
		Field f2 = f.getField2();
		mp.put("tableName", dft.getTable2().getName());
		mp.put("columnName", f2.getColumnName());
		String typeName2 = f2.getTypeName();
		if (typeName2.equals("BLOB") || typeName2.equals("CLOB")) {
			mp.put("typeXml", typeName2);
		} else {
			typeName2 = typeName2
					+ RDataBase.getNumber(f2.getSize(), f2.getScale(),
							f2.getTypeName());
			mp.put("typeXml", typeName2);
		}
		mp.put("nullableXml", f2.getNullable() + "");
		DBType dbType = JdbcSupportDAO.getDbType();
		AbstractExporter exporter = DBFiledTypeManage.getExporter(dbType);
		String typeName1 = exporter.physicsToLogic(f1.getTypeName(),
				(int) f1.getSize()).toString();
		if (typeName1.equals("CLOB") || typeName1.equals("BLOB")) {
			mp.put("typeSys", typeName1);
		} else {
			typeName1 = typeName1
					+ RDataBase.getNumber(f1.getSize(), f1.getScale(),
							f1.getTypeName());
			mp.put("typeSys", typeName1);
		}
		mp.put("nullableSys", f1.getNullable() + "");
		mp.put("defaultXml", f2.getDataDefault());
		mp.put("defaultSys", f1.getDataDefault());
		mp.put("commentXml", f2.getRemark());
		mp.put("commentSys", f1.getRemark());
		int difcount = 0;
		if (!typeName1.equals(typeName2)) {
			difcount++;
			mp.put("differenceType", "字段数据类型差异");
		} else if (f1.getNullable() != f2.getNullable()) {
			difcount++;
			mp.put("differenceType", "字段是否允许为空差异");
		} else if (!f1.getDataDefault().equals(f2.getDataDefault())) {
			difcount++;
			mp.put("differenceType", "字段默认值差异");
		} else if (!f1.getRemark().equals(f2.getRemark())) {
			difcount++;
			mp.put("differenceType", "字段注释差异");
		}
		if (difcount > 1) {
			mp.put("differenceType", "字段差异");
		}
		return mp;
	}

	/**
	 * 获取索引差异
	 * 
	 * @param dft
	 * @param i
	 * @return
	 */
	private Map<String, Object> getDiffIndex(DifferenceOfTable dft,
			Entry<String, TableIndex> i) {
		Map<String, Object> mp = new HashMap<String, Object>();
		mp.put("tableName", dft.getTable2().getName());
		mp.put("indexName", i.getKey());
		mp.put("differenceType", "缺少索引");
		String s = String.valueOf(i.getValue().isUnique() ? "UNIQUE"
				: "NONUNIQUE") + ":(";
		for (Entry<Integer, String> e : i.getValue().getColumnMap().entrySet()) {
			s = s + e.getValue() + ",";
		}
		mp.put("diffIndex", s.substring(0, s.length() - 1) + ")");
		return mp;
	}

	/**
	 * 刷sql文件，差异化脚本
	 * 
	 * @param inList
	 *            上传的xml文件流
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Map<String, String> gererateDifferentScript(List<InputStream> inList) {
		String fileContent = "";
		String resoreContent = "";
		for (InputStream in : inList) {
			try {
				SAXReader reader = new SAXReader();
				Document document;
				document = reader.read(in);
				Element root = document.getRootElement();
				int j = 0;
				String insert;
				int exist;
				Iterator iterator = root.elementIterator("tableData");
				while (iterator.hasNext()) {
					Element table = (Element) iterator.next();// 获取tableData
					Map<String, String> Map1 = new HashMap<String, String>();
					String tableName = table.attributeValue("name");
					if (DBType.mysql.equals(targetJdbcUtil.getDBType())) {
						tableName = tableName.toLowerCase();
					} else {
						tableName = tableName.toUpperCase();
					}
					/** 编写sql,获取当前系统是否存在此表 */
					String existTableSql = getExistTableSql(
							targetJdbcUtil.getDBType(), tableName);
					exist = targetJdbcUtil.getTargetJdbcTemplate()
							.queryForObject(existTableSql, Integer.class);

					insert = "";
					String newInsert = "";
					// 遍历节点 sql标签
					Iterator itt = table.elementIterator("insert");
					while (itt.hasNext()) {
						Element insertStr = (Element) itt.next();
						insert = insertStr.getText();
					}
					Iterator it = table.elementIterator("data");// 获取表中的数据
					while (it.hasNext()) {
						Element data = (Element) it.next();// 获取数据库一条数据
						String pkStr = data.attributeValue("pk");
						String insertValues = data.attributeValue("values");
						Map<String, String> map = new HashMap<String, String>();
						map.put("values", insertValues);
						newInsert = StringUtil.makeTruthString(insert,
								new EasyMap().putValue("values", insertValues));
						Map1 = stringToMap(pkStr);
						Map1.put("tableName", tableName);

						if (exist == 0) {
							fileContent = fileContent + newInsert + ";\r\n";
						} else {
							j = dataMigrationMapper.getCountByPk(Map1); // 验证主键是否重复，1表示已存在
							if (j == 1) {
								continue;
							} else {
								fileContent = fileContent + newInsert + ";\r\n";
								// 差异前数据还原语句
								resoreContent += getResoreContent(tableName,
										Map1) + ";\r\n";
							}
						}
					}
				}
			} catch (DocumentException e) {
				logger.error("读取文件失败！", e);
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
					logger.error(
							"gererateDifferentScript( MultipartHttpServletRequest)",
							e);
				}
			}
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("fileContent", fileContent);
		map.put("resoreContent", resoreContent);
		return map;
	}

	/**
	 * 校验此表在当前系统是否存在
	 * 
	 * @param dbtype
	 * @param tableName
	 * @return
	 */
	public String getExistTableSql(DBType dbtype, String tableName) {
		// 表名作为字符串常量拼入SQL，需转义单引号
		tableName = tableName == null ? null : tableName.replace("'", "''");
		if (DBType.db2.equals(dbtype)) {
			return "select COUNT(*) as e from syscat.tables where tabname='"
					+ tableName + "' and TABSCHEMA = '"
					+ targetJdbcUtil.getSchema().toUpperCase() + "'";
		}
		if (DBType.mysql.equals(dbtype)) {
			return "SELECT COUNT(*) as e FROM information_schema.TABLES WHERE table_name ='"
					+ tableName
					+ "'  and table_schema = '"
					+ targetJdbcUtil.getSchema().toLowerCase()
					+ "'";
		}
		if (DBType.oracle.equals(dbtype)) {
			return "SELECT COUNT(*) as e FROM User_Tables WHERE table_name = '"
					+ tableName + "'";
		}
		if (DBType.sqlserver.equals(dbtype)) {
			return "select COUNT(*) as e from sysobjects where  name= '"
					+ tableName + "' and type = 'U'";
		}
		return null;
	}

	/**
	 * 将字符串转换为map
	 * 
	 * @param pkStr
	 * @return map
	 */
	public Map<String, String> stringToMap(String pkStr) {
		Map<String, String> pkMap = new LinkedHashMap<String, String>();
		try {
			String[] str1 = pkStr.split("\\|");

			for (String s : str1) {
				String[] str2 = s.split(":", 2);
				pkMap.put(str2[0], str2[1]);
			}
		} catch (Exception e) {
			logger.error(pkStr + "此字符串含有敏感分隔符！", e);
		}

		return pkMap;
	}

	/**
	 * 删除语句
	 * 
	 * @param tableName
	 * @param map
	 * @return
	 */
	private String getResoreContent(String tableName, Map<String, String> map) {
		String sql = "delete from " + tableName + " WHERE 1=1 ";
		for (Entry<String, String> entry : map.entrySet()) {
			sql = sql + "and " + entry.getKey() + "='" + entry.getValue()
					+ "' ";
		}
		return sql;
	}

	/**
	 * 调用db2存储过程重组表
	 * 
	 * @param tableName
	 *            表名
	 * @param schema
	 *            用户
	 */
	private void reorgTable(String tableName, String schema) {
		Connection cn = null;
		try {
			cn = targetJdbcUtil.getTargetJdbcTemplate().getDataSource()
					.getConnection();
			CallableStatement proc = cn
					.prepareCall("{ call SYSPROC.ADMIN_CMD(?)}");
			proc.setString(1, "reorg table " + schema.toUpperCase() + "."
					+ tableName);
			proc.execute();
			proc.close();
		} catch (SQLException e) {
			logger.warn("重组表" + tableName + "失败！", e);
		} finally {
			if (cn != null)
				try {
					cn.close();
				} catch (SQLException e) {
					logger.error("关闭连接失败！", e);
				}
		}
	}

}
