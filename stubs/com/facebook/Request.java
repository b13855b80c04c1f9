/*
 * Stand-in for the Facebook SDK 3 Request (a sign-in service, not rebuilt here).
 * Answers on the main thread, like the SDK: "me" with the signed-in user, "me/taggable_friends"
 * with no friends, and a photo upload with a new id (kept in uploads). No network.
 */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {

	public interface Callback {
		public void onCompleted(Response response);
	}

	/** Parameters of every photo posted through this stand-in, oldest first. */
	public static final List<Bundle> uploads = new ArrayList<Bundle>();

	private final Session session;
	private final String graphPath;
	private Bundle parameters;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.callback = callback;
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		Bundle parameters = new Bundle();
		parameters.putParcelable("picture", image);
		return new Request(session, "me/photos", parameters, HttpMethod.POST, callback);
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/**
	 * Answers from fixed data with no network call, where the SDK sends the request to the Graph
	 * API.
	 */
	public void executeAsync() {
		final Response response = new Response(answer());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}

	private GraphObject answer() {
		if (session == null || !session.isOpened()) {
			return null;
		}
		JSONObject json = new JSONObject();
		try {
			String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
			if (path.equals("me")) {
				json.put("id", Session.userId());
				json.put("name", Session.userName());
			} else if (path.equals("me/taggable_friends")) {
				json.put("data", new JSONArray());
			} else if (path.equals("me/photos")) {
				synchronized (uploads) {
					uploads.add(parameters);
					json.put("id", Session.userId() + "_" + uploads.size());
				}
			} else {
				return null;
			}
		} catch (JSONException e) {
			return null;
		}
		return new GraphObject(json);
	}
}
