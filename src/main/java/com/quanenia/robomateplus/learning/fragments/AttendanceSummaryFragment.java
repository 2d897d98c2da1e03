/*
 * Displays attendance data, given as a list of product groups, in an expandable list inside a
 * sliding-up panel, or a no-data message when there is nothing to show. onCreateView inflates the
 * layout and looks up both views, onActivityCreated styles the message, and callers then pass data
 * in through showAttendance. configurePanel gives the panel a scroll helper that reads the same
 * list field, so the panel can follow the list's scroll position.
 */
package com.quanenia.robomateplus.learning.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quanenia.model.ProductGroup;
import com.quanenia.robomateplus.learning.adapter.LectureAttendanceAdapter;
import com.robomateplus.holyheart.R;
import com.sothree.slidinguppanel.ScrollableViewHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

import lorritra.listener.PanelLayoutListener;
import lorritra.lorritra.CommonUtils;

public class AttendanceSummaryFragment extends android.support.v4.app.Fragment implements PanelLayoutListener {

    TextView noDataMessage;
    private ExpandableListView mListview;
    private LectureAttendanceAdapter mAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_performance_attendence_tab,
                container, false);
        // The view fields are filled here, and both showAttendance and onActivityCreated
        // dereference them, so neither works until this has run.
        this.findViews(view);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    private void findViews(View view) {
        mListview = (ExpandableListView) view.findViewById(R.id.attendence_summary_list);
        noDataMessage = (TextView) view.findViewById(R.id.attendencenodatamessage);
    }

    @Override
    public void configurePanel(SlidingUpPanelLayout layout) {
        // The panel asks this helper how far the list is scrolled, so it can tell whether a drag
        // belongs to the list or to the panel.
        layout.setScrollableViewHelper(new AttendanceScrollHelper());
    }

    /**
     * A fresh adapter is built on every call. A null or empty list shows the message and hides the
     * list instead of binding.
     */
    public void showAttendance(ArrayList<ProductGroup> productSubjectArrayList) {
        mAdapter = new LectureAttendanceAdapter(getActivity());
        if (productSubjectArrayList != null && productSubjectArrayList.size() != 0) {
            noDataMessage.setVisibility(View.GONE);
            mListview.setVisibility(View.VISIBLE);
            mAdapter.setLectureList(productSubjectArrayList);
            mListview.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        } else {
            noDataMessage.setVisibility(View.VISIBLE);
            mListview.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CommonUtils.setTypeface2(getActivity(), noDataMessage,
                getString(R.string.opensans_regular_2));
    }

    // Reports the list's approximate scroll offset so the sliding panel knows when to take over
    public class AttendanceScrollHelper extends ScrollableViewHelper {

        @Override
        public int getScrollableViewScrollPosition(View scrollableView, boolean isSlidingUp) {

            // instanceof is false for null, so this reports 0 before onCreateView has set
            // mListview, just as it does for a list with no children yet.
            if (mListview instanceof ExpandableListView &&
                    mListview.getChildCount() > 0) {
                ExpandableListView absListView = mListview;
                int currentFirstVisibleItem = absListView
                        .getFirstVisiblePosition();

                View childAtTop = null;
                if (null != absListView.getAdapter()) {
                    if (isSlidingUp) {
                        childAtTop = absListView.getChildAt(0);
                        // Estimates the distance scrolled from the top by assuming every row is as
                        // tall as the first visible child. For example, first visible 3, height
                        // 100 and top -40 give 300 + 40 = 340.
                        return (currentFirstVisibleItem * childAtTop
                                .getHeight()) - childAtTop.getTop();
                    } else {
                        childAtTop = absListView.getChildAt(absListView.getChildCount() - 1);
                        // Estimates the distance left below. For example, count 10, last visible
                        // 6, row height 100, last child bottom 950 and list bottom 900 give 3 *
                        // 100 + 950 - 900 = 350.
                        return ((absListView.getAdapter().getCount() -
                                absListView.getLastVisiblePosition() - 1)
                                * childAtTop.getHeight() + childAtTop.getBottom())
                                - absListView.getBottom();
                    }
                } else {
                    return 0;
                }

            } else {

                return 0;
            }

        }
    }
}
