/*
 * Animates a floating action button that rotates open and closed while two secondary views slide
 * in or out with it. click toggles the state held in isRotate, turning the parent by 135 degrees
 * and showing or hiding each secondary view only when its flag allows it. close collapses through
 * that same path. The static init puts a view into the hidden state that showIn starts from.
 */
package com.drarovo.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class FabButtonHelper {

    private final View parent;
    private final View first;
    private final View second;

    private boolean isRotate;
    private boolean isShowAudit;
    private boolean isShowAsset;

    public static void init(View view) {
        view.setVisibility(View.GONE);
        // getHeight is 0 before the view has been laid out, so the offset only takes effect once
        // the view has a size.
        view.setTranslationY(view.getHeight());
        view.setAlpha(0f);
    }

    /**
     * Returns the requested state so the caller can store it; the rotation itself runs
     * asynchronously over 200 ms.
     */
    private static boolean rotateFab(final View v, boolean rotate) {
        v.animate().setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        }).rotation(rotate ? 135f : 0f);
        return rotate;
    }

    private static void showIn(View view) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        view.setTranslationY(view.getHeight());
        view.animate().setDuration(200).translationY(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        }).alpha(1).start();

    }

    /**
     * Slides down by the view's height while fading out, and only sets GONE when the animation
     * ends, so the view stays visible while it moves.
     */
    private static void showOut(final View v) {
        v.setVisibility(View.VISIBLE);
        v.setAlpha(1f);
        v.setTranslationY(0);
        v.animate().setDuration(200).translationY(v.getHeight()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                v.setVisibility(View.GONE);
                super.onAnimationEnd(animation);
            }
        }).
                alpha(0).
                start();
    }

    /**
     * The first view gets borrowListener and the second gets cameraListener; the two flags decide
     * whether each view takes part in the toggle.
     */
    public FabButtonHelper(View parent, View first, View second, boolean isShowAudit, boolean isShowAsset, View.OnClickListener cameraListener, View.OnClickListener borrowListener) {
        this.parent = parent;
        this.first = first;
        this.second = second;
        this.isShowAudit = isShowAudit;
        this.isShowAsset = isShowAsset;
        first.setOnClickListener(borrowListener);
        second.setOnClickListener(cameraListener);
    }

    public boolean click() {
        // Flips the stored state, e.g. false becomes true, which rotates to 135 degrees and shows
        // the allowed views.
        isRotate = rotateFab(parent, !isRotate);
        if (isRotate) {
            if (isShowAudit) {
                showIn(first);
            }
            if (isShowAsset) {
                showIn(second);
            }
        } else {
            if (isShowAudit) {
                showOut(first);
            }
            if (isShowAsset) {
                showOut(second);
            }
        }
        return isRotate;
    }

    /**
     * Does nothing when already collapsed, so repeated calls never reopen the button.
     */
    public void close() {
        if (isRotate) {
            click();
        }
    }
}
