package lorritra.listener;

/** The dialog callback under the name the one-button alerts use; it is the same callback. */
public interface AlertListener extends ConfirmCallback {
}
