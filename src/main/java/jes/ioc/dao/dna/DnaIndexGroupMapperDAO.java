/*
 * Lists dna_index_group rows ordered by GROUP_ID, either whole or one page at a time, and counts
 * them for paging.
 */
package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.dna.DnaIndexGroup;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.session.RowBounds;

public interface DnaIndexGroupMapperDAO {
    
    /**
     * RowBounds skips offset rows and returns up to limit of the rest, and ordering by GROUP_ID
     * keeps the pages stable; for example, 45 groups with limit 20 give a third page of 5 rows at
     * offset 40.
     */
    @Select("select * from dna_index_group order by GROUP_ID")
    @ResultMap("BaseResultMap")
    public List<DnaIndexGroup> getGroupByPage(RowBounds rowBounds, Map map);
    
    /**
     * Counts the whole table, which matches the unfiltered page query, so the page total is this
     * count divided by the limit and rounded up.
     */
    @Select("select count(*) from dna_index_group")
    public int getGroupCount(Map map);
    
    @Select("select * from dna_index_group order by GROUP_ID")
    @ResultMap("BaseResultMap")
    public List<DnaIndexGroup> getAllIndexGroup();
}
