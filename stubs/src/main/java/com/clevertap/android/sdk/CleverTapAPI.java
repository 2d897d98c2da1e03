/*
 * Stand-in for CleverTap's Android SDK (3.x API), an analytics and push service that is not served
 * at the version the code calls. It records nothing and sends nothing: the calls only let the app's
 * code run.
 */
package com.clevertap.android.sdk;

import android.content.Context;
import android.os.Bundle;

import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;

import java.util.Map;

public class CleverTapAPI {

    private static CleverTapAPI instance;

    public final EventHandler event = new EventHandler();
    public final ProfileHandler profile = new ProfileHandler();
    public final DataHandler data = new DataHandler();

    public static synchronized CleverTapAPI getInstance(Context context)
            throws CleverTapMetaDataNotFoundException, CleverTapPermissionsNotSatisfied {
        if (instance == null) {
            instance = new CleverTapAPI();
        }
        return instance;
    }

    public static void setDebugLevel(int level) {
    }

    public void enableDeviceNetworkInfoReporting(boolean enabled) {
    }

    public static NotificationInfo getNotificationInfo(Bundle extras) {
        return new NotificationInfo(extras != null && extras.containsKey("wzrk_pn"));
    }

    public static void createNotification(Context context, Bundle extras) {
    }

    public static class EventHandler {
        public void push(String eventName, Map<String, Object> actions) {
        }
    }

    public static class ProfileHandler {
        public void push(Map<String, Object> profile) {
        }
    }

    public static class DataHandler {
        public void pushFcmRegistrationId(String token, boolean register) {
        }
    }
}
