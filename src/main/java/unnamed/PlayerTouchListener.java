/*
 * Feeds every touch into a GestureDetector and turns each fling into one of four callbacks by its
 * dominant axis and sign; subclasses override only those they need.
 */
package unnamed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Swipe gestures on the expanded player: down collapses it, left and right skip to the next and
 * previous station, up shows the songs heard.
 */
public abstract class PlayerTouchListener implements View.OnTouchListener {
    private final GestureDetector detector;

    public PlayerTouchListener(Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the view keep receiving the gesture, so the fling
                // can be detected at all.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The start event can be null on recent platform versions; then the fling is
                // ignored.
                if (e1 == null)
                    return false;
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Horizontal wins only when strictly larger, e.g. dx -200 and dy 50 call onNext; a
                // tie counts as vertical.
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (dx < 0)
                        onNext();
                    else
                        onPrevious();
                } else if (dy > 0) {
                    onCollapse();
                } else {
                    onShowListened();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public void onCollapse() {
    }

    public void onNext() {
    }

    public void onPrevious() {
    }

    public void onShowListened() {
    }
}
