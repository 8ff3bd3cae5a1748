package com.hp.marykay;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import com.hp.eos.android.sandbox.GlobalSandbox;
import com.hp.eos.android.utils.WidgetFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

/**
 * Starts the app as its host would: MaryKayActivity with an intent made from -Dlaunch.uri (a deep
 * link) and -Dlaunch.extras (key=value,key=value, as a notification gives them), taken through
 * create, start and resume with the permissions it asks for granted. Prints the app's log and what
 * the framework then holds. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void launch() {
        ShadowLog.stream = System.out;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.CAMERA);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String uri = System.getProperty("launch.uri", "");
        if (!uri.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        }
        for (String pair : System.getProperty("launch.extras", "").split(",")) {
            if (pair.contains("=")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        Robolectric.buildActivity(MaryKayActivity.class, intent).setup();
        ShadowLog.stream = null;

        GlobalSandbox sandbox = GlobalSandbox.sandbox();
        print("widgets", WidgetFactory.registeredTypes());
        print("services", sandbox.getESRegistry().registered());
        print("native activities", sandbox.nativeActivityService.registered());
        print("sandbox values", sandbox.values());
    }

    private static void print(String title, Map<String, ?> entries) {
        System.out.println("== " + title);
        for (Map.Entry<String, ?> e : entries.entrySet()) {
            Object value = e.getValue();
            System.out.println("  " + e.getKey() + " = " + (value instanceof Class ? ((Class<?>) value).getName() : value));
        }
    }
}
