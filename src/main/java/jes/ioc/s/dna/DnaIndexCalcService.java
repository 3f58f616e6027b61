/*
 * Supplies the scheduler with one calculation job per index group read from the database. list
 * builds a job for every group through registerJob and keeps only those flagged for automatic
 * calculation whose frequency type is not null. The jobs are created with new rather than by
 * Spring, so registerJob hands each one the services it uses when it runs.
 */
package jes.ioc.s.dna;

import java.util.LinkedList;
import java.util.List;

import jes.ioc.dao.dna.DataZbDataMapper;
import jes.ioc.dao.dna.DnaIndexGroupMapper;
import jes.ioc.dao.dna.DnaIndexInfoMapper;
import jes.ioc.entity.dna.DnaIndexCalcJob;
import jes.ioc.entity.dna.DnaIndexGroup;
import jes.pub.runtime.AbstractScheduledTask;
import jes.pub.runtime.SchedulerTaskContainer;
import jes.subsystem.dao.DjobInstanceMapper;
import jes.subsystem.dao.SummaryRelaMapper;
import jes.subsystem.s.ClusterService;
import jes.tools.frequence.FrequenceType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 指标任务调度
 */
@Service
public class DnaIndexCalcService implements SchedulerTaskContainer {

    @Autowired
    private DnaIndexGroupMapper dnaIndexGroupMapper;

    @Autowired
    private DnaIndexInfoMapper dnaIndexInfoMapper;

    @Autowired
    private DataZbDataMapper dataZbDataMapper;

    @Autowired
    private DjobInstanceMapper djobInstanceMapper;

    @Autowired
    private DnaIndexInfoService dnaIndexInfoService;

    @Autowired
    private ClusterService clusterService;

    @Autowired
    private SummaryRelaMapper summaryRelaMapper;

    /**
     * 注册定时Job
     * 
     * @param indexGroup
     * @return
     */
    private DnaIndexCalcJob registerJob(DnaIndexGroup indexGroup) {
        DnaIndexCalcJob indexJob = new DnaIndexCalcJob();
        // The task id is the group id with a fixed prefix, e.g. group G1 gives DNA-IndexCalc:G1.
        indexJob.setTaskId("DNA-IndexCalc:" + indexGroup.getGroupId());
        indexJob.setIndexGroupId(indexGroup.getGroupId());
        // The frequency string is turned into a type here; list drops the job when this comes out
        // null.
        indexJob.setFrequenceType(FrequenceType.getTypeByString(indexGroup.getGroupFreq()));
        indexJob.setStartTime(indexGroup.getTimeOffset());
        indexJob.setOffsetDay(new Integer(indexGroup.getDayOffset().shortValue()));
        indexJob.setAutoCalcFlag(indexGroup.getAutoRegFlag());
        indexJob.setDjobInstanceMapper(this.djobInstanceMapper);
        indexJob.setDnaIndexInfoService(dnaIndexInfoService);
        indexJob.setClusterService(clusterService);
        return indexJob;
    }

    /**
     * 指标计算任务调度列表，只包含自动计算且频度有效的指标组
     */
    @Override
    public List<AbstractScheduledTask> list() {
        List<AbstractScheduledTask> r = new LinkedList<AbstractScheduledTask>();
        List<DnaIndexGroup> indexGroups = dnaIndexGroupMapper.getAllIndexGroup();
        for (DnaIndexGroup indexGroup : indexGroups) {
            DnaIndexCalcJob dnaIndexCalcJob = registerJob(indexGroup);
            // The auto flag must equal "Y" exactly; any other value or null excludes the group. An
            // empty group list yields an empty task list.
            if ("Y".equals(dnaIndexCalcJob.getAutoCalcFlag()) && (null != dnaIndexCalcJob.getFrequenceType())) {
                r.add(dnaIndexCalcJob);
            }
        }
        return r;
    }

}
