/*
 * Declares the listing, counting and bulk queries on dna_table_info. Most of the SQL is built at
 * call time by DnaSqlProvider from a map of query parameters. The paged and unpaged lists build
 * rows through the ResultMapWithBLOBs result map, while the simpler lookups return plain
 * column-to-value maps.
 */
package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaTableInfoWithBLOBs;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

public interface DnaTableInfoMapperDao {

    /**
     * MyBatis applies the RowBounds offset and limit to the rows this SQL returns. Pass the same
     * map to getTableInfoListCount to get the total for paging.
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "getTableInfoList")
    @ResultMap("ResultMapWithBLOBs")
    List<DnaTableInfoWithBLOBs> getTableInfoList(RowBounds rowBounds,
                                                 Map<String, String> queryParams);

    @SelectProvider(type = DnaSqlProvider.class, method = "getTableInfoListCount")
    int getTableInfoListCount(Map<String, String> queryParams);

    /**
     * Unpaged, and its SQL comes from the provider's getTableInfoListOrder method, not
     * getTableInfoList.
     */
    @SelectProvider(type = DnaSqlProvider.class, method = "getTableInfoListOrder")
    @ResultMap("ResultMapWithBLOBs")
    List<DnaTableInfoWithBLOBs> getTableInfoData(Map<String, String> queryParams);

    @SelectProvider(type = DnaSqlProvider.class, method = "getTableNameList")
    List<String> getTableNameList(Map<String, String> queryParams);

    /**
     * Removes every version of every table at once.
     */
    @Delete({
            "delete from dna_table_info"
    })
    int deleteAll();

    /**
     * DISTINCT folds the versions of a table into one TABLE_NAME and TABLE_DESCRIPTION pair,
     * unless the description differs between versions.
     */
    @Select("SELECT DISTINCT TABLE_NAME,TABLE_DESCRIPTION FROM dna_table_info")
    List<Map<String, String>> selectAll();

    /**
     * #{0} binds the lone versionId argument by position.
     */
    @Select("SELECT DISTINCT TABLE_NAME,TABLE_DESCRIPTION FROM dna_table_info where VERSION_ID=#{0}")
    List<Map<String, String>> selectAllCurrentVersion(String versionId);

    @SelectProvider(type=DnaSqlProvider.class,method = "getTableNameMap")
    List<Map<String,String>> getTableNameMap(Map<String, String> params);
}
