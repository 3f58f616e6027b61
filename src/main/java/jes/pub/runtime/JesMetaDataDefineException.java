package jes.pub.runtime;

/**
 * Thrown when a metadata definition is wrong, e.g. an object tree with no root.
 */
public class JesMetaDataDefineException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so methods need not declare it. The message is all it carries.
	 */
	public JesMetaDataDefineException(String message) {
		super(message);
	}
}
