package jes.pub.model;

/**
 * The answer to an ExtJS form load: {@code success}, the {@code data} to show and, on failure,
 * an {@code errorMessage}. A new answer reads as successful.
 */
public class ExtJsForm4LoadData<T> {
	/**
	 * Starts true so that a plain answer loads. Set it false together with errorMessage on
	 * failure.
	 */
	private boolean success = true;
	/**
	 * Its properties fill the form's fields.
	 */
	private T data;
	private String errorMessage;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
