/*
 * Stand-in for MPAndroidChart (see Chart.java): a bar chart. Each entry is a bar at its x position
 * (0, 1, 2, ...), as high as its value, with its value label above it and the x axis's label
 * below; the left axis's labels run from its minimum to the highest value.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;

public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The lowest and highest value the left axis shows. */
    private float[] range() {
        // Unlike MPAndroidChart, which leaves space above the highest value and steps its axis
        // labels by rounded intervals, this stub ends the left axis exactly at the highest value
        // and spaces its labels evenly between the two ends.
        float min = getAxisLeft().getAxisMinimum() != null ? getAxisLeft().getAxisMinimum() : 0f;
        float max = min;
        for (int s = 0; s < getData().getDataSetCount(); s++) {
            for (BarEntry entry : getData().getDataSetByIndex(s).getValues()) {
                min = getAxisLeft().getAxisMinimum() != null ? min : Math.min(min, entry.getY());
                max = Math.max(max, entry.getY());
            }
        }
        return new float[]{min, max > min ? max : min + 1f};
    }

    /** The number of x positions: one past the highest x. */
    private int slots() {
        float last = 0f;
        for (int s = 0; s < getData().getDataSetCount(); s++) {
            for (BarEntry entry : getData().getDataSetByIndex(s).getValues()) {
                last = Math.max(last, entry.getX());
            }
        }
        return (int) last + 1;
    }

    private RectF plotArea() {
        RectF content = viewPortHandler.getContentRect();
        float labels = getXAxis().isEnabled() ? getXAxis().getTextSize() * 3 : 0f;
        float axis = getAxisLeft().isEnabled() ? getAxisLeft().getTextSize() * 4 : 0f;
        return new RectF(content.left + axis, content.top + dp(16), content.right, content.bottom - labels);
    }

    @Override
    protected void drawData(Canvas canvas) {
        RectF area = plotArea();
        float[] range = range();
        float slot = area.width() / slots();
        YAxis left = getAxisLeft();
        if (left.isEnabled()) {
            paint.setTextSize(left.getTextSize());
            paint.setTypeface(left.getTypeface());
            paint.setTextAlign(Paint.Align.RIGHT);
            int count = left.getLabelCount();
            for (int i = 0; i < count; i++) {
                float value = range[0] + (range[1] - range[0]) * i / (count - 1);
                float y = area.bottom - area.height() * i / (count - 1);
                paint.setColor(Color.LTGRAY);
                paint.setPathEffect(left.getGridDashPathEffect());
                canvas.drawLine(area.left, y, area.right, y, paint);
                paint.setPathEffect(null);
                paint.setColor(left.getTextColor());
                canvas.drawText(left.getValueFormatter().getFormattedValue(value, left), area.left - dp(4), y, paint);
            }
        }
        XAxis x = getXAxis();
        for (int s = 0; s < getData().getDataSetCount(); s++) {
            BarDataSet set = getData().getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                RectF bar = barRect(area, range, slot, entry);
                paint.setColor(set.getColor(i));
                canvas.drawRect(bar, paint);
                paint.setColor(getData().getValueTextColor());
                paint.setTypeface(getData().getValueTypeface());
                paint.setTextSize(dp(set.getValueTextSize()));
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(formatValue(set, entry.getY(), entry, s), bar.centerX(), bar.top - dp(2), paint);
            }
        }
        if (x.isEnabled()) {
            paint.setColor(x.getTextColor());
            paint.setTypeface(x.getTypeface());
            paint.setTextSize(x.getTextSize());
            paint.setTextAlign(x.getLabelRotationAngle() < 0 ? Paint.Align.RIGHT : Paint.Align.CENTER);
            for (int i = 0; i < slots(); i++) {
                float cx = area.left + slot * (i + 0.5f);
                float cy = area.bottom + x.getTextSize() + x.getYOffset();
                canvas.save();
                canvas.rotate(x.getLabelRotationAngle(), cx, cy);
                canvas.drawText(x.getValueFormatter().getFormattedValue(i, x), cx, cy, paint);
                canvas.restore();
            }
        }
    }

    private RectF barRect(RectF area, float[] range, float slot, BarEntry entry) {
        float half = slot * getData().getBarWidth() / 2f;
        float center = area.left + slot * (entry.getX() + 0.5f);
        float top = area.bottom - area.height() * (entry.getY() - range[0]) / (range[1] - range[0]);
        return new RectF(center - half, Math.min(top, area.bottom), center + half, Math.max(top, area.bottom));
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        RectF area = plotArea();
        float slot = area.width() / slots();
        for (int s = 0; s < getData().getDataSetCount(); s++) {
            for (BarEntry entry : getData().getDataSetByIndex(s).getValues()) {
                RectF bar = barRect(area, range(), slot, entry);
                if (x >= bar.left && x <= bar.right && y >= area.top && y <= area.bottom) {
                    return new Highlight(entry.getX(), entry.getY(), s);
                }
            }
        }
        return null;
    }
}
