/*
 * Checks RainbowPop as an activity: what a fresh start registers and shows, how volume keys act,
 * where activity results go, and which helpers see lifecycle events. RunningApp's setup already
 * starts one activity; the first and last tests build another, so that signing data or a
 * controller can be prepared.
 */
package com.miviza.rainbowpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.security.MessageDigest;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import platform.util.PlatformUtil;

public class RainbowPopTest extends RunningApp {

	@Test
	public void startRegistersHelpersAndShowsTheGLView() throws Exception {
		byte[] certificate = "signing certificate".getBytes();
		// Puts a signature on the app's own package before the new activity starts, since start-up
		// hashes it.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.miviza.rainbowpop").signatures =
				new Signature[] { new Signature(certificate) };
		RainbowPop started = Robolectric.buildActivity(RainbowPop.class).setup().get();

		assertSame(started, PlatformUtil.getMainActivity());
		ViewGroup content = started.findViewById(android.R.id.content);
		// The Cocos2dxGLSurfaceView singleton must be the first child of the content view.
		assertSame(Cocos2dxGLSurfaceView.getInstance(), content.getChildAt(0));
		// Start-up initialises InMobi with the property string YOUR_INMOBI_PROPERTY_ID, which
		// shows in its first log line.
		assertTrue(logs("InMobi").get(0).contains("property YOUR_INMOBI_PROPERTY_ID"));
		// Expected value: the SHA-1 of the raw certificate bytes in Base64 with default flags,
		// which end the string with a newline.
		byte[] digest = MessageDigest.getInstance("SHA").digest(certificate);
		assertEquals(Base64.encodeToString(digest, Base64.DEFAULT), logs("facebook hash key").get(0));
	}

	@Test
	public void volumeKeysStepTheMusicVolume() {
		AudioManager audio = (AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE);
		// Each volume key moves STREAM_MUSIC by one step: 5 goes up to 6, then two downs bring it
		// to 4.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void activityResultGoesToBillingDuringAPurchaseElseToFacebook() {
		// The same CANCELED result arrives twice: the first makes no C++ call and the second
		// reports doCPluseLoginError(Login Err), so the routing depends on state left by the
		// first.
		PlatformUtil.setType(1);
		activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList(), cpp());

		activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("doCPluseLoginError(Login Err)"), cpp());
	}

	@Test
	public void lifecycleReachesTheFacebookHelper() {
		ActivityController<RainbowPop> controller = Robolectric.buildActivity(RainbowPop.class).setup();
		Bundle saved = new Bundle();
		// Pause, save, stop and destroy in that order; the UiLifecycleHelper tag must show resume,
		// pause and destroy, and NetworkUtil must log the save.
		controller.pause().saveInstanceState(saved).stop().destroy();
		assertTrue(logs("UiLifecycleHelper").containsAll(Arrays.asList("onResume", "onPause", "onDestroy")));
		assertTrue(logs("NetworkUtil").contains("onSaveInstanceState"));
	}
}
