/*
 * ViewPager that can be locked: while paging is disabled it neither handles nor intercepts
 * touches, so gestures go to child views and pages change only from code such as setCurrentItem.
 */
package com.galmenix.fm.ypylibs.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping between pages can be turned off.
 */
public class YPYViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public YPYViewPager(Context context) {
        super(context);
    }

    public YPYViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The && skips the super call entirely when paging is disabled, so the pager sees no part
        // of the gesture.
        return pagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }
}
