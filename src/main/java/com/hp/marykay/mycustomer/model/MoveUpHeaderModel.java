/*
 * Holds a header, its height and keep values, change callbacks and a swipe entry, read from
 * ModelData. Each key is copied only when present, so absent keys keep their previous values.
 */
package com.hp.marykay.mycustomer.model;

import com.hp.eos.android.model.ViewModel;
import com.hp.eos.android.model.data.ModelData;

@Deprecated
public class MoveUpHeaderModel extends ViewModel{

	private static final long serialVersionUID = 1L;
	
	public Object header;
	public Float headerHeight;
	public Float headerKeep;
	public Object onchange;
	public Object onWillChange;
	public Object swipe;
	
	@Override
	public void mergeFromModelData(ModelData modelData) {
		super.mergeFromModelData(modelData);
		if (modelData.has("header")){
			this.header = modelData.getObject("header");
		}
		if (modelData.has("headerHeight")){
			this.headerHeight = modelData.getFloat("headerHeight");
		}
		if (modelData.has("headerKeep")){
			this.headerKeep = modelData.getFloat("headerKeep");
		}
		if (modelData.has("onchange")) {
			this.onchange = modelData.getObject("onchange");
		}
		// The field onWillChange is filled from the key "willchange".
		if(modelData.has("willchange")){
			this.onWillChange = modelData.getObject("willchange");
		}
		if (modelData.has("swipe")) {
			this.swipe = modelData.getObject("swipe");
		}
	}
	
}
