package com.hp.marykay.scenecamera.util;

import android.content.Context;
import android.hardware.Camera;

import com.hp.marykay.utils.imagehandle.ResolutionUtil;

import java.util.List;

/**
 * Sizes from the 640-wide design of ResolutionUtil, scaled to the screen width:
 * getScaledSize(640) is the full width.
 */
public class SizeUtil {
	private static SizeUtil instance;
	private final float scale;

	private SizeUtil() {
		scale = new ResolutionUtil().getScreenWidth() / (float) ResolutionUtil.IPHONE_WIDTH;
	}

	public static synchronized SizeUtil getInstance(Context context) {
		if (instance == null) {
			instance = new SizeUtil();
		}
		return instance;
	}

	public float getScale() {
		return scale;
	}

	public int getScaledSize(int size) {
		return Math.round(size * scale);
	}

	/**
	 * The size nearest to w x h (the sum of both differences).
	 */
	public static Camera.Size getBestSize(List<Camera.Size> sizes, int w, int h) {
		Camera.Size best = null;
		for (Camera.Size s : sizes) {
			if (best == null || Math.abs(s.width - w) + Math.abs(s.height - h) < Math.abs(best.width - w) + Math.abs(best.height - h)) {
				best = s;
			}
		}
		return best;
	}

	/**
	 * The largest capture size with the preview's aspect ratio, so the shot shows what the preview
	 * showed; the largest of all when none has it.
	 */
	public static Camera.Size getBestCaptureSize(List<Camera.Size> sizes, Camera.Size preview) {
		Camera.Size best = null;
		Camera.Size largest = null;
		for (Camera.Size s : sizes) {
			if (largest == null || s.width * s.height > largest.width * largest.height) {
				largest = s;
			}
			if (s.width * preview.height == s.height * preview.width && (best == null || s.width > best.width)) {
				best = s;
			}
		}
		return best != null ? best : largest;
	}
}
