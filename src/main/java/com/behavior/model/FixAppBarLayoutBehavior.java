/*
 * Ends a fling of the scrolling content once the app bar has reached its fully expanded or fully
 * collapsed offset. Both nested-scroll callbacks let the superclass move the bar first, then
 * compare the remaining vertical delta with the bar's current offset. Only non-touch (fling)
 * scrolls are stopped; touch drags pass through unchanged.
 */
package com.behavior.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

/**
 * App bar behaviour that stops a fling of the scrolling list once the bar is fully expanded or
 * collapsed, so the bar does not jitter against the ongoing fling.
 */
public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {

    public FixAppBarLayoutBehavior() {
        super();
    }

    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed,
                               int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
        // dyUnconsumed is the part the scrolling child could not use itself, for example a list
        // already at its top that is still flinging upward.
        stopNestedScrollIfNeeded(dyUnconsumed, child, target, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy,
                                  int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        // Runs after super, so the offset read next already includes any movement the superclass
        // just applied.
        stopNestedScrollIfNeeded(dy, child, target, type);
    }

    /**
     * A fling (non-touch scroll) going up at the top, or down at the bottom, is stopped.
     */
    private void stopNestedScrollIfNeeded(int dy, AppBarLayout child, View target, int type) {
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            int offset = getTopAndBottomOffset();
            // Offset 0 means fully expanded, and an offset of minus the total scroll range (for
            // example -200 for a 200 px range) means fully collapsed, so the bar has nowhere left
            // to move in that direction.
            if ((dy < 0 && offset == 0) || (dy > 0 && offset == -child.getTotalScrollRange())) {
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
            }
        }
    }
}
