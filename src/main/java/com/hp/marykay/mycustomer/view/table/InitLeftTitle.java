/*
 * Builds the table's top-left header: the constructor renders position 0 once and appends it to
 * the given LinearLayout. getView reads that entry from the model's top data and picks a layout
 * from the left-top layout by the entry's "identifier". It then builds a ListWidgetCell holding a
 * widget for that layout and sizes it to the table's current width and the top height. Cells are
 * pooled per identifier, so a cell released from a reused container can serve the next call with
 * the same identifier.
 */
package com.hp.marykay.mycustomer.view.table;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.hp.eos.android.adapter.ESize;
import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.model.UIModel;
import com.hp.eos.android.model.data.ModelDataFactory;
import com.hp.eos.android.utils.WidgetFactory;
import com.hp.eos.android.view.EOSLayout;
import com.hp.eos.android.widget.AbstractUIWidget;
import com.hp.eos.android.widget.ListWidgetCell;
import com.hp.eos.luajava.LuaFunction;
import com.hp.marykay.mycustomer.model.TableModel;
import com.hp.marykay.mycustomer.widget.TableWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InitLeftTitle {
    TableModel model;
    TableWidget mTableWidget;
    LinearLayout content;

    private HashMap<String, ArrayList<ListWidgetCell>> reuseMap = new HashMap<String, ArrayList<ListWidgetCell>>();
    private ArrayList<ListWidgetCell> allCells = new ArrayList<ListWidgetCell>();
    /**
     * The table widget must already hold its model, since the model and the first view are read
     * here.
     */
    public InitLeftTitle(LinearLayout content,TableWidget mTableWidget){
        this.content = content;
        this.model = mTableWidget.getModel();
        this.mTableWidget = mTableWidget;
        content.addView(getView(0,null));
    }
    /**
     * Pops the most recently returned cell for the identifier, or returns null when that pool is
     * empty. A null identifier is a valid HashMap key and gets its own pool.
     */
    private ListWidgetCell getReuseCell(String identifier) {
        ArrayList<ListWidgetCell> cells = reuseMap.get(identifier);
        if (cells == null) {
            cells = new ArrayList<ListWidgetCell>();
            reuseMap.put(identifier, cells);
        }
        if (cells.size() > 0) {
            return cells.remove(cells.size() - 1);
        }
        return null;
    }

    /**
     * Returned cells go to the end of their list, so getReuseCell hands them out last-in
     * first-out.
     */
    private void returnReuseCell(ListWidgetCell cell) {
        ArrayList<ListWidgetCell> cells = reuseMap.get(cell.identifier);
        if (cells == null) {
            cells = new ArrayList<ListWidgetCell>();
            reuseMap.put(cell.identifier, cells);
        }
        cells.add(cell);
    }
    /**
     * The widget receives the cell as its container and the table's page sandbox, and its view is
     * created before the widget is attached to the cell.
     */
    private ListWidgetCell createReuseCell(String cellIdentifier,
                                           UIModel layoutModel) {
        ListWidgetCell cell = new ListWidgetCell(RuntimeContext.getContext());
        cell.setWillNotDraw(true);
        cell.setAlwaysDrawnWithCacheEnabled(true);
        cell.setClipChildren(true);
        cell.identifier = cellIdentifier;
        AbstractUIWidget widget = WidgetFactory.createWidget(layoutModel, cell,
                mTableWidget.getPageSandbox());
        widget.createView();
        cell.setWidget(widget);

        return cell;
    }
    @SuppressWarnings("unchecked")
    public Map<?, ?> getMap(Object item, Object position) {
        if(item == null){
            return null;
        }
        if (item instanceof LuaFunction) {
            item = ((LuaFunction) item).executeWithReturnValue(mTableWidget, position);
        }
        if (item instanceof Map) {
            return (Map<?, ?>) item;
        }
        return null;

    }

    @SuppressWarnings("unchecked")
    public Map<?, ?> getMap(Object item, String identifier) {
        if(item == null){
            return null;
        }
        if (item instanceof LuaFunction) {
            item = ((LuaFunction) item).executeWithReturnValue(mTableWidget, identifier);
        }
        if (item instanceof Map) {
            return (Map<?, ?>) item;
        }
        return null;

    }

    /**
     * For position 0, a LuaFunction in the top data is called with Integer 0; a plain Map is
     * returned as is for any position.
     */
    public Object getItem(int position) {
        Object items = model.get__top_data();
        if (items != null) {
            return this.getMap(items,position);

        }
        return null;
    }

    public View getView(int position, View convertView) {
        float viewWidth = this.mTableWidget.getCurrentRect().width;
        FrameLayout contentView = null;
        if (convertView == null || !(convertView instanceof FrameLayout)) {
            contentView = new EOSLayout(RuntimeContext.getContext());
        } else {
            contentView = (FrameLayout) convertView;
        }

        // The tag holds the cell currently shown in this container. It goes back to the pool
        // before rebinding, so the same cell can be picked again.
        ListWidgetCell cell = (ListWidgetCell) contentView.getTag();
        if (cell != null) {
            returnReuseCell(cell);
        }
        Object itemObj = getItem(position);
        if (itemObj == null){
            // With no data an empty FrameLayout is returned instead of contentView.
            return new FrameLayout(RuntimeContext.getRootActivity());
        }
        Map itemMap= (Map)itemObj;
        String cellIdentifier = null;
        Object identifierObj = itemMap.get("identifier");
        // A missing or non-String identifier leaves cellIdentifier null. That skips the layout
        // lookup below, so a cell appears only if the null pool already holds one.
        if (identifierObj != null && identifierObj instanceof String) {
            cellIdentifier = (String) identifierObj;
        }
        UIModel layoutModel = null;
        int item_height = (int) this.mTableWidget.getFloatValue(model.get__top_height());

        // view reuse
        cell = getReuseCell(cellIdentifier);
        if (cell == null) {
            if (layoutModel == null) {
                if (model.getLeftTopLayout() != null&&cellIdentifier != null) {
                    Map<String, Object> data = (Map<String, Object>) getMap(model.getLeftTopLayout(),cellIdentifier);
                    if (data != null) {

                        layoutModel = WidgetFactory.createModel(ModelDataFactory
                                .parse(data));
                    }
                }
            }

            if (cell == null) {

                if (layoutModel != null) {
                    // is not matched reuse cell then NEW!!!
                    cell = createReuseCell(cellIdentifier, layoutModel);
                }

            }
        }

        contentView.removeAllViews();
        // Setting the tag even to null keeps each cell either in the pool or tagged on one
        // container, never both.
        contentView.setTag(cell);

        if (cell != null) {
            // A pooled cell can still be a child of its old container, and Android throws when
            // adding a view that already has a parent.
            if (cell.getParent() != null) {
                ViewGroup parent = (ViewGroup) cell.getParent();
                parent.removeView(cell);
            }
            contentView.addView(cell);
            AbstractUIWidget widget = cell.getWidget();
            if (widget != null) {
                widget.suspendLayout();
                widget.setDataProvider(itemMap);
                // Every call uses the table's current rect width and the top height, whatever the
                // position.
                widget.setCurrentRect(widget.measureRect(new ESize(viewWidth,item_height)));
                widget.resumeLayout();
                widget.reloadRect();
                contentView.addView(widget.innerView());
            } else {
                System.err.println("widget is null");
            }
        }

        return contentView;
    }
}
