/*
 * Shares text, a sandbox image, or both from Lua through an ACTION_SEND intent. share(Map) reads
 * text, image and shareTo, and rejects calls that have neither text nor image. It then resolves
 * the image path against the Lua state's sandbox into a Uri and sends the intent either through a
 * chooser or straight to one fixed package. setCurrentState must run before any sharing, since the
 * sandbox and the context used to start activities both come from the stored state.
 */
package com.hp.marykay.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.hp.eos.android.service.IService;
import com.hp.eos.android.utils.OSUtils;
import com.hp.eos.luajava.LuaState;
import com.hp.eos.luajava.LuaTableCompatibleState;
import com.hp.eos.luajava.PackedArray;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class LUA_ShareService implements LuaTableCompatibleState,IService {
	LuaState L;
	@Override
	public void setCurrentState(LuaState L) {
		this.L=L;
	}

	/**
	 * Returns a packed array to Lua: NO with a message, or YES once the intent has been started. A
	 * shareTo value not matched below, such as "mail", falls back to the chooser.
	 */
	public PackedArray share(Map args) {
		// Missing text becomes "" while a missing image stays null, so the emptiness check below
		// catches both.
		String text = args.containsKey("text")
				? String.valueOf(args.get("text"))
				: "";
		String url = args.containsKey("image")
				? String.valueOf(args.get("image"))
				: null;

		if (StringUtils.isEmpty(text)
				&& StringUtils.isEmpty(url)) {
			return new PackedArray("NO", "missing text or image to share.");
		}

		String shareTo = args.containsKey("shareTo")
				? String.valueOf(args.get("shareTo"))
				: null;
		String shareToPkg = null;
		if ("line".equals(shareTo)) {
			shareToPkg = "jp.naver.line.android";
		} else if ("whatsapp".equals(shareTo)) {
			shareToPkg = "com.whatsapp";
		}

		Uri urlForShare = null;
		if (!StringUtils.isEmpty(url)) {
			// From API 24 a content Uri is built with the FileProvider authority made of the
			// package name plus ".fileprovider"; older versions use a plain file Uri.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				urlForShare = FileProvider.getUriForFile(OSUtils.getSandbox(L).getGlobalSandbox().getContext(),
						OSUtils.getSandbox(L)
								.getGlobalSandbox()
								.getContext()
								.getPackageName()
								+ ".fileprovider", OSUtils.getSandbox(L).resolveFile(url));
			else
				urlForShare = Uri.fromFile(OSUtils.getSandbox(L).resolveFile(url));
		}

		if (StringUtils.isEmpty(shareToPkg)) {
			this.share(text, urlForShare);
		} else {
			this.share(text, urlForShare, shareToPkg);
		}

		return new PackedArray("YES");
	}

	public void share(String text, Uri imageFileURL) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// The same text goes into three extras; the "" prefix turns a null text into the string
		// "null".
		shareIntent.putExtra(Intent.EXTRA_TEXT, "" + text);
		shareIntent.putExtra("sms_body", "" + text);
		shareIntent.putExtra("Kdescription", "" + text);

		String type = "text/plain";
		if (imageFileURL != null) {
			shareIntent.putExtra(Intent.EXTRA_STREAM, imageFileURL);
			type = "image/*";
		}
		shareIntent.setType(type);

		OSUtils.getSandbox(L).getGlobalSandbox().getContext().startActivity(Intent.createChooser(shareIntent, ""));
	}

	public void share(String text, Uri imageFileURL, String packageName) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, "" + text);
		shareIntent.putExtra("sms_body", "" + text);
		shareIntent.putExtra("Kdescription", "" + text);

		// Restricting the intent to one package skips the chooser; startActivity throws
		// ActivityNotFoundException if no activity in that package handles it, and nothing here
		// catches it.
		shareIntent.setPackage(packageName);

		String type = "text/plain";
		if (imageFileURL != null) {
			shareIntent.putExtra(Intent.EXTRA_STREAM, imageFileURL);
			type = "image/*";
		}
		shareIntent.setType(type);

		OSUtils.getSandbox(L).getGlobalSandbox().getContext().startActivity(shareIntent);
	}

	@Override
	public boolean singleton() {
		return true;
	}
}
