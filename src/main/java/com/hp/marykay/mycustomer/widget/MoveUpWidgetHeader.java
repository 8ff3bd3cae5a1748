/*
 * Deprecated MyLayout paging widget that works like MoveUpWidget, except that onCreateView forces
 * showAllHeader on and no keepHeader value is kept. Section list subitems become pages with the
 * first one shown, other subitems go onto the inherited view, and a Map header is built into
 * mylayout.header. The swipe and header setters act on mylayout at once, so it must exist. The
 * heights and callbacks take effect only in onCreateView.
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
import com.hp.marykay.mycustomer.model.MoveUpHeaderModel;
import com.hp.marykay.mycustomer.view.MyLayout;
import com.hp.marykay.utils.imagehandle.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Deprecated
public class MoveUpWidgetHeader extends ViewWidget<MoveUpHeaderModel> implements MoveUpWidgetDelegate {

    MyLayout mylayout;

    public MoveUpWidgetHeader(MoveUpHeaderModel model, PageSandbox pageSandbox) {
        super(model, pageSandbox);
    }

    @Override
    protected void onCreateView(Context context) {
        if (mylayout == null) {
            mylayout = new MyLayout(context);

        }
        // Set on every onCreateView, whatever the model holds.
        mylayout.showAllHeader = true;

        ScreenScale screenScale = getPageSandbox().getAppSandbox().scale;
        List<SectionListWidget> listdatas = new ArrayList();

        // Spacer height for section lists after the first, e.g. headerKeep 40 gives
        // getActualLength(40).
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, screenScale.getActualLength(model.headerKeep.floatValue()));

        for (AbstractUIWidget widget : subitems) {
            if (widget instanceof SectionListWidget) {
                if (listdatas.size() == 0) {
                    ((SectionListWidget) widget).setHeadView(new LinearLayout(RuntimeContext.getRootActivity()));
                } else {
                    LinearLayout v = new LinearLayout(RuntimeContext.getRootActivity());
                    v.setLayoutParams(layoutParams);
                    ((SectionListWidget) widget).setHeadView(v);
                }
                // The head view is already set when createView runs.
                widget.createView();
                listdatas.add((SectionListWidget) widget);

            } else {
                widget.createView();
                view.addView(widget.innerView());
            }
        }

        // Built before the layout heights are set, and sized with the unscaled headerHeight.
        if (model.header != null) {
            initHeader();
        }


        // headerHeight 120 with headerKeep 40 gives getActualLength(80); both must be non-null.
        mylayout.setHeaderHeigth(screenScale.getActualLength(model.headerHeight - model.headerKeep));
        mylayout.setWidget(this);
        mylayout.setKeepHeigth(screenScale.getActualLength(model.headerKeep));
        if (listdatas.size() > 0) {
            mylayout.setPages(listdatas, model.onchange, model.onWillChange);
            mylayout.setCurrentList(listdatas.get(0));
        }

        if (model.swipe != null) {
            // Only "true", in any case, enables swiping.
            mylayout.setSwipeAble(new Boolean(model.swipe.toString()));

        }
    }

    public void _LUA_setSwipe(Object swipe) {
        model.swipe = swipe;
        if (model.swipe != null) {
            // mylayout must exist here; innerView or onCreateView creates it.
            mylayout.setSwipeAble(new Boolean(model.swipe.toString()));
        }
    }

    public Object _LUA_getSwipe() {
        return model.swipe;
    }

    @Override
    protected void applyViewFrame(View view, ERect rect) {
        super.applyViewFrame(view, rect);
    }

    @Override
    public View innerView() {
        if (mylayout == null) {
            // Lets innerView be called before onCreateView, which then keeps this layout.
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

        // Each call replaces the view in mylayout.header. A value that is not a Map is ignored.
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
        // Reaches the layout only through setPages in onCreateView.
        model.onchange = onchange;
    }

    public void _LUA_setOnwillchange(Object onwillchange) {
        model.onWillChange = onwillchange;
    }

    @Override
    public void _LUA_switch(final int type) {

        // Runs later on Utils.mHandler, after this call has returned.
        Utils.mHandler.post(new Runnable() {
            @Override
            public void run() {
                mylayout.switch_(type);
            }
        });
    }
}
