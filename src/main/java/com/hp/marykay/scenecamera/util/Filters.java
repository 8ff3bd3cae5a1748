/*
 * Each Type holds five numbers: saturation, contrast, and offsets for red, green and blue in 0 to
 * 255 units. getColorMatrix builds a new matrix on each call and leaves alpha unchanged.
 */
package com.hp.marykay.scenecamera.util;

import android.graphics.ColorMatrix;

/**
 * The eight effects as colour transforms: saturation, then contrast around mid grey and an offset
 * per channel.
 */
public class Filters {

	public enum Type {
		原图(1f, 1f, 0, 0, 0),
		美白(0.9f, 1.05f, 30, 30, 30),
		甜美(1.15f, 1f, 20, 0, 10),
		自然(1.1f, 1.05f, 0, 5, 0),
		胶片(0.8f, 1.2f, 10, 5, -15),
		粉嫩(1.05f, 1f, 35, 5, 20),
		岁月(0f, 1f, 40, 15, -25),
		典雅(0.5f, 1.1f, -10, 0, 20);

		private final float saturation;
		private final float contrast;
		private final float red;
		private final float green;
		private final float blue;

		Type(float saturation, float contrast, float red, float green, float blue) {
			this.saturation = saturation;
			this.contrast = contrast;
			this.red = red;
			this.green = green;
			this.blue = blue;
		}

		public ColorMatrix getColorMatrix() {
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(saturation);
			// t keeps mid grey in place. For contrast 1.2, t = 128 x (-0.2) = -25.6, so 128
			// becomes 153.6 - 25.6 = 128 before the channel offset is added.
			float t = 128 * (1 - contrast);
			cm.postConcat(new ColorMatrix(new float[] {
					contrast, 0, 0, 0, t + red,
					0, contrast, 0, 0, t + green,
					0, 0, contrast, 0, t + blue,
					0, 0, 0, 1, 0 }));
			return cm;
		}
	}
}
