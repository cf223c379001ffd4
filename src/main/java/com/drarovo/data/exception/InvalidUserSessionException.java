/*
 * Checked exception for an invalid user session, offering the four standard exception
 * constructors.
 */
package com.drarovo.data.exception;

public class InvalidUserSessionException extends Exception {

	public InvalidUserSessionException() {
		super();
	}

	public InvalidUserSessionException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidUserSessionException(String message) {
		super(message);
	}

	public InvalidUserSessionException(Throwable cause) {
		super(cause);
	}
	
}
