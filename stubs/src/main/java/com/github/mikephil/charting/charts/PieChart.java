/*
 * Stand-in for MPAndroidChart (see Chart.java): a pie chart. The slices share maxAngle degrees,
 * from rotationAngle clockwise, in proportion to their values, each with its value label (as a
 * percentage of the whole when percent values are on); a hole in the middle carries the centre text.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

public class PieChart extends Chart<PieData> {

    private boolean usePercentValues;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private boolean drawCenterText = true;
    private CharSequence centerText = "";
    private float centerTextSize = 12f;
    private Typeface centerTextTypeface;
    private float centerTextOffsetX;
    private float centerTextOffsetY;
    private float maxAngle = 360f;
    private float rotationAngle = 270f;
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize = 13f;
    private Typeface entryLabelTypeface;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    /** The hole's radius, in percent of the pie's. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    public void setCenterTextSize(float size) {
        centerTextSize = size;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        centerTextTypeface = typeface;
    }

    public void setCenterTextOffset(float x, float y) {
        centerTextOffsetX = dp(x);
        centerTextOffsetY = dp(y);
    }

    public void setMaxAngle(float angle) {
        maxAngle = Math.max(90f, Math.min(360f, angle));
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
    }

    public void setEntryLabelTypeface(Typeface typeface) {
        entryLabelTypeface = typeface;
    }

    // The stand-in draws no transparent circle and does not turn the pie by touch.
    public void setTransparentCircleColor(int color) {
    }

    public void setTransparentCircleAlpha(int alpha) {
    }

    public void setTransparentCircleRadius(float percent) {
    }

    public void setRotationEnabled(boolean enabled) {
    }

    private float total() {
        float total = 0f;
        for (PieEntry entry : getData().getDataSet().getValues()) {
            total += entry.getValue();
        }
        return total;
    }

    private RectF circle() {
        RectF content = viewPortHandler.getContentRect();
        float radius = Math.min(content.width(), content.height()) / 2f;
        return new RectF(content.centerX() - radius, content.centerY() - radius, content.centerX() + radius, content.centerY() + radius);
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = getData().getDataSet();
        RectF circle = circle();
        float total = total();
        float angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount() && total > 0f; i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = maxAngle * entry.getValue() / total;
            paint.setColor(set.getColor(i));
            canvas.drawArc(circle, angle, Math.max(0f, sweep - set.getSliceSpace()), true, paint);
            double middle = Math.toRadians(angle + sweep / 2f);
            float distance = circle.width() / 2f * (drawHole ? (100f + holeRadius) / 200f : 0.6f);
            float x = circle.centerX() + (float) Math.cos(middle) * distance;
            float y = circle.centerY() + (float) Math.sin(middle) * distance;
            float value = usePercentValues ? entry.getValue() / total * 100f : entry.getValue();
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(getData().getValueTextColor());
            paint.setTypeface(getData().getValueTypeface());
            paint.setTextSize(dp(set.getValueTextSize()));
            canvas.drawText(formatValue(set, value, entry, 0), x, y, paint);
            if (!TextUtils.isEmpty(entry.getLabel())) {
                paint.setColor(entryLabelColor);
                paint.setTypeface(entryLabelTypeface);
                paint.setTextSize(dp(entryLabelTextSize));
                canvas.drawText(entry.getLabel(), x, y + paint.getTextSize(), paint);
            }
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(holeColor);
            canvas.drawCircle(circle.centerX(), circle.centerY(), circle.width() / 2f * holeRadius / 100f, paint);
        }
        if (drawCenterText) {
            // The centre text is always black in this stub, whereas the library's PieChart takes
            // its colour from setCenterTextColor, with black as the default.
            paint.setColor(Color.BLACK);
            paint.setTypeface(centerTextTypeface);
            paint.setTextSize(dp(centerTextSize));
            paint.setTextAlign(Paint.Align.CENTER);
            // Lines break only at newline characters here, whereas the library wraps the centre
            // text to fit the hole using a StaticLayout.
            String[] lines = centerText.toString().split("\n");
            float y = circle.centerY() + centerTextOffsetY - paint.getTextSize() * (lines.length - 1) / 2f;
            for (String line : lines) {
                canvas.drawText(line, circle.centerX() + centerTextOffsetX, y, paint);
                y += paint.getTextSize();
            }
        }
    }

    /** A slice's highlight holds its index as x, as the library's do. */
    @Override
    public Entry entryFor(Highlight highlight) {
        int index = (int) highlight.getX();
        return index < getData().getDataSet().getEntryCount() ? getData().getDataSet().getEntryForIndex(index) : null;
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        RectF circle = circle();
        float dx = x - circle.centerX();
        float dy = y - circle.centerY();
        float total = total();
        if (total <= 0f || Math.hypot(dx, dy) > circle.width() / 2f) {
            return null;
        }
        float angle = (float) ((Math.toDegrees(Math.atan2(dy, dx)) - rotationAngle) % 360f + 720f) % 360f;
        PieDataSet set = getData().getDataSet();
        float start = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = maxAngle * set.getEntryForIndex(i).getValue() / total;
            if (angle >= start && angle < start + sweep) {
                return new Highlight(i, set.getEntryForIndex(i).getValue(), 0);
            }
            start += sweep;
        }
        return null;
    }
}
