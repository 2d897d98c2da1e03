/*
 * Checks that PrefUtils' differently named setters and getters for each value type read and write
 * the same stored values, in the Robolectric application context.
 */
package lorritra.lorritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachKindOfValueIsKeptUnderAnyOfItsNames() {
        PrefUtils.savePreference("pref_key_user_name", "ravi", context);
        PrefUtils.putBoolean("pref_key_user_logout", true, context);
        PrefUtils.saveValue("pref_no_of_days_attendance_allowed", 3, context);

        // A string written through savePreference reads back through both getString and getPref.
        assertEquals("ravi", PrefUtils.getString("pref_key_user_name", "", context));
        assertEquals("ravi", PrefUtils.getPref("pref_key_user_name", "", context));
        assertTrue(PrefUtils.getBooleanPref("pref_key_user_logout", false, context));
        assertEquals(3, PrefUtils.getIntPref("pref_no_of_days_attendance_allowed", 0, context));
    }

    @Test
    public void aMissingKeyGivesTheDefaultAndAWriteReplacesTheValue() {
        // A key that was never written gives the caller's default.
        assertEquals("fallback", PrefUtils.getString("pref_never_set", "fallback", context));
        assertFalse(PrefUtils.getBoolean("pref_never_set_flag", false, context));

        // The setInt and putInt setters share one key, so the later write replaces the earlier
        // one.
        PrefUtils.setInt("pref_key_user_test_count", 2, context);
        PrefUtils.putInt("pref_key_user_test_count", 1, context);
        assertEquals(1, PrefUtils.getInt("pref_key_user_test_count", 0, context));
    }
}
