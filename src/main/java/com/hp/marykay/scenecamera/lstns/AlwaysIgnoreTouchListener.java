package com.hp.marykay.scenecamera.lstns;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes every touch, so views under a panel do not get them.
 */
public class AlwaysIgnoreTouchListener implements View.OnTouchListener {
	private static final AlwaysIgnoreTouchListener INSTANCE = new AlwaysIgnoreTouchListener();

	public static View.OnTouchListener get() {
		return INSTANCE;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
