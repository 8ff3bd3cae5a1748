/*
 * Declares the download contract and one shared implementation. A caller wraps an address in
 * UUURL, calls prepare to register it, then calls download to fetch it into a file while reporting
 * to a ProgressMonitor. Another thread can call abort to cancel it. UUURL is the key the
 * implementation uses to track each registered request.
 */
package com.hp.marykay.channel.utils;

import com.hp.eos.android.view.ProgressMonitor;

import java.util.UUID;

public interface DownloadService {

    void prepare(UUURL url);

    boolean download(UUURL url, String destFile, ProgressMonitor monitor);

    void abort(UUURL url);

    /**
     * As an interface field this is implicitly public static final, so every caller shares one
     * DownloadServiceImpl and its table of requests.
     */
    DownloadService downloadService = new DownloadServiceImpl();

    /**
     * Identifies one download; equality and hash use both url and uuid.
     */
    class UUURL {
        private String url;

        private String uuid;

        public UUURL(String url) {
            this.url = url;
            // Each instance gets a fresh random uuid, so two UUURLs for the same address are
            // distinct keys and separate downloads of one url do not replace each other.
            uuid = UUID.randomUUID().toString();
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUuid() {
            return uuid;
        }

        /**
         * Changing url or uuid while the object is a key in a HashMap changes its hash, and the
         * entry can then no longer be found.
         */
        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((url == null) ? 0 : url.hashCode());
            result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            UUURL other = (UUURL) obj;
            if (url == null) {
                if (other.url != null) {
                    return false;
                }
            } else if (!url.equals(other.url)) {
                return false;
            }
            if (uuid == null) {
                if (other.uuid != null) {
                    return false;
                }
            } else if (!uuid.equals(other.uuid)) {
                return false;
            }
            return true;
        }

    }
}
