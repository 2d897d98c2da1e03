/*
 * Hosts the learning section: an action bar with back and sync buttons, the orientation and status
 * bar setup, and a schedule fragment. The schedule is reloaded, or added if absent, when the
 * calendar reports a selected date and when onResume finds the refresh preference set. onResume
 * clears that flag before reloading, so each time it is set causes at most one reload. Tapping the
 * back layout closes the activity, and sync opens a separate activity only when the network is
 * connected.
 */
package com.quanenia.robomateplus.learning;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanenia.robomateplus.SynchronizeActivity;
import com.quanenia.robomateplus.helper.CrashHandler;
import com.quanenia.robomateplus.learning.fragments.CourseLessonPlanDetails;
import com.quanenia.robomateplus.learning.fragments.CustomCalendarFragment;
import com.robomateplus.holyheart.R;

import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

public class RoboLearningActivity extends AppCompatActivity implements View.OnClickListener, CustomCalendarFragment.CalendarCallback {

    TextView backButton, titleView;
    FrameLayout mainContainer;
    private LinearLayout backLayout;

    private void bindViews() {
        backButton = (TextView) findViewById(R.id.backbutton);
        mainContainer = (FrameLayout) findViewById(R.id.robo_learning_main_container);
        // The title id comes from another module's R class.
        titleView = (TextView) findViewById(com.lanvizo.videosdk.R.id.title);
        // The layout must give this container a foreground drawable; alpha 0 makes it fully
        // transparent.
        mainContainer.getForeground().setAlpha(0);
        backLayout= (LinearLayout) findViewById(R.id.lnrBack);
        CommonUtils.setTextViewStyle(this, backButton, "~", Color.WHITE, 0,
                -1.0f);

        TextView btnSync = (TextView) findViewById(R.id.txt_sync);
        CommonUtils.setTextViewStyle(this, btnSync, "S",
                Color.WHITE, 0, -1.0f);
        CommonUtils.setPressableBackground(this, btnSync, 0,
                R.color.transparent_bg, R.color.action_bar_button_pressed,
                R.color.transparent_bg, R.color.transparent_bg);
        // Hidden, so its click listener cannot fire unless something makes the button visible
        // again.
        btnSync.setVisibility(View.GONE);

        btnSync.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // With no network the sync screen is not opened and a long toast is shown instead.
                if (CommonUtils.isNetworkConnected(RoboLearningActivity.this)) {
                    Intent synchIntent = new Intent(RoboLearningActivity.this, SynchronizeActivity.class);
                    startActivity(synchIntent);
                } else {
                    CommonUtils.showToast(RoboLearningActivity.this, getResources().getString(R.string.al_no_internet_msg), Toast.LENGTH_LONG, Gravity.CENTER);
                }
            }
        });
    }

    private void applyWindowSettings() {

        // Mobile agents always get portrait; other devices follow the portrait setting and
        // otherwise get landscape.
        if (CommonUtils.isMobileUserAgent(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        else {
            if (CommonUtils.isPortraitModeEnabled(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
            else {
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }

        // Clearing the translucent flag and adding the bar-background flag lets the status bar
        // color take effect on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window =this.getWindow();
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(getResources()
                    .getColor(R.color.landing_page_mylearning_color));
        }
    }

    private void applyTitleFont() {
        CommonUtils.setTypeface2(this, titleView, getString(R.string.opensans_regular_2));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    void setBackListener() {
        // The listener is set on the enclosing layout, not on backButton, and onClick checks for
        // that layout.
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only backLayout is registered with this listener, so this is the one case handled.
        if (v == backLayout) {
            finish();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getResources().getBoolean(R.bool.is_exception_handler_enabled)){
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        setContentView(R.layout.activity_robo_learning);
        // Runs first because the calls after it use the fields bound here.
        bindViews();
        applyWindowSettings();
        setBackListener();
        applyTitleFont();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read-and-clear: if the flag is set once, the next resume reloads and later resumes skip
        // until it is set again.
        if (PrefUtils.getBoolean
                ("pref_key_refresh_screen", false, this)) {
            PrefUtils.putBoolean("pref_key_refresh_screen", false, this);
            showSchedule();
        }
    }

    @Override
    public void onDateSelected() {
        // A date picked in the calendar fragment refreshes the schedule.
        showSchedule();
    }

    // Reloads the schedule fragment if present, otherwise adds it
    private void showSchedule() {
        // The cast assumes this container holds a CourseLessonPlanDetails or nothing; any other
        // fragment there would throw ClassCastException.
        CourseLessonPlanDetails courseLessonPlanDetails = (CourseLessonPlanDetails) getSupportFragmentManager().findFragmentById(R.id.my_schedule_fragment);

        if (courseLessonPlanDetails != null) {
            // An existing fragment reloads in place, so no second instance is stacked.
            courseLessonPlanDetails.reloadSchedule();
        } else {
            courseLessonPlanDetails = new CourseLessonPlanDetails();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.my_schedule_fragment, courseLessonPlanDetails);
            // The added fragment goes on the back stack, so the first back press removes it before
            // the activity closes.
            fragmentTransaction.addToBackStack((String) null);
            fragmentTransaction.commit();
        }
    }
}
