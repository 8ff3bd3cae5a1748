// Stand-in for the host framework's dialog service (com.hp.eos, GlobalSandbox.dialogService): the
// busy overlay (an instance of DialogFactory.BUSY_DIALOG added to the current activity's window)
// and non-blocking alerts.
package com.hp.eos.android.service.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.sandbox.GlobalSandbox;

public class DialogService {
    private final GlobalSandbox globalSandbox;
    private BusyDialog busyDialog;

    public DialogService(GlobalSandbox globalSandbox) {
        this.globalSandbox = globalSandbox;
    }

    /** The dialog shown by startBusy; null before the first call. */
    public BusyDialog getBusyDialog() {
        return busyDialog;
    }

    /** Shows the busy overlay with the message; owner is not used. */
    public void startBusy(Object owner, final String message) {
        RuntimeContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = RuntimeContext.getCurrentActivity();
                if (busyDialog == null || busyDialog.getContext() != activity) {
                    busyDialog = create(activity);
                    busyDialog.initLayout(0, globalSandbox.deviceService::getPhoneWindowSize);
                }
                busyDialog.setMessage(message);
                if (busyDialog.getParent() == null) {
                    ((ViewGroup) activity.getWindow().getDecorView()).addView(busyDialog,
                            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT));
                }
            }
        });
    }

    public void stopBusy() {
        RuntimeContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (busyDialog != null && busyDialog.getParent() != null) {
                    ((ViewGroup) busyDialog.getParent()).removeView(busyDialog);
                }
            }
        });
    }

    /** Shows an alert with one button and returns at once. */
    public void alertAsync(final String title, final String message, final String button) {
        RuntimeContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(RuntimeContext.getCurrentActivity()).setTitle(title).setMessage(message)
                        .setPositiveButton(button, null).show();
            }
        });
    }

    private static BusyDialog create(Context context) {
        try {
            return (BusyDialog) DialogFactory.BUSY_DIALOG.getConstructor(Context.class).newInstance(context);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new RuntimeException("cannot create " + DialogFactory.BUSY_DIALOG, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot create " + DialogFactory.BUSY_DIALOG, e);
        }
    }
}
