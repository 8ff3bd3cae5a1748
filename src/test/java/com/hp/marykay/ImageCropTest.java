/*
 * Runs the app's image-crop path end to end under Robolectric with native graphics. The first test
 * writes a four-colour 100×100 PNG into a page's files and asks the crop service for 60×80.
 * Robolectric does not launch started activities, so the test builds EditImage2, RotateImage and
 * CropImage in turn from each recorded intent, drags the crop frame and saves. It then hands each
 * result back up the chain, innermost first. The second test checks that a two-finger gesture on
 * RotateImage turns and shifts the image matrix.
 */
package com.hp.marykay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hp.eos.android.activity.PageContainerActivity;
import com.hp.eos.android.sandbox.GlobalSandbox;
import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.marykay.lua.ImageCropServiceImpl;
import com.hp.marykay.utils.imagehandle.CropImage;
import com.hp.marykay.utils.imagehandle.EditImage2;
import com.hp.marykay.utils.imagehandle.RotateImage;
import com.hp.marykay.utils.imagehandle.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The host's crop call through the app's editor: EditImage2, then RotateImage, then CropImage. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCropTest {

    @Test
    public void hostCropReturnsTheCroppedImageAtTheAskedSize() throws Exception {
        PageContainerActivity host = Host.start();
        // As MaryKayActivity.registerGlobalServices hands it on.
        GlobalSandbox.sandbox().imageCropService = ImageCropServiceImpl.imageCropService;
        PageSandbox page = Host.page("Dashboard");
        // Quadrants: red, green over blue, yellow.
        Bitmap in = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        in.eraseColor(Color.RED);
        Canvas canvas = new Canvas(in);
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        // drawRect takes left, top, right, bottom, so green fills x 50–100, y 0–50, and red
        // survives only in the top-left quadrant.
        canvas.drawRect(50, 0, 100, 50, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(0, 50, 50, 100, paint);
        paint.setColor(Color.YELLOW);
        canvas.drawRect(50, 50, 100, 100, paint);
        // The same relative path is passed to crop below, which resolves it against this page.
        File src = page.getFile("images/photo.png");
        src.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(src)) {
            // PNG is lossless, so the quadrant colours reach the editor unchanged.
            in.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The callback adds each result path it is given; exactly one call is expected.
        List<String> cropped = new ArrayList<>();
        Map<String, Object> opt = new HashMap<>();
        opt.put("width", 60);
        opt.put("height", 80);
        GlobalSandbox.sandbox().imageCropService.crop("images/photo.png", page, opt, cropped::add);

        // Each getNextStartedActivity pops the intent that activity started, which is then used to
        // build the next screen.
        Intent toEdit = shadowOf(host).getNextStartedActivity();
        EditImage2 edit = Robolectric.buildActivity(EditImage2.class, toEdit).setup().get();
        Intent toRotate = shadowOf(edit).getNextStartedActivity();
        RotateImage rotate = Robolectric.buildActivity(RotateImage.class, toRotate).setup().get();
        // The wait dialog stays up until the background job has centred the image on the UI thread.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // findViewsWithText matches text containing "Crop" case-insensitively; the first match is
        // clicked.
        click(rotate, "Crop");
        Intent toCrop = shadowOf(rotate).getNextStartedActivity();
        CropImage crop = Robolectric.buildActivity(CropImage.class, toCrop).setup().get();
        // The user frames the red quadrant: the frame starts on the middle 80% of RotateImage's
        // snapshot; its corners are dragged to the photo's points (45, 45) and (5, 5).
        ImageView rotated = imageView(rotate.getWindow().getDecorView());
        ImageView cropView = imageView(crop.getWindow().getDecorView());
        // Maps a photo pixel through RotateImage's view onto CropImage's view, so the target
        // corners can be given in photo pixels.
        Matrix photoToCropView = new Matrix(rotated.getImageMatrix());
        photoToCropView.postConcat(cropView.getImageMatrix());
        float w = rotated.getWidth(), h = rotated.getHeight();
        // The bottom-right frame corner, at 90% of RotateImage's view size, is dragged first, and
        // then the top-left corner at 10%.
        drag(cropView, map(cropView.getImageMatrix(), w * .9f, h * .9f), map(photoToCropView, 45, 45));
        drag(cropView, map(cropView.getImageMatrix(), w * .1f, h * .1f), map(photoToCropView, 5, 5));
        click(crop, "Save");
        // Results travel back in reverse start order, so each caller's onActivityResult runs as
        // the real chain would run it.
        giveResult(crop, toCrop, rotate);
        giveResult(rotate, toRotate, edit);
        giveResult(edit, toEdit, host);

        assertEquals(1, cropped.size());
        Bitmap out = BitmapFactory.decodeFile(cropped.get(0));
        assertEquals(60, out.getWidth());
        assertEquals(80, out.getHeight());
        // Points 1–2 px in from each corner plus the centre, (30, 40), are all red only if the
        // whole 60×80 output came from the red quadrant.
        for (int[] p : new int[][] {{1, 1}, {58, 1}, {1, 78}, {58, 78}, {30, 40}}) {
            assertColor(Color.RED, out.getPixel(p[0], p[1]));
        }
    }

    @Test
    public void rotateImageTurnsAndMovesUnderTwoFingersKeptApart() throws Exception {
        Host.start();
        // Set before RotateImage is built, because it is built here with no intent to carry an
        // image.
        Util.INPUT_BITMAP = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        RotateImage rotate = Robolectric.buildActivity(RotateImage.class).setup().get();
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ImageView view = imageView(rotate.getWindow().getDecorView());
        // Gives {x0, y0, x1, y1}, the view positions of image points (0,0) and (1,0); their
        // difference is the image's x axis on screen.
        float[] before = map(view.getImageMatrix(), 0, 0, 1, 0);
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        // Two fingers 100 px apart along x, with pointer ids 0 and 1.
        touch(view, MotionEvent.ACTION_POINTER_DOWN, 100, 100, 200, 100);
        // A quarter turn at the same spacing, then both fingers 30 px to the right.
        touch(view, MotionEvent.ACTION_MOVE, 150, 50, 150, 150);
        float[] turned = map(view.getImageMatrix(), 0, 0, 1, 0);
        // On screen, with y pointing down, a quarter turn maps the axis (dx, dy) to (-dy, dx): the
        // pair moves from (100, 0) to (0, 100), so the new dx must be before's y0 − y1.
        assertEquals(before[1] - before[3], turned[2] - turned[0], 0.01);
        assertEquals(before[2] - before[0], turned[3] - turned[1], 0.01);
        touch(view, MotionEvent.ACTION_MOVE, 180, 50, 180, 150);
        float[] moved = map(view.getImageMatrix(), 0, 0, 1, 0);
        // A 30 px slide of both fingers shifts the image origin 30 px in x and leaves y unchanged.
        assertEquals(turned[0] + 30, moved[0], 0.01);
        assertEquals(turned[1], moved[1], 0.01);
    }

    private static void touch(View view, int action, float... xy) {
        // xy holds one x,y pair per pointer, and pointer i gets id i.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // The arguments are down time 0, event time 0, n pointers, meta and button state 0,
        // precision 1×1, device, edge flags, source and flags 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Throws if no view shows the text.
        found.get(0).performClick();
    }

    /**
     * Depth-first in child order, returning the first ImageView found, or null.
     */
    private static ImageView imageView(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView found = imageView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static float[] map(Matrix matrix, float... p) {
        // The points are mapped in place, and the same array is returned.
        matrix.mapPoints(p);
        return p;
    }

    private static void drag(View view, float[] from, float[] to) {
        // A single-pointer drag with one move step, so the frame corner jumps straight to its
        // target.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to[0], to[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to[0], to[1], 0));
    }

    /** The finished activity's result back to the activity that started it. */
    private static void giveResult(Activity finished, Intent started, Activity caller) {
        ShadowActivity done = shadowOf(finished);
        assertTrue(finished.isFinishing());
        // Delivers the finished activity's result code and intent to the caller's
        // onActivityResult.
        shadowOf(caller).receiveResult(started, done.getResultCode(), done.getResultIntent());
    }

    private static void assertColor(int expected, int actual) {
        // Sum of the channel differences, ignoring alpha; keeping it under 90 out of 765 tolerates
        // blending from scaling.
        int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), d < 90);
    }
}
