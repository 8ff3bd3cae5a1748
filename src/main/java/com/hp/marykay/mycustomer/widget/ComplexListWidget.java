/*
 * Builds a paged, scrollable MyComplexLayout from the widget's subitems and from a model that
 * Lua-facing setters fill in. onCreateView creates each subitem's view. Every SectionListWidget
 * becomes a page of the layout, and the first one is shown. Any other subitem is added to the
 * inherited view. A header and a drag-down layout, each given as a Map, are parsed into widgets
 * and handed to the layout by initHeader and buildRefreshTableView. Most setters only store values
 * for the next onCreateView, while the header, drag-down and switch calls act on mylayout at once
 * and need it to exist.
 */
package com.hp.marykay.mycustomer.widget;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.hp.eos.android.adapter.ERect;
import com.hp.eos.android.adapter.ESize;
import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.model.data.ModelDataFactory;
import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.eos.android.sandbox.meta.ScreenScale;
import com.hp.eos.android.utils.WidgetFactory;
import com.hp.eos.android.widget.AbstractUIWidget;
import com.hp.eos.android.widget.SectionListWidget;
import com.hp.eos.android.widget.ViewWidget;
import com.hp.eos.luajava.LuaFunction;
import com.hp.marykay.mycustomer.model.ComplexListModel;
import com.hp.marykay.mycustomer.view.MyComplexLayout;
import com.hp.marykay.utils.imagehandle.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ComplexListWidget extends ViewWidget<ComplexListModel>
        implements MoveUpWidgetDelegate {


    /**
     * Created on the first onCreateView and reused after that; innerView returns it, so it is null
     * until onCreateView has run.
     */
    MyComplexLayout mylayout;
    public static final int HEADERSTATENONE = 1;
    public static final int HEADERSTATEFLOOR = 2;

    public ComplexListWidget(ComplexListModel model, PageSandbox pageSandbox) {
        super(model, pageSandbox);
    }


    @Override
    protected void onCreateView(Context context) {
        if (mylayout == null) {
            mylayout = new MyComplexLayout(context);
        }


        ScreenScale screenScale = getPageSandbox().getAppSandbox().scale;
        List<SectionListWidget> listdatas = new ArrayList();

        // Spacer height is headerKeep scaled to the screen, e.g. headerKeep 40 gives
        // getActualLength(40); only section lists after the first get it.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, screenScale.getActualLength(model.headerKeep.floatValue()));

        for (AbstractUIWidget widget : subitems) {
            if (widget instanceof SectionListWidget) {
                // The first section list gets a bare LinearLayout with no layout params, and each
                // later one gets a spacer of the kept height; the head view must be set before
                // createView runs.
                if (listdatas.size() == 0) {
                    ((SectionListWidget) widget).setHeadView(new LinearLayout(RuntimeContext.getRootActivity()));
                } else {
                    LinearLayout v = new LinearLayout(RuntimeContext.getRootActivity());
                    v.setLayoutParams(layoutParams);
                    ((SectionListWidget) widget).setHeadView(v);
                }
                widget.createView();
                listdatas.add((SectionListWidget) widget);

            } else {
                widget.createView();
                // Non-list subitems are not pages, so their views go on the inherited view rather
                // than on mylayout.
                view.addView(widget.innerView());
            }
        }


        // Only the collapsible part is passed: headerHeight 200 and headerKeep 50 give
        // getActualLength(150). Both must be non-null, since unboxing a null Float throws
        // NullPointerException.
        mylayout.setHeaderHeigth(screenScale.getActualLength(model.headerHeight - model.headerKeep));
        mylayout.setWidget(this);
        mylayout.setComplexModel(model);
        mylayout.setKeepHeigth(screenScale.getActualLength(model.headerKeep));
        // With no section lists, the pages, the current list and the drag-down setup are all
        // skipped.
        if (listdatas.size() > 0) {
            mylayout.setPages(listdatas, model.onchange, model.onWillChange);
            mylayout.setCurrentList(listdatas.get(0));
            buildRefreshTableView();
        }
        if (model.header != null) {
            initHeader();
        }
    }


    @Override
    protected void applyViewFrame(View view, ERect rect) {

        super.applyViewFrame(view, rect);
    }

    @Override
    public View innerView() {
        return mylayout;
    }

    /**
     * A null header is stored but leaves the current header view in place; a non-null one is built
     * at once.
     */
    public void _LUA_setHeader(Object header) {
        model.header = header;
        if (model.header != null) {
            initHeader();
        }

    }

    /**
     * Parses the Map into a widget, measures it at the content width and the unscaled
     * headerHeight, then creates its view and applies the rect before handing the view to
     * setHeaderLayout.
     */
    public void initHeader() {

        if (model.header != null && model.header instanceof Map) {
            AbstractUIWidget headerWidget = WidgetFactory.createWidget(
                    ModelDataFactory.parse((Map) model.header), pageSandbox);
            ESize size = new ESize(contentRect.getSize().width,
                    model.headerHeight.floatValue());
            headerWidget.setCurrentRect(headerWidget
                    .measureRect(size));
            headerWidget.createView();
            headerWidget.reloadRect();
            mylayout.setHeaderLayout(headerWidget.innerView());
        }
    }


    /**
     * Only stored: the layout heights change on the next onCreateView, and a later initHeader uses
     * the new value for the header size.
     */
    public void _LUA_setHeaderHeight(Float headerHeight) {
        model.headerHeight = headerHeight;

    }

    public void _LUA_setHeaderKeep(Float headerKeep) {
        model.headerKeep = headerKeep;

    }

    @Override
    public void _LUA_setOnchange(Object onchange) {
        // setPages receives this callback only in onCreateView.
        model.onchange = onchange;
    }

    public void _LUA_setOnwillchange(Object onwillchange) {
        model.onWillChange = onwillchange;
    }

    @Override
    public void _LUA_switch(final int type) {

        // Posted to Utils.mHandler, so the switch runs after this call returns, on that handler's
        // thread.
        Utils.mHandler.post(new Runnable() {
            @Override
            public void run() {
                mylayout.switch_(type);
            }
        });
    }

    public void setOnDragDownStateChanged(Object onDragDownStateChanged) {
        // A value that is not a LuaFunction, null included, is ignored and the stored callback is
        // kept.
        if (onDragDownStateChanged instanceof LuaFunction) {
            model.setOnDragDownStateChanged(onDragDownStateChanged);
        }
    }

    public void setOnHeaderStateChanged(Object onHeaderStateChanged) {
        if (onHeaderStateChanged instanceof LuaFunction) {
            model.setOnHeaderStateChanged(onHeaderStateChanged);
        }
    }

    public void setOnDragDownAction(Object onDragDownAction) {
        if (onDragDownAction instanceof LuaFunction) {
            model.setOnDragDownAction(onDragDownAction);
        }
    }

    public void setDragDownMinMovement(Float dragDownMinMovement) {
        model.setDragDownMinMovement(dragDownMinMovement);
        // Rebuilds at once, so mylayout must already exist.
        buildRefreshTableView();
    }

    public void _LUA_setDragDownLayout(Object dragDownLayout) {
        model.setDragDownLayout(dragDownLayout);
        buildRefreshTableView();

    }

    /**
     * The layout is built only from a Map, as the header is, at the content width and the unscaled
     * dragDownMinMovement.
     */
    public void buildRefreshTableView() {
        // The layout's threshold is scaled, e.g. 60 becomes getActualLength(60), even when no
        // drag-down layout is set.
        mylayout.setDragDownMinMovement(
                getPageSandbox().getAppSandbox().scale.getActualLength(model.dragDownMinMovement));
        // When the value is not a Map, any view set earlier on mylayout stays.
        if (model.dragDownLayout instanceof Map) {
            AbstractUIWidget dragDownWidget = WidgetFactory.createWidget(
                    ModelDataFactory.parse((Map) model.dragDownLayout), pageSandbox);
            dragDownWidget.setCurrentRect(dragDownWidget.measureRect(new ESize(contentRect.getSize().width,
                    model.dragDownMinMovement)));
            dragDownWidget.createView();
            mylayout.setDragDownLayout(dragDownWidget.innerView());
        }
    }

    public Object _LUA_getOnHeaderStateChanged(Object onHeaderStateChanged) {
        return model.getOnHeaderStateChanged();
    }

    /**
     * Unlike setOnHeaderStateChanged, this stores any value, null included, with no LuaFunction
     * check.
     */
    public void _LUA_setOnHeaderStateChanged(Object onHeaderStateChanged) {
        model.setOnHeaderStateChanged(onHeaderStateChanged);

    }
}
