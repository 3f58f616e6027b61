package jes.ioc.dao.dna;

import java.util.List;

import jes.ioc.entity.dna.DataZbData;
import jes.ioc.entity.dna.DataZbDataKey;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

/**
 * Holds a lookup by DATA_DATE and ZB, separate from the generated primary-key methods.
 */
public interface DataZbDataMapperDAO {
	/**
	 * Selects BANK_ID and ZB, which do not appear in DataZbDataMapper's column lists: a row for
	 * each bank and currency with data of the date and indicator.
	 */
	@Select({
        "select",
        "BANK_ID, DATA_DATE, CURR_ID, ZB, V0, V1, V2, V3, V4, V5, V6, V7, V8, V9",
        "from data_zb_data",
        "where ",
        " DATA_DATE = #{dataDate,jdbcType=VARCHAR}",
          "and ZB = #{zb,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
	List<DataZbData> getDataZbByZb(DataZbDataKey key );
}
