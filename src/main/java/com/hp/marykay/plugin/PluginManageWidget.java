package com.hp.marykay.plugin;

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

/**
 * Page with two cards stacked vertically. The first is a header for the main program plus a fixed
 * status line. The second is a header for extensions plus the plugin ListView.
 */
public class PluginManageWidget extends
		AbstractUIWidget<PluginManageM> implements
		PluginManageWidgetDelegate {
	private LinearLayout layout = null;
	private ListView lvPlugins = null;

	public PluginManageWidget(PluginManageM model,
			PageSandbox pageSandbox) {
		super(model, pageSandbox);
		layout = new LinearLayout(RuntimeContext.getRootActivity());
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		// Call order sets child order in the vertical layout, so the main card sits above the
		// plugin card.
		initMain();
		initPlugins();
	}

	private void initMain() {
		RelativeLayout patch = new RelativeLayout(layout.getContext());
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
		// The status text uses this id in its BELOW rule. Ids only need to be unique within their
		// parent RelativeLayout.
		mainView.setId(0x0395); 
		LinearLayout linearLayout1 = new LinearLayout(
				layout.getContext());
		// A 6dp-wide, 34dp-tall colour strip on the header's left edge. The text's 10dp left
		// margin leaves a 4dp gap after it.
		linearLayout1.setLayoutParams(new RelativeLayout.LayoutParams(
				OSUtils.dip2pix(6), OSUtils.dip2pix(34)));
		linearLayout1.setBackgroundColor(0xFFFF928D);
		mainView.addView(linearLayout1);
		TextView mainViewText = new TextView(
				layout.getContext());
		RelativeLayout.LayoutParams lp = 
				new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = OSUtils.dip2pix(10);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		mainViewText.setLayoutParams(lp);
		mainViewText.setTextColor(0xFFFFFFFF);
		mainViewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		mainViewText.setText("主程序");
		mainView.addView(mainViewText);
		patch.addView(mainView);
		TextView statusTextView = new TextView(
				layout.getContext());
		RelativeLayout.LayoutParams lp1 = 
				new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.leftMargin = OSUtils.dip2pix(18);
		lp1.topMargin = OSUtils.dip2pix(5);
		// Depends on the id set on mainView above.
		lp1.addRule(RelativeLayout.BELOW, mainView.getId());
		statusTextView.setLayoutParams(lp1);
		statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		statusTextView.setTextColor(0xFFBABABA);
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
		
		RelativeLayout mainView = new RelativeLayout(
				layout.getContext());
		mainView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		mainView.setBackgroundColor(0xFF696969);
		// The ListView's BELOW rule refers to this id within this card only.
		mainView.setId(0x0396); 
		LinearLayout linearLayout1 = new LinearLayout(
				layout.getContext());
		linearLayout1.setLayoutParams(new RelativeLayout.LayoutParams(
				OSUtils.dip2pix(6), OSUtils.dip2pix(34)));
		linearLayout1.setBackgroundColor(0xFF3CB7F3);
		mainView.addView(linearLayout1);
		TextView mainViewText = new TextView(
				layout.getContext());
		RelativeLayout.LayoutParams lp = 
				new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = OSUtils.dip2pix(10);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		mainViewText.setLayoutParams(lp);
		mainViewText.setTextColor(0xFFFFFFFF);
		mainViewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		mainViewText.setText("扩展模块");
		mainView.addView(mainViewText);
		patch.addView(mainView);
		
		// The card wraps its content, so its height follows the ListView's measured height.
		lvPlugins = new ListView(layout.getContext());
		RelativeLayout.LayoutParams lp1 = 
				new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.leftMargin = OSUtils.dip2pix(10);
		lp1.rightMargin = OSUtils.dip2pix(10);
		lp1.topMargin = OSUtils.dip2pix(5);
		lp1.addRule(RelativeLayout.BELOW, mainView.getId());
		lvPlugins.setLayoutParams(lp1);
		patch.addView(lvPlugins);
	}

	@Override
	public void onFront() {
		super.onFront();
		
		// A fresh adapter on every return to front. Its constructor reloads the plugin list, so
		// install states changed elsewhere show up.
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
