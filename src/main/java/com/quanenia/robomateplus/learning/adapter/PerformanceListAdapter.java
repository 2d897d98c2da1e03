/*
 * Binds a list of chapters, each holding a list of test results, to an expandable list. Each
 * chapter row shows a title and two animated progress bars for AV and test percentages. Each
 * result row shows marks, percentage, test and AV dates, and a solution link that hands the test
 * code and module name to the KeyValueListener. setMainList must run before any method other than
 * getGroupCount reads the list. getGroupView records which group was just bound and whether it is
 * expanded, and getChildView reads that state to fade that group's rows in or out.
 */
package com.quanenia.robomateplus.learning.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.robomateplus.holyheart.R;
import com.quanenia.callback.KeyValueListener;
import com.quanenia.model.Chapter;
import com.quanenia.model.TestResultVo;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.AppScreen.SubscriptionType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PerformanceListAdapter extends BaseExpandableListAdapter {

	/**
	 * Chapters backing the groups; null until setMainList is called, and read directly by every
	 * other method except getGroupCount.
	 */
	private ArrayList<Chapter> mMainList;
	private Context mContext;
	/**
	 * Written by setAnimatedChild: true selects the fade-in animation for the animated group's
	 * rows, false the fade-out.
	 */
	boolean animateChild = false;
	/**
	 * Group whose child rows are animated in getChildView; -1 matches no group until a group view
	 * has been bound.
	 */
	int animatedChildPosition = -1;
	String moduleKey;
	/**
	 * Receives the test code and the cleaned module name when a visible solution link is clicked.
	 */
	KeyValueListener solutionListener;
	/**
	 * One-shot flag: the first group view bound after construction rotates its indicator, then the
	 * flag is cleared.
	 */
	boolean animateGroupIndicator;

	public PerformanceListAdapter(Context context, String moduleKey, boolean animateGroupIndicator, KeyValueListener listener) {
		super();
		this.mContext = context;
		this.moduleKey = moduleKey;
		this.solutionListener = listener;
		this.animateGroupIndicator = animateGroupIndicator;
	}

	/**
	 * Replaces the result list of the chapter at the given group position, so the main list must
	 * already be set.
	 */
	public void setChildren(int position, ArrayList<TestResultVo> childItems) {
		mMainList.get(position).setLessons(childItems);
	}

	/**
	 * Also called from getGroupView for every bound group, so the values from the group bound last
	 * are the ones getChildView reads.
	 */
	public void setAnimatedChild(int position, boolean isExpand) {
		animatedChildPosition = position;
		animateChild = isExpand;

	}

	public void setMainList(ArrayList<Chapter> mainList) {
		this.mMainList = mainList;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mMainList.get(groupPosition).getLessons().get(childPosition);
	}

	/**
	 * Ids are plain positions, so with hasStableIds true an id stays tied to a row only while the
	 * list order does not change.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {


		// A recycled row already carries its holder in its tag, so view lookups and font setup run
		// only when a new row is inflated.
		ChildViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The home layout is used only when the device is neither a mobile user agent nor in
			// portrait mode; otherwise the mobile layout is used.
			convertView = inflater.inflate(!CommonUtils.isMobileUserAgent(mContext) && !CommonUtils.isPortraitModeEnabled(mContext) ? R.layout.performance_activity_child_item_home : R.layout.performance_activity_child_item_mobile, parent, false);

			holder = new ChildViewHolder();
			holder.headerRow = (LinearLayout) convertView.findViewById(R.id.child_row_header_home);
			holder.dataRow = (LinearLayout) convertView.findViewById(R.id.child_row_data_home);
			holder.moduleTitle = (TextView) convertView.findViewById(R.id.txtModuleTitle);
			holder.moduleName = (TextView) convertView.findViewById(R.id.txtModule);
			holder.testName = (TextView) convertView.findViewById(R.id.txtTestName);
			holder.lectureView = (TextView) convertView.findViewById(R.id.txtLectureView);
			holder.marksTitle = (TextView) convertView.findViewById(R.id.txtMarksTitle);
			holder.marks = (TextView) convertView.findViewById(R.id.txtMarks);
			holder.percentTitle = (TextView) convertView.findViewById(R.id.txtPercentTitle);
			holder.percentage = (TextView) convertView.findViewById(R.id.txtPercentage);
			holder.childIndicator = (TextView) convertView.findViewById(R.id.txtChildIndicator);
			holder.bottomDivider = convertView.findViewById(R.id.bottom_divider);
			holder.bottomSpace = convertView.findViewById(R.id.BottomSpace);
			holder.solutionIcon = (TextView) convertView.findViewById(R.id.txtViewSolIcon);
			holder.solutionContainer = (LinearLayout) convertView.findViewById(R.id.viewSolContainer);
			holder.solutionLink = (RelativeLayout) convertView.findViewById(R.id.linkToSolution);
			holder.testDate = (TextView) convertView.findViewById(R.id.txtTestDate);
			holder.avDate = (TextView) convertView.findViewById(R.id.txtAvDate);


			CommonUtils.setTypeface2(mContext, holder.moduleTitle, mContext.getString(R.string.opensans_bold_3));
			CommonUtils.setTypeface2(mContext, holder.marksTitle, mContext.getString(R.string.opensans_bold_3));
			CommonUtils.setTypeface2(mContext, holder.marks, mContext.getString(R.string.opensans_regular_2));
			CommonUtils.setTypeface2(mContext, holder.percentTitle, mContext.getString(R.string.opensans_bold_3));
			CommonUtils.setTypeface2(mContext, holder.percentage, mContext.getString(R.string.opensans_regular_2));
			CommonUtils.setTypeface2(mContext, holder.childIndicator, mContext.getString(R.string.opensans_regular_2));
			CommonUtils.setTypeface2(mContext, holder.testName, mContext.getString(R.string.opensans_regular_2));
			CommonUtils.setTypeface2(mContext, holder.lectureView, mContext.getString(R.string.opensans_regular_2));
			CommonUtils.setTextViewStyle(mContext, holder.solutionIcon, "\u0160", mContext.getResources().getColor(R.color.blue), Typeface.NORMAL, -1f);


			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		// The column header row appears only above the first result of each group.
		if (childPosition == 0) {
			holder.headerRow.setVisibility(View.VISIBLE);
		} else {
			holder.headerRow.setVisibility(View.GONE);

		}
		String totalMarks = mMainList.get(groupPosition)
				.getLessons().get(childPosition).getTotalMarks();
		String mObtainedMarks = mMainList.get(groupPosition)
				.getLessons().get(childPosition).getObtainedMarks();
		// A missing obtained mark is shown as 0, so an obtained mark of "" with a total of "50.00"
		// displays "0/50".
		String displayObtainedMarks = TextUtils.isEmpty(mObtainedMarks) ? "0" : mObtainedMarks;
		// The dash and hidden solution link are used only when both marks are empty; one present
		// value is enough to show the ratio.
		if (TextUtils.isEmpty(totalMarks) && TextUtils.isEmpty(mObtainedMarks)) {
			holder.marks.setText("-");
			holder.solutionContainer.setVisibility(View.GONE);
		} else {
			// Drops everything from the last dot, turning a total such as "50.00" into "50" before
			// display.
			int dotIndex = totalMarks == null ? -1 : totalMarks.lastIndexOf(".");
			if (dotIndex != -1)
				totalMarks = totalMarks.substring(0, dotIndex);
			holder.marks.setText(displayObtainedMarks + "/" + totalMarks);

			String category = mMainList.get(groupPosition)
					.getLessons().get(childPosition).getTestCategoryName();
			// Results in the subjective category never get a solution link. Otherwise the link
			// shows for the two listed subscription types, for content codes "01" and "02", or
			// when the solution status is set and is not "L".
			if (!TextUtils.isEmpty(category) && category.equalsIgnoreCase("subjective")) {
				holder.solutionContainer.setVisibility(View.GONE);
			} else if (CommonUtils.getSubscriptionType(mContext).equalsIgnoreCase(SubscriptionType.PRIMIUMPLUS.toString())
					|| CommonUtils.getSubscriptionType(mContext).equalsIgnoreCase(SubscriptionType.PRIMIUM.toString()) ||
					mMainList.get(groupPosition).getLessons().get(childPosition).getContentTypeCode().equalsIgnoreCase("01") ||
					mMainList.get(groupPosition).getLessons().get(childPosition).getContentTypeCode().equalsIgnoreCase("02")) {
				holder.solutionContainer.setVisibility(View.VISIBLE);
			} else if (mMainList.get(groupPosition).getLessons().get(childPosition).getTestSolutionStatus() != null && !mMainList.get(groupPosition).getLessons().get(childPosition).getTestSolutionStatus().equalsIgnoreCase("L")) {
				holder.solutionContainer.setVisibility(View.VISIBLE);
			} else {
				holder.solutionContainer.setVisibility(View.GONE);
			}
		}
		// Final copy of the trimmed total for the click listener, which uses it to ignore clicks
		// on rows without a total.
		final String trimmedTotalMarks = totalMarks;

		// Dates arrive as "yyyy-MM-dd HH:mm" and are shown as "dd-MM-yyyy", dropping the time.
		SimpleDateFormat fromFormat = new SimpleDateFormat("dd-MM-yyyy");
		SimpleDateFormat toFromat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String lectureViewText = null;
		String avDate = null;
		// The lecture text and AV date are set only when an AV lecture count exists; otherwise
		// both stay null.
		if (!TextUtils.isEmpty(mMainList.get(groupPosition).getLessons().get(childPosition).getAVLectureCount())) {
			lectureViewText = "AV Lecture Views : " + mMainList.get(groupPosition).getLessons().get(childPosition).getAVLectureCount();
			avDate = mMainList.get(groupPosition).getLessons().get(childPosition).getAvDate();
		}

		holder.moduleName.setTypeface(null, Typeface.ITALIC);
		// The test name and date are shown only when at least one mark value is present and the
		// name itself is not empty.
		if ((!TextUtils.isEmpty(mObtainedMarks)) || (!TextUtils.isEmpty(trimmedTotalMarks))) {
			String testName = mMainList.get(groupPosition).getLessons().get(childPosition).getTestName();
			if (!TextUtils.isEmpty(testName)) {
				if (testName.contains("_")) {
					testName = testName.replace("_", " ");
				}
				holder.testName.setText(testName);
				holder.testName.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(mMainList.get(groupPosition).getLessons().get(childPosition).getTestDate())) {
					holder.testDate.setVisibility(View.VISIBLE);
					String testDate = mMainList.get(groupPosition).getLessons().get(childPosition).getTestDate();
					try {
						// On a ParseException the stack trace is printed and the date view's text
						// is left unchanged.
						holder.testDate.setText(fromFormat.format(toFromat.parse(testDate)));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {
					holder.testDate.setVisibility(View.GONE);
				}
			} else {
				holder.testName.setVisibility(View.GONE);
				holder.testDate.setVisibility(View.GONE);

			}

		} else {
			holder.testName.setVisibility(View.GONE);
			holder.testDate.setVisibility(View.GONE);
		}

		// A null text clears the lecture view, so recycled rows do not keep an older count.
		holder.lectureView.setText(lectureViewText);

		if (!TextUtils.isEmpty(avDate)) {
			try {
				holder.avDate.setVisibility(View.VISIBLE);
				holder.avDate.setText(fromFormat.format(toFromat.parse(avDate)));
			} catch (ParseException e) {

				e.printStackTrace();
			}
		} else {
			holder.avDate.setVisibility(View.GONE);
		}
		// An empty activity percentage is shown as a dash.
		String percentage = mMainList.get(groupPosition)
				.getLessons().get(childPosition).getActvityPercentage();
		if (TextUtils.isEmpty(percentage))
			holder.percentage.setText("-");
		else
			holder.percentage.setText(percentage);
		String rawModuleName = mMainList
				.get(groupPosition).getLessons().get(childPosition)
				.getModuleName();
		// Underscores become spaces; the cleaned name is used in the row label and passed to the
		// solution listener.
		final String moduleName = rawModuleName.contains("_") ? rawModuleName.replaceAll("_", " ") : rawModuleName;


		// The content type code picks the indicator letter and label template: "01" and "02" use
		// "M" and the module template, "04" uses "L" and the lecture template, and "05" and "06"
		// use "C" and the chapter template. Any other code leaves both views as the recycled row
		// had them.
		if (mMainList.get(groupPosition).getLessons().get(childPosition).getContentTypeCode().equalsIgnoreCase("01") ||
				mMainList.get(groupPosition).getLessons().get(childPosition).getContentTypeCode().equalsIgnoreCase("02")) {


			holder.childIndicator.setText("M");
			holder.moduleName.setText(String.format(mContext.getResources()
					.getString(R.string.performance_module_name), moduleName));
		}

		if (mMainList.get(groupPosition).getLessons().get(childPosition).getContentTypeCode().equalsIgnoreCase("04")) {


			holder.childIndicator.setText("L");
			holder.moduleName.setText(String.format(mContext.getResources().getString(R.string.performance_lecure_name), moduleName));
		}

		if (mMainList.get(groupPosition).getLessons().get(childPosition).getContentTypeCode().equalsIgnoreCase("05") ||
				mMainList.get(groupPosition).getLessons().get(childPosition).getContentTypeCode().equalsIgnoreCase("06")) {


			holder.moduleName.setText(String.format(mContext.getResources().getString(R.string.performance_chapter_name), moduleName));
			holder.childIndicator.setText("C");
		}

		holder.childIndicator.setBackground(mContext.getResources().getDrawable(R.drawable.circle_transparent_curriculam));
		holder.childIndicator.setTextColor(mContext.getResources()
				.getColor(R.color.curriculam_tree_text_color));
		// Final alias of the holder so the click handler can check the solution container's
		// visibility at click time.
		final ChildViewHolder capturedHolder = holder;
		// A new listener is set on every bind, replacing the one a recycled row carried for its
		// previous position.
		holder.solutionLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks do nothing unless the solution container is visible and a total mark
				// exists. A missing test code shows a toast instead of calling the listener.
				if (capturedHolder.solutionContainer.getVisibility() == View.VISIBLE && (!TextUtils.isEmpty(trimmedTotalMarks))) {
					if (!TextUtils.isEmpty(mMainList.get(groupPosition).getLessons().get(childPosition).getTestCode())) {
						solutionListener.onKeyValue(mMainList.get(groupPosition).getLessons().get(childPosition).getTestCode(), moduleName);
					} else {
						CommonUtils.showToast(mContext, "Test details not available.", Toast.LENGTH_SHORT, Gravity.CENTER);
					}
				}


			}
		});

		// The bottom divider and spacer appear only under the last result of a group, closing off
		// that group's block.
		if (isLastChild) {
			holder.bottomDivider.setVisibility(View.VISIBLE);
			holder.bottomSpace.setVisibility(View.VISIBLE);
		} else {
			holder.bottomDivider.setVisibility(View.GONE);
			holder.bottomSpace.setVisibility(View.GONE);
		}

		// Only rows of the group most recently bound in getGroupView are animated, fading in if it
		// was expanded and out if it was collapsed.
		if (groupPosition == animatedChildPosition) {
			convertView.startAnimation(AnimationUtils.loadAnimation(mContext,
					animateChild ? R.anim.fade_in_1000 : R.anim.fade_out_750));
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A chapter whose lessons were never set counts as having no children instead of failing.
		if (mMainList.get(groupPosition).getLessons() != null)
			return mMainList.get(groupPosition).getLessons().size();

		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {

		return mMainList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// A null or empty main list yields zero groups, so the list can render before setMainList
		// is called.
		if (mMainList != null && mMainList.size() != 0)
			return mMainList.size();

		return 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {

		GroupViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, unlike the child rows.
			convertView = inflater.inflate(R.layout.performance_activity_group_item, null);
			holder = new GroupViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.txtTitle);
			holder.groupIndicator = (TextView) convertView
					.findViewById(R.id.groupIndicator);
			holder.mainContainer = (RelativeLayout) convertView.findViewById(R.id.mainContainer);
			holder.groupBottomSpace = convertView
					.findViewById(R.id.GroupBottomSpace);
			CommonUtils
					.setTextViewStyle(
							mContext,
							holder.groupIndicator,
							"+",
							mContext.getResources()
									.getColor(R.color.mlanding_card_title),
							Typeface.NORMAL, -1);
			CommonUtils.setTypeface2(mContext, holder.titleText, mContext.getString(R.string.opensans_regular_2));
			holder.chapterIndicator = (TextView) convertView.findViewById(R.id.txtChapterIndicator);
			holder.chapterIndicator.setText("C");
			holder.chapterIndicator.setBackground(mContext.getResources().getDrawable(R.drawable.circle_transprent_curruculam_dark));
			holder.chapterIndicator.setTextColor(mContext.getResources()
					.getColor(R.color.curriculam_tree_text_dark_color));
			CommonUtils.setTypeface2(mContext, holder.chapterIndicator, mContext.getString(R.string.opensans_regular_2));

			holder.avProgressBar = (ProgressBar) convertView.findViewById(R.id.avProgressbar);
			holder.avProgressContainer = (RelativeLayout) convertView.findViewById(R.id.av_progress_container);
			holder.avProgressText = (TextView) convertView.findViewById(R.id.avProgresstext);
			holder.testProgressBar = (ProgressBar) convertView.findViewById(R.id.testProgressbar);
			holder.testProgressContainer = (RelativeLayout) convertView.findViewById(R.id.test_progress_container);
			holder.testProgressText = (TextView) convertView.findViewById(R.id.testProgresstext);
			// Mobile user agents get the small text appearance on both progress labels, other
			// devices the medium one.
			if (CommonUtils.isMobileUserAgent(mContext)) {

				holder.avProgressText.setTextAppearance(mContext, android.R.style.TextAppearance_Small);
				holder.testProgressText.setTextAppearance(mContext, android.R.style.TextAppearance_Small);
			} else {

				holder.avProgressText.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);
				holder.testProgressText.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);
			}
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		Chapter chapter = mMainList.get(groupPosition);
		String title = chapter
				.getChapterDisplayName();
		// Underscores in the chapter display name are shown as spaces.
		if (title.contains("_")) {
			title = chapter.getChapterDisplayName().replace(
					"_", " ");
		}
		holder.titleText.setText(title);
		// The chapter code is stored in the title view's tag, so code holding the view can look up
		// the chapter.
		holder.titleText.setTag(chapter
				.getChapterCode());
		// The eight zero radii give square corners, and the 1 is passed with the border colour to
		// build the card background.
		holder.mainContainer.setBackground(CommonUtils.createRoundedDrawable(mContext.getResources().getColor(R.color.mlanding_card_color), new float[]{0, 0, 0, 0, 0, 0, 0, 0}, 1,
				mContext.getResources().getColor(R.color.performance_border_color)));
		// The progress drawable is cast to a LayerDrawable with at least three layers. Layer 2
		// gets the AV progress colour, and layers 0 and 1 get the shared background colour.
		LayerDrawable avLayer = (LayerDrawable) holder.avProgressBar.getProgressDrawable();

		Drawable bottomAV = avLayer.getDrawable(0);
		Drawable secondAV = avLayer.getDrawable(1);
		Drawable topAV = avLayer.getDrawable(2);
		topAV.setColorFilter(mContext.getResources().getColor(R.color.performance_av_progress_color), PorterDuff.Mode.SRC_IN);
		secondAV.setColorFilter(mContext.getResources().getColor(R.color.robo_connect_progress_back_colo), PorterDuff.Mode.SRC_IN);
		bottomAV.setColorFilter(mContext.getResources().getColor(R.color.robo_connect_progress_back_colo), PorterDuff.Mode.SRC_IN);

		// Tinted the same way as the AV bar, except that layer 2 takes the test progress colour.
		LayerDrawable testLayer = (LayerDrawable) holder.testProgressBar.getProgressDrawable();
		Drawable bottomTest = testLayer.getDrawable(0);
		Drawable secondTest = testLayer.getDrawable(1);
		Drawable topTest = testLayer.getDrawable(2);
		topTest.setColorFilter(mContext.getResources().getColor(R.color.performance_test_progress_color), PorterDuff.Mode.SRC_IN);
		secondTest.setColorFilter(mContext.getResources().getColor(R.color.robo_connect_progress_back_colo), PorterDuff.Mode.SRC_IN);
		bottomTest.setColorFilter(mContext.getResources().getColor(R.color.robo_connect_progress_back_colo), PorterDuff.Mode.SRC_IN);


		// Doubling the vertical scale makes both bars twice as thick without changing the layout.
		holder.avProgressBar.setScaleY(2f);
		holder.testProgressBar.setScaleY(2f);

		// Runs on every bind, so the bar and label animate to the chapter's percentage each time
		// the row is redrawn.
		CommonUtils.animateProgress(holder.avProgressBar, chapter.getAvPercentage(), holder.avProgressText, chapter.getAvPercentage());
		CommonUtils.animateProgress(holder.testProgressBar, chapter.getTestPercentage(), holder.testProgressText, chapter.getTestPercentage());

		// The spacer under a group row shows only while the group is collapsed; when expanded, its
		// result rows follow directly.
		if (isExpanded) {
			holder.groupBottomSpace.setVisibility(View.GONE);

		} else {
			holder.groupBottomSpace.setVisibility(View.VISIBLE);
		}
		// Records this group and its expanded state so getChildView can pick the fade animation
		// for its rows.
		setAnimatedChild(groupPosition, isExpanded);

		if (animateGroupIndicator) {
			// Cleared before the animation starts, so only this first bound group view rotates its
			// indicator.
			animateGroupIndicator = false;
			holder.groupIndicator.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.rotate_45));
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {

		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}

	/**
	 * Caches the child row's views in its tag so recycled rows skip repeated findViewById calls.
	 */
	static class ChildViewHolder {
		LinearLayout headerRow;
		LinearLayout dataRow;
		TextView moduleTitle, moduleName, testName, lectureView, marksTitle, marks, percentTitle, percentage, childIndicator;
		View bottomDivider, bottomSpace;
		TextView solutionIcon;
		LinearLayout solutionContainer;
		RelativeLayout solutionLink;
		TextView testDate, avDate;
	}

	/**
	 * Caches the group row's views and progress bars, filled once when the row is inflated.
	 */
	static class GroupViewHolder {
		TextView titleText;
		TextView groupIndicator, chapterIndicator;
		RelativeLayout mainContainer, avProgressContainer, testProgressContainer;
		ProgressBar avProgressBar, testProgressBar;
		TextView avProgressText, testProgressText;
		View groupBottomSpace;
	}



}
