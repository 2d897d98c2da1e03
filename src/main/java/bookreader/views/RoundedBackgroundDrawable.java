package bookreader.views;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;

/**
 * A plain rounded rectangle of one colour, for the reader's hint card.
 */
public class RoundedBackgroundDrawable extends GradientDrawable {

    private final int mColor;
    private final float mRadius;

    public RoundedBackgroundDrawable(Resources resources, int color, float radius) {
        mColor = color;
        mRadius = radius;
    }

    public void applyStyle() {
        setShape(RECTANGLE);
        setColor(mColor);
        setCornerRadius(mRadius);
    }
}
