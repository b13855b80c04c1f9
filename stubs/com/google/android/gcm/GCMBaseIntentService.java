/*
 * Stand-in for Google's GCM client library (com.google.android.gcm, a push service that is not
 * rebuilt here). Hands a registration or a push message that reaches the service to the app's
 * subclass, as the library does.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	@Override
	public final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		// Error and unregistration intents are dropped, unlike the library, which passes them to
		// onError and onUnregistered.
		if (GCMRegistrar.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
			String regId = intent.getStringExtra("registration_id");
			GCMRegistrar.setRegistrationId(context, regId);
			onRegistered(context, regId);
		} else if (GCMRegistrar.INTENT_FROM_GCM_MESSAGE.equals(action)) {
			onMessage(context, intent);
		}
	}
}
