/*
 * Manages indicator fill tasks through a MyBatis mapper and writes submitted indicator values into
 * indicator tables over JDBC. addIndexFill and auditIndex follow the same path. getSql turns each
 * submitted row map into one parameterized UPDATE and one argument array. excuteInsert then runs
 * them, pairing sql[i] with args.get(i). The task methods delegate to the mapper and turn its row
 * count into an EasyResult4FormSubmit success or failure message.
 */
package jes.ioc.s.dna;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.dna.DnaIndexTaskMapper;
import jes.ioc.entity.dna.DnaIndexTask;
import jes.pub.model.EasyResult4FormSubmit;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.StringUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 指标填报
 *
 */
@Service
public class DnaIndexTaskService {
	/**
	 * 指标填报的表名
	 */
	private static final String TABLE_NAME = "data_zb_data";
	private static final Logger logger = Logger.getLogger(DnaIndexTaskService.class);
	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;
	@Autowired
	private DnaIndexTaskMapper dnaIndexTaskMapper;
	
	/**
	 * 查询主题
	 * @return
	 */
	public List<Map<String,String>> getSubject(){
		
		return  dnaIndexTaskMapper.getSubject();
	}
   /**
    * 查询主题和频率
    * @return
    */
	public List<Map<String,String>> getSubjectAndFreq(){
		
		return  dnaIndexTaskMapper.getSubjectAndFreq();
	}
	
	/**
	 * 查询所有的指标填报任务
	 * @return
	 */
	public  List<DnaIndexTask> selectAll(){
		
		return  dnaIndexTaskMapper.selectAll();
	}
	
	/**
	 * 填报指标
	 */
	public String addIndexFill(List<Map<String, String>> params) {
		// result.length is the number of statements run, which equals params.size(), not the
		// number of rows changed; three maps give "3条指标" even if some UPDATEs match nothing.
		int[] result = null;
		try {
			List<Object[]> args = new ArrayList<Object[]>();
			result = excuteInsert(getSql(params, args), args);
		} catch (Exception e) {
			// Any exception ends the run and returns the failure text, including the
			// IllegalArgumentException thrown by getSql for an unregistered table and an empty-map
			// StringIndexOutOfBoundsException.
			logger.error("addIndexFill(List<Map<String,String>>, String)指标处理失败", e);
			return "指标处理失败失败";
		}
		return result.length+"条指标";
	}

	/**
	 * Builds one UPDATE per input map, in input order, and appends the matching argument array to
	 * args so that index i of both stays aligned; it also removes keys from the caller's maps
	 * through clearData.
	 */
	private String[] getSql(List<Map<String, String>> params, List<Object[]> args) {
		String[] sqls = new String[params.size()];
		String tableName = TABLE_NAME;
		// 指标所在的表：默认表和指标信息中登记的表
		List<String> indexTables = new ArrayList<String>(Arrays.asList(TABLE_NAME));
		for (Map<String, String> table : dnaIndexInfoService.getListIndexInfoOfTable(new HashMap<String, String>())) {
			if (null != table && StringUtil.isNotEmpty(table.get("TABLE_NAME"))) indexTables.add(table.get("TABLE_NAME").toLowerCase());
		}
		int i = 0; 
		for (Map<String, String> map : params) {
			// The table is reset for each row, so a row without TABLE_NAME goes to the default
			// table rather than the previous row's table.
			tableName = TABLE_NAME;
			if(StringUtil.isNotEmpty(map.get("TABLE_NAME"))){
				tableName = map.get("TABLE_NAME");
				if (!indexTables.contains(tableName.toLowerCase())) throw new IllegalArgumentException("不是指标表：" + tableName);
			}
				// 默认所有的指标都存放在大表中
				String whereSql = getWhereCondition(map);
				// The WHERE arguments must be read before clearData removes DATA_DATE and
				// OBJECT_ID, or they would bind null. INDEX_ID is not removed, so it also appears
				// in the SET list with its own value.
				Object[] whereArgs = {map.get("INDEX_ID"), map.get("DATA_DATE"), map.get("OBJECT_ID")};
				String sql = "UPDATE " + tableName.toLowerCase() + " SET ";
				clearData(map);
				StringBuffer sqlFields=new StringBuffer(); 
				List<Object> rowArgs = new ArrayList<Object>();
				// Every key left in the map becomes a SET column and its value is bound in the
				// same iteration order. For example, {INDEX_ID=I1, VAL=5} gives "INDEX_ID=?,VAL=?"
				// with args [I1, 5, I1, date, object] once the WHERE values are added.
				for (Map.Entry<String, String> entry : map.entrySet()) {// 对于一条指标进行处理
					sqlFields.append(","+entry.getKey());
					sqlFields.append("=?");
					rowArgs.add(entry.getValue());
				}
				rowArgs.addAll(Arrays.asList(whereArgs));
				args.add(rowArgs.toArray());
				// substring(1) drops the leading comma; a map left with no keys throws here.
				sql=sql+sqlFields.substring(1)+whereSql;
				sqls[i++] = sql;
		}
		return sqls;
	}
	
	/**
	 * The map argument is not used; the placeholder order must match whereArgs above.
	 */
	private String getWhereCondition(Map<String, String> map) {
		return " WHERE INDEX_ID = ? AND DATA_DATE = ? AND OBJECT_ID = ?";
	}

	/**
	 * 移除键是　"DATA_DATE"、"OBJECT_ID"或"TABLE_NAME"的项
	 * @param map
	 */
	private void clearData(Map<String, String> map){
		map.remove("DATA_DATE");
		map.remove("OBJECT_ID");
		map.remove("TABLE_NAME");
	}

	private int[] excuteInsert(String[] sql) {
		return JdbcSupportDAO.getJdbcTemplate().batchUpdate(sql);
	}

	/**
	 * Runs each statement as its own update call and returns the per-statement affected-row
	 * counts; args needs at least sql.length entries.
	 */
	private int[] excuteInsert(String[] sql, List<Object[]> args) {
		int[] result = new int[sql.length];
		for (int i = 0; i < sql.length; i++) {
			result[i] = JdbcSupportDAO.getJdbcTemplate().update(sql[i], args.get(i));
		}
		return result;
	}
	
	/**
	 * 根据查询条件查询指标,获取表名
	 * @param params 查询条件
	 * @return
	 */
	public List<Map<String, String>> getListIndexTable(
			@RequestParam HashMap<String, String> params) {
		// Only the first entry is inspected. A null first entry is removed and a default-table map
		// is appended at the end. A first entry with an empty TABLE_NAME gets the default filled
		// in place. An empty list is returned unchanged.
		List<Map<String, String>> tables = dnaIndexInfoService.getListIndexInfoOfTable(params);
		if (tables.size() > 0){
			Map<String,String> tableMap = tables.get(0);
			if (null == tableMap){
				tables.remove(0);
				Map<String,String> map = new HashMap<String, String>();
				map.put("TABLE_NAME", "data_zb_data");
				tables.add(map);
				return tables;
			}
			if (StringUtil.isEmpty(tableMap.get("TABLE_NAME"))){
				tableMap.put("TABLE_NAME", "data_zb_data");
			}
		}
		return tables;
	}
	/**
	 * 人工审核指标
	 * @param params
	 * @return
	 */
	public String auditIndex(List<Map<String, String>> params) {
		// Same path as addIndexFill; only the log and result messages differ.
		int[] result = null;
		try {
			List<Object[]> args = new ArrayList<Object[]>();
			result = excuteInsert(getSql(params, args), args);
		} catch (Exception e) {
			logger.error("addIndexFill(List<Map<String,String>>, String)指标填报失败", e);
			return "指标填报失败";
		}
		
		return "成功填报"+result.length+"条指标";
	}

	public EasyResult4FormSubmit addIndexTask(DnaIndexTask dnaIndexTask){
		// A task already stored under the same key is reported by its subject, frequency and data
		// date, and nothing is inserted.
		DnaIndexTask temp = dnaIndexTaskMapper.selectByPrimaryKey(dnaIndexTask);
		if (null != temp){
			return new EasyResult4FormSubmit(false,
					String.format("主键为[%s]，[%s]，[%s]的任务已存在！！！",dnaIndexTask.getSubjectId(),dnaIndexTask.getFreqId(),dnaIndexTask.getDataDate()));
		}
		int resutl = dnaIndexTaskMapper.insert(dnaIndexTask);
		return resutl >0 ? new EasyResult4FormSubmit(true,"任务下发成功"): new EasyResult4FormSubmit(false,"任务下发失败"); 
	}

	public List<DnaIndexTask> getIndexTaskList(int start, int limit,Map<String, String> params) {
		// RowBounds skips start rows and returns at most limit rows.
		return dnaIndexTaskMapper.getIndexTaskList(new RowBounds(start,limit),params);
	}

	public int countIndexTask(Map<String, String> params) {
		return dnaIndexTaskMapper.countIndexTask(params);
	}

	public EasyResult4FormSubmit udpateIndexTaskWidthFlag(DnaIndexTask dnaIndexTask) {
		int result = dnaIndexTaskMapper.updateIndexTaskWidthFlag(dnaIndexTask);
		String msg = "关闭";
		// The message word follows the requested fill flag, with Y meaning "opened"; success
		// itself is decided only by the updated row count being above zero.
		if (StringUtil.isY(dnaIndexTask.getFillFlag())){
			msg = "开启";
		}
		return result >0 ? new EasyResult4FormSubmit(true,msg+"成功"): new EasyResult4FormSubmit(false,msg+"失败"); 
	}

	public EasyResult4FormSubmit udpateIndexTask(DnaIndexTask dnaIndexTask) {
		int result = dnaIndexTaskMapper.updateByPrimaryKey(dnaIndexTask);
		return result >0 ? new EasyResult4FormSubmit(true,"修改成功"): new EasyResult4FormSubmit(false,"修改失败"); 
	}

	public EasyResult4FormSubmit delIndexTaskList(DnaIndexTask dnaIndexTask) {
		int result = dnaIndexTaskMapper.deleteByPrimaryKey(dnaIndexTask);
		
		return result >0 ? new EasyResult4FormSubmit(true,"删除成功"): new EasyResult4FormSubmit(false,"删除失败");
	}

}
