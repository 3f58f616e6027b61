/*
 * Returns category, subject name and a template count for each subject whose name has
 * relationships; the inner joins drop the rest.
 */
package jes.ioc.dao.dna;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Select;

public interface DnaReportSubjectMapperDao {
	
	/**
	 * NUM counts distinct TEMPLATE_ID2 across all categories sharing a SUB_NAME, e.g.
	 * relationships (A,B), (C,B), (D,E) give 2.
	 */
	@Select("\tselect d.CATEGORY, d.SUB_NAME, b.NUM FROM dna_report_subject d JOIN ("
			+" select a.SUB_NAME, count( DISTINCT TEMPLATE_ID2) num FROM ("
			+" SELECT t.*,d.SUB_NAME FROM dna_report_subject d JOIN dna_report_relationship t ON d.CATEGORY=t.CATEGORY"
			+") a GROUP BY a.SUB_NAME"
			+") b ON b.SUB_NAME = d.SUB_NAME")
	List<Map<String, Object>> getDataCountBySubName();
}
