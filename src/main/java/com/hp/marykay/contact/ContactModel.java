/*
 * Reads the optional "success" entry from the page's model table into the LuaFunction that the
 * contact widget calls later.
 */
package com.hp.marykay.contact;

import com.hp.eos.android.model.UIModel;
import com.hp.eos.android.model.data.ModelData;
import com.hp.eos.luajava.LuaFunction;

/**
 * "success" is the function called with the picked contact's name and number.
 */
public class ContactModel extends UIModel {
	private static final long serialVersionUID = 1L;

	private LuaFunction successFunction;

	@Override
	public void mergeFromModelData(ModelData modelData) {
		super.mergeFromModelData(modelData);
		if (modelData.has("success")) {
			// Only set when the key is present, so a later merge without "success" keeps the
			// earlier function.
			successFunction = (LuaFunction) modelData.getObject("success");
		}
	}

	public LuaFunction getSuccessFunction() {
		return successFunction;
	}
}
