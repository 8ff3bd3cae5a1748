/*
 * Adds a progress value and a maximum to the base UI model, read from model data after the base
 * model's own keys.
 */
package com.hp.marykay.seminarcontest.view;

import com.hp.eos.android.model.UIModel;
import com.hp.eos.android.model.data.ModelData;

/**
 * Keys value (the progress) and max (its maximum, 100 when not given).
 */
public class ProgressBarModel extends UIModel {
	private static final long serialVersionUID = 1L;

	public float value;

	public float max = 100;

	@Override
	public void mergeFromModelData(ModelData modelData) {
		super.mergeFromModelData(modelData);
		if (modelData.has("value")) {
			this.value = modelData.getFloat("value");
		}
		// A missing key keeps the field as it was, so max stays 100 unless given.
		if (modelData.has("max")) {
			this.max = modelData.getFloat("max");
		}
	}
}
