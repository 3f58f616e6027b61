package jes.pub.model;

/**
 * The outcome of one step: whether it succeeded and a message.
 */
public class ResultMsg {
	/**
	 * False until set, so an untouched result reads as a failure.
	 */
	private boolean success;
	private String message;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
