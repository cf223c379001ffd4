/*
 * Keeps a progress value clamped between 0 and a non-negative max. On every change it turns the
 * filled fraction into a drawable level, calls onProgressRefresh for subclasses and redraws. The
 * drawable is sized to the view minus padding in onSizeChanged and drawn shifted by the padding.
 * Measuring clamps its intrinsic size between the min and max fields. The progress and max
 * accessors are synchronized on the view.
 */
package com.drarovo.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress bar that fills from bottom to top. The progress drawable comes from the style's
 * progressDrawable; its progress layer (or the drawable itself) gets the level for the progress.
 */
public class VerticalProgressBar extends View {
    /**
     * Limits for the drawable's intrinsic size in onMeasure; they are package-private, so other
     * classes in this package can change them.
     */
    int mMinWidth = 24;
    int mMaxWidth = 48;
    int mMinHeight = 24;
    int mMaxHeight = 48;
    private int mProgress;
    private int mMax;
    private Drawable mProgressDrawable;

    public VerticalProgressBar(Context context) {
        this(context, null);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The attribute ids must stay in ascending order for obtainStyledAttributes.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max,
                android.R.attr.progress, android.R.attr.progressDrawable}, defStyle, 0);
        mMax = a.getInt(0, 100);
        // The styled progress is clamped into 0..max; for example, progress 150 with max 100
        // starts at 100.
        mProgress = Math.max(0, Math.min(mMax, a.getInt(1, 0)));
        mProgressDrawable = a.getDrawable(2);
        a.recycle();
        if (mProgressDrawable != null) {
            // The callback lets the drawable ask this view to redraw, which verifyDrawable
            // accepts.
            mProgressDrawable.setCallback(this);
        }
        // Applies the level once, so the drawable matches the styled progress before the first
        // draw.
        refreshProgress(false);
    }

    public Drawable getProgressDrawable() {
        return mProgressDrawable;
    }

    Drawable getCurrentDrawable() {
        return mProgressDrawable;
    }

    public synchronized int getProgress() {
        return mProgress;
    }

    public synchronized int getMax() {
        return mMax;
    }

    public synchronized void setMax(int max) {
        // A negative max becomes 0, and a progress above the new max is lowered; for example,
        // progress 80 after setMax(50) becomes 50.
        mMax = Math.max(0, max);
        mProgress = Math.min(mProgress, mMax);
        refreshProgress(false);
    }

    public synchronized void setProgress(int progress) {
        setProgress(progress, false);
    }

    synchronized void setProgress(int progress, boolean fromUser) {
        progress = Math.max(0, Math.min(mMax, progress));
        // If the value is unchanged after clamping, the refresh and the onProgressRefresh call are
        // skipped.
        if (progress != mProgress) {
            mProgress = progress;
            refreshProgress(fromUser);
        }
    }

    /**
     * Called after every progress or max change with the filled fraction, 0 to 1.
     */
    void onProgressRefresh(float scale, boolean fromUser) {
    }

    private void refreshProgress(boolean fromUser) {
        // With max 0 the fraction is 0 instead of NaN. For example, progress 30 of 120 gives 0.25,
        // which becomes level 2500.
        float scale = mMax > 0 ? (float) mProgress / mMax : 0;
        Drawable d = mProgressDrawable;
        // In a layered drawable only the layer with id android.R.id.progress gets the level, so
        // the other layers keep their look; any other drawable takes the level itself.
        if (d instanceof LayerDrawable && ((LayerDrawable) d).findDrawableByLayerId(android.R.id.progress) != null) {
            d = ((LayerDrawable) d).findDrawableByLayerId(android.R.id.progress);
        }
        if (d != null) {
            // Drawable levels run from 0 to 10000.
            d.setLevel((int) (scale * 10000));
        }
        onProgressRefresh(scale, fromUser);
        // invalidate works only on the UI thread, so any setter that reaches it must be called
        // there.
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mProgressDrawable != null && mProgressDrawable.isStateful()) {
            // Passes pressed, focused and similar states to a stateful drawable so it can change
            // its look.
            mProgressDrawable.setState(getDrawableState());
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mProgressDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (mProgressDrawable != null) {
            // The bounds start at 0,0 because onDraw translates the canvas by the left and top
            // padding.
            mProgressDrawable.setBounds(0, 0, w - mPaddingRight - mPaddingLeft, h - mPaddingBottom - mPaddingTop);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mProgressDrawable != null) {
            canvas.save();
            canvas.translate(mPaddingLeft, mPaddingTop);
            mProgressDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dw = 0;
        int dh = 0;
        if (mProgressDrawable != null) {
            // The intrinsic size is clamped: a 100 px-high drawable measures as 48, and one with
            // no intrinsic size (-1) as 24. resolveSize then fits the result, plus padding, to the
            // parent's limits.
            dw = Math.max(mMinWidth, Math.min(mMaxWidth, mProgressDrawable.getIntrinsicWidth()));
            dh = Math.max(mMinHeight, Math.min(mMaxHeight, mProgressDrawable.getIntrinsicHeight()));
        }
        setMeasuredDimension(resolveSize(dw + mPaddingLeft + mPaddingRight, widthMeasureSpec),
                resolveSize(dh + mPaddingTop + mPaddingBottom, heightMeasureSpec));
    }
}
