/*
 * Starts the MobileAppTracker SDK with an advertiser ID and conversion key, records the launch's
 * referral sources and measures a session. The Google advertising ID is fetched on a separate
 * thread and handed to the tracker whenever it arrives. Session measurement does not wait for it.
 */
package com.pelvaria;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.mobileapptracker.MobileAppTracker;

import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PelvariaAndroid
{
	public MobileAppTracker mobileAppTracker = null;
	
	public void connect ( String _advertiserID, String _conversionKey ) {
		final Context context = Cocos2dxActivity.getContext();
		MobileAppTracker.init( context, _advertiserID, _conversionKey );
		mobileAppTracker = MobileAppTracker.getInstance();
		// getAdvertisingIdInfo blocks and may not be called on the main thread. Any failure is
		// swallowed, which leaves the tracker without an advertising ID.
		new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// This will always return the EXISTING GAID, or query the
					// Google Play Service as needed to get it
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo( context );
					// After getting it, set it here
					mobileAppTracker.setGoogleAdvertisingId( adInfo.getId(), adInfo.isLimitAdTrackingEnabled() );
				} catch ( IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | NullPointerException e ) { }
			}
		} ).start();
		// The cast requires the Cocos2d-x context to be the activity itself.
		mobileAppTracker.setReferralSources(((Activity)context));
		mobileAppTracker.measureSession();
	}
}
