/*
 * Stand-in for Facebook's SDK 3 web dialogs (not here). show() answers as a user who confirms: the
 * feed dialog posts its params to the user's feed and answers the post_id; the requests dialog
 * sends the request to all the user's friends and answers the request's id and the friends' ids
 * (to[0], to[1], ...). An error of the graph answers a FacebookException.
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.List;

/**
 * Unlike the SDK's WebDialog, which is an Android Dialog holding a web view, this class opens no
 * window: show() makes the graph calls itself and the listener hears from their callbacks.
 */
public class WebDialog {
	private final Session session;
	private final String action;
	private final Bundle parameters;
	private final OnCompleteListener listener;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	WebDialog(Session session, String action, Bundle parameters, OnCompleteListener listener) {
		this.session = session;
		this.action = action;
		this.parameters = parameters;
		this.listener = listener;
	}

	public void show() {
		if (action.equals("feed")) {
			post("me/feed", new Bundle());
			return;
		}
		Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {
			public void onCompleted(List<GraphUser> users, Response response) {
				if (response.getError() != null) {
					listener.onComplete(null, new FacebookException(response.getError().getErrorMessage()));
					return;
				}
				Bundle values = new Bundle();
				StringBuilder to = new StringBuilder();
				for (int i = 0; i < users.size(); i++) {
					values.putString("to[" + i + "]", users.get(i).getId());
					to.append(i == 0 ? "" : ",").append(users.get(i).getId());
				}
				parameters.putString("to", to.toString());
				post("me/apprequests", values);
			}
		}).executeAsync();
	}

	private void post(String graphPath, final Bundle values) {
		new Request(session, graphPath, parameters, HttpMethod.POST, new Request.Callback() {
			public void onCompleted(Response response) {
				if (response.getError() != null) {
					listener.onComplete(null, new FacebookException(response.getError().getErrorMessage()));
					return;
				}
				String id = (String) response.getGraphObject().getProperty("id");
				values.putString(action.equals("feed") ? "post_id" : "request", id);
				listener.onComplete(values, null);
			}
		}).executeAsync();
	}

	@SuppressWarnings("unchecked")
	static class BuilderBase<T extends BuilderBase<?>> {
		private final Session session;
		private final String action;
		final Bundle parameters;
		private OnCompleteListener listener;

		BuilderBase(Session session, String action, Bundle parameters) {
			this.session = session;
			this.action = action;
			this.parameters = parameters == null ? new Bundle() : parameters;
		}

		public T setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return (T) this;
		}

		public WebDialog build() {
			return new WebDialog(session, action, parameters, listener);
		}
	}

	public static class FeedDialogBuilder extends BuilderBase<FeedDialogBuilder> {
		/**
		 * The context is ignored in this stub, whereas the SDK's builders use it to create the
		 * dialog.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			super(session, "feed", parameters);
		}
	}

	public static class RequestsDialogBuilder extends BuilderBase<RequestsDialogBuilder> {
		/**
		 * The context is ignored here too, unlike the SDK, which builds the dialog from it.
		 */
		public RequestsDialogBuilder(Context context, Session session) {
			super(session, "apprequests", null);
		}

		public RequestsDialogBuilder setTitle(String title) {
			parameters.putString("title", title);
			return this;
		}

		public RequestsDialogBuilder setMessage(String message) {
			parameters.putString("message", message);
			return this;
		}
	}
}
