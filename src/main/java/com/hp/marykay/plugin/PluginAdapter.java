/*
 * Lists the plugin packages reported by PluginUtils and shows, for each one, its label and whether
 * it is installed. Rows are built in code on first use and reused through a holder kept in the
 * row's tag. Tapping an uninstalled row asks for confirmation, then installs the package on a
 * background thread while a busy dialog shows, and reloads the list when the install succeeds.
 * workingPackageName is shared between the dialog handler, the worker thread and the UI-thread
 * callback, and allows one install at a time.
 */
package com.hp.marykay.plugin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hp.eos.android.conf.CAPManager;
import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.utils.OSUtils;
import com.hp.eos.android.utils.PluginUtils;
import com.hp.marykay.R;

import java.util.ArrayList;

public class PluginAdapter extends BaseAdapter {
	/**
	 * Used to build row views, to load labels through the PackageManager and to create the
	 * confirmation dialog.
	 */
	private Context context = null;
	/**
	 * Replaced as a whole by reset(); positions passed to getView index into it.
	 */
	private ArrayList<PackageInfo> packageInfos = new ArrayList<PackageInfo>();
	/**
	 * Package being installed, or null when idle: set on the UI thread when install is confirmed,
	 * read by the worker thread, and cleared on the UI thread once the install returns.
	 */
	private String workingPackageName = null;
	
	/**
	 * Stored as a row's tag so a recycled row can be refilled without rebuilding its child views.
	 */
	private static class AdapterViewHolder {
		private TextView tvName = null;
		private ImageView ivInstall = null;
		private TextView tvInstall = null;
	}

	public PluginAdapter(Context context) {
		super();
		this.context = context;
		// Loads the first list, so the adapter has items before it is attached.
		reset();
	}

	@Override
	public int getCount() {
		return packageInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return packageInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is built only when no recycled view is offered; a reused row skips straight to
		// binding below.
		if (convertView == null) {
			// 父布局
			convertView = new RelativeLayout(context);
			AdapterViewHolder holder = new AdapterViewHolder();
			
			// 名字
			TextView tvName = new TextView(context);
			// A fixed id lets the status text be placed BELOW this view within the same row.
			tvName.setId(0x1C8E);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			tvName.setLayoutParams(rlp);
			tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tvName.setTextColor(0xFFBABABA);
			holder.tvName = tvName;
			((ViewGroup) convertView).addView(tvName);

			// 是否安装图标
			ImageView ivInstall = new ImageView(context);
			ivInstall.setId(0x1C8F);
			rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rlp.addRule(RelativeLayout.CENTER_VERTICAL);
			rlp.rightMargin = OSUtils.dip2pix(5);
			ivInstall.setLayoutParams(rlp);
			ivInstall.setImageResource(R.drawable.pin1);
			holder.ivInstall = ivInstall;
			((ViewGroup) convertView).addView(ivInstall);

			// 是否安装文字
			TextView tvInstall = new TextView(context);
			rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.BELOW, tvName.getId());
			rlp.topMargin = OSUtils.dip2pix(3);
			tvInstall.setLayoutParams(rlp);
			tvInstall.setText("未安装");
			tvInstall.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			tvInstall.setTextColor(Color.WHITE);
			holder.tvInstall = tvInstall;
			((ViewGroup) convertView).addView(tvInstall);

			convertView.setTag(holder);
		}

		PackageInfo packageInfo = packageInfos.get(position);
		AdapterViewHolder holder = (AdapterViewHolder) convertView.getTag();
		holder.tvName.setText(packageInfo.applicationInfo.loadLabel(context
				.getPackageManager()));
		// The name view carries the row's PackageInfo, so the click handler reads the package
		// currently bound to the clicked row rather than a position captured earlier.
		holder.tvName.setTag(getItem(position));
		boolean isInstalled = PluginUtils
				.isPluginInstalled(packageInfos.get(position).packageName);
		// A recycled row may still hold the install listener from an earlier uninstalled item, so
		// it is cleared before an installed item is bound.
		convertView.setOnClickListener(null);
		if (!isInstalled) {
			holder.tvInstall.setText("未安装");
			holder.ivInstall.setImageResource(R.drawable.pin1);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setMessage("是否确认安装？");
					builder.setNegativeButton("取消", null);
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// only one installation at a time
									if (workingPackageName == null) {
										PackageInfo packageInfo = (PackageInfo) ((AdapterViewHolder) v
												.getTag()).tvName.getTag();
										workingPackageName = packageInfo.packageName;
										CAPManager
												.getLastGlobalSandbox().dialogService
												.startBusy(null, "正在安装");

										// installPlugin runs off the UI thread; its result is
										// posted back through the root activity so the busy dialog
										// and the list change happen on the UI thread.
										new Thread(new Runnable() {
											@Override
											public void run() {
												final boolean result = PluginUtils
														.installPlugin(
																workingPackageName,
																CAPManager
																		.getLastGlobalSandbox());
												RuntimeContext
														.getRootActivity()
														.runOnUiThread(
																new Runnable() {
																	@Override
																	public void run() {
																		CAPManager
																				.getLastGlobalSandbox().dialogService
																				.stopBusy();
																		workingPackageName = null;
																		if (result) {
																			// On failure the list is left as it was; on success
																			// the refetched list is rebound and
																			// isPluginInstalled now marks the row as installed.
																			reset();
																		}
																	}
																});
											}
										}).start();
									}
								}
							});					
					builder.show();
				}
			});
		} else {
			holder.tvInstall.setText("已安装");
			holder.ivInstall.setImageResource(R.drawable.pin2);
		}
		return convertView;
	}

	private void reset() {
		// Install state is not cached here: getView queries isPluginInstalled for each row every
		// time it is bound.
		packageInfos = PluginUtils.getPluginPackageInfos();
		notifyDataSetChanged();
	}
}
