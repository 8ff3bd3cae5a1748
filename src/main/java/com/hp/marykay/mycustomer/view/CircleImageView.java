package com.hp.marykay.mycustomer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the picture under a mask with a circular hole: the circle is centred in the view, moved by
 * offsetX and offsetY, and maskWidth smaller than half the shorter side. The picture can be turned
 * about the view's centre; what shows in the circle can be taken as a round bitmap or PNG file.
 */
public class CircleImageView extends ImageView {
	/** The last round crop made by CreatNewPhoto_Bitmap. */
	public Bitmap mBitmap;
	private float borderWidth;
	private float maskWidth;
	private int maskColor = Color.BLACK;
	private int maskAlpha = 128;
	private int offsetX;
	private int offsetY;
	private int degrees;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context) {
		super(context);
	}

	public void setBorderWidth(float borderWidth) {
		this.borderWidth = borderWidth;
		invalidate();
	}

	public void setMaskWidth(float maskWidth) {
		this.maskWidth = maskWidth;
		invalidate();
	}

	public void setMashColor(int maskColor) {
		this.maskColor = maskColor;
		invalidate();
	}

	public void setMaskAlpha(int maskAlpha) {
		this.maskAlpha = maskAlpha;
		invalidate();
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
		invalidate();
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
		invalidate();
	}

	/** Turns the picture a further rotate degrees clockwise. */
	public void setRotate(int rotate) {
		degrees = (degrees + rotate) % 360;
		invalidate();
	}

	/** Back to the picture as loaded, unturned. */
	public void reSet() {
		degrees = 0;
		invalidate();
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 2f - maskWidth;
	}

	private void drawPicture(Canvas canvas) {
		canvas.rotate(degrees, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		drawPicture(canvas);
		canvas.restore();
		float cx = getWidth() / 2f + offsetX, cy = getHeight() / 2f + offsetY;
		Path mask = new Path();
		mask.setFillType(Path.FillType.EVEN_ODD);
		mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		mask.addCircle(cx, cy, radius(), Path.Direction.CW);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(maskColor);
		paint.setAlpha(maskAlpha);
		canvas.drawPath(mask, paint);
		if (borderWidth > 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(borderWidth);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(cx, cy, radius(), paint);
		}
	}

	/** The picture inside the circle, transparent outside it; null with no picture or size. */
	public Bitmap CreatNewPhoto_Bitmap() {
		int r = (int) radius();
		if (getDrawable() == null || r <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(2 * r, 2 * r, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Path circle = new Path();
		circle.addCircle(r, r, r, Path.Direction.CW);
		canvas.clipPath(circle);
		canvas.translate(r - getWidth() / 2f - offsetX, r - getHeight() / 2f - offsetY);
		drawPicture(canvas);
		mBitmap = bitmap;
		return bitmap;
	}

	/** Writes the round crop to a PNG file in the cache folder; its path, or null. */
	public String CreatNewPhoto() {
		Bitmap bitmap = CreatNewPhoto_Bitmap();
		if (bitmap == null) {
			return null;
		}
		try {
			File file = File.createTempFile("photo", ".png", getContext().getCacheDir());
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.w("CircleImageView", "cannot write the photo", e);
			return null;
		}
	}
}
