/*
 * Static helpers that ask Android system services whether a network connection is up and whether
 * the GPS provider is on, and that turn an address string into coordinates through the platform
 * geocoder. Each call takes the caller's Context and keeps no state between calls.
 */
package com.weltania.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

public final class AppUtils {

	/**
	 * The private constructor keeps this holder of static methods from being instantiated.
	 */
	private AppUtils() {
	}

	/**
	 * True when the active network is connected.
	 */
	public static boolean isConnectionAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, so the null check comes
		// first and a missing network reads as offline.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isGPSEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * The geocoder's first match for the address, or null when there is none or the lookup
	 * fails.
	 */
	public static LatLng getLatLngFromAddress(Context context, String strAddress) {
		LatLng result = null;
		try {
			// At most one result is requested, and only the first match is used.
			List<Address> addresses = new Geocoder(context).getFromLocationName(strAddress, 1);
			if (addresses != null && addresses.size() > 0) {
				result = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
