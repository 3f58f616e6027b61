package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Select;

/**
 * 获得银行表映射关系表格
 * 
 */
public interface DnaBankTableMapperDao {
	/**
	 * Only SYSTEMTABLE_NAME is selected, so each row's map holds that single column. The inner
	 * select is matched with "in", so it may yield any number of rows.
	 */
	@Select("select dna_bank_table.SYSTEMTABLE_NAME from dna_bank_table where dna_bank_table.SYSTEMTABLE_ID in (select dna_rate_relationship.SYSTEM_ID from dna_rate_relationship GROUP BY dna_rate_relationship.SYSTEM_ID)")
	List<Map<String,Object>> getSystemTable();
}
