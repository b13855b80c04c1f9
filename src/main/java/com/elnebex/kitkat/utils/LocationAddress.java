/*
 * Looks up one address for a coordinate on a new thread and posts the text to the caller's
 * handler, which receives it on that handler's own thread.
 */
package com.elnebex.kitkat.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.Locale;

/**
 * Resolves a coordinate to an address with Geocoder off the UI thread and hands it to the handler
 * as a Message with what=1 and the "address" string.
 */
public class LocationAddress {

	public void getAddressFromLocation(final double latitude,
			final double longitude, final Context context, final Handler handler) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				Geocoder geocoder = new Geocoder(context, Locale.getDefault());
				String result = null;
				try {
					List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
					if (addressList != null && addressList.size() > 0) {
						Address address = addressList.get(0);
						StringBuilder sb = new StringBuilder();
						// The bound is inclusive because getMaxAddressLineIndex is the last index,
						// not a count; an address with no lines gives -1 and the loop is skipped.
						for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
							sb.append(address.getAddressLine(i)).append("\n");
						}
						sb.append(address.getLocality()).append("\n");
						sb.append(address.getCountryName());
						result = sb.toString();
					}
				} catch (Exception e) {
					System.out.println("Unable to connect to Geocoder " + e.getMessage());
				} finally {
					// Sending from finally means the handler gets a what=1 message even when the
					// lookup throws or finds nothing; in those cases the address entry is null.
					Message message = Message.obtain();
					message.setTarget(handler);
					message.what = 1;
					Bundle bundle = new Bundle();
					bundle.putString("address", result);
					message.setData(bundle);
					message.sendToTarget();
				}
			}
		};
		thread.start();
	}
}
