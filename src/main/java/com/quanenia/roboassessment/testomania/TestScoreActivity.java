/*
 * Displays the result of a finished test level: it reads the total marks and a property id from
 * the launching intent, requests the result from the server, and fills a half-pie score chart plus
 * rows for questions, right, wrong and skipped answers and time spent. onCreate binds the views
 * first because the request callbacks write into them, then styles the screen. The response
 * reaches showResult, which parses the StudentMarks object, picks pass or fail texts and chart
 * colours from IsLevelCompleted, and then pulses the result card; when the pulse ends, animateRows
 * reveals the stat rows with staggered start offsets. The levelCompleted flag is shared state that
 * must be set before setupChart runs, because loadChartData reads it to choose colours. The back
 * control and both buttons close the screen.
 */
package com.quanenia.roboassessment.testomania;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.quanenia.roboassessment.R;
import com.quanenia.robomateplus.helper.CrashHandler;
import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.core.session.ApiManager;

import java.util.ArrayList;
import java.util.Collections;

import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.FontHelper;
import lorritra.lorritra.PrefUtils;

import org.json.JSONObject;

/**
 * Shows score of user
 */
public class TestScoreActivity extends AppCompatActivity implements View.OnClickListener {

    TextView scoreHeader;

    TextView cupIcon;

    TextView levelNumberText;

    TextView eligibleText;

    RelativeLayout cupContainer;

    TextView questionsLabel;

    TextView questionsValue;

    TextView skippedLabel;

    TextView skippedValue;

    TextView timeSpentLabel;

    TextView timeSpentValue;

    TextView questionsIcon;

    TextView skippedIcon;

    TextView timeSpentIcon;

    PieChart scoreChart;

    TextView rightAnsIcon;

    TextView rightAnsValue;

    TextView rightAnsLabel;

    TextView wrongAnsIcon;

    TextView wrongAnsValue;

    TextView wrongAnsLabel;

    TextView awesomeText;

    TextView awesomeIcon;

    Button cancelButton;

    Button nextLevelButton;

    TextView backButton;

    RatingBar ratingBar;

    LinearLayout mainContainer;

    LinearLayout awesomeContainer;

    /**
     * Total marks as passed in the intent extras, kept as a string and parsed in showResult; the
     * lost slice of the chart is this value minus MarkObtained.
     */
    String totalMarks;

    /**
     * Id formatted into the result URL; stays null when the intent carries no extras.
     */
    String propertyId;

    private RelativeLayout mProgressBarContainer;

    /**
     * Level number read from preferences under pref_testomania_level_number, 1 when absent.
     */
    int currentLevel;

    private ScrollView mScrollContainer;

    /**
     * Slice colours in entry order: the first colours the obtained slice and the second the lost
     * slice. Chosen when the level is completed.
     */
    public static final int[] passColors = {ColorTemplate.rgb("#23c872"), ColorTemplate.rgb("#a9c6d7")};

    /**
     * Same slice order as passColors with a different obtained colour; chosen when levelCompleted
     * is false.
     */
    public static final int[] failColors = {ColorTemplate.rgb("#e53349"), ColorTemplate.rgb("#a9c6d7")};

    /**
     * Set only in showResult from IsLevelCompleted; stays false when that key is absent, which
     * selects the fail colours.
     */
    boolean levelCompleted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The crash handler is installed only when the boolean resource enables it, and it becomes
        // the default handler for every thread in the process.
        if (this.getResources().getBoolean(R.bool.is_exception_handler_enabled)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        setContentView(R.layout.activity_testo_test_score);

        // Views must be bound before fetchResult, because the request callbacks write into them
        // and toggle the progress and scroll containers.
        initViews();
        fetchResult();
        setupStatusBar();
        applyFonts();
        setListeners();
        applyIconsAndStyles();
    }

    private void initViews() {
        scoreHeader = (TextView) findViewById(R.id.txtscoreheader);
        cupIcon = (TextView) findViewById(R.id.txtCupIcon);
        levelNumberText = (TextView) findViewById(R.id.txtlevelnumber);
        cupContainer = (RelativeLayout) findViewById(R.id.middle_cup_container);
        eligibleText = (TextView) findViewById(R.id.txteligible);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        nextLevelButton = (Button) findViewById(R.id.btnStartNextLevel);
        backButton = (TextView) findViewById(R.id.testo_backbutton);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        // Disabled so the rating bar only displays a value and ignores touches.
        ratingBar.setEnabled(false);
        mProgressBarContainer = (RelativeLayout) findViewById(R.id.progresscontainer);
        mScrollContainer = (ScrollView) findViewById(R.id.testScore_scroll_container);
        currentLevel = PrefUtils.getInt("pref_testomania_level_number", 1, TestScoreActivity.this);
        mainContainer = (LinearLayout) findViewById(R.id.main_container);
        awesomeContainer = (LinearLayout) findViewById(R.id.awesome_container);
        // Raised above its siblings so the scale pulse in pulseView draws over neighbouring views.
        awesomeContainer.bringToFront();
        questionsLabel = (TextView) findViewById(R.id.txt_rpt_Questions);
        questionsValue = (TextView) findViewById(R.id.txt_rpt_QuestionsValue);
        skippedLabel = (TextView) findViewById(R.id.txt_rpt_skipped);
        skippedValue = (TextView) findViewById(R.id.txt_rpt_skippedValue);
        timeSpentLabel = (TextView) findViewById(R.id.txt_rpt_timespend);
        timeSpentValue = (TextView) findViewById(R.id.txt_rpt_timespendValue);
        questionsIcon = (TextView) findViewById(R.id.txt_rpt_Questions_icon);
        skippedIcon = (TextView) findViewById(R.id.txt_rpt_skipped_icon);
        timeSpentIcon = (TextView) findViewById(R.id.txt_rpt_timespend_icon);
        scoreChart = (PieChart) findViewById(R.id.arc_progress_chart);
        rightAnsIcon = (TextView) findViewById(R.id.txt_rpt_rightans_icon);
        rightAnsValue = (TextView) findViewById(R.id.txt_rpt_rightansValue);
        rightAnsLabel = (TextView) findViewById(R.id.txt_rpt_rightans);
        wrongAnsIcon = (TextView) findViewById(R.id.txt_rpt_wrongAns_icon);
        wrongAnsValue = (TextView) findViewById(R.id.txt_rpt_wrongAnsValue);
        wrongAnsLabel = (TextView) findViewById(R.id.txt_rpt_wrongAns);
        awesomeText = (TextView) findViewById(R.id.awesome_txt);
        awesomeIcon = (TextView) findViewById(R.id.awesome_icon);
        // The rounded panel background is applied only when the user agent is not a mobile one;
        // mobile user agents keep the layout's own background.
        if (!CommonUtils.isMobileUserAgent(TestScoreActivity.this)) {
            findViewById(R.id.testo_score_main_container).setBackground(CommonUtils.createRoundedDrawable(getResources().getColor(R.color.testo_score_back_color), new float[]{8.0F,
                    8.0F,
                    8.0F,
                    8.0F,
                    8.0F,
                    8.0F,
                    8.0F,
                    8.0F
            }, 0, 0));
        }

    }

    /**
     * Builds a two-entry data set, obtained first and lost second, so the colour arrays are
     * applied in that order.
     */
    private void loadChartData(float obtained, float lost) {

        Typeface typeFace = FontHelper.getTypeface(this, getString(R.string.opensans_regular_2));

        ArrayList<PieEntry> values = new ArrayList<PieEntry>();

        // Empty labels keep slice names off the chart.
        values.add(new PieEntry(obtained, ""));
        values.add(new PieEntry(lost, ""));

        PieDataSet dataSet = new PieDataSet(values, "");

        dataSet.setSliceSpace(1);
        dataSet.setSelectionShift(3f);

        // Reads levelCompleted, so showResult has to parse IsLevelCompleted before it calls
        // setupChart.
        int[] chartColors = levelCompleted ? passColors : failColors;

        dataSet.setColors(chartColors);

        PieData data = new PieData(dataSet);
        // With percent values enabled in setupChart, each value is formatted as a share of the
        // whole, e.g. 30 of 50 marks as 60 %, but the transparent text colour below keeps these
        // labels from showing.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.TRANSPARENT);
        data.setValueTypeface(typeFace);
        scoreChart.setData(data);
        // invalidate forces a redraw with the new data.
        scoreChart.invalidate();
    }

    /**
     * Configures the pie as a half ring showing obtained against lost marks with the marks text in
     * its centre, then loads the data and starts the animation.
     */
    private void setupChart(float obtained,
                            float lost, float total) {

        Typeface typeFace = FontHelper.getTypeface(this, getString(R.string.opensans_regular_2));

        scoreChart.setBackgroundColor(Color.TRANSPARENT);

        positionChart();

        scoreChart.setUsePercentValues(true);
        scoreChart.getDescription().setEnabled(false);

        // For obtained 7 and total 10, String.valueOf gives 7.0 and 10.0, formatMarks trims both,
        // and the centre reads Marks, a line break, then 7/10.
        String marksText = "Marks" + "\n" + formatMarks(String.valueOf(obtained)) + "/" + formatMarks(String.valueOf(total));

        scoreChart.setCenterTextTypeface(typeFace);
        scoreChart.setCenterText(marksText);

        scoreChart.setCenterTextSize(18f);

        scoreChart.setDrawHoleEnabled(true);
        scoreChart.setHoleColor(Color.WHITE);

        scoreChart.setTransparentCircleColor(Color.WHITE);
        scoreChart.setTransparentCircleAlpha(110);

        // A hole radius of 78 percent of the pie leaves only a thin coloured ring around the white
        // centre.
        scoreChart.setHoleRadius(78f);
        scoreChart.setTransparentCircleRadius(41f);

        scoreChart.setDrawCenterText(true);

        scoreChart.setRotationEnabled(false);
        scoreChart.setHighlightPerTapEnabled(true);

        // A maximum angle of 180 degrees draws the pie as a half circle, and rotating it by 180
        // degrees starts the arc at the left so it spans the upper half; the centre text is lifted
        // 20 units to sit inside that arc.
        scoreChart.setMaxAngle(180f);
        scoreChart.setRotationAngle(180f);
        scoreChart.setCenterTextOffset(0f, -20f);

        loadChartData(obtained, lost);

        // Both axes animate for 1400 ms with the same easing, so the slices grow and sweep
        // together.
        scoreChart.animateX(1400, com.github.mikephil.charting.animation.Easing.EasingOption.EaseInOutExpo);
        scoreChart.animateY(1400, com.github.mikephil.charting.animation.Easing.EasingOption.EaseInOutExpo);

        // The legend is configured here but disabled at the end, so these settings have no visible
        // effect while it stays disabled.
        com.github.mikephil.charting.components.Legend l = scoreChart.getLegend();

        l.setVerticalAlignment(com.github.mikephil.charting.components.Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(com.github.mikephil.charting.components.Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(com.github.mikephil.charting.components.Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);
        l.setEnabled(false);

        scoreChart.setEntryLabelColor(Color.WHITE);
        scoreChart.setEntryLabelTypeface(typeFace);
        scoreChart.setEntryLabelTextSize(12f);
    }


    /**
     * Scales the view up to 1.2 and back again. The repeat mode is reverse and there is one repeat,
     * so each axis runs for twice the duration: 500 ms gives 1000 ms in total. animateRows is
     * chained to the end, so the stat rows start only after the pulse finishes.
     */
    private void pulseView(final View view, int duration) {
        // Only the target value is given, so each animator starts from the view's current scale.
        final ObjectAnimator pulseX = ObjectAnimator.ofFloat(view, "scaleX", 1.2F);
        pulseX.setRepeatMode(ValueAnimator.REVERSE);
        pulseX.setRepeatCount(1);
        pulseX.setDuration(duration);
        final ObjectAnimator pulseY = ObjectAnimator.ofFloat(view, "scaleY", 1.2F);
        pulseY.setRepeatMode(ValueAnimator.REVERSE);
        pulseY.setRepeatCount(1);
        pulseY.setDuration(duration);
        final AnimatorSet pulseSetAnimator = new AnimatorSet();
        // Both axes run together, so the set ends only after both have finished their repeat.
        pulseSetAnimator.playTogether(pulseX, pulseY);
        pulseSetAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The stat rows are revealed only from here, once the result card's pulse has
                // finished.
                animateRows();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        pulseSetAnimator.start();
    }

    /**
     * Parses the server response and fills the screen. Every key under StudentMarks is optional
     * and guarded by hasJsonKey, so a missing one leaves that view's layout text. If StudentMarks
     * is absent or null nothing changes here and hiding the progress view is left to onSyncEnd.
     */
    private void showResult(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (!jsonObject.isNull("StudentMarks")) {
                JSONObject scoreResult = jsonObject.getJSONObject("StudentMarks");
                // These stay zero when MarkObtained is absent, and then no chart is set up.
                float obtainedMarks = 0;
                float lostMarks = 0;
                float tot = 0;

                if (CommonUtils.hasJsonKey(scoreResult,
                        "TotalQuestion")) {
                    questionsValue.setText(scoreResult.getString("TotalQuestion"));
                }
                if (CommonUtils.hasJsonKey(scoreResult,
                        "IsLevelCompleted")) {
                    // Boolean.valueOf gives true only for the text true in any letter case; any
                    // other value, such as 1 or yes, counts as a failed level.
                    levelCompleted = Boolean.valueOf(scoreResult.getString("IsLevelCompleted"));

                    // The pass branch sets the card colour, headline, eligibility message, button
                    // label and icon; the else branch sets the same five things with the fail
                    // variants.
                    if (levelCompleted) {
                        awesomeContainer.setBackground(CommonUtils.createRoundedDrawable(getResources().getColor(R.color.testo_back_color), new float[]{18.0F, 18.0F,
                                18.0F, 18.0F,
                                18.0F, 18.0F,
                                18.0F, 18.0F
                        }, 0, 0));

                        awesomeText.setText(getResources().getString(
                                R.string.testo_awesome));
                        eligibleText.setText(getResources().getString(
                                R.string.testo_eligible_msg));
                        nextLevelButton.setText(getResources().getString(
                                R.string.testo_next_level));
                        CommonUtils.setTextViewStyle(
                                TestScoreActivity.this,
                                awesomeIcon,
                                "Ĩ",
                                Color.WHITE,
                                0,
                                -1);
                    } else {

                        awesomeContainer.setBackground(CommonUtils.createRoundedDrawable(getResources().getColor(R.color.testo_level_failed_color), new float[]{18.0F, 18.0F,
                                18.0F, 18.0F,
                                18.0F, 18.0F,
                                18.0F, 18.0F
                        }, 0, 0));

                        awesomeText.setText(getResources().getString(
                                R.string.testo_fails));
                        eligibleText.setText(getResources().getString(
                                R.string.testo_non_eligible_msg));
                        nextLevelButton.setText(getResources().getString(
                                R.string.testo_same_level));
                        CommonUtils.setTextViewStyle(TestScoreActivity.this, awesomeIcon, "Ğ", Color.WHITE, 0, -1);
                    }
                }

                if (CommonUtils.hasJsonKey(scoreResult,
                        "MarkObtained")) {
                    obtainedMarks = Float
                            .parseFloat(scoreResult
                                    .getString("MarkObtained"));
                    // totalMarks comes from the intent, not the response; for total 50 and
                    // obtained 32, lost is 18. A null totalMarks makes parseFloat throw, which
                    // lands in the catch below with no chart and none of the later fields filled.
                    lostMarks = Float.parseFloat(totalMarks) - obtainedMarks;
                    tot = Float.parseFloat(totalMarks);
                    // Runs after IsLevelCompleted has been parsed, so loadChartData sees the final
                    // levelCompleted value.
                    setupChart(obtainedMarks,
                            lostMarks, tot);
                }

                if (CommonUtils.hasJsonKey(scoreResult,
                        "SkipQuestionCount")) {
                    skippedValue.setText(scoreResult.getString("SkipQuestionCount"));
                }

                if (CommonUtils.hasJsonKey(scoreResult,
                        "RightAnswerCount")) {
                    rightAnsValue.setText(scoreResult.getString("RightAnswerCount"));
                }

                if (CommonUtils.hasJsonKey(scoreResult,
                        "WrongAnswerCount")) {
                    wrongAnsValue.setText(scoreResult.getString("WrongAnswerCount"));
                }

                if (CommonUtils.hasJsonKey(scoreResult,
                        "TotalTimeConsume")) {
                    // time is given in seconds
                    long totalTimeSpend = Long.parseLong(scoreResult.getString("TotalTimeConsume"));

                    // For 3725 seconds: hours 3725 / 3600 = 1, minutes 3725 % 3600 = 125 then 125
                    // / 60 = 2, seconds 3725 % 60 = 5, shown as 01:02:05.
                    long hour = totalTimeSpend / 3600;
                    long min = totalTimeSpend % 3600 / 60;
                    long sec = totalTimeSpend % 60;
                    timeSpentValue.setText(String.format("%02d:%02d:%02d", hour, min, sec));
                }

                // The card is pulsed only on this successful path; the catch below reveals the
                // content without the pulse, so animateRows does not run there.
                mProgressBarContainer.setVisibility(View.GONE);
                mScrollContainer.setVisibility(View.VISIBLE);
                showAwesomeCard();
            }
        } catch (Exception je) {
            // Any parse failure, including a non-numeric mark or time value, still swaps the
            // progress view for the content so the screen does not stay in its loading state.
            mProgressBarContainer.setVisibility(View.GONE);
            mScrollContainer.setVisibility(View.VISIBLE);
            je.printStackTrace();
        }

    }

    /**
     * Trims a float string for display: a whole value loses its fraction, e.g. 7.0 becomes 7,
     * while a fractional one is fixed to two places, e.g. 7.5 becomes 7.50. Input without a dot is
     * returned unchanged.
     */
    private String formatMarks(String marks) {
        if (marks.contains(".")) {
            String value = marks;
            float fValue = Float.parseFloat(value);
            if (fValue % 1 == 0) {
                // Removes the text from the dot to the end, leaving only the integer part.
                marks = value.replace(value.substring(value.indexOf("."), value.length()), "");
            } else {
                // String.format follows the default locale, so the decimal separator shown may not
                // be a dot.
                marks = String.format("%.2f", Float.parseFloat(value));
            }
        }
        return marks;
    }

    /**
     * Reads the intent extras, builds the result URL and starts the request; the listener passes
     * the response on to showResult.
     */
    private void fetchResult() {
        Bundle b = getIntent().getExtras();
        // Without extras both totalMarks and propertyId stay null.
        if (b != null) {
            totalMarks = b.getString("totalMarks");
            propertyId = b.getString("testomaniaPropertyId");
        }
        // The root URL comes from preferences, falling back to the string resource, and the result
        // path with propertyId formatted into it is appended.
        String rootUrl = PrefUtils.getString("pref_api_root_url",
                getResources().getString(R.string.service_url_root),
                TestScoreActivity.this)
                + String.format(getResources()
                .getString(R.string.service_url_testomania_show_result), propertyId);
        ApiManager apiManager = ApiManager.getInstance(TestScoreActivity.this);
        apiManager.getRequestManager().fetchUrl(rootUrl, AppScreen.RequestType.USER_TESTOMANIA_SHOW_RESULT, new SyncListener() {
            @Override
            public void onSyncStart(SyncItem syncItem) {
                // The item's name is parsed as the JSON response.
                showResult(syncItem.getName());
            }

            @Override
            public void onSyncEnd(SyncItem syncItem) {
                // The progress view is hidden here as well. A non-empty name on the item is shown
                // as a toast and the screen then closes; a null item or a null or empty name
                // leaves the score screen open.
                mProgressBarContainer.setVisibility(View.GONE);
                mScrollContainer.setVisibility(View.VISIBLE);
                if (syncItem != null
                        && syncItem.getName() != null
                        && !syncItem.getName().equals("")) {
                    CommonUtils.showToast(TestScoreActivity.this, syncItem.getName(), 0, Gravity.CENTER);
                    finish();
                }
            }
        });
    }



    /**
     * Mobile user agents get a coloured status bar; others are locked to sensor landscape and get
     * the transparent colour. The two window flags are changed on every API level, but the colour
     * is set only from API 21, where setStatusBarColor exists.
     */
    private void setupStatusBar() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (CommonUtils.isMobileUserAgent(TestScoreActivity.this)) {
            if (Build.VERSION.SDK_INT < 21) {
                return;
            }
            window.setStatusBarColor(getResources().getColor(
                    R.color.testo_bestluck_text_color));
        } else {
            // Orientation is requested before the API check, so it applies on every version.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            if (Build.VERSION.SDK_INT < 21) {
                return;
            }
            window.setStatusBarColor(getResources().getColor(
                    R.color.transparent_bg));
        }
    }

    /**
     * Only the header and the two buttons get the font here; the chart sets its own typeface in
     * setupChart and loadChartData.
     */
    private void applyFonts() {
        CommonUtils.setTypeface2(TestScoreActivity.this,
                scoreHeader, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(TestScoreActivity.this,
                cancelButton, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(TestScoreActivity.this,
                nextLevelButton, getString(R.string.opensans_regular_2));
    }

    /**
     * Sets the glyphs, colours and sizes of the icon text views, the cup badge, the button
     * backgrounds and the default card background. The level number shown in the cup is read from
     * preferences with default 1.
     */
    private void applyIconsAndStyles() {

        CommonUtils.setTextViewStyle(
                TestScoreActivity.this,
                backButton,
                "~", Color.BLACK, getResources().getColor(R.color.transparent_bg), -1);

        CommonUtils.setTextViewStyle(
                TestScoreActivity.this,
                cupIcon,
                "č", getResources().getColor(R.color.testo_cup_circle_color), 0, getResources().getDimension(R.dimen.testo_cup_icon_size_normal_5));

        // The cup sits on a white oval with a border of width 3.
        cupContainer.setBackground(CommonUtils.createOvalDrawable(getResources().getColor(R.color.white), getResources().getColor(R.color.testo_border_color), 3));

        int levelNum = PrefUtils.getInt(
                "pref_testomania_level_number", 1,
                TestScoreActivity.this);

        levelNumberText.setText(String.valueOf(levelNum));

        CommonUtils.setTextViewStyle(
                TestScoreActivity.this,
                questionsIcon,
                "Ƃ",
                Color.parseColor("#a9c7d8"), 0,
                getResources().getDimension(
                        R.dimen.dynamic_tst_icon_size_normal_test));

        CommonUtils.setTextViewStyle(
                TestScoreActivity.this,
                skippedIcon,
                "ƅ",
                Color.parseColor("#afb0b0"), 0,
                getResources().getDimension(
                        R.dimen.dynamic_tst_icon_size_normal_test));

        CommonUtils.setTextViewStyle(
                TestScoreActivity.this,
                timeSpentIcon,
                "Ɖ",
                Color.parseColor("#f5cc6e"), 0,
                getResources().getDimension(
                        R.dimen.dynamic_tst_icon_size_normal_test));

        CommonUtils.setTextViewStyle(
                TestScoreActivity.this,
                rightAnsIcon,
                "ķ",
                Color.parseColor("#23c872"), 0,
                getResources().getDimension(
                        R.dimen.dynamic_tst_icon_size_normal_test));

        CommonUtils.setTextViewStyle(
                TestScoreActivity.this,
                wrongAnsIcon,
                "ĸ",
                Color.parseColor("#ed4a4a"), 0,
                getResources().getDimension(
                        R.dimen.dynamic_tst_icon_size_normal_test));

        // Cancel gets a bordered, transparent pressable background while next level gets a filled
        // one with no border, so the two buttons look distinct.
        CommonUtils.setPressableBackground(TestScoreActivity.this, cancelButton, 2,
                R.color.transparent_bg,
                R.color.light_grey,
                R.color.testo_cup_circle_color,
                R.color.testo_cup_circle_color);

        CommonUtils.setPressableBackground(TestScoreActivity.this, nextLevelButton, 0,
                R.color.testo_cup_circle_color,
                R.color.testo_orange_pressed_color,
                R.color.transparent_bg,
                R.color.transparent_bg);

        // Sets the card to the pass colour as a default; showResult sets it again once
        // IsLevelCompleted is known.
        awesomeContainer.setBackground(CommonUtils.createRoundedDrawable(getResources().getColor(R.color.testo_back_color), new float[]{18.0F, 18.0F,
                18.0F, 18.0F,
                18.0F, 18.0F,
                18.0F, 18.0F
        }, 0, 0));

    }

    private void showAwesomeCard() {
        // Each half of the pulse takes 500 ms, so the rows start after about one second.
        pulseView(awesomeContainer, 500);
    }

    /**
     * Reveals the five stat rows with the overshoot animation. Each row is made visible in its
     * animation's onAnimationStart, so it appears only once its start offset has passed, and
     * fillAfter keeps the final state after the animation ends.
     */
    private void animateRows() {
        ArrayList<Integer> delays = new ArrayList<Integer>(5);

        // Offsets are 450, 750, 600, 900 and 1150 ms.
        delays.add(200 + 250);
        delays.add(200 + 550);
        delays.add(200 + 400);
        delays.add(200 + 700);
        delays.add(200 + 950);

        // Shuffling gives the right, wrong, skipped and time rows a random order on each run,
        // taken from indexes 1 to 4. The questions row uses a fixed 300 ms offset instead and
        // always appears first, since every offset in the list is larger.
        Collections.shuffle(delays);

        final Animation ansQuestionAnimation = AnimationUtils.loadAnimation(
                TestScoreActivity.this, R.anim.overshoot);
        ansQuestionAnimation.setStartOffset(300);
        ansQuestionAnimation.setFillAfter(true);
        ansQuestionAnimation
                .setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        findViewById(R.id.lnr_rpt_question).setVisibility(
                                View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });

        findViewById(R.id.lnr_rpt_question).startAnimation(
                ansQuestionAnimation);

        final Animation rightAnswerAnimation = AnimationUtils
                .loadAnimation(TestScoreActivity.this,
                        R.anim.overshoot);
        rightAnswerAnimation.setStartOffset(delays.get(1));
        rightAnswerAnimation.setFillAfter(true);
        rightAnswerAnimation
                .setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        findViewById(R.id.lnr_rpt_right_ans).setVisibility(
                                View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });

        findViewById(R.id.lnr_rpt_right_ans).startAnimation(
                rightAnswerAnimation);

        final Animation wrongAnswerAnimation = AnimationUtils.loadAnimation(
                TestScoreActivity.this, R.anim.overshoot);
        wrongAnswerAnimation.setStartOffset(delays.get(2));
        wrongAnswerAnimation.setFillAfter(true);
        wrongAnswerAnimation
                .setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        findViewById(R.id.lnr_rpt_wrongAns).setVisibility(
                                View.VISIBLE);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });

        findViewById(R.id.lnr_rpt_wrongAns).startAnimation(
                wrongAnswerAnimation);

        final Animation skippedAnimation = AnimationUtils.loadAnimation(
                TestScoreActivity.this, R.anim.overshoot);
        skippedAnimation.setStartOffset(delays.get(3));
        skippedAnimation.setFillAfter(true);
        skippedAnimation
                .setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        findViewById(R.id.lnr_rpt_skipped).setVisibility(
                                View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });

        findViewById(R.id.lnr_rpt_skipped).startAnimation(skippedAnimation);

        final Animation totalTimeSpentAnimation = AnimationUtils
                .loadAnimation(TestScoreActivity.this,
                        R.anim.overshoot);
        totalTimeSpentAnimation.setStartOffset(delays.get(4));
        totalTimeSpentAnimation.setFillAfter(true);
        totalTimeSpentAnimation
                .setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        findViewById(R.id.lnr_rpt_timespend).setVisibility(
                                View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });

        findViewById(R.id.lnr_rpt_timespend).startAnimation(
                totalTimeSpentAnimation);
    }

    /**
     * The chart is cast to RelativeLayout parameters, so it has to sit inside a RelativeLayout.
     */
    private void positionChart() {
        // push the chart down so that only its upper half stays visible
        int scaledSize = (int) (this.getWindowManager().getDefaultDisplay().getHeight() * 0.65);
        // The margin is 65 percent of the display height; for a 1920 pixel tall display the bottom
        // margin becomes -1248 pixels.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scoreChart.getLayoutParams();
        params.setMargins(0, 0, 0, -scaledSize);
        scoreChart.setLayoutParams(params);
    }

    /**
     * All three controls share the activity's onClick.
     */
    private void setListeners() {
        nextLevelButton.setOnClickListener(TestScoreActivity.this);
        cancelButton.setOnClickListener(TestScoreActivity.this);
        backButton.setOnClickListener(TestScoreActivity.this);
    }

    @Override
    public void onClick(View clickedView) {
        // Each of the three controls finishes the activity; the next level button's label changes
        // with the result but its action stays the same.
        if (clickedView == backButton) {
            finish();
            return;
        }
        if (clickedView == cancelButton) {
            finish();
            return;
        }
        if (clickedView == nextLevelButton) {
            finish();
            return;
        }
    }

}
