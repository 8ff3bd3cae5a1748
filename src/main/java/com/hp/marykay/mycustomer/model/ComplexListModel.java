/*
 * Holds the settings for a list with a header and drag-down behaviour, filled from script-side
 * ModelData. mergeFromModelData copies only the keys that are present, so a later merge without a
 * key keeps the earlier value. Callback entries stay as untyped Objects for the caller to
 * interpret. The getters and setters expose only the drag-down and header-state fields; the other
 * fields are read directly.
 */
package com.hp.marykay.mycustomer.model;

import com.hp.eos.android.model.ViewModel;
import com.hp.eos.android.model.data.ModelData;

public class ComplexListModel extends ViewModel{

	private static final long serialVersionUID = 1L;
	
	public Object header;
	/**
	 * The boxed Floats stay null until their key is merged, so readers can tell "not set" from
	 * zero.
	 */
	public Float headerHeight;
	public Float headerKeep;
	public Object onchange;
	public Object onWillChange;
	public Object dragDownLayout;
	/**
	 * This field is a primitive, so it reads 0 when the key was never supplied.
	 */
	public float dragDownMinMovement;
	public Object onDragDownStateChanged;
	public Object onDragDownAction;
	public Object onHeaderStateChanged;
	
	@Override
	public void mergeFromModelData(ModelData modelData) {
		// The base model merges its own keys first; the keys below then override or add to it.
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
		// The incoming key is "willchange", not "onWillChange", so scripts must use the short
		// name.
		if(modelData.has("willchange")){
			this.onWillChange = modelData.getObject("willchange");
		}
		if (modelData.has("dragDownLayout")) {
			this.dragDownLayout = modelData.getObject("dragDownLayout");
		}
		if (modelData.has("dragDownMinMovement")) {
			this.dragDownMinMovement = modelData.getFloat("dragDownMinMovement");
		}
		if (modelData.has("onDragDownStateChanged")) {
			this.onDragDownStateChanged = modelData.getObject("onDragDownStateChanged");
		}
		if (modelData.has("onDragDownAction")) {
			this.onDragDownAction = modelData.getObject("onDragDownAction");
		}
		if (modelData.has("onHeaderStateChanged")){
			this.onHeaderStateChanged = modelData.getObject("onHeaderStateChanged");
		}
	}

	public Object getDragDownLayout() {
		return dragDownLayout;
	}

	public void setDragDownLayout(Object dragDownLayout) {
		this.dragDownLayout = dragDownLayout;
	}

	public float getDragDownMinMovement() {
		return dragDownMinMovement;
	}

	public void setDragDownMinMovement(float dragDownMinMovement) {
		this.dragDownMinMovement = dragDownMinMovement;
	}

	public Object getOnDragDownStateChanged() {
		return onDragDownStateChanged;
	}

	public void setOnDragDownStateChanged(Object onDragDownStateChanged) {
		this.onDragDownStateChanged = onDragDownStateChanged;
	}

	public Object getOnDragDownAction() {
		return onDragDownAction;
	}

	public void setOnDragDownAction(Object onDragDownAction) {
		this.onDragDownAction = onDragDownAction;
	}

	public Object getOnHeaderStateChanged() {
		return onHeaderStateChanged;
	}

	public void setOnHeaderStateChanged(Object onHeaderStateChanged) {
		this.onHeaderStateChanged = onHeaderStateChanged;
	}
	
}
