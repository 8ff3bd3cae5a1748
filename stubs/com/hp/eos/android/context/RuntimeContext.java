// Stand-in for the host framework's RuntimeContext (com.hp.eos): static access to the app context,
// the root (page container) activity and the activity on screen, plus UI-thread helpers and the
// persistent system database.
package com.hp.eos.android.context;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class RuntimeContext {
    private static Context context;
    private static Activity rootActivity;
    private static Activity currentActivity;
    private static Application trackedApplication;

    /**
     * Called by PageContainerActivity.onCreate (tests may call it too). An Activity becomes the root
     * and the current activity; later activities of the same application become current when they
     * are created or resumed.
     */
    public static void init(Context ctx) {
        context = ctx;
        if (ctx instanceof Activity) {
            rootActivity = (Activity) ctx;
            currentActivity = (Activity) ctx;
            Application app = ((Activity) ctx).getApplication();
            if (app != null && app != trackedApplication) {
                trackedApplication = app;
                app.registerActivityLifecycleCallbacks(new Tracker());
            }
        }
    }

    public static Context getContext() {
        return context;
    }

    public static Activity getRootActivity() {
        return rootActivity;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs at once on the main thread, otherwise posts to it. */
    public static void runOnUiThread(Runnable r) {
        if (isMainThread()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    public static SystemDatabase getSystemDatabase() {
        return new SystemDatabase(context);
    }

    private static class Tracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            currentActivity = activity;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
