/*
 * Builds the table's top header row, one cell per column, into a LinearLayout. reload clears the
 * layout and calls getView for each column index. getView fetches that column's entry from the
 * model's top data and chooses a layout from the model's layout by the entry's "identifier". It
 * then sizes the resulting widget to that column's cell width and the top height. Cells are pooled
 * per identifier, and a pooled cell is tried before a new one is built.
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

public class InitRightTitle {
    TableModel model;
    TableWidget mTableWidget;
    LinearLayout content;
    private HashMap<String, ArrayList<ListWidgetCell>> reuseMap = new HashMap<String, ArrayList<ListWidgetCell>>();
    /**
     * The header is filled immediately, so the model must already supply the column count, the
     * data and the layout.
     */
    public InitRightTitle(LinearLayout content,TableWidget mTableWidget){
        this.content = content;
        this.model = mTableWidget.getModel();
        this.mTableWidget = mTableWidget;
        reload();
    }

    public ArrayList<View> idleview = new ArrayList<View>();
    /**
     * Pops the last cell returned for the identifier, or returns null when none is idle. A null
     * identifier is a valid HashMap key with its own pool.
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
     * Appends the cell to its identifier's pool, making it the next one getReuseCell hands out.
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
     * Clearing first lets reload run again without duplicating columns. The float count is re-read
     * on each pass: 3.0 gives indexes 0, 1 and 2, and 2.5 gives the same three because 2 < 2.5.
     */
    public void reload(){
        content.removeAllViews();
        for(int i = 0;i<mTableWidget.getFloatValue(model.get__column_count());i++){
            content.addView(getView(i,null));

        }

    }
    /**
     * Builds the cell and its widget together: the widget uses the cell as its container and the
     * table's page sandbox, and its view exists before setWidget.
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
     * A LuaFunction in the top data receives the column index, for example Integer 2 for the third
     * column. A plain Map is returned unchanged for every column.
     */
    public Object getItem(int position) {
        Object items = model.get__top_data();
        if (items != null) {
                return this.getMap(items,position);

        }
        return null;
    }

    public View getView(int position, View convertView) {
        // The width is looked up per column, so columns can differ in width, while the height is
        // shared.
        float viewWidth = this.mTableWidget.getFloatValue(this.model.get__cell_width(),position);
        FrameLayout contentView = null;
        if (convertView == null || !(convertView instanceof FrameLayout)) {
            contentView = new EOSLayout(RuntimeContext.getContext());
        } else {
            contentView = (FrameLayout) convertView;
        }

        // The tag holds the cell shown in this container, so it is pooled before rebinding and can
        // be picked straight back.
        ListWidgetCell cell = (ListWidgetCell) contentView.getTag();
        if (cell != null) {
            returnReuseCell(cell);
        }
        Object itemObj = getItem(position);
        if (itemObj == null){
            // With no data for the column an empty FrameLayout is returned, and the pooled cell
            // stays idle.
            return new FrameLayout(RuntimeContext.getRootActivity());
        }
        Map itemMap= (Map)itemObj;
        String cellIdentifier = null;
        Object identifierObj = itemMap.get("identifier");
        // A missing or non-String identifier leaves cellIdentifier null, so no layout is looked up
        // below.
        if (identifierObj != null && identifierObj instanceof String) {
            cellIdentifier = (String) identifierObj;
        }
        UIModel layoutModel = null;
        int item_height = (int) this.mTableWidget.getFloatValue(this.model.get__top_height());

        // view reuse
        cell = getReuseCell(cellIdentifier);
        if (cell == null) {
            if (layoutModel == null) {
                // The layout lookup in get__layout runs only when the layout and an identifier are
                // both present. Otherwise no cell is created.
                if (model.get__layout() != null&&cellIdentifier != null) {
                    Map<?, ?> data = getMap(model.get__layout(),cellIdentifier);
                    if (data != null) {

                        layoutModel = WidgetFactory.createModel(ModelDataFactory
                                .parse((Map<String, Object>) data));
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
        // Tagging even with null keeps each cell either pooled or owned by exactly one container.
        contentView.setTag(cell);

        if (cell != null) {
            // A pooled cell may still be a child of its previous container, and Android throws
            // when adding a view that already has a parent.
            if (cell.getParent() != null) {
                ViewGroup parent = (ViewGroup) cell.getParent();
                parent.removeView(cell);
            }
            contentView.addView(cell);
            AbstractUIWidget widget = cell.getWidget();
            if (widget != null) {
                widget.suspendLayout();

                widget.setDataProvider(itemMap);
                widget.setCurrentRect(widget.measureRect(new ESize(viewWidth,item_height)));
                widget.resumeLayout();
                widget.reloadRect();
                ViewGroup innerParent = null;
                // The widget's inner view may still sit in an earlier container, so it is detached
                // before being added here.
                if (widget.innerView().getParent() != null) {
                    innerParent = (ViewGroup) widget.innerView().getParent();
                    innerParent.removeView(widget.innerView());
                }
                contentView.addView(widget.innerView());
            } else {
                System.err.println("widget is null");
            }
        }

        return contentView;
    }
}
