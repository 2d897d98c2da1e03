/*
 * Reports whether a book's database file exists on disk, and finds the screen orientation. When
 * the configuration leaves orientation undefined, it falls back to comparing the display's width
 * and height.
 */
package bookreader.display;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;

import java.io.File;

import lorritra.lorritra.PrefUtils;

public class ScreenUtils {

	public static boolean hasBookDatabase(String bookId, boolean saveToInternal, Context context) {

		boolean hasBookDatabase = false;
		try {
			// The internal branch looks in ".Books" under the app's external files dir, the other
			// in "Books" under the stored card location. An exception or a missing file gives
			// false. An empty stored location yields a root path such as "/Books/42/42.db".
			if (saveToInternal)
				hasBookDatabase = new File(context.getExternalFilesDir(null) + File.separator + ".Books" + File.separator + bookId
					+ File.separator + bookId + ".db").exists();
			else hasBookDatabase = new File(PrefUtils.getString("pref_key_sdcard_location", "", context) + File.separator + "Books"
				+ File.separator + bookId + File.separator + bookId + ".db").exists();
		} catch (Exception e) {}

		return hasBookDatabase;
	}

	public static int getOrientation(Context context) {

		int result = context.getResources().getConfiguration().orientation;

		if (result == Configuration.ORIENTATION_UNDEFINED) {
			result = context.getResources().getConfiguration().orientation;

			/* Orientation still unknown, so derive it from the display width and height. */
			if (result == Configuration.ORIENTATION_UNDEFINED) {
				// Only here is the display needed, so only here must the context be an Activity.
				final Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
				// A square display, with width equal to height, counts as landscape.
				if (display.getWidth() < display.getHeight()) {
					result = Configuration.ORIENTATION_PORTRAIT;
				} else {
					result = Configuration.ORIENTATION_LANDSCAPE;
				}
			}
		}

		return result;
	}
}
