package com.hp.marykay.channel.utils;

/**
 * Told of a task's progress and of its end; called on the download thread.
 */
public abstract class DownloadTaskListener {

    public abstract void onUpdate(DownloadTask downloadTask);
}
