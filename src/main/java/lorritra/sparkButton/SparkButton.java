package lorritra.sparkButton;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A button (its look comes from the views inside it) that springs out and back when
 * playAnimation() is called; the animation speed scales how long that takes.
 */
public class SparkButton extends FrameLayout {

    private static final long DURATION_MS = 500;
    private float animationSpeed = 1f;
    private AnimatorSet animator;

    public SparkButton(Context context) {
        super(context);
    }

    public SparkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationSpeed(float speed) {
        animationSpeed = speed;
    }

    public void playAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        animator = new AnimatorSet();
        animator.playTogether(ObjectAnimator.ofFloat(this, SCALE_X, 1f, 1.4f, 1f),
                ObjectAnimator.ofFloat(this, SCALE_Y, 1f, 1.4f, 1f));
        animator.setDuration((long) (DURATION_MS / animationSpeed));
        animator.start();
    }
}
