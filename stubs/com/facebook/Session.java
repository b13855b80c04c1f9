/*
 * Stand-in for the Facebook SDK 3 Session (a sign-in service, not rebuilt here).
 * Opening a session signs in the user that this stand-in's own setting names: the system
 * properties facebook.user.id and facebook.user.name. No network, no token check.
 */
package com.facebook;

import android.app.Activity;

public class Session {

	public interface StatusCallback {
		public void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private String accessToken = "";

	public static Session getActiveSession() {
		return activeSession;
	}

	/** Opens the stand-in's user at once and reports it to the callback. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		// The activity and allowLoginUI are ignored, unlike the SDK, which may show a login
		// dialog.
		Session session = new Session();
		session.state = SessionState.OPENED;
		session.accessToken = "token-" + userId();
		activeSession = session;
		if (callback != null) {
			callback.call(session, session.state, null);
		}
		return session;
	}

	static String userId() {
		return System.getProperty("facebook.user.id", "1000001");
	}

	static String userName() {
		return System.getProperty("facebook.user.name", "Test User");
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
		accessToken = "";
		if (activeSession == this) {
			activeSession = null;
		}
	}
}
