package fr.belmerix.gind.commons.utils.lang;

/**
 * A runtime exception for failures that callers are not expected to recover from.
 */
public class UncheckedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UncheckedException(String message) {
		super(message);
	}
}
