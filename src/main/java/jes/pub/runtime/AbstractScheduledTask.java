package jes.pub.runtime;

import java.util.Map;

import jes.tools.frequence.FrequenceType;

/**
 * A task the scheduler runs once for each data date of its frequency, at the start time of the
 * day that lies the offset in days after the end of the period. The scheduler asks
 * {@link #checkRunned} first, then calls {@link #runTask} and hands the result to
 * {@link #wirteLogger}.
 */
public abstract class AbstractScheduledTask {
	private String taskId;
	/**
	 * JavaTaskContainer leaves out tasks whose frequency is null.
	 */
	private FrequenceType frequenceType;
	/**
	 * Time of day as HH:mm. Blank means midnight.
	 */
	private String startTime;
	/**
	 * Null counts as an offset of zero.
	 */
	private Integer offsetDay;

	/** Whether the task has already run for the data date. */
	public abstract boolean checkRunned(String dataDate) throws Throwable;

	/** What went wrong in the run for the data date, or null when nothing is known. */
	public abstract Map<String, String> checkErrorInfo(String dataDate) throws Throwable;

	/**
	 * Called only when checkRunned gave false. If it throws, the scheduler logs the error and
	 * checks again on the next tick.
	 */
	public abstract ScheduledTaskResult runTask(String dataDate) throws Throwable;

	/**
	 * Gets the result of runTask for the same data date.
	 */
	public abstract void wirteLogger(String dataDate, ScheduledTaskResult result) throws Throwable;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public FrequenceType getFrequenceType() {
		return frequenceType;
	}

	public void setFrequenceType(FrequenceType frequenceType) {
		this.frequenceType = frequenceType;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public Integer getOffsetDay() {
		return offsetDay;
	}

	public void setOffsetDay(Integer offsetDay) {
		this.offsetDay = offsetDay;
	}
}
