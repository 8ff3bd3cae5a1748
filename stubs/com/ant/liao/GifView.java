// Stand-in for the GifView library's com.ant.liao.GifView (not served by any registry): a view that
// shows a GIF resource, animated through android.graphics.Movie, or its first frame (BitmapFactory)
// where Movie cannot decode it, scaled to the show dimension when one is set.
package com.ant.liao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {

    /** How decoding is shown. Here the whole GIF is decoded at once, so every type shows the same. */
    public enum GifImageType {
        WAIT_FINISH, SYNC_DECODER, COVER
    }

    private Movie movie;
    private Bitmap firstFrame;
    private GifImageType type = GifImageType.SYNC_DECODER;
    private int showWidth = -1;
    private int showHeight = -1;
    private long start;

    public GifView(Context context) {
        super(context);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setGifImage(int resId) {
        try (InputStream in = getResources().openRawResource(resId)) {
            movie = Movie.decodeStream(in);
        } catch (IOException e) {
            movie = null;
        }
        firstFrame = movie == null ? BitmapFactory.decodeResource(getResources(), resId) : null;
        start = 0;
        requestLayout();
        invalidate();
    }

    public void setGifImageType(GifImageType type) {
        this.type = type;
    }

    /** Shows the GIF scaled to w x h pixels. */
    public void setShowDimension(int w, int h) {
        showWidth = w;
        showHeight = h;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = showWidth;
        int h = showHeight;
        if (w <= 0 || h <= 0) {
            w = movie != null ? movie.width() : firstFrame != null ? firstFrame.getWidth() : 0;
            h = movie != null ? movie.height() : firstFrame != null ? firstFrame.getHeight() : 0;
        }
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (movie != null && movie.width() > 0 && movie.height() > 0) {
            long now = SystemClock.uptimeMillis();
            if (start == 0) {
                start = now;
            }
            int duration = movie.duration();
            movie.setTime(duration > 0 ? (int) ((now - start) % duration) : 0);
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            canvas.scale(w / (float) movie.width(), h / (float) movie.height());
            movie.draw(canvas, 0, 0);
            canvas.restore();
            if (duration > 0) {
                postInvalidateOnAnimation();
            }
        } else if (firstFrame != null) {
            canvas.drawBitmap(firstFrame, null, new Rect(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + w, getPaddingTop() + h), null);
        }
    }
}
