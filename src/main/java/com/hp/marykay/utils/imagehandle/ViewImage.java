package com.hp.marykay.utils.imagehandle;

import com.hp.eos.android.sandbox.PageSandbox;

/**
 * The image viewer's page sandbox, set by the host's crop service while its editor is open.
 */
public class ViewImage {
    public static PageSandbox pageSandbox;
}
