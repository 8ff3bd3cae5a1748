/*
 * Holds the four gesture handlers for a view and fills them from model data. mergeFromModelData
 * lets the parent class merge its own keys first, then copies each handler found in the data. Any
 * handler can also be replaced through its setter. The values are kept as untyped Objects and are
 * never checked here.
 */
package com.hp.marykay.mycustomer.view;

import com.hp.eos.android.model.ViewModel;
import com.hp.eos.android.model.data.ModelData;

/**
 * The gesture handlers of a GestureView: each a LuaFunction or Lua source.
 */
public class GestureModel extends ViewModel {

	private static final long serialVersionUID = 1L;

	private Object onTouch;
	private Object onDoubleTouch;
	private Object onLongPress;
	private Object onSwipe;

	@Override
	public void mergeFromModelData(ModelData modelData) {
		super.mergeFromModelData(modelData);
		// A key missing from the data keeps the handler from an earlier merge or setter, so
		// merging partial data never clears a handler.
		if (modelData.has("onTouch")) {
			this.onTouch = modelData.getObject("onTouch");
		}
		if (modelData.has("onDoubleTouch")) {
			this.onDoubleTouch = modelData.getObject("onDoubleTouch");
		}
		if (modelData.has("onLongPress")) {
			this.onLongPress = modelData.getObject("onLongPress");
		}
		if (modelData.has("onSwipe")) {
			this.onSwipe = modelData.getObject("onSwipe");
		}
	}

	public Object getOnTouch() {
		return onTouch;
	}

	public void setOnTouch(Object onTouch) {
		this.onTouch = onTouch;
	}

	public Object getOnDoubleTouch() {
		return onDoubleTouch;
	}

	public void setOnDoubleTouch(Object onDoubleTouch) {
		this.onDoubleTouch = onDoubleTouch;
	}

	public Object getOnLongPress() {
		return onLongPress;
	}

	public void setOnLongPress(Object onLongPress) {
		this.onLongPress = onLongPress;
	}

	public Object getOnSwipe() {
		return onSwipe;
	}

	public void setOnSwipe(Object onSwipe) {
		this.onSwipe = onSwipe;
	}
}
