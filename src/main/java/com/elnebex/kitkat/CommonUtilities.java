/*
 * Holds the shared constants for GCM registration and in-app messages, and broadcasts a text under
 * DISPLAY_MESSAGE_ACTION with the EXTRA_MESSAGE extra so that any receiver registered for that
 * action can display it.
 */
package com.elnebex.kitkat;

import android.content.Context;
import android.content.Intent;

import com.elnebex.kitkat.utils.AppConstant;

public final class CommonUtilities {

    static final String SERVER_URL=AppConstant.ADTOKEN;

    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    static final String TAG = "KitKat GCM";

    public static final String DISPLAY_MESSAGE_ACTION =
            "DISPLAY_MESSAGE";

    public static final String EXTRA_MESSAGE = "message";

    static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
    /**
     * Static and mutable, so all callers in the process see the same value; it starts as "".
     */
    public static String breakerId="";
}
