// Stand-in for the host framework's EOSLayout (com.hp.eos): the plain container of widget views.
package com.hp.eos.android.view;

import android.content.Context;
import android.widget.FrameLayout;

public class EOSLayout extends FrameLayout {
    public EOSLayout(Context context) {
        super(context);
    }
}
