/* Stand-in for Facebook's SDK 3 (not here): what a graph request answers. */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
	private final GraphObject graphObject;
	private final FacebookRequestError error;

	Response(GraphObject graphObject, FacebookRequestError error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	public <T extends GraphObject> T getGraphObjectAs(Class<T> graphObjectClass) {
		if (graphObject == null)
			return null;
		// Copies the properties into a new object, so changes to either do not reach the other;
		// the SDK's cast gives a view sharing them.
		T typed = GraphObject.Factory.create(graphObjectClass);
		typed.asMap().putAll(graphObject.asMap());
		return typed;
	}
}
