/*
 * Lets the user frame a rectangle of an image and returns those pixels to the caller. onCreate
 * decodes the file behind the intent's data URI, stacks a CropView above a Cancel/Save bar, and
 * finishes at once if decoding gives no bitmap. CropView keeps the frame in bitmap pixels and
 * inverts the image matrix to map each touch into them. onSave cuts the bitmap along that frame.
 */
package com.hp.marykay.utils.imagehandle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Crops the image file named by the intent's data URI. The frame starts on the middle 80% of the
 * image; dragging inside it moves it, dragging an edge or a corner resizes it. Save returns the
 * framed pixels as a Bitmap under extra "data"; Cancel returns no data.
 */
public class CropImage extends MonitoredActivity {
    private Bitmap mBitmap;
    private CropView mCropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the URI's path is used, so it must name a local file; null means the file was
        // missing or could not be decoded.
        mBitmap = BitmapFactory.decodeFile(getIntent().getData().getPath());
        if (mBitmap == null) {
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mCropView = new CropView(this, mBitmap);
        // Height 0 with weight 1 lets the image take whatever height the button bar leaves.
        layout.addView(mCropView, new LinearLayout.LayoutParams(-1, 0, 1f));
        LinearLayout bar = new LinearLayout(this);
        layout.addView(bar);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> finish());
        bar.addView(cancel, new LinearLayout.LayoutParams(0, -2, 1f));
        Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(v -> onSave());
        bar.addView(save, new LinearLayout.LayoutParams(0, -2, 1f));
        setContentView(layout);
    }

    private void onSave() {
        Rect r = mCropView.mCrop;
        // The touch handling keeps mCrop inside the bitmap and at least one pixel wide, which
        // createBitmap requires.
        Bitmap cropped = Bitmap.createBitmap(mBitmap, r.left, r.top, r.width(), r.height());
        setResult(RESULT_OK, new Intent().putExtra("data", cropped));
        finish();
    }

    /** The image with the crop frame, kept in bitmap pixels, drawn over it. */
    private static class CropView extends ImageViewTouchBase {
        /**
         * Bit flags for what a touch grabbed; a vertical and a horizontal edge combine for a
         * corner, such as LEFT|TOP, while MOVE is used alone.
         */
        private static final int LEFT = 1, RIGHT = 2, TOP = 4, BOTTOM = 8, MOVE = 16;
        /**
         * In bitmap pixels, not view pixels, and package-visible so onSave can read it.
         */
        final Rect mCrop;
        private final Rect mBounds;
        private final Paint mPaint = new Paint();
        /**
         * Reused on each touch to hold the inverse of the image matrix, which maps view
         * coordinates to bitmap pixels.
         */
        private final Matrix mInverse = new Matrix();
        private int mGrab;
        private float mLastX, mLastY;

        CropView(Context context, Bitmap bitmap) {
            super(context);
            mBounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // A tenth is inset on each side: a 500x300 image starts with the frame (50, 30, 450,
            // 270).
            mCrop = new Rect(mBounds.width() / 10, mBounds.height() / 10,
                    mBounds.width() - mBounds.width() / 10, mBounds.height() - mBounds.height() / 10);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(3);
            mPaint.setColor(Color.WHITE);
            setImageBitmapResetBase(bitmap, true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            RectF frame = new RectF(mCrop);
            // Mapped into view pixels on each draw, so the frame follows the image's current scale
            // and offset.
            getImageViewMatrix().mapRect(frame);
            canvas.drawRect(frame, mPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Recomputed for every event because the image matrix can change after layout.
            getImageViewMatrix().invert(mInverse);
            float[] p = {event.getX(), event.getY()};
            mInverse.mapPoints(p);
            // The touch tolerance is 24dp converted to bitmap pixels: on a 2x-density screen with
            // the image drawn at half size, 48 view pixels become 96 bitmap pixels.
            float slop = mInverse.mapRadius(24 * getResources().getDisplayMetrics().density);
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // A touch can grab a vertical edge only within the frame's height widened by slop,
                // and a horizontal edge only within its widened width.
                boolean alongY = p[1] > mCrop.top - slop && p[1] < mCrop.bottom + slop;
                boolean alongX = p[0] > mCrop.left - slop && p[0] < mCrop.right + slop;
                mGrab = 0;
                // The else-if gives the left edge priority when a narrow frame puts both vertical
                // edges within reach.
                if (alongY && Math.abs(p[0] - mCrop.left) < slop) {
                    mGrab |= LEFT;
                } else if (alongY && Math.abs(p[0] - mCrop.right) < slop) {
                    mGrab |= RIGHT;
                }
                if (alongX && Math.abs(p[1] - mCrop.top) < slop) {
                    mGrab |= TOP;
                } else if (alongX && Math.abs(p[1] - mCrop.bottom) < slop) {
                    mGrab |= BOTTOM;
                }
                // A touch inside the frame but off every edge drags the whole frame; a touch
                // outside it grabs nothing, and the moves that follow change nothing.
                if (mGrab == 0 && mCrop.contains((int) p[0], (int) p[1])) {
                    mGrab = MOVE;
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Edges follow the finger but keep the frame inside the image and at least a
                // touch slop wide; a move keeps the frame's size.
                int min = Math.max(1, (int) slop);
                // Edges jump to the finger's rounded bitmap position rather than moving by a
                // delta.
                int x = Math.round(p[0]), y = Math.round(p[1]);
                if (mGrab == MOVE) {
                    // The step since the last event is clamped so the frame cannot leave the
                    // bitmap: with left at 10 and a step of -25, dx becomes -10.
                    int dx = Math.max(-mCrop.left, Math.min(mBounds.right - mCrop.right, Math.round(p[0] - mLastX)));
                    int dy = Math.max(-mCrop.top, Math.min(mBounds.bottom - mCrop.bottom, Math.round(p[1] - mLastY)));
                    mCrop.offset(dx, dy);
                    // The stored point advances only by the step that was applied, so after
                    // hitting a bound the finger must come back to that point before the frame
                    // moves again.
                    p[0] = mLastX + dx;
                    p[1] = mLastY + dy;
                }
                if ((mGrab & LEFT) != 0) {
                    // Left stays at least min short of right and never below 0: with right at 200
                    // and min at 24, left is capped at 176.
                    mCrop.left = Math.max(0, Math.min(x, mCrop.right - min));
                } else if ((mGrab & RIGHT) != 0) {
                    mCrop.right = Math.min(mBounds.right, Math.max(x, mCrop.left + min));
                }
                if ((mGrab & TOP) != 0) {
                    mCrop.top = Math.max(0, Math.min(y, mCrop.bottom - min));
                } else if ((mGrab & BOTTOM) != 0) {
                    mCrop.bottom = Math.min(mBounds.bottom, Math.max(y, mCrop.top + min));
                }
                invalidate();
            }
            // Stored for every event, including DOWN, so the first MOVE is measured from the
            // touch-down point.
            mLastX = p[0];
            mLastY = p[1];
            // Consuming every event keeps the rest of the gesture coming to this view.
            return true;
        }
    }
}
