package lorritra.customdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quanenia.resources.R;

/**
 * The help dialog of the app's guided tours: a title, a hint and a button to go on, shown next to
 * the view the hint is about. With the Cancel+OK panel a second button skips the rest of the tour.
 */
public class DialogHelper {

    private static String skipLabel = "Skip";

    /** Takes the default labels from the app's resources. */
    public static void init(Context context) {
        skipLabel = context.getString(R.string.help_skip);
    }

    public static class DialogBuilder {

        private final Activity activity;
        private String customButtonLabel;
        private String okButtonLabel;
        private DialogListener listener;
        private boolean cancelPanel;
        private View anchor;
        private String title;
        private CharSequence message;
        private boolean returnResults;
        private boolean cancelable = true;
        private boolean cancelOnTouchOutside = true;

        public DialogBuilder(Activity activity) {
            this.activity = activity;
        }

        /** One help dialog shows at a time and its listener needs no id, so the id is not kept. */
        public void setDialogId(int dialogId) {
        }

        /** The label of the skip button; empty keeps the default. */
        public void setCustomButtonLabel(String label) {
            customButtonLabel = label;
        }

        public void setDialogListener(DialogListener listener) {
            this.listener = listener;
        }

        public void useCancelOkPanel() {
            cancelPanel = true;
        }

        public void useOkPanel() {
            cancelPanel = false;
        }

        /** The view the hint is about: the dialog opens just below it. */
        public void setView(View view) {
            anchor = view;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setMessage(CharSequence message) {
            this.message = message;
        }

        /** Whether the buttons report to the listener; the dialog has no message to hand back. */
        public void setReturnResults(boolean results, boolean message) {
            returnResults = results;
        }

        public void setOkButtonLabel(String label) {
            okButtonLabel = label;
        }

        public void setCancelable(boolean cancelable, boolean onTouchOutside) {
            this.cancelable = cancelable;
            cancelOnTouchOutside = onTouchOutside;
        }

        public AlertDialog show() {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(cancelable)
                    .setPositiveButton(okButtonLabel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (returnResults && listener != null) {
                                listener.onHelpNext(false);
                            }
                        }
                    });
            if (cancelPanel) {
                builder.setNegativeButton(TextUtils.isEmpty(customButtonLabel) ? skipLabel : customButtonLabel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (returnResults && listener != null) {
                                    listener.onHelpNext(true);
                                }
                            }
                        });
            }
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (listener != null) {
                        listener.onHelpDismissed();
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
            Window window = dialog.getWindow();
            if (anchor != null && window != null) {
                int[] location = new int[2];
                anchor.getLocationOnScreen(location);
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.TOP;
                params.y = location[1] + anchor.getHeight();
                window.setAttributes(params);
            }
            dialog.show();
            return dialog;
        }
    }
}
