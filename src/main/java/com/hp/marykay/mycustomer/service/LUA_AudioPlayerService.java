package com.hp.marykay.mycustomer.service;

import android.media.MediaPlayer;
import android.util.Log;

import com.hp.eos.android.service.IService;
import com.hp.eos.android.utils.OSUtils;
import com.hp.eos.luajava.LuaState;
import com.hp.eos.luajava.LuaTableCompatibleState;

import java.io.IOException;

/**
 * Plays one sound at a time: a URL, or a file of the caller's sandbox.
 */
public class LUA_AudioPlayerService implements LuaTableCompatibleState, IService {
	private static final String TAG = "LUA_AudioPlayerService";
	private LuaState L;
	private MediaPlayer player;
	private String source;

	@Override
	public void setCurrentState(LuaState L) {
		this.L = L;
	}

	/**
	 * Plays src (an http(s) URL or a sandbox path) from its start; playing the current source
	 * again resumes it where it was paused.
	 */
	public void play(String src) {
		if (player != null && src.equals(source)) {
			player.start();
			return;
		}
		stop();
		player = new MediaPlayer();
		source = src;
		try {
			player.setDataSource(src.startsWith("http") ? src : OSUtils.getSandbox(L).resolveFile(src).getAbsolutePath());
			player.prepare();
			player.start();
		} catch (IOException e) {
			Log.w(TAG, "cannot play " + src, e);
			player.release();
			player = null;
			source = null;
		}
	}

	public void pause() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public void stop() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
			source = null;
		}
	}

	@Override
	public boolean singleton() {
		return true;
	}
}
