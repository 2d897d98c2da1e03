/*
 * Shows the current user's messages one calendar month at a time: twelve month tabs over a
 * ViewPager, plus a year label and a month-year picker, choose the month. loadMessages decides for
 * each month whether to ask the server through ApiManager or to read only stored data. The server
 * reply comes back through onSyncStart as text, and MessageListTask runs parseMessages on it to
 * store it, reads that month back from the database and gives the list to the selected tab's
 * fragment. selectedYear and selectedMonth are the state every path reads. A three-step help tour
 * runs on helpStep and the DialogListener callbacks.
 */
package com.quanenia.messages;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TabLayout.OnTabSelectedListener;
import android.support.design.widget.TabLayout.Tab;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.quanenia.messages.fragment.MessageDetailFragment;
import com.quanenia.messages.fragment.MessageListFragment;
import com.quanenia.session.AppResources;
import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.core.session.ApiManager;
import com.quanenia.core.session.DataManager;
import com.quanenia.model.Attachment;
import com.quanenia.model.Message2;
import com.quanenia.network.VolleyRequestFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lorritra.customdialog.DialogListener;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.AppScreen.RequestType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, sync and help-dialog listener, so this one instance receives
 * button clicks, network results and help tour events.
 */
public class MessageListActivity extends AppCompatActivity implements OnClickListener, SyncListener, DialogListener {
	TextView backButton;
	ViewPager viewPager;
	TabLayout tabLayout;
	FloatingActionButton composeFab;
	TextView calendarButton;
	TextView noDataText;
	TextView yearText;
	TextView infoButton;
	LinearLayout iconContainer;
	
	/**
	 * Holds the twelve month fragments in January-to-December order, so page index equals month
	 * number minus 1.
	 */
	MessageAdapter pagerAdapter;
	/**
	 * Year whose messages are shown. bindViews sets it to the current year, and the picker's arrow
	 * buttons change it.
	 */
	int selectedYear;
	/**
	 * Month shown, 1 to 12, not Calendar's 0-based value. The matching tab index is always
	 * selectedMonth - 1.
	 */
	int selectedMonth = 0;
	/**
	 * Only one database task is kept here. Each new load cancels a running task before replacing
	 * it.
	 */
	MessageListTask loadTask;
	
	/**Help variables**/
	public int helpStep = 1;
	/**
	 * Step numbers of the help tour. showHelpTips compares helpStep with each of them, and
	 * onHelpNext shows no more of this screen's tips once helpStep passes stepCompose.
	 */
	int stepFilter = 1;
	int stepMonths = 2;
	int stepCompose = 3;

	
	/**
	 * The order of calls matters. bindViews sets selectedYear and selectedMonth, and setupTabs
	 * needs them to select and load the current month's tab. setListeners needs the views bound
	 * first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		if (Build.VERSION.SDK_INT >= 18) {
			builder.detectFileUriExposure();
		}
		
		//Set layout
		boolean isTablet = !CommonUtils.isMobileUserAgent(this) && !CommonUtils.isPortraitModeEnabled(this);
		// The wide layout is used only when the device is neither a mobile user agent nor in
		// portrait mode. The same test picks the orientation in setupWindow and gates the
		// tablet-only help in onHelpNext.
		int contentLayout = isTablet ? AppResources.LayoutRes.activity_message_list
				: AppResources.LayoutRes.activity_message_list_mobile;
		setContentView(contentLayout);
		bindViews();
		setupWindow();
		setListeners();
		setupTabs();
	}
	
	/**
	 * Every listener is this activity, and onClick tells the views apart by identity.
	 */
	private void setListeners() {
		backButton.setOnClickListener(this);
		calendarButton.setOnClickListener(this);
		composeFab.setOnClickListener(this);
		infoButton.setOnClickListener(this);
	}

	/**
	 * Requests one of two orientation values, chosen by the same device test used for the layout
	 * in onCreate.
	 */
	private void setupWindow() {
		int orientation = !CommonUtils.isMobileUserAgent(this) && !CommonUtils.isPortraitModeEnabled(this) ? 6
				: 7;
		this.setRequestedOrientation(orientation);
		
		// setStatusBarColor exists only from API 21, so older devices keep their default status
		// bar.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
		    // clear FLAG_TRANSLUCENT_STATUS flag:
		    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		    // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
		    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		    // finally change the color
		    window.setStatusBarColor(getResources().getColor(AppResources.ColorRes.message_header_color));
		}
	}
	
	/**
	 * bindViews()
	 * Binds the required views
	 */
	private void bindViews() {
		backButton = (TextView) findViewById(AppResources.IdRes.message_backbutton);
		CommonUtils.setTextViewStyle(this, backButton, "~", -1, 0, -1);
		
		viewPager = (ViewPager) findViewById(AppResources.IdRes.viewpager_message_list);
		tabLayout = (TabLayout) findViewById(AppResources.IdRes.tabs_month_list);
		calendarButton = (TextView) findViewById(AppResources.IdRes.txt_calender);
		infoButton = (TextView) findViewById(AppResources.IdRes.info_button);
		iconContainer = (LinearLayout) findViewById(AppResources.IdRes.iconContainer);
		CommonUtils.setTextViewStyle(this, calendarButton, "G", -1, 0, -1);
		CommonUtils.setTextViewStyle(this, infoButton, "\u0169", -1, 0, -1);
		
		noDataText = (TextView) findViewById(AppResources.IdRes.txt_no_data_available);
		yearText = (TextView) findViewById(AppResources.IdRes.txt_year);
		composeFab = (FloatingActionButton) findViewById(AppResources.IdRes.compose_message_fab);
		
		// Calendar.MONTH is 0-based, hence the +1 below. For March, MONTH is 2 and selectedMonth
		// becomes 3, so tab index 2 is selected later in settabSelectListener.
		Calendar cal = Calendar.getInstance(); 
		selectedYear = cal.get(Calendar.YEAR);
		yearText.setText(selectedYear +"");
		
		//Set month tab
		selectedMonth = cal.get(Calendar.MONTH) + 1;
		
		// The three header buttons get the same transparent normal colour and the same pressed
		// colour.
		CommonUtils.setPressableBackground(this, backButton, 0, AppResources.ColorRes.transparent_bg,
				AppResources.ColorRes.message_header_pressed_color, AppResources.ColorRes.transparent_bg,
				AppResources.ColorRes.message_header_pressed_color);
		CommonUtils.setPressableBackground(this, infoButton, 0, AppResources.ColorRes.transparent_bg,
				AppResources.ColorRes.message_header_pressed_color, AppResources.ColorRes.transparent_bg,
				AppResources.ColorRes.message_header_pressed_color);
		CommonUtils.setPressableBackground(this, calendarButton, 0, AppResources.ColorRes.transparent_bg,
				AppResources.ColorRes.message_header_pressed_color, AppResources.ColorRes.transparent_bg,
				AppResources.ColorRes.message_header_pressed_color);
	}

	/**
	 * setupTabs()
	 * Sets up the tabs for month wise message
	 */
	private void setupTabs() {
		// All twelve fragments are added before setAdapter, so the pager gets its full page count
		// at once.
		pagerAdapter = new MessageAdapter(getSupportFragmentManager());
		
		String months[] = new String[] {
				getResources().getString(AppResources.StringResourceIds.january),
				getResources().getString(AppResources.StringResourceIds.february),
				getResources().getString(AppResources.StringResourceIds.march),
				getResources().getString(AppResources.StringResourceIds.april),
				getResources().getString(AppResources.StringResourceIds.may),
				getResources().getString(AppResources.StringResourceIds.june),
				getResources().getString(AppResources.StringResourceIds.july),
				getResources().getString(AppResources.StringResourceIds.august),
				getResources().getString(AppResources.StringResourceIds.september),
				getResources().getString(AppResources.StringResourceIds.october),
				getResources().getString(AppResources.StringResourceIds.november),
				getResources().getString(AppResources.StringResourceIds.december)
		};
		List<String> titles = Arrays.asList(months);
		
		for(int i=0; i<titles.size(); i++) {
			// Each month gets a new MessageListFragment, so page i shows month i + 1.
			pagerAdapter.addFragment(new MessageListFragment(), titles.get(i));
		}
		
		viewPager.setAdapter(pagerAdapter);
	    // setupWithViewPager creates the tabs from getPageTitle. The tags below can only be set
	    // after this call, because getTabAt returns nothing before it.
	    tabLayout.setupWithViewPager(viewPager);
		
		//Use month number as tab tag
		for(int i=0; i<titles.size(); i++) {
			Tab tab = tabLayout.getTabAt(i);
			// The tag holds the month number 1 to 12, one more than the tab position.
			tab.setTag(i + 1);
		}
		
		//Apply font to tabs
		ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
		// The TabLayout's first child holds the tab views. The font is applied to them only when
		// that child exists.
		if (vg != null) {
			CommonUtils.applyFontsToGroup(this, vg, false, 0);
		}
		
		// Selects and loads the current month, then starts listening for tab changes.
		settabSelectListener();
		
		// The tour starts automatically until onHelpDismissed, or a skip in onHelpNext, sets this
		// preference to false.
		boolean isShowHelp = PrefUtils.getBoolean("pref_key_is_help_show_message", true, this);
		if(isShowHelp) {
			showHelpTips();
		}
	}
	
	/**
	 * loadMessages()
	 * Loads the messages
	 */
	private void loadMessages() {
		// The key is built from year, month and user. For month 3 of year Y and user code U, it is
		// 'Y_3_U_pref_message_last_downloaddate'. parseMessages writes the same format, so the two
		// must stay equal.
		String prefDate = String.format("%1$s_%2$s_%3$s_pref_message_last_downloaddate",
				String.valueOf(selectedYear), String.valueOf(selectedMonth),
				CommonUtils.getUserCode(this));
		String lastDownloadDate = PrefUtils.getString(prefDate, "", this);
		// No stored date means this month was never downloaded, so the server is asked even for a
		// past month.
		if (TextUtils.isEmpty(lastDownloadDate)) { // First time download
			
			if (CommonUtils.isNetworkConnected(this)) {
				// Results come back through onSyncStart and onSyncEnd because this activity is
				// passed as the listener. Every branch of onSyncEnd dismisses this dialog.
				CommonUtils.showProgressDialog(getResources().getString(AppResources.StringResourceIds.al_please_wait), this);
				//Send request to get all messages
				ApiManager.getInstance(this).getService()
						.fetchMessageList(CommonUtils.getUserCode(this),
								String.valueOf(selectedMonth),
								String.valueOf(selectedYear),
								lastDownloadDate,
								RequestType.USER_GET_MESSAGE_LIST, this);
			} else {
				CommonUtils.showToast(this, getResources().getString(AppResources.StringResourceIds.al_no_internet_msg), 0, 17);
			}
		} else {
			Calendar cal = Calendar.getInstance(); 
			int currentYear = cal.get(Calendar.YEAR);
			int currentMonth = cal.get(Calendar.MONTH) + 1;
			// A past month that already has a stored date is read from the database only. The
			// current month is requested again each time, with its stored date.
			if (selectedYear == currentYear && selectedMonth == currentMonth) { // Current month
				if(CommonUtils.isNetworkConnected(this)) {
					//Send request to get updated messages
					CommonUtils.showProgressDialog(getResources().getString(AppResources.StringResourceIds.al_please_wait), this);
					ApiManager.getInstance(this).getService()
							.fetchMessageList(CommonUtils.getUserCode(this),
									String.valueOf(selectedMonth),
									String.valueOf(selectedYear),
									lastDownloadDate,
									RequestType.USER_GET_MESSAGE_LIST, this);
				} else {
					// Offline with the current month selected, only a toast is shown. Nothing is
					// loaded from the database.
					CommonUtils.showToast(this, getResources().getString(AppResources.StringResourceIds.al_no_internet_msg), 0, 17);
				}
				
			} else { // Old data
				// A cancelled AsyncTask does not run onPostExecute, so its progress dialog is
				// dismissed here instead.
				if (loadTask != null) {
					if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
						loadTask.cancel(true);
						CommonUtils.dismissProgressDialog();
					}
					loadTask = null;
				}
				loadTask = new MessageListTask();
				// For a past month the task reads the stored messages of that month. No server
				// request is made.
				loadTask.execute("");
			}
		}
	}
	
	/**
	 * settabSelectListener()
	 * Sets selected tab according to selected month on message screen and listens for tab select
	 */
	private void settabSelectListener() {
		// These guards keep getTabAt from returning null when no tabs exist yet.
		if(tabLayout == null)
			return;
		if(tabLayout.getTabCount() <= 0 )
			return;
		// This tab is selected before the listener below is attached, so select() does not trigger
		// a load. loadMessages is therefore called directly after it.
		Tab tab = tabLayout.getTabAt(selectedMonth-1);
		tab.select();
		
		//Apply font to tabs
		ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
		if (vg != null) {
			CommonUtils.applyFontsToGroup(this, vg, false, 0);
		}
		
		//Load message for current month first
		loadMessages();
    	
    	// Any selection loads the tab's month through selectTab. Reselecting is handled only for
    	// the first tab: it loads that month once, then a new listener takes over whose reselect
    	// does nothing.
    	OnTabSelectedListener listener = new OnTabSelectedListener() {
			
			@Override
			public void onTabUnselected(Tab tab) {
				
			}
			
			@Override
			public void onTabReselected(Tab tab) {
				// Only position 0 reacts to a reselect. After the listener swap below, no tab
				// reloads when it is reselected.
				if(tab.getPosition() == 0){
					selectTab(tab);
					
					 // Add the new listener
					tabLayout.setOnTabSelectedListener( new OnTabSelectedListener() {
						
						@Override
						public void onTabUnselected(Tab tab) {
							
						}
						
						@Override
						public void onTabReselected(Tab tab) {
							
						}
						
						@Override
						public void onTabSelected(Tab tab) {
							selectTab(tab);
						}
					});
				}
			}
			
			@Override
			public void onTabSelected(Tab tab) {
				selectTab(tab);
			}
		};
		
		tabLayout.setOnTabSelectedListener(listener);
	}
	
	/**
	 * Only the month changes; the year stays what the header or picker last set. For example, with
	 * year Y shown, tapping the tab at position 4 loads month 5 of Y.
	 */
	private void selectTab(Tab tab) {
		selectedMonth = tab.getPosition()+1;
		loadMessages();
	}

	/**
	 * showMonthYearPicker()
	 * Shows the month and year picker for selecting month to show messages
	 */
	private void showMonthYearPicker() {
		// Each tap in this dialog writes straight into the activity's selectedYear and
		// selectedMonth. The header and tabs change only when OK is pressed.
		final Dialog dialog = new Dialog(this, AppResources.StyleRes.CustomDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(AppResources.LayoutRes.month_year_picker);
		// The dialog closes only through its buttons, because touching outside is ignored.
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		// A transparent window background leaves the layout's white container as the only painted
		// area.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		dialog.show();
		
		Button okButton = (Button) dialog.findViewById(AppResources.IdRes.btn_ok);
		Button cancelButton = (Button) dialog.findViewById(AppResources.IdRes.btn_cancel);
		final TextView selectionText = (TextView) dialog.findViewById(AppResources.IdRes.txt_selection);
		
		TextView previousText = (TextView) dialog.findViewById(AppResources.IdRes.btn_previous);
		TextView nextText = (TextView) dialog.findViewById(AppResources.IdRes.btn_next);
		final TextView yearText = (TextView) dialog.findViewById(AppResources.IdRes.txt_year);
		final TextView janText = (TextView) dialog.findViewById(AppResources.IdRes.txt_jan);
		final TextView febText = (TextView) dialog.findViewById(AppResources.IdRes.txt_feb);
		final TextView marText = (TextView) dialog.findViewById(AppResources.IdRes.txt_mar);
		final TextView aprText = (TextView) dialog.findViewById(AppResources.IdRes.txt_apr);
		final TextView mayText = (TextView) dialog.findViewById(AppResources.IdRes.txt_may);
		final TextView junText = (TextView) dialog.findViewById(AppResources.IdRes.txt_jun);
		final TextView julText = (TextView) dialog.findViewById(AppResources.IdRes.txt_jul);
		final TextView augText = (TextView) dialog.findViewById(AppResources.IdRes.txt_aug);
		final TextView sepText = (TextView) dialog.findViewById(AppResources.IdRes.txt_sep);
		final TextView octText = (TextView) dialog.findViewById(AppResources.IdRes.txt_oct);
		final TextView novText = (TextView) dialog.findViewById(AppResources.IdRes.txt_nov);
		final TextView decText = (TextView) dialog.findViewById(AppResources.IdRes.txt_dec);
		
		// The handlers index this array with selectedMonth - 1. Each view's tag must therefore be
		// its month number 1 to 12, in this same order.
		final TextView monthViews[] = {janText, febText, marText, aprText, mayText, junText,
				julText, augText, sepText, octText, novText, decText};
		
		Calendar cal = Calendar.getInstance(); 
		int currentYear = cal.get(Calendar.YEAR);
		
		LinearLayout innerContainer = (LinearLayout) dialog.findViewById(AppResources.IdRes.picker_container);
		// All eight radii are zero, so the container keeps square corners.
		float[] cornerRadius = {0, 0, 0, 0, 0, 0, 0, 0};
		Drawable containerBg = CommonUtils.createRoundedDrawable(Color.parseColor("#ffffff"), cornerRadius, 0, Color.parseColor("#ffffff"));
		innerContainer.setBackground(containerBg);
		
		//Setup selectors
		CommonUtils.setPressableBackground(this, okButton, 0, AppResources.ColorRes.transparent_bg,
				AppResources.ColorRes.all_selection_color, AppResources.ColorRes.month_year_picker_color,
				AppResources.ColorRes.all_selection_color);
		CommonUtils.setPressableBackground(this, cancelButton, 0, AppResources.ColorRes.transparent_bg,
				AppResources.ColorRes.all_selection_color, AppResources.ColorRes.month_year_picker_color,
				AppResources.ColorRes.all_selection_color);
		
		CommonUtils.setTextViewStyle(this, previousText, "<", Color.BLACK, 0, -1);
		CommonUtils.setTextViewStyle(this, nextText, ">", Color.BLACK, 0, -1);
		
		CommonUtils.setPressableBackground(this, previousText, 0, AppResources.ColorRes.transparent_bg,
				AppResources.ColorRes.all_selection_color, AppResources.ColorRes.transparent_bg,
				AppResources.ColorRes.all_selection_color);
		CommonUtils.setPressableBackground(this, nextText, 0, AppResources.ColorRes.transparent_bg,
				AppResources.ColorRes.all_selection_color, AppResources.ColorRes.transparent_bg,
				AppResources.ColorRes.all_selection_color);
		
		CommonUtils.setTypeface2(this, okButton, getString(AppResources.StringResourceIds.opensans_regular_2));
		CommonUtils.setTypeface2(this, cancelButton, getString(AppResources.StringResourceIds.opensans_regular_2));
		
		yearText.setText(selectedYear+"");
		// These values are the snapshot used by Cancel. The arrow buttons and month taps overwrite
		// the fields before OK is pressed.
		final int shownYear = selectedYear, shownMonth = selectedMonth;
		
		//Set initial selection
		monthViews[selectedMonth-1].setBackground(CommonUtils.createOvalDrawable(
				getResources().getColor(AppResources.ColorRes.month_year_picker_color), 0, 0));
		// Only the opening month is highlighted here, since the other views start without a
		// highlight. The month handlers repaint all twelve.
		monthViews[selectedMonth-1].setTextColor(Color.WHITE);
		selectionText.setText(monthViews[selectedMonth-1].getText().toString() + ", "
				+ String.valueOf(selectedYear));
		
		//On click listener
		previousText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The year can go back to 2015 at the earliest and forward to the current year at
				// most. The picked year is written straight into selectedYear; Cancel puts back the
				// year and month shown when the picker opened.
				if(selectedYear > 2015) {
					selectedYear--;
					yearText.setText(selectedYear +"");
					selectionText.setText(monthViews[selectedMonth-1].getText().toString() + ", "
							+ String.valueOf(selectedYear));
				}
			}
		});
		
		nextText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// currentYear was read when the dialog opened, so the year cannot go past that
				// year.
				if(selectedYear < currentYear) {
					selectedYear++;
					yearText.setText(selectedYear +"");
					
					selectionText.setText(monthViews[selectedMonth-1].getText().toString() + ", "
							+ String.valueOf(selectedYear));
				}
			}
		});
		
		okButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Updates the header year and hands the picked month to its tab; the tab at
				// selectedMonth-1 matches that month. A tab already selected does not load again on
				// select(), so its messages are loaded here for the picked year.
				dialog.dismiss();
				MessageListActivity.this.yearText.setText(selectedYear +"");
				Tab pickedTab = tabLayout.getTabAt(selectedMonth-1);
				if(pickedTab.isSelected()) loadMessages(); else pickedTab.select();
			}
		});
		
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				selectedYear = shownYear;
				selectedMonth = shownMonth;
			}
		});
		
		janText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The month comes from the view's tag, not its text. A missing tag throws on
				// toString, and a non-numeric one throws in parseInt.
				selectedMonth = Integer.parseInt(janText.getTag().toString());
				selectionText.setText(monthViews[selectedMonth-1].getText().toString() + ", "
						+ String.valueOf(selectedYear));
				// Repaints every month: the picked one gets the filled oval and white text, and
				// the rest lose their background and turn black.
				for(int i=0;i<monthViews.length;i++) {
					if(selectedMonth == i+1) {
						monthViews[i].setBackground(CommonUtils.createOvalDrawable(
						getResources().getColor(AppResources.ColorRes.month_year_picker_color), 0, 0));
						monthViews[i].setTextColor(Color.WHITE);
					} else {
						monthViews[i].setBackground(null);
						monthViews[i].setTextColor(Color.BLACK);
					}
				}
			}
		});
		
		// The handlers for February to December repeat the January handler exactly, each parsing
		// its own view's tag.
		febText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedMonth = Integer.parseInt(febText.getTag().toString());
				selectionText.setText(monthViews[selectedMonth-1].getText().toString() + ", "
						+ String.valueOf(selectedYear));
				
				for(int i=0;i<monthViews.length;i++) {
					if(selectedMonth == i+1) {
						monthViews[i].setBackground(CommonUtils.createOvalDrawable(
						getResources().getColor(AppResources.ColorRes.month_year_picker_color), 0, 0));
						monthViews[i].setTextColor(Color.WHITE);
					} else {
						monthViews[i].setBackground(null);
						monthViews[i].setTextColor(Color.BLACK);
					}
				}
			}
		});
		
		marText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedMonth = Integer.parseInt(marText.getTag().toString());
				selectionText.setText(monthViews[selectedMonth-1].getText().toString() +", "
						+ String.valueOf(selectedYear));
				for(int i=0;i<monthViews.length;i++) {
					if(selectedMonth == i+1) {
						monthViews[i].setBackground(CommonUtils.createOvalDrawable(
						getResources().getColor(AppResources.ColorRes.month_year_picker_color), 0, 0));
						monthViews[i].setTextColor(Color.WHITE);
					} else {
						monthViews[i].setBackground(null);
						monthViews[i].setTextColor(Color.BLACK);
					}
				}
			}
		});
		
		aprText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedMonth = Integer.parseInt(aprText.getTag().toString());
				selectionText.setText(monthViews[selectedMonth-1].getText().toString() + ", "
						+ String.valueOf(selectedYear));
				for(int i=0;i<monthViews.length;i++) {
					if(selectedMonth == i+1) {
						monthViews[i].setBackground(CommonUtils.createOvalDrawable(
						getResources().getColor(AppResources.ColorRes.month_year_picker_color), 0, 0));
						monthViews[i].setTextColor(Color.WHITE);
					} else {
						monthViews[i].setBackground(null);
						monthViews[i].setTextColor(Color.BLACK);
					}
				}
			}
		});
		
		mayText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedMonth = Integer.parseInt(mayText.getTag().toString());
				selectionText.setText(monthViews[selectedMonth-1].getText().toString() + ", "
						+ String.valueOf(selectedYear));
				for(int i=0;i<monthViews.length;i++) {
					if(selectedMonth == i+1) {
						monthViews[i].setBackground(CommonUtils.createOvalDrawable(
						getResources().getColor(AppResources.ColorRes.month_year_picker_color), 0, 0));
						monthViews[i].setTextColor(Color.WHITE);
					} else {
						monthViews[i].setBackground(null);
						monthViews[i].setTextColor(Color.BLACK);
					}
				}
			}
		});
		
		junText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedMonth = Integer.parseInt(junText.getTag().toString());
				selectionText.setText(monthViews[selectedMonth-1].getText().toString() + ", "
						+ String.valueOf(selectedYear));
				for(int i=0;i<monthViews.length;i++) {
					if(selectedMonth == i+1) {
						monthViews[i].setBackground(CommonUtils.createOvalDrawable(
						getResources().getColor(AppResources.ColorRes.month_year_picker_color), 0, 0));
						monthViews[i].setTextColor(Color.WHITE);
					} else {
						monthViews[i].setBackground(null);
						monthViews[i].setTextColor(Color.BLACK);
					}
				}
			}
		});
		
		julText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedMonth = Integer.parseInt(julText.getTag().toString());
				selectionText.setText(monthViews[selectedMonth-1].getText().toString() + ", "
						+ String.valueOf(selectedYear));
				for(int i=0;i<monthViews.length;i++) {
					if(selectedMonth == i+1) {
						monthViews[i].setBackground(CommonUtils.createOvalDrawable(
						getResources().getColor(AppResources.ColorRes.month_year_picker_color), 0, 0));
						monthViews[i].setTextColor(Color.WHITE);
					} else {
						monthViews[i].setBackground(null);
						monthViews[i].setTextColor(Color.BLACK);
					}
				}
			}
		});
		
		augText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedMonth = Integer.parseInt(augText.getTag().toString());
				selectionText.setText(monthViews[selectedMonth-1].getText().toString() + ", "
						+ String.valueOf(selectedYear));
				for(int i=0;i<monthViews.length;i++) {
					if(selectedMonth == i+1) {
						monthViews[i].setBackground(CommonUtils.createOvalDrawable(
						getResources().getColor(AppResources.ColorRes.month_year_picker_color), 0, 0));
						monthViews[i].setTextColor(Color.WHITE);
					} else {
						monthViews[i].setBackground(null);
						monthViews[i].setTextColor(Color.BLACK);
					}
				}
			}
		});
		
		sepText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedMonth = Integer.parseInt(sepText.getTag().toString());
				selectionText.setText(monthViews[selectedMonth-1].getText().toString() + ", "
						+ String.valueOf(selectedYear));
				for(int i=0;i<monthViews.length;i++) {
					if(selectedMonth == i+1) {
						monthViews[i].setBackground(CommonUtils.createOvalDrawable(
						getResources().getColor(AppResources.ColorRes.month_year_picker_color), 0, 0));
						monthViews[i].setTextColor(Color.WHITE);
					} else {
						monthViews[i].setBackground(null);
						monthViews[i].setTextColor(Color.BLACK);
					}
				}
			}
		});
		
		octText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedMonth = Integer.parseInt(octText.getTag().toString());
				selectionText.setText(monthViews[selectedMonth-1].getText().toString() + ", "
						+ String.valueOf(selectedYear));
				for(int i=0;i<monthViews.length;i++) {
					if(selectedMonth == i+1) {
						monthViews[i].setBackground(CommonUtils.createOvalDrawable(
						getResources().getColor(AppResources.ColorRes.month_year_picker_color), 0, 0));
						monthViews[i].setTextColor(Color.WHITE);
					} else {
						monthViews[i].setBackground(null);
						monthViews[i].setTextColor(Color.BLACK);
					}
				}
			}
		});
		
		novText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedMonth = Integer.parseInt(novText.getTag().toString());
				selectionText.setText(monthViews[selectedMonth-1].getText().toString() + ", "
						+ String.valueOf(selectedYear));
				for(int i=0;i<monthViews.length;i++) {
					if(selectedMonth == i+1) {
						monthViews[i].setBackground(CommonUtils.createOvalDrawable(
						getResources().getColor(AppResources.ColorRes.month_year_picker_color), 0, 0));
						monthViews[i].setTextColor(Color.WHITE);
					} else {
						monthViews[i].setBackground(null);
						monthViews[i].setTextColor(Color.BLACK);
					}
				}
			}
		});
		
		decText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedMonth = Integer.parseInt(decText.getTag().toString());
				selectionText.setText(monthViews[selectedMonth-1].getText().toString() + ", "
						+ String.valueOf(selectedYear));
				for(int i=0;i<monthViews.length;i++) {
					if(selectedMonth == i+1) {
						monthViews[i].setBackground(CommonUtils.createOvalDrawable(
						getResources().getColor(AppResources.ColorRes.month_year_picker_color), 0, 0));
						monthViews[i].setTextColor(Color.WHITE);
					} else {
						monthViews[i].setBackground(null);
						monthViews[i].setTextColor(Color.BLACK);
					}
				}				
			}
		});
	}

	/**
	 * showHelpTips()
	 * Shows the help tip for the current help step
	 */
	public void showHelpTips() {
		// Each call shows the tip for the current helpStep. This activity is passed as the
		// dialog's listener, so its buttons lead to onHelpNext and onHelpDismissed.
		boolean isShowHelp = PrefUtils.getBoolean("pref_key_is_help_show_message", true, this);
		String nextText = getResources().getString(AppResources.StringResourceIds.next);
		
		View targetView = null;
		String title = "";
		String description = "";
		boolean isLast = false;
		int margin = 0;

		// A helpStep outside 1 to 3 leaves targetView null, the title and description empty, and
		// the margin at 0.
		if (helpStep == stepFilter) {
			// Filter
			targetView = iconContainer;
			title = getResources().getString(AppResources.StringResourceIds.msg_filter);
			description = getResources().getString(AppResources.StringResourceIds.msg_filter_desc);

			margin = 1;
		} else if (helpStep == stepMonths) {
			// Month Tabs
			targetView = tabLayout;
			title = getResources().getString(AppResources.StringResourceIds.msg_months);
			description = getResources().getString(AppResources.StringResourceIds.msg_months_desc);

			margin = 1;
		} else if (helpStep == stepCompose) {
			// FAB
			targetView = composeFab;
			title = getResources().getString(AppResources.StringResourceIds.msg_compose);
			description = getResources().getString(AppResources.StringResourceIds.msg_compose_desc);

			// On a phone or in portrait mode, the compose step ends the tour: the button takes the
			// gotit string and isShowHelp becomes false. On a tablet it stays a middle step,
			// because onHelpNext goes on into the detail fragment's tips.
			if (CommonUtils.isMobileUserAgent(this) || CommonUtils.isPortraitModeEnabled(this)) {
				isLast = true;
				nextText = getResources().getString(AppResources.StringResourceIds.gotit);
				isShowHelp = false;
			}
		}

		// The skip state is read again on every call, so a skip saved in onHelpNext reaches the
		// tip that follows.
		boolean isSkipHelp = PrefUtils.getBoolean("pref_key_is_help_skip_show_message", false, this);
		CommonUtils.showCustomDialog(this, targetView, title, nextText, description, isLast, isShowHelp, margin,
				this, isSkipHelp);
	}
	
	/**
	 * MessageListTask class
	 * Reads data from DB in background thread and shows messages
	 *
	 */
	public class MessageListTask extends AsyncTask<String, Void, Object> {
		
		// The month this load is for, taken when the task is made: a tab selected while it runs
		// changes selectedYear and selectedMonth.
		final int year = selectedYear, month = selectedMonth;
		
		/**
		 * Runs on the UI thread before the background work. The dialog is dismissed in
		 * onPostExecute, or by the caller when it cancels a running task.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CommonUtils.showProgressDialog(getResources().getString(AppResources.StringResourceIds.al_please_wait), MessageListActivity.this);
		}
		
		/**
		 * Runs on the background thread. It stores the parsed reply first, then reads back what
		 * the database holds for this user, month and year, so earlier downloads for the month are
		 * included.
		 */
		protected Object fetchAndStore(String... params) {
			String jsonResponse = params[0];
			
			//Parse messages from JSON and store into database
			parseMessages(jsonResponse, year, month);
			
			String dbName = getResources().getString(AppResources.StringResourceIds.student_db_name);
			return DataManager.getInstance(MessageListActivity.this).openDatabase(dbName)
					.getMessages(CommonUtils.getUserCode(MessageListActivity.this), month, year);
		}
		
		@Override
		protected Object doInBackground(String... params) {
			return fetchAndStore(params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			CommonUtils.dismissProgressDialog();
			
			// Resets a counter for each user and product to 0 after every completed load. For user
			// code U and product code P, the key is 'U_P_pref_key_message_download_diff'.
			String prefDownloadDiff = String.format("%1$s_%2$s_pref_key_message_download_diff", 
					CommonUtils.getUserCode(MessageListActivity.this), CommonUtils.getProductCode(MessageListActivity.this));
			PrefUtils.putInt(prefDownloadDiff, 0, MessageListActivity.this);
			
			try {
				// The list goes to whichever tab is selected when the task ends, not to a tab
				// picked by the task's own month.
				CopyOnWriteArrayList<Message2> messages = (CopyOnWriteArrayList<Message2>) result;
				MessageAdapter adapter = (MessageAdapter) viewPager.getAdapter();
				MessageListFragment current = (MessageListFragment) adapter.getItem((tabLayout.getSelectedTabPosition()));
				current.showMessages(messages);
				// The refresh flag is cleared only after the list is shown. A failed cast or a
				// null fragment is caught above this step and leaves the flag unchanged.
				PrefUtils.putBoolean("pref_key_is_refresh_message_list", false, MessageListActivity.this);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * openMessageDetail()
	 * Opens the message detail
	 */
	public void openMessageDetail(int msgPos, Message2 mdl){
		// Message2 must be Serializable to be stored with putSerializable. The position and the
		// message travel to the detail fragment as its arguments.
		Bundle bundle = new Bundle();
		bundle.putInt("message_position", msgPos);
		bundle.putSerializable("message_detail", mdl);
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		MessageDetailFragment msgDetailScreen = new MessageDetailFragment();
		msgDetailScreen.setArguments(bundle);
		// replace keeps a single detail fragment in the tablet container. onHelpNext later looks
		// it up by this same id.
		transaction.replace(AppResources.IdRes.message_detail_container_tablet, msgDetailScreen);
		transaction.commit();
	}
	
	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, which has already loaded the current month, so
		// a set flag causes a second load then.
		super.onResume();
		
		//Reload data when a refresh was requested
		boolean needToUpdate = PrefUtils.getBoolean("pref_key_is_refresh_message_list", false, this);
		if(needToUpdate){
			// The flag is cleared before loading, so the next resume does not repeat this load.
			PrefUtils.putBoolean("pref_key_is_refresh_message_list", false, MessageListActivity.this);
			Log.d("REX", "call on resume");
			loadMessages();
		}
	}
		
	/************************
	 * ViewPager Adapter class
	 * 
	 */
	class MessageAdapter extends FragmentPagerAdapter {
	    /**
	     * The two lists run in parallel: index i of each belongs to the same page. addFragment is
	     * the only method that adds to them, so their sizes always match.
	     */
	    private final List<Fragment> mFragmentList = new ArrayList<>();
	    private final List<String> mFragmentTitleList = new ArrayList<>();

	    public MessageAdapter(FragmentManager manager) {
	        super(manager);
	    }

	    @Override
	    public Fragment getItem(int position) {
	        // Returns the instance given to addFragment for this index. onPostExecute uses this to
	        // reach a tab's fragment by its position.
	        return mFragmentList.get(position);
	    }

	    @Override
	    public int getCount() {
	        return mFragmentList.size();
	    }

	    public void addFragment(Fragment fragment, String title) {
	        mFragmentList.add(fragment);
	        mFragmentTitleList.add(title);
	    }

	    @Override
	    public CharSequence getPageTitle(int position) {
	        return mFragmentTitleList.get(position);
	    }
	    
	    @Override
	    public int getItemPosition(Object object) {
	    	return super.getItemPosition(object);
	    }
	    
	}

	@Override
	public void onSyncStart(SyncItem item) {
		RequestType request = item.getRequest();
		// A non-empty name carries the server's message list reply. It becomes the task's input
		// and is parsed and stored before the month is read back.
		if (item != null && item.getName() != null && !item.getName().equals("")) {
			switch (request) {
			case USER_GET_MESSAGE_LIST:
				// Same cancel-and-replace as in loadMessages, so only the newest task goes on to
				// update the list.
				if (loadTask != null) {
					if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
						loadTask.cancel(true);
						CommonUtils.dismissProgressDialog();
					}
					loadTask = null;
				}
				loadTask = new MessageListTask();
				// The new task reads selectedYear and selectedMonth when it is created, so the
				// reply is filed under the month selected at that moment.
				loadTask.execute(item.getName());
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onSyncEnd(SyncItem item) {
		String message = "";
		if (item != null && item.getName() != null && !item.getName().equals("")) {
			// Code 600 closes the dialog with no toast. Any other code with a name shows that
			// name, and a null or empty name shows the generic error text.
			if (item.getCode() == 600) {
				CommonUtils.dismissProgressDialog();
				return;
			} else {
				CommonUtils.dismissProgressDialog();
				message = item.getName();
			}
		} else {
			CommonUtils.dismissProgressDialog();
			message = getResources().getString(AppResources.StringResourceIds.generic_error);
		}
		CommonUtils.showToast(this, message, 0, 17);
	}
	
	/***************
	 * Parse Data
	 * 
	 **************/
	
	/**
	 * parseMessages()
	 * Parse the json response from server and store message into database
	 * @param - jsonResponse; year and month name the month whose download date is stored
	 */
	public void parseMessages(String jsonResponse, int year, int month) {
		// Called from the task's background thread. Messages are collected first and saved in one
		// call after the loop, so a JSONException at any element saves nothing and records no
		// date.
		CopyOnWriteArrayList<Message2> messages = new CopyOnWriteArrayList<Message2>();
		
		try {
			JSONObject jsonObject = new JSONObject(jsonResponse);
			
			// isNull is true for a missing key as well as a JSON null, and in both cases the list
			// stays empty.
			if (!jsonObject.isNull("MessageList")) {
				JSONArray jsonArray = jsonObject.getJSONArray("MessageList");
				for (int i = 0; i < jsonArray.length(); i++) {
					Message2 message = new Message2();
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					
					// Each field is set only when hasJsonKey reports the key; otherwise Message2
					// keeps its own value for that field.
					if (CommonUtils.hasJsonKey(jsonObj, "MessageID")) {
						message.setMessageId(jsonObj.getString("MessageID"));
					}
					if (CommonUtils.hasJsonKey(jsonObj, "ParentMessageId")) {
						message.setParentMessageId(jsonObj.getString("ParentMessageId"));
					}
					if (CommonUtils.hasJsonKey(jsonObj, "Title")) {
						message.setTitle(jsonObj.getString("Title"));
					}
					if (CommonUtils.hasJsonKey(jsonObj, "SubTitle")) {
						message.setSubTitle(jsonObj.getString("SubTitle"));
					}
					if (CommonUtils.hasJsonKey(jsonObj, "Content")) {
						message.setContent(jsonObj.getString("Content"));
					}
					if (CommonUtils.hasJsonKey(jsonObj, "DateTime")) {
						message.setDate(jsonObj.getString("DateTime"));
					}
					if (CommonUtils.hasJsonKey(jsonObj, "ModifiedTime")) {
						message.setModifiedDate(jsonObj.getString("ModifiedTime"));
					}
					if (CommonUtils.hasJsonKey(jsonObj, "UserID")) {
						message.setMessageUserId(jsonObj.getString("UserID"));
					}
					
					// The owning user is always the current user code from CommonUtils. It is kept
					// separate from the UserID value read above.
					message.setUserID(CommonUtils.getUserCode(this));
					
					if (CommonUtils.hasJsonKey(jsonObj, "RoleName")) {
						message.setRoleName(jsonObj.getString("RoleName"));
					}
					if (CommonUtils.hasJsonKey(jsonObj, "IsReply")) {
						// The flags arrive as ints, and isEqualToOne turns each into a boolean.
						message.setReply(CommonUtils.isEqualToOne(jsonObj.getInt("IsReply")));
					}
					if (CommonUtils.hasJsonKey(jsonObj, "IsDeleted")) {
						message.setDeleted(CommonUtils.isEqualToOne(jsonObj.getInt("IsDeleted")));
					}
					// The raw array text is kept on the message alongside the parsed attachment
					// list.
					if (!jsonObj.isNull("AttachmentUrl")) {
						JSONArray attachmentArray = jsonObj.getJSONArray("AttachmentUrl");
						
						message.setAttachmentUrl(attachmentArray.toString());
						ArrayList<Attachment> attachments = new ArrayList<Attachment>();
						for (int j = 0; j < attachmentArray.length(); j++) {
							Attachment attachment = new Attachment();
							JSONObject attachmentObj = attachmentArray.getJSONObject(j);
							
							if (CommonUtils.hasJsonKey(attachmentObj, "url")) {
								// The server sends the URL encoded, and it is decoded before being
								// stored.
								String serverUrl = VolleyRequestFactory.urlDecode(attachmentObj.getString("url"));
								attachment.setServerUrl(serverUrl);
							}
							if (CommonUtils.hasJsonKey(attachmentObj, "size")) {
								attachment.setSize(attachmentObj.getString("size"));
							}
							// MessageID is read before this loop, so each attachment carries its
							// message's id.
							attachment.setMessageId(message.getMessageId());
							attachments.add(attachment);
						}
						message.setAttachmentList(attachments);
					}
					
					messages.add(message);
				}
			}
			
			// The date and the database write happen only when at least one message came back. A
			// month with no messages keeps no date, so its next visit counts as a first download
			// again.
			if(messages != null && messages.size() > 0) {
				if(!jsonObject.isNull("ludt")) {
					String ludt = jsonObject.getString("ludt");
					// year and month come from the task, not from the fields, so a tab change
					// while parsing cannot file the date under another month.
					String prefDate = String.format("%1$s_%2$s_%3$s_pref_message_last_downloaddate", 
							String.valueOf(year), String.valueOf(month), CommonUtils.getUserCode(this));
					PrefUtils.putString(prefDate, ludt, this);
				}
				//Store into DB
				String dbName = getResources().getString(AppResources.StringResourceIds.student_db_name);
				DataManager.getInstance(MessageListActivity.this).openDatabase(dbName).saveMessages(messages);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields bound in bindViews.
		if (v == backButton)
			finish();
		else if (v == calendarButton)
			showMonthYearPicker();
		else if (v == composeFab) {
			if (CommonUtils.isNetworkConnected(this))
				startActivity(new Intent(this, ComposeMessageActivity.class));
			else
				CommonUtils.showToast(this, getResources().getString(AppResources.StringResourceIds.al_no_internet_msg), 0, 17);
		} else if (v == infoButton) {
			// Restarts the tour at step 1 wherever it last stopped.
			helpStep = stepFilter;
			showHelpTips();
		}
	}

	public void onHelpShowToggled(boolean isHelpShow) {

	}

	@Override
	public void onHelpNext(boolean isSkipHelp) {
		// A skip turns the tour off for later visits and saves the skip, so the tips that follow
		// see it.
		if (isSkipHelp) {
			PrefUtils.putBoolean("pref_key_is_help_skip_show_message", true, this);

			boolean isShowHelp = PrefUtils.getBoolean("pref_key_is_help_show_message", true, this);
			if (isShowHelp) {
				PrefUtils.putBoolean("pref_key_is_help_show_message", false, this);
			}
		}

		// On a tablet, after the compose tip helpStep becomes 4. No tip is shown here, and if the
		// container holds a detail fragment, that fragment's tour starts at its step 1.
		helpStep++;
		if (helpStep != 0 && helpStep <= stepCompose)
			showHelpTips();

		if(helpStep==stepCompose+1 &&!CommonUtils.isMobileUserAgent(this) && !CommonUtils.isPortraitModeEnabled(this)) { // Show help only if tablet
			FragmentManager fm = getSupportFragmentManager();
			MessageDetailFragment messageDetailFragment = (MessageDetailFragment) fm.findFragmentById(AppResources.IdRes.message_detail_container_tablet);
			if (messageDetailFragment != null) {
				//Show message detail help tips if in tablet
				if (isSkipHelp) {
					PrefUtils.putBoolean("pref_key_is_help_skip_show_message", true, this);
				}
				messageDetailFragment.helpStep = 1;
				messageDetailFragment.showHelpTip();
			}
		}

	}

	@Override
	public void onHelpDismissed() {
		PrefUtils.putBoolean("pref_key_is_help_show_message", false, this); // User has seen the tips at
																				// least once
	}
}
