/*
 * Exercises the Lua services that MaryKayActivity registers. Each one is fetched by name from the
 * global sandbox's registry and called directly, as a Lua page would. setUp gives every test a
 * fresh host. Started intents are read back from the activity's shadow, and posted work runs only
 * when the main looper is idled. Results come from the services' returned strings or from callback
 * arguments collected by Host.recorder. Tests that swap static state, such as the dialog factory
 * classes or the AndroidKeyStore provider, put it back before they end.
 */
package com.hp.marykay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.PDFView;
import com.hp.eos.luajava.LuaFunction;
import com.hp.marykay.downloader.service.DownloaderImpl;
import com.hp.marykay.fingerprintservice.FingerprintService;
import com.hp.marykay.pdfviewer.service.PdfViewer;
import com.hp.marykay.pdfviewer.service.PdfViewerImpl;
import com.hp.marykay.pdfviewer.service.ThubnailHandle;
import com.hp.marykay.shareservice.ShareService;
import com.hp.marykay.webview.WebViewActivity;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.hp.eos.android.activity.PageContainerActivity;
import com.hp.eos.android.sandbox.GlobalSandbox;
import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.eos.android.service.ESRegistry;
import com.hp.eos.luajava.PackedArray;
import com.hp.marykay.calendar.CalendarService;
import com.hp.marykay.contactpicker.service.ContactPickerImpl;
import com.hp.marykay.imagepicker.service.ImagePickerImpl;
import com.hp.marykay.omniture.OmnitureService_c;
import com.hp.marykay.service.LUA_ShareService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import static org.junit.Assert.assertArrayEquals;
import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.TextView;
import com.ant.liao.GifView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.hp.eos.android.adapter.ESize;
import com.hp.eos.android.service.dialog.BusyDialog;
import com.hp.eos.android.service.dialog.DialogFactory;
import com.hp.eos.android.service.dialog.ProgressDialog;
import com.hp.marykay.BusyService.BusyServiceImpl;
import com.hp.marykay.beautycontest.SelectPictureActivity;
import com.hp.marykay.beautycontest.service.BeautyContestServiceImpl;
import com.hp.marykay.dialog.MarykayBusyDialog;
import com.hp.marykay.dialog.MarykayProgressDialog;
import com.hp.marykay.gtm.GtmService;
import eu.janmuller.android.simplecropimage.CropImage;
import org.robolectric.annotation.GraphicsMode;
import java.io.FileInputStream;

/** The Lua services, registered as MaryKayActivity registers them and called as a Lua page calls them. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * The host activity; its shadow records every intent a service starts, which the tests pop in
     * order.
     */
    private PageContainerActivity activity;
    private ESRegistry registry;

    @Before
    public void setUp() {
        // FileProvider keeps its folders from the first use; every test here has new app folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        activity = Host.start();
        // Read after Host.start, so the services belong to the host just started.
        registry = GlobalSandbox.sandbox().getESRegistry();
    }

    @Test
    public void omnitureTracksNothingAndAnswersEmpty() {
        OmnitureService_c omniture = (OmnitureService_c) registry.getService("omniture");
        // Only the answers are checked: a tracked state still leaves the queue at 0 and the
        // version empty.
        omniture.trackState("home");
        assertEquals("", omniture.getVersion());
        assertEquals(0, omniture.getTrackingQueueSize());
    }

    @Test
    public void shareSendsTextToTheChosenAppOrRefusesNothing() {
        LUA_ShareService share = (LUA_ShareService) registry.getService("share");
        PageSandbox page = Host.page("Dashboard");
        // share() works against the current page's state; the page name also picks the folder that
        // image paths resolve in, as the content URI expected at 277 shows.
        share.setCurrentState(page.getState());

        Map<String, Object> args = new HashMap<>();
        args.put("text", "hello");
        args.put("shareTo", "whatsapp");
        // share returns a PackedArray whose first value is "YES" or "NO".
        assertEquals("YES", share.share(args).values[0]);
        // With shareTo set to whatsapp, the intent is a direct ACTION_SEND aimed at that package,
        // not a chooser.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("hello", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", sent.getType());

        args.remove("shareTo");
        // Without shareTo, the same text goes out through a system chooser.
        share.share(args);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // With neither text nor image there is nothing to share: the answer is "NO" and no
        // activity is started.
        PackedArray refused = share.share(new HashMap<>());
        assertEquals("NO", refused.values[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void takePhotoOpensTheImageChooser() {
        ImagePickerImpl picker = (ImagePickerImpl) registry.getService("takephotoservice");
        picker.addTranslation("Pick a photo", "Done", "Cancel");
        picker.showPicker();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImagePickerImpl.REQUEST_ID, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        assertEquals("Pick a photo", started.intent.getStringExtra(Intent.EXTRA_TITLE));
    }

    /**
     * Native graphics lets the real bitmap encoder and decoder run, so the resized file's pixel
     * size can be measured.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCroppedImageIsResizedToTheAskedWidthAndHeight() throws Exception {
        ImagePickerImpl picker = (ImagePickerImpl) registry.getService("takephotoservice");
        List<Object[]> done = new ArrayList<>();
        picker.addcallbackselectDone(Host.recorder(done));
        // Width and height are passed as strings; a 100 x 100 source is expected to come out 40 x
        // 20, so the aspect ratio is not kept.
        picker.setResize("40", "20");
        File cropped = new File(activity.getCacheDir(), "ava.jpg");
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ((MaryKayActivity) activity).onActivityResult(239, Activity.RESULT_OK, new Intent().putExtra("image-path", cropped.getPath()));
        // After the crop result (request code 239, with the "image-path" extra), the select-done
        // callback's first argument is a LuaImage, and its path is the resized file.
        Bitmap result = android.graphics.BitmapFactory.decodeFile(((com.hp.eos.android.data.LuaImage) done.get(0)[0]).getPath());
        assertEquals(40, result.getWidth());
        assertEquals(20, result.getHeight());
    }

    @Test
    public void calendarAddsFindsAndRemovesAnEvent() {
        // Calendar queries go to a fake provider registered under the platform calendar authority,
        // and read and write permissions are both granted first.
        Robolectric.setupContentProvider(FakeProvider.Calendar.class, "com.android.calendar");
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // CalendarService takes its context through a static setter, so it is set to this test's
        // activity.
        CalendarService.setContext(activity);
        CalendarService calendar = (CalendarService) registry.getService("calendarapi");

        String id = calendar.addEvent("Party", "1767225600", "bring cake", "MK");
        assertNotEquals("0", id);
        assertEquals("the same event is not added twice", id, calendar.addEvent("Party", "1767225600", "bring cake", "MK"));
        assertEquals("true", calendar.isEventExist(id));
        assertEquals("true", calendar.removeEvent(id));
        assertEquals("false", calendar.isEventExist(id));
        // A non-numeric id gives "false" instead of an exception.
        assertEquals("false", calendar.removeEvent("not a number"));
        // The shorter overload with a time that cannot be parsed returns "0".
        assertEquals("a bad date", "0", calendar.addEvent("Party", "soon", "MK"));
    }

    @Test
    public void contactPickerAsksForContactsThenPicksAPhone() {
        ContactPickerImpl picker = (ContactPickerImpl) registry.getService("contactpickerservice");
        // Without contact permissions, showPicker only starts the permission request.
        picker.showPicker();
        assertEquals("only the permission is asked for", "android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        shadowOf(activity.getApplication())
                .grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Request code 3 with grant results of 0 (PERMISSION_GRANTED) reaches the activity, and
        // the picker then starts its ACTION_PICK for phone numbers.
        activity.onRequestPermissionsResult(3, new String[] { Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS },
                new int[] { 0, 0 });
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ContactPickerImpl.SELECT_PHONE_NUMBER, started.requestCode);
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, started.intent.getType());
    }

    @Test
    public void shareSendsAnImageOfThePageThroughTheFileProvider() throws Exception {
        LUA_ShareService share = (LUA_ShareService) registry.getService("share");
        PageSandbox page = Host.page("Dashboard");
        share.setCurrentState(page.getState());
        // The image is written into the page's own folder, through the same resolveFile the
        // service uses for relative paths.
        write(page.resolveFile("images/star.png"), "png");

        Map<String, Object> args = new HashMap<>();
        args.put("image", "images/star.png");
        assertEquals("YES", share.share(args).values[0]);
        // The started intent is a chooser; the ACTION_SEND it wraps is in EXTRA_INTENT.
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", sent.getType());
        assertEquals(Uri.parse("content://com.hp.marykay.fileprovider/files/apps/Dashboard/images/star.png"),
                sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareServiceSharesUrlsAndFilesAndOpensAWebView() throws Exception {
        ShareService share = (ShareService) registry.getService("shareservice");

        // shareURL returns 0; its second argument becomes the chooser title, and the URL travels
        // as the inner intent's EXTRA_TEXT.
        assertEquals(0, share.shareURL("http://x.test/a", "Share"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("http://x.test/a", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        File doc = write(new File(activity.getCacheDir(), "doc.pdf"), "pdf");
        assertEquals(0, share.shareData(doc.getPath(), "application/pdf", "Send"));
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", sent.getType());
        // The authority comes from the share_provider string, and the cache directory is exposed
        // under the "cache" path.
        assertEquals(Uri.parse("content://" + activity.getString(R.string.share_provider) + "/cache/doc.pdf"),
                sent.getParcelableExtra(Intent.EXTRA_STREAM));

        share.openWebView("http://x.test/page");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // Building the activity with the started intent and calling setup runs its creation, so
        // the WebView has loaded the URL by the time it is read as the content view's first child.
        WebViewActivity shown = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        WebView view = (WebView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://x.test/page", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void simpleDownloadFollowsARedirectWritesTheFileAndCallsBackOnTheUiThread() throws Exception {
        // Port 0 lets the system choose a free port, which is read back for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /start answers 302 with no body (length -1), so the download must follow the redirect;
        // /file.txt echoes X-Token, which proves the header is sent on the redirected request too.
        server.createContext("/start", ex -> {
            ex.getResponseHeaders().add("Location", "/file.txt");
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        server.createContext("/file.txt", ex -> {
            byte[] body = ("hello " + ex.getRequestHeaders().getFirst("X-Token")).getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        // /q echoes the raw query string, so the test sees exactly what went over the wire.
        server.createContext("/q", ex -> {
            byte[] body = ex.getRequestURI().getRawQuery().getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            DownloaderImpl downloader = (DownloaderImpl) registry.getService("simpledownloadservice");
            // Headers are cleared before the one is added, so X-Token is the only extra header.
            downloader.clearHeaders();
            downloader.addHeader("X-Token", "t1");
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            File file = new File(activity.getFilesDir(), "got.txt");
            List<String> calls = new ArrayList<>();
            // Each callback records how many arguments it got and whether it ran on the main
            // looper; "ok 0 true" means no arguments, on the UI thread.
            LuaFunction ok = new LuaFunction(a -> calls.add("ok " + a.length + " " + (Looper.myLooper() == Looper.getMainLooper())));
            LuaFunction err = new LuaFunction(a -> calls.add("err " + a.length + " " + (Looper.myLooper() == Looper.getMainLooper())));

            // The call returns 0 at once while the transfer runs on another thread, so awaitCall
            // polls for the callback.
            assertEquals(0, downloader.downloadFile(base + "/start", file.getPath(), ok, err));
            awaitCall(calls, 1);
            assertEquals("ok 0 true", calls.get(0));
            assertEquals("hello t1", FileUtils.readFileToString(file, "UTF-8"));

            // An unknown path answers 404, which must reach the error callback, also on the UI
            // thread.
            assertEquals(0, downloader.downloadFileNoEncode(base + "/missing", new File(activity.getFilesDir(), "x").getPath(), ok, err));
            awaitCall(calls, 2);
            assertEquals("a 404 fails", "err 0 true", calls.get(1));

            // the URL's own query is asked for: its &, # and escapes are kept
            assertEquals(0, downloader.downloadFile(base + "/q?a=1&b=%D0%BC c#top", file.getPath(), ok, err));
            awaitCall(calls, 3);
            // The space is escaped to %20, the existing %D0%BC is left as it is, and the #top
            // fragment is not sent.
            assertEquals("a=1&b=%D0%BC%20c", FileUtils.readFileToString(file, "UTF-8"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void pdfViewerOpensAnExistingFileOnly() throws Exception {
        PdfViewerImpl pdf = (PdfViewerImpl) registry.getService("pdfviewer");
        File doc = new File(activity.getFilesDir(), "a.pdf");
        // open returns 0 and starts nothing for a file that does not exist yet, and 1 once it
        // does.
        assertEquals(0, pdf.open(doc.getPath()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        write(doc, "%PDF-1.4");
        assertEquals(1, pdf.open(doc.getPath()));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfViewer.class.getName(), started.getComponent().getClassName());
        assertEquals(doc.getPath(), started.getStringExtra("path"));
        // The viewer lays out its PDFView; pdfium's native code, which would render, does not load here.
        PdfViewer viewer = Robolectric.buildActivity(PdfViewer.class, started).setup().get();
        assertTrue(viewer.findViewById(R.id.pdfView) instanceof PDFView);

        // Its scroll handle as the view lays it out once a document loads (here on a file pdfium cannot open, so the strip is empty):
        // a scroll shows it; teardown takes it, the strip and the label away.
        PDFView view = viewer.findViewById(R.id.pdfView);
        ViewGroup parent = (ViewGroup) view.getParent();
        int before = parent.getChildCount();
        // The handle is given a path that does not exist, matching a document pdfium cannot open.
        ThubnailHandle handle = new ThubnailHandle(viewer, doc.getPath() + ".gone");
        // setupLayout adds two views to the PDFView's parent, which is why the child count grows
        // by exactly 2.
        handle.setupLayout(view);
        assertEquals(before + 2, parent.getChildCount());
        handle.setScroll(0.5f);
        assertTrue(handle.shown());
        // destroyLayout detaches the handle and both added views, bringing the count back to its
        // value before.
        handle.destroyLayout();
        assertNull(handle.getParent());
        assertEquals(before, parent.getChildCount());
    }

    @Test
    public void touchIdShowsTheDialogAndGivesThePasswordAfterAFingerprint() {
        // Security providers are process-wide, so this one is added only for this test and removed
        // by name at its end.
        Security.addProvider(new AndroidKeyStore());
        FingerprintService touch = (FingerprintService) registry.getService("touchid");
        // The shadow controls sensor hardware and enrolled fingerprints; the service reports
        // "false" until both are set.
        ShadowFingerprintManager fingerprints = Shadow.extract(activity.getSystemService(FingerprintManager.class));
        assertEquals("false", touch.isTouchIDAvailable());
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        assertEquals("true", touch.isTouchIDAvailable());

        assertEquals("true", touch.setPass("secret"));
        // start shows the fingerprint dialog through posted work, so the looper is idled before
        // the dialog is checked.
        assertEquals("true", touch.start());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(touch.fragment.getDialog().isShowing());
        // Before a fingerprint, passReady is "false" and getPass answers the string "nil".
        assertEquals("false", touch.passReady());
        assertEquals("nil", touch.getPass(""));

        // A successful authentication makes the stored password readable and sets result to "1".
        fingerprints.authenticationSucceeds();
        assertEquals("true", touch.passReady());
        assertEquals("1", touch.result());
        assertEquals("secret", touch.getPass(""));
        // Idling two seconds of looper time lets the dialog's delayed close run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull("the dialog closes after a success", touch.fragment.getDialog());
        Security.removeProvider("AndroidKeyStore");
    }

    @Test
    public void touchIdAnswersBeforeAFingerprintDialogWasShown() {
        // A fresh service with no sensor answers "0" and "nil", and start leaves both answers
        // unchanged because no dialog is shown.
        FingerprintService touch = (FingerprintService) registry.getService("touchid");
        assertEquals("0", touch.result());
        assertEquals("nil", touch.getPass(""));
        touch.start();
        assertEquals("no sensor, so no dialog", "nil", touch.getPass(""));
        assertEquals("0", touch.result());
    }

    /** The platform's key store, which Robolectric lacks: makes the AES keys FingerprintService asks for. */
    private static class AndroidKeyStore extends Provider {
        /**
         * Registers a single KeyGenerator service for "AES" whose newInstance ignores its
         * parameter and returns a new AesKeys.
         */
        AndroidKeyStore() {
            super("AndroidKeyStore", "1", "AES keys");
            putService(new Service(this, "KeyGenerator", "AES", AesKeys.class.getName(), null, null) {
                @Override
                public Object newInstance(Object param) {
                    return new AesKeys();
                }
            });
        }
    }

    /**
     * Every init variant does nothing, so key size and randomness settings are ignored; each
     * generated key is new random bytes.
     */
    private static class AesKeys extends KeyGeneratorSpi {
        @Override
        protected void engineInit(SecureRandom random) {
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // 16 bytes make a 128-bit AES key.
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            return new SecretKeySpec(key, "AES");
        }
    }

    /**
     * Creates the parent folders first, writes the text's bytes in the default charset, and
     * returns the file so a call can be used inline, as at 290.
     */
    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
        return file;
    }

    /**
     * Polls up to 500 times, 20 ms apart (about 10 s), idling the main looper each time so
     * callbacks posted to the UI thread run; on timeout it returns quietly and the caller's checks
     * report the gap.
     */
    private static void awaitCall(List<String> calls, int n) throws InterruptedException {
        for (int i = 0; i < 500 && calls.size() < n; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void beautyContestPicksCropsAndSavesAPictureAsJpeg() throws Exception {
        BeautyContestServiceImpl contest = (BeautyContestServiceImpl) registry.getService("beautycontest");
        List<Object[]> selected = new ArrayList<>();
        contest.setCallback_selectPicture(Host.recorder(selected));
        File dir = new File(activity.getFilesDir(), "data/BeautyContest");
        contest.selectPicture(dir.getPath(), "before.jpg", true, "select");

        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectPictureActivity.class.getName(), start.getComponent().getClassName());
        SelectPictureActivity select = Robolectric.buildActivity(SelectPictureActivity.class, start).setup().get();
        File picked = new File(activity.getCacheDir(), "picked.png");
        Bitmap image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xffff0000);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent chooser = shadowOf(select).getNextStartedActivityForResult().intent;
        // The chooser's result carries a file URI to a 40 x 20 PNG; the activity then starts the
        // crop.
        shadowOf(select).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent crop = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(new File(dir, "before.jpg").getPath(), crop.getStringExtra("image-path"));
        // The callback must wait for the crop result, not fire on the pick alone.
        assertTrue("no callback before the crop", selected.isEmpty());
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        shadowOf(select).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("image-path", crop.getStringExtra("image-path")));

        // Once the crop returns, the callback gets only the file name, and the selecting activity
        // finishes.
        assertArrayEquals(new Object[] { "before.jpg" }, selected.get(0));
        assertTrue(select.isFinishing());
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(new File(dir, "before.jpg"))) {
            in.read(head);
        }
        // JPEG files begin with the bytes 0xFF 0xD8, so these two bytes show the saved file is a
        // JPEG even though the source was a PNG.
        assertArrayEquals("a JPEG", new byte[] { (byte) 0xff, (byte) 0xd8 }, head);
    }

    @Test
    public void busyServiceShowsAndHidesTheGifBusyDialog() {
        // BUSY_DIALOG is a static factory class, set so the sandbox's dialog service builds the
        // MaryKay dialog and reset at the end for later tests.
        DialogFactory.BUSY_DIALOG = MarykayBusyDialog.class;
        BusyServiceImpl busy = (BusyServiceImpl) registry.getService("busyservice");
        busy.startBusy("Loading");
        shadowOf(Looper.getMainLooper()).idle();

        BusyDialog dialog = GlobalSandbox.sandbox().dialogService.getBusyDialog();
        assertTrue(dialog instanceof MarykayBusyDialog);
        assertTrue(dialog.isShown());
        GifView gif = dialog.findViewById(R.id.gifview);
        // Expected width is 30% of the short screen side less a fifth of that; for a 480-pixel
        // side, 144 − 28.8 = 115.2, cast to 115.
        int side = Math.min(activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels);
        assertEquals("sized to 80% of 30% of the short side", (int) (side * 0.3f - side * 0.3f * 0.2f),
                gif.getLayoutParams().width);

        busy.stopBusy();
        assertNull(dialog.getParent());
        DialogFactory.BUSY_DIALOG = BusyDialog.class;
    }

    @Test
    public void progressDialogShowsThePercentage() throws Exception {
        DialogFactory.PROGRESS_DIALOG = MarykayProgressDialog.class;
        // The dialog is built through its Context constructor, taken from the factory field just
        // set.
        ProgressDialog dialog = (ProgressDialog) DialogFactory.PROGRESS_DIALOG.getConstructor(android.content.Context.class)
                .newInstance(activity);
        dialog.initLayout(0, () -> new ESize(1080, 1920));
        dialog.setMax(200);
        dialog.setProgress(37);
        // 37 of 200 is 18.5%, shown as "18%", so the percentage is cut down rather than rounded.
        assertEquals("18%", ((TextView) dialog.findViewWithTag("message")).getText().toString());
        DialogFactory.PROGRESS_DIALOG = ProgressDialog.class;
    }

    @Test
    public void gtmSendsUserAndEventsToAnalytics() {
        GtmService gtm = (GtmService) registry.getService("gtm");
        gtm.setUserID("u-1");
        gtm.setUserProperty("country", "RU");
        Map<String, String> params = new HashMap<>();
        params.put("screen_name", "Dashboard");
        gtm.logEventParam("screen_view", params);

        // The static analytics instance on the application records what the service passed to it.
        FirebaseAnalytics analytics = MaryKayApplication.mFirebaseAnalytics;
        assertEquals("u-1", analytics.userId);
        assertEquals("RU", analytics.userProperties.get("country"));
        assertEquals("Dashboard", analytics.screenName);
        // The newest event is the last one in the list; its screen_name also has to show up as the
        // screen name checked above.
        FirebaseAnalytics.Event event = analytics.events.get(analytics.events.size() - 1);
        assertEquals("screen_view", event.name);
        assertEquals("Dashboard", event.params.getString("screen_name"));
    }
}
