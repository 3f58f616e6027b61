package jes.pub.runtime;

/**
 * The outcome of one run of a scheduled task.
 */
public class ScheduledTaskResult {
	private String taskId;
	/**
	 * False until set.
	 */
	private boolean success;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
