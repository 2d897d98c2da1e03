/*
 * Callback that receives a request id, an untyped element and its index.
 */
package com.quanenia.callback;

public interface IndexedCallback {

    void onIndexedResult(int requestId, Object elem, int index);

}
