/*
 * Adapter feeding the table's left column to a list. The row count, each row's data from the
 * model's left data, and each row's height all come from the table widget's model. getView binds
 * each row to a ListWidgetCell built from the model's layout entry for the row's "identifier". It
 * reuses the cell the recycled view carried, or another idle cell from a per-identifier pool.
 * Every created cell is also recorded in allCells.
 */
package com.hp.marykay.mycustomer.view.table;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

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
import com.hp.marykay.mycustomer.model.TableModel;
import com.hp.marykay.mycustomer.widget.TableWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyLeftAdapter extends BaseAdapter {
    /**
     * Maps an identifier to its idle cells. A cell is taken out when bound and put back when its
     * container is recycled.
     */
    private HashMap<String, ArrayList<ListWidgetCell>> reuseMap = new HashMap<String, ArrayList<ListWidgetCell>>();
    private ArrayList<ListWidgetCell> allCells = new ArrayList<ListWidgetCell>();
    private static final String TAG = "TableAdapter";

    private TableModel  model;
    private TableWidget mTableWidget;
    /**
     * Taken from the table widget at construction.
     */
    public ScreenScale  scale;


    public MyLeftAdapter(TableWidget tableWidget) {
        super();
        this.mTableWidget = tableWidget;
        this.scale = mTableWidget.scale;
        this.model = mTableWidget.getModel();
    }

    /**
     * Builds the widget with the cell as its container and the table's page sandbox, then records
     * the cell in allCells.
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

        allCells.add(cell);
        return cell;
    }

    /**
     * Returns the most recently pooled cell for the identifier, or null when the pool is empty. A
     * null identifier has its own pool because HashMap accepts null keys.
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
     * Appends to the identifier's pool, so cells are handed out last-in first-out.
     */
    private void returnReuseCell(ListWidgetCell cell) {
        ArrayList<ListWidgetCell> cells = reuseMap.get(cell.identifier);
        if (cells == null) {
            cells = new ArrayList<ListWidgetCell>();
            reuseMap.put(cell.identifier, cells);
        }
        cells.add(cell);
    }

    @SuppressWarnings("unchecked")
    public Map<?, ?> getMap(Object item, Object position) {
        if (item == null) {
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
        if (item == null) {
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

    @Override
    public int getCount() {
        return (int) mTableWidget.getFloatValue(model.get__row_count());
    }

    @Override
    public Object getItem(int position) {
        Object items = model.get__left_data();
        if (items != null) {
            return this.getMap(items, position);

        }
        return null;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row gets the same width; only the height varies by position.
        float item_width = this.mTableWidget.getFloatValue(this.model.get__left_width());
        FrameLayout contentView = null;

        if (convertView == null || !(convertView instanceof FrameLayout)) {
            contentView = new EOSLayout(RuntimeContext.getContext());
        } else {
            contentView = (FrameLayout) convertView;
        }

        // A recycled row carries its current cell in the tag. Example: a row showing an "a" cell
        // is recycled, that cell is pooled, and if the new row is also "a", getReuseCell pops the
        // same cell straight back.
        ListWidgetCell cell = (ListWidgetCell) contentView.getTag();
        if (cell != null) {
            returnReuseCell(cell);
        }
        Object itemObj = getItem(position);
        if (itemObj == null) {
            // Rows without data get a plain FrameLayout. It still passes the FrameLayout check on
            // recycling, and its tag is empty.
            return new FrameLayout(RuntimeContext.getRootActivity());
        }
        Map itemMap = (Map) itemObj;
        String cellIdentifier = null;
        Object identifierObj = itemMap.get("identifier");
        if (identifierObj != null && identifierObj instanceof String) {
            cellIdentifier = (String) identifierObj;
        }
        UIModel layoutModel = null;
        int itemHeight = (int) this.mTableWidget.getFloatValue(this.model.get__cell_height(),position);

        // view reuse
        cell = getReuseCell(cellIdentifier);
        if (cell == null) {
            if (layoutModel == null) {
                // The layout is built only when both a layout source and an identifier exist;
                // otherwise cell stays null.
                if (model.get__layout() != null && cellIdentifier != null) {
                    Map<?, ?> data = getMap(model.get__layout(), cellIdentifier);
                    if (data != null) {

                        layoutModel = WidgetFactory
                                .createModel(ModelDataFactory.parse((Map<String, Object>) data));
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
        // Tagging even with null keeps a cell from being pooled twice when this container is
        // recycled again.
        contentView.setTag(cell);
        if (cell != null) {
            // A pooled cell can still be attached to its old row container, and Android throws
            // when adding a view that already has a parent.
            if (cell.getParent() != null) {
                ViewGroup cellParent = (ViewGroup) cell.getParent();
                cellParent.removeView(cell);
            }
            contentView.addView(cell);
            AbstractUIWidget widget = cell.getWidget();
            if (widget != null) {
                widget.suspendLayout();

                widget.setDataProvider(itemMap);

                widget.setCurrentRect(widget
                        .measureRect(new ESize(item_width, itemHeight)));
                widget.resumeLayout();
                widget.reloadRect();
                ViewGroup innerParent = null;
                // The widget's inner view is detached from any earlier container before it is
                // added here, for the same reason.
                if (widget.innerView().getParent() != null) {
                    innerParent = (ViewGroup) widget.innerView().getParent();
                    innerParent.removeView(widget.innerView());
                }
                contentView.addView(widget.innerView());
            } else {
                System.err.println("widget is null");
            }
        } else {
            // Reached when no pooled cell matched and no layout could be built for the identifier.
            Log.e(TAG, "cell null.");
        }

        return contentView;
    }

}
