/*
 * Exposes a MyCalendar_All view to scripts. _LUA_setShowparams stores the params on the model.
 * When they are a HashMap, it passes the "date" entry as a string and the "success" entry to the
 * view, and applyViewFrame does the same again from the model.
 */
package com.hp.marykay.mycustomer.widget;

import android.view.View;

import com.hp.eos.android.adapter.ERect;
import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.delegate.UIThread;
import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.eos.android.widget.AbstractUIWidget;
import com.hp.marykay.mycustomer.model.CalendarAllModel;
import com.hp.marykay.mycustomer.view.MyCalendar_All;

import java.util.HashMap;

public class CalendarAllWidget  extends AbstractUIWidget<CalendarAllModel> implements CalendarDateWidgetDelegate {
	
	@Override
	public View innerView() {
		return view;
	}
	
	private MyCalendar_All view;
	
	public CalendarAllWidget(CalendarAllModel model,
			PageSandbox pageSandbox) {
		super(model, pageSandbox);
		view = new MyCalendar_All(RuntimeContext.getContext());
	}
	
	@UIThread
	public void _LUA_setShowparams(Object params){
		model.setParams(params);
		if(params instanceof HashMap){
			// The string concatenation turns a missing "date" into the text "null".
			view.setData(""+(((HashMap)params).get("date")), ((HashMap) params).get("success"));
		}
	}
	
	/**
	 * Params are reapplied from the model, where _LUA_setShowparams stores them, on every frame
	 * change.
	 */
	@Override
	protected void applyViewFrame(View view, ERect frame) {
		super.applyViewFrame(view, frame);
		if (model.getParams() != null) {
			Object modelparams = model.getParams();
			if (modelparams instanceof HashMap) {
				this.view.setData(""+(((HashMap)modelparams).get("date")), ((HashMap) modelparams).get("success"));
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After destroy, innerView returns null.
		view = null;
	}

}
