package com.miviza.rainbowpop;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start, with Robolectric as the Android host: the app is installed signed with a
 * stand-in certificate, then RainbowPop is created, started and resumed, then paused and destroyed;
 * every log line it writes goes to the console.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() {
		ShadowLog.stream = System.out;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.miviza.rainbowpop").signatures =
				new Signature[] { new Signature("stand-in certificate".getBytes()) };
		ActivityController<RainbowPop> controller = Robolectric.buildActivity(RainbowPop.class);
		controller.create().start().resume().pause().destroy();
	}
}
