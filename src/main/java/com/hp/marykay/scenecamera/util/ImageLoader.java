/*
 * Decodes pictures on one background thread and shows the results on the main thread. displayImage
 * tags the view with the image, using the view's id as the key. It then queues a bounds pass and a
 * decode sampled to about 250 x 250 pixels, and posts the bitmap back.
 */
package com.hp.marykay.scenecamera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.hp.eos.android.data.LuaImage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes small copies of pictures off the main thread and shows them. A view that was handed
 * another picture meanwhile keeps the newer one.
 */
public class ImageLoader {
	private static final int MAX_PIXELS = 250 * 250;
	/**
	 * The executor is static, so every loader shares one thread and decodes run one at a time, in
	 * the order they were queued.
	 */
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void displayImage(final LuaImage image, final ImageView view) {
		view.setTag(view.getId(), image);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(image.getPath(), o);
				// For a 1000 x 1000 picture, ceil(sqrt(1,000,000 / 62,500)) = 4, so the sample is
				// 4 and the decoded copy is 250 x 250.
				o.inSampleSize = BitmapUtil.computeSampleSize(o, -1, MAX_PIXELS);
				o.inJustDecodeBounds = false;
				final Bitmap bitmap = BitmapFactory.decodeFile(image.getPath(), o);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The check compares identity, so a later call with a different LuaImage
						// object for the same path still wins.
						if (view.getTag(view.getId()) == image) {
							view.setImageBitmap(bitmap);
							view.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		});
	}
}
