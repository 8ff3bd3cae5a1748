/*
 * Downloads an APK to update.apk in the app's private files folder on the host ThreadPool. It then
 * opens the file with ACTION_VIEW on the UI thread, through a content URI from FileProvider, and
 * grants the installer read access. A failed download is only logged and nothing is shown.
 */
package com.hp.marykay.mycustomer.service;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.hp.eos.android.context.ThreadPool;
import com.hp.eos.android.service.IService;
import com.hp.marykay.channel.utils.DownloadService;

import java.io.File;

/**
 * Fetches a new version of the app with the shared DownloadService and hands the APK to the
 * package installer through the app's "<package>.fileprovider".
 */
public class LUA_VersionUpdateService implements IService {
	private final Activity activity;

	public LUA_VersionUpdateService(Activity activity) {
		this.activity = activity;
	}

	public void update(String url) {
		final File apk = new File(activity.getFilesDir(), "update.apk");
		final DownloadService.UUURL uuurl = new DownloadService.UUURL(url);
		// prepare runs on the caller's thread before the task is queued, as in
		// GenericDownloadServiceImpl.download.
		DownloadService.downloadService.prepare(uuurl);
		ThreadPool.getThreadPool().addTask(new Runnable() {
			@Override
			public void run() {
				if (!DownloadService.downloadService.download(uuurl, apk.getAbsolutePath(), null)) {
					Log.w("LUA_VersionUpdateService", "cannot fetch " + uuurl.getUrl());
					return;
				}
				// The intent is built and started on the activity's UI thread rather than on the
				// pool thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent install = new Intent(Intent.ACTION_VIEW);
						install.setDataAndType(FileProvider.getUriForFile(activity,
								activity.getPackageName() + ".fileprovider", apk),
								"application/vnd.android.package-archive");
						// Without this flag the installer could not read the content URI, since
						// the file lies in private storage.
						install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						activity.startActivity(install);
					}
				});
			}
		});
	}

	@Override
	public boolean singleton() {
		return true;
	}
}
