package com.hp.marykay.mycustomer.model;

import com.hp.eos.android.model.UIModel;
import com.hp.eos.android.model.data.ModelData;

/**
 * Model of the date picker: params is the map of date and success function.
 */
public class CalendarModel extends UIModel {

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

	public void setParams(Object params) {
		this.params = params;
	}
}
