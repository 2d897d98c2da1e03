package lorritra.listener;

/**
 * Answers the buttons of the app's alert dialogs (CommonUtils.showConfirmDialog, showYesNoDialog and
 * showOkDialog, and the app's own dialog views). Each dialog calls only the methods of its buttons,
 * so an implementer overrides those it needs. The object handed back is the one the dialog was
 * opened with.
 */
public interface ConfirmCallback {

    default void onPositiveClick(Object data) {
    }

    default void onNegativeClick(Object data) {
    }

    default void onNeutralClick(Object data) {
    }

    default void onOkClick(Object data) {
    }

    default void onViewClicked(Object data) {
    }
}
