package com.aldelin.mobilelibrary.api;

import com.aldelin.mobilelibrary.error.RequestError;

/**
 * The error that a ResponseListener gets: the RequestError of the runner under its older name.
 */
public class HError extends RequestError {

	private static final long serialVersionUID = 1L;

	public HError(RequestError error) {
		// Copies the message and the cause only; the wrapped error itself isn't kept as the cause.
		super(error.getMessage(), error.getCause());
	}
}
