package com.aldelin.mobilelibrary.timing;

/**
 * A download that failed: an invalid address, no connection, an HTTP status other than 2xx, a
 * file that could not be written, or an error thrown by the listener's background step.
 */
public class TimedException extends Exception {

	private static final long serialVersionUID = 1L;

	public TimedException(String message) {
		super(message);
	}

	/**
	 * The cause keeps the underlying error, such as the IOException of a lost connection.
	 */
	public TimedException(String message, Throwable cause) {
		super(message, cause);
	}
}
