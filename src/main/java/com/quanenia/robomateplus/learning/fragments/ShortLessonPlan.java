/*
 * Shows a horizontal strip with every day of one month, each day marked by its lecture stop time
 * and whether that time has passed, and below it the lecture list for the chosen day. The chosen
 * day is kept as a yyyy-MM-dd string in the preference "pref_calender_selected_date". The today
 * button, the date picker and taps on the strip write that preference, and the loaders then read
 * it. LessonPlanLoadTask builds the strip in the background, selects the day and starts
 * loadDaySchedule, which fills the list or shows the empty state. The Home/Class tabs set
 * lessonPlanType, which onDataLoaded hands to ClassScheduleActivity when a lecture is opened.
 */
package com.quanenia.robomateplus.learning.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanenia.model.LectureSchedule;
import com.quanenia.core.session.DataManager;
import com.quanenia.robomateplus.ScheduleAdapter;
import com.quanenia.robomateplus.circularslider.LinkSlideShowDialog;
import com.quanenia.robomateplus.learning.ClassScheduleActivity;
import com.quanenia.robomateplus.learning.RoboLearningActivity;
import com.quanenia.robomateplus.learning.adapter.MonthSelectorAdapter;
import com.quanenia.robomateplus.learning.schedule.ScheduleDay;
import com.quanenia.robomateplus.listener.OnDataLoadedListener;
import com.quanenia.robomateplus.listener.OnTextSelectedListener;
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
 * Acts as the click listener for its own controls, as the OnTextSelectedListener given to the
 * MonthSelectorAdapter, and as the OnDataLoadedListener given to each ScheduleAdapter. It relies
 * on onCreateView having bound every view field before onActivityCreated or any listener runs.
 */
public class ShortLessonPlan extends Fragment implements View.OnClickListener, OnTextSelectedListener, OnDataLoadedListener {

    private static final String TAG = "ShortLessonPlan";
    TextView changeMonth;
    TextView dateLabel;
    TextView rightArrow;
    TextView noDataMessage;
    TextView noDataIcon;
    TextView myScheduleText;
    TextView legendStartLabel;
    TextView legendLectureLabel;

    /**
     * Holds the latest strip task so that cancelLoadTask can stop it before a new one starts; it
     * is null after cancellation and before the first load.
     */
    LessonPlanLoadTask loadTask;
    View legendPlannedColor;
    View legendCompletedColor;
    /**
     * Replaced with a new adapter each time a strip load finishes, so any selection kept in the
     * old adapter is dropped.
     */
    MonthSelectorAdapter dateStripAdapter;
    private RecyclerView mListDateSelector;
    private RecyclerView mRecyclerViewSchedule;
    ScheduleAdapter scheduleAdapter;
    /**
     * Formats and parses the selected-date preference; the same yyyy-MM-dd pattern is used for the
     * per-day keys built in LessonPlanLoadTask, so strip days and stored dates compare as equal
     * strings.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Fixed to Locale.US so the short weekday names on the strip do not change with the device
     * language.
     */
    SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.US);
    Button todayButton;
    /**
     * Request code passed to startActivityForResult when a lecture is opened in
     * ClassScheduleActivity from onDataLoaded.
     */
    private final int CLASS_SCHEDULE_ACTIVITY_RESULT = 5678;
    /**
     * Either "Home" or "Class". It picks which tab is highlighted and which extras and content
     * list onDataLoaded sends.
     */
    String lessonPlanType;
    TextView classTabText;
    TextView homeTabText;
    TextView overlay;
    LinearLayout tabContainer;
    LinearLayout classTab;
    LinearLayout homeTab;
    LinearLayout scheduleContainer;
    LinearLayout noDataContainer;

    public ShortLessonPlan() {
        // Required empty public constructor
    }

    /**
     * Shows the overlay and replaces the schedule area with the no-data panel and a fixed message,
     * hiding the tabs. The overlay's click listener opens a slideshow dialog each time it is
     * tapped.
     */
    private void showUnsubscribedState() {
        overlay.setVisibility(View.VISIBLE);
        overlay.setTextColor(getResources().getColor(R.color.landing_page_mybag_color));
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each entry packs an asset image path, a title and a description into one string
                // separated by '@'.
                String[] content = {
                        "images/groups_concept_small.png@Study Groups@Your subscription provides read only access to Study Groups." +
                                "Upgrade to Premium version to get complete access.",
                        "images/performance_concept_small.png@Performance Reports@It provides detailed Topic/Chapter/Subject wise performance along with rankings.  ",
                        "images/schedule_concept_small.png@Time Table@It provides Day & Subject wise study schedule prepared by experienced teachers",
                        "images/test_concept_small.png@Various Tests@These short tests evaluates your preparedness on each topic/subject and provides detailed insights."};

                LinkSlideShowDialog mLinkSlideShowDialog = new LinkSlideShowDialog(getActivity(), R.style.CustomDialogTheme);
                mLinkSlideShowDialog.showSlides(content, 2);
                mLinkSlideShowDialog.show();
            }
        });
        // Tabs and list are hidden here even if an earlier load made them visible, so the no-data
        // panel is the only schedule content left on screen.
        tabContainer.setVisibility(View.GONE);
        mRecyclerViewSchedule.setVisibility(View.GONE);
        noDataContainer.setVisibility(View.VISIBLE);
        noDataMessage.setText("Lecture Schedule will appear here.");
    }

    private void initViews(View view) {

        // Writes "Home" and then reads it back, so each new view starts on the Home tab whatever
        // was stored before.
        PrefUtils.setString("pref_selected_lesson_plan_type", "Home", getActivity());
        lessonPlanType = PrefUtils.getString("pref_selected_lesson_plan_type", "", getActivity());

        changeMonth = (TextView) view.findViewById(R.id.change_month);
        noDataMessage = (TextView) view.findViewById(R.id.txtNoDataMsg);
        noDataContainer = (LinearLayout) view.findViewById(R.id.noDataContainer);
        noDataIcon = (TextView) view.findViewById(R.id.txtNoDataIcon);
        legendPlannedColor = (View) view.findViewById(R.id.legend_planned_color);
        legendCompletedColor = (View) view.findViewById(R.id.legend_completed_color);
        mListDateSelector = (RecyclerView) view.findViewById(R.id.lesson_plan_date);
        overlay = (TextView) view.findViewById(R.id.shortlessonplan_overlay);
        tabContainer = (LinearLayout) view.findViewById(R.id.rltTabContainer);
        classTab = (LinearLayout) view.findViewById(R.id.lnrTabClass);
        homeTab = (LinearLayout) view.findViewById(R.id.lnrTabHome);
        classTabText = (TextView) view.findViewById(R.id.txtClass);
        homeTabText = (TextView) view.findViewById(R.id.txtHome);
        dateLabel = (TextView) view.findViewById(R.id.date);
        todayButton = (Button) view.findViewById(R.id.today);
        mRecyclerViewSchedule = (RecyclerView) view.findViewById(R.id.recyclerView);
        scheduleContainer = (LinearLayout) view.findViewById(R.id.lnrScheduleFragment);
        rightArrow = (TextView) view.findViewById(R.id.right_arrow);
        myScheduleText = (TextView) view.findViewById(R.id.txtMySchedule);
        legendStartLabel = (TextView) view.findViewById(R.id.legend_start_label);
        legendLectureLabel = (TextView) view.findViewById(R.id.legend_lecture_label);

        // The header starts on the current month and year, as a short month name followed by a
        // four-digit year; the today button and the date picker set it again later.
        SimpleDateFormat monthFormatter = new SimpleDateFormat("MMM");
        SimpleDateFormat yearFormatter = new SimpleDateFormat("yyyy");
        String monthString = monthFormatter.format(new Date());
        String yearString = yearFormatter.format(new Date());
        dateLabel.setText(monthString + " " + yearString);

        CommonUtils.setPressableBackground(getActivity(), todayButton, 1,
                R.color.transparent_bg, R.color.today_button_pressed,
                R.color.today_button_pressed, R.color.transparent_bg);

        // The selected Home tab gets the selected colour, and its text view is made 5 pixels
        // shorter than the tab height dimension. The Class tab below gets the non-selected colour
        // and is only 1 pixel shorter. onClick swaps these settings when the tabs change.
        LinearLayout.LayoutParams Tabparam = (LinearLayout.LayoutParams) homeTabText.getLayoutParams();
        homeTabText.setTextColor(getResources().getColor(R.color.landing_page_selected_tab_color));
        homeTab.setBackgroundColor(getResources().getColor(R.color.landing_page_selected_tab_color));
        homeTabText.setBackgroundColor(Color.WHITE);
        Tabparam.height = (int) getResources().getDimension(R.dimen.landing_page_tab_height) - 5;
        homeTabText.setLayoutParams(Tabparam);


        LinearLayout.LayoutParams Tabparam1 = (LinearLayout.LayoutParams) classTabText.getLayoutParams();
        classTabText.setTextColor(getResources().getColor(R.color.landing_page_non_selection_tab_color));
        classTab.setBackgroundColor(getResources().getColor(R.color.landing_page_non_selection_tab_color));
        classTabText.setBackgroundColor(Color.WHITE);
        Tabparam1.height = (int) getResources().getDimension(R.dimen.landing_page_tab_height) - 1;
        classTabText.setLayoutParams(Tabparam1);

        CommonUtils.setTextViewStyle(getActivity(), rightArrow, ">", getResources().getColor(R.color.mlanding_mySchedule_text),
                Typeface.NORMAL, -1);

        CommonUtils.setPressableBackground(getActivity(), scheduleContainer, 0,
                R.color.transparent_bg, R.color.today_button_pressed,
                R.color.transparent_bg, R.color.transparent_bg);

        // The link to the full schedule screen is hidden on phones and in portrait mode and shown
        // otherwise.
        if (CommonUtils.isMobileUserAgent(getActivity()) || CommonUtils.isPortraitModeEnabled(getActivity())) {
            scheduleContainer.setVisibility(View.GONE);
        } else {
            scheduleContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts a strip load for the month containing date. It does nothing if the fragment is
     * detached, because the task needs the activity as its context.
     */
    private void loadScheduleForDate(Date date) {
        FragmentActivity activity = getActivity();

        if (activity == null || !isAdded()) {
            return;
        }

        // Any strip load still running is cancelled first, so a slow earlier month cannot
        // overwrite the strip for the newly chosen date.
        cancelLoadTask();

        loadTask = new LessonPlanLoadTask(activity, date);
        loadTask.execute(new Void[0]);
    }

    /**
     * Gives every label the same regular font, and gives the no-data icon view its glyph and
     * colour through setTextViewStyle.
     */
    private void applyFonts() {
        CommonUtils.setTypeface2(getActivity(), legendStartLabel, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), legendLectureLabel, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), myScheduleText, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), noDataMessage, getString(R.string.opensans_regular_2));
        CommonUtils.setTextViewStyle(getActivity(), noDataIcon, "d", getResources().getColor(R.color.no_data_icon_color)
         , Typeface.NORMAL, -1);
        CommonUtils.setTypeface2(getActivity(), todayButton, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), changeMonth, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), dateLabel, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), classTabText, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), homeTabText, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), overlay, getString(R.string.opensans_regular_2));
    }

    /**
     * Loads the lectures for the date stored in "pref_calender_selected_date", not for the
     * argument. The argument, which callers pass as lessonPlanType, is only handed to the
     * adapter's setItems together with the list. Unlike loadTask, this task is not kept in a field
     * and is never cancelled.
     */
    private void loadDaySchedule(final String date) {

        final FragmentActivity activiy = getActivity();

        if (activiy == null || !isAdded()) {
            return;
        }
       // A raw AsyncTask; doInBackground and onPostExecute cast to and from
       // ArrayList<LectureSchedule> by hand.
       AsyncTask mDaySchedule =  new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected ArrayList<LectureSchedule> loadInBackground(Void... dates) {

                String dbName = CommonUtils.getProductDbName(activiy);
                // Read on the background thread, so it picks up whatever date the preference holds
                // when the task runs, not when it was started.
                String selectedDate = PrefUtils.getString("pref_calender_selected_date", "", activiy);
                //For type of schdule display
                int type = PrefUtils.getInt(String.format("%1$s_%2$s_pref_config_lecture_schedule_type", CommonUtils.getUserCode
                        (activiy), CommonUtils.getProductCode(activiy)), activiy.getResources().getInteger(R.integer.lecture_schedule_type), activiy);

                // The schedule type comes from a preference keyed by user code and product code,
                // falling back to an integer resource, and is the same key the strip task uses.
                final ArrayList<LectureSchedule> scheduleForDate = DataManager.getInstance(activiy)
                        .getLectureSchedules(dbName, false).getLectureSchedules(selectedDate, type);
                return scheduleForDate;
            }

            protected void showDaySchedule(ArrayList<LectureSchedule> scheduleForDate) {
                // An empty result shows the no-data panel instead of an empty list.
                if (scheduleForDate.size() == 0) {
                    mRecyclerViewSchedule.setVisibility(View.GONE);
                    noDataContainer.setVisibility(View.VISIBLE);
                } else {
                    mRecyclerViewSchedule.setVisibility(View.VISIBLE);
                    noDataContainer.setVisibility(View.GONE);

                    // A new adapter and layout manager are created for every non-empty load, and
                    // this fragment is passed as the listener that later receives onDataLoaded.
                    scheduleAdapter = new ScheduleAdapter(getActivity(),
                            ShortLessonPlan.this, false);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                            LinearLayoutManager.VERTICAL, false);
                    mRecyclerViewSchedule.setLayoutManager(layoutManager);
                    mRecyclerViewSchedule.setAdapter(scheduleAdapter);
                    scheduleAdapter.setItems(scheduleForDate, date);
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return loadInBackground((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object o) {
                // The result is dropped if the fragment was detached while loading, because
                // showDaySchedule touches views and needs a context.
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                showDaySchedule((ArrayList<LectureSchedule>) o);
            }
        };
        mDaySchedule.execute(new Void[0]);

    }

    /**
     * Sets the month-picker icon glyph and fills the two legend swatches with oval drawables in
     * the planned and completed colours.
     */
    private void styleLegend() {
        CommonUtils.setTextViewStyle(getActivity(), changeMonth, "ð", getResources().getColor(R.color.calender_icon_color),
                Typeface.NORMAL, -1);
        legendPlannedColor.setBackground(CommonUtils.createOvalDrawable(getResources().getColor(R.color.schedule_planned_color),
                getResources().getColor(R.color.schedule_planned_color), 2));
        legendCompletedColor.setBackground(CommonUtils.createOvalDrawable(getResources().getColor(R.color.schedule_completed_color),
                getResources().getColor(R.color.schedule_completed_color), 2));
    }

    /**
     * This fragment handles every click, and onClick tells the views apart by reference.
     */
    private void bindClickListeners() {
        changeMonth.setOnClickListener(this);
        todayButton.setOnClickListener(this);
        classTab.setOnClickListener(this);
        homeTab.setOnClickListener(this);
        scheduleContainer.setOnClickListener(this);
        noDataContainer.setOnClickListener(this);

    }

    /**
     * cancel(false) does not interrupt a running background step, but AsyncTask then calls
     * onCancelled instead of onPostExecute, so a cancelled task never calls showLessons.
     */
    private void cancelLoadTask() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(false);
        }
        loadTask = null;
    }

    /**
     * Builds one ScheduleDay per day of the month containing date in the background, then fills
     * the strip on the main thread and starts the day list load.
     */
    public class LessonPlanLoadTask extends AsyncTask {
        Context context;
        Date date;

        public LessonPlanLoadTask(Context context, Date date) {
            this.date = date;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns a list with exactly as many entries as the month has days, in order from the
         * 1st.
         */
        protected ArrayList<ScheduleDay> loadLessonsInBackground(Void... params) {
            final Calendar cal = Calendar.getInstance();
            // Move to the last day of the selected month to find its length
            cal.setTime(date);
            // Finds the month length by going to the first day of the next month and stepping back
            // one day. For a date in February of a non-leap year, adding a month lands in March,
            // day 1 is March 1, and minus one day gives February 28, so max is 28.
            cal.add(Calendar.MONTH, 1);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.add(Calendar.DAY_OF_MONTH, -1);

            int max = cal.get(Calendar.DAY_OF_MONTH);
            // After the step back, cal is in the selected month, so this moves it to that month's
            // first day; the loop then starts from there.
            cal.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().getActualMinimum(Calendar.DAY_OF_MONTH));

            final ArrayList<ScheduleDay> dates = new ArrayList<ScheduleDay>();

            // When context is null, type stays 3 and every day's status stays empty.
            int type = 3;
            if (context != null) {
                type = PrefUtils.getInt(String.format("%1$s_%2$s_pref_config_lecture_schedule_type", CommonUtils.getUserCode(context),
                        CommonUtils.getProductCode(context)), context.getResources().getInteger(R.integer.lecture_schedule_type),
                        context);
            }

            SimpleDateFormat taskDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Day i is labelled with its number, short weekday name and yyyy-MM-dd key, and cal
            // advances one day per pass.
            for (int i = 1; i <= max; i++) {
                final Date currentDate = cal.getTime();
                ScheduleDay day = new ScheduleDay();
                day.setDay(i);
                day.setDayName(dayFormat.format(currentDate));
                day.setDayMonthYear(taskDateFormat.format(currentDate));

                String status = "";
                if (context != null) {
                    // The stop time of that day's lecture for this schedule type; an empty string
                    // means nothing is scheduled.
                    status = DataManager.getInstance(context).getLectureSchedules(CommonUtils.getProductDbName(context), false)
                            .getStopTime(day.getDayMonthYear(), type);
                }

                day.setLectureScheduled(status);

                // completed is set only for days that have a stop time: true if that time has
                // passed and false otherwise. Days without lectures keep ScheduleDay's default.
                if (!TextUtils.isEmpty(status)) {
                    if (CommonUtils.isDateInPast(status)) {
                        day.setCompleted(true);
                    } else {
                        day.setCompleted(false);
                    }
                }
                dates.add(day);
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }

            return dates;
        }

        /**
         * Runs on the main thread after the load. It returns early if the fragment was detached
         * meanwhile, leaving the strip unchanged.
         */
        protected void showLessons(ArrayList<ScheduleDay> dates) {

            FragmentActivity activity = getActivity();

            if (activity == null || !isAdded()) {
                return;
            }

            // Each strip load gets a fresh horizontal layout manager and adapter, so the old
            // selection and scroll position are replaced.
            LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            mListDateSelector.setLayoutManager(llm);
            dateStripAdapter = new MonthSelectorAdapter(activity,
                    ShortLessonPlan.this);
            dateStripAdapter.setMonths(dates);
            mListDateSelector.setAdapter(dateStripAdapter);
            dateStripAdapter.notifyDataSetChanged();
            // getDate() gives the day of the month from 1 to 31 and the strip is zero-based, so
            // the 15th selects and scrolls to position 14. If the call throws, current stays 0 and
            // the first day is used.
            int current=0;
            try
            {
                current = date.getDate();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            if (current != 0)
                current = current - 1;
            dateStripAdapter.setSelectedPosition(current);
            mListDateSelector.scrollToPosition(current);

            // Starts the day list load once the strip is in place; that load reads the selected
            // date from preferences.
            loadDaySchedule(lessonPlanType);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadLessonsInBackground((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Not called if the task was cancelled, because AsyncTask routes cancelled tasks to
            // onCancelled.
            showLessons((ArrayList<ScheduleDay>) o);
        }

    }

    /**
     * Inflates the layout and runs the four setup steps in order: views must be bound by initViews
     * before fonts, legend styling and click listeners can use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_short_lesson_plan, container, false);
        initViews(view);
        applyFonts();
        styleLegend();
        bindClickListeners();
        return view;

    }

    /**
     * Starts the first load here rather than in onCreateView, after the activity exists and every
     * view field is bound.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();

        if (activity == null || !isAdded()) {
            return;
        }

        // Premium and premium-plus subscriptions do not see the Home/Class tabs.
        if (CommonUtils.getSubscriptionType(getActivity()).equalsIgnoreCase(AppScreen.SubscriptionType.PRIMIUM.toString()) ||
                CommonUtils.getSubscriptionType(getActivity()).equalsIgnoreCase(AppScreen.SubscriptionType.PRIMIUMPLUS.toString()))
        {
            tabContainer.setVisibility(View.GONE);
        }

        // An empty or unreadable stored date makes parse throw ParseException. Then no strip load
        // starts, and the strip and list stay empty until the user picks a date.
        String oldDate = PrefUtils.getString("pref_calender_selected_date", "", getActivity());
        try {

            loadScheduleForDate(dateFormat.parse(oldDate));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // When the product is online, the unsubscribed state replaces the schedule with the
        // overlay and no-data panel; otherwise the overlay is hidden.
        if (CommonUtils.isProductOnline(getActivity())) {
            showUnsubscribedState();
        }
        else
        {
            overlay.setVisibility(View.GONE);
        }
    }

    /**
     * Today, the Class tab and the Home tab fall through to a day list load at the end. The date
     * picker, the schedule link and all other views return early.
     */
    @Override
    public void onClick(View v) {

        // Fetched before the branch because both tab branches change these text view heights.
        LinearLayout.LayoutParams Tabparam = (LinearLayout.LayoutParams) classTabText.getLayoutParams();
        LinearLayout.LayoutParams Tabparam1 = (LinearLayout.LayoutParams) homeTabText.getLayoutParams();

        // Stores today as the selected date, rebuilds the strip for the current month and resets
        // the header; the strip task then loads the day list too.
        if (v == todayButton) {
            PrefUtils.setString("pref_calender_selected_date", dateFormat.format(new Date()).toString(), getActivity());
            loadScheduleForDate(new Date());

            SimpleDateFormat monthFormatter = new SimpleDateFormat("MMM");
            SimpleDateFormat yearFormatter = new SimpleDateFormat("yyyy");
            String monthString = monthFormatter.format(new Date());
            String yearString = yearFormatter.format(new Date());
            dateLabel.setText(monthString + " " + yearString);
        } else if (v == changeMonth) {

            // The picker opens on the stored date, or on today when the preference is empty or
            // cannot be parsed.
            Calendar cal = Calendar.getInstance();
            final String oldDate = PrefUtils.getString("pref_calender_selected_date", "", getActivity());
            if (!oldDate.isEmpty()) {

                try {
                    Date date = dateFormat.parse(oldDate);
                    cal.setTime(date);
                } catch (ParseException e) {
                    if (getResources().getBoolean(R.bool.is_debug_enabled)) {
                        e.printStackTrace();
                    }
                }
            }
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog mDatePickerDialog = new DatePickerDialog(getActivity(), new DateSetListener(), year, month, day);
            // The dialog can only be closed with its buttons; the added Cancel button just
            // dismisses it, and choosing a date goes through DateSetListener.
            mDatePickerDialog.setCancelable(false);
            mDatePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling only dismisses the dialog
                }
            });
            mDatePickerDialog.show();
            // Returns so that no day list load starts before a date is picked.
            return;
        } else if (v == classTab) {
            // Selects the Class tab visually, using the tabs' measured heights: 5 pixels less for
            // the selected text view and 2 less for the other.
            lessonPlanType = "Class";

            classTabText.setTextColor(getResources().getColor(R.color.landing_page_selected_tab_color));
            classTab.setBackgroundColor(getResources().getColor(R.color.landing_page_selected_tab_color));
            classTabText.setBackgroundColor(Color.WHITE);
            Tabparam.height = classTab.getHeight() - 5;
            classTabText.setLayoutParams(Tabparam);

            homeTabText.setTextColor(getResources().getColor(R.color.landing_page_non_selection_tab_color));
            homeTab.setBackgroundColor(getResources().getColor(R.color.landing_page_non_selection_tab_color));
            homeTabText.setBackgroundColor(Color.WHITE);
            Tabparam1.height = homeTab.getHeight() - 2;
            homeTabText.setLayoutParams(Tabparam1);

            // Premium subscribers cannot use the Class tab. They see a feature slideshow, and the
            // selection is put back to Home.
            if(CommonUtils.getSubscriptionType(getActivity()).equalsIgnoreCase(AppScreen.SubscriptionType.PRIMIUM.toString()))
            {
                String[] config_feature_message_list =getResources().getStringArray(R.array.feature_list_messages);
                LinkSlideShowDialog mLinkSlideShowDialog =new LinkSlideShowDialog(getActivity(),R.style.CustomDialogTheme);
                mLinkSlideShowDialog.showSlides(config_feature_message_list,3);
                mLinkSlideShowDialog.setCancelable(true);
                mLinkSlideShowDialog.show();

                // Puts back the Home state set by the Home branch below, so the tabs look as they
                // did before the tap.
                lessonPlanType = "Home";

                classTabText.setTextColor(getResources().getColor(R.color.landing_page_non_selection_tab_color));
                classTab.setBackgroundColor(getResources().getColor(R.color.landing_page_non_selection_tab_color));
                classTabText.setBackgroundColor(Color.WHITE);
                Tabparam.height = classTab.getHeight() - 2;
                classTabText.setLayoutParams(Tabparam);

                homeTabText.setTextColor(getResources().getColor(R.color.landing_page_selected_tab_color));
                homeTab.setBackgroundColor(getResources().getColor(R.color.landing_page_selected_tab_color));
                homeTabText.setBackgroundColor(Color.WHITE);
                Tabparam1.height = homeTab.getHeight() - 5;
                homeTabText.setLayoutParams(Tabparam1);
                // Returns without reloading, since lessonPlanType is unchanged at "Home".
                return;

            }
        } else if (v == homeTab) {
            // Same layout as the initial Home state except that the Class text view is 2 pixels
            // shorter than its tab instead of 1.
            lessonPlanType = "Home";

            classTabText.setTextColor(getResources().getColor(R.color.landing_page_non_selection_tab_color));
            classTab.setBackgroundColor(getResources().getColor(R.color.landing_page_non_selection_tab_color));
            classTabText.setBackgroundColor(Color.WHITE);
            Tabparam.height = classTab.getHeight() - 2;
            classTabText.setLayoutParams(Tabparam);

            homeTabText.setTextColor(getResources().getColor(R.color.landing_page_selected_tab_color));
            homeTab.setBackgroundColor(getResources().getColor(R.color.landing_page_selected_tab_color));
            homeTabText.setBackgroundColor(Color.WHITE);
            Tabparam1.height = homeTab.getHeight() - 5;
            homeTabText.setLayoutParams(Tabparam1);
        } else if (v == scheduleContainer) {
            // Opens the full learning screen; nothing in this fragment changes.
            Intent intent = new Intent(getActivity(), RoboLearningActivity.class);
            getActivity().startActivity(intent);
            return;
        }
        else {
            // Other views (e.g. the empty-state container) do not reload the schedule
            return;
        }

        // Reloads the list for the stored date with the current tab's type string.
        loadDaySchedule(lessonPlanType);

    }

    /**
     * Stores the picked date, rebuilds the strip for its month and updates the header.
     */
    class DateSetListener implements DatePickerDialog.OnDateSetListener {

        // Called when a date is picked in the dialog.
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            Calendar cal = Calendar.getInstance();
            // Calendar.set keeps the current time of day and changes only year, month and day;
            // only the yyyy-MM-dd part is stored.
            cal.set(selectedYear,selectedMonth,selectedDay);
            Date toDate = new Date(cal.getTimeInMillis());

            PrefUtils.setString("pref_calender_selected_date", dateFormat.format(toDate).toString(), getActivity());

            loadScheduleForDate(toDate);

            SimpleDateFormat monthFormatter = new SimpleDateFormat("MMM");
            String monthString = monthFormatter.format(toDate);
            // The year comes from the picker arguments and the month name from the picked date, so
            // the header matches the chosen month.
            dateLabel.setText(monthString + " " + selectedYear);


            // The day list is requested here and again by the strip task when it finishes; each
            // reads the stored date when it runs.
            loadDaySchedule(lessonPlanType);
        }
    }

    /**
     * Stores the date string received from the strip as the selected date and reloads the day
     * list. The strip is not rebuilt, because the date stays within the shown month.
     */
    @Override
    public void onTextSelected(String date) {

        FragmentActivity activiy = getActivity();

        if (activiy == null || !isAdded()) {
            return;
        }
        PrefUtils.setString("pref_calender_selected_date", date, getActivity());
        loadDaySchedule(lessonPlanType);
    }
    /**
     * Opens ClassScheduleActivity for the given lecture, with attendance data looked up separately
     * by lecture code.
     */
    @Override
    public void onDataLoaded(LectureSchedule lessonPlans) {

        // A cancelled lecture opens nothing.
        if (lessonPlans.isCancelled()) {
            return;
        }
        // The attendance record supplies the student's in time, out time and feedback sent with
        // the extras.
        String dbName = CommonUtils.getProductDbName(getActivity());
        LectureSchedule lectureSchedule = DataManager
                .getInstance(getActivity())
                .getLectureSchedules(dbName, false)
                .getLectureAttendance(lessonPlans.getLectureCode());

        Intent i = new Intent(getActivity(),
                ClassScheduleActivity.class);
        // When the lecture code contains '%', the part after the first '%' is stored as the batch
        // code; for "L1%B7" that is "B7".
        if(lessonPlans.getLectureCode().contains("%"))
        PrefUtils.setString("pref_user_batch_code",
                lessonPlans.getLectureCode().split("%")[1],
                getActivity());
        // The receiving activity gets the tab type as well as a content type code that depends on
        // it.
        i.putExtra("type",lessonPlanType);
        i.putExtra("title", lessonPlans.getLessonPlanVo().getLessonPlanDisplayName());
        i.putExtra("lessonPlanCode",
                lessonPlans.getLessonPlanVo().getLessonPlanCode());
        i.putExtra("StudentInTime",
                lectureSchedule.getInTime());
        i.putExtra("StudentOutTime",
                lectureSchedule.getOutTime());
        i.putExtra("StudentFeedBack",
                lectureSchedule.getFeedback());

        // Home lectures carry "NA" for location and teacher and send the lesson plan's main
        // content list.
        if(lessonPlanType.equalsIgnoreCase("Home")) {
            i.putExtra("ContentTypeCode", "CLOC01");
            i.putExtra("location","NA");
            i.putExtra("teacher",  "NA");
            i.putExtra("stopdate", lessonPlans.getStopTime());
            i.putExtra("LectureCode",lessonPlans.getLectureCode());
            i.putExtra("CustomLessonPlan", lessonPlans.getLessonPlanVo().getContentList());
        }
        else
        {
            // Class lectures send the centre name, the teacher and the lesson plan's extra content
            // list instead.
            i.putExtra("ContentTypeCode", "CLOC02");
            i.putExtra("location",CommonUtils.getCenterName(getActivity()));
            i.putExtra("teacher",  lessonPlans.getTeacherName());
            i.putExtra("LectureCode",lessonPlans.getLectureCode());
            i.putExtra("stopdate", lessonPlans.getStopTime());
            i.putExtra("CustomLessonPlan", lessonPlans.getLessonPlanVo().getExtraContentList());
        }
        // Start time and subject apply to both types.
        i.putExtra("startdate", lessonPlans.getStartTime());
        i.putExtra("subject",
                lessonPlans.getSubjectDisplayName());
        // Subject name and display name also go to preferences, alongside the intent extras.
        PrefUtils.setString(
                "pref_key_course_structure_subject_name",
                lessonPlans.getSubjectName(),
                getActivity());
        PrefUtils.setString(
                "pref_key_course_structure_subject_display_name",
                lessonPlans.getSubjectDisplayName(),
                getActivity());
        // The request is started from the host activity, so the result is delivered to the
        // activity's onActivityResult.
        getActivity().startActivityForResult(i, CLASS_SCHEDULE_ACTIVITY_RESULT);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
