/*
 * Stand-in for partytrack's SDK (an attribution service that isn't here): it takes the install
 * referrer from the broadcast and logs it under the tag "partytrack".
 */
package it.partytrack.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("partytrack", "referrer " + intent.getStringExtra("referrer"));
	}
}
