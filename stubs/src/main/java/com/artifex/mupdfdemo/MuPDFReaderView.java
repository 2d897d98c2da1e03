/*
 * Stand-in for MuPDF's MuPDFReaderView: shows one page of its adapter at a time. A tap on the
 * left or right quarter moves to the previous or next page; a tap elsewhere is a tap on the main
 * document area. Subclasses hear of moves, taps and hits through the protected callbacks.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class MuPDFReaderView extends FrameLayout {
    private Adapter mAdapter;
    private int mCurrent;

    public MuPDFReaderView(Context context) {
        super(context);
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        setDisplayedViewIndex(mCurrent);
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public int getDisplayedViewIndex() {
        return mCurrent;
    }

    public void setDisplayedViewIndex(int i) {
        if (mAdapter == null || mAdapter.getCount() == 0) return;
        mCurrent = Math.max(0, Math.min(i, mAdapter.getCount() - 1));
        removeAllViews();
        addView(mAdapter.getView(mCurrent, null, this));
        onMoveToChild(mCurrent);
    }

    public void moveToNext() {
        setDisplayedViewIndex(mCurrent + 1);
    }

    public void moveToPrevious() {
        setDisplayedViewIndex(mCurrent - 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        onDocMotion();
        if (event.getX() < getWidth() / 4f) moveToPrevious();
        else if (event.getX() > getWidth() * 3 / 4f) moveToNext();
        else {
            onHit(Hit.Nothing);
            onTapMainDocArea();
        }
        return true;
    }

    protected void onMoveToChild(int i) {
    }

    protected void onTapMainDocArea() {
    }

    protected void onDocMotion() {
    }

    protected void onHit(Hit item) {
    }
}
