/*
 * Stand-in for InMobi's SDK (an ad service that isn't here): it logs its start under the tag
 * "InMobi" at the log level it was given.
 */
package com.inmobi.commons;

import android.content.Context;
import android.util.Log;

public class InMobi {
	public enum LOG_LEVEL { NONE, DEBUG, VERBOSE }

	private static LOG_LEVEL logLevel = LOG_LEVEL.NONE;

	public static void setLogLevel(LOG_LEVEL level) {
		logLevel = level;
	}

	public static void initialize(Context context, String propertyID) {
		Log.i("InMobi", "initialize " + context.getPackageName() + " property " + propertyID + " log " + logLevel);
	}

	public static String getVersion() {
		return "stand-in";
	}
}
