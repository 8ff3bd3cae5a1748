/*
 * Hosts a script-driven web page inside a FrameLayout that stacks a WebView under a thin
 * horizontal progress bar, and lets scripts navigate, load files or HTML, run JavaScript, take
 * snapshots and register handlers. onCreateView builds the views, configures WebSettings from the
 * model and system config, and installs both clients and the JavaScript bridges; most other
 * methods dereference the fields it creates. Page events go through TheWebViewClient, which calls
 * the Lua functions stored on it and the per-scheme handlers in schemeHandlerMap.
 * VideoWebChromeClient swaps in fullscreen video, drives the progress bar and sends file chooser
 * requests to take(), which asks for storage permission and returns one picked image to the stored
 * upload callback. onDestroy unrefs the scheme handlers, blanks the page and finally nulls webView
 * on the UI thread, which the null checks in execute, loadURL and getContentSnapshot rely on.
 */
package com.hp.marykay.customwebview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import com.hp.eos.android.activity.PageController;
import com.hp.eos.android.conf.CAPManager;
import com.hp.eos.android.conf.PermissionHelper;
import com.hp.eos.android.conf.SystemConfig;
import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.data.LuaImage;
import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.eos.android.service.NetworkService;
import com.hp.eos.android.utils.ColorUtils;
import com.hp.eos.android.utils.OSUtils;
import com.hp.eos.android.widget.AbstractUIWidget;
import com.hp.eos.luajava.LuaFunction;
import com.hp.marykay.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class CustomWebViewWidget extends AbstractUIWidget<CustomWebViewModel> implements CustomWebViewWidgetDelegate
{

    /**
     * A zero-length array used only as a monitor, so a caller thread in getContentSnapshot can
     * wait for the UI-thread runnable that produces the image.
     */
    private Object[] imageLock = new Object[0];
    /**
     * Guarded by imageLock: set true before the snapshot runnable is posted, and cleared by that
     * runnable once imageWrapper holds the result.
     */
    private boolean genImage = false;

    /**
     * File name under the global temp root; each snapshot deletes and rewrites this same file.
     */
    public static final String SNAP = "snap";

    /**
     * Registered under the JavaScript name "WebPrint" in onCreateView; onPageFinished injects
     * script that points window.print at this bridge.
     */
    public class WebViewJavaScriptInterface {

        WebView webView;

        public WebViewJavaScriptInterface(WebView webView) {
            this.webView = webView;
        }

        /**
         * Called from JavaScript as WebPrint.print().
         */
        @JavascriptInterface
        public void print() {
            // Printing has to be started on the UI thread
            RuntimeContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any Throwable, such as a missing activity or print service, is logged and
                    // dropped so it does not escape the UI-thread runnable.
                    try {
                        //  Get a PrintManager instance
                        PrintManager printManager = (PrintManager) RuntimeContext.getCurrentActivity()
                                .getSystemService(Context.PRINT_SERVICE);

                        // Get a print adapter instance

                        String jobName = RuntimeContext.getCurrentActivity().getString(R.string.app_name)
                                + " Document";
                        // The job name is the app label plus " Document"; the same string names
                        // both the adapter and the job, and the empty PrintAttributes leaves every
                        // print option at the system defaults.
                        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);

                        // Create a print job with name and adapter instance
                        printManager.print(jobName, printAdapter, new PrintAttributes.Builder()
                                .build());
                    }catch (Throwable e){
                        Log.e(TAG,""+e);
                    }

                }
            });
        }

    }

    /**
     * Fullscreen video is shown by hiding mainView and adding the player view to the WebView's
     * root view; xCustomView and xCustomViewCallback record the one active player.
     */
    public class VideoWebChromeClient extends WebChromeClient
    {
        /**
         * Landscape orientation and the hidden mainView are applied before the duplicate check, so
         * they also take effect when a second request is refused.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback)
        {

            ((Activity) webView.getContext())
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mainView.setVisibility(View.GONE);
            if (xCustomView != null)
            {
                // 同时只能播放一个全屏视频
                callback.onCustomViewHidden();
                return;
            }
            ((ViewGroup) webView.getRootView()).addView(view);
            xCustomView = view;
            xCustomViewCallback = callback;
        }

        /**
         * The requestedOrientation argument is not read; this overload behaves exactly like the
         * two-argument one and always forces landscape.
         */
        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback)
        {
            ((Activity) webView.getContext())
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mainView.setVisibility(View.GONE);
            if (xCustomView != null)
            {
                // 同时只能播放一个全屏视频
                callback.onCustomViewHidden();
                return;
            }
            ((ViewGroup) webView.getRootView()).addView(view);
            xCustomView = view;
            xCustomViewCallback = callback;

        }

        @Override
        public void onHideCustomView()
        {
            // Returns early unless a player is showing; hiding always restores portrait, not the
            // orientation the activity had before fullscreen.
            if (xCustomView == null || xCustomViewCallback == null)
            {
                return;
            }
            // 必须都不为空的才去做隐藏的逻辑

            ((Activity) webView.getContext())
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            xCustomViewCallback.onCustomViewHidden();

            ((ViewGroup) webView.getRootView()).removeView(xCustomView);
            xCustomView = null;

            mainView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            // WebView reports progress as 0 to 100, matching bar.setMax(100) in onCreateView.
            bar.setProgress(newProgress);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true commits this widget to answer filePathCallback; take() does so on
            // success, cancel and permission denial alike.
            mUploadCallbackAboveL = filePathCallback;
            take();
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            take();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            take();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            take();
        }

    }

    /**
     * Holds the Lua callbacks that setDecidePolicyHandler, setFinishHandler and
     * setFinishWithErrorHandler store; each stays null until set, and calls on a null one are
     * caught.
     */
    private final class TheWebViewClient extends WebViewClient
    {

        public LuaFunction onFinish = null;
        public LuaFunction onError = null;
        public LuaFunction checkUrl = null;
        private Context context;

        public TheWebViewClient(Context ctx)
        {
            context = ctx;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
        {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Decision order: a registered scheme handler wins and consumes the URL; otherwise
            // checkUrl decides; otherwise the WebView loads the URL itself.
            Log.i(TAG, "called shouldOverrideUrlLoading " + url);

            super.shouldOverrideUrlLoading(view, url);
            // The key is the URL scheme, e.g. "tel:123" gives "tel"; a relative URL has a null
            // scheme, which matches no entry unless a handler was stored under null.
            LuaFunction schemeHandler = schemeHandlerMap.get(Uri.parse(url).getScheme());
            if (schemeHandler != null)
            {
                // The handler receives the full URL and returning true stops the WebView from
                // navigating.
                schemeHandler.executeWithoutReturnValue(url);
                return true;
            }
            try
            {
                // The Lua result is turned into a string and only its first character is tested: a
                // returned false becomes "false", starts with 'f' and blocks the load, while
                // "true" or "nil" lets it go ahead. An unset checkUrl throws, is caught, and the
                // URL loads.
                String rtn = "" + checkUrl.executeWithReturnValue(url);
                if (rtn.charAt(0) == 'f')
                {
                    return true;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {

            super.onPageStarted(view, url, favicon);
            // The bar is shown at each page start only when the model does not hide it and the
            // widget is not destroyed.
            if (!model.isBusyhidden() && webView != null)
            {
                bar.setVisibility(View.VISIBLE);
            }
            if (webView == null && !model.isBusyhidden())
            {
                bar.setVisibility(View.GONE);

            }
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // After every page load, window.print is replaced with a call to the WebPrint bridge,
            // and elements carrying data-print-order-confirmation-pdf get their click rebound to
            // window.print through jQuery; the try/catch keeps pages without jQuery from failing.
            super.onPageFinished(view, url);
            //重写 window.print()
            view.loadUrl(("javascript:try{"
                    + "window.print=function(){"
                    + "WebPrint.print();"
                    + "};"
                    + "}catch(err){"
                            + "console.log(err);}"));
            //重写 打印order confirmation
            view.loadUrl(("javascript:try{"
                + "$(\"[data-print-order-confirmation-pdf]\").off(\"click\");"
                + "$(\"[data-print-order-confirmation-pdf]\").on(\"click\", function(){window.print();})"
                    + "}catch(err){"
                    + "console.log(err);}"));

            try
            {
                // The finished URL is passed to the Lua handler; when no handler is set the
                // Throwable is swallowed silently.
                onFinish.executeWithoutReturnValue(url);
            }
            catch (Throwable e)
            {

            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);

            try
            {
                // Only the failing URL reaches the Lua error handler; the error code and
                // description are not passed on.
                onError.executeWithoutReturnValue(failingUrl);
            }
            catch (Throwable e)
            {

            }
            Log.i(TAG, "onError");

        }
    }

    /**
     * Created in onCreateView and set to null by the UI-thread runnable in onDestroy.
     */
    public WebView webView;
    private ProgressBar bar;
    private WebSettings webSettings;
    private NetworkService networkService;
    private Object onPageFinished;
    /**
     * Records the first non-empty URL given to loadURL and is never overwritten afterwards.
     */
    private String initSrc;
    /**
     * Assigned in onCreateView; the handler setters write straight into its public fields, so
     * calls made before then hit null and are caught and logged.
     */
    TheWebViewClient theWebViewClient;

    public CustomWebViewWidget(CustomWebViewModel model, PageSandbox pageSandbox)
    {
        super(model, pageSandbox);
    }

    @Override
    public String getURL()
    {
        return webView.getUrl();
    }

    public String getUrl()
    {
        return getURL();
    }

    @Override
    public void reloadPage()
    {
        webView.reload();
    }

    @Override
    public void goBack()
    {
        webView.goBack();
    }

    @Override
    public void goForward()
    {
        webView.goForward();
    }

    @Override
    public String canGoBack()
    {
        // Returns the strings "true" or "false" instead of a boolean, as the delegate interface
        // declares.
        return webView.canGoBack() ? "true" : "false";
    }

    @Override
    public String canGoForward()
    {
        return webView.canGoForward() ? "true" : "false";
    }

    @Override
    public void setDecidePolicyHandler(LuaFunction decidePolicyHandler)
    {
        try
        {
            // Replaces any earlier policy handler; the previous function is not unref'd here.
            theWebViewClient.checkUrl = decidePolicyHandler;
        }
        catch (Throwable e1)
        {
            Log.e(TAG, "setDecidePolicyHandler: "+e1);
        }
    }

    /**
     * Both prefixed entry points forward the same function to setFinishHandler unchanged.
     */
    public void _COROUTINE_setFinishHandler(LuaFunction finishHandler)
    {
        setFinishHandler(finishHandler);
    }

    public void _LUA_setFinishHandler(LuaFunction finishHandler)
    {
        setFinishHandler(finishHandler);
    }

    @Override
    public void setFinishHandler(LuaFunction finishHandler)
    {

        try
        {
            // The stored function is called from TheWebViewClient.onPageFinished with the loaded
            // URL.
            theWebViewClient.onFinish = finishHandler;
        }
        catch (Throwable e1)
        {

            Log.e(TAG, "setFinishHandler: "+e1);
        }

    }

    @Override
    public void setFinishWithErrorHandler(LuaFunction finishWithErrorHandler)
    {
        try
        {
            theWebViewClient.onError = finishWithErrorHandler;
        }
        catch (Throwable e1)
        {
            Log.e(TAG, "setFinishWithErrorHandler: "+e1);
        }

    }

    public void setURL(String url)
    {
        try
        {
            // Any failure while resolving or loading the URL is logged rather than passed back to
            // the caller.
            loadURL(url);
        }
        catch (Throwable e1)
        {
            Log.e(TAG, "setFinishWithErrorHandler: "+e1);
        }
    }

    @Override
    public void execute(String js)
    {
        Log.d(TAG, "js:----------------------------"+js);
        if(webView!=null) {
            try {
                // The script runs inside try/catch with an empty handler, e.g. "foo()" becomes
                // "javascript:try{foo();}catch(err){;}", so page errors are ignored and no result
                // comes back.
                webView.loadUrl("javascript:try{" + js + ";}catch(err){;}");
            } catch (Throwable e1) {
                Log.e(TAG, "setFinishWithErrorHandler: " + e1);
            }
        }

    }

    /**
     * Only one of the two upload callbacks is expected to be set at a time; take() prefers
     * mUploadCallbackAboveL and clears both once the result is delivered.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Static, so each new widget overwrites it with its own client.
     */
    public static VideoWebChromeClient videoWebChromeclient;
    private AlertDialog alert;
    private FrameLayout mainView;
    /**
     * Maps a URL scheme to the Lua function that handles it; replaced functions are unref'd in
     * setSchemeHandler and the rest in onDestroy.
     */
    private HashMap<String, LuaFunction> schemeHandlerMap = new HashMap<>();

    @Override
    protected void onCreateView(Context context)
    {
        // get the top context
        Activity activity = (Activity) context;
        // Climbs at most two levels of parent activities, so the views are built with the
        // outermost activity found; the casts require the context to be an Activity.
        if (((Activity) context).getParent() != null)
        {
            context = ((Activity) context).getParent();
            if (((Activity) context).getParent() != null)
            {
                context = ((Activity) context).getParent();
            }
        }

        webView = new WebView(context);
        webView.setBackgroundColor(Color.WHITE);
        mainView = new FrameLayout(context);
        // The bar is added after the WebView, so it draws on top of it: full width and 5 pixels
        // high at the top of mainView.
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mainView.addView(webView);
        networkService = pageSandbox.getGlobalSandbox().networkService;

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                5);
        mainView.addView(bar, lp);
        bar.setMax(100);
        webSettings = webView.getSettings();

        SystemConfig sysConfig = getPageSandbox().getGlobalSandbox().getConfig();
        // The configured agent is appended to the WebView's own agent string with a space, so the
        // default agent tokens remain.
        if (sysConfig != null && !TextUtils.isEmpty(sysConfig.getHttpUserAgent()))
        {
            String userAgent = webSettings.getUserAgentString();
            webSettings.setUserAgentString(userAgent + " " + sysConfig.getHttpUserAgent());
        }

        webSettings.setJavaScriptEnabled(true);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView,true);
        }

        // Automatic image loading is switched on only from KitKat onward and left off on older
        // releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            webSettings.setLoadsImagesAutomatically(true);
        }
        else
        {
            webSettings.setLoadsImagesAutomatically(false);
        }

        //no plain http elements inside https pages
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        if (model.isEnablePlugin())
        {
            webSettings.setPluginState(WebSettings.PluginState.ON);
        }
        // When zoomable, a wide viewport is enabled as well; when not, zoom is turned off but the
        // wide viewport setting is left at its default.
        if (model.isZoomable())
        {
            webSettings.setSupportZoom(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setBuiltInZoomControls(true);
        }
        else
        {
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
        }

        if (model.isDisableFormData())
        {
            webSettings.setSaveFormData(false);
            webView.clearFormData();
        }

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // A custom database directory is set only below KitKat, built from the app files dir and
        // package name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String dir =
                    webView.getContext().getFilesDir().getPath() + "/data/"
                            + webView.getContext().getPackageName() + "/databases/";
            webView.getSettings().setDatabasePath(dir);
        }
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);

        webView.getSettings().setSupportMultipleWindows(false);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        // The system text zoom is saved before any override, so
        // _LUA_setIgnoreSystemFontSize(false) can restore it later.
        oldTextZoom = webSettings.getTextZoom();
        if(model.isIgnoreSystemFontSize()) {
            webSettings.setTextZoom(100);
        }

        webView.setFocusable(true);
        webView.requestFocus();
        // Each client is created and stored in its field in the same expression; the handler
        // setters and the static field read these instances.
        webView.setWebViewClient(theWebViewClient = new TheWebViewClient(context));
        webView.setWebChromeClient(videoWebChromeclient = new VideoWebChromeClient());


        // The name "WebPrint" must match the name used in the script that onPageFinished injects.
        webView.addJavascriptInterface(new WebViewJavaScriptInterface(webView), "WebPrint");

        // The analytics bridge is added only on API 17 and above; older releases just log a
        // warning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new AnalyticsWebInterface(context), /*Will be the name of the object in JS*/"AnalyticsWebInterface");
        } else {
            Log.w(TAG, "Not adding JavaScriptInterface, API Version: " + Build.VERSION.SDK_INT);
        }

        webView.requestFocus();

    }

    private WebChromeClient.CustomViewCallback xCustomViewCallback;
    /**
     * Static, so it is shared by every instance of this widget; onDestroy clears it.
     */
    public static View xCustomView;
    private int oldTextZoom;
    @Override
    protected void onReload()
    {
        super.onReload();

        // The background is reapplied only when the opaque flag differs from the stable copy,
        // which is updated first so the next reload sees them equal.
        if (stableModel.opaque != model.opaque)
        {
            stableModel.opaque = model.opaque;
            applyOpaque();
        }
    }

    public void _LUA_setOpaque(boolean opaque)
    {
        // Only the model is changed here; the background is applied by applyOpaque once onReload
        // finds model.opaque different from stableModel.opaque.
        model.setOpaque(opaque);
        reload();
    }

    public void applyOpaque()
    {
        // Opaque defaults to white; a model backgroundColor overrides it, with backgroundAlpha
        // applied only when it is not NaN, and getDefaultBackgroundColor as the fallback.
        // Non-opaque makes the web view transparent.
        if (model.isOpaque())
        {
            int color = Color.parseColor("#FFFFFF");
            if (model.backgroundColor != null)
            {
                if (!Float.isNaN(model.backgroundAlpha))
                {
                    color = ColorUtils.getColorFromObject(model.backgroundColor,
                            model.backgroundAlpha, getDefaultBackgroundColor());
                }
                else
                {
                    color = ColorUtils.getColorFromObject(model.backgroundColor,
                            getDefaultBackgroundColor());
                }
            }

            webView.setBackgroundColor(color);
        }
        else
        {
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void _LUA_setIgnoreSystemFontSize(boolean isIgnore){
        // Does nothing before onCreateView; true pins the zoom at 100 percent and false restores
        // the zoom saved at creation.
        if(webSettings != null) {
            if (isIgnore) {
                webSettings.setTextZoom(100);
            } else {
                webSettings.setTextZoom(oldTextZoom);
            }
        }
    }

    /**
     * Left empty; the background is set on webView in onCreateView and applyOpaque.
     */
    @Override
    protected void applyBackground(View root)
    {

    }

    @Override
    public View innerView()
    {
        // Returns the container, so the progress bar and any layout around the page come with the
        // WebView.
        return mainView;
    }

    public void _LUA_Busyhidden(boolean isHidden)
    {
        // Changes the model and the bar at once; later page starts read the same flag.
        model.setBusyhidden(isHidden);
        if (isHidden)
        {
            bar.setVisibility(View.GONE);
        }
        else
        {
            bar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreated()
    {
        super.onCreated();

    }

    @Override
    public void setSchemeHandler(String scheme, LuaFunction func)
    {
        // The handler being replaced is unref'd first, so registering a scheme again keeps only
        // the newest function.
        if(schemeHandlerMap.get(scheme)!=null){
            OSUtils.unref(schemeHandlerMap.get(scheme));
        }
        schemeHandlerMap.put(scheme,func);
    }

    @Override
    public void onBackend()
    {
        super.onBackend();
        // Calls a global onBackend() in the page if one is defined; otherwise the error is
        // swallowed by the script's own try/catch and by execute's wrapper.
        String js = "try{onBackend();}catch(e){;}";
        execute(js);
    }

    @Override
    public void release()
    {

    }

    @Override
    public void loadURL(String url)
    {
        // Empty URLs and calls after destruction load nothing; in that case the bar is hidden
        // unless the model already hides it.
        if (!StringUtils.isEmpty(url) && webView != null)
        {

            if(initSrc == null)
                initSrc = url;

            // Absolute URLs load directly; anything else is treated as a sandbox file path.
            if (URLUtil.isValidUrl(url))
            {
                webView.loadUrl(url);
            }
            else
            {
                boolean notFound = false;
                File f = null;
                String filePath = Uri.decode(url);
                String arg = "";
                int pos = filePath.indexOf('?');
                if (pos > 0)
                {
                    arg = filePath.substring(pos);
                    filePath = filePath.substring(0, pos);
                }
                f = pageSandbox.resolveFile(filePath);
                if (f == null || !f.exists())
                {
                    if (filePath.startsWith("app://"))
                    {
                        notFound = true;
                    }
                    else
                    {
                        f = pageSandbox.getDataFile(filePath);
                        if (f == null || !f.exists())
                        {
                            notFound = true;
                        }
                    }
                }
                // When the file cannot be found nothing is loaded and no error is reported.
                if (!notFound)
                {
                    Uri uri = Uri.fromFile(f);

                    if (pos > 0)
                    {
                        webView.loadUrl(uri.toString() + arg);
                    }
                    else
                    {
                        webView.loadUrl(uri.toString());
                    }
                }
            }
        }
        else
        {
            if (!model.isBusyhidden())
            {
                bar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Substitutes ${SECURE_CODE} and ${USER_SN} with the sandbox's trimmed values (empty when
     * absent), returns absolute URLs as they are, and otherwise resolves a file through
     * resolveFile, then getDataFile, then the raw path.
     */
    private String parseUrl(String baseUrl, String url)
    {
        String secureCode = StringUtils.trimToEmpty(getPageSandbox().getGlobalSandbox().getSecureCode());
        String userSn = StringUtils.trimToEmpty(getPageSandbox().getGlobalSandbox().getUserSN());

        url = url.replace("${SECURE_CODE}", secureCode);
        url = url.replace("${USER_SN}", userSn);

        if (URLUtil.isValidUrl(url))
        {
            return url;
        }

        String filePath = Uri.decode(url);
        String arg = "";
        File f = null;
        boolean notFound = false;

        int pos = filePath.indexOf('?');
        if (pos > 0)
        {
            arg = filePath.substring(pos);
            filePath = filePath.substring(0, pos);
        }
        f = pageSandbox.resolveFile(filePath);
        if (f == null || !f.exists())
        {
            if (filePath.startsWith("app://"))
            {
                notFound = true;
            }
            else
            {
                f = pageSandbox.getDataFile(filePath);
                if (f == null || !f.exists())
                {
                    f = new File(filePath);
                    if (!f.exists())
                    {
                        notFound = true;
                    }
                }
            }
        }
        if (notFound && StringUtils.isNotEmpty(baseUrl))
        {
            try
            {
                URL prefixURL = new URL(baseUrl);
                URL oURL = new URL(prefixURL, url);
                return oURL.toString();
            }
            catch (MalformedURLException e)
            {
                CAPManager.alert("page not found", url, "ok");

                return null;
            }
        }

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            uri = FileProvider.getUriForFile(webView.getContext(), webView.getContext().getPackageName() + ".fileprovider", f);
        }
        else
        {
            uri = Uri.fromFile(f);
        }

        // The query split off earlier is appended to the final URI string.
        if (pos > 0)
        {
            return uri.toString() + arg;
        }
        return uri.toString();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Every scheme handler still registered is released; the map itself is not cleared.
        for(LuaFunction func:schemeHandlerMap.values()){
            func.unref();
        }
        xCustomView = null;

        // 确保停止页面停止播放,避免警报.
        webView.loadUrl("about:blank");
        // webView is only nulled later inside the UI-thread runnable, so the about:blank load and
        // freeMemory calls above it still have a live view.
        webView.freeMemory();

        CAPManager.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mainView.setVisibility(View.GONE);

                webView.clearHistory();
                webView = null;
            }
        });

    }

    private String decodeUnicode(final String dataStr)
    {
        int start = 0;
        int end = 0;
        final StringBuffer buffer = new StringBuffer();
        while (start > -1)
        {
            end = dataStr.indexOf("\\\\u", start + 2);
            String charStr = "";
            if (end == -1)
            {
                charStr = dataStr.substring(start + 2, dataStr.length());
            }
            else
            {
                charStr = dataStr.substring(start + 2, end);
            }

            char letter = (char) Integer.parseInt(charStr, 16); // 16进制parse整形字符串。

            buffer.append(new Character(letter).toString());
            start = end;
        }
        return buffer.toString();
    }

    @Override
    public void onFront()
    {
        super.onFront();

        if (webView != null)
        {
            webView.requestFocus();
        }

    }

    @Override
    public void showMessage(Map<String, Object> data)
    {
        String title = null;
        if (data.get("title") != null)
        {
            title = data.get("title").toString();
        }
        String message = null;
        if (data.get("message") != null)
        {
            message = data.get("message").toString();
        }

        float expireTime = 1000;
        // expireTime is in milliseconds with a default of 1000; a value of 0 or one that cannot be
        // parsed (toFloat gives 0) keeps the default, e.g. "2500" dismisses after 2.5 seconds.
        if (data.get("expireTime") != null && NumberUtils.toFloat(data.get("expireTime").toString()) != 0)
        {
            expireTime = NumberUtils.toFloat(data.get("expireTime").toString());
        }

        final AlertDialog alertView =
                new AlertDialog.Builder(webView.getContext()).create();
        alertView.setTitle(title);

        alertView.setMessage(message);
        // The dialog cannot be cancelled by the user, so only the delayed dismiss closes it; the
        // cast to int drops any fraction of a millisecond.
        alertView.setCancelable(false);

        alertView.show();

        webView.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                alertView.dismiss();
            }
        }, (int) expireTime);

    }

    public void _LUA_setOnPageFinished(Object luaFunction)
    {
        // The cast requires a LuaFunction; any other value throws ClassCastException here.
        setFinishHandler((LuaFunction) luaFunction);
    }

    @Override
    public void loadHTML(Object data, String baseAppFolder)
    {
        try
        {
            // Only String data is loaded; any other type is ignored without an error.
            if (data instanceof String)
            {

                String baseURL = "file://";
                String baseFolderPath;
                if(TextUtils.isEmpty(baseAppFolder)||!baseAppFolder.startsWith("/")){
                    baseFolderPath = pageSandbox.getFolder(baseAppFolder).getAbsolutePath();
                }else {
                    baseFolderPath = baseAppFolder;
                }

                baseURL += baseFolderPath + "/";

                webView.loadDataWithBaseURL(baseURL, (String) data, "text/html", "utf-8", null);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void setData(Object data)
    {
        // Keys are applied in a fixed order, so a srcPackage load starts after any src load;
        // showBusy is skipped once the view is destroyed, and non-Map data is ignored.
        if (data instanceof Map)
        {
            Map map = (Map) data;

            String src = (String) map.get("src");
            if (src != null)
            {
                setSrc(src);
            }
            Object value = map.get("disableFormData");
            if (value != null)
            {
                setDisableFormData(value);
            }
            value = map.get("enablePlugin");
            if (value != null)
            {
                setEnablePlugin(value);
            }
            value = map.get("zoomable");
            if (value != null)
            {
                setZoomable(value);
            }
            value = map.get("showBusy");
            if (value != null && webView != null)
            {
                setShowBusy(value);
            }
            value = map.get("srcPackage");
            if (value != null)
            {
                setSrcPackage((String) value);
            }

        }
    }

    private void setCoverMessage(String mesg)
    {
        alert.setMessage(mesg);
        alert.show();
    }

    private void hideCoverMessage()
    {
        alert.dismiss();
    }

    public String getSrc()
    {
        return model.getSrc();
    }

    public String getSrcPackage()
    {
        return model.getSrcPackage();
    }

    public void setSrcPackage(String srcPackage)
    {
        model.setSrcPackage(srcPackage);
        // Example: package "demo" loads dataPath + "/demo/index.html" through loadURL's file
        // resolution.
        loadURL(pageSandbox.getDataPath() + "/" + model.getSrcPackage() + "/index.html");
    }

    public void setSrc(String src)
    {
        model.setSrc(src);
        loadURL(model.getSrc());
    }

    public boolean getDisableFormData()
    {
        return model.isDisableFormData();
    }

    public void setDisableFormData(Object value)
    {
        if (value != null)
        {
            // Boolean values are used as they are; anything else goes through
            // BooleanUtils.toBoolean on its string, so "true", "yes" or "on" count as true and
            // everything else as false.
            boolean boolValue = value instanceof Boolean ? (Boolean) value : BooleanUtils.toBoolean(value.toString());
            model.setDisableFormData(boolValue);
            // A false value only updates the model; form-data saving is not switched back on here.
            if (model.isDisableFormData())
            {
                webSettings.setSaveFormData(false);
                webView.clearFormData();
            }
        }
    }

    public boolean getEnablePlugin()
    {
        return model.isEnablePlugin();
    }

    public void setEnablePlugin(Object value)
    {
        if (value != null)
        {
            boolean boolValue = value instanceof Boolean ? (Boolean) value : BooleanUtils.toBoolean(value.toString());
            model.setEnablePlugin(boolValue);
            // A false value only updates the model; the plugin state is left unchanged.
            if (model.isEnablePlugin())
            {
                webSettings.setPluginState(WebSettings.PluginState.ON);
            }
        }
    }

    public boolean getZoomable()
    {
        return model.isZoomable();
    }

    public void setZoomable(Object value)
    {
        if (value != null)
        {
            boolean boolValue = value instanceof Boolean ? (Boolean) value : BooleanUtils.toBoolean(value.toString());
            model.setZoomable(boolValue);
            // Unlike onCreateView, enabling zoom here does not turn on the wide viewport, and a
            // false value leaves zoom settings as they were.
            if (model.isZoomable())
            {
                webSettings.setSupportZoom(true);
                webSettings.setBuiltInZoomControls(true);
            }
        }
    }

    public boolean getShowBusy()
    {
        return !model.isBusyhidden();
    }

    public void setShowBusy(Object value)
    {
        if (value != null)
        {
            // Only the model flag changes; the bar itself is next shown or hidden by
            // onPageStarted, loadURL or _LUA_Busyhidden.
            boolean boolValue = value instanceof Boolean ? (Boolean) value : BooleanUtils.toBoolean(value.toString());
            // showing the busy bar means it is not hidden
            model.setBusyhidden(!boolValue);
        }
    }

    @Override
    public LuaImage getContentSnapshot()
    {
        if (webView == null)
        {
            return null;
        }

        // On the main thread the snapshot is taken directly; from any other thread it is posted to
        // the UI thread and this thread waits for it.
        if (CAPManager.isMainThread())
        {
            return getContentSnapshotInner();
        }

        // A one-element array lets the anonymous runnable hand its result back to this method.
        final LuaImage[] imageWrapper = new LuaImage[1];
        synchronized (imageLock)
        {
            genImage = true;
            CAPManager.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    imageWrapper[0] = getContentSnapshotInner();
                    synchronized (imageLock)
                    {
                        genImage = false;
                        imageLock.notifyAll();
                    }
                }
            });
            // wait releases imageLock so the runnable can take it, clear genImage and notify; the
            // one-second timeout makes the loop recheck the flag even without a notify.
            while (genImage)
            {
                try
                {
                    imageLock.wait(1000);
                }
                catch (InterruptedException e)
                {
                    // On interrupt the loop does not exit; it keeps waiting until genImage is
                    // cleared.
                    imageLock.notifyAll();
                }
            }
        }
        return imageWrapper[0];
    }

    private LuaImage getContentSnapshotInner()
    {
        try
        {
            Picture picture = webView.capturePicture();
            Bitmap bmp;
            // The picture covers the whole page content, not just the visible part; RGB_565 drops
            // the alpha channel.
            if(picture.getWidth()>0 && picture.getHeight()>0) {

                bmp = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bmp);
                canvas.drawPicture(picture);
                picture.draw(canvas);
            }else{
                // nothing captured from the web content, draw the whole window instead
                Activity mActivity = ((Activity) getPageSandbox().getGlobalSandbox().getContext());
                // With an empty picture, the activity's whole decor view is drawn instead, so the
                // image shows the visible window.
                View rootView = mActivity.getWindow().getDecorView();
                bmp = Bitmap.createBitmap(rootView.getWidth(),
                        rootView.getHeight(), Bitmap.Config.RGB_565);
                Canvas c = new Canvas(bmp);
                rootView.draw(c);
            }
            File snapshotFile = new File(getPageSandbox().getGlobalSandbox().getTempRoot(), SNAP);
            try
            {
                if (snapshotFile.exists())
                {
                    snapshotFile.delete();
                }

                FileOutputStream out = new FileOutputStream(snapshotFile);
                // PNG is lossless, so the quality value 80 has no effect on the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 80, out);
                out.close();

                return LuaImage.create(snapshotFile.getAbsolutePath());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Any failure in capture or in writing the file returns null.
        return null;
    }

    @Override
    public void onRemove()
    {
        super.onRemove();
    }

    /**
     * Asks for storage permission, then opens a picker for one image with request code 111; the
     * outcome goes to whichever upload callback the chrome client stored, and both callbacks are
     * cleared afterwards.
     */
    public void take() {
        PermissionHelper permissionHelper = new PermissionHelper();
        permissionHelper.checkPermission(pageSandbox.getGlobalSandbox().getContext(), new PermissionHelper.PermissionHelperListener() {
            @Override
            public void getPermissionSuccess(int requestCode) {

                Intent i = new Intent();

                i.setType("image/*");
                i.setAction(Intent.ACTION_GET_CONTENT);
                pageSandbox.getGlobalSandbox().pageContainer.startActivityForResult(
                        i,
                        111,
                        new PageController.PageActivityIntentCallback() {

                            @Override
                            public void onResult(int requestCode, int resultCode,
                                                 Intent data) {

                                if (resultCode == Activity.RESULT_OK) {
                                    if (requestCode == 111) {
                                        // Only the single URI in the result intent is used; the
                                        // Lollipop-style callback gets it wrapped in a one-element
                                        // array.
                                        Uri result = data.getData();
                                        if (mUploadCallbackAboveL != null) {
                                            Uri[] results = new Uri[]{result};
                                            mUploadCallbackAboveL.onReceiveValue(results);
                                        } else if (mUploadMessage != null) {
                                            mUploadMessage.onReceiveValue(result);
                                        }
                                    }

                                } else {
                                    if (mUploadCallbackAboveL != null) {
                                        // A cancelled pick still answers the callback with null,
                                        // which completes the WebView's file chooser request.
                                        mUploadCallbackAboveL.onReceiveValue(null);
                                    } else if (mUploadMessage != null) {
                                        mUploadMessage.onReceiveValue(null);
                                    }
                                }
                                mUploadMessage = null;
                                mUploadCallbackAboveL = null;
                            }

                        });


            }

            @Override
            public void getPermissionFail(int requestCode) {
                // A denied permission also answers with null, so the page's chooser request does
                // not stay open.
                if (mUploadCallbackAboveL != null) {
                    mUploadCallbackAboveL.onReceiveValue(null);
                } else if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = null;
                mUploadCallbackAboveL = null;
            }
        }, PermissionHelper.STORAGE);
    }

}
