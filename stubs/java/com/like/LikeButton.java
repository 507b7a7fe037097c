// Stand-in for LikeButton (com.like, not served here): a heart that a tap toggles between liked
// (filled) and not liked (outlined), telling its OnLikeListener.
package com.like;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Lacks the library's isLiked().
 */
public class LikeButton extends ImageView {

    private static final int LIKED_COLOR = 0xFFE91E63;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path heart = new Path();
    private final Path scaled = new Path();
    private final Matrix matrix = new Matrix();
    private boolean liked;
    private OnLikeListener likeListener;

    /**
     * The library's own layout attributes, such as its icon type, are not read, and a tap changes
     * the state without the library's animation.
     */
    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        // a heart in the unit square
        heart.moveTo(0.5f, 0.25f);
        heart.cubicTo(0.5f, 0.1f, 0.05f, 0.05f, 0.05f, 0.35f);
        heart.cubicTo(0.05f, 0.6f, 0.35f, 0.75f, 0.5f, 0.92f);
        heart.cubicTo(0.65f, 0.75f, 0.95f, 0.6f, 0.95f, 0.35f);
        heart.cubicTo(0.95f, 0.05f, 0.5f, 0.1f, 0.5f, 0.25f);
        heart.close();
        setClickable(true);
        setOnClickListener(v -> {
            setLiked(!liked);
            if (likeListener != null) {
                if (liked) {
                    likeListener.liked(this);
                } else {
                    likeListener.unLiked(this);
                }
            }
        });
    }

    public void setOnLikeListener(OnLikeListener likeListener) {
        this.likeListener = likeListener;
    }

    /** Shows the state without telling the listener. */
    public void setLiked(Boolean status) {
        liked = Boolean.TRUE.equals(status);
        setActivated(liked);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        matrix.setScale(size, size);
        matrix.postTranslate(getPaddingLeft() + (w - size) / 2, getPaddingTop() + (h - size) / 2);
        heart.transform(matrix, scaled);
        paint.setStyle(liked ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setColor(liked ? LIKED_COLOR : Color.LTGRAY);
        canvas.drawPath(scaled, paint);
    }
}
