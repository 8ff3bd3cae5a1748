/*
 * Scrolls a table row horizontally, mirrors its offset to every row in a shared map and snaps to a
 * column edge when the finger lifts. onScrollChanged stores the offset in the static currentscroll
 * and scrolls the peers; onLayout reapplies that offset so newly laid-out rows line up.
 * onInterceptTouchEvent claims a drag once it passes the touch slop, and onTouchEvent then moves
 * by the finger's delta and on ACTION_UP smooth-scrolls to checkPos unless item_width is 0 or
 * model.noAlign is set.
 */
package com.hp.marykay.mycustomer.view.table;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.hp.marykay.mycustomer.model.TableModel;

import java.util.HashMap;
import java.util.Map;

public class SyncHorizontalScrollView extends HorizontalScrollView
{
	public TableModel model;
	/**
	 * Column width in pixels for grid snapping; 0 turns snapping off.
	 */
	public int item_width;

	public SyncHorizontalScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SyncHorizontalScrollView(Context context)
	{
		super(context);
	}

	public void setModel(TableModel model)
	{
		this.model = model;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		if (changed)
		{
			// After a size or position change the row is moved back to the shared offset.
			this.scrollTo(currentscroll, 0);
		}
	}

	private VelocityTracker mVelocityTracker;
	private float mLastMotionX;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	private int mTouchState = TOUCH_STATE_REST;
	private int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	String TAG = "sync";

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		Log.e(TAG, "onTouchEvent-slop:" + mTouchSlop);

		final int action = ev.getAction();
		final float x = ev.getX();
		final float y = ev.getY();

		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
				mLastMotionX = x;
				break;
			case MotionEvent.ACTION_MOVE:
				// Example: the finger moves from x 200 to 180, so deltaX is 20 and the content
				// scrolls 20 pixels further right.
				int deltaX = (int) (mLastMotionX - x);
				mLastMotionX = x;
				scrollBy(deltaX, 0);
				break;

			case MotionEvent.ACTION_UP:
				// snap to the nearest column unless alignment is switched off
				if (item_width > 0 && (model == null || !model.noAlign)) {
					this.smoothScrollTo(checkPos(), 0);
				}

				mTouchState = TOUCH_STATE_REST;
				break;

			case MotionEvent.ACTION_CANCEL:
				mTouchState = TOUCH_STATE_REST;
				break;
		}
		// Every event is consumed.
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Once a drag is claimed, later moves are intercepted without checking the slop again.
		if ((ev.getAction() == MotionEvent.ACTION_MOVE) && (mTouchState != TOUCH_STATE_REST))
		{
			return true;
		}
		final float x = ev.getX();
		final float y = ev.getY();
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				mLastMotionX = x;
				mTouchState = TOUCH_STATE_REST;
				break;

			case MotionEvent.ACTION_MOVE:
				final int xDiff = (int) Math.abs(mLastMotionX - x);
				if (xDiff > mTouchSlop)
				{
					mTouchState = TOUCH_STATE_SCROLLING;
				}
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				mTouchState = TOUCH_STATE_REST;
				break;
		}
		return mTouchState != TOUCH_STATE_REST;
	}

	ViewGroup viewGroup;

	/**
	 * Follows a chain of single ViewGroup children down to the first group with more than one
	 * child; viewGroup ends up null if the chain ends in zero or one child that is not a group.
	 */
	public void checkViewGroup(ViewGroup vg)
	{
		viewGroup = null;
		if ((vg.getChildCount() == 1) && (vg.getChildAt(0) instanceof ViewGroup))
		{
			checkViewGroup((ViewGroup) vg.getChildAt(0));
		}
		else if (vg.getChildCount() > 1)
		{
			viewGroup = vg;
		}
	}

	/**
	 * Snaps to the nearest child left edge; example: edges 0, 100, 200 and scrollX 130, so the
	 * first edge past 130 is 200, 70 away against 30 for edge 100, and 100 is returned. Equal
	 * distances pick the later edge.
	 */
	public int checkPos()
	{
		checkViewGroup(this);
		int x = getScrollX();
		if ((viewGroup != null) && (viewGroup.getChildCount() > 0))
		{
			int count = viewGroup.getChildCount();
			int[] edges = new int[count];
			int last_pos = 0;
			for (int i = 0; i < count; i++)
			{
				edges[i] = (int) viewGroup.getChildAt(i).getX();
				if (edges[i] > x)
				{
					if (i > 0)
					{
						int nextDistance = Math.abs(edges[i] - x);
						int prevDistance = Math.abs(edges[i - 1] - x);
						if (nextDistance > prevDistance)
						{
							return edges[i - 1];
						}
						else
						{
							return edges[i];
						}
					}
					else
					{
						return edges[i];
					}
				}
				last_pos = edges[i];
			}
			return last_pos;
		}
		else
		{
			// Grid fallback rounds up once the offset passes a quarter column: width 100, scrollX
			// 130, offset 30 is above 25, so 200.
			int offset = getScrollX() % item_width;
			int column = getScrollX() / item_width;
			if (offset > (item_width / 4))
			{
				return (column + 1) * item_width;
			}
			else
			{
				return column * item_width;
			}
		}
	}

	@Override
	public void onScreenStateChanged(int screenState)
	{

		super.onScreenStateChanged(screenState);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{

		super.onScrollChanged(l, t, oldl, oldt);
		// setScrollView must run before the first scroll change. currentscroll only changes while
		// the map has entries.
		for (Map.Entry<SyncHorizontalScrollView, String> entry : views.entrySet())
		{
			currentscroll = l;
			SyncHorizontalScrollView scrollview = entry.getKey();
			if (scrollview != this)
			{
				// A peer's scrollTo calls back into its own onScrollChanged, which stops because
				// Android skips the callback when the offset is already equal.
				scrollview.scrollTo(l, t);
			}
		}
	}

	private HashMap<SyncHorizontalScrollView, String> views;
	/**
	 * Static, so one offset is shared by every instance in the process.
	 */
	public static int currentscroll = 0;

	public void setScrollView(HashMap<SyncHorizontalScrollView, String> others)
	{
		this.views = others;
	}
}
