package com.hp.marykay.channel.view;

import com.hp.eos.android.delegate.Delegate;

/**
 * setData and reload, which Lua calls, come from the base widget.
 */
public interface ScoreViewWidgetDelegate extends Delegate {
}
