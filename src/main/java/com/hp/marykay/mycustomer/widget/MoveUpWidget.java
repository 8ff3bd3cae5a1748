/*
 * Deprecated paging widget built on MyLayout. onCreateView turns SectionListWidget subitems into
 * pages and shows the first. It adds the other subitems to the inherited view, builds a Map header
 * into mylayout.header, and applies the swipe and keepHeader flags. The swipe, keepHeader and
 * header setters also act on mylayout at once. Heights and change callbacks wait for the next
 * onCreateView. Whichever of innerView or onCreateView runs first creates mylayout.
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
import com.hp.marykay.mycustomer.model.MoveUpModel;
import com.hp.marykay.mycustomer.view.MyLayout;
import com.hp.marykay.utils.imagehandle.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Deprecated
public class MoveUpWidget extends ViewWidget<MoveUpModel> implements
        MoveUpWidgetDelegate {

    MyLayout mylayout;

    public MoveUpWidget(MoveUpModel model, PageSandbox pageSandbox) {
        super(model, pageSandbox);
    }

    public void _LUA_setSwipe(Object swipe) {
        model.swipe = swipe;
        if (model.swipe != null) {
            // new Boolean(String) is true only for "true" in any case, so "1" or "yes" gives
            // false. mylayout must already exist.
            mylayout.setSwipeAble(new Boolean(model.swipe.toString()));

        }
    }

    public Object _LUA_getSwipe() {
        return model.swipe;
    }

    public Object _LUA_getKeepHeader() {
        return model.keepHeader;
    }

    public void _LUA_setKeepHeader(Object keepHeader) {
        model.keepHeader = keepHeader;
        if (model.keepHeader != null) {
            // Sets a plain field on the layout, parsed the same way as swipe.
            mylayout.showAllHeader = new Boolean(model.keepHeader.toString());
        }
    }

    @Override
    protected void onCreateView(Context context) {
        if (mylayout == null) {
            // Keeps a layout that innerView may already have created with the root activity.
            mylayout = new MyLayout(context);
        }

        ScreenScale screenScale = getPageSandbox().getAppSandbox().scale;
        List<SectionListWidget> listdatas = new ArrayList();

        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, screenScale.getActualLength(model.headerKeep.floatValue()));

        for (AbstractUIWidget widget : subitems) {
            if (widget instanceof SectionListWidget) {
                // The first list gets a bare LinearLayout, and later ones get a spacer of scaled
                // headerKeep height.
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
                view.addView(widget.innerView());
            }
        }

        // Built before the layout heights are set; the header widget is sized with the unscaled
        // headerHeight.
        if (model.header != null) {
            initHeader();
        }

        // headerHeight 200 with headerKeep 50 gives getActualLength(150); a null in either throws
        // on unboxing.
        mylayout.setHeaderHeigth(screenScale.getActualLength(model.headerHeight - model.headerKeep));
        mylayout.setWidget(this);
        mylayout.setKeepHeigth(screenScale.getActualLength(model.headerKeep));
        if (listdatas.size() > 0) {
            mylayout.setPages(listdatas, model.onchange, model.onWillChange);
            mylayout.setCurrentList(listdatas.get(0));
        }

        // Re-applies flags that the setters stored before the view existed.
        if (model.swipe != null) {
            mylayout.setSwipeAble(new Boolean(model.swipe.toString()));

        }
        if (model.keepHeader != null) {
            mylayout.showAllHeader = new Boolean(model.keepHeader.toString());
        }
    }

    @Override
    protected void applyViewFrame(View view, ERect rect) {
        super.applyViewFrame(view, rect);
    }

    @Override
    public View innerView() {
        if (mylayout == null) {
            // Called before onCreateView, this creates the layout, and onCreateView then reuses
            // it.
            mylayout = new MyLayout(RuntimeContext.getRootActivity());
        }
        return mylayout;
    }

    public void _LUA_setHeader(Object header) {
        model.header = header;
        if (model.header != null) {
            initHeader();
        }

    }

    public void initHeader() {

        // Only a Map header is built. Each call replaces the view in mylayout.header.
        if (model.header != null && model.header instanceof Map) {
            AbstractUIWidget headerWidget = WidgetFactory.createWidget(
                    ModelDataFactory.parse((Map) model.header), pageSandbox);
            ESize size = new ESize(contentRect.getSize().width,
                    model.headerHeight.floatValue());
            headerWidget.setCurrentRect(headerWidget
                    .measureRect(size));
            headerWidget.createView();
            headerWidget.reloadRect();
            mylayout.header.removeAllViews();
            mylayout.header.addView(headerWidget.innerView());
        }
    }


    public void _LUA_setHeaderHeight(Float headerHeight) {
        // Stored only, and read by the next onCreateView or initHeader.
        model.headerHeight = headerHeight;

    }

    public void _LUA_setHeaderKeep(Float headerKeep) {
        model.headerKeep = headerKeep;

    }

    @Override
    public void _LUA_setOnchange(Object onchange) {
        model.onchange = onchange;
    }

    public void _LUA_setOnwillchange(Object onwillchange) {
        model.onWillChange = onwillchange;
    }

    @Override
    public void _LUA_switch(final int type) {

        // Posted, so the switch happens after this call returns, on Utils.mHandler's thread.
        Utils.mHandler.post(new Runnable() {
            @Override
            public void run() {
                mylayout.switch_(type);
            }
        });
    }
}
