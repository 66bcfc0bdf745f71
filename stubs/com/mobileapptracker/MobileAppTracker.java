/*
 * Stand-in for the MobileAppTracker SDK (an attribution service that isn't here): it keeps what it
 * is given and logs each measured session under the tag "MobileAppTracker".
 */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class MobileAppTracker {
	private static final String TAG = "MobileAppTracker";
	private static MobileAppTracker instance = null;
	private final String advertiserID;
	private String referralSource = null;
	private String googleAdvertisingId = null;

	private MobileAppTracker(String advertiserID) {
		this.advertiserID = advertiserID;
	}

	public static void init(Context context, String advertiserID, String conversionKey) {
		instance = new MobileAppTracker(advertiserID);
		Log.i(TAG, "init advertiser " + advertiserID);
	}

	public static MobileAppTracker getInstance() {
		return instance;
	}

	public void setGoogleAdvertisingId(String id, boolean limitAdTracking) {
		googleAdvertisingId = id;
	}

	public void setReferralSources(Activity activity) {
		referralSource = activity.getCallingPackage();
	}

	public void measureSession() {
		Log.i(TAG, "measureSession advertiser " + advertiserID + " referral " + referralSource
				+ " advertising ID " + googleAdvertisingId);
	}
}
