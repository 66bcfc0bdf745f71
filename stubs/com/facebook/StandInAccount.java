/*
 * The Facebook stand-in's own account (not part of the SDK): the user that a session signs in and
 * that user's friends. A run or a test sets it; with none set, graph requests answer an error.
 */
package com.facebook;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class StandInAccount {
	static GraphUser user = null;
	static List<GraphUser> friends = new ArrayList<GraphUser>();

	/** friendIdsAndNames holds each friend's id followed by their name. */
	public static void set(String userId, String userName, String... friendIdsAndNames) {
		user = graphUser(userId, userName);
		friends = new ArrayList<GraphUser>();
		for (int i = 0; i + 1 < friendIdsAndNames.length; i += 2)
			friends.add(graphUser(friendIdsAndNames[i], friendIdsAndNames[i + 1]));
	}

	public static void clear() {
		user = null;
		friends = new ArrayList<GraphUser>();
	}

	private static GraphUser graphUser(String id, String name) {
		GraphUser graphUser = GraphObject.Factory.create(GraphUser.class);
		graphUser.setProperty("id", id);
		graphUser.setProperty("name", name);
		return graphUser;
	}
}
