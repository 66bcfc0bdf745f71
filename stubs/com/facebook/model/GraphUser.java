/* Stand-in for Facebook's SDK 3 (not here): a user of the graph. */
package com.facebook.model;

public interface GraphUser extends GraphObject {
	String getId();

	String getName();

	String getUsername();

	String getBirthday();
}
