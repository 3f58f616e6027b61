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
     * Counts the jes_index_info rows whose column of this meta's type (OBJECT_INFO, DATA_ATTR or
     * BUS_TYPE) holds the meta's OBJECT_NAME. A result above 0 means the meta is still referenced
     * by some index.
     */
    @Select("select count(1) from jes_index_info where case #{metaType} when 'OBJECT_ID' then object_info when 'DATA_ATTIBUTE' then data_attr else bus_type end = #{objectName}")
    int isDeleteMeta(DnaIndexMeta meta);

    /**
     * 字典列表
     */
    @ResultMap("BaseResultMap")
    @Select("select OBJECT_NAME from dna_index_meta where META_TYPE = #{type}")
    List<DnaIndexMeta> getMetaInfo(String type);


}
