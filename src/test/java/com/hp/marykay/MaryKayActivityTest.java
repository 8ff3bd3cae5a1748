/*
 * Starts MaryKayActivity under Robolectric and checks what its start leaves in the global sandbox:
 * cleared modules, the busy dialog, device info, release note paths, the push token, and the
 * push_launch value that deep links and notification extras set. Each test starts the activity
 * from an Intent through start, then reads GlobalSandbox.sandbox(); navigation turns the calls the
 * app switch service recorded into "method appId pageId" strings. The @Before hook clears the
 * current app first, the state in which a link only sets push_launch and navigates nowhere. Later
 * steps hand new intents and activity results to the started activity and check what the pickers
 * and the notification client pass to their recorded callbacks.
 */
package com.hp.marykay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.cap.widget.waterfall.WaterFallWidget;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.hp.eos.android.model.data.ModelDataFactory;
import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.eos.android.utils.WidgetFactory;
import com.hp.marykay.BusyService.BusyServiceImpl;
import com.hp.marykay.beautycontest.service.BeautyContestServiceImpl;
import com.hp.marykay.calendar.CalendarService;
import com.hp.marykay.channel.view.AdvertisementWidget;
import com.hp.marykay.channel.view.ManagementWidget;
import com.hp.marykay.channel.view.ScoreViewWidget;
import com.hp.marykay.channel.view.VideoListWidget;
import com.hp.marykay.channel.widget.VideoPlayerActivity;
import com.hp.marykay.contact.ContactWidget;
import com.hp.marykay.customwebview.CustomWebViewWidget;
import com.hp.marykay.downloader.service.DownloaderImpl;
import com.hp.marykay.fingerprintservice.FingerprintService;
import com.hp.marykay.gtm.GtmService;
import com.hp.marykay.mycustomer.service.GenericDownloadServiceImpl;
import com.hp.marykay.mycustomer.service.LUA_AudioPlayerService;
import com.hp.marykay.mycustomer.service.LUA_VersionUpdateService;
import com.hp.marykay.mycustomer.view.GestureView;
import com.hp.marykay.mycustomer.widget.CalendarAllWidget;
import com.hp.marykay.mycustomer.widget.CalendarDateWidget;
import com.hp.marykay.mycustomer.widget.CircleImageWidget;
import com.hp.marykay.mycustomer.widget.ColumnarWidget;
import com.hp.marykay.mycustomer.widget.ComplexListWidget;
import com.hp.marykay.mycustomer.widget.MoveUpWidget;
import com.hp.marykay.mycustomer.widget.TableWidget;
import com.hp.marykay.mycustomer.widget.WebViewWidget;
import com.hp.marykay.omniture.OmnitureService_c;
import com.hp.marykay.pdfviewer.service.PdfViewerImpl;
import com.hp.marykay.plugin.PluginManageWidget;
import com.hp.marykay.scenecamera.SceneCameraWidget;
import com.hp.marykay.seminarcontest.view.ProgressBarSmallWidget;
import com.hp.marykay.seminarcontest.view.ProgressBarWidget;
import com.hp.marykay.service.LUA_SalesForceService;
import com.hp.marykay.service.LUA_ShareService;
import com.hp.marykay.shareservice.ShareService;
import com.hp.eos.android.context.model.ApplicationModelManager;
import com.hp.eos.android.data.AppContext;
import com.hp.eos.android.data.LuaImage;
import com.hp.eos.android.event.notification.PushNotificationEvent;
import com.hp.eos.android.sandbox.GlobalSandbox;
import com.hp.eos.android.service.AppSwitchService;
import com.hp.eos.android.service.dialog.DialogFactory;
import com.hp.marykay.contactpicker.service.ContactPickerImpl;
import com.hp.marykay.dialog.MarykayBusyDialog;
import com.hp.marykay.imagepicker.service.ImagePickerImpl;
import com.hp.marykay.localnotification.ScheduleClient;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** MaryKayActivity as Robolectric starts it: start-up, deep links, notification extras and the pickers' results. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaryKayActivityTest {
    /**
     * The Robolectric application, used here for files, preferences, the package manager and the
     * broadcasts that the starts send.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void noAppShowing() {
        // Every test begins with no current app; the deep link test depends on this for its first
        // link to navigate nowhere.
        ApplicationModelManager.getInstance().setCurrentApp(null);
    }

    private MaryKayActivity start(Intent intent) {
        // setup() takes the new activity through create, start and resume, so everything the
        // activity does on start has run before the caller reads the sandbox.
        return Robolectric.buildActivity(MaryKayActivity.class, intent).setup().get();
    }

    /**
     * Flattens each recorded call into one string in recorded order; a key missing from the call's
     * context prints as "null", so a pop to the dashboard reads "popApp Dashboard null".
     */
    private static List<String> navigation() {
        List<String> calls = new ArrayList<>();
        for (AppSwitchService.Call call : GlobalSandbox.sandbox().appSwitchService.calls) {
            calls.add(call.method + " " + call.context.get("appId") + " " + call.context.get("pageId"));
        }
        return calls;
    }

    @Test
    public void startSetsUpTheFramework() throws Exception {
        // A stale module file and a stored lastVersion of "0.9", which differs from the "1.0" the
        // package reports (see the device info check), so the start sees a version change and must
        // delete the module.
        File module = new File(app.getExternalFilesDir(null), "module.lua");
        FileUtils.write(module, "old", "UTF-8");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lastVersion", "0.9").commit();

        start(new Intent(Intent.ACTION_MAIN));
        // Runs the work the start posted to the main looper before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        GlobalSandbox sandbox = GlobalSandbox.sandbox();
        assertFalse("modules are cleared on a version change", module.exists());
        assertSame(MarykayBusyDialog.class, DialogFactory.BUSY_DIALOG);
        assertTrue(sandbox.dialogService.getBusyDialog() instanceof MarykayBusyDialog);
        assertTrue(sandbox.get("$spec") instanceof Map);
        assertEquals("1.0", sandbox.getMap("$deviceInfo").get("app.version"));
        // The release note is expected in the sandbox's temp root, and both release_note and
        // release_page hold its absolute path.
        File note = new File(sandbox.getTempRoot(), "releasenote.json");
        assertTrue("the release note is copied", note.exists());
        assertEquals(note.getAbsolutePath(), sandbox.get("release_note"));
        assertEquals(note.getAbsolutePath(), sandbox.get("release_page"));
    }

    @Test
    public void theShortcutIsSentOnTheFirstLaunchAndAfterAVersionChangeOnly() {
        // One entry per start: the number of shortcut broadcasts seen so far.
        List<Integer> sent = new ArrayList<>();
        for (String version : new String[] { "1.0", "1.0", "1.1" }) {
            // Sets the version name the package manager reports before each start, so the activity
            // compares against a new value on each pass.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
            start(new Intent(Intent.ACTION_MAIN));
            // The application keeps every broadcast of the test, so each entry is a running total,
            // not the count of that start alone.
            sent.add((int) shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                    .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count());
        }
        // Traced: the first start at 1.0 sends one shortcut (1); the second at 1.0 sends none
        // (still 1); the third at 1.1 sees a changed version and sends another (2).
        assertEquals(List.of(1, 1, 2), sent);
    }

    @Test
    public void withPlayServicesTheStartAsksFirebaseForThePushTokenAndGoesOn() throws Exception {
        // the device's part: Play services and the Play Store, signed with the certificate that play-services-basement 17.0.0
        // checks for (it keeps it in zzh.zzx)
        Field certificates = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
        // Neither the field nor this method is public, hence setAccessible below; entry 0 of the
        // array gives the bytes that the Signature wraps.
        Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
        certificates.setAccessible(true);
        bytes.setAccessible(true);
        Signature google = new Signature((byte[]) bytes.invoke(((Object[]) certificates.get(null))[0]));
        // Both packages get the library's own required version code and that signature, so the
        // library's version and signature checks accept them.
        for (String name : new String[] { "com.google.android.gms", "com.android.vending" }) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[] { google };
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // the OS's part: it starts the providers that the manifest declares
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // Each provider is created with its ProviderInfo, so it gets the authority the
            // manifest gives it; Class.forName fails here if a declared provider class is absent.
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("mkintouchru://News-RU/5")));
        // push_launch is set by the part of the start after the token request, so its value shows
        // that the start did not stop at the request.
        assertEquals("the start goes on after the token request", "app:/News-RU/5/", GlobalSandbox.sandbox().get("push_launch"));

        // a token that Firebase kept from an earlier start comes at once, and the start goes on with it
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit().putString("|T|000000000000|*",
                new JSONObject().put("token", "tok-1").put("appVersion", "1").put("timestamp", System.currentTimeMillis()).toString()).commit();
        // The preference written just above holds a cached token; starting again must read it at
        // once and not wait on a new request.
        long begin = System.nanoTime();
        start(new Intent(Intent.ACTION_MAIN));
        // 5_000_000_000 nanoseconds is five seconds.
        assertTrue("no five-second wait", System.nanoTime() - begin < 5_000_000_000L);
        assertEquals("tok-1", GlobalSandbox.sandbox().get("push_token"));
    }

    @Test
    public void deepLinkSetsPushLaunchAndGoesBackToTheDashboard() {
        MaryKayActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("mkintouchru://News-RU/5")));
        GlobalSandbox sandbox = GlobalSandbox.sandbox();
        assertEquals("app:/News-RU/5/", sandbox.get("push_launch"));
        assertTrue("no app shows yet, so nothing navigates", navigation().isEmpty());

        // Makes MyCustomers-RU the current app, so the next link also navigates.
        sandbox.appSwitchService.pushApp(new AppContext(new HashMap<>(Map.of("appId", "MyCustomers-RU"))));
        // A link with no path still gets the trailing slash: "app:/MyBusiness-RU/".
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mkintouchru://MyBusiness-RU")));
        assertEquals("app:/MyBusiness-RU/", sandbox.get("push_launch"));
        // The first entry is the test's own pushApp; the link then adds a pop back to Dashboard
        // and a switch to its metrohome page.
        assertEquals(List.of("pushApp MyCustomers-RU null", "popApp Dashboard null", "switchPage Dashboard metrohome"), navigation());

        // Only the xx part of the scheme differs, and push_launch keeps the value of the previous
        // link.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mkintouchxx://News-RU/6")));
        assertEquals("another country's link is ignored", "app:/MyBusiness-RU/", sandbox.get("push_launch"));
    }

    @Test
    public void notificationExtrasSetPushLaunchAndCallThePushCallback() {
        // An orderid extra opens MyCustomers-RU with the id as the path.
        MaryKayActivity activity = start(new Intent(Intent.ACTION_MAIN).putExtra("orderid", "42"));
        GlobalSandbox sandbox = GlobalSandbox.sandbox();
        assertEquals("app:/MyCustomers-RU/42", sandbox.get("push_launch"));

        // The recorder is stored as the notificationservice client's push callback; each
        // notification intent below should call it once.
        List<Object[]> pushed = new ArrayList<>();
        ((ScheduleClient) sandbox.getESRegistry().getService("notificationservice")).storePushCallback(Host.recorder(pushed));
        // Clears the current app again before the following intents, so the push_launch changes
        // and navigation checks below start from no app showing.
        ApplicationModelManager.getInstance().setCurrentApp(null);
        // Both keys are present; the activity checks keys in its own order and alarmid is found
        // first, giving Alarm-RU with id 9.
        activity.onNewIntent(new Intent().putExtra("newsid", "7").putExtra("alarmid", "9"));
        assertEquals("the first matching key wins", "app:/Alarm-RU/9", sandbox.get("push_launch"));
        activity.onNewIntent(new Intent().putExtra("mybizbirthday", "1"));
        assertEquals("app:/MyBusiness-RU/MyBizBirthday", sandbox.get("push_launch"));
        // One push callback each for the two notification intents since the callback was stored.
        assertEquals(2, pushed.size());

        // With Login-RU current, push_launch still changes, but the list keeps only the test's own
        // pushApp.
        sandbox.appSwitchService.pushApp(new AppContext(new HashMap<>(Map.of("appId", "Login-RU"))));
        activity.onNewIntent(new Intent().putExtra("app", "News-RU"));
        assertEquals("app:/News-RU/", sandbox.get("push_launch"));
        assertEquals("no navigation while the login app shows", List.of("pushApp Login-RU null"), navigation());
    }

    @Test
    public void notifyDetailLinkDispatchesAPushNotificationEvent() throws Exception {
        // The action query value of a notify_detail link goes into notification_data, and a
        // PushNotificationEvent is dispatched.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("mkintouchru://host/notify_detail?action=openOrders")));
        GlobalSandbox sandbox = GlobalSandbox.sandbox();
        // The event arrives off the test thread, so this polls for up to 100 × 20 ms = 2 s.
        for (int i = 0; i < 100 && sandbox.dispatchedEvents.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals("openOrders", sandbox.get("notification_data"));
        assertTrue(sandbox.dispatchedEvents.get(0) instanceof PushNotificationEvent);
    }

    @Test
    public void pickedContactReachesTheContactPickerCallback() {
        // The fake provider takes the contacts authority before the start, so the picker's queries
        // reach it.
        Robolectric.setupContentProvider(FakeProvider.Contacts.class, "com.android.contacts");
        MaryKayActivity activity = start(new Intent(Intent.ACTION_MAIN));
        ContactPickerImpl picker = (ContactPickerImpl) GlobalSandbox.sandbox().getESRegistry().getService("contactpickerservice");
        List<Object[]> picked = new ArrayList<>();
        List<Object[]> cancelled = new ArrayList<>();
        picker.addcallbackselectDone(Host.recorder(picked));
        picker.addcallbackselectCancel(Host.recorder(cancelled));

        // 131 is the request code the activity routes to the contact picker; the data URI points
        // at a phone row, and the done callback gets a map of its fields.
        activity.onActivityResult(131, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/phones/30")));
        Map<?, ?> person = (Map<?, ?>) picked.get(0)[0];
        assertEquals("+7 900 123", person.get("phonenumber"));
        assertEquals("Anna", person.get("firstName"));
        assertEquals("Petrova", person.get("lastName"));
        assertEquals("S", person.get("middleName"));
        assertEquals("anna@example.com", person.get("email"));

        // Both cancel recorders append to the same list, so the count of 1 below means a single
        // cancel call for the bad row.
        picker.addcallbackselectCancel(Host.recorder(cancelled));
        // A URI outside the data/phones rows the fake provider answers.
        activity.onActivityResult(131, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/other/1")));
        assertEquals("a row that cannot be read cancels", 1, cancelled.size());
    }

    @Test
    public void pickedImageIsCroppedAndReachesThePhotoCallback() throws Exception {
        ActivityController<MaryKayActivity> controller = Robolectric.buildActivity(MaryKayActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        MaryKayActivity activity = controller.get();
        ImagePickerImpl picker = (ImagePickerImpl) GlobalSandbox.sandbox().getESRegistry().getService("takephotoservice");
        List<Object[]> done = new ArrayList<>();
        picker.addcallbackselectDone(Host.recorder(done));
        // The size the service scales the picked image to after cropping.
        picker.setResize("50", "50");

        // The picked picture: a 200 × 100 red PNG in the cache directory.
        File picked = new File(app.getCacheDir(), "picked.png");
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // 234 is the image pick request code; the activity answers it by starting the cropper for
        // result with code 239 and aspectX 1.
        activity.onActivityResult(234, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(239, crop.requestCode);
        assertEquals(1, crop.intent.getIntExtra("aspectX", 0));

        // Runs the cropper activity from the intent the app built; clicking button1 saves the crop
        // and sets the result.
        Activity cropper = Robolectric.buildActivity(eu.janmuller.android.simplecropimage.CropImage.class, crop.intent).setup().get();
        cropper.findViewById(android.R.id.button1).performClick();
        Intent cropped = shadowOf(cropper).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Bitmap square = BitmapFactory.decodeFile(cropped.getStringExtra("image-path"));
        // The crop comes out square from the 200 × 100 picture.
        assertEquals(square.getWidth(), square.getHeight());

        // Handing the crop back under 239 makes the service scale it to 50 wide and call the done
        // callback with a LuaImage.
        activity.onActivityResult(239, Activity.RESULT_OK, cropped);
        LuaImage image = (LuaImage) done.get(0)[0];
        assertNotNull(image.getImageFile());
        Bitmap result = BitmapFactory.decodeFile(image.getImageFile().getAbsolutePath());
        assertEquals(50, result.getWidth());
        // The centre pixel (25, 25) must still read as red after JPEG encoding: red above 240,
        // green below 16.
        assertTrue("still the picked red after JPEG", Color.red(result.getPixel(25, 25)) > 240 && Color.green(result.getPixel(25, 25)) < 16);
    }

    @Test
    public void everyRegisteredNameReachesItsClass() throws Exception {
        MaryKayActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // A Dashboard page sandbox for the widget factory to build into.
        PageSandbox page = Host.page("Dashboard");
        // Writes the three 10 × 10 star pictures into the page, so the widgets built below find
        // them.
        for (String star : new String[] { "starbg.png", "starhalf.png", "star.png" }) {
            ChannelWidgetsTest.image(page, star, 10, 10);
        }
        // Each model type name maps to the exact class WidgetFactory must build; assertSame on the
        // class fails for a subclass too.
        Map<String, Class<?>> widgets = Map.ofEntries(Map.entry("contestprogress", ProgressBarWidget.class),
                Map.entry("contestprogresssmall", ProgressBarSmallWidget.class), Map.entry("scoreview", ScoreViewWidget.class),
                Map.entry("advertisement", AdvertisementWidget.class), Map.entry("videolist", VideoListWidget.class),
                Map.entry("channel.management", ManagementWidget.class), Map.entry("bundlemanager", PluginManageWidget.class),
                Map.entry("contact", ContactWidget.class), Map.entry("complexlist", ComplexListWidget.class),
                Map.entry("moveup", MoveUpWidget.class), Map.entry("collection", WaterFallWidget.class),
                Map.entry("circleimage", CircleImageWidget.class), Map.entry("chartview", ColumnarWidget.class),
                Map.entry("linedatepicker", CalendarDateWidget.class), Map.entry("linetimepicker", CalendarAllWidget.class),
                Map.entry("gestureView", GestureView.class), Map.entry("gridtable", TableWidget.class),
                Map.entry("scenecamera", SceneCameraWidget.class), Map.entry("webview", WebViewWidget.class),
                Map.entry("customwebview", CustomWebViewWidget.class));
        for (Map.Entry<String, Class<?>> e : widgets.entrySet()) {
            // A model map that holds only its type is enough for the factory to choose the class.
            assertSame(e.getKey(), e.getValue(), WidgetFactory.createWidget(ModelDataFactory.parse(new HashMap<>(Map.of("type", e.getKey()))), page).getClass());
        }
        // Each service name maps to the class the activity registered under it in the ESRegistry.
        Map<String, Class<?>> services = Map.ofEntries(Map.entry("omniture", OmnitureService_c.class),
                Map.entry("beautycontest", BeautyContestServiceImpl.class), Map.entry("genericdownload", GenericDownloadServiceImpl.class),
                Map.entry("audioplayer", LUA_AudioPlayerService.class), Map.entry("apkload", LUA_VersionUpdateService.class),
                Map.entry("share", LUA_ShareService.class), Map.entry("salesforce", LUA_SalesForceService.class),
                Map.entry("notificationservice", ScheduleClient.class), Map.entry("takephotoservice", ImagePickerImpl.class),
                Map.entry("calendarapi", CalendarService.class), Map.entry("contactpickerservice", ContactPickerImpl.class),
                Map.entry("busyservice", BusyServiceImpl.class), Map.entry("shareservice", ShareService.class),
                Map.entry("simpledownloadservice", DownloaderImpl.class), Map.entry("pdfviewer", PdfViewerImpl.class),
                Map.entry("gtm", GtmService.class), Map.entry("touchid", FingerprintService.class));
        for (Map.Entry<String, Class<?>> e : services.entrySet()) {
            assertSame(e.getKey(), e.getValue(), GlobalSandbox.sandbox().getESRegistry().getService(e.getKey()).getClass());
        }
        // Each native activity name maps to the activity class started for it.
        for (Map.Entry<String, Class<?>> e : Map.<String, Class<?>>of("mediaplayer", VideoPlayerActivity.class, "circleimage", PhotoActivity.class).entrySet()) {
            GlobalSandbox.sandbox().nativeActivityService.pushActivity(page, e.getKey(), new HashMap<>());
            // getNextStartedActivity removes the intent it returns, so each pass reads the intent
            // its own push started.
            assertEquals(e.getValue().getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
