package com.hp.marykay.plugin;

import com.hp.eos.android.delegate.Delegate;

/**
 * The widget offers Lua nothing beyond what every widget has.
 */
public interface PluginManageWidgetDelegate extends Delegate {
}
