/*
 * Draws a light gray ring and, over it, a coloured arc from twelve o'clock whose sweep is the
 * progress times 360 degrees; setProgress clamps the value and redraws.
 */
package lorritra.lorritra;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as the progress goes from 0 to 1.
 */
public class HoloCircularProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;

    public HoloCircularProgressBar(Context context) {
        this(context, null);
    }

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Three density-independent pixels, so the stroke is 6 pixels wide on a density-2 screen.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
    }

    public float getProgress() {
        return progress;
    }

    /** The part done, from 0 to 1; values outside are clamped. */
    public void setProgress(float progress) {
        // For example, 1.4 stores 1 and -0.2 stores 0, so the arc never sweeps past a full circle
        // or runs backwards.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the stroke lies outside the path, so insetting by half keeps the whole ring inside
        // the padding instead of clipped at the view's edge.
        float inset = trackPaint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(bounds, trackPaint);
        // -90 degrees is twelve o'clock; a progress of 0.25 sweeps 90 degrees, ending at three
        // o'clock.
        canvas.drawArc(bounds, -90f, 360f * progress, false, progressPaint);
    }
}
