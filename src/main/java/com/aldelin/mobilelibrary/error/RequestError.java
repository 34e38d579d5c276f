package com.aldelin.mobilelibrary.error;

/**
 * A request that failed before a response could be handed on: no connection, an HTTP status
 * other than 2xx, or a body that could not be parsed.
 */
public class RequestError extends Exception {

	private static final long serialVersionUID = 1L;

	public RequestError(String message) {
		super(message);
	}

	public RequestError(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The text shown to the user.
	 */
	public String getErrorMessage() {
		return getMessage();
	}

	/**
	 * The cause of the failure, for logs; the message when there is no cause.
	 */
	public String getDescription() {
		// Prefers the cause, such as the IOException of a failed connection; the message is what
		// users see.
		return getCause() != null ? getCause().toString() : getMessage();
	}
}
