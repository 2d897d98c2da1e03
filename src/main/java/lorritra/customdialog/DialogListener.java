package lorritra.customdialog;

/**
 * Answers the help dialog that DialogHelper shows (CommonUtils.showCustomDialog): the student goes
 * on to the next hint, or skips the rest of the tour, or closes the help.
 */
public interface DialogListener {

    /** A button of the dialog: skipped is true for the skip button, false for the main one. */
    default void onHelpNext(boolean skipped) {
    }

    /** The dialog was closed without a button (back key or a touch outside). */
    default void onHelpDismissed() {
    }
}
