/*
 * A subject screen whose tabs each hold a ChapterSelectionFragment. SubjectLoadTask reads the
 * subject list from preferences and the product database in the background, and works out which
 * tab matches the stored subject code. On the UI thread, showSubjects builds the pager and tabs,
 * then selectSubjectTab selects that tab, saves its code and name, starts a ChapterLoadTask and
 * installs the tab listener. mTask tracks the single chapter load in flight, and a newer selection
 * cancels a running one. Leaving a tab that has selected chapters asks the user to confirm before
 * that selection is cleared.
 */
package com.quanenia.roboassessment.testomania;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanenia.core.session.DataManager;
import com.quanenia.model.Chapter;
import com.quanenia.model.Subject;
import com.quanenia.roboassessment.R;
import com.quanenia.robomateplus.helper.CrashHandler;

import java.util.ArrayList;
import java.util.List;

import lorritra.listener.ConfirmCallback;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

public class TestomaniaSubjectActviity extends AppCompatActivity implements View.OnClickListener
{

    //Views
    private TextView mTvTitle, mTvBack;
    private TabLayout mTabLayoutSubject;
    private ViewPager mViewPager;
    /**
     * The default is 0. It is written during the background subject load and again in
     * handleTabSelected, and it is read when tabs are highlighted and selected.
     */
    private int mSelectedSubjectTabPosition;
    private ArrayList<Subject> mSubjectsList;

    //Vars
    private ChapterLoadTask mTask;

    private void setBackListener()
    {
        mTvBack.setOnClickListener(this);
    }

    private void bindViews()
    {
        mTvTitle = (TextView) findViewById(R.id.testo_title);
        mTvBack = (TextView) findViewById(R.id.backbutton);
        CommonUtils.setTextViewStyle(this, mTvBack, "~", -1, 0, -1);
        mTabLayoutSubject = (TabLayout) findViewById(R.id.tabs_subjects_testomania);
        mViewPager = (ViewPager) findViewById(R.id.viewpager_testomania);
        CommonUtils.setPressableBackground(this, mTvBack, 0, R.color.testo_back_color,
                R.color.testo_button_pressed_color, R.color.transparent_bg,
                R.color.transparent_bg);

        // Off mobile user agents, the title container and the pager get mirrored radius arrays (8s
        // then 0s, and 0s then 8s). Together they form one rounded card.
        if (!CommonUtils.isMobileUserAgent(this)) {
            ((LinearLayout) findViewById(R.id.testo_title_container)).setBackground( CommonUtils.createRoundedDrawable(getResources().getColor(R.color.testo_back_color), new float[]{8, 8, 8, 8, 0, 0, 0, 0}, 0,0) );
            mViewPager.setBackground( CommonUtils.createRoundedDrawable(Color.WHITE, new float[]{0, 0, 0, 0, 8, 8, 8, 8}, 0,0) );
        }
    }

    private void loadSubjects()
    {
        SubjectLoadTask task = new SubjectLoadTask();
        // No tabs exist until this task reaches onPostExecute. Any code that needs tabs runs from
        // showSubjects.
        task.execute(new Void[0]);
    }

    private void applyWindowStyle()
    {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (CommonUtils.isMobileUserAgent(this)) {
            // setStatusBarColor exists only from API 21, hence the version check in both branches.
            // The non-mobile branch also locks the screen to sensor landscape.
            if (Build.VERSION.SDK_INT >= 21)
                window.setStatusBarColor( getResources().getColor(R.color.content_setting_statusbar) );
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

            if (Build.VERSION.SDK_INT >= 21)
                window.setStatusBarColor( getResources().getColor(R.color.transparent_bg) );
        }
    }

    @Override
    public void onClick(View view){
        if(view == mTvBack){
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //Set the custom exception handler
        if (getResources().getBoolean(R.bool.is_exception_handler_enabled)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        setContentView(R.layout.activity_testomania_chapter_selection);

        // The window style is applied before binding. Views are bound before the back listener is
        // attached and before the load whose results fill them.
        applyWindowStyle();
        bindViews();
        setBackListener();
        loadSubjects();
    }

    /**
     * This is a raw AsyncTask with Object parameters. doInBackground and onPostExecute cast and
     * delegate to the typed helpers loadSubjects and showSubjects.
     */
    private class SubjectLoadTask extends AsyncTask
    {

        /**
         * Runs on the background thread. The subject code stored in preferences is matched against
         * each loaded subject, and the first match gives the tab index. For example, if the third
         * subject matches, the result is 2. With no match, the result stays 0.
         */
        protected Integer loadSubjects(Void... params)
        {
            String subjectJsonValue, subjectCode;

            int currentPosition = 0;

            subjectJsonValue = PrefUtils.getValue("pref_uservo_productvo_subjectList", "", TestomaniaSubjectActviity.this);

            DataManager dataManager = DataManager.getInstance(TestomaniaSubjectActviity.this);
            String productDbName = CommonUtils.getProductDbName(TestomaniaSubjectActviity.this);
            mSubjectsList = dataManager.openProductDb(productDbName, false).getSubjects(subjectJsonValue, CommonUtils.getUserCode(TestomaniaSubjectActviity.this), false);

            subjectCode = PrefUtils.getValue("pref_key_course_structure_subject_code", "", TestomaniaSubjectActviity.this);

            for (int subjectIndex = 0; subjectIndex < mSubjectsList.size(); subjectIndex++)
            {
                String localSubjectCode = mSubjectsList.get(subjectIndex).getSubjectCode();
                if(subjectCode.equals(localSubjectCode))
                {
                    currentPosition = subjectIndex;
                    // The field is set here, off the UI thread, because selectSubjectTab reads it
                    // after onPostExecute rather than using the returned position.
                    mSelectedSubjectTabPosition = currentPosition;
                    break;
                }
            }

            return currentPosition;
        }

        protected void showSubjects(Integer position)
        {
            SubjectPagerAdapter adapter = new SubjectPagerAdapter(getSupportFragmentManager());

            for(int index=0;index<mSubjectsList.size();index++)
            {
                String subjectName = "";
                // Underscores become spaces, so "Social_Science" shows as "Social Science".
                // addFragment's own replacement then finds nothing left to replace.
                if (mSubjectsList.get(index).getSubjectDisplayName().contains("_"))
                    subjectName = mSubjectsList.get(index).getSubjectDisplayName().replace("_", " ");
                else
                    subjectName = mSubjectsList.get(index).getSubjectDisplayName();

                // Each subject gets an empty fragment. Only the fragment of the selected tab later
                // receives chapters, through ChapterLoadTask.
                adapter.addFragment(new ChapterSelectionFragment(), subjectName );
            }
            mViewPager.setAdapter(adapter);

            // setupWithViewPager creates one tab per page from getPageTitle, so tab indexes line
            // up with subject indexes.
            mTabLayoutSubject.setupWithViewPager(mViewPager);

            for (int index = 0; index < mSubjectsList.size(); index++)
            {
                // The subject code stored as the tab tag is what later selects which chapters to
                // load and what gets saved to preferences.
                mTabLayoutSubject.getTabAt(index).setTag(mSubjectsList.get(index).getSubjectCode());
            }

            ViewGroup tabStrip = (ViewGroup) mTabLayoutSubject.getChildAt(0);
            if(tabStrip != null)
            {
                // Fonts are applied here with false and 0. selectSubjectTab applies them again
                // with true and the selected position.
                CommonUtils.applyFontsToGroup(TestomaniaSubjectActviity.this, tabStrip, false, 0);
            }

            selectSubjectTab();
        }

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            return loadSubjects((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result)
        {

            showSubjects((Integer) result);
        }
    }

    private void selectSubjectTab()
    {
        // With no subjects there are no tabs. Nothing is then selected, no chapters load and no
        // tab listener is installed.
        if (mTabLayoutSubject != null && mTabLayoutSubject.getTabCount() > 0)
        {
            TabLayout.Tab currentTab = mTabLayoutSubject.getTabAt(mSelectedSubjectTabPosition);
            currentTab.select();

            ViewGroup tabStrip = (ViewGroup) mTabLayoutSubject.getChildAt(0);

            if(tabStrip != null)
            {
                CommonUtils.applyFontsToGroup(TestomaniaSubjectActviity.this, tabStrip, true, mSelectedSubjectTabPosition);
            }
            String currentSelSubjectCode = "", currentSelSubjectName = "";

            currentSelSubjectName = currentTab.getText().toString();
            currentSelSubjectCode = currentTab.getTag().toString();
            // These two keys persist the choice. SubjectLoadTask reads the same code key to
            // preselect this subject on the next visit.
            PrefUtils.setValue("pref_key_course_structure_subject_code", currentSelSubjectCode, this);
            PrefUtils.setValue("pref_key_course_structure_subject_display_name", currentSelSubjectName, this);

            if (mTask != null)
            {
                // A cancelled AsyncTask reports to onCancelled rather than onPostExecute. A stale
                // load for another subject therefore never reaches showChapters, and its progress
                // dialog is closed here.
                if (mTask.getStatus() == AsyncTask.Status.RUNNING)
                {
                    mTask.cancel(true);
                    CommonUtils.dismissProgressDialog();
                }
                mTask = null;
            }
            mTask = new ChapterLoadTask(currentTab.getTag().toString());
            mTask.execute(new Void[0]);

            // The listener is attached only after the select() above. That programmatic selection
            // therefore does not run handleTabSelected and start a second load.
            mTabLayoutSubject.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    handleTabSelected(tab);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab)
                {
                    // getItem returns the fragment held in mFragmentList. instantiateItem keeps
                    // that list pointing at the attached instance, so chapterAdapter is the live
                    // one.
                    ChapterSelectionFragment chapterSelectionFragment = (ChapterSelectionFragment) ((SubjectPagerAdapter) mViewPager.getAdapter()).getItem(tab.getPosition());

                    // Leaving a tab with selected chapters asks before their selection is dropped
                    if(chapterSelectionFragment.chapterAdapter.selectedChapters.size()>0){
                        final TabLayout.Tab fTab = tab;
                        CommonUtils.showConfirmDialog(
                                TestomaniaSubjectActviity.this, TestomaniaSubjectActviity.this, "",
                                getString(R.string.testo_tab_change_message),
                                getResources().getString(R.string.yes),
                                getResources().getString(R.string.no),
                                new ConfirmCallback() {
                                    @Override
                                    public void onPositiveClick(Object obj) {
                                        ChapterSelectionFragment chapterSelectionFragment = (ChapterSelectionFragment) ((SubjectPagerAdapter) mViewPager.getAdapter()).getItem(fTab.getPosition());
                                        // Answering yes clears the selection on the tab just left.
                                        // The newly selected tab has already gone through
                                        // onTabSelected.
                                        chapterSelectionFragment.chapterAdapter.clearSelections();
                                    }

                                    @Override
                                    public void onNegativeClick(Object obj) {
                                        // Answering no selects the old tab again. That runs
                                        // handleTabSelected for it, which reloads its chapters.
                                        fTab.select();
                                    }
                                }

                        );
                    }

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab)
                {
                    // Reselecting the first tab handles it as a fresh selection. It then swaps in
                    // a listener that only handles selection, so later tab changes no longer show
                    // the unselect prompt.
                    if (tab.getPosition() == 0)
                    {
                        handleTabSelected(tab);
                        mTabLayoutSubject.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                handleTabSelected(tab);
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

                private void handleTabSelected(final TabLayout.Tab tab)
                {
                    // showSubjects tags every tab, so this check only skips tabs without a subject
                    // code.
                    if (tab.getTag() != null)
                    {
                        String currentSelSubjectCode = "", currentSelSubjectName = "";
                        mSelectedSubjectTabPosition = tab.getPosition();

                        ViewGroup tabStrip = (ViewGroup) mTabLayoutSubject.getChildAt(0);

                        if(tabStrip != null)
                        {
                            CommonUtils.applyFontsToGroup(TestomaniaSubjectActviity.this, tabStrip, true, mSelectedSubjectTabPosition);
                        }
                        currentSelSubjectName = tab.getText().toString();
                        currentSelSubjectCode = tab.getTag().toString();
                        PrefUtils.setValue("pref_key_course_structure_subject_code", currentSelSubjectCode, TestomaniaSubjectActviity.this);
                        PrefUtils.setValue("pref_key_course_structure_subject_display_name", currentSelSubjectName, TestomaniaSubjectActviity.this);

                        if (mTask != null)
                        {
                            if (mTask.getStatus() == AsyncTask.Status.RUNNING)
                            {
                                mTask.cancel(true);
                                CommonUtils.dismissProgressDialog();
                            }
                            mTask = null;
                        }

                        mTask = new ChapterLoadTask(tab.getTag().toString());
                        mTask.execute(new Void[0]);
                    }
                }
            });
        }
    }

    class SubjectPagerAdapter extends FragmentPagerAdapter
    {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public SubjectPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object)
        {
            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        /**
         * Overridden so that fragments restored by the FragmentManager replace the newly created
         * ones in the list. Without this, getItem could return a fragment whose views were never
         * created.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // After recreation the pager reuses restored fragments, so keep the list pointing at them.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragmentList.set(position, fragment);
            return fragment;
        }

        public void addFragment(Fragment fragment, String title)
        {
            if(title.contains("_")){
                title = title.replace("_"," ");
            }
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Loads the chapters for one subject code. onPreExecute shows a progress dialog, the query
     * runs in the background, and showChapters closes the dialog and passes the list to the
     * fragment of the current tab.
     */
    private class ChapterLoadTask extends AsyncTask
    {

        String subjectCode;

        public ChapterLoadTask(String subjectCode)
        {
            this.subjectCode = subjectCode;
        }

        protected ArrayList<Chapter> loadChapters(Void... params)
        {
            String productDbName = CommonUtils.getProductDbName(TestomaniaSubjectActviity.this);
            DataManager dataManager =DataManager.getInstance(TestomaniaSubjectActviity.this);
            return dataManager.openProductDb(productDbName, false).getChapters(CommonUtils.getUserCode(TestomaniaSubjectActviity.this), subjectCode);
        }

        protected void showChapters(ArrayList<Chapter> chapters)
        {
            super.onPostExecute(chapters);

            CommonUtils.dismissProgressDialog();

            // The target is the tab selected when the result arrives, not the tab for subjectCode.
            // Cancelling running loads on every tab change keeps the two the same.
            if (((SubjectPagerAdapter) mViewPager.getAdapter()).getItem(mTabLayoutSubject.getSelectedTabPosition()) instanceof ChapterSelectionFragment)
            {
                ((ChapterSelectionFragment) ((SubjectPagerAdapter) mViewPager.getAdapter()).getItem(mTabLayoutSubject.getSelectedTabPosition())).setChapters(chapters);
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), TestomaniaSubjectActviity.this);
        }

        @Override
        protected Object doInBackground(Object[] args)
        {
            return loadChapters( (Void[]) args );
        }

        @Override
        protected void onPostExecute(Object result)
        {
            showChapters( (ArrayList<Chapter>) result );
        }
    }

}
