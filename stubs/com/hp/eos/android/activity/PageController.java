// Stand-in for the host framework's PageController (com.hp.eos): starts activities for a result
// that is handed to a callback.
package com.hp.eos.android.activity;

import android.content.Intent;

public interface PageController {
    void startActivityForResult(Intent intent, int requestCode, PageActivityIntentCallback callback);

    interface PageActivityIntentCallback {
        void onResult(int requestCode, int resultCode, Intent data);
    }
}
