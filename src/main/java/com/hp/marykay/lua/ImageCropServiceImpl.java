/*
 * Opens the image-editing screen so a page can crop an image, and reports the path of the cropped
 * file back through the callback. The crop size and quality travel as extras on the intent. The
 * source path and the page sandbox are handed over through static fields on EditImage2 and
 * ViewImage, so they must be set before the activity starts. The result callback reads
 * EditImage2.OUTPUT_SRC and then clears the sandbox fields.
 */
package com.hp.marykay.lua;

import android.content.Intent;

import com.hp.eos.android.activity.PageContainerActivity;
import com.hp.eos.android.activity.PageController;
import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.eos.android.service.ImageCropService;
import com.hp.marykay.utils.imagehandle.EditImage2;
import com.hp.marykay.utils.imagehandle.ViewImage;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.NullArgumentException;
import org.apache.commons.lang.math.NumberUtils;

public class ImageCropServiceImpl implements ImageCropService {
	private String TAG = this.getClass().getSimpleName();

	public static final ImageCropService imageCropService = new ImageCropServiceImpl();
	private final static int DEFAULT_OUTPUT_WIDTH = 210;
	private final static int DEFAULT_OUTPUT_HEIGHT = 300;
	
	//裁减界面的返回code
	private int EDIT_PICTURE = 3;

	@Override
	public void crop(String src, PageSandbox pageSandbox, Map<String, Object> opt, final OnCrop callback) {
		if(src == null){
			throw new NullArgumentException("src");
		}
		// The whole map is replaced if either dimension is missing, so other options are dropped
		// too: {"width":100,"quality":0.5} becomes 210x300 at quality 1.
		if(opt == null || opt.size() == 0 || opt.get("width") == null || opt.get("height") == null){
			opt = new HashMap<String, Object>();
			opt.put("width", DEFAULT_OUTPUT_WIDTH);
			opt.put("height", DEFAULT_OUTPUT_HEIGHT);
		}

		Intent intent = new Intent( RuntimeContext.getRootActivity(), EditImage2.class);
		// The value goes through toString before parsing, so a string such as "210.0" makes
		// parseInt throw NumberFormatException.
		int outputWidth = Integer.parseInt(opt.get("width").toString());
		int outputHeight = Integer.parseInt(opt.get("height").toString());
		// An absent quality becomes the string "null", which toFloat cannot parse, so the default
		// of 1 is used.
		float outputQuality = NumberUtils.toFloat(String.valueOf(opt.get("quality")), 1);
		intent.putExtra("aspectX", outputWidth);
		intent.putExtra("aspectY", outputHeight);
		intent.putExtra("outputX", outputWidth);
		intent.putExtra("outputY", outputHeight);
		intent.putExtra("quality", outputQuality);

		ViewImage.pageSandbox = pageSandbox;
		EditImage2.INPUT_SRC = src;
		EditImage2.pageSandbox = pageSandbox;
		((PageContainerActivity) RuntimeContext.getRootActivity()).startActivityForResult(intent, EDIT_PICTURE,
				new PageController.PageActivityIntentCallback() {

					@Override
					public void onResult(int requestCode, int resultCode,
							Intent data) {
						// Success is reported only for RESULT_OK on this request code; on cancel
						// the callback is never called, but the static sandbox references are
						// cleared either way.
						if (resultCode == PageContainerActivity.RESULT_OK
								&& requestCode == EDIT_PICTURE) {
							callback.onSuccess(EditImage2.OUTPUT_SRC);
						}
						ViewImage.pageSandbox = null;
						EditImage2.pageSandbox = null;
					}
				});
	}
}
