/*
 * Shows one page per subject in a ViewPager under a subject TabLayout, and four section tabs
 * (course structure, chapter test, revision list, saved videos) choose which fragment class fills
 * those pages. The shared screen type in AppDataProvider selects the section. onCreate binds views
 * and window settings, then after a short delay LoadSubjectsTask reads the subjects and builds the
 * adapter and tab tags. setupSubjectTabs then selects a tab and starts LoadCourseTask, which loads
 * chapters for the stored subject code and tells the current page to refresh. Shared preferences
 * carry the selected subject's code, name, colour and display name between these steps. Sync
 * requests go out through ApiManager and come back via onSyncStart into SyncSettingsTask, and a
 * multi-step help dialog is driven by helpStep through the DialogListener callbacks.
 */
package com.quanenia.robomateplus;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.core.session.ApiManager;
import com.quanenia.core.session.AppDataProvider;
import com.quanenia.core.session.DataManager;
import com.quanenia.model.Subject;
import com.quanenia.roboassessment.testomania.TestomaniaWelcomeActivity;
import com.quanenia.robomateplus.learning.fragments.CourseStructure;
import com.quanenia.robomateplus.learning.fragments.RevisionListFragment;
import com.quanenia.robomateplus.learning.fragments.SavedVideoListFragment;
import com.quanenia.robomateplus.common.ColorName;
import com.quanenia.robomateplus.helper.CrashHandler;
import com.quanenia.robomateplus.helper.SharedElementMapper;
import com.quanenia.sync.DataSyncManager;
import com.robomateplus.holyheart.R;

import java.util.ArrayList;
import java.util.List;

import lorritra.customdialog.DialogListener;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

/**
 * Acts as its own click handler, as the SyncListener passed to every fetchUrl call here, and as
 * the listener for the help dialog, so those callbacks all land in this class.
 */
public class CourseStructureFragmentContainer extends android.support.v7.app.AppCompatActivity implements View.OnClickListener, SyncListener, DialogListener {
    /**
     * Request code passed to startActivityForResult when SyncSettingsTask opens
     * SynchronizeActivity, and matched again in onActivityResult.
     */
    private static final int SYNC_ACTIVITY_RESULT = 1001;
    /**
     * Starts as the "sample" intent extra and is then overwritten with each selected subject's
     * colour and icon text. Its colour string sets the status bar, the reveal backgrounds and the
     * animated icon's text colour.
     */
    ColorName courseData;
    /**
     * Parsed from the fourth field of the selected tab's tag and handed to
     * CourseStructure.updateSubjectProgress once the chapters have loaded.
     */
    private float mSubjectPercentage;
    /**
     * Colour field of the selected tab's tag. It is also stored under
     * pref_key_course_structure_subject_color and copied into courseData.
     */
    private String mSubjectProgressColor;
    private TabLayout mTabLayoutSubject;
    /**
     * The single tracked LoadCourseTask. Each restart cancels it if it is still RUNNING, dismisses
     * the progress dialog it opened, and replaces it.
     */
    private LoadCourseTask mTask;
    private ViewPager mViewPager;
    /**
     * Created only in setupTransitions, which onCreate calls only on API 21+. Its one other use,
     * in selectTab, sits inside the same API 21 check.
     */
    SharedElementMapper sharedElementHandler;
    TextView syncText;
    TextView syncCount;
    RelativeLayout syncContainer;
    TextView helpButton;
    TextView backButton;
    TextView courseTab;
    TextView testTab;
    TextView revisionTab;
    TextView savedVideoIcon;
    TextView savedVideoTitle;
    LinearLayout tabContainer;
    LinearLayout courseContainer;
    LinearLayout chapterTestContainer;
    LinearLayout revisionContainer;
    LinearLayout savedVideoContainer;
    TextView typeTitle;
    TextView courseTitle;
    TextView chapterTestTitle;
    TextView revisionTitle;
    Button dynamicTestButton;
    RelativeLayout headerContainer;
    RelativeLayout revealShowContainer;
    LinearLayout revealShow;
    TextView animationIcon;
    /**
     * Filled on the background thread by LoadSubjectsTask and then read on the UI thread in
     * applySubjects to build pages and tab tags in the same order.
     */
    ArrayList<Subject> subjects;
    private Dialog mDialog;
    /**
     * Current help step, 1-based, compared against the HELP_* constants below. The help button
     * resets it to 1 and onHelpNext increments it.
     */
    int helpStep = 1;
    /**
     * Steps run in numeric order: sync, subjects, course structure, test, revision list, then
     * saved videos (step 6, which only online products reach).
     */
    private int HELP_SYNC = 1;
    private int HELP_SUBJECTS = 2;
    private int HELP_COURSE_STRUCTURE = 3;
    private int HELP_TEST = 4;
    private int HELP_REVISION_LIST = 5;
    private int HELP_SAVEDVIDEO_LIST = 6;
    /**
     * Index of the subject tab to select when the pages are rebuilt. LoadSubjectsTask sets it from
     * the stored subject code and selectTab sets it when the user picks a tab.
     */
    private int mSelectedSubjectTabPosition = 0;

    /**
     * Installs the shared-element mapper and the enter and return transitions. onCreate calls this
     * only on API 21+, so the inner API 19 check holds whenever it runs.
     */
    private void setupTransitions() {
        this.sharedElementHandler = new SharedElementMapper();
        setEnterSharedElementCallback(this.sharedElementHandler);
        if (Build.VERSION.SDK_INT >= 19) {
            setupEnterTransition();
            setupReturnTransition();
        }
    }

    /**
     * Matches tabName case-insensitively against string resources; the callers pass each
     * container's view tag, so those tags must equal these strings. The matched tab gets the
     * selected icon colour, background and title colour, and its tag becomes the header title. A
     * name that matches none of the four does nothing.
     */
    private void highlightTab(String tabName) {
        if (tabName.equalsIgnoreCase(getResources().getString(R.string.course_structure))) {
            CommonUtils.setTextViewStyle(this, this.courseTab, "\u0106", getResources().getColor(R.color.curriculum_tab_selected_text_color), 0, -1.0f);
            this.courseContainer.setBackgroundColor(getResources().getColor(R.color.curriculum_tab_selected));
            this.typeTitle.setText(this.courseContainer.getTag().toString());
            this.courseTitle.setTextColor(getResources().getColor(R.color.curriculum_tab_selected_text_color));
            return;
        }
        if (tabName.equalsIgnoreCase(getResources().getString(R.string.all_test))) {
            CommonUtils.setTextViewStyle(this, this.testTab, "A", getResources().getColor(R.color.curriculum_tab_selected_text_color), 0, -1.0f);
            this.chapterTestContainer.setBackgroundColor(getResources().getColor(R.color.curriculum_tab_selected));
            this.typeTitle.setText(this.chapterTestContainer.getTag().toString());
            this.chapterTestTitle.setTextColor(getResources().getColor(R.color.curriculum_tab_selected_text_color));
            return;
        }
        if (tabName.equalsIgnoreCase(getResources().getString(R.string.my_revision_list))) {
            CommonUtils.setTextViewStyle(this, this.revisionTab, "\u017c", getResources().getColor(R.color.curriculum_tab_selected_text_color), 0, -1.0f);
            this.revisionContainer.setBackgroundColor(getResources().getColor(R.color.curriculum_tab_selected));
            this.typeTitle.setText(this.revisionContainer.getTag().toString());
            this.revisionTitle.setTextColor(getResources().getColor(R.color.curriculum_tab_selected_text_color));
            return;
        }
        // The saved-video section is matched by the help_saved_lecture_title string, the same text
        // its help step uses as a title.
        if (!tabName.equalsIgnoreCase(getResources().getString(R.string.help_saved_lecture_title))) {
            return;
        }
        CommonUtils.setTextViewStyle(this, this.savedVideoIcon, "\u01a0", getResources().getColor(R.color.curriculum_tab_selected_text_color), 0, -1.0f);
        this.savedVideoContainer.setBackgroundColor(getResources().getColor(R.color.curriculum_tab_selected));
        this.typeTitle.setText(this.savedVideoContainer.getTag().toString());
        this.savedVideoTitle.setTextColor(getResources().getColor(R.color.curriculum_tab_selected_text_color));
    }

    /**
     * Mirror of highlightTab with the non-selected colours and a transparent background. It never
     * changes typeTitle, so the header text only changes when some tab is highlighted.
     */
    private void unhighlightTab(String tabName) {
        if (tabName.equalsIgnoreCase(getResources().getString(R.string.course_structure))) {
            CommonUtils.setTextViewStyle(this, this.courseTab, "\u0106", getResources().getColor(R.color.curriculum_tab_non_selected), 0, -1.0f);
            this.courseContainer.setBackgroundColor(getResources().getColor(R.color.transparent_bg));
            this.courseTitle.setTextColor(getResources().getColor(R.color.curriculum_tab_non_selected));
            return;
        }
        if (tabName.equalsIgnoreCase(getResources().getString(R.string.all_test))) {
            CommonUtils.setTextViewStyle(this, this.testTab, "A", getResources().getColor(R.color.curriculum_tab_non_selected), 0, -1.0f);
            this.chapterTestContainer.setBackgroundColor(getResources().getColor(R.color.transparent_bg));
            this.chapterTestTitle.setTextColor(getResources().getColor(R.color.curriculum_tab_non_selected));
            return;
        }
        if (tabName.equalsIgnoreCase(getResources().getString(R.string.my_revision_list))) {
            CommonUtils.setTextViewStyle(this, this.revisionTab, "\u017c", getResources().getColor(R.color.curriculum_tab_non_selected), 0, -1.0f);
            this.revisionContainer.setBackgroundColor(getResources().getColor(R.color.transparent_bg));
            this.revisionTitle.setTextColor(getResources().getColor(R.color.curriculum_tab_non_selected));
            return;
        }
        if (tabName.equalsIgnoreCase(getResources().getString(R.string.help_saved_lecture_title))) {
            CommonUtils.setTextViewStyle(this, this.savedVideoIcon, "\u01a0", getResources().getColor(R.color.curriculum_tab_non_selected), 0, -1.0f);
            this.savedVideoContainer.setBackgroundColor(getResources().getColor(R.color.transparent_bg));
            this.savedVideoTitle.setTextColor(getResources().getColor(R.color.curriculum_tab_non_selected));
        }
    }

    /**
     * Inflates the arc-motion bounds transition for the shared element. When it ends, the flying
     * icon is hidden and the circular reveal of the coloured header starts.
     */
    private void setupEnterTransition() {
        Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.changebounds_with_arcmotion);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setSharedElementEnterTransition(transition);
        }
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // Removing the listener makes the hide-and-reveal run only once, even if the same
                // transition object is run again.
                transition.removeListener(this);
                hideAnimationIcon();
                startRevealAnimation();
            }

            @Override
            public void onTransitionCancel(Transition transition) {
            }

            @Override
            public void onTransitionPause(Transition transition) {
            }

            @Override
            public void onTransitionResume(Transition transition) {
            }
        });
    }

    private void hideAnimationIcon() {
        this.animationIcon.setVisibility(View.GONE);
    }

    /**
     * Grows the reveal view from its own centre to a radius of its larger side, coloured with
     * courseData's colour. Callers reach this only on API 21+, where createCircularReveal exists.
     */
    @TargetApi(21)
    private void startRevealAnimation() {
        LinearLayout revealContainer = (LinearLayout) findViewById(R.id.reveal_show);
        int cx = (revealContainer.getLeft() + revealContainer.getRight()) / 2;
        int cy = (revealContainer.getTop() + revealContainer.getBottom()) / 2;
        // For a view with left 0, right 400, top 0 and bottom 300: cx = 200, cy = 150, and the end
        // radius is max(400, 300) = 400.
        Animator animator = ViewAnimationUtils.createCircularReveal(revealContainer, cx, cy, 0.0f, Math.max(revealContainer.getWidth(), revealContainer.getHeight()));
        try {
            // All whitespace is stripped before parsing, so " #AABBCC " parses. A null or
            // unparseable colour throws, and the fixed fallback colour is used instead.
            revealContainer.setBackgroundColor(Color.parseColor(this.courseData.getColor().replaceAll("\\s", "")));
        } catch (Exception e) {
            revealContainer.setBackgroundColor(Color.parseColor("#478fcc"));
        }
        animator.setDuration(getResources().getInteger(R.integer.anim_duration_long));
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only now do the section tabs appear, and the outer container takes the same
                // colour so the header stays coloured once the reveal is done.
                tabContainer.setVisibility(View.VISIBLE);
                try {
                    revealShowContainer.setBackgroundColor(Color.parseColor(courseData.getColor().replaceAll("\\s", "")));
                } catch (Exception e) {
                    revealShowContainer.setBackgroundColor(Color.parseColor("#478fcc"));
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * The return fade waits anim_duration_medium before starting and then lasts the same time. Its
     * listener only detaches itself on start.
     */
    private void setupReturnTransition() {
        Fade returnTransition = new Fade();
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setReturnTransition(returnTransition);
        }
        returnTransition.setDuration(getResources().getInteger(R.integer.anim_duration_medium));
        returnTransition.setStartDelay(getResources().getInteger(R.integer.anim_duration_medium));
        returnTransition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
                transition.removeListener(this);
            }

            @Override
            public void onTransitionEnd(Transition transition) {
            }

            @Override
            public void onTransitionCancel(Transition transition) {
            }

            @Override
            public void onTransitionPause(Transition transition) {
            }

            @Override
            public void onTransitionResume(Transition transition) {
            }
        });
    }

    /**
     * Two parts. First, each upload-failure flag reported by DataSyncManager sets a per-user,
     * per-product preference to 1. Then, when online, the sync settings are requested with
     * USER_GET_SYNC_SETTING and the badge is updated later in SyncSettingsTask; when offline, the
     * badge shows the pending sync count directly, or is hidden when that count is zero.
     */
    private void refreshSyncState() {
        DataSyncManager syncmanager = new DataSyncManager();
        ArrayList<Boolean> flags = syncmanager.getContentStatusList(this);
        // Fewer than four flags skips the upload-failure marking entirely. Indices 0 to 3 are
        // content activity, test score, lecture attendance and notes.
        if (flags.size() > 3) {
            boolean isActivityUploadFailed = flags.get(0);
            boolean isTestScoreUploadFailed = flags.get(1);
            boolean isLectureUploadFailed = flags.get(2);
            boolean isNoteUploadFailed = flags.get(3);
            if (isActivityUploadFailed) {
                // Keys are scoped by user and product. For user code U1 and product code P2 the
                // key is "U1_P2_pref_key_activity_upload_diff".
                PrefUtils.setValue(String.format("%1$s_%2$s_pref_key_activity_upload_diff", CommonUtils.getUserCode(this), CommonUtils.getProductCode(this)), 1, this);
            }
            if (isTestScoreUploadFailed) {
                PrefUtils.setValue(String.format("%1$s_%2$s_pref_key_test_score_upload_diff", CommonUtils.getUserCode(this), CommonUtils.getProductCode(this)), 1, this);
            }
            if (isLectureUploadFailed) {
                PrefUtils.setValue(String.format("%1$s_%2$s_pref_key_lecture_upload_diff", CommonUtils.getUserCode(this), CommonUtils.getProductCode(this)), 1, this);
            }
            if (isNoteUploadFailed) {
                PrefUtils.setValue(String.format("%1$s_%2$s_pref_key_activity_upload_diff", CommonUtils.getUserCode(this), CommonUtils.getProductCode(this)), 1, this);
            }
        }
        if (CommonUtils.isNetworkConnected(this)) {
            // A stored pref_api_root_url overrides the root URL from resources. The sync-config
            // path is formatted with the user and product codes and appended to it.
            String apiRootUrl = PrefUtils.getValue("pref_api_root_url", getResources().getString(R.string.service_url_root), this);
            String url = apiRootUrl + String.format(getResources().getString(R.string.service_url_user_sync_config), CommonUtils.getUserCode(this), CommonUtils.getProductCode(this));
            // Passing this activity as the listener routes the response to onSyncStart, which
            // starts SyncSettingsTask for this request type.
            ApiManager.getInstance(this).getApiService().fetchUrl(url, AppScreen.RequestType.USER_GET_SYNC_SETTING, this);
        } else if (CommonUtils.getPendingSyncCount(this) > 0) {
            this.syncCount.setVisibility(View.VISIBLE);
            this.syncCount.setText(String.valueOf(CommonUtils.getPendingSyncCount(this)));
        } else {
            this.syncCount.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every view field and must run before any other setup step, since they all use these
     * views. It also sets the screen type to COURSE_STRUCTURE, so the first subject load builds
     * CourseStructure pages. On API 21+ it returns early with the tab container still hidden;
     * startRevealAnimation shows it after the enter transition.
     */
    private void initViews() {
        AppDataProvider.getInstance(this).setScreenType(AppScreen.ScreenType.COURSE_STRUCTURE);
        this.backButton = (TextView) findViewById(R.id.backbutton);
        CommonUtils.setTextViewStyle(this, this.backButton, "~", -1, 0, -1.0f);
        this.courseTab = (TextView) findViewById(R.id.txtCourse);
        this.testTab = (TextView) findViewById(R.id.txtTest);
        this.tabContainer = (LinearLayout) findViewById(R.id.rltTabContainer);
        this.revisionTab = (TextView) findViewById(R.id.txtRevision);
        this.mViewPager = (ViewPager) findViewById(R.id.viewpager_performance);
        this.mTabLayoutSubject = (TabLayout) findViewById(R.id.tabs_subjects_performance);
        this.dynamicTestButton = (Button) findViewById(R.id.btndynamictest);
        this.typeTitle = (TextView) findViewById(R.id.txtTypeTitle);
        this.helpButton = (TextView) findViewById(R.id.txt_help);
        this.courseContainer = (LinearLayout) findViewById(R.id.course_container);
        this.chapterTestContainer = (LinearLayout) findViewById(R.id.chapter_test_container);
        this.revisionContainer = (LinearLayout) findViewById(R.id.revision_container);
        this.courseTitle = (TextView) findViewById(R.id.txtCourseTitle);
        this.chapterTestTitle = (TextView) findViewById(R.id.txtChapterTestTitle);
        this.revisionTitle = (TextView) findViewById(R.id.txtRevisionTitle);
        this.savedVideoIcon = (TextView) findViewById(R.id.tv_icon_savedvideo);
        this.savedVideoTitle = (TextView) findViewById(R.id.tv_title_savedvideo);
        this.savedVideoContainer = (LinearLayout) findViewById(R.id.savedvideo_container);
        // The initial state highlights the course-structure tab and clears the other three,
        // matching the screen type set above.
        highlightTab(this.courseContainer.getTag().toString());
        unhighlightTab(this.chapterTestContainer.getTag().toString());
        unhighlightTab(this.revisionContainer.getTag().toString());
        unhighlightTab(this.savedVideoContainer.getTag().toString());
        this.syncText = (TextView) findViewById(R.id.txt_sync);
        CommonUtils.setTextViewStyle(this, this.syncText, "S", -1, 0, -1.0f);
        CommonUtils.setTextViewStyle(this, this.helpButton, "\u0169", -1, 0, -1.0f);
        // Help opens on entry while pref_key_is_help_show_curriculum is true (its default).
        // helpStep is 1 here, and that step targets syncText, which is already bound above.
        if (PrefUtils.getValue("pref_key_is_help_show_curriculum", true, this)) {
            showHelpStep();
        }
        this.syncCount = (TextView) findViewById(R.id.txt_sync_count);
        this.syncContainer = (RelativeLayout) findViewById(R.id.sync_container);
        // Draws the pending-sync count on an oval in the header colour.
        this.syncCount.setBackground(CommonUtils.createOvalDrawable(getResources().getColor(R.color.performance_header_color), 0, 0));
        // On tap: when online, shows a progress dialog and requests the sync settings with the
        // ACTIONBAR request type, which ends in SynchronizeActivity being opened. When offline,
        // shows a toast and sends no request.
        this.syncContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isNetworkConnected(CourseStructureFragmentContainer.this)) {
                    CommonUtils.showProgressDialog(getString(R.string.please_wait), CourseStructureFragmentContainer.this);
                    String url = PrefUtils.getValue("pref_api_root_url", getResources().getString(R.string.service_url_root), CourseStructureFragmentContainer.this) + String.format(getResources().getString(R.string.service_url_user_sync_config), CommonUtils.getUserCode(CourseStructureFragmentContainer.this), CommonUtils.getProductCode(CourseStructureFragmentContainer.this));
                    ApiManager.getInstance(CourseStructureFragmentContainer.this).getApiService().fetchUrl(url, AppScreen.RequestType.USER_GET_SYNC_SETTING_ACTIONBAR, CourseStructureFragmentContainer.this);
                    return;
                }
                CommonUtils.showToast(CourseStructureFragmentContainer.this, getResources().getString(R.string.al_no_internet_msg), Toast.LENGTH_LONG, Gravity.CENTER);
            }
        });
        this.headerContainer = (RelativeLayout) findViewById(R.id.header_container);
        this.animationIcon = (TextView) findViewById(R.id.txtAnimationIcon);
        this.revealShowContainer = (RelativeLayout) findViewById(R.id.revealShowContainer);
        this.revealShow = (LinearLayout) findViewById(R.id.reveal_show);
        // The launching intent must carry extras with a ColorName under "sample", or getExtras()
        // or the cast fails here.
        this.courseData = (ColorName) getIntent().getExtras().getSerializable("sample");
        if (Build.VERSION.SDK_INT >= 21) {
            // The icon's transition name is the stored subject code, so it pairs with the shared
            // element of the same name in the launching screen.
            String subjectCode = PrefUtils.getValue("pref_key_course_structure_subject_code", "", this);
            this.animationIcon.setTransitionName("" + subjectCode);
            try {
                // The icon's text is courseData's name, drawn in the course colour, with the same
                // whitespace stripping and fallback as elsewhere.
                CommonUtils.setTextViewStyle(this, this.animationIcon, this.courseData.getName(), Color.parseColor(this.courseData.getColor().replaceAll("\\s", "")), 0, -1.0f);
                return;
            } catch (Exception e) {
                CommonUtils.setTextViewStyle(this, this.animationIcon, this.courseData.getName(), Color.parseColor("#478fcc"), 0, -1.0f);
                return;
            }
        }
        // Below API 21 there is no reveal, so the tabs show at once and the outer container takes
        // the colour directly.
        this.tabContainer.setVisibility(View.VISIBLE);
        // Fully transparent, so only the course-coloured container shows on devices without the
        // reveal.
        this.revealShow.setBackgroundColor(Color.TRANSPARENT);
        try {
            this.revealShowContainer.setBackgroundColor(Color.parseColor(this.courseData.getColor().replaceAll("\\s", "")));
        } catch (Exception e) {
            this.revealShowContainer.setBackgroundColor(Color.parseColor("#478fcc"));
        }
    }

    private void applyButtonFont() {
        CommonUtils.setTypeface2(this, this.dynamicTestButton, getString(R.string.opensans_regular_2));
    }

    /**
     * Each call starts a new LoadSubjectsTask after 600 ms, posted on headerContainer. That task
     * rebuilds the adapter and pages for whatever screen type is current when it runs.
     */
    private void scheduleSubjectLoad() {
        this.headerContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                new LoadSubjectsTask().execute();
            }
        }, 600L);
    }

    /**
     * Maps helpStep to a target view, a title and a message. A step outside 1 to 6 leaves
     * targetView null and the texts empty. Only the sync step passes checkbox 0; every later step
     * passes 1. The help-enabled and skip preferences are read fresh on each call.
     */
    private void showHelpStep() {
        boolean isEnabled = PrefUtils.getValue("pref_key_is_help_show_curriculum", true, this);
        String title = "";
        String message = "";
        boolean checkbox = false;
        View targetView = null;
        if (this.helpStep == this.HELP_SYNC) {
            checkbox = false;
            targetView = this.syncText;
            title = getResources().getString(R.string.sync);
            message = getResources().getString(R.string.sync_desc);
        } else if (this.helpStep == this.HELP_SUBJECTS) {
            checkbox = true;
            targetView = this.mTabLayoutSubject;
            title = getResources().getString(R.string.subjects);
            message = getResources().getString(R.string.subjects_desc);
        } else if (this.helpStep == this.HELP_COURSE_STRUCTURE) {
            checkbox = true;
            targetView = this.courseContainer;
            title = getResources().getString(R.string.course_structure);
            message = getResources().getString(R.string.course_structure_desc);
        } else if (this.helpStep == this.HELP_TEST) {
            checkbox = true;
            targetView = this.chapterTestContainer;
            title = getResources().getString(R.string.test);
            message = getResources().getString(R.string.test_desc);
        } else if (this.helpStep == this.HELP_REVISION_LIST) {
            checkbox = true;
            targetView = this.revisionContainer;
            title = getResources().getString(R.string.revision_list);
            message = getResources().getString(R.string.revision_list_desc);
        } else if (this.helpStep == this.HELP_SAVEDVIDEO_LIST) {
            checkbox = true;
            targetView = this.savedVideoContainer;
            title = getResources().getString(R.string.help_saved_lecture_title);
            message = getResources().getString(R.string.help_saved_lecture_desc);
        }
        String positive = "Next";
        // The last argument is the stored skip flag that onHelpNext sets when the skip button is
        // used.
        CommonUtils.showCustomDialog(this, targetView, title, positive, message, false, isEnabled, checkbox ? 1 : 0, this, PrefUtils.getValue("pref_key_is_help_skip_show_curriculum", false, this));
    }

    /**
     * Runs after the adapter and tab tags exist, and does nothing when there are no tabs. It
     * selects the remembered position, parses that tab's tag into the subject fields, restarts
     * LoadCourseTask, and installs the listener that repeats this work for tabs the user picks.
     */
    private void setupSubjectTabs() {
        if (this.mTabLayoutSubject != null && this.mTabLayoutSubject.getTabCount() > 0) {
            TabLayout.Tab selectedTab = this.mTabLayoutSubject.getTabAt(this.mSelectedSubjectTabPosition);
            selectedTab.select();
            ViewGroup vg = (ViewGroup) this.mTabLayoutSubject.getChildAt(0);
            if (vg != null) {
                CommonUtils.applyFontsToGroup(this, vg, true, this.mSelectedSubjectTabPosition);
            }
            // Tab tag: code,color,name,percentage,icon
            String subjectDetail = selectedTab.getTag().toString();
            // For the tag "MATH,#E53935,Maths,42.5,M": code MATH, colour #E53935, name Maths,
            // percentage 42.5, icon text M. A comma inside any field would shift every later
            // index.
            String[] subjectArray = subjectDetail.split(",");
            String subjectCode = subjectArray[0];
            this.mSubjectProgressColor = subjectArray[1];
            String subjectName = subjectArray[2];
            // Float.parseFloat throws NumberFormatException if the percentage field is not
            // numeric.
            this.mSubjectPercentage = Float.parseFloat(subjectArray[3]);
            this.courseData.setColor(this.mSubjectProgressColor);
            // The fifth field becomes courseData's name, which initViews and selectTab draw as the
            // animated icon's text.
            this.courseData.setName(subjectArray[4]);
            // The subject preferences are rewritten only when a course task already existed. On
            // the first load the tab was chosen from the stored subject code, so that code is not
            // rewritten here.
            if (this.mTask != null) {
                String displayName = selectedTab.getText().toString();
                PrefUtils.setValue("pref_key_course_structure_subject_name", subjectName, this);
                PrefUtils.setValue("pref_key_course_structure_subject_code", subjectCode, this);
                PrefUtils.setValue("pref_key_course_structure_subject_color", this.mSubjectProgressColor, this);
                PrefUtils.setValue("pref_key_course_structure_subject_display_name", displayName, this);
                if (this.mTask.getStatus() == AsyncTask.Status.RUNNING) {
                    this.mTask.cancel(true);
                    CommonUtils.dismissProgressDialog();
                }
                this.mTask = null;
            }
            // The chapter load reads the subject code from preferences in the background, so it
            // sees whatever value is stored at this moment.
            this.mTask = new LoadCourseTask();
            this.mTask.execute();
            this.mTabLayoutSubject.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                // Ignores tabs without a tag. Otherwise it records the position, refreshes the tab
                // fonts, parses the tag, and writes the four subject preferences before restarting
                // LoadCourseTask, so the new task loads the newly chosen subject.
                private void selectTab(TabLayout.Tab tab) {
                    if (tab.getTag() != null) {
                        mSelectedSubjectTabPosition = tab.getPosition();
                        ViewGroup vg = (ViewGroup) mTabLayoutSubject.getChildAt(0);
                        if (vg != null) {
                            CommonUtils.applyFontsToGroup(CourseStructureFragmentContainer.this, vg, true, mSelectedSubjectTabPosition);
                        }
                        String subjectDetail = tab.getTag().toString();
                        String[] subjectArray = subjectDetail.split(",");
                        String subjectCode = subjectArray[0];
                        mSubjectProgressColor = subjectArray[1];
                        String subjectName = subjectArray[2];
                        mSubjectPercentage = Float.parseFloat(subjectArray[3]);
                        String displayName = tab.getText().toString();
                        PrefUtils.setValue("pref_key_course_structure_subject_name", subjectName, CourseStructureFragmentContainer.this);
                        PrefUtils.setValue("pref_key_course_structure_subject_code", subjectCode, CourseStructureFragmentContainer.this);
                        PrefUtils.setValue("pref_key_course_structure_subject_color", mSubjectProgressColor, CourseStructureFragmentContainer.this);
                        PrefUtils.setValue("pref_key_course_structure_subject_display_name", displayName, CourseStructureFragmentContainer.this);
                        courseData.setColor(mSubjectProgressColor);
                        courseData.setName(subjectArray[4]);
                        // On API 21+, the new subject replays the icon, the circular reveal and
                        // the status bar colour. Older versions just recolour the header
                        // container.
                        if (Build.VERSION.SDK_INT >= 21) {
                            animationIcon.setTransitionName("" + subjectCode);
                            try {
                                CommonUtils.setTextViewStyle(CourseStructureFragmentContainer.this, animationIcon, courseData.getName(), Color.parseColor(courseData.getColor().replaceAll("\\s", "")), 0, -1.0f);
                            } catch (Exception e) {
                                CommonUtils.setTextViewStyle(CourseStructureFragmentContainer.this, animationIcon, courseData.getName(), Color.parseColor("#478fcc"), 0, -1.0f);
                            }
                            // The icon's size has to be remeasured for its new text and colour
                            // before the reveal starts.
                            sharedElementHandler.measureAndLayout(animationIcon);
                            startRevealAnimation();
                            Window window = getWindow();
                            try {
                                window.setStatusBarColor(Color.parseColor(courseData.getColor().replaceAll("\\s", "")));
                            } catch (Exception e) {
                                window.setStatusBarColor(Color.parseColor("#478fcc"));
                            }
                        } else {
                            tabContainer.setVisibility(View.VISIBLE);
                            revealShow.setBackgroundColor(Color.TRANSPARENT);
                            try {
                                revealShowContainer.setBackgroundColor(Color.parseColor(courseData.getColor().replaceAll("\\s", "")));
                            } catch (Exception e) {
                                revealShowContainer.setBackgroundColor(Color.parseColor("#478fcc"));
                            }
                        }
                        // Cancels and dismisses a still-running chapter load first, so only the
                        // latest subject's result ends the progress dialog.
                        if (mTask != null) {
                            if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
                                mTask.cancel(true);
                                CommonUtils.dismissProgressDialog();
                            }
                            mTask = null;
                        }
                        mTask = new LoadCourseTask();
                        mTask.execute();
                    }
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    selectTab(tab);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // The first tab starts selected, so its first reselect is handled once as a selection
                    if (tab.getPosition() == 0) {
                        selectTab(tab);
                        // Swapping in this listener means later reselects of any tab do nothing,
                        // while selecting another tab still runs selectTab.
                        mTabLayoutSubject.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                selectTab(tab);
                            }

                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) {
                            }

                            @Override
                            public void onTabReselected(TabLayout.Tab tab) {
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * All section containers, the back, help and dynamic test buttons share the one onClick below,
     * which tells them apart by reference.
     */
    private void bindClickListeners() {
        this.backButton.setOnClickListener(this);
        this.courseContainer.setOnClickListener(this);
        this.chapterTestContainer.setOnClickListener(this);
        this.dynamicTestButton.setOnClickListener(this);
        this.revisionContainer.setOnClickListener(this);
        this.helpButton.setOnClickListener(this);
        this.savedVideoContainer.setOnClickListener(this);
    }

    /**
     * Reads courseData for the status bar colour, so it must run after initViews.
     */
    private void configureWindow() {
        // Phones, or a device with the portrait setting enabled, are locked to sensor portrait;
        // anything else is locked to sensor landscape.
        if (CommonUtils.isMobileUserAgent(this) || CommonUtils.isPortraitModeEnabled(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        Window window = getWindow();
        if (!getResources().getBoolean(R.bool.is_debug_enabled)) {
            // FLAG_SECURE blocks screenshots and non-secure displays whenever the debug flag is
            // off.
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        // The screen stays on while this activity is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= 21) {
            // Translucent status is cleared and system bar backgrounds are enabled.
            // setStatusBarColor has no effect without both.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            try {
                // The status bar takes the course colour, or the same fallback colour when the
                // colour cannot be parsed.
                window.setStatusBarColor(Color.parseColor(this.courseData.getColor().replaceAll("\\s", "")));
            } catch (Exception e) {
                window.setStatusBarColor(Color.parseColor("#478fcc"));
            }
        }
    }

    /**
     * Used by both exit paths so the caller learns which subject page was showing. For example,
     * three pages with the third showing returns position 2.
     */
    private void setResultPosition() {
        int position = this.mViewPager.getCurrentItem();
        if (getResources().getBoolean(R.bool.is_debug_enabled)) {
            Log.d("SAN", "position2-->" + position);
        }
        // The current pager index is returned with RESULT_OK under "position".
        Intent returnIntent = new Intent();
        returnIntent.putExtra("position", position);
        setResult(RESULT_OK, returnIntent);
    }

    /**
     * Both sync-setting request types pass the item's name to a SyncSettingsTask on a background
     * thread. The task keeps the request type so its onPostExecute can either update the badge or
     * open the sync screen.
     */
    @Override
    public void onSyncStart(SyncItem syncItem) {
        switch (syncItem.getRequest()) {
            case USER_GET_SYNC_SETTING:
            case USER_GET_SYNC_SETTING_ACTIONBAR:
                new SyncSettingsTask(syncItem.getRequest()).execute(syncItem.getName());
                return;
            default:
                return;
        }
    }

    /**
     * Only the header-button request closes the progress dialog it opened. The background-refresh
     * request opens none.
     */
    @Override
    public void onSyncEnd(SyncItem syncItem) {
        switch (syncItem.getRequest()) {
            case USER_GET_SYNC_SETTING_ACTIONBAR:
                CommonUtils.dismissProgressDialog();
                return;
            default:
                return;
        }
    }

    /**
     * The dialog's checkbox value is inverted: checking it turns the help off for later visits.
     */
    public void onSelectionChanged(boolean value) {
        PrefUtils.setValue("pref_key_is_help_show_curriculum", !value, this);
    }

    @Override
    public void onHelpDismissed() {
        PrefUtils.setValue("pref_key_is_help_show_curriculum", false, this);
    }

    /**
     * A skip marks help as skipped and turns it off for later visits, but the current walk still
     * advances. Online products show dialogs up to step 6 and others up to step 5. The step just
     * past the last one hands off to the current page's own tip when that page is a
     * CourseStructure. For example, offline going from step 5 to 6 shows no dialog, and 6 equals 5
     * + 1, so showHelpTip runs.
     */
    @Override
    public void onHelpNext(boolean isSkipButtonClicked) {
        if (isSkipButtonClicked) {
            PrefUtils.setValue("pref_key_is_help_skip_show_curriculum", true, this);
            if (PrefUtils.getValue("pref_key_is_help_show_curriculum", true, this)) {
                PrefUtils.setValue("pref_key_is_help_show_curriculum", false, this);
            }
        }
        this.helpStep++;
        if (CommonUtils.isProductOnline(this)) {
            if (this.helpStep != 0 && this.helpStep <= this.HELP_SAVEDVIDEO_LIST) {
                showHelpStep();
            }
            // This reaches the pager adapter, so it relies on LoadSubjectsTask having already set
            // it.
            if (this.helpStep == this.HELP_SAVEDVIDEO_LIST + 1 && (((SubjectPagerAdapter) this.mViewPager.getAdapter()).getItem(this.mTabLayoutSubject.getSelectedTabPosition()) instanceof CourseStructure)) {
                ((CourseStructure) ((SubjectPagerAdapter) this.mViewPager.getAdapter()).getItem(this.mTabLayoutSubject.getSelectedTabPosition())).showHelpTip();
                return;
            }
            return;
        }
        if (this.helpStep != 0 && this.helpStep <= this.HELP_REVISION_LIST) {
            showHelpStep();
        }
        if (this.helpStep == this.HELP_REVISION_LIST + 1 && (((SubjectPagerAdapter) this.mViewPager.getAdapter()).getItem(this.mTabLayoutSubject.getSelectedTabPosition()) instanceof CourseStructure)) {
            ((CourseStructure) ((SubjectPagerAdapter) this.mViewPager.getAdapter()).getItem(this.mTabLayoutSubject.getSelectedTabPosition())).showHelpTip();
        }
    }

    /**
     * Routes results back into the visible subject page or into the sync badge.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // SyncSettingsTask opens SynchronizeActivity with this request code. The badge is
            // refreshed whatever the result code.
            case SYNC_ACTIVITY_RESULT:
                refreshSyncState();
                return;
            // For request 1887 with RESULT_OK, the returned totalDuration is handed to the
            // revision list or saved-video page, chosen by the current screen type. Other screen
            // types, and any other result code, drop it.
            case 1887:
                if (resultCode == RESULT_OK) {
                    // This path requires a non-null result intent that carries extras.
                    Bundle bundle = data.getExtras();
                    long duration = bundle.getLong("totalDuration");
                    if (AppDataProvider.getInstance(this).getScreenType() == AppScreen.ScreenType.REVISION_LIST) {
                        ((RevisionListFragment) ((SubjectPagerAdapter) this.mViewPager.getAdapter()).getItem(this.mTabLayoutSubject.getSelectedTabPosition())).loadItems(true, true, duration);
                        return;
                    } else if (AppDataProvider.getInstance(this).getScreenType() == AppScreen.ScreenType.SAVEDVIDEO_LIST) {
                        ((SavedVideoListFragment) ((SubjectPagerAdapter) this.mViewPager.getAdapter()).getItem(this.mTabLayoutSubject.getSelectedTabPosition())).loadContent(true, duration);
                        return;
                    } else {
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Both this and onBackPressed store the pager position as the result before closing, so the
     * caller receives it however the screen is left.
     */
    @Override
    public void finishAfterTransition() {
        setResultPosition();
        super.finishAfterTransition();
    }

    @Override
    public void onBackPressed() {
        setResultPosition();
        super.onBackPressed();
    }

    /**
     * A section tap that is already the current screen type is ignored. Otherwise it switches the
     * shared screen type, moves the highlight, and reloads subjects so the pages are rebuilt with
     * that section's fragment class.
     */
    @Override
    public void onClick(View clickedView) {
        if (clickedView == this.backButton) {
            onBackPressed();
        } else if (clickedView == this.courseContainer) {
            if (AppDataProvider.getInstance(this).getScreenType() == AppScreen.ScreenType.COURSE_STRUCTURE) {
                return;
            }
            // Leaving another section for course structure clears the selected module code, as
            // onPostLoad also does when it finishes in this section.
            PrefUtils.setValue("pref_key_selected_module_code", "", this);
            AppDataProvider.getInstance(this).setScreenType(AppScreen.ScreenType.COURSE_STRUCTURE);
            highlightTab(this.courseContainer.getTag().toString());
            unhighlightTab(this.chapterTestContainer.getTag().toString());
            unhighlightTab(this.revisionContainer.getTag().toString());
            unhighlightTab(this.savedVideoContainer.getTag().toString());
            scheduleSubjectLoad();
        } else if (clickedView == this.chapterTestContainer) {
            if (AppDataProvider.getInstance(this).getScreenType() == AppScreen.ScreenType.CHAPTER_TEST) {
                return;
            }
            AppDataProvider.getInstance(this).setScreenType(AppScreen.ScreenType.CHAPTER_TEST);
            unhighlightTab(this.courseContainer.getTag().toString());
            highlightTab(this.chapterTestContainer.getTag().toString());
            unhighlightTab(this.revisionContainer.getTag().toString());
            unhighlightTab(this.savedVideoContainer.getTag().toString());
            scheduleSubjectLoad();
        } else if (clickedView == this.revisionContainer) {
            if (AppDataProvider.getInstance(this).getScreenType() == AppScreen.ScreenType.REVISION_LIST) {
                return;
            }
            AppDataProvider.getInstance(this).setScreenType(AppScreen.ScreenType.REVISION_LIST);
            highlightTab(this.revisionContainer.getTag().toString());
            unhighlightTab(this.courseContainer.getTag().toString());
            unhighlightTab(this.chapterTestContainer.getTag().toString());
            unhighlightTab(this.savedVideoContainer.getTag().toString());
            scheduleSubjectLoad();
        } else if (clickedView == this.savedVideoContainer) {
            if (AppDataProvider.getInstance(this).getScreenType() == AppScreen.ScreenType.SAVEDVIDEO_LIST) {
                return;
            }
            AppDataProvider.getInstance(this).setScreenType(AppScreen.ScreenType.SAVEDVIDEO_LIST);
            highlightTab(this.savedVideoContainer.getTag().toString());
            unhighlightTab(this.courseContainer.getTag().toString());
            unhighlightTab(this.chapterTestContainer.getTag().toString());
            unhighlightTab(this.revisionContainer.getTag().toString());
            scheduleSubjectLoad();
        } else if (clickedView == this.dynamicTestButton) {
            // The test type is stored before the activity starts so the launched screen can read
            // it.
            PrefUtils.setValue("pref_key_test_type", AppScreen.TestMode.TESTOMANIA.toString(), this);
            Intent intent = new Intent(this, TestomaniaWelcomeActivity.class);
            startActivity(intent);
        } else if (clickedView == this.helpButton) {
            // The help button re-enables help even if it was turned off, and restarts the walk at
            // step 1.
            PrefUtils.setValue("pref_key_is_help_show_curriculum", true, this);
            this.helpStep = 1;
            showHelpStep();
        }
    }

    /**
     * initViews runs right after setContentView because everything after it uses the bound views,
     * and configureWindow needs the courseData it sets. refreshSyncState runs last, once syncCount
     * is bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the resource flag on, uncaught exceptions on any thread go to CrashHandler.
        if (getResources().getBoolean(R.bool.is_exception_handler_enabled)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        setContentView(R.layout.course_structure_fragment_container);
        initViews();
        if (Build.VERSION.SDK_INT >= 21) {
            setupTransitions();
        }
        configureWindow();
        bindClickListeners();
        scheduleSubjectLoad();
        applyButtonFont();
        refreshSyncState();
    }

    @Override
    protected void onDestroy() {
        // Closes any progress dialog left open by a running task before the activity is torn down.
        CommonUtils.dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Flags set elsewhere decide what refreshes when the screen comes back, in priority order:
     * video completed, video state changed, refresh chapter, refresh screen. Each flag is reset to
     * false once used. Every branch that acts reaches the pager adapter, so it relies on the
     * subject pages already existing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!PrefUtils.getValue("pref_key_video_completed", false, this)) {
            if (PrefUtils.getValue("pref_key_video_state_changed", false, this)) {
                PrefUtils.setValue("pref_key_video_state_changed", false, this);
                String selectedModuleCode = PrefUtils.getValue("pref_key_selected_module_code", "", this);
                // Only a CourseStructure page (the course structure and chapter test screens) takes
                // the change; the revision and saved-video pages load their own lists.
                if (!selectedModuleCode.isEmpty() && ((SubjectPagerAdapter) this.mViewPager.getAdapter()).getItem(this.mTabLayoutSubject.getSelectedTabPosition()) instanceof CourseStructure) {
                    // For module code M7 the key is "M7_pref_key_video_state", and it reads -1
                    // when nothing is stored.
                    int videoState = PrefUtils.getValue(String.format("%1$s_pref_key_video_state", selectedModuleCode), -1, this);
                    CourseStructure courseStructure = (CourseStructure) ((SubjectPagerAdapter) this.mViewPager.getAdapter()).getItem(this.mTabLayoutSubject.getSelectedTabPosition());
                    courseStructure.onModuleStatusChanged(videoState, selectedModuleCode);
                }
            } else if (!PrefUtils.getValue("pref_key_refresh_chapter", false, this)) {
                if (PrefUtils.getValue("pref_key_refresh_screen", false, this)) {
                    PrefUtils.setValue("pref_key_refresh_screen", false, this);
                    // A screen refresh re-checks sync state and restarts the chapter load, with
                    // the same cancel-then-restart rule as tab selection.
                    refreshSyncState();
                    if (this.mTask != null) {
                        if (this.mTask.getStatus() == AsyncTask.Status.RUNNING) {
                            this.mTask.cancel(true);
                            CommonUtils.dismissProgressDialog();
                        }
                        this.mTask = null;
                    }
                    this.mTask = new LoadCourseTask();
                    this.mTask.execute();
                }
            } else {
                PrefUtils.setValue("pref_key_refresh_chapter", false, this);
                // The chapter-refresh branch casts without an instanceof check, so it requires the
                // current page to be a CourseStructure.
                CourseStructure courseStructure = (CourseStructure) ((SubjectPagerAdapter) this.mViewPager.getAdapter()).getItem(this.mTabLayoutSubject.getSelectedTabPosition());
                courseStructure.reloadModules("");
            }
        } else {
            PrefUtils.setValue("pref_key_video_completed", false, this);
            // After a completed video, modules reload for the stored selected module code.
            CourseStructure courseStructure = (CourseStructure) ((SubjectPagerAdapter) this.mViewPager.getAdapter()).getItem(this.mTabLayoutSubject.getSelectedTabPosition());
            courseStructure.reloadModules(PrefUtils.getValue("pref_key_selected_module_code", "", this));
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists, where index i of each belongs to the same
     * page. getItem returns the instance added at that index, which is how the activity reaches
     * the page for the selected tab.
     */
    class SubjectPagerAdapter extends android.support.v13.app.FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        /**
         * Underscores in the title become spaces, so "Social_Science" is shown as "Social
         * Science".
         */
        public void addFragment(Fragment fragment, String title) {
            if (title.contains("_")) {
                title = title.replace("_", " ");
            }
            this.mFragmentList.add(fragment);
            this.mFragmentTitleList.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return this.mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return this.mFragmentList.size();
        }

        public SubjectPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.mFragmentTitleList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    /**
     * Shows a progress dialog, loads the chapters for the stored subject code into AppDataProvider
     * on a background thread, then closes the dialog and tells the current page to refresh
     * according to the screen type.
     */
    private class LoadCourseTask extends AsyncTask<Void, Void, Void> {

        protected Void loadCourseStructure(Void... params) {
            String productDbName = CommonUtils.getProductDbName(CourseStructureFragmentContainer.this);
            String userCode = CommonUtils.getUserCode(CourseStructureFragmentContainer.this);
            // An empty string is used when no subject code is stored yet.
            String subjectCode = PrefUtils.getValue("pref_key_course_structure_subject_code", "", CourseStructureFragmentContainer.this);
            AppDataProvider.getInstance(CourseStructureFragmentContainer.this).setCourseStructure(DataManager.getInstance(CourseStructureFragmentContainer.this).getDatabase(productDbName, false).getChapters(userCode, subjectCode));
            return null;
        }

        /**
         * Re-applies the highlight for the current screen type, then refreshes the page. Revision
         * and saved-video pages reload without a duration (0). CourseStructure pages get the
         * subject's colour and percentage through updateSubjectProgress.
         */
        protected void onPostLoad(Void aVoid) {
            super.onPostExecute(aVoid);
            CommonUtils.dismissProgressDialog();
            if (AppDataProvider.getInstance(CourseStructureFragmentContainer.this).getScreenType() == AppScreen.ScreenType.REVISION_LIST) {
                AppDataProvider.getInstance(CourseStructureFragmentContainer.this).setScreenType(AppScreen.ScreenType.REVISION_LIST);
                unhighlightTab(courseContainer.getTag().toString());
                unhighlightTab(chapterTestContainer.getTag().toString());
                unhighlightTab(savedVideoContainer.getTag().toString());
                highlightTab(revisionContainer.getTag().toString());
                // The instanceof check skips the refresh when the page class does not match the
                // screen type, as it may briefly after a section change, before the delayed
                // subject reload has rebuilt the pages.
                if (((SubjectPagerAdapter) mViewPager.getAdapter()).getItem(mTabLayoutSubject.getSelectedTabPosition()) instanceof RevisionListFragment) {
                    ((RevisionListFragment) ((SubjectPagerAdapter) mViewPager.getAdapter()).getItem(mTabLayoutSubject.getSelectedTabPosition())).loadItems(true, false, 0L);
                }
            } else if (AppDataProvider.getInstance(CourseStructureFragmentContainer.this).getScreenType() == AppScreen.ScreenType.SAVEDVIDEO_LIST) {
                AppDataProvider.getInstance(CourseStructureFragmentContainer.this).setScreenType(AppScreen.ScreenType.SAVEDVIDEO_LIST);
                unhighlightTab(courseContainer.getTag().toString());
                unhighlightTab(chapterTestContainer.getTag().toString());
                unhighlightTab(revisionContainer.getTag().toString());
                highlightTab(savedVideoContainer.getTag().toString());
                if (((SubjectPagerAdapter) mViewPager.getAdapter()).getItem(mTabLayoutSubject.getSelectedTabPosition()) instanceof SavedVideoListFragment) {
                    ((SavedVideoListFragment) ((SubjectPagerAdapter) mViewPager.getAdapter()).getItem(mTabLayoutSubject.getSelectedTabPosition())).loadContent(false, 0L);
                }
            } else {
                // In the chapter-test section the module code is kept, while the course-structure
                // section clears it.
                if (AppDataProvider.getInstance(CourseStructureFragmentContainer.this).getScreenType() == AppScreen.ScreenType.COURSE_STRUCTURE) {
                    PrefUtils.setValue("pref_key_selected_module_code", "", CourseStructureFragmentContainer.this);
                    AppDataProvider.getInstance(CourseStructureFragmentContainer.this).setScreenType(AppScreen.ScreenType.COURSE_STRUCTURE);
                    highlightTab(courseContainer.getTag().toString());
                    unhighlightTab(chapterTestContainer.getTag().toString());
                    unhighlightTab(revisionContainer.getTag().toString());
                    unhighlightTab(savedVideoContainer.getTag().toString());
                } else if (AppDataProvider.getInstance(CourseStructureFragmentContainer.this).getScreenType() == AppScreen.ScreenType.CHAPTER_TEST) {
                    AppDataProvider.getInstance(CourseStructureFragmentContainer.this).setScreenType(AppScreen.ScreenType.CHAPTER_TEST);
                    unhighlightTab(courseContainer.getTag().toString());
                    highlightTab(chapterTestContainer.getTag().toString());
                    unhighlightTab(revisionContainer.getTag().toString());
                    unhighlightTab(savedVideoContainer.getTag().toString());
                }
                if (((SubjectPagerAdapter) mViewPager.getAdapter()).getItem(mTabLayoutSubject.getSelectedTabPosition()) instanceof CourseStructure) {
                    ((CourseStructure) ((SubjectPagerAdapter) mViewPager.getAdapter()).getItem(mTabLayoutSubject.getSelectedTabPosition())).updateSubjectProgress(false, "", mSubjectProgressColor, mSubjectPercentage);
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadCourseStructure(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), CourseStructureFragmentContainer.this);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onPostLoad(aVoid);
        }
    }

    /**
     * On a background thread, loads the subjects listed in the stored id list for this user and
     * finds the stored subject's index. It then builds the pages and tab tags on the UI thread and
     * hands over to setupSubjectTabs.
     */
    public class LoadSubjectsTask extends AsyncTask<Void, Void, Integer> {

        protected Integer loadSubjects(Void... params) {
            int selectedTabPos;
            String subjectsListIds = PrefUtils.getValue("pref_uservo_productvo_subjectList", "", CourseStructureFragmentContainer.this);
            subjects = DataManager.getInstance(CourseStructureFragmentContainer.this).getDatabase(CommonUtils.getProductDbName(CourseStructureFragmentContainer.this), false).getSubjects(subjectsListIds, CommonUtils.getUserCode(CourseStructureFragmentContainer.this), false);
            String currentSubject = PrefUtils.getValue("pref_key_course_structure_subject_code", "", CourseStructureFragmentContainer.this);
            int i = 0;
            // A linear search for the stored code. With subjects A, B, C and stored code B,
            // mSelectedSubjectTabPosition becomes 1. With no match the method returns 0 and leaves
            // mSelectedSubjectTabPosition unchanged.
            while (true) {
                if (i < subjects.size()) {
                    if (!currentSubject.equals(subjects.get(i).getSubjectCode())) {
                        i++;
                    } else {
                        mSelectedSubjectTabPosition = i;
                        selectedTabPos = i;
                        break;
                    }
                } else {
                    selectedTabPos = 0;
                    break;
                }
            }
            return selectedTabPos;
        }

        /**
         * Builds a new adapter whose fragment class depends on the screen type: CourseStructure
         * for course structure and chapter test, RevisionListFragment or SavedVideoListFragment
         * for the other two. Any other screen type adds no pages.
         */
        protected void applySubjects(Integer position) {
            SubjectPagerAdapter adapter = new SubjectPagerAdapter(getFragmentManager());
            if (AppDataProvider.getInstance(CourseStructureFragmentContainer.this).getScreenType() == AppScreen.ScreenType.COURSE_STRUCTURE || AppDataProvider.getInstance(CourseStructureFragmentContainer.this).getScreenType() == AppScreen.ScreenType.CHAPTER_TEST) {
                int i = 0;
                while (i < subjects.size()) {
                    TextView tabTitle = new TextView(CourseStructureFragmentContainer.this);
                    if (Build.VERSION.SDK_INT >= 21) {
                        tabTitle.setTransitionName("" + subjects.get(i).getSubjectCode());
                    }
                    adapter.addFragment(new CourseStructure(), subjects.get(i).getSubjectDisplayName().contains("_") ? subjects.get(i).getSubjectDisplayName().replace("_", " ") : subjects.get(i).getSubjectDisplayName());
                    i++;
                }
            } else if (AppDataProvider.getInstance(CourseStructureFragmentContainer.this).getScreenType() == AppScreen.ScreenType.REVISION_LIST) {
                for (int i = 0; i < subjects.size(); i++) {
                    adapter.addFragment(new RevisionListFragment(), subjects.get(i).getSubjectDisplayName().contains("_") ? subjects.get(i).getSubjectDisplayName().replace("_", " ") : subjects.get(i).getSubjectDisplayName());
                }
            } else if (AppDataProvider.getInstance(CourseStructureFragmentContainer.this).getScreenType() == AppScreen.ScreenType.SAVEDVIDEO_LIST) {
                for (int i = 0; i < subjects.size(); i++) {
                    adapter.addFragment(new SavedVideoListFragment(), subjects.get(i).getSubjectDisplayName().contains("_") ? subjects.get(i).getSubjectDisplayName().replace("_", " ") : subjects.get(i).getSubjectDisplayName());
                }
            }
            // The tabs are created by setupWithViewPager, so the tags can only be attached after
            // this call.
            mViewPager.setAdapter(adapter);
            mTabLayoutSubject.setupWithViewPager(mViewPager);
            for (int i = 0; i < subjects.size(); i++) {
                // An empty icon text is replaced with a fixed default glyph.
                String subjectIcon = TextUtils.isEmpty(subjects.get(i).getSubjectIconText()) ? "\u00b1" : subjects.get(i).getSubjectIconText();
                // The tag field order (code, colour, name, percentage, icon) must match the
                // indices that setupSubjectTabs and selectTab parse.
                mTabLayoutSubject.getTabAt(i).setTag(subjects.get(i).getSubjectCode() + "," + subjects.get(i).getSubjectTextColor() + "," + subjects.get(i).getSubjectName() + "," + subjects.get(i).getPercentage() + "," + subjectIcon);
            }
            ViewGroup vg = (ViewGroup) mTabLayoutSubject.getChildAt(0);
            if (vg != null) {
                // First styles every tab as unselected. setupSubjectTabs then restyles with the
                // selected position.
                CommonUtils.applyFontsToGroup(CourseStructureFragmentContainer.this, vg, false, 0);
            }
            setupSubjectTabs();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return loadSubjects(params);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Integer selectedPosition) {
            applySubjects(selectedPosition);
        }
    }

    /**
     * Runs DataSyncManager.checkDownloadDiffs with the sync item's name on a background thread.
     * Afterwards, the background request updates the pending-sync badge, and the header-button
     * request closes its dialog and opens SynchronizeActivity.
     */
    public class SyncSettingsTask extends AsyncTask<String, Void, Object> {
        AppScreen.RequestType requestType;

        public SyncSettingsTask(AppScreen.RequestType requestType) {
            this.requestType = requestType;
        }

        protected Object runSyncRequest(String... params) {
            switch (this.requestType) {
                case USER_GET_SYNC_SETTING:
                case USER_GET_SYNC_SETTING_ACTIONBAR:
                    // params[0] is the sync item's name passed in by onSyncStart.
                    new DataSyncManager().checkDownloadDiffs(params[0], CourseStructureFragmentContainer.this);
                    break;
                default:
                    break;
            }
            return null;
        }

        @Override
        protected Object doInBackground(String... strings) {
            return runSyncRequest(strings);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object obj) {
            switch (this.requestType) {
                case USER_GET_SYNC_SETTING:
                    // The badge shows the pending count when there is at least one pending sync,
                    // and is hidden otherwise.
                    if (CommonUtils.getPendingSyncCount(CourseStructureFragmentContainer.this) > 0) {
                        syncCount.setVisibility(View.VISIBLE);
                        syncCount.setText(String.valueOf(CommonUtils.getPendingSyncCount(CourseStructureFragmentContainer.this)));
                        return;
                    }
                    syncCount.setVisibility(View.GONE);
                    return;
                case USER_GET_SYNC_SETTING_ACTIONBAR:
                    CommonUtils.dismissProgressDialog();
                    Intent intent = new Intent(CourseStructureFragmentContainer.this, SynchronizeActivity.class);
                    // Launched with SYNC_ACTIVITY_RESULT, so onActivityResult refreshes the sync
                    // state when it returns.
                    startActivityForResult(intent, SYNC_ACTIVITY_RESULT);
                    return;
                default:
                    return;
            }
        }
    }
}
