/*
 * Handles the camera screen's button clicks by view id and also receives the captured shot. The
 * shutter button passes this object to takePicture as the JPEG callback, so onPictureTaken decodes
 * the data and turns it into an upright square for the fragment. The save button takes the
 * composed picture from the shared PicProcessor. It writes that picture as a JPEG under Pictures,
 * registers it with MediaStore and reports the file to the fragment.
 */
package com.hp.marykay.scenecamera.lstns;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.hp.eos.android.data.LuaImage;
import com.hp.marykay.R;
import com.hp.marykay.scenecamera.fragment.CameraFragment;
import com.hp.marykay.scenecamera.util.PicProcessor;
import com.hp.marykay.utils.imagehandle.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The camera screen's buttons. The shot arrives in onPictureTaken as JPEG data.
 */
public class ButtonClickListener implements View.OnClickListener, Camera.PictureCallback {
	private final CameraFragment fragment;

	public ButtonClickListener(CameraFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gotoGalleryBtn:
			fragment.showAlbum();
			break;
		case R.id.takePicBtn:
			fragment.getCamera().takePicture(null, null, this);
			break;
		case R.id.switchCameraBtn:
			fragment.releaseCamera();
			// The camera id wraps around: with two cameras, id 1 becomes (1 + 1) % 2 = 0. The old
			// camera is released before the area is rebuilt for the new id.
			fragment.setCurrentCameraId((fragment.getCurrentCameraId() + 1) % Camera.getNumberOfCameras());
			fragment.initCameraArea(fragment.getRoot());
			break;
		case R.id.effectBtn:
			switchToEffect();
			break;
		case R.id.sceneBtn:
			switchToScene();
			break;
		case R.id.savePicBtn:
			save();
			break;
		}
	}

	/**
	 * Turns the shot upright as the camera is mounted (mirrored for the front camera, as its
	 * preview shows), cuts the centre square and hands it on.
	 */
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		Bitmap shot = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (shot == null) {
			return;
		}
		Matrix m = new Matrix();
		if (fragment.getCurrentCameraInfo().facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			m.setScale(-1, 1);
		}
		// postRotate runs after setScale, so the mirror is applied first and the rotation second.
		m.postRotate(fragment.getRotateDegree());
		int side = Math.min(shot.getWidth(), shot.getHeight());
		// For a 1600 x 1200 shot, side is 1200 and the crop starts at x 200, y 0. The matrix then
		// applies to that square.
		Bitmap square = Bitmap.createBitmap(shot, (shot.getWidth() - side) / 2, (shot.getHeight() - side) / 2, side, side, m, true);
		// createBitmap can return its source unchanged, so the source is freed only when a new
		// bitmap was made.
		if (square != shot) {
			shot.recycle();
		}
		fragment.onPictureTaked(square, false);
	}

	public void switchToEffect() {
		fragment.switchToEffectPanel();
	}

	public void switchToScene() {
		fragment.switchToScenePanel();
	}

	/**
	 * Writes the processed picture to the device's Pictures folder and adds it to the gallery.
	 */
	private void save() {
		Bitmap bitmap = PicProcessor.get().getProcessedBitmap();
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File file = new File(dir, "scenecamera_" + System.currentTimeMillis() + ".jpg");
		try {
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Utils.showToast(fragment.getFragmentContext().getString(R.string.scncmr_save_failed));
			// After a failed write the file is not added to the gallery and the fragment is not
			// told about it.
			return;
		} finally {
			// The processed bitmap is freed on both paths, after writing and after a failed write.
			bitmap.recycle();
		}
		// The new row makes the picture show up in MediaStore queries, such as AlbumUtil's, which
		// sort by DATE_TAKEN.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		fragment.getFragmentContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		fragment.onPictureSaved(LuaImage.create(file.getAbsolutePath()), file);
	}
}
