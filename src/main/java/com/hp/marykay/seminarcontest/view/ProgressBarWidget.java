/*
 * Shows a ProgressBarModel as a horizontal Android progress bar whose maximum and progress are set
 * once, when the widget is constructed.
 */
package com.hp.marykay.seminarcontest.view;

import android.view.View;
import android.widget.ProgressBar;

import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.eos.android.widget.AbstractUIWidget;

/**
 * A contest's progress: the model's value against its max in a horizontal bar.
 */
public class ProgressBarWidget extends AbstractUIWidget<ProgressBarModel> {
	protected ProgressBar bar;

	public ProgressBarWidget(ProgressBarModel model, PageSandbox pageSandbox) {
		super(model, pageSandbox);
		bar = new ProgressBar(RuntimeContext.getContext(), null, android.R.attr.progressBarStyleHorizontal);
		// Both floats are truncated toward zero, so a value of 42.9 against 100 shows as 42 of
		// 100.
		bar.setMax((int) model.max);
		bar.setProgress((int) model.value);
	}

	@Override
	public View innerView() {
		return bar;
	}
}
