/*
 * Computes counts and category distributions over the DNA table and field metadata for one ss_id.
 * Each method runs a single SQL query through the shared JdbcTemplate from JdbcSupportDAO and
 * keeps no state, so the methods can be called in any order. The count methods return one integer.
 * The distribution methods return a map with an "xAxis" list of labels and a "datas" list of
 * name/value entries in matching order.
 */
package jes.ioc.s.dna;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.EasyMap;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;

@Service
public class DataStatisticsService {

	private static final Logger logger = Logger.getLogger(DataStatisticsService.class);

	/** 获取总表数  */
	public Integer getTableCount(final String ssId) {
		// A count(1) without GROUP BY always yields exactly one row, so queryForObject returns 0
		// for an ss_id with no tables rather than failing.
		String sql = "select count(1) from dna_table_info where ss_id=?";
		return JdbcSupportDAO.getJdbcTemplate().queryForObject(sql, Integer.class, new Object[]{ssId});
	}

	/** 获取总字段数  */
	public Integer getFieldCount(final String ssId) {
		String sql = "select count(1) from dna_field_info where ss_id=?";
		return JdbcSupportDAO.getJdbcTemplate().queryForObject(sql, Integer.class, new Object[]{ssId});
	}

	/** 获取手工字段数  */
	public Integer getHandWorkFieldCount(final String ssId) {
		String sql = "select count(1) from dna_field_info where ss_id=? and HANDWORK_FLAG='Y'";
		return JdbcSupportDAO.getJdbcTemplate().queryForObject(sql, Integer.class, new Object[]{ssId});
	}

	/** 获取否字段数  */
	public Integer getFieldIsNullCount(final String ssId) {
		// Only fields with FIELD_ISNULL exactly 'N' are counted; rows with any other value or null
		// are left out.
		String sql = "select count(1) from dna_field_info where ss_id=? and FIELD_ISNULL='N'";
		return JdbcSupportDAO.getJdbcTemplate().queryForObject(sql, Integer.class, new Object[]{ssId});
	}

	/** 获取字典字段数  */
	public Integer getDictFieldCount(final String ssId) {
		// Fields are counted when DICT_ITEM holds any non-null value.
		String sql = "select count(1) from dna_field_info where ss_id=? and DICT_ITEM is not null ";
		return JdbcSupportDAO.getJdbcTemplate().queryForObject(sql, Integer.class, new Object[]{ssId});
	}


	/** 域类型分布统计  */
	public Map<String, Object> getFieldTypeCount(final String ssId) {
		Map<String, Object> r = new HashMap<String, Object>();
		// GROUP BY gives one row per distinct FIELD_TYPE, and a null type forms its own group.
		// With no ORDER BY, the row order is whatever the database returns.
		String sql = "select FIELD_TYPE, count(1) AS CT from dna_field_info where ss_id=? group by FIELD_TYPE";
		final List<String> xAxis = new ArrayList<String>();
		List<Map<String, Object>> l = JdbcSupportDAO.getJdbcTemplate().query(sql, new RowMapper<Map<String, Object>>() {
			@Override
			public Map<String, Object> mapRow(ResultSet rs, int rowNum)
					throws SQLException {
				String supplyAbility = rs.getString("FIELD_TYPE");
				// Labels are collected as a side effect of mapping, so xAxis[i] always names
				// datas[i].
				xAxis.add(supplyAbility);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", supplyAbility);
				map.put("value", rs.getInt("CT"));
				return map;
			}
		}, new Object[]{ssId});
		r.put("xAxis", xAxis);
		r.put("datas", l);
		return r;
	}

	/** 业务供给能力分布统计  */
	public Map<String, Object> getFieldSupplyAbilityCount(final String ssId) {
		Map<String, Object> r = new HashMap<String, Object>();
		String sql = "select SUPPLY_ABILITY, count(1) as CT from dna_field_info where ss_id=? group by SUPPLY_ABILITY";
		final List<String> xAxis = new ArrayList<String>();
		List<Map<String, Object>> l = JdbcSupportDAO.getJdbcTemplate().query(sql, new RowMapper<Map<String, Object>>() {
			@Override
			public Map<String, Object> mapRow(ResultSet rs, int rowNum)
					throws SQLException {
				String supplyAbility = rs.getString("SUPPLY_ABILITY");
				xAxis.add(supplyAbility);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", supplyAbility);
				map.put("value", rs.getInt("CT"));
				return map;
			}
		}, new Object[]{ssId});
		r.put("xAxis", xAxis);
		r.put("datas", l);
		return r;
	}


	/** 数据使用人员分布统计  */
	public Map<String, Object> getFieldBusUserCount(final String ssId) {
		Map<String, Object> r = new HashMap<String, Object>();
		// ORDER BY BUS_USER fixes the order in which users first reach the LinkedHashMap below,
		// and so the order of the chart labels.
		String sql = "select BUS_USER, COUNT(1) as CT from dna_field_info where ss_id=? GROUP BY BUS_USER order by BUS_USER";
		Map<String, Map<String, Object>> m = JdbcSupportDAO.getJdbcTemplate().query(sql, new ResultSetExtractor<Map<String, Map<String, Object>>>() {
			@Override
			public Map<String, Map<String, Object>> extractData(ResultSet rs) throws SQLException,
			DataAccessException {
				Map<String, Map<String, Object>> map = new LinkedHashMap<String, Map<String,Object>>();
				while(rs.next()){
					String busUser = rs.getString("BUS_USER");
					int ct = rs.getInt("CT");
					//此处BUS_USER可能包含空值，或者多个字段同时存在
					if(StringUtil.isEmpty(busUser)){
						// A null or empty BUS_USER group is reported under the label "无".
						map.put("无", new EasyMap().putValue("name", "无").putValue("value", ct));
						continue;
					}
					if(-1 == busUser.indexOf(",")){
						//可能已由前面的多人记录累计过
						int total = map.containsKey(busUser) ? (Integer)map.get(busUser).get("value") + ct : ct;
						map.put(busUser, new EasyMap().putValue("name", busUser).putValue("value", total));
						continue;
					}
					// A comma-separated value credits the row's full count to each listed name, so
					// "a,b" with CT 2 adds 2 to both a and b. Names are not trimmed, so " b" and
					// "b" become separate keys.
					String[] ss = busUser.split(",");
					for (String s : ss) {
						if(map.containsKey(s)){
							map.put(s, new EasyMap().putValue("name", s).putValue("value", (Integer)map.get(s).get("value") + ct));
						}else{
							map.put(s, new EasyMap().putValue("name", s).putValue("value", ct));
						}
					}
				}
				return map;
			}
		}, new Object[]{ssId});
		// Both collections are views of the same LinkedHashMap, so each label lines up with its
		// name/value entry.
		r.put("xAxis", m.keySet());
		r.put("datas", m.values());
		return r;
	}
}
