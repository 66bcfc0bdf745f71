/*
 * Static helpers for platform services. They check whether an app or URL handler is installed,
 * share text with a messaging app found by package, and schedule or cancel daily local
 * notifications through AlarmManager. Every helper reaches Android through getContext(), which
 * lazily caches the cocos2d-x activity context in ctx. Scheduled alarms deliver an intent to
 * NotifyAlarmRec, so the extras set here (title, msg, MainClass, LocalNotify) must match what that
 * receiver reads.
 */
package com.core;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.Calendar;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PGCommon {
	
	public static native void openURLActEnd();

	/**
	 * Cached context. It is public, so it can also be assigned directly; getContext only fills it
	 * while it is null.
	 */
	public static Context ctx  = null;
	
	public static Context getContext()
	{
		if (ctx == null) {
			ctx = Cocos2dxActivity.getContext();
		}
		return ctx;
	}
	
	/**
	 * Builds a VIEW intent for the URL and returns true when at least one activity resolves it
	 * with the default category. It returns false when no context is available.
	 */
	public static boolean isAppInstalled(String registeredURL)
	{
		boolean isInstalled = false;
		if (getContext() != null) {
			PackageManager pm = getContext().getPackageManager();
			Intent launchAp = new Intent(Intent.ACTION_VIEW);
			launchAp.setData(Uri.parse(registeredURL));
			List<ResolveInfo> rInfoLst = pm.queryIntentActivities(launchAp, PackageManager.MATCH_DEFAULT_ONLY);
			if (rInfoLst.size() > 0) {
				isInstalled = true;
			}
		}
		return isInstalled; 
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
	 * exception is the false case.
	 */
	public static boolean isAppInstalledByPackeage(String packageName)
	{
		PackageManager pm = getContext().getPackageManager();
		boolean installed =false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		    installed =true;
		  } catch(PackageManager.NameNotFoundException e) {
		    installed =false;
		  }
		return installed;
	}
	
	/**
	 * Despite the name, this shares text with the messaging app whose package is checked, when
	 * that app is installed. Otherwise it shows an alert, posted to the UI thread because dialogs
	 * must be built there.
	 */
	public static void openURLByBrowser(String url)
	{
		if (isAppInstalledByPackeage("jp.naver.line.android")) {
			// strip the fixed-length share URL prefix, keeping only the message text
			String msg = url.substring(33);
			
			sendMsgByLine(msg);
		}else {
			((Activity)getContext()).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					AlertDialog.Builder bld=new AlertDialog.Builder(PGCommon.getContext());
					bld.setMessage("Line App not installed !!!");
					bld.setNeutralButton("OK", null);
					bld.create().show();
				}
			});
		}
	}
	
	
	
    /**
     * Sends msg as plain text to an explicit activity of that app, so no chooser is shown.
     */
    public static void sendMsgByLine(String msg)
    {
    	Intent share = new Intent(Intent.ACTION_SEND);
    	share.setClassName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity");
	    share.setType("text/plain");
	    share.putExtra(Intent.EXTRA_TEXT, msg);
	    
	    getContext().startActivity(share);
    }
    
    /**
     * Schedules a daily repeating wake-up alarm at hour:00:00, keyed by UID, that delivers the
     * extras below to NotifyAlarmRec.
     */
    public static void localPushMsg(String title, String msg, int hour, int UID, String mainClass, boolean cancelAll)
    {
    	Calendar calendar = Calendar.getInstance();
    	long curTimeInMillis = calendar.getTimeInMillis();
    	calendar.set(Calendar.HOUR_OF_DAY, hour);
    	calendar.set(Calendar.MINUTE, 0);
    	calendar.set(Calendar.SECOND, 0);
    	long notifyTimeInMillis = calendar.getTimeInMillis();
    	// The first trigger is today if that time is still ahead, otherwise tomorrow. At 21:30
    	// with hour 20, today's 20:00 has passed, so one day is added. With hour 22 the alarm
    	// fires at 22:00 today.
    	if (curTimeInMillis >= notifyTimeInMillis) {
			notifyTimeInMillis += AlarmManager.INTERVAL_DAY;
		}
    	AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
    	
    	Intent toAlarmIntent = new Intent(getContext(), NotifyAlarmRec.class);
        toAlarmIntent.putExtra("title", title);
        toAlarmIntent.putExtra("msg", msg);
        toAlarmIntent.putExtra("MainClass", mainClass);
        toAlarmIntent.putExtra("hour", hour);
        toAlarmIntent.putExtra("LocalNotify", true);

        // The request code UID identifies the alarm. Scheduling again with the same UID updates
        // the extras under FLAG_UPDATE_CURRENT, and setRepeating replaces the earlier alarm rather
        // than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), UID, toAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, notifyTimeInMillis, AlarmManager.INTERVAL_DAY, pendingIntent);
    	System.err.println("Set Alarm Time = "+hour+":00:00"+", title = "+title+", msg = "+msg);
    }
    
    /**
     * Cancels the alarm registered under UID by rebuilding an equivalent PendingIntent. Matching
     * uses the request code and the intent's component, not its extras, so the empty title and msg
     * still match.
     */
    public static void stopAllLocalPushMsg(int UID, String mainClass)
    {
    	AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
    	Intent toAlarmIntent = new Intent(getContext(), NotifyAlarmRec.class);
        toAlarmIntent.putExtra("title", "");
        toAlarmIntent.putExtra("msg", "");
        toAlarmIntent.putExtra("MainClass", mainClass);
        toAlarmIntent.putExtra("hour", 0);
        toAlarmIntent.putExtra("LocalNotify", true);
        
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), UID, toAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
    	alarmManager.cancel(pendingIntent);
    }
}
