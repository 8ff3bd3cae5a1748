package com.hp.marykay.scenecamera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.hp.marykay.scenecamera.view.ZoomImageView;

import java.io.File;

/**
 * Holds the picture being edited with its effect and mask (scene): render() shows it in the
 * preview, getProcessedBitmap() composes it for saving.
 */
public class PicProcessor {
	private static final int MAX_PIXELS = 1280 * 1280;
	private static PicProcessor instance;

	public interface OnChangeListener {
		void onMaskSet(String maskFilePath);
	}

	private final ZoomImageView view;
	private final OnChangeListener listener;
	private Bitmap bitmap;
	private boolean imageChanged;
	private Filters.Type filterType = Filters.Type.原图;
	private String filterName;
	private String maskName;
	private String maskFilePath;

	private PicProcessor(ZoomImageView view, OnChangeListener listener) {
		this.view = view;
		this.listener = listener;
	}

	public static void init(Context context, ZoomImageView view, OnChangeListener listener) {
		instance = new PicProcessor(view, listener);
	}

	public static PicProcessor get() {
		return instance;
	}

	/**
	 * Reads the picture, within 1280 x 1280 pixels.
	 */
	public PicProcessor setImageFile(File file) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), o);
		o.inSampleSize = BitmapUtil.computeSampleSize(o, -1, MAX_PIXELS);
		o.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), o);
		imageChanged = true;
		return this;
	}

	public PicProcessor setFilterName(String filterName) {
		this.filterName = filterName;
		return this;
	}

	public PicProcessor setFilterType(Filters.Type filterType) {
		this.filterType = filterType;
		return this;
	}

	public PicProcessor setMaskName(String maskName) {
		this.maskName = maskName;
		return this;
	}

	public PicProcessor setMaskFilePath(String maskFilePath) {
		this.maskFilePath = maskFilePath;
		listener.onMaskSet(maskFilePath);
		return this;
	}

	/**
	 * Shows the picture with the effect; a new picture starts filling the preview again.
	 */
	public void render() {
		if (imageChanged) {
			view.setImageBitmap(bitmap);
			imageChanged = false;
		}
		view.setColorFilter(new ColorMatrixColorFilter(filterType.getColorMatrix()));
	}

	/**
	 * A square picture of the preview's content: the picture where the user moved and zoomed it,
	 * with the effect, under the mask. Its side is the picture's shorter side.
	 */
	public Bitmap getProcessedBitmap() {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Matrix m = new Matrix(view.getImageMatrix());
		if (view.getWidth() > 0) {
			m.postScale(side / (float) view.getWidth(), side / (float) view.getWidth());
		} else {
			m.setTranslate((side - bitmap.getWidth()) / 2f, (side - bitmap.getHeight()) / 2f);
		}
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setColorFilter(new ColorMatrixColorFilter(filterType.getColorMatrix()));
		canvas.drawBitmap(bitmap, m, paint);
		Bitmap mask = maskFilePath == null ? null : BitmapFactory.decodeFile(maskFilePath);
		if (mask != null) {
			canvas.drawBitmap(mask, null, new Rect(0, 0, side, side), new Paint(Paint.FILTER_BITMAP_FLAG));
			mask.recycle();
		}
		return out;
	}
}
