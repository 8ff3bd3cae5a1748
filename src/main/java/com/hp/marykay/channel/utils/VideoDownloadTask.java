/*
 * Adds the fields a video row displays (id, icon, size, duration and title) to a DownloadTask. All
 * of them are plain strings set and read through accessors, with no checks.
 */
package com.hp.marykay.channel.utils;

/**
 * A video download with what its row shows.
 */
public class VideoDownloadTask extends DownloadTask {
    private String id;
    private String icon;
    private String size;
    private String duration;
    private String title;

    /**
     * A finished download.
     */
    public VideoDownloadTask() {
    }

    /**
     * Passes url, destination and listener on to DownloadTask; the row fields stay null until
     * their setters run.
     */
    public VideoDownloadTask(String url, String dest, DownloadTaskListener listener) {
        super(url, dest, listener);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
