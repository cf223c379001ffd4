package com.google.android.material.tabs;

import android.content.Context;
import android.util.AttributeSet;

/**
 * TabLayout whose tab selection can be refused: while the SelectionListener's allowTabSelection
 * returns false, selecting another tab leaves the current one selected.
 */
public class MyTabLayout extends TabLayout {
    private SelectionListener selectionListener;

    public MyTabLayout(Context context) {
        super(context);
    }

    public MyTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public void selectTab(Tab tab, boolean updateIndicator) {
        if (selectionListener != null && tab != null && tab.getPosition() != getSelectedTabPosition()
                && !selectionListener.allowTabSelection()) {
            return;
        }
        super.selectTab(tab, updateIndicator);
    }

    public interface SelectionListener {
        boolean allowTabSelection();
    }
}
