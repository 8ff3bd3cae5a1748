package com.hp.marykay.seminarcontest.view;

import com.hp.eos.android.sandbox.PageSandbox;

/**
 * The contest progress bar drawn half as thick.
 */
public class ProgressBarSmallWidget extends ProgressBarWidget {

	public ProgressBarSmallWidget(ProgressBarSmallModel model, PageSandbox pageSandbox) {
		super(model, pageSandbox);
		bar.setScaleY(0.5f);
	}
}
