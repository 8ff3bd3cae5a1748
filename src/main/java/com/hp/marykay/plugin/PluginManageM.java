package com.hp.marykay.plugin;

import com.hp.eos.android.model.UIModel;

/**
 * The widget reads no keys of its own from the page's model table.
 */
public class PluginManageM extends UIModel {
	private static final long serialVersionUID = 1L;
}
