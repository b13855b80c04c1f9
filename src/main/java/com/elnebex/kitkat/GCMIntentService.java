package com.elnebex.kitkat;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.elnebex.kitkat.utils.SQLiteMessage;

/**
 * Receives the GCM registration id and the pushed messages. A message adds one to its sender's
 * unread count, is broadcast to an open chat and is shown as a notification.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		// The sender id given here is the one GCM registers this app under.
		super(CommonUtilities.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// The name is empty when no login is stored yet; the id is still sent.
		String name = context.getSharedPreferences("loginData", MODE_PRIVATE)
				.getString("uname", "");
		ServerUtilities.register(context, name, CommonUtilities.breakerId, registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		String breakerId = intent.getStringExtra("breaker_id");
		String breakerName = intent.getStringExtra("breaker_name");

		SQLiteMessage sqlitemessage = new SQLiteMessage(context);
		sqlitemessage.openDB();
		String[] ids = sqlitemessage.getAllBreakerId();
		int[] counts = sqlitemessage.getAllBadgeCnt();
		int idx = -1;
		// The unread total after this message: every stored count plus one.
		int sum = 1;
		for (int i = 0; i < ids.length; i++) {
			sum += counts[i];
			// Ids match after trimming and ignoring case, and only the first matching row is
			// bumped. The loop keeps going so the sum covers every row.
			if (idx < 0 && ids[i].trim().equalsIgnoreCase(breakerId.trim())) {
				idx = i;
			}
		}
		if (idx >= 0) {
			sqlitemessage.updateMessageRec(breakerName, breakerId, counts[idx] + 1);
		} else {
			sqlitemessage.insertMessageRec(breakerName, breakerId, 1);
		}
		// Closed before the broadcast and the notification, so no later step holds the database.
		sqlitemessage.closeDB();

		CommonUtilities.displayMessage(context, message);
		// Example: stored counts of 2 and 3 give a badge of 6.
		setBadge(context, sum);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, MainActivity.class), 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(breakerName)
				.setContentText(message)
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// With the fixed id 1, each new message replaces the previous notification instead of
		// stacking.
		notificationManager.notify(1, builder.build());
	}

	/**
	 * Shows count on the launcher icon through the launchers' badge broadcast.
	 */
	public static void setBadge(Context context, int count) {
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		// Names the launcher activity, which launchers match to find the icon.
		intent.putExtra("badge_count_class_name", LoginActivity.class.getName());
		context.sendBroadcast(intent);
	}
}
