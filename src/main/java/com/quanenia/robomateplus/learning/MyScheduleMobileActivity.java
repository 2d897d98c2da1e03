/*
 * Shows the schedule screen with back and search buttons in the action bar, styles both with glyph
 * text and pressed-state backgrounds, and sets the orientation and status bar color. onCreate
 * binds the views before registering listeners, since setListeners uses the fields that bindViews
 * fills. Back closes the screen; a search click does nothing.
 */
package com.quanenia.robomateplus.learning;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quanenia.robomateplus.helper.CrashHandler;
import com.robomateplus.holyheart.R;

import lorritra.lorritra.CommonUtils;

public class MyScheduleMobileActivity extends AppCompatActivity implements View.OnClickListener {

	TextView backButton, searchButton, titleView;

	private void bindViews() {
		backButton = (TextView) findViewById(R.id.back);

		searchButton = (TextView) findViewById(R.id.txtSearch);

		// The title id comes from another module's R class.
		titleView = (TextView) findViewById(com.lanvizo.videosdk.R.id.title);
		CommonUtils.setTypeface2(this, titleView, getString(R.string.opensans_regular_2));
		CommonUtils.setTextViewStyle(this, backButton, "~", Color.WHITE, 0,
				-1.0f);
		CommonUtils.setTextViewStyle(this, searchButton, "s", Color.WHITE, 0,
				-1.0f);

		// Of the color arguments, only action_bar_button_pressed differs from transparent_bg.
		CommonUtils
				.setPressableBackground(this, backButton,  0,
						R.color.transparent_bg, R.color.action_bar_button_pressed,
						R.color.transparent_bg, R.color.transparent_bg);
		CommonUtils
				.setPressableBackground(this, searchButton,0,
						R.color.transparent_bg, R.color.action_bar_button_pressed,
						R.color.transparent_bg, R.color.transparent_bg);

	}

	private void setListeners() { 
		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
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
		// color below take effect on Lollipop and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window =this.getWindow();
			window.clearFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			window.setStatusBarColor(getResources()
					.getColor(R.color.calender_statusbar));
		}
	}

	@Override
	public void onClick(View v) {
		// Compared by identity, because these are the same instances registered in setListeners.
		if (v == backButton) {
			finish();
		} else if (v == searchButton) {

		} 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getResources().getBoolean(R.bool.is_exception_handler_enabled)){
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		}
		setContentView(R.layout.activity_my_schedule_mobile);
		bindViews();
		setListeners();
		applyWindowSettings();
	}
}
