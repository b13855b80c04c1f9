package com.elnebex.kitkat;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.elnebex.kitkat.utils.AppConstant;
import com.elnebex.kitkat.webservices.JSONParser;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Sends the GCM registration id of this device to the server (act=addbreakertoken) and takes it
 * back at logout.
 */
public final class ServerUtilities {

	/**
	 * Registers the id for the breaker; runs off the UI thread. Only a "success" reply marks the
	 * device as registered on the server.
	 */
	static void register(final Context context, String name, String breakerId,
			final String regId) {
		// Stored before the request, so the id is kept even when the server call fails.
		AppConstant.GCM_REG_ID = regId;
		try {
			JSONObject json = new JSONObject();
			json.put("breaker_id", breakerId);
			json.put("name", name);
			json.put("reg_id", regId);
			json.put("os", "A");
			JSONObject reply = new JSONObject(post(json));
			// A reply that is not JSON or has no "response" throws into the catch, and the device
			// stays unregistered on the server.
			if (reply.getString("response").equals("success")) {
				GCMRegistrar.setRegisteredOnServer(context, true);
			}
		} catch (Exception e) {
			Log.d(CommonUtilities.TAG, "register failed " + e.getMessage());
		}
	}

	/**
	 * Drops the id on the server. Called from the UI thread, so the request runs on its own thread.
	 */
	static void unregister(final Context context, final String regId) {
		// Cleared before the request runs, so the local flag is false even if the request fails.
		GCMRegistrar.setRegisteredOnServer(context, false);
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject();
					json.put("reg_id", regId);
					json.put("unregister", "1");
					post(json);
				} catch (Exception e) {
					Log.d(CommonUtilities.TAG, "unregister failed " + e.getMessage());
				}
			}
		}.start();
	}

	private static String post(JSONObject json) throws Exception {
		HttpPost httpPost = new HttpPost(CommonUtilities.SERVER_URL);
		httpPost.setHeader("Content-type", "application/json");
		httpPost.setHeader("Accept", "application/json");
		// UTF-8 so that non-ASCII names, such as Arabic ones, reach the server intact.
		httpPost.setEntity(new StringEntity(json.toString(), "UTF-8"));
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse httpResponse = httpclient.execute(httpPost);
		return JSONParser.convertStreamToString(httpResponse.getEntity().getContent());
	}
}
