/*
 * Spring service for verification-type definition records, each identified in these methods by
 * info type, info key and SQL template. Plain reads and paged queries go straight to
 * DnaVerifyDefineMapper, and table choices come from DnaTableInfoMapper with the table name
 * prefixed to each description. Insert first counts matching rows and refuses duplicates. Insert,
 * update and delete turn zero affected rows into a failure, log it and report failure rather than
 * throw. A separate rule count over dna_verify_config goes through the shared JdbcTemplate instead
 * of a mapper.
 */
package jes.ioc.s.dna;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.dna.DnaTableInfoMapper;
import jes.ioc.dao.dna.DnaVerifyDefineMapper;
import jes.ioc.entity.dna.DnaVerifyDefine;
import jes.pub.model.EasyResult4FormSubmit;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.Entry;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 说明：校验类型定义
 *
 */
@Service
public class DnaVerifyDefineService {
	public static final Logger logger = Logger.getLogger(DnaVerifyDefineService.class);
	@Autowired
	private DnaVerifyDefineMapper  dnaVerifyDefineMapper;
	@Autowired
	private DnaTableInfoMapper dnaTableInfoMapper;
	
	public List<Map<String, String>> getInfoValue(){
		List<Map<String,String>> infovalue = dnaVerifyDefineMapper.getInfoValue();
		return	infovalue;
	}
	
	public List<Entry<String, String>> getInfokey(){
		List<Entry<String, String>> infokey = dnaVerifyDefineMapper.getInfoKey1();
		return infokey;
	}
	/**
	 * 校验类型定义查询
	 * @param condition
	 * @param rowBounds
	 * @return
	 */
	public List<DnaVerifyDefine> selectByConditionToDevInfo(Map<String, String> condition, RowBounds rowBounds) {
		// rowBounds supplies the paging offset and limit; use getCountByConditionToDevInfo with
		// the same condition map for the total.
		return dnaVerifyDefineMapper.selectByConditionToVerifyDefine(condition, rowBounds);
	}

	/**
	 * 校验类型定义查询
	 * @param condition
	 * @return
	 */
	public int getCountByConditionToDevInfo(Map<String, String> condition) {
		return dnaVerifyDefineMapper.getCountByConditionToVerifyDefine(condition);
	}

	public List<DnaVerifyDefine> selectAll(){
		return dnaVerifyDefineMapper.selectAll();
	}

	public List<Map<String, String>> selectDnaVerifyDefine(){
		List<Map<String, String>> data = dnaTableInfoMapper.selectAll();
		for(Map<String, String> mm:data){
			// Rewrites the mapper's rows in place, e.g. TABLE_NAME T1 with description Orders
			// becomes "[T1] Orders"; a null value is concatenated as the text null.
			mm.put("TABLE_DESCRIPTION", "["+mm.get("TABLE_NAME")+"] "+ mm.get("TABLE_DESCRIPTION"));
		}
		return data;
	}

	/**
	 * 新增校验公式
	 * @param dvd
	 * @return
	 */
	public EasyResult4FormSubmit insertVerifyDefine(DnaVerifyDefine dvd){
		try {
			Map<String,String> condition = new HashMap<String,String>();
			// A row counts as a duplicate only when all three fields are equal, so the same type
			// and key with a different template is accepted.
			condition.put("f.INFO_TYPE:eq", dvd.getInfoType());
			condition.put("f.INFO_KEY:eq", dvd.getInfoKey());
			condition.put("f.SQL_TEMPLATE:eq", dvd.getSqlTemplate());
			int isHave = dnaVerifyDefineMapper.getCountByConditionToVerifyDefine(condition);
			if (isHave!=0) {
				return new EasyResult4FormSubmit(false,"数据的主键重复");
			}
			int i = dnaVerifyDefineMapper.insertVerifyDefine(dvd);
			// Zero inserted rows is turned into an exception so it follows the same logged "save
			// failed" path as a database error.
			if (i==0) {
				throw new Exception();
			}
		} catch (Exception e) {
			logger.error("方法:insertVerifyDefine,参数:[DnaVerifyDefine dvd]"+"新增校验公式错误",e);
			return new EasyResult4FormSubmit(false,"保存失败");
		}
		return new EasyResult4FormSubmit(true,"保存成功");
	}
	
	/**
	 * 校验类型定义删除
	 * @param condition
	 * @return
	 */
	public boolean removeDnaVerifyDefine(Map<String, String> condition){
		try {
			DnaVerifyDefine dnaVerifyDefine=new DnaVerifyDefine();
			// Deletion matches on the three identifying fields read from the request map; a
			// missing key leaves that field null.
			dnaVerifyDefine.setInfoType(condition.get("infoType"));
			dnaVerifyDefine.setInfoKey(condition.get("infoKey"));
			dnaVerifyDefine.setSqlTemplate(condition.get("sqlTemplate"));
			int succ = dnaVerifyDefineMapper.removeDnaVerifyDefine(dnaVerifyDefine);
			if (succ==0) {
				throw new Exception();
			}
		} catch (Exception e) {
			logger.error("方法:removeDanVerifyLog,参数:"+condition+", "+"删除校验类型定义时错误",e);
			return false;
			}
		return true;
	}
	
	public EasyResult4FormSubmit updateVerifyDefine(DnaVerifyDefine dvd){
		try {
			Map<String,String> condition = new HashMap<String,String>();
			condition.put("f.INFO_TYPE:eq", dvd.getInfoType());
			condition.put("f.INFO_KEY:eq", dvd.getInfoKey());
			condition.put("f.SQL_TEMPLATE:eq", dvd.getSqlTemplate());
			int i = dnaVerifyDefineMapper.updateVerifyDefine(dvd);
			if (i==0) {
				throw new Exception();
			}
		} catch (Exception e) {
			logger.error("方法:updateVerifyDefine,参数:[DnaVerifyDefine dvd]"+" 修改校验公式错误",e);
			return new EasyResult4FormSubmit(false,"保存失败");
		}
		return new EasyResult4FormSubmit(true,"保存成功");
	
	}
	/**
	 * Counts config rules whose rule_type equals infokey, bound as a query parameter; any query
	 * failure is logged and yields 0.
	 */
	public int getcountDnaverifyConfig(String infokey) {
		String sql="select count(*) from dna_verify_config where rule_type=?";
		int count = 0;
		try {
			count=JdbcSupportDAO.getJdbcTemplate().queryForObject(sql, new Object[] {infokey}, Integer.class);
		} catch (Exception e) {
			logger.error("规则统计失败",e);
		}
		return count;
	}
}
