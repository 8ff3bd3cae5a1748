/*
 * Shows a bitmap handed over through Util.INPUT_BITMAP in a full-screen RotateImageView, where it
 * can be moved, turned and scaled, with Crop and Discard buttons along the bottom. Crop draws what
 * the view currently shows into a new bitmap, saves it as a JPEG in the cache directory and opens
 * CropImage on that file. The bitmap CropImage returns is stored in Util.OUTPUT_BITMAP, and this
 * screen then finishes with RESULT_OK; Discard simply finishes. onCreate must call
 * buildContentView before showBitmap, since showBitmap uses the view it creates.
 */
package com.hp.marykay.utils.imagehandle;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public class RotateImage extends MonitoredActivity implements View.OnClickListener {
    private Button btnCrop;
    private Button btnDiscard;
    private Bitmap mBitmap = null;
    private RotateImageView mImageView = null;
    /**
     * Created on the thread that runs onCreate, so runnables posted to it run on the UI thread;
     * showBitmap uses it to get back from its background job.
     */
    private final Handler mHandler = new Handler();

    @Override // com.hp.marykay.utils.imagehandle.MonitoredActivity, android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before the null check, so the view exists even when the activity finishes at once.
        buildContentView();
        // Without an input bitmap there is nothing to show, so the screen closes without setting a
        // result.
        if (Util.INPUT_BITMAP == null) {
            finish();
            return;
        }
        if (this.mBitmap == null) {
            this.mBitmap = Util.INPUT_BITMAP;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        showBitmap();
    }

    private void buildContentView() {
        FrameLayout containerView = new FrameLayout(this);
        RelativeLayout layout = new RelativeLayout(this);
        containerView.addView(layout);
        this.mImageView = new RotateImageView(this);
        this.mImageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(this.mImageView);
        RelativeLayout buttonContainer = new RelativeLayout(this);
        RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        containerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonContainer.setPadding(10, 0, 10, 0);
        layout.addView(buttonContainer, containerLayoutParams);
        this.btnCrop = new Button(this);
        RelativeLayout.LayoutParams cropLayoutParams = new RelativeLayout.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT);
        cropLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        this.btnCrop.setLayoutParams(cropLayoutParams);
        this.btnCrop.setText("Crop");
        this.btnCrop.setOnClickListener(this);
        buttonContainer.addView(this.btnCrop);
        this.btnDiscard = new Button(this);
        RelativeLayout.LayoutParams discardLayoutParams = new RelativeLayout.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT);
        discardLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.btnDiscard.setLayoutParams(discardLayoutParams);
        this.btnDiscard.setText("Discard");
        this.btnDiscard.setOnClickListener(this);
        buttonContainer.addView(this.btnDiscard);
        setContentView(containerView);
    }

    private void showBitmap() {
        // Skips all work once finish has been called, as when onCreate found no input.
        if (isFinishing()) {
            return;
        }
        this.mImageView.setImageBitmapResetBase(this.mBitmap, false);
        Util.startBackgroundJob(this, null, "Please wait...", new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // The background job blocks on this latch until the posted runnable has run on the
                // UI thread, so the job ends only after the view has been updated.
                final CountDownLatch latch = new CountDownLatch(1);
                final Bitmap bitmap = RotateImage.this.mBitmap;
                RotateImage.this.mHandler.post(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        if (!(bitmap == RotateImage.this.mBitmap || bitmap == null)) {
                            RotateImage.this.mImageView.setImageBitmapResetBase(bitmap, true);
                            RotateImage.this.mBitmap.recycle();
                            RotateImage.this.mBitmap = bitmap;
                        }
                        // A scale of exactly 1 means no zoom is applied, and the image is then
                        // centered on both axes.
                        if (RotateImage.this.mImageView.getScale() == 1.0f) {
                            RotateImage.this.mImageView.center(true, true);
                        }
                        latch.countDown();
                    }
                });
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }, this.mHandler);
    }

    public void onCrop(View view) {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        // The capture has the view's size rather than the bitmap's and includes the current
        // rotation and scale; RGB_565 drops any alpha.
        Bitmap target = Bitmap.createBitmap(this.mImageView.getWidth(), this.mImageView.getHeight(), Bitmap.Config.RGB_565);
        this.mImageView.draw(new Canvas(target));
        try {
            File temp = new File(getCacheDir(), "temp_rotate.jpg");
            try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(temp))) {
                target.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                // Recycled after writing whether or not the write succeeded, since only the file
                // is passed on.
                target.recycle();
            }
            intent.setDataAndType(Uri.fromFile(temp), MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg"));
            // Request code 1 is not checked in onActivityResult, so any returned result is handled
            // the same way.
            startActivityForResult(intent, 1);
        } catch (IOException e) {
            // On a write failure the error is only printed and CropImage is not started, so the
            // screen stays as it was.
            e.printStackTrace();
        }
    }

    public void onDiscard(View view) {
        finish();
    }

    @Override // android.app.Activity
    protected void onActivityResult(final int requestCode, int resultCode, final Intent result) {
        // A null result keeps this screen open, and so does one whose extras carry no bitmap, under
        // an error dialog. Any other result closes it, and RESULT_OK is set only when a bitmap came
        // back in the "data" extra.
        if (result != null) {
            Bundle extras = result.getExtras();
            if (extras != null) {
                Bitmap bitmap = extras.getParcelable("data");
                if (bitmap != null) {
                    // The bitmap goes back to the caller through this static field; the result
                    // carries no Intent data.
                    Util.OUTPUT_BITMAP = bitmap;
                    setResult(RESULT_OK);
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle("Internal Error");
                    dialog.setPositiveButton(android.R.string.ok, null);
                    dialog.create().show();
                    return;
                }
            }
            finish();
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // Buttons are matched by identity against the two created in buildContentView.
        if (v == this.btnCrop) {
            onCrop(v);
        } else if (v == this.btnDiscard) {
            onDiscard(v);
        }
    }
}
