/*
 * Places a header overlay above a MyViewPager of section lists and makes the overlay follow the
 * current list's head row while that list is near its top. On page 0, or on every page when
 * showAllHeader is set, scrollListener copies the head row's top into the overlay's topMargin
 * until row 0 scrolls off, then pins the overlay at -headerHeight. Page changes either attach the
 * new page's list or animate the overlay with mScroller, and computeScroll applies that animation
 * frame by frame. Touches in the visible header band go through the parent's intercept logic,
 * onTouchEvent passes events on to the current list, and Lua callbacks report page changes.
 */
package com.hp.marykay.mycustomer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.hp.eos.android.view.EOSLayout;
import com.hp.eos.android.view.PinnedHeaderListView;
import com.hp.eos.android.widget.SectionListWidget;
import com.hp.eos.android.widget.ViewWidget;
import com.hp.eos.luajava.LuaFunction;

import java.util.List;

public class MyLayout extends MoveupLayout {
    private Scroller mScroller;
    /**
     * A MyViewPager, so that setSwipeAble can turn swiping off.
     */
    private MyViewPager content;
    public FrameLayout header;
    public FrameLayout toolbar;
    FrameLayout.LayoutParams header_param;
    FrameLayout.LayoutParams content_param;
    public float headerHeight;
    public float keepHeight;
    public List<SectionListWidget> views;
    private int current;
    PinnedHeaderListView currentList;
    public ViewWidget widget;
    /**
     * When true, every page drives the header, and page changes attach the new list instead of
     * animating.
     */
    public boolean showAllHeader = false;

    public MyLayout(Context context) {
        super(context);
        mScroller = new Scroller(context);
        init(getContext());
    }

    public MyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        init(getContext());
    }

    public MyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        init(getContext());
    }
    
    public void setSwipeAble(boolean swipeAble) {
        if (content != null) {
            content.setScrollble(swipeAble);
        }
    }
    
    public void setWidget(ViewWidget widget) {
        this.widget = widget;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    public void switch_(int current) {
        content.setCurrentItem(current);
        this.current = current;

    }

    @Override
    public void computeScroll() {
        // Applies the animations started in onPageSelected; with getScrollY() at 0 and
        // headerHeight 200, leaving page 0 drives currY from 0 to 200 over 500 ms, so topMargin
        // slides to -200.
        if (mScroller.computeScrollOffset()) {
            header_param.topMargin = -mScroller.getCurrY();
            listheader.setTop(-mScroller.getCurrY());
            header.setLayoutParams(header_param);
        }
    }

    public void setPages(List<SectionListWidget> views,
            final Object onchange, final Object onWillChange) {
        this.views = views;
        content.setAdapter(pageAdapter);
        // setOnPageChangeListener keeps a single listener, so calling setPages again replaces the
        // earlier callbacks.
        content.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int current) {
                MyLayout.this.current = current;
                if (showAllHeader) {
                    // Uses the new page's list, scrolls it to the top and attaches the listener,
                    // so the overlay follows it from the start.
                    setCurrentList(MyLayout.this.views.get(current));
                    currentList.setSelection(0);
                    currentList.setOnScrollListener(scrollListener);
                    
                } else {
                    // Back on page 0 with the overlay moved, the overlay animates back to 0 and
                    // the list restarts at the top.
                    if (MyLayout.this.current == 0 && header_param.topMargin != 0) {
                        mScroller.startScroll(
                            0, getScrollY(), 0, (0 - getScrollY()), 500);
                        currentList.setSelection(0);
                        currentList.setOnScrollListener(scrollListener);
                        
                    } else if (MyLayout.this.current != 0) {
                        // On another page the overlay slides up to -headerHeight unless an
                        // animation is running or it is already there, and currentList loses its
                        // listener so its scrolling leaves the header alone.
                        if (mScroller.isFinished()
                            && header_param.topMargin != -headerHeight) {
                            mScroller.startScroll(
                                0, getScrollY(), 0,
                                (int) (headerHeight - getScrollY()), 500);
                        }
                        currentList.setOnScrollListener(null);
                    }
                }
                // invalidate asks for a redraw, during which computeScroll runs.
                invalidate();
                index = current;
                if (onWillChange instanceof LuaFunction) {
                    ((LuaFunction) onWillChange).executeWithoutReturnValue(
                            widget, current);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Unlike onPageSelected, this runs on any scroll-state change once the selected
                // page differs from the last one reported, so onchange can run before the pager
                // settles.
                if (index != oldindex) {
                    if (onchange instanceof LuaFunction) {
                        oldindex = index;
                        ((LuaFunction) onchange).executeWithoutReturnValue(
                                widget, oldindex);
                    }
                }

            }
        });
        // Both callbacks run for page 0 at once, so the script learns the first page without a
        // swipe.
        if (onWillChange instanceof LuaFunction) {
            ((LuaFunction) onWillChange).executeWithoutReturnValue(widget, 0);
        }
        if (onchange instanceof LuaFunction) {
            ((LuaFunction) onchange).executeWithoutReturnValue(widget, 0);
        }
    }

    PagerAdapter pageAdapter = new PagerAdapter() {

        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position).innerView());
        }

        public Object instantiateItem(View container, int position) {

            View view = views.get(position).innerView();

            ((ViewPager) container).addView(view);

            return view;

        }

        public int getCount() {
            return views.size();

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;

        }

    };

    public void init(Context context) {
        header = new EOSLayout(context);
        content = new MyViewPager(context);
        header_param = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        content_param = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        header.setLayoutParams(header_param);
        content.setLayoutParams(content_param);
        addView(content);
        addView(header);

    }

    public void setHeaderHeigth(float height) {
        headerHeight = height;
    }

    public void setKeepHeigth(float height) {
        keepHeight = height;
    }

    ViewGroup listheader;

    public void setCurrentList(final SectionListWidget listwiget) {

        currentList = (PinnedHeaderListView) listwiget.getListView();
        AbsListView.LayoutParams lps = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                (int) (headerHeight + keepHeight));

        // The head row is sized headerHeight + keepHeight, so both heights must be set before this
        // call.
        listheader = listwiget.getHeadView();
        listheader.setLayoutParams(lps);
        currentList.setOnScrollListener(scrollListener);

    }

    int index = 0;
    int oldindex = 0;

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // Pages other than 0 move the header only in showAllHeader mode.
            if (current != 0 && !showAllHeader)
                return;
            // Near the top the overlay tracks the head row; a head-row top of -80 with
            // headerHeight 200 gives topMargin -80. Nothing is written while mScroller runs, so
            // the animation's margin is not overwritten.
            if (firstVisibleItem == 0
                    && listheader.getTop() >= -headerHeight) {
                if (mScroller.isFinished()) {
                    header_param.topMargin = listheader.getTop();
                    
                    header.setLayoutParams(header_param);

                }
            } else if (firstVisibleItem != 0 && header.getTop()!=-headerHeight) {
                if (mScroller.isFinished()) {
                    header_param.topMargin = (int) (-headerHeight);
                    header.setLayoutParams(header_param);

                   
                }
               
            }
        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only touches inside the visible header band reach the parent's intercept logic; with
        // headerHeight 200, keepHeight 50 and header top -120 that band is y up to 130, and
        // touches below it are never intercepted.
        if (ev.getY() <= (headerHeight - Math.abs(header.getTop()) + keepHeight)) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
       // Events reaching this layout are sent to the current list, so the list scrolls even when
       // the gesture began on the header.
       if (currentList != null) {
           currentList.dispatchTouchEvent(ev);
       }
        return false;
    }



}
