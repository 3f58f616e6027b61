/*
 * Builds SQL filter fragments and a report query for index evaluation from a data date and a
 * frequency code. Report frequencies come from a distinct query, and getDataDates expands the data
 * date through Frequence into a set of date strings for each frequency. freqToConditon and
 * dataDateToCondition turn these into quoted, comma-separated IN lists, which getReportSql appends
 * only when they are non-empty. initMap and initObject build per-item maps, the latter marking
 * each object ID from the meta's SQL with "0". All queries go through the shared JdbcSupportDAO
 * template.
 */
package jes.dna.tools;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jes.ioc.entity.dna.DnaIndexInfo;
import jes.ioc.entity.dna.DnaIndexMeta;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.ListUtil;
import jes.utils.StringUtil;

/**
 * @Description: 程度评估指标辅助类
 */
public class IndexUtils {
	/**
	 * getCategorys returns this same list object, so every caller shares it.
	 */
	private static final List<String> categorys = ListUtil.makeList(new String[]{"A", "B", "C", "D"});

	/**
	 * 得到所有类型
	 * @return
	 */
	public static List<String> getCategorys() {
		return categorys;
	}

	/**
	 * 拼接字符串
	 * @param args
	 * @return
	 */
	public static String combineStr(String...args) {
		// Each argument is prefixed with "_" and the first underscore is dropped, e.g. ("a","b")
		// gives "_a_b" and then "a_b"; a null argument appears as "null".
		if (args.length == 0) {
			return "";
		}
		StringBuffer ag = new StringBuffer();
		for (String arg : args) {
			ag.append("_").append(arg);
		}
		return ag.substring(1);
	}

	/**
	 * 获取日数，月数的时间表，用于sql条件的筛选
	 * 
	 * @return
	 */
	public static String dataDateToCondition(String dataDate, String freq) {
		StringBuffer condition = new StringBuffer();
		Set<String> dates = getDataDates(dataDate, freq);
		if (null == dates || dates.size() == 0) {
			return "";
		}
		// Dates d1 and d2 become "'d1','d2'"; their order follows HashSet iteration, not date
		// order.
		for (String date : dates) {
			condition.append(",'").append(date).append("'");
		}
		return condition.substring(1);
	}
	
	/**
	 * 获取条件内的日期
	 * @param dataDate
	 * @param freq
	 * @return
	 */
	public static Set<String> getDataDates(String dataDate, String freq) {
		// A set, so dates produced by more than one frequency appear once.
		Set<String> list = new HashSet<String>();
		FrequenceType freqType = FrequenceType.getTypeByString(freq);
		Frequence fre = Frequence.getInstance(dataDate, freqType);
		fre.getFirstDate(dataDate);
		List<String> freqs = getFreqs();
		for(String f : freqs) {
			if (StringUtil.isNullValue(f)) {
				continue;
			}
			// For each frequency, collects every data date from the period's first date up to
			// fre.getDataDate().
			list.addAll(Frequence.getAllDataDate(fre.getFirstDate(dataDate), fre.getDataDate(), f));
		}
		return list;
	}
	
	public static List<String> getFreqs() {
		String sql = "select distinct REPORT_FREQENCE from beehive_report r join jxkh_object_config oc on r.REPORT_ID = oc.REPORT_ID";
		// Each call runs the query again; getReportSql calls freqToConditon twice and
		// dataDateToCondition twice, and each of those calls this.
		return JdbcSupportDAO.getJdbcTemplate().queryForList(sql, String.class);
	}
	
	/**
	 * 将报表频率转到sql中
	 * @return
	 */
	public static String freqToConditon() {
		StringBuffer condition = new StringBuffer();
		List<String> freqs = getFreqs();
		if (null == freqs || freqs.size() == 0) {
			return "";
		}
		for (String freq : freqs) {
			// Frequencies M and Q give "'M','Q'".
			condition.append(",'").append(freq).append("'");
		}
		return condition.substring(1);
	}
	

	/**
	 * 初始化
	 * 
	 * @param category
	 * @param indexId
	 * @param currentState
	 * @param dataDate
	 * @return
	 */
	public static Map<String, String> initMap(String category, String indexId, String currentState, String dataDate) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("currentState", currentState);
		map.put("dataDate", dataDate);
		// The category is appended to the index ID, e.g. "I01" and "A" give "I01_A".
		map.put("indexId", indexId + "_" + category);
		return map;
	}

	/**
	 * 初始化Object
	 * 
	 * @param info
	 * @return
	 */
	public static HashMap<String,String> initObject(DnaIndexInfo info,DnaIndexMeta mete) {
		HashMap<String,String> objectMap=new HashMap<String, String>();
		if (StringUtil.isEmpty(mete)) {
			return objectMap;
		}
		// The meta's SQL must return an ID column; each distinct ID becomes a key with value "0",
		// and duplicate IDs collapse into one key.
		List<Map<String, Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList(mete.getObjectSql());
		for (Map<String, Object> map : list) {
			objectMap.put(String.valueOf(map.get("ID")), "0");
		}
		return objectMap;
	}
	
	// 单引号转义，防止拼接到sql中的值破坏语句
	private static String escapeQuotes(String value) {
		// Doubles each single quote, e.g. O'Brien becomes O''Brien; null stays null.
		return value == null ? null : value.replace("'", "''");
	}
	
	public static String getReportSql(String dataDate,String freq,String type){
		// The query keeps submitted reports for the given data date whose backout time is later
		// than the bank's inner last date. The category, frequency and date-list filters are added
		// only when their inputs yield text.
		StringBuffer sql = new StringBuffer();
		StringBuffer condition = new StringBuffer();
		if (!StringUtil.isNullValue(type)) {
			condition.append(String.format(" and rc.category='%s'", escapeQuotes(type)));
		}
		if(StringUtil.isNotEmpty(freqToConditon())){
			condition.append(" and r.REPORT_FREQENCE in(").append(
					freqToConditon()).append(")");
		}
		
		if(StringUtil.isNotBlank(dataDateToCondition(dataDate, freq))){
			condition.append(" and ti.data_date in(").append(dataDateToCondition(dataDate, freq)).append(")");
		}
		
		sql.append ("SELECT ti.report_id REPORT_ID, oc.object_id BANK_ID, c.CALIBER_ID CALIBER_ID FROM beehive_ti_reports ti ")
				.append("	LEFT JOIN beehive_report_status rs ON rs.report_id=ti.report_id AND rs.ss_id=ti.ss_id AND rs.task_template_id=ti.task_template_id")
				.append(" AND rs.data_date=ti.data_date INNER JOIN beehive_ti_banks tb ON ti.ss_id=tb.ss_id AND ti.task_template_id=tb.task_template_id")
				.append(" AND ti.data_date=tb.data_date AND rs.bank_id = tb.bank_id INNER JOIN beehive_caliber c on  ti.REPORT_ID=c.REPORT_ID AND ")
				.append(" ti.data_date>=c.START_DATE  AND  ti.data_date<=c.END_DATE ")
				.append(" inner join jxkh_object_config oc on tb.bank_id = (substr(oc.OBJECT_ID,0 , case when instr(oc.OBJECT_ID,'-')>0 ")
				.append(" then  instr(oc.OBJECT_ID,'-')-1 else length(oc.OBJECT_ID) end)) ")
				.append(" and rs.report_id = oc.report_id ")
				.append(" inner join jxkh_report_cate rc on rs.report_id = rc.report_Id  ")
				.append("	INNER JOIN beehive_report r ON ti.ss_id=r.ss_id AND r.report_id=ti.report_id")
				.append(" WHERE  ( rs.BACKOUT_TIME > tb.INNER_LAST_DATE ) ")
				.append(condition)
				.append(" AND (rs.INPUT_STATUS = 'SUBMITED') AND ti.DATA_DATE = '"+escapeQuotes(dataDate)+"'");
		return sql.toString();
		
	}
	
}
