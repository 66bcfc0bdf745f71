/*
 * Stand-in for Facebook's SDK 3 session (the SDK and its sign-in service can't be had here). Opening
 * signs the stand-in's account (StandInAccount) in without a screen, with the requested
 * permissions; there is no login screen, so no activity result belongs to it.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Session {
	private static Session activeSession = null;
	private SessionState state = SessionState.CREATED;
	private List<String> permissions = new ArrayList<String>();
	private StatusCallback callback = null;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/** No token is saved here, so there is never a session to restore. */
	public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback,
			Bundle bundle) {
		return null;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		// allowLoginUI is ignored and the session opens at once. The SDK would show its login
		// screen, or, with no login screen allowed and no cached token, return null.
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public void openForRead(OpenRequest openRequest) {
		permissions = new ArrayList<String>(openRequest.permissions);
		callback = openRequest.callback;
		changeState(SessionState.OPENED);
	}

	public void closeAndClearTokenInformation() {
		changeState(SessionState.CLOSED);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		// Grants every requested permission at once and calls back with the unchanged state, where
		// the SDK asks the user first.
		for (String permission : request.permissions) {
			if (!permissions.contains(permission))
				permissions.add(permission);
		}
		if (request.callback != null)
			request.callback.call(this, state, null);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public SessionState getState() {
		return state;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	private void changeState(SessionState newState) {
		state = newState;
		if (callback != null)
			callback.call(this, newState, null);
	}

	public static class OpenRequest {
		List<String> permissions = new ArrayList<String>();
		StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback statusCallback) {
			callback = statusCallback;
			return this;
		}

		public OpenRequest setPermissions(List<String> requested) {
			permissions = requested;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		List<String> permissions;
		StatusCallback callback;

		public NewPermissionsRequest(Activity activity, String... requested) {
			permissions = Arrays.asList(requested);
		}

		/**
		 * The audience is dropped here, whereas the SDK keeps it for the request.
		 */
		public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience audience) {
			return this;
		}

		public NewPermissionsRequest setCallback(StatusCallback statusCallback) {
			callback = statusCallback;
			return this;
		}
	}
}
