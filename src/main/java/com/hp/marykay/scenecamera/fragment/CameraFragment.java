/*
 * Runs a camera screen that then switches into a picture-editing mode. It inflates its layout into
 * a given container and sizes each view with SizeUtil's scale. It drives an
 * android.hardware.Camera preview on a SurfaceView, with tap-to-focus and pinch zoom on the mask
 * overlay. After a shot or a picked picture, it hands the image to PicProcessor for mask and
 * filter rendering. The visibility of controlAreaLyt serves as the shared mode flag: visible means
 * camera mode, invisible means editing. Callers set context, root, size (calcViewSize) and masks
 * before initUIForCamera, and goBack then unwinds photo list, album, success panel and preview in
 * that order.
 */
package com.hp.marykay.scenecamera.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.hp.eos.android.conf.CAPManager;
import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.data.LuaImage;
import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.eos.android.service.appmanagement.AppManagementService;
import com.hp.eos.luajava.LuaFunction;
import com.hp.marykay.R;
import com.hp.marykay.scenecamera.adapters.AlbumAdapter;
import com.hp.marykay.scenecamera.adapters.PhotoAdapter;
import com.hp.marykay.scenecamera.handler.MaskButtonHandler;
import com.hp.marykay.scenecamera.lstns.AlwaysIgnoreTouchListener;
import com.hp.marykay.scenecamera.lstns.ButtonClickListener;
import com.hp.marykay.scenecamera.lstns.ButtonTouchListener;
import com.hp.marykay.scenecamera.lstns.ZoomButtonClickListener;
import com.hp.marykay.scenecamera.model.Mask;
import com.hp.marykay.scenecamera.util.AlbumUtil;
import com.hp.marykay.scenecamera.util.BitmapUtil;
import com.hp.marykay.scenecamera.util.Filters;
import com.hp.marykay.scenecamera.util.MaskButton;
import com.hp.marykay.scenecamera.util.PicProcessor;
import com.hp.marykay.scenecamera.util.SizeUtil;
import com.hp.marykay.scenecamera.view.ZoomImageView;
import com.hp.marykay.utils.imagehandle.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CameraFragment extends Fragment {
	public static final String TEMP_FILE_NAME = "scene_camera_temp";

	/**
	 * Serves as the target preview width in setUpCamera (paired with 960), and IMAGE_SIZE *
	 * IMAGE_SIZE = 1,638,400 is the pixel budget for decoding picked pictures in onPictureChanged.
	 */
	public static final int IMAGE_SIZE = 1280;
	/**
	 * List order sets the mask button order, and element 0 becomes the mask preselected in
	 * PicProcessor.
	 */
	private List<Mask> masks;
	private View root = null;
	private Context context = null;
	private SizeUtil sizeUtil = null;
	/**
	 * Lua callback run by the success panel's OK button with the path of the last saved picture;
	 * while null, that button does nothing.
	 */
	private LuaFunction onShare;

	/**
	 * Must be called before initUIForCamera, which is the only place the mask buttons are built
	 * from this list.
	 */
	public void setMasks(final List<Mask> masks) {
		this.masks = masks;
	}

	public RelativeLayout getControlAreaLyt() {
		return controlAreaLyt;
	}

	public FrameLayout getCameraAreaLyt() {
		return cameraAreaLyt;
	}

	public ZoomImageView getImagePreview() {
		return imagePreview;
	}

	public ImageButton getSavePicBtn() {
		return savePicBtn;
	}

	public ImageButton getEffectBtn() {
		return effectBtn;
	}

	public ImageButton getSceneBtn() {
		return sceneBtn;
	}

	public ImageButton getGotoGalleryBtn() {
		return gotoGalleryBtn;
	}

	public ImageButton getSwitchCameraBtn() {
		return switchCameraBtn;
	}

	public ImageButton getTakePicBtn() {
		return takePicBtn;
	}

	public FrameLayout getEffectAreaLyt() {
		return effectAreaLyt;
	}

	private Camera camera = null;

	/**
	 * Opens the camera lazily for currentCameraId. After releaseCamera sets the field to null, the
	 * next call opens the device again. Returns null when the device cannot be opened, e.g. without
	 * the permission or while another app holds it.
	 */
	public Camera getCamera() {
		if (camera == null) {
			try {
				camera = Camera.open(currentCameraId);
			} catch (final RuntimeException e) {
				e.printStackTrace();
			}
		}
		return camera;
	}

	public Context getFragmentContext() {
		return context;
	}

	public View getRoot() {
		return root;
	}

	public void setRoot(final View root) {
		this.root = root;
	}

	/**
	 * Also fetches the SizeUtil instance, so this must precede initUIForCamera and every other
	 * method that scales a size.
	 */
	public void setContext(final Context context) {
		this.context = context;
		sizeUtil = SizeUtil.getInstance(context);
	}

	/**
	 * Reads the requested sizes from the root's layout params, not measured sizes, so they are
	 * pixel values only when those params were set explicitly; viewWidth and viewHeight then size
	 * the inflated view and the camera area.
	 */
	public void calcViewSize() {
		viewHeight = getRoot().getLayoutParams().height;
		viewWidth = getRoot().getLayoutParams().width;
	}

	private int viewHeight;
	private int viewWidth;

	/**
	 * Index passed to Camera.open; a new value only takes effect after releaseCamera has cleared
	 * the cached camera so getCamera opens the device again.
	 */
	private int currentCameraId = 0;

	public int getCurrentCameraId() {
		return currentCameraId;
	}

	public void setCurrentCameraId(final int currentCameraId) {
		this.currentCameraId = currentCameraId;
	}

	/**
	 * Releasing here frees the device while the fragment is paused; the next getCamera call
	 * reopens it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		releaseCamera();
	}

	/**
	 * Set by the first surfaceCreated callback; it decides whether initCameraArea registers the
	 * surface callback or configures the camera directly.
	 */
	private boolean isCameraInited = false;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// The inflated view is also kept as root, which calcViewSize and the many getRoot lookups
		// depend on.
		return root = inflater.inflate(R.layout.scenecamera_takepic, container, false);
	}

	/**
	 * Looks the platform status bar dimension up by name; getIdentifier returns 0 when no such
	 * resource exists, and the result stays 0 then.
	 */
	private int getStatusBarHeight() {

		int result = 0;
		int resourceId = RuntimeContext.getRootActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public View getSuccessLayout() {
		return successLayout;
	}

	private PageSandbox pageSandbox;

	private ButtonClickListener clickListener;
	private MaskButtonHandler effectBtnHandler;
	private MaskButton firstEffectBtn;

	/**
	 * Inflates a second copy of the layout into rootForSceneCamera and wires it up. Most views
	 * come from this new copy, but the effect picker scroller, successLayout, albumAreaLyt and
	 * photoAreaLyt are found through getRoot(), so they must exist in that tree.
	 */
	public void initUIForCamera(final ViewGroup rootForSceneCamera) {

		final LayoutInflater li = LayoutInflater.from(context);
		final View view = li.inflate(R.layout.scenecamera_takepic, null);
		rootForSceneCamera.addView(view);

		// addView without params gives the child the parent's default layout params, so vlp is
		// non-null here and is overwritten with the sizes from calcViewSize.
		final ViewGroup.LayoutParams vlp = view.getLayoutParams();
		vlp.width = viewWidth;
		vlp.height = viewHeight;

		final LinearLayout maskLayout = (LinearLayout) view.findViewById(R.id.maskPicker);
		MaskButton first = null;
		MaskButton mb = null;
		// One handler is shared by all mask buttons to track the selected one. When masks is
		// empty, first stays null and setOnBtn receives null.
		MaskButtonHandler mbHandler = new MaskButtonHandler();
		if (masks != null) {
			for (final Mask mask : masks) {
				final File thumbnail = new File(mask.getThumbnail());
				// BitmapFactory.decodeFile returns null for a missing or undecodable file, which
				// leaves that button's drawable without a bitmap.
				final Bitmap thumbnailBitmap = BitmapFactory.decodeFile(thumbnail.getAbsolutePath());

				mb = new MaskButton(MaskButton.Type.MASK, mask.getPath(), context, maskLayout, mbHandler, sizeUtil.getScale(), mask.getName(),
						new BitmapDrawable(thumbnailBitmap));
				maskLayout.addView(mb.getView());

				if (first == null) {
					first = mb;
				}
			}
			mbHandler.setOnBtn(first);
		}
		// Sizes here are base units multiplied by the device scale from SizeUtil, e.g. 72 units at
		// scale 2 become 144 pixels.
		maskLayout.getLayoutParams().height = sizeUtil.getScaledSize(72);

		final LinearLayout effectsLayout = (LinearLayout) view.findViewById(R.id.effectPicker);
		// All effect buttons share eHandler. The first button's bg ImageView is kept as
		// noEffectImgBtn so onPictureTaked can show a thumbnail of the new picture there.
		MaskButtonHandler eHandler = new MaskButtonHandler();
		MaskButton firstEffect = new MaskButton(MaskButton.Type.EFFECT, Filters.Type.原图, context, effectsLayout, eHandler, sizeUtil.getScale(), "原图",
				getFragmentContext().getResources().getDrawable(R.drawable.scncmr_effect_02_white));
		final View noEffectBtnView = firstEffect.getView();
		noEffectImgBtn = (ImageView) noEffectBtnView.findViewById(R.id.bg);
		
		effectsLayout.addView(noEffectBtnView);
		effectsLayout.addView(new MaskButton(MaskButton.Type.EFFECT, Filters.Type.美白, context, effectsLayout, eHandler, sizeUtil.getScale(), "美白",
				getFragmentContext().getResources().getDrawable(R.drawable.scncmr_effect_02_white)).getView());
		effectsLayout.addView(new MaskButton(MaskButton.Type.EFFECT, Filters.Type.甜美, context, effectsLayout, eHandler, sizeUtil.getScale(), "甜美",
				getFragmentContext().getResources().getDrawable(R.drawable.scncmr_effect_09_paris)).getView());
		effectsLayout.addView(new MaskButton(MaskButton.Type.EFFECT, Filters.Type.自然, context, effectsLayout, eHandler, sizeUtil.getScale(), "自然",
				getFragmentContext().getResources().getDrawable(R.drawable.scncmr_effect_10_nature)).getView());
		effectsLayout.addView(new MaskButton(MaskButton.Type.EFFECT, Filters.Type.胶片, context, effectsLayout, eHandler, sizeUtil.getScale(), "胶片",
				getFragmentContext().getResources().getDrawable(R.drawable.scncmr_effect_11_film)).getView());
		effectsLayout.addView(new MaskButton(MaskButton.Type.EFFECT, Filters.Type.粉嫩, context, effectsLayout, eHandler, sizeUtil.getScale(), "粉嫩",
				getFragmentContext().getResources().getDrawable(R.drawable.scncmr_effect_12_pink)).getView());
		effectsLayout.addView(new MaskButton(MaskButton.Type.EFFECT, Filters.Type.岁月, context, effectsLayout, eHandler, sizeUtil.getScale(), "岁月",
				getFragmentContext().getResources().getDrawable(R.drawable.scncmr_effect_05_dusk)).getView());
		effectsLayout.addView(new MaskButton(MaskButton.Type.EFFECT, Filters.Type.典雅, context, effectsLayout, eHandler, sizeUtil.getScale(), "典雅",
				getFragmentContext().getResources().getDrawable(R.drawable.scncmr_effect_07_tokyo)).getView());
		effectsLayout.getLayoutParams().height = sizeUtil.getScaledSize(72);

		// Kept so onPictureTaked can reselect the first effect button after every new picture.
		effectBtnHandler = eHandler;
		firstEffectBtn = firstEffect;
		eHandler.setOnBtn(firstEffect);

		// Pushes the effect picker 900 pixels down, so the mask picker is what shows at first; the
		// panel-switch animations move it back.
		getRoot().findViewById(R.id.effctPickerScrl).setTranslationY(900);

		final RelativeLayout controlAreaLyt = (RelativeLayout) view.findViewById(R.id.controlAreaLyt);
		controlAreaLyt.getLayoutParams().height = sizeUtil.getScaledSize(75);

		final ImageButton takePicBtn = (ImageButton) view.findViewById(R.id.takePicBtn);
		takePicBtn.getLayoutParams().width = sizeUtil.getScaledSize(72);
		takePicBtn.getLayoutParams().height = sizeUtil.getScaledSize(72);

		final ImageButton gotoGalleryBtn = (ImageButton) view.findViewById(R.id.gotoGalleryBtn);
		gotoGalleryBtn.getLayoutParams().width = sizeUtil.getScaledSize(46);
		gotoGalleryBtn.getLayoutParams().height = sizeUtil.getScaledSize(46);

		final AlbumUtil albumUtil = new AlbumUtil();
		// The gallery button shows the first album image's thumbnail, and firstImage is recycled
		// after that thumbnail has been handed to the button.
		final LuaImage firstImage = albumUtil.getFirstImage();
		if (firstImage != null) {
			loadFirstImage(gotoGalleryBtn, firstImage.getThumbnail());
			firstImage.recycle();
		}

		final ImageButton switchCameraBtn = (ImageButton) view.findViewById(R.id.switchCameraBtn);
		switchCameraBtn.getLayoutParams().width = sizeUtil.getScaledSize(49);
		switchCameraBtn.getLayoutParams().height = sizeUtil.getScaledSize(49);

		final FrameLayout effectAreaLyt = (FrameLayout) view.findViewById(R.id.effectAreaLyt);
		effectAreaLyt.getLayoutParams().height = sizeUtil.getScaledSize(75);

		final ImageButton sceneBtn = (ImageButton) view.findViewById(R.id.sceneBtn);
		final ImageButton effectBtn = (ImageButton) view.findViewById(R.id.effectBtn);
		final ImageButton savePicBtn = (ImageButton) view.findViewById(R.id.savePicBtn);

		savePicBtn.getLayoutParams().width = sizeUtil.getScaledSize(72);
		savePicBtn.getLayoutParams().height = sizeUtil.getScaledSize(72);
		// The frame animation is only installed here; onPictureTaked starts a fresh one for new
		// shots.
		savePicBtn.setImageDrawable(getBtnAnim());

		effectBtn.getLayoutParams().width = sizeUtil.getScaledSize(31);
		effectBtn.getLayoutParams().height = sizeUtil.getScaledSize(43);

		sceneBtn.getLayoutParams().width = sizeUtil.getScaledSize(31);
		sceneBtn.getLayoutParams().height = sizeUtil.getScaledSize(43);

		initCameraArea(view);
		// PicProcessor renders into the gpuimage view. Its listener shows the chosen mask file
		// both over the live preview (maskBg) and over the processed image (gpuimagemask).
		PicProcessor.init(context, (ZoomImageView) view.findViewById(R.id.gpuimage), new PicProcessor.OnChangeListener() {

			@Override
			public void onMaskSet(final String maskFilePath) {
				final ImageView maskImage = (ImageView) view.findViewById(R.id.maskBg);
				maskImage.setImageDrawable(Drawable.createFromPath(maskFilePath));
				final ImageView gpuMaskImg = (ImageView) view.findViewById(R.id.gpuimagemask);
				gpuMaskImg.setImageDrawable(Drawable.createFromPath(maskFilePath));
			}
		});

		// Preselects mask 0 in PicProcessor, matching the button mbHandler selected above.
		if (masks != null) {
			PicProcessor.get().setMaskName(masks.get(0).getName()).setMaskFilePath(masks.get(0).getPath());
		}

		final View successLayout = getRoot().findViewById(R.id.successLayout);
		successLayout.getLayoutParams().height = sizeUtil.getScaledSize(148);
		final ImageView succBtnBg = (ImageView) successLayout.findViewById(R.id.succ_btn_bg);
		succBtnBg.getLayoutParams().width = sizeUtil.getScaledSize(291);
		succBtnBg.getLayoutParams().height = sizeUtil.getScaledSize(38);
		final ImageButton succOkBtn = (ImageButton) successLayout.findViewById(R.id.succ_btn_ok);
		final ImageButton succRetryBtn = (ImageButton) successLayout.findViewById(R.id.succ_btn_retry);
		succOkBtn.getLayoutParams().width = sizeUtil.getScaledSize(139);
		succRetryBtn.getLayoutParams().width = sizeUtil.getScaledSize(139);

		final View albumAreaLyt = getRoot().findViewById(R.id.albumAreaLyt);
		final View photoAreaLyt = getRoot().findViewById(R.id.photoAreaLyt);
		// These fields are assigned only here, so their getters, and isInCameraMode, return or use
		// null until initUIForCamera has run.
		this.controlAreaLyt = controlAreaLyt;
		this.effectAreaLyt = effectAreaLyt;
		this.successLayout = successLayout;
		this.gotoGalleryBtn = gotoGalleryBtn;
		this.switchCameraBtn = switchCameraBtn;
		this.takePicBtn = takePicBtn;
		this.savePicBtn = savePicBtn;
		this.effectBtn = effectBtn;
		this.sceneBtn = sceneBtn;
		this.albumAreaLyt = albumAreaLyt;
		this.photoAreaLyt = photoAreaLyt;

		// One listener instance handles six buttons plus succTitleBtn and gets this fragment so it
		// can switch panels and modes.
		clickListener = new ButtonClickListener(this);

		// These touch listeners swap between the normal and pressed drawables given here.
		this.getTakePicBtn().setOnTouchListener(new ButtonTouchListener(R.drawable.scncmr_camera_btn, R.drawable.scncmr_camera_btn_pressed));
		this.getSwitchCameraBtn().setOnTouchListener(new ButtonTouchListener(R.drawable.scncmr_flip_btn, R.drawable.scncmr_flip_btn_pressed));

		this.getGotoGalleryBtn().setOnClickListener(clickListener);
		this.getTakePicBtn().setOnClickListener(clickListener);
		this.getSwitchCameraBtn().setOnClickListener(clickListener);
		this.getEffectBtn().setOnClickListener(clickListener);
		this.getSceneBtn().setOnClickListener(clickListener);
		this.getSavePicBtn().setOnClickListener(clickListener);

		successLayout.setOnTouchListener(AlwaysIgnoreTouchListener.get());
		// Passes lastProcessPictureFilePath, set by onPictureSaved, to the Lua share callback.
		succOkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				if (onShare != null) {
					onShare.executeWithoutReturnValue(lastProcessPictureFilePath);
				}
			}
		});
		succRetryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				// restartUI calls goBack(true), which closes every layer and returns to the live
				// camera.
				restartUI();
			}
		});

		final ImageButton succTitleBtn = (ImageButton) view.findViewById(R.id.succTitleBtn);
		succTitleBtn.getLayoutParams().width = sizeUtil.getScaledSize(148);
		succTitleBtn.getLayoutParams().height = sizeUtil.getScaledSize(31);
		succTitleBtn.setOnClickListener(clickListener);
	}

	private void loadFirstImage(final ImageButton gotoGalleryBtn, final LuaImage thumbnail) {
		if (thumbnail != null) {
			gotoGalleryBtn.setImageBitmap(thumbnail.getImage());
		}
	}

	/**
	 * When the camera cannot be opened, it shows a toast and returns before any field here is set,
	 * so cameraAreaLyt, imagePreview and zoomHandler stay as they were.
	 */
	public void initCameraArea(final View view) {
		if (getCamera() == null) {
			Utils.showToast("请确保相机权限已打开");
			return;
		}

		final FrameLayout cameraAreaLyt = (FrameLayout) view.findViewById(R.id.cameraAreaLyt);
		cameraAreaLyt.getLayoutParams().width = viewWidth;
		// The 147 units reserved below the camera area equal 75 + 72, the control area and picker
		// heights set in initUIForCamera.
		cameraAreaLyt.getLayoutParams().height = viewHeight - sizeUtil.getScaledSize(147);
		this.cameraAreaLyt = cameraAreaLyt;

		final SurfaceView surfaceView = (SurfaceView) view.findViewById(R.id.surface);
		final SurfaceHolder mSurfaceHolder = surfaceView.getHolder();

		// On later calls, such as from goBack, the surface already exists and surfaceCreated is
		// not called again for it, so the camera is set up directly here, and the callback added
		// on the first call stays the only one.
		if (isCameraInited) {
			// Order matters: setUpCamera fills cameraPreviewSize, which setCameraPreviewDimension
			// reads.
			setUpCamera(mSurfaceHolder);
			setCameraPreviewDimension(cameraAreaLyt, surfaceView);
			return;
		}

		// Registered once; every later call takes the isCameraInited branch above instead.
		mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceCreated(final SurfaceHolder holder) {
				setUpCamera(mSurfaceHolder);
				setCameraPreviewDimension(cameraAreaLyt, surfaceView);
				isCameraInited = true;
			}

			@Override
			public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
				// Nothing to do once the surface is gone or while the editing view covers the
				// preview.
				if (holder.getSurface() == null || !isInCameraMode()) {
					return;
				}

				// stopPreview is attempted before the display is reattached, and its failure is
				// ignored because the preview may not be running.
				try {
					getCamera().stopPreview();
				} catch (final Exception e) {
				}

				try {
					getCamera().setPreviewDisplay(holder);
					getCamera().startPreview();
				} catch (final Exception e) {
				}
			}

			@Override
			public void surfaceDestroyed(final SurfaceHolder holder) {
				// Dropping the camera here means the next getCamera call reopens it for the new
				// surface.
				releaseCamera();
			}
		});
	}

	/**
	 * Makes the preview square on the area's shorter side and gives the surface that width, with a
	 * height stretched by the preview size's width/height ratio. It uses measured
	 * getWidth/getHeight, which are 0 until the area has been laid out. Example: area 1080x1500
	 * and preview 1280x960 give basePicSize 1080, ratio 1.333, surfaceHeight 1440, marginLeft 0
	 * and marginTop 30.
	 */
	private void setCameraPreviewDimension(final FrameLayout cameraAreaLyt, final SurfaceView surfaceView) {
		int basePicSize = cameraAreaLyt.getWidth();
		if (cameraAreaLyt.getWidth() > cameraAreaLyt.getHeight()) {
			basePicSize = cameraAreaLyt.getHeight();
		} else {
			basePicSize = cameraAreaLyt.getWidth();
		}
		final double ratio = cameraPreviewSize.width * 1.0 / cameraPreviewSize.height;
		final double basePicHeight = basePicSize * 1.0;
		final int surfaceHeight = (int) (ratio * basePicHeight);
		// Equal margins centre the surface, and the top margin turns negative when the surface is
		// taller than the area.
		final int marginLeft = (cameraAreaLyt.getWidth() - basePicSize) / 2;
		final int marginTop = (cameraAreaLyt.getHeight() - surfaceHeight) / 2;
		FrameLayout.LayoutParams mlp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
		mlp.width = basePicSize;
		mlp.height = surfaceHeight;
		mlp.setMargins(marginLeft, marginTop, marginLeft, marginTop);
		surfaceView.setLayoutParams(mlp);
		FrameLayout previewArea = (FrameLayout) getRoot().findViewById(R.id.previewArea);
		// The processed image, the preview area and the mask views all share the same basePicSize
		// square, so the mask lines up with both the live preview and the edited picture.
		imagePreview = (ZoomImageView) cameraAreaLyt.findViewById(R.id.gpuimage);
		imagePreview.getLayoutParams().width = basePicSize;
		imagePreview.getLayoutParams().height = basePicSize;
		imagePreviewMask = (ImageView) cameraAreaLyt.findViewById(R.id.gpuimagemask);
		imagePreviewMask.getLayoutParams().width = basePicSize;
		previewArea.getLayoutParams().width = basePicSize;
		previewArea.getLayoutParams().height = basePicSize;

		ImageView focus = (ImageView) cameraAreaLyt.findViewById(R.id.focus);
		// The focus indicator is a quarter of the square, e.g. 1080 gives 270 pixels.
		focus.getLayoutParams().width = (int) (basePicHeight * 0.25);
		focus.getLayoutParams().height = focus.getLayoutParams().width;

		FrameLayout maskArea = (FrameLayout) cameraAreaLyt.findViewById(R.id.maskArea);
		ImageView maskBg = (ImageView) cameraAreaLyt.findViewById(R.id.maskBg);

		maskArea.getLayoutParams().width = basePicSize;
		maskArea.getLayoutParams().height = basePicSize;
		maskBg.getLayoutParams().width = basePicSize;
		maskBg.getLayoutParams().height = basePicSize;

		// When width is the shorter side, the mask area is stretched to the full area height while
		// maskBg stays square.
		if (cameraAreaLyt.getWidth() == basePicSize) {
			maskArea.getLayoutParams().height = cameraAreaLyt.getHeight();
		}

		// Two-pointer events drive zoom, and single-pointer taps drive autofocus in camera mode.
		maskBg.setOnTouchListener(new View.OnTouchListener() {

			// True while an autofocus request is pending; further single-pointer events return
			// false until the callback clears it.
			boolean isProcessing = false;
			private boolean isSinglePointer = false;
			private double fingersDistance = 0.0;

			private double distanceBetweenFingers(final MotionEvent event) {
				final float disX = Math.abs(event.getX(0) - event.getX(1));
				final float disY = Math.abs(event.getY(0) - event.getY(1));
				final double dis = Math.sqrt(disX * disX + disY * disY);
				Log.e("scenecamera", "distance ===> " + dis);
				return dis;
			}

			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				Log.i("scenecamera", String.format("type: %s, pointers: %s", event.getActionMasked(), event.getPointerCount()));
				// A pinch gives one zoom step per gesture. The distance at the second finger's
				// down is compared with the distance at a finger's lift: shrinking zooms out,
				// while growing or equal zooms in.
				if (event.getPointerCount() == 2) {
					isSinglePointer = false;
					switch (event.getActionMasked()) {
					case MotionEvent.ACTION_POINTER_DOWN:
						this.fingersDistance = distanceBetweenFingers(event);
						break;
					case MotionEvent.ACTION_POINTER_UP:
						final double dis = distanceBetweenFingers(event);
						if (this.fingersDistance > dis) {
							zoomHandler.zoomOut();
						} else {
							zoomHandler.zoomIn();
						}
					}
				} else if (event.getPointerCount() == 1) {
					if (isProcessing) {
						return false;
					}
					// In editing mode, single taps are consumed without focusing.
					if (!isInCameraMode()) {
						return true;
					}
					switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						isSinglePointer = true;
						break;

					case MotionEvent.ACTION_UP:
						// isSinglePointer is set on ACTION_DOWN and cleared by any two-pointer
						// event, so lifting the last finger of a pinch does not trigger focus.
						if (!isSinglePointer) {
							return true;
						}
						final Camera camera = getCamera();
						final Camera.Parameters parameters = camera.getParameters();
						// Devices without auto focus ignore the tap.
						if (!parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
							return true;
						}

						parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
						isProcessing = true;

						final float x = event.getX();
						final float y = event.getY();
						// The focus area is 300 and the metering area 450 Camera.Area units wide,
						// both centred on the tap.
						Rect touchRect = calculateTapArea(event.getX(), event.getY(), 1f);
						Rect touchRect2 = calculateTapArea(event.getX(), event.getY(), 1.5f);

						final ImageView focus = (ImageView) getRoot().findViewById(R.id.focus);

						ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) focus.getLayoutParams();
						final int screenWidth = v.getWidth();
						final int screenHeight = v.getHeight();
						final int focusImgWidth = focus.getWidth();
						final int focusImgHeight = focus.getHeight();
						// Centres the indicator on the tap point using the indicator's current
						// measured size.
						mlp.leftMargin = (int) x - focusImgWidth / 2;
						mlp.topMargin = (int) y - focusImgHeight / 2;

						focus.setLayoutParams(mlp);
						focus.setVisibility(View.VISIBLE);

						// Areas are set only when the device supports at least one; 1000 is the
						// top of the Camera.Area weight range.
						if (parameters.getMaxNumFocusAreas() > 0) {
							List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
							focusAreas.add(new Camera.Area(touchRect, 1000));

							parameters.setFocusAreas(focusAreas);
						}

						if (parameters.getMaxNumMeteringAreas() > 0) {
							List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
							meteringAreas.add(new Camera.Area(touchRect2, 1000));

							parameters.setMeteringAreas(meteringAreas);
						}

						camera.setParameters(parameters);
						// The callback hides the indicator and clears both flags, which re-enables
						// taps.
						camera.autoFocus(new Camera.AutoFocusCallback() {

							@Override
							public void onAutoFocus(final boolean success, final Camera camera) {
								focus.setVisibility(View.INVISIBLE);
								isProcessing = false;
								isSinglePointer = false;
							}
						});

						break;
					}
				}

				return true;
			}

			/**
			 * Convert touch position x:y to {@link Camera.Area} position -1000:-1000 to 1000:1000.
			 */
			private Rect calculateTapArea(final float x, final float y, final float coefficient) {
				// Example: preview 1280x960 and a tap at 640,480 give left 0 and top 0; with
				// coefficient 1 the size is 300, so the rect is -150,-150 to 150,150. Only the
				// top-left corner is clamped.
				final float focusAreaSize = 300;
				int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
				int left = (int) (x / getResolution().width * 2000 - 1000);
				int top = (int) (y / getResolution().height * 2000 - 1000);

				int tmpLeft = clamp(left - areaSize / 2, -1000, 1000);
				int tmpTop = clamp(top - areaSize / 2, -1000, 1000);

				RectF rectF = new RectF(tmpLeft, tmpTop, tmpLeft + areaSize, tmpTop + areaSize);

				return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
			}

			public Camera.Size getResolution() {
				// Reads the parameters on each call, so it reflects the preview size setUpCamera
				// applied.
				return getCamera().getParameters().getPreviewSize();
			}

			private int clamp(final int x, final int min, final int max) {
				if (x > max) {
					return max;
				}
				if (x < min) {
					return min;
				}
				return x;
			}
		});

		final int r = sizeUtil.getScaledSize(640);
		final FrameLayout zoomCtrlArea = (FrameLayout) cameraAreaLyt.findViewById(R.id.zoomCtrlArea);
		ImageButton zoomInBtn = (ImageButton) zoomCtrlArea.findViewById(R.id.zoomInBtn);
		ImageButton zoomOutBtn = (ImageButton) zoomCtrlArea.findViewById(R.id.zoomOutBtn);

		zoomStickBtn = (ImageView) zoomCtrlArea.findViewById(R.id.zoomStickBtn);
		zoomStickBall = (ImageView) zoomCtrlArea.findViewById(R.id.zoomStickBall);
		// The listener keeps the camera opened at this point; because a call to initCameraArea
		// builds a new listener, a reopened camera gets a fresh one. Its Handler runs on the
		// calling thread's looper and hides the zoom controls on any message.
		zoomHandler = new ZoomButtonClickListener(getCamera(), zoomStickBtn, zoomStickBall, zoomCtrlArea, new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				super.handleMessage(msg);
				zoomCtrlArea.setVisibility(View.INVISIBLE);
			}
		});

		zoomInBtn.setOnClickListener(zoomHandler);
		zoomOutBtn.setOnClickListener(zoomHandler);

	}

	private ZoomButtonClickListener zoomHandler;
	private ImageView zoomStickBtn;
	private ImageView zoomStickBall;

	private FrameLayout effectAreaLyt;
	private FrameLayout cameraAreaLyt;
	private View albumAreaLyt;
	private View photoAreaLyt;
	private RelativeLayout controlAreaLyt;
	private ImageButton gotoGalleryBtn;
	private ImageButton switchCameraBtn;
	private ImageButton takePicBtn;
	private ImageButton savePicBtn;
	private ImageButton effectBtn;
	private ImageButton sceneBtn;
	private ZoomImageView imagePreview;
	private ImageView imagePreviewMask;
	private View successLayout;
	private ImageView noEffectImgBtn;

	/**
	 * Fills a fresh CameraInfo for the current camera id on every call.
	 */
	public Camera.CameraInfo getCurrentCameraInfo() {
		final Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(getCurrentCameraId(), info);
		return info;
	}

	/**
	 * Written by setUpCamera and read by setCameraPreviewDimension, so setUpCamera has to run
	 * first.
	 */
	private Camera.Size cameraPreviewSize;

	/**
	 * Does nothing outside camera mode. Otherwise it attaches the surface, picks the preview size
	 * closest to IMAGE_SIZE x 960 and a matching capture size through SizeUtil, and sets JPEG
	 * output, orientation and the parameters. Failures inside are printed, and the preview is then
	 * started on the camera field.
	 */
	private void setUpCamera(final SurfaceHolder mSurfaceHolder) {
		if (!isInCameraMode()) {
			return;
		}
		try {
			final Camera camera = getCamera();
			getCamera().setPreviewDisplay(mSurfaceHolder);
			SurfaceView surfaceView = (SurfaceView) root.findViewById(R.id.surface);
			mSurfaceHolder.setKeepScreenOn(true);

			final Camera.CameraInfo camInfo = getCurrentCameraInfo();

			// 设置预览尺寸
			final Camera.Parameters parameters = getCamera().getParameters();
			final List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
			cameraPreviewSize = SizeUtil.getBestSize(previewSizes, IMAGE_SIZE, 960);
			parameters.setPreviewSize(cameraPreviewSize.width, cameraPreviewSize.height);
			Log.d("cameraFragment", "Preview size: " + cameraPreviewSize.width + " * " + cameraPreviewSize.height);

			final List<Camera.Size> captureSizes = parameters.getSupportedPictureSizes();
			final Camera.Size camSizes = SizeUtil.getBestCaptureSize(captureSizes, cameraPreviewSize);
			parameters.setPictureSize(camSizes.width, camSizes.height);

			Log.d("cameraFragment", "Capture size: " + camSizes.width + " * " + camSizes.height);

			Log.d("scenecamera", "Camera ori: " + camInfo.orientation);
			parameters.setPictureFormat(ImageFormat.JPEG);
			// Raw parameter key, the one setJpegQuality writes; 100 is the highest quality.
			parameters.set("jpeg-quality", 100);

			// Display orientation is a separate camera call and does not need the parameters
			// object.
			setCameraDisplayOrientation(camera);
			camera.setParameters(parameters);

		} catch (final Exception e) {
			e.printStackTrace();
		}
		this.camera.startPreview();
	}

	private void setCameraDisplayOrientation(final Camera camera) {
		camera.setDisplayOrientation(getRotateDegree());
	}

	/**
	 * Converts the current activity's display rotation to degrees and combines it with the sensor
	 * orientation. Example: a back camera at 90 on ROTATION_0 gives (90 - 0 + 360) % 360 = 90. A
	 * front camera at 270 on ROTATION_0 gives 270, mirrored to (360 - 270) % 360 = 90.
	 */
	public int getRotateDegree() {
		final Activity activity = RuntimeContext.getCurrentActivity();
		final int cameraId = getCurrentCameraId();
		int rotateDegree = 0;
		final Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);

		final int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		switch (rotation) {
		case Surface.ROTATION_0:
			rotateDegree = 0;
			break;
		case Surface.ROTATION_90:
			rotateDegree = 90;
			break;
		case Surface.ROTATION_180:
			rotateDegree = 180;
			break;
		case Surface.ROTATION_270:
			rotateDegree = 270;
			break;
		}

		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			rotateDegree = (info.orientation + rotateDegree) % 360;
			rotateDegree = (360 - rotateDegree) % 360; // compensate the mirror
		} else { // back-facing
			rotateDegree = (info.orientation - rotateDegree + 360) % 360;
		}

		return rotateDegree;
	}

	/**
	 * Clearing the field lets getCamera reopen the device; a second call finds null and does
	 * nothing.
	 */
	public void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Mode is read from the control area's visibility: onPictureTaked hides it, and goBack shows
	 * it again.
	 */
	public boolean isInCameraMode() {
		return getControlAreaLyt().getVisibility() == View.VISIBLE;
	}

	private File tempPic;
	private AnimationDrawable frameAnim = null;
	private String lastProcessPictureFilePath;

	public void setTempPic(final File tempPic) {
		this.tempPic = tempPic;
	}

	public void showSuccPanel() {
		successLayout.setVisibility(View.VISIBLE);
	}

	public void restartUI() {
		goBack(true);
	}

	/**
	 * The album list is built once and reused; onPictureSaved clears this so the next showAlbum
	 * reloads it with the new picture.
	 */
	boolean isAlbumInited = false;

	public void showAlbum() {
		if (!isAlbumInited) {
			final AlbumUtil albumUtil = new AlbumUtil();
			final List<HashMap<String, Object>> list = albumUtil.load();
			final ListView albumList = (ListView) albumAreaLyt.findViewById(R.id.albumList);
			albumList.setAdapter(new AlbumAdapter(context, this, list));
			albumList.setDivider(new ColorDrawable(Color.parseColor("#d4d4d4")));
			albumList.setDividerHeight(3);
			isAlbumInited = true;
		}
		albumAreaLyt.setVisibility(View.VISIBLE);

	}

	/**
	 * Builds a new adapter on each call. Its Handler, on the calling thread's looper, runs each
	 * OnLoaded result and then refreshes the list; the adapter also receives scroll events.
	 */
	public void showPhoto(final List<LuaImage> photoes) {

		final PhotoAdapter adapter = new PhotoAdapter(context, this, photoes);
		adapter.setHandler(new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				super.handleMessage(msg);
				final PhotoAdapter.OnLoaded loaded = (PhotoAdapter.OnLoaded) msg.obj;
				loaded.process();
				adapter.notifyDataSetChanged();
			}
		});
		final ListView photoList = (ListView) photoAreaLyt.findViewById(R.id.photoList);
		photoList.setAdapter(adapter);
		photoList.setOnScrollListener(adapter);
		photoList.setDivider(new ColorDrawable(Color.parseColor("#ffffff")));
		photoList.setDividerHeight(sizeUtil.getScaledSize(2));

		photoAreaLyt.setVisibility(View.VISIBLE);
	}

	/**
	 * Decodes a picked picture in two passes: first bounds only, then with an inSampleSize from
	 * BitmapUtil that targets IMAGE_SIZE * IMAGE_SIZE pixels. It then opens the picture in
	 * editable mode under a busy indicator.
	 */
	public void onPictureChanged(final File pictureFile) {
		CAPManager.getLastGlobalSandbox().dialogService.startBusy(null, null);
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(pictureFile.getAbsolutePath(), options);
		Log.i("scenecamera", String.format("w = %s, h = %s", options.outWidth, options.outHeight));

		options.inSampleSize = BitmapUtil.computeSampleSize(options, -1, IMAGE_SIZE * IMAGE_SIZE);
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(pictureFile.getAbsolutePath(), options);
		Log.i("scenecamera", String.format("w = %s, h = %s", bitmap.getWidth(), bitmap.getHeight()));
		onPictureTaked(bitmap, true);
		CAPManager.getLastGlobalSandbox().dialogService.stopBusy();

		// With toTheLatest false, each goBack closes one layer: the first call closes the photo
		// list and the second the album.
		goBack(false);
		goBack(false);
	}

	/**
	 * Switches from camera to editing mode for bm. The no-effect button gets a thumbnail whose
	 * short side is 62 scaled units and whose long side keeps the aspect ratio, e.g. 124 pixels
	 * and a 1280x960 picture give 165x124.
	 */
	public void onPictureTaked(final Bitmap bm, final boolean isEditable) {
		this.isEditable = isEditable;
		getImagePreview().setIsEditable(isEditable);
		int widthSmall;
		int heightSmall;
		final int w = bm.getWidth();
		final int h = bm.getHeight();

		widthSmall = sizeUtil.getScaledSize(62);
		heightSmall = sizeUtil.getScaledSize(62);

		if (w > h) {
			widthSmall = (int) (widthSmall * ((w + 0.0) / h));
		} else {
			heightSmall = (int) (heightSmall * ((h + 0.0) / w));
		}

		noEffectImgBtn.setImageBitmap(Bitmap.createScaledBitmap(bm, widthSmall, heightSmall, false));

		// saveTempPicture recycles bm, so every use of bm has to happen before this line.
		final File dst = saveTempPicture(bm);

		getEffectAreaLyt().setVisibility(View.VISIBLE);
		getControlAreaLyt().setVisibility(View.INVISIBLE);
		getRoot().findViewById(R.id.previewArea).setVisibility(View.VISIBLE);
		// Starts editing from the saved temp file with the 原图 filter, matching the reselected
		// first effect button.
		PicProcessor.get().setImageFile(dst).setFilterName("原图").setFilterType(Filters.Type.原图).render();

		((HorizontalScrollView) getRoot().findViewById(R.id.effctPickerScrl)).scrollTo(0, 0);

		effectBtnHandler.setOnBtn(firstEffectBtn);
		// From the first picture on, goBack can unwind past the success panel and the preview.
		isJustStarted = false;

		// onPictureChanged passes true. False gets the animated save button and the effect panel,
		// while true gets the confirm icon and the scene panel; dec29IssueFix1 also hides the
		// scene button in the false case.
		if (!isEditable) {
			final AnimationDrawable amimDrawable = getBtnAnim();
			getSavePicBtn().setImageDrawable(amimDrawable);
			amimDrawable.start();
			if (dec29IssueFix1) {
				getSceneBtn().setVisibility(View.INVISIBLE);
			}
			clickListener.switchToEffect();
		} else {
			getSavePicBtn().setImageResource(R.drawable.scncmr_confirm_btn);
			clickListener.switchToScene();
		}
	}

	/**
	 * Writes bm as JPEG at quality 100 to one fixed path in the app sandbox, overwriting the
	 * previous temp file. Write errors are only printed, the file is returned either way, and bm
	 * is recycled in every case by the finally block.
	 */
	private File saveTempPicture(final Bitmap bm) {
		final AppManagementService appMgrService = (AppManagementService) CAPManager.getLastGlobalSandbox().getESRegistry().getService("appmanagement");

		final File dst = appMgrService.getAppSandbox("scenecamera").resolveFile("data://scenecamera/temp_mid.jpg");
		setTempPic(dst);
		try (FileOutputStream fOut = new FileOutputStream(dst)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			bm.recycle();
		}
		return dst;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
	}

	/**
	 * Clears the album cache so the saved picture appears, keeps the path for sharing, and locks
	 * editing while the success panel is up.
	 */
	public void onPictureSaved(@SuppressWarnings("unused") final LuaImage image, final File pictureFile) {
		isAlbumInited = false;
		showSuccPanel();
		this.lastProcessPictureFilePath = pictureFile.getAbsolutePath();
		getImagePreview().setIsEditable(false);
	}

	/**
	 * Closes the topmost visible layer and returns true, or returns false when nothing is left to
	 * close. With toTheLatest true, it keeps going through every layer down to the live camera.
	 */
	public boolean goBack(final boolean toTheLatest) {
		if (photoAreaLyt.getVisibility() == View.VISIBLE) {
			photoAreaLyt.setVisibility(View.GONE);
			if (!toTheLatest) {
				return true;
			}
		}
		if (albumAreaLyt.getVisibility() == View.VISIBLE) {
			albumAreaLyt.setVisibility(View.GONE);
			if (!toTheLatest) {
				return true;
			}
		}

		// Before the first picture, only the photo and album overlays can be closed.
		if (isJustStarted) {
			return false;
		}

		if (successLayout.getVisibility() == View.VISIBLE) {
			successLayout.setVisibility(View.INVISIBLE);
			getSavePicBtn().setImageResource(R.drawable.scncmr_confirm_btn);
			// Editing is restored only for pictures opened as editable.
			if (isEditable()) {
				getImagePreview().setIsEditable(true);
			}
			if (!toTheLatest) {
				return true;
			}
		}

		if (getRoot().findViewById(R.id.previewArea).getVisibility() == View.VISIBLE) {
			getEffectAreaLyt().setVisibility(View.INVISIBLE);
			getControlAreaLyt().setVisibility(View.VISIBLE);
			getRoot().findViewById(R.id.previewArea).setVisibility(View.INVISIBLE);
			clickListener.switchToScene();
			// Rebuilds the camera area for the reshown preview; with isCameraInited set, this
			// configures the camera directly, and the preview is then started again.
			initCameraArea(getRoot());
			getCamera().startPreview();
			if (dec29IssueFix1) {
				getSceneBtn().setVisibility(View.VISIBLE);
			}
			// The edited image's bitmap is released once the view returns to the camera.
			imagePreview.releaseImageBitmap();
			return true;
		}
		return false;

	}

	private boolean isJustStarted = true;

	public boolean isEditable() {
		return isEditable;
	}

	private boolean isEditable = false;

	/**
	 * Uses the mask picker's bottom as the slide distance: the mask picker slides up into place
	 * while the effect picker slides down by the same amount, and the icons mark the scene button
	 * as active.
	 */
	public void switchToScenePanel() {
		final View maskPickerPanel = getRoot().findViewById(R.id.maskPickerScrl);
		final View effectPickerPanel = getRoot().findViewById(R.id.effctPickerScrl);
		final int bottom = maskPickerPanel.getBottom();

		final AnimatorSet as = new AnimatorSet();
		as.play(ObjectAnimator.ofFloat(maskPickerPanel, "translationY", bottom, 0)).with(
				ObjectAnimator.ofFloat(effectPickerPanel, "translationY", 0, bottom));
		as.start();

		getSceneBtn().setImageResource(R.drawable.scncmr_scene_btn_pressed);
		getEffectBtn().setImageResource(R.drawable.scncmr_effect_btn);
	}

	/**
	 * The effect picker slides in from its bottom offset, while the mask picker slides out by the
	 * same amount.
	 */
	public void switchToEffectPanel() {
		final View effectPickerPanel = getRoot().findViewById(R.id.effctPickerScrl);
		final View maskPickerPanel = getRoot().findViewById(R.id.maskPickerScrl);
		final int bottom = effectPickerPanel.getBottom();

		final AnimatorSet as = new AnimatorSet();
		as.play(ObjectAnimator.ofFloat(effectPickerPanel, "translationY", bottom, 0)).with(
				ObjectAnimator.ofFloat(maskPickerPanel, "translationY", 0, bottom));
		as.start();

		getSceneBtn().setImageResource(R.drawable.scncmr_scene_btn);
		getEffectBtn().setImageResource(R.drawable.scncmr_effect_btn_pressed);
	}

	/**
	 * Builds a new one-shot AnimationDrawable on each call from 75 drawables looked up by field
	 * name via reflection, i = 7 giving scncmr_shot_btn_00007. At 4 ms per frame that is about 300
	 * ms. A missing field stops the loop, and the frames added so far are returned.
	 */
	private AnimationDrawable getBtnAnim() {
		frameAnim = new AnimationDrawable();

		try {
			for (int i = 0; i < 75; i++) {
				final String fileName = String.format("scncmr_shot_btn_000%02d", i);
				final Integer id = R.drawable.class.getDeclaredField(fileName).getInt(null);
				frameAnim.addFrame(getFragmentContext().getResources().getDrawable(id), 4);
			}
			frameAnim.setOneShot(true);
		} catch (final NoSuchFieldException e) {
			e.printStackTrace();
		} catch (final IllegalAccessException e) {
			e.printStackTrace();
		}
		return frameAnim;
	}

	/**
	 * When true, the scene button is hidden after a new shot and shown again when goBack returns
	 * to the camera.
	 */
	private boolean dec29IssueFix1;

	public void setDec29IssueFix1(final boolean dec29IssueFix1) {
		this.dec29IssueFix1 = dec29IssueFix1;

	}

	/**
	 * Only stored and returned in this class.
	 */
	public PageSandbox getPageSandbox() {
		return pageSandbox;
	}

	public void setPageSandbox(final PageSandbox pageSandbox) {
		this.pageSandbox = pageSandbox;
	}

	public void setOnShare(final LuaFunction onShare) {
		this.onShare = onShare;
	}
}
