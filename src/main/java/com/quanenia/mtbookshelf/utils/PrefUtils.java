/*
 * Static helpers over the app's default SharedPreferences; saveLong writes one long value and
 * commits it.
 */
package com.quanenia.mtbookshelf.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtils {

    private static SharedPreferences getDefaultPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
    public static void saveLong(Context context, final String key, final long value) {
        // commit() writes synchronously on the calling thread before returning.
        getEditor(context).putLong(key, value).commit();
    }
    private static SharedPreferences.Editor getEditor(Context context) {
        return getDefaultPrefs(context).edit();
    }
}
