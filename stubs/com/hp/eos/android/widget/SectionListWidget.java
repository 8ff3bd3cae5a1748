// Stand-in for the host framework's SectionListWidget (com.hp.eos, type "sectionlist"): a list
// (PinnedHeaderListView, empty until an adapter is set) inside a PullToRefreshBase, with an optional
// head view added as the list's header. The drag-down settings from Lua are only stored.
package com.hp.eos.android.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.hp.eos.android.model.UIModel;
import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.eos.android.view.PinnedHeaderListView;
import com.hp.eos.view.refreshable.PullToRefreshBase;

public class SectionListWidget extends AbstractUIWidget<UIModel> {
    private PullToRefreshBase refreshView;
    private PinnedHeaderListView listView;
    private View headView;
    public Object dragDownLayout;
    public float dragDownMinMovement;
    public Object onDragDownAction;
    public Object onDragDownStateChanged;

    public SectionListWidget(UIModel model, PageSandbox pageSandbox) {
        super(model, pageSandbox);
    }

    @Override
    protected void onCreateView(Context context) {
        listView = new PinnedHeaderListView(context);
        if (headView != null) {
            listView.addHeaderView(headView);
        }
        listView.setAdapter(new ArrayAdapter<Object>(context, android.R.layout.simple_list_item_1));
        refreshView = new PullToRefreshBase(context);
        refreshView.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public View innerView() {
        return refreshView;
    }

    /** Before createView the view is kept for it; after, it is added to the list at once. */
    public void setHeadView(View view) {
        headView = view;
        if (listView != null) {
            listView.addHeaderView(view);
        }
    }

    /** The head view itself (the project passes ViewGroups). */
    public ViewGroup getHeadView() {
        return (ViewGroup) headView;
    }

    public ListView getListView() {
        return listView;
    }

    public PullToRefreshBase getRefreshView() {
        return refreshView;
    }

    public void _LUA_setDragDownLayout(Object dragDownLayout) {
        this.dragDownLayout = dragDownLayout;
    }

    public void _LUA_setDragDownMinMovement(float dragDownMinMovement) {
        this.dragDownMinMovement = dragDownMinMovement;
    }

    public void _LUA_setOnDragDownAction(Object onDragDownAction) {
        this.onDragDownAction = onDragDownAction;
    }

    public void _LUA_setOnDragDownStateChanged(Object onDragDownStateChanged) {
        this.onDragDownStateChanged = onDragDownStateChanged;
    }
}
