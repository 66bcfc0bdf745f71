/*
 * Checks the advertising and tracking wrappers through their log output: TapjoyAndroid connect
 * success and failure, PelvariaAndroid session measurement, InmobiAndroid initialisation and the
 * install-referrer broadcast.
 */
package com.pelvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.Inmobi.InmobiAndroid;
import com.miviza.rainbowpop.RunningApp;
import com.tapjoy.TapjoyAndroid;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AdsTest extends RunningApp {

	@Test
	public void tapjoyConnectsWithAnIdAndAKeyOnly() {
		new TapjoyAndroid().connect("app-1", "secret");
		// An empty key alone is enough to make connect log failure.
		new TapjoyAndroid().connect("app-1", "");
		assertEquals(Arrays.asList("Tapjoy connect call successed.", "Tapjoy connect call failed."), logs("TapjoyAndroid"));
	}

	@Test
	public void pelvariaMeasuresASessionForTheAdvertiser() {
		new PelvariaAndroid().connect("adv-7", "conversion-key");
		// The second line logged under MobileAppTracker must name the advertiser id.
		assertTrue(logs("MobileAppTracker").get(1).startsWith("measureSession advertiser adv-7 "));
	}

	@Test
	public void inmobiStartsWithTheGivenProperty() {
		// Clears the log first, because RunningApp's start-up already initialised InMobi under the
		// same tag.
		ShadowLog.clear();
		InmobiAndroid.init("property-42");
		assertEquals(Arrays.asList("initialize com.miviza.rainbowpop property property-42 log DEBUG"), logs("InMobi"));
	}

	@Test
	public void installReferrerGoesToPartytrack() {
		Intent referral = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad");
		// The referrer extra of the INSTALL_REFERRER broadcast must be logged under partytrack.
		activity.sendBroadcast(referral);
		assertEquals(Arrays.asList("referrer utm_source=ad"), logs("partytrack"));
	}
}
