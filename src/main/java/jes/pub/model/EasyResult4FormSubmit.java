package jes.pub.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The answer to a form submit or an ajax action: whether it succeeded, a message and an optional
 * result object.
 */
public class EasyResult4FormSubmit {
	/**
	 * One shared mapper: Jackson's ObjectMapper may be used by many threads once configured.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private boolean success;
	private String msg;
	private Object result;

	public EasyResult4FormSubmit() {
	}

	/**
	 * msg and result stay null.
	 */
	public EasyResult4FormSubmit(boolean success) {
		this.success = success;
	}

	public EasyResult4FormSubmit(boolean success, String msg) {
		this.success = success;
		this.msg = msg;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	/** This object as JSON. */
	public String toJson() {
		try {
			// Writes success, msg and result. A null msg or result is written as null.
			return MAPPER.writeValueAsString(this);
		} catch (JsonProcessingException e) {
			// Rethrown unchecked with the cause kept, so callers need not declare it.
			throw new IllegalStateException(e);
		}
	}
}
