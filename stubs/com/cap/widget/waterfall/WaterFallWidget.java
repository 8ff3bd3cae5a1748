// Stand-in for the host framework's WaterFallWidget (com.cap.widget.waterfall, type "collection"): a
// vertically scrolling waterfall; each subitem gets a frame a column wide and as high (the stand-in's
// models carry no height) and goes below the items of the currently shortest column.
package com.cap.widget.waterfall;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.cap.widget.waterfall.model.WaterFallModel;
import com.hp.eos.android.adapter.ERect;
import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.eos.android.widget.AbstractUIWidget;
import com.hp.eos.android.widget.ViewWidget;

public class WaterFallWidget extends ViewWidget<WaterFallModel> {
    private ScrollView scrollView;

    public WaterFallWidget(WaterFallModel model, PageSandbox pageSandbox) {
        super(model, pageSandbox);
    }

    @Override
    protected void onCreateView(Context context) {
        scrollView = new ScrollView(context);
        LinearLayout row = new LinearLayout(context);
        scrollView.addView(row);
        LinearLayout[] columns = new LinearLayout[model.columns];
        int[] heights = new int[model.columns];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new LinearLayout(context);
            columns[i].setOrientation(LinearLayout.VERTICAL);
            row.addView(columns[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        float columnWidth = contentRect.width / model.columns;
        for (AbstractUIWidget child : subitems) {
            child.setCurrentRect(new ERect(0, 0, columnWidth, columnWidth));
            child.createView();
            int shortest = 0;
            for (int i = 1; i < heights.length; i++) {
                if (heights[i] < heights[shortest]) {
                    shortest = i;
                }
            }
            View v = child.innerView();
            columns[shortest].addView(v);
            heights[shortest] += Math.max(1, v.getLayoutParams().height);
        }
    }

    @Override
    public View innerView() {
        return scrollView;
    }
}
