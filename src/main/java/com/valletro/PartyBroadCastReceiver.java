/*
 * Broadcast receiver that passes every broadcast it gets, unchanged, to a newly created Partytrack
 * ReferrerReceiver.
 */
package com.valletro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import it.partytrack.sdk.ReferrerReceiver;

public class PartyBroadCastReceiver extends BroadcastReceiver {
    public PartyBroadCastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	ReferrerReceiver partyReceiver = new ReferrerReceiver();
		partyReceiver.onReceive(context, intent);
    }
}
