/*
 * Holds one process-wide Volley RequestQueue and an ImageLoader built on it, both created on the
 * first getInstance call. Requests are added with a tag so that cancelRunningServiceReq can later
 * cancel every queued request sharing that tag. The ImageLoader keeps bitmaps in a small in-memory
 * cache keyed by URL.
 */
package com.lanvizo.videosdk.Manager;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public final class VolleyReqManager {
    private static VolleyReqManager instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private VolleyReqManager(Context con) {
        requestQueue = Volley.newRequestQueue(con);

        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {

            // LruCache with the default size measure counts entries, so at most 20 bitmaps are
            // kept, and the least recently used one is evicted when a 21st is added.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Only the first call builds the instance, so the Context passed on later calls is ignored.
     */
    public static VolleyReqManager getInstance(Context con) {
        if (instance == null)
            instance = new VolleyReqManager(con);

        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    public void cancelRunningServiceReq(String tag) {
        if (requestQueue != null)
            requestQueue.cancelAll(tag);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
