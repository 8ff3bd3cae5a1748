package com.hp.marykay.mycustomer.view.table;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list that does not take a mostly sideways drag, so it reaches the row's horizontal strip.
 * The distances add up the movement on each axis since the finger went down.
 */
public class CListView extends ListView {
	float xDistance, yDistance, xLast, yLast;

	public CListView(Context context) {
		super(context);
	}

	public CListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				xDistance = yDistance = 0f;
				xLast = ev.getX();
				yLast = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				xDistance += Math.abs(ev.getX() - xLast);
				yDistance += Math.abs(ev.getY() - yLast);
				xLast = ev.getX();
				yLast = ev.getY();
				if (xDistance > yDistance) {
					return false;
				}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
