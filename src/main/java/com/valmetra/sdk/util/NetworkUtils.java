/*
 * Reads the active network from ConnectivityManager to report whether a connection exists and
 * which ConnectivityManager type it has.
 */
package com.valmetra.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the task wall.
 */
public class NetworkUtils {

	public static boolean isConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/** @return ConnectivityManager.TYPE_* of the active network, -1 without one */
	public static int getNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info == null ? -1 : info.getType();
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network this is null, which isConnected maps to false and getNetworkType
		// maps to -1.
		return cm.getActiveNetworkInfo();
	}
}
