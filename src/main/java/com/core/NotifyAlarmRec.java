/*
 * Turns an alarm broadcast into a status-bar notification. Only intents with the LocalNotify flag
 * set are handled. The MainClass extra names the activity that a tap opens, and the title and msg
 * extras fill in the notification text.
 */
package com.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miviza.rainbowpop.R;

public class NotifyAlarmRec extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && intent.getBooleanExtra("LocalNotify", false)) {
			NotificationManager nm = (NotificationManager)context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			
			Intent intentToStart = null;
			try {
				// If the class named by MainClass cannot be loaded, the error is printed and no
				// notification is posted.
				intentToStart = new Intent(context, Class.forName(intent.getStringExtra("MainClass")));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			
			if (intentToStart != null) {
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentToStart, PendingIntent.FLAG_UPDATE_CURRENT);
				Notification notification = new Notification(R.drawable.icon,
						intent.getStringExtra("title"), System.currentTimeMillis());
				
				// set the notification info
				notification.setLatestEventInfo(context, 
						intent.getStringExtra("title"),
						intent.getStringExtra("msg"),
						pendingIntent);
				// Auto-cancel dismisses the notification once the user taps it.
				notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
				// The fixed id 1 means each new notification replaces the previous one, whichever
				// alarm fired it.
				nm.notify(1, notification);
			}
			
		}
	}
	
}
