/*
 * Runs two read-only lookups bound by named parameters, returning raw column maps or plain id
 * strings instead of entities.
 */
package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface DnaReportRelationshipMapperDao {
	
    
    /**
     * The inner join drops verifications that have no result row. Each map in the list is keyed by
     * column name.
     */
    @Select("select e.VERIFY_ID,e.COLUMN_NAME,e.VERIFY_CONTENT,r.COUNT_OF_RECORD,e.RULE_TYPE from east_verify_ex e INNER JOIN east_verify_result r ON e.VERIFY_ID = r.VERIFY_ID WHERE e.TABLE_NAME=#{tableName}")
    List<Map<String, Object>>  getTableDetailsList(@Param("tableName") String tableName); 
    
    /**
     * UNION merges both template columns and removes duplicates, so relationships (A,B) and (B,C)
     * yield A, B and C once each.
     */
    @Select("select TEMPLATE_ID1 from dna_report_relationship where CATEGORY=#{category} UNION select TEMPLATE_ID2 from dna_report_relationship where CATEGORY=#{category}")
    List<String>  getCategoryTable(@Param("category") String category); 
	
}
