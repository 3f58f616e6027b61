/*
 * Computes, for one index, how many days late each configured object submitted its reports,
 * separately for report categories A, B, C and D, and writes one result row per object and
 * category. calc loads the index settings and builds a baseline map of every object id set to "0".
 * For each category, getSql assembles an Oracle query that returns the largest lateness per object
 * for the configured report frequencies and data dates. excuteSql overwrites the baseline with
 * positive delays and inserts the rows. Each category works on its own clone of the baseline, so
 * delays from one category never carry into the next.
 */
package jes.ioc.s.dna.calc;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jes.ioc.dao.dna.DnaIndexMetaMapper;
import jes.ioc.entity.dna.DnaIndexInfo;
import jes.ioc.entity.dna.DnaIndexMeta;
import jes.ioc.entity.dna.DnaIndexMetaKey;
import jes.ioc.s.dna.DnaIndexInfoService;
import jes.ioc.s.dna.IIndexCalcService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.ListUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 
 * 30分支行数据报送及时性表现
 * 
 * @ClassName:ReportBelatedly
 * 
 */
@Service
public class ReportBelatedly implements IIndexCalcService {

	private final static Logger logger = Logger
			.getLogger(ReportBelatedly.class);

	// 30分数据报送A类B类C类D类
	private final static List<String> categorys = ListUtil.makeList(new String[] { "A", "B", "C", "D" });

	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;
	/**
	 * 模板对象id以及对应的表名
	 */
	@Autowired
	private DnaIndexMetaMapper dnaIndexMetaMapper;
	@Override
	public void calc(String indexId, String dataDate) {
		
		// These defaults hold unless the index names its own result table, or its fill flag is Y,
		// in which case rows are written in the FILL state.
		String tableName = "data_zb_data";
		String currentState = "FINISH";
		// 获得指标信息
		DnaIndexInfo info = dnaIndexInfoService.selectById(indexId);
		if (!StringUtil.isNullValue(info.getTableName())) {
			tableName = info.getTableName();
		}
		if (StringUtil.isY(info.getFillFlag())) {
			currentState = "FILL";
		} 
		// The baseline gives objects with no late report a row with V0 "0", as long as object
		// metadata is found.
		HashMap<String, String> objectMap = initObject(info);
		// Rows carry the period's normalised data date, while getSql still receives the raw
		// dataDate.
		Frequence fre = Frequence.getInstance(dataDate,FrequenceType.getTypeByString(info.getFreq()));
		String currDataDate = fre.getDataDate();
		// Only ${tableName} is replaced as text, through the "tableName" key that excuteSql puts
		// into params; the five values are bound as parameters.
		String insertSql = "INSERT INTO ${tableName} (CURRENT_STEP,INDEX_ID,DATA_DATE,OBJECT_ID,V0) values (?,?,?,?,?)"; 
		// 根据等级收集数据
		for (String category : categorys) {
			//初始化map以及value
			Map<String, String>  conditionMap = initMap(category,indexId, currentState, currDataDate);
			// 收集数据
			excuteSql(insertSql, getSql(dataDate,info.getFreq(), category),tableName, conditionMap,(HashMap<String, String>)objectMap.clone());
		}
	}
	
	
	/**
	 * 根据 freq 找到数据时间， 判断是D  W M Q的数据日期
	 * @param dataDate  dataDate
	 * @param freq freq
	 * @return String
	 */
	private static String dataDateToCondition(String dataDate, String freq){
		// Builds a quoted, comma-separated IN list: each date is prefixed with ",'" and
		// substring(1) drops the first comma, for example {2017-02-01, 2017-02-02} gives
		// '2017-02-01','2017-02-02'. Order follows the HashSet. An empty set returns "", and
		// getSql then leaves out the data-date clause.
		StringBuffer condition = new StringBuffer();
		//data_date
		Set<String> dates = getDataDates(dataDate,freq);
		if(null == dates || dates.size() == 0){
			return "";
		}
		for(String date : dates){
			condition.append(",'").append(date).append("'");
		}
		return condition.substring(1);
		
	}
	
	/**
	 * 查询配置的报表频度， 做成sql 形式
	 * @return String
	 */
	private static String freqToConditon(){
		// Uses the same quoting pattern over the distinct report frequencies; "" tells getSql to
		// leave out the frequency filter.
		StringBuffer condition = new StringBuffer();
		List<String> freqs = getFreqs();
		if(null == freqs || freqs.size() == 0){
			return "";
		}
		for(String freq : freqs){
			condition.append(",'").append(freq).append("'");
		}
		return condition.substring(1);
	}
	
	/**
	 * 查询需要数据时间
	 * @param dataDate dataDate
	 * @param freq   freq
	 * @return Set
	 */
	private static Set<String> getDataDates(String dataDate, String freq) {
		// For each configured frequency, gathers every data date of that frequency from the
		// period's first date up to the period's data date; the Set removes dates shared by
		// several frequencies.
		Set<String> list = new HashSet<>();
		FrequenceType freqType = FrequenceType.getTypeByString(freq);
		Frequence fre = Frequence.getInstance(dataDate, freqType);
		fre.getFirstDate(dataDate);
		List<String> freqs = getFreqs() ;
		for(String f : freqs){
			// Blank frequency entries would produce no usable dates, so they are skipped.
			if(StringUtil.isNullValue(f)){
				continue;
			}
			list.addAll(Frequence.getAllDataDate(fre.getFirstDate(dataDate), fre.getDataDate(), f));
		}
		
		return list;
	}
	
	
	/**
	 * 查询频度
	 * @return List
	 */
	private static List<String>  getFreqs() {
		
		// Only frequencies of reports linked in jxkh_object_config count; the query runs again on
		// every call.
		String sql = "select distinct REPORT_FREQENCE from beehive_report r join jxkh_object_config oc on r.REPORT_ID = oc.REPORT_ID" ;
		return JdbcSupportDAO.getJdbcTemplate().queryForList(sql, String.class);
	}


	/**
	 * Prints what getAllDataDate returns for daily frequency across the monthly period that
	 * contains 2017-02-28.
	 */
	public static void main(String[] args) {
		
		String freq = "M";
		FrequenceType freqType = FrequenceType.getTypeByString(freq);
		String dataDate = "2017-02-28";
		Frequence fre = Frequence.getInstance(dataDate,
				freqType);
		fre.getFirstDate(dataDate);
		System.out.println(Frequence.getAllDataDate(fre.getFirstDate(dataDate), fre.getDataDate(), "D"));
	}
	
	/**
	 * 收集数据的基本属性做成map
	 * @param category category
	 * @param indexId indexId
	 * @param currentState currentState
	 * @param dataDate dataDate
	 * @return  Map
	 */
	private Map<String, String> initMap(String category, String indexId, String currentState, String dataDate){
		Map<String,String> map = new HashMap<String, String>();
		map.put("currentState", currentState);
		map.put("dataDate", dataDate);
		// The category suffix splits one index into four result series, for example IDX becomes
		// IDX_A to IDX_D.
		map.put("indexId", indexId + "_" + category);
		return map;
	}

	
	/**
	 * 收集分行以及迟报天数放入objectMap，并逐条插入结果表
	 * @param insertSql inserSql
	 * @param sql sql
	 * @param tableName tableName
	 * @param params params
	 * @param objectMap objectMap
	 */
	private void excuteSql(String insertSql,String sql, String tableName, Map<String, String> params, HashMap<String, String> objectMap){
		// A null or empty BELATE_DAY counts as 0, and only a positive delay replaces the baseline
		// value. For example, object 101 with BELATE_DAY 3 becomes "3", while 0 keeps "0". Late
		// objects missing from the baseline are still added.
		List<Map<String, Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
		for(Map<String, Object> map : list){
			int delate = Integer.parseInt(StringUtil.isEmpty(map.get("BELATE_DAY")) ? "0": String.valueOf(map.get("BELATE_DAY")));
			if(delate > 0){
				objectMap.put(String.valueOf(map.get("ID")), String.valueOf(map.get("BELATE_DAY")));
			}
		}
	
		params.put("tableName", tableName);
		for (Map.Entry<String, String> entry : objectMap.entrySet()) {
			if (StringUtil.isNullValue(entry.getKey())) {
				continue;
			}
			params.put("objectId", entry.getKey());
			params.put("v0", entry.getValue());
			// objectId and v0 go into params, but the insert binds the entry values directly; the
			// params map serves only the table-name substitution.
			JdbcSupportDAO.getJdbcTemplate().update(StringUtil.makeTruthString(insertSql, params),
					params.get("currentState"), params.get("indexId"), params.get("dataDate"),
					entry.getKey(), entry.getValue());
		}
	}
	
	/**
	 * 
	 * 初始化objectMap中的数据
	 * @param info info
	 * @return HashMap
	 */
	private HashMap<String, String> initObject(DnaIndexInfo info){
		HashMap<String, String> objectMap = new HashMap<String, String>();
		DnaIndexMetaKey key = new DnaIndexMetaKey();
		key.setMetaType("OBJECT_ID");
		key.setObjectName(info.getObjectInfo());
		DnaIndexMeta mete = dnaIndexMetaMapper.selectByPrimaryKey(key);
		// Without OBJECT_ID metadata for the index's object info, the baseline stays empty, so
		// only late objects get rows.
		if (StringUtil.isEmpty(mete)) {
			logger.info("getObject(DnaIndexInfo)");
			return objectMap;
		}
		// The configured object SQL must return an ID column.
		List<Map<String, Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList(mete.getObjectSql());
		for(Map<String, Object> map : list){
			objectMap.put(String.valueOf(map.get("ID")), "0");
		}
		return objectMap;
	}
	/**
	 * 
	 * 根据type dataDate  freq 获得sql
	 * 
	 * @param dataDate dataDate
	 * @param freq     freq
	 * @param type     type
	 * @return String
	 */
	public static String getSql(String dataDate, String freq, String type) {
		
		StringBuffer sql = new StringBuffer();
		StringBuffer condition = new StringBuffer();
		//条件拼接
		if (!StringUtil.isNullValue(type)) {
			// The category is spliced into the SQL text as a literal.
			condition.append(String.format(" and rc.category='%s'", type));
		}
		if (StringUtil.isNotEmpty(freqToConditon())) {
			condition.append(" and tt.TASK_FREQUENCE in(").append(freqToConditon()).append(")");
		}
		// Each filter is added only when its IN list is non-empty; building the lists re-runs the
		// frequency query.
		if (StringUtil.isNotBlank(dataDateToCondition(dataDate, freq))) {
			condition.append(" and ti.data_date in(").append(dataDateToCondition(dataDate, freq)).append(")");
		}
		// sql 拼接
		sql.append("select oc.object_id ID,")
				.append("max(ceil(to_date(rs.submit_time,'yyyy-mm-dd  hh24:mi:ss') - to_date( ti.SYS_AUD_DEADLINE,'yyyy-mm-dd  hh24:mi:ss'))) BELATE_DAY ")
				.append("from beehive_task_instance ti ");
		// Task instances are matched to banks for the same data date, and to reports by task
		// template only.
		sql.append("inner join  beehive_ti_banks tb on  ti.ss_id= tb.ss_id AND ti.task_template_id=tb.task_template_id  AND ti.data_Date=tb.data_date")
				.append(" inner join beehive_ti_reports tr on ti.ss_id= tr.ss_id AND ti.task_template_id=tr.task_template_id ");
		// bank_id is compared with the part of object_id before the first '-', or with the whole
		// id when there is no '-', for example "0101-2" matches bank "0101"; Oracle reads substr
		// start 0 as 1.
		sql.append(
				" inner join jxkh_object_config oc on tb.bank_id = (substr(oc.OBJECT_ID,0 , case when instr(oc.OBJECT_ID,'-')>0 ")
				.append(" then  instr(oc.OBJECT_ID,'-')-1 else length(oc.OBJECT_ID) end)) ")
				.append(" and tr.report_id = oc.report_id ")
				.append(" inner join jxkh_report_cate rc on tr.report_id = rc.report_Id  ")
				.append(" inner join  beehive_report_status rs on ti.ss_id=rs.ss_id AND ti.task_template_id=rs.task_template_id and ti.DATA_DATE= rs.DATA_DATE  and tr.REPORT_ID=rs.REPORT_ID and tb.BANK_ID=rs.BANK_ID ")
				.append(" inner join  beehive_task_template tt on  ti.task_template_id=tt.task_template_id and ti.ss_id= tt.ss_id ")
				.append("WHERE  ( ti.SYS_AUD_DEADLINE < rs.SUBMIT_TIME) AND (rs.INPUT_STATUS = 'SUBMITED') ").append(condition)
				.append("group by oc.object_id");
	
		// BELATE_DAY is the ceiling of the day difference between submit time and deadline, so 1.2
		// days late counts as 2. The maximum is taken per object, and only submitted reports past
		// their deadline are considered.
		return sql.toString();
	
	}

}
