/*
 * Lists warning instances through provider-built SQL, paged by RowBounds and mapped through
 * ResultMapWithBLOBs. A separate count takes a params map with no RowBounds.
 */
package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexWarningInstance;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

/**
 * countWarningDataView takes no RowBounds, so it counts every row its SQL matches rather than one
 * page.
 */
public interface DnaIndexWarningInstanceMapperDao {

    /**
     * 预警结果视图列表
     *
     * @param params
     * @return
     */
    @ResultMap("ResultMapWithBLOBs")
    @SelectProvider(type = DnaSqlProvider.class, method = "getWarningDataViewList")
    List<DnaIndexWarningInstance> getWarningDataViewList(RowBounds rowBounds, Map<String, String> params);

    /**
     * 预警结果视图计数
     *
     * @param params
     * @return
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "countWarningDataView")
    int countWarningDataView(Map<String, String> params);
}
