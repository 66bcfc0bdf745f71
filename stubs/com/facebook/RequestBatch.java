/*
 * Stand-in for Facebook's SDK 3 (not here): requests answered in order by the stand-in's graph, then
 * their callbacks, on the main looper. A later request may name an earlier one's result, as in
 * {result=name:$.field}.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestBatch {
	private final List<Request> requests = new ArrayList<Request>();

	public boolean add(Request request) {
		return requests.add(request);
	}

	public void executeAsync() {
		final List<Request> batch = new ArrayList<Request>(requests);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Map<String, GraphObject> results = new HashMap<String, GraphObject>();
				List<Response> responses = new ArrayList<Response>();
				for (Request request : batch)
					responses.add(request.answer(results));
				for (int i = 0; i < batch.size(); i++)
					batch.get(i).complete(responses.get(i));
			}
		});
	}
}
