/*
 * Stand-in for Facebook's SDK 3 (not here): an Open Graph object; one made for posting carries its
 * type and an empty data object.
 */
package com.facebook.model;

import java.util.List;

public interface OpenGraphObject extends GraphObject {
	void setId(String id);

	void setType(String type);

	void setTitle(String title);

	void setUrl(String url);

	void setDescription(String description);

	void setData(GraphObject data);

	void setImageUrls(List<String> urls);

	final class Factory {
		public static <T extends OpenGraphObject> T createForPost(Class<T> graphClass, String type) {
			T object = GraphObject.Factory.create(graphClass);
			object.setType(type);
			object.setData(GraphObject.Factory.create());
			return object;
		}
	}
}
