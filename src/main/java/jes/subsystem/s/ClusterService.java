package jes.subsystem.s;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import jes.ioc.dao.dna.DnaIndexInfoMapper;
import jes.ioc.entity.dna.DnaIndexCalcJob;
import jes.ioc.entity.dna.DnaIndexInfo;
import jes.ioc.s.dna.DnaIndexInfoService;
import jes.pub.entity.DjobInstance;
import jes.pub.runtime.JavaTaskContainer;
import jes.subsystem.dao.DjobInstanceMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;

/**
 * Issues distributed jobs: each run of a job for a data date and parameter is recorded once in
 * jes_djob_instance, then run on this node: the index calculation of a group, or a Java task.
 */
@Service
public class ClusterService {
	@Autowired
	private DjobInstanceMapper djobInstanceMapper;
	@Autowired
	private DnaIndexInfoMapper dnaIndexInfoMapper;
	@Autowired
	private DnaIndexInfoService dnaIndexInfoService;
	@Autowired
	private JavaTaskContainer javaTaskContainer;

	/** Records the run of subsystem DNA and runs it; false if it was issued before. */
	public boolean issuedDjob(String djobId, String dataDate, String param) {
		// The subsystem is always DNA, so a job, date and param can be issued once whatever the
		// caller.
		DjobInstance instance = new DjobInstance(djobId, dataDate, "DNA", param);
		instance.setIssueTime(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		try {
			// The insert comes before the run and acts as the claim: a second call gets a
			// duplicate key and returns without running anything.
			djobInstanceMapper.insert(instance);
		} catch (DuplicateKeyException e) {
			return false;
		}
		if (DnaIndexCalcJob.DNA_DOJOB_ID.equals(djobId)) {
			// every index of group param, again those that failed (a total before its children)
			// while others succeed
			List<DnaIndexInfo> left = dnaIndexInfoMapper.getDnaIndexInfoByGroupId(param);
			// Each pass drops the indexes that calculated. The loop ends when none are left or a
			// pass calculates none. For example, with [total, child], pass one does the child and
			// pass two the total. left must be a modifiable list.
			while (!left.isEmpty() && left.removeIf(i -> dnaIndexInfoService.calcIndex(i.getIndexCode(), dataDate))) {
			}
		} else {
			// a Java task: djobId is the task id of its jes_java_task row
			javaTaskContainer.run(djobId, dataDate);
		}
		// The result is true once the run is recorded, even if some indexes never calculated.
		return true;
	}
}
