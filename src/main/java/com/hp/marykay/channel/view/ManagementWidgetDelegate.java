package com.hp.marykay.channel.view;

import com.hp.eos.android.delegate.Delegate;

public interface ManagementWidgetDelegate extends Delegate {

    /**
     * @param model    a List of Maps with vid, icon, size, duration, title and status (2 = downloaded).
     * @return false for null.
     */
    boolean setTasks(Object model);
}
