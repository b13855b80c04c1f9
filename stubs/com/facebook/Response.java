/*
 * Stand-in for the Facebook SDK 3 Response (a sign-in service, not rebuilt here).
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

	private final GraphObject graphObject;

	Response(GraphObject graphObject) {
		this.graphObject = graphObject;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	@Override
	public String toString() {
		return "{Response: " + (graphObject == null ? null : graphObject.getInnerJSONObject()) + "}";
	}
}
