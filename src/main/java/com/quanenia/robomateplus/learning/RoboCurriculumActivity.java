/*
 * Runs the curriculum screen for one subject. It shows a horizontal subject strip, five tab
 * containers (course, test, notes, revision, downloads) that swap fragments into fixed containers,
 * a sync badge, a step-by-step help overlay and a reward popup. onCreate builds the views; 600 ms
 * later a background task loads the subjects and selects the one whose code is stored in
 * preferences. That task then starts CurriculumLoadTask, which caches chapters in AppDataProvider
 * and refreshes the course view through the registered FragmentRefreshListener. AppDataProvider's
 * current screen records the active tab, and the click handlers, onActivityResult and
 * CurriculumLoadTask all read it to choose which fragment to update.
 */
package com.quanenia.robomateplus.learning;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.core.session.ApiManager;
import com.quanenia.core.session.DataManager;
import com.quanenia.core.session.AppDataProvider;
import com.quanenia.model.ContentItem;
import com.quanenia.model.Chapter;
import com.quanenia.model.ModuleContent;
import com.quanenia.model.SubTopic;
import com.quanenia.model.Subject;
import com.quanenia.model.Topic;
import com.quanenia.sync.DataSyncManager;
import com.quanenia.robomateplus.listener.OnViewItemListener;
import com.quanenia.roboassessment.testomania.TestomaniaWelcomeActivity;
import com.quanenia.robomateplus.SynchronizeActivity;
import com.quanenia.robomateplus.common.ColorName;
import com.quanenia.robomateplus.helper.SharedElementMapper;
import com.quanenia.robomateplus.helper.CrashHandler;
import com.quanenia.robomateplus.circularslider.LinkSlideShowDialog;
import com.quanenia.robomateplus.learning.adapter.CourseTabAdapter;
import com.quanenia.robomateplus.learning.fragments.ChapterTestFragment;
import com.quanenia.robomateplus.learning.fragments.CourseStructure;
import com.quanenia.robomateplus.learning.fragments.CourseStructureTab;
import com.quanenia.robomateplus.learning.fragments.RevisionListFragment;
import com.quanenia.robomateplus.learning.fragments.SavedVideoListFragment;
import com.quanenia.robomateplus.learning.fragments.SubjectwiseStudyNotesFragment;
import com.robomateplus.holyheart.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import lorritra.WebViewActivity;
import lorritra.customdialog.DialogListener;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import lorritra.sparkButton.SparkButton;

public class RoboCurriculumActivity extends YouTubeBaseActivity implements
        View.OnClickListener, OnViewItemListener, CourseStructure.CourseTabListener, DialogListener,
        CourseStructureTab.CourseActionListener {
    TextView backButton;
    Button dynamicTestButton;
    TextView titleView;
    TextView subjectsDropdown;
    LinearLayout tabContainer;
    TextView courseTab;
    TextView testTab;
    TextView notesTab;
    TextView revisionTab;
    TextView downloadsTab;
    TextView helpText;
    /**
     * Static, so it outlives the instance that found it. onDestroy clears it only when the button
     * belongs to the activity being destroyed, so a newer instance's button is left alone.
     */
    public static SparkButton coinButton;
    /**
     * The refresh call sites in onClick and CurriculumLoadTask use the listener without a null
     * check. A listener must therefore be registered here before a course, test or notes tab is
     * tapped and before CurriculumLoadTask finishes on a course or test screen.
     */
    public void setFragmentRefreshListener(FragmentRefreshListener fragmentRefreshListener) {
        this.fragmentRefreshListener = fragmentRefreshListener;
    }

    private FragmentRefreshListener fragmentRefreshListener;

    LinearLayout courseTabContainer, testTabContainer, notesTabContainer, revisionTabContainer, downloadsTabContainer;
    LinearLayout curriculumContainer, revisionContainer, savedVideoContainer;
    TextView syncText;
    RelativeLayout syncContainer;
    TextView syncCountText;
    /**
     * Receives one timestamped page-view entry in onCreate.
     */
    Map<String, Object> analyticsData = new HashMap<>();
    /**
     * Assigned on a background thread in loadSubjectsAndSelect, then read on the main thread in
     * applySubjects and onViewClick, which indexes it by the adapter position.
     */
    ArrayList<Subject> subjectList;
    TextView animationIcon;
    RelativeLayout headerContainer;
    LinearLayout revealShow;
    RelativeLayout revealContainer;

    /**
     * Holds only the most recent chapter load. Each subject change, initial load or refresh in
     * onResume replaces it with a new task.
     */
    private CurriculumLoadTask mTask;

    /**
     * Current help step. Values 1 to 6 match the HELP_ constants below and pick the overlay anchor
     * in showHelpOverlay. Value 7 hands off to the course structure fragment's own tip, and higher
     * values show nothing.
     */
    int helpStep = 1;
    private final int HELP_SYNC = 1;
    private final int HELP_COURSE_STRUCTURE = 2;
    private final int HELP_TEST = 3;
    private final int HELP_REVISION_LIST = 4;
    private final int HELP_SAVED_LECTURES = 5;
    private final int HELP_SUBJECTS = 6;

    /**
     * Request code used to start SynchronizeActivity. Its return re-runs loadSyncSettings whatever
     * the result code.
     */
    private final int SYNC_ACTIVITY_RESULT = 0;
    /**
     * Created only on API 21 and above by setupSharedElementCallback. onViewClick uses it only in
     * its Lollipop branch, so the field stays null on older devices and must stay unused there.
     */
    private SharedElementMapper mSharedElementCallback;

    /**
     * Besides the bold face and selected colour, every selection also resets the
     * isVideoAccessServiceCalled flag to false, so switching tabs always clears it.
     */
    private void setSelectedTab(TextView tab) {
        tab.setTextColor(getResources().getColor(R.color.robo_cur_subject_tab_selected_color));
        CommonUtils.setTypeface2(this, tab, getResources().getString(R.string.opensans_bold_3));
        PrefUtils.putBoolean("isVideoAccessServiceCalled", false, RoboCurriculumActivity.this);
    }

    private void setUnselectedTab(TextView tab) {
        tab.setTextColor(getResources().getColor(R.color.robo_cur_tab_non_selected_text_color));
        CommonUtils.setTypeface2(this, tab, getResources().getString(R.string.opensans_regular_2));
    }
    /**
     * Tints the status bar with the current subject colour, then puts a fresh fragment in
     * fragment2. Whitespace is stripped before parsing, so " #1E 88E5" becomes "#1E88E5". If the
     * colour is null or malformed, the exception is caught and the fixed fallback colour is used
     * instead.
     */
    private void replaceTabFragment(AppScreen.ScreenType screenType) {
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                getWindow().setStatusBarColor(Color.parseColor(mSubjectColor.replaceAll("\\s", "")));
            } catch (Exception e) {
                getWindow().setStatusBarColor(Color.parseColor("#478fcc"));
            }
        }

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Only the fragment2 container is inspected. Revision and saved-video lists live in their
        // own containers and are not touched here.
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment2);

        //remove revision fragment if available
        if (fragment != null && fragment instanceof RevisionListFragment) {
            fragmentTransaction.remove(fragment);
        }

        //remove course structure fragment if available
        if (fragment != null && fragment instanceof CourseStructureTab) {
            fragmentTransaction.remove(fragment);
        }

        //remove saved video list  fragment if available
        if (fragment != null && fragment instanceof SavedVideoListFragment) {
            fragmentTransaction.remove(fragment);
        }

        //remove chapter test fragment if available
        if (fragment != null && fragment instanceof ChapterTestFragment) {
            fragmentTransaction.remove(fragment);
        }

        // CHAPTER_TEST gets a new ChapterTestFragment. Any other screen type falls back to
        // CourseStructureTab. The removals above and this replace are committed together as one
        // transaction.
        if (screenType == AppScreen.ScreenType.CHAPTER_TEST) {
            fragmentTransaction.replace(R.id.fragment2, new ChapterTestFragment());

        } else {
            fragmentTransaction.replace(R.id.fragment2, new CourseStructureTab());

        }
        fragmentTransaction.commit();

    }


    private String mSubjectColor;
    private float mPercentage;

    /**
     * Callback from CourseStructure.CourseTabListener that passes the requested screen type
     * straight to replaceTabFragment.
     */
    @Override
    public void onCourseTabRequested(AppScreen.ScreenType type) {
        replaceTabFragment(type);
    }


    /**
     * Advances the help walkthrough by one step, or by two in the offline case. For example, with
     * a dismiss request on step 2, the skip flag is stored, the first-time flag is cleared and the
     * step moves to 3, which shows the test-tab overlay. From step 6 the step becomes 7, and the
     * course structure fragment shows its own tip instead.
     */
    @Override
    public void onHelpNext(boolean isDismissRequested) {
        // A dismiss request turns off automatic help on later launches and records that the skip
        // tip has already been offered. The walkthrough still advances below.
        if (isDismissRequested) {
            PrefUtils.putBoolean("pref_key_is_help_skip_show_curriculum", true, this);
            if (PrefUtils.getBoolean("pref_key_is_help_show_curriculum", true, this)) {
                PrefUtils.putBoolean("pref_key_is_help_show_curriculum", false, this);
            }
        }

        //skips the saved lectures step when the product is not online
        if (helpStep == 4 && !CommonUtils.isProductOnline(this)) {
            // Step 4 jumps straight to 6 here, so HELP_SAVED_LECTURES (5) is never shown for an
            // offline product.
            helpStep += 2;
        } else {
            helpStep++;
        }

        // Only steps 1 to 6 have an anchor view in showHelpOverlay, so this range is the only one
        // that calls it.
        if (helpStep != 0 && helpStep <= 6) {
            showHelpOverlay();
        }
        // Step 7 is reached from step 6. The tip is shown only if the course_structure_fragment
        // slot actually holds a CourseStructure.
        if (helpStep == 7) {
            Fragment fragment = getFragmentManager().findFragmentById(R.id.course_structure_fragment);
            if (fragment != null && fragment instanceof CourseStructure) {
                ((CourseStructure) fragment).showHelpTip();
            }
        }

    }

    /**
     * Clears the first-time flag, so applySubjects will not open the overlay automatically on the
     * next load.
     */
    @Override
    public void onHelpDismissed() {
        PrefUtils.putBoolean("pref_key_is_help_show_curriculum", false, this);
    }

    /**
     * The value is inverted: a selected box stores false for the show-help flag, and an unselected
     * box stores true.
     */
    public void onSelectionChanged(boolean isSelected) {
        PrefUtils.putBoolean("pref_key_is_help_show_curriculum", !isSelected, this);
    }


    /**
     * Created in initViews. setResultPosition reads its selected position as the value returned to
     * the caller.
     */
    protected CourseTabAdapter subjectAdapter;


    protected RecyclerView subjectRecycler;


    /**
     * Returns null until setFragmentRefreshListener has been called.
     */
    public FragmentRefreshListener getFragmentRefreshListener() {
        return fragmentRefreshListener;
    }

    /**
     * refresh receives the subject colour string, which may be null if no subject matched, and the
     * subject's progress percentage.
     */
    public interface FragmentRefreshListener {
        void refresh(String color, float percentage);
    }

    /**
     * Removes whichever of the four listed fragment types sits in fragment2 and commits at once. A
     * SubjectwiseStudyNotesFragment is not in the list; it stays until showPaperSetsFragment or
     * replaceTabFragment replaces it.
     */
    public void clearTabFragments() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment2);

        if (fragment != null && fragment instanceof RevisionListFragment) {
            fragmentTransaction.remove(fragment);
        }
        if (fragment != null && fragment instanceof CourseStructureTab) {
            fragmentTransaction.remove(fragment);
        }

        if (fragment != null && fragment instanceof SavedVideoListFragment) {
            fragmentTransaction.remove(fragment);
        }

        if (fragment != null && fragment instanceof ChapterTestFragment) {
            fragmentTransaction.remove(fragment);
        }

        fragmentTransaction.commit();
    }

    /**
     * Called from onCreate only on Lollipop and later. The mapper is registered as the enter
     * shared-element callback before the transition is configured.
     */
    private void setupSharedElementCallback() {
        mSharedElementCallback=new SharedElementMapper();
        setEnterSharedElementCallback(mSharedElementCallback);
        if (Build.VERSION.SDK_INT >= 21) {
            setupTransition();
        }

    }

    /**
     * The inflated change-bounds transition drives the shared element into this screen. When it
     * ends, the flying icon is hidden and the circular reveal of the header starts.
     */
    private void setupTransition() {
        final Transition changeBoundsTransition = TransitionInflater.from(this).
                inflateTransition(R.transition.changebounds_with_arcmotion);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setSharedElementEnterTransition(changeBoundsTransition);
        }
        changeBoundsTransition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // Removing the listener inside its own callback makes the end handling run once
                // for this transition object.
                changeBoundsTransition.removeListener(this);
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
        animationIcon.setVisibility(View.GONE);
    }

    /**
     * Reveals reveal_show with a circle that grows from its centre. Example: left 0, right 1080,
     * top 0, bottom 400 gives cx 540, cy 200 and finalRadius max(1080, 400) = 1080.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startRevealAnimation() {
        final LinearLayout myView = (LinearLayout) findViewById(R.id.reveal_show);

        // get the center for the clipping circle
        final int cx = (myView.getLeft() + myView.getRight()) / 2;
        final int cy = (myView.getTop() + myView.getBottom()) / 2;

        // get the final radius for the clipping circle
        final int finalRadius = Math.max(myView.getWidth(), myView.getHeight());

        // reveal the layout
                final Animator anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, finalRadius);

                // The header is made visible before the animation starts, so it appears under the
                // growing circle.
                headerContainer.setVisibility(View.VISIBLE);
            try {
                // The reveal view takes the subject colour from sampleData, with whitespace
                // stripped. A null or malformed colour falls back to the fixed colour.
                myView.setBackgroundColor(Color.parseColor(sampleData.getColor().replaceAll("\\s", "")));
            } catch (Exception e) {
                myView.setBackgroundColor(Color.parseColor("#478fcc"));
            }
            // Duration comes from an integer resource and the accelerate interpolator makes the
            // circle speed up as it grows. Both must be set before start() for this run to use
            // them.
            anim.setDuration(getResources().getInteger(R.integer.anim_duration_long));
                anim.setInterpolator(new AccelerateInterpolator());
                // start the animation

                anim.start();

                // The listener is attached after start(). It still gets the end callback because
                // the long-duration animation finishes on a later frame.
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        try {
                            // At the end the outer container is painted the same colour, so the
                            // header stays coloured once the reveal is done.
                            revealContainer.setBackgroundColor(Color.parseColor(sampleData.getColor().replaceAll("\\s", "")));
                        } catch (Exception e) {
                            revealContainer.setBackgroundColor(Color.parseColor("#478fcc"));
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
     * Sets the result before the exit transition, so the caller gets the selected subject position
     * on transition-based finishes too.
     */
    @Override
    public void finishAfterTransition() {
        setResultPosition();
        super.finishAfterTransition();
    }

    /**
     * Request code 1887 returns player state and refreshes whichever list is current. A
     * SYNC_ACTIVITY_RESULT return re-reads the sync status. With RESULT_OK the data intent and its
     * extras must be present, since they are dereferenced straight away.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == 1887) {
            if (resultCode == Activity.RESULT_OK) {
                // All the playback values are read up front, whatever the screen. Only the course
                // structure branch passes them all on; the list branches use only totalDuration.
                Bundle bundle = data.getExtras();
                boolean isVideo = bundle.getBoolean("isResumeVideo");
                long resumePosition = bundle.getLong("resumePosition");
                int resumeWindow = bundle.getInt("resumeWindow");
                String url = bundle.getString("url");
                boolean isRevisionCompleted = bundle.getBoolean("isRevisionAdded");
                ArrayList vNoteList = data.getExtras().getParcelableArrayList("vnotedata");
                long currentPosition = bundle.getLong("currentStatus");
                long totalDuration = bundle.getLong("totalDuration");
                boolean isOnline = bundle.getBoolean("isOnline");
                String selectedVideoSpeed = bundle.getString("videospeed");
                String selectedSubtitlePath = bundle.getString("subtitlepath");

                // Defaults to the revision container, which the revision branch relies on. The
                // course and saved-video branches reassign it before any replace.
                int layout = R.id.revision_fragment;
                if (AppDataProvider.getInstance(this).getCurrentScreen() == AppScreen.ScreenType.COURSE_STRUCTURE) {
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    layout = R.id.fragment2;
                    Fragment fragment = fragmentManager.findFragmentById(R.id.fragment2);
                    // An existing CourseStructureTab receives the full resume state (URL,
                    // position, window, notes, speed, subtitles). If a new tab has to be created
                    // instead, none of that state reaches it.
                    if (fragment != null && fragment instanceof CourseStructureTab) {
                        CourseStructureTab courseFragment = ((CourseStructureTab) fragment);
                        courseFragment.loadVideo(url, isVideo, resumePosition, resumeWindow, vNoteList, isRevisionCompleted, currentPosition, totalDuration, isOnline, selectedVideoSpeed, selectedSubtitlePath);
                    } else {
                        Fragment newFragment = new CourseStructureTab();
                        fragmentTransaction.replace(layout, newFragment);
                    }
                    // Committed on both paths. When the existing fragment was updated, the
                    // transaction is empty.
                    fragmentTransaction.commit();

                } else if (AppDataProvider.getInstance(this).getCurrentScreen() == AppScreen.ScreenType.REVISION_LIST) {
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    Fragment fragment = fragmentManager.findFragmentById(R.id.revision_fragment);
                    if (fragment != null && fragment instanceof RevisionListFragment) {
                        ((RevisionListFragment) fragment).loadItems(true, true, totalDuration);
                    } else {
                        Fragment newFragment = new RevisionListFragment();
                        fragmentTransaction.replace(layout, newFragment);
                    }
                    fragmentTransaction.commit();
                } else if (AppDataProvider.getInstance(this).getCurrentScreen() == AppScreen.ScreenType.SAVEDVIDEO_LIST) {
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    layout = R.id.saved_video_fragment;
                    Fragment fragment = fragmentManager.findFragmentById(R.id.saved_video_fragment);
                    if (fragment != null && fragment instanceof SavedVideoListFragment) {
                        ((SavedVideoListFragment) fragment).loadContent(true, totalDuration);
                    } else {
                        Fragment newFragment = new SavedVideoListFragment();
                        fragmentTransaction.replace(layout, newFragment);
                    }
                    fragmentTransaction.commit();
                }
            } else if (resultCode == RESULT_CANCELED) {
                if (AppDataProvider.getInstance(this).getCurrentScreen() == AppScreen.ScreenType.REVISION_LIST) {
                    int layout = R.id.revision_fragment;
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    Fragment fragment = fragmentManager.findFragmentById(R.id.revision_fragment);
                    if (fragment != null && fragment instanceof RevisionListFragment) {
                        ((RevisionListFragment) fragment).loadItems(true, false, 0);
                    } else {
                        Fragment newFragment = new RevisionListFragment();
                        fragmentTransaction.replace(layout, newFragment);
                    }
                    fragmentTransaction.commit();
                } else if (AppDataProvider.getInstance(this).getCurrentScreen() == AppScreen.ScreenType.SAVEDVIDEO_LIST) {
                    int layout = R.id.saved_video_fragment;
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    Fragment fragment = fragmentManager.findFragmentById(R.id.saved_video_fragment);
                    if (fragment != null && fragment instanceof SavedVideoListFragment) {
                        ((SavedVideoListFragment) fragment).loadContent(false, 0);
                    } else {
                        Fragment newFragment = new SavedVideoListFragment();
                        fragmentTransaction.replace(layout, newFragment);
                    }
                    fragmentTransaction.commit();
                }
            }
        } else if(requestCode==SYNC_ACTIVITY_RESULT)
        {
            // Runs for any result code from SynchronizeActivity, so the badge count is refreshed
            // even after a cancel.
            loadSyncSettings();
        }


    }

    /**
     * Sets the result first, then finishes with the exit transition on Lollipop and later.
     * Otherwise it finishes plainly. The fragments in fragment2 are cleared after the finish
     * request.
     */
    @Override
    public void onBackPressed() {
        setResultPosition();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
        clearTabFragments();
    }

    /**
     * Each tab branch follows the same order: set the subject strip's visibility, return if the
     * tab is already current, store the new screen, clear fragment2, refresh or show the right
     * fragment, restyle the five tabs, then toggle the three containers. The strip is set before
     * the early return, so re-tapping the current tab still restores it.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        } else if (v == courseTabContainer) {
            subjectRecycler.setVisibility(View.VISIBLE);
            if (AppDataProvider.getInstance(this).getCurrentScreen() == AppScreen.ScreenType.COURSE_STRUCTURE) {
                return;
            }
            // Clearing the selected module code means the course structure reopens with no module
            // highlighted.
            PrefUtils.putString("pref_key_selected_module_code", "", this);
            AppDataProvider.getInstance(this).setCurrentScreen(AppScreen.ScreenType.COURSE_STRUCTURE);
            clearTabFragments();
            // The course, test and notes tabs reuse the course refresh path with the current
            // colour and percentage. The revision and downloads tabs do not call it.
            getFragmentRefreshListener().refresh(mSubjectColor, mPercentage);
            setSelectedTab(courseTab);
            setUnselectedTab(testTab);
            setUnselectedTab(notesTab);
            setUnselectedTab(revisionTab);
            setUnselectedTab(downloadsTab);
            curriculumContainer.setVisibility(View.VISIBLE);
            revisionContainer.setVisibility(View.GONE);
            savedVideoContainer.setVisibility(View.GONE);
        } else if (v == testTabContainer) {
            subjectRecycler.setVisibility(View.VISIBLE);
            if (AppDataProvider.getInstance(this).getCurrentScreen() == AppScreen.ScreenType.CHAPTER_TEST) {
                return;
            }
            AppDataProvider.getInstance(this).setCurrentScreen(AppScreen.ScreenType.CHAPTER_TEST);
            clearTabFragments();
            getFragmentRefreshListener().refresh(mSubjectColor, mPercentage);
            setUnselectedTab(courseTab);
            setSelectedTab(testTab);
            setUnselectedTab(notesTab);
            setUnselectedTab(revisionTab);
            setUnselectedTab(downloadsTab);
            curriculumContainer.setVisibility(View.VISIBLE);
            revisionContainer.setVisibility(View.GONE);
            savedVideoContainer.setVisibility(View.GONE);
        } else if (v == notesTabContainer) {
            // Notes is the one tab that hides the subject strip. The bookOpen flag is reset even
            // when the tab is already current.
            subjectRecycler.setVisibility(View.GONE);
            PrefUtils.putBoolean("bookOpen", false, this);
            if (AppDataProvider.getInstance(this).getCurrentScreen() == AppScreen.ScreenType.NOTES_PAPER_SETS) {
                return;
            }
            AppDataProvider.getInstance(this).setCurrentScreen(AppScreen.ScreenType.NOTES_PAPER_SETS);
            clearTabFragments();
            getFragmentRefreshListener().refresh(mSubjectColor, mPercentage);
            setUnselectedTab(courseTab);
            setUnselectedTab(testTab);
            setUnselectedTab(revisionTab);
            setSelectedTab(notesTab);
            setUnselectedTab(downloadsTab);
            // The notes fragment goes into fragment2 inside the curriculum container, which is why
            // that container is shown below.
            showPaperSetsFragment();
            curriculumContainer.setVisibility(View.VISIBLE);
            revisionContainer.setVisibility(View.GONE);
            savedVideoContainer.setVisibility(View.GONE);
        } else if (v == revisionTabContainer) {
            subjectRecycler.setVisibility(View.VISIBLE);
            if (AppDataProvider.getInstance(this).getCurrentScreen() == AppScreen.ScreenType.REVISION_LIST) {
                return;
            }
            AppDataProvider.getInstance(this).setCurrentScreen(AppScreen.ScreenType.REVISION_LIST);
            clearTabFragments();
            setSelectedTab(revisionTab);
            setUnselectedTab(courseTab);
            setUnselectedTab(testTab);
            setUnselectedTab(notesTab);
            setUnselectedTab(downloadsTab);
            // Revision uses its own container, so the curriculum and saved-video containers are
            // hidden.
            showRevisionFragment();
            curriculumContainer.setVisibility(View.GONE);
            revisionContainer.setVisibility(View.VISIBLE);
            savedVideoContainer.setVisibility(View.GONE);
        } else if (v == downloadsTabContainer) {
            subjectRecycler.setVisibility(View.VISIBLE);
            if (AppDataProvider.getInstance(RoboCurriculumActivity.this).getCurrentScreen() == AppScreen.ScreenType.SAVEDVIDEO_LIST) {
                return;
            }
            AppDataProvider.getInstance(this).setCurrentScreen(AppScreen.ScreenType.SAVEDVIDEO_LIST);
            clearTabFragments();
            setSelectedTab(downloadsTab);
            setUnselectedTab(courseTab);
            setUnselectedTab(testTab);
            setUnselectedTab(notesTab);
            setUnselectedTab(revisionTab);
            // Saved videos use their own container, so the curriculum and revision containers are
            // hidden.
            showSavedVideoFragment();
            curriculumContainer.setVisibility(View.GONE);
            revisionContainer.setVisibility(View.GONE);
            savedVideoContainer.setVisibility(View.VISIBLE);
        } else if (v == dynamicTestButton) {
            // The debug resource flag routes the button to the local Testomania screen. Other
            // builds log in again for a fresh token and open the test in a web view. The stored
            // test type tells later screens which mode was chosen.
            if (getResources().getBoolean(R.bool.is_debug_enabled)) {
                startActivity(new Intent(RoboCurriculumActivity.this, TestomaniaWelcomeActivity.class));
                PrefUtils.putString("pref_key_test_type", AppScreen.TestMode.TESTOMANIA.toString(), this);
            } else {
                PrefUtils.putString("pref_key_test_type", AppScreen.TestMode.NORMAL.toString(), this);
                if (CommonUtils.isNetworkConnected(this)) {
                    String userName = PrefUtils.getString("pref_key_user_name", "", this);
                    String password = PrefUtils.getString("pref_key_user_password", "", this);
                    // Re-authenticates with the stored credentials. The web view opens from
                    // onSyncStart, which then reads the token from preferences.
                    ApiManager.getInstance(this).getRequestClient().loginUser(userName, password, AppScreen.RequestType.USER_AUTHENTICATION_TOKEN_GENERATION, new SyncListener() {
                        @Override
                        public void onSyncStart(SyncItem syncItem) {

                            Intent intent = new Intent(RoboCurriculumActivity.this, WebViewActivity.class);
                            String userToken = PrefUtils.getString("pref_key_user_token", "", RoboCurriculumActivity.this);
                            // Empty course or product codes are replaced by "0". For example, an
                            // empty course code and product "P7" give "0" and "P7" as the second
                            // and third format arguments.
                            String courseCode = CommonUtils.getCourseCode(RoboCurriculumActivity.this).isEmpty() ? "0" : CommonUtils.getCourseCode(RoboCurriculumActivity.this);
                            String productCode = CommonUtils.getProductCode(RoboCurriculumActivity.this).isEmpty() ? "0" : CommonUtils.getProductCode(RoboCurriculumActivity.this);
                            // A URL template stored in preferences takes priority over the string
                            // resource. It must hold three placeholders, filled in order by token,
                            // course code and product code.
                            String baseUrl = String.format(PrefUtils.getString("pref_dynamic_test_url", getResources().getString(R.string.dynamic_test_url), RoboCurriculumActivity.this), new Object[]{
                                    userToken, courseCode, productCode
                            });
                            intent.putExtra("url", baseUrl);
                            intent.putExtra("isbackEnabled", false);
                            intent.putExtra("statusbartype", "D");
                            intent.putExtra("showLoader", true);
                            intent.putExtra("showHeader", "");
                            startActivity(intent);
                        }

                        @Override
                        public void onSyncEnd(SyncItem syncItem) {
                            // A non-empty item name is shown as a centred short toast. A null item
                            // or name shows nothing.
                            if (syncItem != null && syncItem.getName() != null)
                                if (!syncItem.getName().equals(""))
                                    CommonUtils.showToast(RoboCurriculumActivity.this, syncItem.getName(), Toast.LENGTH_SHORT, Gravity.CENTER);
                        }
                    });
                } else {
                    CommonUtils.showToast(this, getResources().getString(R.string.al_no_internet_msg), Toast.LENGTH_LONG, Gravity.CENTER);
                }
            }
        } else if (v == helpText) {
            // Tapping help always restarts the walkthrough at the first step, whatever step was
            // reached before.
            helpStep = HELP_SYNC;
            showHelpOverlay();
        } else if (v == coinButton) {
            showRewardPopup();
        }
    }

    /**
     * Read from the "sample" intent extra in initViews. Its colour is replaced in onViewClick when
     * the subject changes, so every later reveal uses the new subject's colour.
     */
    ColorName sampleData;

    /**
     * The order matters. setContentView comes before initViews, which finds the views. initViews
     * comes before setClickListeners and loadSyncSettings, which use the fields it fills. The
     * transition setup comes last so its listener finds the header views ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the resource flag is on, the handler replaces the default for every thread in the
        // process, not just this screen.
        if (getResources().getBoolean(R.bool.is_exception_handler_enabled)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(RoboCurriculumActivity.this));
        }
        setContentView(R.layout.activity_robo_curriculum);
        initViews();
        configureWindow();
        setClickListeners();
        applyFonts();
        loadSyncSettings();
        // The timestamp uses a 12-hour clock with an AM/PM marker.
        analyticsData.put("RoboCurriculam", "View RoboCurriculam Page from - " + new SimpleDateFormat("dd-MM-yyy hh:mm aa").format(new Date()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setupSharedElementCallback();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses any progress dialog still shown by the load or sync paths, so it does not
        // outlive the window.
        CommonUtils.dismissProgressDialog();
        if (coinButton != null && coinButton.getContext() == this) {
            coinButton = null;
        }
        super.onDestroy();
    }




    /**
     * Records upload differences, then updates the pending-sync badge. The status list needs at
     * least four entries; with three or fewer, nothing is written. Keys follow
     * "<user>_<product>_pref_key_...": user "U1" with product "P9" gives
     * "U1_P9_pref_key_activity_upload_diff". Only true flags write 1; false flags leave stored
     * values as they are.
     */
    private void loadSyncSettings()
    {
        ArrayList<Boolean> diffList = new DataSyncManager().getContentStatusList(this);
        if (diffList.size() > 3) {
            boolean isActivityUploadDiff = diffList.get(0);
            boolean isTestScoreUploadDiff = diffList.get(1);
            boolean isLectureUploadDiff = diffList.get(2);
            boolean isNoteUploadDiff = diffList.get(3);
            if (isActivityUploadDiff) {
                PrefUtils.putInt
                        (String.format("%1$s_%2$s_pref_key_activity_upload_diff",
                                CommonUtils.getUserCode(RoboCurriculumActivity.this),
                                CommonUtils.getProductCode(RoboCurriculumActivity.this)), 1, this);

            }
            if (isTestScoreUploadDiff) {
                PrefUtils.putInt
                        (String.format("%1$s_%2$s_pref_key_test_score_upload_diff",
                                CommonUtils.getUserCode(RoboCurriculumActivity.this),
                                CommonUtils.getProductCode(RoboCurriculumActivity.this)), 1, this);
            }
            if (isLectureUploadDiff) {
                PrefUtils.putInt
                        (String.format("%1$s_%2$s_pref_key_lecture_upload_diff",
                                CommonUtils.getUserCode(RoboCurriculumActivity.this),
                                CommonUtils.getProductCode(RoboCurriculumActivity.this)), 1, this);
            }
            if (isNoteUploadDiff) {
                PrefUtils.putInt
                        (String.format("%1$s_%2$s_pref_key_activity_upload_diff",
                                CommonUtils.getUserCode(RoboCurriculumActivity.this),
                                CommonUtils.getProductCode(RoboCurriculumActivity.this)), 1, this);
            }
        }

        //for showing notification if sync is available
        if (CommonUtils.isNetworkConnected(this)) {
            String baseUrl = PrefUtils.getString("pref_api_root_url", getResources().getString(R.string.service_url_root), this);
            String apiUrl = String.format(getResources().getString(R.string.service_url_user_sync_config),
                    CommonUtils.getUserCode(RoboCurriculumActivity.this),
                    CommonUtils.getProductCode(RoboCurriculumActivity.this));
            String baseUrlName = baseUrl + apiUrl;

            ApiManager.getInstance(this).getRequestClient().fetchUrl(
                    baseUrlName, AppScreen.RequestType.USER_GET_SYNC_SETTING, new SyncListener() {
                        @Override
                        public void onSyncStart(SyncItem syncItem) {
                            // The item's name becomes the task's single string argument, which
                            // checkDownloadDiffs reads as strings[0].
                            SyncSettingTask task = new SyncSettingTask(AppScreen.RequestType.USER_GET_SYNC_SETTING);
                            task.execute(syncItem.getName());
                        }

                        @Override
                        public void onSyncEnd(SyncItem syncItem) {

                        }
                    });
        } else {
            // When offline, the badge shows the locally counted pending syncs straight away, and
            // is hidden at zero.
            if (CommonUtils.getPendingSyncCount(this) > 0) {
                syncCountText.setVisibility(View.VISIBLE);
                syncCountText.setText(String.valueOf(CommonUtils.getPendingSyncCount(this)));
            } else {
                syncCountText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies the fetched sync settings in the background and then updates the screen.
     *
     */
    public class SyncSettingTask extends AsyncTask<String, Void, Object> {
        /**
         * Both request types run the same background diff check. They differ only in
         * onPostExecute: the plain type refreshes the badge, and the action-bar type closes the
         * progress dialog and opens SynchronizeActivity.
         */
        AppScreen.RequestType requestType;

        public SyncSettingTask(AppScreen.RequestType requestType) {
            this.requestType = requestType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(String... strings) {
            // The result is always null; onPostExecute chooses its work from requestType alone.
            Object object = null;
            switch (requestType) {
                case USER_GET_SYNC_SETTING:
                case USER_GET_SYNC_SETTING_ACTIONBAR:
                    // Runs off the main thread and expects at least one string argument.
                    new DataSyncManager().checkDownloadDiffs(strings[0], RoboCurriculumActivity.this);
                    break;
            }
            return object;
        }

        @Override
        protected void onPostExecute(Object o) {
            switch (requestType) {
                case USER_GET_SYNC_SETTING:
                    // Runs on the main thread, so the badge can be updated directly. The count is
                    // read twice, once to test and once to display.
                    if (CommonUtils.getPendingSyncCount(RoboCurriculumActivity.this) > 0) {
                        syncCountText.setVisibility(View.VISIBLE);
                        syncCountText.setText(String.valueOf(CommonUtils.getPendingSyncCount(RoboCurriculumActivity.this)));
                    } else {
                        syncCountText.setVisibility(View.GONE);
                    }
                    break;
                case USER_GET_SYNC_SETTING_ACTIONBAR:
                    CommonUtils.dismissProgressDialog();
                    Intent intent = new Intent(RoboCurriculumActivity.this, SynchronizeActivity.class);
                    // Started with SYNC_ACTIVITY_RESULT, so its return re-runs loadSyncSettings in
                    // onActivityResult.
                    startActivityForResult(intent, SYNC_ACTIVITY_RESULT);
                    break;
            }
        }
    }

    /**
     * Binds views and sets the initial tab state, then schedules the delayed subject load. The
     * current screen is set to COURSE_STRUCTURE first, so every later screen check starts from the
     * course tab.
     */
    private void initViews() {
        AppDataProvider.getInstance(this).setCurrentScreen(AppScreen.ScreenType.COURSE_STRUCTURE);
        backButton = (TextView) findViewById(R.id.robo_curriculum_tv_backbutton);
        dynamicTestButton = (Button) findViewById(R.id.btndynamictest);
        // The title id comes from a library's R class rather than this app's.
        titleView = (TextView) findViewById(com.lanvizo.videosdk.R.id.title);
        subjectsDropdown = (TextView) findViewById(R.id.robo_curriculum_tv_subjects_dropdown);
        tabContainer = (LinearLayout) findViewById(R.id.rltTabContainer);
        helpText = (TextView) findViewById(R.id.txt_help);
        CommonUtils.setTextViewStyle(this, helpText, "\u0169", -1, 0, -1);
        coinButton = (SparkButton) findViewById(R.id.img_coin_container);
        CommonUtils.setTextViewStyle(this, backButton, "~", -1, 0, -1);
        CommonUtils.setTextViewStyle(this, subjectsDropdown, "\u00BF", -1, 0, -1);
        courseTab = (TextView) findViewById(R.id.txtCourse);
        testTab = (TextView) findViewById(R.id.txtTest);
        notesTab = (TextView) findViewById(R.id.txtNotes);
        revisionTab = (TextView) findViewById(R.id.txtRevision);
        downloadsTab = (TextView) findViewById(R.id.txtDownloads);

        courseTabContainer = (LinearLayout) findViewById(R.id.lnrTabCourse);
        testTabContainer = (LinearLayout) findViewById(R.id.lnrTabTest);
        notesTabContainer = (LinearLayout) findViewById(R.id.lnrTabNotes);
        revisionTabContainer = (LinearLayout) findViewById(R.id.lnrTabRevision);
        downloadsTabContainer = (LinearLayout) findViewById(R.id.lnrTabDownloads);
        headerContainer = (RelativeLayout) findViewById(R.id.header_container);
        animationIcon = (TextView) findViewById(R.id.txtAnimationIcon);
        revealContainer = (RelativeLayout) findViewById(R.id.revealShowContainer);
        revealShow = (LinearLayout) findViewById(R.id.reveal_show);
        // Expects the launching intent to carry extras with a serialisable "sample" entry. Without
        // extras this line throws.
        sampleData = (ColorName) getIntent().getExtras().getSerializable("sample");
        // On Lollipop and later, the icon's transition name is the stored subject code, so it can
        // pair with the caller's shared element. It is tinted with the subject colour, with the
        // fallback colour on a parse failure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String sharedName = PrefUtils.getString("pref_key_course_structure_subject_code", "", this);
            animationIcon.setTransitionName(sharedName);
            try {
                CommonUtils.setTextViewStyle(this, animationIcon, sampleData.getName(), Color.parseColor(sampleData.getColor().replaceAll("\\s", "")), 0, -1);
            } catch (Exception e) {
                CommonUtils.setTextViewStyle(this, animationIcon, sampleData.getName(), Color.parseColor("#478fcc"), 0, -1);
            }
        } else {
            try {
                // Older devices get no transition. The container is painted at once, the header
                // shown directly and the flying icon hidden.
                revealContainer.setBackgroundColor(Color.parseColor(sampleData.getColor().replaceAll("\\s", "")));
            } catch (Exception e) {
                revealContainer.setBackgroundColor(Color.parseColor("#478fcc"));
            }
            animationIcon.setVisibility(View.GONE);
            headerContainer.setVisibility(View.VISIBLE);
            // Zero is a fully transparent colour, so the reveal layer does not cover the painted
            // container.
            revealShow.setBackgroundColor(0);
        }

        curriculumContainer = (LinearLayout) findViewById(R.id.curriculum_fragments_container);
        revisionContainer = (LinearLayout) findViewById(R.id.revision_fragment_container);
        savedVideoContainer = (LinearLayout) findViewById(R.id.savedvideo_fragment_container);
        curriculumContainer.setVisibility(View.VISIBLE);
        revisionContainer.setVisibility(View.GONE);
        savedVideoContainer.setVisibility(View.GONE);
        setSelectedTab(courseTab);
        setUnselectedTab(testTab);

        setUnselectedTab(notesTab);
        setUnselectedTab(revisionTab);
        setUnselectedTab(downloadsTab);

        // Online products always hide the notes tab. Offline products hide it only when
        // hideTabIfEmpty finds no content for the stored subject.
        if (!CommonUtils.isProductOnline(this)) {
            hideTabIfEmpty();
        } else {
            notesTabContainer.setVisibility(View.GONE);
        }

        subjectRecycler = (RecyclerView) findViewById(R.id.recyclerView_subject_tab);
        subjectRecycler.setHasFixedSize(true);

        // The subject strip scrolls horizontally, in normal (not reversed) order.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        subjectRecycler.setLayoutManager(layoutManager);

        // The activity acts both as context and as the item listener, so subject taps arrive in
        // onViewClick.
        subjectAdapter = new CourseTabAdapter(this, this);

        syncText = (TextView) findViewById(R.id.txt_sync);
        CommonUtils.setTextViewStyle(this, syncText, "S", getResources().getColor(R.color.white), 0, -1);

        // The subject load runs 600 ms after posting. The database work then moves to a background
        // thread through the task below.
        headerContainer.postDelayed(new Runnable() {
            @Override
            public void run() {

                // A raw AsyncTask. doInBackground delegates to loadSubjectsAndSelect, and
                // onPostExecute passes the boxed position to applySubjects.
                new AsyncTask() {
                    @Override
                    protected void onPreExecute() {
                    }

                    protected Integer loadSubjectsAndSelect(Void... voids) {
                        final String subjectList = PrefUtils.getString("pref_uservo_productvo_subjectList", "", RoboCurriculumActivity.this);
                        // Fills the activity's subjectList field; the local string above shadows
                        // that field's name inside this method.
                        RoboCurriculumActivity.this.subjectList = DataManager.getInstance(RoboCurriculumActivity.this).forProduct(CommonUtils.getProductDbName(RoboCurriculumActivity.this),false).getSubjects(subjectList, CommonUtils.getUserCode(RoboCurriculumActivity.this), false);

                        String subjectCode = PrefUtils.getString("pref_key_course_structure_subject_code", "", RoboCurriculumActivity.this);
                        // Stays 0 when no subject code matches, and then colour and percentage
                        // keep their earlier values. Example: stored code "S3" with codes S1, S2,
                        // S3 gives position 2 plus S3's colour and percentage.
                        int position = 0;
                        for (int i = 0; i < RoboCurriculumActivity.this.subjectList.size(); i++) {
                            if (subjectCode.equals(RoboCurriculumActivity.this.subjectList.get(i).getSubjectCode())) {
                                position = i;
                                mSubjectColor = RoboCurriculumActivity.this.subjectList.get(i).getSubjectTextColor();
                                mPercentage = RoboCurriculumActivity.this.subjectList.get(i).getPercentage();
                                break;
                            }
                        }

                        return position;
                    }

                    @Override
                    protected Object doInBackground(Object[] objects) {
                        return loadSubjectsAndSelect((Void[]) objects);
                    }

                    // Runs on the main thread. It fills and selects the strip, starts the chapter
                    // load for the stored subject, then opens the help overlay on first use.
                    protected void applySubjects(Integer toPosition) {
                        subjectAdapter.setItems(subjectList);
                        subjectAdapter.setSelectedPosition(toPosition);

                        subjectRecycler.setAdapter(subjectAdapter);
                        subjectRecycler.smoothScrollToPosition(toPosition);
                        mTask = new CurriculumLoadTask();
                        mTask.execute();
                        // The first-time flag defaults to true, so the overlay opens until help is
                        // dismissed or the do-not-show option is selected.
                        boolean isFirstTime = PrefUtils.getBoolean("pref_key_is_help_show_curriculum", true, RoboCurriculumActivity.this);
                        if (isFirstTime) {
                            showHelpOverlay();
                        }
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        applySubjects((Integer) o);
                    }
                }.execute(new Void[0]);
            }
        }, 600);

        syncCountText = (TextView)

                findViewById(R.id.txt_sync_count);
        syncContainer =

                (RelativeLayout)

                        findViewById(R.id.sync_container);
        // Gives the pending-sync count an oval background in the header colour.
        syncCountText.setBackground(CommonUtils.createOvalDrawable(getResources().getColor(R.color.performance_header_color), 0, 0));

        // Manual sync uses the action-bar request type. Both onSyncEnd and SyncSettingTask close
        // the progress dialog, and the task then opens SynchronizeActivity.
        syncContainer.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isNetworkConnected(RoboCurriculumActivity.this)) {
                    CommonUtils.showProgressDialog(getString(R.string.please_wait), RoboCurriculumActivity.this);
                    String baseUrl = PrefUtils.getString("pref_api_root_url", getResources().getString(R.string.service_url_root), RoboCurriculumActivity.this);
                    String apiUrl = String.format(getResources().getString(R.string.service_url_user_sync_config),
                            CommonUtils.getUserCode(RoboCurriculumActivity.this),
                            CommonUtils.getProductCode(RoboCurriculumActivity.this));
                    String baseUrlName = baseUrl + apiUrl;

                    ApiManager.getInstance(RoboCurriculumActivity.this).getRequestClient().fetchUrl(
                            baseUrlName, AppScreen.RequestType.USER_GET_SYNC_SETTING_ACTIONBAR, new SyncListener() {
                                @Override
                                public void onSyncStart(SyncItem syncItem) {

                                    SyncSettingTask task = new SyncSettingTask(AppScreen.RequestType.USER_GET_SYNC_SETTING_ACTIONBAR);
                                    task.execute(syncItem.getName());

                                }

                                @Override
                                public void onSyncEnd(SyncItem syncItem) {
                                    CommonUtils.dismissProgressDialog();

                                }
                            });

                } else {
                    CommonUtils.showToast(RoboCurriculumActivity.this, getResources().getString(R.string.al_no_internet_msg), Toast.LENGTH_LONG, Gravity.CENTER);
                }
            }
        });

    }

    /**
     * Shows a progress dialog, loads chapters for the stored subject code into AppDataProvider off
     * the main thread, then restyles the tabs and refreshes the current screen. Later tab and
     * module callbacks read the chapter cache this task fills.
     */
    private class CurriculumLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), RoboCurriculumActivity.this);
        }

        private void loadCourseDataInBackground() {
            String databaseName = CommonUtils.getProductDbName(RoboCurriculumActivity.this);
            // Reads the subject code from preferences, not from the adapter selection, so the
            // stored code decides which chapters are cached.
            AppDataProvider.getInstance(RoboCurriculumActivity.this).setChapters(DataManager.getInstance(RoboCurriculumActivity.this).forProduct(databaseName,false).getChapters(CommonUtils.getUserCode(RoboCurriculumActivity.this),
                    PrefUtils.getString("pref_key_course_structure_subject_code", "", RoboCurriculumActivity.this)));

        }


        @Override
        protected Void doInBackground(Void... voids) {
            loadCourseDataInBackground();

            return null;
        }

        @Override
        protected void onPostExecute(Void temp) {
            super.onPostExecute(temp);
            CommonUtils.dismissProgressDialog();

            // The revision and saved-video branches clear the subject-tab click guard set in
            // onViewClick and reload their lists. They skip the refresh listener.
            if (AppDataProvider.getInstance(RoboCurriculumActivity.this).getCurrentScreen() == AppScreen.ScreenType.REVISION_LIST) {
                PrefUtils.putBoolean("pref_key_subject_tab_click", false, RoboCurriculumActivity.this);
                setUnselectedTab(courseTab);
                setUnselectedTab(testTab);
                setUnselectedTab(notesTab);
                setUnselectedTab(downloadsTab);
                setSelectedTab(revisionTab);
                RevisionListFragment revisionListFragment = (RevisionListFragment) getFragmentManager().findFragmentById(R.id.revision_fragment);
                if (revisionListFragment != null) {
                    revisionListFragment.loadItems(true, false, 0);
                }
            } else if (AppDataProvider.getInstance(RoboCurriculumActivity.this).getCurrentScreen() == AppScreen.ScreenType.SAVEDVIDEO_LIST) {
                PrefUtils.putBoolean("pref_key_subject_tab_click", false, RoboCurriculumActivity.this);
                setSelectedTab(downloadsTab);
                setUnselectedTab(courseTab);
                setUnselectedTab(testTab);
                setUnselectedTab(notesTab);
                setUnselectedTab(revisionTab);
                SavedVideoListFragment savedVideoListFragment = (SavedVideoListFragment) getFragmentManager().findFragmentById(R.id.saved_video_fragment);
                if (savedVideoListFragment != null) {
                    savedVideoListFragment.loadContent(true, 0);
                }
            } else {
                // Course structure clears the selected module. Any other screen outside these
                // three styles the test tab as selected.
                if (AppDataProvider.getInstance(RoboCurriculumActivity.this).getCurrentScreen() == AppScreen.ScreenType.COURSE_STRUCTURE) {
                    setSelectedTab(courseTab);
                    setUnselectedTab(testTab);
                    setUnselectedTab(notesTab);
                    setUnselectedTab(revisionTab);
                    setUnselectedTab(downloadsTab);
                    PrefUtils.putString("pref_key_selected_module_code", "", RoboCurriculumActivity.this);
                } else {
                    setUnselectedTab(courseTab);
                    setSelectedTab(testTab);
                    setUnselectedTab(notesTab);
                    setUnselectedTab(revisionTab);
                    setUnselectedTab(downloadsTab);
                }
                // Requires a registered FragmentRefreshListener.
                getFragmentRefreshListener().refresh(mSubjectColor, mPercentage);
                PrefUtils.putBoolean("isVideoAccessServiceCalled", false, RoboCurriculumActivity.this);
            }
        }
    }

    /**
     * Maps helpStep to an anchor view, title and description. Steps 2 to 6 pass forceShow as 1 and
     * step 1 as 0. Outside 1 to 6 the anchor stays null and the title and description stay empty.
     */
    private void showHelpOverlay() {
        String helpTitle = "";
        boolean forceShow = false;

        View bindTo = null;
        boolean isFirstTime = PrefUtils.getBoolean("pref_key_is_help_show_curriculum", true, this);
        String helpNextText = getResources().getString(R.string.next);
        String helpDescription = "";
        if (helpStep == HELP_SYNC) {
            bindTo = syncText;
            helpTitle = getResources().getString(R.string.sync);
            helpDescription = getResources().getString(R.string.sync_desc);
        } else if (helpStep == HELP_COURSE_STRUCTURE) {
            bindTo = courseTabContainer;
            forceShow = true;
            helpTitle = getResources().getString(R.string.course_structure);
            helpDescription = getResources().getString(R.string.course_structure_desc);
        } else if (helpStep == HELP_TEST) {
            bindTo = testTabContainer;
            forceShow = true;
            helpTitle = getResources().getString(R.string.test);
            helpDescription = getResources().getString(R.string.test_desc);
        } else if (helpStep == HELP_REVISION_LIST) {
            forceShow = true;
            bindTo = revisionTabContainer;
            helpTitle = getResources().getString(R.string.revision_list);
            helpDescription = getResources().getString(R.string.revision_list_desc);
        } else if (helpStep == HELP_SAVED_LECTURES) {
            forceShow = true;
            bindTo = downloadsTabContainer;
            helpTitle = getResources().getString(R.string.help_saved_lecture_title);
            helpDescription = getResources().getString(R.string.help_saved_lecture_desc);
        } else if (helpStep == HELP_SUBJECTS) {
            forceShow = true;
            bindTo = subjectRecycler;
            helpTitle = getResources().getString(R.string.subjects);
            helpDescription = getResources().getString(R.string.subjects_desc);
        }

        // Tells the dialog whether the skip option was already used, so it can adjust its skip
        // prompt.
        boolean isDismissHelpTipShown = PrefUtils.getBoolean("pref_key_is_help_skip_show_curriculum", false, this);
        CommonUtils.showCustomDialog(this, bindTo, helpTitle, helpNextText, helpDescription, false, isFirstTime, forceShow ? 1 : 0, this,
                isDismissHelpTipShown
        );
    }

    /**
     * Keeps the notes tab when either query returns items. A null list counts as empty; only when
     * both are empty is the tab hidden.
     */
    private void hideTabIfEmpty() {
        String databaseName = CommonUtils.getProductDbName(RoboCurriculumActivity.this);
        ArrayList<ContentItem> contentList = DataManager.getInstance(this).forProduct(databaseName,false).getSubjectContents(PrefUtils.getString("pref_key_course_structure_subject_code", "", this));
        ArrayList<ContentItem> summaryList = DataManager.getInstance(this).forProduct(databaseName,false).getContentItems(PrefUtils.getString("pref_key_course_structure_subject_code", "", this));
        boolean hasContent = false;
        if ((contentList != null && contentList.size() > 0)) {
            hasContent = true;
        }
        if (summaryList != null && summaryList.size() > 0) {
            hasContent = true;
        }

        if (!hasContent) {
            notesTabContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the regular face to the title, test button and three tabs.
     */
    private void applyFonts() {
        CommonUtils.setTypeface2(this, titleView, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, dynamicTestButton, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, courseTab, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, testTab, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, notesTab, getString(R.string.opensans_regular_2));
    }

    /**
     * Phones, or devices with portrait mode enabled, lock to sensor portrait; others lock to
     * sensor landscape. Release builds set FLAG_SECURE, which blocks screenshots and display on
     * non-secure screens. The screen stays on, and on Lollipop the status bar gets a default
     * colour until a subject colour replaces it.
     */
    private void configureWindow() {
        if (CommonUtils.isMobileUserAgent(this) || CommonUtils.isPortraitModeEnabled(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        Window window = getWindow();
        window.setFormat(PixelFormat.TRANSLUCENT);
        if (!getResources().getBoolean(R.bool.is_debug_enabled)) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#478fcc"));
        }
    }

    /**
     * Every control here is routed to onClick. The sync container gets its own listener in
     * initViews.
     */
    private void setClickListeners() {
        backButton.setOnClickListener(this);
        dynamicTestButton.setOnClickListener(this);
        courseTabContainer.setOnClickListener(this);
        testTabContainer.setOnClickListener(this);
        notesTabContainer.setOnClickListener(this);
        revisionTabContainer.setOnClickListener(this);
        downloadsTabContainer.setOnClickListener(this);
        helpText.setOnClickListener(this);
        coinButton.setOnClickListener(this);
    }

    /**
     * Opens the stats dialog near the top with dimension-based offsets, rounds its white
     * background and loads the reward page for this user and product in a web view. The URL is
     * built from the user and product codes.
     */
    private void showRewardPopup() {
        Dialog rewardDialog = CommonUtils.showStatDialog(this, R.layout.gamification_popup, (ViewGroup) getWindow().getDecorView().getRootView());
        android.view.Window window = rewardDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.TOP;
        wlp.x = (int) getResources().getDimension(R.dimen.stat_dialog_x_value);
        wlp.y = (int) getResources().getDimension(R.dimen.stat_dialog_y_value);
        window.setAttributes(wlp);

        RelativeLayout gamificationContainer = (RelativeLayout) rewardDialog.findViewById(R.id.gamification_pop_container);
        // The eight values are x and y radii for the four corners, all 12, so every corner gets
        // the same rounding.
        gamificationContainer.setBackground(CommonUtils.createRoundedDrawable(Color.WHITE, new float[]{12, 12, 12, 12, 12, 12, 12, 12}, 1, Color.WHITE));
        WebView webView = (WebView) rewardDialog.findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.getJavaScriptCanOpenWindowsAutomatically();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient());
        String baseUrl = "https://rewards.example/Student/RewardPoint?uc=" + CommonUtils.getUserCode(this) + "&pd=" + CommonUtils.getProductCode(this) + "&type=m";
        Log.d("san", baseUrl);
        try {
            // A load failure is caught and printed, leaving the dialog open with an empty web
            // view.
            webView.loadUrl(baseUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces fragment2 with a new notes fragment. Removing an existing notes fragment and the
     * replace share one transaction.
     */
    private void showPaperSetsFragment() {
        FragmentManager fragmentManager = getFragmentManager();

        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment2);
        FragmentManager fragmentManager1 = getFragmentManager();
        FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();


        //remove notes fragment if available
        if (fragment != null && fragment instanceof SubjectwiseStudyNotesFragment) {
            fragmentTransaction1.remove(fragment);
        }

        SubjectwiseStudyNotesFragment subjectwiseStudyNotesFragment = new SubjectwiseStudyNotesFragment();

        fragmentTransaction1.replace(R.id.fragment2, subjectwiseStudyNotesFragment);

        fragmentTransaction1.commit();

    }

    /**
     * Uses two transactions. The first replaces the revision container with a new
     * RevisionListFragment. The second removes a CourseStructureTab left in fragment2. The
     * revision transaction is committed first.
     */
    private void showRevisionFragment() {
        int layout = R.id.revision_fragment;
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment fragment = fragmentManager.findFragmentById(R.id.revision_fragment);

        FragmentManager fragmentManager1 = getFragmentManager();

        FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();


        Fragment newFragment = new RevisionListFragment();

        // Only this lookup looks at fragment2; the other type checks look at the revision
        // container.
        Fragment fragment1 = fragmentManager1.findFragmentById(R.id.fragment2);

        //remove revision fragment if available
        if (fragment != null && fragment instanceof RevisionListFragment) {
            fragmentTransaction.remove(fragment);
        }

        //remove course structure fragment if available
        if (fragment1 != null && fragment1 instanceof CourseStructureTab) {
            fragmentTransaction1.remove(fragment1);
        }

        //remove saved video fragment if available
        if (fragment != null && fragment instanceof SavedVideoListFragment) {
            fragmentTransaction.remove(fragment);
        }

        //remove chapter test fragment if available
        if (fragment != null && fragment instanceof ChapterTestFragment) {
            fragmentTransaction.remove(fragment);
        }

        fragmentTransaction.replace(layout, newFragment);
        fragmentTransaction.commit();
        fragmentTransaction1.commit();
    }

    /**
     * Clears any of the four listed types from fragment2 and puts a new list in the saved-video
     * container, all in one transaction.
     */
    private void showSavedVideoFragment() {
        int layout = R.id.saved_video_fragment;
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment2);

        //remove revision fragment if available
        if (fragment != null && fragment instanceof RevisionListFragment) {
            fragmentTransaction.remove(fragment);
        }

        //remove course structure fragment if available
        if (fragment != null && fragment instanceof CourseStructureTab) {
            fragmentTransaction.remove(fragment);
        }

        //remove saved video list  fragment if available
        if (fragment != null && fragment instanceof SavedVideoListFragment) {
            fragmentTransaction.remove(fragment);
        }

        //remove chapter test fragment if available
        if (fragment != null && fragment instanceof ChapterTestFragment) {
            fragmentTransaction.remove(fragment);
        }

        SavedVideoListFragment savedVideoListFragment = new SavedVideoListFragment();
        fragmentTransaction.replace(layout, savedVideoListFragment);
        fragmentTransaction.commit();
    }

    /**
     * Handles a subject tap from the strip. The guard preference blocks further taps until
     * CurriculumLoadTask clears it, which it does in its revision and saved-video branches. The
     * tap then updates the selection, colours and header before starting a new chapter load.
     */
    @Override
    public void onViewClick(View v, int position) {
        if (!PrefUtils.getBoolean("pref_key_subject_tab_click", false, this)) {
            PrefUtils.putBoolean("pref_key_subject_tab_click", true, this);
            // The old subject's chapter code is cleared, so onCodeChanged and onAction find no
            // chapter until a new one is chosen.
            PrefUtils.putString("pref_key_selected_chapter_code", "", this);
            clearTabFragments();
            subjectAdapter.setSelectedPosition(position);
            subjectRecycler.smoothScrollToPosition(position);

            // Indexes subjectList by the adapter position, so the list and the adapter must hold
            // the same order.
            mSubjectColor = subjectList.get(position).getSubjectTextColor();
            mPercentage = subjectList.get(position).getPercentage();
            // Overwriting sampleData's colour makes startRevealAnimation and the status bar below
            // use the new subject's colour.
            sampleData.setColor(mSubjectColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                animationIcon.setTransitionName(subjectList.get(position).getSubjectCode());
                try {
                    CommonUtils.setTextViewStyle(this, animationIcon,  subjectList.get(position).getSubjectIconText(), Color.parseColor(sampleData.getColor().replaceAll("\\s", "")), 0, -1);
                } catch (Exception e) {
                    // A parse failure shows a fixed glyph in the fallback colour instead of the
                    // subject's icon text.
                    CommonUtils.setTextViewStyle(this, animationIcon, "\u00B1", Color.parseColor("#478fcc"), 0, -1);
                }
                // The mapper measures and lays out the restyled icon before the reveal starts.
                mSharedElementCallback.measureAndLayout(animationIcon);
                startRevealAnimation();
                Window window = getWindow();
                try {
                    window.setStatusBarColor(Color.parseColor(sampleData.getColor().replaceAll("\\s", "")));
                } catch (Exception e) {
                    window.setStatusBarColor(Color.parseColor("#478fcc"));
                }
            } else {
                try {
                    revealContainer.setBackgroundColor(Color.parseColor(sampleData.getColor().replaceAll("\\s", "")));
                } catch (Exception e) {
                    revealContainer.setBackgroundColor(Color.parseColor("#478fcc"));
                }
                animationIcon.setVisibility(View.GONE);
                headerContainer.setVisibility(View.VISIBLE);
                revealShow.setBackgroundColor(0);
            }

            // Reloads chapters for the subject code stored in preferences.
            mTask = new CurriculumLoadTask();
            mTask.execute();
        }

    }


    /**
     * Off the main thread, marks the matching module in the cached chapters as completed, then
     * reloads the course structure fragment. The search finds the chapter whose code equals the
     * stored chapter code, ignoring case. It walks topics to subtopic module lists, or to topic
     * modules when a topic has no subtopics, or to chapter modules when the chapter has no topics.
     * It stops at the first module match. Example: moduleCode "m2" matches "M2" in a topic without
     * subtopics.
     */
    @Override
    public void onCodeChanged(final String moduleCode) {
        new AsyncTask() {
            protected Integer loadChapterSelection(Void... voids) {
                String chapterCode = PrefUtils.getString("pref_key_selected_chapter_code", "", RoboCurriculumActivity.this);
                if (!TextUtils.isEmpty(chapterCode)) {
                    // Reads the chapter cache filled by CurriculumLoadTask and changes its modules
                    // in place, from this background thread.
                    for (int i = 0; i < AppDataProvider.getInstance(RoboCurriculumActivity.this).getChapters().size(); i++) {
                        Chapter chapter = (Chapter) AppDataProvider.getInstance(RoboCurriculumActivity.this).getChapters().get(i);
                        if (chapter.getChapterCode().equalsIgnoreCase(chapterCode)) {
                            if (chapter.getTopics() != null && chapter.getTopics().size() > 0) {
                                for (Topic topic : chapter.getTopics()) {
                                    if (topic.getSubTopics() != null && topic.getSubTopics().size() > 0) {
                                        for (SubTopic subTopic : topic.getSubTopics()) {
                                            if (subTopic.getModuleVoCol() != null && subTopic.getModuleVoCol().size() > 0) {
                                                for (ModuleContent moduleContent : subTopic.getModuleVoCol()) {
                                                    if (moduleContent.getModuleCode().equalsIgnoreCase(moduleCode)) {
                                                        moduleContent.setCompleted(true);
                                                        return null;
                                                    }
                                                }

                                            }
                                        }
                                    } else {
                                        if (topic.getModules() != null && topic.getModules().size() > 0) {
                                            for (ModuleContent moduleContent : topic.getModules()) {
                                                if (moduleContent.getModuleCode().equalsIgnoreCase(moduleCode)) {
                                                    moduleContent.setCompleted(true);
                                                    return null;
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (chapter.getModules() != null && chapter.getModules().size() > 0) {
                                    for (ModuleContent moduleContent : chapter.getModules()) {
                                        if (moduleContent.getModuleCode().equalsIgnoreCase(moduleCode)) {
                                            moduleContent.setCompleted(true);
                                            return null;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Every path returns null, so applyChange always runs and always receives null.
                return null;
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                return loadChapterSelection((Void[]) objects);
            }

            protected void applyChange(Integer integer) {
                // The reload runs on the main thread whether or not a module matched, as long as
                // the fragment exists.
                CourseStructure fragment = (CourseStructure) getFragmentManager().findFragmentById(R.id.course_structure_fragment);
                if (fragment != null) {
                    fragment.reloadModules(moduleCode);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                applyChange((Integer) o);
            }
        }.execute(new Void[0]);

    }

    /**
     * Same chapter, topic and module walk as onCodeChanged, but it stores the given download
     * status on the first module whose code matches, ignoring case. The course structure fragment
     * is then told about the change on the main thread.
     */
    @Override
    public void onAction(final int status, final String moduleCode) {
        new AsyncTask() {

            protected Integer loadChapterStatus(Void... voids) {
                final String chapterCode = PrefUtils.getString("pref_key_selected_chapter_code", "", RoboCurriculumActivity.this);
                if (!TextUtils.isEmpty(chapterCode)) {
                    for (int i = 0; i < AppDataProvider.getInstance(RoboCurriculumActivity.this).getChapters().size(); i++) {
                        Chapter chapter = (Chapter) AppDataProvider.getInstance(RoboCurriculumActivity.this).getChapters().get(i);
                        if (chapter.getChapterCode().equalsIgnoreCase(chapterCode)) {
                            if (chapter.getTopics() != null && chapter.getTopics().size() > 0) {
                                for (Topic topic : chapter.getTopics()) {
                                    if (topic.getSubTopics() != null && topic.getSubTopics().size() > 0) {
                                        for (SubTopic subTopic : topic.getSubTopics()) {
                                            if (subTopic.getModuleVoCol() != null && subTopic.getModuleVoCol().size() > 0) {
                                                for (ModuleContent moduleContent : subTopic.getModuleVoCol()) {
                                                    if (moduleContent.getModuleCode().equalsIgnoreCase(moduleCode)) {
                                                        moduleContent.setVideoDownloadState(status);
                                                        return null;
                                                    }
                                                }

                                            }
                                        }
                                    } else {
                                        if (topic.getModules() != null && topic.getModules().size() > 0) {
                                            for (ModuleContent moduleContent : topic.getModules()) {
                                                if (moduleContent.getModuleCode().equalsIgnoreCase(moduleCode)) {
                                                    moduleContent.setVideoDownloadState(status);
                                                    return null;
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (chapter.getModules() != null && chapter.getModules().size() > 0) {
                                    for (ModuleContent moduleContent : chapter.getModules()) {
                                        if (moduleContent.getModuleCode().equalsIgnoreCase(moduleCode)) {
                                            moduleContent.setVideoDownloadState(status);
                                            return null;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // As in onCodeChanged, the result is always null and applyStatus always runs.
                return null;
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                return loadChapterStatus((Void[]) objects);
            }

            protected void applyStatus(Integer integer) {
                CourseStructure fragment = (CourseStructure) getFragmentManager().findFragmentById(R.id.course_structure_fragment);
                if (fragment != null) {
                    fragment.onModuleStatusChanged(status, moduleCode);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                applyStatus((Integer) o);
            }
        }.execute(new Void[0]);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // For request 1002, the slideshow dialog opens once, when the loop reaches the last
        // permission index, whatever the grant results. Example: three permissions open it at i =
        // 2. Null or empty arrays open nothing. Other codes go to the superclass.
        switch (requestCode) {
            case 1002: {
                // If request is cancelled, the result arrays are empty.
                if (permissions != null && permissions.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (i == permissions.length - 1) {
                            String[] permissionMessages = getResources().getStringArray(R.array.feature_list_messages);
                            LinkSlideShowDialog dialog = new LinkSlideShowDialog(this, R.style.CustomDialogTheme);
                            dialog.showSlides(permissionMessages, 5);
                            dialog.show();
                        }
                    }
                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * The refresh-screen flag takes priority and reloads chapters. Otherwise the refresh-chapter
     * flag reloads modules with an empty code. Each flag is cleared before use, so it fires once.
     * If both are set, the chapter flag waits for the next resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (PrefUtils.getBoolean("pref_key_refresh_screen", false, this)) {
            PrefUtils.putBoolean("pref_key_refresh_screen", false, this);
            mTask = new CurriculumLoadTask();
            mTask.execute();
        } else if (PrefUtils.getBoolean("pref_key_refresh_chapter", false, this)) {
            PrefUtils.putBoolean("pref_key_refresh_chapter", false, this);
            CourseStructure fragment = (CourseStructure) getFragmentManager().findFragmentById(R.id.course_structure_fragment);
            if (fragment != null) {
                fragment.reloadModules("");
            }
        }
    }

    /**
     * Returns RESULT_OK with the adapter's selected subject index as "position". Debug builds also
     * log that index.
     */
    private void setResultPosition()
    {
        int selectedPosition = subjectAdapter.getSelectedPosition();
        if(getResources().getBoolean(R.bool.is_debug_enabled))
        {
            Log.d("SAN","position2-->"+selectedPosition);
        }

        Intent returnIntent = new Intent();
        returnIntent.putExtra("position",selectedPosition);
        setResult(Activity.RESULT_OK,returnIntent);
    }
}
