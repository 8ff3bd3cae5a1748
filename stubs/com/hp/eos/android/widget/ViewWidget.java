// Stand-in for the host framework's ViewWidget (com.hp.eos): a container widget. Its subitems are
// built from the model's child models when the widget is constructed; its view (an EOSLayout, also
// made at construction) receives their views in onCreateView. contentRect is the inner area of the
// current frame.
package com.hp.eos.android.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.hp.eos.android.adapter.ERect;
import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.model.UIModel;
import com.hp.eos.android.model.ViewModel;
import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.eos.android.utils.WidgetFactory;
import com.hp.eos.android.view.EOSLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewWidget<M extends ViewModel> extends AbstractUIWidget<M> {
    protected List<AbstractUIWidget> subitems = new ArrayList<>();
    protected ViewGroup view;
    protected ERect contentRect = new ERect(0, 0, 0, 0);

    public ViewWidget(M model, PageSandbox pageSandbox) {
        super(model, pageSandbox);
        view = new EOSLayout(RuntimeContext.getContext());
        for (UIModel child : model.subitems) {
            subitems.add(WidgetFactory.createWidget(child, null, pageSandbox));
        }
    }

    @Override
    protected void onCreateView(Context context) {
        for (AbstractUIWidget child : subitems) {
            child.createView();
            view.addView(child.innerView());
        }
    }

    @Override
    public View innerView() {
        return view;
    }

    @Override
    public void setCurrentRect(ERect rect) {
        super.setCurrentRect(rect);
        if (rect != null) {
            contentRect = new ERect(0, 0, rect.width, rect.height);
        }
    }
}
