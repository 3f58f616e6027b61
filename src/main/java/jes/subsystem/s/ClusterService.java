package jes.subsystem.s;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import jes.pub.entity.DjobInstance;
import jes.subsystem.dao.DjobInstanceMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;

/**
 * Issues distributed jobs: each run of a job for a data date and parameter is recorded once in
 * jes_djob_instance.
 */
@Service
public class ClusterService {
	@Autowired
	private DjobInstanceMapper djobInstanceMapper;

	/** Records the run of subsystem DNA; false if it was issued before. */
	public boolean issuedDjob(String djobId, String dataDate, String param) {
		DjobInstance instance = new DjobInstance(djobId, dataDate, "DNA", param);
		instance.setIssueTime(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		try {
			return djobInstanceMapper.insert(instance) == 1;
		} catch (DuplicateKeyException e) {
			return false;
		}
	}
}
