package com.hp.marykay.mycustomer.service;

import com.hp.eos.android.context.ThreadPool;
import com.hp.eos.android.service.IService;
import com.hp.eos.android.utils.OSUtils;
import com.hp.eos.luajava.LuaFunction;
import com.hp.eos.luajava.LuaState;
import com.hp.eos.luajava.LuaTableCompatibleState;
import com.hp.marykay.channel.utils.DownloadService;
import com.hp.marykay.utils.imagehandle.Utils;

/**
 * Downloads a URL to a file of the caller's sandbox with the shared DownloadService, on the host's
 * ThreadPool, and calls back on the main thread.
 */
public class GenericDownloadServiceImpl implements LuaTableCompatibleState, IService {
	private LuaState L;

	@Override
	public void setCurrentState(LuaState L) {
		this.L = L;
	}

	/** callback(true) once path (a sandbox path such as data://app/x) holds the file, else callback(false). */
	public void download(String url, String path, final LuaFunction callback) {
		final String dest = OSUtils.getSandbox(L).resolveFile(path).getAbsolutePath();
		final DownloadService.UUURL uuurl = new DownloadService.UUURL(url);
		DownloadService.downloadService.prepare(uuurl);
		ThreadPool.getThreadPool().addTask(new Runnable() {
			@Override
			public void run() {
				final boolean done = DownloadService.downloadService.download(uuurl, dest, null);
				Utils.mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.executeWithoutReturnValue(done);
						}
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
