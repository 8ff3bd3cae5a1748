/*
 * Builds a scrollable table view from a TableModel by inflating a layout with a left title column,
 * a horizontally scrolling right title row, a cell list and an optional header area, then filling
 * them from the model. Both onCreateView and onReload run initData, which refreshes the right
 * titles, rebuilds the left title only when its layout object has changed, creates or reloads the
 * cell adapter, and finally calls initHeader. Model values may be numbers, strings or LuaFunction
 * callbacks, and getFloatValue, getInteger and getMap turn them into plain values. The _LUA_
 * accessors let scripts read and write model fields, and only some of them refresh views at once.
 */
package com.hp.marykay.mycustomer.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.hp.eos.android.adapter.ERect;
import com.hp.eos.android.adapter.ESize;
import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.delegate.UIThread;
import com.hp.eos.android.model.data.ModelDataFactory;
import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.eos.android.sandbox.meta.ScreenScale;
import com.hp.eos.android.utils.OSUtils;
import com.hp.eos.android.utils.WidgetFactory;
import com.hp.eos.android.widget.AbstractUIWidget;
import com.hp.eos.luajava.LuaFunction;
import com.hp.marykay.R;
import com.hp.marykay.mycustomer.model.TableModel;
import com.hp.marykay.mycustomer.view.table.FloatListView;
import com.hp.marykay.mycustomer.view.table.InitLeftTitle;
import com.hp.marykay.mycustomer.view.table.InitRightTitle;
import com.hp.marykay.mycustomer.view.table.MyRightAdapter;
import com.hp.marykay.mycustomer.view.table.SyncHorizontalScrollView;

import java.math.BigDecimal;
import java.util.Map;

public class TableWidget extends AbstractUIWidget<TableModel> {
    /**
     * Converts design lengths to pixels through getActualLength; it is assigned in onCreateView,
     * so any method that uses it needs the view to have been created first.
     */
    public ScreenScale scale;
    private LinearLayout tab_content;
    Context context;
    MyRightAdapter myRightAdapter;
    InitRightTitle rightTitles;
    FloatListView list_content;
    private SyncHorizontalScrollView titleHorsv;
    private LinearLayout right_title_container;
    private LinearLayout mTableView;
    private LinearLayout left_title_container;
    private FrameLayout tab_header_content;
    AbstractUIWidget<?> headerwidget;
    /**
     * Widget width recorded each time initHeader measures the header.
     */
    float oldwidth = 0;

    public TableWidget(TableModel model, PageSandbox pageSandbox) {
        super(model, pageSandbox);
    }


    @Override
    protected void onCreateView(Context context) {
        this.context = context;
        // Inflated without a parent; the result reaches the screen through innerView.
        mTableView = (LinearLayout) LayoutInflater.from(RuntimeContext.getRootActivity()).inflate(R.layout.layout_tab_view, null);
        list_content = mTableView.findViewById(
                R.id.list_content);
        tab_content = mTableView.findViewById(R.id.tab_content);
        tab_header_content = mTableView.findViewById(R.id.tab_header_content);
        left_title_container = mTableView
                .findViewById(R.id.left_title_container);

        right_title_container = mTableView
                .findViewById(R.id.right_title_container);

        titleHorsv = mTableView
                .findViewById(R.id.title_horsv);
        titleHorsv.setModel(this.model);
        titleHorsv.setTag("title");

        // Assigned before initLetfTitle and initData because both convert lengths through scale.
        scale = pageSandbox.getAppSandbox().scale;

        initLetfTitle();
        initData();

        // 重置共享的横向滚动位置
        SyncHorizontalScrollView.currentscroll = 0;
    }



    /**
     * Sets tab_content as the scroll parent of the list, with a scroll distance equal to the
     * header height in pixels, so the header can scroll out of view. The list gets extra height
     * and bottom padding for that. It runs from a post in initHeader so that
     * mTableView.getHeight() is already measured. It does nothing while the header height is null.
     */
    public void reBuildHeight(){
        if(model.getHeaderHeight()!=null) {
            list_content.setScrollParent(tab_content);
            float headerheight = getFloatValue(model.getHeaderHeight());
            list_content.setScrollParentScrollDistance(scale.getActualLength(headerheight));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tab_content.getLayoutParams();
            // Only a Double, given directly or returned by a LuaFunction, yields a nonzero top
            // height here; any other type gives 0.
            int toph = scale.getActualLength(getInteger(model.get__top_height(), this));
            // Example: a header of 150 px over a 100 px top row gives paddingh 50 and toph 150. A
            // header of 80 px gives a negative value, so paddingh becomes 0 and toph stays 100.
            int paddingh = scale.getActualLength(headerheight) - toph;
            if (paddingh <= 0) {
                paddingh = 0;
            } else {
                toph += paddingh;
            }
            if (headerheight != 0) {
                // Restores the list's last scroll offset so a refreshed header keeps its position;
                // with a zero header height the scroll resets to the top instead.
                tab_content.scrollTo(0, list_content.lastScroller);
                if (layoutParams.height == LinearLayout.LayoutParams.MATCH_PARENT) {
                    layoutParams.height = mTableView.getHeight() + paddingh;
                } else {

                    layoutParams.height = mTableView.getHeight() + paddingh;
                }

                list_content.setLayoutParams(layoutParams);
                list_content.setPadding(0, 0, 0, toph);
            } else {
                tab_content.scrollTo(0, 0);

                layoutParams.height = mTableView.getHeight() + paddingh;
                list_content.setLayoutParams(layoutParams);
                list_content.setPadding(0, 0, 0, toph);
            }
        }
    }

    @Override
    protected void onReload() {
        super.onReload();
        // Rebuilds the table content from the reloaded model.
        initData();
    }

    public void initData() {
        iniRightTitle();
        // Compares by reference, so only a new layout object triggers a rebuild. Storing it in
        // stableModel makes later reloads skip the rebuild until the object changes again.
        if (stableModel.getLeftTopLayout() != model.getLeftTopLayout()) {
            initLetfTitle();
            stableModel.setLeftTopLayout(model.getLeftTopLayout());
        }
        // The first call creates the adapter and attaches it to the list; later calls reuse it and
        // only reload it with the current model.
        if (myRightAdapter == null) {
            myRightAdapter = new MyRightAdapter(this, this.model);


            // Applied only when the cell width is a Number; a LuaFunction or a string width leaves
            // item_width unchanged.
            if (model.get__cell_width() instanceof Number)
                titleHorsv.item_width = scale.getActualLength(getFloatValue(model.get__cell_width()));

            // Registers the title scroll view in the adapter's views map and hands that map to it,
            // so the title row and the row scroll views share one set.
            myRightAdapter.views.put(titleHorsv, "");
            titleHorsv.setScrollView(myRightAdapter.views);

            list_content.setAdapter(myRightAdapter);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleHorsv.getLayoutParams();
            // The title view may have no layout params yet on first build. It gets MATCH_PARENT by
            // WRAP_CONTENT params before the margin is set.
            if (layoutParams == null) {

                layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                titleHorsv.setLayoutParams(layoutParams);
            }

            // Shifts the right title row by the left column width so the titles line up with the
            // cell columns.
            layoutParams.leftMargin = scale.getActualLength(getFloatValue(model.get__left_width()));
        } else {
            if (model.get__cell_width() instanceof Number)
                titleHorsv.item_width = scale.getActualLength(getFloatValue(model.get__cell_width()));

            myRightAdapter.views.put(titleHorsv, "");
            titleHorsv.setScrollView(myRightAdapter.views);
            myRightAdapter.reloadAdapter(this, this.model);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleHorsv.getLayoutParams();
            // Relies on the params created or found during the first call.
            layoutParams.leftMargin = scale.getActualLength(getFloatValue(model.get__left_width()));


        }
        initHeader();

    }


    /**
     * Resolves a model value to a float. null gives 0. A LuaFunction is called with this widget
     * and, when given, the first xy value, and its result is converted in turn. Double and Integer
     * are converted directly, and anything else is parsed from toString(). For example, "12.5"
     * gives 12.5f, while a non-numeric string makes Float.valueOf throw NumberFormatException.
     */
    public float getFloatValue(Object value, int... xy) {
        if (value == null)
            return 0f;
        if (value instanceof LuaFunction) {
            if (xy != null && xy.length > 0)
                value = ((LuaFunction) value).executeWithReturnValue(this, xy[0]);
            else
                value = ((LuaFunction) value).executeWithReturnValue(this);
        }
        if (value instanceof Double) {
            BigDecimal bg = new BigDecimal(((Double) value).doubleValue());
            return bg.floatValue();
        }
        if (value instanceof Integer) {
            BigDecimal bg = new BigDecimal(((Integer) value).intValue());
            return bg.floatValue();
        }
        return Float.valueOf(value.toString());
    }

    /**
     * null gives 0. A LuaFunction is called with the given widget. A Double is truncated, so 3.9
     * gives 3, and every other type gives 0.
     */
    public int getInteger(Object value, Object widget) {
        if (value == null)
            return 0;
        if (value instanceof LuaFunction)
            value = ((LuaFunction) value).executeWithReturnValue(widget);
        if (value instanceof Double) {
            return ((Double) value).intValue();
        }
        return 0;
    }

    /**
     * Returns the value, or a LuaFunction's result called with this widget and id, when it is a
     * Map; otherwise it returns null.
     */
    public Map<?, ?> getMap(Object value, String id) {
        if (value == null)
            return null;
        if (value instanceof LuaFunction)
            value = ((LuaFunction) value).executeWithReturnValue(this, id);
        if (value instanceof Map) {
            return (Map<?, ?>) value;
        }
        return null;
    }

    /**
     * With a null layout the old left title views stay in place. Otherwise the container is
     * cleared first so InitLeftTitle does not add to stale views.
     */
    public void initLetfTitle() {
        if (model.getLeftTopLayout() != null) {
            left_title_container.removeAllViews();
            new InitLeftTitle(left_title_container, this);
        }
    }

    /**
     * Builds the right title helper once; later calls reload the existing one.
     */
    public void iniRightTitle() {
        if (rightTitles == null)
            rightTitles = new InitRightTitle(right_title_container, this);
        else
            rightTitles.reload();
    }

    @Override
    public View innerView() {
        return mTableView;
    }


    /**
     * Passes the old value to OSUtils.unref before storing the new one. Like the other data
     * setters, it does not redraw; the change shows on the next reload.
     */
    public void _LUA_set__cell_data(Object __cell_data) {
        OSUtils.unref(this.model.get__cell_data());
        this.model.set__cell_data(__cell_data);

    }

    public void _LUA_set__layout(Object __layout) {
        OSUtils.unref(this.model.get__layout());
        this.model.set__layout(__layout);

    }

    public void _LUA_set__left_data(Object __left_data) {
        OSUtils.unref(this.model.get__left_data());
        this.model.set__left_data(__left_data);

    }

    public void _LUA_set__top_data(Object __top_data) {
        OSUtils.unref(this.model.get__top_data());

        this.model.set__top_data(__top_data);

    }

    @UIThread
    public void _LUA_setLeftTopLayout(Object leftTopLayout) {
        this.model.setLeftTopLayout(leftTopLayout);
        initLetfTitle();

    }

    @Override
    public void reloadRect() {
        // Re-measures the header whenever the widget's own rect changes, so the header keeps the
        // widget's width.
        super.reloadRect();
        initHeader();
    }

    public Object _LUA_getLeftTopLayout() {
        return this.model.getLeftTopLayout();

    }


    public Object _LUA_get__cell_data() {
        return this.model.get__cell_data();

    }

    public Object _LUA_get__layout() {
        return this.model.get__layout();

    }

    public Object _LUA_get__left_data() {
        return this.model.get__left_data();

    }

    public Object _LUA_get__top_data() {
        return this.model.get__top_data();

    }

    public void _LUA_set__column_count(Object column) {
        // Plain model setters such as this one do not refresh the table until the next reload.
        this.model.set__column_count(column);

    }

    public void _LUA_set__row_count(Object row) {
        this.model.set__row_count(row);

    }

    public void _LUA_set__top_height(Object height) {
        this.model.set__top_height(height);

    }

    public void _LUA_set__cell_width(Object width) {
        this.model.set__cell_width(width);

    }

    public void _LUA_set__cell_height(Object height) {
        this.model.set__cell_height(height);

    }

    public void _LUA_set__left_width(Object width) {
        this.model.set__left_width(width);

    }

    public Object _LUA_get__column_count() {
        return this.model.get__column_count();

    }

    public Object _LUA_get__row_count() {
        return this.model.get__row_count();

    }

    public Object _LUA_get__top_height() {
        return this.model.get__top_height();

    }

    public Object _LUA_get__left_width() {
        return this.model.get__left_width();

    }

    public void _LUA_setNoAlign(boolean noAlign){
        model.setNoAlign(noAlign);
    }
    public boolean _LUA_getNoAlign(){
        return model.noAlign;
    }


    public Object _LUA_getHeaderHeight() {
        return this.model.getHeaderHeight();
    }
    public void _LUA_setHeaderHeight(Object _header_height) {
        // Setting the height or the header re-runs initHeader. The header appears only once both
        // values are non-null.
        this.model.setHeaderHeight(_header_height);
        initHeader();
    }
    public Object _LUA_getHeader(){
        return this.model.getHeader();
    }
    public void _LUA_setHeader(Object _header) {
        this.model.setHeader(_header);
        initHeader();
    }
    /**
     * Creates the header widget on the first call that has a header, a header height and a header
     * container. It takes the map from getMap with id "tabheader", parses it into a model,
     * measures it at the widget width by the header height, creates its view and adds it. Later
     * calls only re-measure the existing header widget, so replacing the header object after
     * creation does not rebuild it.
     */
    public void initHeader(){
        if(model.getHeader()!=null&&model.getHeaderHeight()!=null&&tab_header_content!=null) {
            if(headerwidget==null) {
                oldwidth = getCurrentRect().getSize().width;
                headerwidget = WidgetFactory.createWidget(ModelDataFactory.parse((Map) getMap(model.getHeader(), "tabheader")), pageSandbox);
                ESize size = new ESize(oldwidth, getFloatValue(model.getHeaderHeight()));
                ERect rect = headerwidget.measureRect(size);
                headerwidget.setCurrentRect(rect);
                headerwidget.createView();
                headerwidget.reloadRect();
                tab_header_content.addView(headerwidget.innerView());
                // Posted so that reBuildHeight runs after layout and reads a measured table
                // height.
                mTableView.post(new Runnable() {
                    @Override
                    public void run() {
                        reBuildHeight();
                    }
                });
            }else {
                // Records the applied height in stableModel.
                stableModel.setHeaderHeight(model.getHeaderHeight());
                oldwidth = getCurrentRect().getSize().width;
                ESize size = new ESize(getCurrentRect().getSize().width, getFloatValue(model.getHeaderHeight()));
                ERect rect = headerwidget.measureRect(size);
                // A header height of 0 forces the rect height to 0 whatever measureRect returned,
                // which collapses the header.
                if(getFloatValue(model.getHeaderHeight())==0){
                    rect.height=0;
                }
                headerwidget.setCurrentRect(rect);
                headerwidget.reloadRect();
                mTableView.post(new Runnable() {
                    @Override
                    public void run() {
                        reBuildHeight();
                    }
                });
            }

        }
    }



}
