/*
 * Builds the rows of a two-part table list from a TableModel whose values are either plain maps or
 * LuaFunction callbacks, resolved through the getMap overloads. getView inflates or rebinds one
 * row, fills its fixed left frame through getViewLeft and its horizontal strip with one column
 * frame per column through getView(row, column, convertView). Cells are ListWidgetCell wrappers
 * around widgets built from the model's layout map for an item's "identifier". They are pooled per
 * identifier in reuseMap and returned to the pool when their hosting frame is rebound. Every new
 * row's SyncHorizontalScrollView joins the shared views map, so scrolling one row scrolls them
 * all.
 */
package com.hp.marykay.mycustomer.view.table;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hp.eos.android.adapter.ESize;
import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.model.UIModel;
import com.hp.eos.android.model.data.ModelDataFactory;
import com.hp.eos.android.sandbox.meta.ScreenScale;
import com.hp.eos.android.utils.WidgetFactory;
import com.hp.eos.android.view.EOSLayout;
import com.hp.eos.android.widget.AbstractUIWidget;
import com.hp.eos.android.widget.ListWidgetCell;
import com.hp.eos.luajava.LuaFunction;
import com.hp.marykay.R;
import com.hp.marykay.mycustomer.model.TableModel;
import com.hp.marykay.mycustomer.widget.TableWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyRightAdapter extends BaseAdapter
{
	private TableWidget mTableWidget;
	private TableModel model;
	/**
	 * Column frames detached from rebound rows, handed out first-in first-out as convertViews;
	 * shared across rows, so frames left over from a wider row wait here for the next row.
	 */
	public ArrayList<View> idleview;

	private static final String TAG = "TableAdapter";
	/**
	 * Idle cells per identifier, used as a stack: getReuseCell pops the last one and
	 * returnReuseCell pushes; a null identifier is a valid HashMap key and gets its own stack.
	 */
	private HashMap<String, ArrayList<ListWidgetCell>> reuseMap = new HashMap<String, ArrayList<ListWidgetCell>>();
	/**
	 * Every cell createReuseCell has made; entries are only ever added.
	 */
	private ArrayList<ListWidgetCell> allCells = new ArrayList<ListWidgetCell>();

	// all row scroll views, kept in sync horizontally
	public HashMap<SyncHorizontalScrollView, String> views;

	/**
	 * Converts model lengths to actual pixels through getActualLength.
	 */
	public ScreenScale scale;
	float leftItemWidth = 0;

	/**
	 * scale must be read before leftItemWidth, because the left width is first resolved in model
	 * units and then converted with it.
	 */
	public MyRightAdapter(TableWidget tableWidget, TableModel tableModel) {
		this.views = new HashMap<SyncHorizontalScrollView, String>();
		this.idleview = new ArrayList<View>();
		mTableWidget = tableWidget;
		model = tableModel;
		scale = mTableWidget.getPageSandbox().getAppSandbox().scale;
		leftItemWidth = mTableWidget.getFloatValue(model.get__left_width());
		leftItemWidth = scale.getActualLength(leftItemWidth);
	}

	/**
	 * 创建可供复用的Cell
	 */
	private ListWidgetCell createReuseCell(String identifier, UIModel layoutModel) {
		// A new cell is not put in reuseMap here; it only enters the pool when a later rebind of
		// its frame hands it to returnReuseCell.
		ListWidgetCell cell = new ListWidgetCell(RuntimeContext.getContext());
		cell.setWillNotDraw(true);
		cell.setAlwaysDrawnWithCacheEnabled(true);
		cell.setClipChildren(true);
		cell.identifier = identifier;
		AbstractUIWidget widget = WidgetFactory.createWidget(layoutModel, cell,
				mTableWidget.getPageSandbox());
		widget.createView();
		cell.setWidget(widget);
		allCells.add(cell);
		return cell;
	}

	/**
	 * Returns null when the identifier has no idle cell, so the caller must build one; the first
	 * lookup also creates the empty stack.
	 */
	private ListWidgetCell getReuseCell(String identifier) {
		ArrayList<ListWidgetCell> cells = reuseMap.get(identifier);
		if (cells == null) {
			cells = new ArrayList<ListWidgetCell>();
			reuseMap.put(identifier, cells);
		}
		if (cells.size() > 0) {
			return cells.remove(cells.size() - 1);
		} else {
			return null;
		}
	}

	/**
	 * Nothing checks for duplicates, so a cell must be returned once per use; the get methods do
	 * this by replacing the frame's tag right after returning the old one.
	 */
	private void returnReuseCell(ListWidgetCell cell) {
		ArrayList<ListWidgetCell> cells = reuseMap.get(cell.identifier);
		if (cells == null) {
			cells = new ArrayList<ListWidgetCell>();
			reuseMap.put(cell.identifier, cells);
		}
		cells.add(cell);
		return;
	}

	/**
	 * left_data is either one map for every row or a LuaFunction called with the table widget and
	 * the row position.
	 */
	public Object getItemLeft(int position) {
		Object items = model.get__left_data();
		if (items != null) {
			return getMap(items, position);
		} else {
			return null;
		}
	}

	/**
	 * The old cell is pooled before the new item is resolved, so a row rebound with the same
	 * identifier can take back its own cell.
	 */
	public View getViewLeft(int position, View convertView, ViewGroup parent) {
		// The left cell is measured against the whole table widget's width, not the left column
		// width.
		float alloc_width = this.mTableWidget.getCurrentRect().width;
		FrameLayout view = null;
		if (convertView == null || !(convertView instanceof FrameLayout)) {
			view = new EOSLayout(RuntimeContext.getContext());
		} else {
			view = (FrameLayout) convertView;
		}
		ListWidgetCell oldcell = (ListWidgetCell) view.getTag();
		if (oldcell != null) {
			returnReuseCell(oldcell);
		}

		Map itemmap = (Map) getItemLeft(position);
		// With no item the caller gets a new empty frame instead of the recycled one.
		if (itemmap == null) {
			return new FrameLayout(
					RuntimeContext.getRootActivity());
		}
		// A non-String identifier counts as null, which still keys the pool but never finds a
		// layout.
		Object identifierobj = itemmap.get("identifier");
		String identifier = null;
		if (identifierobj != null && identifierobj instanceof String) {
			identifier = (String) identifierobj;
		}

		float alloc_height = this.mTableWidget.getFloatValue(
				model.get__cell_height(), position);

		ListWidgetCell cell = getReuseCell(identifier);
		// A cell is built only when the pool is empty, the model has a layout, the identifier is
		// non-null and the layout resolves to a map; otherwise cell stays null and the frame is
		// left empty with a null tag.
		if (cell == null) {
			UIModel widgetModel = null;
			if (model.get__layout() != null) {
				if (identifier != null) {
					// The String argument selects the identifier overload of getMap, so a
					// LuaFunction layout is called with the identifier.
					Map layoutmap = getMap(model.get__layout(), identifier);
					if (layoutmap != null) {
						widgetModel = WidgetFactory.createModel(ModelDataFactory.parse(layoutmap));
					}
				}
			}
			if (cell == null) {
				if (widgetModel != null) {
					cell = this.createReuseCell(identifier, widgetModel);
				}
			}
		}
		view.removeAllViews();
		// Tagging the frame with its cell is what lets the next rebind return this cell to the
		// pool.
		view.setTag(cell);

		if (cell != null) {
			// A pooled cell may still hang in another frame, and Android rejects adding a view
			// that already has a parent.
			if (cell.getParent() != null) {
				((ViewGroup) cell.getParent()).removeView(cell);
			}
			view.addView(cell);
			AbstractUIWidget widget = cell.getWidget();
			if (widget != null) {
				// Data and size are applied while layout is suspended, then the rect is measured
				// against the allocation and reloaded once layout resumes.
				widget.suspendLayout();
				widget.setDataProvider(itemmap);
				ESize size = new ESize(alloc_width, alloc_height);
				widget.setCurrentRect(widget.measureRect(size));
				widget.resumeLayout();
				widget.reloadRect();

				// The widget's inner view is also placed directly in the frame, detached first
				// from wherever it was.
				if (widget.innerView().getParent() != null) {
					((ViewGroup) widget.innerView().getParent())
							.removeView(widget.innerView());
				}
				view.addView(widget.innerView());
			} else {
				System.err.println("widget is null");
			}
		} else {
			Log.e(TAG, "cell null.");
		}
		return view;
	}

	/**
	 * Resolves a model value: a LuaFunction is called with the table widget and the position,
	 * anything else is used as is; a null or non-Map result gives null. An int position is boxed,
	 * so it lands in this overload.
	 */
	public Map<?, ?> getMap(Object source, Object position) {
		Object result = null;
		if (source == null) {
			return null;
		}
		if (source instanceof LuaFunction) {
			LuaFunction callback = (LuaFunction) source;
			result = callback.executeWithReturnValue(mTableWidget, position);
		} else {
			result = source;
		}
		if (result != null) {
			if (result instanceof Map<?, ?>) {
				return (Map<?, ?>) result;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Same resolution for cell data, with the callback getting both row and column.
	 */
	public Map<?, ?> getMap(Object source, Object row, Object column) {
		Object result = null;
		if (source == null) {
			return null;
		}
		if (source instanceof LuaFunction) {
			LuaFunction callback = (LuaFunction) source;
			result = callback.executeWithReturnValue(mTableWidget, row,
					column);
		} else {
			result = source;
		}
		if (result != null) {
			if (result instanceof Map<?, ?>) {
				return (Map<?, ?>) result;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Same resolution for layouts, with the callback getting the identifier.
	 */
	public Map<?, ?> getMap(Object source, String identifier) {
		Object result = null;
		if (source == null) {
			return null;
		}
		if (source instanceof LuaFunction) {
			LuaFunction callback = (LuaFunction) source;
			result = callback.executeWithReturnValue(mTableWidget, identifier);
		} else {
			result = source;
		}
		if (result != null) {
			if (result instanceof Map<?, ?>) {
				return (Map<?, ?>) result;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Replaces widget and model, rereads scale and asks the list to rebind its rows.
	 */
	public void reloadAdapter(TableWidget tableWidget, TableModel tableModel) {
		mTableWidget = tableWidget;
		model = tableModel;
		scale = mTableWidget.getPageSandbox().getAppSandbox().scale;
		notifyDataSetChanged();
		leftItemWidth = mTableWidget.getFloatValue(model.get__left_width());
		leftItemWidth = scale.getActualLength(leftItemWidth);
	}

	/**
	 * Only swaps the model; nothing is redrawn until the list next rebinds rows.
	 */
	public void reSetTable(TableModel tableModel) {
		model = tableModel;
	}

	@Override
	public int getCount() {
		return (int) this.mTableWidget.getFloatValue(model
				.get__row_count());
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	/**
	 * cell_data is one map for every cell or a LuaFunction called with widget, row and column.
	 */
	public Object getItem(int position, int column) {
		Object itemObj = model.get__cell_data();
		if (itemObj != null) {
			return getMap(itemObj, position, column);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FrameLayout view = (FrameLayout) convertView;
		if (view == null) {
			view = (FrameLayout) LayoutInflater.from(
					RuntimeContext.getRootActivity()).inflate(
					R.layout.layout_table_listitem, null);

			SyncHorizontalScrollView scrollView = view
					.findViewById(R.id.scroll_content);

			// item_width is set only when cell_width is a plain Number; otherwise a new scroll
			// view keeps 0, which turns off snapping on release.
			if (this.model.get__cell_width() instanceof Number) {
				scrollView.item_width = scale
						.getActualLength(this.mTableWidget
								.getFloatValue(model.get__cell_width(),
										position));
			}
			scrollView.setModel(model);
			views.put(scrollView, "");
			scrollView.setScrollView(views);
			scrollView.scrollTo(
					SyncHorizontalScrollView.currentscroll, 0);

			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) scrollView
					.getLayoutParams();
			float left_width = this.mTableWidget
					.getFloatValue(model.get__left_width());
			// Shifts the scrolling strip right by the left column's scaled width.
			layoutParams.leftMargin = scale.getActualLength(left_width);
		} else {
			SyncHorizontalScrollView scrollView = view
					.findViewById(R.id.scroll_content);
			if (this.model.get__cell_width() instanceof Number) {
				scrollView.item_width = scale
						.getActualLength(this.mTableWidget
								.getFloatValue(model.get__cell_width(),
										position));
			}

			scrollView.setModel(model);

			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) scrollView
					.getLayoutParams();
			float left_width = this.mTableWidget
					.getFloatValue(model.get__left_width());
			layoutParams.leftMargin = scale.getActualLength(left_width);
		}

		FrameLayout leftview = view
				.findViewById(R.id.left_content);
		// Either way the left column ends with exactly one freshly bound child. A rebound row hands
		// its old child to getViewLeft, which returns that child's cell to the pool.
		if (leftview.getChildCount() == 0) {
			leftview.addView(getViewLeft(position, null, leftview));
		} else {
			View old = leftview.getChildAt(0);
			leftview.removeAllViews();
			leftview.addView(getViewLeft(position, old, leftview));
		}

		LinearLayout layoutview = view
				.findViewById(R.id.content);
		// Column count is truncated like the row count.
		int count = (int) this.mTableWidget.getFloatValue(model
				.get__column_count());
		int count_view = layoutview.getChildCount();
		// collect the old column views so they can be reused below
		for (int i = 0; i < count_view; i++) {
			idleview.add(layoutview.getChildAt(i));
		}
		layoutview.removeAllViews();
		// Example: the rebound row had 4 columns and needs 3, so 4 frames are collected, 3 are
		// reused and 1 stays in idleview with its cell still tagged until some column takes it.
		for (int i = 0; i < count; ++i) {
			layoutview.addView(getView(position, i,
					idleview.size() > 0 ? idleview.remove(0) : null));
		}
		return view;
	}

	/**
	 * Works like getViewLeft, but the width comes from cell_width for this column, and the frame
	 * gets LinearLayout params so the strip lays the columns out at their scaled size.
	 */
	public View getView(int rowposition, int column, View convertView) {
		float alloc_width = mTableWidget.getFloatValue(
				model.get__cell_width(), column);
		FrameLayout view = null;
		if (convertView == null || !(convertView instanceof FrameLayout)) {
			view = new EOSLayout(RuntimeContext.getContext());
		} else {
			view = (FrameLayout) convertView;
		}
		ListWidgetCell oldcell = (ListWidgetCell) view.getTag();
		if (oldcell != null) {
			returnReuseCell(oldcell);
		}

		Map itemmap = (Map) getItem(rowposition, column);
		if (itemmap == null) {
			return new FrameLayout(
					RuntimeContext.getRootActivity());
		}
		Object identifierobj = itemmap.get("identifier");
		String identifier = null;
		if (identifierobj != null && identifierobj instanceof String) {
			identifier = (String) identifierobj;
		}

		// Height is truncated before use, so 44.7 becomes 44 for both measuring and layout params.
		int alloc_height = (int) this.mTableWidget.getFloatValue(
				model.get__cell_height(), rowposition);

		ListWidgetCell cell = getReuseCell(identifier);
		if (cell == null) {
			UIModel widgetModel = null;
			if (model.get__layout() != null) {
				if (identifier != null) {
					Map layoutmap = getMap(model.get__layout(), identifier);
					if (layoutmap != null) {
						widgetModel = WidgetFactory.createModel(ModelDataFactory.parse(layoutmap));
					}
				}
			}
			if (cell == null) {
				if (widgetModel != null) {
					cell = this.createReuseCell(identifier, widgetModel);
				}
			}
		}
		view.removeAllViews();
		view.setTag(cell);

		if (cell != null) {
			if (cell.getParent() != null) {
				((ViewGroup) cell.getParent()).removeView(cell);
			}
			view.addView(cell);
			AbstractUIWidget widget = cell.getWidget();
			if (widget != null) {
				widget.suspendLayout();
				widget.setDataProvider(itemmap);
				ESize size = new ESize(alloc_width, alloc_height);
				widget.setCurrentRect(widget.measureRect(size));
				widget.resumeLayout();
				widget.reloadRect();

				// The widget is measured in model units while the frame is sized in scaled pixels.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						scale.getActualLength(alloc_width),
						scale.getActualLength(alloc_height));
				view.setLayoutParams(layoutParams);

				if (widget.innerView().getParent() != null) {
					((ViewGroup) widget.innerView().getParent())
							.removeView(widget.innerView());
				}
				view.addView(widget.innerView());
			} else {
				System.err.println("widget is null");
			}
		} else {
			Log.e("right Adapter", "cell null.");
		}
		return view;
	}

	static class ViewHold {
		TextView textView0;
		TextView textView1;
		TextView textView2;
		TextView textView3;
		TextView textView4;
		TextView textView5;
	}
}
