/*
 * Starts share, view and web-view activities for Lua callers and reports launch results as integer
 * codes. File sharing turns a path into a content Uri through FileProvider, using the authority
 * from the share_provider string resource, and sends it in an ACTION_SEND chooser. Launches try
 * the root activity first and fall back to the current activity. A static Lua callback can be
 * registered for foreground events. The constructor's context is used only by the web view and the
 * document viewer.
 */
package com.hp.marykay.shareservice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.hp.eos.android.conf.SystemConfig;
import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.event.notification.AbstractLuaTableCompatible;
import com.hp.eos.android.service.IService;
import com.hp.eos.luajava.LuaFunction;
import com.hp.marykay.R;
import com.hp.marykay.webview.WebViewActivity;

import java.io.File;
import java.util.List;

public class ShareService extends AbstractLuaTableCompatible implements IService {

	public String root_path = "";
	public static LuaFunction FGcallback;
	private Context context = null;
    private static final String TAG = "ShareService";

	public ShareService(Context context) {
		this.context = context;
	}

	/**
	 * Returns 0 when either activity started the chooser and 1 when both attempts threw.
	 */
	public int shareURL(String text, String title) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);

		try {
			RuntimeContext.getRootActivity().startActivity(Intent.createChooser(sendIntent, title));
		} catch (Throwable ex) {
			try {
				RuntimeContext.getCurrentActivity().startActivity(Intent.createChooser(sendIntent, title));
	        } catch (Throwable ex2) {
	            Log.e(TAG, "" + ex2);
	            return 1;
	        }
		}
		return 0;
	}

	public int shareData(String path, String mime_type, String title) {
		File fileAttachment = new File(path);
		Uri fileUri = getUri(fileAttachment);

		return startSendData(fileUri, mime_type, title);
	}

	public int shareDataLocal(String path, String mime_type, String title) {

		// The path is relative to the configured storage home on external storage; for example,
		// path a.pdf under home app resolves to <external storage>/app/a.pdf.
		File fileAttachment = new File(Environment.getExternalStorageDirectory(), SystemConfig.CURRENT.getStorageHome() + "/" + path);

		Uri fileUri = getUri(fileAttachment);

		return startSendData(fileUri, mime_type, title);
	}

	public static int shareDataTest(String path, String mime_type, String title) {

		File fileAttachment = new File(Environment.getExternalStorageDirectory(), SystemConfig.CURRENT.getStorageHome() + "/" + path);

		Uri fileUri = getUri(fileAttachment);

		return startSendData(fileUri, mime_type, title);
	}

	/**
	 * FileProvider throws IllegalArgumentException if the file lies outside the provider's
	 * configured paths, and the callers above do not catch it.
	 */
	private static Uri getUri(File fileAttachment) {
		return FileProvider.getUriForFile(RuntimeContext.getRootActivity(), RuntimeContext.getRootActivity().getResources().getString(R.string.share_provider), fileAttachment);
	}

	public static int startSendData(Uri fileUri, String mime_type, String title) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
		sendIntent.setType(mime_type);
		// Grants read access to the content Uri to whichever app receives the intent.
		sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			RuntimeContext.getRootActivity().startActivity(Intent.createChooser(sendIntent, title));
		} catch (Throwable ex) {
			try {
				RuntimeContext.getCurrentActivity().startActivity(Intent.createChooser(sendIntent, title));
			} catch (Throwable ex2) {
				Log.e(TAG, "Can't open file " + fileUri.getPath());
				Log.e(TAG, "" + ex2);
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Counts the activities that can view the URL with the default category; 0 means none were
	 * found or parsing or querying threw.
	 */
	public int isUrlAvailable(String url) {
		try {
			Uri uri = Uri.parse(url);
			PackageManager pm = RuntimeContext.getCurrentActivity().getPackageManager();
			return pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, uri), PackageManager.MATCH_DEFAULT_ONLY).size();
		} catch (Throwable e) {
			return 0;
		}
	}

    public void openWebView(String url)
	{
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

    public void showDoc(String filepath, String mimeType)
    {
		Intent intent=new Intent(Intent.ACTION_VIEW);
		Uri uri = getUri(new File(filepath));
		intent.setData(uri);
		// setFlags replaces any earlier flags, leaving only read permission set.
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Grant temporary read permission to the content URI.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
		{
			// On API 19 and below, read permission is also granted explicitly to each package that
			// can handle the intent.
			List<ResolveInfo> resInfoList=context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo resolveInfo : resInfoList) {
				String packageName = resolveInfo.activityInfo.packageName;
				context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
		}
		// The viewer starts only if some activity resolves the intent; otherwise the call does
		// nothing and reports nothing.
		if (intent.resolveActivity(context.getPackageManager()) != null)
		{
			context.startActivity(intent);
		}
	}

	public void addOnForegroundCB(final LuaFunction callback)
	{
		// Replaces any earlier callback; the static field is shared by all instances.
		FGcallback=callback;
	}

	@Override
	public boolean singleton() {
		return true;
	}
}
