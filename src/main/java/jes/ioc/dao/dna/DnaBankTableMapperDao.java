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
	 * select is compared with "=", so it must yield at most one row.
	 */
	@Select("select dna_bank_table.SYSTEMTABLE_NAME from dna_bank_table where dna_bank_table.SYSTEMTABLE_ID = (select dna_bank_table.SYSTEMTABLE_ID from dna_rate_relationship GROUP BY dna_bank_table.SYSTEMTABLE_ID)")
	List<Map<String,Object>> getSystemTable();
}
