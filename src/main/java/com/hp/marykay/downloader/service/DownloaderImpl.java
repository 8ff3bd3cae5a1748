/*
 * Downloads a URL to a file path on a background thread, reports the outcome to Lua callbacks on
 * the UI thread, and also reports free storage in megabytes. downloadFile and downloadFileNoEncode
 * both go through downloadFile_, whose worker thread runs saveUrl_. saveUrl_ may percent-encode
 * the URL, then follows 301/302 redirects by hand while carrying cookies forward, and finally
 * streams the response body into the file. Extra request headers come from a static list shared by
 * every instance, so addHeader and clearHeaders affect all later requests. Storage queries use
 * mounted external storage and fall back to the data directory.
 */
package com.hp.marykay.downloader.service;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.event.notification.AbstractLuaTableCompatible;
import com.hp.eos.android.service.IService;
import com.hp.eos.luajava.LuaFunction;
import com.hp.marykay.ssl.TLSSocketFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;

public class DownloaderImpl extends AbstractLuaTableCompatible implements IService
{

    public static final int SELECT_PHONE_NUMBER = 131;
    private static final String TAG = "DownloaderImpl";
    private String                 saveFileName;
    private Context context;
    private static Activity activity;
    public static boolean needResize;
    public static int height;
    public static int width;
    public static String cancel="";
    public static String empty="";
    public static String title="";

    public static void setActivity(Activity act)
    {
        activity = act;
    }

    public DownloaderImpl(Context context)
    {
        this.context = context;
    }

    public DownloaderImpl()
    {
    }


    @Override
    public boolean singleton()
    {
        return true;
    }



    /**
     * Each pair is applied with setRequestProperty in list order, which replaces an earlier value
     * of the same name, so when a name is added twice the later value is sent.
     */
    class Header  {
        public String name;
        public String value;
        public Header(String name,String value)
        {
            this.name=name;this.value=value;
        }
    }

    /**
     * Static, so every instance and every download thread sees the same list. Copy-on-write lets a
     * download loop iterate over a snapshot while another thread adds or clears entries, without a
     * ConcurrentModificationException.
     */
    public static  List<Header> headers = new CopyOnWriteArrayList<Header>();
    public void addHeader(String name,String value)
    {
        headers.add(new Header(name,value));
    }

    public void clearHeaders()
    {
        headers.clear();
    }

    /**
     * Blocks the calling thread and always encodes the URL first; the threaded callers go through
     * downloadFile_ instead.
     */
    public  void saveUrl(final String filename, final String urlString)
            throws MalformedURLException, IOException, URISyntaxException
    {
      saveUrl_(filename,urlString,true);
    }


    public  void saveUrl_(final String filename, final String urlString, Boolean needEncoding)
            throws MalformedURLException, IOException, URISyntaxException
    {
        // This encoding only feeds the log line; the URL that is actually requested is encoded
        // again below.
        if (needEncoding)
            Log.i(TAG,"encoded "+encodeURIComponent(urlString));
        InputStream in = null;
        FileOutputStream fout = null;
        try {
            {
                String newUrl = "" + urlString;
                if (needEncoding){
                newUrl = encodeURIComponent(urlString);}
                Log.i(TAG,"got url "+newUrl);
                String cookieHeader = "";
                // Counts connection attempts, not only real redirects. The 201st attempt throws
                // Error rather than IOException, and downloadFile_ catches Throwable, so it still
                // reaches errorHandler.
                int redirects = 0;
                List<String> allCookies = null;
                // follow redirects manually, carrying cookies along
                while (true) {
                    redirects = redirects + 1;
                    if (redirects > 200) throw new Error("Error");

                    // Automatic redirects are turned off so the loop can read Location and
                    // Set-Cookie itself at each hop.
                    HttpURLConnection conn = (HttpURLConnection) new URL(newUrl).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);

                    conn.setInstanceFollowRedirects(false);
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0...");

                    for (Header header : headers)
                        conn.setRequestProperty(header.name, header.value);


                    // The cast throws ClassCastException for plain http URLs; catching it lets
                    // http requests go ahead without the TLS socket factory.
                    try {
                        HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
                        httpsConn.setSSLSocketFactory(new TLSSocketFactory());
                    } catch (Throwable t) {
                        Log.e(TAG, "cant set tls");
                    }

                    // The header is rebuilt from the latest Set-Cookie list and keeps only the
                    // name=value part before the first ';'. For example, "sid=abc; Path=/;
                    // HttpOnly" contributes "sid=abc; ". Because allCookies is replaced at each
                    // hop, only the most recent redirect's cookies are sent.
                    cookieHeader = "";
                    if (allCookies != null)
                        for (String c : allCookies) {
                            cookieHeader = cookieHeader + c.split(";")[0] + "; ";
                        }

                    conn.addRequestProperty("Cookie", cookieHeader);
                    // getResponseCode sends the request. Any status other than 301 or 302
                    // (including 303, 307 and error codes) ends the loop, and that URL is then
                    // requested again below.
                    int status = conn.getResponseCode();
                    if (status != HttpURLConnection.HTTP_MOVED_TEMP
                            && status != HttpURLConnection.HTTP_MOVED_PERM) {
                        conn.disconnect();
                        break;
                    }
                    Log.i(TAG, "omg redirect ");
                    String location = conn.getHeaderField("Location");
                    Log.i(TAG, "location " + location);
                    // When Location contains this host text, the loop starts over from the encoded
                    // original URL instead of following it. Each such pass still counts toward the
                    // 200-attempt limit.
                    if (location.contains("ya.ru")){
                        encodeURIComponent(urlString);
                        newUrl=encodeURIComponent(urlString);
                        cookieHeader = "";
                        continue;
                    }
                    URL base = new URL(newUrl);
                    URL next = new URL(base, location);
                    newUrl = next.toExternalForm();
                    Log.i(TAG, "new url " + newUrl);
                    // Null when the response set no cookies; the builders above then send an empty
                    // Cookie header.
                    allCookies = conn.getHeaderFields().get("Set-Cookie");
                    Log.i(TAG, "got cookies: " + (allCookies == null ? 0 : allCookies.size()));
                    if (allCookies != null)
                        for (String cookie : allCookies)
                            Log.i(TAG, "cookies: " + cookie.split(";")[0].split("=")[0]);
                    conn.disconnect();
                }
                Log.i(TAG, "final url "+newUrl);


                // Fresh request to the resolved URL. Redirects are not disabled here, so the
                // connection's default redirect handling applies.
                HttpURLConnection conn = (HttpURLConnection) new URL(newUrl).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                cookieHeader = "";
                if (allCookies != null)
                    for (String cookie : allCookies)
                        cookieHeader = cookieHeader + cookie.split(";")[0] + "; ";

                // The Cookie header is added before the custom headers, so a custom header named
                // "Cookie" replaces it through setRequestProperty.
                conn.addRequestProperty("Cookie", cookieHeader);

                for (Header header : headers)
                    conn.setRequestProperty(header.name, header.value);

                conn.setUseCaches(true);
                try {
                    HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
                    httpsConn.setSSLSocketFactory(new TLSSocketFactory());
                } catch (Throwable t) {
                    Log.e(TAG, "cant set tls");
                }

                in = conn.getInputStream();
                // The file is created only after getInputStream succeeds. An HTTP error status
                // makes getInputStream throw first, so no file is opened in that case.
                fout = new FileOutputStream(filename);

                // Copies in 1 KB chunks until read returns -1. FileOutputStream is not in append
                // mode, so an existing file at the path is overwritten.
                final byte data[] = new byte[1024];
                int count;
                while ((count = in.read(data, 0, 1024)) != -1) {
                    fout.write(data, 0, count);
                }
            }

        } finally {
            // The null checks cover failures that happen before a stream was opened.
            if (in != null) {
                in.close();
            }
            if (fout != null) {
                fout.close();
            }
        }
    }

    public static String encodeURIComponent(String component) {
        String result = null;

        try {
            result = URLEncoder.encode(component, "UTF-8")
                    .replaceAll("\\+", "%20")
                    .replaceAll("\\%21", "!")
                    .replaceAll("\\%27", "'")
                    .replaceAll("\\%28", "(")
                    .replaceAll("\\%29", ")")
                    .replaceAll("\\%3A", ":")
                    .replaceAll("\\%2F", "/")
                    .replaceAll("\\%3F", "?")
                    .replaceAll("\\%3D", "=")
                    .replaceAll("\\%7E", "~")
                    .replaceAll("\\%26", "&")
                    .replaceAll("\\%23", "#")
                    .replaceAll("\\%25([0-9A-Fa-f]{2})", "%$1");
        }

        catch (UnsupportedEncodingException e) {
            // On this fallback the input is returned exactly as given.
            result = component;
        }

        return result;
    }

    /**
     * Same as downloadFile, but the URL is requested exactly as given.
     */
    public int downloadFileNoEncode(
            final String url,
            final String path,
            final LuaFunction okHandler,
            final LuaFunction errorHandler
    )
    {
       return downloadFile_(url,path,okHandler,errorHandler,false);
    }


    public int downloadFile(
            final String url,
            final String path,
            final LuaFunction okHandler,
            final LuaFunction errorHandler
    )
    {
       return downloadFile_(url,path,okHandler,errorHandler,true);
    }

    /**
     * Returns 0 at once; the result arrives only through the handlers, which run on the UI thread
     * of RuntimeContext's current activity. okHandler is posted after the whole file is written.
     * Any Throwable from the download, or from posting okHandler, posts errorHandler instead.
     */
    public int downloadFile_(
            final String url,
            final String path,
            final LuaFunction okHandler,
                  final LuaFunction errorHandler,
    final Boolean needEncoding
    )
    {
        (new Thread(new Runnable() {
            public void run() {
                try {
                    Log.i(TAG,"lets save "+url+" to "+path);
                    DownloaderImpl.this.saveUrl_(path,url,needEncoding);
                    RuntimeContext.getCurrentActivity().runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    okHandler.executeWithoutReturnValue();
                                }
                            }
                    );

                } catch (Throwable e)
                {
                    Log.e(TAG,""+e);
                    // If posting errorHandler also fails, for example when there is no current
                    // activity, the failure is only logged and neither handler runs.
                    try {
                        RuntimeContext.getCurrentActivity().runOnUiThread(
                                new Runnable() {
                                    public void run() {
                                        errorHandler.executeWithoutReturnValue();
                                    }
                                }
                        );
                    } catch (Throwable b){Log.e(TAG,""+b);}
                }
            }
        })).start();
        return 0;
    }


    public static boolean externalMemoryAvailable()
    {
        String storageState = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so read-only mounted storage reports false.
        if (!storageState.equals(Environment.MEDIA_MOUNTED))
        {
           return false;
        } else {
            return true;
        }
    }
    
    /**
     * Bytes are computed as long and divided by 1024 twice, and the result is truncated. For
     * example, 1,000,000 available blocks of 4096 bytes gives 4,096,000,000 bytes, which is 3906
     * MB. When external storage is not mounted, the internal data partition is measured instead.
     */
    public static int getAvailableExternalMemorySize()
    {
        if(externalMemoryAvailable()) {

            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize;
            long availableBlocks;
            // API 18 and later use the long getters; older devices use the int getters. Both
            // results are widened into long variables before they are multiplied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
            } else {
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();
            }

            return (int) (availableBlocks * blockSize / 1024 / 1024);
        }
        else {
            return getAvailableInternalMemorySize();
        }
    }

    public static int getAvailableInternalMemorySize()
    {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize;
        long availableBlocks;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }

        return (int) (availableBlocks * blockSize / 1024 / 1024);


    }

    public int freeSpaceInMB()
    {
        // Any Throwable, such as StatFs failing on a path, yields 0, so 0 means either no free
        // space or a failed query.
        try {
            return getAvailableExternalMemorySize();
        } catch (Throwable t){
                Log.e(TAG, ""+t);
                return 0;
            }
    }

}
