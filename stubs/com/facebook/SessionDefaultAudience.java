/* Stand-in for Facebook's SDK 3 (not here): who sees what the app publishes. */
package com.facebook;

public enum SessionDefaultAudience {
	FRIENDS
}
