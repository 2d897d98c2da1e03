/*
 * Hosts the course-structure fragment in a video-capable activity, sets its orientation and window
 * flags, and passes video player results back to that fragment. When the player returns OK,
 * onActivityResult unpacks the playback state from the result extras and hands all of it to the
 * fragment's loadVideo. If no course-structure fragment is in the container, a new empty one is
 * put there instead and the returned values are not used. The two listener callbacks do nothing.
 */
package com.quanenia.robomateplus.learning;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.quanenia.robomateplus.helper.CrashHandler;
import com.quanenia.robomateplus.learning.fragments.CourseStructureTab;
import com.robomateplus.holyheart.R;

import java.util.ArrayList;

import lorritra.lorritra.CommonUtils;

public class CourseStructureTabMobileActivity extends YouTubeBaseActivity
		implements CourseStructureTab.CourseActionListener {

	private void setupWindow() {

		// Portrait when either check holds; landscape only when the device is not a mobile agent
		// and portrait mode is off.
		if (CommonUtils.isMobileUserAgent(this)
				|| CommonUtils.isPortraitModeEnabled(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		else {
			setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		Window window = getWindow();

		// The screen stays on while this window is visible.
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Unless debug is enabled, the window content is kept out of screenshots and non-secure
		// displays.
		if (!getResources().getBoolean(R.bool.is_debug_enabled)) {
			window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}

		// Setting the status bar color needs Lollipop or later. The translucent flag is cleared
		// and the bar-background flag is added so the color set next takes effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.clearFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			window.setStatusBarColor(getResources()
					.getColor(R.color.course_video_statusbar));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1887: result of the video player
		if (requestCode == 1887 &&
				resultCode == Activity.RESULT_OK) {
			// Each value is read by its key; a missing key gives false, 0 or null instead of an
			// error.
			Bundle bundle = data.getExtras();
			boolean isResumeVideo = bundle.getBoolean("isResumeVideo");
			long resumePosition = bundle.getLong("resumePosition");
			int restrictWindow = bundle.getInt("resumeWindow");
			String url = bundle.getString("url");
			boolean isRevise = bundle.getBoolean("isRevisionAdded");

			final ArrayList videoAnnotationData = data
					.getExtras()
					.getParcelableArrayList("vnotedata");
			long currentStatus = bundle.getLong("currentStatus");
			long totalDuration = bundle.getLong("totalDuration");
			boolean isOnline = bundle.getBoolean("isOnline");
			String spped = bundle.getString("videospeed");
			String subtitleLocation = bundle.getString("subtitlepath");
			// The transaction is begun here but committed only in the fallback branch.
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction =
					fragmentManager.beginTransaction();
			Fragment courseTabFragment = fragmentManager
					.findFragmentById(R.id.course_structure_fragment);
			// An existing fragment receives all eleven values positionally, so their order must
			// match loadVideo's parameters.
			if (courseTabFragment != null && courseTabFragment
					instanceof CourseStructureTab){
				((CourseStructureTab)
						courseTabFragment).loadVideo(url, isResumeVideo, resumePosition,
						restrictWindow, videoAnnotationData, isRevise,currentStatus,totalDuration,isOnline, spped,subtitleLocation);

			}else {
				// The replacement fragment gets none of the values unpacked above.
				CourseStructureTab courseStructureTab = new CourseStructureTab();
				fragmentTransaction.replace(R.id.course_structure_fragment,
						courseStructureTab);
				fragmentTransaction.commit();
			}
		}
	}
	@Override
	public void onCodeChanged(String s) {

	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getResources().getBoolean(R.bool.is_exception_handler_enabled)){
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		}
		setContentView(R.layout.activity_course_structure_tab_mobile);
		// Runs after setContentView, so the orientation request and window flags apply to the
		// inflated screen.
		setupWindow();
	}
	@Override
	public void onAction(int positionOfNavigation, String navigateThroughCode) {
	}
}
