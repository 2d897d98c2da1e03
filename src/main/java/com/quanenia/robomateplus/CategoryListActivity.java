/*
 * Shows course categories in a vertical list; tapping one saves its code and name to preferences
 * and opens the course screen. onCreate optionally installs a crash handler, inflates the layout,
 * wires the adapter and back button, styles the title, then fixes orientation, background and
 * status bar colour by device type. Leaving the screen with the back button view or the system
 * back key logs the user out: a logout request is sent when online, the product database is
 * closed, logout state is recorded, user profile preferences are blanked and the app's launch
 * activity is restarted in a fresh task.
 */
package com.quanenia.robomateplus;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.core.session.ApiManager;
import com.quanenia.core.session.AppDataProvider;
import com.quanenia.core.session.DataManager;
import com.quanenia.robomateplus.helper.CrashHandler;
import com.quanenia.robomateplus.learning.RoboCourseActivity;
import com.quanenia.robomateplus.listener.OnItemClickListener;
import com.robomateplus.holyheart.R;

import java.util.HashMap;

import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

public class CategoryListActivity extends AppCompatActivity implements View.OnClickListener, OnItemClickListener {
    RecyclerView recyclerView;
    CategoryAdapter adapter;
    TextView backButton;
    LinearLayout mainContainer;
    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A boolean resource decides whether uncaught exceptions go to CrashHandler; it is
        // installed before setContentView so failures during the rest of setup reach it.
        if (getResources().getBoolean(R.bool.is_exception_handler_enabled)){
            ///*** Code to Implement Exception Handller Begin here //
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
            ///*** Code to Implement Exception Handller End Here //
        }
        setContentView(R.layout.activity_category_list);
        bindViews();
        setupListeners();
        showTitle();
        applyWindowStyle();
    }


    private void applyWindowStyle() {
        // Mobile devices or devices with portrait mode enabled get sensor portrait and the
        // portrait background; all others get sensor landscape and the landscape background.
        if(CommonUtils.isMobileUserAgent(this) || CommonUtils.isPortraitModeEnabled(this)){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            mainContainer.setBackground(getResources().getDrawable(R.drawable.category_back_portrait));
        }else{
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            mainContainer.setBackground(getResources().getDrawable(R.drawable.sciencebackground));
        }

        // Setting the status bar colour needs API 21, and it only shows once translucent status is
        // cleared and the window draws system bar backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.homepage_statusbar));
        }

    }


    private void bindViews() {
        titleView = (TextView) findViewById(R.id.txtTitle);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mainContainer = (LinearLayout) findViewById(R.id.mainContainer);
        backButton = (TextView) findViewById(R.id.backbutton);
        CommonUtils.setTextViewStyle(this,backButton,"~",-1, Typeface.NORMAL,-1f );
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // The activity is passed both as context and as the OnItemClickListener whose onItemClick
        // handles category taps.
        adapter = new CategoryAdapter(this,this);
        recyclerView.setAdapter(adapter);

    }

    private void showTitle() {
        CommonUtils.setTypeface2(this, titleView, getString(R.string.opensans_regular_2));
    }

    private void setupListeners() {
        backButton.setOnClickListener(this);
    }

    private void logout(){
        if (CommonUtils.isNetworkConnected(this)) {
            // Both sync callbacks are empty, so the local logout steps below run regardless of the
            // request's outcome, and offline users are logged out locally only.
            ApiManager.getInstance(this).getApiService().logout(AppScreen.RequestType.USER_LOG_OUT, new SyncListener() {
                @Override
                public void onSyncStart(SyncItem syncItem) {

                }

                @Override
                public void onSyncEnd(SyncItem syncItem) {

                }
            });
        }

        String dbName =  CommonUtils.getProductDbName(this);
        // An empty product database name means there is no database to close.
        if(!dbName.isEmpty()){
            DataManager.getInstance(this).openDatabase(dbName, false).closeDatabase();
        }

        PrefUtils.setPreference("pref_app_process_id", 0, this);
        HashMap<String, Object> eventCustomDimension = new HashMap<String, Object>();
        eventCustomDimension.put("Action_performed", "log_out");
        CommonUtils.trackEvent(this, eventCustomDimension, "General_Action");
        /***** set user logout Preference *******/
        PrefUtils.setPreference("pref_key_user_logout", true, this);
        clearUserPreferences();

        // NEW_TASK with CLEAR_TASK removes every existing activity, so the relaunched entry screen
        // starts alone, with isLogOut set to true.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("isLogOut",true);
        startActivity(intent);
        this.finish();

    }

    /**
     * Blanks each stored user field with an empty string, or false for the boolean flag, instead
     * of deleting the keys.
     */
    private void clearUserPreferences() {
        PrefUtils.setPreference("pref_uservo_usercode", "", this);
        PrefUtils.setPreference("pref_key_user_spicode", "", this);
        PrefUtils.setPreference("pref_uservo_firstname", "", this);
        PrefUtils.setPreference("pref_uservo_lastname", "", this);
        PrefUtils.setPreference("pref_uservo_doa", "", this);
        PrefUtils.setPreference("pref_uservo_contact1", "", this);
        PrefUtils.setPreference("pref_uservo_contact2", "", this);
        PrefUtils.setPreference("pref_uservo_emailid", "", this);
        PrefUtils.setPreference("pref_uservo_address", "", this);
        PrefUtils.setPreference("pref_uservo_pincode", "", this);
        PrefUtils.setPreference("pref_uservo_country", "", this);
        PrefUtils.setPreference("pref_uservo_isuat", false, this);
        PrefUtils.setPreference("pref_key_profile_image", "", this);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The tapped position indexes AppDataProvider's category list; code and name are both
        // saved before RoboCourseActivity is started.
        PrefUtils.setPreference("pref_key_user_course_category_code", AppDataProvider.getInstance(this).getCategories().get(position).getCategoryCode(), this);
        PrefUtils.setPreference("pref_key_user_course_category_name", AppDataProvider.getInstance(this).getCategories().get(position).getCategoryName(), this);
        Intent intent=new Intent(this,RoboCourseActivity.class);
        startActivity(intent);

        CommonUtils.isMobileUserAgent(this);
    }

        @Override
    public void onBackPressed() {
            // The default back handling runs first, then logout restarts the app in a new task.
            super.onBackPressed();
            logout();
    }

    @Override
    public void onClick(View v) {
        // Compares by reference, so only the bound back button view triggers logout.
        if (v == backButton) {
            logout();
        }
    }
}
