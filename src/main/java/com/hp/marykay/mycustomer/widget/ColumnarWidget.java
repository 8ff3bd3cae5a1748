package com.hp.marykay.mycustomer.widget;

import android.content.Context;
import android.view.View;

import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.eos.android.sandbox.meta.ScreenScale;
import com.hp.eos.android.widget.AbstractUIWidget;
import com.hp.marykay.mycustomer.model.ColumnarModel;
import com.hp.marykay.mycustomer.view.ColumnarView;

/**
 * The chart: its data is the list of bars (maps of label, bar_max_value, point_max_value,
 * point_color and bar_color), drawn to fit the current frame.
 */
public class ColumnarWidget extends AbstractUIWidget<ColumnarModel> {
	private ColumnarView view;

	public ColumnarWidget(ColumnarModel model, PageSandbox pageSandbox) {
		super(model, pageSandbox);
	}

	@Override
	protected void onCreateView(Context context) {
		view = new ColumnarView(context);
	}

	@Override
	public View innerView() {
		return view;
	}

	@Override
	public void setData(Object data) {
		// ColumnarView scales and spaces the bars from its size when the data arrives.
		ScreenScale scale = pageSandbox.getAppSandbox().scale;
		view.width = scale.getActualLength(getCurrentRect().width);
		view.heigth = scale.getActualLength(getCurrentRect().height);
		view.setDatas(data);
	}
}
