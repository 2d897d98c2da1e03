/*
 * Loads typefaces from the app's assets by file name and keeps each successful load in a static
 * map for reuse across the process.
 */
package lorritra;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class TypefaceCache {
	private static final String TAG = "Typefaces";

	private static final Hashtable<String, Typeface> cache = new Hashtable<>();

	public static Typeface loadTypeface(final Context context,
			final String name) {
		// Holding the lock makes the check and the put a single step. A failed load isn't cached,
		// so the next call tries again.
		synchronized (cache) {
			if (!cache.containsKey(name)) {
				try {

					Typeface t = Typeface.createFromAsset(context.getAssets(),
							name);
					cache.put(name, t);
				} catch (Exception e) {
					Log.e(TAG, "Could not get typeface '" + name + "' because "
							+ e.getMessage());
					return null;
				}
			}
			return cache.get(name);
		}

	}
}
