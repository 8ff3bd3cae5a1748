/*
 * Exposes a MyCalendar_Date view to scripts. _LUA_setShowparams stores the params on the model
 * and, for a HashMap, passes the view its "date" entry as a nested HashMap along with its
 * "success" entry.
 */
package com.hp.marykay.mycustomer.widget;

import android.view.View;

import com.hp.eos.android.adapter.ERect;
import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.delegate.UIThread;
import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.eos.android.widget.AbstractUIWidget;
import com.hp.marykay.mycustomer.model.CalendarModel;
import com.hp.marykay.mycustomer.view.MyCalendar_Date;

import java.util.HashMap;

public class CalendarDateWidget  extends AbstractUIWidget<CalendarModel> implements CalendarDateWidgetDelegate {
	
	@Override
	public View innerView() {
		return view;
	}
	
	private MyCalendar_Date view;
	
	public CalendarDateWidget(CalendarModel model,
			PageSandbox pageSandbox) {
		super(model, pageSandbox);
		view = new MyCalendar_Date(RuntimeContext.getContext());
	}
	
	@UIThread
	public void _LUA_setShowparams(Object params){
		model.setParams(params);
		if(params instanceof HashMap){
			// A "date" entry that is not a HashMap throws ClassCastException, while a missing one
			// passes null.
			view.setData((HashMap) ((HashMap)params).get("date"), ((HashMap) params).get("success"));
		}
	}
	
	/**
	 * Unlike the other calendar widgets here, a frame change does not reapply the stored params.
	 */
	@Override
	protected void applyViewFrame(View view, ERect frame) {
		super.applyViewFrame(view, frame);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		view = null;
	}

}
