/*
 * Wraps the Material bottom sheet behaviour with one switch that turns drag gestures on or off.
 */
package com.behavior.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Bottom sheet behaviour whose dragging can be switched off, so the expanded player sheet is not
 * pulled down while its own controls are used. Declared on the player bar layout with
 * app:layout_behavior="com.behavior.model.YPYBottomSheetBehavior".
 */
public class YPYBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public YPYBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * False makes the sheet ignore drags; its state still changes through setState.
     */
    public void setAllowDragging(boolean allowDragging) {
        // Delegates to BottomSheetBehavior.setDraggable and keeps no state of its own.
        setDraggable(allowDragging);
    }
}
