package com.miviza.rainbowpop;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts RainbowPop as Android would, before each test, and reads the log. */
@RunWith(RobolectricTestRunner.class)
public abstract class RunningApp {
	protected RainbowPop activity;

	@Before
	public void startApp() {
		activity = Robolectric.buildActivity(RainbowPop.class).setup().get();
	}

	/** Runs what is queued on the main looper, then gives the messages logged under tag. */
	protected static List<String> logs(String tag) {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	/** The calls that reached the C++ side. */
	protected static List<String> cpp() {
		return logs("cocos2dcpp");
	}

	/** Waits, running the main looper, until message is logged under tag by a worker thread. */
	protected static List<String> await(String tag, String message) throws InterruptedException {
		for (int i = 0; i < 500 && !logs(tag).contains(message); i++)
			Thread.sleep(10);
		return logs(tag);
	}
}
