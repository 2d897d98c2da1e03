/*
 * Drawable that fills a dark circle sized to the shorter side of its bounds and draws the icon
 * string over it in white, centred both ways.
 */
package lorritra;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * One glyph of an icon font drawn centred in its bounds, white on a dark round mark.
 */
public class FontIconDrawable extends Drawable {

    private final String mIcon;
    private final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBack = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FontIconDrawable(Context context, String icon, String fontFileName) {
        mIcon = icon;
        try {
            // A font that cannot be loaded from the assets falls back to the default typeface
            // instead of failing the constructor.
            mText.setTypeface(Typeface.createFromAsset(context.getAssets(), fontFileName));
        } catch (RuntimeException e) {
            mText.setTypeface(Typeface.DEFAULT);
        }
        mText.setColor(Color.WHITE);
        mText.setTextAlign(Paint.Align.CENTER);
        mBack.setColor(0xCC1B5E20);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // r is half the shorter side, so bounds of 100x60 give a circle of radius 30 and text size
        // 30.
        float r = Math.min(b.width(), b.height()) / 2f;
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), r, mBack);
        mText.setTextSize(r);
        // ascent is negative, so subtracting the mean of descent and ascent lowers the baseline
        // until the glyphs sit centred vertically.
        canvas.drawText(mIcon, b.exactCenterX(), b.exactCenterY() - (mText.descent() + mText.ascent()) / 2, mText);
    }

    @Override
    public void setAlpha(int alpha) {
        mText.setAlpha(alpha);
        mBack.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Alpha reaches both paints, but the colour filter reaches only the text.
        mText.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
