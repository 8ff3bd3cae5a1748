/*
 * Draws the picture through one Matrix that it owns, using the MATRIX scale type. fit resets that
 * matrix to a centre crop whenever a drawable is set or the size changes, so any earlier pan or
 * zoom is lost at that point. Touches add relative moves and scale steps onto the same matrix, so
 * the changes build on each other. PicProcessor reads the result through getImageMatrix.
 */
package com.hp.marykay.scenecamera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a picture filling the view (centre crop). While editable, one finger moves the picture and
 * two fingers zoom it; getImageMatrix() holds where it is.
 */
public class ZoomImageView extends ImageView {
	private final Matrix matrix = new Matrix();
	private boolean isEditable;
	private float lastX;
	private float lastY;
	private float lastDistance;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setIsEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	private void fit() {
		Drawable d = getDrawable();
		matrix.reset();
		if (d != null && getWidth() > 0 && d.getIntrinsicWidth() > 0) {
			// The larger ratio makes the picture cover the view. A 1000 x 500 picture in a 400 x
			// 400 view gets s = max(0.4, 0.8) = 0.8 and is drawn 800 x 400. It is shifted left by
			// (400 - 800) / 2 = -200, so the overflow is split evenly.
			float s = Math.max(getWidth() / (float) d.getIntrinsicWidth(), getHeight() / (float) d.getIntrinsicHeight());
			matrix.setScale(s, s);
			matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * s) / 2, (getHeight() - d.getIntrinsicHeight() * s) / 2);
		}
		// With no drawable, or before layout, the matrix is reset to identity.
		setImageMatrix(matrix);
	}

	/**
	 * Drops the picture and frees its pixels.
	 */
	public void releaseImageBitmap() {
		Drawable d = getDrawable();
		// The view lets go of the drawable before its bitmap is recycled, so a recycled bitmap is
		// never drawn.
		super.setImageDrawable(null);
		if (d instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			if (b != null && !b.isRecycled()) {
				b.recycle();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEditable) {
			// Returning false while not editable leaves the touch to the views behind it or to the
			// parent.
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// The finger spacing when the second finger lands is the base for the first scale
			// step.
			lastDistance = distance(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// the finger that stays goes on moving the picture from where it is
			int stay = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(stay);
			lastY = event.getY(stay);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2) {
				float d = distance(event);
				// A step is skipped when the previous spacing is 0, which would otherwise divide
				// by zero.
				if (lastDistance > 0) {
					// Fingers moving from 100 to 150 pixels apart scale the picture by 1.5 around
					// their midpoint.
					matrix.postScale(d / lastDistance, d / lastDistance, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				}
				lastDistance = d;
			} else {
				// lastX and lastY were reset when a finger lifted, so a one-finger move after a
				// pinch does not jump.
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			}
			setImageMatrix(matrix);
			break;
		}
		return true;
	}

	private static float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
