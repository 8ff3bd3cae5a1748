// Stand-in for the host framework's PermissionHelper (com.hp.eos): runtime permission checks by
// group. Success is reported at once when the permission is already held; otherwise the permission
// is requested and the result comes through PageContainerActivity.onRequestPermissionsResult.
package com.hp.eos.android.conf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.hp.eos.android.context.RuntimeContext;

import java.util.HashMap;
import java.util.Map;

public class PermissionHelper {
    public static final Integer STORAGE = 1;
    public static final Integer CAMERA = 2;
    public static final Integer CONTACTS = 3;

    private static final Map<Integer, PermissionHelperListener> pending = new HashMap<>();

    public interface PermissionHelperListener {
        void getPermissionSuccess(int requestCode);

        void getPermissionFail(int requestCode);
    }

    public void checkPermission(Context context, PermissionHelperListener listener, int code) {
        String[] permissions = permissionsOf(code);
        boolean granted = code == STORAGE && Build.VERSION.SDK_INT >= 33;
        if (!granted) {
            granted = true;
            for (String p : permissions) {
                granted &= ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED;
            }
        }
        if (granted) {
            listener.getPermissionSuccess(code);
            return;
        }
        Activity activity = context instanceof Activity ? (Activity) context : RuntimeContext.getCurrentActivity();
        synchronized (pending) {
            pending.put(code, listener);
        }
        ActivityCompat.requestPermissions(activity, permissions, code);
    }

    /** Called by PageContainerActivity with the result of a request made here. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelperListener listener;
        synchronized (pending) {
            listener = pending.remove(requestCode);
        }
        if (listener == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int r : grantResults) {
            granted &= r == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            listener.getPermissionSuccess(requestCode);
        } else {
            listener.getPermissionFail(requestCode);
        }
    }

    private static String[] permissionsOf(int code) {
        if (code == CAMERA) {
            return new String[] { Manifest.permission.CAMERA };
        }
        if (code == CONTACTS) {
            return new String[] { Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS };
        }
        return new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
    }
}
