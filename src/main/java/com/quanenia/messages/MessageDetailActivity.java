/*
 * Shows a single message's detail screen. onCreate installs a StrictMode VM policy, loads the
 * layout, then sets the orientation and status bar. On a fresh start it copies "message_detail"
 * and "message_position" from the launching intent into the arguments of a new
 * MessageDetailFragment and adds it to the detail container. When the activity is recreated, the
 * fragment manager restores the fragment itself, so no second copy is added.
 */
package com.quanenia.messages;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.quanenia.session.AppResources;
import com.quanenia.messages.fragment.MessageDetailFragment;

import lorritra.lorritra.CommonUtils;

public class MessageDetailActivity extends AppCompatActivity {

    /**
     * Assigned only on a fresh start whose intent carries extras; after recreation, or without
     * extras, it stays null.
     */
    MessageDetailFragment detailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }

        setContentView(AppResources.LayoutRes.activity_message_detail);

        applyOrientationAndStatusBar();

        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            Bundle extras = getIntent().getExtras();
            // Without extras no fragment is added and the container stays empty.
            if (extras != null) {
                arguments.putSerializable("message_detail", extras.getSerializable("message_detail"));
                // Bundle.getInt yields 0 when the key is absent, so a missing position reaches the
                // fragment as 0.
                arguments.putInt("message_position", extras.getInt("message_position"));
                detailFragment = new MessageDetailFragment();
                detailFragment.setArguments(arguments);
                getSupportFragmentManager().beginTransaction()
                        .add(AppResources.IdRes.message_detail_container, detailFragment)
                        .commit();
            }
        }
    }

    private void applyOrientationAndStatusBar() {
        // A mobile user agent or the portrait setting selects sensor portrait; otherwise the
        // screen uses sensor landscape.
        int targetOrientation = CommonUtils.isMobileUserAgent(this)
                || CommonUtils.isPortraitModeEnabled(this) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        setRequestedOrientation(targetOrientation);
        // For Implementation of Status Bar in Android Version 5.0 and above
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor only takes effect when translucent status is off and the window
            // draws the system bar backgrounds, hence both flag changes come first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(AppResources.ColorRes.message_header_color));
        }
    }
}
