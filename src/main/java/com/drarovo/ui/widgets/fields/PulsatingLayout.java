/*
 * Gives a RelativeLayout a pulsing background for concrete subclasses: startAnimating records the
 * current background drawable and runs an endless animator that cross-fades the background color
 * between two color resources, and stopAnimating cancels it and restores the recorded drawable.
 * The isAnimating flag ties the pair together, so a repeated start is ignored and a stop without a
 * prior start does nothing.
 */
package com.drarovo.ui.widgets.fields;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.drarovo.R;

public abstract class PulsatingLayout extends RelativeLayout {

    private ValueAnimator colorAnimation = null;
    private boolean isAnimating = false;
    private Drawable initialbackground;

    public PulsatingLayout(Context context) {
        super(context);
    }

    public PulsatingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PulsatingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The four-argument RelativeLayout constructor only exists from API 21, hence the target
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    PulsatingLayout(Context context, AttributeSet attrs, int defStyleAttr,
                    int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void startAnimating() {

        // save original background
        if (isAnimating) {
            return;
        }
        // Must be captured before the first frame, because each update replaces the background
        // with a plain color.
        initialbackground = getBackground();
        int colorFrom = getResources().getColor(R.color.white);
        int colorTo = getResources().getColor(R.color.panda_blue);
        colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);

        // REVERSE with INFINITE repeats makes one 1000 ms run go white to blue and the next go
        // back, so a full pulse takes 2 seconds.
        colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
        colorAnimation.setRepeatCount(Animation.INFINITE);
        colorAnimation.setDuration(1000);

        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                setBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });

        colorAnimation.start();
        isAnimating = true;

    }

    public void stopAnimating() {

        if (isAnimating) {
            if (colorAnimation != null) {
                colorAnimation.setRepeatCount(0);
                colorAnimation.setDuration(0);
                // Listeners are dropped before cancel so no further frame can repaint the color
                // once the saved background is restored.
                colorAnimation.removeAllUpdateListeners();
                colorAnimation.cancel();
                colorAnimation = null;
                setBackground(initialbackground);
                isAnimating = false;
            }
        }
    }
}
