// Stand-in for the ImagePicker library's com.mvc.imagepicker.ImagePicker (not served by any
// registry): asks the system's image chooser for a picture, and decodes the picture it returns.
package com.mvc.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;

public class ImagePicker {
    private static final String TAG = "ImagePicker";

    /**
     * Starts the chooser (titled title) over ACTION_GET_CONTENT for image/* for a result with
     * requestCode. Only the gallery is offered: the camera flag is not used (the project passes false).
     */
    public static void pickImage(Activity activity, String title, int requestCode, boolean withCamera) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(pick, title), requestCode);
    }

    /**
     * The picture named by the result's data Uri, read through the ContentResolver; null when the
     * pick was cancelled, there is no Uri, or it cannot be read or decoded.
     */
    public static Bitmap getImageFromResult(Context context, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(data.getData())) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e(TAG, "cannot read " + data.getData() + ": " + e);
            return null;
        }
    }
}
