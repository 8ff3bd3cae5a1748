// Stand-in for the host framework's SystemConfig (com.hp.eos): HTTP and storage settings. The
// global sandbox creates one and makes it CURRENT.
package com.hp.eos.android.conf;

public class SystemConfig {
    public static SystemConfig CURRENT;

    private final String httpUserAgent;
    private final int httpTimeout;
    private final String storageHome;

    public SystemConfig(String httpUserAgent, int httpTimeout, String storageHome) {
        this.httpUserAgent = httpUserAgent;
        this.httpTimeout = httpTimeout;
        this.storageHome = storageHome;
    }

    public String getHttpUserAgent() {
        return httpUserAgent;
    }

    /** In milliseconds. */
    public int getHttpTimeout() {
        return httpTimeout;
    }

    /** Folder name under external storage. */
    public String getStorageHome() {
        return storageHome;
    }
}
