package com.hp.marykay.mycustomer.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.core.view.MotionEventCompat;

/**
 * Intercepts touch events once a mostly vertical drag begins.
 */

public class MoveupLayout extends FrameLayout
{
    public static final String TAG = "MoveupLayout";
    /**
     * The pointer that started the gesture, or INVALID_POINTER when none is being tracked.
     */
    protected int mActivePointerId = INVALID_POINTER;
    private static final int INVALID_POINTER = -1;
    private int mTouchSlop;
    private float mLastMotionX;
    private float mLastMotionY;
    private static final int MIN_DISTANCE_FOR_FLING = 25;
    /**
     * Set once horizontal movement passes the slop. It blocks interception until UP, CANCEL or the
     * next DOWN.
     */
    private boolean mIsUnableToDrag = false;
    public boolean mIsBeingDragged = false;


    boolean mScrollToEnd = false;

    /**
     * Simple constructor to use when creating a view from code.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public MoveupLayout(Context context)
    {
        super(context);
        init();
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file. This version uses a default style of
     * 0, so the only attribute values applied are those in the Context's Theme
     * and the given AttributeSet.
     * <p/>
     * <p>
     * The method onFinishInflate() will be called after all children have been
     * added.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     * @see View(android.content.Context, android.util.AttributeSet, int)
     */
    public MoveupLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    /**
     * Perform inflation from XML and apply a class-specific base style. This
     * constructor of View allows subclasses to use their own base style when
     * they are inflating. For example, a Button class's constructor would call
     * this version of the super class constructor and supply
     * <code>R.attr.buttonStyle</code> for <var>defStyle</var>; this allows the
     * theme's button style to modify all of the base view attributes (in
     * particular its background) as well as the Button class's attributes.
     *
     * @param context  The Context the view is running in, through which it can
     *                 access the current theme, resources, etc.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view. If 0, no style
     *                 will be applied (beyond what is included in the theme). This may
     *                 either be an attribute resource, whose value will be retrieved
     *                 from the current theme, or an explicit style resource.
     * @see View(android.content.Context, android.util.AttributeSet, int)
     */
    public MoveupLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }


    private void init()
    {
        // Device-scaled distance a finger may move before it counts as a drag.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        final float density = getContext().getResources().getDisplayMetrics().density;
    }


    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
            getChildAt(i);
        }
    }

    /**
     * This method JUST determines whether we want to intercept the motion. If
     * we return true, onMotionEvent will be called and we do the actual
     * scrolling there.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // The raw action still carries pointer-index bits. Only the switch below masks them.
        final int action = ev.getAction();
        // Always take care of the touch gesture being complete, or of a drag already ruled out.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP
                || (action != MotionEvent.ACTION_DOWN && mIsUnableToDrag))
        {
            // Release the drag.
            endDrag();
            return false;
        }
        switch (action & MotionEventCompat.ACTION_MASK)
        {
            case MotionEvent.ACTION_MOVE:
                // The lookup clears mActivePointerId when the pointer is absent from this event,
                // which is why the check follows it.
                final int activePointerIndex = getPointerIndex(ev, mActivePointerId);
                if (mActivePointerId == INVALID_POINTER)
                {
                    break;
                }
                final float y = MotionEventCompat.getY(ev, activePointerIndex);
                determineDrag(ev);
                break;
            case MotionEvent.ACTION_DOWN:
                /*
				 * Remember location of down touch. ACTION_DOWN always refers to
				 * pointer index 0.
				 */
                final int index = MotionEventCompat.getActionIndex(ev);
                // A new gesture resets both flags and records where it began.
                mActivePointerId = MotionEventCompat.getPointerId(ev, index);
                if (mActivePointerId == INVALID_POINTER)
                    break;
                mLastMotionX = MotionEventCompat.getX(ev, index);
                mLastMotionY = MotionEventCompat.getY(ev, index);
                mIsBeingDragged = false;
                mIsUnableToDrag = false;
                break;
        }
        // Returning true takes the rest of the gesture away from the children.
        return mIsBeingDragged;
    }


    private int getPointerIndex(MotionEvent ev, int id)
    {
        int activePointerIndex = MotionEventCompat.findPointerIndex(ev, id);
        if (activePointerIndex == -1)
            mActivePointerId = INVALID_POINTER;
        return activePointerIndex;
    }

    /*
     * 按下移动之后的操作
     */
    private void determineDrag(MotionEvent ev)
    {
        final int activePointerId = mActivePointerId;
        final int pointerIndex = getPointerIndex(ev, activePointerId);
        if (activePointerId == INVALID_POINTER || pointerIndex == INVALID_POINTER)
            return;
        final float x = MotionEventCompat.getX(ev, pointerIndex);
        final float dx = x - mLastMotionX;
        final float xDiff = Math.abs(dx);
        final float y = MotionEventCompat.getY(ev, pointerIndex);
        final float dy = y - mLastMotionY;
        final float yDiff = Math.abs(dy);
        // A drag starts only when vertical movement passes the slop and exceeds horizontal
        // movement. With a slop of 16, dy 20 and dx 10 starts a drag, while dx 20 and dy 10 rules
        // it out.
        if (yDiff > mTouchSlop && yDiff > xDiff)
        {
            // The origin moves to the current position, so later movement is measured from where
            // the drag began.
            mLastMotionX = x;
            mLastMotionY = y;

            long mCurrentMotionEventTime = SystemClock.uptimeMillis();
            // This rewrites the intercepted event itself as DOWN and feeds it to this layout's own
            // onTouchEvent, so handling starts fresh at this position.
            ev.setAction(MotionEvent.ACTION_DOWN);
            onTouchEvent(ev);
            mIsBeingDragged = true;
            mScrollToEnd = false;
            return;
        }
        // Reached only when no vertical drag began. Horizontal movement past the slop rules out a
        // drag for the rest of the gesture.
        if (xDiff > mTouchSlop)
        {
            // 起始 跟 移动的坐标差
            mIsUnableToDrag = true;
        }
    }


    private void startDrag()
    {

    }

    /**
     * Clears all tracking so the next DOWN starts from a clean state.
     */
    private void endDrag()
    {
        mIsBeingDragged = false;
        mIsUnableToDrag = false;
        mActivePointerId = INVALID_POINTER;
    }
}
