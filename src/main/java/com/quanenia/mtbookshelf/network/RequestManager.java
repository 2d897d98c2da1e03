/*
 * Keeps one process-wide Volley request queue and an image loader built on that queue. Both are
 * created on the first getInstance call and reused afterwards. The loader keeps fetched bitmaps in
 * a small in-memory cache keyed by URL.
 */
package com.quanenia.mtbookshelf.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class RequestManager {

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private static RequestManager mInstance;
    /**
     * Static, so the single instance shares it; the constructor stores only the application
     * context here.
     */
    private static Context mCtx;

    private RequestManager(Context context) {
        mCtx = context.getApplicationContext();
        // mRequestQueue is still null at this point, so this call creates the queue before the
        // image loader needs it.
        mRequestQueue = getRequestQueue();
        mImageLoader = new ImageLoader(mRequestQueue,
                new ImageLoader.ImageCache() {
                    // LruCache counts each entry as one by default, so this holds at most 20
                    // bitmaps and evicts the least recently used one.
                    private final LruCache<String, Bitmap> cache = new LruCache<>(20);
                    @Override
                    public Bitmap getBitmap(String url) {
                        return cache.get(url);
                    }
                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        cache.put(url, bitmap);
                    }
                });
    }

    /**
     * The first caller's context builds the instance and later contexts are ignored; synchronized
     * so that concurrent first calls create only one instance.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RequestManager(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mCtx.getApplicationContext());
        }
        return mRequestQueue;
    }
}
