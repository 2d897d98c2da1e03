/*
 * Single-method callback that receives one key and its value, both as Strings.
 */
package com.quanenia.callback;

public interface KeyValueListener {
    void onKeyValue(String key, String value);
}
