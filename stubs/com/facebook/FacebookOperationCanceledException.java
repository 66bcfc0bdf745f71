/* Stand-in for Facebook's SDK 3 (not here): the user cancelled. */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
