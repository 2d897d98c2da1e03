/*
 * Receives either a request's response object or its VolleyError.
 */
package com.lanvizo.videosdk.Listener;

import com.android.volley.VolleyError;

public interface VolleyResponseListener {

    public void onResponse(Object response);

    public void onError(VolleyError error);
}
