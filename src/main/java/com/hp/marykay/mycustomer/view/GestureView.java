/*
 * Lets a page attach script handlers to gestures on a widget. The four getter/setter pairs only
 * read and write handler objects on the model. onCreateView feeds every touch on the created view
 * into a GestureDetector, whose listener reads the current handler from the model at the moment
 * each gesture fires. A handler set later therefore takes effect without rebuilding the view. A
 * swipe handler written as a LuaFunction also receives the direction string; a String handler does
 * not.
 */
package com.hp.marykay.mycustomer.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.eos.android.utils.OSUtils;
import com.hp.eos.android.widget.ViewWidget;
import com.hp.eos.luajava.LuaFunction;

/**
 * Routes taps, double taps, long presses and flings to handlers kept on the model. A handler is
 * either a String run through OSUtils.executeDirect in the page sandbox or a LuaFunction.
 */
public class GestureView extends ViewWidget<GestureModel>
{

    /**
     * Created in onCreateView, so gestures are recognised only after the view exists.
     */
    private GestureDetector gdt;

    public GestureView(GestureModel model, PageSandbox pageSandbox)
    {
        super(model, pageSandbox);
    }

    public Object getOnTouch()
    {
        return model.getOnTouch();
    }

    public void setOnTouch(Object o)
    {
        model.setOnTouch(o);
    }

    public Object getOnDoubleTouch()
    {
        return model.getOnDoubleTouch();
    }

    public void setOnDoubleTouch(Object o)
    {
       model.setOnDoubleTouch(o);
    }

    public Object getOnLongPress()
    {
        return model.getOnLongPress();
    }

    public void setOnLongPress(Object o)
    {
        model.setOnLongPress(o);
    }

    public Object getOnSwipe()
    {
        return model.getOnSwipe();
    }

    public void setOnSwipe(Object o)
    {
        model.setOnSwipe(o);
    }

    @Override
    protected void onCreateView(Context context)
    {
        super.onCreateView(context);
        // The listener is an inner class and reads handlers through this widget's model and
        // pageSandbox.
        gdt = new GestureDetector(view.getContext(), new GestureListener());
        view.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // The detector's result is returned as the listener's answer, so whether the touch
                // counts as consumed depends on what the detector reports.
                return gdt.onTouchEvent(event);
            }
        });
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener
    {

        /**
         * Raw pixels and pixels per second, not scaled for density, so the same swipe must cover
         * more of the screen on a low-density display.
         */
        private final int SWIPE_MIN_DISTANCE = 80;
        private final int SWIPE_THRESHOLD_VELOCITY = 160;

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            // Any other handler type, including null, falls through and the tap is reported as not
            // handled.
            if (model.getOnTouch() instanceof String)
            {
                OSUtils.executeDirect(model.getOnTouch(),pageSandbox);
                return true;
            }
            else  if (model.getOnTouch() instanceof LuaFunction)
            {
                ((LuaFunction)model.getOnTouch()).executeWithoutReturnValue(GestureView.this);
                // A LuaFunction receives this widget as its argument.
                return true;
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            if (model.getOnDoubleTouch() instanceof String)
            {
                OSUtils.executeDirect(model.getOnDoubleTouch(),pageSandbox);
                return true;
            }
            else  if (model.getOnDoubleTouch() instanceof LuaFunction)
            {
                ((LuaFunction)model.getOnDoubleTouch()).executeWithoutReturnValue(GestureView.this);
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
            // GestureDetector gives onLongPress no return value, so an unset handler is simply
            // ignored.
            if (model.getOnLongPress() instanceof String)
            {
                OSUtils.executeDirect(model.getOnLongPress(),pageSandbox);
            }
            else if (model.getOnLongPress() instanceof LuaFunction)
            {
                ((LuaFunction)model.getOnLongPress()).executeWithoutReturnValue(GestureView.this);
            }
        }

        /**
         * Shared by all four directions; returns false when no usable handler is set, so the fling
         * counts as unhandled.
         */
        private boolean onSwipe(String direction)
        {
            if (model.getOnSwipe() instanceof String)
            {
                OSUtils.executeDirect(model.getOnSwipe(),pageSandbox);
                return true;
            }
            else if (model.getOnSwipe() instanceof LuaFunction)
            {
                ((LuaFunction)model.getOnSwipe()).executeWithoutReturnValue(direction,GestureView.this);
                return true;
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityx, float velocityY)
        {
            // Directions are tested in the order left, right, up, down, and the first match wins.
            // A fling that moves 100 px left and 120 px up, fast on both axes, is reported as
            // "left".
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityx) > SWIPE_THRESHOLD_VELOCITY)
            {
                return onSwipe("left");
            }
            else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityx) > SWIPE_THRESHOLD_VELOCITY)
            {
                return onSwipe("right");
            }
            else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)
            {
                return onSwipe("up");
            }
            else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)
            {
                return onSwipe("down");
            }
            return false;
        }
    }
}
