/*
 * Works as a navigation-drawer palette of test questions: a five-column grid plus a legend that
 * counts questions by answer state. The host activity must implement TemplateCallbacks, which is
 * checked in onAttach and released in onDetach. The host must also call setUp with the drawer
 * container's id and the DrawerLayout before the drawer reacts. When the drawer enters its
 * settling state while not open, the host filters the shared QuestionAdapter and the legend
 * counters are recounted from the session's question list; when it settles while open, the host is
 * told to clear the filter. Selections in the grid are forwarded to the host through
 * onSelectionChanged.
 */
package com.quanenia.roboassessment.dynamicTest.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanenia.session.SessionHolder;
import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.model.ContentItem;
import com.quanenia.model.QuestionAttempt;
import com.quanenia.roboassessment.R2;
import com.quanenia.roboassessment.callback.QuestionListener;
import com.quanenia.roboassessment.callback.TemplateListener;
import com.quanenia.roboassessment.test.adapter.QuestionAdapter;

import lorritra.customdialog.DialogListener;
import lorritra.lorritra.CommonUtils;

public class TestTemplateFragment extends Fragment implements
        View.OnClickListener, SyncListener, TemplateListener, QuestionListener, DialogListener {

    /**
     * Each legend state has an icon view, styled in onActivityCreated, and a count view, filled by
     * the drawer listener in setUp.
     */
    TextView answeredIcon, unansweredIcon, notVisitedIcon, markForReviewIcon, answeredAndMfrIcon,
            answeredText, unansweredText, notVisitedText, markForReviewText, answeredAndMfrText;
    RecyclerView questionRecycler;
    /**
     * Created in onActivityCreated and passed to the host through onFilterApplied, so the host
     * decides which questions the grid shows.
     */
    QuestionAdapter questionAdapter;
    /**
     * Host activity, cast in onAttach and nulled in onDetach; this is why the drawer listener
     * checks it before each use.
     */
    TemplateCallbacks callbacks;
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    /**
     * Restored from saved state in onCreate and 0 on first creation.
     */
    private int mCurrentSelectedPosition = 0;
    /**
     * Both drawer fields stay null until setUp runs, so before then isDrawerOpen returns false and
     * closeDrawer does nothing.
     */
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private android.support.v7.app.ActionBarDrawerToggle mDrawerToggle;

    /**
     * True only when onCreate received a saved-state bundle.
     */
    private boolean mFromSavedInstanceState;

    public TestTemplateFragment() {
    }

    /**
     * Splits the spacing across columns so the cells in a row get equal gaps and equal widths.
     * With includeEdge the outer edges also get full spacing; without it only the gaps between
     * cells do.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            // With spanCount 5 and spacing 15, column 0 gets left 15 and right 3, column 1 left 12
            // and right 6, and column 4 left 3 and right 15. Each cell loses 18 in width, and each
            // inner gap is 3+12=15. Integer division truncates when spacing is not a multiple of
            // spanCount.
            if (includeEdge)
            {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // Only the first row, positions 0 to spanCount-1, gets top spacing; later rows sit
                // under the bottom spacing of the row above.
                if (position < spanCount)
                { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // With spacing 15 and 5 columns, column 0 gets left 0 and right 12 and column 4
                // gets left 12 and right 0, so every cell loses 12. There is no bottom spacing,
                // and top spacing starts at the second row.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;

                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Converts density-independent pixels to pixels for the current display, rounded to the
     * nearest pixel; for example, 15 dp at density 2.0 gives 30 px.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics));
        return px;
    }

    /**
     * Only inflates and binds views; the RecyclerView is set up later in onActivityCreated.
     */
    private View inflateTemplateView(LayoutInflater inflater,
                                     ViewGroup container) {

        CommonUtils.isMobileUserAgent(getActivity());
        View view = inflater.inflate(R2.layout.test_template, container, false);
        answeredText = (TextView) view.findViewById(R2.id.answered_text);
        unansweredText = (TextView) view.findViewById(R2.id.unanswered_text);
        notVisitedText = (TextView) view.findViewById(R2.id.notvisited_text);
        markForReviewText = (TextView) view.findViewById(R2.id.markforreview_text);
        answeredAndMfrText = (TextView) view.findViewById(R2.id.answered_and_mfr_text);
        answeredIcon = (TextView) view.findViewById(R2.id.answered_icon);
        unansweredIcon = (TextView) view.findViewById(R2.id.unanswered_icon);
        notVisitedIcon = (TextView) view.findViewById(R2.id.notvisited_icon);
        markForReviewIcon = (TextView) view.findViewById(R2.id.markforreview_icon);
        answeredAndMfrIcon = (TextView) view.findViewById(R2.id.answered_and_mfr_icon);

        questionRecycler = (RecyclerView) view.findViewById(R2.id.question_template_recycler);

        return view;
    }

    private void setupViews( ) {
    }

    /**
     * Forwards the adapter's selection to the host; callbacks is used without a null check, so
     * this relies on the fragment being attached.
     */
    @Override
    public void onSelectionChanged(int position, int previousPosition) {
        callbacks.onItemSelected(position, previousPosition);
    }

    /**
     * Needs an attached fragment, since it looks up the drawer container by fragmentId through
     * getActivity(); isDrawerOpen and closeDrawer both use that container view.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        mDrawerToggle = new android.support.v7.app.ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R2.StringKeys.navigation_drawer_open, R2.StringKeys.navigation_drawer_close) {
            @Override
            public void onDrawerStateChanged(int newState) {
                // Acts only when the drawer enters the settling state, not on idle or dragging
                // changes.
                if(newState==DrawerLayout.STATE_SETTLING){
                    // If the drawer is not open yet, the host gets true and the counters are
                    // refreshed; if it is already open, the host gets false.
                    if(!isDrawerOpen()){
                        // drawer is closed
                        if (callbacks !=null){

                            callbacks.onFilterApplied(true,questionAdapter);
                            // Refreshed after the host changes the adapter, so the grid redraws
                            // with the filtered items.
                            questionAdapter.notifyDataSetChanged();

                            // Each question lands in exactly one of the five counters, so together
                            // they add up to the size of the session's question list.
                            int temp_answered_count=0;
                            int temp_not_visited_count=0;
                            int temp_unanswered_count=0;
                            int temp_markforreview_count=0;
                            int temp_mfi_count=0;

                            // tally question states for the legend counters
                            for(int index=0; index<SessionHolder.getInstance().getQuestionList().size(); index++){
                                QuestionAttempt question= SessionHolder.getInstance().getQuestionList().get(index);
                                boolean is_mfi=question.isMarkForReview();

                                // With no selected option, mark-for-review takes precedence over
                                // skip, so a question that is both skipped and marked counts as
                                // marked. For example, a question with a selected option and the
                                // review flag set adds one to temp_mfi_count, not to the answered
                                // count.
                                if(TextUtils.isEmpty(question.getUserSelectedOption())){
                                    if(is_mfi){
                                        temp_markforreview_count++;
                                    } else {
                                        if(question.isSkip()){
                                            temp_unanswered_count++;
                                        } else {
                                            temp_not_visited_count++;
                                        }
                                    }

                                } else {
                                    if(is_mfi){
                                        temp_mfi_count++;
                                    } else {
                                        temp_answered_count++;
                                    }
                                }
                            }

                            // Each count view is null-checked before its text is set; the
                            // empty-string prefix turns the int into text.
                            if(answeredText !=null){

                                answeredText.setText("" + temp_answered_count);
                            }
                            if(notVisitedText !=null){

                                notVisitedText.setText("" + temp_not_visited_count);
                            }
                            if(unansweredText !=null){

                                unansweredText.setText("" + temp_unanswered_count);
                            }
                            if(markForReviewText !=null){

                                markForReviewText.setText("" + temp_markforreview_count);
                            }
                            if(answeredAndMfrText !=null){

                                answeredAndMfrText.setText("" + temp_mfi_count);
                            }

                        }
                    }else {
                        if (callbacks !=null){
                            callbacks.onFilterApplied(false,questionAdapter);
                            questionAdapter.notifyDataSetChanged();
                        }
                    }

                    // Runs in both branches, even when callbacks is null, while the activity is attached.
                    if (getActivity() != null && isAdded()) {
                        getActivity().supportInvalidateOptionsMenu();
                    }

                }
            }

            // The options menu is also refreshed when the drawer opens or closes, but not after
            // the fragment has left its activity.
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (getActivity() == null || !isAdded()) {
                    return;
                }

                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu();
            }
        };

        // syncState is posted to the drawer layout's message queue, so the toggle's indicator is
        // synced after setUp returns instead of during it.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        // setDrawerListener holds a single listener, so this toggle replaces any listener set
        // earlier on the layout.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    public void onSyncStart(SyncItem syncItem) {

    }

    @Override
    public void onViewBound(ContentItem contentItem, Boolean isSelect, LinearLayout question_framelayout) {

    }

    @Override
    public void onConfirm(Object paletteinput) {

    }

    /**
     * Returns false until setUp supplies the layout; after that, asks the layout whether the
     * container's drawer is open.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    @Override
    public void onComplete(Object imageUrl) {

    }

    @Override
    public void onSyncEnd(SyncItem syncItem) {

    }

    @Override
    public void closeDrawer(Object parameter) {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    /**
     * Runs after onCreateView, so questionRecycler is already bound. The grid layout manager and
     * the spacing decoration both use 5 columns; if they differ, the decoration's column
     * arithmetic no longer matches the grid.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        setupViews( );

        questionAdapter=new QuestionAdapter(getActivity(),this,true,true);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 5);
        // 15 dp is converted to pixels first, because the decoration works in raw pixels.
        questionRecycler.addItemDecoration(new GridSpacingItemDecoration(5, dpToPx(15), true));

        questionRecycler.setLayoutManager(mLayoutManager);

        questionRecycler.setItemAnimator(new DefaultItemAnimator());
        questionRecycler.setAdapter(questionAdapter);

        // Legend icons are drawn as text glyphs in fixed colors; the mark-for-review icon and the
        // answered-and-marked icon share a glyph and a color.
        CommonUtils.setTextViewStyle(getActivity(),answeredIcon,"ö", Color.parseColor("#63B246"),0,-1.0F);
        CommonUtils.setTextViewStyle(getActivity(),unansweredIcon,"Ā", Color.parseColor("#C42B27"),0,-1.0F);
        CommonUtils.setTextViewStyle(getActivity(),notVisitedIcon,"Ď", Color.parseColor("#C1C1C1"),0,-1.0F);
        CommonUtils.setTextViewStyle(getActivity(),markForReviewIcon,"Ã", Color.parseColor("#FF8F00"),0,-1.0F);
        CommonUtils.setTextViewStyle(getActivity(),answeredAndMfrIcon,"Ã", Color.parseColor("#FF8F00"),0,-1.0F);

    }

    /**
     * Throws ClassCastException when the host activity does not implement TemplateCallbacks, so
     * later calls can rely on that type.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (TemplateCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onConfigurationChanged( Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Bundle.getInt returns 0 when the key is absent.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }

    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

        View mainView = inflateTemplateView(inflater, container);
        // A clickable root consumes touches on its empty areas, so they do not reach views under
        // the drawer.
        mainView.setClickable(true);
        return mainView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the drawer listener, which can still fire, does not call into a detached
        // activity.
        callbacks = null;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onSaveInstanceState( Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Implemented by the host. onFilterApplied receives the adapter to change, with true when the
     * drawer settles while not open and false when it settles while open. onItemSelected receives
     * a grid selection together with the previous position.
     */
    public static interface TemplateCallbacks {
        void onFilterApplied(boolean param, QuestionAdapter adapter);

        void onItemSelected(int position, int previousPosition);
    }

}
