/*
 * Lays menu containers behind a content view and slides the content sideways to uncover them.
 * attachToActivity moves the activity's existing view tree into this layout as the content, so
 * show, toggle and touch handling move nothing until it has run. Every state change goes through
 * show, which records the target in showing, makes the matching container visible for a menu
 * target and moves the content's translationX. On each frame of that move, onContentMoved
 * recomputes the uncovered menu's parallax offset and fade from how far the content has travelled.
 * onDown classifies each gesture on ACTION_DOWN, and a menu opens or closes only on ACTION_UP.
 */
package com.drarovo.ui.widgets.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Side menus behind the activity's content. The content slides aside to show the menu (mode 0:
 * menu on the left, 1: menu on the right, 2: menu on the left and secondary menu on the right).
 * Touch mode 0 lets a swipe from the screen edge open a menu, 1 a swipe anywhere, 2 none; while a
 * menu is open a touch on the uncovered strip of the content closes it.
 */
public class SlidingMenu extends FrameLayout {

    private static final int MODE_LEFT = 0;
    private static final int MODE_RIGHT = 1;
    private static final int MODE_LEFT_RIGHT = 2;
    private static final int TOUCHMODE_MARGIN = 0;
    private static final int TOUCHMODE_FULLSCREEN = 1;
    /**
     * attachToActivity compares only against this value; any other slideStyle uses the content
     * frame.
     */
    private static final int SLIDING_WINDOW = 0;
    private static final int SHOWING_CONTENT = 0;
    private static final int SHOWING_MENU = 1;
    private static final int SHOWING_SECONDARY_MENU = 2;
    private static final int ANIMATION_DURATION = 250;
    /**
     * Edge band for touch mode 0, converted to pixels in the constructor, e.g. 96 px at density 2.
     */
    private static final int MARGIN_THRESHOLD_DP = 48;

    /**
     * Called from show when the state changes from a menu to the content.
     */
    public interface OnCloseListener {
        void onClose();
    }

    private final FrameLayout menuContainer;
    private final FrameLayout secondaryMenuContainer;
    private final int touchSlop;
    private final int marginThreshold;
    private View menu;
    private View secondaryMenu;
    private View content;
    private int mode = MODE_LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    /**
     * One of SHOWING_CONTENT, SHOWING_MENU or SHOWING_SECONDARY_MENU; it is set at the start of
     * show, before the animation ends.
     */
    private int showing = SHOWING_CONTENT;
    /**
     * Width of content left showing when a menu is open. The menu width is the view width minus
     * this, e.g. 1080 - 200 = 880 px.
     */
    private int behindOffset;
    /**
     * Parallax factor: a closed menu sits shifted by behindWidth times this, e.g. 880 * 0.25 = 220
     * px.
     */
    private float behindScrollScale;
    /**
     * A closed menu has alpha 1 - fadeDegree, e.g. 0.65 for 0.35, and it rises to 1 as the menu
     * opens.
     */
    private float fadeDegree;
    private Drawable shadowDrawable;
    private int shadowWidth;
    private OnCloseListener onCloseListener;
    private float downX;
    private float downY;
    /**
     * Both flags are recomputed by onDown on every ACTION_DOWN.
     */
    private boolean closeOnUp;
    private boolean swipeAllowed;

    public SlidingMenu(Context context) {
        super(context);
        menuContainer = new FrameLayout(context);
        secondaryMenuContainer = new FrameLayout(context);
        // The containers are added first, so the content, added later in attachToActivity, draws
        // on top of them.
        addView(menuContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.START));
        addView(secondaryMenuContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.END));
        // Hidden until show picks one, so neither menu shows through before the first open.
        menuContainer.setVisibility(INVISIBLE);
        secondaryMenuContainer.setVisibility(INVISIBLE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        marginThreshold = (int) (MARGIN_THRESHOLD_DP * getResources().getDisplayMetrics().density);
    }

    /**
     * Puts this view in place of the activity's content (slideStyle 1) or of its whole window
     * (slideStyle 0), which then becomes the sliding content.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        // The decor view's first child is the whole window layout, including any action bar. The
        // content frame holds only the activity's own layout.
        ViewGroup parent = slideStyle == SLIDING_WINDOW ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        // Only the first child is moved, so the activity must have set its content before this
        // call.
        View activityContent = parent.getChildAt(0);
        parent.removeView(activityContent);
        parent.addView(this);
        content = activityContent;
        // Added last, the content is drawn above both menus.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getMenu() {
        return menu;
    }

    public View getSecondaryMenu() {
        return secondaryMenu;
    }

    public boolean isMenuShowing() {
        return showing != SHOWING_CONTENT;
    }

    public boolean isSecondaryMenuShowing() {
        return showing == SHOWING_SECONDARY_MENU;
    }

    public void setBehindOffset(int offsetPixels) {
        behindOffset = offsetPixels;
        // requestLayout makes onMeasure size the menus to the new behind width.
        requestLayout();
    }

    public void setBehindOffsetRes(int resId) {
        setBehindOffset(getResources().getDimensionPixelOffset(resId));
    }

    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setMenu(int layoutResId) {
        // Inflating against menuContainer without attaching gives the root view that container's
        // layout params.
        menu = LayoutInflater.from(getContext()).inflate(layoutResId, menuContainer, false);
        menuContainer.removeAllViews();
        menuContainer.addView(menu);
    }

    public void setMode(int mode) {
        this.mode = mode;
        ((LayoutParams) menuContainer.getLayoutParams()).gravity = mode == MODE_RIGHT ? Gravity.END : Gravity.START;
        requestLayout();
    }

    public void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }

    public void setSecondaryMenu(int layoutResId) {
        secondaryMenu = LayoutInflater.from(getContext()).inflate(layoutResId, secondaryMenuContainer, false);
        secondaryMenuContainer.removeAllViews();
        secondaryMenuContainer.addView(secondaryMenu);
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = getContext().getDrawable(resId);
        invalidate();
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void showMenu() {
        showMenu(true);
    }

    public void showMenu(boolean animate) {
        show(SHOWING_MENU, animate);
    }

    /**
     * The secondary menu exists only in mode 2; in the other modes this shows the content.
     */
    public void showSecondaryMenu(boolean animate) {
        // In modes 0 and 1 this therefore closes any open menu.
        show(mode == MODE_LEFT_RIGHT ? SHOWING_SECONDARY_MENU : SHOWING_CONTENT, animate);
    }

    public void toggle() {
        toggle(true);
    }

    public void toggle(boolean animate) {
        // From the secondary menu this goes back to the content, not to the primary menu.
        show(isMenuShowing() ? SHOWING_CONTENT : SHOWING_MENU, animate);
    }

    private int getBehindWidth() {
        // This is 0 before layout, when the width is still 0, and whenever behindOffset exceeds
        // the width.
        return Math.max(0, getWidth() - behindOffset);
    }

    private float getContentTarget() {
        if (showing == SHOWING_CONTENT) {
            return 0;
        }
        // A positive target slides the content right to uncover a start-side menu, and a negative
        // one slides it left. With width 1080 and offset 200 the target is +880 or -880.
        boolean onRight = showing == SHOWING_SECONDARY_MENU || mode == MODE_RIGHT;
        return onRight ? -getBehindWidth() : getBehindWidth();
    }

    private void show(int target, boolean animate) {
        // This must be computed before showing is overwritten, so that onClose fires only on a
        // real change from a menu to the content.
        boolean closing = showing != SHOWING_CONTENT && target == SHOWING_CONTENT;
        showing = target;
        if (target != SHOWING_CONTENT) {
            View shown = target == SHOWING_MENU ? menuContainer : secondaryMenuContainer;
            View other = target == SHOWING_MENU ? secondaryMenuContainer : menuContainer;
            // Only one container stays visible, so the other menu cannot show through while the
            // content moves.
            other.setVisibility(INVISIBLE);
            shown.setVisibility(VISIBLE);
        }
        if (content != null) {
            // Cancelling lets a new target take over mid-slide, starting from the content's
            // current position.
            content.animate().cancel();
            if (animate) {
                // The update listener refreshes parallax and fade on every frame. The end action
                // makes a last call at the final position.
                content.animate().translationX(getContentTarget()).setDuration(ANIMATION_DURATION)
                        .setUpdateListener(animation -> onContentMoved())
                        .withEndAction(this::onContentMoved);
            } else {
                content.setTranslationX(getContentTarget());
                onContentMoved();
            }
        }
        // onClose fires as the closing animation starts, not when it ends.
        if (closing && onCloseListener != null) {
            onCloseListener.onClose();
        }
    }

    /**
     * Applies the behind scroll scale and the fade to the uncovered menu, and hides both menus
     * once the content is back in place.
     */
    private void onContentMoved() {
        float translation = content.getTranslationX();
        int behindWidth = getBehindWidth();
        // Openness runs from 0 to 1, e.g. a translation of 440 of 880 gives 0.5.
        float openness = behindWidth == 0 ? 0 : Math.min(1f, Math.abs(translation) / behindWidth);
        // With a negative translation the right-side menu is uncovered: the primary menu in mode
        // 1, the secondary menu otherwise.
        View shown = translation < 0 ? (mode == MODE_RIGHT ? menuContainer : secondaryMenuContainer) : menuContainer;
        float direction = translation < 0 ? 1 : -1;
        // At openness 0.5, behindWidth 880 and scale 0.25, a left menu sits at -110 px. Fully
        // open, it sits at 0.
        shown.setTranslationX(direction * (1 - openness) * behindWidth * behindScrollScale);
        shown.setAlpha(1 - fadeDegree * (1 - openness));
        // The showing check keeps the first frame of an opening slide, when translation is still
        // 0, from hiding the menu that show has just revealed.
        if (translation == 0 && showing == SHOWING_CONTENT) {
            menuContainer.setVisibility(INVISIBLE);
            secondaryMenuContainer.setVisibility(INVISIBLE);
        }
        invalidate();
    }

    private boolean isOnContent(float x) {
        // getX includes the translation, so this tests the strip of content still visible beside
        // an open menu.
        return content != null && x >= content.getX() && x <= content.getX() + content.getWidth();
    }

    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        // A swipe can start only while the content is showing: from anywhere in touch mode 1, or
        // within the edge band at either side in mode 0. Touch mode 2 allows no swipe.
        closeOnUp = showing != SHOWING_CONTENT && isOnContent(downX);
        swipeAllowed = showing == SHOWING_CONTENT && (touchModeAbove == TOUCHMODE_FULLSCREEN
                || (touchModeAbove == TOUCHMODE_MARGIN && (downX < marginThreshold || downX > getWidth() - marginThreshold)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The menus are measured exactly to the behind width, the same width getBehindWidth uses
        // for the content target.
        int behindWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - behindOffset), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        menuContainer.measure(behindWidthSpec, heightSpec);
        secondaryMenuContainer.measure(behindWidthSpec, heightSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (content != null) {
            content.animate().cancel();
            // The target depends on the width, so after a resize the content jumps straight to its
            // new target without animating.
            content.setTranslationX(getContentTarget());
            onContentMoved();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadowDrawable != null && content != null && content.getTranslationX() != 0) {
            int left = (int) content.getX();
            // The shadow is drawn on the content's edge next to the uncovered menu: its left side
            // when the content has moved right.
            if (content.getTranslationX() > 0) {
                shadowDrawable.setBounds(left - shadowWidth, 0, left, getHeight());
            } else {
                shadowDrawable.setBounds(left + content.getWidth(), 0, left + content.getWidth() + shadowWidth, getHeight());
            }
            shadowDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            onDown(ev);
            // A down on the visible content strip is taken here, so taps meant to close the menu
            // never reach the content's children.
            return closeOnUp;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && swipeAllowed) {
            float dx = ev.getX() - downX;
            // A swipe is taken over once the horizontal drag passes the touch slop and is larger
            // than the vertical drag, e.g. with slop 16, dx 30 and dy 10.
            return Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            onDown(ev);
            // Claiming the down keeps ACTION_UP coming here when no child has consumed the
            // gesture.
            return closeOnUp || swipeAllowed;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            if (closeOnUp) {
                show(SHOWING_CONTENT, true);
            } else if (swipeAllowed && dx > touchSlop && mode != MODE_RIGHT) {
                show(SHOWING_MENU, true);
            } else if (swipeAllowed && dx < -touchSlop && mode != MODE_LEFT) {
                // A leftward swipe opens the primary menu in mode 1 and the secondary menu in mode
                // 2, and mode 0 ignores it.
                show(mode == MODE_RIGHT ? SHOWING_MENU : SHOWING_SECONDARY_MENU, true);
            }
        }
        return true;
    }
}
