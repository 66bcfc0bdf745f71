/*
 * Robolectric tests of PGCommon's daily notifications, app-presence checks and share-URL handling,
 * each run against the RainbowPop activity that RunningApp starts. Alarm and notification
 * managers, the package manager and started activities are inspected through their shadows. cpp()
 * drains the main looper, so broadcast receivers and posted work finish before the assertions run.
 */
package com.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.miviza.rainbowpop.R;
import com.miviza.rainbowpop.RainbowPop;
import com.miviza.rainbowpop.RunningApp;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

public class PGCommonTest extends RunningApp {

	@Before
	public void onThisActivity() {
		// PGCommon reads its context from this static field, so each test must point it at the
		// fresh activity before any call.
		PGCommon.ctx = activity;
	}

	/**
	 * Registers the jp.naver.line.android package with the shadow package manager so the package
	 * check and the share path see it installed.
	 */
	private void installLine() {
		PackageInfo line = new PackageInfo();
		line.packageName = "jp.naver.line.android";
		shadowOf(activity.getPackageManager()).installPackage(line);
	}

	@Test
	public void dailyNotificationIsPostedAtItsHourUntilCancelled() throws Exception {
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Schedules a daily reminder at hour 9; the same 7 and class name are later passed to
		// stopAllLocalPushMsg to cancel it.
		PGCommon.localPushMsg("RainbowPop", "Come back", 9, 7, RainbowPop.class.getName(), false);

		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		// The trigger must be the next 9:00 local time, either later today or tomorrow, hence the
		// one-day upper bound; run at 10:30, it lies 22.5 hours ahead.
		assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
		assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
		// An interval of exactly one day keeps the reminder recurring.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

		// Fires the alarm's pending intent by hand; cpp() then runs the looper so the receiver
		// posts its notification.
		alarm.operation.send();
		cpp();
		// The notification is expected under id 1, not under the 7 passed when scheduling.
		Notification posted = shadowOf(notifications).getNotification(1);
		assertEquals(R.drawable.icon, posted.icon);
		assertEquals("RainbowPop", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification must open the class named at scheduling time.
		assertEquals(RainbowPop.class.getName(),
				shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

		PGCommon.stopAllLocalPushMsg(7, RainbowPop.class.getName());
		// Cancelling with the same arguments must leave no scheduled alarm.
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}

	@Test
	public void unknownMainClassPostsNothing() {
		// Extras shaped like a real reminder, but MainClass names a class that does not exist; the
		// receiver must post nothing.
		Intent fired = new Intent(activity, NotifyAlarmRec.class).putExtra("LocalNotify", true)
				.putExtra("title", "t").putExtra("msg", "m").putExtra("MainClass", "no.such.Main");
		activity.sendBroadcast(fired);
		cpp();
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}

	@Test
	public void appInstalledByUrlOrByPackage() {
		ResolveInfo handler = new ResolveInfo();
		handler.activityInfo = new ActivityInfo();
		handler.activityInfo.packageName = "jp.naver.line.android";
		handler.activityInfo.name = "Main";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/hi")), handler);
		assertTrue(PGCommon.isAppInstalled("line://msg/text/hi"));
		assertFalse(PGCommon.isAppInstalled("nothing://here"));

		// The package lookup ignores the resolve info above: the package is absent until
		// installLine registers it.
		assertFalse(PGCommon.isAppInstalledByPackeage("jp.naver.line.android"));
		installLine();
		assertTrue(PGCommon.isAppInstalledByPackeage("jp.naver.line.android"));
	}

	@Test
	public void lineShareSendsTheTextToLineOrSaysItIsMissing() {
		// Without the package installed, the share URL shows an alert with this message and starts
		// no activity.
		PGCommon.openURLByBrowser("http://line.naver.jp/R/msg/text/?Hello%20friends");
		assertEquals("Line App not installed !!!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());

		installLine();
		PGCommon.openURLByBrowser("http://line.naver.jp/R/msg/text/?Hello%20friends");
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("jp.naver.line.android", share.getComponent().getPackageName());
		// The text after the question mark, still percent-encoded, becomes EXTRA_TEXT of a SEND
		// intent addressed to that package.
		assertEquals("Hello%20friends", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
