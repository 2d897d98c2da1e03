/*
 * Shows the lecture schedule for one date in a fragment with two tabs, Home and Class, using the
 * same lecture list for both. onCreateView picks the date (today, or a date stored in
 * preferences), binds and styles the views with Home selected, then loads lectures from the
 * product database into a RecyclerView. Tab clicks change scheduleType and reload, and
 * reloadSchedule reloads after the stored date changes. When onDataLoaded is called with a
 * lecture, it looks up that lecture's attendance and opens ClassScheduleActivity. The extras it
 * sends depend on scheduleType. selectedDate and scheduleType are the shared state that every load
 * and launch reads.
 */
package com.quanenia.robomateplus.learning.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanenia.model.ContentItem;
import com.quanenia.model.LectureSchedule;
import com.quanenia.robomateplus.ScheduleAdapter;
import com.quanenia.robomateplus.circularslider.LinkSlideShowDialog;
import com.quanenia.robomateplus.learning.ClassScheduleActivity;
import com.quanenia.robomateplus.listener.OnDataLoadedListener;
import com.quanenia.core.session.DataManager;
import com.robomateplus.holyheart.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

/**
 *  This class is used to fetch Home/Class lesson plan details
 */

public class CourseLessonPlanDetails extends Fragment implements View.OnClickListener, OnDataLoadedListener {

    private static final String TAG = "CourseLessonPlanDetails";
    private RecyclerView mRecyclerView;
    TextView noDataMessage;
    LinearLayout noDataContainer;
    TextView noDataIcon;
    LinearLayout tabContainer;
    LinearLayout classTab;
    LinearLayout homeTab;
    TextView classTabText;
    TextView homeTabText;
    TextView dateText;

    /**
     * Pattern for selectedDate, both when formatting today's date and when parsing the stored
     * date. A stored value in another pattern makes the header parse fail, and the header text is
     * then left unchanged.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    ScheduleAdapter lectureAdapter;
    String selectedDate;
    /**
     * Starts as "Home" to match the tab that bindViews highlights. It is handed to the adapter and
     * chooses which extras onDataLoaded sends.
     */
    String scheduleType = "Home";
    /**
     * Request code passed with the launch of ClassScheduleActivity in onDataLoaded.
     */
    private final int CLASS_SCHEDULE_ACTIVITY_RESULT = 5678;

    /**
     * Must run after selectedDate is set, because it parses that value for the header. It also
     * needs the fragment attached, since it reads resources and the activity.
     */
    private void bindViews(View parentView) {
        mRecyclerView = parentView.findViewById(R.id.recyclerView);
        noDataMessage = parentView.findViewById(R.id.txtNoDataMsg);
        noDataContainer = parentView.findViewById(R.id.noDataContainer);
        noDataIcon = parentView.findViewById(R.id.txtNoDataIcon);
        tabContainer = parentView.findViewById(R.id.rltTabContainer);
        classTab = parentView.findViewById(R.id.lnrTabClass);
        homeTab = parentView.findViewById(R.id.lnrTabHome);
        classTabText = parentView.findViewById(R.id.txtClass);
        homeTabText = parentView.findViewById(R.id.txtHome);
        dateText = parentView.findViewById(R.id.txtDate);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) homeTabText.getLayoutParams();
        homeTabText.setTextColor(getResources().getColor(R.color.landing_page_selected_tab_color));
        homeTab.setBackgroundColor(getResources().getColor(R.color.landing_page_selected_tab_color));
        // The cast binds before the subtraction, so a 48.7 px dimension gives 48 - 5 = 43 for the
        // selected label. The unselected label below gets 48 - 1 = 47.
        layoutParams.height = (int) getResources().getDimension(R.dimen.MySchedule_tab_height) - 5;
        homeTabText.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams layoutParamsClass = (LinearLayout.LayoutParams) classTabText.getLayoutParams();
        classTabText.setTextColor(getResources().getColor(R.color.landing_page_non_selection_tab_color));
        classTab.setBackgroundColor(getResources().getColor(R.color.landing_page_non_selection_tab_color));
        layoutParamsClass.height = (int) getResources().getDimension(R.dimen.MySchedule_tab_height) - 1;
        classTabText.setLayoutParams(layoutParamsClass);

        // Reformats the yyyy-MM-dd date as the day number and full month name in the default
        // locale. On a parse failure the stack trace is printed and the header keeps its layout
        // text.
        try {
            Date date = dateFormat.parse(selectedDate);
            SimpleDateFormat dateFormatMonth = new SimpleDateFormat("dd MMMM");
            dateText.setText(dateFormatMonth.format(date).toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // For either premium subscription type the whole tab strip is hidden, so the user cannot
        // leave the Home tab that was set up above.
        if (CommonUtils.getSubscriptionType(getActivity())
                .equalsIgnoreCase(AppScreen.SubscriptionType.PRIMIUM.toString()) ||
                CommonUtils.getSubscriptionType(getActivity()).equalsIgnoreCase(AppScreen.SubscriptionType.PRIMIUMPLUS.toString())) {
            tabContainer.setVisibility(View.GONE);
        }
    }


    /**
     * The lesson count comes from a per-user, per-product preference, with a resource value as its
     * default. Only selectedDate and that count drive the query, and mScheduleType only reaches
     * the adapter. An empty product database name skips the query, so the list stays empty and the
     * no-data view shows.
     */
    private void loadLectures(String mScheduleType) {
        String customCampusDb = CommonUtils.getProductDbName(getActivity());
        ArrayList<LectureSchedule> schedules = new ArrayList<>();
        // For user code U1 and product code P1 the key becomes
        // "U1_P1_pref_config_lecture_schedule_type".
        int noOfLectures = PrefUtils.getInt(String.format
                        ("%1$s_%2$s_pref_config_lecture_schedule_type",
                                CommonUtils.getUserCode(getActivity()),
                                CommonUtils.getProductCode(getActivity())),
                getResources().getInteger(R.integer.lecture_schedule_type),
                getActivity());
        if (!customCampusDb.isEmpty())
            schedules = DataManager.getInstance(getActivity())
                    .getDatabase(customCampusDb, false).getLectureSchedules(selectedDate, noOfLectures);
        if (schedules.size() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            noDataContainer.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            noDataContainer.setVisibility(View.GONE);
            // A new adapter and layout manager are made on every load, replacing the previous
            // ones. This fragment is passed to the adapter and implements OnDataLoadedListener.
            lectureAdapter = new ScheduleAdapter(getActivity(), this, false);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(mLayoutManager);
            lectureAdapter.setItems(schedules, mScheduleType);
            mRecyclerView.setAdapter(lectureAdapter);
        }
    }

    private void applyFonts() {
        CommonUtils.setTypeface2(getActivity(), classTabText, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), homeTabText, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), dateText, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), noDataMessage, getString(R.string.opensans_regular_2));
        CommonUtils.setTextViewStyle(getActivity(), noDataIcon, "d", getResources().getColor(R.color.no_data_icon_color), 0, -1f);
    }

    private void setTabListeners() {
        classTab.setOnClickListener(this);
        homeTab.setOnClickListener(this);
    }

    /**
     * Public entry for reloading after the stored calendar date changes. An empty preference keeps
     * the current selectedDate. The list is reloaded before the header date is updated.
     */
    public void reloadSchedule() {
        String prefSelectedDate = PrefUtils.getString("pref_calender_selected_date", "", getActivity());
        if (!prefSelectedDate.isEmpty()) {
            selectedDate = prefSelectedDate;
        }
        loadLectures(scheduleType);
        try {
            Date date = dateFormat.parse(selectedDate);
            SimpleDateFormat dateFormatMonth = new SimpleDateFormat("dd MMMM");
            dateText.setText(dateFormatMonth.format(date).toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDataLoaded(LectureSchedule schedule) {
        // Cancelled lectures are ignored: nothing is looked up and no activity starts.
        if (!schedule.isCancelled()) {
            LectureSchedule scheduleStudent;
            String customCampusDb = CommonUtils.getProductDbName(getActivity());
            // Attendance is looked up by lecture code in the same product database as the schedule
            // list. Its in time, out time and feedback go into the launch extras.
            scheduleStudent = DataManager.getInstance(getActivity())
                    .getDatabase(customCampusDb, false).getLectureAttendance(schedule.getLectureCode());
            Intent detailsActivity = new Intent(getActivity(), ClassScheduleActivity.class);
            // For a lecture code holding "%", the text after the first "%" is saved as the batch
            // code, so "L1%B2" stores "B2".
            if (schedule.getLectureCode().contains("%"))
                PrefUtils.putString("pref_user_batch_code",
                        schedule.getLectureCode().split("%")[1], getActivity());
            detailsActivity.putExtra("type", scheduleType);
            detailsActivity.putExtra("title", schedule.getLessonPlanVo().getLessonPlanDisplayName());
            detailsActivity.putExtra("lessonPlanCode", schedule.getLessonPlanVo().getLessonPlanCode());
            detailsActivity.putExtra("StudentInTime", scheduleStudent.getInTime());
            detailsActivity.putExtra("StudentOutTime", scheduleStudent.getOutTime());
            detailsActivity.putExtra("StudentFeedBack", scheduleStudent.getFeedback());
            ArrayList<ContentItem> contentItemData;
            // The Home tab sends content code CLOC01, "NA" for location and teacher, the start
            // time as stopdate, and the lesson plan's main content list. The Class tab sends
            // CLOC02, the teacher name, the real stop time, and the extra content list.
            if (scheduleType.equalsIgnoreCase("Home")) {
                detailsActivity.putExtra("ContentTypeCode", "CLOC01");
                detailsActivity.putExtra("location", "NA");
                detailsActivity.putExtra("teacher", "NA");
                detailsActivity.putExtra("stopdate", schedule.getStartTime());
                detailsActivity.putExtra("LectureCode", schedule.getLectureCode());
                contentItemData = schedule.getLessonPlanVo().getContentList();
            } else {
                detailsActivity.putExtra("ContentTypeCode", "CLOC02");
                detailsActivity.putExtra("location", "Mulund west");
                detailsActivity.putExtra("teacher", schedule.getTeacherName());
                detailsActivity.putExtra("LectureCode", schedule.getLectureCode());
                detailsActivity.putExtra("stopdate", schedule.getStopTime());
                contentItemData = schedule.getLessonPlanVo().getExtraContentList();
            }
            detailsActivity.putExtra("CustomLessonPlan", contentItemData);
            detailsActivity.putExtra("startdate", schedule.getStartTime());
            detailsActivity.putExtra("subject", schedule.getSubjectDisplayName());
            // The subject name and display name are written to preferences before the activity
            // starts.
            PrefUtils.putString("pref_key_course_structure_subject_name",
                    schedule.getSubjectName(), getActivity());
            PrefUtils.putString("pref_key_course_structure_subject_display_name",
                    schedule.getSubjectDisplayName(), getActivity());
            startActivityForResult(detailsActivity, CLASS_SCHEDULE_ACTIVITY_RESULT);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        // The label layout params are read up front so that either branch can resize both labels.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) classTabText.getLayoutParams();
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) homeTabText.getLayoutParams();
        if (v == classTab) {
            // scheduleType is switched before the subscription check below. On the PRIMIUM path
            // the tab looks selected and the type is "Class", but the method returns before
            // reloading the list.
            scheduleType = "Class";
            classTabText.setTextColor(getResources().getColor(R.color.landing_page_selected_tab_color));
            classTab.setBackgroundColor(getResources().getColor(R.color.landing_page_selected_tab_color));
            // Heights here come from the tabs' measured heights at click time, minus 5 for the
            // selected label and 2 for the other. bindViews instead uses the dimension resource,
            // minus 5 and 1.
            layoutParams.height = classTab.getHeight() - 5;
            classTabText.setLayoutParams(layoutParams);

            homeTabText.setTextColor(getResources().getColor(R.color.landing_page_non_selection_tab_color));
            homeTab.setBackgroundColor(getResources().getColor(R.color.landing_page_non_selection_tab_color));
            layoutParams1.height = homeTab.getHeight() - 2;
            homeTabText.setLayoutParams(layoutParams1);
            if (CommonUtils.getSubscriptionType(getActivity())
                    .equalsIgnoreCase(AppScreen.SubscriptionType.PRIMIUM.toString())) {
                String[] message = getResources().getStringArray(R.array.feature_list_messages);
                LinkSlideShowDialog dialog = new LinkSlideShowDialog(getActivity(), R.style.CustomDialogTheme);
                dialog.showSlides(message, 3);
                dialog.setCancelable(true);
                dialog.show();
                return;
            }
        } else if (v == homeTab) {
            scheduleType = "Home";
            classTabText.setTextColor(getResources().getColor(R.color.landing_page_non_selection_tab_color));
            classTab.setBackgroundColor(getResources().getColor(R.color.landing_page_non_selection_tab_color));
            layoutParams.height = classTab.getHeight() - 2;
            classTabText.setLayoutParams(layoutParams);

            homeTabText.setTextColor(getResources().getColor(R.color.landing_page_selected_tab_color));
            homeTab.setBackgroundColor(getResources().getColor(R.color.landing_page_selected_tab_color));
            layoutParams1.height = homeTab.getHeight() - 5;
            homeTabText.setLayoutParams(layoutParams1);
        } else {
            // Clicks from any view other than the two tabs change nothing.
            return;
        }
        loadLectures(scheduleType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
// Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_course_lesson_plan_details, container, false);
        // Defaults to today's date. A non-empty stored calendar date overrides it.
        selectedDate = dateFormat.format(new Date()).toString();
        String prefSelectedDate = PrefUtils.getString("pref_calender_selected_date", "", getActivity());
        if (!prefSelectedDate.isEmpty()) {
            selectedDate = prefSelectedDate;
            Log.i(TAG, "Selected Date = " + selectedDate);
        }
        // Order matters: selectedDate must be set before bindViews parses it. The views must be
        // bound before fonts, listeners and loadLectures touch them.
        bindViews(view);
        applyFonts();
        setTabListeners();
        loadLectures(scheduleType);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
