/*
 * Builds the overlay once in the constructor and attaches it to the given decor view on show.
 * dismiss and cancel detach it, and show can attach the same view again afterwards.
 */
package com.hp.marykay.channel.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner and a message laid over the whole window. A tap on it cancels it, so the screen
 * beneath can be reached while loading.
 */
public class CancellableBusyDialog {

	private ViewGroup decorView;
	private FrameLayout overlay;

	public CancellableBusyDialog(Context context, String message, ViewGroup decorView) {
		this.decorView = decorView;
		overlay = new FrameLayout(context);
		// An alpha of 100 out of 255 dims the content beneath while leaving it visible.
		overlay.setBackgroundColor(Color.argb(100, 5, 5, 5));
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER_HORIZONTAL);
		box.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(message);
		text.setTextColor(Color.WHITE);
		box.addView(text);
		overlay.addView(box, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// The click listener also makes the overlay clickable, so it consumes touches and they do
		// not reach the views beneath while it is shown.
		overlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	public void show() {
		// Prevents adding the overlay twice, which would throw because a view can have only one
		// parent.
		if (overlay.getParent() == null) {
			decorView.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void dismiss() {
		// Removing a view that is not a child does nothing, so a second dismiss or cancel has no
		// effect.
		decorView.removeView(overlay);
	}

	public void cancel() {
		dismiss();
	}
}
