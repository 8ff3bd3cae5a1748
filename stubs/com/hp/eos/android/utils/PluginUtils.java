// Stand-in for the host framework's PluginUtils (com.hp.eos): plugin APKs offered in the folder
// <files>/plugins, whether their package is installed, and handing one to the package installer.
package com.hp.eos.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.sandbox.GlobalSandbox;

import java.io.File;
import java.util.ArrayList;

public class PluginUtils {
    public static ArrayList<PackageInfo> getPluginPackageInfos() {
        ArrayList<PackageInfo> infos = new ArrayList<>();
        Context context = RuntimeContext.getContext();
        File[] files = pluginFolder(context).listFiles();
        if (files != null) {
            for (File f : files) {
                PackageInfo info = context.getPackageManager().getPackageArchiveInfo(f.getAbsolutePath(), 0);
                if (info != null) {
                    infos.add(info);
                }
            }
        }
        return infos;
    }

    public static boolean isPluginInstalled(String packageName) {
        try {
            RuntimeContext.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Starts the package installer for the plugin's APK; false when no APK has that package. */
    public static boolean installPlugin(String packageName, GlobalSandbox globalSandbox) {
        Context context = globalSandbox.getContext();
        File[] files = pluginFolder(context).listFiles();
        for (File f : files == null ? new File[0] : files) {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(f.getAbsolutePath(), 0);
            if (info != null && packageName.equals(info.packageName)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        }
        return false;
    }

    private static File pluginFolder(Context context) {
        return new File(context.getFilesDir(), "plugins");
    }
}
