/*
 * Sets up the camera fragment's buttons when a WHAT_TAKEPIC message arrives with the fragment in
 * msg.obj; other message codes do nothing. One ButtonClickListener is shared by the gallery,
 * take-picture, switch-camera, effect and scene buttons. The take-picture and switch-camera
 * buttons also get touch listeners that swap between normal and pressed drawables.
 */
package com.hp.marykay.scenecamera.handler;

import android.os.Handler;
import android.os.Message;

import com.hp.marykay.R;
import com.hp.marykay.scenecamera.fragment.CameraFragment;
import com.hp.marykay.scenecamera.lstns.ButtonClickListener;
import com.hp.marykay.scenecamera.lstns.ButtonTouchListener;

public class SceneCameraEventHandler extends Handler {
	private  CameraFragment fragment;
	
	public static final int WHAT_TAKEPIC = 1;

	@Override
	public void handleMessage(Message msg) {
		// The fragment comes from the message, not from the field, so msg.obj must hold a
		// CameraFragment.
		CameraFragment fragment = (CameraFragment) msg.obj;
		if (msg.what == WHAT_TAKEPIC) {
			initTakepic(fragment);
		}
	}
	
	private void initTakepic(CameraFragment fragment) {
		ButtonClickListener click = new ButtonClickListener(fragment);

		// Each ButtonTouchListener gets the normal drawable first and the pressed one second.
		fragment.getTakePicBtn().setOnTouchListener(new ButtonTouchListener(
				R.drawable.scncmr_camera_btn,
				R.drawable.scncmr_camera_btn_pressed));
		fragment.getSwitchCameraBtn().setOnTouchListener(
				new ButtonTouchListener(R.drawable.scncmr_flip_btn,
						R.drawable.scncmr_flip_btn_pressed));

		fragment.getGotoGalleryBtn().setOnClickListener(click);
		fragment.getTakePicBtn().setOnClickListener(click);
		fragment.getSwitchCameraBtn().setOnClickListener(click);

		fragment.getEffectBtn().setOnClickListener(click);
		fragment.getSceneBtn().setOnClickListener(click);
	}
}
