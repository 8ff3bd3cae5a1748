package com.hp.marykay.utils.imagehandle;

import android.app.Activity;

/**
 * The base of the image editor's activities; Util.startBackgroundJob shows its wait dialog on one.
 */
public class MonitoredActivity extends Activity {
}
