// Stand-in for the host framework's page (com.hp.eos, reached through PageSandbox.getPage()): the
// activity showing it and its widgets, whose visibility and teardown it drives.
package com.hp.eos.android.sandbox;

import android.app.Activity;

import com.hp.eos.android.widget.AbstractUIWidget;

import java.util.ArrayList;
import java.util.List;

public class Page {
    private final Activity activity;
    private final List<AbstractUIWidget<?>> widgets = new ArrayList<>();

    public Page(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void addWidget(AbstractUIWidget<?> widget) {
        widgets.add(widget);
    }

    public void onFront() {
        for (AbstractUIWidget<?> w : widgets) {
            w.onFront();
        }
    }

    public void onBackend() {
        for (AbstractUIWidget<?> w : widgets) {
            w.onBackend();
        }
    }

    public void onDestroy() {
        for (AbstractUIWidget<?> w : widgets) {
            w.onRemove();
            w.onDestroy();
            w.release();
        }
        widgets.clear();
    }
}
