/*
 * Merges the circle image's keys from the page's model table. src and maskColor are stored as
 * given, scale and placeholder are turned into strings, and the five mask numbers are wrapped in
 * Value objects by the value helper. Each key is read only when present, so a later merge keeps
 * earlier values for keys it lacks.
 */
package com.hp.marykay.mycustomer.model;

import com.hp.eos.android.model.UIModel;
import com.hp.eos.android.model.data.ModelData;

import java.io.Serializable;

/**
 * Model of the circle image: the picture (src, scale, placeholder) and its circular mask. The mask
 * numbers are null when not given.
 */
public class CircleImageModel extends UIModel {

	private static final long serialVersionUID = 1L;

	private Object src;
	private String scale;
	private String placeholder;
	/**
	 * Kept as the raw table value; no conversion to a colour happens here.
	 */
	private Object maskColor;
	private Value borderWidth;
	private Value maskWidth;
	private Value maskAlpha;
	private Value offsetX;
	private Value offsetY;

	/** A number from the model data. */
	public static class Value implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Final, so a Value never changes; a merge replaces the whole object instead.
		 */
		private final float value;

		Value(float value) {
			this.value = value;
		}

		/** The number itself; the arguments are not used. */
		public float getValue(float x, float y) {
			return value;
		}
	}

	@Override
	public void mergeFromModelData(ModelData modelData) {
		super.mergeFromModelData(modelData);
		if (modelData.has("src")) {
			this.src = modelData.getObject("src");
		}
		if (modelData.has("scale")) {
			// String.valueOf gives the text "null" for a null value, so a present key never leaves
			// scale or placeholder null.
			this.scale = String.valueOf(modelData.getObject("scale"));
		}
		if (modelData.has("placeholder")) {
			this.placeholder = String.valueOf(modelData.getObject("placeholder"));
		}
		if (modelData.has("maskColor")) {
			this.maskColor = modelData.getObject("maskColor");
		}
		borderWidth = value(modelData, "borderWidth", borderWidth);
		maskWidth = value(modelData, "maskWidth", maskWidth);
		maskAlpha = value(modelData, "maskAlpha", maskAlpha);
		offsetX = value(modelData, "offsetX", offsetX);
		offsetY = value(modelData, "offsetY", offsetY);
	}

	private static Value value(ModelData modelData, String key, Value old) {
		// Returns a fresh Value when the key is present and the old one otherwise. For example,
		// maskWidth 20 in the table gives a Value holding 20f, while a missing key leaves the
		// field null on the first merge.
		return modelData.has(key) ? new Value(modelData.getFloat(key)) : old;
	}

	public Object getSrc() {
		return src;
	}

	public void setSrc(Object src) {
		this.src = src;
	}

	public String getScale() {
		return scale;
	}

	public void setScale(String scale) {
		this.scale = scale;
	}

	public String getPlaceholder() {
		return placeholder;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}

	public Object getMaskColor() {
		return maskColor;
	}

	public Value getBorderWidth() {
		return borderWidth;
	}

	public Value getMaskWidth() {
		return maskWidth;
	}

	public Value getMaskAlpha() {
		return maskAlpha;
	}

	public Value getOffsetX() {
		return offsetX;
	}

	public Value getOffsetY() {
		return offsetY;
	}
}
