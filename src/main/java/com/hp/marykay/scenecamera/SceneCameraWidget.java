/*
 * Hosts a CameraFragment inside a view inflated from the scenecamera layout and forwards the
 * settings this widget receives to it. The camera UI is built on the first onFront, but only after
 * storage and then camera permission are granted. isInited is set only when both are granted, so a
 * refusal leaves it false and the next onFront asks again. setSceneList turns the given maps into
 * Mask objects whose files are resolved against the scenecamera app sandbox.
 */
package com.hp.marykay.scenecamera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hp.eos.android.conf.PermissionHelper;
import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.sandbox.AppSandbox;
import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.eos.android.service.appmanagement.AppManagementService;
import com.hp.eos.android.widget.AbstractUIWidget;
import com.hp.eos.luajava.LuaFunction;
import com.hp.marykay.R;
import com.hp.marykay.scenecamera.fragment.CameraFragment;
import com.hp.marykay.scenecamera.model.Mask;
import com.hp.marykay.scenecamera.util.SizeUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SceneCameraWidget extends AbstractUIWidget<SceneCameraModel> implements SceneCameraWidgetDelegate {
	private boolean isInited = false;
	/**
	 * These fields are set up when the widget is constructed, all from the runtime context.
	 */
	private Context context = RuntimeContext.getContext();
	private SizeUtil sizeUtil = SizeUtil.getInstance(context);
	private View view = LayoutInflater.from(context).inflate(R.layout.scenecamera, null);
	private CameraFragment cameraFrament = new CameraFragment();
	public LuaFunction onShare;
	/**
	 * Passed to the fragment only during the first onFront, so it must be set before the widget
	 * first comes to the front to take effect.
	 */
	private boolean dec29IssueFix1;

	public SceneCameraWidget(SceneCameraModel model, PageSandbox pageSandbox) {
		super(model, pageSandbox);
	}

	@Override
	public void init() {
	}

	@Override
	public View innerView() {
		return view;
	}

	@Override
	public void onFront() {
		super.onFront();
		// The guard stays open until both permissions succeed, so initialization can be retried on
		// later onFront calls.
		if (!isInited) {
			cameraFrament.setPageSandbox(getPageSandbox());
			cameraFrament.setDec29IssueFix1(dec29IssueFix1);
			cameraFrament.setContext(context);
			// storage permission first, then camera, before building the camera UI
			PermissionHelper helper = new PermissionHelper();
			helper.checkPermission(RuntimeContext.getCurrentActivity(), new PermissionHelper.PermissionHelperListener() {
				@Override
				public void getPermissionSuccess(int requestCode) {
					// The camera permission is requested only after storage permission has been
					// granted.
					PermissionHelper helper = new PermissionHelper();
					helper.checkPermission(RuntimeContext.getCurrentActivity(), new PermissionHelper.PermissionHelperListener() {
						@Override
						public void getPermissionSuccess(int requestCode) {
							// The root must be set and sizes calculated before the camera UI is
							// built into the view.
							cameraFrament.setRoot(view);
							cameraFrament.calcViewSize();
							cameraFrament.initUIForCamera((ViewGroup) view);
							view.invalidate();
							isInited = true;
						}

						@Override
						public void getPermissionFail(int requestCode) {}
					}, PermissionHelper.CAMERA.intValue());
				}

				@Override
				public void getPermissionFail(int requestCode) {}
			}, PermissionHelper.STORAGE.intValue());
		}
	}

	@Override
	public void setOnShare(LuaFunction onShare) {
		cameraFrament.setOnShare(onShare);
	}

	@Override
	public boolean goBack() {
		return cameraFrament.goBack(false);
	}

	@Override
	public void setSceneList(final Object list) {
		// Any other type is ignored, and the fragment keeps its current masks.
		if (list instanceof List) {
			List<Mask> masks = new LinkedList<Mask>();
			final AppManagementService appManagementService = (AppManagementService) getPageSandbox().getGlobalSandbox().getESRegistry().getService("appmanagement");
			AppSandbox appSandbox = appManagementService.getAppSandbox("scenecamera");
			// Each map is read for name, path and thumbnail; path and thumbnail are resolved as
			// files in the app sandbox and stored as absolute paths.
			for (Map map : (List<Map>) list) {
				Mask mask = new Mask();
				mask.setName((String) map.get("name"));
				mask.setPath(appSandbox.resolveFile((String) map.get("path")).getAbsolutePath());
				mask.setThumbnail(appSandbox.resolveFile((String) map.get("thumbnail")).getAbsolutePath());
				masks.add(mask);
			}
			// Replaces the fragment's whole mask list.
			cameraFrament.setMasks(masks);
		}
	}

	@Override
	public void setDec29IssueFix1(boolean dec29IssueFix1) {
		this.dec29IssueFix1 = dec29IssueFix1;
	}

	@Override
	public void continueShoot() {
		// Same call as goBack, but with true.
		cameraFrament.goBack(true);
	}
}
