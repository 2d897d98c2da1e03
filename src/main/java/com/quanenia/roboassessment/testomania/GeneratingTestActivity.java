/*
 * Shows a progress screen while the selected chapters are sent to a service to build a test.
 * onCreate optionally installs a crash handler and inflates the layout. It then styles the views,
 * status bar, font and icon, and only then submits the chapters, because submitChapters needs the
 * views already found. The chapter list arrives as the intent extra SelectedChapterList, and its
 * codes are joined into a request URL with the user, subject and device codes. The sync listener
 * opens BestOfLuckActivity when the sync starts, or hides the progress, shows any message and
 * closes when it ends.
 */
package com.quanenia.roboassessment.testomania;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.model.Chapter;
import com.quanenia.core.session.ApiManager;
import com.quanenia.roboassessment.R;
import com.quanenia.roboassessment.crash.AssessmentResponseParser;
import com.quanenia.robomateplus.helper.CrashHandler;

import java.util.ArrayList;

import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

public class GeneratingTestActivity extends Activity {

    AssessmentResponseParser helper;

    /**
     * Found in initViews and hidden later from the sync callback, so initViews must run before
     * submitChapters.
     */
    ProgressBar progressBar;
    TextView iconTextView,textView;

    /*
    *
    * init views
    * */
    private void initViews() {
        helper = new AssessmentResponseParser();
        iconTextView = (TextView)findViewById(R.id.txtGeneratingTextIcon);
        textView = (TextView)findViewById(R.id.txtGeneratingText);
        progressBar = (ProgressBar)findViewById(R.id.contentProgressbar);

        // On mobile the progress bar uses the mobile preloader drawable for both its indeterminate
        // and progress states, through the theme-aware getDrawable overload from API 21 on.
        if(CommonUtils.isMobileUserAgent(GeneratingTestActivity.this)){
            if(Build.VERSION.SDK_INT>=21) {
                progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.preloader_bg_mobile, null));
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.preloader_bg_mobile, null));
            } else {
                progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.preloader_bg_mobile));
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.preloader_bg_mobile));
            }
        }

        // Other devices instead get a rounded background in the testomania back color on the root
        // layout.
        if(!CommonUtils.isMobileUserAgent(GeneratingTestActivity.this)){

            LinearLayout mainLayout = (LinearLayout)findViewById(R.id.activity_generating_test);
            mainLayout.setBackground(CommonUtils.createRoundedDrawable(getResources().getColor(R.color.testo_back_color),new float[]{8,8,8,8,8,8,8,8},0,0));
        }
    }

    /*
    * Init status bar
    * */
    private void initStatusBar() {
        Window window = getWindow();
        // Clearing translucency and asking to draw system bar backgrounds is what lets
        // setStatusBarColor take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if(CommonUtils.isMobileUserAgent(GeneratingTestActivity.this)){
            // setStatusBarColor exists only from API 21, so older versions stop here after the
            // window flags are set.
            if(Build.VERSION.SDK_INT<21)
                return;

            window.setStatusBarColor(getResources().getColor(R.color.content_setting_statusbar));
        } else {
            // Landscape following the sensor is set before the SDK check, so older versions get
            // the orientation too.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            if(Build.VERSION.SDK_INT<21)
                return;
            window.setStatusBarColor(getResources().getColor(R.color.transparent_bg));
        }
    }

    /**
     * Apply fonts
     */
    private void applyFont() {
        CommonUtils.setTypeface2(this, textView, getString(R.string.opensans_regular_2));
    }

    /**
     * Sets the icon glyph and its color
     */
    private void setIconText() {
        CommonUtils.setTextViewStyle(this, iconTextView, "Ľ", Color.parseColor("#1caa7f"), 0, -1f);
    }

    /*
    *
    * submit chapters
    * */
    private void submitChapters() {

        String strSubjectCode = PrefUtils.getPreference("pref_key_course_structure_subject_code", "", GeneratingTestActivity.this);
        // The unchecked cast needs the extra to have been put as an ArrayList of Chapter.
        ArrayList<Chapter> lstSelectedChapters = (ArrayList<Chapter>)getIntent().getExtras().get("SelectedChapterList");

        String chapterCode= "";

        // Joins chapter codes with commas and no trailing comma: codes A, B, C give "A,B,C", a
        // single chapter gives just its code, and an empty list leaves the empty string.
        for(int i=0; i<lstSelectedChapters.size(); i++){

            if(i == lstSelectedChapters.size() - 1){
                chapterCode = chapterCode + lstSelectedChapters.get(i).getChapterCode();
            }
            else{
                chapterCode = chapterCode + lstSelectedChapters.get(i).getChapterCode() + ",";
            }
        }


        String strDeviceCode = PrefUtils.getPreference("pref_key_device_code","",GeneratingTestActivity.this);
        // The root URL comes from preferences and falls back to service_url_root, and the format
        // string takes the user, subject, joined chapter and device codes in that order.
        String url = PrefUtils.getPreference("pref_api_root_url", getResources().getString(R.string.service_url_root), GeneratingTestActivity.this);
        url = url + String.format(getResources().getString(R.string.service_url_testomania_addchapterlist), CommonUtils.getUserCode(GeneratingTestActivity.this), strSubjectCode, chapterCode,strDeviceCode);

        ApiManager.getInstance(GeneratingTestActivity.this).getApiService().fetchUrl(url, AppScreen.RequestType.USER_TESTOMANIA_ADD_CHAPTER, new SyncListener() {
            @Override
            public void onSyncStart(SyncItem item) {

                // The item name travels on as strTestDetails, while the chapter list is read again
                // from this activity's intent and forwarded unchanged. finish removes this screen,
                // so back skips it.
                String strDetails = item.getName();
                Intent intent = new Intent(GeneratingTestActivity.this, BestOfLuckActivity.class);
                intent.putExtra("SelectedChapterList",(ArrayList<Chapter>)getIntent().getExtras().get("SelectedChapterList"));
                intent.putExtra("strTestDetails",strDetails);
                startActivity(intent);
                finish();

            }

            @Override
            public void onSyncEnd(SyncItem item) {

                progressBar.setVisibility(View.GONE);

                // Only a non-null, non-empty name is shown as a toast, and the activity closes
                // either way.
                if(item != null && (item.getName() != null && !item.getName().equals(""))){
                    CommonUtils.showToast(GeneratingTestActivity.this,item.getName(),Toast.LENGTH_SHORT,Gravity.CENTER);
                }
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //noinspection PointlessBooleanExpression
        if (getResources().getBoolean(R.bool.is_exception_handler_enabled) == true) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        setContentView(R.layout.activity_testo_generating_test);

        // The order matters: submitChapters comes last because its callbacks use progressBar,
        // which initViews sets.
        initViews();
        initStatusBar();
        applyFont();
        setIconText();
        submitChapters();

    }
}
