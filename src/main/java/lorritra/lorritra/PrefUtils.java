/*
 * Reads and writes String, boolean and int settings, the only three types handled; each method
 * opens the preferences through prefs and does one get, or one put followed by apply. All aliases
 * share one file and key space, so a value stored by any setter is seen by any getter of the
 * matching type, and the static type of the value or default decides which overload runs.
 */
package lorritra.lorritra;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the default shared preferences. Every method takes the key, then the
 * value (or, for a read, the value to return when the key is not set), then a context. The code calls
 * the same reads and writes under several names; each name leads to the one read or write of its type.
 */
public class PrefUtils {

    /**
     * The framework hands back one shared instance per preferences file, so every call here sees
     * the same in-memory values.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns defValue when the key is absent; a key stored with another type makes getString
     * throw ClassCastException instead of returning the default.
     */
    public static String getString(String key, String defValue, Context context) {
        return prefs(context).getString(key, defValue);
    }

    /**
     * A missing key gives defValue, e.g. getBoolean("x", true, ctx) returns true until a boolean
     * is stored under "x".
     */
    public static boolean getBoolean(String key, boolean defValue, Context context) {
        return prefs(context).getBoolean(key, defValue);
    }

    /**
     * An int read of a key written by a String setter throws rather than parsing: after
     * putString("n", "5"), getInt("n", 0, ctx) does not return 5.
     */
    public static int getInt(String key, int defValue, Context context) {
        return prefs(context).getInt(key, defValue);
    }

    public static boolean getBooleanPref(String key, boolean defValue, Context context) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static int getIntPref(String key, int defValue, Context context) {
        return prefs(context).getInt(key, defValue);
    }

    public static boolean getPrefBoolean(String key, boolean defValue, Context context) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static String getPrefString(String key, String defValue, Context context) {
        return prefs(context).getString(key, defValue);
    }

    public static String getStringPref(String key, String defValue, Context context) {
        return prefs(context).getString(key, defValue);
    }

    public static String getPref(String key, String defValue, Context context) {
        return prefs(context).getString(key, defValue);
    }

    /**
     * The default picks the type: getPref(k, 0, ctx) reads an int and getPref(k, "0", ctx) a
     * String, so the literal's form must match how the key was written.
     */
    public static int getPref(String key, int defValue, Context context) {
        return prefs(context).getInt(key, defValue);
    }

    /**
     * A null default can bind only to the String overload, since int and boolean parameters cannot
     * take null.
     */
    public static String getPreference(String key, String defValue, Context context) {
        return prefs(context).getString(key, defValue);
    }

    public static int getPreference(String key, int defValue, Context context) {
        return prefs(context).getInt(key, defValue);
    }

    public static boolean getPreference(String key, boolean defValue, Context context) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static String getValue(String key, String defValue, Context context) {
        return prefs(context).getString(key, defValue);
    }

    public static boolean getValue(String key, boolean defValue, Context context) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static int getValue(String key, int defValue, Context context) {
        return prefs(context).getInt(key, defValue);
    }

    /**
     * The getFromPrefs and getValue families each cover all three types, so callers can move
     * between them without changing what is stored.
     */
    public static String getFromPrefs(String key, String defValue, Context context) {
        return prefs(context).getString(key, defValue);
    }

    public static int getFromPrefs(String key, int defValue, Context context) {
        return prefs(context).getInt(key, defValue);
    }

    public static boolean getFromPrefs(String key, boolean defValue, Context context) {
        return prefs(context).getBoolean(key, defValue);
    }

    /**
     * apply updates the in-memory map at once, so an immediate read sees the new value, while the
     * disk write happens later in the background.
     */
    public static void put(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Each setter opens its own editor for one key; writing several settings means several
     * separate apply calls, none grouped into one transaction.
     */
    public static void put(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void put(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putBoolean(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * A null value removes the key, after which every getter returns its default for it.
     */
    public static void putString(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putValue(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putValue(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * save takes only String and boolean; an int must go through put, putInt, saveToPrefs,
     * saveValue, setInt or another int overload.
     */
    public static void save(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void save(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * saveBoolean and setBoolean write the same boolean entry, so either one overwrites what the
     * other stored under the key.
     */
    public static void saveBoolean(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void savePreference(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void savePreference(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void savePreference(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void saveString(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void saveToPrefs(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void saveToPrefs(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void saveToPrefs(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void saveValue(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void saveValue(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Writing an int over a key that held a String replaces it, after which any String getter
     * throws on that key.
     */
    public static void saveValue(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void setBoolean(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setBooleanPref(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setInt(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void setIntPref(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * setPref has no int overload, so setPref(k, 5, ctx) does not compile rather than converting
     * the number.
     */
    public static void setPref(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setPref(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setPrefBoolean(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setPrefInt(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void setPreference(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setPreference(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void setPreference(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * setString, setStringPref, setValue, setPreference and setPref all write strings the same
     * way; none trims or checks the value.
     */
    public static void setString(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setStringPref(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setValue(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setValue(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * Like every setter here it returns nothing, so a failed background disk write is not reported
     * to the caller.
     */
    public static void setValue(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
