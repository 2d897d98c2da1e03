/*
 * Chooses how pages move as the pager scrolls. Standard clears the transformer, so the pager's own
 * slide is used. Any other effect installs a transformer: ZoomIn and ZoomOut shrink pages as they
 * leave the centre, and every other effect fades them instead.
 */
package bookreader.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The reader's page pager, with the page-turn effect the app's settings name (jazzy_effects).
 */
public class ControlledViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut,
        RotateUp, RotateDown, Accordion
    }

    private TransitionEffect mEffect = TransitionEffect.Standard;

    public ControlledViewPager(Context context) {
        super(context);
    }

    public ControlledViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        mEffect = effect;
        setPageTransformer(false, effect == TransitionEffect.Standard ? null : new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // visible is 1 for the centred page and drops to 0 once a page is one full width
                // away. At position 0.5 it is 0.5.
                float visible = Math.max(0f, 1f - Math.abs(position));
                switch (mEffect) {
                    case ZoomIn:
                    case ZoomOut:
                        // At visible 0.5 the scale is 0.85 + 0.075 = 0.925; a page one width away
                        // is at 0.85.
                        page.setScaleX(0.85f + 0.15f * visible);
                        page.setScaleY(0.85f + 0.15f * visible);
                        break;
                    default:
                        // The alpha goes from 1 for the centred page down to 0.3 for pages one
                        // width away or more.
                        page.setAlpha(0.3f + 0.7f * visible);
                        break;
                }
            }
        });
    }
}
