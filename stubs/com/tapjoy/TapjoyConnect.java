/*
 * Stand-in for Tapjoy's SDK (an ad service that isn't here): a connect request succeeds when it
 * has both an app ID and a secret key, and fails otherwise.
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public class TapjoyConnect {
	public static void requestTapjoyConnect(Context context, String appID, String secretKey,
			Hashtable<String, Object> flags, TapjoyConnectNotifier notifier) {
		boolean connected = appID != null && !appID.isEmpty() && secretKey != null && !secretKey.isEmpty();
		Log.i("TapjoyConnect", "connect " + appID + " flags " + flags + (connected ? ": connected" : ": refused"));
		if (connected)
			notifier.connectSuccess();
		else
			notifier.connectFail();
	}
}
