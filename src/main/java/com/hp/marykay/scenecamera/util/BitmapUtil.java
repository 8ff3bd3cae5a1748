package com.hp.marykay.scenecamera.util;

import android.graphics.BitmapFactory;

public class BitmapUtil {

	/**
	 * A power of two inSampleSize that keeps the decoded picture within maxNumOfPixels (-1: no
	 * limit) and its shorter side at least about minSideLength (-1: no limit). options must hold
	 * the bounds from an inJustDecodeBounds pass.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lower = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upper = minSideLength == -1 ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		int size = upper < lower || minSideLength == -1 ? lower : upper;
		int sample = 1;
		while (sample < size) {
			sample <<= 1;
		}
		return sample;
	}
}
