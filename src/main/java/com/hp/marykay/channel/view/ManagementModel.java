package com.hp.marykay.channel.view;

import com.hp.eos.android.model.UIModel;

/**
 * The widget reads no keys of its own from the page's model table.
 */
public class ManagementModel extends UIModel {
    private static final long serialVersionUID = 1L;
}
