package com.soldevia.security.init.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.soldevia.security.init.exceptions.SecurityException;

/**
 * This class will check validity of connected networks
 */
public class NetworkChecker {

	/**
	 * @param tag
	 * @param context
	 * @throws SecurityException when no network is connected
	 */
	public static void checkConnected(String tag, Context context) throws SecurityException {
		if (getActiveType(context).equals(NetworkType.TYPE_NOT_CONNECTED)) {
			Log.e(tag, "Network connection not available");
			throw new SecurityException(
					"Network connection is not available. Please check and try again.",
					401);
		}
	}

	/**
	 * This method will return NetworkType of current connected network.
	 * 
	 * @param context
	 * @return
	 */
	private static NetworkType getActiveType(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		if (activeInfo != null && activeInfo.isConnected()) {
			if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI)
				return NetworkType.TYPE_WIFI;
			else if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE)
				return NetworkType.TYPE_MOBILE;
		}

		return NetworkType.TYPE_NOT_CONNECTED;
	}
}
