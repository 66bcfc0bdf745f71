/*
 * Stand-in for Facebook's SDK 3 (not here): the activity's lifecycle calls, each logged under the
 * tag "UiLifecycleHelper"; an activity result goes to the active session.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class UiLifecycleHelper {
	private static final String TAG = "UiLifecycleHelper";
	private final Activity activity;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
	}

	public void onResume() {
		Log.d(TAG, "onResume");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
		Session session = Session.getActiveSession();
		if (session != null)
			session.onActivityResult(activity, requestCode, resultCode, data);
	}

	public void onPause() {
		Log.d(TAG, "onPause");
	}

	public void onDestroy() {
		Log.d(TAG, "onDestroy");
	}
}
