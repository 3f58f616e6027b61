package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexMeta;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

/**
 * List and lookup queries for dna_index_meta. The paged queries take their SQL from
 * DnaSqlProvider.
 */
public interface DnaIndexMetaMapperDao {

    /**
     * 细节指标列表获取
     *
     * @param params
     * @return
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "getMetaList")
    @ResultMap("BaseResultMap")
    List<DnaIndexMeta> getMetaList(RowBounds rowBounds, Map<String, String> params);

    /**
     * 细节指标列表计数
     *
     * @param params
     * @return
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "countMeta")
    int countMeta(Map<String, String> params);

    /**
     * Counts the jes_index_info rows whose BUS_TYPE equals this meta's META_TYPE. A result above 0
     * means the meta is still referenced by some index.
     */
    @Select("select count(1) from jes_index_info where  bus_type = #{metaType}")
    int isDeleteMeta(DnaIndexMeta meta);

    /**
     * 字典列表
     */
    @ResultMap("BaseResultMap")
    @Select("select OBJECT_NAME from dna_index_meta where META_TYPE = #{type}")
    List<DnaIndexMeta> getMetaInfo(String type);


}
