/*
 * Shows one question from SessionHolder's question list as a generated HTML page in a WebView and
 * takes the learner's answers back from that page. loadQuestion stores the position and the next
 * button, then runs HtmlLoadTask. The task builds either an editable page or a review page, writes
 * it to a file named after the question code, and loads that file. Scripts in the editable page
 * call the JsBridge object registered as "Android". Its methods write the answer into the
 * QuestionAttempt at mPosition. For fill-in, order and match questions they first open a native
 * dialog or popup, whose OK handler saves the answer and calls loadQuestion again so the page
 * shows it. mPosition and nextButton are set only by loadQuestion and are shared by the task, the
 * bridge and the popups.
 */
package com.quanenia.roboassessment.test.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quanenia.roboassessment.R;
import com.quanenia.roboassessment.test.adapter.ReorderGridAdapter;
import com.quanenia.session.SessionHolder;
import com.quanenia.model.QuestionAttempt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import lorritra.dynamicGrid.DynamicGridView;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A WebView that is set up once in its constructor. Each loadQuestion call then replaces the page,
 * and cancelLoading can stop a page build that has not finished.
 */
public class QuestionWebView extends WebView {

    /**
     * Context from the constructor. It is used for the bridge, resources, preferences, the
     * user-agent checks and the external files path that HtmlLoadTask loads from.
     */
    Context context;
    /**
     * Next-question control handed in by each loadQuestion call. Bridge callbacks enable or dim
     * it, HtmlLoadTask dims it for unanswered questions, and the order and match popups are shown
     * centred on it, so it must be set before the page can call back.
     */
    TextView nextButton;
    /**
     * The one page-build task kept by this view. loadQuestion and cancelLoading cancel it while
     * its status is not FINISHED, and loadQuestion replaces it with a new one.
     */
    private HtmlLoadTask mTestDisplayTask;
    /**
     * Index into SessionHolder's question list for the page on screen. HtmlLoadTask and every
     * bridge method look the question up by this index when they run, not when they are created,
     * so it must hold the current question for as long as that page is shown.
     */
    private int mPosition;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * this view. Bridge methods use it to get off the script thread before they touch nextButton
     * or call loadQuestion.
     */
    final Handler handler = new Handler();

    public QuestionWebView(Context context) {
        super(context);
        // Only the Context constructor exists. All setup happens in initialize, which runs right
        // after the WebView superclass is built.
        initialize(context);
    }

    /**
     * Stores the context first because setProperties needs it: it hands the context to the new
     * JsBridge, and QuestionWebViewClient's constructor shows its progress dialog with it.
     */
    private void initialize(Context context) {

        this.context = context;
        this.setProperties(this);
    }

    @SuppressLint("JavascriptInterface")
    private void setProperties(WebView webView) {

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The name "Android" must match the object the page scripts call, such as
        // Android.getUserOption, Android.getCheckBoxSelectedOption, Android.showFIBPopup,
        // Android.showOrderOption and Android.showMatchColumn. Renaming it on one side only stops
        // every answer from reaching the session.
        webView.addJavascriptInterface(new JsBridge(context), "Android");

        webSettings.setLoadWithOverviewMode(true);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);


        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);

        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.getJavaScriptCanOpenWindowsAutomatically();

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);

        webSettings.setDefaultTextEncodingName("utf-8");

        // The client's constructor shows the progress dialog at once, so the spinner appears
        // during setup. The first onPageFinished closes it.
        webView.setWebViewClient(new QuestionWebViewClient());

        webView.setHapticFeedbackEnabled(false);
        // Returning true consumes the long press, so the WebView's own long-press handling, such
        // as text selection, does not run. setLongClickable(false) and the haptic setting above go
        // with it.
        webView.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });


        webView.setLongClickable(false);

        // Built-in zoom lets pinch zoom work. setDisplayZoomControls(false) keeps the on-screen
        // zoom buttons hidden.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

    }

    /**
     * Cancels the page-build task only if it has not finished, interrupting its thread.
     * onPostExecute checks isCancelled, so a cancelled build does not load its page. A finished
     * task is left in the field.
     */
    public void cancelLoading() {
        if (mTestDisplayTask != null && mTestDisplayTask.getStatus() != AsyncTask.Status.FINISHED) {
            mTestDisplayTask.cancel(true);
            mTestDisplayTask = null;
        }

    }

    /**
     * Starts showing the question at position. isEditable chooses the answer page over the review
     * page. Both fields are set before the task starts because the task and the bridge read them
     * later, when they run.
     */
    public void loadQuestion(int position, boolean isEditable, TextView nextButton) {
        mPosition = position;
        this.nextButton = nextButton;

        // A task that is still pending or running is cancelled first. Without this, a slow build
        // for an earlier question could finish later and load its page over this one.
        if (mTestDisplayTask != null && mTestDisplayTask.getStatus() != AsyncTask.Status.FINISHED) {
            mTestDisplayTask.cancel(true);
            mTestDisplayTask = null;
        }

        // Each AsyncTask can run only once, so every load creates a new task rather than reusing
        // the old one.
        mTestDisplayTask = new HtmlLoadTask(isEditable);
        mTestDisplayTask.execute();
    }

    /**
     * Client that shows a progress dialog when it is constructed and dismisses it whenever a page
     * finishes loading. It also keeps every navigation inside this WebView.
     */
    public class QuestionWebViewClient extends WebViewClient {
        public QuestionWebViewClient() {

            // Shown with an empty message. In this view it is closed only by
            // CommonUtils.dismissProgressDialog in onPageFinished.
            CommonUtils.showProgressDialog("", context);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
            CommonUtils.dismissProgressDialog();
        }

        /**
         * Loading the URL in this same view and returning true means a link on the question page
         * replaces the page here, instead of being passed to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

    }

    /**
     * Methods exposed to page scripts under the name "Android". Each answer method updates the
     * QuestionAttempt at mPosition: it sets the answer string, clears the skip flag, marks the
     * question submitted and records the answer order history. Bridge calls arrive on the
     * WebView's script thread, not the thread that owns the views, so changes to nextButton and
     * page reloads are posted through handler.
     */
    public class JsBridge {
        /**
         * Context passed in by setProperties. It is used to build the dialog, inflate the popups,
         * style text, show toasts and check the user agent.
         */
        Context hostContext;
        /**
         * Headers for columns P to U of the match-column popup. hideOptionsForCount hides those
         * past the number of column-B items. They are bound again each time showMatchColumn runs.
         */
        TextView matchHeaderP;
        TextView matchHeaderQ;
        TextView matchHeaderR;
        TextView matchHeaderS;
        TextView matchHeaderT;
        TextView matchHeaderU;

        /**
         * Checkboxes of the match-column popup. In the code, the letter after matchBox is the row
         * (read into responseA to responseF) and the last letter is the column, with p to u read
         * and written as the digits 1 to 6. showMatchColumn rebinds all of them from each new
         * popup, and the popup's OK handler reads them.
         */
        CheckBox matchBoxEp;
        CheckBox matchBoxEq;
        CheckBox matchBoxEr;
        CheckBox matchBoxEs;
        CheckBox matchBoxEt;
        CheckBox matchBoxEu;

        CheckBox matchBoxDq;
        CheckBox matchBoxDr;
        CheckBox matchBoxDs;
        CheckBox matchBoxDt;
        CheckBox matchBoxDu;
        CheckBox matchBoxDp;

        CheckBox matchBoxAr;
        CheckBox matchBoxAs;
        CheckBox matchBoxAt;
        CheckBox matchBoxAu;
        CheckBox matchBoxAq;

        CheckBox matchBoxBr;
        CheckBox matchBoxBs;
        CheckBox matchBoxBt;
        CheckBox matchBoxBu;
        CheckBox matchBoxBp;
        CheckBox matchBoxBq;

        CheckBox matchBoxCs;
        CheckBox matchBoxCt;
        CheckBox matchBoxCu;
        CheckBox matchBoxCr;
        CheckBox matchBoxCp;
        CheckBox matchBoxCq;

        CheckBox matchBoxFt;
        CheckBox matchBoxFu;
        CheckBox matchBoxFq;
        CheckBox matchBoxFr;
        CheckBox matchBoxFs;
        CheckBox matchBoxFp;

        CheckBox matchBoxAp;

        JsBridge(Context mContext) {
            hostContext = mContext;
        }

        /**
         * Called by UpdateStudentSelection in the multiple-choice page each time a box changes,
         * with the box's value and its new state. It keeps a list of ticked values and appends a
         * history entry made of the value plus C for a tick or U for an untick. It then stores the
         * ticked list as the answer, with each entry followed by C.
         */
        @JavascriptInterface
        public void getCheckBoxSelectedOption(String response, boolean isChecked) {
            // History suffix: "U" by default, and "C" when the box has just been ticked.
            String value = "U";
            if (isChecked) {
                value = "C";
            }

            // A question with no list yet gets a new list that already holds this value. Later
            // calls add the value on a tick and remove it on an untick. ArrayList.remove drops
            // only the first equal entry, and add does not check whether the value is already
            // present.
            if (SessionHolder.getInstance().getQuestionList().get(mPosition).getMultipleSelectedOption() == null) {
                ArrayList<String> customList = new ArrayList<>();
                customList.add(response);
                SessionHolder.getInstance().getQuestionList().get(mPosition).setMultipleSelectedOption(customList);

            } else {
                if (isChecked) {
                    SessionHolder.getInstance().getQuestionList().get(mPosition).getMultipleSelectedOption().add(response);
                } else {
                    SessionHolder.getInstance().getQuestionList().get(mPosition).getMultipleSelectedOption().remove(response);
                }
            }

            // Any change of a box counts as answering: the skip flag is cleared and submit is set,
            // even when the last box has just been unticked and the list is empty.
            SessionHolder.getInstance().getQuestionList().get(mPosition).setIsSkip(false);
            SessionHolder.getInstance().getQuestionList().get(mPosition).setIsSubmit(true);


            // Example: with history "1C", unticking 1 and then ticking 3 gives "1C,1U" and then
            // "1C,1U,3C". The answer is set to the same string here, but the loop below replaces
            // it with the rebuilt list.
            if (TextUtils.isEmpty(SessionHolder.getInstance().getQuestionList().get(mPosition).getUserAnswerOptionOrder())) {
                SessionHolder.getInstance().getQuestionList().get(mPosition).setUserAnswerOptionOrder(response + value);
                SessionHolder.getInstance().getQuestionList().get(mPosition).setUserSelectedOption(response + value);

            } else {

                String order1 = SessionHolder.getInstance().getQuestionList().get(mPosition).getUserAnswerOptionOrder() + "," + response + value;
                SessionHolder.getInstance().getQuestionList().get(mPosition).setUserAnswerOptionOrder(order1);
                SessionHolder.getInstance().getQuestionList().get(mPosition).setUserSelectedOption(order1);
            }
            // Rebuilds the answer from the ticked list. For example, ["1","3"] becomes "1C,3C",
            // and an empty list gives "". buildMultiChoiceEditBody later ticks the boxes by
            // searching this string for each option digit.
            String selectedOptions = "";
            for (String option : SessionHolder.getInstance().getQuestionList().get(mPosition).getMultipleSelectedOption()) {
                selectedOptions = selectedOptions.isEmpty() ? option + "C" : selectedOptions + "," + option + "C";
            }
            SessionHolder.getInstance().getQuestionList().get(mPosition).setUserSelectedOption(selectedOptions);
            // View changes must run on handler's thread. On phone layouts (isMobileUserAgent
            // true), any answer enables the next button at full opacity. On the last index it
            // disables the button at half opacity, so the next button cannot move past the final
            // question.
            handler.post(new Runnable() {
                public void run() {

                    if (CommonUtils.isMobileUserAgent(hostContext)) {

                        if (mPosition == SessionHolder.getInstance().getQuestionList().size() - 1) {
                            nextButton.setEnabled(false);
                            nextButton.setAlpha(0.5f);
                        } else {
                            nextButton.setEnabled(true);
                            nextButton.setAlpha(1.0f);
                        }
                    }

                }
            });
        }


        /**
         * Called by the page's change handler on radio inputs of class rb, with the value of the
         * radio now checked in #sampleform. That value is "1" to "6" for single choice, or "1" for
         * True and "0" for False. The value becomes the answer outright and is also appended to
         * the history, so choosing 2 and then 4 leaves answer "4" and history "2,4".
         */
        @JavascriptInterface
        public void getUserOption(String response) {
            SessionHolder.getInstance().getQuestionList().get(mPosition).setUserSelectedOption(response);

            SessionHolder.getInstance().getQuestionList().get(mPosition).setIsSkip(false);
            SessionHolder.getInstance().getQuestionList().get(mPosition).setIsSubmit(true);

            // The first answer starts the history. Each later answer is added after a comma.
            if (!TextUtils.isEmpty(SessionHolder.getInstance().getQuestionList().get(mPosition).getUserAnswerOptionOrder())) {
                response = SessionHolder.getInstance().getQuestionList().get(mPosition).getUserAnswerOptionOrder() + "," + response;
                SessionHolder.getInstance().getQuestionList().get(mPosition).setUserAnswerOptionOrder(response);

            } else {
                SessionHolder.getInstance().getQuestionList().get(mPosition).setUserAnswerOptionOrder(response);
            }

            // Same next-button rule as for checkboxes: on phone layouts the button is enabled at
            // full opacity, except at the last index, where it is disabled and dimmed. On other
            // layouts nothing changes here.
            handler.post(new Runnable() {
                public void run() {
                    if (CommonUtils.isMobileUserAgent(hostContext)) {

                        if (mPosition == SessionHolder.getInstance().getQuestionList().size() - 1) {
                            nextButton.setEnabled(false);
                            nextButton.setAlpha(0.5f);
                        } else {
                            nextButton.setEnabled(true);
                            nextButton.setAlpha(1.0f);
                        }
                    }
                }
            });
        }

        /**
         * Opens the fill-in dialog. response is the value of the page button that was tapped:
         * empty for the first answer, or the current answer when Change Answer is tapped, and that
         * value is put in the field. Submit saves a non-blank trimmed answer, appends it to the
         * history and reloads the question so the page shows it. Cancel only closes the dialog and
         * changes nothing.
         */
        @JavascriptInterface
        public void showFIBPopup(String response) {
            final Dialog dialog = new Dialog(hostContext, R.style.CustomDialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_content_token);
            // A touch outside does not close the dialog, so a stray tap cannot throw away typed
            // text.
            dialog.setCanceledOnTouchOutside(false);
            // ADJUST_RESIZE resizes the dialog window when the soft keyboard opens, so the field
            // and its buttons stay in view.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            // A transparent window background means only the layout's own background is drawn
            // behind the field and buttons.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

            dialog.show();
            Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
            Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
            btnOk.setText("Submit");

            TextView title = (TextView) dialog.findViewById(R.id.tvTitle);
            title.setText("Your Answer");
            final EditText edtcontenttoken = (EditText) dialog.findViewById(R.id.edtcontenttoken);
            CommonUtils.disableCopyPaste(edtcontenttoken, hostContext);

            edtcontenttoken.setHint("Enter your Answer");
            // For integer questions, the field takes digits only, at most 6 of them. The
            // DigitsKeyListener accepts only 0 to 9, so a minus sign or decimal point cannot be
            // typed.
            if (SessionHolder.getInstance().getQuestionList().get(mPosition).isFIBInteger()) {
                edtcontenttoken.setRawInputType(InputType.TYPE_CLASS_NUMBER);

                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(6);

                edtcontenttoken.setFilters(FilterArray);
                edtcontenttoken.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            }

            // When the Change Answer button is used, its value is the stored answer, so the field
            // opens with it filled in and the learner edits it rather than retyping.
            if (!TextUtils.isEmpty(response)) {
                edtcontenttoken.setText(response);
            }

            CommonUtils.setTypeface2(hostContext, btnCancel, hostContext.getString(R.string.opensans_bold_3));
            CommonUtils.setTypeface2(hostContext, btnOk, hostContext.getString(R.string.opensans_bold_3));

            dialog.show();
            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            btnOk.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Trimming first means an answer made only of spaces counts as blank. In that
                    // case the dialog stays open after the toast so the learner can try again.
                    String response = edtcontenttoken.getText().toString().trim();
                    if (response.isEmpty()) {
                        CommonUtils.showToast(hostContext, "Answer cannot be blank", Toast.LENGTH_SHORT, Gravity.CENTER);
                    } else {

                        // The typed text becomes the answer as it stands. For integer questions it
                        // is still stored as text, for example "042" keeps its leading zero.
                        SessionHolder.getInstance().getQuestionList().get(mPosition).setUserSelectedOption(response);

                        SessionHolder.getInstance().getQuestionList().get(mPosition).setIsSkip(false);
                        SessionHolder.getInstance().getQuestionList().get(mPosition).setIsSubmit(true);

                        // Every submission is added to the history, so answering "12" and then
                        // changing it to "15" gives history "12,15".
                        if (!TextUtils.isEmpty(SessionHolder.getInstance().getQuestionList().get(mPosition).getUserAnswerOptionOrder())) {

                            response = SessionHolder.getInstance().getQuestionList().get(mPosition).getUserAnswerOptionOrder() + "," + response;
                            SessionHolder.getInstance().getQuestionList().get(mPosition).setUserAnswerOptionOrder(response);
                        } else {
                            SessionHolder.getInstance().getQuestionList().get(mPosition).setUserAnswerOptionOrder(response);
                        }
                        // The reload is posted to handler so the WebView is touched on its own
                        // thread. It rebuilds the editable page, which now shows the answer with a
                        // Change Answer button. The dialog is dismissed right after the post.
                        handler.post(new Runnable() {
                            public void run() {
                                loadQuestion(mPosition, true, nextButton);
                            }
                        });
                        dialog.dismiss();
                    }
                }
            });

        }


        /**
         * Opens a popup with a drag-to-reorder grid of option numbers. response is the value of
         * the page button: the option numbers from Arrange Options, or the saved order from Change
         * Options. Dragging swaps entries in itemList. OK joins itemList back into a comma list,
         * saves it as the answer, appends it to the history and reloads the page.
         */
        @JavascriptInterface
        public void showOrderOption(String response) {
            Context context = hostContext;
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View popupView = inflater.inflate(R.layout.test_reorder_screen, null);
            // The width comes from the custom_login_box_width dimension and the height wraps the
            // content. The popup is shown centred in the window that holds nextButton.
            final PopupWindow popup = new PopupWindow(popupView,
                    (int) getResources().getDimension(R.dimen.custom_login_box_width), ViewGroup.LayoutParams.WRAP_CONTENT);
            // Splits after trimming, then trims each item. For example, "3,1,2 " gives the items
            // 3, 1 and 2, and the space the page adds after the first button's value is dropped.
            String[] strArray = response.trim().split(",");
            final DynamicGridView dynamicGridView = (DynamicGridView) popupView.findViewById(R.id.reorder_grid);
            dynamicGridView.setWobbleInEditMode(false);

            // A background drawable is set so that setOutsideTouchable takes effect, letting a
            // touch outside the popup dismiss it.
            popup.setBackgroundDrawable(new ColorDrawable());
            popup.setOutsideTouchable(true);
            TextView tvHandle = (TextView) popupView.findViewById(R.id.tvhandle);
            // The handle text is a fixed glyph string drawn in the handle colour. The handle is
            // the spot the learner drags to move the popup.
            CommonUtils.setTextViewStyle(hostContext, tvHandle, "\u0133", getResources().getColor(R.color.test_order_handle_color), 0, -1.0f);

            Button btnCancel = (Button) popupView.findViewById(R.id.btnCancel);
            Button btnOk = (Button) popupView.findViewById(R.id.btnOk);
            final ArrayList<String> itemList = new ArrayList<>();
            for (int i = 0; i < strArray.length; i++) {
                itemList.add(strArray[i].trim());
            }

            // The adapter is given the same itemList that the drag listener reorders and that OK
            // reads.
            final ReorderGridAdapter reorderGridAdapter = new ReorderGridAdapter(hostContext, itemList, 1);
            dynamicGridView.setAdapter(reorderGridAdapter);
            // Wobble is turned off above, and the grid goes into its edit mode before it is shown.
            dynamicGridView.startEditMode(0);
            popup.showAtLocation(nextButton, Gravity.CENTER, 0, 0);
            // Dragging the handle moves the popup. ACTION_DOWN saves the touch point inside the
            // handle. Each ACTION_MOVE takes that point away from the raw screen point and shifts
            // left by the popup's measured width. Example: down at (10, 5), move to raw (400,
            // 300), width 300 gives left 390, top 295 and a popup x of 90. The starting left and
            // top values are replaced on the first move.
            tvHandle.setOnTouchListener(new View.OnTouchListener() {
                private int dx, dy, xp, yp;
                int left = -120, top = 100;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {


                        dx = (int) event.getX();
                        dy = (int) event.getY();

                    } else if (action == MotionEvent.ACTION_MOVE) {
                        xp = (int) event.getRawX();
                        yp = (int) event.getRawY();
                        left = xp - dx;
                        top = yp - dy;
                        // A width and height of -1 keep the popup's current size. The final true
                        // forces the update even if nothing else changed.
                        popup.update(left - popupView.getMeasuredWidth(), top, -1, -1, true);
                    }

                    // Returning true keeps the whole gesture on the handle, so the MOVE events
                    // keep coming after DOWN.
                    return true;
                }
            });

            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    popup.dismiss();

                }
            });
            btnOk.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Joins the items with commas and no trailing comma, so ["3","1","2"] gives
                    // "3,1,2". An unchanged grid saves the original order.
                    String response = "";
                    for (int i = 0; i < itemList.size(); i++) {

                        if (i == itemList.size() - 1) {
                            response = response + itemList.get(i);
                        } else {
                            response = response + itemList.get(i) + ",";
                        }
                    }

                    SessionHolder.getInstance().getQuestionList().get(mPosition).setUserSelectedOption(response.trim());

                    SessionHolder.getInstance().getQuestionList().get(mPosition).setIsSkip(false);
                    SessionHolder.getInstance().getQuestionList().get(mPosition).setIsSubmit(true);


                    // Every confirmed order is appended to the history here. showMatchColumn, by
                    // contrast, records only the first one.
                    if (TextUtils.isEmpty(SessionHolder.getInstance().getQuestionList().get(mPosition).getUserAnswerOptionOrder())) {
                        SessionHolder.getInstance().getQuestionList().get(mPosition).setUserAnswerOptionOrder(response);
                    } else {

                        response = SessionHolder.getInstance().getQuestionList().get(mPosition).getUserAnswerOptionOrder() + "," + response;
                        SessionHolder.getInstance().getQuestionList().get(mPosition).setUserAnswerOptionOrder(response);
                    }

                    // The reload is posted so the page's Your Order line shows the new order. The
                    // popup is dismissed straight after posting.
                    handler.post(new Runnable() {
                        public void run() {
                            loadQuestion(mPosition, true, nextButton);
                        }
                    });

                    popup.dismiss();
                }
            });


            // Only position changes are handled. The grid reports each step of a drag, and each
            // step is applied to itemList as a swap.
            dynamicGridView.setOnDragListener(new DynamicGridView.OnDragListener() {
                @Override
                public void onDragStarted(int originalPosition) {

                }

                @Override
                public void onDragPositionsChanged(int newPosition, int oldPosition) {

                    // Swapping the reported old and new positions keeps itemList following each
                    // step of the drag, so OK saves the order the learner arranged.
                    Collections.swap(itemList, newPosition, oldPosition);
                    reorderGridAdapter.notifyDataSetChanged();
                }
            });
        }

        /**
         * Opens the match-column popup: a grid of checkboxes with rows A to F for column-A items
         * and columns P to U for column-B items. response is the button value built by
         * buildMatchColumnBody, with three fields separated by apostrophes: column-A labels,
         * column-B labels and the saved answer. Rows and columns past the item counts are hidden,
         * saved ticks are restored, and OK turns the ticks back into the answer string.
         */
        @JavascriptInterface
        public void showMatchColumn(String response) {

            LayoutInflater inflater = (LayoutInflater) ((hostContext).getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            final View popupView = inflater.inflate(R.layout.test_match_column_screen, null);
            final PopupWindow popup = new PopupWindow(popupView,
                    (int) getResources().getDimension(R.dimen.custom_login_box_width), ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setBackgroundDrawable(new ColorDrawable());
            popup.setOutsideTouchable(true);

            // For two column-A items, three column-B items and no saved answer, the Arrange
            // Columns value ends in an apostrophe and a space. That gives columnA length 2,
            // columnB length 3 and result[2] " ". String.split drops empty fields at the end, so
            // without that space the third field would not exist.
            String[] result = response.split("'");

            String[] columnA = result[0].split(",");
            String[] columnB = result[1].split(",");


            // Containers for rows B to F. Row A has no container here and is never hidden.
            LinearLayout columnBLinearLayout = (LinearLayout) popupView.findViewById(R.id.matchcolumn_ll_container_b);
            LinearLayout columnCLinearLayout = (LinearLayout) popupView.findViewById(R.id.matchcolumn_ll_container_c);
            LinearLayout columnDLinearLayout = (LinearLayout) popupView.findViewById(R.id.matchcolumn_ll_container_d);
            LinearLayout columnELinearLayout = (LinearLayout) popupView.findViewById(R.id.matchcolumn_ll_container_e);
            LinearLayout columnFLinearLayout = (LinearLayout) popupView.findViewById(R.id.matchcolumn_ll_container_f);

            // The checkbox fields are bound again on every call, so the OK handler below reads the
            // boxes of the popup that was opened most recently.
            matchBoxAp = (CheckBox) popupView.findViewById(R.id.match_column_cb_ap);
            matchBoxAq = (CheckBox) popupView.findViewById(R.id.match_column_cb_aq);
            matchBoxAr = (CheckBox) popupView.findViewById(R.id.match_column_cb_ar);
            matchBoxAs = (CheckBox) popupView.findViewById(R.id.match_column_cb_as);
            matchBoxAt = (CheckBox) popupView.findViewById(R.id.match_column_cb_at);
            matchBoxAu = (CheckBox) popupView.findViewById(R.id.match_column_cb_au);


            matchBoxBp = (CheckBox) popupView.findViewById(R.id.match_column_cb_bp);
            matchBoxBq = (CheckBox) popupView.findViewById(R.id.match_column_cb_bq);
            matchBoxBr = (CheckBox) popupView.findViewById(R.id.match_column_cb_br);
            matchBoxBs = (CheckBox) popupView.findViewById(R.id.match_column_cb_bs);
            matchBoxBt = (CheckBox) popupView.findViewById(R.id.match_column_cb_bt);
            matchBoxBu = (CheckBox) popupView.findViewById(R.id.match_column_cb_bu);

            matchBoxCp = (CheckBox) popupView.findViewById(R.id.match_column_cb_cp);
            matchBoxCq = (CheckBox) popupView.findViewById(R.id.match_column_cb_cq);
            matchBoxCr = (CheckBox) popupView.findViewById(R.id.match_column_cb_cr);
            matchBoxCs = (CheckBox) popupView.findViewById(R.id.match_column_cb_cs);
            matchBoxCt = (CheckBox) popupView.findViewById(R.id.match_column_cb_ct);
            matchBoxCu = (CheckBox) popupView.findViewById(R.id.match_column_cb_cu);

            matchBoxDp = (CheckBox) popupView.findViewById(R.id.match_column_cb_dp);
            matchBoxDq = (CheckBox) popupView.findViewById(R.id.match_column_cb_dq);
            matchBoxDr = (CheckBox) popupView.findViewById(R.id.match_column_cb_dr);
            matchBoxDs = (CheckBox) popupView.findViewById(R.id.match_column_cb_ds);
            matchBoxDt = (CheckBox) popupView.findViewById(R.id.match_column_cb_dt);
            matchBoxDu = (CheckBox) popupView.findViewById(R.id.match_column_cb_du);


            matchBoxEp = (CheckBox) popupView.findViewById(R.id.match_column_cb_ep);
            matchBoxEq = (CheckBox) popupView.findViewById(R.id.match_column_cb_eq);
            matchBoxEr = (CheckBox) popupView.findViewById(R.id.match_column_cb_er);
            matchBoxEs = (CheckBox) popupView.findViewById(R.id.match_column_cb_es);
            matchBoxEt = (CheckBox) popupView.findViewById(R.id.match_column_cb_et);
            matchBoxEu = (CheckBox) popupView.findViewById(R.id.match_column_cb_eu);

            matchBoxFp = (CheckBox) popupView.findViewById(R.id.match_column_cb_fp);
            matchBoxFq = (CheckBox) popupView.findViewById(R.id.match_column_cb_fq);
            matchBoxFr = (CheckBox) popupView.findViewById(R.id.match_column_cb_fr);
            matchBoxFs = (CheckBox) popupView.findViewById(R.id.match_column_cb_fs);
            matchBoxFt = (CheckBox) popupView.findViewById(R.id.match_column_cb_ft);
            matchBoxFu = (CheckBox) popupView.findViewById(R.id.match_column_cb_fu);


            matchHeaderP = (TextView) popupView.findViewById(R.id.match_column_header_tv_p);
            matchHeaderQ = (TextView) popupView.findViewById(R.id.match_column_header_tv_q);
            matchHeaderR = (TextView) popupView.findViewById(R.id.match_column_header_tv_r);
            matchHeaderS = (TextView) popupView.findViewById(R.id.match_column_header_tv_s);
            matchHeaderT = (TextView) popupView.findViewById(R.id.match_column_header_tv_t);
            matchHeaderU = (TextView) popupView.findViewById(R.id.match_column_header_tv_u);


            // Hide the rows beyond the number of column A items (intentional fall-through)
            switch (columnA.length) {

                // The cases fall through by design. With three column-A items, cases 3, 4 and 5
                // run in turn and hide rows D, E and F. Six or more items go to default and hide
                // nothing.
                case 1:
                    columnBLinearLayout.setVisibility(View.GONE);
                case 2:
                    columnCLinearLayout.setVisibility(View.GONE);
                case 3:
                    columnDLinearLayout.setVisibility(View.GONE);
                case 4:
                    columnELinearLayout.setVisibility(View.GONE);
                case 5:
                    columnFLinearLayout.setVisibility(View.GONE);
                default:
                    break;


            }

            // Each count from 1 to 5 hides the columns past that count. Six or more column-B items
            // keep all six columns visible.
            switch (columnB.length) {


                case 1:
                    hideOptionsForCount(1);
                    break;
                case 2:
                    hideOptionsForCount(2);
                    break;
                case 3:
                    hideOptionsForCount(3);
                    break;
                case 4:
                    hideOptionsForCount(4);
                    break;
                case 5:
                    hideOptionsForCount(5);
                    break;
                default:
                    break;
            }


            // result[2] is the saved answer: rows A to F separated by commas, each row a
            // colon-separated list of the digits 1 to 6 for columns P to U. For example, "1:3,,2"
            // ticks A-P and A-R, nothing in row B, and C-Q. A third field of a single space passes
            // the isEmpty test but matches no digit, so nothing gets ticked.
            if (!result[2].isEmpty()) {

                String[] userSelectedOption = result[2].split(",");

                if (userSelectedOption.length > 0) {
                    for (int i = 0; i < userSelectedOption.length; i++) {

                        // The split index picks the row: 0 is A and 5 is F. Any index past 5 goes
                        // to default and is ignored.
                        switch (i) {
                            case 0:

                                String[] option1 = userSelectedOption[0].split(":");
                                if (option1.length > 0) {
                                    for (int j = 0; j < option1.length; j++) {

                                        // Each digit ticks the matching column box in this row.
                                        // Other text, such as a space, is skipped, and a repeated
                                        // digit just ticks the same box again.
                                        if (option1[j].equals("1")) {

                                            matchBoxAp.setChecked(true);
                                        }
                                        if (option1[j].equals("2")) {
                                            matchBoxAq.setChecked(true);
                                        }
                                        if (option1[j].equals("3")) {
                                            matchBoxAr.setChecked(true);
                                        }
                                        if (option1[j].equals("4")) {
                                            matchBoxAs.setChecked(true);
                                        }
                                        if (option1[j].equals("5")) {
                                            matchBoxAt.setChecked(true);
                                        }
                                        if (option1[j].equals("6")) {
                                            matchBoxAu.setChecked(true);
                                        }
                                    }

                                }
                                break;
                            case 1:
                                String[] option2 = userSelectedOption[1].split(":");
                                if (option2.length > 0) {
                                    for (int j = 0; j < option2.length; j++) {

                                        if (option2[j].equals("1")) {

                                            matchBoxBp.setChecked(true);
                                        }
                                        if (option2[j].equals("2")) {
                                            matchBoxBq.setChecked(true);
                                        }
                                        if (option2[j].equals("3")) {
                                            matchBoxBr.setChecked(true);
                                        }
                                        if (option2[j].equals("4")) {
                                            matchBoxBs.setChecked(true);
                                        }
                                        if (option2[j].equals("5")) {
                                            matchBoxBt.setChecked(true);
                                        }
                                        if (option2[j].equals("6")) {
                                            matchBoxBu.setChecked(true);
                                        }
                                    }
                                }
                                break;
                            case 2:
                                String[] option3 = userSelectedOption[2].split(":");
                                if (option3.length > 0) {
                                    for (int j = 0; j < option3.length; j++) {

                                        if (option3[j].equals("1")) {

                                            matchBoxCp.setChecked(true);
                                        }
                                        if (option3[j].equals("2")) {
                                            matchBoxCq.setChecked(true);
                                        }
                                        if (option3[j].equals("3")) {
                                            matchBoxCr.setChecked(true);
                                        }
                                        if (option3[j].equals("4")) {
                                            matchBoxCs.setChecked(true);
                                        }
                                        if (option3[j].equals("5")) {
                                            matchBoxCt.setChecked(true);
                                        }
                                        if (option3[j].equals("6")) {
                                            matchBoxCu.setChecked(true);
                                        }
                                    }

                                }
                                break;
                            case 3:
                                String[] option4 = userSelectedOption[3].split(":");
                                if (option4.length > 0) {
                                    for (int j = 0; j < option4.length; j++) {

                                        if (option4[j].equals("1")) {

                                            matchBoxDp.setChecked(true);
                                        }
                                        if (option4[j].equals("2")) {
                                            matchBoxDq.setChecked(true);
                                        }
                                        if (option4[j].equals("3")) {
                                            matchBoxDr.setChecked(true);
                                        }
                                        if (option4[j].equals("4")) {
                                            matchBoxDs.setChecked(true);
                                        }
                                        if (option4[j].equals("5")) {
                                            matchBoxDt.setChecked(true);
                                        }
                                        if (option4[j].equals("6")) {
                                            matchBoxDu.setChecked(true);
                                        }
                                    }

                                }
                                break;
                            case 4:
                                String[] option5 = userSelectedOption[4].split(":");
                                if (option5.length > 0) {
                                    for (int j = 0; j < option5.length; j++) {

                                        if (option5[j].equals("1")) {

                                            matchBoxEp.setChecked(true);
                                        }
                                        if (option5[j].equals("2")) {
                                            matchBoxEq.setChecked(true);
                                        }
                                        if (option5[j].equals("3")) {
                                            matchBoxEr.setChecked(true);
                                        }
                                        if (option5[j].equals("4")) {
                                            matchBoxEs.setChecked(true);
                                        }
                                        if (option5[j].equals("5")) {
                                            matchBoxEt.setChecked(true);
                                        }
                                        if (option5[j].equals("6")) {
                                            matchBoxEu.setChecked(true);
                                        }
                                    }

                                }
                                break;
                            case 5:
                                String[] option6 = userSelectedOption[5].split(":");
                                if (option6.length > 0) {
                                    for (int j = 0; j < option6.length; j++) {

                                        if (option6[j].equals("1")) {
                                            matchBoxFp.setChecked(true);
                                        }
                                        if (option6[j].equals("2")) {
                                            matchBoxFq.setChecked(true);
                                        }
                                        if (option6[j].equals("3")) {
                                            matchBoxFr.setChecked(true);
                                        }
                                        if (option6[j].equals("4")) {
                                            matchBoxFs.setChecked(true);
                                        }
                                        if (option6[j].equals("5")) {
                                            matchBoxFt.setChecked(true);
                                        }
                                        if (option6[j].equals("6")) {
                                            matchBoxFu.setChecked(true);
                                        }
                                    }

                                }
                                break;


                            default:
                                break;
                        }
                    }
                }
            }

            // The same handle and glyph styling as in showOrderOption, bound from this popup's
            // layout.
            final TextView tvhandle = (TextView) popupView.findViewById(R.id.tvhandle);
            CommonUtils.setTextViewStyle(hostContext, tvhandle, "\u0133", getResources().getColor(R.color.test_order_handle_color), 0, -1.0f);


            Button btnCancel = (Button) popupView.findViewById(R.id.btnCancel);

            popup.showAtLocation(nextButton, Gravity.CENTER, 0, 0);
            // Same handle drag as in the order popup: ACTION_DOWN saves the offset inside the
            // handle, and ACTION_MOVE places the popup at the raw point minus that offset, shifted
            // left by the popup's measured width.
            tvhandle.setOnTouchListener(new View.OnTouchListener() {
                private int dx, dy, xp, yp;
                int left = -120, top = 100;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {


                        dx = (int) event.getX();
                        dy = (int) event.getY();

                    } else if (action == MotionEvent.ACTION_MOVE) {
                        xp = (int) event.getRawX();
                        yp = (int) event.getRawY();
                        left = xp - dx;
                        top = yp - dy;
                        popup.update(left - popupView.getMeasuredWidth(), top, -1, -1, true);
                    }

                    return true;
                }
            });

            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    popup.dismiss();

                }
            });


            Button btnOk = (Button) popupView.findViewById(R.id.btnOk);
            // Encodes the ticks row by row. In each row, the visible ticked boxes give their
            // digits joined by colons. All six rows are then joined by commas, even the empty
            // ones. Example: A-P, A-R and C-Q ticked gives "1:3,,2,,,". buildMatchColumnBody's
            // split later ignores the empty rows at the end.
            btnOk.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    String multiSeletedOption = "";
                    // Becomes true as soon as any row has a tick. It is the only sign that the
                    // answer is not just commas.
                    boolean value = false;
                    String responseA = "";

                    // Visibility is checked as well as the tick, so a box hidden by
                    // hideOptionsForCount adds nothing even if a saved answer ticked it.
                    if (matchBoxAp.getVisibility() == View.VISIBLE && matchBoxAp.isChecked()) {
                        responseA = responseA + "1:";
                    }
                    if (matchBoxAq.getVisibility() == View.VISIBLE && matchBoxAq.isChecked()) {
                        responseA = responseA + "2:";
                    }
                    if (matchBoxAr.getVisibility() == View.VISIBLE && matchBoxAr.isChecked()) {
                        responseA = responseA + "3:";
                    }
                    if (matchBoxAs.getVisibility() == View.VISIBLE && matchBoxAs.isChecked()) {
                        responseA = responseA + "4:";
                    }
                    if (matchBoxAt.getVisibility() == View.VISIBLE && matchBoxAt.isChecked()) {
                        responseA = responseA + "5:";
                    }
                    if (matchBoxAu.getVisibility() == View.VISIBLE && matchBoxAu.isChecked()) {
                        responseA = responseA + "6:";
                    }
                    // Drops the final colon, so "1:3:" becomes "1:3".
                    if (!responseA.isEmpty()) {

                        value = true;
                        responseA = responseA.trim().substring(0, responseA.trim().length() - 1);
                    }
                    multiSeletedOption = multiSeletedOption + responseA + ",";


                    String responseB = "";

                    if (matchBoxBp.getVisibility() == View.VISIBLE && matchBoxBp.isChecked()) {
                        responseB = responseB + "1:";
                    }
                    if (matchBoxBq.getVisibility() == View.VISIBLE && matchBoxBq.isChecked()) {
                        responseB = responseB + "2:";
                    }
                    if (matchBoxBr.getVisibility() == View.VISIBLE && matchBoxBr.isChecked()) {
                        responseB = responseB + "3:";
                    }
                    if (matchBoxBs.getVisibility() == View.VISIBLE && matchBoxBs.isChecked()) {
                        responseB = responseB + "4:";
                    }
                    if (matchBoxBt.getVisibility() == View.VISIBLE && matchBoxBt.isChecked()) {
                        responseB = responseB + "5:";
                    }
                    if (matchBoxBu.getVisibility() == View.VISIBLE && matchBoxBu.isChecked()) {
                        responseB = responseB + "6:";
                    }

                    if (!responseB.isEmpty()) {
                        value = true;
                        responseB = responseB.trim().substring(0, responseB.trim().length() - 1);
                    }

                    multiSeletedOption = multiSeletedOption + responseB + ",";

                    String responseC = "";


                    if (matchBoxCp.getVisibility() == View.VISIBLE && matchBoxCp.isChecked()) {
                        responseC = responseC + "1:";
                    }
                    if (matchBoxCq.getVisibility() == View.VISIBLE && matchBoxCq.isChecked()) {
                        responseC = responseC + "2:";
                    }
                    if (matchBoxCr.getVisibility() == View.VISIBLE && matchBoxCr.isChecked()) {
                        responseC = responseC + "3:";
                    }
                    if (matchBoxCs.getVisibility() == View.VISIBLE && matchBoxCs.isChecked()) {
                        responseC = responseC + "4:";
                    }
                    if (matchBoxCt.getVisibility() == View.VISIBLE && matchBoxCt.isChecked()) {
                        responseC = responseC + "5:";
                    }
                    if (matchBoxCu.getVisibility() == View.VISIBLE && matchBoxCu.isChecked()) {
                        responseC = responseC + "6:";
                    }

                    if (!responseC.isEmpty()) {
                        value = true;
                        responseC = responseC.trim().substring(0, responseC.trim().length() - 1);
                    }

                    multiSeletedOption = multiSeletedOption + responseC + ",";

                    String responseD = "";


                    if (matchBoxDp.getVisibility() == View.VISIBLE && matchBoxDp.isChecked()) {
                        responseD = responseD + "1:";
                    }
                    if (matchBoxDq.getVisibility() == View.VISIBLE && matchBoxDq.isChecked()) {
                        responseD = responseD + "2:";
                    }
                    if (matchBoxDr.getVisibility() == View.VISIBLE && matchBoxDr.isChecked()) {
                        responseD = responseD + "3:";
                    }
                    if (matchBoxDs.getVisibility() == View.VISIBLE && matchBoxDs.isChecked()) {
                        responseD = responseD + "4:";
                    }
                    if (matchBoxDt.getVisibility() == View.VISIBLE && matchBoxDt.isChecked()) {
                        responseD = responseD + "5:";
                    }
                    if (matchBoxDu.getVisibility() == View.VISIBLE && matchBoxDu.isChecked()) {
                        responseD = responseD + "6:";
                    }

                    if (!responseD.isEmpty()) {
                        value = true;
                        responseD = responseD.trim().substring(0, responseD.trim().length() - 1);
                    }

                    multiSeletedOption = multiSeletedOption + responseD + ",";

                    String responseE = "";


                    if (matchBoxEp.getVisibility() == View.VISIBLE && matchBoxEp.isChecked()) {
                        responseE = responseE + "1:";
                    }
                    if (matchBoxEq.getVisibility() == View.VISIBLE && matchBoxEq.isChecked()) {
                        responseE = responseE + "2:";
                    }
                    if (matchBoxEr.getVisibility() == View.VISIBLE && matchBoxEr.isChecked()) {
                        responseE = responseE + "3:";
                    }
                    if (matchBoxEs.getVisibility() == View.VISIBLE && matchBoxEs.isChecked()) {
                        responseE = responseE + "4:";
                    }
                    if (matchBoxEt.getVisibility() == View.VISIBLE && matchBoxEt.isChecked()) {
                        responseE = responseE + "5:";
                    }
                    if (matchBoxEu.getVisibility() == View.VISIBLE && matchBoxEu.isChecked()) {
                        responseE = responseE + "6:";
                    }

                    if (!responseE.isEmpty()) {
                        value = true;
                        responseE = responseE.trim().substring(0, responseE.trim().length() - 1);
                    }

                    multiSeletedOption = multiSeletedOption + responseE + ",";


                    String responseF = "";


                    if (matchBoxFp.getVisibility() == View.VISIBLE && matchBoxFp.isChecked()) {
                        responseF = responseF + "1:";
                    }
                    if (matchBoxFq.getVisibility() == View.VISIBLE && matchBoxFq.isChecked()) {
                        responseF = responseF + "2:";
                    }
                    if (matchBoxFr.getVisibility() == View.VISIBLE && matchBoxFr.isChecked()) {
                        responseF = responseF + "3:";
                    }
                    if (matchBoxFs.getVisibility() == View.VISIBLE && matchBoxFs.isChecked()) {
                        responseF = responseF + "4:";
                    }
                    if (matchBoxFt.getVisibility() == View.VISIBLE && matchBoxFt.isChecked()) {
                        responseF = responseF + "5:";
                    }
                    if (matchBoxFu.getVisibility() == View.VISIBLE && matchBoxFu.isChecked()) {
                        responseF = responseF + "6:";
                    }

                    if (!responseF.isEmpty()) {
                        value = true;
                        responseF = responseF.trim().substring(0, responseF.trim().length() - 1);
                    }

                    multiSeletedOption = multiSeletedOption + responseF;

                    // trim removes only whitespace, so the commas between rows stay.
                    multiSeletedOption = multiSeletedOption.trim();
                    // A string of commas alone means nothing was ticked, so the answer is cleared.
                    // buildMatchColumnBody then shows the Arrange Columns button instead of a
                    // summary.
                    if (!value) {
                        multiSeletedOption = "";
                    }

                    // Even an empty answer marks the question as submitted and not skipped once OK
                    // is pressed.
                    SessionHolder.getInstance().getQuestionList().get(mPosition).setUserSelectedOption(multiSeletedOption);
                    SessionHolder.getInstance().getQuestionList().get(mPosition).setIsSkip(false);
                    SessionHolder.getInstance().getQuestionList().get(mPosition).setIsSubmit(true);


                    // The history is set only while it is empty, so it keeps the first matching
                    // confirmed. Later confirmations change only the answer.
                    if (TextUtils.isEmpty(SessionHolder.getInstance().getQuestionList().get(mPosition).getUserAnswerOptionOrder())) {
                        SessionHolder.getInstance().getQuestionList().get(mPosition).setUserAnswerOptionOrder(multiSeletedOption);
                    }

                    // Posted so the page is rebuilt on handler's thread with the new summary. The
                    // popup closes right after.
                    handler.post(new Runnable() {
                        public void run() {
                            loadQuestion(mPosition, true, nextButton);
                        }
                    });

                    popup.dismiss();
                }
            });
        }

        /**
         * Hides the checkboxes and headers for column positions past count. Case n hides columns
         * n+1 to 6 in every row, together with the headers up to T. Header U is hidden after the
         * switch. Example: count 4 hides columns T and U in rows A to F and headers T and U.
         * Header P is never hidden.
         */
        private void hideOptionsForCount(int count) {
            switch (count) {
                case 1:
                    matchBoxAq.setVisibility(View.GONE);
                    matchBoxAr.setVisibility(View.GONE);
                    matchBoxAs.setVisibility(View.GONE);
                    matchBoxAt.setVisibility(View.GONE);
                    matchBoxAu.setVisibility(View.GONE);

                    matchBoxBq.setVisibility(View.GONE);
                    matchBoxBr.setVisibility(View.GONE);
                    matchBoxBs.setVisibility(View.GONE);
                    matchBoxBt.setVisibility(View.GONE);
                    matchBoxBu.setVisibility(View.GONE);

                    matchBoxCq.setVisibility(View.GONE);
                    matchBoxCr.setVisibility(View.GONE);
                    matchBoxCs.setVisibility(View.GONE);
                    matchBoxCt.setVisibility(View.GONE);
                    matchBoxCu.setVisibility(View.GONE);

                    matchBoxDq.setVisibility(View.GONE);
                    matchBoxDr.setVisibility(View.GONE);
                    matchBoxDs.setVisibility(View.GONE);
                    matchBoxDt.setVisibility(View.GONE);
                    matchBoxDu.setVisibility(View.GONE);

                    matchBoxEq.setVisibility(View.GONE);
                    matchBoxEr.setVisibility(View.GONE);
                    matchBoxEs.setVisibility(View.GONE);
                    matchBoxEt.setVisibility(View.GONE);
                    matchBoxEu.setVisibility(View.GONE);

                    matchBoxFq.setVisibility(View.GONE);
                    matchBoxFr.setVisibility(View.GONE);
                    matchBoxFs.setVisibility(View.GONE);
                    matchBoxFt.setVisibility(View.GONE);
                    matchBoxFu.setVisibility(View.GONE);


                    matchHeaderQ.setVisibility(View.GONE);
                    matchHeaderR.setVisibility(View.GONE);
                    matchHeaderS.setVisibility(View.GONE);
                    matchHeaderT.setVisibility(View.GONE);
                    break;
                case 2:
                    matchBoxAr.setVisibility(View.GONE);
                    matchBoxAs.setVisibility(View.GONE);
                    matchBoxAt.setVisibility(View.GONE);
                    matchBoxAu.setVisibility(View.GONE);

                    matchBoxBr.setVisibility(View.GONE);
                    matchBoxBs.setVisibility(View.GONE);
                    matchBoxBt.setVisibility(View.GONE);
                    matchBoxBu.setVisibility(View.GONE);

                    matchBoxCr.setVisibility(View.GONE);
                    matchBoxCs.setVisibility(View.GONE);
                    matchBoxCt.setVisibility(View.GONE);
                    matchBoxCu.setVisibility(View.GONE);

                    matchBoxDr.setVisibility(View.GONE);
                    matchBoxDs.setVisibility(View.GONE);
                    matchBoxDt.setVisibility(View.GONE);
                    matchBoxDu.setVisibility(View.GONE);

                    matchBoxEr.setVisibility(View.GONE);
                    matchBoxEs.setVisibility(View.GONE);
                    matchBoxEt.setVisibility(View.GONE);
                    matchBoxEu.setVisibility(View.GONE);

                    matchBoxFr.setVisibility(View.GONE);
                    matchBoxFs.setVisibility(View.GONE);
                    matchBoxFt.setVisibility(View.GONE);
                    matchBoxFu.setVisibility(View.GONE);


                    matchHeaderR.setVisibility(View.GONE);
                    matchHeaderS.setVisibility(View.GONE);
                    matchHeaderT.setVisibility(View.GONE);
                    break;
                case 3:

                    matchBoxAs.setVisibility(View.GONE);
                    matchBoxAt.setVisibility(View.GONE);
                    matchBoxAu.setVisibility(View.GONE);

                    matchBoxBs.setVisibility(View.GONE);
                    matchBoxBt.setVisibility(View.GONE);
                    matchBoxBu.setVisibility(View.GONE);

                    matchBoxCs.setVisibility(View.GONE);
                    matchBoxCt.setVisibility(View.GONE);
                    matchBoxCu.setVisibility(View.GONE);

                    matchBoxDs.setVisibility(View.GONE);
                    matchBoxDt.setVisibility(View.GONE);
                    matchBoxDu.setVisibility(View.GONE);

                    matchBoxEs.setVisibility(View.GONE);
                    matchBoxEt.setVisibility(View.GONE);
                    matchBoxEu.setVisibility(View.GONE);

                    matchBoxFs.setVisibility(View.GONE);
                    matchBoxFt.setVisibility(View.GONE);
                    matchBoxFu.setVisibility(View.GONE);


                    matchHeaderS.setVisibility(View.GONE);
                    matchHeaderT.setVisibility(View.GONE);
                    break;
                case 4:
                    matchBoxAt.setVisibility(View.GONE);
                    matchBoxAu.setVisibility(View.GONE);

                    matchBoxBt.setVisibility(View.GONE);
                    matchBoxBu.setVisibility(View.GONE);

                    matchBoxCt.setVisibility(View.GONE);
                    matchBoxCu.setVisibility(View.GONE);

                    matchBoxDt.setVisibility(View.GONE);
                    matchBoxDu.setVisibility(View.GONE);

                    matchBoxEt.setVisibility(View.GONE);
                    matchBoxEu.setVisibility(View.GONE);

                    matchBoxFt.setVisibility(View.GONE);
                    matchBoxFu.setVisibility(View.GONE);


                    matchHeaderT.setVisibility(View.GONE);
                    break;
                case 5:
                    matchBoxAu.setVisibility(View.GONE);
                    matchBoxBu.setVisibility(View.GONE);
                    matchBoxCu.setVisibility(View.GONE);
                    matchBoxDu.setVisibility(View.GONE);
                    matchBoxEu.setVisibility(View.GONE);
                    matchBoxFu.setVisibility(View.GONE);
                    break;

                default:
                    // Returning here instead of breaking keeps header U visible when there are six
                    // or more column-B items.
                    return;
            }
            // Column U lies past every count from 1 to 5, so every case that reaches this point
            // hides its header.
            matchHeaderU.setVisibility(View.GONE);

        }
    }

    /**
     * Builds the page on a worker thread and loads it on the main thread. The raw AsyncTask type
     * makes the params and the result plain Objects. The result is the HTML string, but
     * onPostExecute does not read it and loads the written file instead.
     */
    private class HtmlLoadTask extends AsyncTask {

        boolean editable;
        /**
         * false unless the constructor sees CommonUtils.isMobileUserAgent return false. When true,
         * it selects the tablet stylesheet and, on the editable page, wraps the question text in
         * h3.
         */
        boolean isTablet;

        /**
         * Runs on the thread that calls loadQuestion, so the user-agent check happens there before
         * any background work.
         */
        public HtmlLoadTask(boolean editable) {
            this.editable = editable;

            if (!CommonUtils.isMobileUserAgent(context)) {// the device is a tablet
                isTablet = true;
            }

        }

        /**
         * Runs on a worker thread. It picks the builder by editable, looks the question up by
         * mPosition at this moment, and writes the HTML through CommonUtils.writeTestFile under
         * the question code plus ".html".
         */
        @Override
        protected Object doInBackground(Object[] params) {

            String pageContent = "";
            // isCancelled is checked once, before building. A task cancelled before that point
            // returns "" and writes nothing. A cancel that arrives during the build does not stop
            // the write.
            if (!isCancelled()) {
                if (editable) {
                    pageContent = buildEditablePage(SessionHolder.getInstance().getQuestionList().get(mPosition), isTablet);
                } else {
                    pageContent = buildReviewPage(SessionHolder.getInstance().getQuestionList().get(mPosition), isTablet);
                }

                CommonUtils.writeTestFile(context, pageContent, SessionHolder.getInstance().getQuestionList().get(mPosition).getQuestionCode() + ".html");

            }
            return pageContent;

        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            if (!isCancelled()) {
                // The URL is built from the external files directory, a TEST folder and the same
                // file name given to writeTestFile. For example, question code Q7 gives a path
                // ending in TEST/Q7.html.
                String pageURL = "file:///" + (context.getExternalFilesDir(null)) + File.separator + "TEST" +
                        File.separator + SessionHolder.getInstance().getQuestionList().get(mPosition).getQuestionCode() + ".html";
                loadUrl(pageURL);
                // In edit mode on phone layouts, an unanswered question starts with the next
                // button disabled at half opacity, and a bridge callback enables it once the
                // learner answers. For an answered question the button is left as it was.
                if (editable) {

                    if (CommonUtils.isMobileUserAgent(context)) {
                        if (CommonUtils.isMobileUserAgent(context)) {

                            if (TextUtils.isEmpty(SessionHolder.getInstance().getQuestionList().get(mPosition).getUserSelectedOption())) {
                                nextButton.setEnabled(false);
                                nextButton.setAlpha(0.5f);
                            }
                        }
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

    }

    /**
     * Builds the full answer page. The head holds stylesheets, an optional font-face block, an
     * optional math config, jQuery and a script block. The body is form #sampleform with the
     * paragraph, the instructions, the question text in div1 and the body for the question type.
     * The script fades in div1 to div7 and connects the inputs to the bridge. Every text getter
     * used below must return non-null, because toLowerCase and contains are called on each one.
     */
    private String buildEditablePage(QuestionAttempt question, boolean isTablet) {
        StringBuilder htmlBuilder = new StringBuilder();
        htmlBuilder.append("<!DOCTYPE html>");
        htmlBuilder.append("<html>");
        htmlBuilder.append("<head>");
        htmlBuilder.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">");

        // isTablet picks the tablet version of the template stylesheet. style.css and
        // bootstrap.min.css are linked in both cases.
        if (!isTablet) {
            htmlBuilder.append("<link rel=\"stylesheet\" href=\"file:///android_asset/mt_template.css\" type=\"text/css\" />");
        } else {
            htmlBuilder.append("<link rel=\"stylesheet\" href=\"file:///android_asset/mt_template_tablet.css\" type=\"text/css\" />");
        }
        htmlBuilder.append("<link rel=\"stylesheet\" href=\"file:///android_asset/style.css\" type=\"text/css\" />");
        htmlBuilder.append("<link rel=\"stylesheet\" href=\"file:///android_asset/bootstrap.min.css\"/>");


        // The font-face block is added only when one of the two font-family names below appears,
        // in lower case, in the paragraph, the instructions, the question text, any of the six
        // options or either match column.
        if (question.getParagraphText().toLowerCase().contains("akrutidevnatraj") || question.getParagraphText().toLowerCase().contains("akruti_marathi")
                ||

                question.getInstructions().toLowerCase().contains("akrutidevnatraj") || question.getInstructions().toLowerCase().contains("akruti_marathi")
                ||

                question.getQuestionText().toLowerCase().contains("akruti_marathi") || question.getQuestionText().toLowerCase().contains("akrutidevnatraj")
                ||

                question.getOption1().toLowerCase().contains("akrutidevnatraj") || question.getOption1().toLowerCase().contains("akruti_marathi")
                ||
                question.getOption2().toLowerCase().contains("akrutidevnatraj") || question.getOption2().toLowerCase().contains("akruti_marathi")
                ||
                question.getOption3().toLowerCase().contains("akrutidevnatraj") || question.getOption3().toLowerCase().contains("akruti_marathi")
                ||
                question.getOption4().toLowerCase().contains("akrutidevnatraj") || question.getOption4().toLowerCase().contains("akruti_marathi")
                ||
                question.getOption5().toLowerCase().contains("akrutidevnatraj") || question.getOption5().toLowerCase().contains("akruti_marathi")
                ||
                question.getOption6().toLowerCase().contains("akrutidevnatraj") || question.getOption6().toLowerCase().contains("akruti_marathi")
                ||

                question.getMatchA().toLowerCase().contains("akrutidevnatraj") || question.getMatchA().toLowerCase().contains("akruti_marathi")
                ||

                question.getMatchB().toLowerCase().contains("akrutidevnatraj") || question.getMatchB().toLowerCase().contains("akruti_marathi")) {
            htmlBuilder.append("<style type=\"text/css\">\n" +
                    "@font-face {font-family:\"Akruti\";\n" +
                    "src: url(\"file:///android_asset/fonts/AakritiRegular.ttf\");}\n" +
                    "@font-face {font-family:\"Akruti_Marathi\";\n" +
                    "src: url(\"file:///android_asset/fonts/AKRUTI_L.ttf\");}\n" +
                    "@font-face {font-family:\"akrutidevnatraj\";src: url(\"file:///android_asset/fonts/akrutidevnatrajnormal.ttf\");}\n");
            // fontFaceStyles adds three more faces to the same style block, so they load only when
            // the font check above passes.
            htmlBuilder.append(fontFaceStyles());
            htmlBuilder.append("\n");
            htmlBuilder.append("</style>");
        }


        // The delimiter is read from the pref_product_delimeter preference, defaulting to a string
        // resource. If any of the eleven text fields contains it, the page gets the config from
        // CommonUtils.buildMathJaxConfig.
        String delimeter = PrefUtils.getString("pref_product_delimeter", context.getResources().getString(R.string.mathjax_default_dbdelimeter), context);

        if ((question.getParagraphText().contains(delimeter)) ||
                (question.getInstructions().contains(delimeter)) ||
                (question.getQuestionText().contains(delimeter)) ||
                (question.getOption1().contains(delimeter)) ||
                (question.getOption2().contains(delimeter)) ||
                (question.getOption3().contains(delimeter)) ||
                (question.getOption4().contains(delimeter)) ||
                (question.getOption5().contains(delimeter)) ||
                (question.getOption6().contains(delimeter)) ||
                (question.getMatchA().contains(delimeter)) ||
                (question.getMatchB().contains(delimeter))) {

            htmlBuilder.append(CommonUtils.buildMathJaxConfig(delimeter));
        }


        // jQuery must load before the script block below, which uses $ for the fade-ins and the
        // change handler.
        htmlBuilder.append("<script src=\"file:///android_asset/appjs/jquery-2.2.0.min.js\"></script>");

        // This check leaves out the paragraph and instructions. If the question text, an option or
        // a match column contains the delimiter, div1 to div7 fade in over 3000 to 6000 ms;
        // otherwise over 100 to 3000 ms. Both script blocks define the same bridge calls.
        if (question.getQuestionText().contains(delimeter) ||
                (question.getOption1().contains(delimeter)) ||
                (question.getOption2().contains(delimeter)) ||
                (question.getOption3().contains(delimeter)) ||
                (question.getOption4().contains(delimeter)) ||
                (question.getOption5().contains(delimeter)) ||
                (question.getOption6().contains(delimeter)) ||
                (question.getMatchA().contains(delimeter)) ||
                (question.getMatchB().contains(delimeter))) {
            // In the script, radios of class rb send the value checked in #sampleform to
            // getUserOption. UpdateStudentSelection sends a checkbox's value and state.
            // showFIBOption, showOrderoption and showMatchColumn pass the clicked button's value
            // attribute to the bridge method with the matching role.
            htmlBuilder.append("<script>\n" +
                    "$(document).ready(function(){\n" +
                    "        $(\"#div1\").fadeIn(3000);\n" +
                    "        $(\"#div2\").fadeIn(3500);\n" +
                    "        $(\"#div3\").fadeIn(4000);\n" +
                    "        $(\"#div4\").fadeIn(4500);\n" +
                    "        $(\"#div5\").fadeIn(5000);\n" +
                    "        $(\"#div6\").fadeIn(5500);\n" +
                    "        $(\"#div7\").fadeIn(6000);\n" +
                    "$('.rb').on('change', function() {\n" +
                    "Android.getUserOption($('input[name=radioName]:checked', '#sampleform').val()); \n" +
                    "});\n" +
                    "});\n" +

                    "function UpdateStudentSelection (id)\n" +
                    "{\n" +
                    "if ($(id).is(':checked'))\n" +
                    "{\n" +
                    "Android.getCheckBoxSelectedOption($(id).val(),true);\n" +
                    "}\n" +
                    "else {\n" +
                    "Android.getCheckBoxSelectedOption($(id).val(),false)\n" +
                    "}\n" +
                    "}\n" +

                    "function showFIBOption (id)\n" +
                    "{\n" +
                    "Android.showFIBPopup($(id).val());\n" +

                    "}\n" +
                    "function showOrderoption (id)\n" +
                    "{\n" +
                    "Android.showOrderOption($(id).val());\n" +
                    "}\n" +

                    "function showMatchColumn (id)\n" +
                    "{\n" +
                    "Android.showMatchColumn($(id).val());\n" +
                    "}\n" +
                    "</script>");
        } else {
            htmlBuilder.append("<script>\n" +
                    "$(document).ready(function(){\n" +
                    "        $(\"#div1\").fadeIn(100);\n" +
                    "        $(\"#div2\").fadeIn(500);\n" +
                    "        $(\"#div3\").fadeIn(1000);\n" +
                    "        $(\"#div4\").fadeIn(1500);\n" +
                    "        $(\"#div5\").fadeIn(2000);\n" +
                    "        $(\"#div6\").fadeIn(2500);\n" +
                    "        $(\"#div7\").fadeIn(3000);\n" +
                    "$('.rb').on('change', function() {\n" +
                    "Android.getUserOption($('input[name=radioName]:checked', '#sampleform').val()); \n" +
                    "});\n" +
                    "});\n" +

                    "function UpdateStudentSelection (id)\n" +
                    "{\n" +
                    "if ($(id).is(':checked'))\n" +
                    "{\n" +
                    "Android.getCheckBoxSelectedOption($(id).val(),true);\n" +
                    "}\n" +
                    "else {\n" +
                    "Android.getCheckBoxSelectedOption($(id).val(),false)\n" +
                    "}\n" +
                    "}\n" +

                    "function showFIBOption (id)\n" +
                    "{\n" +
                    "Android.showFIBPopup($(id).val());\n" +

                    "}\n" +
                    "function showOrderoption (id)\n" +
                    "{\n" +
                    "Android.showOrderOption($(id).val());\n" +
                    "}\n" +

                    "function showMatchColumn (id)\n" +
                    "{\n" +
                    "Android.showMatchColumn($(id).val());\n" +
                    "}\n" +
                    "</script>");

        }
        htmlBuilder.append("</head>");
        htmlBuilder.append("<body>");
        // The form id must stay sampleform, because the radio handler in the script searches
        // inside #sampleform for the checked input.
        htmlBuilder.append("<form id='sampleform'><br>");
        // Paragraph and instructions use the ids div11 and div10. The script does not fade these
        // and they are not hidden, so they show at once, while the question text in div1 starts
        // hidden.
        if (!TextUtils.isEmpty(question.getParagraphText())) {
            htmlBuilder.append("<div id=\"div11\" style=\"font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                    ";\">" + question.getParagraphText() + "</div>");

        }

        if (!TextUtils.isEmpty(question.getInstructions())) {
            htmlBuilder.append("<div id=\"div10\" style=\"font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                    ";\">" + question.getInstructions() + "</div>");

        }

        htmlBuilder.append("<br>");
        // On tablets, the question div is wrapped in h3.
        if (isTablet) {
            htmlBuilder.append("<h3>");
        }
        htmlBuilder.append("<div id=\"div1\" style=\"font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                ";display:none;\">" + question.getQuestionText() + "</div>");
        if (isTablet) {
            htmlBuilder.append("</h3>");
        }
        htmlBuilder.append("<br><br>");
        String bodyBuild = "";

        // The type is compared with the names of AppScreen.QuestionType. A type that matches none
        // leaves the body empty, so the form holds only the question.
        if (question.getQuestionType().equals(AppScreen.QuestionType.SINGLECHOICE.toString())) {
            bodyBuild = buildSingleChoiceEditBody(question);
        } else if (question.getQuestionType().equals(AppScreen.QuestionType.BOOLEANCHOICE.toString())) {
            bodyBuild = buildBooleanEditBody(question);
        } else if (question.getQuestionType().equals(AppScreen.QuestionType.MULTICHOICE.toString())) {
            bodyBuild = buildMultiChoiceEditBody(question);
        } else if (question.getQuestionType().equals(AppScreen.QuestionType.FIB.toString())) {
            bodyBuild = buildFibEditBody(question);
        } else if (question.getQuestionType().equals(AppScreen.QuestionType.ORDER.toString())) {
            bodyBuild = buildOrderEditBody(question);
        } else if (question.getQuestionType().equals(AppScreen.QuestionType.MATCHCOLUMN.toString())) {

            bodyBuild = buildMatchColumnBody(question);
        }

        if (!bodyBuild.isEmpty()) {
            htmlBuilder.append(bodyBuild);
        }

        htmlBuilder.append("</form>");
        htmlBuilder.append("</body></html>");
        return htmlBuilder.toString();

    }

    /**
     * Builds the read-only page shown after answering. The head matches the editable page but has
     * no charset meta, and its script only fades in div1 to div8. The review body marks the
     * learner's answer and the correct one. No bridge calls are defined, and the radio and
     * checkbox inputs in the review bodies are disabled.
     */
    private String buildReviewPage(QuestionAttempt question, boolean isTablet) {

        StringBuilder htmlBuilder = new StringBuilder();
        htmlBuilder.append("<!DOCTYPE html>");
        htmlBuilder.append("<html>");
        htmlBuilder.append("<head>");
        if (!isTablet) {
            htmlBuilder.append("<link rel=\"stylesheet\" href=\"file:///android_asset/mt_template.css\" type=\"text/css\" />");
        } else {
            htmlBuilder.append("<link rel=\"stylesheet\" href=\"file:///android_asset/mt_template_tablet.css\" type=\"text/css\" />");
        }

        htmlBuilder.append("<link rel=\"stylesheet\" href=\"file:///android_asset/style.css\" type=\"text/css\" />");
        htmlBuilder.append("<link rel=\"stylesheet\" href=\"file:///android_asset/bootstrap.min.css\"/>");

        // Same font check as the editable page, using the same eleven fields and the two
        // font-family names.
        if (question.getParagraphText().toLowerCase().contains("akrutidevnatraj") || question.getParagraphText().toLowerCase().contains("akruti_marathi") ||
                question.getInstructions().toLowerCase().contains("akrutidevnatraj") || question.getInstructions().toLowerCase().contains("akruti_marathi") ||
                question.getQuestionText().toLowerCase().contains("akruti_marathi") || question.getQuestionText().toLowerCase().contains("akrutidevnatraj") ||
                question.getOption1().toLowerCase().contains("akrutidevnatraj") || question.getOption1().toLowerCase().contains("akruti_marathi") ||
                question.getOption2().toLowerCase().contains("akrutidevnatraj") || question.getOption2().toLowerCase().contains("akruti_marathi") ||
                question.getOption3().toLowerCase().contains("akrutidevnatraj") || question.getOption3().toLowerCase().contains("akruti_marathi") ||
                question.getOption4().toLowerCase().contains("akrutidevnatraj") || question.getOption4().toLowerCase().contains("akruti_marathi") ||
                question.getOption5().toLowerCase().contains("akrutidevnatraj") || question.getOption5().toLowerCase().contains("akruti_marathi") ||
                question.getOption6().toLowerCase().contains("akrutidevnatraj") || question.getOption6().toLowerCase().contains("akruti_marathi") ||
                question.getMatchA().toLowerCase().contains("akrutidevnatraj") ||
                question.getMatchA().toLowerCase().contains("akruti_marathi") ||
                question.getMatchB().toLowerCase().contains("akrutidevnatraj") ||
                question.getMatchB().toLowerCase().contains("akruti_marathi")) {
            htmlBuilder.append("<style type=\"text/css\">\n" +
                    "@font-face {font-family:\"Renfrew\";\n" +
                    "src:url(\"file:///android_asset/fonts/RENFREWN.ttf\");}\n" +
                    "@font-face {font-family:\"Akruti\";\n" +
                    "src: url(\"file:///android_asset/fonts/AakritiRegular.ttf\");}\n" +
                    "@font-face {font-family:\"Akruti_Marathi\";\n" +
                    "src: url(\"file:///android_asset/fonts/AKRUTI_L.ttf\");}\n" +
                    "@font-face {font-family:\"akrutidevnatraj\";src: url(\"file:///android_asset/fonts/akrutidevnatrajnormal.ttf\");}\n");

            htmlBuilder.append(fontFaceStyles());
            htmlBuilder.append("\n");
            htmlBuilder.append("</style>");
        }


        // Same delimiter lookup and math config as the editable page, so math shows the same way
        // in both modes.
        String delimeter = PrefUtils.getString("pref_product_delimeter", context.getResources().getString(R.string.mathjax_default_dbdelimeter), context);

        if ((question.getParagraphText().contains(delimeter)) ||
                (question.getInstructions().contains(delimeter)) ||
                (question.getQuestionText().contains(delimeter)) ||
                (question.getOption1().contains(delimeter)) ||
                (question.getOption2().contains(delimeter)) ||
                (question.getOption3().contains(delimeter)) ||
                (question.getOption4().contains(delimeter)) ||
                (question.getOption5().contains(delimeter)) ||
                (question.getOption6().contains(delimeter)) ||
                (question.getMatchA().contains(delimeter)) ||
                (question.getMatchB().contains(delimeter))) {

            htmlBuilder.append(CommonUtils.buildMathJaxConfig(delimeter));
        }


        htmlBuilder.append("<script src=\"file:///android_asset/appjs/jquery-2.2.0.min.js\"></script>");

        // Same choice of fade speed as the editable page. div8 is also listed, faded together with
        // div7.
        if (question.getQuestionText().contains(delimeter) ||
                (question.getOption1().contains(delimeter)) ||
                (question.getOption2().contains(delimeter)) ||
                (question.getOption3().contains(delimeter)) ||
                (question.getOption4().contains(delimeter)) ||
                (question.getOption5().contains(delimeter)) ||
                (question.getOption6().contains(delimeter)) ||
                (question.getMatchA().contains(delimeter)) ||
                (question.getMatchB().contains(delimeter))) {
            htmlBuilder.append("<script>\n" +
                    "$(document).ready(function(){\n" +
                    "        $(\"#div1\").fadeIn(3000);\n" +
                    "        $(\"#div2\").fadeIn(3500);\n" +
                    "        $(\"#div3\").fadeIn(4000);\n" +
                    "        $(\"#div4\").fadeIn(4500);\n" +
                    "        $(\"#div5\").fadeIn(5000);\n" +
                    "        $(\"#div6\").fadeIn(5500);\n" +
                    "        $(\"#div7\").fadeIn(6000);\n" +
                    "        $(\"#div8\").fadeIn(6000);\n" +
                    "});</script>");

        } else {
            htmlBuilder.append("<script>\n" +
                    "$(document).ready(function(){\n" +
                    "        $(\"#div1\").fadeIn(100);\n" +
                    "        $(\"#div2\").fadeIn(500);\n" +
                    "        $(\"#div3\").fadeIn(1000);\n" +
                    "        $(\"#div4\").fadeIn(1500);\n" +
                    "        $(\"#div5\").fadeIn(2000);\n" +
                    "        $(\"#div6\").fadeIn(2500);\n" +
                    "        $(\"#div7\").fadeIn(3000);\n" +
                    "        $(\"#div8\").fadeIn(3000);\n" +
                    "});</script>");
        }
        htmlBuilder.append("</head>");
        htmlBuilder.append("<body>");
        htmlBuilder.append("<form id='sampleform'><br>");
        if (!TextUtils.isEmpty(question.getParagraphText())) {
            htmlBuilder.append("<div id=\"div11\" style=\"font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                    ";\">" + question.getParagraphText() + "</div>");

        }
        if (!TextUtils.isEmpty(question.getInstructions())) {
            htmlBuilder.append("<div id=\"div10\" style=\"font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                    ";\">" + question.getInstructions() + "</div>");

        }
        // Unlike the editable page, the question text is never wrapped in h3 here, whatever
        // isTablet says.
        htmlBuilder.append("<div id=\"div1\" style=\"font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                ";display:none;\">" + question.getQuestionText() + "</div>");
        htmlBuilder.append("<br>");
        String bodyBuild = "";

        if (question.getQuestionType().equals(AppScreen.QuestionType.SINGLECHOICE.toString())) {
            bodyBuild = buildSingleChoiceReviewBody(question);
        } else if (question.getQuestionType().equals(AppScreen.QuestionType.MULTICHOICE.toString())) {
            bodyBuild = buildMultiChoiceReviewBody(question);

        } else if (question.getQuestionType().equals(AppScreen.QuestionType.BOOLEANCHOICE.toString())) {
            bodyBuild = buildBooleanReviewBody(question);

        } else if (question.getQuestionType().equals(AppScreen.QuestionType.FIB.toString())) {
            bodyBuild = buildFibReviewBody(question);

        } else if (question.getQuestionType().equals(AppScreen.QuestionType.ORDER.toString())) {
            bodyBuild = buildOrderReviewBody(question);

        } else if (question.getQuestionType().equals(AppScreen.QuestionType.MATCHCOLUMN.toString())) {

            bodyBuild = buildMatchColumnReviewBody(question);
        }

        // A type that matches none adds nothing, leaving only the question text in the form.
        if (!bodyBuild.isEmpty())
            htmlBuilder.append(bodyBuild);
        htmlBuilder.append("<br><br></form>");
        htmlBuilder.append("</body></html>");
        return htmlBuilder.toString();

    }

    /**
     * Three more font faces, inserted into the style block by both page builders when their font
     * check passes.
     */
    private String fontFaceStyles() {

        return "@font-face {font-family:\"symbol\";src: url(\"file:///android_asset/fonts/symbol.ttf\");}\n" +
                "@font-face {font-family:\"Renfrew\";src:url(\"file:///android_asset/fonts/RENFREWN.ttf\");}\n" +
                "@font-face {font-family:\"Rupee Foradian\";src: url(\"file:///android_asset/fonts/Rupee_Foradian_0.ttf\");}";
    }


    /**
     * Builds one row for each non-empty option: a hidden div holding a radio of class rb named
     * radioName, value 1 to 6, with a label lettered A to F. The ids are fixed per option, from
     * option 1 in div2 to option 6 in div7, so an empty option leaves a gap instead of shifting
     * later ids. The radio whose value equals the saved answer, ignoring case, is pre-checked.
     */
    private String buildSingleChoiceEditBody(QuestionAttempt question) {
        StringBuilder htmlBuilder = new StringBuilder();
        // Icon label drawn in white, sized by test_display_question_text_size. The same label goes
        // before every option.
        String iconYLabel = "<label class =\"icon-\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                ";color:#ffffff\">Y</label>";
        String questionString;

        if (!TextUtils.isEmpty(question.getOption1())) {

            questionString = "<div id=\"div2\" style=\"display:none\">" +
                    iconYLabel +
                    "<input type=\"radio\" id =\"r1\"  class=\"css-checkbox rb\" name=\"radioName\" value=\"1\">";


            // Example: saved answer "3" pre-checks only r3. A null answer, or any text other than
            // a single digit, pre-checks none.
            if (question.getUserSelectedOption() != null && question.getUserSelectedOption().equalsIgnoreCase("1")) {
                questionString = "<div id=\"div2\" style=\"display:none;\">"
                        + iconYLabel
                        + "<input type=\"radio\" id =\"r1\" class=\"css-checkbox rb \" name=\"radioName\" value=\"1\" checked=\"checked\">";


            }
            htmlBuilder.append(questionString);
            htmlBuilder.append("A.<label for =\"r1\" class=\"css-label cb0\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                    ";width:75%\">" + question.getOption1() + "</label></div>");
            htmlBuilder.append("<br><br>");
        }
        if (!TextUtils.isEmpty(question.getOption2())) {
            questionString = "<div id=\"div3\" style=\"display:none;\">"
                    + iconYLabel
                    + "<input type=\"radio\" id =\"r2\" class=\"css-checkbox rb\" name=\"radioName\" value=\"2\">";
            if (question.getUserSelectedOption() != null && question.getUserSelectedOption().equalsIgnoreCase("2")) {
                questionString = "<div id=\"div3\" style=\"display:none;\">"
                        + iconYLabel
                        + "<input type=\"radio\" id =\"r2\" class=\"css-checkbox rb\" name=\"radioName\" value=\"2\" checked=\"checked\">";


            }

            htmlBuilder.append(questionString);
            htmlBuilder.append("B.<label for =\"r2\" class=\"css-label cb0\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                    ";width:75%\">" + question.getOption2() + "</label></div>");
            htmlBuilder.append("<br><br>");
        }
        if (!TextUtils.isEmpty(question.getOption3())) {
            questionString = "<div id=\"div4\" style=\"display:none;\">"
                    + iconYLabel
                    + "<input type=\"radio\"id =\"r3\" class=\"css-checkbox rb\" name=\"radioName\" value=\"3\">";

            if (question.getUserSelectedOption() != null && question.getUserSelectedOption().equalsIgnoreCase("3")) {
                questionString = "<div id=\"div4\" style=\"display:none;\">"
                        + iconYLabel
                        + "<input type=\"radio\" id =\"r3\" class=\"css-checkbox rb\" name=\"radioName\" value=\"3\" checked=\"checked\">";
            }

            htmlBuilder.append(questionString);
            htmlBuilder.append("C.<label for =\"r3\" class=\"css-label cb0\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                    ";width:75%\">" + question.getOption3() + "</label></div>");
            htmlBuilder.append("<br><br>");
        }

        if (!TextUtils.isEmpty(question.getOption4())) {
            questionString = "<div id=\"div5\" style=\"display:none;\">"
                    + iconYLabel
                    + "<input type=\"radio\"id =\"r4\" class=\"css-checkbox rb\" name=\"radioName\" value=\"4\">";

            if (question.getUserSelectedOption() != null && question.getUserSelectedOption().equalsIgnoreCase("4")) {
                questionString = "<div id=\"div5\" style=\"display:none;\">"
                        + iconYLabel
                        + "<input type=\"radio\" id =\"r4\" class=\"css-checkbox rb\" name=\"radioName\" value=\"4\" checked=\"checked\">";

            }

            htmlBuilder.append(questionString);

            htmlBuilder.append("D.<label for =\"r4\" class=\"css-label cb0\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                    ";width:75%\">" + question.getOption4() + "</label></div>");
            htmlBuilder.append("<br><br>");
        }
        if (!TextUtils.isEmpty(question.getOption5())) {
            questionString = "<div id=\"div6\" style=\"display:none;\">"
                    + iconYLabel
                    + "<input type=\"radio\"id =\"r5\" class=\"css-checkbox rb\" name=\"radioName\" value=\"5\">";
            if (question.getUserSelectedOption() != null && question.getUserSelectedOption().equalsIgnoreCase("5")) {
                questionString = "<div id=\"div6\" style=\"display:none;\">"
                        + iconYLabel
                        + "<input type=\"radio\" id =\"r5\" class=\"css-checkbox rb\" name=\"radioName\" value=\"5\" checked=\"checked\">";
            }
            htmlBuilder.append(questionString);
            htmlBuilder.append("E.<label for =\"r5\" class=\"css-label cb0\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                    ";width:75%\">" + question.getOption5() + "</label></div>");
            htmlBuilder.append("<br><br>");
        }

        if (!TextUtils.isEmpty(question.getOption6())) {
            questionString = "<div id=\"div7\" style=\"display:none;\">"
                    + iconYLabel
                    + "<input type=\"radio\"id =\"r6\" class=\"css-checkbox rb\" name=\"radioName\" value=\"6\">";
            if (question.getUserSelectedOption() != null && question.getUserSelectedOption().equalsIgnoreCase("6")) {
                questionString = "<div id=\"div7\" style=\"display:none;\">"
                        + iconYLabel
                        + "<input type=\"radio\" id =\"r6\" class=\"css-checkbox rb\" name=\"radioName\" value=\"6\" checked=\"checked\">";
            }
            htmlBuilder.append(questionString);
            htmlBuilder.append("F.<label for =\"r6\" class=\"css-label cb0\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                    ";width:75%\">" + question.getOption6() + "</label></div>");
            htmlBuilder.append("<br><br>");
        }
        return htmlBuilder.toString();
    }


    /**
     * Builds two fixed radios, in div2 and div3: True with value 1 and False with value 0, the
     * values getUserOption stores. The saved answer, ignoring case, pre-checks one of them. Unlike
     * the option bodies, both rows are always present.
     */
    private String buildBooleanEditBody(QuestionAttempt question) {
        StringBuilder htmlBuilder = new StringBuilder();
        String questionString = "<div id=\"div2\" style=\"display:none\">" +
                "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>" +
                "<input type=\"radio\" id =\"r1\"  class=\"css-checkbox rb\" name=\"radioName\" value=\"1\">";


        if (question.getUserSelectedOption() != null && question.getUserSelectedOption().equalsIgnoreCase("1")) {
            questionString = "<div id=\"div2\" style=\"display:none;\">"
                    + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>"
                    + "<input type=\"radio\" id =\"r1\" class=\"css-checkbox rb\" name=\"radioName\" value=\"1\" checked=\"checked\">";

        }

        htmlBuilder.append(questionString);
        htmlBuilder.append("<label for =\"r1\" class=\"css-label cb0\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                ";width:75%\">True</label></div>");

        htmlBuilder.append("<br>");

        questionString = "<div id=\"div3\" style=\"display:none;\">"
                + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>"
                + "<input type=\"radio\" id =\"r2\" class=\"css-checkbox rb\" name=\"radioName\" value=\"0\">";
        if (question.getUserSelectedOption() != null && question.getUserSelectedOption().equalsIgnoreCase("0")) {
            questionString = "<div id=\"div3\" style=\"display:none;\">"
                    + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>"
                    + "<input type=\"radio\" id =\"r2\" class=\"css-checkbox rb\" name=\"radioName\" value=\"0\" checked=\"checked\">";


        }

        htmlBuilder.append(questionString);
        htmlBuilder.append("<label for =\"r2\" class=\"css-label cb0\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                ";width:75%\">False</label></div>");
        return htmlBuilder.toString();
    }

    /**
     * Like the single-choice body, but with checkboxes of class cb. Each box has its own name and
     * an onchange that calls UpdateStudentSelection. A box is pre-ticked when the saved answer
     * contains its digit anywhere, so "1C,3C" ticks boxes 1 and 3.
     */
    private String buildMultiChoiceEditBody(QuestionAttempt question) {
        StringBuilder htmlBuilder = new StringBuilder();

        String questionString;
        if (!TextUtils.isEmpty(question.getOption1())) {
            questionString = "<div id=\"div2\" style=\"display:none\">" +
                    "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>" +
                    "<input type=\"checkbox\" id =\"r1\"  class=\"css-checkbox cb\" name=\"checkBoxName1\" value=\"1\" onchange=\"UpdateStudentSelection(this);\">";
            if (question.getUserSelectedOption() != null && question.getUserSelectedOption().contains("1")) {
                questionString = "<div id=\"div2\" style=\"display:none;\">"
                        + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>"
                        + "<input type=\"checkbox\" id =\"r1\" class=\"css-checkbox cb\" name=\"checkBoxName1\" value=\"1\" checked=\"checked\" onchange=\"UpdateStudentSelection(this);\">";
            }
            htmlBuilder.append(questionString);
            htmlBuilder.append("A.<label for =\"r1\" class=\"css-label cb1\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                    ";width:75%\">" + question.getOption1() + "</label></div>");
            htmlBuilder.append("<br><br>");


        }
        if (!TextUtils.isEmpty(question.getOption2())) {
            questionString = "<div id=\"div3\" style=\"display:none;\">"
                    + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>"
                    + "<input type=\"checkbox\" id =\"r2\" class=\"css-checkbox cb\" name=\"checkBoxName2\" value=\"2\" onchange=\"UpdateStudentSelection(this);\">";

            if (question.getUserSelectedOption() != null && question.getUserSelectedOption().contains("2")) {
                questionString = "<div id=\"div3\" style=\"display:none;\">"
                        + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>"
                        + "<input type=\"checkbox\" id =\"r2\" class=\"css-checkbox cb\" name=\"checkBoxName2\" value=\"2\" checked=\"checked\" onchange=\"UpdateStudentSelection(this);\">";
            }

            htmlBuilder.append(questionString);

            htmlBuilder.append("B.<label for =\"r2\" class=\"css-label cb1\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                    ";width:75%\">" + question.getOption2() + "</label></div>");
            htmlBuilder.append("<br><br>");
        }
        if (!TextUtils.isEmpty(question.getOption3())) {
            questionString = "<div id=\"div4\" style=\"display:none;\">"
                    + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>"
                    + "<input type=\"checkbox\"id =\"r3\" class=\"css-checkbox cb\" name=\"checkBoxName3\" value=\"3\" onchange=\"UpdateStudentSelection(this);\">";

            if (question.getUserSelectedOption() != null && question.getUserSelectedOption().contains("3")) {
                questionString = "<div id=\"div4\" style=\"display:none;\">"
                        + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>"
                        + "<input type=\"checkbox\" id =\"r3\" class=\"css-checkbox cb\" name=\"checkBoxName3\" value=\"3\" checked=\"checked\" onchange=\"UpdateStudentSelection(this);\">";
            }
            htmlBuilder.append(questionString);
            htmlBuilder.append("C.<label for =\"r3\" class=\"css-label cb1\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                    ";width:75%\">" + question.getOption3() + "</label></div>");
            htmlBuilder.append("<br><br>");
        }
        if (!TextUtils.isEmpty(question.getOption4())) {
            questionString = "<div id=\"div5\" style=\"display:none;\">"
                    + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>"
                    + "<input type=\"checkbox\"id =\"r4\" class=\"css-checkbox cb\" name=\"checkBoxName4\" value=\"4\" onchange=\"UpdateStudentSelection(this);\">";
            if (question.getUserSelectedOption() != null && question.getUserSelectedOption().contains("4")) {
                questionString = "<div id=\"div5\" style=\"display:none;\">"
                        + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>"
                        + "<input type=\"checkbox\" id =\"r4\" class=\"css-checkbox cb\" name=\"checkBoxName4\" value=\"4\" checked=\"checked\" onchange=\"UpdateStudentSelection(this);\">";
            }


            htmlBuilder.append(questionString);

            htmlBuilder.append("D.<label for =\"r4\" class=\"css-label cb1\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                    ";width:75%\">" + question.getOption4() + "</label></div>");
            htmlBuilder.append("<br><br>");
        }
        if (!TextUtils.isEmpty(question.getOption5())) {
            questionString = "<div id=\"div6\" style=\"display:none;\">"
                    + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>"
                    + "<input type=\"checkbox\"id =\"r5\" class=\"css-checkbox cb\" name=\"checkBoxName5\" value=\"5\" onchange=\"UpdateStudentSelection(this);\">";
            if (question.getUserSelectedOption() != null && question.getUserSelectedOption().contains("5")) {
                questionString = "<div id=\"div6\" style=\"display:none;\">"
                        + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>"
                        + "<input type=\"checkbox\" id =\"r5\" class=\"css-checkbox cb\" name=\"checkBoxName5\" value=\"5\" checked=\"checked\" onchange=\"UpdateStudentSelection(this);\">";
            }

            htmlBuilder.append(questionString);
            htmlBuilder.append("E.<label for =\"r5\" class=\"css-label cb1\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                    ";width:75%\">" + question.getOption5() + "</label></div>");
            htmlBuilder.append("<br><br>");
        }

        if (!TextUtils.isEmpty(question.getOption6())) {
            questionString = "<div id=\"div7\" style=\"display:none;\">"
                    + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>"
                    + "<input type=\"checkbox\"id =\"r6\" class=\"css-checkbox cb\" name=\"checkBoxName6\" value=\"6\" onchange=\"UpdateStudentSelection(this);\">";
            if (question.getUserSelectedOption() != null && question.getUserSelectedOption().contains("6")) {
                questionString = "<div id=\"div7\" style=\"display:none;\">"
                        + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>"
                        + "<input type=\"checkbox\" id =\"r6\" class=\"css-checkbox cb\" name=\"checkBoxName6\" value=\"6\" checked=\"checked\" onchange=\"UpdateStudentSelection(this);\">";
            }

            htmlBuilder.append(questionString);
            htmlBuilder.append("F.<label for =\"r6\" class=\"css-label cb1\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                    ";width:75%\">" + question.getOption6() + "</label></div>");
            htmlBuilder.append("<br><br>");
        }

        return htmlBuilder.toString();
    }

    /**
     * Without a saved answer, div2 holds a Your Answer button with an empty value. With one, div3
     * shows the answer HTML-encoded, then div2 holds a Change Answer button whose value is the
     * same encoded answer. The browser decodes attribute values, so showFIBPopup receives the
     * plain text.
     */
    private String buildFibEditBody(QuestionAttempt question) {
        StringBuilder htmlBuilder = new StringBuilder();
        String questionString = "<div id=\"div2\" style=\"display:none\">"
                + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>"
                + "<button class=\"css-submit\" type='button' value=\"\"\" onclick=\"showFIBOption(this);\">Your Answer</button>";
        // TextUtils.htmlEncode is applied both where the answer is shown and where it is used as
        // the button value, so quotes or angle brackets typed in the dialog stay text.
        if (!TextUtils.isEmpty(question.getUserSelectedOption())) {

            questionString = "<div id=\"div3\" style=\"display:none\">"
                    + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>"
                    + "<label style=\"font-weight:bold\"> Your Answer: </label><label for=\"ans\">" + TextUtils.htmlEncode(question.getUserSelectedOption()) + "</label>"
                    + "<br><div id=\"div2\" style=\"display:none\">"
                    + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>"
                    + "<button class=\"css-submit\" type='button'  value=\"" + TextUtils.htmlEncode(question.getUserSelectedOption()) + "\" onclick=\"showFIBOption(this);\">Change Answer</button>";

        }

        htmlBuilder.append(questionString);
        return htmlBuilder.toString();

    }


    /**
     * Lists each non-empty option with its number and collects those numbers in responseString,
     * for example "1,2,3,". The Arrange Options button takes that list without its final comma,
     * plus a space. With a saved order, div9 shows it, and the Change Options button carries the
     * saved order instead, so the grid opens in that order.
     */
    private String buildOrderEditBody(QuestionAttempt question) {
        StringBuilder htmlBuilder = new StringBuilder();

        String responseString = "";
        if (!TextUtils.isEmpty(question.getOption1())) {
            htmlBuilder.append(" <div id=\"div2\" style=\"display:none\">"
                    + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>"
                    + "<label for =\"r1\" style =\"vertical-align:top;font-size:20px;width:75%\">1.  ---  " + question.getOption1() + "</label></div>");
            htmlBuilder.append("<br>");
            responseString = responseString + "1,";

        }

        if (!TextUtils.isEmpty(question.getOption2())) {
            htmlBuilder.append("<div id=\"div3\" style=\"display:none\">"
                    + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>"
                    + "<label for =\"r2\" style =\"vertical-align:top;font-size:20px;width:75%\">2.  ---  " + question.getOption2() + "</label></div>");
            htmlBuilder.append("<br>");
            responseString = responseString + "2,";
        }

        if (!TextUtils.isEmpty(question.getOption3())) {
            htmlBuilder.append("<div id=\"div4\" style=\"display:none\">"
                    + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>"
                    + "<label for =\"r3\" style =\"vertical-align:top;font-size:20px;width:75%\">3. ---  " + question.getOption3() + "</label></div>");
            htmlBuilder.append("<br>");
            responseString = responseString + "3,";
        }

        if (!TextUtils.isEmpty(question.getOption4())) {
            htmlBuilder.append("<div id=\"div5\" style=\"display:none\">"
                    + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>"
                    + "<label for =\"r4\"  style =\"vertical-align:top;font-size:20px;width:75%\">4. ---  " + question.getOption4() + "</label></div>");
            htmlBuilder.append("<br>");
            responseString = responseString + "4,";
        }

        if (!TextUtils.isEmpty(question.getOption5())) {
            htmlBuilder.append("<div id=\"div6\" style=\"display:none\">"
                    + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>"
                    + "<label for =\"r5\"  style =\"vertical-align:top;font-size:20px;width:75%\">5. ---  " + question.getOption5() + "</label></div>");
            htmlBuilder.append("<br>");
            responseString = responseString + "5,";
        }
        if (!TextUtils.isEmpty(question.getOption6())) {
            htmlBuilder.append("<div id=\"div7\" style=\"display:none\">"
                    + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>"
                    + "<label for =\"r6\" style =\"vertical-align:top;font-size:20px;width:75%\">6.  ---  " + question.getOption6() + "</label></div>");
            responseString = responseString + "6,";
        }

        // substring cuts the trailing comma, so at least one option must be non-empty. For
        // example, options 1, 2 and 4 give the value "1,2,4 ". div8 has no display:none, so the
        // button appears without waiting for the fade.
        String responseString1 = "<br><div id=\"div8\">"
                + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>"
                + "<button  class=\"css-submit\" type='button' value=\"" + responseString.substring(0, responseString.length() - 1) + " \" onclick=\"showOrderoption(this);\">Arrange Options</button>";


        // A saved order replaces the button row. The saved text, such as "3,1,2", is shown
        // HTML-encoded and is also passed back as the Change Options value.
        if (!TextUtils.isEmpty(question.getUserSelectedOption())) {
            responseString1 = "<br><div id=\"div9\">"
                    + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>"
                    + "<label style=\"font-weight:bold\"> Your Order: </label><label for=\"ans\">" + TextUtils.htmlEncode(question.getUserSelectedOption()) + "</label>"
                    + "<br><div id=\"div8\">"
                    + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>"
                    + "<button class=\"css-submit\" type='button'  value=\"" + TextUtils.htmlEncode(question.getUserSelectedOption()) + "\" onclick=\"showOrderoption(this);\">Change Options</button>";


        }
        htmlBuilder.append(responseString1);

        return htmlBuilder.toString();

    }

    /**
     * Lays out the two columns as three-cell Bootstrap rows and adds the button that opens the
     * match popup. Column A must be JSON with Options.OptionItems[].Value. Column B may be the
     * same JSON, or comma-separated text when it does not parse or has no Options. One row is made
     * per column-B item: it shows both columns when a column-A item exists at the same index, and
     * column B alone otherwise. Column-A items past the column-B count are not listed. An empty
     * column A or any parse failure gives "".
     */
    private String buildMatchColumnBody(QuestionAttempt question) {
        StringBuilder htmlBuilder = new StringBuilder();
        String responseString1 = "";
        StringBuilder encryptionString = new StringBuilder();
        String encryptCorrectOptionString = "";
        String encryptOptionString = "";

        if (!question.getMatchA().isEmpty()) {

            try {
                JSONObject jsonEnvelope = new JSONObject(
                        question.getMatchA());
                JSONObject jsonOption = jsonEnvelope.getJSONObject("Options");
                JSONArray jsonOptionAItems = jsonOption.getJSONArray("OptionItems");

                //Array B
                try {
                    // Only a failure to parse column B is caught here. It becomes an empty object,
                    // so the has("Options") test sends it to the comma-split branch.
                    jsonEnvelope = new JSONObject(
                            question.getMatchB());
                } catch (JSONException e) {
                    // Column B is not JSON: list it as comma separated values
                    jsonEnvelope = new JSONObject();
                }
                if (jsonEnvelope.has("Options")) {
                    jsonOption = jsonEnvelope.getJSONObject("Options");
                    JSONArray jsonOptionBItems = jsonOption.getJSONArray("OptionItems");
                    for (int i = 0; i < jsonOptionBItems.length(); i++) {
                        // encryptCorrectOptionString gathers one column-B label per item, and
                        // encryptOptionString one column-A label per paired row. Each label is
                        // followed by a comma, which the button value later removes.
                        encryptCorrectOptionString = encryptCorrectOptionString + (CommonUtils.indexToLetterP(i + 1)) + ",";
                        String optionItem = jsonOptionBItems.getJSONObject(i).getString("Value");


                        // The index decides pairing. With three column-A and four column-B items,
                        // the first three rows show both columns and the fourth shows column B
                        // alone.
                        if (i < jsonOptionAItems.length()) {
                            encryptOptionString = encryptOptionString + (CommonUtils.indexToLetterA(i + 1)) + ",";
                            String optionAItem = jsonOptionAItems.getJSONObject(i).getString("Value");

                            encryptionString.append("<div  class=\"col-md-12 col-sm-12 col-lg-12 col-xs-12\">" +
                                    "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\">" +
                                    "<label for =\"r1\" style =\"vertical-align:top;font-size:20px\">" + (CommonUtils.indexToLetterA(i + 1)) + ". " + optionAItem + "</label>" +
                                    "</div>" +

                                    "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\">" +
                                    "<label for =\"r2\" style =\"vertical-align:top;font-size:20px\"> ----- </label>" +
                                    "</div>" +
                                    "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\">" +
                                    "<label for =\"r3\" style =\"vertical-align:top;font-size:20px\">" + (CommonUtils.indexToLetterP(i + 1)) + ". " + optionItem + "</label>" +
                                    "</div>" +
                                    "</div>");

                        } else {

                            encryptionString.append("<div  class=\"col-md-12 col-sm-12 col-lg-12 col-xs-12\">" +
                                    "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\">" +
                                    "</div>" +
                                    "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\">" +
                                    "</div>" +
                                    "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\">" +
                                    "<label for =\"r3\" style =\"vertical-align:top;font-size:20px\">" + (CommonUtils.indexToLetterP(i + 1)) + ". " + optionItem + "</label>" +
                                    "</div>" +
                                    "</div>");

                        }

                    }

                } else {


                    // Column B as plain text: "x,y,z" gives three items. The text is split on
                    // every comma and the items are not trimmed.
                    String[] splitOptions = question.getMatchB().split(",");
                    for (int j = 0; j < splitOptions.length; j++) {
                        encryptCorrectOptionString = encryptCorrectOptionString + (CommonUtils.indexToLetterP(j + 1)) + ",";

                        if (j < jsonOptionAItems.length()) {
                            encryptOptionString = encryptOptionString + (CommonUtils.indexToLetterA(j + 1)) + ",";
                            String optionAItem = jsonOptionAItems.getJSONObject(j).getString("Value");
                            encryptionString.append("<div  class=\"col-md-12 col-sm-12 col-lg-12 col-xs-12\">" +
                                    "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\">" +
                                    "<label for =\"r1\" style =\"vertical-align:top;font-size:20px\">" + (CommonUtils.indexToLetterA(j + 1)) + ". " + optionAItem + "</label>" +
                                    "</div>" +

                                    "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\">" +
                                    "<label for =\"r2\" style =\"vertical-align:top;font-size:20px\"> ----- </label>" +
                                    "</div>" +

                                    "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\">" +
                                    "<label for =\"r3\" style =\"vertical-align:top;font-size:20px\">" + (CommonUtils.indexToLetterP(j + 1)) + ". " + splitOptions[j] + "</label>" +
                                    "</div>" +
                                    "</div>");

                        } else {

                            encryptionString.append("<div  class=\"col-md-12 col-sm-12 col-lg-12 col-xs-12\">" +
                                    "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\">" +
                                    "</div>" +
                                    "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\">" +
                                    "</div>" +
                                    "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\">" +
                                    "<label for =\"r3\" style =\"vertical-align:top;font-size:20px\">" + (CommonUtils.indexToLetterP(j + 1)) + ". " + splitOptions[j] + "</label>" +
                                    "</div>" +
                                    "</div>");

                        }

                    }
                }
            } catch (Exception ex) {
                // The builder is still empty here, so the method returns "" and buildEditablePage
                // adds no body.
                ex.printStackTrace();
                return htmlBuilder.toString();
            }

            String encryptString = encryptionString.toString();

            // The button value is the column-A labels, an apostrophe, the column-B labels, another
            // apostrophe and the saved answer ("" if null). It is trimmed and then gets one space
            // added, which showMatchColumn relies on to get a third field. With two paired rows,
            // three column-B items and answer "1:3,2", the value holds two labels, three labels
            // and 1:3,2.
            responseString1 = encryptString + "<br><div id=\"div8\">"
                    + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>"
                    + "<button  class=\"css-submit\" type='button' value=\"" + (encryptOptionString.substring(0, encryptOptionString.length() - 1) + "'" + encryptCorrectOptionString.substring(0, encryptCorrectOptionString.length() - 1) + "'" + (question.getUserSelectedOption() == null ? "" : (question.getUserSelectedOption()))).trim() + " \" onclick=\"showMatchColumn(this);\">Arrange Columns</button>";


            // With a saved answer, a summary is built. Each non-empty row becomes its column-A
            // label, then ->, then its digits with colons turned into commas, then " ; ". Empty
            // rows are skipped but still use up their index, so labels stay matched to rows. For
            // "1:3,,2", the first row reads ->1,3 and the third ->2.
            if ((!TextUtils.isEmpty(question.getUserSelectedOption()))) {
                String order;
                String[] selectedString = question.getUserSelectedOption().split(",");
                order = " ";
                for (int j = 0; j < selectedString.length; j++) {

                    if (!selectedString[j].isEmpty()) {
                        order += (CommonUtils.indexToLetterA(j + 1) + "->" + (selectedString[j].replace(":", ",")) + " ; ");
                    }
                }

                // The last " ; " is cut off and the digits 1 to 6 become P to U, so the example
                // reads ->P,R and ->Q, naming the columns as the popup shows them. This Change
                // Columns value has no trailing space: the saved answer is non-empty here, so the
                // third field survives the split in showMatchColumn.
                responseString1 = encryptString + "<br><div id=\"div9\">"
                        + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>"
                        + "<label style=\"font-weight:bold\"> Your Answer: </label><label for=\"ans\">" + order.substring(0, order.length() - 3).replace("1", "P").replace("2", "Q").replace("3", "R").replace("4", "S").replace("5", "T").replace("6", "U") + "</label>"
                        + "<br><br>"
                        + "<div id=\"div8\">"
                        + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>"
                        + "<button class=\"css-submit\" type='button'  value=\"" + (encryptOptionString.substring(0, encryptOptionString.length() - 1) + "'" + encryptCorrectOptionString.substring(0, encryptCorrectOptionString.length() - 1) + "'" + (question.getUserSelectedOption() == null ? "" : (question.getUserSelectedOption()))).trim() + "\" onclick=\"showMatchColumn(this);\">Change Columns</button>";


            }
            htmlBuilder.append(responseString1);

        }
        return htmlBuilder.toString();

    }


    /**
     * Read-only single choice, with every radio disabled. The learner's pick is checked and drawn
     * with iconYUnselected (colour #eaa53c), while other options use iconYSelected (white). The
     * option whose number equals the answer text gets the selectrdo label class. The answer text
     * is parsed as a number for each non-empty option, so it must be numeric.
     */
    private String buildSingleChoiceReviewBody(QuestionAttempt question) {
        StringBuilder htmlBuilder = new StringBuilder();
        String iconYUnselected = "<label class =\"icon-\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                ";color:#eaa53c\">Y</label>";
        String iconYSelected = "<label class =\"icon-\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                ";color:#ffffff\">Y</label>";

        String questionString;
        String labelString;
        if (!TextUtils.isEmpty(question.getOption1())) {
            questionString = "<div id=\"div2\" style=\"display:none\">" +
                    iconYSelected +
                    "<input type=\"radio\" id =\"r1\"  class=\"css-checkbox rb\" name=\"radioName\" value=\"1\" disabled =\"disabled\">";
            labelString = "A.<label for =\"r1\" class=\"css-label cb0\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                    ";width:75%\">" + question.getOption1() + "</label></div>";

            // Example: answer text "3" and pick "2" give option B checked with the #eaa53c icon,
            // and option C with the selectrdo label. When the pick is the answer, that one option
            // gets both.
            if (question.getUserSelectedOption() != null && question.getUserSelectedOption().equalsIgnoreCase("1")) {
                questionString = "<div id=\"div2\" style=\"display:none;\">"
                        + iconYUnselected
                        + "<input type=\"radio\" id =\"r1\" class=\"css-checkbox rb\" name=\"radioName\" value=\"1\"  disabled =\"disabled\" checked=\"checked\">";

            }
            if (Float.parseFloat(question.getAnswerText()) == 1) {
                labelString = "A.<label for =\"r1\" class=\"css-label cb0 selectrdo\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                        ";width:75%\">" + question.getOption1() + "</label></div>";


            }

            htmlBuilder.append(questionString);
            htmlBuilder.append(labelString);
            htmlBuilder.append("<br><br>");

        }
        if (!TextUtils.isEmpty(question.getOption2())) {
            questionString = "<div id=\"div3\" style=\"display:none;\">"
                    + iconYSelected
                    + "<input type=\"radio\" id =\"r2\" class=\"css-checkbox rb\" name=\"radioName\" value=\"2\" disabled =\"disabled\">";


            labelString = "B.<label for =\"r2\" class=\"css-label cb0\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                    ";width:75%\">" + question.getOption2() + "</label></div>";
            if (question.getUserSelectedOption() != null && question.getUserSelectedOption().equalsIgnoreCase("2")) {
                questionString = "<div id=\"div3\" style=\"display:none;\">"
                        + iconYUnselected
                        + "<input type=\"radio\" id =\"r2\" class=\"css-checkbox rb\" name=\"radioName\" value=\"2\"  disabled =\"disabled\" checked=\"checked\">";


            }

            if (Integer.parseInt(question.getAnswerText()) == 2) {
                labelString = "B.<label for =\"r2\" class=\"css-label cb0 selectrdo\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                        ";width:75%\">" + question.getOption2() + "</label></div>";


            }

            htmlBuilder.append(questionString);
            htmlBuilder.append(labelString);
            htmlBuilder.append("<br><br>");
        }
        if (!TextUtils.isEmpty(question.getOption3())) {
            questionString = "<div id=\"div4\" style=\"display:none;\">"
                    + iconYSelected
                    + "<input type=\"radio\" id =\"r3\" class=\"css-checkbox rb\" name=\"radioName\" value=\"3\" disabled =\"disabled\">";


            labelString = "C.<label for =\"r3\" class=\"css-label cb0\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                    ";width:75%\">" + question.getOption3() + "</label></div>";


            if (question.getUserSelectedOption() != null && question.getUserSelectedOption().equalsIgnoreCase("3")) {
                questionString = "<div id=\"div4\" style=\"display:none;\">"
                        + iconYUnselected
                        + "<input type=\"radio\" id =\"r3\" class=\"css-checkbox rb\" name=\"radioName\" value=\"3\"  disabled =\"disabled\" checked=\"checked\">";


            }

            if (Integer.parseInt(question.getAnswerText()) == 3) {
                labelString = "C.<label for =\"r3\" class=\"css-label cb0 selectrdo\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                        ";width:75%\">" + question.getOption3() + "</label></div>";


            }

            htmlBuilder.append(questionString);
            htmlBuilder.append(labelString);
            htmlBuilder.append("<br><br>");
        }
        if (!TextUtils.isEmpty(question.getOption4())) {
            questionString = "<div id=\"div5\" style=\"display:none;\">"
                    + iconYSelected
                    + "<input type=\"radio\" id =\"r4\" class=\"css-checkbox rb\" name=\"radioName\" value=\"4\" disabled =\"disabled\">";


            labelString = "D.<label for =\"r4\" class=\"css-label cb0\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                    ";width:75%\">" + question.getOption4() + "</label></div>";

            if (question.getUserSelectedOption() != null && question.getUserSelectedOption().equalsIgnoreCase("4")) {
                questionString = "<div id=\"div5\" style=\"display:none;\">"
                        + iconYUnselected
                        + "<input type=\"radio\" id =\"r4\" class=\"css-checkbox rb\" name=\"radioName\" value=\"4\"  disabled =\"disabled\" checked=\"checked\">";


            }

            if (Integer.parseInt(question.getAnswerText()) == 4) {
                labelString = "D.<label for =\"r4\" class=\"css-label cb0 selectrdo\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                        ";width:75%\">" + question.getOption4() + "</label></div>";


            }

            htmlBuilder.append(questionString);
            htmlBuilder.append(labelString);
            htmlBuilder.append("<br><br>");
        }
        if (!TextUtils.isEmpty(question.getOption5())) {
            questionString = "<div id=\"div6\" style=\"display:none;\">"
                    + iconYSelected
                    + "<input type=\"radio\" id =\"r5\" class=\"css-checkbox rb\" name=\"radioName\" value=\"5\" disabled =\"disabled\">";


            labelString = "E.<label for =\"r5\" class=\"css-label cb0\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                    ";width:75%\">" + question.getOption5() + "</label></div>";

            if (question.getUserSelectedOption() != null && question.getUserSelectedOption().equalsIgnoreCase("5")) {
                questionString = "<div id=\"div6\" style=\"display:none;\">"
                        + iconYUnselected
                        + "<input type=\"radio\" id =\"r5\" class=\"css-checkbox rb\" name=\"radioName\" value=\"5\"  disabled =\"disabled\" checked=\"checked\">";


            }

            if (Integer.parseInt(question.getAnswerText()) == 5) {
                labelString = "E.<label for =\"r5\" class=\"css-label cb0 selectrdo\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                        ";width:75%\">" + question.getOption5() + "</label></div>";


            }

            htmlBuilder.append(questionString);
            htmlBuilder.append(labelString);
            htmlBuilder.append("<br><br>");
        }

        if (!TextUtils.isEmpty(question.getOption6())) {
            questionString = "<div id=\"div7\" style=\"display:none;\">"
                    + iconYSelected
                    + "<input type=\"radio\" id =\"r6\" class=\"css-checkbox rb\" name=\"radioName\" value=\"6\" disabled =\"disabled\">";


            labelString = "F.<label for =\"r6\" class=\"css-label cb0\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                    ";width:75%\">" + question.getOption6() + "</label></div>";

            if (question.getUserSelectedOption() != null && question.getUserSelectedOption().equalsIgnoreCase("6")) {
                questionString = "<div id=\"div7\" style=\"display:none;\">"
                        + iconYUnselected
                        + "<input type=\"radio\" id =\"r6\" class=\"css-checkbox rb\" name=\"radioName\" value=\"6\"  disabled =\"disabled\" checked=\"checked\">";


            }

            if (Integer.parseInt(question.getAnswerText()) == 6) {
                labelString = "F.<label for =\"r6\" class=\"css-label cb0 selectrdo\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                        ";width:75%\">" + question.getOption6() + "</label></div>";


            }
            htmlBuilder.append(questionString);
            htmlBuilder.append(labelString);
        }
        return htmlBuilder.toString();
    }

    /**
     * Read-only multiple choice. If the answer text contains an option's digit, its label gets the
     * selectchk class, and if the learner also picked it, the icon turns #eaa53c while the box
     * stays unticked. A pick that is not in the answer gets the #eaa53c icon and a ticked box.
     * Example: answer "1,3" and pick "1C,2C" give A marked correct and picked, B ticked, and C
     * marked correct only.
     */
    private String buildMultiChoiceReviewBody(QuestionAttempt question) {
        StringBuilder htmlBuilder = new StringBuilder();
        String iconYUnselected = "<label class =\"icon-\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                ";color:#eaa53c\">Y</label>";
        String iconYSelected = "<label class =\"icon-\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                ";color:#ffffff\">Y</label>";


        String questionString;
        String labelString;
        if (!TextUtils.isEmpty(question.getOption1())) {
            questionString = "<div id=\"div2\" style=\"display:none\">" +
                    iconYSelected +
                    "<input type=\"checkbox\" id =\"r1\"  class=\"css-checkbox cb\" name=\"checkboxName\" value=\"1\" disabled =\"disabled\">";
            labelString = "A.<label for =\"r1\" class=\"css-label cb1\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                    ";width:75%\">" + question.getOption1() + "</label></div>";
            // Both tests use contains on digits, so the C suffixes and commas in the stored
            // strings do not affect the result.
            if (question.getAnswerText().contains("1")) {
                if (question.getUserSelectedOption() != null && question.getUserSelectedOption().contains("1")) {
                    questionString = "<div id=\"div2\" style=\"display:none;\">"
                            + iconYUnselected
                            + "<input type=\"checkbox\" id =\"r1\" class=\"css-checkbox cb\" name=\"checkboxName\" value=\"1\"  disabled =\"disabled\">";


                }
                labelString = "A.<label for =\"r1\" class=\"css-label cb1 selectchk\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                        ";width:75%\">" + question.getOption1() + "</label></div>";


            } else if (question.getUserSelectedOption() != null && question.getUserSelectedOption().contains("1")) {

                questionString = "<div id=\"div2\" style=\"display:none;\">"
                        + iconYUnselected
                        + "<input type=\"checkbox\" id =\"r1\" class=\"css-checkbox cb\" name=\"checkboxName\" value=\"1\"  disabled =\"disabled\" checked=\"checked\">";
            }

            htmlBuilder.append(questionString);
            htmlBuilder.append(labelString);
            htmlBuilder.append("<br><br>");

        }
        if (!TextUtils.isEmpty(question.getOption2())) {
            questionString = "<div id=\"div3\" style=\"display:none;\">"
                    + iconYSelected
                    + "<input type=\"checkbox\" id =\"r2\" class=\"css-checkbox cb\" name=\"checkboxName\" value=\"2\" disabled =\"disabled\">";


            labelString = "B.<label for =\"r2\" class=\"css-label cb1\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                    ";width:75%\">" + question.getOption2() + "</label></div>";
            if (question.getAnswerText().contains("2")) {
                if (question.getUserSelectedOption() != null && question.getUserSelectedOption().contains("2")) {
                    questionString = "<div id=\"div3\" style=\"display:none;\">"
                            + iconYUnselected
                            + "<input type=\"checkbox\" id =\"r2\" class=\"css-checkbox cb\" name=\"checkboxName\" value=\"2\"  disabled =\"disabled\">";


                }
                labelString = "B.<label for =\"r2\" class=\"css-label cb1 selectchk\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                        ";width:75%\">" + question.getOption2() + "</label></div>";


            } else if (question.getUserSelectedOption() != null && question.getUserSelectedOption().contains("2")) {

                questionString = "<div id=\"div3\" style=\"display:none;\">"
                        + iconYUnselected
                        + "<input type=\"checkbox\" id =\"r2\" class=\"css-checkbox cb\" name=\"checkboxName\" value=\"2\"  disabled =\"disabled\" checked=\"checked\">";
            }

            htmlBuilder.append(questionString);
            htmlBuilder.append(labelString);
            htmlBuilder.append("<br><br>");
        }
        if (!TextUtils.isEmpty(question.getOption3())) {
            questionString = "<div id=\"div4\" style=\"display:none;\">"
                    + iconYSelected
                    + "<input type=\"checkbox\" id =\"r3\" class=\"css-checkbox cb\" name=\"checkboxName\" value=\"3\" disabled =\"disabled\">";


            labelString = "C.<label for =\"r3\" class=\"css-label cb1\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                    ";width:75%\">" + question.getOption3() + "</label></div>";

            if (question.getAnswerText().contains("3")) {
                if (question.getUserSelectedOption() != null && question.getUserSelectedOption().contains("3")) {

                    questionString = "<div id=\"div4\" style=\"display:none;\">"
                            + iconYUnselected
                            + "<input type=\"checkbox\" id =\"r3\" class=\"css-checkbox cb\" name=\"checkBoxName\" value=\"3\"  disabled =\"disabled\">";
                }

                labelString = "C.<label for =\"r3\" class=\"css-label cb1 selectchk\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                        ";width:75%\">" + question.getOption3() + "</label></div>";


            } else if (question.getUserSelectedOption() != null && question.getUserSelectedOption().contains("3")) {

                questionString = "<div id=\"div4\" style=\"display:none;\">"
                        + iconYUnselected
                        + "<input type=\"checkbox\" id =\"r3\" class=\"css-checkbox cb\" name=\"checkBoxName\" value=\"3\"  disabled =\"disabled\" checked=\"checked\">";

            }

            htmlBuilder.append(questionString);
            htmlBuilder.append(labelString);
            htmlBuilder.append("<br><br>");
        }
        if (!TextUtils.isEmpty(question.getOption4())) {
            questionString = "<div id=\"div5\" style=\"display:none;\">"
                    + iconYSelected
                    + "<input type=\"checkbox\" id =\"r4\" class=\"css-checkbox cb\" name=\"checkboxName\" value=\"4\" disabled =\"disabled\">";


            labelString = "D.<label for =\"r4\" class=\"css-label cb1\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                    ";width:75%\">" + question.getOption4() + "</label></div>";

            if (question.getAnswerText().contains("4")) {
                if (question.getUserSelectedOption() != null && question.getUserSelectedOption().contains("4")) {

                    questionString = "<div id=\"div5\" style=\"display:none;\">"
                            + iconYUnselected
                            + "<input type=\"checkbox\" id =\"r4\" class=\"css-checkbox cb\" name=\"checkboxName\" value=\"4\"  disabled =\"disabled\">";
                }

                labelString = "D.<label for =\"r4\" class=\"css-label cb1 selectchk\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                        ";width:75%\">" + question.getOption4() + "</label></div>";


            } else if (question.getUserSelectedOption() != null && question.getUserSelectedOption().contains("4")) {

                questionString = "<div id=\"div5\" style=\"display:none;\">"
                        + iconYUnselected
                        + "<input type=\"checkbox\" id =\"r4\" class=\"css-checkbox cb\" name=\"checkboxName\" value=\"4\"  disabled =\"disabled\" checked=\"checked\">";

            }

            htmlBuilder.append(questionString);
            htmlBuilder.append(labelString);
            htmlBuilder.append("<br><br>");
        }
        if (!TextUtils.isEmpty(question.getOption5())) {
            questionString = "<div id=\"div6\" style=\"display:none;\">"
                    + iconYSelected
                    + "<input type=\"checkbox\" id =\"r5\" class=\"css-checkbox cb\" name=\"checkboxName\" value=\"5\" disabled =\"disabled\">";


            labelString = "E.<label for =\"r5\" class=\"css-label cb1\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                    ";width:75%\">" + question.getOption5() + "</label></div>";

            if (question.getAnswerText().contains("5")) {
                if (question.getUserSelectedOption() != null && question.getUserSelectedOption().contains("5")) {
                    questionString = "<div id=\"div6\" style=\"display:none;\">"
                            + iconYUnselected
                            + "<input type=\"checkbox\" id =\"r5\" class=\"css-checkbox cb\" name=\"checkboxName\" value=\"5\"  disabled =\"disabled\">";
                }

                labelString = "E.<label for =\"r5\" class=\"css-label cb1 selectchk\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                        ";width:75%\">" + question.getOption5() + "</label></div>";


            } else if (question.getUserSelectedOption() != null && question.getUserSelectedOption().contains("5")) {

                questionString = "<div id=\"div6\" style=\"display:none;\">"
                        + iconYUnselected
                        + "<input type=\"checkbox\" id =\"r5\" class=\"css-checkbox cb\" name=\"checkboxName\" value=\"5\"  disabled =\"disabled\" checked=\"checked\">";

            }

            htmlBuilder.append(questionString);
            htmlBuilder.append(labelString);
            htmlBuilder.append("<br><br>");
        }

        if (!TextUtils.isEmpty(question.getOption6())) {
            questionString = "<div id=\"div7\" style=\"display:none;\">"
                    + iconYSelected
                    + "<input type=\"checkbox\" id =\"r6\" class=\"css-checkbox cb\" name=\"checkboxName\" value=\"6\" disabled =\"disabled\">";


            labelString = "F.<label for =\"r6\" class=\"css-label cb1\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                    ";width:75%\">" + question.getOption6() + "</label></div>";
            if (question.getAnswerText().contains("6")) {
                if (question.getUserSelectedOption() != null && question.getUserSelectedOption().contains("6")) {
                    questionString = "<div id=\"div7\" style=\"display:none;\">"
                            + iconYUnselected
                            + "<input type=\"checkbox\" id =\"r6\" class=\"css-checkbox cb\" name=\"checkboxName\" value=\"6\"  disabled =\"disabled\">";
                }

                labelString = "F.<label for =\"r6\" class=\"css-label cb1 selectchk\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                        ";width:75%\">" + question.getOption6() + "</label></div>";


            } else if (question.getUserSelectedOption() != null && question.getUserSelectedOption().contains("6")) {

                questionString = "<div id=\"div7\" style=\"display:none;\">"
                        + iconYUnselected
                        + "<input type=\"checkbox\" id =\"r6\" class=\"css-checkbox cb\" name=\"checkboxName\" value=\"6\"  disabled =\"disabled\" checked=\"checked\">";
            }

            htmlBuilder.append(questionString);
            htmlBuilder.append(labelString);
        }
        return htmlBuilder.toString();
    }

    /**
     * True and False rows with disabled radios. The learner's "1" or "0" checks its row and gives
     * it the #eaa53c icon. An answer text of "true" or "false", ignoring case, gives that row the
     * selectrdo label class, and any other answer text marks neither row.
     */
    private String buildBooleanReviewBody(QuestionAttempt question) {
        StringBuilder htmlBuilder = new StringBuilder();
        String iconYUnselected = "<label class =\"icon-\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                ";color:#eaa53c\">Y</label>";

        String questionString = "<div id=\"div2\" style=\"display:none\">" +
                "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>" +
                "<input type=\"radio\" id =\"r1\"  class=\"css-checkbox rb\" name=\"radioName\" value=\"1\" disabled =\"disabled\">";
        String labelString = "<label for =\"r1\" class=\"css-label cb0\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                ";width:75%\">True</label></div>";
        if (question.getUserSelectedOption() != null && question.getUserSelectedOption().equalsIgnoreCase("1")) {
            questionString = "<div id=\"div2\" style=\"display:none;\">"
                    + iconYUnselected
                    + "<input type=\"radio\" id =\"r1\" class=\"css-checkbox rb\" name=\"radioName\" value=\"1\"  disabled =\"disabled\" checked=\"checked\">";

        }

        // This compares the answer text with the words true and false, while the learner's choice
        // is stored as 1 or 0.
        if (question.getAnswerText().equalsIgnoreCase("true")) {
            labelString = "<label for =\"r1\" class=\"css-label cb0 selectrdo\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                    ";width:75%\">True</label></div>";


        }
        htmlBuilder.append(questionString);
        htmlBuilder.append(labelString);
        htmlBuilder.append("<br>");
        questionString = "<div id=\"div3\" style=\"display:none;\">"
                + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>"
                + "<input type=\"radio\" id =\"r2\" class=\"css-checkbox rb\" name=\"radioName\" value=\"0\" disabled =\"disabled\">";

        labelString = "<label for =\"r2\" class=\"css-label cb0\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                ";width:75%\">False</label></div>";
        if (question.getUserSelectedOption() != null && question.getUserSelectedOption().equalsIgnoreCase("0")) {
            questionString = "<div id=\"div3\" style=\"display:none;\">"
                    + iconYUnselected
                    + "<input type=\"radio\" id =\"r2\" class=\"css-checkbox rb\" name=\"radioName\" value=\"0\"  disabled =\"disabled\" checked=\"checked\">";


        }

        if (question.getAnswerText().equalsIgnoreCase("false")) {
            labelString = "<label for =\"r2\" class=\"css-label cb0 selectrdo\" style =\"vertical-align:top;font-size:" + getResources().getDimension(R.dimen.test_display_question_text_size) +
                    ";width:75%\">False</label></div>";


        }
        htmlBuilder.append(questionString);
        htmlBuilder.append(labelString);
        return htmlBuilder.toString();

    }

    /**
     * Shows the saved answer HTML-encoded, or Skipped when there is none. div3 is not hidden, so
     * it shows without waiting for the fade.
     */
    private String buildFibReviewBody(QuestionAttempt question) {
        StringBuilder htmlBuilder = new StringBuilder();
        String questionString = "<div id=\"div3\">"
                + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#eaa53c\">Y</label>"
                + "<label for=\"ans\"> Skipped</label></div>";
        if (!TextUtils.isEmpty(question.getUserSelectedOption())) {
            questionString = "<div id=\"div3\">"
                    + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#eaa53c\">Y</label>"
                    + "<label for=\"ans\"> " + TextUtils.htmlEncode(question.getUserSelectedOption()) + "</label></div>";
        }
        htmlBuilder.append(questionString);

        return htmlBuilder.toString();

    }


    /**
     * Lists the options as the editable order body does, then div8 with the saved order
     * HTML-encoded, or Skipped. The order is shown as stored, for example "3,1,2".
     */
    private String buildOrderReviewBody(QuestionAttempt question) {
        StringBuilder htmlBuilder = new StringBuilder();

        if (!TextUtils.isEmpty(question.getOption1())) {
            htmlBuilder.append(" <div id=\"div2\" style=\"display:none\">"
                    + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>"
                    + "<label for =\"r1\" style =\"vertical-align:top;font-size:20px;width:75%\">1.  ---  " + question.getOption1() + "</label></div>");
            htmlBuilder.append("<br>");

        }

        if (!TextUtils.isEmpty(question.getOption2())) {
            htmlBuilder.append("<div id=\"div3\" style=\"display:none\">"
                    + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>"
                    + "<label for =\"r2\" style =\"vertical-align:top;font-size:20px;width:75%\">2.  ---  " + question.getOption2() + "</label></div>");
            htmlBuilder.append("<br>");
        }

        if (!TextUtils.isEmpty(question.getOption3())) {
            htmlBuilder.append("<div id=\"div4\" style=\"display:none\">"
                    + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>"
                    + "<label for =\"r3\" style =\"vertical-align:top;font-size:20px;width:75%\">3. ---  " + question.getOption3() + "</label></div>");
            htmlBuilder.append("<br>");
        }

        if (!TextUtils.isEmpty(question.getOption4())) {
            htmlBuilder.append("<div id=\"div5\" style=\"display:none\">"
                    + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>"
                    + "<label for =\"r4\"  style =\"vertical-align:top;font-size:20px;width:75%\">4. ---  " + question.getOption4() + "</label></div>");
            htmlBuilder.append("<br>");
        }

        if (!TextUtils.isEmpty(question.getOption5())) {
            htmlBuilder.append("<div id=\"div6\" style=\"display:none\">"
                    + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>"
                    + "<label for =\"r5\"  style =\"vertical-align:top;font-size:20px;width:75%\">5. ---  " + question.getOption5() + "</label></div>");
            htmlBuilder.append("<br>");
        }
        if (!TextUtils.isEmpty(question.getOption6())) {
            htmlBuilder.append("<div id=\"div7\" style=\"display:none\">"
                    + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#ffffff\">Y</label>"
                    + "<label for =\"r6\" style =\"vertical-align:top;font-size:20px;width:75%\">6.  ---  " + question.getOption6() + "</label></div>");
            htmlBuilder.append("<br>");
        }

        String questionString = "<div id=\"div8\">"
                + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#eaa53c\">Y</label>"
                + "<label for=\"ans\"> Skipped</label></div>";

        if (!TextUtils.isEmpty(question.getUserSelectedOption())) {
            questionString = "<div id=\"div8\">"
                    + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#eaa53c\">Y</label>"
                    + "<label for=\"ans\"> " + TextUtils.htmlEncode(question.getUserSelectedOption()) + "</label></div>";
        }
        htmlBuilder.append(questionString);
        return htmlBuilder.toString();

    }

    /**
     * Builds the same column rows as buildMatchColumnBody, then the saved matches or Skipped.
     * Unlike the editable version, any failure after column A has been read falls back to
     * splitting column B on commas. A JSON failure at the outer level is logged, and the rows
     * already built are still shown. An empty column A gives "".
     */
    private String buildMatchColumnReviewBody(QuestionAttempt question) {
        StringBuilder htmlBuilder = new StringBuilder();
        StringBuilder encryptionString = new StringBuilder();
        String encryptCorrectOptionString = "";
        String encryptOptionString = "";

        if (!question.getMatchA().isEmpty()) {

            try {
                JSONObject jsonEnvelope = new JSONObject(
                        question.getMatchA());
                JSONObject jsonOption = jsonEnvelope.getJSONObject("Options");
                JSONArray jsonOptionAItems = jsonOption.getJSONArray("OptionItems");

                try {
                    //Array B
                    jsonEnvelope = new JSONObject(
                            question.getMatchB());
                    // In this version the column-B parse sits inside the same try as the loops, so
                    // a bad item inside Options also leads to the comma fallback below.
                    if (jsonEnvelope.has("Options")) {
                        jsonOption = jsonEnvelope.getJSONObject("Options");
                        JSONArray jsonOptionBItems = jsonOption.getJSONArray("OptionItems");
                        for (int i = 0; i < jsonOptionBItems.length(); i++) {
                            encryptCorrectOptionString = encryptCorrectOptionString + (CommonUtils.indexToLetterP(i + 1)) + ",";
                            String optionItem = jsonOptionBItems.getJSONObject(i).getString("Value");


                            if (i < jsonOptionAItems.length()) {
                                encryptOptionString = encryptOptionString + (CommonUtils.indexToLetterA(i + 1)) + ",";
                                String optionAItem = jsonOptionAItems.getJSONObject(i).getString("Value");

                                encryptionString.append("<div  class=\"col-md-12 col-sm-12 col-lg-12 col-xs-12\">"
                                        +
                                        "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\">"
                                        +
                                        "<label for =\"r1\" style =\"vertical-align:top;font-size:20px\">"
                                        +
                                        (CommonUtils.indexToLetterA(i + 1))
                                        + ". "
                                        + optionAItem + "</label>"
                                        +
                                        "</div>"

                                        +
                                        "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\">"
                                        +
                                        "<label for =\"r2\" style =\"vertical-align:top;font-size:20px\"> ----- </label>"
                                        +
                                        "</div>"
                                        +
                                        "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\">"
                                        +
                                        "<label for =\"r3\" style =\"vertical-align:top;font-size:20px\">"
                                        + (CommonUtils.indexToLetterP(i + 1))
                                        + ". "
                                        + optionItem + "</label>"
                                        +
                                        "</div>"
                                        +
                                        "</div>");

                            } else {

                                encryptionString.append("<div  class=\"col-md-12 col-sm-12 col-lg-12 col-xs-12\">" +
                                        "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\">" +
                                        "</div>" +
                                        "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\">" +
                                        "</div>" +
                                        "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\">" +
                                        "<label for =\"r3\" style =\"vertical-align:top;font-size:20px\">" + (CommonUtils.indexToLetterP(i + 1)) + ". " + optionItem + "</label>" +
                                        "</div>" +
                                        "</div>");

                            }

                        }

                    } else {


                        String[] splitOptions = question.getMatchB().split(",");
                        for (int j = 0; j < splitOptions.length; j++) {
                            encryptCorrectOptionString = encryptCorrectOptionString + (CommonUtils.indexToLetterP(j + 1)) + ",";

                            if (j < jsonOptionAItems.length()) {
                                encryptOptionString = encryptOptionString + (CommonUtils.indexToLetterA(j + 1)) + ",";
                                String optionAItem = jsonOptionAItems.getJSONObject(j).getString("Value");
                                encryptionString.append("<div  class=\"col-md-12 col-sm-12 col-lg-12 col-xs-12\">" +
                                        "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\">" +
                                        "<label for =\"r1\" style =\"vertical-align:top;font-size:20px\">" + (CommonUtils.indexToLetterA(j + 1)) + ". " + optionAItem + "</label>" +
                                        "</div>" +

                                        "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\">" +
                                        "<label for =\"r2\" style =\"vertical-align:top;font-size:20px\"> ----- </label>" +
                                        "</div>" +

                                        "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\">" +
                                        "<label for =\"r3\" style =\"vertical-align:top;font-size:20px\">" + (CommonUtils.indexToLetterP(j + 1)) + ". " + splitOptions[j] + "</label>" +
                                        "</div>" +
                                        "</div>");

                            } else {

                                encryptionString.append("<div  class=\"col-md-12 col-sm-12 col-lg-12 col-xs-12\">" +
                                        "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\">" +
                                        "</div>" +
                                        "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\">" +
                                        "</div>" +
                                        "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\">" +
                                        "<label for =\"r3\" style =\"vertical-align:top;font-size:20px\">" + (CommonUtils.indexToLetterP(j + 1)) + ". " + splitOptions[j] + "</label>" +
                                        "</div>" +
                                        "</div>");

                            }

                        }
                    }
                } catch (Exception ex) {
                    // Any exception from column B lands here, including one partway through the
                    // JSON loop. Rows already built stay in encryptionString, and the comma-split
                    // rows are added after them.
                    ex.printStackTrace();

                    // Column B could not be read: list it as comma separated values
                    String[] splitOptions = question.getMatchB().split(",");
                    for (int j = 0; j < splitOptions.length; j++) {
                        encryptCorrectOptionString = encryptCorrectOptionString + (CommonUtils.indexToLetterP(j + 1)) + ",";

                        if (j < jsonOptionAItems.length()) {
                            encryptOptionString = encryptOptionString + (CommonUtils.indexToLetterA(j + 1)) + ",";
                            String optionAItem = jsonOptionAItems.getJSONObject(j).getString("Value");
                            encryptionString.append("<div  class=\"col-md-12 col-sm-12 col-lg-12 col-xs-12\">" +
                                    "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\">" +
                                    "<label for =\"r1\" style =\"vertical-align:top;font-size:20px\">" + (CommonUtils.indexToLetterA(j + 1)) + ". " + optionAItem + "</label>" +
                                    "</div>" +

                                    "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\">" +
                                    "<label for =\"r2\" style =\"vertical-align:top;font-size:20px\"> ----- </label>" +
                                    "</div>" +

                                    "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\">" +
                                    "<label for =\"r3\" style =\"vertical-align:top;font-size:20px\">" + (CommonUtils.indexToLetterP(j + 1)) + ". " + splitOptions[j] + "</label>" +
                                    "</div>" +
                                    "</div>");

                        } else {

                            encryptionString.append("<div  class=\"col-md-12 col-sm-12 col-lg-12 col-xs-12\">" +
                                    "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\">" +
                                    "</div>" +
                                    "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\">" +
                                    "</div>" +
                                    "<div class=\"col-md-4 col-sm-4 col-lg-4 col-xs-4\">" +
                                    "<label for =\"r3\" style =\"vertical-align:top;font-size:20px\">" + (CommonUtils.indexToLetterP(j + 1)) + ". " + splitOptions[j] + "</label>" +
                                    "</div>" +
                                    "</div>");

                        }

                    }
                }
            } catch (JSONException ex) {
                // Reached when column A does not parse, or when reading a column-A item fails
                // inside the fallback. Only the stack trace is logged, and the method goes on.
                ex.printStackTrace();
            }

            // Appended even after a logged failure, so a partial column layout can still be shown
            // above the answer line.
            htmlBuilder.append(encryptionString);


            String questionString = "<div id=\"div3\">"
                    + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#eaa53c\">Y</label>"
                    + "<label for=\"ans\"> Skipped</label></div>";


            // Same summary as on the editable page: non-empty rows become the column-A label, ->,
            // and the digits, with 1 to 6 then changed to P to U.
            if (!TextUtils.isEmpty(question.getUserSelectedOption())) {
                String order;
                String[] selectedString = question.getUserSelectedOption().split(",");
                order = " ";
                for (int j = 0; j < selectedString.length; j++) {

                    if (!selectedString[j].isEmpty()) {
                        order += (CommonUtils.indexToLetterA(j + 1) + "->" + (selectedString[j].replace(":", ",")) + " ; ");
                    }
                }
                // Only a summary with at least one non-empty row replaces Skipped, so an answer
                // made only of commas still shows Skipped.
                if (!order.trim().isEmpty()) {
                    questionString = "<div id=\"div3\">"
                            + "<label class =\"icon-\" style =\"vertical-align:top;font-size:25px;color:#eaa53c\">Y</label>"
                            + "<label for=\"ans\"> " + order.substring(0, order.length() - 3).replace("1", "P").replace("2", "Q").replace("3", "R").replace("4", "S").replace("5", "T").replace("6", "U") + "</label></div>";

                }

            }
            htmlBuilder.append("<br>");
            htmlBuilder.append(questionString);
            htmlBuilder.append("<br>");
            htmlBuilder.append("<br>");

        }

        return htmlBuilder.toString();

    }
}
