package com.hp.marykay.mycustomer.widget;

import com.hp.eos.android.delegate.Delegate;
import com.hp.eos.android.delegate.UIThread;

public interface CalendarDateWidgetDelegate extends Delegate {

	/** A map with the date to show and the success function that receives the picked one. */
	@UIThread
	void _LUA_setShowparams(Object params);
}
