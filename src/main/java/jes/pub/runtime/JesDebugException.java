package jes.pub.runtime;

/**
 * Thrown when data or settings keep a job from going on, e.g. a table with no primary key.
 */
public class JesDebugException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so methods need not declare it.
	 */
	public JesDebugException(String message) {
		super(message);
	}
}
