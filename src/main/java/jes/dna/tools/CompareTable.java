/*
 * Compares dictionary tables with target database tables, covering the checks of the simpler
 * comparer plus table comments, column defaults and remarks. Physical column types are mapped to
 * logical types through the exporter chosen by the sysDbType field. One compareWithTables overload
 * runs each dictionary table as a task on asynRunner, logs progress to OnlineLogService, and waits
 * on a CountDownLatch until every task finishes. The other overload runs sequentially against an
 * explicit JdbcTemplate and DatabaseInfo, and first overwrites sysDbType. Later calls on the same
 * instance therefore compare types for that target. setAsynRunner must be called before the
 * threaded overload.
 */
package jes.dna.tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import jes.dna.db.matedata.AbstractExporter;
import jes.dna.db.matedata.DBFiledTypeManage;
import jes.dna.db.matedata.MateDBFieldType;
import jes.dna.model.Difference;
import jes.dna.model.DifferenceOfField;
import jes.dna.model.DifferenceOfTable;
import jes.dna.model.Field;
import jes.dna.model.Key;
import jes.dna.model.Table;
import jes.ioc.entity.dna.TableIndex;
import jes.pub.runtime.DBType;
import jes.subsystem.s.AsynRunner;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.OnlineLogService;
import jes.tools.DatabaseInfo;
import jes.utils.MapUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 两个表进行差异对比
 * 
 */
public class CompareTable {
	private static final Logger logger = Logger.getLogger(CompareTable.class);
	private AsynRunner asynRunner;
	
	protected OnlineLogService onlineLogService = (OnlineLogService) JdbcSupportDAO
			.getServiceBean("jes.subsystem.s.OnlineLogService");
	// 目标库的类型，默认为当前运行库
	private DBType sysDbType = JdbcSupportDAO.getDbType();
	
	/**
	 * The threaded compareWithTables submits every dictionary table through this runner, so it
	 * must be set before that call.
	 */
	public void setAsynRunner(AsynRunner asynRunner) {
		this.asynRunner=asynRunner;
	}
	
	
	/**
	 * 比较两个表结构
	 * 
	 * @param sysTable 目标库
	 * @param xmlTable	数据来自数据字典
	 * @return
	 */
	public DifferenceOfTable compare(Table sysTable, Table xmlTable,
			String xmlDBType) {
		DifferenceOfTable d = new DifferenceOfTable();

		List<Field> xmlFields = xmlTable.getFields();
		List<Field> sysFields = sysTable.getFields();

		Map<String, TableIndex> xmlIndexs = xmlTable.getIndex();
		Map<String, TableIndex> sysIndexs = sysTable.getIndex();

		// 获取主键
		Key k1 = sysTable.getKey();
		Key k2 = xmlTable.getKey();

		d.setTable1(sysTable);
		d.setTable2(xmlTable);

		d.setKey1(k1);
		d.setKey2(k2);
		// Both comments are stored so the result can show the two values when commentEquals is
		// false.
		d.setComment1(sysTable.getComment());
		d.setComment2(xmlTable.getComment());
		boolean parentFlag = false;
		// 检查主键
		if (null != k1) {
			if (!k1.equals(k2)) {
				parentFlag = true;
				d.setKeyEquals(false);
			}

		} else {
			if (null != k2) {
				parentFlag = true;
				d.setKeyEquals(false);
			}
		}
		// 检查表注释（缺少的注释与空注释相同）
		if(!StringUtil.convertToStr(sysTable.getComment()).equals(StringUtil.convertToStr(xmlTable.getComment()))){
			parentFlag = true;
			d.setCommentEquals(false);
		}

		// 对比字段
		for (Field xmlField : xmlFields) {
			String xmlFieldName = xmlField.getColumnName();
			boolean flag = true;
			DifferenceOfField df = null;
			// Matching ignores case, and the last matching target column wins, as there is no
			// break.
			for (Field sysField : sysFields) {
				if (xmlFieldName.toUpperCase().equals(
						sysField.getColumnName().toUpperCase())) {
					flag = false;
					df = this.compareWithField(sysField, xmlField, xmlDBType);
				}
			}
			if (flag) {
				parentFlag = true;
				d.addMoreFieldsOfTable2(xmlField);
			}
			if (null != df) {
				parentFlag = true;
				d.addDifferenceOfFields(df);
			}
		}
		/**
		 * 检查索引
		 */
		Map<String, TableIndex> diffMap = new HashMap<String, TableIndex>();
		// A dictionary index stays in this map unless a target index of the same uniqueness has a
		// column map that MapUtil.MapCompare accepts.
		diffMap.putAll(xmlIndexs);
		for (Map.Entry<String, TableIndex> xml : xmlIndexs.entrySet()) {
			String xmlIndexName = xml.getKey();
			TableIndex xmlIndex = xml.getValue();
			Map<Integer, String> xmlColumnMap = xmlIndex.getColumnMap();
			for (Map.Entry<String, TableIndex> sys : sysIndexs.entrySet()) {
				TableIndex sysIndex = sys.getValue();
				if (xmlIndex.isUnique() == sysIndex.isUnique()) {// 相同类型索引进行比较
					boolean flag = false;
					Map<Integer, String> sysColumnMap = sysIndex.getColumnMap();
					flag = MapUtil.MapCompare(xmlColumnMap, sysColumnMap);
					if (!flag)
						continue;
					else {
						diffMap.remove(xmlIndexName);
						break;
					}
				}
			}
		}
		d.setIndexdiff(diffMap);
		if (parentFlag || !diffMap.isEmpty()) {
			return d;
		}
		return null;
	}
	
	
	/***
	 * 多线程进行对比
	 * @param sysTable
	 * @param xmlTable
	 * @param xmlDBType
	 * @return
	 */
	public Difference compareWithTables(
			final List<String> sysTable, List<Table> xmlTable,
			final String xmlDBType, final Difference difference,final String threadId,
			final List<String> tables,final String userId) {
		
		final GetTableInfo tableNameClassify = new GetTableInfo();
		try{
			// The latch counts one per dictionary table, and each task counts down in its finally
			// block, so await returns even when a table fails. An empty list gives a count of
			// zero, and await returns at once.
			final CountDownLatch cuntDownLatch = new CountDownLatch(xmlTable.size());
			for (final Table xmlt : xmlTable) {
				
				asynRunner.run(new Runnable() {
					@Override
					public void run() {
						DifferenceOfTable differenceOfTable = null;
						String xmlTableName = xmlt.getName();
						
						try {
							// Progress is logged per table under threadId, so the run can be
							// followed while tasks are in flight.
							onlineLogService.insertOnlineLog(threadId, "正在对比表【:"+xmlTableName+"】", userId);

							// 目标库内是否存在数据模型的表名
							if (sysTable.contains(xmlTableName.toUpperCase())
									|| sysTable.contains(xmlTableName.toLowerCase())) {
								Table t = new Table();
								t.setName(xmlTableName.toUpperCase());
								t.setFields(tableNameClassify
										.getColumnFeater(xmlTableName.toUpperCase()));
								t.setIndex(tableNameClassify.getIndex(xmlTableName
										.toUpperCase()));
								t.setKey(tableNameClassify.getColumnKey(xmlTableName
										.toUpperCase()));
								// The table comment is loaded only in this overload, which lets
								// compare check comments for real.
								t.setComment(tableNameClassify.getTableCommit(xmlTableName.toUpperCase()));
								differenceOfTable = compare(t, xmlt, xmlDBType);
								if (differenceOfTable != null) {
									difference
											.addDifferenceOfTable(differenceOfTable);
								}
							} else {
									// The tables list is passed in and shared across tasks, so a
									// missing dictionary table is reported only once per
									// upper-cased name.
									if(!tables.contains(xmlTableName.toUpperCase())){
										tables.add(xmlTableName.toUpperCase());
										difference.addXmlMoreTable(xmlt);
									}
							}

							difference.setNextCompare(true);
						} catch (Exception e) {
							onlineLogService.warn(threadId, "对比表【:"+xmlTableName+"】时出现错误:"+e.getMessage(), userId);
							logger.error("对比表【:"+xmlTableName+"】时出现错误.", e);
						}finally{
							cuntDownLatch.countDown();
						}
					}}, "对比差异");
			}
	
			// If the wait is interrupted, the outer catch logs it, and the difference is returned
			// with whatever the tasks have added so far.
			cuntDownLatch.await();
			
		}catch (Exception e) {
			logger.error("对比数据差异异常", e);
		}
		
		// The caller's Difference is filled in place and returned.
		return difference;
	}

	public DifferenceOfField compareWithField(Field sysField, Field xmlField,
			String xmlDBType) {
		DifferenceOfField df = new DifferenceOfField();
		df.setField1(sysField);
		df.setField2(xmlField);
		boolean flag = false;
		if (xmlField.getNullable() != sysField.getNullable()) {
			flag = true;
			df.setNullable(false);
		}
		
		// Defaults are compared only when the dictionary default is not blank and the target has
		// one, so a target with no default is never flagged. Punctuation is stripped from both
		// sides first, so "'0'" and "0" compare as equal.
		if(StringUtil.isNotBlank(xmlField.getDataDefault())  &&  null != sysField.getDataDefault()){
			
			// 去掉标点符号后比较默认值
			String sysFieldDefault = sysField.getDataDefault().replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]", "");
			String xmlFeildDefault = xmlField.getDataDefault().replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]", "");
			if(!xmlFeildDefault.equals(sysFieldDefault)){
				flag = true;
				df.setDataDefault(false);
			}
		}
		// The remark difference is flagged when the dictionary remark is not blank and differs
		// from the target remark.
		if(StringUtil.isNotBlank(xmlField.getRemark())){
			if(!xmlField.getRemark().equals(sysField.getRemark())){
				flag = true;
				df.setComment(false);
			}
		}
		// This reads the shared field, which the sequential overload may have set to another
		// target's type.
		DBType dbType = sysDbType;
		AbstractExporter e = DBFiledTypeManage.getExporter(dbType);
		
		String xmlTypeName = xmlField.getTypeName();
		
		// The target type is mapped to a logical type using the target database type, not
		// xmlDBType. MateDBFieldType.valueOf throws when the dictionary type name is not an enum
		// constant.
		MateDBFieldType dbTypeName = e.physicsToLogic(sysField.getTypeName(),(int)sysField.getSize());
		if (!dbTypeName.equals(MateDBFieldType.valueOf(xmlTypeName))) {// 字段类型比较
			// NVARCHAR and VARCHAR are accepted against each other in either direction. Any other
			// mismatch of logical types is flagged.
			if (!(MateDBFieldType.NVARCHAR.equals(dbTypeName) && MateDBFieldType.VARCHAR.equals(MateDBFieldType.valueOf(xmlTypeName)))
					 && !(MateDBFieldType.NVARCHAR.equals(MateDBFieldType.valueOf(xmlTypeName)) && MateDBFieldType.VARCHAR.equals(dbTypeName))
					) {
				flag = true;
				df.setType(false);
			}

		}
		// BLOB and CLOB dictionary columns skip the size and scale checks.
		if (MateDBFieldType.BLOB.equals(MateDBFieldType.valueOf(xmlTypeName))
				|| MateDBFieldType.CLOB.equals(MateDBFieldType.valueOf(xmlTypeName))) {
		} else {
			// Only a dictionary size larger than the target's is flagged.
			if (xmlField.getSize() > sysField.getSize()) {
				flag = true;
				df.setSize(false);
			}
			// A target scale of -1 disables the scale check.
			if (sysField.getScale() > -1
					&& xmlField.getScale() > sysField.getScale()) {
				flag = true;
				df.setScale(false);
			}
		}

		if (flag) {
			return df;
		}

		return null;
	}

	/**
	 * 
	 * 说明： 目标库的视图集合 数据字典视图
	 * 
	 * @param count
	 */
	public int compareView(List<Map<String, Object>> dbView,
			List<String> xmlViews, int count) {

		// The count passed in is the starting value. For example, a count of 3 with two views
		// missing from dbView returns 5.
		if (xmlViews != null) {
			for (String name : xmlViews) {
				boolean flag = false;
				for (Map<String, Object> mp : dbView) {
					if (name.toUpperCase().equals(
							mp.get("TABLE_NAME").toString().toUpperCase())) {
						flag = true;

					}
				}
				if (!flag) {
					count += 1;
				}
			}
		}
		return count;
	}

	/**
	 * Comment, default and remark differences add nothing beyond the per-field entry in this
	 * score.
	 */
	public int getSize(DifferenceOfTable d) {
		int i = 0;
		if (!d.isKeyEquals()) {
			i += 1;
		}
		if (d.getMoreFieldsOfTable2() != null) {
			i += d.getMoreFieldsOfTable2().size();
		}
		if (d.getDifferenceOfFields() != null) {
			i += d.getDifferenceOfFields().size();
		}
		if (d.getIndexdiff() != null) {
			i += d.getIndexdiff().size();
		}
		return i;
	}

	/**
	 * 对比差异
	 * @param sysTable 目标库的表
	 * @param xmlTable 目标数据的表
	 * @param xmlDBType
	 * @param difference
	 * @param targetTemplate 目标库
	 * @param targetDbInfo 目标库
	 * @return
	 */
	public Difference compareWithTables(
			List<String> sysTable, List<Table> xmlTable,
			String xmlDBType, Difference difference, JdbcTemplate targetTemplate,
			DatabaseInfo targetDbInfo) {
		GetTableInfo tableNameClassify = new GetTableInfo();
		// The field keeps this value after the call returns, so any later compareWithField on this
		// instance uses this target's type mapping.
		sysDbType = targetDbInfo.getDbType();
		for (Table xmlt : xmlTable) {
			DifferenceOfTable differenceOfTable = null;
			String xmlTableName = xmlt.getName();

			// 目标库内是否存在数据模型的表名
			if (sysTable.contains(xmlTableName.toUpperCase())
					|| sysTable.contains(xmlTableName.toLowerCase())) {
				// The target table is read through targetTemplate, and no comment is loaded for it
				// here.
				Table t = new Table();
				t.setName(xmlTableName.toUpperCase());
				t.setFields(tableNameClassify
						.getColumnFeater(xmlTableName.toUpperCase(),targetDbInfo,targetTemplate));
				t.setIndex(tableNameClassify.getIndex(xmlTableName
						.toUpperCase(),targetDbInfo,targetTemplate));
				t.setKey(tableNameClassify.getColumnKey(xmlTableName
						.toUpperCase(),targetDbInfo,targetTemplate));
				
				differenceOfTable = compare(t, xmlt, xmlDBType);
				if (differenceOfTable != null) {
					difference
							.addDifferenceOfTable(differenceOfTable);
				}
			} else {
				// Unlike the threaded overload, there is no dedupe here, so a name repeated in
				// xmlTable is reported once per occurrence.
				difference.addXmlMoreTable(xmlt);
			}
			difference.setNextCompare(true);
		}

		return difference;
	}
}
