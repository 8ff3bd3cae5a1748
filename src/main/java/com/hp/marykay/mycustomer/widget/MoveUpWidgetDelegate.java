package com.hp.marykay.mycustomer.widget;

import com.hp.eos.android.delegate.Delegate;

public interface MoveUpWidgetDelegate extends Delegate {

	void _LUA_setOnchange(Object onchange);

	/** Shows the page at the given index. */
	void _LUA_switch(int type);
}
