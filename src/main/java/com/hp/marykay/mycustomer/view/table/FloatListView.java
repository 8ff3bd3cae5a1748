/*
 * Lets a list share vertical drags with an outer scrolling container. Gestures whose summed
 * horizontal travel exceeds their vertical travel go straight to the list. Vertical drags first
 * scroll the parent between 0 and the limit set by setScrollParentScrollDistance, and those moves
 * are consumed. Everything else reaches the list. Until a parent is set, every event passes
 * through unchanged.
 */
package com.hp.marykay.mycustomer.view.table;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class FloatListView extends CListView {
    public float lastMove;
    public int currentScroller;
    public int lastScroller;
    boolean touchable;
    private ViewGroup scrollParent;
    private int lastY;
    private int canScrollDistance = 0;

    public FloatListView(Context context) {
        super(context);
        init();
    }

    public FloatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    /**
     * The group must be non-null, because its context is read at once.
     */
    public void setScrollParent(ViewGroup viewGroup) {
        scrollParent = viewGroup;
        Context context = scrollParent.getContext();
        if (context == null) {
        }
    }


    /**
     * Upper bound for the parent's scrollY. It defaults to 0, so upward drags never scroll the
     * parent until this is set.
     */
    public void setScrollParentScrollDistance(int distance) {
        canScrollDistance = distance;
    }


    /**
     * 处理斜滑：横向滑动交给列表本身，纵向滑动先滚动外层父布局。
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (scrollParent == null) return super.dispatchTouchEvent(ev);
        // With no child rows the touch is reported as unhandled and the list receives nothing.
        if (getChildAt(0) == null) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDistance = yDistance = 0f;
                xLast = ev.getX();
                yLast = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                xDistance += Math.abs(curX - xLast);
                yDistance += Math.abs(curY - yLast);
                xLast = curX;
                yLast = curY;
                // A MOVE that is not mainly sideways falls through into the UP case. That case
                // repeats the same check, which fails too, so control goes on to the parent-scroll
                // logic.
                if (xDistance > yDistance) {
                    return super.dispatchTouchEvent(ev);
                }
            case MotionEvent.ACTION_UP:
                if (xDistance > yDistance) {
                    return super.dispatchTouchEvent(ev);
                }
        }

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw screen Y is used because scrolling the parent moves the list itself, which would
            // shift view-local coordinates during the drag.
            lastY = (int) ev.getRawY();
            touchable = false;
            lastMove = ev.getY();
            currentScroller = scrollParent.getScrollY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            int y = (int) ev.getRawY();
            // A finger moving up by more than 10 px scrolls the parent first. Example: lastY 500,
            // y 480, scrollY 90, limit 100; scrollBy(20) gives 110, which is clamped to 100, and
            // the event is consumed.
            if (y < lastY && Math.abs(lastY - y) > 10) {//想往下滑
                if (scrollParent.getScrollY() < canScrollDistance) {
                    scrollParent.scrollBy(0, lastY - y);
                    if(scrollParent.getScrollY()>canScrollDistance){
                        scrollParent.scrollTo(0,canScrollDistance);
                    }
                    lastY = y;
                    lastScroller = scrollParent.getScrollY();
                    touchable = true;
                    return true;
                }
            } else if (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() == 0 && scrollParent.getScrollY() > 0 && Math.abs(lastY - y) > 10) {
                scrollParent.scrollBy(0, lastY - y);
                lastY = y;
                if(scrollParent.getScrollY()<0){
                    scrollParent.scrollTo(0,0);
                }
                touchable = true;
                lastScroller = scrollParent.getScrollY();
                return true;
            }
            // Unconsumed moves reset the baseline, so a drag made of steps of 10 px or less never
            // scrolls the parent.
            lastY = (int) ev.getRawY();

        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Swallows the UP after a drag of more than 5 px that began while the parent could
            // still scroll.
            if (currentScroller < canScrollDistance && Math.abs(lastMove - ev.getY()) > 5) {
                lastMove = ev.getY();
                currentScroller = scrollParent.getScrollY();
                lastScroller = scrollParent.getScrollY();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);//自己fling。
    }

}
