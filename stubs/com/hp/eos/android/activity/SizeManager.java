// Stand-in for the host framework's SizeManager (com.hp.eos): gives the screen size in pixels.
package com.hp.eos.android.activity;

import com.hp.eos.android.adapter.ESize;

public interface SizeManager {
    ESize getSize();
}
