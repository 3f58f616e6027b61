/*
 * Declares queries whose SQL DnaSqlProvider builds from a filter map. They return a RowBounds page
 * of DnaFileEx records, a count over the same filters for paging totals, and a subsystem list with
 * one map per row.
 */
package jes.ioc.dao.dna;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaFileEx;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

public interface DnaFileExMapperDao {
	
	@SelectProvider(type = DnaSqlProvider.class, method = "getFileInfoList")    
	@ResultMap("BaseResultMap")    
	public List<DnaFileEx> getFileInfoList(RowBounds rowBounds, Map<String, String> map);
	
	@SelectProvider(type = DnaSqlProvider.class, method = "getFileInfoListCount")    
	public int getFileInfoListCount(Map<String, String> map);
	
	@SelectProvider(type = DnaSqlProvider.class, method = "getSubSystem")    
	public List<HashMap<String,String>>  getSubSystem(Map<String, String> map);
}
