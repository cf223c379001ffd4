/*
 * A ViewPager whose page swiping can be switched off: while disabled it neither intercepts nor
 * handles touch events, so drags go to child views or go unhandled.
 */
package com.drarovo.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

	private Boolean disable = false;


	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Takes effect from the next touch event; null must not be passed, because both touch methods
	 * unbox this value.
	 */
	public void disableSwipe(Boolean shouldDisable) {
		disable = shouldDisable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return !disable && super.onInterceptTouchEvent(event);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return !disable && super.onTouchEvent(ev);
	}
}
