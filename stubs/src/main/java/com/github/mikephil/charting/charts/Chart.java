/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.0), a chart library that Maven
 * Central does not serve. The classes of com.github.mikephil.charting keep the library's names and
 * the members the app calls. A chart view keeps the data it is given and draws it plainly (slices
 * or bars in their colours, the value labels, the axis labels and the centre text) with no
 * animation, zoom, legend or highlight drawing; a tap on a slice or bar is reported to the
 * OnChartValueSelectedListener as the library does.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    private T data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private OnChartValueSelectedListener selectionListener;
    private boolean touchEnabled = true;
    private boolean highlightPerTapEnabled = true;
    protected float extraLeftOffset;
    protected float extraRightOffset;
    protected float extraBottomOffset;
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public void setExtraLeftOffset(float offset) {
        extraLeftOffset = dp(offset);
    }

    public void setExtraRightOffset(float offset) {
        extraRightOffset = dp(offset);
    }

    public void setExtraBottomOffset(float offset) {
        extraBottomOffset = dp(offset);
    }

    /** The data changed: draw it again. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    // The stand-in does not animate: the chart is drawn at its final state at once.
    public void animateX(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewPortHandler.getContentRect().set(getPaddingLeft() + extraLeftOffset, getPaddingTop(),
                getWidth() - getPaddingRight() - extraRightOffset, getHeight() - getPaddingBottom() - extraBottomOffset);
        if (data == null || data.getDataSetCount() == 0) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        drawData(canvas);
    }

    /** Draws the data inside viewPortHandler's content area. */
    protected abstract void drawData(Canvas canvas);

    /** The entry drawn at the point, or null. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && highlightPerTapEnabled && selectionListener != null) {
            Highlight highlight = getHighlightByTouchPoint(event.getX(), event.getY());
            if (highlight == null) {
                selectionListener.onNothingSelected();
            } else {
                selectionListener.onValueSelected(entryFor(highlight), highlight);
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** The entry a highlight points at: the data set's entry at the highlight's x. */
    public Entry entryFor(Highlight highlight) {
        DataSet<? extends Entry> set = data.getDataSetByIndex(highlight.getDataSetIndex());
        for (int i = 0; set != null && i < set.getEntryCount(); i++) {
            if (set.getEntryForIndex(i).getX() == highlight.getX()) {
                return set.getEntryForIndex(i);
            }
        }
        return null;
    }

    /** The label of a value: the set's formatter, or the number with up to one decimal. */
    protected String formatValue(DataSet<? extends Entry> set, float value, Entry entry, int setIndex) {
        IValueFormatter formatter = set.getValueFormatter();
        return formatter != null ? formatter.getFormattedValue(value, entry, setIndex, viewPortHandler)
                : new DecimalFormat("###,###,##0.#").format(value);
    }

    protected float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
