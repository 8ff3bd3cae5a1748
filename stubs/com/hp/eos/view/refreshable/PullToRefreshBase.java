// Stand-in for the host framework's PullToRefreshBase (com.hp.eos): a container that lets its child
// (a list) be pulled down when the list is at its top. The pull is a scroll to a negative y, which is
// reported to the OnScrollEvent listener; on release it springs back.
package com.hp.eos.view.refreshable;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class PullToRefreshBase extends FrameLayout {
    private OnScrollEvent onScrollEvent;
    private float downY;

    public interface OnScrollEvent {
        void onScrollEvent(int l, int t);
    }

    public PullToRefreshBase(Context context) {
        super(context);
    }

    public void setOnScrollEvent(OnScrollEvent onScrollEvent) {
        this.onScrollEvent = onScrollEvent;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollEvent != null) {
            onScrollEvent.onScrollEvent(l, t);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        View child = getChildAt(0);
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - downY > 10
                && child != null && !child.canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                scrollTo(0, -(int) Math.max(0, (ev.getY() - downY) / 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrollTo(0, 0);
                return true;
            default:
                return true;
        }
    }
}
