/*
 * Declares version queries whose SQL DnaSqlProvider builds at call time, with rows mapped through
 * BaseResultMap, plus a delete of every version row.
 */
package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaTableVersion;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

public interface DnaTableVersionMapperDao {

    /**
     * Single-row result, so MyBatis throws if the SQL returns more than one row and returns null
     * if it returns none.
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "getNextVersion")
    @ResultMap("BaseResultMap")
    DnaTableVersion getNextVersion();

    @SelectProvider(type = DnaSqlProvider.class, method = "getCurrentVersion")
    @ResultMap("BaseResultMap")
    DnaTableVersion getCurrentVersion();

    /**
     * Shares the provider method with getVersionListData; this one is trimmed by the RowBounds
     * offset and limit, the other returns every row.
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "getVersionList")
    @ResultMap("BaseResultMap")
    List<DnaTableVersion> getVersionList(RowBounds rowBounds, Map<String, String> queryParams);

    /**
     * Gives the total for paging, so pass it the same map as getVersionList.
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "getVersionListCount")
    int getVersionListCount(Map<String, String> queryParams);

    @SelectProvider(type = DnaSqlProvider.class, method = "getVersionList")
    @ResultMap("BaseResultMap")
    List<DnaTableVersion> getVersionListData(Map<String, String> queryParams);

    @Delete({
            "delete from dna_table_version"
    })
    int deleteAll();
}
