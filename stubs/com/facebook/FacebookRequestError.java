/* Stand-in for Facebook's SDK 3 (not here): the error that a graph request answers. */
package com.facebook;

public class FacebookRequestError {
	private final String errorMessage;

	FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String toString() {
		return "{FacebookRequestError: " + errorMessage + "}";
	}
}
