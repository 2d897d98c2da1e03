/*
 * Callback that receives raw response bytes together with a map of header names to values.
 */
package com.quanenia.callback;

import java.util.Map;

public interface ResponseListener {
    void onResponse(byte[] data, Map<String, String> headers);

}
