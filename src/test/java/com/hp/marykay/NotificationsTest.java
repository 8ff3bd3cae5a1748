/*
 * Drives the local-alarm and push paths under Robolectric and checks the notifications they post.
 * Local alarms flow from the ScheduleClient held in the sandbox registry, bound to a
 * ScheduleService, into AlarmManager and a shared-preferences id set. Replaying an alarm's intent
 * through NotifyService posts a notification keyed by the CRC32 of the alarm id. Push data goes
 * through MyFcmMessageService, which either posts a notification or, for Marketing Cloud messages,
 * logs an analytics event and hands the message to the SFMC push module. Tap intents are then read
 * back, or fed to the activity, to check where they route.
 */
package com.hp.marykay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;
import com.hp.eos.android.activity.PageContainerActivity;
import com.hp.eos.android.sandbox.GlobalSandbox;
import com.hp.eos.android.service.ESRegistry;
import com.hp.marykay.localnotification.AlarmTask;
import com.hp.marykay.localnotification.NotifyService;
import com.hp.marykay.localnotification.ScheduleClient;
import com.hp.marykay.localnotification.ScheduleService;
import com.hp.marykay.notifications.MyFcmMessageService;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.zip.CRC32;

/** Local alarms and pushes become notifications whose tap opens MaryKayActivity with routing extras. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void aLocalAlarmFiresANotificationThatRoutesToItsAlarm() {
        PageContainerActivity activity = Host.start();
        Application app = activity.getApplication();
        // the OS's part: binding gives the running ScheduleService
        ScheduleService schedule = Robolectric.buildService(ScheduleService.class).create().get();
        // Robolectric's bindService has no binder to return unless one is registered; passing the
        // real service's binder lets the client's connection callback receive it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScheduleService.class),
                schedule.onBind(new Intent()));
        ESRegistry registry = GlobalSandbox.sandbox().getESRegistry();
        // The cast holds only if the registry entry named notificationservice is a ScheduleClient.
        ScheduleClient client = (ScheduleClient) registry.getService("notificationservice");
        // The bind callback is posted to the main looper, so it has to run before any add or
        // remove reaches the service.
        shadowOf(Looper.getMainLooper()).idle();

        // The trigger string is in seconds: the assertion below expects 1893456000 × 1000 =
        // 1893456000000 ms. Adding and then removing a2 checks that a removal cancels the alarm
        // and drops the stored id.
        client.addnotification("a2", "Call Anna", "1893456000");
        client.removenotification("a2");
        client.addnotification("a1", "Party at five", "1893456000");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals("the removed alarm is gone", 1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(1893456000000L, alarm.triggerAtTime);
        // Pending ids are kept as a string set under alarm.ids, in a preferences file named after
        // the package.
        Set<String> stored = app.getSharedPreferences(app.getPackageName() + ".alarm_notifications", 0)
                .getStringSet("alarm.ids", null);
        assertEquals(Set.of("a1"), stored);

        // Starting NotifyService with the intent the alarm would deliver replays the alarm going
        // off, with flags 0 and start id 1.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        Robolectric.buildService(NotifyService.class, fired).create().startCommand(0, 1);
        // The notification id is the CRC32 of the id's bytes. getValue returns an unsigned 32-bit
        // value in a long, and the int cast keeps its low 32 bits, so values above 2147483647
        // become negative ids.
        CRC32 crc = new CRC32();
        crc.update("a1".getBytes());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification((int) crc.getValue());
        assertEquals("MKIntouch", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Party at five", n.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MaryKayActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("the key MaryKayActivity reads", "a1", tap.getStringExtra("alarmid"));
        assertFalse("a shown alarm is no longer stored", app.getSharedPreferences(app.getPackageName()
                + ".alarm_notifications", 0).getStringSet("alarm.ids", null).contains("a1"));

        List<Object[]> pushed = new ArrayList<>();
        // callPushCallback is static and reaches the callback stored on this client; exactly one
        // recorded call is expected.
        client.storePushCallback(Host.recorder(pushed));
        ScheduleClient.callPushCallback();
        assertEquals(1, pushed.size());
    }

    @Test
    public void aClientDropsRemovalsWhileUnboundAndBindsAgain() {
        Application app = Host.start().getApplication();
        ScheduleService schedule = Robolectric.buildService(ScheduleService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScheduleService.class),
                schedule.onBind(new Intent()));
        // By default Robolectric calls onServiceDisconnected on unbind, which a device does not.
        // Turning that off means the client gets no disconnect callback after doUnbindService.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false); // as on a device
        ScheduleClient client = (ScheduleClient) GlobalSandbox.sandbox().getESRegistry().getService("notificationservice");
        shadowOf(Looper.getMainLooper()).idle();

        // Both removals run while unbound and must return without error before rebinding is
        // checked.
        client.doUnbindService();
        client.removenotification("a1");
        client.removenotificationall();
        // The binding is static; idling the looper delivers the new connection, and exactly one
        // bound connection must exist.
        ScheduleClient.doBindService();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("bound again", 1, shadowOf(app).getBoundServiceConnections().size());

        client.addnotification("a1", "Party at five", "1893456000");
        // Sets returned by getStringSet must not be modified. These reads check that the client
        // saves a fresh set each time: {a1} stays {a1} after a2 is added, and {a1, a2} stays so
        // after a1 is removed.
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName() + ".alarm_notifications", 0);
        Set<String> read = prefs.getStringSet("alarm.ids", null);
        client.addnotification("a2", "Call Anna", "1893456000");
        assertEquals("a set read before stays as read", Set.of("a1"), read);
        read = prefs.getStringSet("alarm.ids", null);
        client.removenotification("a1");
        assertEquals(Set.of("a1", "a2"), read);
        assertEquals(Set.of("a2"), prefs.getStringSet("alarm.ids", null));
        client.doUnbindService(); // the binding is static: other tests bind their own
    }

    @Test
    public void eachAlarmNotificationOpensItsOwnAlarm() {
        // The cast needs Host.start to return a MaryKayActivity, since onNewIntent is called on it
        // below.
        MaryKayActivity activity = (MaryKayActivity) Host.start();
        Application app = activity.getApplication();
        for (String id : List.of("a1", "a2")) {
            // Each AlarmTask schedules an alarm for the current time under its own id.
            new AlarmTask(app, Calendar.getInstance(), "MKIntouch", "Alarm " + id, id).run();
        }
        // Every scheduled alarm is replayed through NotifyService, posting one notification per
        // id.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Robolectric.buildService(NotifyService.class, shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1);
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (String id : List.of("a1", "a2")) {
            CRC32 crc = new CRC32();
            crc.update(id.getBytes());
            // Each tap intent must set push_launch to its own alarm's route, for example
            // app:/Alarm-RU/a2 for a2. A tap intent shared by both notifications would send both
            // to the same route.
            activity.onNewIntent(shadowOf(shadowOf(nm).getNotification((int) crc.getValue()).contentIntent).getSavedIntent());
            assertEquals("app:/Alarm-RU/" + id, GlobalSandbox.sandbox().get("push_launch"));
        }
    }

    @Test
    public void aPushBecomesANotificationWithLowercasedExtrasOrGoesToMarketingCloud() {
        // The service is created but not started; onMessageReceived is called directly with a
        // bundle built as FCM data.
        MyFcmMessageService fcm = Robolectric.buildService(MyFcmMessageService.class).create().get();
        Bundle data = new Bundle();
        data.putString("title", "Order");
        data.putString("message", "Your order has shipped");
        // The camel-case key checks lowercasing: orderId must arrive on the tap intent as orderid.
        data.putString("orderId", "42");
        fcm.onMessageReceived(new RemoteMessage(data));

        NotificationManager nm = (NotificationManager) fcm.getSystemService(Context.NOTIFICATION_SERVICE);
        // Regular pushes are posted under the fixed NOTIFICATION_ID rather than a per-message id.
        Notification n = shadowOf(nm).getNotification(MyFcmMessageService.NOTIFICATION_ID);
        assertEquals("Order", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your order has shipped", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(0xffdd6f95, n.color);
        assertEquals("channelID", n.getChannelId());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MaryKayActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("42", tap.getStringExtra("orderid"));
        // With CLEAR_TOP, a tap on a task where the target activity is already running clears the
        // activities above it.
        assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        Bundle sfmc = new Bundle();
        // _sid set to SFMC selects the Marketing Cloud branch, and sfmc_activity_name becomes the
        // campaign parameter of the logged event.
        sfmc.putString("_sid", "SFMC");
        sfmc.putString("sfmc_activity_name", "spring");
        sfmc.putString("title", "Sale");
        fcm.onMessageReceived(new RemoteMessage(sfmc));
        // The count stays at the one earlier notification, so this branch posts nothing itself.
        assertEquals("no second notification", 1, shadowOf(nm).size());
        List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(fcm).events;
        FirebaseAnalytics.Event event = events.get(events.size() - 1);
        assertEquals("campaign_details", event.name);
        assertEquals("spring", event.params.getString("campaign"));
        // requestSdk passes the SDK to the lambda and mp passes the push module; the first handled
        // message must still carry the title Sale.
        SFMCSdk.requestSdk(sdk -> sdk.mp(push -> assertEquals("Sale",
                push.getPushMessageManager().handledMessages.get(0).getData().get("title"))));
    }
}
