package jes.pub.runtime;

import java.util.List;

/**
 * A bean that hands the scheduler its tasks.
 */
public interface SchedulerTaskContainer {
	/**
	 * Called on every tick, so the tasks may change between ticks.
	 */
	List<AbstractScheduledTask> list();
}
