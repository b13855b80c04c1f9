/*
 * Reports whether the device has a usable network connection, judged from ConnectivityManager's
 * active network.
 */
package com.elnebex.kitkat.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connection = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = null;
		if (connection != null) {
			nInfo = connection.getActiveNetworkInfo();
		}
		// True needs an active network that is connected. A mobile or Wi-Fi network must also be
		// in the CONNECTED state, while a connected network of any other type returns true
		// directly.
		if (nInfo != null && nInfo.isConnectedOrConnecting() && nInfo != null
				&& nInfo.isConnected()) {
			if (nInfo != null) {
      if (nInfo.getType() == ConnectivityManager.TYPE_MOBILE
          || nInfo.getType() == ConnectivityManager.TYPE_WIFI) {

        if(nInfo.getState() == NetworkInfo.State.CONNECTED) {
          if(nInfo.getState() != NetworkInfo.State.CONNECTING) {
            return true;
          }
          else {
            return false;
          }
        }
        else {
          return false;
        }
			}
			}
			return true;
		} else {
			return false;
		}

	}

}
