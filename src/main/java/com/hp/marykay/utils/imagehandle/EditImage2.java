package com.hp.marykay.utils.imagehandle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.hp.eos.android.sandbox.PageSandbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The image editor the host's crop service starts. It loads INPUT_SRC into Util.INPUT_BITMAP and
 * starts RotateImage; the image RotateImage publishes in Util.OUTPUT_BITMAP is saved as a JPEG of
 * outputX x outputY at the given quality (0 to 1) in the sandbox's temp folder, OUTPUT_SRC names
 * that file and the result is RESULT_OK. Anything else returns RESULT_CANCELED.
 */
public class EditImage2 extends Activity {
    public static String INPUT_SRC;
    public static String OUTPUT_SRC;
    public static PageSandbox pageSandbox;
    private static final int ROTATE_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An absolute path is read as it is, any other through the page sandbox.
        Util.INPUT_BITMAP = BitmapFactory.decodeFile(pageSandbox.resolveFile(INPUT_SRC).getPath());
        if (Util.INPUT_BITMAP == null) {
            finish();
            return;
        }
        startActivityForResult(new Intent(this, RotateImage.class), ROTATE_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Intent options = getIntent();
            Bitmap out = Bitmap.createScaledBitmap(Util.OUTPUT_BITMAP, options.getIntExtra("outputX", 0),
                    options.getIntExtra("outputY", 0), true);
            File file = new File(pageSandbox.getGlobalSandbox().getTempRoot(), "crop_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream stream = new FileOutputStream(file)) {
                out.compress(Bitmap.CompressFormat.JPEG, (int) (options.getFloatExtra("quality", 1) * 100), stream);
                OUTPUT_SRC = file.getPath();
                setResult(RESULT_OK);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
