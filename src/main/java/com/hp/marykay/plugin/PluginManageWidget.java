/*
 * Builds a plugin management screen entirely in code: a vertical layout with a card for the main
 * program, showing a fixed status line, and a card titled for extension modules that holds a
 * ListView. The constructor runs initMain before initPlugins, and that order of addView calls sets
 * their top-to-bottom order. Each time the widget comes to the front, the list gets a new
 * PluginAdapter, so the plugin list and install states are reloaded on every show. innerView hands
 * the root layout to the widget framework.
 */
package com.hp.marykay.plugin;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.eos.android.utils.OSUtils;
import com.hp.eos.android.widget.AbstractUIWidget;

public class PluginManageWidget extends
		AbstractUIWidget<PluginManageM> implements
		PluginManageWidgetDelegate {
	/**
	 * Root view returned by innerView; every child is built from its context.
	 */
	private LinearLayout layout = null;
	/**
	 * Created in initPlugins, which the constructor runs before any onFront call sets its adapter.
	 */
	private ListView lvPlugins = null;

	public PluginManageWidget(PluginManageM model,
			PageSandbox pageSandbox) {
		super(model, pageSandbox);
		// The root activity supplies the context for the whole view tree.
		layout = new LinearLayout(RuntimeContext.getRootActivity());
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		initMain();
		initPlugins();
	}

	private void initMain() {
		RelativeLayout patch = new RelativeLayout(layout.getContext());
		// The main card has a fixed 76dp height that must hold both its header and the status line
		// below it.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, OSUtils.dip2pix(76));
		llp.leftMargin = OSUtils.dip2pix(16);
		llp.rightMargin = OSUtils.dip2pix(16);
		llp.topMargin = OSUtils.dip2pix(16);
		patch.setId(0x23D3);
		patch.setLayoutParams(llp);
		layout.addView(patch);
		
		RelativeLayout mainView = new RelativeLayout(
				layout.getContext());
		mainView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		mainView.setBackgroundColor(0xFF696969);
		// This id is what the status line's BELOW rule refers to.
		mainView.setId(0x0395); 
		LinearLayout colorStrip = new LinearLayout(
				layout.getContext());
		// A 6dp by 34dp colored strip at the header's left edge; the title's 10dp left margin
		// leaves a 4dp gap after it (10 - 6).
		colorStrip.setLayoutParams(new RelativeLayout.LayoutParams(
				OSUtils.dip2pix(6), OSUtils.dip2pix(34)));
		colorStrip.setBackgroundColor(0xFFFF928D);
		mainView.addView(colorStrip);
		TextView mainViewText = new TextView(
				layout.getContext());
		RelativeLayout.LayoutParams lp = 
				new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = OSUtils.dip2pix(10);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		mainViewText.setLayoutParams(lp);
		mainViewText.setTextColor(Color.WHITE);
		mainViewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		mainViewText.setText("主程序");
		mainView.addView(mainViewText);
		patch.addView(mainView);
		TextView statusTextView = new TextView(
				layout.getContext());
		RelativeLayout.LayoutParams statusParams = 
				new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		statusParams.leftMargin = OSUtils.dip2pix(18);
		statusParams.topMargin = OSUtils.dip2pix(5);
		statusParams.addRule(RelativeLayout.BELOW, mainView.getId());
		statusTextView.setLayoutParams(statusParams);
		statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		statusTextView.setTextColor(0xFFBABABA);
		// The status text is fixed; nothing in this class changes it.
		statusTextView.setText("已是最新版本，无需升级");
		patch.addView(statusTextView);
	}

	private void initPlugins() {
		RelativeLayout patch = new RelativeLayout(layout.getContext());
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llp.leftMargin = OSUtils.dip2pix(16);
		llp.rightMargin = OSUtils.dip2pix(16);
		llp.topMargin = OSUtils.dip2pix(12);
		patch.setLayoutParams(llp);
		layout.addView(patch);
		
		RelativeLayout pluginsView = new RelativeLayout(
				layout.getContext());
		pluginsView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		pluginsView.setBackgroundColor(0xFF696969);
		// This id is what the list's BELOW rule refers to.
		pluginsView.setId(0x0396); 
		LinearLayout colorStrip = new LinearLayout(
				layout.getContext());
		colorStrip.setLayoutParams(new RelativeLayout.LayoutParams(
				OSUtils.dip2pix(6), OSUtils.dip2pix(34)));
		colorStrip.setBackgroundColor(0xFF3CB7F3);
		pluginsView.addView(colorStrip);
		TextView pluginsViewText = new TextView(
				layout.getContext());
		RelativeLayout.LayoutParams lp = 
				new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = OSUtils.dip2pix(10);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		pluginsViewText.setLayoutParams(lp);
		pluginsViewText.setTextColor(Color.WHITE);
		pluginsViewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		pluginsViewText.setText("扩展模块");
		pluginsView.addView(pluginsViewText);
		patch.addView(pluginsView);
		
		// No adapter is set here; onFront attaches one each time the widget is shown.
		lvPlugins = new ListView(layout.getContext());
		RelativeLayout.LayoutParams listParams = 
				new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		listParams.leftMargin = OSUtils.dip2pix(10);
		listParams.rightMargin = OSUtils.dip2pix(10);
		listParams.topMargin = OSUtils.dip2pix(5);
		listParams.addRule(RelativeLayout.BELOW, pluginsView.getId());
		lvPlugins.setLayoutParams(listParams);
		patch.addView(lvPlugins);
	}

	@Override
	public void onFront() {
		super.onFront();
		
		// The new adapter's constructor reloads the plugin list, and the previous adapter is
		// dropped.
		PluginAdapter adapter = new PluginAdapter(layout.getContext());
		lvPlugins.setAdapter(adapter);
	}

	@Override
	public void onBackend() {
		super.onBackend();
	}

	@Override
	public View innerView() {
		return layout;
	}

	@Override
	public void release() {
		
	}
}
