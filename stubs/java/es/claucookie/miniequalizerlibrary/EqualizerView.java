// Stand-in for mini-equalizer's EqualizerView (es.claucookie.miniequalizerlibrary): three bars that
// rise and fall while animating. The served 1.0.0 has no setAnimationDuration(int) and no release().
package es.claucookie.miniequalizerlibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class EqualizerView extends View {

    private static final int BARS = 3;
    /** Bar height, as a share of the view, when stopped. */
    private static final float STOPPED = 0.1f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private int duration = 3000;
    private boolean animating;
    private float phase;

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue value = new TypedValue();
        // The library's foregroundColor and animDuration attributes are not read; the bars take
        // the theme's colorAccent, or black.
        boolean found = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true);
        paint.setColor(found && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT ? value.data : Color.BLACK);
    }

    public void animateBars() {
        animating = true;
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(a -> {
                phase = (float) a.getAnimatedValue();
                invalidate();
            });
        }
        animator.setDuration(duration);
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stopBars() {
        animating = false;
        if (animator != null) {
            animator.cancel();
        }
        invalidate();
    }

    public boolean isAnimating() {
        return animating;
    }

    /** One cycle of the bars' movement, in milliseconds. */
    public void setAnimationDuration(int duration) {
        this.duration = duration;
        if (animator != null) {
            animator.setDuration(duration);
        }
    }

    /** Stops the bars and lets go of the animator. */
    public void release() {
        stopBars();
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - getPaddingTop();
        float slot = (getWidth() - left - getPaddingRight()) / (2 * BARS - 1);
        for (int i = 0; i < BARS; i++) {
            float share = STOPPED;
            if (animating) {
                // each bar at its own speed and offset
                double turn = 2 * Math.PI * (phase * (i + 2) + i * 0.3);
                share = 0.2f + 0.8f * (float) Math.abs(Math.sin(turn));
            }
            float x = left + 2 * i * slot;
            canvas.drawRect(x, bottom - share * height, x + slot, bottom, paint);
        }
    }
}
