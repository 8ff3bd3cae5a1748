package com.hp.marykay.mycustomer.model;

import com.hp.eos.android.model.UIModel;
import com.hp.eos.android.model.data.ModelData;

/**
 * Model of the picker: params is the map of date ("yyyy-MM-dd HH:mm") and success function.
 */
public class CalendarTimeModel extends UIModel {

	private static final long serialVersionUID = 1L;

	private Object params;

	@Override
	public void mergeFromModelData(ModelData modelData) {
		super.mergeFromModelData(modelData);
		if (modelData.has("params")) {
			this.params = modelData.getObject("params");
		}
	}

	public Object getParams() {
		return params;
	}
}
