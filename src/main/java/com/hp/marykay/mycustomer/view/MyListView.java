/*
 * Draws each list row as a bitmap whose size, fade and vertical place depend on its distance from
 * the middle of a 300 dp band, giving a wheel-picker look. The TextView row nearest the middle is
 * drawn red, and its Integer tag is stored in select_number as the picked value.
 */
package com.hp.marykay.mycustomer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public class MyListView extends ListView {

	/**
	 * Created on first draw and reused for every child.
	 */
	private Camera mCamera;
	private Matrix mMatrix;
	private Paint mPaint;

	private static final float SCALE_DOWN_FACTOR = 1.7F;
	public int select_number;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		canvas.drawColor(Color.parseColor("#00000000"));

		int left = child.getLeft();
		int top = child.getTop();
		int width = child.getWidth();
		int height = child.getHeight();
		int half_width = width / 2;
		int half_height = height / 2;
		// The centre line is half of 300 dp in pixels; angle is a row centre's offset from it as a
		// fraction, 0 in the middle and ±1 at the band's edges.
		float screenCenterY = MyCalendar_Date.dip2px(this.getContext(), 300.0F) / 2;
		double angle = (top + half_height - screenCenterY)
				/ screenCenterY;

		// Angle 0 gives scale 1, and angle 0.5 gives 1 - (1 - 0.878) * 1.7 ≈ 0.79; scale stays
		// above 0.98 only for |angle| below about 0.15.
		float scale = (float) (1 - (1 - Math.cos(angle)) * SCALE_DOWN_FACTOR);
		float yTranslate = (float) (1 - (1 - Math.tan(angle)) * 1.8);
		TextView child_view = (TextView) child;
		if (scale > 0.98) {
			child_view.setTextColor(Color.RED);
			select_number = (Integer) child_view.getTag();
		} else {
			child_view.setTextColor(Color.parseColor("#6f6f6f"));
		}
		// When no cache bitmap is available, the row is drawn the normal way.
		child.setDrawingCacheEnabled(true);
		Bitmap bitmap = child.getDrawingCache();
		if (bitmap != null) {
			drawFace(canvas, bitmap, top, left, half_width, half_height, scale,
					yTranslate);
			return true;
		} else {
			return super.drawChild(canvas, child, drawingTime);
		}
	}

	private void drawFace(final Canvas canvas, final Bitmap bitmap,
			final int y, final int x, final int centerX, final int centerY,
			float scaleXY, float dis_y) {

		if (mCamera == null) {
			mCamera = new Camera();

		}
		mCamera.save();
		mCamera.translate(5, 0, 0);
		if (mMatrix == null) {
			mMatrix = new Matrix();
		}
		mCamera.getMatrix(mMatrix);
		mCamera.restore();
		// Scales about the row's centre, then moves the bitmap into place, shifted down by centerY
		// times -dis_y; alpha follows scale, so 0.79 gives 201.
		mMatrix.preTranslate(-centerX, -centerY);
		mMatrix.postScale(scaleXY, scaleXY);
		mMatrix.postTranslate(x + centerX, y + centerY * (-dis_y));

		if (mPaint == null) {
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setFilterBitmap(true);
		}
		mPaint.setAlpha((int) (255 * scaleXY));
		canvas.drawBitmap(bitmap, mMatrix, mPaint);
	}
}
