package com.hp.marykay.channel.view;

import com.hp.eos.android.delegate.Delegate;
import com.hp.eos.android.delegate.UIThread;

public interface VideoListWidgetDelegate extends Delegate {

	/**
	 * @param data	a JSON array string or a List of Maps, one per entry.
	 */
	@UIThread
	void reloadData(Object data);
}
