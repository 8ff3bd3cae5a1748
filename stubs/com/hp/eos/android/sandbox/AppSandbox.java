// Stand-in for the host framework's AppSandbox (com.hp.eos): one Lua app's bundle folder
// (<files>/apps/<appId>), data folder (<files>/data/<appId>), values and screen scale.
package com.hp.eos.android.sandbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.context.ThreadPool;
import com.hp.eos.android.image.DrawableLoadListener;
import com.hp.eos.android.sandbox.meta.AppManifest;
import com.hp.eos.android.sandbox.meta.ScreenScale;
import com.hp.eos.android.utils.RealtimeDrawable;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AppSandbox {
    public ScreenScale scale;

    private final GlobalSandbox globalSandbox;
    private final AppManifest manifest;
    final File bundleFolder;
    final File dataFolder;
    private final Map<String, Object> values = Collections.synchronizedMap(new HashMap<>());

    public AppSandbox(GlobalSandbox globalSandbox, String appId) {
        this.globalSandbox = globalSandbox;
        this.manifest = new AppManifest(appId);
        this.bundleFolder = appFolder("apps", appId);
        this.dataFolder = appFolder("data", appId);
        bundleFolder.mkdirs();
        dataFolder.mkdirs();
        this.scale = new ScreenScale(globalSandbox.getContext().getResources().getDisplayMetrics().density);
    }

    public GlobalSandbox getGlobalSandbox() {
        return globalSandbox;
    }

    public AppManifest getManifest() {
        return manifest;
    }

    public void put_value(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void remove(String key) {
        values.remove(key);
    }

    /**
     * "data://<app>/p" is p in that app's data folder, "app://<app>/p" is p in its bundle folder, an
     * absolute path is itself, and anything else is relative to this app's bundle folder.
     */
    public File resolveFile(String path) {
        if (path.startsWith("data://") || path.startsWith("app://")) {
            boolean data = path.startsWith("data://");
            String rest = path.substring(data ? 7 : 6);
            int slash = rest.indexOf('/');
            String app = slash < 0 ? rest : rest.substring(0, slash);
            String sub = slash < 0 ? "" : rest.substring(slash + 1);
            return new File(appFolder(data ? "data" : "apps", app), sub);
        }
        if (path.startsWith("/")) {
            return new File(path);
        }
        return new File(bundleFolder, path);
    }

    /** A bitmap from a file of the app (see resolveFile); null when it cannot be read. */
    public Bitmap loadImage(String path) {
        return BitmapFactory.decodeFile(resolveFile(path).getAbsolutePath());
    }

    /**
     * Loads an app file or an http(s) URL on a background thread, then calls the listener on the UI
     * thread.
     */
    public void loadImage(final String path, final DrawableLoadListener listener) {
        ThreadPool.getThreadPool().addTask(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    if (path.startsWith("http://") || path.startsWith("https://")) {
                        try (InputStream in = new URL(path).openStream()) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                    } else {
                        bitmap = loadImage(path);
                    }
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                RuntimeContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            listener.onFailed();
                        } else {
                            listener.onSucceed(new RealtimeDrawable(
                                    globalSandbox.getContext().getResources(), result));
                        }
                    }
                });
            }
        });
    }

    private File appFolder(String kind, String appId) {
        return new File(new File(globalSandbox.root, kind), appId);
    }
}
