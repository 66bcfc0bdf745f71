/*
 * Stand-in for Facebook's SDK 3 (not here): a graph request, answered from an in-memory graph. It
 * reads the signed-in user and their friends from StandInAccount, gives what a run posts a new id
 * (a staged image also answers its uri) and logs each post under the tag "FacebookGraph".
 * A request on a session that isn't open, or with no account set, answers an error.
 */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.model.OpenGraphObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Request {
	private static final Pattern RESULT_REFERENCE = Pattern.compile("\\{result=([^:]+):\\$\\.([^}]+)\\}");
	private static int lastId = 0;

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;
	private GraphObject graphObject = null;
	private Bitmap image = null;
	private String batchEntryName = null;
	private boolean batchEntryOmitResultOnSuccess = true;

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			public void onCompleted(Response response) {
				callback.onCompleted(response.getGraphObjectAs(GraphUser.class), response);
			}
		});
	}

	public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
		return new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
			public void onCompleted(Response response) {
				List<GraphUser> users = null;
				if (response.getGraphObject() != null) {
					users = new ArrayList<GraphUser>();
					for (Object friend : (List<?>) response.getGraphObject().getProperty("data"))
						users.add((GraphUser) friend);
				}
				callback.onCompleted(users, response);
			}
		});
	}

	public static Request newUploadStagingResourceWithImageRequest(Session session, Bitmap image, Callback callback) {
		Request request = new Request(session, "me/staging_resources", null, HttpMethod.POST, callback);
		request.image = image;
		return request;
	}

	public static Request newPostOpenGraphObjectRequest(Session session, OpenGraphObject openGraphObject,
			Callback callback) {
		Request request = new Request(session, "me/objects/" + openGraphObject.getProperty("type"), null,
				HttpMethod.POST, callback);
		request.setGraphObject(openGraphObject);
		return request;
	}

	public void setGraphObject(GraphObject graphObject) {
		this.graphObject = graphObject;
	}

	public void setBatchEntryName(String batchEntryName) {
		this.batchEntryName = batchEntryName;
	}

	public void setBatchEntryOmitResultOnSuccess(boolean omit) {
		batchEntryOmitResultOnSuccess = omit;
	}

	public void executeAsync() {
		// The SDK sends the request to the Graph API over HTTP and returns a RequestAsyncTask;
		// this stub only queues it on the main looper and returns nothing.
		executeBatchAsync(this);
	}

	public static void executeBatchAsync(Request... requests) {
		RequestBatch batch = new RequestBatch();
		for (Request request : requests)
			batch.add(request);
		batch.executeAsync();
	}

	void complete(Response response) {
		if (callback != null)
			callback.onCompleted(response);
	}

	/** Answers this request from the graph; results holds the named results of the batch so far. */
	Response answer(Map<String, GraphObject> results) {
		if (session == null || !session.isOpened())
			return new Response(null, new FacebookRequestError("The session is not open."));
		if (StandInAccount.user == null)
			return new Response(null, new FacebookRequestError("No account is signed in."));
		GraphObject result;
		if (httpMethod == HttpMethod.GET && graphPath.equals("me")) {
			result = StandInAccount.user;
		} else if (httpMethod == HttpMethod.GET && graphPath.equals("me/friends")) {
			result = GraphObject.Factory.create();
			result.setProperty("data", new ArrayList<GraphUser>(StandInAccount.friends));
		} else if (httpMethod == HttpMethod.POST) {
			result = post(results);
		} else {
			return new Response(null, new FacebookRequestError("Unknown path " + graphPath));
		}
		if (batchEntryName != null)
			results.put(batchEntryName, result);
		boolean omit = batchEntryName != null && batchEntryOmitResultOnSuccess;
		return new Response(omit ? null : result, null);
	}

	private GraphObject post(Map<String, GraphObject> results) {
		// Every post succeeds with a made-up id: the user's id, an underscore and a counter shared
		// by all requests of the run, e.g. 100_1 then 100_2. Nothing reaches Facebook.
		String id = StandInAccount.user.getId() + "_" + (++lastId);
		GraphObject posted = GraphObject.Factory.create();
		if (graphObject != null)
			posted.asMap().putAll(graphObject.asMap());
		if (parameters != null) {
			for (String key : parameters.keySet())
				posted.setProperty(key, parameters.get(key));
		}
		for (Map.Entry<String, Object> entry : posted.asMap().entrySet())
			entry.setValue(resolve(entry.getValue(), results));
		GraphObject result = GraphObject.Factory.create();
		result.setProperty("id", id);
		if (image != null) {
			// The image is not uploaded, only recorded by its size, such as 8x8.
			posted.setProperty("image", image.getWidth() + "x" + image.getHeight());
			result.setProperty("uri", "fbstaging://graph.facebook.com/staging_resources/" + id);
		}
		Log.i("FacebookGraph", "POST " + graphPath + " " + id + " " + posted);
		return result;
	}

	/** Puts the earlier results that a value names in place of their references. */
	private static Object resolve(Object value, Map<String, GraphObject> results) {
		if (value instanceof List) {
			List<Object> resolved = new ArrayList<Object>();
			for (Object element : (List<?>) value)
				resolved.add(resolve(element, results));
			return resolved;
		}
		if (!(value instanceof String))
			return value;
		// The Graph API resolves these references on its server. Here, a name or field with no
		// earlier result becomes the text null.
		Matcher m = RESULT_REFERENCE.matcher((String) value);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			GraphObject named = results.get(m.group(1));
			Object field = named == null ? null : named.getProperty(m.group(2));
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(field)));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
