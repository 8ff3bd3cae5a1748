/*
 * Bridges scripts to an image picker and cropper. Scripts set the labels, the done and cancel
 * callbacks and an optional target size, then call showPicker. The result side calls the static
 * success or cancel, which runs the matching callback and then clear. All of this state is static,
 * so every instance shares it. Because clear drops both callbacks and the resize flag after each
 * pick, they must be set again before the next one.
 */
package com.hp.marykay.imagepicker.service;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.data.LuaImage;
import com.hp.eos.android.event.notification.AbstractLuaTableCompatible;
import com.hp.eos.android.service.IService;
import com.hp.eos.luajava.LuaFunction;
import com.mvc.imagepicker.ImagePicker;

import eu.janmuller.android.simplecropimage.CropImage;

public class ImagePickerImpl extends AbstractLuaTableCompatible implements IService {
	private static final String TAG = "ImagePickerImpl";
	/**
	 * Request code passed to the picker with each launch.
	 */
	public static final int REQUEST_ID = 234;

	private static Activity activity;
	private Context context;

	private String saveFileName;
	private static LuaFunction callback_selectPicture;
	private static LuaFunction callback_cancelPicture;
	public static boolean needResize;
	public static int width;
	public static int height;
	public static String cancel = "";
	public static String done = "";
	public static String title = "";

	public static void setActivity(Activity activity1){
		activity = activity1;
	}

	public ImagePickerImpl(){
	}

	/**
	 * These assignments go through this, but all three labels are static fields. The cancel and
	 * done labels are also handed to the cropper's language setting.
	 */
	public void addTranslation(String title, String done, String cancel){
		this.title = title;
		this.done = done;
		this.cancel = cancel;

		CropImage.setLang(cancel, done);
	}

	public void showPicker(){
		ImagePicker.pickImage(RuntimeContext.getCurrentActivity(), title, REQUEST_ID, false);
	}

	public static void clear(){
		needResize = false;
		callback_selectPicture = null;
		callback_cancelPicture = null;
	}

	public static void success(LuaImage img){
		Log.i(TAG, "success");
		Log.i(TAG, "" + callback_selectPicture);
		if (callback_selectPicture != null) {
			callback_selectPicture.executeWithoutReturnValue(img);
		}
		clear();
	}

	public static void cancel(){
		Log.i(TAG, "cancel");
		if (callback_cancelPicture != null) {
			callback_cancelPicture.executeWithoutReturnValue();
		}
		clear();
	}

	public void addcallbackselectDone(LuaFunction callback_selectPicture) {
		ImagePickerImpl.callback_selectPicture = callback_selectPicture;
	}

	public void addcallbackselectCancel(LuaFunction callback_cancelPicture) {
		ImagePickerImpl.callback_cancelPicture = callback_cancelPicture;
	}

	/**
	 * Height is parsed before width, so a non-numeric width throws NumberFormatException after
	 * height has already changed and leaves needResize as it was.
	 */
	public void setResize(String w, String h){
		height = Integer.parseInt(h);
		width = Integer.parseInt(w);
		needResize = true;
	}

	/**
	 * Scales to exactly width by height without filtering, ignoring the source's aspect ratio. For
	 * example, an 800x600 bitmap after setResize("200","200") comes back as 200x200.
	 */
	public static Bitmap getResizedBitmap(Bitmap bm) {
		if(!needResize){
			return bm;
		}
		return Bitmap.createScaledBitmap(bm, width, height, false);
	}

	@Override
	public boolean singleton() {
		return true;
	}
}
