// Stand-in for the host framework's ListWidgetCell (com.hp.eos): a reusable list cell holding one
// widget, pooled by identifier.
package com.hp.eos.android.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class ListWidgetCell extends FrameLayout {
    public String identifier;
    private AbstractUIWidget<?> widget;

    public ListWidgetCell(Context context) {
        super(context);
    }

    public void setWidget(AbstractUIWidget<?> widget) {
        this.widget = widget;
    }

    public AbstractUIWidget<?> getWidget() {
        return widget;
    }
}
