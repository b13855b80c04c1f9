/*
 * Stand-in for the Facebook SDK 3 SessionState (a sign-in service, not rebuilt here).
 * Only the members the app calls.
 */
package com.facebook;

public enum SessionState {
	CREATED, OPENED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}
}
