/*
 * Builds one new QuestionWebView page per position for a ViewPager, loading it by index with the
 * current review flag and header view. setData supplies the question list, flag and header, but
 * the list is read only for the page count. Because getItemPosition returns POSITION_NONE, each
 * notifyDataSetChanged destroys and recreates every page. destroyItem cancels a page's loading
 * before it removes the view.
 */
package com.quanenia.roboassessment.test.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanenia.model.QuestionAttempt;
import com.quanenia.roboassessment.test.views.QuestionWebView;

import java.util.ArrayList;

/**
 * Adapter creating a {@link QuestionWebView} page in a {@link ViewPager} for each question.
 */
public class QuestionPagerAdapter extends PagerAdapter {
    /**
     * Starts empty so getCount returns 0 before setData is called.
     */
    ArrayList<QuestionAttempt> questions;
    TextView headerView;
    boolean reviewMode;
    private final Context mContext;

    public QuestionPagerAdapter(Context context) {
        mContext = context;
        questions = new ArrayList<>();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager destroy and rebuild every page on a data change, rather
        // than keeping existing pages.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {

        QuestionWebView questionWebView = new QuestionWebView(mContext);
        // Only the index is passed; the QuestionAttempt list stored here is not handed to the
        // page.
        questionWebView.loadQuestion(position, reviewMode, headerView);

        ((ViewPager) view).addView(questionWebView);

        return questionWebView;
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        // Stops a page's pending load before the page is detached from the pager.
        if (object != null && object instanceof QuestionWebView)
            ((QuestionWebView) object).cancelLoading();
        view.removeView((QuestionWebView) object);
    }

    /**
     * Does not notify the pager; the caller must call notifyDataSetChanged for the new data to
     * appear.
     */
    public void setData(ArrayList<QuestionAttempt> containerView, boolean reviewMode, TextView headerView) {
        this.questions = containerView;
        this.headerView = headerView;
        this.reviewMode= reviewMode;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view is itself the key object returned by instantiateItem, so identity
        // comparison matches them.
        return view == object;
    }
}
