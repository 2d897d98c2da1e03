/*
 * Shows a student's results for each subject, either performance (chapters) or attendance (tests),
 * with a bar chart of subject percentages and a sliding panel that holds the detail. Subjects are
 * read from the product database and sorted highest percentage first. SubjectLoadTask builds one
 * pager page and one tab per subject and tags each tab with its code, color, percentage and name;
 * setupSubjectTabs and ChartLoadTask then pick the current subject and draw the chart. The current
 * subject is kept in subjectCode, subjectColor and percentage, and the date range in the
 * pref_from_date and pref_to_date preferences: the filter dialog writes them and
 * PerformanceDataTask reads them, queries the database off the main thread and hands the result to
 * the fragment on the selected page. Each path that starts PerformanceDataTask first cancels a
 * running one through the dataTask field.
 */
package com.quanenia.robomateplus.learning;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.melnykov.fab.FloatingActionButton;
import com.quanenia.core.session.DataManager;
import com.quanenia.model.Subject;
import com.quanenia.robomateplus.helper.CrashHandler;
import com.quanenia.robomateplus.learning.fragments.AttendanceSummaryFragment;
import com.quanenia.robomateplus.learning.fragments.PerformanceActivitiesFragment;
import com.robomateplus.holyheart.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lorritra.customdialog.DialogListener;
import lorritra.listener.PanelLayoutListener;
import lorritra.lorritra.AppScreen;
import lorritra.FontHelper;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

/**
 * Class to manage student performance activity and attendance
 */
public class PerformanceActivity extends FragmentActivity implements View.OnClickListener, DialogListener
{
    /**
     * helpStep walks the help overlay from 1 up to fabStep. initViews numbers the other steps
     * according to the subscription; for non-MTCLASSROOM users attendanceStep keeps its default 0,
     * and since helpStep starts at 1 and only grows, the attendance step is never shown to them.
     */
    int helpStep = 1, performanceStep, attendanceStep, subjectsStep, filterStep, fabStep;
    /**
     * displayFormat is used for text the user sees and for the date preferences; apiFormat
     * rewrites those dates as yyyy-MM-dd strings for the database queries. SimpleDateFormat keeps
     * state, so both instances are meant for this activity's own threads only.
     */
    final SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy"), apiFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * The tab labels are plain TextViews; the clickable targets are their enclosing containers,
     * bound in bindListeners.
     */
    private TextView mBackButton, mTvHelp, mTvPerformanceTab, mTvAttendenceTab;
    /**
     * 0 means the performance tab and 1 the attendance tab. It decides which fragment type
     * SubjectLoadTask creates and which query PerformanceDataTask runs.
     */
    int selectedTab = 0;
    TextView headerText, filterTypeText, graphIcon, closeIcon;
    private FloatingActionButton mFabFilterButton;
    /**
     * filterType follows the radio buttons in the filter dialog: 0 Till Date, 1 Today, 2 Weekly, 3
     * Monthly, 4 Custom. selectedSubjectTab is the subject tab index, which is also the bar's x
     * value in the chart.
     */
    int filterType = 0, selectedSubjectTab = 0;
    RelativeLayout titleContainer, filterContainer, progressContainer;
    ProgressBar subjectProgressBar;
    TextView subjectProgressText;
    LinearLayout performanceTabContainer, attendanceTabContainer, tabLayoutContainer;
    private ViewPager mViewPagerPerformance;
    private TabLayout mTabLayoutSubjectPerformance;
    /**
     * The last dates picked in the custom date pickers, in display format, kept on the activity so
     * that a newly opened filter dialog shows them again.
     */
    String customFromDate, customToDate;
    /**
     * Assigned on the background thread of SubjectLoadTask and read afterwards on the main thread
     * by its onPostExecute and by ChartLoadTask; index i matches tab i and chart bar i.
     */
    ArrayList<Subject> subjectList;
    /**
     * The one data load being tracked. Callers cancel it when it is RUNNING and then replace it,
     * so results from a cancelled load do not reach onPostExecute.
     */
    PerformanceDataTask dataTask;
    /**
     * The selected subject's code and color, which PerformanceDataTask uses for its query and for
     * tinting the progress bar.
     */
    String subjectCode, subjectColor;
    /**
     * Percentage of the selected subject, shown in the progress bar and text after a performance
     * load.
     */
    float percentage;

    /**
     * The fragment that last received the sliding panel through configurePanel; it is replaced on
     * each successful data load.
     */
    PanelLayoutListener activePanelListener;
    public SlidingUpPanelLayout slidingLayout;
    HorizontalScrollView graphContainer, barGraphContainer;
    RelativeLayout detailContainer;
    protected CombinedChart subjectwiseBarChart;
    private BarChart mSubjectLineChart;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme extra is applied before super.onCreate and before any view is inflated, so
        // that setTheme takes effect. getInt returns 0 when the extra is absent, which keeps the
        // manifest theme.
        if (getIntent() != null)
        {
            Bundle b = getIntent().getExtras();
            if (b != null)
            {

                int mTheme = b.getInt("theme");
                if (mTheme != 0){
                    setTheme(mTheme);
                }
            }
        }

        super.onCreate(savedInstanceState);

        // A resource flag decides whether uncaught exceptions on any thread go to CrashHandler.
        if(getResources().getBoolean(R.bool.is_exception_handler_enabled)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        // Phones and devices forced into portrait get the mobile layout; applyOrientation repeats
        // the same test so that layout and orientation agree.
        if(CommonUtils.isMobileUserAgent(this) || CommonUtils.isPortraitModeEnabled(this)){
            setContentView(R.layout.activity_performance_mobile);
        }else{
            setContentView(R.layout.activity_performance);
        }

        // Order matters: initViews fills the fields that bindListeners, applyFonts and the later
        // tasks dereference. On Lollipop and later, initViews also defers the subject load until
        // the header reveal animation ends.
        initViews();
        bindListeners();
        applyOrientation();
        // Seeds the subject fields from the top-ranked subject and clears the date preferences, so
        // each launch starts with no date range.
        loadFirstSubject();
        applyFonts();
    }

    @Override
    protected void onDestroy()
    {
        // Closes a progress dialog left open by any of the tasks before the activity is torn down.
        CommonUtils.dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Applies the Open Sans face to the header, the tab labels, the filter label and the
     * tvVerticale view.
     */
    private void applyFonts()
    {
        CommonUtils.setTypeface2(PerformanceActivity.this, headerText, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(PerformanceActivity.this, mTvAttendenceTab, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(PerformanceActivity.this, mTvPerformanceTab, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(PerformanceActivity.this, filterTypeText, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(PerformanceActivity.this, findViewById(R.id.tvVerticale), getString(R.string.opensans_regular_2));
    }

    private void applyOrientation()
    {
        // Sensor-based orientation locked to portrait or landscape, following the same test that
        // chose the layout.
        if (CommonUtils.isMobileUserAgent(PerformanceActivity.this) || CommonUtils.isPortraitModeEnabled(PerformanceActivity.this))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // Setting a status bar color from code needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the
        // translucent status flag cleared; the colors are applied later in initViews and
        // applyTabState.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * Looks up every view, numbers the help steps, styles the icons, wires the sliding panel and
     * then either starts the header transition or shows the tabs at once.
     */
    private void initViews()
    {
        mBackButton = (TextView) findViewById(R.id.backbutton);
        mTvHelp = (TextView) findViewById(R.id.txt_help);
        mTvPerformanceTab = (TextView) findViewById(R.id.txtPerformanceTab);
        mTvAttendenceTab = (TextView) findViewById(R.id.txtAttendenceTab);

        tabLayoutContainer = (LinearLayout) findViewById(R.id.tabLayoutContainer);
        performanceTabContainer = (LinearLayout) findViewById(R.id.tabPerformanceContainer);
        attendanceTabContainer = (LinearLayout) findViewById(R.id.tabAttendenceContainer);
        titleContainer = (RelativeLayout) findViewById(R.id.title_container);
        headerText = (TextView) findViewById(R.id.txtHeader2);
        filterContainer = (RelativeLayout) findViewById(R.id.filter_container);
        subjectProgressBar = (ProgressBar) findViewById(R.id.subjectProgressbar);
        subjectProgressText = (TextView) findViewById(R.id.subjectProgresstext);
        // Doubles the bar's drawn height without changing its layout height.
        subjectProgressBar.setScaleY(2f);
        progressContainer = (RelativeLayout) findViewById(R.id.progress_container);

        // MTCLASSROOM users have five help steps including attendance; other users have four, and
        // the steps after performance move up by one.
        if(!CommonUtils.getSubscriptionType(PerformanceActivity.this).equalsIgnoreCase(AppScreen.SubscriptionType.MTCLASSROOM.toString()))
        {
            performanceStep = 1;
            subjectsStep = 2;
            filterStep = 3;
            fabStep = 4;
        }
        else
        {
            performanceStep = 1;
            attendanceStep = 2;
            subjectsStep = 3;
            filterStep = 4;
            fabStep = 5;
        }

        mFabFilterButton = (FloatingActionButton) findViewById(R.id.performance_fab_button);
        filterTypeText = (TextView) findViewById(R.id.txtFilterType);
        // Matches the default filterType 0.
        filterTypeText.setText("Till Date");

        mViewPagerPerformance = (ViewPager) findViewById(R.id.viewpager_performance);
        mTabLayoutSubjectPerformance = (TabLayout) findViewById(R.id.tabs_subjects_performance);

        mTvHelp.setVisibility(View.GONE);

        mSubjectLineChart = (BarChart) findViewById(R.id.subject_line_chart);
        graphContainer = (HorizontalScrollView) findViewById(R.id.graph_container);
        detailContainer = (RelativeLayout) findViewById(R.id.detail_container);
        subjectwiseBarChart = (CombinedChart) findViewById(R.id.subjectwise_bar_chart);
        graphIcon = (TextView) findViewById(R.id.graph_icon);
        barGraphContainer = (HorizontalScrollView) findViewById(R.id.bar_graph_container);
        closeIcon = (TextView) findViewById(R.id.tv_close_icon);

        // The graph icon is a font glyph on a filled oval in the header color; tapping it toggles
        // the sliding panel.
        CommonUtils.setTextViewStyle(PerformanceActivity.this, graphIcon, "p", Color.WHITE, 0, -1f);
        graphIcon.setBackground(CommonUtils.createOvalDrawable(getResources().getColor(R.color.performance_header_color), getResources().getColor(R.color.performance_header_color), 1));
        CommonUtils.setTextViewStyle(this, closeIcon, "x", getResources().getColor(R.color.black), 0, -1f);

        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // On each panel state change the tabs are recolored without reloading subjects (false),
        // because the color scheme depends on whether the panel is collapsed. Reaching EXPANDED
        // also pulses the graph icon.
        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset)
            {
                Log.i("SAN", "onPanelSlide, offset " + slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState)
            {
                Log.i("SAN", "onPanelStateChanged " + newState);
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED)
                    animateHelpIcon();

                applyTabState(false);
            }
        });

        // A tap on the faded area outside the panel collapses it.
        slidingLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        // Starting collapsed makes applyTabState pick the pre-animation color scheme for the
        // header and tabs.
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(getResources().getColor(R.color.performance_main_tab_before_animation));
        
        //Animation callback implementation for API above than 21 for performace tabs container
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // The back button and tabs stay hidden until the circular reveal ends; its end
            // callback calls applyTabState(true), which shows them and starts the subject load.
            // Below Lollipop the same call is made directly.
            mBackButton.setVisibility(View.GONE);
            tabLayoutContainer.setVisibility(View.GONE);
            setupTransition();
        }
        else
            applyTabState(true);
    }
    
    //Animation callback implementation for API above than 21 for performace tabs container
    private void setupTransition()
    {
        // Loads the change-bounds transition, installs it as the window's shared-element enter
        // transition and, when it ends, starts the circular reveal of the header.
        Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.changebounds_with_arcmotion);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().setSharedElementEnterTransition(transition);
        }

        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition)
            {
            }

            @Override
            public void onTransitionEnd(Transition transition)
            {
                // The listener removes itself first so that the reveal runs only once, even if the
                // same transition object ends again.
                transition.removeListener(this);
                startCircularReveal();
            }

            @Override
            public void onTransitionCancel(Transition transition)
            {
            }

            @Override
            public void onTransitionPause(Transition transition)
            {
            }

            @Override
            public void onTransitionResume(Transition transition)
            {
            }
        });
    }

    @TargetApi(21)
    //Animator funtionality for calling animation on performace tabs container
    private void startCircularReveal()
    {
        int centerX = (titleContainer.getLeft() + titleContainer.getRight()) / 2;
        int centerY = (titleContainer.getTop() + titleContainer.getBottom()) / 2;
        int startRadius = 0;
        // The reveal grows from radius 0 to the larger of the header's width and height, painted
        // in the pre-animation header color.
        int endRadius = Math.max(titleContainer.getWidth(), titleContainer.getHeight());
        Animator anim = ViewAnimationUtils.createCircularReveal(titleContainer, centerX, centerY, startRadius, endRadius);
        titleContainer.setBackgroundColor(getResources().getColor(R.color.performance_header_color_before_animation));
        anim.setDuration(getResources().getInteger(R.integer.anim_duration_long));
        anim.setInterpolator(new AccelerateInterpolator());
        anim.start();
        // The end callback is what makes the tabs visible and loads the subjects, so on Lollipop
        // and later nothing is loaded until this animation finishes.
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                applyTabState(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) { }

            @Override
            public void onAnimationRepeat(Animator animation) { }
        });
    }
     
    //Will set tabs button's text and background color according to state
    private void applyTabState(boolean refreshSubject)
    {
        // Two independent states drive the styling: a collapsed panel selects the pre-animation
        // palette and any other panel state selects the header palette, while selectedTab decides
        // which tab is bold and gets a 5-pixel bottom padding.
        mBackButton.setVisibility(View.VISIBLE);
        tabLayoutContainer.setVisibility(View.VISIBLE);

        if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED)
        {
            titleContainer.setBackgroundColor(getResources().getColor(R.color.performance_header_color_before_animation));
            mTvPerformanceTab.setBackgroundColor(getResources().getColor(R.color.performance_header_color_before_animation));
            mTvAttendenceTab.setBackgroundColor(getResources().getColor(R.color.performance_header_color_before_animation));
            performanceTabContainer.setBackgroundColor(getResources().getColor(R.color.performance_main_tab_before_animation));
            attendanceTabContainer.setBackgroundColor(getResources().getColor(R.color.performance_main_tab_before_animation));
            CommonUtils.setTextViewStyle(PerformanceActivity.this, mBackButton, "~", getResources().getColor(R.color.performance_main_tab_before_animation), 0, -1f);
            CommonUtils.setTextViewStyle(PerformanceActivity.this, mTvHelp, "\u0169", getResources().getColor(R.color.performance_main_tab_before_animation), 0, -1f);

            //status bar color for API 21 and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getWindow().setStatusBarColor(getResources().getColor(R.color.performance_main_tab_before_animation));
        }
        else
        {
            titleContainer.setBackgroundColor(getResources().getColor(R.color.performance_header_color));
            mTvPerformanceTab.setBackgroundColor(getResources().getColor(R.color.performance_header_color));
            mTvAttendenceTab.setBackgroundColor(getResources().getColor(R.color.performance_header_color));
            performanceTabContainer.setBackgroundColor(getResources().getColor(R.color.performance_tab_selected_color));
            attendanceTabContainer.setBackgroundColor(getResources().getColor(R.color.performance_tab_selected_color));
            CommonUtils.setTextViewStyle(PerformanceActivity.this, mBackButton, "~", Color.WHITE, 0, -1f);
            CommonUtils.setTextViewStyle(PerformanceActivity.this, mTvHelp, "\u0169", Color.WHITE, 0, -1f);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getWindow().setStatusBarColor(getResources().getColor(R.color.performance_statusbar));
        }

        //for performance tab
        if (selectedTab == 0)
        {
            attendanceTabContainer.setPadding(0, 0, 0, 0);
            mTvAttendenceTab.setTypeface(Typeface.DEFAULT);
            performanceTabContainer.setPadding(0, 0, 0, 5);
            mTvPerformanceTab.setTypeface(Typeface.DEFAULT_BOLD);
            // The subject progress bar and its text belong to the performance view only and are
            // hidden on the attendance tab.
            subjectProgressBar.setVisibility(View.VISIBLE);
            subjectProgressText.setVisibility(View.VISIBLE);

            // Any panel state other than COLLAPSED, dragging included, counts as open for the text
            // colors.
            if (slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED)
            {
                mTvPerformanceTab.setTextColor(getResources().getColor(R.color.performance_tab_selected_color));
                mTvAttendenceTab.setTextColor(getResources().getColor(R.color.white));
            }
            else
            {
                mTvPerformanceTab.setTextColor(getResources().getColor(R.color.performance_main_tab_before_animation));
                mTvAttendenceTab.setTextColor(getResources().getColor(R.color.performance_main_tab_before_animation));
            }
        }
        else //for attendance tab
        {
            attendanceTabContainer.setPadding(0, 0, 0, 5);
            mTvAttendenceTab.setTypeface(Typeface.DEFAULT_BOLD);
            performanceTabContainer.setPadding(0, 0, 0, 0);
            mTvPerformanceTab.setTypeface(Typeface.DEFAULT);
            subjectProgressBar.setVisibility(View.GONE);
            subjectProgressText.setVisibility(View.GONE);

            if (slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED)
            {
                mTvPerformanceTab.setTextColor(getResources().getColor(R.color.white));
                mTvAttendenceTab.setTextColor(getResources().getColor(R.color.performance_tab_selected_color));
            }
            else
            {
                mTvPerformanceTab.setTextColor(getResources().getColor(R.color.performance_main_tab_before_animation));
                mTvAttendenceTab.setTextColor(getResources().getColor(R.color.performance_main_tab_before_animation));
            }
        }

        // Without an MTCLASSROOM subscription the attendance tab is removed and the performance
        // label loses its selected padding; its color then depends only on the panel state,
        // overriding what the selectedTab branch set.
        if (!CommonUtils.getSubscriptionType(PerformanceActivity.this).equalsIgnoreCase(AppScreen.SubscriptionType.MTCLASSROOM.toString()))
        {
            attendanceTabContainer.setVisibility(View.GONE);
            tabLayoutContainer.setGravity(Gravity.NO_GRAVITY);
            performanceTabContainer.setPadding(0, 0, 0, 0);
            mTvPerformanceTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_appearence_medium));

            if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED)
                mTvPerformanceTab.setTextColor(getResources().getColor(R.color.performance_main_tab_before_animation));
            else
                mTvPerformanceTab.setTextColor(getResources().getColor(R.color.white));
        }

        // Only the reveal end, older-API startup and tab clicks pass true; the panel listener
        // passes false, so sliding the panel never rebuilds the pager.
        if (refreshSubject)
        {
            loadSubjects();
        }
    }

    /**
     * Builds the help dialog for the current step by comparing helpStep with each step number in
     * turn; the first match wins. Every step except the last uses the Next button and position 1;
     * the last (fabStep) points at the filter button, shows a hand and Got it, hides the
     * don't-show option and uses position 0.
     */
    private void showHelpOverlay()
    {
        boolean showDontShow = PrefUtils.getBoolean("pref_key_is_help_show_performance", true, PerformanceActivity.this);
        View show = null;
        boolean showHand = false;
        String title = "", message = "", okButton = getResources().getString(R.string.next);
        int postion = 0;

        if (helpStep == performanceStep) {
            show = performanceTabContainer;
            title = getResources().getString(R.string.performance);
            message = getResources().getString(R.string.performance_desc);
            postion = 1;
        } else if (helpStep == attendanceStep) {
            show = attendanceTabContainer;
            title = getResources().getString(R.string.attendence);
            message = getResources().getString(R.string.attendence_desc);
            postion = 1;
        } else if (helpStep == subjectsStep) {
            show = mTabLayoutSubjectPerformance;
            title = getResources().getString(R.string.subjects);
            message = getResources().getString(R.string.performance_subjects_desc);
            postion = 1;
        } else if (helpStep == filterStep) {
            show = filterContainer;
            title = getResources().getString(R.string.filter);
            message = getResources().getString(R.string.filter_desc);
            postion = 1;
        } else if (helpStep == fabStep) {
            show = mFabFilterButton;
            title = getResources().getString(R.string.filter_icon);
            okButton = getResources().getString(R.string.gotit);
            message = getResources().getString(R.string.filter_icon_desc);
            showHand = true;
            showDontShow = false;
            postion = 0;
        }

        // The skip flag read here is what onHelpNext sets when the user opts out.
        CommonUtils.showCustomDialog(PerformanceActivity.this, show, title, okButton, message, showHand, showDontShow, postion, this, PrefUtils.getBoolean("pref_key_is_help_skip_show_performance", false, PerformanceActivity.this));
    }

    /**
     * Clicks from all these views go to onClick. The performance container is clickable only for
     * MTCLASSROOM users, because it is the only tab the others see; the attendance container is
     * bound for everyone but hidden for non-MTCLASSROOM users by applyTabState.
     */
    private void bindListeners()
    {
        mBackButton.setOnClickListener(this);
        mFabFilterButton.setOnClickListener(this);
        attendanceTabContainer.setOnClickListener(this);
        if (CommonUtils.getSubscriptionType(PerformanceActivity.this).equalsIgnoreCase(AppScreen.SubscriptionType.MTCLASSROOM.toString()))
            performanceTabContainer.setOnClickListener(this);
        mTvHelp.setOnClickListener(this);
        graphIcon.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Restores the header range text from the stored dates; it shows only when both ends are
        // non-empty, matching PerformanceDataTask.onPostExecute.
        String fromDate = PrefUtils.getString("pref_from_date", "", this);
        String toDate = PrefUtils.getString("pref_to_date", "", this);
        if (!TextUtils.isEmpty(fromDate) && !TextUtils.isEmpty(toDate))
            headerText.setText("From : " + fromDate + "    To : " + toDate);
        else
            headerText.setText("");
    }

    /**
     * Called when the user presses Next in the help dialog. Opting out sets the skip flag and
     * clears the show flag. The step then advances and the next overlay is shown until helpStep
     * passes fabStep; for example, with fabStep 5, pressing Next on step 5 makes helpStep 6 and
     * the tour ends.
     */
    @Override
    public void onHelpNext(boolean dontShow)
    {
        if (dontShow)
        {
            PrefUtils.setBoolean("pref_key_is_help_skip_show_performance", true, this);
            if(PrefUtils.getBoolean("pref_key_is_help_show_performance", true, PerformanceActivity.this))
                PrefUtils.setBoolean("pref_key_is_help_show_performance", false, PerformanceActivity.this);
        }

        helpStep++;

        if (helpStep == 0 || helpStep > fabStep)
            return;

        showHelpOverlay();
    }

    @Override
    public void onHelpDismissed()
    {
        // Closing the help dialog stops it from showing again automatically.
        PrefUtils.setBoolean("pref_key_is_help_show_performance", false, PerformanceActivity.this);
    }

    public void onDontShowChanged(boolean isChecked)
    {
        // The stored flag is the inverse of the checkbox: checking "don't show" stores false.
        PrefUtils.setBoolean("pref_key_is_help_show_performance", !isChecked, PerformanceActivity.this);
    }

    @Override
    public void onBackPressed()
    {
        // After the normal back handling, a load still running is cancelled and its progress
        // dialog closed, so its onPostExecute never runs against a finishing activity.
        super.onBackPressed();

        if (dataTask != null)
        {
            if (dataTask.getStatus() == AsyncTask.Status.RUNNING)
            {
                dataTask.cancel(true);
                CommonUtils.dismissProgressDialog();
            }

            dataTask = null;
        }
    }

    @Override
    public void onClick(View v)
    {
        // Dispatch compares view identity, so each branch handles exactly one of the views bound
        // in bindListeners.
        if (v == mBackButton)
        {
            onBackPressed();
        }
        else if (v == mTvHelp)
        {
            helpStep = 1;
            showHelpOverlay();
        }
        else if (v == attendanceTabContainer)
        {
            // Switching to attendance rebuilds the pager with AttendanceSummaryFragment pages
            // through applyTabState(true) and hides the performance progress area; the performance
            // branch below does the reverse.
            selectedTab = 1;
            applyTabState(true);
            progressContainer.setVisibility(View.GONE);
        }
        else if (v == performanceTabContainer)
        {
            selectedTab = 0;
            applyTabState(true);
            progressContainer.setVisibility(View.VISIBLE);
        }
        else if (v == mFabFilterButton)
        {
            //This block is to create a filter layout and filter related functionality
            final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
            // A new filter dialog is built on each FAB click; every listener below closes over
            // this dialog's own views, while filterType and the date preferences live on the
            // activity and outlast the dialog.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            if(CommonUtils.isMobileUserAgent(PerformanceActivity.this) || CommonUtils.isPortraitModeEnabled(PerformanceActivity.this)){
                dialog.setContentView(R.layout.performance_activity_filter_mobile);
            }else{
                dialog.setContentView(R.layout.performance_activity_filter);
            }


            // The dialog can only be closed by Show (after a successful filter) or Cancel.
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            dialog.show();

            TextView _txtFilterby = (TextView) dialog.findViewById(R.id.txtFilterby);
            TextView _txtFrom = (TextView) dialog.findViewById(R.id.txtFrom);
            TextView _txtTo = (TextView) dialog.findViewById(R.id.txtTo);

            LinearLayout _parentLayout = (LinearLayout) dialog.findViewById(R.id.performanceFilter);
            //set dialogue box background
            int fillcolor = Color.parseColor("#ffffff");
            // White fill and white 2-pixel stroke with the same 8f radius on every corner give the
            // dialog its rounded card background.
            int strokecolor = Color.parseColor("#ffffff");
            float gradientRadius = 8f;
            Drawable gradientDrawable = CommonUtils.createRoundedDrawable(fillcolor, new float[]{gradientRadius, gradientRadius, gradientRadius, gradientRadius, gradientRadius, gradientRadius, gradientRadius, gradientRadius}, 2, strokecolor);
            _parentLayout.setBackground(gradientDrawable);

            // Set Button
            Button show = (Button) dialog.findViewById(R.id.performanceBtnShow);
            // The Show button gets a rounded filled background; Cancel gets a transparent
            // pressable background with white states.
            Button cancel = (Button) dialog.findViewById(R.id.performanceBtnCancel);
            //set Show button background
            Drawable bgshowBtnGradientDrawable = CommonUtils.createRoundedDrawable(getResources().getColor(R.color.performance_sumbit_back_color), new float[]{gradientRadius, gradientRadius, gradientRadius, gradientRadius, gradientRadius, gradientRadius, gradientRadius, gradientRadius}, 2, 0);
            show.setBackground(bgshowBtnGradientDrawable);

            // Apply pressable color for cancel button
            CommonUtils.setPressableBackground(PerformanceActivity.this, cancel, 1, R.color.transparent_bg, R.color.transparent_bg, R.color.white, R.color.white);

            RadioButton rdAll = (RadioButton) dialog.findViewById(R.id.rdAll), rdToday = (RadioButton) dialog.findViewById(R.id.rdToday), rdWeek = (RadioButton) dialog.findViewById(R.id.rdWeek), rdMonth = (RadioButton) dialog.findViewById(R.id.rdMonth), rdCustom = (RadioButton) dialog.findViewById(R.id.rdCustom);
            final LinearLayout fromContainer = (LinearLayout) dialog.findViewById(R.id.from_container), toContainer = (LinearLayout) dialog.findViewById(R.id.to_container);
            final EditText fromDate = (EditText) dialog.findViewById(R.id.etxt_fromdate), toDate = (EditText) dialog.findViewById(R.id.etxt_todate);

            CommonUtils.disableCopyPaste(fromDate,PerformanceActivity.this);
            CommonUtils.disableCopyPaste(toDate,PerformanceActivity.this);

            // mutate() gives each field its own background drawable, so the tint does not spread
            // to other views that share the same drawable.
            fromDate.getBackground().mutate().setColorFilter(getResources().getColor(R.color.performance_filter_selected_text), PorterDuff.Mode.SRC_ATOP);
            toDate.getBackground().mutate().setColorFilter(getResources().getColor(R.color.performance_filter_selected_text), PorterDuff.Mode.SRC_ATOP);

            CommonUtils.setTypeface2(PerformanceActivity.this, show, getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(PerformanceActivity.this, cancel, getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(PerformanceActivity.this, _txtFilterby, getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(PerformanceActivity.this, _txtFrom, getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(PerformanceActivity.this, _txtTo, getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(PerformanceActivity.this, fromDate, getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(PerformanceActivity.this, toDate, getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(PerformanceActivity.this, rdToday, getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(PerformanceActivity.this, rdWeek, getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(PerformanceActivity.this, rdMonth, getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(PerformanceActivity.this, rdCustom, getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(PerformanceActivity.this, rdAll, getString(R.string.opensans_regular_2));

            // TYPE_NULL keeps the soft keyboard away; dates can only be entered through the click
            // listeners that open the date pickers.
            fromDate.setInputType(InputType.TYPE_NULL);
            fromDate.requestFocus();
            toDate.setInputType(InputType.TYPE_NULL);

            // The date fields start dimmed and disabled; only the Custom option (here or in its
            // listener) enables them.
            fromContainer.setAlpha(0.5f);
            toContainer.setAlpha(0.5f);
            fromDate.setEnabled(false);
            toDate.setEnabled(false);

            // Prefills the last custom dates so that reopening the dialog keeps a range in
            // progress.
            if (!TextUtils.isEmpty(customFromDate))
                fromDate.setText(customFromDate);
            if (!TextUtils.isEmpty(customToDate))
                toDate.setText(customToDate);

            // The radio state is restored before any check listener is attached, so opening the
            // dialog does not rewrite the date preferences; the header label is still updated to
            // the current filter.
            if (filterType == 0)
            {
                rdAll.setChecked(true);
                show.setEnabled(true);
                filterTypeText.setText("Till Date");
                rdAll.setTextColor(getResources().getColor(R.color.performance_filter_selected_text));
                rdToday.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                rdWeek.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                rdMonth.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                rdCustom.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
            }
            else if (filterType == 1)
            {
                rdToday.setChecked(true);
                show.setEnabled(true);
                filterTypeText.setText("Today");
                rdAll.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                rdToday.setTextColor(getResources().getColor(R.color.performance_filter_selected_text));
                rdWeek.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                rdMonth.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                rdCustom.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
            }
            else if (filterType == 2)
            {
                rdWeek.setChecked(true);
                show.setEnabled(true);
                filterTypeText.setText("Weekly");
                rdAll.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                rdToday.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                rdWeek.setTextColor(getResources().getColor(R.color.performance_filter_selected_text));
                rdMonth.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                rdCustom.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
            }
            else if (filterType == 3)
            {
                rdMonth.setChecked(true);
                show.setEnabled(true);
                filterTypeText.setText("Monthly");
                rdAll.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                rdToday.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                rdWeek.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                rdMonth.setTextColor(getResources().getColor(R.color.performance_filter_selected_text));
                rdCustom.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
            }
            else
            {
                rdCustom.setChecked(true);
                fromDate.setEnabled(true);
                toDate.setEnabled(true);
                fromContainer.setAlpha(1.0f);
                toContainer.setAlpha(1.0f);
                // In Custom mode Show is enabled as soon as either date is filled, but its click
                // handler does nothing unless both are filled.
                show.setEnabled(!TextUtils.isEmpty(fromDate.getText().toString()) || !TextUtils.isEmpty(toDate.getText().toString()));
                filterTypeText.setText("Custom");
                rdAll.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                rdToday.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                rdWeek.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                rdMonth.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                rdCustom.setTextColor(getResources().getColor(R.color.performance_filter_selected_text));
            }

            // Each option writes its range into the preferences as soon as it is checked, before
            // Show is pressed; Cancel leaves those values in place without starting a reload.
            rdAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        filterType = 0;

                        fromContainer.setAlpha(0.5f);
                        toContainer.setAlpha(0.5f);
                        fromDate.setEnabled(false);
                        toDate.setEnabled(false);

                        // Empty strings mean no range; PerformanceDataTask then passes empty
                        // bounds to both queries.
                        PrefUtils.setString("pref_from_date", "", PerformanceActivity.this);
                        PrefUtils.setString("pref_to_date", "", PerformanceActivity.this);

                        filterTypeText.setText("Till Date");
                        rdAll.setTextColor(getResources().getColor(R.color.performance_filter_selected_text));
                        rdToday.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                        rdWeek.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                        rdMonth.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                        rdCustom.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                    }
                }
            });

            rdToday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        filterType = 1;

                        fromContainer.setAlpha(0.5f);
                        toContainer.setAlpha(0.5f);
                        fromDate.setEnabled(false);
                        toDate.setEnabled(false);

                        // Today stores the current date as both ends. The performance query adds
                        // one day to the end, so the whole day is covered.
                        PrefUtils.setString("pref_from_date", displayFormat.format(new Date()), PerformanceActivity.this);
                        PrefUtils.setString("pref_to_date", displayFormat.format(new Date()), PerformanceActivity.this);

                        filterTypeText.setText("Today");
                        rdAll.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                        rdToday.setTextColor(getResources().getColor(R.color.performance_filter_selected_text));
                        rdWeek.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                        rdMonth.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                        rdCustom.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                    }
                }
            });

            rdWeek.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        filterType = 2;

                        fromContainer.setAlpha(0.5f);
                        toContainer.setAlpha(0.5f);
                        fromDate.setEnabled(false);
                        toDate.setEnabled(false);

                        // Weekly spans from seven days ago to today inclusive; for example, on the
                        // 10th of a month the range starts on the 3rd.
                        Calendar c = Calendar.getInstance();
                        c.add(Calendar.DATE, -7);

                        PrefUtils.setString("pref_from_date", displayFormat.format(c.getTime()), PerformanceActivity.this);
                        PrefUtils.setString("pref_to_date", displayFormat.format(new Date()), PerformanceActivity.this);

                        filterTypeText.setText("Weekly");
                        rdAll.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                        rdToday.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                        rdWeek.setTextColor(getResources().getColor(R.color.performance_filter_selected_text));
                        rdMonth.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                        rdCustom.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                    }
                }
            });

            rdMonth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        filterType = 3;

                        fromContainer.setAlpha(0.5f);
                        toContainer.setAlpha(0.5f);
                        fromDate.setEnabled(false);
                        toDate.setEnabled(false);

                        Calendar c = Calendar.getInstance();
                        // Monthly is a fixed 30 days back from today, not a calendar month.
                        c.add(Calendar.DATE, -30);

                        PrefUtils.setString("pref_from_date", displayFormat.format(c.getTime()), PerformanceActivity.this);
                        PrefUtils.setString("pref_to_date", displayFormat.format(new Date()), PerformanceActivity.this);

                        filterTypeText.setText("Monthly");
                        rdAll.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                        rdToday.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                        rdWeek.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                        rdMonth.setTextColor(getResources().getColor(R.color.performance_filter_selected_text));
                        rdCustom.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                    }
                }
            });

            rdCustom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Custom does not write the preferences; the Show handler writes them from
                        // the date fields.
                        filterType = 4;

                        fromDate.setEnabled(true);
                        toDate.setEnabled(true);
                        fromContainer.setAlpha(1.0f);
                        toContainer.setAlpha(1.0f);

                        filterTypeText.setText("Custom");
                        rdAll.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                        rdToday.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                        rdWeek.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                        rdMonth.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                        rdCustom.setTextColor(getResources().getColor(R.color.performance_filter_selected_text));
                    }
                }
            });

            // Both pickers open on today's date.
            final Calendar c = Calendar.getInstance();

            final DatePickerDialog fromDatePickerDialog = new DatePickerDialog(PerformanceActivity.this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    // monthOfYear is zero-based like Calendar.MONTH, so it can be passed straight
                    // to set; the time fields keep the current time but only the date is
                    // formatted.
                    newDate.set(year, monthOfYear, dayOfMonth);
                    customFromDate = displayFormat.format(newDate.getTime());
                    fromDate.setText(customFromDate);
                    // Show is enabled once both ends have a value; the to-picker mirrors this
                    // check.
                    if (!TextUtils.isEmpty(toDate.getText().toString())) {
                        show.setEnabled(true);
                    }
                }

            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

            final DatePickerDialog toDatePickerDialog = new DatePickerDialog(PerformanceActivity.this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    customToDate = displayFormat.format(newDate.getTime());
                    toDate.setText(customToDate);
                    if (!TextUtils.isEmpty(fromDate.getText().toString())) {
                        show.setEnabled(true);
                    }
                }

            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

            fromDate.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    fromDatePickerDialog.show();
                }
            });

            toDate.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    toDatePickerDialog.show();
                }
            });

            show.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // For Custom, both dates are stored first, then checked: an end before the
                    // start shows a toast, a span of more than three months (as counted by
                    // getMonthsBetween) shows another toast, and only a valid range dismisses the
                    // dialog and reloads. The stored dates are not rolled back when a check fails.
                    if (filterType == 4) {
                        String from = fromDate.getText().toString();
                        String to = toDate.getText().toString();
                        if (!TextUtils.isEmpty(from) && !TextUtils.isEmpty(to))
                        {
                            PrefUtils.setString("pref_from_date", from, PerformanceActivity.this);
                            PrefUtils.setString("pref_to_date", to, PerformanceActivity.this);

                            try
                            {
                                // Both strings come from displayFormat, so parsing fails only if
                                // the field text was set some other way; a ParseException just
                                // prints and leaves the dialog open.
                                Date toDateObj = displayFormat.parse(to), fromDateObj = displayFormat.parse(from);
                                if(toDateObj.compareTo(fromDateObj) < 0)
                                {
                                    CommonUtils.showToast(PerformanceActivity.this, getString(R.string.msg_todate_not_bigger_fromdate), Toast.LENGTH_SHORT, 1);
                                }
                                else if (CommonUtils.getMonthsBetween(from, to) <= 3) {
                                    // A running load is cancelled and its dialog closed before the
                                    // new task starts, so two results never race to update the
                                    // page.
                                    if (dataTask != null) {
                                        if (dataTask.getStatus() == AsyncTask.Status.RUNNING) {
                                            dataTask.cancel(true);
                                            CommonUtils.dismissProgressDialog();
                                        }

                                        dataTask = null;
                                    }

                                    // The dialog is dismissed only on success, so the user can
                                    // correct a rejected range.
                                    dialog.dismiss();
                                    dataTask = new PerformanceDataTask();
                                    dataTask.execute(String.valueOf(selectedTab));
                                } else {
                                    CommonUtils.showToast(PerformanceActivity.this, getString(R.string.msg_date_range_not_bigger_three_month), Toast.LENGTH_SHORT, 1);
                                }
                            }
                            catch(ParseException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // For the preset options the range was already stored by the radio
                        // listener, so Show just restarts the load for the current tab.
                        if (dataTask != null) {
                            if (dataTask.getStatus() == AsyncTask.Status.RUNNING) {
                                dataTask.cancel(true);
                                CommonUtils.dismissProgressDialog();
                            }

                            dataTask = null;
                        }

                        dialog.dismiss();
                        dataTask = new PerformanceDataTask();
                        dataTask.execute(String.valueOf(selectedTab));
                    }
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
        else if (v == graphIcon)
        {
            // The graph icon toggles between expanded and collapsed; any other state (such as
            // dragging) counts as not expanded and expands the panel.
            slidingLayout.setPanelState((slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED ? SlidingUpPanelLayout.PanelState.COLLAPSED : SlidingUpPanelLayout.PanelState.EXPANDED));
        }
        else if (v == closeIcon)
        {
            // The slide-down animation starts and the bar graph container is marked GONE in the
            // same step.
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_down);
            barGraphContainer.startAnimation(anim);
            barGraphContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists, so index i is both page i and tab i.
     * getItem returns the stored instance, which lets PerformanceDataTask cast getItem(position)
     * and call the fragment shown on that page.
     */
    class MyPagerAdapter extends FragmentStatePagerAdapter
    {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public MyPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getItemPosition(Object object) {
            // Delegates to the PagerAdapter default, which reports every item as unchanged; pages
            // are refreshed by installing a new adapter in SubjectLoadTask.
            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Must be called before the adapter is set on the ViewPager, since getCount reads the list
         * size directly.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    private void loadFirstSubject()
    {
        // Loads and sorts the subjects off the main thread, then on the main thread takes the
        // first (highest percentage) subject as the current one and stores its code and names in
        // the preferences.
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Object doInBackground(Object[] params) {
                String dbName = CommonUtils.getProductDbName(PerformanceActivity.this);
                String subjectsJson = PrefUtils.getString("pref_uservo_productvo_subjectList", "", PerformanceActivity.this);
                ArrayList<Subject> subjectList = (ArrayList<Subject>) DataManager.getInstance(PerformanceActivity.this).getDatabase(dbName, false).getSubjects(subjectsJson, CommonUtils.getUserCode(PerformanceActivity.this), true);
                // Sorts in descending order of percentage: for 80, 45 and 92 the result is 92, 80,
                // 45. Equal values compare as 0.
                Collections.sort(subjectList, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return comparePercentages((Subject) lhs, (Subject) rhs);
                    }

                    public int comparePercentages(Subject lhs, Subject rhs)
                    {
                        Float leftPercentage = lhs.getPercentage(), rightPercentage = rhs.getPercentage();
                        if (rightPercentage < leftPercentage) return -1;
                        if (rightPercentage.equals(leftPercentage)) return 0;
                        return 1;
                    }
                });

                return subjectList;
            }

            @Override
            protected void onPostExecute(Object result) {
                ArrayList<Subject> subjects = (ArrayList<Subject>) result;
                // With no subjects nothing is stored, and the fields and date preferences keep
                // their earlier values.
                if (subjects.size() <= 0)
                    return;

                subjectCode = subjects.get(0).getSubjectCode();
                String subjectName = subjects.get(0).getSubjectDisplayName();
                subjectColor = subjects.get(0).getSubjectTextColor();
                percentage = subjects.get(0).getPercentage();
                PrefUtils.setString("key_performance_subject_code", subjectCode, PerformanceActivity.this);
                PrefUtils.setString("pref_key_course_structure_subject_name", subjects.get(0).getSubjectName(), PerformanceActivity.this);
                PrefUtils.setString("pref_key_course_structure_subject_display_name", subjectName, PerformanceActivity.this);
                // Clearing the range here is what makes each launch start unfiltered, whatever the
                // previous session stored.
                PrefUtils.setString("pref_from_date", "", PerformanceActivity.this);
                PrefUtils.setString("pref_to_date", "", PerformanceActivity.this);
            }
        }.execute();
    }

    /**
     * Makes the tab at selectedSubjectTab current (used after a bar tap), copies its tag into the
     * subject fields and preferences, and restarts the data load. It returns early before the tabs
     * exist. Selecting the tab may also notify the listener installed by setupSubjectTabs.
     */
    private void loadSelectedSubject()
    {
        if (mTabLayoutSubjectPerformance == null || mTabLayoutSubjectPerformance.getTabCount() <= 0)
            return;

        TabLayout.Tab selectedTab = mTabLayoutSubjectPerformance.getTabAt(selectedSubjectTab);
        selectedTab.select();

        ViewGroup tabs = (ViewGroup) mTabLayoutSubjectPerformance.getChildAt(0);
        if (tabs != null)
            CommonUtils.applyFontsToGroup(PerformanceActivity.this, tabs, true, selectedSubjectTab);

        // The tag is "code,color,percentage,name" as built in SubjectLoadTask, so none of the four
        // parts may contain a comma. For example, "M1,#ff0000,72.5,Maths" gives code M1, color
        // #ff0000, percentage 72.5f and name Maths.
        String[] values = selectedTab.getTag().toString().split(",");
        subjectCode = values[0];
        subjectColor = values[1];
        percentage = Float.parseFloat(values[2]);
        String subjectDisplayName = selectedTab.getText().toString();
        // The key is written twice; the second write leaves the bare subject code, not the full
        // tag, as the stored value.
        PrefUtils.setString("key_performance_subject_code", selectedTab.getTag().toString(), PerformanceActivity.this);
        PrefUtils.setString("key_performance_subject_name", selectedTab.getText().toString(), PerformanceActivity.this);
        PrefUtils.setString("key_performance_subject_code", subjectCode, PerformanceActivity.this);
        PrefUtils.setString("pref_key_course_structure_subject_display_name", subjectDisplayName, PerformanceActivity.this);
        PrefUtils.setString("pref_key_course_structure_subject_name", values[3], PerformanceActivity.this);

        if (dataTask != null)
        {
            if (dataTask.getStatus() == AsyncTask.Status.RUNNING) {
                dataTask.cancel(true);
                CommonUtils.dismissProgressDialog();
            }

            dataTask = null;
        }

        dataTask = new PerformanceDataTask();
        // The qualified name is needed because the local TabLayout.Tab named selectedTab shadows
        // the int field.
        dataTask.execute(String.valueOf(PerformanceActivity.this.selectedTab));
    }

    private void loadSubjects()
    {
        // Each call starts a new load; callers are the reveal end, older-API startup and tab
        // clicks, through applyTabState(true).
        SubjectLoadTask task = new SubjectLoadTask();
        task.execute();
    }

    /**
     * Rebuilds the subject pages: loads and sorts the subjects in the background into subjectList,
     * then on the main thread creates one page per subject, with the fragment type chosen by
     * selectedTab, and chains setupSubjectTabs and ChartLoadTask.
     */
    public class SubjectLoadTask extends AsyncTask<String, Void, Object>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), PerformanceActivity.this);
        }

        @Override
        protected Object doInBackground(String... params) {
            String dbName = CommonUtils.getProductDbName(PerformanceActivity.this);
            String subjectsJson = PrefUtils.getString("pref_uservo_productvo_subjectList", "", PerformanceActivity.this);

            // The sort below uses the same descending-percentage order as loadFirstSubject, so
            // index 0 is the same subject in both.
            subjectList = (ArrayList<Subject>) DataManager.getInstance(PerformanceActivity.this).getDatabase(dbName, false).getSubjects(subjectsJson, CommonUtils.getUserCode(PerformanceActivity.this), true);
            Collections.sort(subjectList, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return comparePercentages((Subject) lhs, (Subject) rhs);
                }

                public int comparePercentages(Subject lhs, Subject rhs)
                {
                    Float leftPercentage = lhs.getPercentage(), rightPercentage = rhs.getPercentage();
                    if (rightPercentage < leftPercentage) return -1;
                    if (rightPercentage.equals(leftPercentage)) return 0;
                    return 1;
                }
            });

            return subjectList;
        }

        @Override
        protected void onPostExecute(Object result) {
            CommonUtils.dismissProgressDialog();
            MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());

            if (selectedTab == 0)
            {
                for (int s = 0; s < subjectList.size(); s++)
                {
                    // Underscores become spaces in tab titles only; chart labels in
                    // getSubjectLabels use the raw display name.
                    String subjectDisplayName = subjectList.get(s).getSubjectDisplayName().contains("_") ? subjectList.get(s).getSubjectDisplayName().replace("_", " ") : subjectList.get(s).getSubjectDisplayName();
                    adapter.addFragment(new PerformanceActivitiesFragment(), subjectDisplayName);
                }
            } else {
                for (int s = 0; s < subjectList.size(); s++)
                {
                    String subjectDisplayName = subjectList.get(s).getSubjectDisplayName().contains("_") ? subjectList.get(s).getSubjectDisplayName().replace("_", " ") : subjectList.get(s).getSubjectDisplayName();
                    adapter.addFragment(new AttendanceSummaryFragment(), subjectDisplayName);
                }
            }

            mViewPagerPerformance.setAdapter(adapter);
            // setupWithViewPager creates one tab per page title in page order, which is what lets
            // the loop below tag tab s with subject s.
            mTabLayoutSubjectPerformance.setupWithViewPager(mViewPagerPerformance);

            // each tab carries "code,color,percentage,name" as its tag
            for (int s = 0; s < subjectList.size(); s++)
            {
                // Each tab carries its subject as "code,color,percentage,name"; every reader
                // splits this on commas and indexes 0 to 3.
                mTabLayoutSubjectPerformance.getTabAt(s).setTag(subjectList.get(s).getSubjectCode() + "," + subjectList.get(s).getSubjectTextColor() + "," + subjectList.get(s).getPercentage() + "," + subjectList.get(s).getSubjectName());
            }

            ViewGroup tabs = (ViewGroup) mTabLayoutSubjectPerformance.getChildAt(0);
            if (tabs != null)
                CommonUtils.applyFontsToGroup(PerformanceActivity.this, tabs, false, 0);

            // Keeping every page alive means each fragment reached through getItem stays attached
            // while the user swipes between subjects.
            mViewPagerPerformance.setOffscreenPageLimit(subjectList.size());
            // Tabs are set up, which also starts the first data load, before the chart is
            // configured and bound.
            setupSubjectTabs();
            new ChartLoadTask().execute();
        }
    }

    /**
     * Has no background work: onPreExecute sizes and styles the chart, and onPostExecute binds one
     * bar per subject. It also receives bar taps, which select the matching subject tab.
     */
    public class ChartLoadTask extends AsyncTask<String, Void, Object> implements OnChartValueSelectedListener
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), PerformanceActivity.this);
            configureChart();
        }

        @Override
        protected Object doInBackground(String... params) {
            // Returning null only moves the binding into onPostExecute, after the configuration
            // done in onPreExecute.
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            CommonUtils.dismissProgressDialog();
            bindChartData();
        }

        @Override
        public void onNothingSelected() {

        }

        /**
         * Builds one bar per subject with x equal to its index and y equal to its percentage
         * rounded half up to one decimal, so 66.66 becomes 66.7; colors come from each subject's
         * text color.
         */
        private void bindChartData() {
            ArrayList<BarEntry> entries = new ArrayList<>();
            ArrayList<Integer> colors = new ArrayList<>();
            for (int i = 0; i < subjectList.size(); i++) {
                BigDecimal bigDecimal = BigDecimal.valueOf(0.0);
                try {
                    // new BigDecimal throws for NaN or infinite values; the bar then falls back to
                    // 0.0.
                    bigDecimal = new BigDecimal(subjectList.get(i).getPercentage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bigDecimal = bigDecimal.setScale(1, RoundingMode.HALF_UP);
                float perc = Float.parseFloat(String.valueOf(bigDecimal));
                entries.add(new BarEntry(i, perc));

                // Whitespace is removed before parsing; a color string that Color.parseColor
                // rejects falls back to the generic subject color resource.
                String color = subjectList.get(i).getSubjectTextColor().toString().trim();
                try {
                    color = color.replaceAll("\\s", "");
                    colors.add(Color.parseColor(color));
                } catch (Exception e) {
                    colors.add(Color.parseColor(getResources().getString(R.string.generic_subject_color)));
                }
            }

            // When the chart already holds a data set, only its values are replaced; colors,
            // formatter and bar width stay as they were set by the first binding.
            if (mSubjectLineChart.getData() != null && ((BarData) mSubjectLineChart.getData()).getDataSetCount() > 0) {
                BarDataSet set = (BarDataSet) ((BarData) mSubjectLineChart.getData()).getDataSetByIndex(0);
                set.setValues(entries);
            } else {
                BarDataSet set = new BarDataSet(entries, "");
                set.setDrawIcons(false);
                set.setColors(colors);
                set.setValueTextSize(12f);
                set.setFormLineWidth(1f);
                set.setFormLineDashEffect(new DashPathEffect(new float[]{5, 5}, 0));
                set.setFormSize(15f);
                set.setValueFormatter(new LineValueFormatter());

                BarData data = new BarData(set);
                // With fewer than three subjects the bars are narrowed to 0.2 of an x unit.
                if (subjectList.size() < 3)
                    data.setBarWidth(0.2f);
                mSubjectLineChart.setData(data);
            }
            BarData data = (BarData) mSubjectLineChart.getData();
            // The data is notified first so that its bounds are recomputed before the chart
            // re-reads them.
            data.notifyDataChanged();
            mSubjectLineChart.notifyDataSetChanged();
        }

        /**
         * Sizes the chart to the subject count and sets its axes, touch handling and animation.
         * The width is count times the bar width dimension, with a floor: at 80 px per bar, 5
         * subjects give 400 px, which on a 1080 px screen is raised to 1030.
         */
        private void configureChart()
        {
            if(subjectList != null && subjectList.size() >  0)
            {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.width = (int) (subjectList.size() * getResources().getDimension(R.dimen.performance_bar_width));
                if(params.width < CommonUtils.getScreenWidth(PerformanceActivity.this))
                    params.width = CommonUtils.getScreenWidth(PerformanceActivity.this) - 50;
                mSubjectLineChart.setLayoutParams(params);
            }

            Typeface tf = FontHelper.getTypeface(PerformanceActivity.this, getString(R.string.opensans_regular_2));
            // Touch stays on so bars can be tapped, while drag, scaling and pinch zoom are off.
            mSubjectLineChart.setOnChartValueSelectedListener(this);
            mSubjectLineChart.setDrawGridBackground(false);
            mSubjectLineChart.getDescription().setEnabled(false);
            mSubjectLineChart.setTouchEnabled(true);
            mSubjectLineChart.setDragEnabled(false);
            mSubjectLineChart.setScaleEnabled(false);
            mSubjectLineChart.setPinchZoom(false);

            XAxis xAxis = mSubjectLineChart.getXAxis();
            xAxis.enableGridDashedLine(5f, 5f, 0f);
            // One label per subject index, with granularity 1 so no fractional ticks appear;
            // IndexAxisValueFormatter maps x index i to label i.
            xAxis.setLabelCount(subjectList.size());
            xAxis.setGranularity(1f);
            xAxis.setTypeface(tf);
            xAxis.setTextSize(getResources().getDimension(R.dimen.performance_xy_labels_textsize));
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setValueFormatter(new IndexAxisValueFormatter(getSubjectLabels()));
            xAxis.setGranularityEnabled(true);
            // Labels are rotated -60 degrees so that long subject names fit under narrow bars; the
            // extra bottom offset leaves room for them.
            xAxis.setLabelRotationAngle(-60f);

            YAxis leftAxis = mSubjectLineChart.getAxisLeft();
            leftAxis.removeAllLimitLines();
            // The value axis starts at 0 whatever the data.
            leftAxis.setAxisMinimum(0f);
            leftAxis.enableGridDashedLine(5f, 5f, 0f);
            leftAxis.setTypeface(tf);
            leftAxis.setTextSize(getResources().getDimension(R.dimen.performance_xy_labels_textsize));
            leftAxis.setValueFormatter(new AxisValueFormatter());

            mSubjectLineChart.setExtraBottomOffset(20);
            mSubjectLineChart.setExtraRightOffset(10);
            mSubjectLineChart.setExtraLeftOffset(10);

            YAxis rightAxis = mSubjectLineChart.getAxisRight();
            rightAxis.setEnabled(false);
            // Both axes animate over 2500 ms each time the chart is configured.
            mSubjectLineChart.animateXY(2500, 2500);

            Legend legend = mSubjectLineChart.getLegend();
            legend.setForm(Legend.LegendForm.LINE);
            legend.setEnabled(false);
        }
        @Override
        public void onValueSelected(Entry entry, Highlight h) {
            // The panel opens after a 500 ms delay, while the subject switch below starts at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
            }, 500);

            // The bar's x value is its subject index, which equals the tab index, so the tapped
            // bar selects the matching tab.
            selectedSubjectTab = (int) entry.getX();
            loadSelectedSubject();
        }

        /**
         * Subject display names longer than 20 characters are shortened to the first 6 characters,
         * "..." and the last 8: a 25-character name becomes 17 characters. Names of 20 characters
         * or fewer and empty names stay as they are.
         */
        private String[] getSubjectLabels() {
            String[] labels = new String[subjectList.size()];
            for (int index = 0; index < subjectList.size(); index++) {
                labels[index] = subjectList.get(index).getSubjectDisplayName();

                if (!TextUtils.isEmpty(labels[index])) {
                    if (labels[index].length() > 20)
                        labels[index] = labels[index].substring(0, 6) + "..." + labels[index].substring(labels[index].length() - 8, labels[index].length());
                }
            }

            return labels;
        }

        /**
         * Shows bar values with one decimal place, rounded half up; a zero value shows no text
         * above the bar.
         */
        private class LineValueFormatter implements IValueFormatter {
            BigDecimal bigDecimal;

            public LineValueFormatter() {
            }

            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler)
            {
                if (value != 0) {
                    bigDecimal = new BigDecimal(value);
                    bigDecimal = bigDecimal.setScale(1, RoundingMode.HALF_UP);
                    return bigDecimal.toString();
                } else return "";
            }
        }

        /**
         * Shows left-axis values with two decimals, so 20 becomes "20.00"; zero is shown as "0.0".
         */
        private class AxisValueFormatter implements IAxisValueFormatter
        {
            BigDecimal bigDecimal;

            public AxisValueFormatter() {
            }

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (value != 0) {
                    bigDecimal = new BigDecimal(value);
                    bigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_UP);
                    return bigDecimal.toString();
                } else return "0.0";
            }
        }
    }

    /**
     * Runs after each pager rebuild: selects the tab at selectedSubjectTab, loads its subject,
     * then installs the listener that reloads data on later tab changes. It returns early when
     * there are no tabs.
     */
    private void setupSubjectTabs()
    {
        if (mTabLayoutSubjectPerformance == null || mTabLayoutSubjectPerformance.getTabCount() <= 0)
            return;

        TabLayout.Tab selectedTab = mTabLayoutSubjectPerformance.getTabAt(selectedSubjectTab);
        // select() runs before the listener below is installed, so this first load is started only
        // by the explicit call further down.
        selectedTab.select();

        ViewGroup tabs = (ViewGroup) mTabLayoutSubjectPerformance.getChildAt(0);
        if (tabs != null)
            CommonUtils.applyFontsToGroup(PerformanceActivity.this, tabs, true, selectedSubjectTab);

        // Same tag parsing as loadSelectedSubject; the second write of
        // key_performance_subject_code again leaves the bare code stored.
        String[] values = selectedTab.getTag().toString().split(",");
        subjectCode = values[0];
        subjectColor = values[1];
        percentage = Float.parseFloat(values[2]);
        String subjectDisplayName = selectedTab.getText().toString();
        PrefUtils.setString("key_performance_subject_code", selectedTab.getTag().toString(), PerformanceActivity.this);
        PrefUtils.setString("key_performance_subject_name", selectedTab.getText().toString(), PerformanceActivity.this);
        PrefUtils.setString("key_performance_subject_code", subjectCode, PerformanceActivity.this);
        PrefUtils.setString("pref_key_course_structure_subject_display_name", subjectDisplayName, PerformanceActivity.this);
        PrefUtils.setString("pref_key_course_structure_subject_name", values[3], PerformanceActivity.this);

        if (dataTask != null)
        {
            if (dataTask.getStatus() == AsyncTask.Status.RUNNING) {
                dataTask.cancel(true);
                CommonUtils.dismissProgressDialog();
            }

            dataTask = null;
        }

        dataTask = new PerformanceDataTask();
        dataTask.execute(String.valueOf(PerformanceActivity.this.selectedTab));

        // Selection and reselection both reload the tapped subject. The first reselection replaces
        // this listener with one whose reselection does nothing, so after that only a change of
        // tab triggers a reload.
        mTabLayoutSubjectPerformance.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            private void selectTab(TabLayout.Tab tab)
            {
                // Tabs without a tag are ignored, so a tab that carries no subject never reaches
                // the comma parsing.
                if (tab.getTag() != null)
                {
                    selectedSubjectTab = tab.getPosition();
                    ViewGroup tabs = (ViewGroup) mTabLayoutSubjectPerformance.getChildAt(0);
                    if (tabs != null)
                        CommonUtils.applyFontsToGroup(PerformanceActivity.this, tabs, true, selectedSubjectTab);

                    String[] values = tab.getTag().toString().split(",");
                    subjectCode = values[0];
                    subjectColor = values[1];
                    percentage = Float.parseFloat(values[2]);
                    String subjectDisplayName = tab.getText().toString();
                    PrefUtils.setString("key_performance_subject_code", tab.getTag().toString(), PerformanceActivity.this);
                    PrefUtils.setString("key_performance_subject_name", tab.getText().toString(), PerformanceActivity.this);
                    PrefUtils.setString("key_performance_subject_code", subjectCode, PerformanceActivity.this);
                    PrefUtils.setString("pref_key_course_structure_subject_display_name", subjectDisplayName, PerformanceActivity.this);
                    PrefUtils.setString("pref_key_course_structure_subject_name", values[3], PerformanceActivity.this);

                    // Cancels a running load and starts a new one for the tapped subject on the
                    // current performance or attendance tab.
                    if (dataTask != null) {
                        if (dataTask.getStatus() == AsyncTask.Status.RUNNING) {
                            dataTask.cancel(true);
                            CommonUtils.dismissProgressDialog();
                        }

                        dataTask = null;
                    }

                    dataTask = new PerformanceDataTask();
                    dataTask.execute(String.valueOf(PerformanceActivity.this.selectedTab));
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectTab(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                selectTab(tab);
                mTabLayoutSubjectPerformance.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        selectTab(tab);
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }
                });
            }
        });
    }

    /**
     * Loads one subject's data for the current tab: chapters for performance (requestType 0) or
     * test summaries for attendance (1). The range is read from the preferences inside the task,
     * and the result goes to the fragment on the selected page.
     */
    public class PerformanceDataTask extends AsyncTask<String, Void, Object>
    {
        String fromDate = "", toDate = "";
        int requestType;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), PerformanceActivity.this);
        }

        @Override
        protected Object doInBackground(String... uri)
        {
            // The dates are read once per run and kept in fields, so onPostExecute shows the same
            // range that was queried.
            fromDate = PrefUtils.getString("pref_from_date", "", PerformanceActivity.this);
            toDate = PrefUtils.getString("pref_to_date", "", PerformanceActivity.this);
            // requestType is the selectedTab value captured when the task was started, passed as
            // its only parameter.
            requestType = Integer.parseInt(uri[0]);
            String dbName = CommonUtils.getProductDbName(PerformanceActivity.this);
            switch(requestType)
            {
                case 0:
                    try {
                        String f = "", t = "";
                        // A range is built when either end is set. Both ends are then parsed, so
                        // one empty end throws ParseException. The start becomes apiFormat plus "
                        // 00:00", and the end moves forward one day at 00:00 so the end date is
                        // inclusive: an end on the 10th becomes the 11th at 00:00.
                        if (!TextUtils.isEmpty(fromDate) || !TextUtils.isEmpty(toDate))
                        {
                            Date displayedDate = displayFormat.parse(fromDate);
                            f = apiFormat.format(displayedDate) + " " + "00:00";

                            Date d = displayFormat.parse(toDate);
                            Calendar c = Calendar.getInstance();
                            c.setTime(d);
                            c.add(Calendar.DATE, 1);
                            t = apiFormat.format(c.getTime()) + " " + "00:00";
                        }

                        return DataManager.getInstance(PerformanceActivity.this).getDatabase(dbName, false).getChapters(subjectCode, CommonUtils.getUserCode(PerformanceActivity.this), f, t);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    break;
                default:
                    // Values other than 0 and 1 produce a null result.
                    return null;
            }

            // attendance summary (also reached when the performance dates could not be parsed)
            try
            {
                // The schedule type is stored per user and product in a key built from both codes;
                // the integer resource is the default when none is stored.
                int legecturScheduleType = PrefUtils.getInt(String.format("%1$s_%2$s_pref_config_lecture_schedule_type", CommonUtils.getUserCode(PerformanceActivity.this), CommonUtils.getProductCode(PerformanceActivity.this)), getResources().getInteger(R.integer.lecture_schedule_type), PerformanceActivity.this);
                String f = "", t = "";
                // The attendance query takes plain yyyy-MM-dd dates, without a time or the extra
                // day added for performance.
                if (!TextUtils.isEmpty(fromDate) || !TextUtils.isEmpty(toDate))
                {
                    Date displayedDate = displayFormat.parse(fromDate);
                    f = apiFormat.format(displayedDate);

                    Date d = displayFormat.parse(toDate);
                    t = apiFormat.format(d);
                }

                return DataManager.getInstance(PerformanceActivity.this).getDatabase(dbName, false).getTests(subjectCode, f, t, legecturScheduleType);
            } catch (ParseException e) {
                e.printStackTrace();
                // An unparsable range gives a null result, which reaches onPostExecute as such.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // The dialog is closed first, so it goes away even if the page update below throws.
            CommonUtils.dismissProgressDialog();
            super.onPostExecute(result);
            try {
                // The header shows a range only when both ends are set; otherwise it is cleared.
                if (!TextUtils.isEmpty(fromDate) && !TextUtils.isEmpty(toDate))
                    headerText.setText("From : " + fromDate + "    To : " + toDate);
                else
                    headerText.setText("");

                switch(requestType)
                {
                    case 0:

                        // The progress drawable is treated as a three-layer list: layer 2 is
                        // tinted with the subject color and layers 0 and 1 with the neutral back
                        // color. A subject color that fails to parse throws here and skips the
                        // page update through the catch below.
                        LayerDrawable progressDrawable = (LayerDrawable)subjectProgressBar.getProgressDrawable();
                        Drawable backgroundDrawable = progressDrawable.getDrawable(0);
                        Drawable drawable = progressDrawable.getDrawable(1);
                        Drawable progress = progressDrawable.getDrawable(2);
                        progress.setColorFilter(Color.parseColor(subjectColor.replaceAll("\\s","")), PorterDuff.Mode.SRC_IN);
                        drawable.setColorFilter(getResources().getColor(R.color.robo_connect_progress_back_colo), PorterDuff.Mode.SRC_IN);
                        backgroundDrawable.setColorFilter(getResources().getColor(R.color.robo_connect_progress_back_colo), PorterDuff.Mode.SRC_IN);

                        // Formats the percentage with one decimal and drops a ".0" ending: 72.0
                        // gives "72" and 72.46 gives "72.5". The bar itself animates to the
                        // rounded integer, 72 for both.
                        String precent = String.format(Locale.US, "%.1f",percentage);
                        String decimalPart =  precent.substring(precent.lastIndexOf(".") + 1,precent.length());
                        if(decimalPart.equalsIgnoreCase("0")){
                            precent =  precent.substring(0,precent.lastIndexOf("."));
                        }

                        int step = Math.round(percentage);
                        CommonUtils.animateProgressFloat(subjectProgressBar,step,subjectProgressText, Float.parseFloat(precent));

                        ArrayList vos = (ArrayList) result;

                        int selectedTabIndex = mTabLayoutSubjectPerformance.getSelectedTabPosition();
                        // The adapter returns its stored fragment, so the cast reaches the page
                        // instance on screen; a mismatch between the fragment type and requestType
                        // would throw and end up in the catch below.
                        PerformanceActivitiesFragment prev_fragment = (PerformanceActivitiesFragment)((MyPagerAdapter)mViewPagerPerformance.getAdapter()).getItem(selectedTabIndex);

                        prev_fragment.showPerformance(vos,subjectColor,subjectCode);

                        // The same fragment becomes the panel listener and configures the sliding
                        // panel for its own content.
                        activePanelListener = (PerformanceActivitiesFragment)((MyPagerAdapter)mViewPagerPerformance.getAdapter()).getItem(selectedTabIndex);
                        activePanelListener.configurePanel(slidingLayout);

                        break;
                    case 1:

                        ArrayList summaryVOs = (ArrayList) result;

                        int attendenceSelectedTabIndex = mTabLayoutSubjectPerformance.getSelectedTabPosition();
                        // For attendance, the summary list goes to the attendance fragment on the
                        // selected page, which then takes over the sliding panel.
                        AttendanceSummaryFragment attendance_fragment = (AttendanceSummaryFragment)((MyPagerAdapter)mViewPagerPerformance.getAdapter()).getItem(attendenceSelectedTabIndex);
                        attendance_fragment.showAttendance(summaryVOs);

                        activePanelListener = (AttendanceSummaryFragment)((MyPagerAdapter)mViewPagerPerformance.getAdapter()).getItem(attendenceSelectedTabIndex);
                        activePanelListener.configurePanel(slidingLayout);

                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scales the graph icon to 1.5 times on both axes and back again, 500 ms each way with one
     * reverse repeat, so the pulse lasts about a second.
     */
    private void animateHelpIcon()
    {
        ObjectAnimator animX = ObjectAnimator.ofFloat(graphIcon, "scaleX", 1.5f);
        animX.setRepeatMode(ValueAnimator.REVERSE);
        animX.setRepeatCount(1);
        animX.setDuration(500);

        ObjectAnimator animY = ObjectAnimator.ofFloat(graphIcon, "scaleY", 1.5f);
        animY.setRepeatMode(ValueAnimator.REVERSE);
        animY.setRepeatCount(1);
        animY.setDuration(500);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animX, animY);
        animSet.start();
    }
}
