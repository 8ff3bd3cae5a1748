// Stand-in for the host framework's DrawableLoadListener (com.hp.eos): result of an asynchronous
// image load, called on the UI thread.
package com.hp.eos.android.image;

import com.hp.eos.android.utils.RealtimeDrawable;

public interface DrawableLoadListener {
    void onSucceed(RealtimeDrawable drawable);

    void onFailed();
}
