/*
 * Exposes index metadata through a MyBatis mapper: paged listing with a matching count, insert,
 * delete, selective update and select by primary key, a delete check, and a list of object names
 * filtered by type.
 */
package jes.ioc.s.dna;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.dna.DnaIndexInfoMapper;
import jes.ioc.dao.dna.DnaIndexMetaMapper;
import jes.ioc.entity.dna.DnaIndexMeta;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MetadataInfoService {

	@Autowired
	private DnaIndexMetaMapper dnaIndexMetaMapper;
	
	@Autowired
	private DnaIndexInfoMapper dnaIndexInfoMapper;

	/**
	 * start is the row offset and limit is the maximum number of rows, applied through RowBounds.
	 * Use the same params with countMeta to get the total for paging.
	 */
	public List<DnaIndexMeta> getMetaList(int start,int limit,Map<String,String> params) {
		return dnaIndexMetaMapper.getMetaList(new RowBounds(start,limit), params);
	}

	public int countMeta( Map<String,String> params ){
		return dnaIndexMetaMapper.countMeta(params);
	}
	public int addMeta(DnaIndexMeta meta) {
		return dnaIndexMetaMapper.insert(meta);
	}

	public int deleteMeta(DnaIndexMeta meta) {
		return dnaIndexMetaMapper.deleteByPrimaryKey(meta);
	}
	public int updataMeta(DnaIndexMeta meta) {
		return dnaIndexMetaMapper.updateByPrimaryKeySelective(meta);
	}

	public DnaIndexMeta selectMetaById(DnaIndexMeta meta) {
		return dnaIndexMetaMapper.selectByPrimaryKey(meta);
	}
	
	/**
	 * Returns true when the mapper's result is zero or negative, and false for any positive value.
	 */
	public boolean isDeleteMeta(DnaIndexMeta meta) {
		int result = dnaIndexMetaMapper.isDeleteMeta(meta);
		return (result <= 0);
	}
	/**
	 * Wraps each metadata entry's object name in its own single-entry map under "key". An empty
	 * mapper result gives an empty list.
	 */
	public List<Map<String, String>> getMetaInfo(String type) {
		List<Map<String, String>> list =new ArrayList<Map<String,String>>();
		List<DnaIndexMeta> result = dnaIndexMetaMapper.getMetaInfo(type); 
		for (DnaIndexMeta meta : result) {
			Map<String,String> map = new HashMap<String, String>();
			map.put("key", meta.getObjectName());
			list.add(map);
		}
		return list;
	}
}
