/*
 * Builds SQL strings over the dna_* and jes_* tables, some carrying MyBatis-style #{...} and
 * ${condition} placeholders. Most public methods take a string filter map, write a base SELECT,
 * COUNT or UPDATE, and return what JdbcUtil.makeSqlCondition makes of that text and map. Many list
 * queries come in pairs, one for rows and one for a count over the same table, so a filter change
 * to one usually belongs in its partner too. The private helpers escapeSql, appendField and
 * getSsIdAdminAuthSql splice literal filters into the text before that final call. The class keeps
 * no fields, so calls may come in any order.
 */
package jes.ioc.dao.dna;

import java.util.HashMap;
import java.util.Map;

import jes.pub.runtime.LoginManager;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

public class DnaSqlProvider {
	//查询指标信息表
	public String dnaIndexInfoList(Map<String,String> map){
		// Adds DEPART_NAME and INST_NAME under owner aliases next to every jes_index_info column;
		// the template has neither WHERE nor ${condition}, so any filtering rests on what
		// makeSqlCondition does with the map.
		String sql = "SELECT T.*, DEPART_NAME AS OWNER_DEPT_NAME, INST_NAME AS OWNER_BANK_NAME"
				+ " FROM jes_index_info T";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String selectByCondition4DnaIndexInfo(Map<String, String> condition){
		// Builds the same text as selectByCondition4DnaIndexInfo2; ${condition} sits before ORDER
		// BY so filters land inside the WHERE clause rather than after the ordering.
		String sql = "SELECT * FROM jes_index_info WHERE (1=1) ${condition}  order by index_code";
		return  JdbcUtil.makeSqlCondition(condition,sql);
	}

	public String selectByCondition4DnaIndexInfo2(Map<String, String> condition){
		String sql = "SELECT * FROM jes_index_info WHERE (1=1) ${condition}  order by index_code";
		return  JdbcUtil.makeSqlCondition(condition,sql);
	}

	public String selectByCondition(Map<String, String> map) {
		// Both NULL and empty-string PARENT_CODE count as "no parent", so root nodes stored either
		// way are returned.
		String sql="SELECT * FROM jes_index_info WHERE (PARENT_CODE is null or PARENT_CODE='') ${condition}" ;//获取父节点数据。
		return JdbcUtil.makeSqlCondition(map, sql);
	}
	public String selectByCondition2(Map<String, String> map) {
		// The #{pId} value picks one node plus its direct children only; grandchildren are not
		// reached, so a deeper tree needs repeated calls, one per level.
		String sql="SELECT * FROM jes_index_info WHERE (INDEX_CODE = #{pId} OR PARENT_CODE=#{pId}) ${condition} ORDER BY PARENT_CODE DESC,INDEX_CODE" ;//获取指定节点及其子节点数据。
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String selectByConditionPId(Map<String, String> map) {
		String sql="SELECT * FROM jes_index_info WHERE 1=1 ${condition}";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String getTableInfoList(Map<String,String> map){
		String sql = "SELECT * FROM dna_table_info I WHERE 1=1 ";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String getTableInfoListCount(Map<String,String> map){
		String sql = "SELECT COUNT(1) FROM dna_table_info I WHERE 1=1 ";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	/**
	 * 获取数据迁移列表
	 * @param condition
	 * @return
	 */
	public String selectByCondition4DataMigration(Map<String,String> condition){
		// ORDER BY is added only after makeSqlCondition returns, so it stays at the very end of
		// the returned text.
		String sql = "select * from dna_migration where (1=1)";
		sql = JdbcUtil.makeSqlCondition(condition, sql);
		return sql+" order by TABLE_NAME";
	}

	/**
	 * 获取数据迁移总数
	 * @param condition
	 * @return
	 */
	public String getCountByCondition4DataMigration(Map<String,String> condition){
		String sql = "select count(*) from dna_migration  where (1=1)";
		return JdbcUtil.makeSqlCondition(condition, sql);
	}

	public String getTableNameList(Map<String,String> map){
		String sql = "SELECT TABLE_NAME FROM dna_table_info I WHERE 1=1 ${condition}";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String getTableNameMap(Map<String,String> map){
		String sql = "SELECT TABLE_NAME , TABLE_DESCRIPTION  FROM dna_table_info I WHERE 1=1 ${condition}";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String getNextVersion(){
		// Yields one row aliased version_id holding the highest version plus one, e.g. a highest
		// VERSION_ID of 7 gives 8; on an empty table MAX is NULL, so the result is NULL too.
		String sql = "select max(version_id)+1 version_id from dna_table_version I WHERE 1=1 ";
		return sql;
	}

	public String getCurrentVersion(){
		// Returns version_id and datasource of every row whose VERSION_ID equals the highest one,
		// so duplicated top versions give more than one row.
		String sql = "select version_id,datasource from dna_table_version I WHERE VERSION_ID =(SELECT MAX(VERSION_ID) VERSION_ID from dna_table_version)";
		return sql;
	}

	public String getVersionList(Map<String,String> map){
		String sql = "SELECT * FROM dna_table_version I WHERE 1=1 ${condition} ORDER BY VERSION_ID DESC";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String getVersionListCount(Map<String,String> map){
		String sql = "SELECT COUNT(1) FROM dna_table_version I WHERE 1=1 ";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String getFieldByParam(Map<String, String> map){
		// The LEFT JOIN keeps fields whose VERSION_ID and TABLE_NAME have no table row, with
		// TABLE_DESCRIPTION then NULL; rows come grouped by table, then in column position order.
		String sql = "SELECT I.*,T.TABLE_DESCRIPTION  FROM dna_field_info I" +
				" LEFT JOIN dna_table_info T ON I.VERSION_ID = T.VERSION_ID AND I.TABLE_NAME = T.TABLE_NAME "
				+ "WHERE 1 = 1 ${condition}  ORDER BY I.table_name,I.ordinal_position ASC ";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String getFieldByParamCount(Map<String, String> map){
		String sql = "SELECT COUNT(1) FROM dna_field_info I" +
				" LEFT JOIN dna_table_info T ON I.VERSION_ID = T.VERSION_ID AND I.TABLE_NAME = T.TABLE_NAME "
				+ "WHERE 1 = 1 ";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String getDnaFieldInfo(Map<String, String> map){
		String sql = "SELECT * FROM dna_field_info I WHERE 1=1 ";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	//binding dict
	public String selectByConditionToDnaDict(Map<String,String> map){
		// The mapping is matched on both dictionary key and type, so an entry with several mapping
		// rows appears once per mapping, and once with NULL mapping columns when none exist.
		String sql = "SELECT d.DICT_TYPE,d.DICT_VALUE,d.DICT_KEY,d.SYSTEM_DESC1,d.INNER_DESC2,d.V1,d.V2,d.V3,d.SS_ID,dm.SY_SS_ID,dm.SY_DICT_TYPE,dm.SY_DICT_KEY "
				+ "FROM dna_data_dictionary d "
				+ "LEFT JOIN dna_dict_mapping dm ON d.DICT_KEY = dm.BUS_DICT_KEY AND d.DICT_TYPE = dm.BUS_DICT_TYPE "
				+ "WHERE (1=1)";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String getTableInfoListOrder(Map<String,String> map){
		String sql = "SELECT * FROM dna_table_info I WHERE 1=1  ${condition}  ORDER BY I.table_name ASC";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	/**
	 * 进入核对规则配置表页面时查询表名称和表中文注释
	 * @param condition
	 * @return
	 */
	public String selectByConditionToVerifyConfig(Map<String, String> condition) {
		// Config rows are joined to the table by TABLE_ID and to the field by COLUMN_ID within
		// that same table; DISTINCT collapses repeats that the joins produce.
		String sql = "select distinct c.table_name,b.*,c.FIELD_DESCRIPTION,a.TABLE_DESCRIPTION " +
				"from dna_verify_config b " +
				"left join dna_table_info a on a.TABLE_NAME=b.TABLE_ID " +
				"left join dna_field_info c on b.COLUMN_ID=c.FIELD_NAME and b.TABLE_ID=c.TABLE_NAME " +
				"WHERE 1=1";
		sql = JdbcUtil.makeSqlCondition(condition, sql);
		// The ordering goes after the conditions from makeSqlCondition, at the end of the text.
		return sql + " order by TABLE_ID";
	}

	/**
	 * 进入核对规则配置表页面时获取数据总条数
	 * @param condition
	 * @return
	 */
	public String getCountByConditionToVerifyConfig(Map<String, String> condition) {
		String sql = "SELECT COUNT(*) FROM dna_verify_config WHERE 1=1";
		return JdbcUtil.makeSqlCondition(condition, sql);
	}

	/*
	 * 查询日志历史记录
	 */
	public String selectByConditionToVerifyLog(Map<String, String> condition) {
		// Uses the same joins as the config query, but over log rows, with LOG_ID ordering added
		// after the conditions.
		String sql = "select distinct c.table_name,b.*,c.FIELD_DESCRIPTION,a.TABLE_DESCRIPTION "+
				"from dna_verify_log b " +
				"left join dna_table_info a on a.TABLE_NAME=b.TABLE_ID " +
				"left join dna_field_info c on b.COLUMN_ID=c.FIELD_NAME and b.TABLE_ID=c.TABLE_NAME  WHERE 1=1";
		sql = JdbcUtil.makeSqlCondition(condition, sql);
		return sql + " order by LOG_ID";

	}
	/*
	 * 历史记录
	 */
	public String getCountByConditionToVerifyLog(Map<String, String> condition) {
		String sql = "SELECT COUNT(*) FROM dna_verify_log WHERE 1=1";
		return JdbcUtil.makeSqlCondition(condition, sql);
	}

	//历史记录特殊查询
	public String selectByConditionToVerifyLogTableId(Map<String, String> condition){
		// GROUP BY yields each logged TABLE_ID once.
		String sql = "SELECT TABLE_ID FROM dna_verify_log WHERE 1=1";
		sql = JdbcUtil.makeSqlCondition(condition, sql);
		return sql + " group by  TABLE_ID";
	}

	//历史记录特殊查询
	public String selectByConditionToVerifyLogDataDate(Map<String, String> condition){
		// DATA_DATE is returned twice, as id and as text, one row per date with the newest first.
		String sql = "SELECT  DATA_DATE as id ,DATA_DATE as text   FROM dna_verify_log WHERE 1=1";
		sql = JdbcUtil.makeSqlCondition(condition, sql);
		return sql + " group by  DATA_DATE order by DATA_DATE desc ";
	}

	public String updateSelectFlagByParam(Map<String,String> map){
		// The base WHERE 1 = 1 matches every row, so how many rows get SELECTED_FLAG = 'Y' depends
		// entirely on what makeSqlCondition adds from the map.
		String sql = "UPDATE dna_verify_config SET SELECTED_FLAG = 'Y' WHERE 1 = 1";
		return JdbcUtil.makeSqlCondition(map, sql);
	}
	/**
	 * 进入核对规则定义表时获取数据列表
	 * @param condition
	 * @return
	 */
	public String selectByConditionToVerifyDefine(Map<String, String> condition) {
		String sql = "SELECT * FROM dna_verify_define WHERE 1=1 ";
		// info_key and info_value are added as exact-match literals, quotes escaped, only when
		// StringUtil.isEmpty rejects them; both keys stay in the map passed on to
		// makeSqlCondition.
		if(!StringUtil.isEmpty(condition.get("info_key"))){
			sql = sql+" AND info_key='"+escapeSql(condition.get("info_key"))+"'";
		}
		if(!StringUtil.isEmpty(condition.get("info_value"))){
			sql = sql+" AND info_value='"+escapeSql(condition.get("info_value"))+"'";
		}

		sql = JdbcUtil.makeSqlCondition(condition, sql);
		return sql + " order by INFO_KEY";
	}

	/**
	 * 进入核对规则定义表时获取数据总条数
	 * @param condition
	 * @return
	 */
	public String getCountByConditionToVerifyDefine(Map<String, String> condition) {
		String sql = "SELECT COUNT(*) FROM dna_verify_define WHERE 1=1";
		return JdbcUtil.makeSqlCondition(condition, sql);
	}

	public String getDataDictionary(Map<String,String> map){
		// Rows of the DICTIONARY_KEY type are left out here; dnaDataDictionaryTypeList is the one
		// that reads them.
		String sql="SELECT * FROM dna_data_dictionary WHERE DICT_TYPE != 'DICTIONARY_KEY' ${condition}" ;
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String countDataDictionary(Map<String,String> map){
		String sql="SELECT count(*) FROM dna_data_dictionary WHERE DICT_TYPE != 'DICTIONARY_KEY' ${condition}" ;
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String listDictMapping(Map<String,String> map){
		// The inner subquery reduces dna_dict_mapping to one row per BUS_DICT_TYPE and
		// SS_DICT_TYPE pair, taking the highest BUS_SS_ID and SS_ID, then left-joins it to the
		// DICTIONARY_KEY rows of jes_dictionary; wrapping it as t lets ${condition} filter on the
		// aliased columns such as SS_DICT_TYPE.
		String sql = "select * from (" + 
				"select bd.DICT_KEY SS_DICT_TYPE,bd.SS_ID SS_ID,BUS_DICT_TYPE ,dd.BUS_SS_ID from jes_dictionary bd " + 
				"left join (select max(BUS_SS_ID) BUS_SS_ID ,BUS_DICT_TYPE,SS_DICT_TYPE,max(SS_ID) SS_ID from dna_dict_mapping group by BUS_DICT_TYPE, SS_DICT_TYPE)dd on bd.DICT_KEY = dd.SS_DICT_TYPE where bd.DICT_TYPE= 'DICTIONARY_KEY' "
				+ " order by dd.SS_ID,bd.SS_ID,bd.DICT_KEY) t where (1=1) ${condition}";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String countDictMapping(Map<String,String> map){
		// Same derived table as listDictMapping without the inner ordering, so the count sees the
		// same rows the list does.
		String sql = "SELECT COUNT(*) FROM (" + 
				"select bd.DICT_KEY SS_DICT_TYPE,bd.SS_ID SS_ID,BUS_DICT_TYPE ,dd.BUS_SS_ID from jes_dictionary bd " + 
				"left join (select max(BUS_SS_ID) BUS_SS_ID ,BUS_DICT_TYPE,SS_DICT_TYPE,max(SS_ID) SS_ID from dna_dict_mapping group by BUS_DICT_TYPE, SS_DICT_TYPE)dd on bd.DICT_KEY = dd.SS_DICT_TYPE where bd.DICT_TYPE= 'DICTIONARY_KEY' "
				+ ") t where (1=1) ${condition}";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String getFileInfoList(Map<String,String> map){
		// Works on a copy so removing the like key below leaves the caller's map untouched.
		map = new HashMap<String,String>(map);
		// The like value is read before the key is removed; removing it keeps makeSqlCondition
		// from seeing that key, since appendField has already turned it into OR-joined LIKE
		// filters.
		String sql = "SELECT * FROM dna_file_ex I WHERE 1=1 "+appendField("I.file_desc", map.get("f.I.file_desc:like"));
		map.remove("f.I.file_desc:like");
		sql = getSsIdAdminAuthSql(map,sql);
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	/**
	 * Builds the count text with the same copy, like filter and admin restriction as
	 * getFileInfoList, so the two stay in step.
	 */
	public String getFileInfoListCount(Map<String,String> map){
		map = new HashMap<String,String>(map);
		String sql = "SELECT COUNT(1) FROM dna_file_ex I WHERE 1=1 "+appendField("I.file_desc", map.get("f.I.file_desc:like"));
		map.remove("f.I.file_desc:like");
		sql = getSsIdAdminAuthSql(map,sql);
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	/**
	 * Turns a comma-separated value into OR-joined LIKE tests, e.g. "a,b" on I.file_desc gives "
	 * AND ( I.file_desc like '%a%' or I.file_desc like '%b%' ) "; a value failing
	 * StringUtil.isNotBlank yields an empty string, adding nothing.
	 */
	private String appendField(String fieldKey,String fieldValue){
		StringBuffer sbf = new StringBuffer();
		if(StringUtil.isNotBlank(fieldValue)){
			String[] arr = fieldValue.split(",");
			sbf.append(" AND ( ");
			for(int i=0;i<arr.length;i++){
				if(i>0){
					sbf.append(" or ");
				}
				sbf.append(fieldKey+" like '%"+escapeSql(StringUtil.trim(arr[i]))+"%'");
			}
			sbf.append(" ) ");
		}
		return sbf.toString();
	}

	// 转义单引号，防止拼接进SQL字面量时被截断
	private String escapeSql(String value){
		// Doubles each single quote, e.g. it's becomes it''s; a null value becomes the text null
		// through String.valueOf.
		return String.valueOf(value).replace("'", "''");
	}

	public String getDataDictionarys(Map<String,String> map){
		String sql = "SELECT d.*,m.SS_DICT_KEY FROM dna_data_dictionary d LEFT JOIN dna_dict_mapping m ON d.DICT_TYPE= m.BUS_DICT_TYPE WHERE (1=1) ${condition} ORDER BY d.DICT_KEY";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String getDataDictionaryByType(Map<String,String> map){
		String sql = "SELECT d.*,m.BUS_DICT_KEY FROM dna_data_dictionary d LEFT JOIN dna_dict_mapping m ON d.DICT_TYPE= m.BUS_DICT_TYPE and d.DICT_KEY=m.BUS_DICT_KEY"
				+ " WHERE (1=1) ${condition} ORDER BY d.DICT_KEY";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	/**
	 * 查询已配置业务子系统的字典类型
	 * @param map
	 * @return
	 */
	public String dnaDataDictionaryTypeList(Map<String,String> map){
		// Returns only dictionary-type rows that already have a BUS_SS_ID.
		String sql = "select * from dna_data_dictionary where DICT_TYPE='DICTIONARY_KEY' AND BUS_SS_ID IS NOT null";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String getTableIdList(Map<String,String> map){
		String sql = "SELECT DISTINCT TABLE_ID,DATA_DATE  FROM dna_verify_log WHERE 1=1 ";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String getTemplateId(Map<String,String> map){
		String sql = "SELECT TABLE_NAME FROM dna_table_info I WHERE 1=1 ";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String getVerifyDistinctDataList(Map<String, String> map){
		// TABLE_ID is returned twice, once under the real_table_name alias.
		String sql="SELECT DISTINCT LOG_ID, TABLE_ID AS real_table_name,DATA_DATE ,TABLE_ID    FROM dna_verify_log WHERE 1=1";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String getVerifyDataList(Map<String, String> map){
		// Same log columns as getVerifyDistinctDataList plus the rule and run details, with no
		// DISTINCT, so each log row comes back.
		String sql="SELECT LOG_ID,VERIFY_ID,TABLE_ID AS real_table_name,TABLE_ID,COLUMN_ID,RULE_TYPE,VERIFY_CONTENT,COUNT_OF_RECORD,RUNNING_SERVER,START_TIME,END_TIME,DATA_DATE,BUS_SS_ID,V1,V2,V3,V4,V5 FROM dna_verify_log WHERE 1=1";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String getSubSystem(Map<String, String> conditionMap) {
		String sql = "select * from jes_sub_system I WHERE 1=1 ${condition} " ;
		return JdbcUtil.makeSqlCondition(conditionMap, sql);
	}
	
	/**
	 * Adds the restriction only when manager_flag passes StringUtil.isY and the current user id is
	 * not "admin"; the user is then limited to SS_ID values where jes_ss_admin lists them with
	 * bus_admin 'Y'.
	 */
	private String getSsIdAdminAuthSql(Map<String, String> conditionMap,String sql){
		if(StringUtil.isY(conditionMap.get("manager_flag"))
				&& !"admin".equals(LoginManager.getUserId())){
			sql +=" and I.SS_ID in (select SS_ID from jes_ss_admin where user_id='"+LoginManager.getUserId()+"' and bus_admin='Y')";
		}
		return sql;
	}

	public String getCountByPk(Map<String, String> map) {
		// tableName is removed from the caller's own map, so every entry left after this call is
		// treated as a column filter.
		String tableName = map.get("tableName");
		map.remove("tableName");
		String sql = "select count(*) from " + tableName + " WHERE 1=1 ";
		// Each remaining entry becomes an equality test in the map's iteration order, e.g.
		// tableName T with A=x gives "select count(*) from T WHERE 1=1 and A='x' ".
		for(Map.Entry<String, String> entry:map.entrySet()){
			sql += "and " + entry.getKey() + "='" + escapeSql(entry.getValue()) + "' ";
		}
		return sql;
	}

	public String getMetaList(Map<String, String> map) {
		String sql = "select * from dna_index_meta  WHERE 1=1 ${condition} ";
		return JdbcUtil.makeSqlCondition(map, sql);
	}
	
	public String countMeta(Map<String, String> map) {
		String sql = "select count(1) from dna_index_meta  WHERE 1=1 ${condition} ";
		return JdbcUtil.makeSqlCondition(map, sql);
	}
	
	public String getListIndexFill(Map<String, String> map){
		// tableName and objectTableName are spliced in as given; objectTableName sits in
		// parentheses, so it may be a table or a subquery, and it must expose ID and NAME, while
		// tableName needs INDEX_ID and OBJECT_ID.
		String sql = "select d.*,ot.NAME OBJECT_NAME,t.OBJECT_INFO,t.BUS_TYPE,t.INDEX_NAME,t.TABLE_NAME,t.V0 VV0,t.V1 VV1 ,t.V2 VV2 ,t.V3 VV3 ,t.V4 VV4 ,t.V5 VV5 ,t.V6 VV6 ,t.V7 VV7,t.V8 VV8 ,t.V9 VV9,"
				+ "t.VALUE_NUMBERS,t.DATA_PRECISION_FORMAT0,t.DATA_PRECISION_FORMAT1,t.DATA_PRECISION_FORMAT2,t.DATA_PRECISION_FORMAT3,t.DATA_PRECISION_FORMAT4,t.DATA_PRECISION_FORMAT5,t.DATA_PRECISION_FORMAT6,t.DATA_PRECISION_FORMAT7,t.DATA_PRECISION_FORMAT8,t.DATA_PRECISION_FORMAT9 FROM jes_index_info t INNER JOIN  " + map.get("tableName") + " d ON t.INDEX_CODE = d.INDEX_ID JOIN ("+ map.get("objectTableName") +") ot ON d.OBJECT_ID = ot.ID WHERE (1=1) ${condition} ORDER BY T.INDEX_CODE";
		return JdbcUtil.makeSqlCondition(map, sql);
	}
	
	public String countListIndexInfo(Map<String, String> map){
		// Counts over the same three sources as getListIndexFill, with the table named by
		// tableName joined through a LEFT JOIN.
		String sql = "select count(1) FROM jes_index_info t LEFT JOIN  " + map.get("tableName") + " d ON t.INDEX_CODE = d.INDEX_ID JOIN ("+ map.get("objectTableName") +") ot ON d.OBJECT_ID = ot.ID WHERE (1=1) ${condition}";
		return JdbcUtil.makeSqlCondition(map, sql);
	}
	
	public String getListIndexInfoOfTable(Map<String, String> map){
		String sql = "SELECT DISTINCT(TABLE_NAME),OBJECT_INFO FROM jes_index_info t WHERE 1=1 ${condition}";
		return JdbcUtil.makeSqlCondition(map, sql);
	}
	
	public String getMaxIndexTableField(Map<String, String> map){
		// Returns a single value, the largest VALUE_NUMBERS among matching rows, or NULL when none
		// match.
		String sql = "SELECT MAX(VALUE_NUMBERS) FROM jes_index_info t WHERE 1=1 ${condition}";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String getIndexTaskList(Map<String, String> map) {
		String sql = "SELECT * FROM dna_index_task  WHERE 1=1 ${condition}";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String countIndexTask(Map<String, String> map) {
		String sql = "SELECT count(1) FROM dna_index_task  WHERE 1=1 ${condition}";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String getBaseIndexInfoList(Map<String, String> map) {
		String sql = "SELECT * FROM jes_index_info  WHERE 1=1 ${condition}";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String countBaseIndexInfoList(Map<String, String> map) {
		String sql = "SELECT count(1) FROM jes_index_info  WHERE 1=1 ${condition}";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String getWarningPlanList(Map<String, String> map) {
		String sql = "SELECT * FROM dna_index_warning_plan  WHERE 1=1 ${condition}";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String countWarningPlanList(Map<String, String> map) {
		String sql = "SELECT count(1) FROM dna_index_warning_plan  WHERE 1=1 ${condition}";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String selectByConditionSub(Map<String, String> map) {
		String sql = "SELECT * FROM jes_index_info WHERE PARENT_CODE IS NOT NULL ${condition} ORDER BY PARENT_CODE DESC,INDEX_CODE";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String selectCalcWays(Map<String, String> map) {
		String sql = "SELECT * FROM dna_index_calc_ways WHERE (1=1) ${condition}";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String isExistWarningPlan(Map<String, String> map) {
		String sql = "SELECT count(1) FROM dna_index_warning_plan WHERE (1=1) ${condition}";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String getWarningDataViewList(Map<String, String> map) {

		String sql = "SELECT * FROM dna_index_warning_instance WHERE (1=1) ${condition}";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String countWarningDataView(Map<String, String> map) {
		String sql = "SELECT count(1) FROM dna_index_warning_instance WHERE (1=1) ${condition}";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String indexCalcResultList(Map<String, String> map) {
		// The table named by tableName is aliased d and must have a DATA_DATE column for the
		// newest-first ordering.
		String sql = "select * from " + map.get("tableName") + " d where (1=1) ${condition} ORDER BY d.DATA_DATE DESC";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String countIndexCalcResult(Map<String, String> map) {
		String sql = "select count(1) from " + map.get("tableName") + " d where (1=1) ${condition}";
		return JdbcUtil.makeSqlCondition(map, sql);
	}
	
	

	public String selectDdlRecordByDateList(Map<String, String> map) {
		String sql = "select * from dna_ddl_record where (1=1) ${condition} order by DATA_DATE desc";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String selectDdlRecordByDateListCount(Map<String, String> map) {
		String sql = "select count(1) from dna_ddl_record where (1=1) ${condition}";
		return JdbcUtil.makeSqlCondition(map, sql);
	}
	
	public String selectDdlMonitorManageList(Map<String, String> map) {
		// Only monitor rows of type 'd' are listed, ordered by project, then by table.
		String sql = "select * from dna_ddl_monitor where MONITOR_TYPE='d' ${condition} order by PROJECT_ID,TABLE_NAME";
		return JdbcUtil.makeSqlCondition(map, sql);
	}

	public String selectDdlMonitorManageListCount(Map<String, String> map) {
		String sql = "select count(*) from dna_ddl_monitor where MONITOR_TYPE='d' ${condition}";
		return JdbcUtil.makeSqlCondition(map, sql);
	}
	
	

	
}
