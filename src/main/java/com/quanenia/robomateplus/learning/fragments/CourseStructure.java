/*
 * Shows a subject's curriculum as an expandable tree of chapters, topics, subtopics and modules,
 * plus a search mode that lists matching modules in a RecyclerView. ModuleLoadTask either runs the
 * search or resets chapter state and builds one header row per chapter. Tapping a chapter starts
 * ChapterLoadTask, which loads topics from the product DataStore in the background, then builds,
 * expands or collapses that chapter's rows. Selection lives in PrefUtils keys, and applyRowState
 * repaints the tree by matching string view tags against them. On phones or in portrait mode
 * modules open in a new activity; otherwise the CourseTabListener host is asked to switch screens.
 */
package com.quanenia.robomateplus.learning.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quanenia.callback.DataStore;
import com.quanenia.model.Chapter;
import com.quanenia.model.ModuleContent;
import com.quanenia.model.SubTopic;
import com.quanenia.model.Topic;
import com.quanenia.robomateplus.ChapterTestMobileActivity;
import com.quanenia.robomateplus.learning.ActivityCourseStructureMobile;
import com.quanenia.robomateplus.learning.RoboCourseActivity;
import com.quanenia.robomateplus.learning.RoboCurriculumActivity;
import com.quanenia.robomateplus.learning.adapter.ModuleListAdapter;
import com.quanenia.core.session.AppDataProvider;
import com.quanenia.core.session.DataManager;
import com.robomateplus.holyheart.R;

import java.util.ArrayList;
import java.util.Locale;

import lorritra.customdialog.DialogListener;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

/**
 * Acts as the click listener for the search close icon and hint, as the item listener for the
 * search result adapter, and as the DialogListener for the help tip. At most one ChapterLoadTask
 * and one ModuleLoadTask are referenced at a time, because each new one is created only after
 * cancelChapterTask or cancelRefresh has dropped the previous one.
 */
public class CourseStructure extends Fragment implements View.OnClickListener, ModuleListAdapter.OnItemClickListener, DialogListener {

    /**
     * Search results, written by ModuleLoadTask.doInBackground on a worker thread and handed to
     * the adapter in its onPostExecute; each search replaces the list reference.
     */
    private ArrayList<ModuleContent> moduleList;
    private LinearLayout mLinearListView;
    ChapterLoadTask chapterTask;
    /**
     * Left padding in pixels for module, topic and subtopic rows; assigned in onActivityCreated,
     * 100 for a mobile user agent and 50 otherwise.
     */
    private int leftpadding;
    private ProgressBar mProgressBar;
    private ImageView mSearchCloseIcon;
    private EditText mEdtSearchText;
    View rootView;
    float progressPercent;
    SearchView searchView;
    /**
     * Colour string for the chapter progress bars; it starts from a resource and is replaced by
     * the refresh callback and updateSubjectProgress. Whitespace is stripped before
     * Color.parseColor reads it.
     */
    String subjectColor;
    TextView searchHint;
    LinearLayout progressContainer;
    RecyclerView resultList;
    LinearLayout searchContainer;
    ScrollView scroller;
    ModuleListAdapter moduleAdapter;
    /**
     * Static, so it is shared by every instance of the fragment; showHelpTip handles only
     * HELP_SEARCH.
     */
    static int helpStep = 1;
    private static final int HELP_SEARCH = 1;
    /**
     * Passed to setTextSize, which takes scaled pixels, for every chapter, topic, subtopic and
     * module row.
     */
    private int textSize = 15;
    /**
     * Set only for the tablet layout (not a mobile user agent and not portrait), from onAttach or
     * the refresh callback, and cleared in onDetach; phone paths start activities instead of using
     * it.
     */
    private CourseTabListener mListener;

    private SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to SearchView; results already follow each
            // text change.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // A search starts at three characters: "ab" does nothing, "abc" runs a search
            // ModuleLoadTask, and each later change cancels the previous load and starts a new
            // one.
            if (newText.length() > 2) {
                loadModules(true, newText);
            }
            // An emptied query makes the close icon visible, so the user can leave search mode
            // through onClick, which reloads the full tree.
            if (newText.length() < 1) {
                mSearchCloseIcon.setVisibility(View.VISIBLE);
            }
            return true;
        }
    };
    /**
     * The running or last ModuleLoadTask, or null once cancelRefresh has run.
     */
    private ModuleLoadTask mChapterRefreshTask;

    /**
     * Reads the shared chapter list from the AppDataProvider singleton on every call, so a
     * position captured when a row was built only points at the same chapter while that list keeps
     * its order and size.
     */
    private Chapter getChapter(int position) {
        return (AppDataProvider.getInstance(getActivity()).getChapters()).get(position);
    }

    /**
     * The chapter list container is looked up from the rootView field rather than the view
     * argument, so rootView must be assigned before this runs, as onCreateView does.
     */
    private void bindViews(View view) {
        subjectColor = getResources().getString(R.string.generic_subject_color);
        scroller = (ScrollView) view.findViewById(R.id.mainScroller);
        searchView = (SearchView) view.findViewById(R.id.searchview);
        searchView.setOnQueryTextListener(queryTextListener);
        progressContainer = (LinearLayout) view.findViewById(R.id.progressbar_container);
        mLinearListView = (LinearLayout) rootView.findViewById(R.id.linear_listview);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        resultList = (RecyclerView) view.findViewById(R.id.module_search_result);
        // The SearchView's inner text field, close button, icon and plate are found with ids from
        // the imported library R class; the plate and icon get a transparent drawable only when
        // they are present.
        mEdtSearchText = (EditText) searchView.findViewById(com.lanvizo.videosdk.R.id.search_src_text);
        mEdtSearchText.setTextColor(Color.parseColor("#9c9c9c"));
        mEdtSearchText.setHintTextColor(Color.parseColor("#9c9c9c"));
        mSearchCloseIcon = (ImageView) searchView.findViewById(com.lanvizo.videosdk.R.id.search_close_btn);
        ImageView searchIcon = (ImageView) searchView.findViewById(com.lanvizo.videosdk.R.id.search_button);
        View searchPlate = (View) searchView.findViewById(com.lanvizo.videosdk.R.id.search_plate);
        searchContainer = (LinearLayout) view.findViewById(R.id.search_container);
        searchHint = (TextView) view.findViewById(R.id.hint_text_search);
        if (searchPlate != null) {
            searchPlate.setBackgroundResource(R.drawable.trans);
        }
        if (searchIcon != null) {
            searchIcon.setImageResource(R.drawable.trans);
        }
    }

    /**
     * Creates a row view for each module and adds it to the given layout.
     */
    private void addModuleRows(final ArrayList<ModuleContent> moduleList, LinearLayout layoutTopicparent) {
        // Three tags per row drive later updates in applyRowState: txtIcon gets
        // downloadstate_<state>_<moduleCode>, the container gets module_<moduleCode>, and
        // txtIndicator gets viewed_ or indicator_ plus the code. A null or empty list adds
        // nothing.
        if (moduleList != null && moduleList.size() > 0) {
            for (int i = 0; i < moduleList.size(); i++) {
                LayoutInflater l = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View view = l.inflate(R.layout.row_course_structure_with_arrow, null);
                TextView txtItem = (TextView) view.findViewById(R.id.txtItem);
                TextView txtIcon = (TextView) view.findViewById(R.id.txtIcon);
                // Download state 1 records started and shows its glyph in the resume colour, 2
                // records completed with its own glyph and colour; any other value records
                // notstarted and hides the icon.
                if (((ModuleContent) (moduleList.get(i))).getVideoDownloadState() == 1) {
                    txtIcon.setTag("downloadstate_started_" + (moduleList.get(i)).getModuleCode());
                    txtIcon.setVisibility(View.VISIBLE);
                    CommonUtils.setTextViewStyle(getActivity(), txtIcon, "\u01a3", getResources().getColor(R.color.video_download_resume_color), 0, -1);
                } else if (((ModuleContent) (moduleList.get(i))).getVideoDownloadState() == 2) {
                    txtIcon.setTag("downloadstate_completed_" + (moduleList.get(i)).getModuleCode());
                    txtIcon.setVisibility(View.VISIBLE);
                    CommonUtils.setTextViewStyle(getActivity(), txtIcon, "\u01a0", getResources().getColor(R.color.video_download_compeleted_color), 0, -1);
                } else {
                    txtIcon.setTag("downloadstate_notstarted_" + (moduleList.get(i)).getModuleCode());
                    txtIcon.setVisibility(View.GONE);
                }
                // A new module reuses txtIcon with its own glyph in red. This runs after the
                // download branch, so it wins on first render, but the tag still records the
                // download state, and a later applyRowState call with a download status for this
                // module can replace the glyph.
                if ((moduleList.get(i)).isNew()) {
                    txtIcon.setVisibility(View.VISIBLE);
                    CommonUtils.setTextViewStyle(getActivity(), txtIcon, "\u00f8", getResources().getColor(R.color.red), 0, -1);
                }
                final RelativeLayout containerContentItem;
                CommonUtils.setTypeface2(getActivity(), txtItem, getResources().getString(R.string.opensans_regular_2));
                txtItem.setMaxLines(2);
                txtItem.setTextColor(getResources().getColor(R.color.course_structure_list_sub_topic_color));
                txtItem.setEllipsize(TextUtils.TruncateAt.END);
                containerContentItem = (RelativeLayout) view.findViewById(R.id.linear_container);
                containerContentItem.setTag("module_" + (moduleList.get(i)).getModuleCode());
                TextView txtIndicator = (TextView) view.findViewById(R.id.txtIndicator);
                txtIndicator.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
                // Content codes "11" and "12", compared ignoring case, each get their own
                // indicator glyph; every other code falls back to a third one.
                if (((moduleList.get(i)).getContentCode()).equalsIgnoreCase("11")) {
                    CommonUtils.setTextViewStyle(getActivity(), txtIndicator, "\u03c1", getResources().getColor(R.color.course_structure_list_sub_topic_color), 0, -1);
                } else if (((moduleList.get(i)).getContentCode()).equalsIgnoreCase("12")) {
                    CommonUtils.setTextViewStyle(getActivity(), txtIndicator, "A", getResources().getColor(R.color.course_structure_list_sub_topic_color), 0, -1);
                } else {
                    CommonUtils.setTextViewStyle(getActivity(), txtIndicator, "j", getResources().getColor(R.color.course_structure_list_sub_topic_color), 0, -1);
                }
                // Completed modules start tagged viewed_, which applyRowState colours as viewed;
                // the rest start as indicator_ until reloadModules is called with their code.
                if (moduleList.get(i).isCompleted()) {
                    txtIndicator.setTag("viewed_" + moduleList.get(i).getModuleCode());
                } else {
                    txtIndicator.setTag("indicator_" + moduleList.get(i).getModuleCode());
                }
                txtItem.setText(moduleList.get(i).getModuleDisplayName());
                txtItem.setTextSize(textSize);
                layoutTopicparent.addView(view);
                CommonUtils.setTypeface2(getActivity(), txtItem, getString(R.string.opensans_regular_2));
                CommonUtils.setPressableBackground(getActivity(), containerContentItem, 0, R.color.transparent_bg, R.color.all_selection_color, R.color.transparent_bg, R.color.transparent_bg);
                // Top and bottom padding share one dimension; leftpadding indents module rows
                // beneath their chapter header.
                containerContentItem.setPadding(leftpadding, (int) getResources().getDimension(R.dimen.content_structure_chapter_padding_top), 0, (int) getResources().getDimension(R.dimen.content_structure_chapter_padding_top));
                // The index is copied into a final local so the listener can capture it; the
                // listener reads the moduleList parameter, not the field of the same name.
                final int index = i;
                containerContentItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int ii = index;
                        // On a phone or in portrait mode every tap opens the module. On a tablet,
                        // a tap on the module already stored as selected is ignored, so only a
                        // different module triggers the save, highlight and open.
                        if (CommonUtils.isMobileUserAgent(getActivity()) || CommonUtils.isPortraitModeEnabled(getActivity()) || !((PrefUtils.getString("pref_key_selected_module_code", "", getActivity())).equalsIgnoreCase(moduleList.get(ii).getModuleCode()))) {
                            PrefUtils.putString("pref_key_selected_module_code", moduleList.get(ii).getModuleCode(), getActivity());
                            PrefUtils.putString("pref_key_selected_module_name", moduleList.get(ii).getModuleDisplayName(), getActivity());
                            // Runs after the prefs are written so the highlight follows the new
                            // selection; refreshRows(-1, "") repaints module backgrounds and
                            // indicators but leaves download icons alone.
                            refreshRows(-1, "");
                            openModule(moduleList.get(ii));
                        }
                    }
                });
            }
        }
    }

    /**
     * Applies applyRowState to the whole chapter list. videoStatus -1 means a selection and viewed
     * refresh; 0, 1 or 2 update the download icon of moduleCode.
     */
    private void refreshRows(int videoStatus, String moduleCode) {
        applyRowState(mLinearListView, moduleCode, videoStatus);
    }

    /**
     * Opens the module screen on phones, otherwise asks the listener to show the course structure.
     */
    private void openModule(final ModuleContent moduleContentItem) {

        // The module is read only in this phone or portrait branch, which is why ChapterLoadTask
        // can pass null: it calls this only when neither condition holds.
        if (CommonUtils.isMobileUserAgent(getActivity()) || CommonUtils.isPortraitModeEnabled(getActivity())) {
            Intent contentViewerIntent = new Intent(getActivity(), ActivityCourseStructureMobile.class);
            contentViewerIntent.putExtra("contentTypeCode", moduleContentItem.getContentCode());
            startActivity(contentViewerIntent);
            PrefUtils.putBoolean("isVideoAccessServiceCalled", false, getActivity());
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.left_out);
        } else {
            // On a tablet with the product online and the validity filter "v" (compared ignoring
            // case), per-user, per-product counters decide access. Keys are built like
            // <userCode>_<productCode>_key_user_video_view_count, and both counts default to 0.
            if (CommonUtils.isProductOnline(getActivity())) {
                if (PrefUtils.getString("validityfilter", "D", getActivity()).equalsIgnoreCase("v")) {
                    int videoViewedCount = PrefUtils.getInt(String.format("%1$s_%2$s_key_user_video_view_count", CommonUtils.getUserCode(getActivity()), CommonUtils.getProductCode(getActivity())), 0, getActivity());
                    int testTakenCount = PrefUtils.getInt(String.format("%1$s_%2$s_key_user_test_count", CommonUtils.getUserCode(getActivity()), CommonUtils.getProductCode(getActivity())), 0, getActivity());
                    // The expired popup appears only when both counts are below 1; one viewed
                    // video or one taken test is enough to request the course structure tab.
                    if (videoViewedCount < 1 && testTakenCount < 1) {
                        showSubscriptionExpired();
                    } else {
                        PrefUtils.putBoolean("isVideoAccessServiceCalled", false, getActivity());
                        mListener.onCourseTabRequested(AppScreen.ScreenType.COURSE_STRUCTURE);
                    }
                } else {
                    if (mListener == null)
                        return;
                    mListener.onCourseTabRequested(AppScreen.ScreenType.COURSE_STRUCTURE);
                }
            } else {
                if (mListener == null)
                    return;
                mListener.onCourseTabRequested(AppScreen.ScreenType.COURSE_STRUCTURE);
            }
        }
    }

    /**
     * Does nothing unless the fragment is attached to an activity. Both tasks are cancelled first,
     * so a stale chapter load cannot post rows into a list the new load clears, and only the
     * newest query's results reach the adapter.
     */
    private void loadModules(boolean isSearching, String searchQuery) {
        if ((getActivity() != null && isAdded())) {
            cancelRefresh();
            cancelChapterTask();
            mChapterRefreshTask = new ModuleLoadTask(searchQuery, isSearching);
            mChapterRefreshTask.execute();

        }
    }

    private void setClickListeners() {
        if (mSearchCloseIcon != null) {
            mSearchCloseIcon.setOnClickListener(this);
        }

        if (searchHint != null) {
            searchHint.setOnClickListener(this);
        }
    }

    /**
     * cancel(false) lets a running doInBackground finish, but under AsyncTask rules onPostExecute
     * is then skipped, so the progress container is hidden here instead; the reference is dropped
     * in every case.
     */
    private void cancelRefresh() {
        if (mChapterRefreshTask != null) {
            if (mChapterRefreshTask.getStatus() != AsyncTask.Status.FINISHED) {
                mChapterRefreshTask.cancel(false);
            }
        }
        progressContainer.setVisibility(View.GONE);
        mChapterRefreshTask = null;
    }

    /**
     * Opens the DataStore for the current product's database through DataManager; the chapter
     * topic load and the search both read through it.
     */
    private DataStore getModuleRepository() {
        String productDbName = CommonUtils.getProductDbName(getActivity());
        return DataManager.getInstance(getActivity()).getDataStore(
                productDbName, false);
    }

    /**
     * show popup subscription  expired
     */
    private void showSubscriptionExpired() {

        // Outside taps do not close the dialog; only the close text or the subscribe button
        // dismiss it.
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.popup_subscription_expired);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        LinearLayout mLinearContainer = (LinearLayout) dialog.findViewById(R.id.subs_expired_pop_container);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        TextView tvClose = (TextView) dialog.findViewById(R.id.tvClose);
        TextView heading1 = (TextView) dialog.findViewById(R.id.heading1);
        TextView tvHeading2 = (TextView) dialog.findViewById(R.id.heading2);
        TextView tvHeading3 = (TextView) dialog.findViewById(R.id.heading3);
        tvHeading3.setVisibility(View.GONE);
        Button btnSubscribe = (Button) dialog.findViewById(R.id.btn_popup_subscribe);

        Drawable background = CommonUtils.createRoundedDrawable(Color.WHITE, new float[]{4, 4, 4, 4, 4, 4,
                4, 4}, 2, Color.TRANSPARENT);
        mLinearContainer.setBackground(background);
        CommonUtils.setTextViewStyle(getActivity(), tvClose, "x", Color.BLACK, 0, getResources().getDimension(R.dimen.close_button_size));
        CommonUtils.setTypeface2(getActivity(), tvTitle, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), heading1, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), tvHeading2, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), tvHeading3, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), btnSubscribe, getString(R.string.opensans_regular_2));
        CommonUtils.setPressableBackground(getActivity(), btnSubscribe, 0, R.color.referal_dialog_color, R.color.referal_button_pressed, R.color.transparent_bg, R.color.transparent_bg);
        heading1.setText(getResources().getString(R.string.free_video_test_expired_popup_message));
        tvHeading3.setVisibility(View.GONE);

        // Subscribe starts the course list activity first and then dismisses the popup.
        btnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCourse();
                dialog.dismiss();
            }
        });

        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void openCourse() {
        Intent myCourseListIntent = new Intent(getActivity(), RoboCourseActivity.class);
        startActivity(myCourseListIntent);
    }

    /**
     * The progress container is hidden only when a task was still running, because a finished task
     * already hid it in onPostExecute; the reference is cleared in all cases.
     */
    private void cancelChapterTask() {
        if (chapterTask != null) {
            if (chapterTask.getStatus() != AsyncTask.Status.FINISHED) {
                chapterTask.cancel(false);
                progressContainer.setVisibility(View.GONE);
            }
        }
        chapterTask = null;
    }

    /**
     * Loads one chapter's content and toggles its expansion. For a locked chapter, doInBackground
     * does nothing and onPostExecute records a lock_ selection instead. For an unlocked one, the
     * background step fills in topics and picks a default module, and onPostExecute builds rows on
     * first use, then expands or collapses them.
     */
    private class ChapterLoadTask extends AsyncTask<Void, Void, Void> {

        final String subjectCode;
        int chapterPos;
        LinearLayout layoutParentDetail;
        TextView textViewIcon;
        boolean isLock;

        public ChapterLoadTask(int chapterPos, TextView textViewIcon, LinearLayout layoutParentDetail, boolean isLock) {
            // The subject code is read on the UI thread when the task is created, so the
            // background query uses the subject current at tap time.
            this.subjectCode = PrefUtils.getString("pref_key_course_structure_subject_code", "", getActivity());
            this.chapterPos = chapterPos;
            this.textViewIcon = textViewIcon;
            this.layoutParentDetail = layoutParentDetail;
            this.isLock = isLock;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isLock) {
                progressContainer.setVisibility(View.VISIBLE);
            }
            Log.d("SAN", "DATALOADING");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (!isLock) {
                // Data is loaded only on the course structure screen; on the chapter test screen
                // this step does nothing, and onPostExecute only navigates.
                if (AppDataProvider.getInstance(getActivity()).getCurrentScreen() == AppScreen.ScreenType.COURSE_STRUCTURE) {
                    // Topics are fetched from the DataStore only when the chapter has none cached,
                    // so reopening a chapter reuses them.
                    if ((getChapter(chapterPos).getTopics() == null) || (getChapter(chapterPos).getTopics().size() == 0)) {
                        ArrayList<Topic> topics = getModuleRepository()
                                .getTopics(getChapter(chapterPos).getChapterCode(),
                                        subjectCode, getUserCode());
                        getChapter(chapterPos).setTopics(topics);
                    }
                    ArrayList<SubTopic> subTopics;
                    String moduleCode = "";
                    String moduleName = "";
                    // Picks a default module in order: the chapter's own first module, else the
                    // first topic's first module, else that topic's first subtopic's first module.
                    // For example, a chapter with no direct modules whose first topic holds M1 and
                    // M2 selects M1.
                    ArrayList<ModuleContent> moduleList = getChapter(chapterPos).getModules();
                    if (moduleList != null && moduleList.size() > 0) {
                        moduleCode = moduleList.get(0).getModuleCode();
                        moduleName = moduleList.get(0).getModuleDisplayName();
                    }
                    if ((getChapter(chapterPos) != null) && (getChapter(chapterPos).getTopics() != null) && (getChapter(chapterPos).getTopics().size() > 0)) {
                        subTopics = getChapter(chapterPos).getTopics().get(0).getSubTopics();

                        ArrayList<ModuleContent> moduleListTopic = getChapter(chapterPos).getTopics().get(0).getModules();
                        if (moduleListTopic != null && moduleListTopic.size() > 0 && moduleCode.isEmpty()) {
                            moduleCode = moduleListTopic.get(0).getModuleCode();
                            moduleName = moduleListTopic.get(0).getModuleDisplayName();
                        }
                        if ((subTopics != null) && (subTopics.size() > 0)) {
                            ArrayList<ModuleContent> moduleListSubTopic = subTopics.get(0).getModuleVoCol();
                            if (moduleListSubTopic != null && moduleListSubTopic.size() > 0 && moduleCode.isEmpty()) {
                                moduleCode = moduleListSubTopic.get(0).getModuleCode();
                                moduleName = moduleListSubTopic.get(0).getModuleDisplayName();
                            }
                        }
                    }
                    // The choice is stored only when both code and name were found, so a chapter
                    // without any module keeps the previous selection.
                    if (!moduleCode.equalsIgnoreCase("") && !moduleName.equalsIgnoreCase("")) {
                        PrefUtils.putString("pref_key_selected_module_code", moduleCode, getActivity());
                        PrefUtils.putString("pref_key_selected_module_name", moduleName, getActivity());
                    }

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!isLock) {
                progressContainer.setVisibility(View.GONE);
                // The previous chapter code is read before the current one is written, so the
                // checks below can tell whether the same chapter was tapped again.
                String lastSelectedChapter = PrefUtils.getString("pref_key_selected_chapter_code", "", getActivity());
                PrefUtils.putString("pref_key_selected_chapter_code", getChapter(chapterPos).getChapterCode(), getActivity());
                PrefUtils.putString("pref_key_selected_chapter_display_name", getChapter(chapterPos).getChapterDisplayName(), getActivity());
                if (AppDataProvider.getInstance(getActivity()).getCurrentScreen() == AppScreen.ScreenType.COURSE_STRUCTURE) {
                    // Rows already exist, so this only toggles. isClicked true means expanded and
                    // the tap collapses it; false means it expands, and refreshRows then leaves
                    // only the selected chapter's child area visible and highlighted.
                    if (getChapter(chapterPos).isDataLoaded()) {
                        if (getChapter(chapterPos).isClicked()) {
                            getChapter(chapterPos).setClicked(false);
                            if (layoutParentDetail != null)
                                layoutParentDetail.setVisibility(View.GONE);
                            // Collapsing the chapter that was already selected clears the selected
                            // module code, so no module stays highlighted. For example, last = C1
                            // and C1 is tapped again: new = C1, so the module code becomes empty.
                            // An empty previous code clears nothing.
                            if (!lastSelectedChapter.isEmpty()) {
                                String newSelectedChapter = PrefUtils.getString("pref_key_selected_chapter_code", "", getActivity());
                                if (newSelectedChapter.equalsIgnoreCase(lastSelectedChapter)) {
                                    PrefUtils.putString("pref_key_selected_module_code", "", getActivity());
                                }
                            }
                        } else {
                            getChapter(chapterPos).setClicked(true);
                            if (layoutParentDetail != null) {
                                layoutParentDetail.setVisibility(View.VISIBLE);
                                refreshRows(-1, "");
                            }
                        }
                        // On tablets the course structure tab is requested after every toggle;
                        // openModule does not read its argument on that path.
                        if (!CommonUtils.isMobileUserAgent(getActivity()) && !CommonUtils.isPortraitModeEnabled(getActivity())) {
                            openModule(null);
                        }
                    } else {
                        // The chapter is marked loaded before its rows are built, so the next tap
                        // takes the toggle branch. The chapter's direct modules come first, then
                        // one row per topic, each holding its own modules followed by its subtopic
                        // rows.
                        getChapter(chapterPos).setDataLoaded(true);
                        ArrayList<ModuleContent> chapterModuleList = getChapter(chapterPos).getModules();
                        if (chapterModuleList != null && chapterModuleList.size() > 0) {
                            addModuleRows(getChapter(chapterPos).getModules(), layoutParentDetail);
                        }
                        if ((getChapter(chapterPos) != null) && (getChapter(chapterPos).getTopics() != null) && (getChapter(chapterPos).getTopics().size() > 0)) {
                            for (Topic topic : getChapter(chapterPos).getTopics()) {
                                LayoutInflater l = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                                View row = l.inflate(R.layout.row_course_structure_with_arrow, null);
                                final TextView txtItem = (TextView) row.findViewById(R.id.txtItem);
                                // Topic and subtopic names are drawn at half opacity, while module
                                // rows stay opaque.
                                txtItem.setAlpha((float) 0.5);
                                CommonUtils.setTypeface2(getActivity(), txtItem, getResources().getString(R.string.opensans_regular_2));
                                txtItem.setMaxLines(2);
                                txtItem.setEllipsize(TextUtils.TruncateAt.END);
                                txtItem.setTextSize(textSize);
                                txtItem.setEllipsize(TextUtils.TruncateAt.END);
                                RelativeLayout containerContentItem = (RelativeLayout) row.findViewById(R.id.linear_container);
                                TextView txtIndicator = (TextView) row.findViewById(R.id.txtIndicator);
                                // The topic row's divider layout becomes the container for its
                                // module rows and subtopic rows, nesting the tree one level deeper
                                // per row.
                                LinearLayout linearLayout = (LinearLayout) row.findViewById(R.id.divider);

                                containerContentItem.setPadding(leftpadding, (int) getResources().getDimension(R.dimen.content_structure_chapter_padding_top), 0, (int) getResources().getDimension(R.dimen.content_structure_chapter_padding_top));
                                txtItem.setText(topic.getTopicDisplayName());
                                txtItem.setTextColor(getResources().getColor(R.color.course_structure_list_sub_topic_color));
                                txtIndicator.setText("T");
                                txtIndicator.setBackground(getResources().getDrawable(R.drawable.circle_transparent_curriculam));
                                txtIndicator.setTextColor(getResources().getColor(R.color.curriculam_tree_text_color));
                                CommonUtils.setTypeface2(getActivity(), txtItem, getString(R.string.opensans_regular_2));
                                CommonUtils.setTypeface2(getActivity(), txtIndicator, getString(R.string.opensans_regular_2));
                                ArrayList<SubTopic> subTopicList = topic.getSubTopics();

                                if (topic.getModules() != null && topic.getModules().size() > 0) {
                                    addModuleRows(topic.getModules(), linearLayout);
                                }
                                if ((subTopicList != null) && (subTopicList.size() > 0)) {
                                    for (SubTopic subTopic : subTopicList) {
                                        LayoutInflater l1 = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                                        View subTopicRow = l1.inflate(R.layout.row_course_structure_with_arrow, null);
                                        TextView txtSubTopicItem = (TextView) subTopicRow.findViewById(R.id.txtItem);
                                        CommonUtils.setTypeface2(getActivity(), txtSubTopicItem, getResources().getString(R.string.opensans_regular_2));
                                        txtSubTopicItem.setMaxLines(2);
                                        txtSubTopicItem.setEllipsize(TextUtils.TruncateAt.END);
                                        txtSubTopicItem.setAlpha((float) 0.5);
                                        txtSubTopicItem.setTextSize(textSize);
                                        txtSubTopicItem.setTextColor(getResources().getColor(R.color.course_structure_list_sub_topic_color));
                                        txtSubTopicItem.setEllipsize(TextUtils.TruncateAt.END);
                                        RelativeLayout subTopicContainer = (RelativeLayout) subTopicRow.findViewById(R.id.linear_container);
                                        TextView txtSubTopicIndicator = (TextView) subTopicRow.findViewById(R.id.txtIndicator);
                                        LinearLayout subTopicLayout = (LinearLayout) subTopicRow.findViewById(R.id.divider);
                                        subTopicContainer.setPadding(leftpadding, (int) getResources().getDimension(R.dimen.content_structure_chapter_padding_top), 0, (int) getResources().getDimension(R.dimen.content_structure_chapter_padding_top));
                                        txtSubTopicItem.setText(subTopic.getSubTopicDisplayName());

                                        txtSubTopicIndicator.setText("S");
                                        txtSubTopicIndicator.setBackground(getResources().getDrawable(R.drawable.circle_transparent_curriculam));
                                        txtSubTopicIndicator.setTextColor(getResources().getColor(R.color.curriculam_tree_text_color));
                                        CommonUtils.setTypeface2(getActivity(), txtSubTopicItem, getString(R.string.opensans_regular_2));
                                        CommonUtils.setTypeface2(getActivity(), txtSubTopicIndicator, getString(R.string.opensans_regular_2));

                                        // No size check is needed here, since addModuleRows adds
                                        // nothing for a null or empty list.
                                        addModuleRows(subTopic.getModuleVoCol(), subTopicLayout);

                                        linearLayout.addView(subTopicRow);
                                    }
                                }

                                if (layoutParentDetail != null)
                                    layoutParentDetail.addView(row);
                            }
                        }
                        // ModuleLoadTask resets isClicked to false, so a chapter built after a
                        // full reload expands here on its first tap.
                        if (getChapter(chapterPos).isClicked()) {
                            getChapter(chapterPos).setClicked(false);
                            layoutParentDetail.setVisibility(View.GONE);
                            if (!lastSelectedChapter.isEmpty()) {
                                String newSelectedChapter = PrefUtils.getString("pref_key_selected_chapter_code", "", getActivity());
                                if (newSelectedChapter.equalsIgnoreCase(lastSelectedChapter)) {
                                    PrefUtils.putString("pref_key_selected_module_code", "", getActivity());
                                }
                            }
                        } else {
                            getChapter(chapterPos).setClicked(true);
                            layoutParentDetail.setVisibility(View.VISIBLE);
                            refreshRows(-1, "");
                        }
                        if (!CommonUtils.isMobileUserAgent(getActivity()) && !CommonUtils.isPortraitModeEnabled(getActivity())) {
                            openModule(null);
                        }
                    }
                    // The chapter's arrow glyph flips between "H" and "G" on each toggle, starting
                    // from "H", which is set when the header is built.
                    if (textViewIcon != null) {
                        if (textViewIcon.getText().toString().equalsIgnoreCase("H")) {
                            CommonUtils.setTextViewStyle(getActivity(), textViewIcon, "G", getResources().getColor(R.color.up_down_arrow_color), 0, -1);
                        } else {
                            CommonUtils.setTextViewStyle(getActivity(), textViewIcon, "H", getResources().getColor(R.color.up_down_arrow_color), 0, -1);
                        }
                    }
                } else if (AppDataProvider.getInstance(getActivity()).getCurrentScreen() == AppScreen.ScreenType.CHAPTER_TEST) {
                    applyChapterHighlight(mLinearListView);
                    if (!CommonUtils.isMobileUserAgent(getActivity()) && !CommonUtils.isPortraitModeEnabled(getActivity())) {
                        mListener.onCourseTabRequested(AppScreen.ScreenType.CHAPTER_TEST);
                    } else {
                        Intent chapterTestIntent = new Intent(getActivity(), ChapterTestMobileActivity.class);
                        startActivity(chapterTestIntent);
                    }
                }
                PrefUtils.putBoolean("pref_key_subject_tab_click", false, getActivity());
                return;
            } else {
                // A locked chapter is never loaded or expanded. The selected module code becomes
                // lock_ plus the chapter's display name, so no module row matches the highlight
                // unless one has exactly that code, while the chapter code and name are still
                // saved.
                PrefUtils.putBoolean("pref_key_subject_tab_click", false, getActivity());
                PrefUtils.putString("pref_key_selected_module_code", "lock_" + getChapter(chapterPos).getChapterDisplayName(), getActivity());
                PrefUtils.putString("pref_key_selected_chapter_code", getChapter(chapterPos).getChapterCode(), getActivity());
                PrefUtils.putString("pref_key_selected_chapter_display_name", getChapter(chapterPos).getChapterDisplayName(), getActivity());
                refreshRows(-1, "");
                if (!CommonUtils.isMobileUserAgent(getActivity()) && !CommonUtils.isPortraitModeEnabled(getActivity())) {
                    mListener.onCourseTabRequested(AppScreen.ScreenType.COURSE_STRUCTURE);
                }

                if (AppDataProvider.getInstance(getActivity()).getCurrentScreen() == AppScreen.ScreenType.CHAPTER_TEST) {
                    applyChapterHighlight(mLinearListView);
                }
            }
        }
    }

    /**
     * Walks viewgroup recursively. Chapter headers (RelativeLayouts whose tag contains "chapter")
     * are cleared, and the one tagged chapter_<selected chapter code> gets the highlight colour.
     * TextViews whose tag contains "lock", such as icon_lock, get the lock glyph again. Recursion
     * descends into every ViewGroup, matched ones included.
     */
    public void applyChapterHighlight(final ViewGroup viewgroup) {
        for (int i = 0; i < viewgroup.getChildCount(); i++) {
            View view = viewgroup.getChildAt(i);
            if (view != null) {
                if (view instanceof ViewGroup) {
                    if (view instanceof RelativeLayout && view.getTag() != null && view.getTag().toString().contains("chapter")) {
                        view.setBackgroundColor(Color.TRANSPARENT);
                        String selectedChapter = PrefUtils.getString("pref_key_selected_chapter_code", "", getActivity());
                        if (view.getTag().toString().equals("chapter_" + selectedChapter)) {
                            view.setBackgroundColor(Color.parseColor("#b6d8f2"));
                        }
                    }
                    applyChapterHighlight((ViewGroup) view);
                } else if (view instanceof TextView) {
                    if (view.getTag() == null) {
                        continue;
                    }
                    if (view.getTag().toString().contains("lock")) {
                        CommonUtils.setTextViewStyle(getActivity(), view, "l", getResources().getColor(R.color.up_down_arrow_color), 0, -1);
                    }
                }
            }
        }
    }

    /**
     * Walks the row tree and updates chapter visibility, module selection, chapter progress,
     * viewed indicators and download icons.
     */
    public void applyRowState(final ViewGroup viewgroup, String moduleCode,
                               int videoStatus) {
        // Each ViewGroup is checked against the rules below and then recursed into, and TextViews
        // without a tag are skipped. Tags are matched with contains, so these substrings must not
        // appear in unrelated tags.
        for (int i = 0; i < viewgroup.getChildCount(); i++) {
            View view = viewgroup.getChildAt(i);
            if (view != null) {
                if (view instanceof ViewGroup) {
                    // Both a chapter's header RelativeLayout and the LinearLayout holding its
                    // children carry chapter_<code>; only the LinearLayout matches here, so
                    // headers stay visible while every child area except the selected chapter's is
                    // hidden.
                    if (view instanceof LinearLayout && view.getTag() != null
                            && view.getTag().toString().contains("chapter")) {
                        view.setVisibility(View.GONE);
                        String selectedChapter = PrefUtils.getString("pref_key_selected_chapter_code", "", getActivity());
                        if (view.getTag().toString().equals("chapter_" + selectedChapter)) {
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                    // Every module row's background is cleared, then the row tagged module_ plus
                    // the stored selected module code is highlighted.
                    if (view instanceof RelativeLayout && view.getTag() != null
                            && view.getTag().toString().contains("module")) {
                        view.setBackgroundColor(Color.TRANSPARENT);
                        String selectedModule = PrefUtils.getString("pref_key_selected_module_code", "", getActivity());
                        if (view.getTag().toString().equals("module_" + selectedModule)) {
                            view.setBackgroundColor(Color.parseColor("#b6d8f2"));
                        }
                    }
                    // Only the selected chapter's progress is read again, from the DataStore keyed
                    // by subject, chapter and user, and pushed into its bar and its progressText
                    // label.
                    if (view instanceof RelativeLayout && view.getTag() != null
                            && view.getTag().toString().contains("progressContainer")) {
                        String selectedChapter = PrefUtils.getString("pref_key_selected_chapter_code", "", getActivity());
                        if (view.getTag().toString().equals("progressContainer_" + selectedChapter)) {
                            String productDbName = CommonUtils.getProductDbName(getActivity());
                            DataStore dataStore = DataManager.getInstance(getActivity())
                                    .getDataStore(productDbName, false);
                            float percentage = dataStore.readFloatValue(PrefUtils.getString(
                                    "pref_key_course_structure_subject_code", "", getActivity()), selectedChapter, CommonUtils.getUserCode(getActivity()));
                            for (int i1 = 0; i1 < ((ViewGroup) view).getChildCount(); i1++) {
                                View childOfProgressView = ((ViewGroup) view).getChildAt(i1);
                                if (childOfProgressView instanceof ProgressBar) {
                                    CommonUtils.animateProgressFloat((ProgressBar) childOfProgressView, Math.round(percentage), null, 0f);
                                }
                                if (childOfProgressView instanceof TextView) {
                                    if ((childOfProgressView.getTag() != null) && (childOfProgressView.getTag().toString().contains("progressText")))
                                    {
                                        // Formats to one decimal place, then drops a zero
                                        // fraction: 42.0 gives "42.0", its fraction is "0", and
                                        // the label shows "42%"; 42.5 stays "42.5%".
                                        String per = String.format("%.1f", percentage);
                                        String decimalPointPlace = per.substring(per.lastIndexOf(".") + 1, per.length());
                                        if (decimalPointPlace.equalsIgnoreCase("0")) {
                                            String[] percentageSplit = per.split("\\.");
                                            per = percentageSplit[0];
                                        }
                                        ((TextView) childOfProgressView).setText(per + "%");
                                    }
                                }
                            }
                        }

                    }
                    // Recursion runs after the checks above, so the TextViews inside a progress
                    // container also reach the TextView branch below.
                    applyRowState((ViewGroup) view, moduleCode, videoStatus);
                } else if (view instanceof TextView) {
                    if (view.getTag() == null) {
                        continue;
                    }
                    // Viewed state changes only on a plain refresh (videoStatus -1). The indicator
                    // for moduleCode is retagged viewed_, every indicator is reset to the default
                    // colour, and viewed ones get the viewed colour. With an empty moduleCode, as
                    // refreshRows(-1, "") passes, no tag is renamed.
                    if (view.getTag().toString().contains("viewed")
                            || view.getTag().toString().contains("indicator")) {
                        if (videoStatus != -1) {
                            continue;
                        }

                        if ((view.getTag().toString()).equals("indicator_"
                                + moduleCode)) {
                            view.setTag("viewed_" + moduleCode);
                        }

                        ((TextView) view).setTextColor(getResources()
                                .getColor(R.color.course_structure_list_sub_topic_color));
                        if (view.getTag().toString().trim().contains("viewed")) {
                            ((TextView) view).setTextColor(Color
                                    .parseColor("#2db34b"));
                        }
                    } else if (view.getTag().toString().contains("progressText")) {
                        // progressText labels lose any background and are drawn in black on every
                        // pass.
                        view.setBackground(null);
                        ((TextView) view).setTextColor(Color.BLACK);
                    } else if (view.getTag().toString().contains("icon")) {
                        // Arrows on locked chapters keep the lock glyph. Other arrows are redrawn
                        // with their current glyph: "H" stays "H" and anything else becomes "G",
                        // so a refresh only reapplies the style and colour.
                        if (view.getTag().toString().contains("lock")) {
                            CommonUtils.setTextViewStyle(getActivity(), view, "l", getResources().getColor(R.color.up_down_arrow_color), 0, -1);
                        } else {
                            if (((TextView) view).getText().toString().equalsIgnoreCase("H")) {
                                CommonUtils.setTextViewStyle(getActivity(), view, "H", getResources().getColor(R.color.up_down_arrow_color), 0, -1);
                            } else {
                                CommonUtils.setTextViewStyle(getActivity(), view, "G", getResources().getColor(R.color.up_down_arrow_color), 0, -1);
                            }
                        }
                    } else if (view.getTag().toString().contains("downloadstate")) {
                        // Download icons change only when a status is given, and only the tag
                        // ending in moduleCode moves. Status 1 moves notstarted to started; 2
                        // moves started or notstarted to completed; 0 moves started or completed
                        // back to notstarted. For example, status 2 on downloadstate_started_M7
                        // retags it as completed.
                        if (videoStatus == -1) {
                            continue;
                        }
                        view.setBackground(getResources().getDrawable(R.drawable.transparent));
                        if (videoStatus == 1) {
                            //Resume Icon
                            if (view.getTag().toString().equals("downloadstate_notstarted_" + moduleCode)) {
                                view.setTag("downloadstate_started_" + moduleCode);
                            }

                        } else if (videoStatus == 2) {
                            //Complete
                            if (view.getTag().toString().equals("downloadstate_started_" + moduleCode)) {
                                view.setTag("downloadstate_completed_" + moduleCode);
                            }

                            if (view.getTag().toString().equals("downloadstate_notstarted_" + moduleCode)) {
                                view.setTag("downloadstate_completed_" + moduleCode);
                            }

                        } else if (videoStatus == 0) {
                            //No Icon
                            if (view.getTag().toString().equals("downloadstate_started_" + moduleCode)
                                    || view.getTag().toString().equals("downloadstate_completed_" + moduleCode)) {
                                view.setTag("downloadstate_notstarted_" + moduleCode);
                            }
                        }

                        // The final tag, not the status, picks what is shown, so a status that
                        // causes no transition still reapplies that module's current icon.
                        if (view.getTag().toString().equals("downloadstate_notstarted_" + moduleCode)) {
                            view.setVisibility(View.GONE);

                        } else if (view.getTag().toString().equals("downloadstate_started_" + moduleCode)) {
                            view.setVisibility(View.VISIBLE);
                            CommonUtils.setTextViewStyle(getActivity(), view, "\u01a3", getResources().getColor(R.color.video_download_resume_color), 0, -1);
                        } else if (view.getTag().toString().equals("downloadstate_completed_" + moduleCode)) {
                            view.setVisibility(View.VISIBLE);
                            CommonUtils.setTextViewStyle(getActivity(), view, "\u01a0", getResources().getColor(R.color.video_download_compeleted_color), 0, -1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Called by the search result adapter. It stores the module as selected, redraws the list,
     * then opens the module the same way a tap in the tree does.
     */
    @Override
    public void onItemClick(ModuleContent moduleContent) {
        ModuleContent mContent = moduleContent;
        PrefUtils.putString("pref_key_selected_module_code", mContent.getModuleCode(), getActivity());
        PrefUtils.putString("pref_key_selected_module_name", mContent.getModuleDisplayName(), getActivity());
        if (moduleAdapter != null) {
            moduleAdapter.notifyDataSetChanged();
        }
        openModule(mContent);
    }

    private String getUserCode() {
        return PrefUtils.getString("pref_uservo_usercode", "",
                getActivity());
    }

    /**
     * Shows the help dialog only while the search bar is visible, and with helpStep at HELP_SEARCH
     * it targets the search container. The first-time and skip-all flags come from prefs, and this
     * fragment receives the next and dismiss callbacks.
     */
    public void showHelpTip() {
        if (searchContainer != null && searchContainer.getVisibility() == View.VISIBLE) {
            boolean isFirstTime = PrefUtils.getBoolean("pref_key_is_help_show_curriculum", true, getActivity());
            String buttonText = getResources().getString(R.string.next);
            LinearLayout showcaseView = null;
            String title = "", content = "";
            if (helpStep == HELP_SEARCH) {
                showcaseView = searchContainer;
                title = getResources().getString(R.string.search_concept);
                content = getResources().getString(R.string.search_concept_desc);
            }

            boolean isSkipAllHelp = PrefUtils.getBoolean("pref_key_is_help_skip_show_curriculum", false, getActivity());
            CommonUtils.showCustomDialog(getActivity(), showcaseView, title, buttonText, content, false, isFirstTime, 1, this, isSkipAllHelp);
        }

    }

    /**
     * Public entry for download status changes; a status of -1 would act like reloadModules
     * instead.
     */
    public void onModuleStatusChanged(final int status, final String moduleCode) {
        refreshRows(status, moduleCode);
    }

    /**
     * Passing -1 takes the viewed branch of applyRowState, so moduleCode is marked viewed and the
     * highlights are refreshed.
     */
    public void reloadModules(String moduleCode) {
        refreshRows(-1, moduleCode);
    }

    /**
     * Stores the colour and percentage, then reloads through loadModules; the colour applies to
     * chapter bars built by that load.
     */
    public void updateSubjectProgress(boolean isSearching, String searchQuery, String subjectColor, float progressPer) {
        this.subjectColor = subjectColor;
        this.progressPercent = progressPer;
        loadModules(isSearching, searchQuery);
    }

    @Override
    public void onHelpNext(boolean isSkipAllHelp) {
        if (isSkipAllHelp) {
            PrefUtils.putBoolean("pref_key_is_help_skip_show_curriculum", true, getActivity());
        }
        if (!CommonUtils.isMobileUserAgent(getActivity()) && !CommonUtils.isPortraitModeEnabled(getActivity())) {
            FragmentManager fm = getActivity().getFragmentManager();
            CourseStructureTab courseStructureTab = (CourseStructureTab) fm
                    .findFragmentById(R.id.fragment2);
            if (courseStructureTab != null) {
                if (isSkipAllHelp) {
                    PrefUtils.putBoolean("pref_key_is_help_skip_show_curriculum", true, getActivity());
                }
                courseStructureTab.resolveHelpSteps();
                courseStructureTab.showHelpOverlay();
            }
        }
    }

    @Override
    public void onHelpDismissed() {
        // Storing false makes the next showHelpTip pass isFirstTime as false.
        PrefUtils.putBoolean("pref_key_is_help_show_curriculum", false, getActivity());
    }

    public void onSelectionChanged(boolean selection) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Phones and portrait mode use the mobile preloader for both drawables; from API 21 the
        // theme-aware getDrawable overload is used.
        if (CommonUtils.isMobileUserAgent(getActivity()) || CommonUtils.isPortraitModeEnabled(getActivity())) {
            if (Build.VERSION.SDK_INT >= 21) {
                mProgressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.preloader_bg_mobile, null));
                mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.preloader_bg_mobile, null));
            } else {
                mProgressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.preloader_bg_mobile));
                mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.preloader_bg_mobile));
            }
        }
        // The search text colours set in bindViews are replaced here with the dark tree colour,
        // and copy and paste are disabled on the field.
        if(mEdtSearchText!=null){
            CommonUtils.disableCopyPaste(mEdtSearchText,getActivity());
        	mEdtSearchText.setTextColor(getResources().getColor(R.color.curriculam_tree_text_dark_color));
            mEdtSearchText.setHintTextColor(getResources().getColor(R.color.curriculam_tree_text_dark_color));
            mEdtSearchText.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
            CommonUtils.setTypeface2(getActivity(), mEdtSearchText, getResources().getString(R.string.opensans_regular_2));
        }
        if (mSearchCloseIcon != null) {
            mSearchCloseIcon.setImageDrawable(getResources().getDrawable(R.drawable.search_close));
        }
        setClickListeners();

        // In the tablet layout the host is cast directly to RoboCurriculumActivity. Its refresh
        // callback updates the colour and progress, reads the listener from the activity again,
        // and reloads the whole tree.
        if (CommonUtils.isMobileUserAgent(getActivity()) || CommonUtils.isPortraitModeEnabled(getActivity())) {

        } else {
            ((RoboCurriculumActivity) getActivity())
                    .setFragmentRefreshListener(new RoboCurriculumActivity.FragmentRefreshListener() {
                        @Override
                        public void refresh(String mSubjectColor, float mProgressPercent) {
                            subjectColor = mSubjectColor;
                            progressPercent = mProgressPercent;
                            try {
                                mListener = (CourseTabListener) getActivity();
                            } catch (final ClassCastException e) {
                                if (getResources().getBoolean(R.bool.is_debug_enabled)) {
                                    e.printStackTrace();
                                }
                            }

                            loadModules(false, "");

                        }
                    });
        }
        // Only the mobile user agent check decides the indent, so a portrait-mode tablet still
        // gets 50.
        if (CommonUtils.isMobileUserAgent(getActivity())) {
            leftpadding = 100;
        } else {
            leftpadding = 50;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The listener is needed only for tab switching in the tablet layout. A host that does not
        // implement CourseTabListener leaves it null, and the stack trace is printed only in debug
        // builds.
        if (CommonUtils.isMobileUserAgent(context) || CommonUtils.isPortraitModeEnabled(getActivity())) {

        } else {
            try {
                mListener = (CourseTabListener) context;
            } catch (final ClassCastException e) {
                if (getResources().getBoolean(R.bool.is_debug_enabled)) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Leaving search restores the hint, clears the query, reloads the full tree, clears the
        // stored chapter and module codes and the adapter's selected position, and on tablets
        // requests the course structure tab.
        if (v == mSearchCloseIcon) {
            searchHint.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.GONE);
            mEdtSearchText.setText("");
            searchView.setQuery("", false);
            searchView.onActionViewCollapsed();
            loadModules(false, "");
            PrefUtils.putString("pref_key_selected_chapter_code", "", getActivity());
            PrefUtils.putString("pref_key_selected_module_code", "", getActivity());
            if (moduleAdapter != null) {
                moduleAdapter.setSelectedPosition(-1);
            }
            if (!CommonUtils.isMobileUserAgent(getActivity()) && !CommonUtils.isPortraitModeEnabled(getActivity())) {
                mListener.onCourseTabRequested(AppScreen.ScreenType.COURSE_STRUCTURE);
            }
        } else if (v == searchHint) {
            // Entering search hides the hint and expands the SearchView with an empty query;
            // results appear once three characters are typed.
            searchHint.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);
            searchView.onActionViewExpanded();
            mEdtSearchText.setText("");
            searchView.setQuery("", false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A previously inflated root is removed from its old parent before a new one is inflated;
        // bindViews then binds every field to the new root.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        rootView = inflater.inflate(R.layout.fragment_course_structure, container, false);

        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both tasks are cancelled on pause, so neither runs onPostExecute against this fragment's
        // views afterwards.
        cancelChapterTask();
        cancelRefresh();
    }

    /**
     * Implemented by the tablet host to switch to the given screen type.
     */
    public interface CourseTabListener {
        void onCourseTabRequested(AppScreen.ScreenType newScreen);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getResources().getBoolean(R.bool.is_debug_enabled)) {
            Log.d("SAN", "CourseStructure-->onResume");
        }
    }

    /**
     * Runs in one of two modes. A search fills moduleList from the DataStore for the current
     * subject. A full rebuild resets every chapter's loaded and expanded flags, so the next
     * ChapterLoadTask builds its rows again.
     */
    public class ModuleLoadTask extends AsyncTask<Void, Void, String> {

        String searchQuery;
        boolean isSearching;

        ModuleLoadTask(String passsearchQuery, boolean passisSearching) {
            searchQuery = passsearchQuery;
            isSearching = passisSearching;
        }

        @Override
        protected String doInBackground(Void... params) {
            if (isSearching) {
                String subjectCode = PrefUtils.getString(
                        "pref_key_course_structure_subject_code", "",
                        getActivity());
                moduleList = getModuleRepository().getModuleContents(searchQuery, subjectCode, "", "", getUserCode());
                if (!moduleList.isEmpty()) {
                    return "success";
                }
            } else {
                if ((AppDataProvider.getInstance(getActivity()).getChapters() != null) && (AppDataProvider.getInstance(getActivity()).getChapters().size() > 0)) {
                    for (Chapter chapter : AppDataProvider.getInstance(getActivity()).getChapters()) {
                        chapter.setDataLoaded(false);
                        chapter.setClicked(false);
                    }
                    // When no chapter is selected yet, the first chapter becomes the selection, so
                    // later highlights and lookups have a code to match.
                    String lastSelectedChapter = PrefUtils.getString("pref_key_selected_chapter_code", "", getActivity());
                    if (TextUtils.isEmpty(lastSelectedChapter)) {
                        String chapterCode = (AppDataProvider.getInstance(getActivity()).getChapters()).get(0).getChapterCode();
                        String chapterDisplayName = (AppDataProvider.getInstance(getActivity()).getChapters()).get(0).getChapterDisplayName();
                        PrefUtils.putString("pref_key_selected_chapter_code", chapterCode, getActivity());
                        PrefUtils.putString("pref_key_selected_chapter_display_name", chapterDisplayName, getActivity());
                    }
                }
            }
            return "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A search hides the tree scroller and shows the result list. A rebuild first removes
            // every existing row, which is why loadModules cancels the chapter task before
            // starting this one.
            progressContainer.setVisibility(View.VISIBLE);
            if (isSearching) {
                scroller.setVisibility(View.GONE);
                resultList.setVisibility(View.VISIBLE);
            } else {
                mLinearListView.removeAllViews();
                scroller.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
            }

            // Search is shown on the course structure screen and hidden on the chapter test and
            // notes screens; other screen types leave its visibility unchanged.
            switch (AppDataProvider.getInstance(getActivity()).getCurrentScreen()) {
                case COURSE_STRUCTURE:
                    searchContainer.setVisibility(View.VISIBLE);
                    break;
                case CHAPTER_TEST:
                case NOTES_PAPER_SETS:
                    searchContainer.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            progressContainer.setVisibility(View.GONE);
            AppScreen.ScreenType currentScreen = AppDataProvider.getInstance(getActivity()).getCurrentScreen();
            if (currentScreen != AppScreen.ScreenType.CHAPTER_TEST && currentScreen != AppScreen.ScreenType.NOTES_PAPER_SETS) {
                searchContainer.setVisibility(View.VISIBLE);
            }
            // The adapter and its vertical layout manager are created on the first search; later
            // searches only swap its items and redraw.
            if (isSearching) {
                if (moduleAdapter == null) {
                    moduleAdapter = new ModuleListAdapter(getActivity());
                    moduleAdapter.setItems(moduleList);
                    moduleAdapter.setOnItemClickListener(CourseStructure.this);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                    resultList.setLayoutManager(linearLayoutManager);
                    resultList.setAdapter(moduleAdapter);
                } else {
                    moduleAdapter.setItems(moduleList);
                    moduleAdapter.notifyDataSetChanged();
                }
                return;
            } else {
                // Builds one header row per chapter and tags it for applyRowState and
                // applyChapterHighlight: icon or icon_lock on the arrow, chapter_<code> on both
                // the header and its child container, progressContainer_<code> on the progress
                // area, and progressText on its label.
                for (int i = 0; i < AppDataProvider.getInstance(getActivity()).getChapters().size(); i++) {
                    LayoutInflater l = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    View chapterRow = l.inflate(R.layout.row_course_structure_with_arrow, null);
                    final TextView txtChapter = (TextView) chapterRow.findViewById(R.id.txtItem);
                    CommonUtils.setTypeface2(getActivity(), txtChapter, getResources().getString(R.string.opensans_regular_2));
                    txtChapter.setMaxLines(2);
                    txtChapter.setEllipsize(TextUtils.TruncateAt.END);
                    RelativeLayout containerChapterItem = (RelativeLayout) chapterRow.findViewById(R.id.linear_container);
                    final TextView textViewIcon = (TextView) chapterRow.findViewById(R.id.txtIcon);
                    textViewIcon.setVisibility(View.VISIBLE);
                    textViewIcon.setTag("icon");
                    CommonUtils.setTextViewStyle(getActivity(), textViewIcon, "H", getResources().getColor(R.color.up_down_arrow_color), 0, -1);
                    if ((AppDataProvider.getInstance(getActivity()).getChapters().get(i)).isLock()) {
                        CommonUtils.setTextViewStyle(getActivity(), textViewIcon, "l", getResources().getColor(R.color.up_down_arrow_color), 0, -1);
                        textViewIcon.setTag("icon_lock");
                    }
                    TextView txtIndicator = (TextView) chapterRow.findViewById(R.id.txtIndicator);
                    final LinearLayout linearLayout = (LinearLayout) chapterRow.findViewById(R.id.divider);
                    linearLayout.setTag("chapter_" + (AppDataProvider.getInstance(getActivity()).getChapters().get(i)).getChapterCode());
                    containerChapterItem.setPadding(0, (int) getResources().getDimension(R.dimen.content_structure_chapter_padding_top), 15, (int) getResources().getDimension(R.dimen.content_structure_chapter_padding_top));
                    // On the notes screen rows are dimmed, set disabled and shown without an
                    // arrow. On the chapter test screen only locked chapters show their lock
                    // glyph. Only the course structure screen gets a pressable background.
                    if (AppDataProvider.getInstance(getActivity()).getCurrentScreen() == AppScreen.ScreenType.NOTES_PAPER_SETS) {
                        textViewIcon.setVisibility(View.GONE);
                        containerChapterItem.setEnabled(false);
                        containerChapterItem.setAlpha((float) 0.7);
                        containerChapterItem.setAlpha((float) 0.7);
                        containerChapterItem.setOnClickListener(null);
                        containerChapterItem.setFocusableInTouchMode(false);
                        containerChapterItem.setFocusable(false);
                    } else if (AppDataProvider.getInstance(getActivity()).getCurrentScreen() == AppScreen.ScreenType.CHAPTER_TEST) {
                        if ((AppDataProvider.getInstance(getActivity()).getChapters().get(i)).isLock()) {
                            textViewIcon.setVisibility(View.VISIBLE);
                        } else {
                            textViewIcon.setVisibility(View.GONE);
                        }
                    } else if (AppDataProvider.getInstance(getActivity()).getCurrentScreen() == AppScreen.ScreenType.COURSE_STRUCTURE) {
                        CommonUtils.setPressableBackground(getActivity(), containerChapterItem, 0, R.color.transparent_bg, R.color.all_selection_color, R.color.transparent_bg, R.color.transparent_bg);
                    }

                    containerChapterItem.setTag("chapter_" + (AppDataProvider.getInstance(getActivity()).getChapters().get(i)).getChapterCode());
                    txtChapter.setText((AppDataProvider.getInstance(getActivity()).getChapters().get(i)).getChapterDisplayName());
                    txtChapter.setTextSize(textSize);
                    txtIndicator.setText("C");
                    txtIndicator.setBackground(getResources().getDrawable(R.drawable.circle_transprent_curruculam_dark));
                    txtIndicator.setTextColor(getResources().getColor(R.color.curriculam_tree_text_dark_color));
                    CommonUtils.setTypeface2(getActivity(), txtChapter, getString(R.string.opensans_bold_3));
                    CommonUtils.setTypeface2(getActivity(), txtIndicator, getString(R.string.opensans_regular_2));
                    RelativeLayout relativelayout = (RelativeLayout) chapterRow.findViewById(R.id.progress_container);
                    relativelayout.setTag("progressContainer_" + (AppDataProvider.getInstance(getActivity()).getChapters().get(i)).getChapterCode());
                    relativelayout.setVisibility(View.VISIBLE);
                    final ProgressBar progressbar = (ProgressBar) chapterRow.findViewById(R.id.chapter_progressbar);
                    final TextView progressText = (TextView) chapterRow.findViewById(R.id.chapter_progresstext);
                    progressText.setTag("progressText");
                    progressbar.getProgressDrawable().setColorFilter(Color.parseColor(subjectColor.replaceAll("\\s", "")), PorterDuff.Mode.SRC_IN);
                    // Locale.US keeps '.' as the separator the split relies on: 37.0 becomes "37"
                    // and 37.5 stays "37.5". That value is parsed and passed to
                    // animateProgressFloat together with the rounded percentage for the bar.
                    String per = String.format(Locale.US, "%.1f", (AppDataProvider.getInstance(getActivity()).getChapters().get(i)).getPercentage());
                    String decimalPointPlace = per.substring(per.lastIndexOf(".") + 1, per.length());
                    if (decimalPointPlace.equalsIgnoreCase("0")) {
                        String[] percentageSplit = per.split("\\.");
                        per = percentageSplit[0];
                    }
                    CommonUtils.animateProgressFloat(progressbar, Math.round((AppDataProvider.getInstance(getActivity()).getChapters().get(i)).getPercentage()), progressText, Float.parseFloat(per));
                    mLinearListView.addView(chapterRow);
                    View strLine = new View(getActivity());
                    strLine.setBackgroundColor(getActivity().getResources().getColor(R.color.gray));
                    // A one-pixel grey line separates chapters.
                    strLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1, 0));
                    strLine.setPadding(0, (int) getResources().getDimension(R.dimen.content_structure_chapter_padding_top), (int) getResources().getDimension(R.dimen.content_structure_chapter_padding_top), 15);
                    mLinearListView.addView(strLine);
                    final int loopPos = i;
                    // Each tap cancels any running chapter task and starts a new one for this
                    // position, passing the arrow, the child container and the chapter's lock
                    // flag.
                    containerChapterItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            cancelChapterTask();
                            chapterTask = new ChapterLoadTask(loopPos, textViewIcon, linearLayout, (AppDataProvider.getInstance(getActivity()).getChapters().get(loopPos)).isLock());
                            chapterTask.execute();
                        }
                    });
                    // On the course structure screen the first chapter loads and expands
                    // automatically as the list is built.
                    if (i == 0) {
                        if (AppDataProvider.getInstance(getActivity()).getCurrentScreen() == AppScreen.ScreenType.COURSE_STRUCTURE) {
                            cancelChapterTask();
                            chapterTask = new ChapterLoadTask(0, textViewIcon, linearLayout, (AppDataProvider.getInstance(getActivity()).getChapters().get(0)).isLock());
                            chapterTask.execute();
                        }
                    }
                }
            }

            // On the tablet chapter test screen, the chapter matching the stored code is loaded,
            // or the first chapter when none matches, and its onPostExecute opens that chapter's
            // test through the listener.
            if (AppDataProvider.getInstance(getActivity()).getCurrentScreen() == AppScreen.ScreenType.CHAPTER_TEST && (!CommonUtils.isMobileUserAgent(getActivity()) && !CommonUtils.isPortraitModeEnabled(getActivity()))) {
                int chapterPos = 0;
                for (int i = 0; i < AppDataProvider.getInstance(getActivity()).getChapters().size(); i++) {
                    String selectedChapter = PrefUtils.getString("pref_key_selected_chapter_code", "", getActivity());
                    if ((AppDataProvider.getInstance(getActivity()).getChapters().get(i)).getChapterCode().equalsIgnoreCase(selectedChapter)) {
                        chapterPos = i;
                        break;
                    }
                }
                cancelChapterTask();
                chapterTask = new ChapterLoadTask(chapterPos, null, null, (AppDataProvider.getInstance(getActivity()).getChapters().get(chapterPos)).isLock());
                chapterTask.execute();
            }
        }

    }

}
