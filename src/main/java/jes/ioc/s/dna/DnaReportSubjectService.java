/*
 * Spring service with one read: it returns the row maps from the mapper's getDataCountBySubName
 * query unchanged, with no filtering or caching.
 */
package jes.ioc.s.dna;

import java.util.List;
import java.util.Map;

import jes.ioc.dao.dna.DnaReportSubjectMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DnaReportSubjectService {
	@Autowired
	private DnaReportSubjectMapper dnaReportSubjectMapper;

	public List<Map<String, Object>> getcountByName() {
		List<Map<String, Object>> countByName = dnaReportSubjectMapper.getDataCountBySubName();
		return countByName;
	}
}
