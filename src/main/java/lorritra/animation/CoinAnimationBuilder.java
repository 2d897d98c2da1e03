/*
 * Builder whose setters return itself; start does the work. It adds an ImageView showing a copy of
 * the source's drawable, or else its background, to the activity's decor view at the source's
 * position. It then moves the copy to the target's position while scaling it to 0.4, and removes
 * it when the set ends.
 */
package lorritra.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Flies a copy of a view (a coin) from where the source view is to where the target view is,
 * shrinking it on the way, then removes the copy.
 */
public class CoinAnimationBuilder {

    private static final long DURATION_MS = 700;
    private Context context;
    private View sourceView;
    private View target;
    private long delay;
    private final List<Animator.AnimatorListener> listeners = new ArrayList<>();

    public CoinAnimationBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public CoinAnimationBuilder setSourceView(View sourceView) {
        this.sourceView = sourceView;
        return this;
    }

    public CoinAnimationBuilder setTarget(View target) {
        this.target = target;
        return this;
    }

    public CoinAnimationBuilder setDelay(long delay) {
        this.delay = delay;
        return this;
    }

    public CoinAnimationBuilder addListener(Animator.AnimatorListener listener) {
        listeners.add(listener);
        return this;
    }

    public void start() {
        // Does nothing unless the context is an Activity, which is needed for the decor view, and
        // both views are set.
        if (!(context instanceof Activity) || sourceView == null || target == null) {
            return;
        }
        final ViewGroup root = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        int[] rootAt = new int[2];
        int[] from = new int[2];
        int[] to = new int[2];
        root.getLocationInWindow(rootAt);
        sourceView.getLocationInWindow(from);
        target.getLocationInWindow(to);

        final ImageView coin = new ImageView(context);
        // newDrawable gives the copy its own Drawable instance, so sizing it does not change the
        // source's image. Without a constant state the same instance is shared.
        Drawable picture = sourceView instanceof ImageView ? ((ImageView) sourceView).getDrawable() : null;
        if (picture != null) {
            coin.setImageDrawable(picture.getConstantState() != null
                    ? picture.getConstantState().newDrawable() : picture);
        } else {
            Drawable background = sourceView.getBackground();
            coin.setBackground(background != null && background.getConstantState() != null
                    ? background.getConstantState().newDrawable() : background);
        }
        // The size matches the source with a floor of one pixel, so a source not yet laid out
        // (0x0) still yields a 1x1 view.
        root.addView(coin, new ViewGroup.LayoutParams(Math.max(1, sourceView.getWidth()), Math.max(1, sourceView.getHeight())));
        // Subtracting rootAt turns window coordinates into positions inside the decor view. A
        // source at (300, 500) with the root at (0, 40) starts at x 300, y 460.
        coin.setX(from[0] - rootAt[0]);
        coin.setY(from[1] - rootAt[1]);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(coin, View.X, to[0] - rootAt[0]),
                ObjectAnimator.ofFloat(coin, View.Y, to[1] - rootAt[1]),
                ObjectAnimator.ofFloat(coin, View.SCALE_X, 1f, 0.4f),
                ObjectAnimator.ofFloat(coin, View.SCALE_Y, 1f, 0.4f));
        // The delay postpones all four animators together, and each runs for 700 ms.
        set.setStartDelay(delay);
        set.setDuration(DURATION_MS);
        for (Animator.AnimatorListener listener : listeners) {
            set.addListener(listener);
        }
        // The caller's listeners are registered first, and this one removes the copy when the set
        // ends.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                root.removeView(coin);
            }
        });
        set.start();
    }
}
