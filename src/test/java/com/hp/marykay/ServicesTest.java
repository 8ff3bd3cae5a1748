package com.hp.marykay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract;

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
}
