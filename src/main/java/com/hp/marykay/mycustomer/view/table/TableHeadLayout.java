/*
 * Stacks a full-size content layer and a header layer in one frame, and moves a single header view
 * between that floating header and the head slot of a section list as the list scrolls.
 * setCurrentList connects a list. It sizes the list's head view, passes on the model's drag-down
 * settings, and installs both a scroll listener and a pull-to-refresh offset callback. Both
 * callbacks write the shared currentScroll and currentRefresh values and set the floating header's
 * top margin to their sum. model and headerHeight must be set before setCurrentList, and the
 * header view must be set before the list scrolls.
 */
package com.hp.marykay.mycustomer.view.table;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.hp.eos.android.view.EOSLayout;
import com.hp.eos.android.view.PinnedHeaderListView;
import com.hp.eos.android.widget.SectionListWidget;
import com.hp.eos.android.widget.ViewWidget;
import com.hp.eos.luajava.LuaFunction;
import com.hp.eos.view.refreshable.PullToRefreshBase;
import com.hp.marykay.mycustomer.model.ComplexListModel;

public class TableHeadLayout extends FrameLayout {
	public float headerHeight;
	public float keepHeight;

	public FrameLayout header;
	public ViewGroup listheader;
	
	public FrameLayout toolbar;
	
	private FrameLayout content;
	public CListView views;
	private Scroller mScroller;
	public ViewWidget widget;
	public ComplexListModel model;
	FrameLayout.LayoutParams header_param;
	FrameLayout.LayoutParams content_param;
	PinnedHeaderListView currentList;
	View headerLayout;
	int index = 0 ;
	/**
	 * Starts at 0. Scrolling sets it to 2 while the header sits inside the list and to 1 while it
	 * sits in the floating header. The script callback fires only when the value changes.
	 */
	int headerState ;
	int oldindex = 0 ;
	/**
	 * currentRefresh is the negated pull offset, currentScroll is the offset from list scrolling,
	 * and currentTotalTop is their sum, which is applied as the header's top margin.
	 */
	public volatile int currentRefresh = 0;
	public volatile int currentTotalTop = 0;
	public volatile int currentScroll = 0;
	/**
	 * The first visible position from the latest onScroll, which the idle check reuses.
	 */
	public int currentfirst ;

	public TableHeadLayout(Context context) {
		super(context);
		mScroller = new Scroller(context);
		init(this.getContext());
	}

	public TableHeadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		init(this.getContext());
	}

	public TableHeadLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		init(this.getContext());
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
	 * While the Scroller is animating, its current Y is applied negatively both to the floating
	 * header's margin and to the list head view's top.
	 */
	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			header_param.topMargin = -mScroller.getCurrY();
			listheader.setTop(-mScroller.getCurrY());
			header.setLayoutParams(header_param);
		}
	}

	public void setPages(CListView views, final Object onchange,
			final Object onWillChange) {
		this.views = views;

	}

	/**
	 * Called from every constructor. header is added after content, so FrameLayout draws it on
	 * top.
	 */
	public void init(Context context) {
		header = new EOSLayout(context);
		content = new EOSLayout(context);
		header_param = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		content_param = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		header.setLayoutParams(header_param);
		content.setLayoutParams(content_param);
		addView(content);
		addView(header);
	}

	/**
	 * The view is first detached from any parent, because addView rejects a view that already has
	 * one. It goes into the list head if setCurrentList has run, and into the floating header
	 * otherwise.
	 */
	public void setHeaderLayout(View layout) {
		if (layout.getParent()!= null ){
			((ViewGroup)layout.getParent()).removeView(layout);
		}

		this.headerLayout = layout;
		if (listheader != null) {

			listheader.addView(layout);
		} else {
			
			header.addView(layout);
		}
	}

	public void setHeaderHeigth(float height) {
		this.headerHeight = height;
	}

	public void setKeepHeigth(float height) {
		this.keepHeight = height;
	}

	public void setCurrentList(final SectionListWidget listwiget ) {
		this.currentList = ((PinnedHeaderListView) listwiget.getListView());
			// The list head reserves headerHeight plus keepHeight, for example 200 + 50 = 250 px.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, (int) (headerHeight +keepHeight));
			listwiget._LUA_setDragDownLayout(model.dragDownLayout);
			listwiget._LUA_setDragDownMinMovement(model.dragDownMinMovement);
			listwiget._LUA_setOnDragDownAction(model.onDragDownAction);
			 listwiget._LUA_setOnDragDownStateChanged(model.onDragDownStateChanged);
				listheader = listwiget.getHeadView();
			listheader.setLayoutParams(param);
			currentList.setOnScrollListener(scrollListener);
			listwiget.getRefreshView().setOnScrollEvent(new PullToRefreshBase.OnScrollEvent() {

				@Override
				public void onScrollEvent(int l, int t) {
					// t is negated before use. For example, t = -80 with currentScroll = -40 gives
					// a top margin of 40.
					currentRefresh = -t;
					currentTotalTop = currentRefresh + currentScroll;
					header_param.topMargin = currentTotalTop ;
					header.setLayoutParams(header_param);
					header.postInvalidate();
				}
			});
	}

	boolean isAddInlist = true;
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		// Keyed by adapter position, this holds the last height and top seen for each row that was
		// ever first visible. Rows never seen add 0.
		private SparseArray<ItemRecod> recordSp = new SparseArray<ItemRecod>();
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// At idle only the header's placement is rechecked. Margins and headerState are left
			// unchanged.
			if (scrollState == SCROLL_STATE_IDLE ){
				// This is equivalent to a scroll distance of at most headerHeight.
				if (-getListScrollY(currentfirst)  >= -headerHeight) {
					if (listheader.getChildCount() == 0) {
						if (headerLayout.getParent() != null) {
							((ViewGroup)headerLayout.getParent()).removeView(headerLayout);			
						}
						listheader.addView(headerLayout);
					}
				}else{
					if (headerLayout.getParent() != null) {
						((ViewGroup)headerLayout.getParent()).removeView(headerLayout);			
					}
					header.addView(headerLayout);
				}
			}
		}
		
		// Sums the recorded heights of the rows above the first visible one and subtracts that
		// row's top. For example, row 0 recorded 300 px tall and row 1 at top -20 gives 320.
		public int getListScrollY(int firstVisibleItem){
			 int height = 0;
	          for (int i = 0; i < firstVisibleItem; i++) {
	              ItemRecod record = recordSp.get(i);
	              if(record !=null) {
	                  height=height+ record.height;
	              }
	          }
	          ItemRecod itemRecod = recordSp.get( firstVisibleItem);
	          if(itemRecod == null) {
	              itemRecod = new ItemRecod();
	          }
	          return height - itemRecod.top ;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			currentfirst = firstVisibleItem;
			View firstVisibleItemView = view.getChildAt(0);
	        if (firstVisibleItemView != null) {
	            ItemRecod itemRecod = recordSp.get(firstVisibleItem);
	            if (itemRecod == null) {
	                itemRecod = new ItemRecod();
	            }
	            // The record is overwritten on every call, so it follows changes in row size.
	            itemRecod.height =  firstVisibleItemView.getHeight();
	            itemRecod.top =  firstVisibleItemView.getTop();
	            recordSp.append(firstVisibleItem, itemRecod);
	        }
			if (-getListScrollY(currentfirst)  >= -headerHeight) {
				// The view is re-added only when the head is empty, so it is not moved on every
				// scroll frame.
				if (listheader.getChildCount() == 0){
					if (headerLayout.getParent() != null) {
						((ViewGroup)headerLayout.getParent()).removeView(headerLayout);			
					}
					listheader.addView(headerLayout);
				}
				// From row 1 on, the offset is fixed at -headerHeight. On row 0 it follows the
				// head view's top, so a top of -60 moves the header up 60.
				if (firstVisibleItem >=1){
					currentScroll = (int) ( - headerHeight );
				}else{
					currentScroll = listheader.getTop();
				}
				currentTotalTop = currentScroll + currentRefresh;
				header_param.topMargin = currentTotalTop ;
				header.setLayoutParams(header_param);
				header.postInvalidate();
				if (2 != headerState){
					headerState = 2;
					// The script callback runs only when the model holds a LuaFunction, and it
					// receives the widget and the new state.
					if (TableHeadLayout.this.model.getOnHeaderStateChanged() instanceof LuaFunction) {
						((LuaFunction) TableHeadLayout.this.model
								.getOnHeaderStateChanged()).executeWithoutReturnValue(
								TableHeadLayout.this.widget,headerState);
					}
				}
			} else{

				// Past the threshold, the header view moves to the floating header and its offset
				// is fixed at -headerHeight.
				if (headerLayout.getParent() != null) {
					((ViewGroup)headerLayout.getParent()).removeView(headerLayout);			
				}
				header.addView(headerLayout);
				currentScroll = (int) -headerHeight;
				currentTotalTop = currentScroll + currentRefresh;
				header_param.topMargin = currentTotalTop ;
				header.setLayoutParams(header_param);
				header.postInvalidate();
				if (1 != headerState){
					headerState = 1;
					if (TableHeadLayout.this.model.getOnHeaderStateChanged() instanceof LuaFunction) {
						((LuaFunction) TableHeadLayout.this.model
								.getOnHeaderStateChanged()).executeWithoutReturnValue(
										TableHeadLayout.this.widget,headerState);
					}
					
				}
				
			}

		}
	};
	/**
	 * The zero defaults stand in for rows that were never recorded.
	 */
	class ItemRecod {
        int height = 0;
        int top = 0;
    }

	public void setMode (){
		
	}
}
