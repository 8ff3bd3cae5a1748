/*
 * Progress dialog that sizes its container from the screen's shorter side and shows a bar with a
 * percentage label. initLayout locates the bar and label by the tags "progress" and "message";
 * until they are found, the setters leave the views untouched and getMax reports
 * Integer.MAX_VALUE.
 */
package com.hp.marykay.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hp.eos.android.activity.SizeManager;
import com.hp.eos.android.adapter.ESize;
import com.hp.eos.android.service.dialog.ProgressDialog;

public class MarykayProgressDialog extends ProgressDialog {

	public ProgressBar bar;
	public TextView msg;

	public MarykayProgressDialog(Context context) {
		super(context);
	}

	@Override
	public void initLayout(final int anim, SizeManager measurement) {
		super.initLayout(anim, measurement);

		ESize esize = measurement.getSize();
		final float width = Math.min(esize.width, esize.height);

		FrameLayout.LayoutParams clp = (FrameLayout.LayoutParams) containerView.getLayoutParams();
		if (clp != null) {
			clp.width = (int) (width * 0.11f);
			clp.height = (int) (width * 0.37f);
			// On 1080x1920: 1920 * 0.3 = 576, plus 324, minus (int)(324 * 0.26) = 84, gives 816;
			// the container is 118 wide and 399 high.
			clp.topMargin = (int) (esize.height * 0.3
					+ (int) (width * 0.3f) - (int) ((int) (width * 0.3f) * 0.26f))
					;
			clp.gravity = Gravity.CENTER_HORIZONTAL;
			containerView.setLayoutParams(clp);
		}

		if (containerView instanceof ViewGroup) {
			bar = (ProgressBar) containerView.findViewWithTag("progress");
			msg = (TextView) containerView.findViewWithTag("message");
			if (msg != null) {
				msg.setTextColor(Color.WHITE);
				msg.getPaint().setFakeBoldText(true);
			}
		}
	}

	@Override
	public void setMax(int max) {
		if(bar!=null){
			bar.setMax(max);
		}
	}

	@Override
	public int getMax() {
		if(bar!=null){
			return bar.getMax();
		}
		// Without a bar, the maximum is reported as Integer.MAX_VALUE.
		return Integer.MAX_VALUE;
	}

	@Override
	public void setProgress(int current) {
		
		int max = Integer.MAX_VALUE;
		
		if(bar!=null){
			bar.setProgress(current);
			max = bar.getMax();
		}
		
		// The percentage is truncated: 37 of 200 gives 18.5, shown as 18%; with no bar the divisor
		// stays Integer.MAX_VALUE, so the label shows 0%.
		if(msg!=null) msg.setText((Math.round((int) (current * 100f / max)) + "%"));
	}
}
