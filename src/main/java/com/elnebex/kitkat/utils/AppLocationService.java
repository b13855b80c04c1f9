package com.elnebex.kitkat.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Gives the last known fix of a location provider, asking the provider for updates first so the
 * fix stays fresh. Returns null when the provider is off or has no fix yet.
 */
public class AppLocationService implements LocationListener {

	private static final long MIN_DISTANCE_FOR_UPDATE = 10;
	/**
	 * Two minutes in milliseconds (120000); together with 10 metres it is the least change that
	 * sends an update.
	 */
	private static final long MIN_TIME_FOR_UPDATE = 1000 * 60 * 2;

	protected LocationManager locationManager;
	Location location;

	public AppLocationService(Context context) {
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public Location getLocation(String provider) {
		if (locationManager.isProviderEnabled(provider)) {
			locationManager.requestLocationUpdates(provider,
					MIN_TIME_FOR_UPDATE, MIN_DISTANCE_FOR_UPDATE, this);
			// The request does not wait for a fix, so this may still be an old fix or null.
			location = locationManager.getLastKnownLocation(provider);
			return location;
		}
		return null;
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
