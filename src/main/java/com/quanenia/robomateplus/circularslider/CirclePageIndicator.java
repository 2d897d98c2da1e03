/*
 * Draws one dot per page of an attached ViewPager, spaced four radii apart and centred
 * horizontally. The selected page's dot uses the fill colour and the others the page colour. Dots
 * appear only after setViewPager, which records the current page and registers a listener that
 * updates it and redraws on each selection. Measuring and drawing both take the page count from
 * the pager's adapter.
 */
package com.quanenia.robomateplus.circularslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a pager, one per page, the current page's dot filled.
 */
public class CirclePageIndicator extends View {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius in pixels. Each dot takes a slot four radii wide, so the radius also sets the
     * spacing.
     */
    private float radius;
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default radius of 4dp converted to pixels, which is 8px on a screen of density 2.0.
        radius = 4 * getResources().getDisplayMetrics().density;
        pagePaint.setColor(Color.LTGRAY);
        fillPaint.setColor(Color.DKGRAY);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setPageColor(int color) {
        pagePaint.setColor(color);
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // The current page is read once here so the right dot is filled before any page change is
        // reported.
        currentPage = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                invalidate();
            }
        });
        invalidate();
    }

    private int pageCount() {
        // Zero when no pager or adapter is attached yet. onMeasure then asks for padding only, and
        // onDraw draws nothing.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width covers one slot of four radii per page, plus padding. For example, 5 pages at
        // radius 8px need 160px before padding. resolveSize then fits this to the parent's limits.
        int width = (int) (pageCount() * radius * 4) + getPaddingLeft() + getPaddingRight();
        // Height is one dot's diameter plus padding and one extra pixel, so radius 8px gives 17px
        // before padding.
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom() + 1;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pageCount();
        float step = radius * 4;
        // Centres the row of slots and puts each dot in the middle of its slot. With width 200, 5
        // pages and radius 8, this gives (200 − 160) / 2 + 16 = 36, so the dots fall at 36, 68,
        // 100, 132 and 164.
        float left = (getWidth() - count * step) / 2 + radius * 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, y, radius, i == currentPage ? fillPaint : pagePaint);
        }
    }
}
