package com.lanvizo.videosdk.Application;

import android.content.Context;

/**
 * Entry point of the video SDK. An instance is bound to a content folder, a product, a user and a
 * key; the SDK keeps its registration state in its own preferences file.
 */
public class VideoSDK {

    private static final String PREFS_NAME = "videosdk";

    private static VideoSDK instance;

    private final Context context;
    private final String basePath;
    private final String productCode;
    private final String userCode;
    private final String key;

    private VideoSDK(Context context, String basePath, String productCode, String userCode, String key) {
        this.context = context.getApplicationContext();
        this.basePath = basePath;
        this.productCode = productCode;
        this.userCode = userCode;
        this.key = key;
    }

    public static synchronized VideoSDK getInstance(Context context, String basePath, String productCode, String userCode, String key) {
        instance = new VideoSDK(context, basePath, productCode, userCode, key);
        return instance;
    }

    /**
     * Forgets every registration the SDK stored on this device (the launcher calls it before a new
     * device registration).
     */
    public void ClearData() {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
