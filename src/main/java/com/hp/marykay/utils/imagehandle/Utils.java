package com.hp.marykay.utils.imagehandle;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.hp.eos.android.context.RuntimeContext;

public class Utils {
    /** Runs posted work on the main thread. */
    public static final Handler mHandler = new Handler(Looper.getMainLooper());

    public static void showToast(final String text) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(RuntimeContext.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
