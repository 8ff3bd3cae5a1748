/*
 * Downloads a URL over HTTP into a file and resumes from what is already on disk. prepare stores
 * an HttpGet per UUURL in the requests map. download writes into the path plus ".part" through
 * doDownload, then moves that file onto the destination. abort removes the request and aborts it.
 * The map is shared by all threads under its own lock, and doDownload fails at once if prepare was
 * not called. It also checks the map on every chunk, so an abort from another thread stops the
 * copy. A successful download removes its request, so each new attempt needs prepare again.
 */
package com.hp.marykay.channel.utils;

import android.util.Log;

import com.hp.eos.android.conf.SystemConfig;
import com.hp.eos.android.view.ProgressMonitor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.NullArgumentException;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class DownloadServiceImpl implements DownloadService {

    private static final String TAG = DownloadServiceImpl.class.getSimpleName();

    /**
     * Holds requests registered by prepare and not yet aborted or completed; every access locks
     * the map itself.
     */
    private Map<DownloadService.UUURL, HttpRequestBase> requests = new HashMap<DownloadService.UUURL, HttpRequestBase>();

    /**
     * Matches a Content-Range value such as "bytes 100-999/1000", giving first byte 100, last byte
     * 999 and total length 1000.
     */
    private static final Pattern PATTERN_RANGE = Pattern
            .compile("bytes\\s(\\d+)\\-(\\d+)/(\\d+)");

    private static final int DEFAULT_BUFFER_SIZE = 1024 * 8;

    @Override
    public void prepare(UUURL url) {
        synchronized (this.requests) {
            // A second prepare for a key already present keeps the existing request, including any
            // Range header set on it earlier.
            if (!this.requests.containsKey(url)) {
                this.requests.put(url, new HttpGet(url.getUrl()));
            }

        }
    }

    @Override
    public void abort(UUURL url) {
        synchronized (this.requests) {
            if (this.requests.containsKey(url)) {
                // remove returns the stored request, whose abort cancels its connection, so a read
                // blocked in doDownload ends with an exception.
                this.requests.remove(url).abort();
            }
        }
    }

    @Override
    public boolean download(UUURL url, String destFile, ProgressMonitor monitor) {
        // Makes a single attempt; the private overload supports more retries, but this is its only
        // caller.
        return this.download(url, destFile, 1, monitor);
    }

    private boolean download(UUURL url, String path, int retryCount,
                             ProgressMonitor monitor) {
        if (url.getUrl() == null) {
            throw new NullArgumentException("url");
        }

        if (path == null) {
            throw new NullArgumentException("destFile");
        }

        if (retryCount <= 0) {
            throw new IllegalArgumentException(
                    "retryCount must greater than zero");
        }
        // Data always goes to the ".part" file first, so an interrupted run leaves the destination
        // untouched and the next run resumes from the part file's length.
        File partFile = new File(path +".part");
        // A failed attempt leaves the part file in place, so a later attempt resumes where the
        // last one stopped.
        for (int i = 0; i < retryCount; i++) {
            if (this.doDownload(url, partFile, monitor)) {
                File destFile = new File(path);
                // An existing destination is overwritten by copying, and the .part file is then
                // deleted. A copy that fails deletes it too and fails the download. A new
                // destination receives the .part file by renaming.
                if (destFile.exists()) {
                    try {
                        FileUtils.copyFile(partFile, new File(path));
                        partFile.delete();
                    } catch (IOException e) {
                        partFile.delete();
                        return false;
                    }
                } else {
                    partFile.renameTo(new File(path));
                }
                return true;
            }
        }

        return false;

    }

    private HttpClient getHttpClient() {
        return createHttpClient();
    }

    /**
     * A new client and single-connection manager are built for each request, so no connection is
     * shared between downloads. Timeouts and user agent come from SystemConfig.CURRENT when it is
     * set; otherwise the library defaults apply.
     */
    private static HttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setSocketBufferSize(params, DEFAULT_BUFFER_SIZE);
        if (SystemConfig.CURRENT != null) {
            HttpConnectionParams.setConnectionTimeout(params, SystemConfig.CURRENT
                    .getHttpTimeout());
            HttpConnectionParams.setSoTimeout(params, SystemConfig.CURRENT
                    .getHttpTimeout());
            HttpProtocolParams
                    .setUserAgent(params, SystemConfig.CURRENT.getHttpUserAgent()
                            + " (Apache HttpClient)");
        }

        SchemeRegistry schemeRegisty = new SchemeRegistry();
        schemeRegisty.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        schemeRegisty.register(new Scheme("https", SSLSocketFactory
                .getSocketFactory(), 443));

        SingleClientConnManager mgr = new SingleClientConnManager(params,
                schemeRegisty);
        return new DefaultHttpClient(mgr, params);
    }

    /**
     * Performs one HTTP attempt into destFile and returns true only when the whole response body
     * was written; every failure path calls monitor.cancel and returns false.
     */
    private boolean doDownload(UUURL url, File destFile, ProgressMonitor monitor) {
        long from = 0;
        long start = 0;
        long to = 0;
        long total = 0;

        boolean destExist = destFile.exists();
        if (destExist) {
            // The bytes already on disk set the resume offset; for example, a 4096-byte part file
            // gives from 4096 and the header "bytes=4096-".
            from = destFile.length();
        } else {
            File parent = destFile.getParentFile();
            // Missing parent directories are created so the RandomAccessFile below can be opened.
            if (parent != null && (!parent.exists() || !parent.isDirectory())) {
                parent.mkdirs();
            }
        }

        HttpRequestBase request = null;
        synchronized (this.requests) {
            request = this.requests.get(url);
            // No entry means prepare was not called or the download was aborted before it started.
            if (request == null) {
                return false;
            }
        }

        if (from != 0) {
            // Set the range if it not 0
            request.setHeader("Range", "bytes=" + from + "-");
        }

        HttpResponse response = null;
        try {
            response = this.getHttpClient().execute(request);
        } catch (IOException e) {
            Log.d(TAG,
                    "Unable to execute the HTTP request to access: "
                            + url.getUrl(), e);
            if (monitor != null) {
                monitor.cancel();
            }
            return false;
        }

        StatusLine statusLine = response.getStatusLine();
        if (statusLine == null) {
            Log.d(TAG, "Unable to get the response status from: " + url.getUrl());
            if (monitor != null) {
                monitor.cancel();
            }
            return false;
        }

        HttpEntity entity = response.getEntity();
        if (entity == null) {
            Log.d(TAG, "Unable to get the response entry from: " + url.getUrl());
            if (monitor != null) {
                monitor.cancel();
            }
            return false;
        }

        int status = statusLine.getStatusCode();
        // Get the total length from Content-Length by HTTP code 200
        if (status == HttpStatus.SC_OK) {
            // getContentLength can be -1 when the server sends no length, and that value is then
            // passed on as the total. start stays 0, so a full response overwrites the part file
            // from its first byte.
            to = entity.getContentLength();
            total = entity.getContentLength();

        } else if (status == HttpStatus.SC_PARTIAL_CONTENT) {
            // Get the total and offset range from Content-Range by HTTP code
            // 206
            Header contentRange = response.getFirstHeader("Content-Range");
            if (contentRange == null) {
                Log
                        .d(
                                TAG,
                                "Unable to get the Content-Range with 206 (Partial) from: "
                                        + url.getUrl());
                if (monitor != null) {
                    monitor.cancel();
                }
                return false;
            }

            Matcher m = PATTERN_RANGE.matcher(contentRange.getValue());
            if (!m.matches()) {
                Log.d(TAG,
                        "Get invalid Content-Range with 206 (Partial) from: "
                                + url.getUrl());
                if (monitor != null) {
                    monitor.cancel();
                }
                return false;
            }

            // Example: from 4096 and "bytes 4096-9999/10000" give start 4096 and total 10000. A
            // server that starts at 0 is also accepted, because writing begins at start.
            start = Long.parseLong(m.group(1));
            to = Long.parseLong(m.group(2));
            total = Long.parseLong(m.group(3));

            // The server must not resume beyond what is already on disk
            if (start > from) {
                Log.d(TAG,
                        "Get invalid Content-Range with 206 (Partial) from: "
                                + url.getUrl());
                if (monitor != null) {
                    monitor.cancel();
                }
                return false;
            }

        } else {
            Log.d(TAG, "Get invalid status code " + status + " from: "
                    + url.getUrl());
            if (monitor != null) {
                monitor.cancel();
            }
            return false;
        }

        InputStream instream = null;
        RandomAccessFile out = null;
        try {
            try {
                out = new RandomAccessFile(destFile, "rw");
                // Writing begins at the offset the server reported, not at from, so the response
                // replaces the bytes from start onward.
                out.seek(start);

                if (monitor != null) {
                    // The monitor learns the total and how much is already present, for example
                    // 10000 and 4096.
                    monitor.init(total, start);
                }
            } catch (Exception e) {
                if (monitor != null) {
                    monitor.cancel();
                }
                return false;
            }

            try {
                instream = entity.getContent();

                byte buffer[] = new byte[DEFAULT_BUFFER_SIZE];
                int readBytes;
                while ((readBytes = instream.read(buffer)) != -1) {
                    boolean active;
                    // This check runs before each chunk under the map lock. abort removes the key,
                    // so the copy stops within one 8 KB buffer.
                    synchronized (this.requests) {
                        active = this.requests.containsKey(url);
                    }
                    // Stop when the request was aborted
                    if (!active) {
                        if (monitor != null) {
                            monitor.cancel();
                        }
                        return false;
                    }
                    out.write(buffer, 0, readBytes);
                    if (monitor != null) {
                        monitor.perform(readBytes);
                    }
                }
            } catch (Exception e) {
                if (monitor != null) {
                    monitor.cancel();
                }
                return false;
            } finally {
                IOUtils.closeQuietly(instream);
                // try release resource
                try {
                    // Consuming the rest of the entity lets the connection be released even when
                    // the loop ended early.
                    entity.consumeContent();
                } catch (IOException ignore) {

                }
            }
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {

            }
        }

        if (monitor != null) {
            // This point is reached only after the body was read to its end and the file was
            // closed.
            monitor.done();
        }

        synchronized (requests) {
            // The finished request is removed from the map, so a later download with the same key
            // needs a new prepare.
            if (requests.containsKey(url)) {
                requests.remove(url).abort();
            }
        }

        return true;
    }

}
