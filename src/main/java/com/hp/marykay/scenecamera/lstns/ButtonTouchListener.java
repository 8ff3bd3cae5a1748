package com.hp.marykay.scenecamera.lstns;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the pressed image while the button is held. Returns false so the click still fires.
 */
public class ButtonTouchListener implements View.OnTouchListener {
	private final int normalRes;
	private final int pressedRes;

	public ButtonTouchListener(int normalRes, int pressedRes) {
		this.normalRes = normalRes;
		this.pressedRes = pressedRes;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			((ImageView) v).setImageResource(pressedRes);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			((ImageView) v).setImageResource(normalRes);
			break;
		}
		return false;
	}
}
