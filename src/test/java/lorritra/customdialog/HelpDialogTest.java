/*
 * Shows two help hints through CommonUtils.showCustomDialog and checks the hint text, the positive
 * button's label and what the listener hears. With 0 as the eighth argument the negative button is
 * pressed and heard as skipped; with 1 the negative button is not visible and the positive one is
 * heard as next.
 */
package lorritra.customdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import lorritra.lorritra.CommonUtils;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpDialogTest {

    @Test
    public void aHelpHintShowsItsTextAndReportsWhichButtonWasPressed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Collects the callbacks in order, so the last check proves both the values and their
        // sequence.
        final List<String> heard = new ArrayList<>();
        DialogListener listener = new DialogListener() {
            @Override
            public void onHelpNext(boolean skipped) {
                heard.add(skipped ? "skip" : "next");
            }
        };

        // callers pass the title, then the button's label, then the hint
        CommonUtils.showCustomDialog(activity, new View(activity), "Sync", "Next", "Tap here to sync your course.",
                false, true, 0, listener, false);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // android.R.id.message holds the hint, the fifth argument, not the title.
        assertEquals("Tap here to sync your course.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Next", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the click handling posted to the main looper before the next dialog is shown, so
        // its callback comes first.
        shadowOf(Looper.getMainLooper()).idle();

        CommonUtils.showCustomDialog(activity, new View(activity), "Revision", "Got it", "Your revision list.",
                false, true, 1, listener, false);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // With 1 in place of 0 the negative button is hidden, leaving only the positive one to
        // answer the hint.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() != View.VISIBLE);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("skip", "next"), heard);
    }
}
