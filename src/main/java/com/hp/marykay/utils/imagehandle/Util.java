package com.hp.marykay.utils.imagehandle;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Handler;

/**
 * The bitmaps handed between the editor activities, and the background job that RotateImage runs
 * behind a wait dialog.
 */
public class Util {
    /** The image RotateImage shows; EditImage2 sets it before starting RotateImage. */
    public static Bitmap INPUT_BITMAP;
    /** The cropped image RotateImage publishes for EditImage2. */
    public static Bitmap OUTPUT_BITMAP;

    /**
     * Shows a wait dialog on the activity while the job runs on its own thread; once the job is done
     * the handler dismisses the dialog.
     */
    public static void startBackgroundJob(final MonitoredActivity activity, String title, String message,
            final Runnable job, final Handler handler) {
        final ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
        new Thread(() -> {
            try {
                job.run();
            } finally {
                handler.post(() -> {
                    if (!activity.isDestroyed()) {
                        dialog.dismiss();
                    }
                });
            }
        }).start();
    }
}
