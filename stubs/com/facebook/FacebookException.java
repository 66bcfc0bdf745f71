/* Stand-in for Facebook's SDK 3 (not here): an error from the SDK. */
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
