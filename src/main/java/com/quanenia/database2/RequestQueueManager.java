package com.quanenia.database2;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds one Volley RequestQueue shared by every request class that goes through getInstance.
 */
public class RequestQueueManager {

    private static RequestQueueManager instance;
    private RequestQueue requestQueue;

    /**
     * Instantiates a new Request queue manager.
     *
     * @param context the context
     */
    private RequestQueueManager(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Gets the instance.
     *
     * @param context the context
     * @return the instance
     */
    public static RequestQueueManager getInstance(Context context) {
        // Only the first call builds the queue from its context; contexts passed on later calls
        // are ignored.
        if (instance == null) {
            instance = new RequestQueueManager(context);
        }
        return instance;
    }

    /**
     * Gets request queue.
     *
     * @return the request queue
     */
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Add to request queue.
     *
     * @param <T>     the type parameter
     * @param request the request
     * @param tag     the tag
     */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // The tag is set before adding, so cancelAll with the same tag can reach this request.
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    /**
     * Cancel all.
     *
     * @param tag the tag
     */
    public void cancelAll(String tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

}
