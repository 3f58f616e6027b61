/*
 * Builds a dom4j XML description of database tables for export. xmlHeardInfo writes an exportInfo
 * header with the current time, database product, URL, user name and a subsystem id. notContaince
 * then appends one table element per call, holding the table comment, one field element per column
 * with a logical type, a key element and index elements. Column and key lookups go through the
 * shared GetTableInfo instance, and index lookups go through an RDataBase chosen by database type.
 * The two-argument notContaince takes its connection details and JdbcTemplate from JdbcSupportDAO,
 * while the four-argument form lets a caller supply them.
 */
package jes.ioc.s.dna;

import java.util.List;
import java.util.Map;

import jes.dna.db.matedata.AbstractExporter;
import jes.dna.db.matedata.DBFiledTypeManage;
import jes.dna.db.supervise.DataBaseSqlManage;
import jes.dna.db.supervise.RDataBase;
import jes.dna.model.Field;
import jes.dna.model.Key;
import jes.dna.tools.GetTableInfo;
import jes.ioc.entity.dna.TableIndex;
import jes.pub.runtime.DBType;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.DatabaseInfo;
import jes.utils.DateUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

import org.dom4j.Element;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class DatabaseService {
	
	/**
	 * Shared by the column and key lookups below; the index lookup does not use it.
	 */
	GetTableInfo tableNameClassify=new GetTableInfo();
	/**
	 * 配置文件文档中头文件信息
	 * @param dbInfo 数据库基本信息类
	 * @param root
	 * @param ssIdValue
	 */
	public void xmlHeardInfo(DatabaseInfo dbInfo , Element root ,String ssIdValue ){
		// Each call appends a new exportInfo child, so calling it twice on the same root gives two
		// headers.
		Element exportInfo = root.addElement("exportInfo");
		
		Element  createTime = exportInfo.addElement("createTime");
		createTime.addText(DateUtil.getNowTime());
		
		Element  databaseName = exportInfo.addElement("databaseName");
		databaseName.addText(dbInfo.getProductName());
		
		Element  url = exportInfo.addElement("url");
		url.addText(dbInfo.getUrl());
		
		Element  userName = exportInfo.addElement("userName");
		// Keeps only the part before the first "@", so "scott@orcl" is written as "scott"; a name
		// without "@" is written whole.
		userName.addText(dbInfo.getUserName().split("@")[0]);
		
		Element  ssId = exportInfo.addElement("ssId");
		ssId.addText(ssIdValue);
	}
	
	/**
	 * Same header as the three-argument form, except that the last element is named by type
	 * instead of the fixed name "ssId".
	 */
	public void xmlHeardInfo(DatabaseInfo dbInfo , Element root ,String ssIdValue , String type){
		Element exportInfo = root.addElement("exportInfo");
		
		Element  createTime = exportInfo.addElement("createTime");
		createTime.addText(DateUtil.getNowTime());
		
		Element  databaseName = exportInfo.addElement("databaseName");
		databaseName.addText(dbInfo.getProductName());
		
		Element  url = exportInfo.addElement("url");
		url.addText(dbInfo.getUrl());
		
		Element  userName = exportInfo.addElement("userName");
		userName.addText(dbInfo.getUserName().split("@")[0]);
		
		Element  ssId = exportInfo.addElement(type);
		ssId.addText(ssIdValue);
	}
	
	/**
	 * 从数据库中获取表相关的信息放入到xml文档中
	 * @param root 
	 * @param tableNameData 
	 */
	public void notContaince(Element root,String tableNameData){
		// Connection details come from JdbcSupportDAO's shared settings, not from the caller.
		DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
		
		JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
		
		notContaince(root, tableNameData, dbInfo, jdbcTemplate);
		
	}
	
	/**
	 * 从数据库中获取表相关的信息放入到xml文档中,及各种属性的备注
	 * 
	 * @param root
	 * @param tableNameData
	 * @param dbInfo
	 * @param jdbcTemplate
	 */
	public void notContaince(Element root,String tableNameData,
			DatabaseInfo dbInfo,JdbcTemplate jdbcTemplate){
		
		List<Field> columns = getTableColumn(tableNameData,dbInfo,jdbcTemplate);
		
		// A table with no columns adds nothing to root, and the comment, key and index queries are
		// skipped.
		if(null==columns||columns.size()==0){
			return;
		}
		
		DBType dbType = dbInfo.getDbType();
		String schema = dbInfo.getSchema();
		//表名中的单引号转义，避免拼接出的SQL被篡改
		String tableSql = JdbcUtil.getTableWithCommentSql(dbType, schema, "TABLE_NAME='"+String.valueOf(tableNameData).replace("'", "''")+"'");
		List<Map<String, Object>> tableInfos = jdbcTemplate.queryForList(tableSql);

		// The table element is added before the comment check, so a table without a usable comment
		// still gets an element, just without the comment attribute.
		Element tableName = root.addElement("table");
		tableName.addAttribute("name", tableNameData);
		//获取表的备注信息
		if(tableInfos!=null&&tableInfos.size()>0 && StringUtil.isNotBlank((String)tableInfos.get(0).get("COMMENTS"))&&!"NULL".equals((String)tableInfos.get(0).get("COMMENTS"))){
			tableName.addAttribute("comment", (String)tableInfos.get(0).get("COMMENTS"));
		}
		
		AbstractExporter exporter = DBFiledTypeManage.getExporter(dbType);
		for(Field column:columns){
			Element tableColumn = tableName.addElement("field");
			// Precision wins when it is positive, otherwise the column size is used; precision 10
			// gives size 10, and precision 0 with size 255 gives 255.
			int size = 0;
			if(column.getPrecision()>0){
				size = column.getPrecision();
			}else{
				size = (int)column.getSize();
			}
			tableColumn.addAttribute("name", column.getColumnName());
			// The database-specific exporter maps the physical type name and the size chosen above
			// to a logical type.
			tableColumn.addAttribute("type",String.valueOf(exporter.physicsToLogic(column.getTypeName(), size)));
			tableColumn.addAttribute("size", size+"");
			// decimalDigits is written only for a positive scale, so integer columns carry no such
			// attribute.
			if(column.getScale()>0){
				tableColumn.addAttribute("decimalDigits", column.getScale()+"");
			}
			tableColumn.addAttribute("nullable", column.getNullable()+"");
			//获取字段的备注信息
			if(StringUtil.isNotBlank(column.getRemark()) && !column.getRemark().contains("NULL")){
				// A remark containing "NULL" anywhere, in upper case, is dropped, not only a
				// remark equal to it.
				tableColumn.addAttribute("comment", column.getRemark());
			}			
			if(StringUtil.isNotBlank(column.getDataDefault()) && !column.getDataDefault().contains("NULL")&& !"null".equals(column.getDataDefault()) && !"NULL".equals(column.getDataDefault())){
				// Punctuation other than the decimal point is stripped from the default, so 'abc'
				// is written as abc and (0) as 0.
				tableColumn.addAttribute("dataDefault",column.getDataDefault().replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]", ""));
			}
		}
		
		//把主键也添加进去
		Element tableColumnKey = tableName.addElement("key");
		// The key element has already been added, so it stays empty when no primary key is found;
		// otherwise its text is the key name, a colon and the key's fields.
		Key tempKey = getTableColumnKey(tableNameData,dbInfo,jdbcTemplate);
		if(null != tempKey){
			tableColumnKey.addText(tempKey.getName()+":"+tempKey.getFields());
		} 
		
		//index
		Map<String, TableIndex> indexMap = getIndex(tableNameData,dbInfo,jdbcTemplate);
		if(indexMap!=null){
			for(Map.Entry<String, TableIndex> entry:indexMap.entrySet()){
				String indexName = entry.getKey();
				TableIndex index = entry.getValue();
				Map<Integer,String> columnMap = index.getColumnMap();
				// Writes one index element per indexed column, each repeating the index name and
				// uniqueness flag, so a two-column index gives two elements that differ in
				// ordinal_position and column.
				for(Map.Entry<Integer, String> columnEntry:columnMap.entrySet()){
					Element tableIndex = tableName.addElement("index");
					tableIndex.addAttribute("name", indexName);
					tableIndex.addAttribute("unique", String.valueOf(index.isUnique()));
					tableIndex.addAttribute("ordinal_position", columnEntry.getKey().toString());
					tableIndex.addAttribute("column", columnEntry.getValue());
				}
			}
		}
	}
	
	
	/**
	 * Uses GetTableInfo's own lookup with no connection passed in, unlike the three-argument
	 * overload.
	 */
	public List<Field> getTableColumn(String text) {
		return tableNameClassify.getColumnFeater(text);
	}
	
	public List<Field> getTableColumn(String text,DatabaseInfo dbInfo,JdbcTemplate jdbcTemplate) {
		return tableNameClassify.getColumnFeater(text,dbInfo,jdbcTemplate);
	}
	
	/**
	 * Key counterpart of the single-argument column lookup, with no connection passed in.
	 */
	public Key getTableColumnKey(String text) {
		return tableNameClassify.getColumnKey(text);
	}
	
	public Key getTableColumnKey(String text,DatabaseInfo dbInfo,JdbcTemplate jdbcTemplate) {
		return tableNameClassify.getColumnKey(text,dbInfo,jdbcTemplate);
	}
	
	private Map<String, TableIndex> getIndex(String tableName,DatabaseInfo dbInfo,JdbcTemplate jdbcTemplate){
		// The index query is chosen per database type, so each DBType needs an RDataBase
		// registered in DataBaseSqlManage.
		RDataBase gdb = DataBaseSqlManage.getRDataBase(dbInfo.getDbType());
		return gdb.getIndex(tableName,dbInfo,jdbcTemplate);
	}
}
