/*
 * Vertical seek bar that turns touch positions and D-pad up/down presses into progress through
 * setProgress(int, boolean), and keeps a thumb drawable on the track with full progress at the
 * top. onMeasure sizes the view from the thumb width and the track height. onSizeChanged sets the
 * track bounds and centres the thumb horizontally, onProgressRefresh later moves the thumb only
 * vertically, and onDraw draws it shifted by the padding and thumb offset. Only the three-argument
 * constructor reads the thumb, offset and disabled alpha from attributes.
 */
package com.drarovo.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.drarovo.R;

public class AbsVerticalSeekBar extends VerticalProgressBar{
    private Drawable mThumb;
    private int mKeyProgressIncrement = 1;
    private static final int NO_ALPHA = 0xFF;
    /**
     * Fraction of full opacity given to the progress drawable while disabled; the theme fallback
     * is 0.5.
     */
    private float mDisabledAlpha;
    /**
     * Pixels the thumb is drawn above its computed top in onDraw; setThumb sets it to half the
     * thumb height.
     */
    private int mThumbOffset;
    private float mTouchProgressOffset;
    public AbsVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsVerticalSeekBar(Context context) {
        super(context);
    }

    public AbsVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // setThumb runs first and sets the offset to half the thumb height, and passing
        // getThumbOffset() as the default keeps that value when the attribute is absent. Each
        // TypedArray is recycled before the next is obtained.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.SeekBar, defStyle, 0);
        setThumb(styledAttributes.getDrawable(R.styleable.SeekBar_android_thumb));
        setThumbOffset(styledAttributes.getDimensionPixelOffset(R.styleable.SeekBar_android_thumbOffset, getThumbOffset()));
        styledAttributes.recycle();
        styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.Theme, 0, 0);
        mDisabledAlpha = styledAttributes.getFloat(R.styleable.Theme_android_disabledAlpha, 0.5f);
        styledAttributes.recycle();

    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        Drawable d = getProgressDrawable();

        if (d != null) {
            // With the 0.5 fallback a disabled bar gets alpha (int)(255 * 0.5) = 127.
            d.setAlpha(isEnabled() ? NO_ALPHA : (int) (NO_ALPHA * mDisabledAlpha));
        }

        if (mThumb != null && mThumb.isStateful()) {
            int state[] = getDrawableState();
            mThumb.setState(state);
        }
    }
    void onStartTrackingTouch() {
    }

    void onStopTrackingTouch() {
    }

    /**
     * Stops the parent intercepting further touch events so a scrolling container does not take
     * over the drag; called on each ACTION_MOVE.
     */
    private void attemptClaimDrag() {
        if (mParent != null) {
            mParent.requestDisallowInterceptTouchEvent(true);
        }
    }
    public int getKeyProgressIncrement() {
        return mKeyProgressIncrement;
    }
    private int getThumbOffset() {
        return mThumbOffset;
    }

    private void onKeyChange() {

    }

    /**
     * Integer.MIN_VALUE as the gap makes setThumbPos keep the thumb's current left and right
     * edges, so only its vertical position changes.
     */
    void onProgressRefresh(float scale, boolean fromUser) {
        Drawable d = mThumb;
        if (d != null) {
            setThumbPos(getHeight(), d, scale, Integer.MIN_VALUE);
            invalidate();
        }
    }


    private void setKeyProgressIncrement(int increment) {
        mKeyProgressIncrement = increment < 0 ? -increment : increment;
    }

    private void setThumb(Drawable thumb) {
        if (thumb != null) {
            thumb.setCallback(this);
            mThumbOffset = thumb.getIntrinsicHeight() / 2;
        }
        mThumb = thumb;

        invalidate();
    }

    private void setThumbOffset(int thumbOffset) {
        mThumbOffset = thumbOffset;
        invalidate();
    }

    private void setThumbPos(int h, Drawable thumb, float scale, int gap){
        // Example: h 200 with 10 px top and bottom padding gives available 180; a 20 px thumb with
        // offset 10 gives range 180 - 20 + 20 = 180, so scale 0.25 puts the top at 0.75 * 180 =
        // 135, scale 1 at 0 and scale 0 at 180.
        int available = h - mPaddingTop - mPaddingBottom;
        int thumbWidth = thumb.getIntrinsicWidth();
        int thumbHeight = thumb.getIntrinsicHeight();

        // measured from the top, so full progress puts the thumb at the top
        int thumbPos = (int) ((1 - scale) * (available - thumbHeight + 2 * mThumbOffset));
        int left, right;
        // Integer.MIN_VALUE is a sentinel for keeping the previous horizontal bounds; any other
        // value becomes the thumb's left edge.
        if (gap == Integer.MIN_VALUE) {
            Rect oldBounds = thumb.getBounds();
            left = oldBounds.left;
            right = oldBounds.right;
        } else {
            left = gap + 0;
            right = gap + thumbWidth;
        }
        int top, bottom;

        // Bounds are relative to the padded content; onDraw adds the padding and subtracts the
        // offset, so with a half-height offset the thumb's centre runs from the bottom to the top
        // of the content.
        top = 0 + thumbPos;
        bottom = top + thumbHeight;

        thumb.setBounds(left, top, right, bottom);

    }

    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mThumb != null) {
            canvas.save();
            canvas.translate(mPaddingLeft, mPaddingTop - mThumbOffset);
            mThumb.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Up adds one increment and down subtracts one, consuming the key; at max, at 0, or for any
     * other key, the event goes to the superclass. The guard checks only the current value, so any
     * clamping of the result to 0..max is left to setProgress.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int progress = getProgress();
        switch (keyCode) {

            case KeyEvent.KEYCODE_DPAD_UP:

                if (progress < getMax()) {
                    setProgress(progress + mKeyProgressIncrement, true);
                    onKeyChange();
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:

                if (progress > 0) {
                    setProgress(progress - mKeyProgressIncrement, true);
                    onKeyChange();
                    return true;
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void trackTouchEvent(MotionEvent event) {
        final int height = getHeight();
        final int available = height - mPaddingTop - mPaddingBottom;
        int Y = height - (int) event.getY();

        float scale;
        float progress = 0;
        // Example: height 200, padding 10 each, available 180; a touch at y 110 gives Y 90 and
        // scale (90 - 10) / 180 = 0.444, so max 100 and a zero offset yield progress 44 after
        // truncation. Touches in the padding clamp to 0 or max.
        if (Y < mPaddingBottom) {
            scale = 0.0f;
        } else if (Y > height - mPaddingTop) {
            scale = 1.0f;
        } else {
            scale = (float) (Y - mPaddingBottom) / available;
            progress = mTouchProgressOffset;
        }

        final int max = getMax();
        progress += scale * max;

        setProgress((int) progress, true);
    }

    protected boolean verifyDrawable(Drawable who) {
        return who == mThumb || super.verifyDrawable(who);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false so the touch is not consumed; otherwise every action,
        // including unlisted ones, returns true.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                onStartTrackingTouch();
                trackTouchEvent(event);
                break;

            case MotionEvent.ACTION_MOVE:
                trackTouchEvent(event);
                attemptClaimDrag();
                break;

            case MotionEvent.ACTION_UP:
                trackTouchEvent(event);
                onStopTrackingTouch();
                setPressed(false);
                invalidate();
                break;

            // Cancel does not track the event, so progress stays at the last ACTION_MOVE value.
            case MotionEvent.ACTION_CANCEL:
                onStopTrackingTouch();
                setPressed(false);
                invalidate(); break;
        }
        return true;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        Drawable d = getCurrentDrawable();

        // Width is the thumb width plus horizontal padding; height is the drawable's intrinsic
        // height clamped to mMinHeight..mMaxHeight plus vertical padding, or padding alone when
        // there is no current drawable.
        int thumbWidth = (mThumb == null) ? 0 : mThumb.getIntrinsicWidth();
        int dw = 0;
        int dh = 0;
        if (d != null) {
            // the drawable's own width does not take part in the measured width
            Math.max(mMinWidth, Math.min(mMaxWidth, d.getIntrinsicWidth()));
            dw = Math.max(thumbWidth, 0);
            dh = Math.max(mMinHeight, Math.min(mMaxHeight, d.getIntrinsicHeight()));
        }
        dw += mPaddingLeft + mPaddingRight;
        dh += mPaddingTop + mPaddingBottom;

        setMeasuredDimension(resolveSize(dw, widthMeasureSpec),
                resolveSize(dh, heightMeasureSpec));
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Drawable d = getCurrentDrawable();

        int thumbWidth = mThumb == null ? 0 : mThumb.getIntrinsicWidth();
        int width = w - mPaddingRight - mPaddingLeft;
        width = Math.min(mMaxWidth, width);
        float scale = 0;
        int max = getMax();
        // A max of 0 or less leaves scale at 0 instead of dividing by it.
        if (max > 0)
            scale = (float) getProgress() / (float) max;

        if (thumbWidth > width) {
            // Thumb wider than the track: it starts at minus the gap so it overhangs both sides
            // equally; for content width 20 and a 40 px thumb the gap is 10 and the thumb spans
            // -10 to 30.
            int gapForCenteringTrack = (thumbWidth - width) / 2;

            if (mThumb != null) {
                setThumbPos(h, mThumb, scale, gapForCenteringTrack * -1);
            }
            if (d != null) {
                d.setBounds(gapForCenteringTrack, 0, (w - mPaddingRight) - mPaddingLeft
                        - gapForCenteringTrack, h - mPaddingBottom - mPaddingTop);
            }
        } else {
            if (d != null) {
                d.setBounds(0, 0, (w - mPaddingRight) - mPaddingLeft, h - mPaddingBottom
                        - mPaddingTop);
            }

            // A narrower thumb is centred: content width 60 and a 20 px thumb give gap 20, so the
            // thumb spans 20 to 40.
            int gap = (width - thumbWidth) / 2;
            if (mThumb != null) {
                setThumbPos(h, mThumb, scale, gap);
            }
        }
    }
    public synchronized void setMax(int max) {
        super.setMax(max);
        // The step is recomputed when it is 0, which also keeps the division from failing, or when
        // spanning max would take more than 20 presses; the new step is max / 20 rounded, at least
        // 1. Example: step 1 and setMax(100) gives 100 > 20, so the step becomes 5; setMax(10)
        // keeps 1.
        if (mKeyProgressIncrement == 0 || getMax() / mKeyProgressIncrement > 20) {
            setKeyProgressIncrement(Math.max(1, Math.round((float) getMax() / 20)));
        }
    }

}
