/*
 * Robolectric tests that build widgets from model maps the way a page does, attach them to a host
 * activity and drive them through their views, shadow camera callbacks, web view clients and fake
 * content providers. setUp starts a fresh host activity for each test. The camera tests register
 * the fake MediaStore provider before opening the camera, so gallery queries and the insert of a
 * saved picture reach it. show and attach turn a model into a framed, visible widget, and
 * openCamera also sets up two shadow cameras and a scene image and fires the preview surface
 * callbacks. Values that reach page-side functions are collected in lists filled through
 * Host.recorder and checked afterwards.
 */
package com.hp.marykay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.hp.eos.android.activity.PageContainerActivity;
import com.hp.eos.android.adapter.ERect;
import com.hp.eos.android.model.data.ModelDataFactory;
import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.eos.android.utils.WidgetFactory;
import com.hp.eos.android.widget.AbstractUIWidget;
import com.hp.eos.luajava.LuaFunction;
import com.hp.marykay.contact.ContactWidget;
import com.hp.marykay.customwebview.AnalyticsWebInterface;
import com.hp.marykay.customwebview.CustomWebViewWidget;
import com.hp.marykay.mycustomer.widget.WebViewWidget;
import com.hp.marykay.scenecamera.SceneCameraWidget;
import com.hp.marykay.scenecamera.lstns.ButtonClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The scene camera, web view and contact widgets, registered as MaryKayActivity does and driven as a Lua page drives them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraWebContactTest {
    /**
     * Replaced before each test by setUp, so no view or widget carries over from one test to the
     * next.
     */
    private PageContainerActivity activity;

    @Before
    public void setUp() {
        activity = Host.start();
    }

    /** Model map -> widget, framed, created, attached to the activity and brought to the front. */
    private AbstractUIWidget<?> show(PageSandbox page, Object... keyValues) {
        // Arguments pair up as key, value, so their count must be even.
        Map<String, Object> model = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            model.put((String) keyValues[i], keyValues[i + 1]);
        }
        // The model's type key chooses the widget class here; the tests cast the result to the
        // class they expect.
        AbstractUIWidget<?> widget = WidgetFactory.createWidget(ModelDataFactory.parse(model), page);
        return attach(widget);
    }

    private AbstractUIWidget<?> attach(AbstractUIWidget<?> widget) {
        // Every widget gets the same 320x480 frame at the origin before its view is built and
        // added to the activity's content view.
        widget.setCurrentRect(new ERect(0, 0, 320, 480));
        widget.createView();
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(widget.innerView());
        // Main-thread work is run both before and after onFront, so the widget's posted setup has
        // happened before the test goes on.
        idle();
        widget.onFront();
        idle();
        return widget;
    }

    private static void idle() {
        // Runs every task queued on the main looper now, since the test's looper does not run them
        // by itself.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a solid-colour PNG of the given size, creating the parent folders, and returns the
     * file.
     */
    private static File png(File file, int w, int h, int color) throws IOException {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    // ---- scene camera ----

    private void addPicture(String path, String bucket, long taken) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, path);
        // The bucket id is the lowercased bucket name, so pictures given the same name fall into
        // one album.
        v.put(MediaStore.Images.Media.BUCKET_ID, bucket.toLowerCase());
        v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
        // The gallery test relies on this to say which picture is newest: the one with the highest
        // DATE_TAKEN.
        v.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    /** A back camera mounted at 90 degrees, a front one at 270, and a scene with an opaque red centre; the gallery is set up before. */
    private SceneCameraWidget openCamera(PageSandbox page, List<Object[]> shared) throws IOException {
        // Grants CAMERA on the application shadow so the widget's permission check passes.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back sensor mounted at 90 degrees, so its shots need a quarter turn to come out
        // upright.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Robolectric at sdk 35 reads a front camera added at 90 back as 270 (and 270 as 90); 270 is the usual front mounting.
        front.orientation = 90;
        ShadowCamera.addCameraInfo(1, front);

        File scene = new File(activity.getFilesDir(), "apps/scenecamera/scenes/heart.png");
        // A 40x40 transparent frame with an opaque red square from (10,10) to (30,30), which is
        // the middle half of each side.
        Bitmap frame = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(frame).drawRect(10, 10, 30, 30, red);
        scene.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(scene)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Map<String, Object> heart = new HashMap<>();
        heart.put("name", "heart");
        // The paths are relative to apps/scenecamera under the files directory, where the scene
        // image was just written.
        heart.put("path", "scenes/heart.png");
        heart.put("thumbnail", "scenes/heart.png");

        Map<String, Object> model = new HashMap<>();
        model.put("type", "scenecamera");
        SceneCameraWidget camera = (SceneCameraWidget) WidgetFactory.createWidget(ModelDataFactory.parse(model), page);
        // The scene list and the share handler are set before attach, so they are in place when
        // the view is created.
        camera.setSceneList(Collections.singletonList(heart));
        camera.setOnShare(Host.recorder(shared));
        attach(camera);

        // The fake holder's surfaceCreated callbacks are fired by hand because no real surface is
        // ever created; the callback list is copied first so that a callback which changes it does
        // not break the loop.
        SurfaceView surface = activity.findViewById(R.id.surface);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        idle();
        return camera;
    }

    private static int[] rgb(int pixel) {
        return new int[] { Color.red(pixel), Color.green(pixel), Color.blue(pixel) };
    }

    /**
     * Allows 8 per channel for JPEG loss and filtering and ignores alpha: an actual (136,118,70)
     * passes for an expected (140,115,75).
     */
    private static void assertColor(int[] expected, int pixel) {
        int[] actual = rgb(pixel);
        for (int i = 0; i < 3; i++) {
            assertTrue(Arrays.toString(actual) + " vs " + Arrays.toString(expected), Math.abs(actual[i] - expected[i]) <= 8);
        }
    }

    @Test
    public void sceneCameraSavesTheFilteredAndMaskedShotAndSharesItsPath() throws IOException {
        // Registers the fake MediaStore so the widget's insert of the saved picture can be queried
        // further down.
        Robolectric.setupContentProvider(FakeProvider.MediaStore.class, MediaStore.AUTHORITY);
        List<Object[]> shared = new ArrayList<>();
        SceneCameraWidget camera = openCamera(Host.page("scenecamera"), shared);

        // The shutter: the shadow camera hands over no data; a real shot is JPEG data given to the same callback.
        View takePic = activity.findViewById(R.id.takePicBtn);
        takePic.performClick();
        // A flat mid-grey 80x60 shot, so the colour the effect gives it can be read at any corner.
        Bitmap shot = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.rgb(100, 100, 100));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        ((ButtonClickListener) shadowOf(takePic).getOnClickListener()).onPictureTaken(jpeg.toByteArray(), null);
        idle();
        // Once a picture is taken, the preview and the effect picker are shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.previewArea).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.effectAreaLyt).getVisibility());

        // The seventh effect (岁月: grey, warmed) is picked, then the picture saved.
        ((LinearLayout) activity.findViewById(R.id.effectPicker)).getChildAt(6).performClick();
        idle();
        activity.findViewById(R.id.savePicBtn).performClick();
        idle();
        // Saving shows the success panel, and its OK button is what makes the share call.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.successLayout).getVisibility());
        activity.findViewById(R.id.succ_btn_ok).performClick();

        // Exactly one share call is made, and its first argument is the saved file's path.
        assertEquals(1, shared.size());
        String path = (String) shared.get(0)[0];
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The saved picture is square even though the shot is 80x60.
        assertEquals(saved.getWidth(), saved.getHeight());
        // The corner lies outside the scene's red square, so it shows the grey shot after the
        // effect: about (140,115,75) from (100,100,100).
        assertColor(new int[] { 140, 115, 75 }, saved.getPixel(2, 2));
        // The centre falls inside the scene's opaque red square, which covers the shot there.
        assertColor(new int[] { 255, 0, 0 }, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
            // The MediaStore's first row holds the same path that was shared.
            assertTrue(c.moveToFirst());
            assertEquals(path, c.getString(0));
        }

        // Back: the success panel closes, then the preview returns to the camera; then nothing is left to close.
        assertTrue(camera.goBack());
        assertTrue(camera.goBack());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.controlAreaLyt).getVisibility());
        // With the preview closed and back at the camera, goBack reports that it handled nothing.
        assertFalse(camera.goBack());
    }

    /** The shot's JPEG data as the camera delivers it: an 80x60 landscape frame, left half blue, right half green. */
    private static byte[] twoColourShot() {
        Bitmap shot = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.GREEN);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(shot).drawRect(0, 0, 40, 60, blue);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        return jpeg.toByteArray();
    }

    @Test
    public void sceneCameraTurnsTheShotUprightAndMirrorsTheFrontCamera() throws IOException {
        Robolectric.setupContentProvider(FakeProvider.MediaStore.class, MediaStore.AUTHORITY);
        SceneCameraWidget camera = openCamera(Host.page("scenecamera"), new ArrayList<>());
        View takePic = activity.findViewById(R.id.takePicBtn);
        ButtonClickListener shutter = (ButtonClickListener) shadowOf(takePic).getOnClickListener();
        // The widget writes the last shot here; each shutter call overwrites it, so the file is
        // read straight after each one.
        File temp = new File(activity.getFilesDir(), "data/scenecamera/temp_mid.jpg");

        // Back camera: turned a quarter clockwise, so the left half is on top.
        shutter.onPictureTaken(twoColourShot(), null);
        Bitmap upright = BitmapFactory.decodeFile(temp.getPath());
        // A quarter turn makes the 80-wide frame 60 wide, and the upright file is a 60x60 square.
        assertEquals(60, upright.getWidth());
        assertEquals(60, upright.getHeight());
        // (30,5) sits near the top middle and (30,54) near the bottom middle.
        assertColor(new int[] { 0, 0, 255 }, upright.getPixel(30, 5));
        assertColor(new int[] { 0, 255, 0 }, upright.getPixel(30, 54));

        // Back to the camera, then the front one: mirrored as its preview shows, so the left half is below.
        camera.continueShoot();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.controlAreaLyt).getVisibility());
        activity.findViewById(R.id.switchCameraBtn).performClick();
        // The switch button opened camera id 1, the front one set up in openCamera.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        shutter.onPictureTaken(twoColourShot(), null);
        Bitmap mirrored = BitmapFactory.decodeFile(temp.getPath());
        // The colours swap compared with the back camera: green on top, blue below.
        assertColor(new int[] { 0, 255, 0 }, mirrored.getPixel(30, 5));
        assertColor(new int[] { 0, 0, 255 }, mirrored.getPixel(30, 54));
    }

    @Test
    public void sceneCameraFocusesWhereTheTapLands() throws IOException {
        Robolectric.setupContentProvider(FakeProvider.MediaStore.class, MediaStore.AUTHORITY);
        openCamera(Host.page("scenecamera"), new ArrayList<>());
        // The same parameters as the widget's camera; this one takes a focus area.
        Camera.Parameters params = Camera.open(0).getParameters();
        // Allows one focus area on these parameters.
        params.set("max-num-focus-areas", 1);
        Camera.Size preview = params.getPreviewSize();
        View mask = activity.findViewById(R.id.maskBg);
        // Down then up at half the preview's width and height; the area expected below is a
        // 300-unit square centred on 0,0.
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            mask.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, preview.width / 2f, preview.height / 2f, 0));
        }
        // A tap in the middle of the preview focuses on the middle of the sensor's -1000..1000 square.
        assertEquals(new Rect(-150, -150, 150, 150), params.getFocusAreas().get(0).rect);
    }

    @Test
    public void sceneCameraListsTheAlbumsByBucketAndEditsAPickedPhoto() throws IOException {
        Robolectric.setupContentProvider(FakeProvider.MediaStore.class, MediaStore.AUTHORITY);
        File dir = new File(activity.getCacheDir(), "dcim");
        // Camera gets two pictures, taken at 3 and 1, and Screenshots one at 2, so a.png is the
        // newest.
        addPicture(png(new File(dir, "a.png"), 30, 20, Color.BLUE).getPath(), "Camera", 3);
        addPicture(png(new File(dir, "b.png"), 20, 20, Color.GREEN).getPath(), "Screenshots", 2);
        addPicture(png(new File(dir, "c.png"), 20, 30, Color.YELLOW).getPath(), "Camera", 1);
        openCamera(Host.page("scenecamera"), new ArrayList<>());

        // The gallery button shows the newest picture, a small one, as the screen draws it.
        View gallery = activity.findViewById(R.id.gotoGalleryBtn);
        // Draws the button into a bitmap of its own size to read the colour it actually shows.
        Bitmap shown = Bitmap.createBitmap(gallery.getWidth(), gallery.getHeight(), Bitmap.Config.ARGB_8888);
        gallery.draw(new Canvas(shown));
        // A blue centre means the button shows a.png, the picture with the highest DATE_TAKEN.
        assertColor(new int[] { 0, 0, 255 }, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        gallery.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.albumAreaLyt).getVisibility());
        ListView albums = activity.findViewById(R.id.albumList);
        ListAdapter adapter = albums.getAdapter();
        // Two buckets give two rows, with Camera first.
        assertEquals(2, adapter.getCount());
        View first = adapter.getView(0, null, albums);
        assertEquals("Camera", ((TextView) first.findViewById(R.id.title)).getText().toString());
        // The count label for Camera's two pictures.
        assertEquals("2张", ((TextView) first.findViewById(R.id.number)).getText().toString());
        View second = adapter.getView(1, null, albums);
        assertEquals("Screenshots", ((TextView) second.findViewById(R.id.title)).getText().toString());

        // The Camera album's first photo is picked: the lists close and it is shown for editing.
        first.performClick();
        ListView photos = activity.findViewById(R.id.photoList);
        // One row holds both Camera pictures; img1 is the first of them.
        assertEquals(1, photos.getAdapter().getCount());
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.img1).performClick();
        idle();
        // Picking a photo hides both lists and shows the preview for editing.
        assertEquals(View.GONE, activity.findViewById(R.id.photoAreaLyt).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.albumAreaLyt).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.previewArea).getVisibility());
    }

    // ---- web views ----

    @Test
    public void webViewLoadsAPageOfTheApp() throws IOException {
        PageSandbox page = Host.page("news");
        // An empty file is enough, since only the URL the widget builds is checked.
        File index = new File(activity.getFilesDir(), "apps/news/index.html");
        index.getParentFile().mkdirs();
        new FileOutputStream(index).close();
        CustomWebViewWidget web = (CustomWebViewWidget) show(page, "type", "webview");
        // The webview type gives a WebViewWidget, which is a CustomWebViewWidget.
        assertTrue(web instanceof WebViewWidget);

        // A relative URL is resolved against the page's app folder, and its query is appended to
        // the file URI: .../apps/news/index.html?id=7.
        web.loadURL("index.html?id=7");
        assertEquals(Uri.fromFile(index) + "?id=7", shadowOf(web.webView).getLastLoadedUrl());
    }

    @Test
    public void customWebViewLoadsTheUrlAndCallsTheFinishDecideAndSchemeHandlers() {
        CustomWebViewWidget web = (CustomWebViewWidget) show(Host.page("shop"), "type", "customwebview");
        WebView view = web.webView;
        web.loadURL("https://shop.example/cart");
        assertEquals("https://shop.example/cart", shadowOf(view).getLastLoadedUrl());
        // Its secure pages load no plain-http parts.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());

        List<Object[]> finished = new ArrayList<>();
        List<Object[]> decided = new ArrayList<>();
        List<Object[]> messages = new ArrayList<>();
        // Each handler is a page-side function, and its recorder list collects the arguments of
        // each call.
        web._LUA_setOnPageFinished(Host.recorder(finished));
        web.setDecidePolicyHandler(new LuaFunction(args -> {
            decided.add(args);
            // Allows any URL that does not contain "blocked" and returns the decision as the
            // string "true" or "false".
            return String.valueOf(!((String) args[0]).contains("blocked"));
        }));
        web.setSchemeHandler("mkapp", Host.recorder(messages));

        WebViewClient client = shadowOf(view).getWebViewClient();
        // A URL in the registered scheme goes to the scheme handler and is consumed without asking
        // the decide handler.
        assertTrue(client.shouldOverrideUrlLoading(view, "mkapp://share?id=3"));
        assertEquals("mkapp://share?id=3", messages.get(0)[0]);
        assertTrue(decided.isEmpty());
        // A refused URL makes shouldOverrideUrlLoading return true, so the view does not load it;
        // an allowed one returns false.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://shop.example/blocked"));
        assertFalse(client.shouldOverrideUrlLoading(view, "https://shop.example/next"));
        // Both https URLs reached the decide handler, in the order they were asked.
        assertEquals(2, decided.size());
        assertEquals("https://shop.example/next", decided.get(1)[0]);

        // onPageFinished passes the finished URL to the page-finished handler.
        client.onPageFinished(view, "https://shop.example/cart");
        assertEquals("https://shop.example/cart", finished.get(0)[0]);

        // The page's analytics calls reach Firebase Analytics.
        MaryKayApplication.mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // The object the widget registered on the view under the name AnalyticsWebInterface.
        AnalyticsWebInterface analytics = (AnalyticsWebInterface) shadowOf(view).getJavascriptInterface("AnalyticsWebInterface");
        // Parameters arrive as a JSON string; the string and the number end up as a String and an
        // int in the event's Bundle.
        analytics.logEvent("add_to_cart", "{\"item\":\"lipstick\",\"quantity\":2}");
        FirebaseAnalytics.Event event = MaryKayApplication.mFirebaseAnalytics.events.get(MaryKayApplication.mFirebaseAnalytics.events.size() - 1);
        assertEquals("add_to_cart", event.name);
        assertEquals("lipstick", event.params.getString("item"));
        assertEquals(2, event.params.getInt("quantity"));
    }

    // ---- contact ----

    @Test
    public void contactPickPassesNameAndNumberToTheSuccessFunction() {
        // The fake contacts provider answers the lookup of the picked data row.
        Robolectric.setupContentProvider(FakeProvider.Contacts.class, ContactsContract.AUTHORITY);
        List<Object[]> picked = new ArrayList<>();
        ContactWidget contact = (ContactWidget) show(Host.page("customers"), "type", "contact", "success", Host.recorder(picked));

        // show starts a pick of phone-number contacts for a result.
        contact.show();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, pick.getType());
        // Hands the activity a data row URI with id 30 as the picker's result.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "30")));

        // The success function is called once, with the contact's name and then the number.
        assertEquals(1, picked.size());
        assertEquals("Anna Petrova", picked.get(0)[0]);
        assertEquals("+7 900 123", picked.get(0)[1]);
    }
}
