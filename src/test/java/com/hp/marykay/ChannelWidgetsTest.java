/*
 * Tests the channel, contest and plugin widgets under Robolectric, building each from a model map
 * the way a Lua page would. It also holds the static helpers that ChannelDownloadTest imports: map
 * and PNG builders, widget creation, looper draining, view-tree search and thread counting by
 * stack frames. Widgets load images from blank PNGs written into the page's bundle, and the tests
 * tell them apart only by bitmap width. Tests that check recycled rows pair a slow local HTTP
 * image handler with a fast local image. The late result must not overwrite the newer one.
 */
package com.hp.marykay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.hp.eos.android.adapter.ERect;
import com.hp.eos.android.data.AppContext;
import com.hp.eos.android.model.data.ModelDataFactory;
import com.hp.eos.android.sandbox.AppSandbox;
import com.hp.eos.android.sandbox.GlobalSandbox;
import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.eos.android.service.AppSwitchService;
import com.hp.eos.android.utils.WidgetFactory;
import com.hp.eos.android.widget.AbstractUIWidget;
import com.hp.marykay.channel.view.AdvertisementWidget;
import com.hp.marykay.channel.view.ScoreViewWidget;
import com.hp.marykay.channel.view.VideoListWidget;
import com.hp.marykay.channel.widget.ScoreView;
import com.hp.marykay.channel.widget.VideoCell;
import com.hp.marykay.plugin.PluginManageWidget;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The channel, contest and plugin widgets, registered as MaryKayActivity does and driven as a Lua page would. */
@RunWith(RobolectricTestRunner.class)
public class ChannelWidgetsTest {
    /**
     * App id of the test page; detail navigation must push this same id.
     */
    static final String APP = "channel";
    private Activity activity;
    private PageSandbox page;


    @Before
    public void setUp() {
        activity = Host.start();
        page = Host.page(APP);
    }

    // --- helpers shared with ChannelDownloadTest ---

    static Map<String, Object> map(Object... kv) {
        // Arguments alternate key, value. An odd count throws at kv[i + 1], a non-String key
        // throws at the cast, and a repeated key keeps its last value.
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** An image of the app bundle, as the Lua app ships it. */
    static void image(PageSandbox page, String name, int w, int h) throws Exception {
        File f = page.getFile("images/" + name);
        f.getParentFile().mkdirs();
        // A blank transparent PNG; its width is what tests later read back to tell which image a
        // view shows.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", f);
    }

    /** Created from its model, framed and attached to the activity. */
    static AbstractUIWidget create(Activity activity, PageSandbox page, Map<String, Object> model, float w, float h) {
        AbstractUIWidget widget = WidgetFactory.createWidget(ModelDataFactory.parse(model), page);
        // The frame is set before createView, and the inner view is attached to the content view
        // so it can be measured and laid out.
        widget.setCurrentRect(new ERect(0, 0, w, h));
        widget.createView();
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(widget.innerView());
        return widget;
    }

    /** Created and brought to the front. */
    static AbstractUIWidget show(Activity activity, PageSandbox page, Map<String, Object> model, float w, float h) {
        AbstractUIWidget widget = create(activity, page, model, w, h);
        widget.onFront();
        // Runs the work onFront posted to the main looper before the test looks at the views.
        idle();
        return widget;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of 10 ms sleep plus a looper drain, about 10 s. The final check
        // asserts, so a timeout fails the test.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth-first, root first, so index 0 is the first match in layout order.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    static AppContext lastPush() {
        List<AppSwitchService.Call> calls = GlobalSandbox.sandbox().appSwitchService.calls;
        // Throws if no app switch was recorded; the last call must be a pushApp.
        AppSwitchService.Call call = calls.get(calls.size() - 1);
        assertEquals("pushApp", call.method);
        return call.context;
    }

    static void assertOpensDetail(PageSandbox page, Object vid) {
        // A tapped item stores its vid in the app sandbox and pushes the detail_tabbar page of the
        // same app, with this page as sandbox and toTop false.
        assertEquals(vid, page.getAppSandbox().get("vid"));
        AppContext push = lastPush();
        assertEquals(APP, push.get("appId"));
        assertEquals("detail_tabbar", push.get("pageId"));
        assertSame(page, push.get("sandbox"));
        assertEquals(false, push.get("toTop"));
    }

    /** Threads but this one with code of a class named cls... on their stack, in the state unless it is null. */
    static long threads(String cls, Thread.State state) {
        // Matches by class-name prefix, so "X$" covers all inner classes of X. The current thread
        // is left out, and a null state matches every state.
        return Thread.getAllStackTraces().entrySet().stream().filter(e -> e.getKey() != Thread.currentThread()
                && (state == null || e.getKey().getState() == state)
                && Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith(cls))).count();
    }

    private static int bitmapWidth(View v) {
        // Throws unless the background is a BitmapDrawable.
        return ((BitmapDrawable) v.getBackground()).getBitmap().getWidth();
    }

    // --- the jobs ---

    @Test
    public void contestProgressShowsValueAgainstMax() {
        ProgressBar bar = (ProgressBar) show(activity, page,
                map("type", "contestprogress", "value", 30.0, "max", 120.0), 300, 20).innerView();
        assertFalse(bar.isIndeterminate());
        assertEquals(120, bar.getMax());
        assertEquals(30, bar.getProgress());
        // Normal scale; the small variant below is checked at 0.5.
        assertEquals(1f, bar.getScaleY(), 0f);
    }

    @Test
    public void contestProgressSmallShowsValueInAThinnerBar() {
        ProgressBar bar = (ProgressBar) show(activity, page,
                map("type", "contestprogresssmall", "value", 3.0, "max", 4.0), 300, 10).innerView();
        assertFalse(bar.isIndeterminate());
        assertEquals(4, bar.getMax());
        assertEquals(3, bar.getProgress());
        assertEquals(0.5f, bar.getScaleY(), 0f);
    }

    @Test
    public void scoreViewDrawsFiveStarsWithTheRoundedScoreOnTop() throws Exception {
        // Star images are told apart by width: full stars are 10 wide and the half star is 6 wide.
        image(page, "starbg.png", 10, 10);
        image(page, "starhalf.png", 6, 10);
        image(page, "star.png", 10, 10);
        ScoreViewWidget widget = (ScoreViewWidget) show(activity, page,
                map("type", "scoreview", "scoreValue", 3.5, "data", "score"), 100, 20);
        RelativeLayout root = (RelativeLayout) widget.innerView();
        LinearLayout grey = (LinearLayout) root.getChildAt(0);
        LinearLayout value = (LinearLayout) root.getChildAt(1);
        assertEquals(5, grey.getChildCount());
        // Score 3.5 gives four value stars: indices 0–2 full (width 10) and index 3 half (width
        // 6), over five grey stars.
        assertEquals(4, value.getChildCount());
        assertEquals(10, bitmapWidth(value.getChildAt(2)));
        assertEquals(6, bitmapWidth(value.getChildAt(3)));

        // Lua hands the score as a string through the data provider; a number is not parsed.
        widget.setDataProvider(map("score", "2"));
        assertEquals(2, value.getChildCount());
        assertEquals(10, bitmapWidth(value.getChildAt(1)));
        // A number handed to setData leaves no value stars, while the five grey stars stay.
        widget.setData(4.0);
        assertEquals(0, value.getChildCount());
        assertEquals(5, grey.getChildCount());
    }

    @Test
    public void advertisementPagesThroughAdsAndOpensTheTappedOne() throws Exception {
        image(page, "white_dot.png", 6, 6);
        image(page, "red_dot.png", 8, 8);
        image(page, "ad.png", 20, 10);
        AdvertisementWidget widget = (AdvertisementWidget) show(activity, page, map("type", "advertisement"), 320, 160);
        widget.reloadData(new ArrayList<>(Arrays.asList(map("imageurl", "images/ad.png", "title", "Spring", "vid", "11"),
                map("imageurl", "images/ad.png", "title", "Summer", "vid", "12"))));
        try {
            RelativeLayout root = (RelativeLayout) widget.innerView();
            ViewPager pager = (ViewPager) root.getChildAt(0);
            LinearLayout controller = (LinearLayout) root.getChildAt(1);
            // The dots are the controller's second child; its first child is the title text.
            LinearLayout dots = (LinearLayout) controller.getChildAt(1);
            assertEquals(2, pager.getAdapter().getCount());
            assertEquals(2, dots.getChildCount());
            waitFor(() -> pageAt(pager, 0) != null && pageAt(pager, 0).getBackground() != null
                    && pageAt(pager, 1) != null && pageAt(pager, 1).getBackground() != null);
            // The 8-wide image marks the current page and the 6-wide one the others. The marker
            // moves after setCurrentItem.
            assertEquals(8, dotWidth(dots, 0));
            assertEquals(6, dotWidth(dots, 1));

            pager.setCurrentItem(1);
            assertEquals("Summer", ((TextView) controller.getChildAt(0)).getText().toString());
            assertEquals(6, dotWidth(dots, 0));
            assertEquals(8, dotWidth(dots, 1));

            pageAt(pager, 1).performClick();
            assertOpensDetail(page, "12");
        } finally {
            // Ends the widget so it does not keep running after the test.
            widget.onDestroy();
        }
    }

    /** The pager's page view for an ad position, by where the pager laid it out. */
    private static View pageAt(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // The pager lays page n out at n × width. Before layout the width is 0 and nothing
            // matches.
            if (pager.getWidth() > 0 && child.getLeft() == position * pager.getWidth()) {
                return child;
            }
        }
        return null;
    }

    private static int dotWidth(LinearLayout dots, int i) {
        return ((BitmapDrawable) ((ImageView) dots.getChildAt(i)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void videoListShowsVideosAndOpensTheTappedOne() throws Exception {
        for (String name : new String[] { "video.png", "arrow.png", "line.png", "starbg.png", "starhalf.png", "star.png", "v1.png" }) {
            image(page, name, 8, 8);
        }
        VideoListWidget widget = (VideoListWidget) show(activity, page, map("type", "videolist"), 320, 400);
        widget.reloadData("[{\"title\":\"Lesson one\",\"length\":\"125\",\"imageurl\":\"images/v1.png\",\"id\":\"21\",\"score\":\"3.5\"},"
                + "{\"title\":\"Lesson two\",\"length\":\"60\",\"imageurl\":\"images/v1.png\",\"id\":\"22\"}]");
        ListView list = (ListView) widget.innerView();
        waitFor(() -> list.getChildCount() == 2);
        VideoCell second = (VideoCell) list.getChildAt(1);
        assertEquals("Lesson two", second.getTitle().getText().toString());
        // Length is shown as minutes with one decimal: 60 → 1.0, 125 → 2.1 (125/60 ≈ 2.08).
        assertEquals("时长 :  1.0 分钟", second.getTime().getText().toString());
        VideoCell first = (VideoCell) list.getChildAt(0);
        assertEquals("Lesson one", first.getTitle().getText().toString());
        assertEquals("时长 :  2.1 分钟", first.getTime().getText().toString());

        first.getClickButton().performClick();
        assertOpensDetail(page, "21");
    }

    @Test
    public void videoListRowsShowTheirOwnScoresAfterTheVideosAreReordered() throws Exception {
        for (String name : new String[] { "video.png", "arrow.png", "line.png", "starbg.png", "starhalf.png", "star.png" }) {
            image(page, name, 8, 8);
        }
        VideoListWidget widget = (VideoListWidget) show(activity, page, map("type", "videolist"), 320, 400);
        widget.reloadData("[{\"title\":\"One\",\"score\":\"5\"},{\"title\":\"Two\",\"score\":\"1\"}]");
        ListView list = (ListView) widget.innerView();
        waitFor(() -> list.getChildCount() == 2);
        VideoCell first = (VideoCell) list.getChildAt(0);
        widget.reloadData("[{\"title\":\"Two\",\"score\":\"1\"},{\"title\":\"One\",\"score\":\"5\"}]");
        waitFor(() -> "Two".equals(((VideoCell) list.getChildAt(0)).getTitle().getText().toString()));
        // Reloading in reverse order reuses the same cell object for the new first row, so the
        // score shown must follow the data.
        assertSame("the row is recycled", first, list.getChildAt(0));
        // The recycled cell now shows score 1, so its third child holds one star, not the five
        // from score 5.
        assertEquals(1, ((LinearLayout) find(first, ScoreView.class).get(0).getChildAt(2)).getChildCount());
    }

    @Test
    public void videoListCellKeepsItsRowsThumbnailWhenAnEarlierLoadEndsLate() throws Exception {
        for (String name : new String[] { "video.png", "arrow.png", "line.png", "starbg.png", "starhalf.png", "star.png", "v1.png" }) {
            image(page, name, 8, 8);
        }
        // The late image is 8 wide and the recycled row's image 16 wide, so the final width shows
        // which load won.
        image(page, "v2.png", 16, 16);
        // The first row's thumbnail comes from a server that answers only when let go.
        CountDownLatch late = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1.png", lateImage(page, "v1.png", late));
        server.start();
        try {
            VideoListWidget widget = (VideoListWidget) show(activity, page, map("type", "videolist"), 320, 400);
            ListView list = (ListView) widget.innerView();
            widget.reloadData("[{\"title\":\"One\",\"imageurl\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/v1.png\"}]");
            waitFor(() -> list.getChildCount() == 1);
            ImageView thumbnail = ((VideoCell) list.getChildAt(0)).getThumbnailImage();
            // The cell is recycled for another row, whose thumbnail loads first.
            widget.reloadData("[{\"title\":\"Two\",\"imageurl\":\"images/v2.png\"}]");
            waitFor(() -> imageWidth(thumbnail) == 16);
            late.countDown();
            // No thread is left running AppSandbox code, so the late load has been applied or
            // dropped.
            waitFor(() -> threads(AppSandbox.class.getName(), null) == 0);
            idle();
            assertEquals(16, imageWidth(thumbnail));
        } finally {
            server.stop(0);
        }
    }

    static int imageWidth(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
    }

    /** Answers with the page's image only once late is counted down, or after 10 s. */
    static HttpHandler lateImage(PageSandbox page, String name, CountDownLatch late) {
        return exchange -> {
            // The file is read before waiting, so only the answer is delayed.
            byte[] png = Files.readAllBytes(page.getFile("images/" + name).toPath());
            try {
                // Waits at most 10 s, so a test that never releases the latch still gets an
                // answer.
                late.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // answer now
            }
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        };
    }

    @Test
    public void bundleManagerListsPluginsAndInstallsAnUninstalledOne() throws Exception {
        // An empty file is enough: the package manager shadow returns the registered info for this
        // path.
        File apk = new File(activity.getFilesDir(), "plugins/beauty.apk");
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "com.example.beauty";
        plugin.applicationInfo = new ApplicationInfo();
        plugin.applicationInfo.packageName = plugin.packageName;
        plugin.applicationInfo.nonLocalizedLabel = "美容课堂";
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), plugin);

        PluginManageWidget widget = (PluginManageWidget) show(activity, page, map("type", "bundlemanager"), 320, 480);
        View root = widget.innerView();
        assertTrue(texts(root).containsAll(Arrays.asList("主程序", "已是最新版本，无需升级", "扩展模块")));
        ListView plugins = find(root, ListView.class).get(0);
        waitFor(() -> plugins.getChildCount() == 1);
        assertTrue(texts(plugins).containsAll(Arrays.asList("美容课堂", "未安装")));

        plugins.getChildAt(0).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull("the busy dialog shows while installing", GlobalSandbox.sandbox().dialogService.getBusyDialog());
        // Installation is over when the busy dialog has been taken off its parent.
        waitFor(() -> GlobalSandbox.sandbox().dialogService.getBusyDialog().getParent() == null);
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent opens the APK file itself with the package-archive MIME type.
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // The installer has done its work; the list shows it when the page comes back.
        shadowOf(activity.getPackageManager()).installPackage(plugin);
        widget.onFront();
        waitFor(() -> plugins.getChildCount() == 1 && texts(plugins).contains("已安装"));
    }

    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // Buttons are TextViews too, so their labels are included, in depth-first order.
        for (TextView t : find(root, TextView.class)) {
            texts.add(t.getText().toString());
        }
        return texts;
    }
}
