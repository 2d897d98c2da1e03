package com.soldevia.security.receivers;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

/**
 * This Class listens for the Network changes and, when Wi-Fi or mobile data is connected, sends the internet
 * available broadcast within this package.
 */
public class NetworkStateChangeReceiver extends WakefulBroadcastReceiver {

	/**
	 * TAG string
	 */
	private static final String TAG = NetworkStateChangeReceiver.class.getName();

	/**
	 * @param context
	 *            Context
	 * @param action
	 *            String
	 * @return void
	 * @method sendBroadcast
	 * @desc this method sends broadcast to declared package
	 */
	private void sendBroadcast(Context context, String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		// Restricting to this package keeps the broadcast inside the app.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * @param context
	 *            Context
	 * @return void this method broadcast as internet is available
	 */
	private void sendInternetAvailableBroadcast(Context context) {
		Log.i(TAG, "Internet is available so broacasting intent");
		sendBroadcast(context, "com.soldevia.scms.actions.INTERNET_AVAILABLE");
	}

	/**
	 * on receive of broadcast this will be called
	 * @param context Context
	 * @param intent Intent
	 * @return void
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "NetworkStateChangeReceiver onReceive() called");

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo returns null when the device lacks that network type, so each result is
		// null-checked below.
		NetworkInfo activeNetworkWiFiInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		NetworkInfo activeNetworkMobileInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// To check for WIFI Now
		boolean isAvailable = false;

		// A network counts only when it is both available and connected.
		if (activeNetworkWiFiInfo != null
				&& activeNetworkWiFiInfo.isAvailable()
				&& activeNetworkWiFiInfo.isConnected()) {
			isAvailable = true;
		}

		// If WI-FI is not connected then check for mobile data
		// If Mobile data is also not connected then return from here.
		if (!isAvailable) {
			// Mobile data is checked only when Wi-Fi is not up, so at most one broadcast is sent
			// per received event.
			if (activeNetworkMobileInfo != null
					&& activeNetworkMobileInfo.isAvailable()
					&& activeNetworkMobileInfo.isConnected()) {
				isAvailable = true;
			}
		}

		// When neither network is connected, nothing is broadcast, and no "unavailable" signal
		// exists.
		if (isAvailable) {
			sendInternetAvailableBroadcast(context);
		}

	}
}
