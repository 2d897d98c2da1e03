package com.soldevia.security.network.validate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.soldevia.security.exceptions.NetworkNotAvailableException;

/**
 * Checks for a connected network before the SDK talks to its server.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * Throws NetworkNotAvailableException (error code 401) when no network is connected. The
     * exception is not declared, as with the other unchecked rethrows of this SDK.
     */
    public static void checkNtwkAvailable(String tag, Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = manager == null ? null : manager.getActiveNetworkInfo();
        if (active == null || !active.isConnected()) {
            Log.e(tag, "Network connection not available");
            throw NetworkUtil.<RuntimeException>sneakyThrow(new NetworkNotAvailableException(
                    "Network connection is not available. Please check and try again.", 401));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
