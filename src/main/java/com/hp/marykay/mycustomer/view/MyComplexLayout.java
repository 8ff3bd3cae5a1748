/*
 * Stacks a header overlay on a ViewPager of section lists and keeps one caller-supplied header
 * view either inside the current list's head row or in the overlay, depending on how far page 0
 * has scrolled. setCurrentList wires up a list: it sizes the list's head row, installs
 * scrollListener and hooks the pull-to-refresh view. The pull and list offsets are added together
 * in currentRefresh, currentScroll and currentTotalTop to place the overlay. Page changes replay
 * onScroll so the header suits the new page, and Lua callbacks from the model and setPages report
 * page, header and drag-down states. setComplexModel must run before setCurrentList, and
 * setDragDownLayout and page changes need a list already set.
 */
package com.hp.marykay.mycustomer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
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
import com.hp.eos.view.refreshable.PullToRefreshBase;
import com.hp.marykay.mycustomer.model.ComplexListModel;
import com.hp.marykay.mycustomer.widget.ComplexListWidget;

import java.util.List;

public class MyComplexLayout extends FrameLayout {
    private Scroller mScroller;
    private ViewPager content;
    public FrameLayout header;
    /**
     * The caller's header view; it moves between listheader and header, and is detached from one
     * before it is added to the other.
     */
    View headerLayout;
    public FrameLayout toolbar;
    FrameLayout.LayoutParams header_param;
    FrameLayout.LayoutParams content_param;
    public float headerHeight;
    public float keepHeight;
    public List<SectionListWidget> views;
    /**
     * Index of the page shown; only page 0 records row geometry and can hold the header inside its
     * list.
     */
    private int current;
    PinnedHeaderListView currentList;
    public ViewWidget widget;
    public ComplexListModel model;
    /**
     * First visible position from the latest onScroll, read again when scrolling goes idle.
     */
    public int currentfirst;

    public MyComplexLayout(Context context) {
        super(context);
        mScroller = new Scroller(context);
        init(getContext());
    }

    public MyComplexLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        init(getContext());
    }

    public MyComplexLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        init(getContext());
    }

    public void setWidget(ViewWidget widget) {
        this.widget = widget;
    }

    public void setComplexModel(ComplexListModel model) {
        this.model = model;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    /**
     * Stores current here as well as in onPageSelected, so it is set even when no page listener
     * has been attached yet.
     */
    public void switch_(int current) {
        content.setCurrentItem(current);
        this.current = current;

    }

    @Override
    public void computeScroll() {
        // While mScroller is animating, the overlay and the list head row both move to -currY;
        // once it finishes nothing is changed.
        if (mScroller.computeScrollOffset()) {
            header_param.topMargin = -mScroller.getCurrY();
            listheader.setTop(-mScroller.getCurrY());
            header.setLayoutParams(header_param);
        }
    }

    public void setPages(List<SectionListWidget> views,
            final Object onchange, final Object onWillChange) {
        this.views = views;
        // The adapter reads this.views, so the list is assigned before the adapter is set.
        content.setAdapter(pageAdapter);
        content.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                // index is the page last selected, while oldindex is the page last reported to
                // onchange.
                index = page;
                current = page;
                // The header goes where the page shown needs it.
                scrollListener.onScroll(currentList, currentList.getFirstVisiblePosition(),
                        currentList.getChildCount(), currentList.getCount());
                // onWillChange runs as soon as a page is selected, before the pager settles.
                if (onWillChange instanceof LuaFunction) {
                    ((LuaFunction) onWillChange).executeWithoutReturnValue(widget, page);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // onchange fires once the pager settles on a page other than the last one reported.
                if (state == ViewPager.SCROLL_STATE_IDLE && index != oldindex && onchange instanceof LuaFunction) {
                    oldindex = index;
                    ((LuaFunction) onchange).executeWithoutReturnValue(widget, index);
                }
            }
        });
    }

    /**
     * Each page is the inner view of the matching SectionListWidget, and that view is also the
     * page key, which isViewFromObject compares by identity.
     */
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

    /**
     * content is added first and header second, so the header draws over the pager; both span the
     * width, and the header is as tall as its content.
     */
    public void init(Context context) {
        header = new EOSLayout(context);
        content = new ViewPager(context);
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

    /**
     * A View can have only one parent and addView throws otherwise, so the new view is detached
     * from its old parent first.
     */
    public void setHeaderLayout(final View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // The header shown before gives way to this one.
        if (headerLayout != null && headerLayout.getParent() != null) {
            ((ViewGroup) headerLayout.getParent()).removeView(headerLayout);
        }
        headerLayout = view;
        // Before any list is set the header goes into the overlay; after that it starts inside the
        // list's head row.
        if (listheader != null) {
            listheader.addView(view);
        } else {
            header.addView(view);
        }
    }

    public void setHeaderHeigth(float height) {
        headerHeight = height;
    }

    public void setKeepHeigth(float height) {
        keepHeight = height;
    }

    public void setDragDownMinMovement(float dragDownMinMovement) {
        this.dragDownMinMovement = dragDownMinMovement;
    }

    /** The layout sits right above the current list, so it shows in the space a pull opens. */
    public void setDragDownLayout(View view) {
        // refreshView is set by setCurrentList, so a list must be set first; any previous
        // drag-down layout is removed so only one stays attached.
        if (dragDownLayout != null) {
            refreshView.removeView(dragDownLayout);
        }
        dragDownLayout = view;
        ((MarginLayoutParams) view.getLayoutParams()).topMargin = -view.getLayoutParams().height;
        refreshView.addView(view);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A release past dragDownMinMovement asks for the refresh before the pull springs back.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && dragDownState == 2
                && model.onDragDownAction instanceof LuaFunction) {
            ((LuaFunction) model.onDragDownAction).executeWithoutReturnValue(widget);
        }
        // The event is always passed on, so the list still receives the release.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Pull distance from the refresh view; zero or less means not pulled.
     */
    public volatile int currentRefresh = 0;
    /**
     * Overlay topMargin, the sum of currentRefresh and currentScroll.
     */
    public volatile int currentTotalTop = 0;

    /**
     * Offset from list scrolling: the head row's top while row 0 is first visible, -headerHeight
     * after that.
     */
    public volatile int currentScroll = 0;

    public ViewGroup listheader;
    PullToRefreshBase refreshView;
    View dragDownLayout;
    public float dragDownMinMovement;
    // 0: not pulled, 1: pulled less than dragDownMinMovement, 2: pulled past it
    int dragDownState;

    public void setCurrentList(final SectionListWidget listwiget) {

        currentList = (PinnedHeaderListView) listwiget.getListView();
        // The head row is headerHeight + keepHeight tall; 200 and 50 give 250 px, leaving room
        // under the overlay.
        AbsListView.LayoutParams lps = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                (int) (headerHeight + keepHeight));
        // Hands the model's drag-down settings to the list widget; this fails if no model has been
        // set.
        listwiget._LUA_setDragDownLayout(model.dragDownLayout);
        listwiget._LUA_setDragDownMinMovement(model.dragDownMinMovement);
        listwiget._LUA_setOnDragDownAction(model.onDragDownAction);
        listwiget._LUA_setOnDragDownStateChanged(model.onDragDownStateChanged);

        listheader = listwiget.getHeadView();
        listheader.setLayoutParams(lps);
        currentList.setOnScrollListener(scrollListener);
        refreshView = listwiget.getRefreshView();
        refreshView.setOnScrollEvent(new PullToRefreshBase.OnScrollEvent() {
            @Override
            public void onScrollEvent(int l, int t) {
                // -t is taken as the pull distance, so the overlay moves down with the pull as
                // well as with the list.
                currentRefresh = -t;
                currentTotalTop = currentRefresh + currentScroll;
                header_param.topMargin = currentTotalTop;
                header.setLayoutParams(header_param);
                header.postInvalidate();
                // With dragDownMinMovement 80, a pull of 0 gives 0, 50 gives 1 and 120 gives 2.
                int state = currentRefresh <= 0 ? 0 : currentRefresh < dragDownMinMovement ? 1 : 2;
                // The callback runs only when the state changes, not on every scroll event.
                if (state != dragDownState) {
                    dragDownState = state;
                    if (model.onDragDownStateChanged instanceof LuaFunction) {
                        ((LuaFunction) model.onDragDownStateChanged).executeWithoutReturnValue(widget,
                                dragDownState);
                    }
                }
            }
        });

    }

    int index = 0;
    int oldindex = 0;

    // 2: header scrolls inside the list, 1: header pinned above the list
    int headerState;

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        // Row geometry keyed by page and then by adapter position, filled in as each row becomes
        // the first visible one.
        private SparseArray<SparseArray<ItemRecod>> recordSp = new SparseArray<SparseArray<ItemRecod>>(0);

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE && current == 0) {
                // Placement is re-checked once scrolling stops.
                if (-getListScrollY(currentfirst) >= - headerHeight) {
                    // The header is added only if the head row is empty, so a header already in
                    // place is not added again.
                    if (listheader.getChildCount() == 0) {
                        if (headerLayout.getParent() != null) {
                            ((ViewGroup) headerLayout.getParent()).removeView(headerLayout);
                        }
                        listheader.addView(headerLayout);
                    }
                } else {
                    // Scrolled past the header, so it moves to the overlay.
                    if (headerLayout.getParent() != null) {
                        ((ViewGroup) headerLayout.getParent()).removeView(headerLayout);
                    }
                    header.addView(headerLayout);
                }
            }
        }

        // Estimates the list's scroll as the recorded heights of all rows above firstVisibleItem
        // plus how far that row's top sits above the list; unrecorded rows add 0. Rows 0 and 1
        // recorded at 300 and 100 px with row 2 first at top -20 give 400 + 20 = 420, which with
        // headerHeight 200 pins the header.
        public int getListScrollY(int firstVisibleItem) {
            int height = 0;
            for (int i = 0; i < firstVisibleItem; i++) {
                ItemRecod recod = recordSp.get(current).get(i);
                if (recod != null) {
                    height += recod.height;
                }
            }
            // A row with no record counts as having top 0.
            ItemRecod recod = recordSp.get(current).get(firstVisibleItem);
            if (recod == null) {
                recod = new ItemRecod();
            }
            return height - recod.top;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // currentfirst is updated before the page check so the idle check always sees the
            // latest row. Only page 0 is recorded.
            currentfirst = firstVisibleItem;
            // Only the first visible child is measured, and its height and top replace any earlier
            // record for that position.
            View c = view.getChildAt(0);
            if (c != null && current == 0) {
                SparseArray<ItemRecod> itemRecord = recordSp.get(current);
               if (itemRecord == null) {
                    itemRecord = new SparseArray<ItemRecod>(0);
                    recordSp.append(current, itemRecord);
               }
               ItemRecod recod = itemRecord.get(firstVisibleItem);
               if (recod == null) {
                   recod = new ItemRecod();
               }
               recod.height = c.getHeight();
               recod.top = c.getTop();
               itemRecord.append(firstVisibleItem, recod);
            }
            // This is equivalent to having scrolled at most headerHeight. Other pages show the
            // header pinned.
            if (current == 0 && -getListScrollY(currentfirst) >= -headerHeight) {
                if (listheader.getChildCount() == 0) {
                    if (headerLayout.getParent() != null) {
                        ((ViewGroup) headerLayout.getParent()).removeView(headerLayout);
                    }
                    listheader.addView(headerLayout);
                }
                // On row 0 the overlay follows the head row's top; from row 1 on it is held at
                // -headerHeight.
                if (firstVisibleItem >= 1) {
                    currentScroll = (int) -headerHeight;
                } else {
                    currentScroll = listheader.getTop();
                }

                // Adds any current pull so the overlay also follows pull-to-refresh.
                currentTotalTop = currentRefresh + currentScroll;
                header_param.topMargin = currentTotalTop;
                header.setLayoutParams(header_param);
                header.postInvalidate();
                // The header-state callback runs only when headerState changes.
                if (ComplexListWidget.HEADERSTATEFLOOR != headerState) {
                    headerState = ComplexListWidget.HEADERSTATEFLOOR;
                    final Object changed = model.getOnHeaderStateChanged();
                    if (changed instanceof LuaFunction) {
                        ((LuaFunction) changed).executeWithoutReturnValue(widget,
                                headerState);
                    }
                }
            } else {
                // Pages other than 0 always land here: the header moves to the overlay, shifted up
                // by headerHeight plus any pull offset.
                if (headerLayout.getParent() != null) {
                    ((ViewGroup) headerLayout.getParent()).removeView(headerLayout);
                }
                header.addView(headerLayout);
                currentScroll = (int) (-headerHeight);
                currentTotalTop = currentRefresh + currentScroll;
                header_param.topMargin = currentTotalTop;
                header.setLayoutParams(header_param);

                header.postInvalidate();
                if (ComplexListWidget.HEADERSTATENONE != headerState) {
                    headerState = ComplexListWidget.HEADERSTATENONE;
                    final Object changed = model.getOnHeaderStateChanged();
                    if (changed instanceof LuaFunction) {
                        ((LuaFunction) changed).executeWithoutReturnValue(widget, headerState);
                    }
                }
            }
        }
    };


    /**
     * Height and top in pixels of a row when it was last the first visible child; both default to
     * 0.
     */
    class ItemRecod {
        int height = 0;
        int top = 0;

        public ItemRecod() {
            super();
        }
    }
    boolean isAddInlist = true; 
    public void setMode() {
        
    }
}
