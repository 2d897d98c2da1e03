/*
 * Shows the screen seen just before a Testomania test starts: the chosen chapters, a row of level
 * cups and a start button. onCreate binds and styles the views, then loadTestDetails reads the
 * chapters and a JSON test description from the Intent extras. It stores the property id, duration
 * and marks in fields, saves the current level to preferences, and redraws the cups, scrolling to
 * and pulsing the current one. Tapping start requests question details for the stored property id.
 * QuestionDetailsTask parses them off the UI thread, hands them to SessionHolder and opens
 * TestDisplayActivity, and this activity then finishes.
 */
package com.quanenia.roboassessment.testomania;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanenia.session.SessionHolder;
import com.quanenia.core.session.ApiManager;
import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.model.Chapter;
import com.quanenia.roboassessment.R2;
import com.quanenia.roboassessment.crash.AssessmentResponseParser;
import com.quanenia.robomateplus.helper.CrashHandler;
import com.quanenia.roboassessment.test.TestDisplayActivity;
import com.quanenia.roboassessment.testomania.adapter.TestomaniaChapterAdapter;

import java.util.ArrayList;

import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

import org.json.JSONObject;

public class BestOfLuckActivity extends AppCompatActivity implements View.OnClickListener {
    RecyclerView chapterRecycler;
    TestomaniaChapterAdapter adapter;
    ArrayList<Chapter> selectedChapters;
    Button startButton;
    TextView titleView, infoView, scoreView;
    LinearLayout cupContainer;
    HorizontalScrollView cupScroller;
    /**
     * Test length as read from TestTotalTime; it is divided by 60 when passed on as Duration.
     */
    int testTotalTime;
    /**
     * StudentTestomaniaPropertyId from the JSON; it goes into the question URL and is passed on to
     * the test screen.
     */
    String propertyId;
    Float totalMarks;
    String testomaniaId;

    /**
     * Runs from both onCreate and onResume, so on first launch it parses and redraws twice. JSON
     * failures are swallowed: AvailableLevel stays at 5 and any field not yet reached keeps its
     * earlier value, while the cups and chapter list are still refreshed.
     */
    private void loadTestDetails() {
        Bundle extras = getIntent().getExtras();


        selectedChapters = (ArrayList<Chapter>) extras.get("SelectedChapterList");


        String strTestDetails = extras.getString("strTestDetails");

        if (getResources().getBoolean(R2.bool.is_debug_enabled))
            Log.d("SAN,", strTestDetails);

        // Number of cups drawn when MaxLevel cannot be read.
        int AvailableLevel = 5;

        try {
            JSONObject obj = new JSONObject(strTestDetails);


            JSONObject objStudentTestomaniaStatus = obj.getJSONObject("StudentTestomaniaStatus");
            testomaniaId = objStudentTestomaniaStatus.getString("TestomaniaId");
            AvailableLevel = objStudentTestomaniaStatus.getInt("MaxLevel");
            // The current level goes to preferences rather than a field, and drawLevelCups reads
            // it back from there with 1 as the default.
            PrefUtils.putInt("pref_testomania_level_number", objStudentTestomaniaStatus.getInt("StudentCurrentLevel"), this);


            JSONObject objSTP = obj.getJSONObject("STP");
            propertyId = objSTP.getString("StudentTestomaniaPropertyId");
            testTotalTime = objSTP.getInt("TestTotalTime");
            // TotalMarks arrives as text and is converted, so "100" becomes 100.0f. Non-numeric
            // text throws, and parsing stops here.
            totalMarks = Float.valueOf(objSTP.getString("TotalMarks"));


        } catch (Exception e) {
            if (getResources().getBoolean(R2.bool.is_debug_enabled))
                e.printStackTrace();
        }

        drawLevelCups(AvailableLevel);

        adapter.setChapters(selectedChapters);
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds one cup view per level from 1 to availableLevel in order, so child index i - 1
     * holds level i. Both the icon size and the container side grow by 2 px per level. The row is
     * then sized to the sum of the sides so the horizontal scroller can reach the last cup.
     */
    private void drawLevelCups(int availableLevel) {

        final int currentLevel = PrefUtils.getInt("pref_testomania_level_number", 1, BestOfLuckActivity.this);

        cupContainer.removeAllViews();

        float totalWidth = 0;
        for (int i = 1; i <= availableLevel; i++) {
            // With a container dimension of 100 px and three levels, the sides are 102, 104 and
            // 106, giving a total width of 312.
            float cupIconTextSize = getResources().getDimension(R2.dimen.testo_cup_icon_size_normal_1) + (i * 2);
            float cupContainerTextSize = getResources().getDimension(R2.dimen.testo_cup_HW) + (i * 2);
            totalWidth += cupContainerTextSize;


            // The current level gets a filled circle, a white icon and a circle-coloured number;
            // other levels get no background, a gray icon and a white number.
            if (i == currentLevel) {
                View cupView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R2.layout.list_item_testo_cup, null);
                TextView cu = (TextView) cupView.findViewById(R2.id.txtCup);
                RelativeLayout mainContainer = (RelativeLayout) cupView.findViewById(R2.id.main_cup_container);
                TextView levelText = (TextView) cupView.findViewById(R2.id.txtlevelnumber);

                CommonUtils.setTextViewStyle(this, cu, "\u010d", getResources().getColor(R2.color.white), 0,
                        cupIconTextSize);

                mainContainer.setBackground(CommonUtils.createOvalDrawable(getResources().getColor(R2.color.testo_cup_circle_color), 0, 0));

                levelText.setText(String.valueOf(i));
                levelText.setTextColor(getResources().getColor(R2.color.testo_cup_circle_color));
                mainContainer.setLayoutParams(new RelativeLayout.LayoutParams((int) cupContainerTextSize, (int) cupContainerTextSize));
                cupContainer.addView(cupView);
            } else {
                View cupView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R2.layout.list_item_testo_cup, null);
                TextView cu = (TextView) cupView.findViewById(R2.id.txtCup);
                RelativeLayout mainContainer = (RelativeLayout) cupView.findViewById(R2.id.main_cup_container);
                TextView levelText = (TextView) cupView.findViewById(R2.id.txtlevelnumber);

                CommonUtils.setTextViewStyle(this, cu, "\u010d", getResources().getColor(R2.color.testo_cup_gray_color), 0,
                        cupIconTextSize);

                mainContainer.setBackground(null);
                levelText.setText(String.valueOf(i));

                levelText.setTextColor(getResources().getColor(R2.color.white));

                mainContainer.setLayoutParams(new RelativeLayout.LayoutParams((int) cupContainerTextSize, (int) cupContainerTextSize));

                cupContainer.addView(cupView);
            }
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) totalWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        cupContainer.setLayoutParams(params);

        // Once laid out, scroll the current level's cup to the centre and pulse its icon
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the stored level is below 1 or above the number of cups drawn, getChildAt
                // returns null and nothing scrolls or pulses. The left edge and width read here
                // are only meaningful after layout.
                View lastChild = (View) cupContainer.getChildAt(currentLevel - 1);

                if (lastChild != null) {
                    // This works out to the cup's left edge minus half the screen width plus half
                    // the cup width. A 1080 px screen, a 120 px cup and a 600 px left edge give 120.
                    int offset = lastChild.getLeft() - (CommonUtils.getScreenWidth(BestOfLuckActivity.this) - (CommonUtils.getScreenWidth(BestOfLuckActivity.this) / 2 + lastChild.getWidth() / 2));

                    if (lastChild instanceof ViewGroup) {
                        ViewGroup root = (ViewGroup) lastChild;
                        for (int i = 0; i < root.getChildCount(); i++) {
                            View child = root.getChildAt(i);
                            // Only a TextView child whose tag contains cupIcon is animated, and
                            // each such child starts its own scroll to the same offset.
                            if (child instanceof TextView && child.getTag() != null && child.getTag().toString().contains("cupIcon"))
                                scrollToCup(offset, 0, child);
                        }
                    }
                }
            }
        }, 50);
    }

    /**
     * Scales the view to twice its size on both axes over 500 ms. The single REVERSE repeat brings
     * it back over another 500 ms, with both axes running together.
     */
    private void pulseView(View p_cupIcon) {
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(
                p_cupIcon, "scaleX", 2.0f);
        scaleDownX.setRepeatMode(ObjectAnimator.REVERSE);
        scaleDownX.setRepeatCount(1);
        scaleDownX.setDuration(500);

        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(
                p_cupIcon, "scaleY", 2.0f);
        scaleDownY.setRepeatMode(ObjectAnimator.REVERSE);
        scaleDownY.setRepeatCount(1);
        scaleDownY.setDuration(500);

        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.playTogether(scaleDownX, scaleDownY);
        scaleDown.start();
    }

    /**
     * Must run first in onCreate, since every later setup step and loadTestDetails use the views
     * and adapter it assigns. The chapter list from the Intent is given to the adapter here and
     * again in loadTestDetails.
     */
    private void bindViews() {
        titleView = (TextView) findViewById(R2.id.txtbestLuck);
        infoView = (TextView) findViewById(R2.id.txtbestluckInfo);
        scoreView = (TextView) findViewById(R2.id.txturat);
        startButton = (Button) findViewById(R2.id.btnStartTest);

        chapterRecycler = (RecyclerView) this.findViewById(R2.id.selectedChapterListRecycler);
        chapterRecycler.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        chapterRecycler.setLayoutManager(layoutManager);

        adapter = new TestomaniaChapterAdapter(this);
        selectedChapters = (ArrayList<Chapter>) getIntent().getExtras().get("SelectedChapterList");
        adapter.setChapters(selectedChapters);
        chapterRecycler.setAdapter(adapter);

        // On non-mobile devices the title and bottom panel get rounded backgrounds. The title's
        // radii sit in the first four array entries and the panel's in the last four, so each is
        // rounded on opposite corners.
        if (!CommonUtils.isMobileUserAgent(BestOfLuckActivity.this)) {
            titleView.setBackground(CommonUtils.createRoundedDrawable(getResources().getColor(R2.color.testo_bestluck_back_color),
                    new float[]{8, 8, 8, 8, 0, 0, 0, 0}, 0, 0));

            LinearLayout bottomLayout = (LinearLayout) findViewById(R2.id.bottom_bestofluck);
            bottomLayout.setBackground(CommonUtils.createRoundedDrawable(Color.WHITE, new float[]{0, 0, 0, 0, 8, 8, 8, 8}, 0, 0));
        }


        cupContainer = (LinearLayout) findViewById(R2.id.cup_container);
        cupScroller = (HorizontalScrollView) findViewById(R2.id.cup_scroller);

        CommonUtils.setPressableBackground(this, startButton, 0, R2.color.testo_back_color, R2.color.testo_button_pressed_color, R2.color.transparent_bg, R2.color.transparent_bg);
    }

    /**
     * Mobile devices get a coloured status bar; other devices are locked to sensor landscape with
     * a transparent status bar. setStatusBarColor exists only from API 21. It needs
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent flag cleared to take effect.
     */
    private void setupStatusBar() {

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (CommonUtils.isMobileUserAgent(this)) {
            if (Build.VERSION.SDK_INT >= 21)
                window.setStatusBarColor(getResources().getColor(R2.color.testo_bestluck_text_color));

        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            if (Build.VERSION.SDK_INT >= 21)
                window.setStatusBarColor(getResources().getColor(R2.color.transparent_bg));
        }
    }

    private void applyFonts() {

            CommonUtils.setTypeface2(this, titleView, getString(R2.StringKeys.opensans_regular_2));
            CommonUtils.setTypeface2(this, infoView, getString(R2.StringKeys.opensans_regular_2));
            CommonUtils.setTypeface2(this, startButton, getString(R2.StringKeys.opensans_regular_2));
    }

    private void setupRatingText() {
        CommonUtils.setTextViewStyle(this, scoreView, "\u0179", getResources().getColor(R2.color.testo_cup_circle_color), 0,
                getResources().getDimension(R2.dimen.testo_u_r_at_size));
    }

    private void setupListeners() {
        startButton.setOnClickListener(this);
    }

    /**
     * Animates the scroller's scrollX and scrollY to the given values together over 1000 ms. The
     * cup is pulsed only when that animation ends, so the pulse is seen once the cup is in place.
     */
    public void scrollToCup(int p_x, int p_y, final View cup) {

        ObjectAnimator anim = ObjectAnimator.ofInt(cupScroller, "scrollX", p_x);
        ObjectAnimator anim2 = ObjectAnimator.ofInt(cupScroller, "scrollY", p_y);
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(1000);
        animSet.playTogether(anim, anim2);
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                pulseView(cup);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animSet.start();
    }

    @Override
    public void onClick(View view) {
        if (view == startButton) {
            // This progress dialog stays up until onSyncEnd or the task's onPostExecute dismisses
            // it.
            CommonUtils.showProgressDialog(getResources().getString(R2.StringKeys.please_wait), BestOfLuckActivity.this);

            // The URL is the API root from preferences, falling back to the resource default,
            // followed by the question-details path with propertyId filled in.
            String requestUrl = PrefUtils.getString("pref_api_root_url"
                    , getResources().getString(R2.StringKeys.service_url_root), this)
                    + String.format(getResources().getString(R2.StringKeys.service_url_testomania_questiondetails), propertyId );

            // Fetch the questions; the response is parsed off the UI thread
            ApiManager.getInstance(BestOfLuckActivity.this).getRequestManager()
                    .fetchUrl(requestUrl, AppScreen.RequestType.USER_TESTOMANIA_QUESTION_DETAILS, new SyncListener() {
                        @Override
                        public void onSyncStart(SyncItem p_item) {
                            // The item passed to onSyncStart carries the response text in getName,
                            // which the task parses in the background.
                            new QuestionDetailsTask(AppScreen.RequestType.USER_TESTOMANIA_QUESTION_DETAILS).execute(p_item);
                        }

                        @Override
                        public void onSyncEnd(SyncItem p_item) {
                            CommonUtils.dismissProgressDialog();
                            // A non-empty name on the end item is shown as a toast after the
                            // progress dialog closes.
                            if(p_item != null && p_item.getName() != null && !p_item.getName().equals(""))
                                CommonUtils.showToast(BestOfLuckActivity.this, p_item.getName(), Toast.LENGTH_SHORT, Gravity.CENTER);
                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getResources().getBoolean(
                R2.bool.is_exception_handler_enabled)) {
            // Installed before any view setup, so uncaught exceptions thrown during setup also
            // reach CrashHandler.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        setContentView(R2.layout.activity_testo_best_of_luck);
        bindViews();
        setupStatusBar();
        applyFonts();
        setupListeners();
        setupRatingText();

        loadTestDetails();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the extras and redraws the cups on every resume, including the one right after
        // onCreate.
        loadTestDetails();
    }

    /**
     * Parses the fetched question details in doInBackground. On the UI thread it then either
     * launches the test or shows an error toast, and in both cases the activity finishes.
     * requestType picks the branch; any other type returns null and does nothing afterwards.
     */
    public class QuestionDetailsTask extends AsyncTask<SyncItem, Void, Object> {

        AppScreen.RequestType requestType;

        public QuestionDetailsTask(AppScreen.RequestType p_requestType) {
            requestType = p_requestType;
        }

        protected Object fetchQuestions(SyncItem... p_item) {

            switch (requestType) {
                case USER_TESTOMANIA_QUESTION_DETAILS:
                    Log.d("SAN", ((SyncItem) p_item[0]).getName());
                    return new AssessmentResponseParser()
                            .parseQuestions(((SyncItem) p_item[0]).getName(), BestOfLuckActivity.this);

                default:
                    return null;
            }
        }

        @Override
        protected Object doInBackground(SyncItem... p_params) {
            return fetchQuestions(p_params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Object p_result) {

            switch (requestType) {
                case USER_TESTOMANIA_QUESTION_DETAILS:
                    CommonUtils.dismissProgressDialog();
                    // The parser's result is treated as a raw ArrayList; a null or empty list
                    // means no test is started.
                    ArrayList questions = (ArrayList) p_result;

                    if (questions != null && questions.size() > 0) {
                        String testName="Testomania";
                        if (selectedChapters != null && selectedChapters.size() > 0) {
                            // Display names are joined with commas and the trailing comma is cut:
                            // Algebra and Optics give "Algebra,Optics," and then "Algebra,Optics".
                            // With no chapters, the name stays Testomania.
                            String chapterNames = "";
                            for (Chapter chapter : selectedChapters) {
                                chapterNames += chapter.getChapterDisplayName() + ",";
                            }
                            testName = chapterNames.substring(0, chapterNames.lastIndexOf(","));
                        }

                        // The questions travel through the SessionHolder singleton rather than the
                        // Intent; only the scalar test details go as extras.
                        SessionHolder.getInstance().setQuestionList(questions);
                        Intent intent = new Intent(BestOfLuckActivity.this, TestDisplayActivity.class);
                        // Integer division: a TestTotalTime of 5430 gives 90, and any remainder
                        // under 60 is dropped.
                        intent.putExtra("Duration", testTotalTime/60);
                        intent.putExtra("testDisplayName", testName);
                        intent.putExtra("TotalMarks", String.valueOf(totalMarks));
                        intent.putExtra("testomaniaPropertyId", propertyId);
                        startActivity(intent);
                    }else
                        CommonUtils.showToast(BestOfLuckActivity.this, "Unable to get question details. Please try again.", Toast.LENGTH_SHORT, Gravity.CENTER);



                    // Finishes whether or not the test was opened, so a failed fetch closes this
                    // screen after the toast.
                    finish();
                    break;
            }
        }
    }
}
