package com.drarovo.ui.widgets.observablescrollview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

/**
 * ScrollView that can bring a view nested at any depth inside it into sight.
 */
public class ObservableScrollView extends ScrollView {

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Scrolls so that the child's top edge is at the top of this view. The child's offset is
     * summed over its parents up to this view.
     */
    public void scrollToDeepChild(Activity activity, View child) {
        int top = 0;
        View view = child;
        while (view != null && view != this) {
            top += view.getTop();
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        smoothScrollTo(0, top);
    }
}
