package jes.ioc.dao.dna;

import java.util.List;

import jes.ioc.entity.dna.DnaVerifyConfig;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

/**
 * Returns all columns of every dna_verify_config row whose SELECTED_FLAG is exactly Y, via
 * BaseResultMap.
 */
public interface DnaVerifyConfigMapper extends DnaVerifyConfigMapperDao {

    @Select("SELECT * FROM dna_verify_config where SELECTED_FLAG='Y'")
    @ResultMap("BaseResultMap")
    List<DnaVerifyConfig> selectAll();
}
