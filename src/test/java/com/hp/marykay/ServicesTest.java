package com.hp.marykay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.hp.eos.android.activity.PageContainerActivity;
import com.hp.eos.android.sandbox.GlobalSandbox;
import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.eos.android.adapter.ESize;
import com.hp.eos.android.service.ESRegistry;
import com.hp.eos.android.service.dialog.BusyDialog;
import com.hp.eos.android.service.dialog.DialogFactory;
import com.hp.eos.android.service.dialog.ProgressDialog;
import com.hp.eos.luajava.PackedArray;
import com.hp.marykay.BusyService.BusyServiceImpl;
import com.hp.marykay.beautycontest.SelectPictureActivity;
import com.hp.marykay.beautycontest.service.BeautyContestServiceImpl;
import com.hp.marykay.calendar.CalendarService;
import com.hp.marykay.dialog.MarykayBusyDialog;
import com.hp.marykay.dialog.MarykayProgressDialog;
import com.hp.marykay.gtm.GtmService;
import com.hp.marykay.contactpicker.service.ContactPickerImpl;
import com.hp.marykay.imagepicker.service.ImagePickerImpl;
import com.hp.marykay.omniture.OmnitureService_c;
import com.hp.marykay.service.LUA_ShareService;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The Lua services, registered as MaryKayActivity registers them and called as a Lua page calls them. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private PageContainerActivity activity;
    private ESRegistry registry;

    @Before
    public void setUp() {
        activity = Host.start();
        registry = GlobalSandbox.sandbox().getESRegistry();
    }

    @Test
    public void omnitureTracksNothingAndAnswersEmpty() {
        registry.registerService("omniture", OmnitureService_c.class, activity.getApplication());
        OmnitureService_c omniture = (OmnitureService_c) registry.getService("omniture");
        omniture.trackState("home");
        assertEquals("", omniture.getVersion());
        assertEquals(0, omniture.getTrackingQueueSize());
    }

    @Test
    public void shareSendsTextToTheChosenAppOrRefusesNothing() {
        registry.registerService("share", LUA_ShareService.class);
        LUA_ShareService share = (LUA_ShareService) registry.getService("share");
        PageSandbox page = Host.page("Dashboard");
        share.setCurrentState(page.getState());

        Map<String, Object> args = new HashMap<>();
        args.put("text", "hello");
        args.put("shareTo", "whatsapp");
        assertEquals("YES", share.share(args).values[0]);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("hello", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", sent.getType());

        args.remove("shareTo");
        share.share(args);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        PackedArray refused = share.share(new HashMap<>());
        assertEquals("NO", refused.values[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void takePhotoOpensTheImageChooser() {
        registry.registerService("takephotoservice", ImagePickerImpl.class, activity);
        ImagePickerImpl picker = (ImagePickerImpl) registry.getService("takephotoservice");
        picker.addTranslation("Pick a photo", "Done", "Cancel");
        picker.showPicker();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImagePickerImpl.REQUEST_ID, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        assertEquals("Pick a photo", started.intent.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void calendarAddsFindsAndRemovesAnEvent() {
        Robolectric.setupContentProvider(FakeCalendarProvider.class, "com.android.calendar");
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        CalendarService.setContext(activity);
        registry.registerService("calendarapi", CalendarService.class, activity);
        CalendarService calendar = (CalendarService) registry.getService("calendarapi");

        String id = calendar.addEvent("Party", "1767225600", "bring cake", "MK");
        assertNotEquals("0", id);
        assertEquals("the same event is not added twice", id, calendar.addEvent("Party", "1767225600", "bring cake", "MK"));
        assertEquals("true", calendar.isEventExist(id));
        assertEquals("true", calendar.removeEvent(id));
        assertEquals("false", calendar.isEventExist(id));
        assertEquals("false", calendar.removeEvent("not a number"));
        assertEquals("a bad date", "0", calendar.addEvent("Party", "soon", "MK"));
    }

    @Test
    public void contactPickerAsksForContactsThenPicksAPhone() {
        registry.registerService("contactpickerservice", ContactPickerImpl.class, activity);
        ContactPickerImpl picker = (ContactPickerImpl) registry.getService("contactpickerservice");
        picker.showPicker();
        assertEquals("only the permission is asked for", "android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        shadowOf(activity.getApplication())
                .grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        activity.onRequestPermissionsResult(3, new String[] { Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS },
                new int[] { 0, 0 });
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ContactPickerImpl.SELECT_PHONE_NUMBER, started.requestCode);
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, started.intent.getType());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void beautyContestPicksCropsAndSavesAPictureAsJpeg() throws Exception {
        registry.registerService("beautycontest", BeautyContestServiceImpl.class, activity.getApplication());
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
        shadowOf(select).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent crop = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(new File(dir, "before.jpg").getPath(), crop.getStringExtra("image-path"));
        assertTrue("no callback before the crop", selected.isEmpty());
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        shadowOf(select).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("image-path", crop.getStringExtra("image-path")));

        assertArrayEquals(new Object[] { "before.jpg" }, selected.get(0));
        assertTrue(select.isFinishing());
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(new File(dir, "before.jpg"))) {
            in.read(head);
        }
        assertArrayEquals("a JPEG", new byte[] { (byte) 0xff, (byte) 0xd8 }, head);
    }

    @Test
    public void busyServiceShowsAndHidesTheGifBusyDialog() {
        DialogFactory.BUSY_DIALOG = MarykayBusyDialog.class;
        registry.registerService("busyservice", BusyServiceImpl.class, activity);
        BusyServiceImpl busy = (BusyServiceImpl) registry.getService("busyservice");
        busy.startBusy("Loading");
        shadowOf(Looper.getMainLooper()).idle();

        BusyDialog dialog = GlobalSandbox.sandbox().dialogService.getBusyDialog();
        assertTrue(dialog instanceof MarykayBusyDialog);
        assertTrue(dialog.isShown());
        GifView gif = dialog.findViewById(R.id.gifview);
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
        ProgressDialog dialog = (ProgressDialog) DialogFactory.PROGRESS_DIALOG.getConstructor(android.content.Context.class)
                .newInstance(activity);
        dialog.initLayout(0, () -> new ESize(1080, 1920));
        dialog.setMax(200);
        dialog.setProgress(37);
        assertEquals("18%", ((TextView) dialog.findViewWithTag("message")).getText().toString());
        DialogFactory.PROGRESS_DIALOG = ProgressDialog.class;
    }

    @Test
    public void gtmSendsUserAndEventsToAnalytics() {
        registry.registerService("gtm", GtmService.class, activity);
        GtmService gtm = (GtmService) registry.getService("gtm");
        gtm.setUserID("u-1");
        gtm.setUserProperty("country", "RU");
        Map<String, String> params = new HashMap<>();
        params.put("screen_name", "Dashboard");
        gtm.logEventParam("screen_view", params);

        FirebaseAnalytics analytics = MaryKayApplication.mFirebaseAnalytics;
        assertEquals("u-1", analytics.userId);
        assertEquals("RU", analytics.userProperties.get("country"));
        assertEquals("Dashboard", analytics.screenName);
        FirebaseAnalytics.Event event = analytics.events.get(analytics.events.size() - 1);
        assertEquals("screen_view", event.name);
        assertEquals("Dashboard", event.params.getString("screen_name"));
    }
}
