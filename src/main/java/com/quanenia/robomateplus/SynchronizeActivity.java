/*
 * Screen that pushes locally recorded student data (content activity, vNotes, test scores, lecture
 * attendance) to the server and pulls content, tests, schedules, activations, user details and a
 * chained full restore. onCreate binds views, derives every row's state from counters kept in
 * preferences under keys prefixed with the user code and product code, then starts three loaders
 * that fill the pending upload lists. Clicks send requests through the shared data service with
 * this activity as SyncListener. onSyncStart hands most responses to ServiceRequestTask, which
 * stores them in the background and then updates the UI or sends the next request. Fan-out
 * requests share one countdown pair of fields.
 */
package com.quanenia.robomateplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanenia.callback.AsyncDataService;
import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.model.LectureAttendance;
import com.quanenia.model.TestPaper;
import com.quanenia.model.TestResult;
import com.quanenia.model.UserActivity;
import com.quanenia.network.VolleyRequestFactory;
import com.quanenia.response.CourseSyncResponse;
import com.quanenia.response.UserActivityResponse;
import com.quanenia.core.session.ApiManager;
import com.quanenia.core.session.DataManager;
import com.quanenia.robomateplus.helper.CrashHandler;
import com.quanenia.sync.DataSyncManager;
import com.nononsenseapps.filepicker.FilePickerActivity;
import com.robomateplus.holyheart.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import lorritra.model.VNote;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SynchronizeActivity extends AppCompatActivity implements View.OnClickListener, SyncListener{

	/**
	 * Request code passed to startActivityForResult when opening the file picker; onActivityResult
	 * only acts on results carrying this code, so both places must keep using the same constant.
	 */
	private static final int REQUEST_CHOOSER = 1234;
	RelativeLayout lectureContainer, newTestContainer, activateTestContainer,updateSdcardContainer, restoreStudentDataContainer;
	TextView uploadIcon, userBatchDetailIcon, userProductDetailIcon, userDetailIcon, chapterLockIcon, downloadIcon,updateSdcardIcon, restoreDataDownloadIcon;
	TextView restoreActivityIcon, restoreChapterTestIcon, restoreSendLectureIcon;
	TextView chapterLockingDetails, chapterLockingDetailsMsg;
	TextView restoreActivityTitle, restoreActivityMsg, restoreChapterTest, restoreChapterTestMsg, restoreSendLecture, restoreSendLectureMsg;
	RelativeLayout userBatchDetailContainer, userProductDetailContainer;
	TextView backButton;
	RelativeLayout userDetailContainer;
	RelativeLayout sendLectureContainer,chapterLockingContainer;
	/**
	 * Parses and stores server responses; created in bindViews, which onCreate runs before the
	 * three loaders and before any request can complete, so every background task that uses it
	 * finds it set.
	 */
	DataSyncManager syncManager;
	/**
	 * Pending lecture attendance rows, assigned by LectureItemLoader.onPostExecute on the main
	 * thread; stays null until that loader finishes, and the send-lecture click reads its size to
	 * decide between uploading and clearing.
	 */
	ArrayList<LectureAttendance> lectureList;
	ProgressBar progressBar;
	/**
	 * Thirteenth comma field of the version-check result parsed in showUpdateDialog; once every
	 * test fetched for that check has completed, it is saved as the database version in both the
	 * product and the student database.
	 */
	String pendingTestId;
	/**
	 * Views inside the update dialog, assigned only by showUpdateDialog; the completion code in
	 * onSyncEnd and ServiceRequestTask touches them only after checking that mUpdateVersionDialog
	 * is not null, which is the guard that they exist.
	 */
	TextView newContentText, newContentDownloadText, successMsgText, testUpdateText, testDeleteText;
	Button okButton;
	LinearLayout uploadContainer, downloadContainer, browseSdcardContainer, restoreDataContainer, userContainer;
	/**
	 * Version-update dialog for online products; null until the content row is first clicked for
	 * an online product, and used as the marker that the dialog views above have been looked up.
	 */
	private Dialog mUpdateVersionDialog;
	RelativeLayout chapterTestContainer;
	
	TextView activityTitle;
	TextView activityMsg;
	TextView activityUpload;
	TextView chapterTest;
	TextView chapterTestMsg;
	TextView chapterTestUpload;
	TextView lectureDownload;
	TextView downloadMsg;
	TextView path;
	TextView subPath;
	TextView activityPathDownload;
	TextView lecture;
	TextView subLecture;
	
	TextView newTest;
	TextView subNewTest;
	TextView newTestDownload;
	
	TextView activateTest;
	TextView subActivateTest;
	TextView activateTestDownload;
	TextView sendLectureIcon, sendLectureDetails, sendLectureMsg;
	RelativeLayout activityContainer, pathContainer;
	/**
	 * Unsynced test results and content activity rows loaded off the main thread by TestLoader and
	 * ContentActivityLoader; both stay null until their loader posts a result, and the activity
	 * click returns early while its list is still null.
	 */
	private ArrayList<TestResult> mTestList;
	private ArrayList<UserActivity> mContentActivityList;
	/**
	 * Countdown shared by every fan-out (activity, test, attendance uploads, test and question
	 * downloads): each start sets both fields to the item count, and each completion decrements
	 * only the variable one. Example: three uploads set both to 3; after the first ack the message
	 * reads 1 of 3 and work continues; when the variable reaches 0 the finishing branch runs.
	 */
	private int mListSizeVariable = 0;
	private int mTotalListSizeFixed = 0;
	/**
	 * Timestamps are stored in preferences in server form, year-month-day with a 24-hour time, and
	 * parsed with serverDateFormat, then reformatted with displayDateFormat as day, short month
	 * name, year and time for the Last Update labels.
	 */
	SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
	SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Colours a row title with the active colour when the row has pending work and the non-active
	 * colour otherwise; setSubTextColor below does the same for the row's secondary line with its
	 * own pair of colours.
	 */
	private void setItemTextColor(TextView txtView,boolean val){
		if(val){
			txtView.setTextColor(getResources().getColor(R.color.sync_item_active_color));
		}
		else{
			txtView.setTextColor(getResources().getColor(R.color.sync_item_non_active_color));
		}
	}

	private void setSubTextColor(TextView txtView,boolean val){
		if(val){
			txtView.setTextColor(getResources().getColor(R.color.sync_sub_item_active_color));
		}
		else{
			txtView.setTextColor(getResources().getColor(R.color.sync_sub_item_non_active_color));
		}
	}

	/**
	 * Runs the database version check for an online product in a dialog that cannot be dismissed
	 * by an outside touch. The check's response is stored in the background; the result string is
	 * split on # into a bracketed list of test ids and thirteen comma-separated values, twelve
	 * update/delete counts for subject, chapter, topic, subtopic, module and lesson plan plus the
	 * pending version id. Each test id then triggers a detail fetch whose completions count down
	 * and finally enable the OK button.
	 */
	private void showUpdateDialog(String dbName) {
		mUpdateVersionDialog = new Dialog(this, R.style.CustomDialogTheme);
		mUpdateVersionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mUpdateVersionDialog.setContentView(R.layout.download_content_popup);
		mUpdateVersionDialog.setCanceledOnTouchOutside(false);

		mUpdateVersionDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mUpdateVersionDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(
						android.R.color.transparent)));
		mUpdateVersionDialog.show();
		LinearLayout downloadContainer  = (LinearLayout)mUpdateVersionDialog.findViewById(R.id.download_content_container);
		progressBar = (ProgressBar) mUpdateVersionDialog.findViewById(R.id.progressbar);
		// On phone-sized devices the progress bar gets the mobile preloader drawable for both
		// indeterminate and determinate modes; Lollipop and later need the theme-aware getDrawable
		// overload, older versions the single-argument one.
		if (CommonUtils.isMobileUserAgent(SynchronizeActivity.this)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				progressBar	.setIndeterminateDrawable(getResources().getDrawable(
						R.drawable.preloader_bg_mobile, null));
				progressBar.setProgressDrawable(getResources().getDrawable(
						R.drawable.preloader_bg_mobile, null));
			} else {
				progressBar	.setIndeterminateDrawable(getResources().getDrawable(
						R.drawable.preloader_bg_mobile));
				progressBar.setProgressDrawable(getResources().getDrawable(
						R.drawable.preloader_bg_mobile));
			}

		}
		final TextView subjectUpdateText = (TextView) mUpdateVersionDialog.findViewById(R.id.txt_subject_update);
		final TextView subjectDeleteText = (TextView) mUpdateVersionDialog.findViewById(R.id.txt_subject_delete);
		final TextView chapterUpdateText = (TextView) mUpdateVersionDialog.findViewById(R.id.txt_chapter_update);
		final TextView chapterDeleteText = (TextView) mUpdateVersionDialog.findViewById(R.id.txt_chapter_delete);
		final TextView topicUpdateText = (TextView) mUpdateVersionDialog.findViewById(R.id.txt_topic_update);
		final TextView topicDeleteText = (TextView) mUpdateVersionDialog.findViewById(R.id.txt_topic_delete);
		final TextView subTopicUpdateText = (TextView) mUpdateVersionDialog.findViewById(R.id.txt_subtopic_update);
		final TextView subTopicDeleteText = (TextView) mUpdateVersionDialog.findViewById(R.id.txt_subtopic_delete);
		final TextView moduleUpdateText = (TextView) mUpdateVersionDialog.findViewById(R.id.txt_module_update);
		final TextView moduleDeleteText = (TextView) mUpdateVersionDialog.findViewById(R.id.txt_module_delete);
		final TextView lessonPlanUpdateText = (TextView) mUpdateVersionDialog.findViewById(R.id.txt_lessonPlan_update);
		final TextView lessonPlanDeleteText = (TextView) mUpdateVersionDialog.findViewById(R.id.txt_LessonPlan_delete);

		newContentText  = (TextView) mUpdateVersionDialog.findViewById(R.id.txt_new_content);
		newContentDownloadText  = (TextView) mUpdateVersionDialog.findViewById(R.id.txt_new_content_download);
		successMsgText = (TextView) mUpdateVersionDialog.findViewById(R.id.txt_success_msg);
		testUpdateText = (TextView) mUpdateVersionDialog.findViewById(R.id.txt_test_update);
		testDeleteText = (TextView) mUpdateVersionDialog.findViewById(R.id.txt_test_delete);
		okButton = (Button)mUpdateVersionDialog.findViewById(R.id.btnDBDownloadOK);
		// The OK button starts disabled and half transparent; it is enabled only by the completion
		// branch that runs when every test fetch has finished, so the user cannot close the dialog
		// mid-download.
		okButton.setEnabled(false);
		okButton.setAlpha(0.5f);
		okButton.setBackground(CommonUtils.createRoundedDrawable(0,new float[]{8,8,8,8,8,8,8,8},1, Color.parseColor("#04B4AE")));
		newContentDownloadText.setVisibility(View.GONE);
		downloadContainer.setBackground(CommonUtils.createRoundedDrawable(Color.WHITE,new float[]{8,8,8,8,8,8,8,8},1, Color.GRAY));
		// This version-check request uses an anonymous listener, not the activity, so its end
		// callback only closes the dialog; the per-test fetches issued from it use the activity as
		// listener and are counted in onSyncEnd and ServiceRequestTask.
		ApiManager.getInstance(this).getDataService().checkDatabaseVersion(dbName,CommonUtils.getProductCode(this), AppScreen.RequestType.DATABASE_VERSION_UPDATE,new SyncListener() {
			@Override
			public void onSyncStart(final SyncItem item) {
				// saveVersionUpdate stores the response, so it runs in doInBackground; the dialog
				// views are then filled in onPostExecute, which runs on the main thread.
				new AsyncTask<String,Void,String>() {
					@Override
					protected String doInBackground(String... voids) {
						return syncManager.saveVersionUpdate(item.getName(),SynchronizeActivity.this);
					}

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}

					@Override
					protected void onPostExecute(String s) {
						super.onPostExecute(s);
						// An empty result means nothing was stored, so the dialog is closed
						// instead of waiting for test fetches that will never be issued.
						if(!TextUtils.isEmpty(s)){
							String[] strings = s.split("#");
							if(strings[1]!=null && strings[1].length()>0){
								// The count list is read by fixed position, thirteen entries from
								// index 0 to 12, so the stored result must keep exactly this order
								// of update/delete pairs followed by the version id.
								String[] categoryList = strings[1].split(",");
								subjectUpdateText.setText(categoryList[0]);
								subjectDeleteText.setText(categoryList[1]);
								chapterUpdateText.setText(categoryList[2]);
								chapterDeleteText.setText(categoryList[3]);
								topicUpdateText.setText(categoryList[4]);
								topicDeleteText.setText(categoryList[5]);
								subTopicUpdateText.setText(categoryList[6]);
								subTopicDeleteText.setText(categoryList[7]);
								moduleUpdateText.setText(categoryList[8]);
								moduleDeleteText.setText(categoryList[9]);
								lessonPlanUpdateText.setText(categoryList[10]);
								lessonPlanDeleteText.setText(categoryList[11]);
								pendingTestId = categoryList[12];
							}
							String[] strc = strings[0].split(",");
							// An empty list, "[]", has no test id to fetch.
							if(strc!=null && strc.length > 0 && !strings[0].replaceAll("[\\[\\]\\s]", "").isEmpty()){
								// Both counters get the number of ids before any fetch is issued,
								// so each USER_TEST_DETAILS completion decrements from the full
								// count. Example: "[11,12]" splits into "[11" and "12]", the
								// brackets are removed, two fetches go out and both counters
								// become 2.
								mListSizeVariable = strc.length;
								mTotalListSizeFixed = strc.length;
								for(int i=0;i<strc.length;i++){
									String testId = strc[i];
									if(strc[i].contains("["))
										testId = testId.replace("[","");
									if(strc[i].contains("]"))
										testId = testId.replace("]","");

									// The URL is the root stored in pref_api_root_url, falling
									// back to the service_url_root resource, followed by the test
									// detail path formatted with this test id.
									String testUrl = PrefUtils.getString("pref_api_root_url", getResources().getString(R.string.service_url_root), SynchronizeActivity.this) + String.format(getResources().getString(R.string.service_url_dynamic_test_subject_paper_details), testId);
									ApiManager.getInstance(SynchronizeActivity.this).getDataService().fetchUrl(testUrl, AppScreen.RequestType.USER_TEST_DETAILS,SynchronizeActivity.this);
								}
							}
							else{
								// No test id to fetch: the dialog closes here, and the version id
								// is not saved because the completion branch that saves it is
								// never reached.
								mUpdateVersionDialog.dismiss();
							}
						}
						else{
							mUpdateVersionDialog.dismiss();
						}
					}
				}.execute();
			}

			@Override
			public void onSyncEnd(SyncItem item) {
				// The end callback of the version check itself closes the dialog, whatever the
				// cause of the end.
				mUpdateVersionDialog.dismiss();
			}
		});
	}

	/**
	 * Phones and small tablets are locked to sensor portrait, larger tablets to sensor landscape.
	 * On Lollipop and later the translucent status flag is cleared and system bar background
	 * drawing is enabled, which setStatusBarColor requires before the chosen colour shows.
	 */
	private void applyScreenOrientation() {
		if (CommonUtils.isMobileUserAgent(this) || CommonUtils.isSmallTablet(this)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.homepage_statusbar));
		}
	}

	/**
	 * Creates the sync manager, looks up every row view, gives rows their pressed-state
	 * backgrounds, then sets row states from preference counters and fills each row's Last Update
	 * line from its stored server timestamp. The state methods are called only after all lookups,
	 * since they touch views from every section.
	 */
	private void bindViews() {
		syncManager = new DataSyncManager();
		backButton = (TextView) findViewById(R.id.backbutton);


		activityTitle =(TextView) findViewById(R.id.txtActivity);
		activityMsg =(TextView) findViewById(R.id.txtActivityMsg);
		activityUpload =(TextView) findViewById(R.id.txtActUpload);
		chapterTest =(TextView) findViewById(R.id.txtChapterTest);
		chapterTestMsg =(TextView) findViewById(R.id.txtChapterTestMsg);
		chapterTestUpload =(TextView) findViewById(R.id.txtChapTestUpload);
		downloadMsg =(TextView) findViewById(R.id.txtDownloadMsg);
		path =(TextView) findViewById(R.id.txtPath);
		subPath =(TextView) findViewById(R.id.txtSubPath);
		activityPathDownload =(TextView) findViewById(R.id.txtActPathDownload);
		lecture =(TextView) findViewById(R.id.txtLecture);
		subLecture =(TextView) findViewById(R.id.txtSubLecture);
		lectureDownload =(TextView) findViewById(R.id.txtLectureDownload);

		newTest =(TextView) findViewById(R.id.txtNewTest);
		subNewTest =(TextView) findViewById(R.id.txtSubNewTest);
		newTestDownload =(TextView) findViewById(R.id.txtNewTestDownload);



		activateTest =(TextView) findViewById(R.id.txtActivateTest);
		subActivateTest =(TextView) findViewById(R.id.txtSubActivateTest);
		activateTestDownload =(TextView) findViewById(R.id.txtActivateTestDownload);

		sendLectureDetails = (TextView) findViewById(R.id.txtsendLectureDetails);
		sendLectureMsg = (TextView) findViewById(R.id.txtSendLectureMsg);
		sendLectureIcon = (TextView) findViewById(R.id.iconsendLecture);

		chapterLockingDetails = (TextView) findViewById(R.id.txt_chapterlocking_details);
		chapterLockingDetailsMsg = (TextView) findViewById(R.id.txt_chapterlocking_details_msg);

		// The back button is a TextView styled through setTextViewStyle with a glyph string
		// instead of an image.
		CommonUtils.setTextViewStyle(this, backButton, "~", -1, 0, -1f);

		activityContainer = (RelativeLayout)findViewById(R.id.ActivityContainer);
		chapterTestContainer = (RelativeLayout)findViewById(R.id.ChapterTestContainer);
		pathContainer = (RelativeLayout)findViewById(R.id.PathContainer);
		lectureContainer = (RelativeLayout)findViewById(R.id.LectureContainer);
		newTestContainer = (RelativeLayout)findViewById(R.id.NewTestContainer);
		activateTestContainer = (RelativeLayout)findViewById(R.id.ActivateTestContainer);
		sendLectureContainer = (RelativeLayout)findViewById(R.id.sendLectureContainer);
		chapterLockingContainer = (RelativeLayout)findViewById(R.id.ChapterLockingContainer);

		updateSdcardContainer = (RelativeLayout) findViewById(R.id.updatesdcardContainer);
		// The SD card row is forced visible here; hideRestrictedItems may still hide its parent
		// container for one subscription type.
		updateSdcardContainer.setVisibility(View.VISIBLE);

		restoreStudentDataContainer = (RelativeLayout) findViewById(R.id.restore_student_data_container);

		restoreActivityTitle = (TextView) findViewById(R.id.txtRestoreActivity);
		restoreActivityMsg = (TextView) findViewById(R.id.txtRestoreActivityMsg);
		restoreChapterTest = (TextView) findViewById(R.id.txtRestoreChapterTest);
		restoreChapterTestMsg = (TextView) findViewById(R.id.txtRestoreChapterTestMsg);
		restoreSendLecture = (TextView) findViewById(R.id.txtRestoreSendLecture);
		restoreSendLectureMsg = (TextView) findViewById(R.id.txtRestoreSendLectureMsg);

		uploadContainer = (LinearLayout) findViewById(R.id.upload_main_container);
		uploadIcon = (TextView) findViewById(R.id.txtUploadIcon);

		downloadContainer = (LinearLayout) findViewById(R.id.download_main_container);
		downloadIcon = (TextView) findViewById(R.id.txtDownloadIcon);

		browseSdcardContainer  = (LinearLayout) findViewById(R.id.browse_sdcard_main_container);
		userContainer = (LinearLayout) findViewById(R.id.user_main_container);
		updateSdcardIcon = (TextView) findViewById(R.id.iconupdatesdcard);

		restoreDataContainer =  (LinearLayout) findViewById(R.id.restore_data_main_container);
		restoreDataDownloadIcon = (TextView) findViewById(R.id.txt_restore_data_download);

		restoreActivityIcon =  (TextView) findViewById(R.id.txtRestoreActivityIcon);
		restoreChapterTestIcon =  (TextView) findViewById(R.id.txtRestoreChapterTestIcon);
		restoreSendLectureIcon =  (TextView) findViewById(R.id.txtRestoreSendLectureIcon);

		userBatchDetailIcon = (TextView) findViewById(R.id.iconUserBatchDetailDownLoad);
		userProductDetailIcon = (TextView) findViewById(R.id.iconUserProductDetailDownLoad);
		userDetailIcon = (TextView) findViewById(R.id.iconUserDetailDownLoad);
		userBatchDetailContainer = (RelativeLayout) findViewById(R.id.userBatchDetailContainer);
		userProductDetailContainer = (RelativeLayout) findViewById(R.id.userProductDetailContainer);
		userDetailContainer = (RelativeLayout) findViewById(R.id.userDetailContainer);
		chapterLockIcon = (TextView) findViewById(R.id.icon_chapter_lock);
		chapterLockingContainer = (RelativeLayout) findViewById(R.id.ChapterLockingContainer);

		// Each tappable row gets the same pressed-state background built from the list item,
		// selection and transparent colours.
		CommonUtils.setPressableBackground(this, activityContainer, 0, R.color.synchronized_list_item_background, R.color.all_selection_color, R.color.transparent_bg, R.color.transparent_bg);
		CommonUtils.setPressableBackground(this, chapterTestContainer, 0, R.color.synchronized_list_item_background, R.color.all_selection_color, R.color.transparent_bg, R.color.transparent_bg);
		CommonUtils.setPressableBackground(this, pathContainer, 0, R.color.synchronized_list_item_background, R.color.all_selection_color, R.color.transparent_bg, R.color.transparent_bg);
		CommonUtils.setPressableBackground(this, lectureContainer, 0, R.color.synchronized_list_item_background, R.color.all_selection_color, R.color.transparent_bg, R.color.transparent_bg);
		CommonUtils.setPressableBackground(this, newTestContainer, 0, R.color.synchronized_list_item_background, R.color.all_selection_color, R.color.transparent_bg, R.color.transparent_bg);
		CommonUtils.setPressableBackground(this, activateTestContainer, 0, R.color.synchronized_list_item_background, R.color.all_selection_color, R.color.transparent_bg, R.color.transparent_bg);
		CommonUtils.setPressableBackground(this, sendLectureContainer, 0, R.color.synchronized_list_item_background, R.color.all_selection_color, R.color.transparent_bg, R.color.transparent_bg);
		CommonUtils.setPressableBackground(this, chapterLockingContainer, 0, R.color.synchronized_list_item_background, R.color.all_selection_color, R.color.transparent_bg, R.color.transparent_bg);
		CommonUtils.setPressableBackground(this, restoreStudentDataContainer, 0, R.color.synchronized_list_item_background, R.color.all_selection_color, R.color.transparent_bg, R.color.transparent_bg);
		CommonUtils.setPressableBackground(this, updateSdcardContainer, 0, R.color.synchronized_list_item_background, R.color.all_selection_color, R.color.transparent_bg, R.color.transparent_bg);
		CommonUtils.setPressableBackground(this, userDetailContainer, 0, R.color.synchronized_list_item_background, R.color.all_selection_color, R.color.transparent_bg, R.color.transparent_bg);
		CommonUtils.setPressableBackground(this, userProductDetailContainer, 0, R.color.synchronized_list_item_background, R.color.all_selection_color, R.color.transparent_bg, R.color.transparent_bg);
		CommonUtils.setPressableBackground(this, userBatchDetailContainer, 0, R.color.synchronized_list_item_background, R.color.all_selection_color, R.color.transparent_bg, R.color.transparent_bg);


		// Row states come from preferences at creation time; later changes are redrawn by calling
		// updateDownloadStates or updateUploadStates again after the matching counter is written.
		updateDownloadStates();
		updateUploadStates();
		setRestoreIcons();
		hideRestrictedItems();

		// Each block reads the last sync timestamp for one data set from a key built from user
		// code, product code and a suffix, and shows it reformatted. An empty value leaves the
		// label as laid out; a value that fails to parse is logged and also leaves it unchanged.
		try {
			String serviceDatePath = PrefUtils.getString(String.format("%1$s_%2$s_content_structure", CommonUtils.getUserCode(this),
					CommonUtils.getProductCode(SynchronizeActivity.this)), "", SynchronizeActivity.this);
			if(!TextUtils.isEmpty(serviceDatePath)){
				subPath.setText("Last Update "+displayDateFormat.format(serverDateFormat.parse(serviceDatePath)));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		try {
			String serviceDateLecture = PrefUtils.getString(String.format("%1$s_%2$s_lecture_schedule", CommonUtils.getUserCode(this),
					CommonUtils.getProductCode(SynchronizeActivity.this)), "", SynchronizeActivity.this);
			if(!TextUtils.isEmpty(serviceDateLecture)){
				subLecture.setText("Last Update "+displayDateFormat.format(serverDateFormat.parse(serviceDateLecture)));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		try {
			String serviceDateActiveTest = PrefUtils.getString(String.format("%1$s_%2$s_test_activation", CommonUtils.getUserCode(this),
					CommonUtils.getProductCode(SynchronizeActivity.this)), "", SynchronizeActivity.this);
			if(!TextUtils.isEmpty(serviceDateActiveTest)){
				subActivateTest.setText("Last Update "+displayDateFormat.format(serverDateFormat.parse(serviceDateActiveTest)));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		try {
			String serviceDateActiveTest = PrefUtils.getString(String.format("%1$s_%2$s_test", CommonUtils.getUserCode(this),
					CommonUtils.getProductCode(SynchronizeActivity.this)), "", SynchronizeActivity.this);
			if(!TextUtils.isEmpty(serviceDateActiveTest)){
				subNewTest.setText("Last Update "+displayDateFormat.format(serverDateFormat.parse(serviceDateActiveTest)));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		try {
			String serviceDateChapterLock = PrefUtils.getString(String.format("%1$s_%2$s_pref_last_chapter_activation_date", CommonUtils.getUserCode(this), CommonUtils.getProductCode(SynchronizeActivity.this)), "", SynchronizeActivity.this);
			if(!TextUtils.isEmpty(serviceDateChapterLock)){
				Date pref_service_date = serverDateFormat.parse(serviceDateChapterLock);
				chapterLockingDetailsMsg.setText("Last Update " + displayDateFormat.format(pref_service_date));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Online products get tests through the version-update dialog opened from the content row,
		// so the separate new-test row is hidden for them.
		if(CommonUtils.isProductOnline(SynchronizeActivity.this)){
			newTestContainer.setVisibility(View.GONE);
		}



	}




	/**
	 * Styles the restore and user-detail icons, then gives section containers and header icons
	 * rounded white or icon-coloured backgrounds: radius 12 for containers and 8 for icons on
	 * phones, 8 and 6 elsewhere. The restore sub-rows are always drawn in non-active colours
	 * because they are not individually clickable.
	 */
	private void setRestoreIcons(){
		CommonUtils.setTextViewStyle(this,  updateSdcardIcon, "đ", -1, 0, -1f);
		CommonUtils.setTextViewStyle(this,  restoreDataDownloadIcon, "D", -1, 0, -1f);
		CommonUtils.setTextViewStyle(this, restoreActivityIcon, "D", getResources().getColor(R.color.sync_item_non_active_color), 0, -1f);
		CommonUtils.setTextViewStyle(this, restoreChapterTestIcon, "D", getResources().getColor(R.color.sync_item_non_active_color), 0, -1f);
		CommonUtils.setTextViewStyle(this, restoreSendLectureIcon, "D", getResources().getColor(R.color.sync_item_non_active_color), 0, -1f);
		CommonUtils.setTextViewStyle(this, userBatchDetailIcon, "D", getResources().getColor(R.color.sychronize_icon_back_color), 0, -1f);
		CommonUtils.setTextViewStyle(this, userProductDetailIcon, "D", getResources().getColor(R.color.sychronize_icon_back_color), 0, -1f);
		CommonUtils.setTextViewStyle(this, userDetailIcon, "D", getResources().getColor(R.color.sychronize_icon_back_color), 0, -1f);
		if(CommonUtils.isMobileUserAgent(SynchronizeActivity.this)){
			uploadContainer.setBackground(CommonUtils.createRoundedDrawable(Color.WHITE,new float[]{12,12,12,12,12,12,12,12},0, Color.WHITE));
			downloadContainer.setBackground(CommonUtils.createRoundedDrawable(Color.WHITE,new float[]{12,12,12,12,12,12,12,12},0, Color.WHITE));
			userContainer.setBackground(CommonUtils.createRoundedDrawable(Color.WHITE,new float[]{12,12,12,12,12,12,12,12},0, Color.WHITE));
			browseSdcardContainer.setBackground(CommonUtils.createRoundedDrawable(Color.WHITE,new float[]{12,12,12,12,12,12,12,12},0, Color.WHITE));
			restoreDataContainer.setBackground(CommonUtils.createRoundedDrawable(Color.WHITE,new float[]{12,12,12,12,12,12,12,12},0, Color.WHITE));
			uploadIcon.setBackground(CommonUtils.createRoundedDrawable(getResources().getColor(R.color.sychronize_icon_back_color),new float[]{8,8,8,8,8,8,8,8},0, Color.WHITE));
			downloadIcon.setBackground(CommonUtils.createRoundedDrawable(getResources().getColor(R.color.sychronize_icon_back_color),new float[]{8,8,8,8,8,8,8,8},0, Color.WHITE));
			restoreDataDownloadIcon.setBackground(CommonUtils.createRoundedDrawable(getResources().getColor(R.color.sychronize_icon_back_color),new float[]{8,8,8,8,8,8,8,8},0, Color.WHITE));
			updateSdcardIcon.setBackground(CommonUtils.createRoundedDrawable(getResources().getColor(R.color.sychronize_icon_back_color),new float[]{8,8,8,8,8,8,8,8},0, Color.WHITE));
		}
		else{
			uploadContainer.setBackground(CommonUtils.createRoundedDrawable(Color.WHITE,new float[]{8,8,8,8,8,8,8,8},0, Color.WHITE));
			downloadContainer.setBackground(CommonUtils.createRoundedDrawable(Color.WHITE,new float[]{8,8,8,8,8,8,8,8},0, Color.WHITE));
			userContainer.setBackground(CommonUtils.createRoundedDrawable(Color.WHITE,new float[]{8,8,8,8,8,8,8,8},0, Color.WHITE));
			browseSdcardContainer.setBackground(CommonUtils.createRoundedDrawable(Color.WHITE,new float[]{8,8,8,8,8,8,8,8},0, Color.WHITE));
			restoreDataContainer.setBackground(CommonUtils.createRoundedDrawable(Color.WHITE,new float[]{8,8,8,8,8,8,8,8},0, Color.WHITE));
			uploadIcon.setBackground(CommonUtils.createRoundedDrawable(getResources().getColor(R.color.sychronize_icon_back_color),new float[]{6,6,6,6,6,6,6,6},0, Color.WHITE));
			downloadIcon.setBackground(CommonUtils.createRoundedDrawable(getResources().getColor(R.color.sychronize_icon_back_color),new float[]{6,6,6,6,6,6,6,6},0, Color.WHITE));
			restoreDataDownloadIcon.setBackground(CommonUtils.createRoundedDrawable(getResources().getColor(R.color.sychronize_icon_back_color),new float[]{6,6,6,6,6,6,6,6},0, Color.WHITE));
			updateSdcardIcon.setBackground(CommonUtils.createRoundedDrawable(getResources().getColor(R.color.sychronize_icon_back_color),new float[]{6,6,6,6,6,6,6,6},0, Color.WHITE));
		}

		setItemTextColor(restoreActivityTitle, false);
		setSubTextColor(restoreActivityMsg, false);

		setItemTextColor(restoreChapterTest, false);
		setSubTextColor(restoreChapterTestMsg, false);

		setItemTextColor(restoreSendLecture, false);
		setSubTextColor(restoreSendLectureMsg,false);
	}

	/**
	 * Each download row reads its diff counter (default 0). A value of 0 or below disables the
	 * row, greys it and hides its icon, except -1, which is treated like a positive count and
	 * leaves the row enabled. Examples: 0 disables, 3 enables, -1 enables. A disabled view does
	 * not deliver clicks, so no listener needs removing.
	 */
	private void updateDownloadStates(){
		if(PrefUtils.getInt(String.format("%1$s_%2$s_pref_key_content_structure_download_diff",
				CommonUtils.getUserCode(SynchronizeActivity.this),CommonUtils.getProductCode(SynchronizeActivity.this)),0,SynchronizeActivity.this)<=0
				&& PrefUtils.getInt(String.format("%1$s_%2$s_pref_key_content_structure_download_diff",
				CommonUtils.getUserCode(SynchronizeActivity.this),CommonUtils.getProductCode(SynchronizeActivity.this)),0,SynchronizeActivity.this)!=-1){
			CommonUtils.setTextViewStyle(this, activityPathDownload, "8", getResources().getColor(R.color.sync_item_non_active_color), 0, -1f);
			pathContainer.setEnabled(false);
			setItemTextColor(path, false);
			setSubTextColor(subPath, false);
			activityPathDownload.setVisibility(View.GONE);
		}
		else{
			CommonUtils.setTextViewStyle(this, activityPathDownload, "D", getResources().getColor(R.color.sychronize_icon_back_color), 0, -1f);
			pathContainer.setEnabled(true);
			setItemTextColor(path, true);
			setSubTextColor(subPath, true);
			activityPathDownload.setVisibility(View.VISIBLE);
		}
		if(PrefUtils.getInt(String.format("%1$s_%2$s_pref_key_test_download_diff",
				CommonUtils.getUserCode(SynchronizeActivity.this),CommonUtils.getProductCode(SynchronizeActivity.this)),0,SynchronizeActivity.this)<=0
				&& PrefUtils.getInt(String.format("%1$s_%2$s_pref_key_test_download_diff",
				CommonUtils.getUserCode(SynchronizeActivity.this),CommonUtils.getProductCode(SynchronizeActivity.this)),0,SynchronizeActivity.this)!=-1){
			CommonUtils.setTextViewStyle(this, newTestDownload, "8", getResources().getColor(R.color.sync_item_non_active_color), 0, -1f);
			newTestContainer.setEnabled(false);
			setItemTextColor(newTest, false);
			setSubTextColor(subNewTest, false);
			newTestDownload.setVisibility(View.GONE);
		}
		else{
			CommonUtils.setTextViewStyle(this, newTestDownload, "D", getResources().getColor(R.color.sychronize_icon_back_color), 0, -1f);
			newTestContainer.setEnabled(true);
			setItemTextColor(newTest, true);
			setSubTextColor(subNewTest, true);
			newTestDownload.setVisibility(View.VISIBLE);
		}

		if(PrefUtils.getInt(String.format("%1$s_%2$s_pref_key_lecture_schedule_download_diff",
				CommonUtils.getUserCode(SynchronizeActivity.this),CommonUtils.getProductCode(SynchronizeActivity.this)),0,SynchronizeActivity.this)<=0
				&& PrefUtils.getInt(String.format("%1$s_%2$s_pref_key_lecture_schedule_download_diff",
				CommonUtils.getUserCode(SynchronizeActivity.this),CommonUtils.getProductCode(SynchronizeActivity.this)),0,SynchronizeActivity.this)!=-1){
			CommonUtils.setTextViewStyle(this, lectureDownload, "8", getResources().getColor(R.color.sync_item_non_active_color), 0, -1f);
			lectureContainer.setEnabled(false);
			setItemTextColor(lecture, false);
			setSubTextColor(subLecture, false);
			lectureDownload.setVisibility(View.GONE);
		}
		else{
			CommonUtils.setTextViewStyle(this, lectureDownload, "D", getResources().getColor(R.color.sychronize_icon_back_color), 0, -1f);
			lectureContainer.setEnabled(true);
			setItemTextColor(lecture, true);
			setSubTextColor(subLecture, true);
			lectureDownload.setVisibility(View.VISIBLE);
		}

		if(PrefUtils.getInt(String.format("%1$s_%2$s_pref_key_test_activation_download_diff",
				CommonUtils.getUserCode(SynchronizeActivity.this),CommonUtils.getProductCode(SynchronizeActivity.this)),0,SynchronizeActivity.this)<=0
				&& PrefUtils.getInt(String.format("%1$s_%2$s_pref_key_test_activation_download_diff",
				CommonUtils.getUserCode(SynchronizeActivity.this),CommonUtils.getProductCode(SynchronizeActivity.this)),0,SynchronizeActivity.this)!=-1){
			CommonUtils.setTextViewStyle(this, activateTestDownload, "8", getResources().getColor(R.color.sync_item_non_active_color), 0, -1f);
			activateTestContainer.setEnabled(false);
			setItemTextColor(activateTest, false);
			setSubTextColor(subActivateTest, false);
			activateTestDownload.setVisibility(View.GONE);
		}
		else{
			CommonUtils.setTextViewStyle(this, activateTestDownload, "D", getResources().getColor(R.color.sychronize_icon_back_color), 0, -1f);
			activateTestContainer.setEnabled(true);
			setItemTextColor(activateTest, true);
			setSubTextColor(subActivateTest, true);
			activateTestDownload.setVisibility(View.VISIBLE);
		}

		if(PrefUtils.getInt(String.format("%1$s_%2$s_pref_key_chapter_activation_download_diff",
				CommonUtils.getUserCode(SynchronizeActivity.this),CommonUtils.getProductCode(SynchronizeActivity.this)),0,SynchronizeActivity.this)<=0
				&& PrefUtils.getInt(String.format("%1$s_%2$s_pref_key_chapter_activation_download_diff",
				CommonUtils.getUserCode(SynchronizeActivity.this),CommonUtils.getProductCode(SynchronizeActivity.this)),0,SynchronizeActivity.this)!=-1){
			CommonUtils.setTextViewStyle(this, chapterLockIcon, "8", getResources().getColor(R.color.sync_item_non_active_color), 0, -1f);
			chapterLockingContainer.setEnabled(false);
			setItemTextColor(chapterLockingDetails, false);
			setSubTextColor(chapterLockingDetailsMsg, false);
			chapterLockIcon.setVisibility(View.GONE);
		}
		else{
			CommonUtils.setTextViewStyle(this, chapterLockIcon, "D", getResources().getColor(R.color.sychronize_icon_back_color), 0, -1f);
			chapterLockingContainer.setEnabled(true);
			setItemTextColor(chapterLockingDetails, true);
			setSubTextColor(chapterLockingDetailsMsg, true);
			chapterLockIcon.setVisibility(View.VISIBLE);
		}


		// The header message checks all five counters with only the at-most-zero test, so here -1
		// counts as nothing to download, unlike the per-row checks above that leave a -1 row
		// enabled.
		if(PrefUtils.getInt(String.format("%1$s_%2$s_pref_key_content_structure_download_diff",
				CommonUtils.getUserCode(SynchronizeActivity.this),CommonUtils.getProductCode(SynchronizeActivity.this)),0,SynchronizeActivity.this)<=0
				&& PrefUtils.getInt(String.format("%1$s_%2$s_pref_key_test_download_diff",
				CommonUtils.getUserCode(SynchronizeActivity.this),CommonUtils.getProductCode(SynchronizeActivity.this)),0,SynchronizeActivity.this)<=0
				&& PrefUtils.getInt(String.format("%1$s_%2$s_pref_key_lecture_schedule_download_diff",
				CommonUtils.getUserCode(SynchronizeActivity.this),CommonUtils.getProductCode(SynchronizeActivity.this)),0,SynchronizeActivity.this)<=0
				&& PrefUtils.getInt(String.format("%1$s_%2$s_pref_key_test_activation_download_diff",
				CommonUtils.getUserCode(SynchronizeActivity.this),CommonUtils.getProductCode(SynchronizeActivity.this)),0,SynchronizeActivity.this)<=0
				&& PrefUtils.getInt(String.format("%1$s_%2$s_pref_key_chapter_activation_download_diff",
				CommonUtils.getUserCode(SynchronizeActivity.this),CommonUtils.getProductCode(SynchronizeActivity.this)),0,SynchronizeActivity.this)<=0){
			downloadMsg.setText(getResources().getString(R.string.sync_no_data_to_download));
			CommonUtils.setTextViewStyle(this, downloadIcon, "8", -1, 0, -1f);
		}
		else{
			CommonUtils.setTextViewStyle(this, downloadIcon, "D", -1, 0, -1f);
			downloadMsg.setText(getResources().getString(R.string.sync_download_all_data_desc));
		}

		// The header download icon background is redone here, with radius 8 on phones and 6
		// elsewhere, because this method runs again after each download and resets the glyph.
		if(CommonUtils.isMobileUserAgent(SynchronizeActivity.this)){
			downloadIcon.setBackground(CommonUtils.createRoundedDrawable(getResources().getColor(R.color.sychronize_icon_back_color),new float[]{8,8,8,8,8,8,8,8},0, Color.WHITE));
		}
		else{
			downloadIcon.setBackground(CommonUtils.createRoundedDrawable(getResources().getColor(R.color.sychronize_icon_back_color),new float[]{6,6,6,6,6,6,6,6},0, Color.WHITE));
		}


	}
	/**
	 * Each upload row is inactive only when its counter is exactly 0; any other value, negative
	 * included, shows the upload glyph and attaches the click listener through the enable methods.
	 * The header upload icon shows the inactive glyph only when all three counters are 0.
	 */
	private void updateUploadStates(){
		if(PrefUtils.getInt(String.format("%1$s_%2$s_pref_key_activity_upload_diff",
				CommonUtils.getUserCode(SynchronizeActivity.this),CommonUtils.getProductCode(SynchronizeActivity.this)),0,SynchronizeActivity.this)==0){
			CommonUtils.setTextViewStyle(this, activityUpload, "8", getResources().getColor(R.color.sync_item_non_active_color), 0, -1f);
			setItemTextColor(activityTitle, false);
			setSubTextColor(activityMsg, false);
			activityMsg.setText(getResources().getString(R.string.synchronize_uploaded_activity_desc));
			activityUpload.setVisibility(View.GONE);
		}else{
			CommonUtils.setTextViewStyle(this, activityUpload, "U", getResources().getColor(R.color.sychronize_icon_back_color), 0, -1f);
			setItemTextColor(activityTitle, true);
			setSubTextColor(activityMsg, true);
			activityUpload.setVisibility(View.VISIBLE);
			enableActivityClick();
		}

		if(PrefUtils.getInt(String.format("%1$s_%2$s_pref_key_test_score_upload_diff",
				CommonUtils.getUserCode(SynchronizeActivity.this),CommonUtils.getProductCode(SynchronizeActivity.this)),0,SynchronizeActivity.this)==0){
			CommonUtils.setTextViewStyle(this, chapterTestUpload, "8", getResources().getColor(R.color.sync_item_non_active_color), 0, -1f);
			setItemTextColor(chapterTest, false);
			setSubTextColor(chapterTestMsg, false);
			chapterTestMsg.setText(getResources().getString(R.string.synchronize_uploaded_activity_desc));
			chapterTestUpload.setVisibility(View.GONE);
		}else{
			CommonUtils.setTextViewStyle(this, chapterTestUpload, "U", getResources().getColor(R.color.sychronize_icon_back_color), 0, -1f);
			setItemTextColor(chapterTest, true);
			setSubTextColor(chapterTestMsg, true);
			chapterTestUpload.setVisibility(View.VISIBLE);
			enableChapterTestClick();
		}

		if(PrefUtils.getInt(String.format("%1$s_%2$s_pref_key_lecture_upload_diff",
				CommonUtils.getUserCode(SynchronizeActivity.this),CommonUtils.getProductCode(SynchronizeActivity.this)),0,SynchronizeActivity.this)==0){
			CommonUtils.setTextViewStyle(this, sendLectureIcon, "8", getResources().getColor(R.color.sync_item_non_active_color), 0, -1f);
			setItemTextColor(sendLectureDetails, false);
			setSubTextColor(sendLectureMsg, false);
			sendLectureMsg.setText(getResources().getString(R.string.synchronize_uploaded_activity_desc));
			sendLectureIcon.setVisibility(View.GONE);
		}else{
			CommonUtils.setTextViewStyle(this, sendLectureIcon, "U", getResources().getColor(R.color.sychronize_icon_back_color), 0, -1f);
			setItemTextColor(sendLectureDetails, true);
			setSubTextColor(sendLectureMsg, true);
			sendLectureIcon.setVisibility(View.VISIBLE);
			enableSendLectureClick();
		}

		if(PrefUtils.getInt(String.format("%1$s_%2$s_pref_key_activity_upload_diff",
				CommonUtils.getUserCode(SynchronizeActivity.this),CommonUtils.getProductCode(SynchronizeActivity.this)),0,SynchronizeActivity.this)==0
				&& PrefUtils.getInt(String.format("%1$s_%2$s_pref_key_test_score_upload_diff",
				CommonUtils.getUserCode(SynchronizeActivity.this),CommonUtils.getProductCode(SynchronizeActivity.this)),0,SynchronizeActivity.this)==0
				&& PrefUtils.getInt(String.format("%1$s_%2$s_pref_key_lecture_upload_diff",
				CommonUtils.getUserCode(SynchronizeActivity.this),CommonUtils.getProductCode(SynchronizeActivity.this)),0,SynchronizeActivity.this)==0){

			CommonUtils.setTextViewStyle(this, uploadIcon, "8", -1, 0, -1f);

		}
		else{
			CommonUtils.setTextViewStyle(this, uploadIcon, "U", -1, 0, -1f);
		}

	}

	/**
	 * Premium and premium-plus subscriptions lose lecture upload, batch details, lecture schedule,
	 * test activation and the lecture restore entry; premium alone also loses the SD card browse
	 * section. When the course code equals the product code, chapter locking and product details
	 * are hidden as well.
	 */
	private void hideRestrictedItems() {

		if(CommonUtils.getSubscriptionType(this).equalsIgnoreCase(AppScreen.SubscriptionType.PRIMIUMPLUS.toString())
				|| CommonUtils.getSubscriptionType(this).equalsIgnoreCase(AppScreen.SubscriptionType.PRIMIUM.toString())){
			sendLectureContainer.setVisibility(View.GONE);
			userBatchDetailContainer.setVisibility(View.GONE);
			lectureContainer.setVisibility(View.GONE);
			activateTestContainer.setVisibility(View.GONE);
			this.findViewById(R.id.restoreSendLectureContainer).setVisibility(View.GONE);
		}
		if(CommonUtils.getSubscriptionType(this).equalsIgnoreCase(AppScreen.SubscriptionType.PRIMIUM.toString())){
			browseSdcardContainer.setVisibility(View.GONE);
		}

		if(CommonUtils.getCourseCode(this).equalsIgnoreCase(CommonUtils.getProductCode(this))){
			chapterLockingContainer.setVisibility(View.GONE);
			userProductDetailContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Upload rows are left out here; they get their listener only through the enable methods, once
	 * their loader or counter shows pending data, so a tap on an empty upload row does nothing.
	 */
	private void setClickListeners() {
		backButton.setOnClickListener(this);
		pathContainer.setOnClickListener(this);
		lectureContainer.setOnClickListener(this);
		newTestContainer.setOnClickListener(this);
		activateTestContainer.setOnClickListener(this);
		userBatchDetailContainer.setOnClickListener(this);
		userProductDetailContainer.setOnClickListener(this);
		userDetailContainer.setOnClickListener(this);
		chapterLockingContainer.setOnClickListener(this);
		updateSdcardContainer.setOnClickListener(this);
		restoreStudentDataContainer.setOnClickListener(this);
	}

	private AsyncDataService getServiceCaller() {
		return ApiManager.getInstance(this).getDataService();
	}

	void enableActivityClick(){
		activityContainer.setOnClickListener(this);
	}

	/**
	 * Receives responses to requests issued with this activity as listener. A missing or empty
	 * body just closes the progress dialog. A token generation response shows the expiry message;
	 * the listed data types are stored by a ServiceRequestTask built for that type; a course
	 * database response is downloaded and installed here.
	 */
	@Override
	public void onSyncStart(SyncItem item) {
		if(item == null || item.getName() == null || item.getName().equals("")){
			CommonUtils.dismissProgressDialog();
			return;
		}
		AppScreen.RequestType requestType = item.getRequestType();

		switch (requestType){
			case USER_AUTHENTICATION_TOKEN_GENERATION:
				CommonUtils.dismissProgressDialog();
				CommonUtils.showToast(SynchronizeActivity.this, getResources().getString(R.string.token_expiry_msg), Toast.LENGTH_SHORT, Gravity.CENTER);
				break;
			case USER_INFO:
			case USER_BATCH_DETAILS:
			case USER_PRODUCT_DETAILS:
			case USER_LECTURE_SCHEDULE_DETAILS:
			case USER_TEST_ACTIVATION_DETAILS:
			case USER_TEST_DETAILS:
			case USER_TEST_QUESTION_DETAILS:
			case USER_CONTENT_STRUCTURE:
			case USER_SEND_CONTENT_ACCESS_DETAILS:
			case USER_SEND_VNOTE_LIST:
			case USER_SEND_TEST_DETAILS:
			case USER_SEND_LECTURE_ATTENDANCE_DETAILS:
			case USER_ACTIVITY_CONTENT_RESTORE:
			case USER_TEST_EOM_CONTENT_RESTORE:
			case USER_TEST_EOL_CONTENT_RESTORE:
			case USER_TEST_EOC_CONTENT_RESTORE:
			case USER_ATTENDANCE_CONTENT_RESTORE:
			case CHAPTER_ACTIVATION:
			case USER_LECTURE_SCHEDULE_RESTORE:
			case USER_TEST_ACTIVATION_RESTORE:
			case CHAPTER_ACTIVATION_RESTORE:
			case USER_VNOTE_RESTORE:
				// One task per response; the request type given to the constructor, not the item,
				// selects both the storage step and the follow-up in onPostExecute.
				new ServiceRequestTask(requestType).execute(item);
				break;
			case USER_DOWNLOAD_COURSE_DB:
				// For this request type the item is expected to be a CourseSyncResponse carrying
				// the database URL, course code and last update time.
				final CourseSyncResponse response = (CourseSyncResponse) item ;
				if(!TextUtils.isEmpty(response.getCourseDbPath())){
					new AsyncTask<Void, Void, Boolean>() {
						@Override
						protected Boolean doInBackground(Void... params) {
							boolean isOpSuccessful = false ;
							// The file is downloaded into a temp folder under the app's external
							// files directory; the helper's failure result is the string "fail",
							// which leaves isOpSuccessful false.
							String downloadedPath = CommonUtils.downloadFileFromUrl(response.getCourseDbPath(),
									getExternalFilesDir(null) + File.separator
											+ "temp" + File.separator);
							if(!downloadedPath.equals("fail")){
								try {
									// A downloaded path containing "db" is copied straight to the
									// course database path formatted from student_course_db with
									// the course code. Otherwise it is unzipped into unziptemp,
									// and the database name comes from the URL's last segment with
									// "zip" replaced by "db": ".../abc.zip" gives abc.db, copied
									// from unziptemp/<courseCode>/abc.db.
									if(downloadedPath.contains("db")){
										isOpSuccessful = CommonUtils.copyFile(downloadedPath, getDatabasePath(String.format(getResources().getString(R.string.student_course_db), response.getCourseCode())).getAbsolutePath(), true);
									}else{
										File file = new File(downloadedPath) ;
										String target = getExternalFilesDir(null)
												+ File.separator
												+ "unziptemp"
												+ File.separator;
										if(CommonUtils.unzipArchive(file, target)){
											String dbName = response.getCourseDbPath().substring(response.getCourseDbPath().lastIndexOf("/")+1).replace("zip", "db");
											String _fdbName = String.format(getResources().getString(R.string.student_course_db), response.getCourseCode());
											File tempFile = getDatabasePath(_fdbName);
											String value = tempFile.getAbsolutePath();
											// Rebuilds the absolute path from its parent folder
											// plus the file name, which gives back the same path,
											// and uses it as the copy target.
											value = value.substring(0,value.lastIndexOf("/") + 1)+tempFile.getName();
											isOpSuccessful=CommonUtils.copyFile(target+response.getCourseCode()+File.separator + dbName, value,true);
										}
									}
								}catch (Exception e){
									e.printStackTrace();
								}
							}
							return isOpSuccessful;
						}

						@Override
						protected void onPreExecute() {
						}

						@Override
						protected void onPostExecute(Boolean flag) {
							if(flag){
								// The last update time is stored only on success; with it present,
								// the next content click takes the incremental content structure
								// request instead of downloading the whole course database again.
								PrefUtils.putString(String.format("%1$s_%2$s_content_structure",
										CommonUtils.getUserCode(SynchronizeActivity.this),
										CommonUtils.getProductCode(SynchronizeActivity.this)), response.getLastUpdateTime(),
										SynchronizeActivity.this);
							}

							CommonUtils.dismissProgressDialog();
							if(flag){
								CommonUtils.showToast(SynchronizeActivity.this, "Your data has been successfully updated.", Toast.LENGTH_SHORT, Gravity.CENTER);
							}
							else{
								CommonUtils.showToast(SynchronizeActivity.this, getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
							}
						}
					}.execute();
				}
				else{
					CommonUtils.dismissProgressDialog();
				}
				break;
		}
	}

	void enableChapterTestClick(){
		chapterTestContainer.setOnClickListener(this);
	}

	/**
	 * End callback for requests issued with this activity as listener. Empty items show a generic
	 * error, code 600 closes the dialog silently, question downloads and uploads count down,
	 * lecture schedule resets its counter, restore steps and vNote sends are handed to
	 * ServiceRequestTask, and any other type just closes the dialog.
	 */
	@Override
	public void onSyncEnd(SyncItem item) {
		String msg;
		if(item == null || item.getName() == null || item.getName().equals("")){
			CommonUtils.dismissProgressDialog();
			msg = getResources().getString(R.string.generic_error);
			CommonUtils.showToast(SynchronizeActivity.this, msg, Toast.LENGTH_SHORT, Gravity.CENTER);
			return;
		}
		if(item.getCode() == 600){
			CommonUtils.dismissProgressDialog();
			return;
		}
		// Question fetches count down here. Example: two fetches; the first end shows 1 of 2 tests
		// loaded and returns, the second shows 2 of 2, closes the dialog and shows the success
		// toast.
		if(item.getRequestType() == AppScreen.RequestType.USER_TEST_QUESTION_DETAILS){
			mListSizeVariable--;
			CommonUtils.updateProgressMessage((mTotalListSizeFixed -mListSizeVariable)+" of "+mTotalListSizeFixed+" tests loaded");
			if(mListSizeVariable > 0){
				return;
			}
			CommonUtils.dismissProgressDialog();
			msg = "Your data has been successfully updated.";
			CommonUtils.showToast(SynchronizeActivity.this, msg, Toast.LENGTH_SHORT, Gravity.CENTER);
			return;
		}
		else if(item.getRequestType() == AppScreen.RequestType.USER_SEND_LECTURE_ATTENDANCE_DETAILS
				|| item.getRequestType() == AppScreen.RequestType.USER_SEND_CONTENT_ACCESS_DETAILS
				|| item.getRequestType() == AppScreen.RequestType.USER_SEND_TEST_DETAILS
				|| item.getRequestType() == AppScreen.RequestType.USER_TEST_DETAILS){
			// Uploads and test detail fetches share the countdown; only the last completion falls
			// through to the code after this chain, and every other branch of the chain returns.
			mListSizeVariable--;
			CommonUtils.updateProgressMessage((mTotalListSizeFixed -mListSizeVariable)+" of "+mTotalListSizeFixed+" data uploaded.");
			if(mListSizeVariable > 0){
				return;
			}
		}
		else if(item.getRequestType() == AppScreen.RequestType.USER_LECTURE_SCHEDULE_DETAILS){
			CommonUtils.dismissProgressDialog();
			PrefUtils.putInt(String.format("%1$s_%2$s_pref_key_lecture_schedule_download_diff",
					CommonUtils.getUserCode(SynchronizeActivity.this),CommonUtils.getProductCode(SynchronizeActivity.this)),0,SynchronizeActivity.this);
			updateDownloadStates();
			return;
		}
		else if(item.getRequestType() == AppScreen.RequestType.USER_ACTIVITY_CONTENT_RESTORE ||
				item.getRequestType() == AppScreen.RequestType.USER_TEST_EOM_CONTENT_RESTORE ||
				item.getRequestType() == AppScreen.RequestType.USER_TEST_EOL_CONTENT_RESTORE ||
				item.getRequestType() == AppScreen.RequestType.USER_TEST_EOC_CONTENT_RESTORE||
				item.getRequestType() == AppScreen.RequestType.USER_ATTENDANCE_CONTENT_RESTORE ||
				item.getRequestType()==AppScreen.RequestType.USER_LECTURE_SCHEDULE_RESTORE ||
				item.getRequestType()==AppScreen.RequestType.USER_TEST_ACTIVATION_RESTORE ||
				item.getRequestType()== AppScreen.RequestType.CHAPTER_ACTIVATION_RESTORE ||
				item.getRequestType() == AppScreen.RequestType.USER_VNOTE_RESTORE ||
				item.getRequestType() == AppScreen.RequestType.USER_SEND_VNOTE_LIST) {
			// Restore steps and the vNote send are stored by ServiceRequestTask, whose
			// onPostExecute sends the next restore request or finishes the upload.
			new ServiceRequestTask(item.getRequestType()).execute(item);
			return;
		}
		else{
			CommonUtils.dismissProgressDialog();
			return;
		}

		// Reached only after the countdown has hit zero. For an online product with the update
		// dialog, the test count is shown; at zero the pending version id is saved to the product
		// and student databases, the success state is shown and OK is enabled. Offline products
		// see a toast with the item's body.
		if(CommonUtils.isProductOnline(SynchronizeActivity.this)){
			if(mUpdateVersionDialog != null){
				testUpdateText.setText(String.valueOf(mTotalListSizeFixed - mListSizeVariable));
				testUpdateText.setTextColor(getResources().getColor(R.color.test_list_back_top));
				if(mListSizeVariable <= 0){
					String productDBPath = CommonUtils.getProductDbName(SynchronizeActivity.this);
					DataManager.getInstance(SynchronizeActivity.this).getProductDatabase(productDBPath,false).saveDatabaseVersion(pendingTestId);
					DataManager.getInstance(SynchronizeActivity.this).getStudentDatabase(getResources().getString(R.string.student_db_name)).updateProductVersion(pendingTestId, CommonUtils.getUserCode(SynchronizeActivity.this), CommonUtils.getProductCode(SynchronizeActivity.this));
					successMsgText.setVisibility(View.VISIBLE);
					newContentDownloadText.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					CommonUtils.setTextViewStyle(SynchronizeActivity.this, newContentDownloadText, "8", Color.parseColor("#04B4AE"), 0, -1f);
					newContentDownloadText.setBackground(CommonUtils.createOvalDrawable(0, Color.parseColor("#04B4AE"), 1));
					newContentText.setVisibility(View.GONE);
					okButton.setEnabled(true);
					okButton.setAlpha(1f);
					okButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							mUpdateVersionDialog.dismiss();
						}
					});

				}

			}
			return;
		}

		CommonUtils.dismissProgressDialog();
		msg = item.getName();
		CommonUtils.showToast(SynchronizeActivity.this, msg, Toast.LENGTH_SHORT, Gravity.CENTER);
	}

	void enableSendLectureClick(){
		sendLectureContainer.setOnClickListener(this);
	}

	/**
	 * Zeroes the test score upload counter first, then removes the listener and redraws; with the
	 * order reversed, updateUploadStates would read the old non-zero value and attach the listener
	 * again.
	 */
	void clearChapterTestClick(){
		PrefUtils.putInt(String.format("%1$s_%2$s_pref_key_test_score_upload_diff",
				CommonUtils.getUserCode(SynchronizeActivity.this),CommonUtils.getProductCode(SynchronizeActivity.this)),0,SynchronizeActivity.this);
		chapterTestContainer.setOnClickListener(null);
		updateUploadStates();
	}

	/**
	 * Same order as clearChapterTestClick for the activity upload counter: write 0, drop the
	 * listener, then redraw so the row shows as uploaded.
	 */
	void clearActivityClick(){
		PrefUtils.putInt(String.format("%1$s_%2$s_pref_key_activity_upload_diff",
				CommonUtils.getUserCode(SynchronizeActivity.this),CommonUtils.getProductCode(SynchronizeActivity.this)),0,SynchronizeActivity.this);
		activityContainer.setOnClickListener(null);
		updateUploadStates();
	}

	/**
	 * Same order for the lecture attendance counter: write 0, drop the listener, then redraw so
	 * the row shows as sent.
	 */
	void clearSendLectureClick(){
		PrefUtils.putInt(String.format("%1$s_%2$s_pref_key_lecture_upload_diff",
				CommonUtils.getUserCode(SynchronizeActivity.this),CommonUtils.getProductCode(SynchronizeActivity.this)),0,SynchronizeActivity.this);
		sendLectureContainer.setOnClickListener(null);
		updateUploadStates();
	}

	/**
	 * Handles the file picker result. When the chosen file's path contains the
	 * external_sdcard_loc_name string, the folder holding that file plus the root_folder_name
	 * resource is saved as pref_key_sdcard_location. Example: picking a file in folder X stores X
	 * followed by a separator and the root folder name.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode , Intent data) {
		switch (requestCode) {
			case REQUEST_CHOOSER:
				if (resultCode == Activity.RESULT_OK) {
					final Uri uri = data.getData();

					if (uri != null) {
						final File file = new File(uri.getPath());
						String fileName = file.getAbsolutePath();
						if(!TextUtils.isEmpty(fileName)){
							if(fileName.contains(getResources().getString(R.string.external_sdcard_loc_name))){
								String sdcardLocation = fileName.substring(0,fileName.lastIndexOf("/")).trim() + File.separator+getString(R.string.root_folder_name);
								PrefUtils.putString("pref_key_sdcard_location",sdcardLocation,this);
								CommonUtils.showToast(this,"Your SD card path has been successfully updated.",Toast.LENGTH_SHORT,Gravity.CENTER);
							}
							// This break leaves the switch, so the failure toast below runs only
							// when the Uri is null or its path is empty; a path without the SD
							// card name ends with no message at all.
							break;
						}
					}
					CommonUtils.showToast(this,"Unable to find sdcard location.",Toast.LENGTH_LONG,Gravity.CENTER);
				}
				break;

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * With a network connection every row is handled; without one only the back button and the SD
	 * card picker work, since neither needs the server, and every other tap shows the no-internet
	 * toast.
	 */
	@Override
	public void onClick(View v) {

		if(CommonUtils.isNetworkConnected(this)){
			if (v == backButton) {
				onBackPressed();
			}
			else if(v == pathContainer)
			{
				PrefUtils.putBoolean("pref_key_refresh_screen",true,SynchronizeActivity.this);
				// Offline products sync content incrementally when a content structure timestamp
				// exists and download the whole course database when none exists; the download
				// stores that timestamp on success. Online products open the version-update dialog
				// with the stored product database version.
				if(!CommonUtils.isProductOnline(SynchronizeActivity.this)){
					CommonUtils.showProgressDialog(this.getResources().getString(R.string.progress_sync_message), SynchronizeActivity.this);

					String serviceDatePath = PrefUtils.getString(String.format("%1$s_%2$s_content_structure", CommonUtils.getUserCode(this),
							CommonUtils.getProductCode(SynchronizeActivity.this)), "", SynchronizeActivity.this);
					if(!serviceDatePath.isEmpty()) {
						ApiManager.getInstance(this).getDataService().fetchContentStructure(serviceDatePath, CommonUtils.getCourseCode(this), CommonUtils.getProductCode(this), null, AppScreen.RequestType.USER_CONTENT_STRUCTURE, this);
					} else {
						ApiManager.getInstance(this).getDataService().fetchCourseDb(CommonUtils.getProductCode(this),AppScreen.RequestType.USER_DOWNLOAD_COURSE_DB,this);
					}
				} else {
					showUpdateDialog(CommonUtils.getUserProductDbVersion(this));
				}
			}
			else if(v==restoreStudentDataContainer){
				// Starts the restore chain with the content activity request, using the dated URL
				// when a previous restore date exists. ServiceRequestTask then walks through
				// module, lecture and chapter tests, attendance, lecture schedule, test
				// activation, chapter activation and vNotes, repeating a step while its save
				// reports not done.
				CommonUtils.showProgressDialog(getResources().getString(R.string.progress_sync_message),SynchronizeActivity.this);
				PrefUtils.putBoolean("pref_key_refresh_screen",true,SynchronizeActivity.this);
				String userCode = CommonUtils.getUserCode(this);
				String productId = CommonUtils.getProductCode(this);
				String serviceDateLastSync = PrefUtils.getString(String.format("%1$s_%2$s_content_restore", userCode, productId), "", SynchronizeActivity.this);
				String contentActivityUrl = PrefUtils.getString("pref_api_root_url", getResources().getString(R.string.service_url_root),SynchronizeActivity.this) + String.format(getResources().getString(R.string.service_url_get_contentaccessdetails), userCode, productId);
				// The stored date is URL-encoded before formatting into the path, since it
				// contains a space and colons.
				if(!serviceDateLastSync.isEmpty()){
					String lastDate = VolleyRequestFactory.urlEncode(serviceDateLastSync);
					contentActivityUrl = PrefUtils.getString("pref_api_root_url", getResources().getString(R.string.service_url_root),SynchronizeActivity.this) + String.format(getResources().getString(R.string.service_url_get_contentaccessdetails_with_date), userCode, productId, lastDate);
				}
				ApiManager.getInstance(this).getDataService().fetchUrl(contentActivityUrl,AppScreen.RequestType.USER_ACTIVITY_CONTENT_RESTORE,this);
			}
			else if(v == userBatchDetailContainer){
				CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), SynchronizeActivity.this);
				getServiceCaller().fetchBatchDetail(CommonUtils.getUserCode(this),"", null, AppScreen.RequestType.USER_BATCH_DETAILS,this);
			}
			else if(v == userProductDetailContainer){
				CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), SynchronizeActivity.this);
				getServiceCaller().fetchProductDetail(CommonUtils.getUserCode(this), null, AppScreen.RequestType.USER_PRODUCT_DETAILS,this);
			}
			else if(v == userDetailContainer){
				CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), SynchronizeActivity.this);
				ApiManager.getInstance(this).getDataService().fetchUserInfo("",null, AppScreen.RequestType.USER_INFO, this);
			}
			else if(v == lectureContainer) {

				PrefUtils.putBoolean("pref_key_refresh_screen",true,SynchronizeActivity.this);

				CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), SynchronizeActivity.this);
				String serviceDateLastSync = PrefUtils.getString(String.format("%1$s_%2$s_lecture_schedule", CommonUtils.getUserCode(this),
						CommonUtils.getProductCode(SynchronizeActivity.this)), "", SynchronizeActivity.this);
				// The stored lecture schedule timestamp is sent as the last sync date; an empty
				// string is passed when no sync has happened yet.
				ApiManager.getInstance(this).getDataService().fetchLectureSchedule(serviceDateLastSync,CommonUtils.getUserCode(this), CommonUtils.getCourseCode(this), null, AppScreen.RequestType.USER_LECTURE_SCHEDULE_DETAILS,this);
			}
			else if(v == activateTestContainer) {
				PrefUtils.putBoolean("pref_key_refresh_screen",true,SynchronizeActivity.this);
				CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), SynchronizeActivity.this);
				String serviceDateLastSync = PrefUtils.getString(String.format("%1$s_%2$s_test_activation", CommonUtils.getUserCode(this),
						CommonUtils.getProductCode(SynchronizeActivity.this)), "", SynchronizeActivity.this);
				ApiManager.getInstance(this).getDataService().fetchTestActivationDetail(serviceDateLastSync ,CommonUtils.getUserCode(this), CommonUtils.getCourseCode(this), null ,AppScreen.RequestType.USER_TEST_ACTIVATION_DETAILS,this);
			}
			else if(v == newTestContainer) {
				PrefUtils.putBoolean("pref_key_refresh_screen",true,SynchronizeActivity.this);
				CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), SynchronizeActivity.this);
				String serviceDateLastSync = PrefUtils.getString(String.format("%1$s_%2$s_test", CommonUtils.getUserCode(this),
						CommonUtils.getProductCode(SynchronizeActivity.this)), "", SynchronizeActivity.this);
				ApiManager.getInstance(this).getDataService().fetchTestDetail(serviceDateLastSync, CommonUtils.getCourseCode(this), null,"", "", AppScreen.RequestType.USER_TEST_DETAILS,this);
			}
			else if(v == activityContainer) {
				// The activity list is null until ContentActivityLoader finishes, so a tap before
				// that is ignored without showing the progress dialog.
				if(mContentActivityList == null){
					return;
				}
				CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), SynchronizeActivity.this);
				if(mContentActivityList.size() > 0){
					if(getResources().getBoolean(R.bool.is_debug_enabled)) {
						Log.d("SAN","Activity Count : "+String.valueOf(mContentActivityList.size()));
					}
					// Both counters are set before the sends start, so every ack decrements from
					// the full count. When the last ack arrives, unsynced vNotes are sent next or
					// the row is cleared.
					mTotalListSizeFixed = mListSizeVariable = mContentActivityList.size();
					for(int i=0;i<mContentActivityList.size();i++){
						ApiManager.getInstance(this).getDataService().sendContentActivity(mContentActivityList.get(i), AppScreen.RequestType.USER_SEND_CONTENT_ACCESS_DETAILS,SynchronizeActivity.this);
					}
				}
				else{
					// With no activity rows, unsynced vNotes are sent directly; with none of
					// either, the row is cleared so it stops looking pending.
					String productDBPath = CommonUtils.getProductDbName(getApplicationContext());
					ArrayList<VNote> mVNoteList = DataManager.getInstance(getBaseContext()).getProductDatabase(productDBPath, false).getUnsyncedVNotes("", CommonUtils.getUserCode(this));
					if(mVNoteList.size() > 0){
						if(getResources().getBoolean(R.bool.is_debug_enabled)) {
							Log.d("SAN","V Note Count : "+String.valueOf(mVNoteList.size()));
						}
						ApiManager.getInstance(getBaseContext()).getDataService().fetchVNoteList(mVNoteList, CommonUtils.getUserCode(this),CommonUtils.getCourseCode(this), AppScreen.RequestType.USER_SEND_VNOTE_LIST, this);
					}
					else{
						if(getResources().getBoolean(R.bool.is_debug_enabled)) {
							Log.d("SAN","V Note Count : "+String.valueOf(mVNoteList.size())+"  / Activity Count : "+String.valueOf(mContentActivityList.size()));
						}
						clearActivityClick();
						CommonUtils.dismissProgressDialog();
					}
				}
			}
			else if(v == chapterTestContainer) {
				CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), SynchronizeActivity.this);
				// Each test result is sent separately and counted down; an empty list clears the
				// row straight away without any request.
				if(mTestList.size() > 0){
					mTotalListSizeFixed = mListSizeVariable = mTestList.size();
					for(int i=0;i<mTestList.size();i++){
						ApiManager.getInstance(this).getDataService().sendTestResult(mTestList.get(i),  AppScreen.RequestType.USER_SEND_TEST_DETAILS,SynchronizeActivity.this);
					}
				}
				else{
					CommonUtils.dismissProgressDialog();
					clearChapterTestClick();
					updateUploadStates();
				}
			}
			else if(v == sendLectureContainer) {
				CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), SynchronizeActivity.this);
				// Same pattern for attendance: one send per row with a countdown, or an immediate
				// clear when the list is empty.
				if(lectureList.size() > 0){
					mTotalListSizeFixed = mListSizeVariable = lectureList.size();
					for(int i=0;i<lectureList.size();i++){
						ApiManager.getInstance(this).getDataService().sendLectureAttendance(lectureList.get(i),"", AppScreen.RequestType.USER_SEND_LECTURE_ATTENDANCE_DETAILS,SynchronizeActivity.this);
					}
				}
				else{
					CommonUtils.dismissProgressDialog();
					clearSendLectureClick();
					updateUploadStates();
				}
			}
			else if(v == chapterLockingContainer) {
				PrefUtils.putBoolean("pref_key_refresh_screen",true,SynchronizeActivity.this);
				CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), SynchronizeActivity.this);
				String studentProductCode = CommonUtils.getUserCode(this);
				String productId = CommonUtils.getProductCode(this);
				String lastSyncDate = PrefUtils.getString(String.format("%1$s_%2$s_pref_last_chapter_activation_date", CommonUtils.getUserCode(this), CommonUtils.getProductCode(SynchronizeActivity.this)), "", SynchronizeActivity.this);
				// The stored chapter activation date is passed as the last sync date; it is also
				// the date shown under the chapter locking row.
				ApiManager.getInstance(this).getDataService().fetchChapterActivation(studentProductCode, productId,lastSyncDate, null,AppScreen.RequestType.CHAPTER_ACTIVATION,this);
			} else if(v == updateSdcardContainer) {
				// The picker allows one file, no folder creation and file mode only, and opens in
				// the app's external files folder; the choice returns through onActivityResult
				// with REQUEST_CHOOSER.
				final Intent intent = new Intent(SynchronizeActivity.this, FilePickerActivity.class);
				intent.putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false);
				intent.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, false);
				intent.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_FILE);
				intent.putExtra(FilePickerActivity.EXTRA_START_PATH, getExternalFilesDir(null).getPath());
				startActivityForResult(intent, REQUEST_CHOOSER);
			}
		}
		else if(v==backButton){
			onBackPressed();
		}
		else if(v == updateSdcardContainer) {
			final Intent intent = new Intent(SynchronizeActivity.this, FilePickerActivity.class);
			intent.putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false);
			intent.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, false);
			intent.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_FILE);
			intent.putExtra(FilePickerActivity.EXTRA_START_PATH, getExternalFilesDir(null).getPath());

			startActivityForResult(intent, REQUEST_CHOOSER);
		}
		else {
			CommonUtils.showToast(SynchronizeActivity.this, getResources().getString(R.string.al_no_internet_msg), Toast.LENGTH_SHORT, Gravity.CENTER);
		}
	}

	/**
	 * The crash handler is installed only when the resource flag enables it. setContentView must
	 * come before bindViews for the lookups to find views, and bindViews creates syncManager
	 * before the loaders that use it start.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getResources().getBoolean(R.bool.is_exception_handler_enabled)){
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		}
		setContentView(R.layout.activity_synchronize);
		bindViews();
		applyScreenOrientation();
		setClickListeners();
		// The three loaders fill the pending upload lists; each enables its row's click only when
		// its list is not empty.
		new ContentActivityLoader().execute();
		new TestLoader().execute();
		new LectureItemLoader().execute();
	}

	@Override
	protected void onDestroy() {
		// Closes any progress dialog still open so it does not outlive the activity when a request
		// is in flight at destroy time.
		CommonUtils.dismissProgressDialog();
		super.onDestroy();
	}

	/**
	 * Reads unsynced content activity through syncManager in the background, stores the list on
	 * the main thread and attaches the activity click only when it holds rows.
	 */
	class ContentActivityLoader extends AsyncTask<Void, Void, ArrayList<UserActivity>>{
		protected ArrayList<UserActivity> doInBackground(Void... progressParams) {
			return syncManager.getContentActivityList(SynchronizeActivity.this);
		}
		protected void onPreExecute() { super.onPreExecute();}
		protected void onPostExecute( ArrayList<UserActivity> contentActivityList) {
			super.onPostExecute(contentActivityList);
			mContentActivityList = contentActivityList;
			if(!mContentActivityList.isEmpty()){
				enableActivityClick();
			}
		}
	}

	/**
	 * Reads unsynced test scores in the background; the chapter test click is attached only when
	 * the list is not empty.
	 */
	class TestLoader extends AsyncTask<Void, Void, ArrayList<TestResult>>{
		protected ArrayList<TestResult> doInBackground(Void... progressParams) {
			return syncManager.getTestScores(SynchronizeActivity.this);

		}
		protected void onPreExecute() { super.onPreExecute();}
		protected void onPostExecute( ArrayList<TestResult> testList) {
			super.onPostExecute(testList);
			mTestList = testList;
			if(!mTestList.isEmpty()){
				enableChapterTestClick();
			}
		}
	}

	/**
	 * Reads lecture attendance for the current user from the product database in the background
	 * and attaches the send-lecture click when rows exist.
	 */
	class LectureItemLoader extends AsyncTask<Void, Void, ArrayList<LectureAttendance>> {
		protected ArrayList<LectureAttendance> doInBackground(Void... progressParams) {
			String productDBPath = CommonUtils.getProductDbName(SynchronizeActivity.this);
			String studentCode = CommonUtils.getUserCode(SynchronizeActivity.this);
			return DataManager.getInstance(SynchronizeActivity.this).getProductDatabase(productDBPath,
					false).getLectureAttendance(studentCode, "");
		}
		protected void onPreExecute() { super.onPreExecute();}
		protected void onPostExecute(ArrayList<LectureAttendance> lectureList) {
			super.onPostExecute(lectureList);
			SynchronizeActivity.this.lectureList = lectureList;
			if(!lectureList.isEmpty()){
				enableSendLectureClick();
			}
		}

	}

	/**
	 * Stores one server response in the background and runs the follow-up on the main thread. The
	 * body is read from params[0].getName(). doInBackground returns a Boolean done flag for
	 * restore steps, a test paper list for offline test details and null for the other types.
	 */
	public class ServiceRequestTask extends AsyncTask<SyncItem, Void, Object>{

		AppScreen.RequestType requestType;

		public ServiceRequestTask(AppScreen.RequestType requestType) {
			this.requestType = requestType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(SyncItem... params) {
			Object finalResult = null;
			// Product database name resolved once per task, for the types that mark rows synced or
			// update results directly.
			String productDBPath = CommonUtils.getProductDbName(SynchronizeActivity.this);
			switch (requestType) {
				case USER_INFO:
					syncManager.saveUserDetails(params[0].getName(), SynchronizeActivity.this);
					break;
				case USER_BATCH_DETAILS:
					syncManager.saveBatches(params[0].getName(), CommonUtils.getUserCode(SynchronizeActivity.this),SynchronizeActivity.this);
					break;
				case USER_PRODUCT_DETAILS:
					syncManager.saveCourseProducts(params[0].getName(), SynchronizeActivity.this);
					break;
				case USER_LECTURE_SCHEDULE_DETAILS:
				case USER_LECTURE_SCHEDULE_RESTORE:

					// Detail and restore responses share one saver; the returned value is the
					// Boolean done flag for the restore variant.
					finalResult = syncManager.saveLectureSchedule(params[0].getName(), SynchronizeActivity.this);
					break;
				case USER_TEST_ACTIVATION_DETAILS:
				case USER_TEST_ACTIVATION_RESTORE:
					finalResult = syncManager.saveTestActivations(params[0].getName(), SynchronizeActivity.this);
					break;
				case USER_TEST_DETAILS:
					// Offline products store tests as temporary records, and the returned list
					// holds the papers whose questions still need fetching. Online products store
					// the subjective test and then pass the same body to the activation saver.
					if(!CommonUtils.isProductOnline(SynchronizeActivity.this)){
						finalResult = syncManager.saveTempTests(params[0].getName(), SynchronizeActivity.this);
					}else{
						syncManager.saveSubjectiveTest(params[0].getName(), SynchronizeActivity.this);
						finalResult = syncManager.saveTestActivations(params[0].getName(), SynchronizeActivity.this);
					}
					break;
				case USER_TEST_QUESTION_DETAILS:
					// Question responses are parsed as an OMR sheet by a separate DataSyncManager
					// instance rather than the shared syncManager.
					new DataSyncManager().parseOmrSheet(params[0].getName(), "", 0, AppScreen.RequestType.USER_TEST_QUESTION_DETAILS,false,SynchronizeActivity.this);
					break;
				case USER_CONTENT_STRUCTURE:
					finalResult = syncManager.saveVersionUpdate(params[0].getName(), SynchronizeActivity.this);
					break;
				case USER_SEND_CONTENT_ACCESS_DETAILS:
					try {
						// An upload is acknowledged when the JSON has a non-null Success key; then
						// the row whose id is carried in the item's description gets its IsSync
						// column marked. Malformed JSON is only logged and the row is not marked.
						JSONObject jo = new JSONObject(params[0].getName());
						if(jo.isNull("Success") == false)
						{
							DataManager.getInstance(SynchronizeActivity.this).getProductDatabase(productDBPath, false).markSynced("StudentContentActivityIndividualDetails", "StudentContentActivityIndividualId", params[0].getDescription(), "IsSync");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case USER_SEND_VNOTE_LIST:
					JSONArray jsonArray;
					String responseVnoteString = params[0].getName();
					try {
						// The response lists the accepted vNote ids under VNoteIDs, and each one
						// is marked synced; any parse error is logged and leaves the rest
						// unmarked.
						jsonArray = new JSONObject(responseVnoteString).getJSONArray("VNoteIDs");
						if(jsonArray.length() > 0){
							for(int j=0;j<jsonArray.length();j++){
								String tempId = jsonArray.getString(j);
								DataManager.getInstance(getBaseContext()).getProductDatabase(productDBPath,false).markVNoteSynced(tempId);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case USER_SEND_TEST_DETAILS:
					// Test uploads come back as UserActivityResponse, which still carries the sent
					// result. OldSummaryID is optional and defaults to an empty string when the
					// key is absent.
					UserActivityResponse userResponse = (UserActivityResponse)params[0];
					TestResult mActivity = userResponse.getUserActivityTestDetail();
					String oldSummaryID = "";
					try {
						JSONObject jo = new JSONObject(userResponse.getName());
						if(jo.isNull("Success") == false)
						{
							if(CommonUtils.hasJsonKey(jo, "OldSummaryID")){
								oldSummaryID = jo.getString("OldSummaryID");
							}
							DataManager.getInstance(SynchronizeActivity.this).getProductDatabase(productDBPath,false).updateTestResultSync(mActivity, oldSummaryID);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case USER_SEND_LECTURE_ATTENDANCE_DETAILS:
					try {
						JSONObject jo = new JSONObject(params[0].getName());
						if(jo.isNull("Success") == false)
						{
							DataManager.getInstance(SynchronizeActivity.this).getProductDatabase(productDBPath, false).markSynced("StudentLectureAttendanceDetails", "StudentLectureAttendanceDetailsId", params[0].getDescription(), "IsSync");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case USER_ACTIVITY_CONTENT_RESTORE:
					finalResult = syncManager.saveContentRestore(params[0].getName(), SynchronizeActivity.this);
					break;
				case USER_TEST_EOM_CONTENT_RESTORE:
				case USER_TEST_EOL_CONTENT_RESTORE:
				case USER_TEST_EOC_CONTENT_RESTORE:
					finalResult = syncManager.saveTestData(params[0].getName(), requestType, SynchronizeActivity.this);
					break;
				case USER_ATTENDANCE_CONTENT_RESTORE:
					finalResult = syncManager.saveAttendance(params[0].getName(), SynchronizeActivity.this);
					break;
				case CHAPTER_ACTIVATION:
				case CHAPTER_ACTIVATION_RESTORE:
					syncManager.saveChapterActivations(params[0].getName(), SynchronizeActivity.this);
					break;
				case USER_VNOTE_RESTORE:
					finalResult = syncManager.saveVNotes(params[0].getName(), SynchronizeActivity.this);
					break;
				default:
					break;
			}
			return finalResult;
		}

		@Override
		protected void onPostExecute(Object result) {
			String url;
			switch (requestType){
				// User, batch and product detail saves record today's date, formatted
				// day-month-year, in pref_key_check_date_for_service_call, show success and switch
				// the row icon to its done glyph.
				case USER_INFO:
					CommonUtils.dismissProgressDialog();

					SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
					String serviceDateTime = dateFormat.format(new Date());
					PrefUtils.putString("pref_key_check_date_for_service_call", serviceDateTime, SynchronizeActivity.this);

					CommonUtils.showToast(SynchronizeActivity.this, "Your data has been successfully updated.", Toast.LENGTH_SHORT, Gravity.CENTER);
					CommonUtils.setTextViewStyle(SynchronizeActivity.this, userDetailIcon, "8", getResources().getColor(R.color.sychronize_icon_back_color), 0, -1f);

					break;
				case USER_BATCH_DETAILS:
					CommonUtils.dismissProgressDialog();

					dateFormat = new SimpleDateFormat("dd-MM-yyyy");
					serviceDateTime = dateFormat.format(new Date());
					PrefUtils.putString("pref_key_check_date_for_service_call", serviceDateTime, SynchronizeActivity.this);

					CommonUtils.showToast(SynchronizeActivity.this, "Your data has been successfully updated.", Toast.LENGTH_SHORT, Gravity.CENTER);
					CommonUtils.setTextViewStyle(SynchronizeActivity.this, userBatchDetailIcon, "8", getResources().getColor(R.color.sychronize_icon_back_color), 0, -1f);

					break;
				case USER_PRODUCT_DETAILS:
					CommonUtils.dismissProgressDialog();

					dateFormat = new SimpleDateFormat("dd-MM-yyyy");
					serviceDateTime = dateFormat.format(new Date());
					PrefUtils.putString("pref_key_check_date_for_service_call", serviceDateTime, SynchronizeActivity.this);

					CommonUtils.showToast(SynchronizeActivity.this, "Your data has been successfully updated.", Toast.LENGTH_SHORT, Gravity.CENTER);
					CommonUtils.setTextViewStyle(SynchronizeActivity.this, userProductDetailIcon, "8", getResources().getColor(R.color.sychronize_icon_back_color), 0, -1f);

					break;
				// Refreshes the Last Update label from the timestamp the save stored, then zeroes
				// the lecture counter before redrawing so the row reads as done.
				case USER_LECTURE_SCHEDULE_DETAILS:
					CommonUtils.dismissProgressDialog();
					try {
						String serviceDateLastSync = PrefUtils.getString(String.format("%1$s_%2$s_lecture_schedule", CommonUtils.getUserCode(SynchronizeActivity.this),
								CommonUtils.getProductCode(SynchronizeActivity.this)), "", SynchronizeActivity.this);
						if(!TextUtils.isEmpty(serviceDateLastSync)){
							subLecture.setText("Last Update "+displayDateFormat.format(serverDateFormat.parse(serviceDateLastSync)));
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					PrefUtils.putInt(String.format("%1$s_%2$s_pref_key_lecture_schedule_download_diff",
							CommonUtils.getUserCode(SynchronizeActivity.this),CommonUtils.getProductCode(SynchronizeActivity.this)),0,SynchronizeActivity.this);
					updateDownloadStates();
					CommonUtils.showToast(SynchronizeActivity.this, "Your data has been successfully updated.", Toast.LENGTH_SHORT, Gravity.CENTER);

					break;
				case USER_TEST_ACTIVATION_DETAILS:
					CommonUtils.dismissProgressDialog();

					try {
						String serviceDateActiveTest = PrefUtils.getString(String.format("%1$s_%2$s_test_activation", CommonUtils.getUserCode(SynchronizeActivity.this),
								CommonUtils.getProductCode(SynchronizeActivity.this)), "", SynchronizeActivity.this);
						if(!TextUtils.isEmpty(serviceDateActiveTest)){
							subActivateTest.setText("Last Update "+displayDateFormat.format(serverDateFormat.parse(serviceDateActiveTest)));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					PrefUtils.putInt(String.format("%1$s_%2$s_pref_key_test_activation_download_diff",
							CommonUtils.getUserCode(SynchronizeActivity.this),CommonUtils.getProductCode(SynchronizeActivity.this)),0,SynchronizeActivity.this);
					updateDownloadStates();
					CommonUtils.showToast(SynchronizeActivity.this, "Your data has been successfully updated.", Toast.LENGTH_SHORT, Gravity.CENTER);

					break;
				// Online product: each detail response decrements the shared countdown and updates
				// the dialog count. Example: total 3, after the second response the variable is 1
				// and the dialog shows 2. At zero the version id is saved and OK is enabled; the
				// return skips the counter reset below.
				case USER_TEST_DETAILS:
					if(CommonUtils.isProductOnline(SynchronizeActivity.this)){
						mListSizeVariable--;
						if(mUpdateVersionDialog != null){
							testUpdateText.setText(String.valueOf(mTotalListSizeFixed - mListSizeVariable));
							testUpdateText.setTextColor(getResources().getColor(R.color.test_list_back_top));
							if(mListSizeVariable <= 0){
								String productDBPath = CommonUtils.getProductDbName(SynchronizeActivity.this);
								DataManager.getInstance(SynchronizeActivity.this).getProductDatabase(productDBPath,false).saveDatabaseVersion(pendingTestId);
								DataManager.getInstance(SynchronizeActivity.this).getStudentDatabase(getResources().getString(R.string.student_db_name)).updateProductVersion(pendingTestId, CommonUtils.getUserCode(SynchronizeActivity.this), CommonUtils.getProductCode(SynchronizeActivity.this));
								successMsgText.setVisibility(View.VISIBLE);
								newContentDownloadText.setVisibility(View.VISIBLE);
								progressBar.setVisibility(View.GONE);
								CommonUtils.setTextViewStyle(SynchronizeActivity.this, newContentDownloadText, "8", Color.parseColor("#04B4AE"), 0, -1f);
								newContentDownloadText.setBackground(CommonUtils.createOvalDrawable(0, Color.parseColor("#04B4AE"), 1));
								newContentText.setVisibility(View.GONE);
								okButton.setEnabled(true);
								okButton.setAlpha(1f);
								okButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										mUpdateVersionDialog.dismiss();
									}
								});
							}
						}
						return;
					}
					// Offline product without deferral: the returned papers each trigger a
					// question fetch labelled with its position, for example Downloading Test 2 of
					// 5, and the countdown is set to the paper count. The return leaves the
					// progress dialog open until the question branch finishes.
					if(!CommonUtils.isTestDownloadDeferred(SynchronizeActivity.this))
					{
						ArrayList<TestPaper> mTestPaperList = (ArrayList<TestPaper>)result;
						if(mTestPaperList.size()>0){
							mTotalListSizeFixed = mListSizeVariable = mTestPaperList.size();
							for(int i =0;i<mTestPaperList.size();i++){
								ApiManager.getInstance(SynchronizeActivity.this).getDataService().fetchTestQuestions("Downloading Test  "+(i+1)+" of "+mTestPaperList.size(), mTestPaperList.get(i).getTestCode(), AppScreen.RequestType.USER_TEST_QUESTION_DETAILS,SynchronizeActivity.this);
							}
							return;
						}
						else{
							// No papers to fetch: the temporary test timestamp is promoted to the
							// test key, so the Last Update label and later requests use it.
							String serviceDateLastSync = PrefUtils.getString(String.format("%1$s_%2$s_temp_test", CommonUtils.getUserCode(SynchronizeActivity.this),
									CommonUtils.getProductCode(SynchronizeActivity.this)), "", SynchronizeActivity.this);
							if(!serviceDateLastSync.isEmpty()){
								PrefUtils.putString(String.format("%1$s_%2$s_test", CommonUtils.getUserCode(SynchronizeActivity.this),
										CommonUtils.getProductCode(SynchronizeActivity.this)), serviceDateLastSync, SynchronizeActivity.this);
								try {
									String serviceDateActiveTest = PrefUtils.getString(String.format("%1$s_%2$s_test", CommonUtils.getUserCode(SynchronizeActivity.this),
											CommonUtils.getProductCode(SynchronizeActivity.this)), "", SynchronizeActivity.this);
									if(!TextUtils.isEmpty(serviceDateActiveTest)){
										subNewTest.setText("Last Update "+displayDateFormat.format(serverDateFormat.parse(serviceDateActiveTest)));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
					else{
						// Deferred question downloads skip the fetch loop and only promote the
						// temporary timestamp.
						String serviceDateLastSync = PrefUtils.getString(String.format("%1$s_%2$s_temp_test", CommonUtils.getUserCode(SynchronizeActivity.this),
								CommonUtils.getProductCode(SynchronizeActivity.this)), "", SynchronizeActivity.this);
						if(!serviceDateLastSync.isEmpty()){
							PrefUtils.putString(String.format("%1$s_%2$s_test", CommonUtils.getUserCode(SynchronizeActivity.this),
									CommonUtils.getProductCode(SynchronizeActivity.this)), serviceDateLastSync, SynchronizeActivity.this);
							try {
								String serviceDateActiveTest = PrefUtils.getString(String.format("%1$s_%2$s_test", CommonUtils.getUserCode(SynchronizeActivity.this),
										CommonUtils.getProductCode(SynchronizeActivity.this)), "", SynchronizeActivity.this);
								if(!TextUtils.isEmpty(serviceDateActiveTest)){
									subNewTest.setText("Last Update "+displayDateFormat.format(serverDateFormat.parse(serviceDateActiveTest)));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					// The test counter is zeroed before redrawing so the new-test row shows as
					// done.
					PrefUtils.putInt(String.format("%1$s_%2$s_pref_key_test_download_diff",
							CommonUtils.getUserCode(SynchronizeActivity.this),CommonUtils.getProductCode(SynchronizeActivity.this)),0,SynchronizeActivity.this);
					updateDownloadStates();
					CommonUtils.dismissProgressDialog();
					break;
				// Each question response counts down; the last one promotes the temporary
				// timestamp, zeroes the test counter and redraws. Example: five papers, the fifth
				// completion shows 5 of 5 tests loaded and finishes.
				case USER_TEST_QUESTION_DETAILS:
					mListSizeVariable--;
					CommonUtils.updateProgressMessage((mTotalListSizeFixed -mListSizeVariable)+" of "+mTotalListSizeFixed+" tests loaded.");
					if(mListSizeVariable > 0){
						return;
					}
					else{
						CommonUtils.dismissProgressDialog();
						String serviceDateLastSync = PrefUtils.getString(String.format("%1$s_%2$s_temp_test", CommonUtils.getUserCode(SynchronizeActivity.this),
								CommonUtils.getProductCode(SynchronizeActivity.this)), "", SynchronizeActivity.this);
						if(!serviceDateLastSync.isEmpty()){
							PrefUtils.putString(String.format("%1$s_%2$s_test", CommonUtils.getUserCode(SynchronizeActivity.this),
									CommonUtils.getProductCode(SynchronizeActivity.this)), serviceDateLastSync, SynchronizeActivity.this);
							try {
								String serviceDateActiveTest = PrefUtils.getString(String.format("%1$s_%2$s_test", CommonUtils.getUserCode(SynchronizeActivity.this),
										CommonUtils.getProductCode(SynchronizeActivity.this)), "", SynchronizeActivity.this);
								if(!TextUtils.isEmpty(serviceDateActiveTest)){
									subNewTest.setText("Last Update "+displayDateFormat.format(serverDateFormat.parse(serviceDateActiveTest)));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						PrefUtils.putInt(String.format("%1$s_%2$s_pref_key_test_download_diff",
								CommonUtils.getUserCode(SynchronizeActivity.this),CommonUtils.getProductCode(SynchronizeActivity.this)),0,SynchronizeActivity.this);
						updateDownloadStates();
						CommonUtils.showToast(SynchronizeActivity.this, "Your data has been successfully updated.", Toast.LENGTH_SHORT, Gravity.CENTER);

					}
					break;
				// After the content structure is stored, its label is refreshed and its counter
				// zeroed before the download rows are redrawn.
				case USER_CONTENT_STRUCTURE:
					CommonUtils.dismissProgressDialog();
					try {
						String serviceDateLastSync = PrefUtils.getString(String.format("%1$s_%2$s_content_structure", CommonUtils.getUserCode(SynchronizeActivity.this),
								CommonUtils.getProductCode(SynchronizeActivity.this)), "", SynchronizeActivity.this);
						if(!TextUtils.isEmpty(serviceDateLastSync)){
							subPath.setText("Last Update "+displayDateFormat.format(serverDateFormat.parse(serviceDateLastSync)));
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					CommonUtils.showToast(SynchronizeActivity.this, "Your data has been successfully updated.", Toast.LENGTH_SHORT, Gravity.CENTER);
					PrefUtils.putInt(String.format("%1$s_%2$s_pref_key_content_structure_download_diff",
							CommonUtils.getUserCode(SynchronizeActivity.this),CommonUtils.getProductCode(SynchronizeActivity.this)),0,SynchronizeActivity.this);
					updateDownloadStates();
					break;
				// On the last activity ack, unsynced vNotes are sent next and the dialog stays
				// open until USER_SEND_VNOTE_LIST finishes; with none pending, the row is cleared
				// and success shown.
				case USER_SEND_CONTENT_ACCESS_DETAILS:
					mListSizeVariable--;
					CommonUtils.updateProgressMessage((mTotalListSizeFixed -mListSizeVariable)+" of "+mTotalListSizeFixed+" data uploaded.");
					if(mListSizeVariable > 0){
						return;
					}
					else{
						String productDBPath = CommonUtils.getProductDbName(getApplicationContext());
						ArrayList<VNote> mVNoteList = DataManager.getInstance(getBaseContext()).getProductDatabase(productDBPath, false).getUnsyncedVNotes("", CommonUtils.getUserCode(SynchronizeActivity.this));
						if(mVNoteList.size() > 0){
							ApiManager.getInstance(getBaseContext()).getDataService().fetchVNoteList(mVNoteList, CommonUtils.getUserCode(SynchronizeActivity.this),CommonUtils.getCourseCode(SynchronizeActivity.this), AppScreen.RequestType.USER_SEND_VNOTE_LIST, SynchronizeActivity.this);
							return;
						}
						clearActivityClick();
						CommonUtils.dismissProgressDialog();
						CommonUtils.showToast(SynchronizeActivity.this, "Your data has been successfully uploaded.", Toast.LENGTH_LONG, Gravity.CENTER);
					}
					break;
				// The vNote send is the last step of the activity upload, so it clears that row
				// whatever the response held.
				case USER_SEND_VNOTE_LIST:
					clearActivityClick();
					CommonUtils.dismissProgressDialog();
					CommonUtils.showToast(SynchronizeActivity.this, "Your data has been successfully uploaded.", Toast.LENGTH_LONG, Gravity.CENTER);
					break;
				// Test and attendance uploads finish on their last ack by clearing their row,
				// which zeroes the counter and detaches the click.
				case USER_SEND_TEST_DETAILS:
					mListSizeVariable--;
					CommonUtils.updateProgressMessage((mTotalListSizeFixed -mListSizeVariable)+" of "+mTotalListSizeFixed+" data uploaded.");
					if(mListSizeVariable > 0){
						return;
					}
					clearChapterTestClick();
					CommonUtils.dismissProgressDialog();
					CommonUtils.showToast(SynchronizeActivity.this, "Your data has been successfully uploaded.", Toast.LENGTH_LONG, Gravity.CENTER);
					break;
				case USER_SEND_LECTURE_ATTENDANCE_DETAILS:
					mListSizeVariable--;
					CommonUtils.updateProgressMessage((mTotalListSizeFixed -mListSizeVariable)+" of "+mTotalListSizeFixed+" data uploaded.");
					if(mListSizeVariable > 0){
						return;
					}
					clearSendLectureClick();
					CommonUtils.dismissProgressDialog();
					CommonUtils.showToast(SynchronizeActivity.this, "Your data has been successfully uploaded.", Toast.LENGTH_SHORT, Gravity.CENTER);
					break;
				// Restore steps use the Boolean from the saver: true moves to the next data set,
				// false requests the same one again. Each URL is the stored root plus a formatted
				// path, with a URL-encoded last restore date added when one is stored.
				case USER_ACTIVITY_CONTENT_RESTORE:
					Boolean isModuleDone = (Boolean)result;
					String userCode = CommonUtils.getUserCode(SynchronizeActivity.this);
					String productId = CommonUtils.getProductCode(SynchronizeActivity.this);
					if(isModuleDone){
						CommonUtils.updateProgressMessage("Downloading... Module Test.");
						String serviceDateLastSync = PrefUtils.getString(String.format("%1$s_%2$s_test_eom_restore", userCode, productId), "", SynchronizeActivity.this);
						url = PrefUtils.getString("pref_api_root_url", getResources().getString(R.string.service_url_root),SynchronizeActivity.this) + String.format(getResources().getString(R.string.service_url_get_testdetails), "EOM",userCode, productId);
						if(!serviceDateLastSync.isEmpty()){
							String lastDate = VolleyRequestFactory.urlEncode(serviceDateLastSync);
							url = PrefUtils.getString("pref_api_root_url", getResources().getString(R.string.service_url_root),SynchronizeActivity.this) + String.format(getResources().getString(R.string.service_url_get_testdetails_with_date), "EOM",userCode, productId, lastDate);
						}
						ApiManager.getInstance(SynchronizeActivity.this).getDataService().fetchUrl(url,AppScreen.RequestType.USER_TEST_EOM_CONTENT_RESTORE,SynchronizeActivity.this);
					}
					else{
						CommonUtils.updateProgressMessage("Downloading... user content Activity data.");
						String serviceDateLastSync = PrefUtils.getString(String.format("%1$s_%2$s_content_restore", userCode, productId), "", SynchronizeActivity.this);
						url = PrefUtils.getString("pref_api_root_url", getResources().getString(R.string.service_url_root),SynchronizeActivity.this) + String.format(getResources().getString(R.string.service_url_get_contentaccessdetails), userCode, productId);
						if(!serviceDateLastSync.isEmpty()){
							String lastDate = VolleyRequestFactory.urlEncode(serviceDateLastSync);
							url = PrefUtils.getString("pref_api_root_url", getResources().getString(R.string.service_url_root),SynchronizeActivity.this) + String.format(getResources().getString(R.string.service_url_get_contentaccessdetails_with_date), userCode, productId, lastDate);
						}
						ApiManager.getInstance(SynchronizeActivity.this).getDataService().fetchUrl(url,AppScreen.RequestType.USER_ACTIVITY_CONTENT_RESTORE,SynchronizeActivity.this);
					}
					break;
				// Module tests done moves on to lecture tests; otherwise the module test request
				// is sent again.
				case USER_TEST_EOM_CONTENT_RESTORE:
					Boolean isLectureTestDone = (Boolean)result;
					userCode = CommonUtils.getUserCode(SynchronizeActivity.this);
					productId = CommonUtils.getProductCode(SynchronizeActivity.this);
					if(isLectureTestDone){
						CommonUtils.updateProgressMessage("Downloading... Lecture Test.");
						String serviceDateLastSync = PrefUtils.getString(String.format("%1$s_%2$s_test_eol_restore", userCode, productId), "", SynchronizeActivity.this);
						url = PrefUtils.getString("pref_api_root_url", getResources().getString(R.string.service_url_root),SynchronizeActivity.this) + String.format(getResources().getString(R.string.service_url_get_testdetails), "EOL",userCode, productId);
						if(!serviceDateLastSync.isEmpty()){
							String lastDate = VolleyRequestFactory.urlEncode(serviceDateLastSync);
							url = PrefUtils.getString("pref_api_root_url", getResources().getString(R.string.service_url_root),SynchronizeActivity.this) + String.format(getResources().getString(R.string.service_url_get_testdetails_with_date), "EOL",userCode, productId, lastDate);
						}
						ApiManager.getInstance(SynchronizeActivity.this).getDataService().fetchUrl(url,AppScreen.RequestType.USER_TEST_EOL_CONTENT_RESTORE,SynchronizeActivity.this);
					}
					else{
						CommonUtils.updateProgressMessage("Downloading... Module Test.");
						String serviceDateLastSync = PrefUtils.getString(String.format("%1$s_%2$s_test_eom_restore", userCode, productId), "", SynchronizeActivity.this);
						url = PrefUtils.getString("pref_api_root_url", getResources().getString(R.string.service_url_root),SynchronizeActivity.this) + String.format(getResources().getString(R.string.service_url_get_testdetails), "EOM",userCode, productId);
						if(!serviceDateLastSync.isEmpty()){
							String lastDate = VolleyRequestFactory.urlEncode(serviceDateLastSync);
							url = PrefUtils.getString("pref_api_root_url", getResources().getString(R.string.service_url_root),SynchronizeActivity.this) + String.format(getResources().getString(R.string.service_url_get_testdetails_with_date), "EOM",userCode, productId, lastDate);
						}
						ApiManager.getInstance(SynchronizeActivity.this).getDataService().fetchUrl(url,AppScreen.RequestType.USER_TEST_EOM_CONTENT_RESTORE,SynchronizeActivity.this);
					}
					break;
				// Lecture tests done moves on to chapter tests; otherwise the lecture test request
				// is sent again.
				case USER_TEST_EOL_CONTENT_RESTORE:
					Boolean isChapterTestDone = (Boolean)result;
					userCode = CommonUtils.getUserCode(SynchronizeActivity.this);
					productId = CommonUtils.getProductCode(SynchronizeActivity.this);
					if(isChapterTestDone){
						CommonUtils.updateProgressMessage("Downloading... Chapter Test.");
						String serviceDateLastSync = PrefUtils.getString(String.format("%1$s_%2$s_test_eoc_restore", userCode, productId), "", SynchronizeActivity.this);
						url = PrefUtils.getString("pref_api_root_url", getResources().getString(R.string.service_url_root),SynchronizeActivity.this) + String.format(getResources().getString(R.string.service_url_get_testdetails), "EOC",userCode, productId);
						if(!serviceDateLastSync.isEmpty()){
							String lastDate = VolleyRequestFactory.urlEncode(serviceDateLastSync);
							url = PrefUtils.getString("pref_api_root_url", getResources().getString(R.string.service_url_root),SynchronizeActivity.this) + String.format(getResources().getString(R.string.service_url_get_testdetails_with_date), "EOC",userCode, productId, lastDate);
						}
						ApiManager.getInstance(SynchronizeActivity.this).getDataService().fetchUrl(url,AppScreen.RequestType.USER_TEST_EOC_CONTENT_RESTORE,SynchronizeActivity.this);
					}
					else{
						CommonUtils.updateProgressMessage("Downloading... Lecture Test.");
						String serviceDateLastSync = PrefUtils.getString(String.format("%1$s_%2$s_test_eol_restore", userCode, productId), "", SynchronizeActivity.this);
						url = PrefUtils.getString("pref_api_root_url", getResources().getString(R.string.service_url_root),SynchronizeActivity.this) + String.format(getResources().getString(R.string.service_url_get_testdetails), "EOL",userCode, productId);
						if(!serviceDateLastSync.isEmpty()){
							String lastDate = VolleyRequestFactory.urlEncode(serviceDateLastSync);
							url = PrefUtils.getString("pref_api_root_url", getResources().getString(R.string.service_url_root),SynchronizeActivity.this) + String.format(getResources().getString(R.string.service_url_get_testdetails_with_date), "EOL",userCode, productId, lastDate);
						}
						ApiManager.getInstance(SynchronizeActivity.this).getDataService().fetchUrl(url,AppScreen.RequestType.USER_TEST_EOL_CONTENT_RESTORE,SynchronizeActivity.this);
					}
					break;
				// Chapter tests done moves on to attendance; otherwise the chapter test request is
				// sent again.
				case USER_TEST_EOC_CONTENT_RESTORE:
					isChapterTestDone = (Boolean)result;
					userCode = CommonUtils.getUserCode(SynchronizeActivity.this);
					productId = CommonUtils.getProductCode(SynchronizeActivity.this);
					if(isChapterTestDone){
						CommonUtils.updateProgressMessage("Downloading... user attendance Activity data.");
						String serviceDateLastSync = PrefUtils.getString(String.format("%1$s_%2$s_attendance_restore", userCode, productId), "", SynchronizeActivity.this);
						url = PrefUtils.getString("pref_api_root_url", getResources().getString(R.string.service_url_root),SynchronizeActivity.this) + String.format(getResources().getString(R.string.service_url_get_attendancedetails), userCode, productId);
						if(!serviceDateLastSync.isEmpty()){
							String lastDate = VolleyRequestFactory.urlEncode(serviceDateLastSync);
							url = PrefUtils.getString("pref_api_root_url", getResources().getString(R.string.service_url_root),SynchronizeActivity.this) + String.format(getResources().getString(R.string.service_url_get_attendancedetails_with_date), userCode, productId, lastDate);
						}
						ApiManager.getInstance(SynchronizeActivity.this).getDataService().fetchUrl(url,AppScreen.RequestType.USER_ATTENDANCE_CONTENT_RESTORE,SynchronizeActivity.this);
					}
					else{
						CommonUtils.updateProgressMessage("Downloading... Chapter Test.");
						String serviceDateLastSync = PrefUtils.getString(String.format("%1$s_%2$s_test_eoc_restore", userCode, productId), "", SynchronizeActivity.this);
						url = PrefUtils.getString("pref_api_root_url", getResources().getString(R.string.service_url_root),SynchronizeActivity.this) + String.format(getResources().getString(R.string.service_url_get_testdetails), "EOC",userCode, productId);
						if(!serviceDateLastSync.isEmpty()){
							String lastDate = VolleyRequestFactory.urlEncode(serviceDateLastSync);
							url = PrefUtils.getString("pref_api_root_url", getResources().getString(R.string.service_url_root),SynchronizeActivity.this) + String.format(getResources().getString(R.string.service_url_get_testdetails_with_date), "EOC",userCode, productId, lastDate);
						}
						ApiManager.getInstance(SynchronizeActivity.this).getDataService().fetchUrl(url,AppScreen.RequestType.USER_TEST_EOC_CONTENT_RESTORE,SynchronizeActivity.this);
					}
					break;
				// Attendance done moves on to the lecture schedule restore, which reuses the
				// schedule request with its stored timestamp.
				case USER_ATTENDANCE_CONTENT_RESTORE:
					Boolean isLectureDone = (Boolean)result;
					userCode = CommonUtils.getUserCode(SynchronizeActivity.this);
					productId = CommonUtils.getProductCode(SynchronizeActivity.this);
					if(isLectureDone){
						CommonUtils.updateProgressMessage("Downloading... user lecture schedule data.");
						ApiManager.getInstance(SynchronizeActivity.this).getDataService().fetchLectureSchedule(PrefUtils.getString(String.format("%1$s_%2$s_lecture_schedule", CommonUtils.getUserCode(SynchronizeActivity.this),
								CommonUtils.getProductCode(SynchronizeActivity.this)), "", SynchronizeActivity.this),CommonUtils.getUserCode(SynchronizeActivity.this), CommonUtils.getCourseCode(SynchronizeActivity.this), null,AppScreen.RequestType.USER_LECTURE_SCHEDULE_RESTORE,SynchronizeActivity.this);
					}
					else{
						CommonUtils.updateProgressMessage("Downloading... user attendance Activity data.");
						String serviceDateLastSync = PrefUtils.getString(String.format("%1$s_%2$s_attendance_restore", userCode, productId), "", SynchronizeActivity.this);
						url = PrefUtils.getString("pref_api_root_url", getResources().getString(R.string.service_url_root),SynchronizeActivity.this) + String.format(getResources().getString(R.string.service_url_get_attendancedetails), userCode, productId);
						if(!serviceDateLastSync.isEmpty()){
							String lastDate = VolleyRequestFactory.urlEncode(serviceDateLastSync);
							url = PrefUtils.getString("pref_api_root_url", getResources().getString(R.string.service_url_root),SynchronizeActivity.this) + String.format(getResources().getString(R.string.service_url_get_attendancedetails_with_date), userCode, productId, lastDate);
						}
						ApiManager.getInstance(SynchronizeActivity.this).getDataService().fetchUrl(url,AppScreen.RequestType.USER_ATTENDANCE_CONTENT_RESTORE,SynchronizeActivity.this);
					}
					break;
				// The standalone chapter activation records today's check date, zeroes the chapter
				// counter and redraws the download rows.
				case CHAPTER_ACTIVATION:
					CommonUtils.dismissProgressDialog();

					SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd-MM-yyyy");
					String serviceCheckDate = dateFormat1.format(new Date());
					PrefUtils.putString("pref_key_check_date_for_service_call", serviceCheckDate, SynchronizeActivity.this);

					CommonUtils.showToast(SynchronizeActivity.this, "Your data has been successfully updated.", Toast.LENGTH_SHORT, Gravity.CENTER);
					PrefUtils.putInt(String.format("%1$s_%2$s_pref_key_chapter_activation_download_diff",
							CommonUtils.getUserCode(SynchronizeActivity.this),CommonUtils.getProductCode(SynchronizeActivity.this)),0,SynchronizeActivity.this);
					updateDownloadStates();
					break;
				// The chapter activation restore result carries no done flag, so the chain always
				// moves on to the vNote restore.
				case CHAPTER_ACTIVATION_RESTORE:
					CommonUtils.updateProgressMessage("Downloading... user vNote data.");
					String userMobNo = CommonUtils.getUserCode(SynchronizeActivity.this);
					String serviceDateLastSync = PrefUtils.getString(String.format("%1$s_%2$s_vnote_restore", userMobNo, CommonUtils
							.getProductCode(SynchronizeActivity.this)), "", SynchronizeActivity.this);
					url = PrefUtils.getString("pref_api_root_url", getResources().getString(R.string.service_url_root), SynchronizeActivity.this) + String.format(getResources().getString(R.string.service_url_user_vNote_detail), userMobNo, CommonUtils.getCourseCode(SynchronizeActivity.this));

					if (!serviceDateLastSync.isEmpty()) {
						String date = VolleyRequestFactory.urlEncode(serviceDateLastSync);
						url = PrefUtils.getString("pref_api_root_url", getResources().getString(R.string.service_url_root), SynchronizeActivity.this) + String.format(getResources().getString(R.string.service_url_user_vNote_detail_with_date), userMobNo, CommonUtils.getCourseCode(SynchronizeActivity.this), date);
					}
					ApiManager.getInstance(SynchronizeActivity.this).getDataService().fetchUrl(url, AppScreen.RequestType.USER_VNOTE_RESTORE, SynchronizeActivity.this);
					break;
				// Lecture schedule restore refreshes its label and moves on to test activation
				// restore using the stored activation timestamp.
				case USER_LECTURE_SCHEDULE_RESTORE:
					try {
						String serviceDateLastSync1 = PrefUtils.getString(String.format("%1$s_%2$s_lecture_schedule", CommonUtils.getUserCode(SynchronizeActivity.this),
								CommonUtils.getProductCode(SynchronizeActivity.this)), "", SynchronizeActivity.this);
						if(!TextUtils.isEmpty(serviceDateLastSync1)){
							subLecture.setText("Last Update "+displayDateFormat.format(serverDateFormat.parse(serviceDateLastSync1)));
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					CommonUtils.updateProgressMessage("Downloading... user test activation data.");
					ApiManager.getInstance(SynchronizeActivity.this).getDataService().fetchTestActivationDetail(PrefUtils.getString(String.format("%1$s_%2$s_test_activation", CommonUtils.getUserCode(SynchronizeActivity.this),
							CommonUtils.getProductCode(SynchronizeActivity.this)), "", SynchronizeActivity.this),CommonUtils.getUserCode(SynchronizeActivity.this), CommonUtils.getCourseCode(SynchronizeActivity.this), null,AppScreen.RequestType.USER_TEST_ACTIVATION_RESTORE,SynchronizeActivity.this);
					break;
				// Test activation restore refreshes its label and moves on to chapter activation
				// restore with the stored chapter activation date.
				case USER_TEST_ACTIVATION_RESTORE:
					try {
						String serviceDateActiveTest2 = PrefUtils.getString(String.format("%1$s_%2$s_test_activation", CommonUtils.getUserCode(SynchronizeActivity.this),
								CommonUtils.getProductCode(SynchronizeActivity.this)), "", SynchronizeActivity.this);
						if(!TextUtils.isEmpty(serviceDateActiveTest2)){
							subActivateTest.setText("Last Update "+displayDateFormat.format(serverDateFormat.parse(serviceDateActiveTest2)));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					CommonUtils.updateProgressMessage("Downloading... user chapter unlocking  data.");
					String lastSynDate = PrefUtils.getString(String.format("%1$s_%2$s_pref_last_chapter_activation_date", CommonUtils.getUserCode(SynchronizeActivity.this), CommonUtils.getProductCode(SynchronizeActivity.this)), "", SynchronizeActivity.this);

					ApiManager.getInstance(SynchronizeActivity.this).getDataService().fetchChapterActivation(CommonUtils.getUserCode(SynchronizeActivity.this),CommonUtils.getProductCode(SynchronizeActivity.this),lastSynDate, null,AppScreen.RequestType.CHAPTER_ACTIVATION_RESTORE,SynchronizeActivity.this);
					break;
				// Last restore step: false repeats the vNote request, true closes the dialog,
				// shows success and switches the restore icon to its done glyph with the
				// device-sized rounded background.
				case USER_VNOTE_RESTORE:
					Boolean isDownloaded = (Boolean) result;
					if (!isDownloaded) {
						userMobNo = CommonUtils.getUserCode(SynchronizeActivity.this);
						serviceDateLastSync = PrefUtils.getString(String.format("%1$s_%2$s_vnote_restore", userMobNo, CommonUtils
								.getProductCode(SynchronizeActivity.this)), "", SynchronizeActivity.this);
						url = PrefUtils.getString("pref_api_root_url", getResources().getString(R.string.service_url_root), SynchronizeActivity.this) + String.format(getResources().getString(R.string.service_url_user_vNote_detail), userMobNo, CommonUtils.getCourseCode(SynchronizeActivity.this));

						if (!serviceDateLastSync.isEmpty()) {
							String date = VolleyRequestFactory.urlEncode(serviceDateLastSync);
							url = PrefUtils.getString("pref_api_root_url", getResources().getString(R.string.service_url_root), SynchronizeActivity.this) + String.format(getResources().getString(R.string.service_url_user_vNote_detail_with_date), userMobNo, CommonUtils.getCourseCode(SynchronizeActivity.this), date);
						}
						ApiManager.getInstance(SynchronizeActivity.this).getDataService().fetchUrl(url, AppScreen.RequestType.USER_VNOTE_RESTORE, SynchronizeActivity.this);

					} else {
						CommonUtils.dismissProgressDialog();
						CommonUtils.showToast(SynchronizeActivity.this, "Your data has been successfully updated.", Toast.LENGTH_SHORT, Gravity.CENTER);
						CommonUtils.setTextViewStyle(SynchronizeActivity.this,restoreDataDownloadIcon, "8", -1, 0, -1f);
						if(CommonUtils.isMobileUserAgent(SynchronizeActivity.this)){
							restoreDataDownloadIcon.setBackground(CommonUtils.createRoundedDrawable(getResources().getColor(R.color.sychronize_icon_back_color),new float[]{8,8,8,8,8,8,8,8},0, Color.WHITE));
						}
						else{
							restoreDataDownloadIcon.setBackground(CommonUtils.createRoundedDrawable(getResources().getColor(R.color.sychronize_icon_back_color),new float[]{6,6,6,6,6,6,6,6},0, Color.WHITE));
						}

					}
					break;
			}
		}
	}
}
