/*
 * Lets a student read a subjective test paper, photograph answer sheets for it and upload those
 * sheets. On create, TestDisplayTask loads the paper HTML from the product database, fetching it
 * from the server at most once when it is absent, and shows it in the WebView beside a horizontal
 * list of saved sheets. Each camera capture is compressed, copied into a per-user, per-test folder
 * and stored as a summary row plus a sheet row. Submitting runs a callback chain: every unsynced
 * batch is sent, the batch response sends every unsynced image, and the image response that takes
 * the pending counter to zero sends the correction status, after which the summary is marked
 * synced. The list, the sequence counters, the upload flags and the image counters are fields
 * shared by all of these steps.
 */
package com.quanenia.robomateplus.learning;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanenia.robomateplus.helper.CrashHandler;
import com.quanenia.robomateplus.learning.adapter.SubjectiveAnswerSheetAdapter;
import com.quanenia.robomateplus.learning.subjectiveanswer.SubjectiveAnswerViewActivity;
import com.quanenia.robomateplus.learning.views.SubjectivePaperDeleteDialog;
import com.quanenia.robomateplus.listener.OnRefreshListener;
import com.quanenia.robomateplus.listener.OnResponseListener;
import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.core.session.ApiManager;
import com.quanenia.core.session.DataManager;
import com.quanenia.model.AnswerSheet;
import com.quanenia.model.AnswerSheetBatch;
import com.quanenia.model.AnswerSheetItem;
import com.quanenia.response.ExtraInfoResponse;
import com.quanenia.response.PairResponse;
import com.quanenia.sync.DataSyncManager;
import com.robomateplus.holyheart.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import lorritra.listener.AlertListener;
import lorritra.listener.ConfirmCallback;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

/**
 * The activity is its own listener for view clicks, sync responses, list taps and dialog buttons.
 * Responses to the three upload requests all come back through onSyncStart and onSyncEnd, which
 * tell them apart by the request type carried in the SyncItem.
 */
public class AnswerUploadActivity extends AppCompatActivity implements View.OnClickListener, SyncListener,OnRefreshListener, OnResponseListener, AlertListener, ConfirmCallback {

    RelativeLayout uploadContainer;
    TextView uploadIcon;
    TextView uploadText;
    TextView callCameraButton;
    TextView alreadyUploadStart;
    TextView clearMemoryText;
    TextView totalAvailableMemory;
    WebView webView;
    RecyclerView recyclerView;
    SubjectiveAnswerSheetAdapter answerSheetAdapter;
    ArrayList<AnswerSheet> answerSheets;
    /**
     * Request code for the result branch that reads the image from the returned Intent, either as
     * a content Uri or as a Bitmap in the "data" extra.
     */
    int cameraRequestCode = 1888;
    /**
     * Every camera launch in this class passes this code, so its result reaches the branch that
     * reads the imageUri field set just before the launch.
     */
    int pictureRequestCode = 1889;
    TextView submitButton;
    TextView cancelButton;
    TextView cancelIcon;
    TextView backButton;
    TextView titleText;
    /**
     * Mirrors the visibility of bottomContainer, so a tap on uploadContainer can flip both
     * together.
     */
    boolean bottomVisible = false;
    LinearLayout pdfListContainer;
    RelativeLayout bottomContainer;
    RelativeLayout cancelContainer;
    RelativeLayout submitContainer;
    /**
     * Created in initViews. It must exist before TestDisplayTask or an UploadTask calls it to save
     * a server response.
     */
    private DataSyncManager mHelper;
    /**
     * Number of image uploads still waiting for a response. UploadTask sets it to the batch size,
     * and both onSyncStart and onSyncEnd lower it by one for each image response.
     */
    private int mListSizeVariable=0;
    /**
     * Total image count for the current batch. It does not change while the batch runs, so the "k
     * of n" progress text can be worked out from it.
     */
    private int mTotalListSizeFixed=0;
    String testCode;
    String testTypeCode;
    String productContentCode;
    /**
     * Summary id returned by savePaperImageResponse for the latest image response. It is later
     * used to read the batch and to mark its summary row synced.
     */
    private String ServerSummaryId;
    /**
     * Local summary id saved from the test-details response. Together with testTypeCOde it selects
     * the unsynced sheets to send.
     */
    private String SummaryId;
    /**
     * Kept apart from testTypeCode because this value comes from the server's test-details
     * response, not from the launching Intent.
     */
    private String testTypeCOde;
    String totalMarks;
    /**
     * Highest sheet sequence number seen so far. Each capture increments it before use, so a test
     * that already has sheets 1 to 3 gets sheet 4 next.
     */
    int sheetNumber = 0;
    /**
     * Highest sequence name seen so far. It is kept in step with sheetNumber and also feeds the
     * "Sheet_" display name.
     */
    int sheetSerial = 0;
    /**
     * Set when any stored sheet of this test is already synced. It then blocks previews and,
     * through updateUploadState, disables the capture and rearrange controls.
     */
    boolean uploadStarted = false;
    private TextView mProgresDetailMsg;
    private SubjectivePaperDeleteDialog mClearMemoryDialog;

    /**
     * Builds <external files dir>/<user code>/<testCode>/<s> and creates the folder the first time
     * it is needed. For example, s "a.jpeg" gives ".../files/<user>/<test>/a.jpeg". It returns
     * null only when creating the ".nomedia" marker throws.
     */
    private String getImagePath(String s) {
        String path = null;
        File dir = new File(new File(getExternalFilesDir(null), CommonUtils.getUserCode(this)), testCode);
        // A ".nomedia" file is written only when the folder is first made. Media scanners skip a
        // folder that holds one, so the sheet images stay out of the gallery.
        if (!dir.exists()) {
            dir.mkdirs();
            try {
                (new File(dir, ".nomedia")).createNewFile();
            } catch (Exception e) {
                Log.i("dev_files", "Can't create \".nomedia\" file in application external cache directory");
                // On this path the method returns null, so any caller that copies to the returned
                // path gets a null destination.
                return path;
            }
        }

        // dir is a File, so the concatenation uses its toString, which is its full path.
        path = dir + File.separator + s;

        return path;
    }

    /**
     * The name is built from the user code and the fixed tag by buildTimestampedName, with a
     * ".jpeg" extension. Both capture branches use this same extension, whatever format the
     * compressor writes.
     */
    private String getImageFileName() {
        StringBuilder sb = new StringBuilder();
        sb.append(CommonUtils.buildTimestampedName(CommonUtils.getUserCode(this), "ACT-SUBJ-ID")).append(".").append("jpeg");

        return sb.toString();
    }

    @SuppressLint("JavascriptInterface")
    private void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.getJavaScriptCanOpenWindowsAutomatically();
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        webView.setWebChromeClient(new WebChromeClient());
    }

    /**
     * Requires the launching Intent to carry extras. With none, bundle is null and the first
     * getString throws. It ends by starting TestDisplayTask, which fills the list and the WebView
     * later, on the UI thread.
     */
    private void initViews() {

        mHelper = new DataSyncManager();
        Bundle bundle = getIntent().getExtras();
        testCode = bundle.getString("TestCode");
        testTypeCode = bundle.getString("testTypeCode");
        productContentCode = bundle.getString("ProductContentCode");
        totalMarks = bundle.getString("testTotalMarks");
        // Must be read here, before onCreate calls setClickListeners and tests it to decide
        // whether the submit and rearrange controls get listeners.
        testUploaded = bundle.getBoolean("isTestUploaded");

        uploadContainer = (RelativeLayout) findViewById(R.id.lnrUploadContainer);
        pdfListContainer = (LinearLayout) findViewById(R.id.lnrPDFListContainer);
        uploadIcon = (TextView) findViewById(R.id.txtUploadIcon);
        uploadText = (TextView) findViewById(R.id.txtUpload);
        callCameraButton = (TextView) findViewById(R.id.txtCallCamera);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        submitButton = (TextView) findViewById(R.id.tvSubmit);
        cancelButton = (TextView) findViewById(R.id.tvCancel);
        cancelIcon = (TextView) findViewById(R.id.tvIconCancel);
        backButton = (TextView) findViewById(R.id.backbutton);
        // The title view id comes from a library's R class, not from the app's own R.
        titleText = (TextView) findViewById(com.lanvizo.videosdk.R.id.title);
        alreadyUploadStart = (TextView) findViewById(R.id.txt_already_upload_start);
        bottomContainer = (RelativeLayout) findViewById(R.id.answersheet_bottom_container);
        if (!TextUtils.isEmpty(bundle.getString("TestName"))) {
            titleText.setText(bundle.getString("TestName"));
        }
        webView = (WebView) findViewById(R.id.webView);
        configureWebView(webView);

        // The list's size does not depend on its items, so the RecyclerView can skip remeasuring
        // itself when sheets are added.
        recyclerView.setHasFixedSize(true);
        // horizontal list that snaps the target sheet to the end while scrolling
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayout.HORIZONTAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                // A new scroller is built for each call. Because of the END snap type, the sheet
                // at the target position lines up with the end edge, so scrolling to size-1 leaves
                // the newest sheet fully visible.
                RecyclerView.SmoothScroller smoothScroller = new com.nshmura.snappysmoothscroller.SnappySmoothScroller.Builder()
                        .setPosition(position)
                        .setSnapType(com.nshmura.snappysmoothscroller.SnapType.END)
                        .setScrollVectorDetector(new com.nshmura.snappysmoothscroller.LinearLayoutScrollVectorDetector(this))
                        .build(recyclerView.getContext());
                startSmoothScroll(smoothScroller);
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        cancelContainer = (RelativeLayout) findViewById(R.id.cancel_container);
        submitContainer = (RelativeLayout) findViewById(R.id.submit_container);
        clearMemoryText = (TextView) findViewById(R.id.txt_clear_memory);
        totalAvailableMemory = (TextView) findViewById(R.id.tv_total_avl_memory);
        // The bottom bar starts out visible. onCreate hides it again when the upload conditions
        // are not met.
        bottomVisible = true;
        bottomContainer.setVisibility(View.VISIBLE);
        // On a mobile user agent the button text is smaller and the upload icon is hidden.
        // Otherwise the text is medium and the icon is shown.
        if (CommonUtils.isMobileUserAgent(this)) {
            CommonUtils.setTextAppearanceCompat(this, cancelButton, android.R.style.TextAppearance_Small);
            CommonUtils.setTextAppearanceCompat(this, submitButton, android.R.style.TextAppearance_Small);
            uploadIcon.setVisibility(View.GONE);
        } else {
            CommonUtils.setTextAppearanceCompat(this, cancelButton, android.R.style.TextAppearance_Medium);
            CommonUtils.setTextAppearanceCompat(this, submitButton, android.R.style.TextAppearance_Medium);
            uploadIcon.setVisibility(View.VISIBLE);
        }
        submitButton.setTextColor(Color.WHITE);
        boolean isMobile = CommonUtils.isMobileUserAgent(this);
        // The first argument allows one server fetch if no paper HTML is stored. The mobile flag
        // goes into the constructor's second parameter, named uploaded, and reaches buildHtmlPage
        // through it.
        new TestDisplayTask(true, isMobile).execute();

    }

    /**
     * Shows a full-screen instruction popup that only the "Got it" button closes, since touches
     * outside do nothing. The views are looked up after show, which works because setContentView
     * has already inflated them.
     */
    private void showUploadInstructions() {

        final Dialog uploadInstructionDialog = new Dialog(this, R.style.CustomDialogTheme);
        uploadInstructionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        uploadInstructionDialog.setContentView(R.layout.upload_assessment_paper_popup);
        uploadInstructionDialog.setCanceledOnTouchOutside(false);
        uploadInstructionDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        uploadInstructionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        uploadInstructionDialog.show();

        LinearLayout linearLayout = (LinearLayout) uploadInstructionDialog.findViewById(R.id.asses_main_container);
        TextView firstBody = (TextView) uploadInstructionDialog.findViewById(R.id.txtFirstBody);
        TextView firstBodyIcon = (TextView) uploadInstructionDialog.findViewById(R.id.txtFirstBodyIcon);
        TextView secondBody = (TextView) uploadInstructionDialog.findViewById(R.id.txtSecondBody);
        TextView secondBodyIcon = (TextView) uploadInstructionDialog.findViewById(R.id.txtSecondBodyIcon);
        TextView thirdBody = (TextView) uploadInstructionDialog.findViewById(R.id.txtThirdBody);
        TextView thirdBodyIcon = (TextView) uploadInstructionDialog.findViewById(R.id.txtThirdBodyIcon);
        TextView fourthBody = (TextView) uploadInstructionDialog.findViewById(R.id.txtFourthBody);
        TextView fourthBodyIcon = (TextView) uploadInstructionDialog.findViewById(R.id.txtFourthBodyIcon);
        TextView fifthBody = (TextView) uploadInstructionDialog.findViewById(R.id.txtFifthBody);
        TextView fifthBodyIcon = (TextView) uploadInstructionDialog.findViewById(R.id.txtFifthBodyIcon);
        Button gotitButton = (Button) uploadInstructionDialog.findViewById(R.id.btnGotIt);

        CommonUtils.setTypeface2(this,firstBody,getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this,secondBody,getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this,thirdBody,getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this,fourthBody,getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this,fifthBody,getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this,gotitButton,getString(R.string.opensans_regular_2));


        firstBodyIcon.setBackground(CommonUtils.createOvalDrawable(Color.WHITE, 0, 0));
        secondBodyIcon.setBackground(CommonUtils.createOvalDrawable(Color.WHITE, 0, 0));
        thirdBodyIcon.setBackground(CommonUtils.createOvalDrawable(Color.WHITE, 0, 0));
        fourthBodyIcon.setBackground(CommonUtils.createOvalDrawable(Color.WHITE, 0, 0));
        fifthBodyIcon.setBackground(CommonUtils.createOvalDrawable(Color.WHITE, 0, 0));

        // Each numbered icon gets a single character drawn in white on the white oval set above,
        // by setTextViewStyle.
        CommonUtils.setTextViewStyle(this, firstBodyIcon, "\\", Color.WHITE, 0, -1);
        CommonUtils.setTextViewStyle(this, secondBodyIcon, "ý", Color.WHITE, 0, -1);
        CommonUtils.setTextViewStyle(this, thirdBodyIcon, "à", Color.WHITE, 0, -1);
        CommonUtils.setTextViewStyle(this, fourthBodyIcon, "ł", Color.WHITE, 0, -1);
        CommonUtils.setTextViewStyle(this, fifthBodyIcon, "Ö", Color.WHITE, 0, -1);


        // On mobile the popup container fills the whole dialog instead of keeping its layout size.
        if(CommonUtils.isMobileUserAgent(this)){
            linearLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            linearLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        gotitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadInstructionDialog.dismiss();
            }
        });
    }

    /**
     * Shown when less than 50 MB is free before a capture. Cancel only closes it, while OK moves
     * on to the clear-memory flow.
     */
    private void showLowMemoryDialog() {

        final Dialog lowMemoryDialog = new Dialog(this, R.style.CustomDialogTheme);
        lowMemoryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lowMemoryDialog.setContentView(R.layout.low_memory_popup);
        lowMemoryDialog.setCanceledOnTouchOutside(false);
        lowMemoryDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        lowMemoryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        lowMemoryDialog.show();

        Button btnCancel = (Button) lowMemoryDialog.findViewById(R.id.btn_cancel_low_memory);
        Button btnOK = (Button) lowMemoryDialog.findViewById(R.id.btn_ok_low_memroy);

        CommonUtils.setTypeface2(this,btnCancel,getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this,btnOK,getString(R.string.opensans_regular_2));

        CommonUtils.setPressableBackground(this, btnCancel, 1, R.color.transparent_bg, R.color.all_selection_color, R.color.gray, R.color.gray);
        CommonUtils.setPressableBackground(this, btnOK, 1, R.color.transparent_bg, R.color.all_selection_color, R.color.gray, R.color.gray);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lowMemoryDialog.dismiss();
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showClearMemoryDialog only starts an AsyncTask, so this dialog is dismissed at
                // once and the next one appears later from onPostExecute.
                showClearMemoryDialog();
                lowMemoryDialog.dismiss();
            }
        });

    }

    /**
     * Must run after initViews, because it styles views that initViews binds.
     */
    private void applyStyles() {
        CommonUtils.setTextViewStyle(this, uploadIcon, "U", Color.parseColor("#878787"), 0, -1);
        CommonUtils.setTextViewStyle(this, backButton, "~", Color.parseColor("#878787"), 0, -1);
        CommonUtils.setTextViewStyle(this, cancelIcon, "ł", Color.parseColor("#878787"), 0, -1);
        CommonUtils.setTextViewStyle(this, callCameraButton, "ƛ", Color.WHITE, 0, -1);
        // All eight corner radii are zero, so the camera button gets a square light-green
        // background with a 1-pixel stroke.
        callCameraButton.setBackground(CommonUtils.createRoundedDrawable(0, new float[]{0, 0, 0, 0, 0, 0, 0, 0}, 1, getResources().getColor(R.color.light_green)));
        CommonUtils.setTypeface2(this,uploadText,getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this,submitButton,getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this,cancelButton,getString(R.string.opensans_regular_2));
        submitButton.setBackground(CommonUtils.createRoundedDrawable(Color.parseColor("#61a53d"), new float[]{0, 0, 0, 0, 0, 0, 0, 0}, 0, Color.parseColor("#61a53d")));
        CommonUtils.setTextViewStyle(this, clearMemoryText, "ã", Color.BLACK, 0, -1);
        CommonUtils.setPressableBackground(this, clearMemoryText, 0, R.color.transparent_bg, R.color.all_selection_color, R.color.transparent_bg, R.color.transparent_bg);

    }

    /**
     * Comes from the "isTestUploaded" extra. When true, submit and rearrange stay disabled, and
     * onCreate does not show the upload UI.
     */
    boolean testUploaded;

    /**
     * For an uploaded test, the submit and cancel containers are dimmed to 0.4 alpha, disabled and
     * given no listener. Otherwise both route their taps to onClick.
     */
    private void setClickListeners() {
        uploadContainer.setOnClickListener(this);
        callCameraButton.setOnClickListener(this);
        if (testUploaded) {
            submitContainer.setEnabled(false);
            submitContainer.setAlpha(0.4f);

            cancelContainer.setEnabled(false);
            cancelContainer.setAlpha(0.4f);
        } else {
            submitContainer.setOnClickListener(AnswerUploadActivity.this);
            cancelContainer.setOnClickListener(AnswerUploadActivity.this);
        }
        backButton.setOnClickListener(this);
        clearMemoryText.setOnClickListener(this);
    }

    /**
     * The view that was tapped is matched by reference against the bound fields. A view not listed
     * here gets no response.
     */
    @Override
    public void onClick(View v) {
        if (v == uploadContainer) {
            // Flips the bottom bar each time the upload header is tapped.
            if (bottomVisible) {
                bottomVisible = false;
                bottomContainer.setVisibility(View.GONE);
            } else {
                bottomVisible = true;
                bottomContainer.setVisibility(View.VISIBLE);
            }
        } else if (v == callCameraButton) {

            // Free bytes are divided down to whole megabytes with integer division. For example,
            // 52,428,800 bytes gives 50 and passes, while 52,428,799 bytes gives 49 and opens the
            // low-memory dialog.
            long megAvailable = new File(getFilesDir().getAbsoluteFile().toString()).getFreeSpace() / 1024 / 1024;

            if (megAvailable >= 50L) {
                // On API 23 and above, a missing camera permission starts a request and returns.
                // onRequestPermissionsResult then repeats the launch once the permission is
                // granted.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                        requestPermissions(new String[]{Manifest.permission.CAMERA}, MT_PERMISSIONS_REQUEST_CAMERA);
                        return;
                    }
                    // An empty MediaStore row is inserted to get a Uri for EXTRA_OUTPUT. The Uri
                    // is kept in imageUri because the result handler reads the file back from it.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, "New Picture");
                    values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                    imageUri = getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(cameraIntent, pictureRequestCode);
                } else {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, "New Picture");
                    values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                    imageUri = getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(cameraIntent, pictureRequestCode);
                }
            } else {
                showLowMemoryDialog();
            }
        } else if (v == cancelContainer) {
            // Rearranging needs at least one sheet. The adapter stays null until TestDisplayTask
            // finishes, so an early tap only shows the toast.
            if (answerSheetAdapter != null && answerSheetAdapter.getItemCount() > 0) {
                Intent intent = new Intent(this, AnswerUploadGridActivity.class);
                intent.putExtra("TestCode", testCode);
                intent.putExtra("testTypeCode", testTypeCode);
                intent.putExtra("ProductContentCode", productContentCode);
                startActivity(intent);
            } else {
                CommonUtils.showToast(this, getResources().getString(R.string.add_answersheet_to_rearrange), Toast.LENGTH_LONG, Gravity.CENTER);
            }
        } else if (v == submitContainer) {
            if (answerSheetAdapter != null && answerSheetAdapter.getItemCount() > 0) {
                // Asks for confirmation, with this activity as the listener. Its onPositiveClick
                // starts the upload chain.
                CommonUtils.showYesNoDialog(submitContainer,this, getResources().getString(R.string.submit_answer), getResources().getString(R.string.submit_answer_msg), AnswerUploadActivity.this);
            } else {
                CommonUtils.showToast(this, getResources().getString(R.string.add_answersheet_to_upload), Toast.LENGTH_LONG, Gravity.CENTER);
            }
        } else if (v == backButton) {
            finish();
        } else if (v == clearMemoryText) {
            showClearMemoryDialog();
        }
    }

    /**
     * Gathers the synced score summaries for this user off the UI thread, with the total size of
     * each one's unsynced sheet files, and then offers them in the delete dialog.
     */
    private void showClearMemoryDialog() {
        new AsyncTask<Void, Void, ArrayList<AnswerSheetItem>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), AnswerUploadActivity.this);
            }

            @Override
            protected ArrayList<AnswerSheetItem> doInBackground(Void... params) {
                String productDBString = CommonUtils.getProductDbName(AnswerUploadActivity.this);
                ArrayList<AnswerSheetItem> memoryItems = DataManager.getInstance(AnswerUploadActivity.this).getDatabase(productDBString, false).getSyncedScoreSummaries(CommonUtils.getUserCode(AnswerUploadActivity.this));
                if (memoryItems.size() > 0) {
                    for(AnswerSheetItem item : memoryItems){
                        // The sheet list is stored on each item, so the delete dialog gets both
                        // the files and the totals.
                        ArrayList<AnswerSheet> testMemoryItems = DataManager.getInstance(AnswerUploadActivity.this).getDatabase(productDBString, false).getUnsyncedAnswersheets(item.getTestTypeCode(),item.getSubjPaperCorrectionSummaryId());
                        item.setAnswersheetList(testMemoryItems);
                        long itemTotalMemory = 0L;
                        // Only files that have a path and still exist are counted. For example,
                        // two files of 200 KB and 300 KB give a total of 500 KB, formatted for
                        // display.
                        for(AnswerSheet subItem : testMemoryItems){
                            if(!TextUtils.isEmpty(subItem.getAnswersheetImagePath()) && new File(subItem.getAnswersheetImagePath()).exists())
                                itemTotalMemory += new File(subItem.getAnswersheetImagePath()).length();
                        }
                        // A total of zero shows "-" instead of a formatted size of zero.
                        item.setSize(itemTotalMemory == 0 ? "-" : Formatter.formatShortFileSize(AnswerUploadActivity.this,itemTotalMemory));
                    }

                }
                return memoryItems;
            }

            @Override
            protected void onPostExecute(ArrayList<AnswerSheetItem> memoryItems) {
                CommonUtils.dismissProgressDialog();
                // The delete dialog opens only when at least one summary was found, with this
                // activity as its listener.
                if (memoryItems != null && memoryItems.size() > 0) {
                    mClearMemoryDialog = new SubjectivePaperDeleteDialog(AnswerUploadActivity.this);
                    mClearMemoryDialog.loadItems(memoryItems);
                    mClearMemoryDialog.setListener(AnswerUploadActivity.this);
                    mClearMemoryDialog.show();

                } else {
                    CommonUtils.showToast(AnswerUploadActivity.this, "No Test found for deletion.", Toast.LENGTH_LONG, Gravity.CENTER);
                }
            }
        }.execute();
    }

    /**
     * Acts only when some sheet is already synced. It disables rearranging, capture and the list,
     * shows the completed or in-progress message and relabels submit as "resume".
     */
    private void updateUploadState() {
        if (uploadStarted) {
            cancelContainer.setEnabled(false);
            cancelContainer.setAlpha(0.5f);
            callCameraButton.setEnabled(false);
            callCameraButton.setAlpha(0.5f);
            recyclerView.setEnabled(false);
            alreadyUploadStart.setVisibility(View.VISIBLE);
            // uploadCompleted stays true only when sheets exist and none of them has IsSynced 0.
            if(uploadCompleted) {
                alreadyUploadStart.setText(getResources().getString(R.string.subjective_paper_upload_completed_msg));
            } else {
                alreadyUploadStart.setText(getResources().getString(R.string.already_upload_start_msg));
            }
            submitButton.setText(getResources().getString(R.string.resume_upload));
        }

    }

    /**
     * Set before each camera launch. It is read back in the pictureRequestCode branch of
     * onActivityResult.
     */
    private Uri imageUri;
    private final int MT_PERMISSIONS_REQUEST_CAMERA = 1002;
    /**
     * Starts true. TestDisplayTask clears it when there are no sheets or any sheet is unsynced.
     */
    boolean uploadCompleted = true;

    /**
     * Handles only the camera request. On a grant it repeats the launch steps from onClick, and on
     * a denial or an empty result nothing happens. The 50 MB check is not run again on this path.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        if (requestCode == MT_PERMISSIONS_REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "New Picture");
                values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                imageUri = getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(cameraIntent, pictureRequestCode);
            }
        }
    }

    /**
     * Results other than RESULT_OK, such as a cancelled capture, are ignored. Both branches follow
     * the same pipeline: find a file path, compress, copy into the test folder, save a summary row
     * and a sheet row, append to answerSheets, then refresh the list on the UI thread.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent resultData) {
        if (resultCode == RESULT_OK) {
            Log.d("dev_upload", "Result ok");
            if (requestCode == cameraRequestCode) {
                Log.d("dev_upload", "go to CAMERA_PIC_REQUEST");
                new AsyncTask<Void, Void, Uri>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected Uri doInBackground(Void... params) {
                        Uri selectedImage = null;

                        // With no data Uri, the Bitmap in the "data" extra is inserted into
                        // MediaStore so that it has a Uri whose file path can be looked up.
                        if (resultData.getData() == null) {
                            Bitmap bitmap = (Bitmap) resultData.getExtras().get("data");
                            String path = android.provider.MediaStore.Images.Media.insertImage(
                                    getContentResolver(),
                                    bitmap,
                                    "Title", null);
                            selectedImage = Uri.parse(path);

                        } else {
                            selectedImage = resultData.getData();

                        }


                        String imagePath = null;

                        if (selectedImage != null) {
                            imagePath = CommonUtils.getDataColumn(AnswerUploadActivity.this, selectedImage);
                        }
                        // When no path can be found, nothing is saved, but onPostExecute still
                        // refreshes and scrolls the list.
                        if (!TextUtils.isEmpty(imagePath)) {
                            String fileName = getImageFileName();

                            // The JPEG is written at quality 100 with no size limits, first into
                            // the public Pictures directory.
                            File compressedFile = new id.zelory.compressor.Compressor.Builder(AnswerUploadActivity.this)
                                    .setQuality(100)
                                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                    .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()).build().compressToFile(new File(imagePath));

                            // The file removed is the original at imagePath, and only after a
                            // successful copy into the private test folder.
                            boolean fileCopied = CommonUtils.copyFile(compressedFile.getPath(), getImagePath(fileName), true);
                            if (fileCopied) {
                                File file = new File(imagePath);
                                if (file.exists()) {
                                    boolean isDeleted = file.delete();
                                    Log.d("dev_files", (isDeleted ? "file Deleted :" : "file note Deleted :") + imagePath);
                                }
                            }
                            String productDBString = CommonUtils.getProductDbName(AnswerUploadActivity.this);
                            AnswerSheetBatch answerSheetBatch = new AnswerSheetBatch();
                            answerSheetBatch.setStudentUserCode(CommonUtils.getUserCode(AnswerUploadActivity.this));
                            // The "0" defaults remain only if reading the preferences throws. A
                            // normal read replaces them, and an unset preference replaces them
                            // with "".
                            String centerName = "0";
                            String batchName = "0";
                            try {
                                batchName = PrefUtils.getString("pref_uservo_productvo_batchcode", "", AnswerUploadActivity.this);
                                centerName = PrefUtils.getString("pref_uservo_productvo_centercode", "", AnswerUploadActivity.this);
                                String userBatchName = PrefUtils.getString("pref_user_batch_code", "", AnswerUploadActivity.this);
                                // the user's own batch code wins over the product batch code when set
                                if (!TextUtils.isEmpty(userBatchName)) {
                                    batchName = userBatchName;
                                }

                            } catch (Exception e) {
                                if (getResources().getBoolean(R.bool.is_debug_enabled))
                                    e.printStackTrace();
                            }
                            answerSheetBatch.setCenterCode(centerName);
                            answerSheetBatch.setBatchCode(batchName);
                            answerSheetBatch.setProductCode(CommonUtils.getProductCode(AnswerUploadActivity.this));
                            answerSheetBatch.setProductContentCode(productContentCode);
                            answerSheetBatch.setTestCode(testCode);
                            answerSheetBatch.setTestTypeCode(testTypeCode);
                            answerSheetBatch.setTotalPaperMark(totalMarks);
                            // Times are formatted in the default locale with minute precision, so
                            // two sheets captured in the same minute share a time.
                            answerSheetBatch.setSubmissionDate(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                            answerSheetBatch.setCreatedOn(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                            answerSheetBatch.setCreatedBy(CommonUtils.getUserCode(AnswerUploadActivity.this));
                            // A summary is saved for every capture. The id it returns links the
                            // new sheet row to that summary.
                            String answerSummaryId = DataManager.getInstance(AnswerUploadActivity.this).getDatabase(productDBString, false).saveSubjectiveSummary(answerSheetBatch);
                            AnswerSheet answerSheetDetails = new AnswerSheet();
                            answerSheetDetails.setSubjPaperCorrectionSummaryId(answerSummaryId);
                            answerSheetDetails.setTestTypeCode(testTypeCode);
                            answerSheetDetails.setTestCode(testCode);
                            // Both counters are incremented before use, so the first sheet of a
                            // test with no sheets gets number 1 and the name "Sheet_1".
                            sheetNumber++;
                            sheetSerial++;
                            answerSheetDetails.setSheetSequenceNo(sheetNumber);
                            answerSheetDetails.setSheetSequenceName(sheetSerial);
                            answerSheetDetails.setAnswersheetImagePath(getImagePath(fileName));
                            answerSheetDetails.setAnswersheetImageName("Sheet_" + answerSheetDetails.getSheetSequenceName());
                            answerSheetDetails.setCreatedOn(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                            answerSheetDetails.setCreatedBy(CommonUtils.getUserCode(AnswerUploadActivity.this));
                            long id = DataManager.getInstance(AnswerUploadActivity.this).getDatabase(productDBString, false).saveAnswerSheet(answerSheetDetails);
                            // Only a result other than -1 is stored as the sheet id. On -1 the
                            // sheet is still added to the list, but without an id.
                            if (id != -1) {
                                answerSheetDetails.setAnswersheetId(String.valueOf(id));
                            }
                            // answerSheets is changed here, on the background thread. The adapter
                            // only sees the change in onPostExecute, through setItems.
                            answerSheets.add(answerSheetDetails);
                        }
                        return selectedImage;
                    }

                    @Override
                    protected void onPostExecute(Uri uri) {
                        // Removes the MediaStore entry behind the returned Uri, now that the image
                        // has been copied into the test folder.
                        if (resultData.getData() != null) {
                            getContentResolver().delete(resultData.getData(), null, null);
                        }
                        // Hands the grown list back to the adapter and scrolls to its last item,
                        // so the new sheet comes into view.
                        answerSheetAdapter.setItems(answerSheets);
                        answerSheetAdapter.notifyDataSetChanged();
                        if (answerSheets != null && answerSheets.size() > 0) {
                            recyclerView.smoothScrollToPosition(answerSheets.size() - 1);
                        }
                        Log.d("dev_upload", "post execute of CAMERA_PIC_REQUEST");
                    }
                }.execute();


            } else if (requestCode == pictureRequestCode) {
                // Reads the file through the imageUri field set before the launch, not through the
                // result Intent.
                Log.d("dev_upload", "go to PICTURE_RESULT");
                new AsyncTask<Void, Void, Uri>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected Uri doInBackground(Void... params) {
                        Uri returnUri = imageUri;
                        String filePath = null;
                        if (returnUri != null) {
                            filePath = CommonUtils.getDataColumn(AnswerUploadActivity.this, returnUri);
                        }
                        if (!TextUtils.isEmpty(filePath)) {
                            String fileName = getImageFileName();
                            // The WEBP output is scaled to fit within 768 by 1024 pixels at
                            // quality 100.
                            File compressedFile = new id.zelory.compressor.Compressor.Builder(AnswerUploadActivity.this)
                                    .setQuality(100)
                                    .setMaxWidth(768.0F)
                                    .setMaxHeight(1024.0F)
                                    .setCompressFormat(Bitmap.CompressFormat.WEBP)
                                    .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()).build().compressToFile(new File(filePath));

                            boolean fileCopied = CommonUtils.copyFile(compressedFile.getPath(), getImagePath(fileName), true);
                            if (fileCopied) {
                                File file = new File(filePath);
                                if (file.exists()) {
                                    boolean isDeleted = file.delete();
                                    Log.d("dev_files", (isDeleted ? "file Deleted :" : "file note Deleted :") + filePath);
                                }
                            }
                            String productDBString = CommonUtils.getProductDbName(AnswerUploadActivity.this);
                            AnswerSheetBatch answerSheetBatch = new AnswerSheetBatch();
                            answerSheetBatch.setStudentUserCode(CommonUtils.getUserCode(AnswerUploadActivity.this));
                            String centerName = "0";
                            String batchName = "0";
                            try {
                                batchName = PrefUtils.getString("pref_uservo_productvo_batchcode", "", AnswerUploadActivity.this);
                                centerName = PrefUtils.getString("pref_uservo_productvo_centercode", "", AnswerUploadActivity.this);
                                String userBatchName = PrefUtils.getString("pref_user_batch_code", "", AnswerUploadActivity.this);
                                // the user's own batch code wins over the product batch code when set
                                if (!TextUtils.isEmpty(userBatchName)) {
                                    batchName = userBatchName;
                                }

                            } catch (Exception e) {
                                if (getResources().getBoolean(R.bool.is_debug_enabled))
                                    e.printStackTrace();
                            }
                            answerSheetBatch.setCenterCode(centerName);
                            answerSheetBatch.setBatchCode(batchName);
                            answerSheetBatch.setProductCode(CommonUtils.getProductCode(AnswerUploadActivity.this));
                            answerSheetBatch.setProductContentCode(productContentCode);
                            answerSheetBatch.setTestCode(testCode);
                            answerSheetBatch.setTestTypeCode(testTypeCode);
                            answerSheetBatch.setTotalPaperMark(totalMarks);
                            answerSheetBatch.setSubmissionDate(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                            answerSheetBatch.setCreatedOn(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                            answerSheetBatch.setCreatedBy(CommonUtils.getUserCode(AnswerUploadActivity.this));
                            String answerSummaryId = DataManager.getInstance(AnswerUploadActivity.this).getDatabase(productDBString, false).saveSubjectiveSummary(answerSheetBatch);
                            AnswerSheet answerSheetDetails = new AnswerSheet();
                            answerSheetDetails.setSubjPaperCorrectionSummaryId(answerSummaryId);
                            answerSheetDetails.setTestTypeCode(testTypeCode);
                            answerSheetDetails.setTestCode(testCode);
                            sheetNumber++;
                            sheetSerial++;
                            answerSheetDetails.setSheetSequenceNo(sheetNumber);
                            answerSheetDetails.setSheetSequenceName(sheetSerial);
                            answerSheetDetails.setAnswersheetImagePath(getImagePath(fileName));
                            answerSheetDetails.setAnswersheetImageName("Sheet_" + answerSheetDetails.getSheetSequenceName());
                            answerSheetDetails.setCreatedOn(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                            answerSheetDetails.setCreatedBy(CommonUtils.getUserCode(AnswerUploadActivity.this));
                            long id = DataManager.getInstance(AnswerUploadActivity.this).getDatabase(productDBString, false).saveAnswerSheet(answerSheetDetails);
                            if (id != -1) {
                                answerSheetDetails.setAnswersheetId(String.valueOf(id));
                            }
                            answerSheets.add(answerSheetDetails);
                        }
                        return returnUri;
                    }

                    @Override
                    protected void onPostExecute(Uri uri) {

                        // resultData is checked for null here because this branch reads its image
                        // from imageUri and never needed the Intent.
                        if (resultData != null) {
                            if (resultData.getData() != null) {
                                getContentResolver().delete(resultData.getData(), null, null);
                            }
                        }
                        // Same refresh as in the first branch: the adapter gets the list and the
                        // view scrolls to its newest sheet.
                        answerSheetAdapter.setItems(answerSheets);
                        answerSheetAdapter.notifyDataSetChanged();
                        if (answerSheets != null && answerSheets.size() > 0) {
                            recyclerView.smoothScrollToPosition(answerSheets.size() - 1);
                        }
                        Log.d("dev_upload", "post execute of CAMERA_PIC_REQUEST");

                    }

                }.execute();

            }
        }

    }

    @Override
    public void onPositiveClick(final Object object) {
        if (!CommonUtils.isNetworkConnected(AnswerUploadActivity.this)) {
            CommonUtils.showToast(AnswerUploadActivity.this, getResources().getString(R.string.al_no_internet_msg), Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        CommonUtils.showProgressDialog(this.getResources().getString(R.string.al_please_wait), AnswerUploadActivity.this);
        String productDBString = CommonUtils.getProductDbName(AnswerUploadActivity.this);
        ArrayList<AnswerSheetBatch> answerSheetBatches = DataManager.getInstance(AnswerUploadActivity.this).getDatabase(productDBString, false).getUnsyncedSubjectiveScores(CommonUtils.getUserCode(AnswerUploadActivity.this),productContentCode);
        // sheetBatches refers to the same list object, so indexing either list gives the same
        // batch.
        ArrayList<AnswerSheetBatch> sheetBatches=answerSheetBatches;
        if (answerSheetBatches.size() > 0) {
            for (int i = 0; i < answerSheetBatches.size(); i++) {
                CommonUtils.updateProgressMessage(getString(R.string.submit_answer_progress_msg));
                ApiManager.getInstance(AnswerUploadActivity.this).getApiService().uploadSubjectiveTest(sheetBatches.get(i), AppScreen.RequestType.USER_SEND_SUBJECTIVE_TEST_DETAILS, AnswerUploadActivity.this);
            }
        } else {
            CommonUtils.dismissProgressDialog();
            CommonUtils.showToast(AnswerUploadActivity.this, getResources().getString(R.string.add_answersheet_to_upload), Toast.LENGTH_LONG, Gravity.CENTER);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. initViews binds the views, reads testUploaded and starts
        // TestDisplayTask, then setClickListeners relies on testUploaded, and applyStyles needs
        // the bound views.
        super.onCreate(savedInstanceState);

        if(getResources().getBoolean(R.bool.is_exception_handler_enabled)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        setContentView(R.layout.activity_answer_upload);

        // Portrait is fixed here, but still follows the sensor between normal and reverse
        // portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        initViews();

        setClickListeners();

        applyStyles();

        // The upload UI appears only when the product is offline, the per-user, per-product
        // preference is set (defaulting to a resource bool), the test is not uploaded and the
        // subscription is classroom. Otherwise the upload header and the bottom bar are hidden.
        if (!CommonUtils.isProductOnline(AnswerUploadActivity.this) && PrefUtils.getBoolean(String.format("%1$s_%2$s_pref_config_subjective_paper_upload_show", CommonUtils.getUserCode(this), CommonUtils.getProductCode(this)), getResources().getBoolean(R.bool.is_subjective_paper_upload_enabled), AnswerUploadActivity.this) && !testUploaded && CommonUtils.getSubscriptionType(this).equalsIgnoreCase(AppScreen.SubscriptionType.MTCLASSROOM.toString())) {
            showUploadInstructions();
        } else {
            uploadContainer.setVisibility(View.GONE);
            bottomContainer.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        // Closes any progress dialog still shown by a pending task before the activity goes away.
        CommonUtils.dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The flag is cleared before reloading, so the list reloads only once per change. Nothing is
     * reloaded while the adapter is still null.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("dev_upload", "onResume");
        // reload the sheets after they were rearranged in the grid screen
        if (PrefUtils.getBoolean("pref_key_answer_sheet_reaaranged", false, this)) {
            PrefUtils.setBoolean("pref_key_answer_sheet_reaaranged", false, this);
            if (answerSheetAdapter != null) {
                String productDBString = CommonUtils.getProductDbName(this);
                answerSheets = DataManager.getInstance(this).getDatabase(productDBString, false).getAnswerSheets(testTypeCode, testCode, CommonUtils.getUserCode(this));
                if (answerSheets.size() > 0) {
                    for (AnswerSheet answerSheet : answerSheets) {
                        // The counters only move up here. If the loaded sheets run up to 5 and
                        // sheetNumber is 3, it becomes 5, and the next capture is 6.
                        if (sheetNumber < answerSheet.getSheetSequenceNo()) {
                            sheetNumber = answerSheet.getSheetSequenceNo();
                        }
                        if (sheetSerial < answerSheet.getSheetSequenceName()) {
                            sheetSerial = answerSheet.getSheetSequenceName();
                        }
                    }
                }
                answerSheetAdapter.setItems(answerSheets);
                answerSheetAdapter.notifyDataSetChanged();
                if (answerSheets != null && answerSheets.size() > 0) {
                    recyclerView.smoothScrollToPosition(answerSheets.size() - 1);
                }
            }
        }
    }

    /**
     * Produces three strings: the built HTML page, the total space and the free space. When no
     * page is stored, it may fetch it once and then run again with fetching turned off.
     */
    private class TestDisplayTask extends AsyncTask<Void, Void, String[]> {

        boolean fetchFromServer;
        boolean uploaded;

        public TestDisplayTask(boolean fetchFromServer, boolean uploaded) {
            this.fetchFromServer = fetchFromServer;
            this.uploaded = uploaded;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonUtils.showProgressDialog(getResources().getString(R.string.please_wait), AnswerUploadActivity.this);
        }

        @Override
        protected String[] doInBackground(Void... params) {
            Log.d("dev_upload", "TestDisplayTask call");
            // result[0] stays null when no paper HTML is stored for testCode.
            String[] result = new String[3];

            String productDBString = CommonUtils.getProductDbName(AnswerUploadActivity.this);
            String responseString = DataManager.getInstance(AnswerUploadActivity.this).getDatabase(productDBString, false).getSubjectiveTestHtml(testCode);
            if (!TextUtils.isEmpty(responseString)) {
                result[0] = CommonUtils.buildHtmlPage(responseString, uploaded, AnswerUploadActivity.this);
            }

            // Replaces the shared list. For example, sheets with IsSynced values 1, 1 and 0 set
            // uploadStarted to true and uploadCompleted to false, so the "already started" message
            // is shown.
            answerSheets = DataManager.getInstance(AnswerUploadActivity.this).getDatabase(productDBString, false).getAnswerSheets(testTypeCode, testCode, CommonUtils.getUserCode(AnswerUploadActivity.this));
            if (answerSheets.size() > 0) {
                for (AnswerSheet answerSheet : answerSheets) {
                    if (sheetNumber < answerSheet.getSheetSequenceNo()) {
                        sheetNumber = answerSheet.getSheetSequenceNo();
                    }
                    if (sheetSerial < answerSheet.getSheetSequenceName()) {
                        sheetSerial = answerSheet.getSheetSequenceName();
                    }
                    if (answerSheet.getIsSynced() == 1) {
                        uploadStarted = true;
                    }
                    if (answerSheet.getIsSynced() == 0) {
                        uploadCompleted = false;
                    }
                }
            }
            else
                uploadCompleted = false;
            // The page is written to a file with the name from the resource. The pre-23 branch of
            // onPostExecute loads a file URL with that name under getExternalFilesDir/TEST.
            CommonUtils.writeTestFile(AnswerUploadActivity.this, result[0], getResources().getString(R.string.test_html_file_name));
            // Despite its name, free holds getTotalSpace and total holds getFreeSpace. They become
            // result[1], shown as "Total Usable Space", and result[2], shown as "Free Space".
            long free = new File(getFilesDir().getAbsoluteFile().toString()).getTotalSpace();
            long total = new File(getFilesDir().getAbsoluteFile().toString()).getFreeSpace();
            result[1] = Formatter.formatShortFileSize(AnswerUploadActivity.this, free);
            result[2] = Formatter.formatShortFileSize(AnswerUploadActivity.this, total);
            return result;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);

            // On mobile the two values go on separate lines. Otherwise they share one line,
            // divided by a slash.
            if (CommonUtils.isMobileUserAgent(AnswerUploadActivity.this))
                totalAvailableMemory.setText("Total Usable Space: " + result[1] + "\nFree Space: " + result[2]);
            else
                totalAvailableMemory.setText("Total Usable Space: " + result[1] + " / Free Space: " + result[2]);

            // Only with a page does the task create the adapter, run updateUploadState and call
            // decrementUserTestCount. Until then, taps on submit and rearrange only show toasts.
            if (!TextUtils.isEmpty(result[0])) {
                CommonUtils.dismissProgressDialog();
                // Below API 23 the page loads from a file URL. From API 23 it loads straight from
                // the string with a null base URL.
                if (Build.VERSION.SDK_INT < 23) {
                    String path = "file:///" + getExternalFilesDir(null) + File.separator + "TEST" + File.separator + getResources().getString(R.string.test_html_file_name);
                    webView.loadUrl(path);
                } else
                    webView.loadDataWithBaseURL(null, result[0], "text/html", "UTF-8", null);

                answerSheetAdapter = new SubjectiveAnswerSheetAdapter(AnswerUploadActivity.this, AnswerUploadActivity.this);
                answerSheetAdapter.setItems(answerSheets);
                recyclerView.setAdapter(answerSheetAdapter);
                if (answerSheets != null && answerSheets.size() > 0) {
                    recyclerView.smoothScrollToPosition(answerSheets.size() - 1);
                }

                updateUploadState();

                decrementUserTestCount();

            } else {
                // With a network and fetching still allowed, the paper is fetched, saved and the
                // task runs again with fetching off, so there is at most one fetch. Every other
                // case shows an OK dialog, and this activity's onOkClick then finishes the screen.
                if (CommonUtils.isNetworkConnected(AnswerUploadActivity.this)) {

                    if (fetchFromServer) {
                        // The URL is the stored API root, or the resource default, followed by the
                        // paper path formatted with testCode.
                        String url = PrefUtils.getString("pref_api_root_url", getResources().getString(R.string.service_url_root), AnswerUploadActivity.this) + String.format(getResources().getString(R.string.service_url_dynamic_test_subject_paper_details), testCode);
                        ApiManager.getInstance(AnswerUploadActivity.this).getApiService().fetchUrl(url, AppScreen.RequestType.USER_TEST_DETAILS, new SyncListener() {
                            @Override
                            public void onSyncStart(SyncItem syncItem) {
                                CommonUtils.dismissProgressDialog();
                                // The response is saved even when its name is empty. The task runs
                                // again only for a non-empty name.
                                mHelper.saveSubjectiveTest(syncItem.getName(), AnswerUploadActivity.this);

                                if (!TextUtils.isEmpty(syncItem.getName())) {
                                    Log.d("dev_upload", "TestDisplayTask call again");
                                    new TestDisplayTask(false, uploaded).execute();

                                }

                            }

                            @Override
                            public void onSyncEnd(SyncItem syncItem) {
                                CommonUtils.dismissProgressDialog();
                                CommonUtils.showOkDialog(new View(AnswerUploadActivity.this), AnswerUploadActivity.this, getResources().getString(R.string.al_no_internet_title), "Subjective paper details not available.", AnswerUploadActivity.this);
                            }
                        });
                    } else {
                        CommonUtils.dismissProgressDialog();
                        CommonUtils.showOkDialog(new View(AnswerUploadActivity.this), AnswerUploadActivity.this, getResources().getString(R.string.al_no_internet_title), "Subjective paper details not available.", AnswerUploadActivity.this);
                    }

                } else {
                    CommonUtils.dismissProgressDialog();
                    CommonUtils.showOkDialog(new View(AnswerUploadActivity.this), AnswerUploadActivity.this, getResources().getString(R.string.al_no_internet_title), getResources().getString(R.string.al_no_internet_msg), AnswerUploadActivity.this);
                }

            }


        }

    }

    @Override
    public void onResponse(int position, AnswerSheet answerSheets) {
        if(!uploadStarted) {
            Intent intent = new Intent(this, SubjectiveAnswerViewActivity.class);
            intent.putExtra("TestName", "Preview");
            intent.putExtra("TestCode", answerSheets.getTestCode());
            intent.putExtra("testTypeCode", answerSheets.getTestTypeCode());
            intent.putExtra("position", position);
            intent.putExtra("showAnnotation", false);
            startActivity(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onSyncStart(SyncItem syncItem) {
        AppScreen.RequestType requestType = syncItem.getRequestType();
        if (syncItem != null && syncItem.getName() != null && !syncItem.getName().equals("")) {
            switch (requestType) {
                case USER_SEND_SUBJECTIVE_TEST_DETAILS:
                    new UploadTask(AppScreen.RequestType.USER_SEND_SUBJECTIVE_TEST_DETAILS).execute(syncItem);
                    break;
                case USER_SEND_SUBJECTIVE_PAPER_IMAGE_DETAILS:
                    // The decrement must come before the UploadTask is built, because its
                    // lastSheet field reads the counter at construction. With 3 images, the first
                    // response shows "1 of 3" and the third leaves 0, making that task the last.
                    this.mListSizeVariable--;
                    CommonUtils.updateProgressMessage(this.mTotalListSizeFixed-mListSizeVariable + " of " + this.mTotalListSizeFixed + " Answersheet uploaded.");
                    new UploadTask(AppScreen.RequestType.USER_SEND_SUBJECTIVE_PAPER_IMAGE_DETAILS).execute(syncItem);
                    break;
                case USER_SEND_SUBJECTIVE_TEST_CORRECTION_STATUS:
                    CommonUtils.dismissProgressDialog();
                    String DbName = CommonUtils.getProductDbName(AnswerUploadActivity.this);
                    // Uses the ServerSummaryId left by the most recent image response.
                    DataManager.getInstance(AnswerUploadActivity.this).getDatabase(DbName, false).markSynced("SubjectiveTestScoreSummaryDetails", "SubjPaperCorrectionSummaryId", ServerSummaryId, "IsSynced");
                    CommonUtils.showToast(AnswerUploadActivity.this, "Answer sheet uploaded successfully.", Toast.LENGTH_LONG, Gravity.CENTER);
                    submitContainer.setEnabled(false);
                    submitContainer.setAlpha(0.4f);
                    cancelContainer.setEnabled(false);
                    cancelContainer.setAlpha(0.4f);
                    break;
            }
        }
    }

    @Override
    public void onSyncEnd(SyncItem syncItem) {
        String ResponseMessage = getResources().getString(R.string.generic_error);
        if (syncItem != null && syncItem.getName() != null && !syncItem.getName().equals("")) {
            AppScreen.RequestType requestType = syncItem.getRequestType();
            ResponseMessage = syncItem.getName();
            if (syncItem.getCode() == 600)
            {
                CommonUtils.dismissProgressDialog();
                return;
            }
            else if (requestType == AppScreen.RequestType.USER_SEND_SUBJECTIVE_PAPER_IMAGE_DETAILS) {
                this.mListSizeVariable--;
            }
        }
        CommonUtils.dismissProgressDialog();
        CommonUtils.showToast(this, ResponseMessage, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    @Override
    public void onNegativeClick(Object o) {

    }

    @Override
    public void onOkClick(Object o) {
        finish();
    }

    @Override
    public void onMessage(String successMsg, String errorMsg) {
    }

    /**
     * Saves a response off the UI thread, then sends the next request on the UI thread in
     * onPostExecute.
     */
    public class UploadTask extends AsyncTask<SyncItem, Void, Boolean> {
        AppScreen.RequestType requestType;
        /**
         * The initializer runs when the task is constructed in onSyncStart, so it captures the
         * counter at that moment rather than when the task runs.
         */
        final boolean lastSheet = mListSizeVariable <= 0;

        public UploadTask(AppScreen.RequestType requestType) {
            this.requestType = requestType;
        }

        @Override
        protected Boolean doInBackground(SyncItem... syncItems) {
            String productDBString;
            switch (requestType) {
                case USER_SEND_SUBJECTIVE_TEST_DETAILS:

                    // Assumes the test-details response is a PairResponse. Its second value is
                    // also kept as the type code used to look up the sheets.
                    PairResponse response = (PairResponse) syncItems[0];
                    SummaryId = mHelper.saveSubjectiveTestResponse(response.getName(), response.getValue1(), response.getValue2(), AnswerUploadActivity.this);
                    testTypeCOde = response.getValue2();
                    break;

                case USER_SEND_SUBJECTIVE_PAPER_IMAGE_DETAILS:
                    ExtraInfoResponse infoResponse = (ExtraInfoResponse) syncItems[0];
                    // The response values go to savePaperImageResponse in the order 3, 2, 4, 1.
                    ServerSummaryId = mHelper.savePaperImageResponse(infoResponse.getValue3(), infoResponse.getValue2(), infoResponse.getValue4(), infoResponse.getValue1(), AnswerUploadActivity.this);
                    // all sheets answered: mark the paper upload as finished locally
                    if(lastSheet){
                    productDBString = CommonUtils.getProductDbName(AnswerUploadActivity.this);
                    return DataManager.getInstance(AnswerUploadActivity.this).getDatabase(productDBString, false).hasAnswersheetServerId(ServerSummaryId, infoResponse.getValue4());
                    }
                    break;
            }

            // Paths other than the last image return null.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            String productDBString = CommonUtils.getProductDbName(AnswerUploadActivity.this);
            switch (requestType) {
                case USER_SEND_SUBJECTIVE_TEST_DETAILS:
                    // Selects the unsynced sheets of the returned summary, sets both counters to
                    // their count and sends every image. With none, no further request is made.
                    ArrayList<AnswerSheet> answerSheetDetails = DataManager.getInstance(AnswerUploadActivity.this).getDatabase(productDBString, false).getUnsyncedAnswersheets(testTypeCOde, SummaryId);
                    if (answerSheetDetails.size() > 0) {
                        mTotalListSizeFixed = mListSizeVariable = answerSheetDetails.size();
                        for (int i = 0; i < answerSheetDetails.size(); i++) {
                            ApiManager.getInstance(AnswerUploadActivity.this).getApiService().uploadSubjectiveImage(answerSheetDetails.get(i), AppScreen.RequestType.USER_SEND_SUBJECTIVE_PAPER_IMAGE_DETAILS, AnswerUploadActivity.this);
                        }
                    }
                    break;
                case USER_SEND_SUBJECTIVE_PAPER_IMAGE_DETAILS:
                    // Only the task built when the counter reached zero or below reads the batch,
                    // marks it "uploadcompleted" and sends the status. Its response arrives in the
                    // third case of onSyncStart.
                    if(lastSheet){
                        AnswerSheetBatch batch = DataManager.getInstance(AnswerUploadActivity.this).getDatabase(productDBString, false).getAnswerSheetBatch(ServerSummaryId);
                        batch.setCorrectionStatus("uploadcompleted");
                        CommonUtils.updateProgressMessage("Paper upload completed.");
                        ApiManager.getInstance(AnswerUploadActivity.this).getApiService().fetchSubjectiveUploadStatus(batch, AppScreen.RequestType.USER_SEND_SUBJECTIVE_TEST_CORRECTION_STATUS, AnswerUploadActivity.this);
                    }
                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Runs only with a network when the "validityfilter" preference equals "v", ignoring case,
     * with "D" as the default. Either callback then lowers the per-user, per-product test count by
     * one, never below zero: 3 becomes 2, and 0 stays 0.
     */
    private void decrementUserTestCount() {
        if(CommonUtils.isNetworkConnected(AnswerUploadActivity.this)) {
            boolean mIsPremium = PrefUtils.getString("validityfilter", "D", AnswerUploadActivity.this).equalsIgnoreCase("v") ;
            if(mIsPremium)ApiManager.getInstance(AnswerUploadActivity.this).getApiService().fetchVideoAccessCount(CommonUtils.getUserCode(AnswerUploadActivity.this), CommonUtils.getProductCode(AnswerUploadActivity.this), false, AppScreen.RequestType.PREMIUM_USER_VIDEO_ACCESS_COUNT,
                    new SyncListener() {
                        @Override
                        public void onSyncStart(SyncItem item) {
                            int mUserTestCount = PrefUtils.getInt(String.format("%1$s_%2$s_key_user_test_count", CommonUtils.getUserCode(AnswerUploadActivity.this), CommonUtils.getProductCode(AnswerUploadActivity.this)), 0, AnswerUploadActivity.this);
                            if (mUserTestCount > 0) {
                                mUserTestCount -= 1;
                                PrefUtils.setInt(String.format("%1$s_%2$s_key_user_test_count", CommonUtils.getUserCode(AnswerUploadActivity.this), CommonUtils.getProductCode(AnswerUploadActivity.this)), mUserTestCount, AnswerUploadActivity.this);
                            }
                        }

                        @Override
                        public void onSyncEnd(SyncItem item) {
                            int mUserTestCount = PrefUtils.getInt(String.format("%1$s_%2$s_key_user_test_count", CommonUtils.getUserCode(AnswerUploadActivity.this), CommonUtils.getProductCode(AnswerUploadActivity.this)), 0, AnswerUploadActivity.this);
                            if (mUserTestCount > 0) {
                                mUserTestCount -= 1;
                                PrefUtils.setInt(String.format("%1$s_%2$s_key_user_test_count", CommonUtils.getUserCode(AnswerUploadActivity.this), CommonUtils.getProductCode(AnswerUploadActivity.this)), mUserTestCount, AnswerUploadActivity.this);
                            }
                        }
                    });
        }

    }

    @Override
    public void onRefresh() {
        long free = new File(getFilesDir().getAbsoluteFile().toString()).getTotalSpace();
        long total = new File(getFilesDir().getAbsoluteFile().toString()).getFreeSpace();
        String mFree = Formatter.formatShortFileSize(AnswerUploadActivity.this, free);
        String mTotal = Formatter.formatShortFileSize(AnswerUploadActivity.this, total);
        if (CommonUtils.isMobileUserAgent(AnswerUploadActivity.this))
            totalAvailableMemory.setText("Total Usable Space: " + mFree + "\nFree Space: " + mTotal);
        else
            totalAvailableMemory.setText("Total Usable Space: " + mFree + " / Free Space: " + mTotal);
    }

}
