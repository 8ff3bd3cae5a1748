/*
 * Busy dialog that resizes its container and a looping GIF in proportion to the screen's shorter
 * side. initLayout first lets the base class run, then sets the container to 30% of that side wide
 * and 80% high, placed 30% of the screen height from the top. Sizing the GIF is deferred to the
 * first global layout, when the view has a measured size. setPosition can later replace the
 * vertical placement.
 */
package com.hp.marykay.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.hp.eos.android.activity.SizeManager;
import com.hp.eos.android.adapter.ESize;
import com.hp.eos.android.service.dialog.BusyDialog;
import com.hp.marykay.R;

public class MarykayBusyDialog extends BusyDialog {

	private TextView msg;

	public MarykayBusyDialog(Context context) {
		super(context);
	}

	@Override
	public void initLayout(final int anim, SizeManager measurement) {
		super.initLayout(anim, measurement);

		ESize esize = measurement.getSize();
		// Using the shorter side keeps the proportions the same in portrait and landscape; on
		// 1080x1920 the container becomes 324 by 864 with a top margin of 576.
		final float width = Math.min(esize.width, esize.height);

		FrameLayout.LayoutParams clp = (FrameLayout.LayoutParams) containerView.getLayoutParams();
		// Sizing is skipped entirely if the container has no layout params yet.
		if (clp != null) {
			clp.width = (int) (width * 0.3f);
			clp.height = (int) (width * 0.8f);
			clp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
			clp.topMargin = (int) (esize.height * 0.3);
			containerView.setLayoutParams(clp);
		}

		if (containerView instanceof ViewGroup) {
			// The cast assumes the dialog layout holds a GifView under this id.
			final GifView gifView = (GifView) this.findViewById(R.id.gifview);
			gifView.setGifImage(R.drawable.loading);
			gifView.setGifImageType(GifView.GifImageType.COVER);
			// gifView has no measured size until layout, so sizing waits for the first global layout
			// and then removes the listener, so the size is not reapplied on every pass.
			gifView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							float containerWidth = width * 0.3f;
							// The GIF gets 80% of the container width; with width 1080 that is 324
							// * 0.8 = 259.2, truncated to 259.
							int validWidth = (int) (containerWidth - containerWidth * 0.2f);
							View gifContent = findViewById(R.id.gifview_content);

							gifView.setShowDimension(validWidth, validWidth);
							// The wrapper takes the GIF view's current measured size, before the
							// new params below are applied.
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
									gifView.getWidth(), gifView.getHeight());
							lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
							gifContent.setLayoutParams(lp);

							RelativeLayout.LayoutParams lpgifview = new RelativeLayout.LayoutParams(
									validWidth, validWidth);
							lpgifview
									.addRule(RelativeLayout.CENTER_HORIZONTAL);
							lpgifview.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							// The top margin is 5% of the GIF size; 259 * 0.05 = 12.95 truncates
							// to 12.
							lpgifview.topMargin = (int) (validWidth * 0.05);
							gifView.setLayoutParams(lpgifview);

							gifView.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}
					});
		}
	}

	@Override
	public void setPosition(int x, int y) {
		FrameLayout.LayoutParams clp = (FrameLayout.LayoutParams) containerView.getLayoutParams();
		if (clp == null) {
			// A container without params gets WRAP_CONTENT params so the position can still be
			// applied.
			clp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
		}
		// Only y is applied; passing -1 keeps the current top margin and gravity.
		if (y != -1) {
			clp.topMargin = y;
			clp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		}
		
		containerView.setLayoutParams(clp);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel; 10 dp at density 2.75 gives
		// 27.5 + 0.5 = 28.
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void setMessage(String message) {
		if (msg != null)
			msg.setText(message);
	}

}
