/*
 * Maintains data dictionary entries through DnaDataDictionaryMapper: paged listing and counting,
 * single-row update and delete, and a save that inserts or updates. It also batch-inserts through
 * MybatisBatchDAO. Other helpers build option lists for selection controls from the dictionary
 * table, the jes_sub_system table and the DNA_BUS_SS_ID dictionary type. getDictionaryType and
 * getSsIds put a "请选择" placeholder first, and busSsIds does not.
 */
package jes.ioc.s.dna;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.dna.DnaDataDictionaryMapper;
import jes.ioc.dao.dna.DnaDictMappingMapper;
import jes.ioc.entity.dna.DnaDataDictionary;
import jes.pub.runtime.dao.BatchHandler;
import jes.pub.runtime.dao.MybatisBatchDAO;
import jes.subsystem.dao.DictionaryMapper;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.Entry;
import jes.utils.StringUtil;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class DnaDataDictionaryService {

	@Autowired
	private MybatisBatchDAO mybatisBatchDAO;

	@Autowired
	private DnaDictMappingMapper dnaDictMappingMapper;

	@Autowired
	private DictionaryMapper dictionaryMapper;
	
	@Autowired
	private DnaDataDictionaryMapper dataDictionaryMapper;
	
	public List<DnaDataDictionary> getDataDictionary(int start , int limit, Map<String,String> condition){
		// RowBounds takes an offset and a maximum row count, so start 20 with limit 10 returns at
		// most rows 21 to 30 of the filtered result.
		return this.dataDictionaryMapper.getDataDictionary(new RowBounds(start, limit), condition);
	}
	
	public int countDataDictionary(Map<String,String> condition){
		return this.dataDictionaryMapper.countDataDictionary(condition);
	}
	
	/**
	 * Returns the dictionary keys of new entries that already exist, joined by commas, or an empty
	 * string when every new entry was inserted.
	 */
	public String addDataDictionary(List<DnaDataDictionary> ddDataDictionarys){
		String message = "";
		DnaDataDictionary isExist;
		for (DnaDataDictionary dictionary : ddDataDictionarys) {
			// The marker "__new__" in oldKey means insert; any other value updates the row whose key
			// is oldKey, without an existence check.
			if(dictionary.getOldKey().equals("__new__")){
				 // The primary-key lookup only guards inserts; a found row is reported back, not
				 // overwritten.
				 isExist = this.dataDictionaryMapper.selectByPrimaryKey(dictionary);
				if(StringUtil.isEmpty(isExist)){
					this.dataDictionaryMapper.insert(dictionary);
				}else{
					message = message+","+dictionary.getDictKey();
				}
			}else{
				this.dataDictionaryMapper.updateByOldKey(dictionary);
			}
		}
		// The message is built as ",A,B" for duplicates A and B, so the leading comma is cut off
		// to give "A,B".
		if(message.length() >0){
			message = message.substring(1);
		}
		return message;
	}
	
	public int updateDataDictionary(DnaDataDictionary ddDictionary){
		return this.dataDictionaryMapper.updateByPrimaryKey(ddDictionary);
	}
	
	public int deleteDataDictionary(DnaDataDictionary ddDictionary){
		return  this.dataDictionaryMapper.deleteByPrimaryKey(ddDictionary);
	}
	
	/**
	 * 将从excel中获取的数据字典数据批量inseret到数据库
	 * @param dictionarys
	 */
	public void bacthInserDataDictionary(final List<DnaDataDictionary> dictionarys){
		// Hands the whole list to MybatisBatchDAO with a handler that inserts one record per doIt
		// call, with no existence check before insert.
		this.mybatisBatchDAO.execute(DnaDataDictionaryMapper.class, new BatchHandler<DnaDataDictionaryMapper, DnaDataDictionary>() {
			
			@Override
			public void doIt(DnaDataDictionaryMapper mapper, DnaDataDictionary data) {
				mapper.insert(data);
			}
			
			public List<DnaDataDictionary> getDatas() {
				return dictionarys;
			}

		});
	}

	/**
	 * Reads upper-case column keys from the map, so a key missing from the map leaves that
	 * property null; the SS_ID value goes into busSsId.
	 */
	public DnaDataDictionary gernalDataDictionary(HashMap<String, String> dict) {
		DnaDataDictionary ddDictionary = new DnaDataDictionary();
		ddDictionary.setDictKey(dict.get("DICT_KEY"));
		ddDictionary.setDictType(dict.get("DICT_TYPE"));
		ddDictionary.setBusSsId(dict.get("SS_ID"));
		ddDictionary.setDictValue(dict.get("DICT_VALUE"));
		ddDictionary.setV1(dict.get("V1"));
		ddDictionary.setV2(dict.get("V2"));
		ddDictionary.setV3(dict.get("V3"));
		return ddDictionary;
	}

	/**
	 * Only dictionary key and type are compared; value and the V columns are ignored.
	 */
	public boolean isEqual(DnaDataDictionary stander, DnaDataDictionary targer) {
		if(stander.getDictKey().equals(targer.getDictKey()) && stander.getDictType().equals(targer.getDictType())){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Each row gets lower-case aliases (key, ssId, keyValue) beside its original column keys, so
	 * the UI can read either form.
	 */
	public List<HashMap<String, String>> getDictionaryType(){
		List<HashMap<String, String>> result = this.dictionaryMapper.getKeyValue();
		for (HashMap<String, String> dictionary : result) {
			dictionary.put("key", dictionary.get("DICT_KEY"));
			dictionary.put("ssId", dictionary.get("SS_ID"));
			dictionary.put("keyValue", StringUtil.idNameText(dictionary.get("DICT_KEY"), dictionary.get("DICT_VALUE")));
		}
		HashMap<String, String> temp = new HashMap<String, String>();
		temp.put("key", "");
		temp.put("keyValue", "请选择");
		// The placeholder has an empty key and no ssId entry, and it sits at index 0 ahead of all
		// real rows.
		result.add(0, temp);
		return result;
	}
	
	public List<Map<String, Object>> getSsIds(){
		JdbcTemplate jdbcTemplate =JdbcSupportDAO.getJdbcTemplate();
		// Subsystems whose SS_SUBJECT is GROUP are excluded, and the rest are ordered by SS_ID.
		List<Map<String, Object>> ssIdList = jdbcTemplate.queryForList("select SS_ID,SS_NAME from jes_sub_system s where SS_SUBJECT!='GROUP' order by SS_ID");
		for(Map<String, Object> map:ssIdList){
			// String concatenation turns a null SS_ID or SS_NAME into the text "null" before it is
			// formatted.
			map.put("SS_ID_NAME", StringUtil.idNameText(map.get("SS_ID")+"", map.get("SS_NAME")+""));
		}
		Map<String, Object> temp = new HashMap<>();
		temp.put("SS_ID", "");
		temp.put("SS_ID_NAME", "请选择");
		ssIdList.add(0, temp);
		
		return ssIdList;
	}

	public List<DnaDataDictionary> dnaDataDictionaryTypeList(Map<String, String> map) {
		return dataDictionaryMapper.dnaDataDictionaryTypeList(map);
	}

	public List<HashMap<String, String>> busSsIds() {
		List<HashMap<String, String>> result = new ArrayList<>();
		// Options come from the DNA_BUS_SS_ID dictionary type as key/value entries.
		List<Entry<String, String>> list = dictionaryMapper.selectByType("DNA_BUS_SS_ID");
		for(Entry<String, String> entry : list){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("key", entry.getKey());
			map.put("value", entry.getValue());
			map.put("keyValue", StringUtil.idNameText(entry.getKey(), entry.getValue()));
			result.add(map);
		}
		return result;
	}
}
