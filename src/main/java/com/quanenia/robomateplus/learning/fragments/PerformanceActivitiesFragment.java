/*
 * Shows per-chapter performance in an expandable list with a colour legend, and tells a sliding-up
 * panel how far that list is scrolled. showPerformance builds the adapter over the chapters and
 * stores the filter code. Expanding a group then loads that chapter's test results from the user
 * database with the stored filter. Picking a test in the adapter looks up its content item on a
 * background thread and opens the test display with isTest false. configurePanel installs
 * PanelScrollHelper, which reports the list's scroll offset to the panel.
 */
package com.quanenia.robomateplus.learning.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanenia.callback.KeyValueListener;
import com.quanenia.model.Chapter;
import com.quanenia.model.ContentItem;
import com.quanenia.model.TestResultVo;
import com.quanenia.core.session.DataManager;
import com.quanenia.roboassessment.test.TestDisplayActivity;
import com.quanenia.robomateplus.learning.adapter.PerformanceListAdapter;
import com.robomateplus.holyheart.R;
import com.sothree.slidinguppanel.ScrollableViewHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

import lorritra.listener.PanelLayoutListener;
import lorritra.lorritra.CommonUtils;

public class PerformanceActivitiesFragment extends Fragment implements ExpandableListView.OnGroupClickListener,PanelLayoutListener {

    private ExpandableListView mListview;
    private PerformanceListAdapter mAdapter;
    TextView noDataText;
    LinearLayout performanceContainer;
    LinearLayout legendContainer;
    RelativeLayout infoContainer;
    TextView hintText;
    String filterCode;

    public PerformanceActivitiesFragment() {
        // Required empty public constructor
    }
    /**
     * Must run after initViews, because mListview is only found there.
     */
    private void bindListeners() {
        mListview.setOnGroupClickListener(this);
    }

    @TargetApi(21)
    private void initViews(View view) {
        noDataText = (TextView) view.findViewById(R.id.activitynodatamessage);
        infoContainer = (RelativeLayout) view.findViewById(R.id.info_container);
        CommonUtils.setTypeface2(getActivity(), noDataText, getString(R.string.opensans_regular_2));
        performanceContainer = (LinearLayout) view.findViewById(R.id.performanceCalenderContainer);
        mListview = (ExpandableListView) view.findViewById(R.id.attendence_activity_Table);
        hintText = (TextView) view.findViewById(R.id.hint_text);
        CommonUtils.setTypeface2(getActivity(), hintText, getString(R.string.opensans_regular_2));
        legendContainer = (LinearLayout) view.findViewById(R.id.lagendContainer);

        int layoutId = CommonUtils.isMobileUserAgent(getActivity()) ? R.layout.performance_lagends_mob : R.layout.performance_lagends_tab;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the legend root's layout_* attributes are not applied
        // before it is added to legendContainer.
        View lagendView = inflater.inflate(layoutId, null);

        View avColor = lagendView.findViewById(R.id.legend_av_color);
        avColor.setBackground(CommonUtils.createOvalDrawable(getResources().getColor(R.color.performance_av_progress_color),getResources().getColor(R.color.performance_av_progress_color),2));


        View testColor = lagendView.findViewById(R.id.legend_test_color);
        testColor.setBackground(CommonUtils.createOvalDrawable(getResources().getColor(R.color.performance_test_progress_color),getResources().getColor(R.color.performance_test_progress_color),2));

        legendContainer.addView(lagendView);
    }

    /**
     * A non-empty list builds a new adapter, shows the list and info panel, and stores the filter
     * used later by onGroupClick. A null or empty list shows the no-data text and leaves
     * filterCode unchanged.
     */
    public void showPerformance(ArrayList<Chapter> chapters,String moduleName,String filter) {
        if (chapters != null && chapters.size() > 0) {
            mAdapter = new PerformanceListAdapter(getActivity(),moduleName,true, new KeyValueListener() {
                @Override
                public void onKeyValue(final String testCode, final String displayName) {
                    // The database lookup runs off the main thread; the context is captured when
                    // the test is picked.
                    new AsyncTask<Void, Void, ContentItem>() {
                        private final Context context = getActivity();

                        @Override
                        protected void onPreExecute() {

                        }

                        @Override
                        protected ContentItem doInBackground(Void... unused) {
                            String dbName = CommonUtils.getProductDbName(context);
                            ContentItem contentItem = DataManager.getInstance(context).openUser(dbName, false).getContentItem(testCode, CommonUtils.getUserCode(context));
                            return contentItem;
                        }

                        protected void onPostExecute(ContentItem contentItem) {
                            super.onPostExecute(contentItem);
                            // If the fragment was detached while the lookup ran, nothing opens.
                            if (!isAdded())
                                return;
                            Intent intent = new Intent(getActivity(), TestDisplayActivity.class);
                            intent.putExtra("QuestionCode", contentItem.getQuestionPaperCode());
                            intent.putExtra("Duration", Integer.parseInt(contentItem.getDimension3Value()));
                            intent.putExtra("TestCode", contentItem.getTestCode());
                            intent.putExtra("ProductContentCode", contentItem.getProductContentCode());
                            intent.putExtra("isTest", false);
                            intent.putExtra("testTypeCode", contentItem.getContentTypeCode());
                            // The item's primary and secondary flags become the AV and text
                            // solution extras.
                            intent.putExtra("isAvSolution", contentItem.getPrimaryFlag());
                            intent.putExtra("isTextSolution", contentItem.getSecondaryFlag());
                            intent.putExtra("testDisplayName",displayName);
                            intent.putExtra("solutionStatus", contentItem.getSolutionStatus());
                            startActivity(intent);
                        }
                    }.execute();
                }
            });

            noDataText.setVisibility(View.GONE);
            infoContainer.setVisibility(View.VISIBLE);
            mListview.setVisibility(View.VISIBLE);
            mAdapter.setMainList(chapters);
            mListview.setAdapter(mAdapter);
            this.filterCode = filter;
        } else {
            noDataText.setVisibility(View.VISIBLE);
            infoContainer.setVisibility(View.GONE);
            mListview.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_performance_activites_tab, container, false);
        initViews(view);
        bindListeners();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        Log.d("san", "Group click expanded " + parent.isGroupExpanded(groupPosition));

        if (parent.isGroupExpanded(groupPosition)) {
            v.findViewById(R.id.groupIndicator).startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_45_reverse));
        } else {
            String dbName = CommonUtils.getProductDbName(getActivity());
            // The group's title view carries the chapter code as its tag.
            String chapterCode = v.findViewById(R.id.txtTitle).getTag().toString();
            ArrayList<TestResultVo> testResultVos = DataManager.getInstance(getActivity()).openUser(dbName, false).
                    getTestResults(filterCode,chapterCode, CommonUtils.getUserCode(getActivity()),"","");
            mAdapter.setChildren(groupPosition, testResultVos);
            mAdapter.notifyDataSetChanged();
            v.findViewById(R.id.groupIndicator).startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_45));
        }
        return false;
    }

    @Override
    public void configurePanel(SlidingUpPanelLayout panel) {
        panel.setScrollableViewHelper(new PanelScrollHelper());
    }

    /**
     * Reports mListview's scroll offset in pixels, whatever view the panel passes in. It returns 0
     * when the list has no children or no adapter.
     */
    public class PanelScrollHelper extends ScrollableViewHelper {

        @Override
        public int getScrollableViewScrollPosition(View scrollableView, boolean hasScrollListener) {
            if (mListview instanceof ExpandableListView) {
                if (mListview.getChildCount() > 0) {
                    int scrollTopDiff = 0;
                    ListAdapter adapter = mListview.getAdapter();

                    if (adapter == null)
                        return 0;

                    // Measured from the top, assuming rows of equal height. For example, first
                    // visible position 3, row height 100 and child top -20 give 3*100+20 = 320.
                    if (hasScrollListener) {
                        View child = mListview.getChildAt(0);
                        scrollTopDiff = mListview.getFirstVisiblePosition() * child.getHeight() - child.getTop();
                    } else {
                        View child = mListview.getChildAt(mListview.getChildCount() - 1);
                        int scrollBottomDiff = (adapter.getCount() - mListview.getLastVisiblePosition() - 1) * child.getHeight() + child.getBottom();
                        scrollTopDiff = scrollBottomDiff - mListview.getBottom();
                    }

                    return scrollTopDiff;
                } else {
                    return 0;
                }
            }
            return 0;
        }
    }
}
