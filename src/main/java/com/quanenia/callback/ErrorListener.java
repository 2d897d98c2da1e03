/*
 * Callback pair taking a Volley failure or an untyped success response.
 */
package com.quanenia.callback;

import com.android.volley.VolleyError;

public interface ErrorListener {

    void onError(VolleyError error);

    void onSuccess(Object response);
}
