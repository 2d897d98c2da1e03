/*
 * Shows one scheduled lesson or home-study item, lets the student mark attendance for it, and
 * lists its content so that tapping an entry opens the matching test, answer upload, correction
 * viewer or course screen. onCreate picks a layout. initViews then reads the launching intent's
 * extras, fills the header, chooses the attendance state and starts CustomContentLoadTask. That
 * task reads from the database off the main thread and fills the RecyclerView through
 * TestListAdapter, which calls back into onToggle. Attendance taps write rows through the user
 * store and, when online, start MTDataDownlaodService uploads. Sync requests go out through
 * ApiManager with this activity as SyncListener; onSyncStart hands replies to RequestTask, whose
 * handleResult updates the pending-sync badge, opens SynchronizeActivity or shows subjective
 * corrections.
 */
package com.quanenia.robomateplus.learning;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.core.session.ApiManager;
import com.quanenia.core.session.DataManager;
import com.quanenia.response.DataResponse;
import com.quanenia.model.AnswerSheet;
import com.quanenia.model.AnswerSheetBatch;
import com.quanenia.model.ContentItem;
import com.quanenia.roboassessment.test.TestDisplayActivity;
import com.quanenia.roboassessment.test.TestWelcomeScreen;
import com.quanenia.robomateplus.SynchronizeActivity;
import com.quanenia.robomateplus.circularslider.LinkSlideShowDialog;
import com.quanenia.robomateplus.helper.CrashHandler;
import com.quanenia.robomateplus.intentservices.MTDataDownlaodService;
import com.quanenia.robomateplus.learning.adapter.TestListAdapter;
import com.quanenia.robomateplus.learning.subjectiveanswer.SubjectiveAnswerViewActivity;
import com.quanenia.robomateplus.listener.OnToggleListener;
import com.quanenia.sync.DataSyncManager;
import com.robomateplus.holyheart.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

/**
 * Holds the lecture codes, schedule strings and attendance views that initViews fills. onClick,
 * the spinner listener and both AsyncTask subclasses read these fields afterwards, so they are
 * only valid once onCreate has run initViews.
 */
public class ClassScheduleActivity extends Activity implements View.OnClickListener, SyncListener, OnToggleListener {
    /**
     * Request code passed to startActivityForResult when SynchronizeActivity opens;
     * onActivityResult matches it to re-read the sync state.
     */
    private static final int SYNC_ACTIVITY_RESULT = 1001;
    private TextView mTitle, mDate, mSubject,mLocation,mTime,mTeacher,mLessonPlanName;
    private LinearLayout mBackButton;
    private TextView mBackIcon;
    private TextView mInIcon;
    private LinearLayout mInContainer;
    private LinearLayout mOutContainer;
    private TextView mOutIcon;
    private LinearLayout mUnableContainer;
    private TextView mUnableIcon;
    private TextView mAttendence;
    private TextView mOutTime;
    private TextView mInTime;
    /**
     * Scheduled end as a "yyyy-MM-dd HH:mm" string from the intent. An In tap also stores this
     * string as the provisional out time, which is how initViews later tells that Out was never
     * tapped.
     */
    private String mStopDate;
    RecyclerView recyclerView;
    TestListAdapter adapter;
    /**
     * Codes from the launching intent: lessonPlanCode picks card colours and the content query,
     * contentTypeCode picks home versus class content, and lectureCode keys every attendance row
     * written here.
     */
    String lessonPlanCode,contentTypeCode, lectureCode,endTimeText;
    Spinner reasonSpinner;
    /**
     * Scheduled end formatted as "hh:mm a"; it is shown as the out time for a present student once
     * the class is over.
     */
    private String mEndTime;
    RelativeLayout headerContainer,attendanceContainer;
    private TextView mTvSyncCount;
    private TextView mTvSync;
    RelativeLayout syncContainer;
    LinearLayout infoContainer;
    /**
     * Pattern shared by the start, stop, in and out strings. onClick formats new in and out times
     * with an identical local copy, so stored values parse back here.
     */
    SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
    final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
    /**
     * No zero-padding on the hour, so 09:30 formats as "9:30 AM".
     */
    final SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
    /**
     * Formats the moment an attendance row is written; unlike the other formats it uses the
     * default locale.
     */
    final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Serializable list from the intent, passed unchanged to getContentStructures for both
     * schedule types.
     */
    ArrayList<ContentItem> customLessonPlan;
    /**
     * Scheduled start string, used for the date label, the in-progress test, the day limit and the
     * content query.
     */
    private String mStartDate;

    /**
     * Converts a stored "yyyy-MM-dd HH:mm" string to an "h:mm a" label, so an in time ending in
     * 09:30 gives "9:30 AM". On a ParseException it prints the trace and returns an empty string,
     * which leaves the label as just its prefix.
     */
    private String formatTime(String time) {
        try {
            Calendar c1 = Calendar.getInstance();
            c1.setTime(parseFormat.parse(time));
            Date date1 = c1.getTime();
            return timeFormat.format(date1).toString();
        } catch (ParseException e) {
            e.printStackTrace();

        }
        return "";
    }


    /***
     * This method is used for get intent and other param from intent
     * */
    private void initViews() {
        // Starts empty, but the serializable extra below replaces it, and Bundle.getSerializable
        // gives null when that extra is absent.
        customLessonPlan = new ArrayList<>();
        // Extras are read first because the colours, the attendance state and the later content
        // query all depend on them.
        Bundle bundle = getIntent().getExtras();
        lessonPlanCode = bundle.getString("lessonPlanCode");
        contentTypeCode = bundle.getString("ContentTypeCode");
        lectureCode = bundle.getString("LectureCode");
        String type = bundle.getString("type");
        String title = bundle.getString("title");
        String subject = bundle.getString("subject");
        String teacherName = bundle.getString("teacher");
        mStartDate = bundle.getString("startdate");
        mStopDate = bundle.getString("stopdate");
        String location = bundle.getString("location");
        String studentInTime = bundle.getString("StudentInTime");
        String outTime = bundle.getString("StudentOutTime");
        String reason = bundle.getString("StudentFeedBack");
        customLessonPlan = (ArrayList<ContentItem>) bundle.getSerializable("CustomLessonPlan");
        mInTime = (TextView) findViewById(R.id.txtInTime);
        mOutTime = (TextView) findViewById(R.id.txtOutTime);
        mBackIcon = (TextView) findViewById(R.id.classchedulebackbtn);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        reasonSpinner = (Spinner) findViewById(R.id.spn_reason);
        mBackButton = (LinearLayout) findViewById(R.id.lnrBack);
        mTitle = (TextView) findViewById(com.lanvizo.videosdk.R.id.title);
        mLessonPlanName = (TextView) findViewById(R.id.txtTitle);
        mInIcon = (TextView) findViewById(R.id.txtInIcon);
        mOutIcon = (TextView) findViewById(R.id.txtOutIcon);
        mUnableIcon = (TextView) findViewById(R.id.txtUnableIcon);
        mInContainer = (LinearLayout) findViewById(R.id.InContainer);
        mOutContainer = (LinearLayout) findViewById(R.id.OutContainer);
        mUnableContainer = (LinearLayout) findViewById(R.id.UnableContainer);
        attendanceContainer = (RelativeLayout) findViewById(R.id.attendence_container);
        // The in and out labels start hidden and Out starts disabled. Out becomes tappable only
        // after an In tap, or when a reload shows a present student before the class ended.
        mInTime.setVisibility(View.GONE);
        mOutTime.setVisibility(View.GONE);
        mOutContainer.setEnabled(false);
        infoContainer = (LinearLayout) findViewById(R.id.cs_info_container);
        headerContainer = (RelativeLayout) findViewById(R.id.cs_header_container);
        // Lesson-plan codes containing "LPC" get the regular card colour and any other code gets
        // the custom-schedule colour; setOrientation applies the same test to the status bar.
        if (lessonPlanCode.contains("LPC")) {
            infoContainer.setBackgroundColor(getResources().getColor(R.color.mlanding_card_color));
            headerContainer.setBackgroundColor(getResources().getColor(R.color.mlanding_card_color));
        } else {
            infoContainer.setBackgroundColor(getResources().getColor(R.color.custom_schedule_card_color));
            headerContainer.setBackgroundColor(getResources().getColor(R.color.custom_schedule_card_color));
        }
        mTvSync = (TextView) findViewById(R.id.txt_sync);
        CommonUtils.setTextViewStyle(this,mTvSync,"S",Color.BLACK,0,-1);
        mTvSyncCount = (TextView) findViewById(R.id.txt_sync_count);
        syncContainer = (RelativeLayout) findViewById(R.id.sync_container);
        // The pending-sync count sits on an oval drawn in the header colour; updateSyncStatus and
        // RequestTask decide whether it shows.
        Drawable circleoval = CommonUtils.createOvalDrawable(getResources().getColor(R.color.performance_header_color), 0, 0);
        mTvSyncCount.setBackground(circleoval);
        CommonUtils.setPressableBackground(this,syncContainer,0,R.color.transparent_bg,R.color.back_button_pressed_blue,R.color.transparent_bg,R.color.transparent_bg);
        // Tapping sync needs a network. Online, it shows a progress dialog and requests the user's
        // sync settings with the ACTIONBAR request type, so the reply ends in RequestTask opening
        // SynchronizeActivity rather than just refreshing the badge. Offline, it only shows a
        // toast.
        syncContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtils.isNetworkConnected(ClassScheduleActivity.this)) {
                    CommonUtils.showProgressDialog(getString(R.string.please_wait), ClassScheduleActivity.this);
                    // The root comes from the pref_api_root_url preference, falling back to the
                    // bundled resource. The path is the sync-config resource formatted with the
                    // user code and then the product code; updateSyncStatus builds the same URL.
                    String url = PrefUtils.getStringPref("pref_api_root_url", getResources().getString(R.string.service_url_root), ClassScheduleActivity.this) +
                            String.format(getResources().getString(R.string.service_url_user_sync_config),
                                    CommonUtils.getUserCode(ClassScheduleActivity.this),
                                    CommonUtils.getProductCode(ClassScheduleActivity.this));
                    ApiManager.getInstance(ClassScheduleActivity.this).getRequestService().fetchUrl(url,
                            AppScreen.RequestType.USER_GET_SYNC_SETTING_ACTIONBAR,
                            ClassScheduleActivity.this);
                } else
                    CommonUtils.showToast(ClassScheduleActivity.this, getResources().getString(R.string.al_no_internet_msg), Toast.LENGTH_LONG, Gravity.CENTER);
            }
        });
        CommonUtils.setTextViewStyle(this, mBackIcon, "~", getResources().getColor(R.color.mlanding_card_title), 0, -1);
        // All three attendance icons start with the same glyph; initViews and onClick switch each
        // one between this glyph and a second one as the recorded choice changes.
        CommonUtils.setTextViewStyle(this, mInIcon, "õ", Color.BLACK, 0, -1);
        CommonUtils.setTextViewStyle(this, mOutIcon, "õ", Color.BLACK, 0, -1);
        CommonUtils.setTextViewStyle(this, mUnableIcon, "õ", Color.BLACK, 0, -1);
        // Rows stack vertically on mobile or portrait devices and run horizontally otherwise. The
        // same test picks the layout in onCreate, the orientation, and whether showSchedule fixes
        // the list height.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager;
        if (CommonUtils.isMobileUserAgent(this) || CommonUtils.isPortraitModeEnabled(this))
            linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        else
            linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        mDate = (TextView) findViewById(R.id.txtDate);
        mSubject = (TextView) findViewById(R.id.txtSubject);
        mLocation = (TextView) findViewById(R.id.txtLocation);
        mTime = (TextView) findViewById(R.id.txtTime);
        mTeacher = (TextView) findViewById(R.id.txtTeacher);
        mAttendence = (TextView) findViewById(R.id.txtattendence);
        mAttendence.setText("Attendance : ");
        // The title is the intent's type followed by " Schedule", so a type of "Home" shows "Home
        // Schedule".
        mTitle.setText(type + " Schedule");
        mLessonPlanName.setText(title);
        // Start and stop are parsed once: the date label uses the start day and the time label
        // joins both times, such as "9:30 AM - 10:15 AM". A parse failure skips the remaining
        // assignments, so later labels keep their layout text and mEndTime and endTimeText stay
        // null.
        try {
            Calendar c1 = Calendar.getInstance();
            c1.setTime(parseFormat.parse(mStartDate));
            Date startDate = c1.getTime();
            c1.setTime(parseFormat.parse(mStopDate));
            Date stopDate = c1.getTime();
            mDate.setText(dateFormat.format(startDate).toString());
            mTime.setText(timeFormat.format(startDate).toString() + " - " + timeFormat.format(stopDate).toString());
            // This uses the zero-padded "hh:mm a" pattern in the default locale, the same pattern
            // as onClick's local timeFormat. This form labels the out time once the class has ended.
            // For an end of 14:05 it gives "02:05 PM", while endTimeText gets "2:05 PM".
            @SuppressLint("SimpleDateFormat") SimpleDateFormat format2 = new SimpleDateFormat("hh:mm a");
            mEndTime = format2.format(stopDate).toString();
            endTimeText = timeFormat.format(stopDate).toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mSubject.setText(subject);
        mLocation.setText(location);
        mTeacher.setText(teacherName);
        // Only non-Home items take attendance. The branches are checked in order: a stored absence
        // reason, then a stored in time, then whether now falls inside the class window, and last
        // how many days remain before the start.
        if (!type.equalsIgnoreCase("Home")) {
            mTeacher.setVisibility(View.VISIBLE);
            mLocation.setVisibility(View.VISIBLE);
            mTime.setVisibility(View.VISIBLE);
            attendanceContainer.setVisibility(View.VISIBLE);
            // A stored absence reason takes priority over everything else. All three buttons are
            // hidden and the reason is shown, so none of them can be tapped.
            if (!TextUtils.isEmpty(reason)) {
                mInContainer.setVisibility(View.GONE);
                mOutContainer.setVisibility(View.GONE);
                mUnableContainer.setVisibility(View.GONE);
                mAttendence.setText("Attendance : Absent (" + reason + ")");
            } else if (!TextUtils.isEmpty(studentInTime)) {
                mUnableContainer.setVisibility(View.GONE);
                mAttendence.setText("Attendance : ");
                mInContainer.setVisibility(View.VISIBLE);
                mOutContainer.setVisibility(View.VISIBLE);
                mInContainer.setEnabled(false);
                mInContainer.setAlpha(0.5f);
                CommonUtils.setTextViewStyle(this, mInIcon, "ô", Color.BLACK, 0, -1);
                mInTime.setVisibility(View.VISIBLE);
                mInTime.setText("In Time: "+formatTime(studentInTime));
                mOutTime.setVisibility(View.VISIBLE);
                // Once the stop time has passed, Out is locked and the label shows the scheduled
                // end from mEndTime, whatever out time was stored.
                if (CommonUtils.isDateInPast(mStopDate)){
                    mOutContainer.setEnabled(false);
                    mOutContainer.setAlpha(0.5f);
                    mOutTime.setText("Out Time: "+mEndTime);
                    CommonUtils.setTextViewStyle(this, mOutIcon, "ô", Color.BLACK, 0, -1);
                }else if (mStopDate.equalsIgnoreCase(outTime)){
                    mOutTime.setText("");
                    CommonUtils.setTextViewStyle(this, mOutIcon, "õ", Color.BLACK, 0, -1);
                    mOutContainer.setEnabled(true);
                    mOutContainer.setAlpha(1);
                }else{
                    mOutTime.setText("Out Time: "+formatTime(outTime));
                    CommonUtils.setTextViewStyle(this, mOutIcon, "ô", Color.BLACK, 0, -1);
                    mOutContainer.setEnabled(true);
                    mOutContainer.setAlpha(1);
                }
            } else if (CommonUtils.isNowBetween(mStartDate, mStopDate)){
                mInContainer.setVisibility(View.VISIBLE);
                mOutContainer.setVisibility(View.VISIBLE);
                mUnableContainer.setVisibility(View.VISIBLE);
            } else{
                // Outside the window, a day limit read from preferences, with a resource integer
                // as default, decides whether the student may still report absence.
                int noofdays = PrefUtils.getIntPref("pref_no_of_days_attendance_allowed", getResources().getInteger(R.integer.no_of_days_attendance_allowed), this);
                int daysUntilStart = (int) CommonUtils.getDaysUntil(mStartDate);
                // When daysUntilStart is below the limit, In and Out are locked but Unable stays
                // tappable; with a limit of 3 and daysUntilStart of 1, 1 < 3, so only the absence
                // path remains. Otherwise all three are locked. The long from getDaysUntil is
                // truncated to int before the comparison.
                if (daysUntilStart < noofdays) {
                    mInContainer.setEnabled(false);
                    mOutContainer.setEnabled(false);
                    mInContainer.setAlpha(0.5f);
                    mOutContainer.setAlpha(0.5f);
                } else{
                    mInContainer.setEnabled(false);
                    mOutContainer.setEnabled(false);
                    mUnableContainer.setEnabled(false);
                    mInContainer.setAlpha(0.5f);
                    mOutContainer.setAlpha(0.5f);
                    mUnableContainer.setAlpha(0.5f);
                }
            }
        } else {
            // Home items hide teacher, location and time with INVISIBLE, which keeps their space
            // in the layout, but remove the whole attendance block with GONE.
            mTeacher.setVisibility(View.INVISIBLE);
            mLocation.setVisibility(View.INVISIBLE);
            mTime.setVisibility(View.INVISIBLE);
            attendanceContainer.setVisibility(View.GONE);
        }
        final String productDbName = CommonUtils.getProductDbName(this);
        // Each leave-reason row holds a code at index 0 and a label at index 1. The spinner shows
        // the labels and the listener writes the code at the same position, so the two must stay
        // in the same order.
        final String[][] reasonList = DataManager.getInstance(ClassScheduleActivity.this).getDatabase(getResources().getString(R.string.student_db_name)).getLeaveReasons();
        String[] array = new String[reasonList.length];
        for (int i = 0; i < reasonList.length; i++) {
            array[i] = reasonList[i][1];
        }
        final String[] finalArray = array;
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.list_item_reason, array);
        reasonSpinner.setAdapter(dataAdapter);
        // A Spinner also reports its initial selection, so the first entry acts as a placeholder
        // that records nothing; any entry whose label equals the first one, ignoring case, is
        // skipped too. The last entry asks for free text, and every other entry records an absence
        // at once.
        reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                if (!finalArray[position].equalsIgnoreCase(finalArray[0])) {
                    // The free-text dialog cannot be dismissed by touching outside or pressing
                    // back, so the student must press Cancel or OK. Cancel records nothing, and
                    // because a Spinner only reports changed selections, picking the same last
                    // entry again does not reopen the dialog.
                    if (finalArray[position].equalsIgnoreCase(finalArray[finalArray.length - 1])) {
                        final Dialog dialog = new Dialog(ClassScheduleActivity.this, R.style.CustomDialogTheme);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.custom_content_token);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
                        TextView textTitle = (TextView) dialog.findViewById(R.id.tvTitle);
                        textTitle.setText("Enter Reason");
                        Button cancelButton = (Button) dialog.findViewById(R.id.btnCancel);
                        Button okButton = (Button) dialog.findViewById(R.id.btnOk);
                        final EditText editToken = (EditText) dialog.findViewById(R.id.edtcontenttoken);
                        CommonUtils.disableCopyPaste(editToken, ClassScheduleActivity.this);
                        editToken.setHint("Please Enter Valid Reason");
                        // The typed reason is capped at 50 characters and is stored as the reason
                        // text next to the last entry's code.
                        editToken.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                        CommonUtils.setTypeface2(ClassScheduleActivity.this, cancelButton, getString(R.string.opensans_bold_3));
                        CommonUtils.setTypeface2(ClassScheduleActivity.this, okButton, getString(R.string.opensans_bold_3));
                        dialog.show();
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Center and batch keep "0" only if a preference read throws,
                                // since unset preferences return "". A non-empty
                                // pref_user_batch_code wins: with a user batch "B12" and a product
                                // batch "B01", the row stores "B12".
                                String centerCode = "0";
                                String batchCode = "0";
                                try {
                                    batchCode = PrefUtils.getStringPref("pref_uservo_productvo_batchcode", "", ClassScheduleActivity.this);
                                    centerCode = PrefUtils.getStringPref("pref_uservo_productvo_centercode", "", ClassScheduleActivity.this);
                                    String userBatchCode = PrefUtils.getStringPref("pref_user_batch_code", "", ClassScheduleActivity.this);
                                    batchCode = !TextUtils.isEmpty(userBatchCode) ? userBatchCode : batchCode;
                                } catch (Exception e) {
                                    if (getResources().getBoolean(R.bool.is_debug_enabled)) {
                                        e.printStackTrace();
                                    }
                                }
                                // The absence row gets a timestamped id built from the user code,
                                // status "AB", empty in and out times, the reason code and the
                                // typed text, the write time, center and batch, with 0 as the last
                                // argument.
                                DataManager.getInstance(ClassScheduleActivity.this).getUserStore(productDbName, false).insertLectureAttendance(CommonUtils.buildTimestampedName(CommonUtils.getUserCode(ClassScheduleActivity.this),
                                        "ACT-ATTENDENCE-ID"),
                                        CommonUtils.getUserCode(ClassScheduleActivity.this),
                                        lectureCode,
                                        "AB",
                                        "",
                                        "",
                                        reasonList[position][0],
                                        editToken.getText().toString(),
                                        timestampFormat.format(new Date()),
                                        centerCode,
                                        batchCode,
                                        0);
                                // After recording, the three buttons and the spinner are hidden,
                                // which matches what initViews shows on reload for a stored
                                // reason.
                                mInContainer.setVisibility(View.GONE);
                                mOutContainer.setVisibility(View.GONE);
                                mUnableContainer.setVisibility(View.GONE);
                                reasonSpinner.setVisibility(View.GONE);
                                mAttendence.setText("Attendance : Absent (" + editToken.getText().toString() + ")");
                                // The upload starts only when online and the user code is
                                // non-empty; otherwise the row stays only in the local store.
                                if (CommonUtils.isNetworkConnected(ClassScheduleActivity.this) && !CommonUtils.getUserCode(ClassScheduleActivity.this).isEmpty())
                                    MTDataDownlaodService.startUserLectureUpload(ClassScheduleActivity.this, lectureCode, CommonUtils.getProductCode(ClassScheduleActivity.this), CommonUtils.getUserCode(ClassScheduleActivity.this));
                            }
                        });
                    } else {
                        // Any other entry records the absence immediately, using the selected
                        // label as the reason text instead of typed input; the remaining steps
                        // match the OK handler above.
                        String centerCode = "0";
                        String batchCode = "0";
                        try {
                            batchCode = PrefUtils.getStringPref("pref_uservo_productvo_batchcode", "", ClassScheduleActivity.this);
                            centerCode = PrefUtils.getStringPref("pref_uservo_productvo_centercode", "", ClassScheduleActivity.this);
                            String userBatchCode = PrefUtils.getStringPref("pref_user_batch_code", "", ClassScheduleActivity.this);
                            batchCode = !TextUtils.isEmpty(userBatchCode) ? userBatchCode : batchCode;
                        } catch (Exception e) {
                            if (getResources().getBoolean(R.bool.is_debug_enabled)) {
                                e.printStackTrace();
                            }
                        }
                        DataManager.getInstance(ClassScheduleActivity.this).getUserStore(productDbName, false).insertLectureAttendance(CommonUtils.buildTimestampedName(CommonUtils.getUserCode(ClassScheduleActivity.this),
                                "ACT-ATTENDENCE-ID"),
                                CommonUtils.getUserCode(ClassScheduleActivity.this),
                                lectureCode,
                                "AB",
                                "",
                                "",
                                reasonList[position][0],
                                parent.getItemAtPosition(position).toString(),
                                timestampFormat.format(new Date()),
                                centerCode,
                                batchCode,
                                0);
                        mInContainer.setVisibility(View.GONE);
                        mOutContainer.setVisibility(View.GONE);
                        mUnableContainer.setVisibility(View.GONE);
                        reasonSpinner.setVisibility(View.GONE);
                        mAttendence.setText("Attendance : Absent (" + parent.getItemAtPosition(position).toString() + ")");
                        if (CommonUtils.isNetworkConnected(ClassScheduleActivity.this) && !CommonUtils.getUserCode(ClassScheduleActivity.this).isEmpty())
                            MTDataDownlaodService.startUserLectureUpload(ClassScheduleActivity.this, lectureCode, CommonUtils.getProductCode(ClassScheduleActivity.this), CommonUtils.getUserCode(ClassScheduleActivity.this));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Content loads after the views exist because showSchedule needs recyclerView; onResume
        // starts further loads when its flags are set.
        CustomContentLoadTask task = new CustomContentLoadTask();
        task.execute(new String[0]);
    }

    /***
     * This method is used for set typeface to view element
     * */
    private void setTypeface() {

        // Reads the view fields, so onCreate must call this after initViews.
        CommonUtils.setTypeface2(ClassScheduleActivity.this, mTitle, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(ClassScheduleActivity.this, mDate, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(ClassScheduleActivity.this, mSubject, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(ClassScheduleActivity.this, mLocation, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(ClassScheduleActivity.this, mTime, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(ClassScheduleActivity.this, mTeacher, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(ClassScheduleActivity.this, mAttendence, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(ClassScheduleActivity.this, mLessonPlanName, getString(R.string.opensans_regular_2));
    }

    /***
     * This method is used to set on click listener of view
     * */
    private void setClickListeners() {
        // All four taps go to onClick, which tells them apart by identity; the sync button and the
        // spinner have their own listeners set in initViews.
        mBackButton.setOnClickListener(this);
        mInContainer.setOnClickListener(this);
        mOutContainer.setOnClickListener(this);
        mUnableContainer.setOnClickListener(this);
    }

    /***
     * This method is used for set screen orientation
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setOrientation() {
        // Locks to sensor portrait or sensor landscape using the same mobile-or-portrait test as
        // the layout choice.
        if (CommonUtils.isMobileUserAgent(this) || CommonUtils.isPortraitModeEnabled(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // Status bar colouring needs Lollipop or later. The translucent flag is cleared and
        // system-bar drawing is enabled before the colour, chosen by the same "LPC" test as the
        // card colours, is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (lessonPlanCode.contains("LPC"))
                window.setStatusBarColor(getResources().getColor(R.color.schedule_statusbar));
            else
                window.setStatusBarColor(getResources().getColor(R.color.custom_schedule_statusbar));
        }

    }

    /***
     * this method reads the local sync flags and marks the matching
     * upload diffs, then fetches the sync settings when online or
     * shows the pending sync count when offline
     * */
    private void updateSyncStatus() {
        // getContentStatusList must return at least four flags, read by position; a shorter list
        // skips the flag step entirely.
        DataSyncManager dataSyncManager = new DataSyncManager();
        ArrayList<Boolean> flagList = dataSyncManager.getContentStatusList(ClassScheduleActivity.this);
        if (flagList.size() > 3) {
            boolean isActivityDataAvailable = flagList.get(0);
            boolean isTestScoreDataAvailable = flagList.get(1);
            boolean isLectureDataAvailable = flagList.get(2);
            boolean isNoteDataAvailable = flagList.get(3);
            // Each true flag sets a per-user, per-product key to 1; with user code "U1" and
            // product "P1" the lecture key is "U1_P1_pref_key_lecture_upload_diff".
            if (isActivityDataAvailable)
                PrefUtils.setIntPref(String.format("%1$s_%2$s_pref_key_activity_upload_diff", CommonUtils.getUserCode(ClassScheduleActivity.this), CommonUtils.getProductCode(ClassScheduleActivity.this)), 1, ClassScheduleActivity.this);
            if (isTestScoreDataAvailable)
                PrefUtils.setIntPref(String.format("%1$s_%2$s_pref_key_test_score_upload_diff", CommonUtils.getUserCode(ClassScheduleActivity.this), CommonUtils.getProductCode(ClassScheduleActivity.this)), 1, ClassScheduleActivity.this);
            if (isLectureDataAvailable)
                PrefUtils.setIntPref(String.format("%1$s_%2$s_pref_key_lecture_upload_diff", CommonUtils.getUserCode(ClassScheduleActivity.this), CommonUtils.getProductCode(ClassScheduleActivity.this)), 1, ClassScheduleActivity.this);
            if (isNoteDataAvailable)
                PrefUtils.setIntPref(String.format("%1$s_%2$s_pref_key_activity_upload_diff", CommonUtils.getUserCode(ClassScheduleActivity.this), CommonUtils.getProductCode(ClassScheduleActivity.this)), 1, ClassScheduleActivity.this);
        }
        // Online, the badge is updated later by RequestTask.handleResult for
        // USER_GET_SYNC_SETTING. Offline, it is set here from the pending count and hidden when
        // that count is 0.
        if (CommonUtils.isNetworkConnected(ClassScheduleActivity.this)) {
            String url = PrefUtils.getStringPref("pref_api_root_url", getResources().getString(R.string.service_url_root), ClassScheduleActivity.this) +
                    String.format(getResources().getString(R.string.service_url_user_sync_config),
                            CommonUtils.getUserCode(ClassScheduleActivity.this),
                            CommonUtils.getProductCode(ClassScheduleActivity.this));
            ApiManager.getInstance(ClassScheduleActivity.this).getRequestService().fetchUrl(url,
                    AppScreen.RequestType.USER_GET_SYNC_SETTING,
                    ClassScheduleActivity.this);
        } else {
            if (CommonUtils.getPendingSyncCount(this) > 0) {
                mTvSyncCount.setVisibility(View.VISIBLE);
                mTvSyncCount.setText(String.valueOf(CommonUtils.getPendingSyncCount(this)));
            } else {
                mTvSyncCount.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onSyncStart(SyncItem result) {
        // Replies that need parsing or storage work go to a RequestTask keyed by the request type,
        // so both the background step and the main-thread follow-up know which request finished.
        // Any other type is ignored.
        AppScreen.RequestType requestType = result.getRequest();
        switch (requestType) {
            case USER_GET_SYNC_SETTING:
            case USER_GET_SYNC_SETTING_ACTIONBAR: //User Synchronize
                RequestTask synchronizeTask = new RequestTask(requestType);
                synchronizeTask.execute(new SyncItem[]{result});
                break;
            case USER_GET_SUBJECTIVE_TEST_CORRECTIONDATA:
                RequestTask getSubjectiveTestCorrectionDataTask = new RequestTask(requestType);
                getSubjectiveTestCorrectionDataTask.execute(new SyncItem[]{result});
                break;
            default:
                break;

        }
    }

    /***
     * this method is used for on content click event it takes contentItem
     * data model as parameter , base on that it add data to intent and start
     * new activity according to content type
     * */
    @Override
    public void onToggle(ContentItem contentItem, Boolean isTest) {
        // The test type is reset to NORMAL before any navigation, even when the tap ends in the
        // slideshow or opens nothing.
        PrefUtils.setStringPref("pref_key_test_type", AppScreen.TestMode.NORMAL.toString(), ClassScheduleActivity.this);
        String productDbName = CommonUtils.getProductDbName(ClassScheduleActivity.this);
        Intent intent = null;
        // Items flagged "1" or "True", ignoring case, are assessments; everything else opens the
        // course structure for its module.
        if (contentItem.getIsAssessment().equalsIgnoreCase("1")
                || contentItem.getIsAssessment().equalsIgnoreCase("True")) {
            String subscriptiontype = CommonUtils.getSubscriptionType(ClassScheduleActivity.this);
            // A PRIMIUM subscription sees the feature-list slideshow, and the method returns
            // without opening anything.
            if (subscriptiontype.equalsIgnoreCase(AppScreen.SubscriptionType.PRIMIUM.toString())) {
                String[] featutureArray = getResources().getStringArray(R.array.feature_list_messages);
                final LinkSlideShowDialog slideShowDialog = new LinkSlideShowDialog(ClassScheduleActivity.this, R.style.CustomDialogTheme);
                slideShowDialog.showSlides(featutureArray, 5);
                slideShowDialog.show();
                return;
            } else {
                // An assessment with an empty category name falls through and opens nothing.
                if (!TextUtils.isEmpty(contentItem.getTestCategoryName())) {
                    if (contentItem.getTestCategoryName().equalsIgnoreCase("Objective")) {
                        // For objective tests, isTest starts a fresh attempt through the welcome
                        // screen. False opens TestDisplayActivity directly, with the question code
                        // read from the stored test paper.
                        if (isTest) {
                            intent = new Intent(ClassScheduleActivity.this, TestWelcomeScreen.class);
                            intent.putExtra("NoofQuestion", contentItem.getDimension2Value());
                            intent.putExtra("TestCategory", contentItem.getTestCategoryName());
                            intent.putExtra("ChapterCode", contentItem.getChapterCode());
                            intent.putExtra("testDisplayName", contentItem.getProductContentDisplayName());
                            intent.putExtra("ContentTypeCode", contentItem.getContentTypeCode());
                            intent.putExtra("TestCode", contentItem.getTestCode());
                            intent.putExtra("ProductContentCode", contentItem.getProductContentCode());
                            // Duration is parsed from the dimension-3 value, so a non-numeric
                            // value throws NumberFormatException here; the question count is
                            // passed as the raw dimension-2 value.
                            intent.putExtra("Duration", Integer.parseInt(contentItem.getDimension3Value()));
                            intent.putExtra("isTest", isTest);
                            intent.putExtra("testTypeCode", contentItem.getContentTypeCode());
                            intent.putExtra("solutionStatus", contentItem.getSolutionStatus());
                            intent.putExtra("isAvSolution", contentItem.getPrimaryFlag());
                            intent.putExtra("isTextSolution", contentItem.getSecondaryFlag());
                            intent.putExtra("isquestionChanged", contentItem.getQuestionUpdated());
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_up_in, R.anim.scale_up);
                        } else {
                            String questionCode = DataManager.getInstance(this).getUserStore(productDbName, false).getTestPaper(contentItem.getTestCode()).getPaperQuestionCode();
                            intent = new Intent(ClassScheduleActivity.this, TestDisplayActivity.class);
                            intent.putExtra("QuestionCode", questionCode);
                            intent.putExtra("Duration", Integer.parseInt(contentItem.getDimension3Value()));
                            intent.putExtra("TestCode", contentItem.getTestCode());
                            intent.putExtra("ProductContentCode", contentItem.getProductContentCode());
                            intent.putExtra("isTest", isTest);
                            intent.putExtra("testDisplayName", contentItem.getProductContentDisplayName());
                            intent.putExtra("testTypeCode", contentItem.getContentTypeCode());
                            intent.putExtra("solutionStatus", contentItem.getSolutionStatus());
                            intent.putExtra("isAvSolution", contentItem.getPrimaryFlag());
                            intent.putExtra("isTextSolution", contentItem.getSecondaryFlag());
                            startActivity(intent);
                        }
                    } else {
                        // Subjective tests branch on whether a synced paper correction exists for
                        // this test and user. Without one, the upload screen opens with
                        // isTestUploaded false.
                        if (!DataManager.getInstance(ClassScheduleActivity.this).getUserStore(productDbName, false).hasSyncedPaperCorrection(contentItem.getTestCode(), CommonUtils.getUserCode(ClassScheduleActivity.this))) {
                            intent = new Intent(ClassScheduleActivity.this, AnswerUploadActivity.class);
                            intent.putExtra("TestName", contentItem.getProductContentDisplayName());
                            intent.putExtra("TestCode", contentItem.getTestCode());
                            intent.putExtra("testTypeCode", contentItem.getContentTypeCode());
                            intent.putExtra("ProductContentCode", contentItem.getProductContentCode());
                            intent.putExtra("testTotalMarks", contentItem.getTotalMarks());
                            intent.putExtra("isTestUploaded", false);
                            startActivity(intent);
                        } else {
                            // With a correction synced, isTest reopens the upload screen marked as
                            // already uploaded, and false shows the correction.
                            if (isTest) {
                                intent = new Intent(ClassScheduleActivity.this, AnswerUploadActivity.class);
                                intent.putExtra("TestName", contentItem.getProductContentDisplayName());
                                intent.putExtra("TestCode", contentItem.getTestCode());
                                intent.putExtra("testTypeCode", contentItem.getContentTypeCode());
                                intent.putExtra("ProductContentCode", contentItem.getProductContentCode());
                                intent.putExtra("testTotalMarks", contentItem.getTotalMarks());
                                intent.putExtra("isTestUploaded", true);
                                startActivity(intent);
                            } else {
                                AnswerSheetBatch answerSheetBatch = DataManager.getInstance(ClassScheduleActivity.this).getUserStore(productDbName, false).getAnswerSheetBatch(contentItem.getTestCode(), CommonUtils.getUserCode(ClassScheduleActivity.this));
                                answerSheetBatch.setProductContantName(contentItem.getProductContentDisplayName());
                                // Corrections are shown from local data if any stored answer sheet
                                // has non-empty correction details. Otherwise they are fetched,
                                // and the reply returns through onSyncStart to RequestTask, which
                                // opens the same viewer.
                                boolean hasCorrection = false;
                                ArrayList<AnswerSheet> answers = DataManager.getInstance(ClassScheduleActivity.this).getUserStore(productDbName, false).getAnswerSheets(answerSheetBatch.getTestTypeCode(), answerSheetBatch.getTestCode(), CommonUtils.getUserCode(ClassScheduleActivity.this));
                                for (AnswerSheet answer : answers) {
                                    if (!TextUtils.isEmpty(answer.getCorrectionDetails())) {
                                        hasCorrection = true;
                                        break;
                                    }
                                }
                                if (!hasCorrection) {
                                    ApiManager.getInstance(ClassScheduleActivity.this).getRequestService().fetchCorrectedPaperDetails(answerSheetBatch, null, AppScreen.RequestType.USER_GET_SUBJECTIVE_TEST_CORRECTIONDATA, ClassScheduleActivity.this);
                                } else {
                                    intent = new Intent(ClassScheduleActivity.this, SubjectiveAnswerViewActivity.class);
                                    intent.putExtra("TestName", answerSheetBatch.getProductContantName());
                                    // Marks join scored and total with a slash, so 18 of 25
                                    // becomes "18/25".
                                    intent.putExtra("Marks", answerSheetBatch.getTotalMarksScored() + "/" + answerSheetBatch.getTotalPaperMark());
                                    intent.putExtra("TestCode", answerSheetBatch.getTestCode());
                                    intent.putExtra("testTypeCode", answerSheetBatch.getTestTypeCode());
                                    intent.putExtra("correctionData", "");
                                    intent.putExtra("showAnnotation", true);
                                    startActivity(intent);
                                }

                            }
                        }

                    }
                }
            }
        } else {
            // The module code is passed through preferences, not as an intent extra.
            PrefUtils.setStringPref("pref_key_selected_module_code", contentItem.getModuleCode(), ClassScheduleActivity.this);
            intent = new Intent(ClassScheduleActivity.this, CourseStructureTabMobileActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onSyncEnd(SyncItem result) {
        // Only the ACTIONBAR request dismisses the progress dialog here; a non-empty name on the
        // result is shown as a short toast.
        AppScreen.RequestType requestType = result.getRequest();
        switch (requestType) {
            case USER_GET_SYNC_SETTING_ACTIONBAR:
                CommonUtils.dismissProgressDialog();
                break;
            default:
                break;

        }
        if (result != null && result.getName() != null && !result.getName().equals(""))
            CommonUtils.showToast(this, result.getName(), Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the SynchronizeActivity request code is handled. Its result code and data are
        // ignored, and the sync state is re-read.
        switch (requestCode) {
            case SYNC_ACTIVITY_RESULT:
                updateSyncStatus();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // These locals shadow the fields. parseFormat matches the stored pattern, but timeFormat
        // here is zero-padded and uses the default locale, so an In tap at 09:30 shows "09:30 AM"
        // while a reload through formatTime shows "9:30 AM".
        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
        String productDbName = CommonUtils.getProductDbName(this);
        if (v == mBackButton) {
            onBackPressed();
        } else if (v == mInContainer) {
            CommonUtils.setTextViewStyle(this, mInIcon, "ô", Color.BLACK, 0, -1);
            CommonUtils.setTextViewStyle(this, mOutIcon, "õ", Color.BLACK, 0, -1);
            CommonUtils.setTextViewStyle(this, mUnableIcon, "õ", Color.BLACK, 0, -1);
            reasonSpinner.setVisibility(View.INVISIBLE);
            mInTime.setVisibility(View.VISIBLE);
            mInTime.setText("In Time: " + timeFormat.format(new Date()));
            mOutContainer.setEnabled(true);
            mUnableContainer.setVisibility(View.GONE);
            mInContainer.setEnabled(false);
            mInContainer.setAlpha(0.5f);
            String endTime = null;
            try {
                Calendar c1 = Calendar.getInstance();
                c1.setTime(parseFormat.parse(mStopDate));
                Date date1 = c1.getTime();
                endTime = timeFormat.format(date1).toString();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String centerCode = "0";
            String batchCode = "0";
            try {
                batchCode = PrefUtils.getStringPref("pref_uservo_productvo_batchcode", "", this);
                centerCode = PrefUtils.getStringPref("pref_uservo_productvo_centercode", "", this);
                String userBatchCode = PrefUtils.getStringPref("pref_user_batch_code", "", this);
                batchCode = !TextUtils.isEmpty(userBatchCode) ? userBatchCode : batchCode;
            } catch (Exception e) {
                if (this.getResources().getBoolean(R.bool.is_debug_enabled)) {
                    e.printStackTrace();
                }
            }
            // The present row stores "P", the current time as the in time and mStopDate as the out
            // time; initViews compares against that placeholder to detect a missing Out tap.
            DataManager.getInstance(this).getUserStore(productDbName, false).insertLectureAttendance(CommonUtils.buildTimestampedName(CommonUtils.getUserCode(this),
                    "ACT-ATTENDENCE-ID"),
                    CommonUtils.getUserCode(this),
                    lectureCode,
                    "P",
                    parseFormat.format(new Date()),
                    mStopDate,
                    "",
                    "",
                    timestampFormat.format(new Date()),
                    centerCode,
                    batchCode,
                    0);
        } else if (v == mOutContainer) {
            // Out acts only when the in-time label has text, which an In tap or the reload of a
            // present student sets; otherwise the tap does nothing.
            if (!TextUtils.isEmpty(mInTime.getText().toString())) {
                CommonUtils.setTextViewStyle(this, mInIcon, "ô", Color.BLACK, 0, -1);
                CommonUtils.setTextViewStyle(this, mOutIcon, "ô", Color.BLACK, 0, -1);
                CommonUtils.setTextViewStyle(this, mUnableIcon, "õ", Color.BLACK, 0, -1);
                reasonSpinner.setVisibility(View.INVISIBLE);
                mInTime.setVisibility(View.VISIBLE);
                mOutTime.setVisibility(View.VISIBLE);
                mOutTime.setText("Out Time: " + timeFormat.format(new Date()));
                // Before the class ends Out stays enabled, so each further tap rewrites the out
                // time and starts another upload; after the stop time it locks.
                if (CommonUtils.isDateInPast(mStopDate)){
                    mOutContainer.setEnabled(false);
                    mOutContainer.setAlpha(0.5f);
                }
                // Out is the only tap here that calls MTDataDownlaodService.startUserLectureUpload. An In tap only
                // writes the local row.
                DataManager.getInstance(this).getUserStore(productDbName, false).updateLectureAttendanceOutTime(lectureCode, parseFormat.format(new Date()), CommonUtils.getUserCode(ClassScheduleActivity.this));
                if (CommonUtils.isNetworkConnected(this) && !CommonUtils.getUserCode(this).isEmpty())
                    MTDataDownlaodService.startUserLectureUpload(this, lectureCode, CommonUtils.getProductCode(this), CommonUtils.getUserCode(this));
            }
        } else if (v == mUnableContainer) {
            // Unable shows the reason spinner and locks Out. Nothing is written until a reason is
            // picked, and In remains tappable.
            CommonUtils.setTextViewStyle(this, mInIcon, "õ", Color.BLACK, 0, -1);
            CommonUtils.setTextViewStyle(this, mOutIcon, "õ", Color.BLACK, 0, -1);
            CommonUtils.setTextViewStyle(this, mUnableIcon, "ô", Color.BLACK, 0, -1);
            reasonSpinner.setVisibility(View.VISIBLE);
            mOutContainer.setEnabled(false);
            mOutContainer.setAlpha(0.5f);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The crash handler is installed first, and only when the resource flag enables it.
        if (this.getResources().getBoolean(R.bool.is_exception_handler_enabled)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        // Mobile or portrait devices get the mobile layout; initViews then finds views by id in
        // whichever layout was set.
        if (CommonUtils.isMobileUserAgent(this) || CommonUtils.isPortraitModeEnabled(this))
            setContentView(R.layout.activity_class_schedule_mobile);
        else
            setContentView(R.layout.activity_class_schedule);
        // Order matters: initViews fills the view fields and lessonPlanCode that
        // setClickListeners, setOrientation and setTypeface read, and updateSyncStatus needs the
        // badge view.
        initViews();
        setClickListeners();
        setOrientation();
        setTypeface();
        updateSyncStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each flag is cleared before its reload, so one set flag triggers one reload. If both
        // flags are set, two load tasks run and whichever finishes last sets the items.
        if (PrefUtils.getBooleanPref("pref_key_test_done", false, this)){
            PrefUtils.setBooleanPref("pref_key_test_done", false, this);
            CustomContentLoadTask task = new CustomContentLoadTask();
            task.execute(new String[0]);
        }
        if (PrefUtils.getBooleanPref("pref_key_refresh_screen", false, this)){
            PrefUtils.setBooleanPref("pref_key_refresh_screen", false, this);
            updateSyncStatus();
            CustomContentLoadTask task = new CustomContentLoadTask();
            task.execute(new String[0]);
        }
    }

    /**
     * Raw AsyncTask: doInBackground reads content from the user store off the main thread, and
     * onPostExecute passes the list to showSchedule on the main thread.
     */
    public class CustomContentLoadTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadSchedule((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showSchedule((ArrayList<ContentItem>) result);
        }

        protected ArrayList<ContentItem> loadSchedule(String... params) {

            ArrayList<ContentItem> list = new ArrayList<>();
            String productDbName = CommonUtils.getProductDbName(ClassScheduleActivity.this);
            // Content type "CLOC01" queries the HOME schedule type and any other code queries
            // CLASS, both with the start string and customLessonPlan.
            if (contentTypeCode.equals("CLOC01")) {
                list = DataManager.getInstance(ClassScheduleActivity.this).getUserStore(productDbName, false).getContentStructures(lessonPlanCode, AppScreen.ScheduleType.HOME, CommonUtils.getProductCode(ClassScheduleActivity.this), mStartDate, CommonUtils.getSubscriptionType(ClassScheduleActivity.this), customLessonPlan);
            } else {
                list = DataManager.getInstance(ClassScheduleActivity.this).getUserStore(productDbName, false).getContentStructures(lessonPlanCode, AppScreen.ScheduleType.CLASS, CommonUtils.getProductCode(ClassScheduleActivity.this), mStartDate, CommonUtils.getSubscriptionType(ClassScheduleActivity.this), customLessonPlan);
            }
            if (list != null && list.size() > 0) {
                for (ContentItem contentItem : list) {
                    // Subjective items whose correction is synced are given solution status "R"
                    // and an attempt count of "1", overriding whatever the query returned.
                    if (contentItem.getTestCategoryName() != null && contentItem.getTestCategoryName().equalsIgnoreCase("subjective")) {
                        if (DataManager.getInstance(ClassScheduleActivity.this).getUserStore(productDbName, false).hasSyncedPaperCorrection(contentItem.getTestCode(), CommonUtils.getUserCode(ClassScheduleActivity.this))) {
                            contentItem.setSolutionStatus("R");
                            contentItem.setTestAttemptCount("1");
                        }
                    }
                }
            }
            return list;
        }

        protected void showSchedule(ArrayList<ContentItem> list) {
            // Later loads only swap the items and keep the height computed by the first load.
            if (adapter != null) {
                adapter.setItems(list);
                adapter.notifyDataSetChanged();
            } else {
                adapter = new TestListAdapter(ClassScheduleActivity.this, ClassScheduleActivity.this);
                adapter.setItems(list);
                recyclerView.setAdapter(adapter);
                // On mobile or portrait the list is sized to fit every row, and scrolling is left
                // to the parent. Assessments add test_list_Height plus 10 px and other rows add
                // test_av_list_Height plus 15 px. With heights of 100 and 80 px, two tests and one
                // other item give 110 + 110 + 95 = 315 px.
                if (CommonUtils.isMobileUserAgent(ClassScheduleActivity.this) || CommonUtils.isPortraitModeEnabled(ClassScheduleActivity.this)) {
                    int height = 0;
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getIsAssessment().equalsIgnoreCase("1")
                                || list.get(i).getIsAssessment().equalsIgnoreCase("True"))
                            height += (int) getResources().getDimension(R.dimen.test_list_Height) + 10;
                        else {
                            height += (int) getResources().getDimension(R.dimen.test_av_list_Height) + 5;
                            height += 10;
                        }

                    }
                    layoutParams.height = height;
                    layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    // The 10 px margins are raw pixels, like the per-row padding above;
                    // getDimension results are truncated to int before being added.
                    layoutParams.setMargins(0, 10, 0, 10);
                    recyclerView.setLayoutParams(layoutParams);
                    recyclerView.setNestedScrollingEnabled(false);
                }
            }
        }
    }

    /**
     * Carries the request type chosen in onSyncStart: runRequest does the parsing off the main
     * thread, and handleResult updates the UI on it.
     */
    public class RequestTask extends AsyncTask {

        AppScreen.RequestType requestType;

        public RequestTask(AppScreen.RequestType requestType) {
            this.requestType = requestType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runRequest((SyncItem[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((SyncItem) result);
        }

        protected SyncItem runRequest(SyncItem... params) {
            switch (requestType) {
                case USER_GET_SYNC_SETTING:
                case USER_GET_SYNC_SETTING_ACTIONBAR: //User Synchronize
                    DataSyncManager syncManager = new DataSyncManager();
                    // The reply's name is handed to checkDownloadDiffs. Null is returned because
                    // handleResult does not read the result for these types.
                    syncManager.checkDownloadDiffs(params[0].getName(), ClassScheduleActivity.this);
                    return null;
                case USER_GET_SUBJECTIVE_TEST_CORRECTIONDATA:
                    // The correction reply is cast to DataResponse, and its raw data is parsed
                    // into an AnswerSheetBatch. The batch is stored back into the same response,
                    // which handleResult then reads.
                    DataResponse result = (DataResponse) params[0];
                    AnswerSheetBatch answerSheetBatch = new DataSyncManager().parseSubjectivePaperSummary(result.getData(), result.getName(), true, ClassScheduleActivity.this);
                    result.setData(answerSheetBatch);
                    return result;
                default:
                    return null;
            }

        }

        protected void handleResult(SyncItem result) {
            switch (requestType) {
                case USER_GET_SYNC_SETTING:
                    // The count is read again to fill the badge, and a count of 0 hides it.
                    int pendingCount = CommonUtils.getPendingSyncCount(ClassScheduleActivity.this);
                    if (pendingCount > 0) {
                        mTvSyncCount.setVisibility(View.VISIBLE);
                        mTvSyncCount.setText(String.valueOf(CommonUtils.getPendingSyncCount(ClassScheduleActivity.this)));
                    } else {
                        mTvSyncCount.setVisibility(View.GONE);
                    }
                    break;
                // The ACTIONBAR path closes the dialog opened by the sync click and opens
                // SynchronizeActivity for a result, which leads back to updateSyncStatus through
                // onActivityResult.
                case USER_GET_SYNC_SETTING_ACTIONBAR:
                    CommonUtils.dismissProgressDialog();
                    Intent intent = new Intent(ClassScheduleActivity.this, SynchronizeActivity.class);
                    startActivityForResult(intent, SYNC_ACTIVITY_RESULT);
                    break;
                case USER_GET_SUBJECTIVE_TEST_CORRECTIONDATA:
                    // A null result or a missing parsed batch shows a toast instead of opening the
                    // viewer.
                    if (result != null && ((DataResponse) result).getData() != null) {
                        DataResponse response = (DataResponse) result;
                        Intent intent1 = new Intent(ClassScheduleActivity.this, SubjectiveAnswerViewActivity.class);
                        intent1.putExtra("TestName", response.getData().getProductContantName());
                        intent1.putExtra("Marks", response.getData().getTotalMarksScored() + "/" + response.getData().getTotalPaperMark());
                        intent1.putExtra("TestCode", response.getData().getTestCode());
                        intent1.putExtra("testTypeCode", response.getData().getTestTypeCode());
                        intent1.putExtra("correctionData", "");
                        intent1.putExtra("showAnnotation", true);
                        startActivity(intent1);
                    } else
                        CommonUtils.showToast(ClassScheduleActivity.this, "Paper correction data not available.", Toast.LENGTH_SHORT, Gravity.CENTER);
                    break;
            }

        }
    }


}
