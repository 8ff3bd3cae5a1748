/*
 * Runs a one-shot pick, optional crop, then callback flow, driven by static fields that the caller
 * sets before starting the activity. onCreate launches the image picker only on a fresh start, so
 * a recreated activity waits for the pending result. onActivityResult writes the picked bitmap as
 * a JPEG to mSavePath/mSaveFileName. It then either starts the cropper on that same file or calls
 * the Lua callback. A successful crop returns to the same method, where only the callback and
 * finish run.
 */
package com.hp.marykay.beautycontest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.hp.eos.luajava.LuaFunction;
import com.mvc.imagepicker.ImagePicker;

import java.io.File;
import java.io.FileOutputStream;

import eu.janmuller.android.simplecropimage.CropImage;

/**
 * Lets the user pick an image, crops it when mIsCut is set, saves it as a JPEG at
 * mSavePath/mSaveFileName and calls mCallback_selectPicture with the file name. The caller
 * (BeautyContestServiceImpl.selectPicture) sets the statics before starting it. A cancel finishes
 * with no callback.
 */
public class SelectPictureActivity extends Activity {
    private static final String TAG = "SelectPictureActivity";
    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_CROP = 2;

    public static String mSavePath;
    public static String mSaveFileName;
    public static boolean mIsCut;
    public static LuaFunction mCallback_selectPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the system recreated the activity while the picker was open;
        // picking again here would open a second picker.
        if (savedInstanceState == null) {
            ImagePicker.pickImage(this, null, REQUEST_PICK, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File saveFile = new File(mSavePath, mSaveFileName);
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        if (requestCode == REQUEST_PICK) {
            Bitmap bitmap = ImagePicker.getImageFromResult(this, requestCode, resultCode, data);
            if (bitmap == null) {
                finish();
                return;
            }
            // Creates missing parent folders so that writing the file does not fail on a new path.
            saveFile.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(saveFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (Exception e) {
                Log.e(TAG, "cannot write " + saveFile + ": " + e);
                finish();
                return;
            }
            if (mIsCut) {
                Intent crop = new Intent(this, CropImage.class);
                // The cropper works on the JPEG just saved. On RESULT_OK it comes back with
                // REQUEST_CROP, skips the pick branch and reaches the callback below.
                crop.putExtra("image-path", saveFile.getAbsolutePath());
                crop.putExtra("scale", true);
                startActivityForResult(crop, REQUEST_CROP);
                return;
            }
        }
        // Reached after a pick without cropping or after a successful crop. The callback gets only
        // the file name, not the folder.
        mCallback_selectPicture.executeWithReturnValue(mSaveFileName);
        finish();
    }
}
