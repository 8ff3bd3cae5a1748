// Stand-in for the host framework's GlobalSandbox (com.hp.eos): the global values Lua reads, the
// host services, the service registry and the files folder (context.getFilesDir()) under which
// every app keeps its bundle (apps/<id>), data (data/<id>) and the shared temp folder (temp).
package com.hp.eos.android.sandbox;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import com.hp.eos.android.activity.PageController;
import com.hp.eos.android.conf.SystemConfig;
import com.hp.eos.android.data.EOSMap;
import com.hp.eos.android.service.AppSwitchService;
import com.hp.eos.android.service.DeviceService;
import com.hp.eos.android.service.ESRegistry;
import com.hp.eos.android.service.ImageCropService;
import com.hp.eos.android.service.NativeActivityServiceImpl;
import com.hp.eos.android.service.NetworkService;
import com.hp.eos.android.service.dialog.DialogService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GlobalSandbox {
    private static volatile GlobalSandbox last;

    public AppSwitchService appSwitchService = new AppSwitchService();
    public NativeActivityServiceImpl nativeActivityService = new NativeActivityServiceImpl();
    public DialogService dialogService = new DialogService(this);
    public DeviceService deviceService;
    public NetworkService networkService = new NetworkService();
    public PageController pageContainer;
    /** The image crop service the app hands on to the host. */
    public ImageCropService imageCropService;
    /** Every event handed to dispatchEvent, in order (there are no Lua listeners here). */
    public final List<Object> dispatchedEvents = Collections.synchronizedList(new ArrayList<>());

    private final Context context;
    final File root;
    private final Map<String, Object> values = Collections.synchronizedMap(new HashMap<>());
    private final ESRegistry registry = new ESRegistry();
    private final SystemConfig config;

    public GlobalSandbox(Context context) {
        this.context = context;
        this.root = context.getFilesDir();
        if (context instanceof PageController) {
            pageContainer = (PageController) context;
        }
        deviceService = new DeviceService(context);
        config = new SystemConfig("EOS", 30000, context.getPackageName());
        SystemConfig.CURRENT = config;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        EOSMap deviceInfo = new EOSMap();
        deviceInfo.put_value("device.resolutionWidth", String.valueOf(dm.widthPixels));
        deviceInfo.put_value("device.resolutionHeight", String.valueOf(dm.heightPixels));
        values.put("$deviceInfo", deviceInfo);
        last = this;
    }

    /** The most recently created global sandbox. */
    public static GlobalSandbox sandbox() {
        return last;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public void put_value(String key, Object value) {
        values.put(key, value);
    }

    /** A copy of every global value. */
    public Map<String, Object> values() {
        synchronized (values) {
            return new TreeMap<>(values);
        }
    }

    public Object get(String key) {
        return values.get(key);
    }

    /** The EOSMap under the key, created when missing. */
    public EOSMap getMap(String key) {
        synchronized (values) {
            EOSMap map = (EOSMap) values.get(key);
            if (map == null) {
                map = new EOSMap();
                values.put(key, map);
            }
            return map;
        }
    }

    /** Hands the event to the Lua side: here it is recorded in dispatchedEvents and logged. */
    public void dispatchEvent(Object event) {
        dispatchedEvents.add(event);
        Log.i("GlobalSandbox", "dispatchEvent " + event);
    }

    public ESRegistry getESRegistry() {
        return registry;
    }

    public File getTempRoot() {
        File temp = new File(root, "temp");
        temp.mkdirs();
        return temp;
    }

    public Context getContext() {
        return context;
    }

    public SystemConfig getConfig() {
        return config;
    }

    public String getSecureCode() {
        Object v = values.get("$securecode");
        return v == null ? null : v.toString();
    }

    public String getUserSN() {
        Object v = values.get("$sn");
        return v == null ? null : v.toString();
    }
}
