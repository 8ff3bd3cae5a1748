package com.hp.marykay.scenecamera.lstns;

import android.hardware.Camera;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hp.marykay.R;

/**
 * The zoom in and out buttons (and the pinch on the preview): steps the camera's zoom, shows the
 * zoom bar with its ball at the zoom level, and hides the bar again after a while.
 */
public class ZoomButtonClickListener implements View.OnClickListener {
	private static final int STEPS = 10;
	private static final long HIDE_DELAY = 2000;

	private final Camera camera;
	private final ImageView stickBtn;
	private final ImageView stickBall;
	private final FrameLayout zoomCtrlArea;
	private final Handler hider;

	public ZoomButtonClickListener(Camera camera, ImageView stickBtn, ImageView stickBall, FrameLayout zoomCtrlArea, Handler hider) {
		this.camera = camera;
		this.stickBtn = stickBtn;
		this.stickBall = stickBall;
		this.zoomCtrlArea = zoomCtrlArea;
		this.hider = hider;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.zoomInBtn) {
			zoomIn();
		} else {
			zoomOut();
		}
	}

	public void zoomIn() {
		zoom(1);
	}

	public void zoomOut() {
		zoom(-1);
	}

	private void zoom(int direction) {
		Camera.Parameters parameters = camera.getParameters();
		if (!parameters.isZoomSupported()) {
			return;
		}
		int max = parameters.getMaxZoom();
		int zoom = Math.max(0, Math.min(max, parameters.getZoom() + direction * Math.max(1, max / STEPS)));
		parameters.setZoom(zoom);
		camera.setParameters(parameters);

		zoomCtrlArea.setVisibility(View.VISIBLE);
		stickBall.setTranslationX((stickBtn.getWidth() - stickBall.getWidth()) * zoom / (float) Math.max(1, max));
		hider.removeMessages(0);
		hider.sendEmptyMessageDelayed(0, HIDE_DELAY);
	}
}
