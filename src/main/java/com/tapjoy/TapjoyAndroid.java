/*
 * Connects to Tapjoy with the given app ID and key, with SDK logging turned on. The outcome is
 * reported through two callback methods that only write a log line.
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

import org.cocos2dx.lib.Cocos2dxActivity;

public class TapjoyAndroid
{
	public void connect( String _tapjoyAppID, String _tapjoyKey ) {
		Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
		connectFlags.put("enable_logging", "true");
		
		Context context = Cocos2dxActivity.getContext();
		
		// The connection is asynchronous. The notifier later calls back into this object's
		// onConnectSuccess or onConnectFail.
		TapjoyConnect.requestTapjoyConnect( context, _tapjoyAppID, _tapjoyKey, connectFlags,
			new TapjoyConnectNotifier() {
				@Override
				public void connectSuccess() {
					onConnectSuccess();
				}

				@Override
				public void connectFail() {
					onConnectFail();
				}
			} );
	}

	public void onConnectSuccess() {
		Log.e( "TapjoyAndroid", "Tapjoy connect call successed.");
	}
	
	public void onConnectFail() {
		Log.e( "TapjoyAndroid", "Tapjoy connect call failed.");
	}
}
