/*
 * Exercises the channel video download manager and the video player it launches, using Robolectric
 * with a real local HTTP server. The server breaks off the first request after half the file and
 * blocks; the test then stops the task, starts it again, and lets a Range request resume. Two
 * latches control when the server goes on, and synchronized lists record the Range headers and the
 * Lua callbacks. Each test waits for background download or status threads by scanning thread
 * stacks, and runs the main looper in between so that posted UI work happens. Helpers shared with
 * ChannelWidgetsTest build widgets, find views and wait.
 */
package com.hp.marykay;

import static com.hp.marykay.ChannelWidgetsTest.create;
import static com.hp.marykay.ChannelWidgetsTest.find;
import static com.hp.marykay.ChannelWidgetsTest.idle;
import static com.hp.marykay.ChannelWidgetsTest.image;
import static com.hp.marykay.ChannelWidgetsTest.imageWidth;
import static com.hp.marykay.ChannelWidgetsTest.lateImage;
import static com.hp.marykay.ChannelWidgetsTest.map;
import static com.hp.marykay.ChannelWidgetsTest.texts;
import static com.hp.marykay.ChannelWidgetsTest.threads;
import static com.hp.marykay.ChannelWidgetsTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.hp.eos.android.sandbox.AppSandbox;
import com.hp.eos.android.sandbox.GlobalSandbox;
import com.hp.eos.android.sandbox.PageSandbox;
import com.hp.marykay.channel.utils.DownloadTask;
import com.hp.marykay.channel.utils.VideoDownloadTask;
import com.hp.marykay.channel.view.ManagementWidget;
import com.hp.marykay.channel.widget.VideoPlayerActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The video download manager (channel.management) and the player it starts (mediaplayer). */
@RunWith(RobolectricTestRunner.class)
public class ChannelDownloadTest {
    /**
     * Size of the first, interrupted response. It is also the byte offset the resumed Range
     * request must ask for.
     */
    private static final int HALF = 100_000;
    /**
     * 200123 bytes, so the resumed part (100123 bytes) differs in length from the first half and a
     * wrong offset shows up.
     */
    private final byte[] video = new byte[2 * HALF + 123];
    /**
     * The Range header of each request in arrival order; null means the first, plain request. It
     * is appended from server threads, hence synchronized.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds the first response open after it has sent HALF bytes, until the test has stopped the
     * download.
     */
    private final CountDownLatch dropped = new CountDownLatch(1);
    /**
     * Holds a Range response back until the test is ready for the download to finish.
     */
    private final CountDownLatch resume = new CountDownLatch(1);
    /**
     * Arguments of each call the widget makes to the page's addTask, updateProgress and
     * updateStatus handlers, filled by the recorders installed in setUp.
     */
    private final List<Object[]> added = Collections.synchronizedList(new ArrayList<>());
    private final List<Object[]> progress = Collections.synchronizedList(new ArrayList<>());
    private final List<Object[]> status = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private Activity activity;
    private PageSandbox page;

    @Before
    public void setUp() throws Exception {
        activity = Host.start();
        page = Host.page(ChannelWidgetsTest.APP);
        // Icon that every task in this class refers to as images/video.png.
        image(page, "video.png", 8, 8);
        // The page's Lua handlers that the widget calls through its proxy.
        page.getState().setGlobal("addTask", Host.recorder(added));
        // The recorders are global functions of the page's Lua state, so they must be in place
        // before any widget is created.
        page.getState().setGlobal("updateProgress", Host.recorder(progress));
        page.getState().setGlobal("updateStatus", Host.recorder(status));

        // A byte pattern that depends on position, so a resumed file with misplaced bytes fails
        // the final array comparison.
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) (i * 31);
        }
        // A video server: the first request breaks off after half the file; a Range request resumes.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Both handlers block on latches; a cached pool lets the Range request be served while the
        // first response is still waiting.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/v.mp4", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            // Digits are taken out of the header: "bytes=100000-" gives from = 100000. With no
            // header, from is 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            if (range != null) {
                exchange.getResponseHeaders().add("Content-Range",
                        "bytes " + from + "-" + (video.length - 1) + "/" + video.length);
            }
            // Declared length is video.length - from: 200123 for the plain request, 100123 for
            // bytes=100000-.
            exchange.sendResponseHeaders(range == null ? 200 : 206, video.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                if (range == null) {
                    // Only half of the declared 200123 bytes is sent, so the client sees the body
                    // as unfinished.
                    out.write(video, 0, HALF);
                    out.flush();
                    // Blocks for up to 10 s. Once released, the stream closes short of its
                    // declared length, and any resulting exception is swallowed below.
                    dropped.await(10, TimeUnit.SECONDS);
                } else {
                    resume.await(10, TimeUnit.SECONDS);
                    out.write(video, from, video.length - from);
                }
            } catch (Exception e) {
                // the client went away
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Releases any handler still blocked so its thread ends before the server stops.
        dropped.countDown();
        resume.countDown();
        server.stop(0);
    }

    /** Waits until no download worker is left, then runs the main looper until the condition holds. */
    private static void awaitWorker(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to about 10 s (1000 × 10 ms). The assertion below fails if a worker is
        // still present.
        for (int i = 0; i < 1000 && downloadRunning(); i++) {
            Thread.sleep(10);
        }
        assertFalse(downloadRunning());
        waitFor(condition);
    }

    private static boolean downloadRunning() {
        // A worker counts as running while any live thread has a frame of the DownAsyncTask inner
        // class on its stack. The check is a suffix match on the class name.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().endsWith("DownloadTask$DownAsyncTask")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Another page hands the task over under "task"; the manager takes it when it comes to the front. */
    private ManagementWidget handOverLesson() {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/v.mp4";
        // The hand-over map uses id/imageurl/length/size keys. The widget reports id 7.0 to Lua as
        // "7" and shows length 125 as 2.1 (125/60 ≈ 2.08).
        page.getAppSandbox().put_value("task", map("id", 7.0, "imageurl", "images/video.png", "length", "125",
                "size", "0.2", "title", "Lesson", "url", url));
        ManagementWidget widget = (ManagementWidget) create(activity, page, map("type", "channel.management"), 320, 480);
        // The hand-over is read here, not at creation, so onFront must follow setting "task".
        widget.onFront();
        return widget;
    }

    @Test
    public void downloadIsStoppedResumedAndFinished() throws Exception {
        ManagementWidget widget = handOverLesson();
        // The manager removes the handed-over task from the app sandbox once it has taken it.
        assertNull(page.getAppSandbox().get("task"));
        assertArrayEquals(new Object[] { "7" }, added.get(0));
        File part = page.getDataFile("video/7.mp4.part");
        File done = page.getDataFile("video/7.mp4");
        VideoDownloadTask task = widget.downloading.get(0);
        // The part file stops growing at HALF because the server is now blocked, and a list row
        // must be bound before its button is clicked.
        waitFor(() -> part.length() == HALF && task.getView() != null);
        assertTrue(texts(widget.listView).containsAll(Arrays.asList("正在下载", "已下载", "Lesson", "时长:2.1 分钟")));

        // Stop: the row's control button.
        task.getView().findViewById(R.id.btn_ctrl).performClick();
        // The state switches to STOP at the click, before the blocked worker has ended.
        assertEquals(DownloadTask.State.STOP, task.getState());
        // Lets the first response end so the stopped worker can leave its read.
        dropped.countDown();
        awaitWorker(() -> true);
        assertEquals(HALF, part.length());
        assertFalse(done.exists());
        // Last progress for task 7 is 49: 100000 of 200123 bytes is 49.97%, and the test expects
        // it rounded down.
        assertArrayEquals(new Object[] { "7", 49 }, progress.get(progress.size() - 1));

        // Start again: it resumes where the part file ends.
        task.getView().findViewById(R.id.btn_ctrl).performClick();
        // Runs the posted restart so the state reads RUNNING.
        idle();
        assertEquals(DownloadTask.State.RUNNING, task.getState());
        resume.countDown();
        awaitWorker(() -> widget.downloaded.contains(task));
        // Exactly two requests: the plain first one and a resume starting at HALF. A third request
        // or a restart from 0 would fail this.
        assertEquals(Arrays.asList(null, "bytes=" + HALF + "-"), ranges);
        assertArrayEquals(video, Files.readAllBytes(done.toPath()));
        assertFalse(part.exists());
        // The first status callback reports 2 for task 7, the value restored tasks carry for a
        // finished download.
        assertArrayEquals(new Object[] { "7", 2 }, status.get(0));
        assertArrayEquals(new Object[] { "7", 100 }, progress.get(progress.size() - 1));
        assertTrue(widget.downloading.isEmpty());
        waitFor(() -> texts(widget.listView).contains("100%"));
    }

    @Test
    public void downloadRestartedBeforeItsStoppedWorkerEndsRunsOnceAndFinishesDuringALayout() throws Exception {
        ManagementWidget widget = handOverLesson();
        VideoDownloadTask task = widget.downloading.get(0);
        waitFor(() -> page.getDataFile("video/7.mp4.part").length() == HALF && task.getView() != null);
        // Prefix used with threads() to count worker threads by the frames on their stacks.
        String worker = DownloadTask.class.getName() + "$DownAsyncTask";
        // Stop and start again; the stopped worker ends only after that.
        synchronized (task) {
            View ctrl = task.getView().findViewById(R.id.btn_ctrl);
            ctrl.performClick();
            ctrl.performClick();
            dropped.countDown();
            for (int i = 0; i < 1000 && threads(worker, Thread.State.BLOCKED) == 0; i++) {
                Thread.sleep(10);
            }
        }
        // After the monitor is released, only one worker may remain: the restarted one. A
        // duplicate start would show two.
        waitFor(() -> threads(worker, null) == 1);
        assertEquals(DownloadTask.State.RUNNING, task.getState());
        resume.countDown();
        // It ends while the list lays out its rows.
        for (int i = 0; i < 1000 && downloadRunning(); i++) {
            Thread.sleep(10);
        }
        ExpandableListView list = widget.listView;
        // A forced measure and layout at the list's current size makes the rows rebind while the
        // worker finishes and moves the task between groups.
        list.forceLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        waitFor(() -> widget.downloaded.contains(task));
        assertEquals(Arrays.asList(null, "bytes=" + HALF + "-"), ranges);
        assertArrayEquals(video, Files.readAllBytes(page.getDataFile("video/7.mp4").toPath()));
    }

    @Test
    public void restoredTasksShowTheirProgressAndAreDeletedWithTheirFiles() throws Exception {
        List<Object[]> deleted = new ArrayList<>();
        page.getState().setGlobal("deleteTask", Host.recorder(deleted));
        File part = page.getDataFile("video/5.mp4.part");
        part.getParentFile().mkdirs();
        Files.write(part.toPath(), new byte[512 * 1024]);
        File mp4 = page.getDataFile("video/9.mp4");
        Files.write(mp4.toPath(), new byte[] { 0 });

        ManagementWidget widget = (ManagementWidget) create(activity, page, map("type", "channel.management"), 320, 480);
        // Restored tasks use vid/icon/duration keys. Task "5" has no status and is put under
        // downloading; task 9 has status 2.0 and is put under downloaded.
        widget.setTasks(new ArrayList<>(Arrays.asList(map("vid", "5", "icon", "images/video.png", "size", "1.0",
                "duration", "60", "title", "Half", "url", "http://127.0.0.1:1/v.mp4"), map("vid", 9.0, "icon",
                "images/video.png", "size", "1.5", "duration", "60", "title", "Intro", "status", 2.0))));
        widget.onFront();
        VideoDownloadTask restored = widget.downloading.get(0);
        waitFor(() -> restored.getView() != null && row(widget.listView, widget.downloaded.get(0)) != null);
        // Listed and told to Lua, not started; its progress comes from the part file against the size in MB.
        assertEquals(DownloadTask.State.STOP, restored.getState());
        assertArrayEquals(new Object[] { "5" }, added.get(0));
        // Progress is read from the row's bar, not from a Lua callback.
        assertEquals(50, ((ProgressBar) restored.getView().findViewById(R.id.progressBar)).getProgress());

        delete(restored.getView());
        assertFalse(part.exists());
        assertTrue(widget.downloading.isEmpty());
        delete(row(widget.listView, widget.downloaded.get(0)));
        assertFalse(mp4.exists());
        assertTrue(widget.downloaded.isEmpty());
        // deleteTask receives ids as strings, so the numeric vid 9.0 arrives as "9".
        assertEquals(Arrays.asList("5", "9"), Arrays.asList(deleted.get(0)[0], deleted.get(1)[0]));
    }

    @Test
    public void restoredTaskWithANumericIdIsTheOneAnotherPageHandsOver() throws Exception {
        File part = page.getDataFile("video/5.mp4.part");
        part.getParentFile().mkdirs();
        Files.write(part.toPath(), new byte[1024]);
        ManagementWidget widget = (ManagementWidget) create(activity, page, map("type", "channel.management"), 320, 480);
        widget.setTasks(new ArrayList<>(Arrays.asList(map("vid", 5.0, "icon", "images/video.png", "size", "1.0",
                "duration", "60", "title", "Half", "url", "http://127.0.0.1:1/v.mp4"))));
        // Same id as the restored task, once as the number 5.0 in both maps. The manager must
        // treat them as one task, keep the part file's 1024 bytes and call addTask only once.
        page.getAppSandbox().put_value("task", map("id", 5.0, "imageurl", "images/video.png", "length", "60",
                "size", "1.0", "title", "Half", "url", "http://127.0.0.1:1/v.mp4"));
        widget.onFront();
        assertEquals(1, widget.downloading.size());
        assertEquals("the part file is resumed", 1024, widget.downloading.get(0).getCurrentSize());
        assertEquals(1, added.size());
        assertEquals(page.getDataFile("video/5.mp4").getPath(), widget.downloading.get(0).getDest());
    }

    @Test
    public void downloadedRowKeepsItsTasksIconWhenAnEarlierLoadEndsLate() throws Exception {
        image(page, "a.png", 4, 4);
        image(page, "b.png", 16, 16);
        CountDownLatch late = new CountDownLatch(1);
        server.createContext("/a.png", lateImage(page, "a.png", late));
        List<Object> tasks = new ArrayList<>();
        // Twenty downloaded tasks are more than one screen of rows, so scrolling recycles the
        // first row. Only task 0 loads its icon from the late server (4 wide); the others use the
        // 16-wide local image.
        for (int i = 0; i < 20; i++) {
            tasks.add(map("vid", (double) i, "icon", i == 0 ? "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png"
                    : "images/b.png", "size", "1", "duration", "60", "title", "T" + i, "status", 2.0));
        }
        ManagementWidget widget = (ManagementWidget) create(activity, page, map("type", "channel.management"), 320, 480);
        widget.setTasks(tasks);
        widget.onFront();
        VideoDownloadTask first = widget.downloaded.get(0);
        waitFor(() -> row(widget.listView, first) != null);
        View row = row(widget.listView, first);
        // Scrolled down, the first task's row is drawn again for a later one, whose icon loads first.
        widget.listView.scrollListBy(400);
        // The recycled row is bound to another task when its tag is no longer the first task, and
        // its 16-wide icon has been set while the 4-wide load is still blocked.
        waitFor(() -> row.getTag() != first && icon(row) == 16);
        late.countDown();
        // Waits until no thread runs AppSandbox code, so the released late load has finished
        // before the row is checked again.
        waitFor(() -> threads(AppSandbox.class.getName(), null) == 0);
        idle();
        // The late 4-wide result must not overwrite the recycled row's icon.
        assertEquals(16, icon(row));
    }

    private static int icon(View row) {
        return imageWidth((ImageView) row.findViewById(R.id.viewimage));
    }

    private static void delete(View row) {
        // Deletion needs the confirm dialog's positive button; idle then runs any work it posted.
        row.findViewById(R.id.btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void playerPlaysADownloadedVideoAndSavesItsRating() throws Exception {
        // What the Lua side owns: the user, the scores table and the downloaded file.
        GlobalSandbox.sandbox().put("$sn", "S100");
        File db = page.getDataFile("sqlite.db");
        SQLiteDatabase scores = SQLiteDatabase.openOrCreateDatabase(db, null);
        // The player writes into this table but does not create it, so the test creates it first.
        scores.execSQL("create table scores(vid text, sn text, value real)");
        scores.close();
        File file = page.getDataFile("video/9.mp4");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] { 0 });

        ManagementWidget widget = (ManagementWidget) create(activity, page, map("type", "channel.management"), 320, 480);
        assertTrue(widget.setTasks(new ArrayList<>(Arrays.asList(map("vid", 9.0, "icon", "images/video.png",
                "size", "1.5", "duration", "60", "title", "Intro", "status", 2.0)))));
        widget.onFront();
        waitFor(() -> row(widget.listView, widget.downloaded.get(0)) != null);
        row(widget.listView, widget.downloaded.get(0)).findViewById(R.id.btn_ctrl).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The player intent carries a serializable map with a name and a JSON string param. The
        // param is the descriptor checked below.
        HashMap<?, ?> extra = (HashMap<?, ?>) intent.getSerializableExtra("param");
        assertEquals("mediaplayer", extra.get("name"));
        JSONObject param = new JSONObject((String) extra.get("param"));
        assertEquals("9", param.get("id"));
        assertEquals("Intro", param.get("title"));
        // isdown "1" together with filepath marks a downloaded video; the view must then play the
        // local file.
        assertEquals("1", param.get("isdown"));
        assertEquals(file.getAbsolutePath(), param.get("filepath"));
        assertEquals(db.getAbsolutePath(), param.get("dbpath"));

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        View decor = player.getWindow().getDecorView();
        assertTrue(texts(decor).containsAll(Arrays.asList("返回", "评分", "Intro", "视频加载中...")));
        ShadowVideoView videoView = shadowOf(find(decor, VideoView.class).get(0));
        assertEquals(file.getAbsolutePath(), videoView.getVideoPath());

        // Robolectric decodes no video: the player's listeners get a media player prepared by hand.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(125000, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(file.getAbsolutePath());
        mp.prepare();
        // The listener is called directly because the shadow VideoView never prepares a player by
        // itself.
        videoView.getOnPreparedListener().onPrepared(mp);
        assertTrue(mp.isPlaying());
        assertFalse(texts(decor).contains("视频加载中..."));
        assertEquals(125000, find(decor, SeekBar.class).get(0).getMax());
        // The status thread starts the view; the control button pauses it (the thread then waits).
        waitFor(() -> videoView.getCurrentVideoState() == ShadowVideoView.START);
        // The view with this id pauses playback. The state must already be START for the pause to
        // be observed.
        player.findViewById(90001).performClick();
        assertEquals(ShadowVideoView.PAUSE, videoView.getCurrentVideoState());

        Button score = find(decor, Button.class).stream().filter(b -> "评分".contentEquals(b.getText())).findFirst().get();
        score.performClick();
        RatingBar ratingBar = find(decor, RatingBar.class).get(0);
        assertTrue(ratingBar.isShown());
        // Setting the rating saves it at once: one scores row (vid "9", sn "S100", 4.5), one
        // goScore call to the page, and the score button disabled.
        ratingBar.setRating(4.5f);
        SQLiteDatabase saved = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = saved.rawQuery("select vid, sn, value from scores", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("9", c.getString(0));
            assertEquals("S100", c.getString(1));
            assertEquals(4.5, c.getDouble(2), 0);
            assertFalse(c.moveToNext());
        }
        saved.close();
        assertEquals(Arrays.asList("goScore(9,4.5)"), page.luaBuffers);
        assertEquals("已评分", score.getText().toString());
        assertFalse(score.isEnabled());
        assertFalse(ratingBar.isShown());

        // Completion finishes the activity and clears its static page reference.
        videoView.getOnCompletionListener().onCompletion(mp);
        assertTrue(player.isFinishing());
        assertNull(VideoPlayerActivity.pageSandbox);
    }

    @Test
    public void playerStartedByALuaPageHandsTheRatingToThatPage() {
        GlobalSandbox.sandbox().put("$sn", "S100");
        // pushActivity with name "mediaplayer" starts VideoPlayerActivity through the host
        // activity, just as a Lua page would.
        page.getGlobalSandbox().nativeActivityService.pushActivity(page, "mediaplayer", map("param",
                "{\"id\":\"7\",\"title\":\"Live\",\"isdown\":\"0\",\"url\":\"http://127.0.0.1/7.mp4\",\"filepath\":\"\",\"dbpath\":\""
                        + page.getDataFile("sqlite.db") + "\"}"));
        Activity player = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        find(player.getWindow().getDecorView(), Button.class).stream().filter(b -> "评分".contentEquals(b.getText())).findFirst().get().performClick();
        find(player.getWindow().getDecorView(), RatingBar.class).get(0).setRating(3f);
        // The float 3 reaches Lua as "3.0" in the goScore call.
        assertEquals(Arrays.asList("goScore(7,3.0)"), page.luaBuffers);
    }

    @Test
    public void playerTakesANumericGradeAndScreensWithNothingToRateTakeTaps() {
        GlobalSandbox.sandbox().put("$sn", "S100");
        View decor = player("{\"id\":\"7\",\"title\":\"Live\",\"isdown\":\"0\",\"url\":\"http://127.0.0.1/7.mp4\",\"filepath\":\"\","
                + "\"gradevalue\":4.5,\"dbpath\":\"" + page.getDataFile("sqlite.db") + "\"}");
        assertTrue(texts(decor).contains("Live"));
        assertTrue(ratingShowsOnTap(decor));

        // An empty descriptor still builds a player window.
        decor = player("");
        assertTrue(texts(decor).contains("无视频"));
        View container = ((ViewGroup) decor.findViewById(android.R.id.content)).getChildAt(0);
        // A touch on the content container must not throw or show the rating bar for a player with
        // nothing to rate.
        shadowOf(container).getOnTouchListener().onTouch(container, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        assertFalse(ratingShowsOnTap(decor));
        // A simple descriptor has no id and must not offer a rating either.
        assertFalse(ratingShowsOnTap(player("{\"simple\":true,\"url\":\"http://127.0.0.1/7.mp4\"}")));
    }

    /** The window of a player that a Lua page started with the descriptor. */
    private View player(String param) {
        // The started intent is taken from the host activity's shadow, so each call consumes the
        // most recent start.
        page.getGlobalSandbox().nativeActivityService.pushActivity(page, "mediaplayer", map("param", param));
        return Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get()
                .getWindow().getDecorView();
    }

    /** Taps the score button where it sits, as a finger does. */
    private static boolean ratingShowsOnTap(View decor) {
        View score = decor.findViewById(20002);
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            // A DOWN and then an UP at (1,1) reach the view through its touch dispatch, not
            // through performClick, so its touch handling is tested.
            score.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        }
        idle();
        return find(decor, RatingBar.class).get(0).isShown();
    }

    @Test
    public void playerKeepsOneStatusThreadAndEndsItWhenClosed() throws Exception {
        String path = page.getDataFile("v.mp4").getAbsolutePath();
        // Duration 125000 ms, no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(125000, 0));
        page.getGlobalSandbox().nativeActivityService.pushActivity(page, "mediaplayer", map("param",
                "{\"simple\":true,\"url\":\"" + path + "\"}"));
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        ShadowVideoView view = shadowOf(find(player.get().getWindow().getDecorView(), VideoView.class).get(0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(path);
        mp.prepare();
        // Prefix for the player's inner classes; threads() counts any thread with such a frame.
        String status = VideoPlayerActivity.class.getName() + "$";
        // Baseline, so status threads left by other tests in this JVM are not counted.
        long before = threads(status, null);
        // Prepared again, as after the user comes back to it.
        view.getOnPreparedListener().onPrepared(mp);
        view.getOnPreparedListener().onPrepared(mp);
        // Gives a second status thread time to appear before the count is checked.
        Thread.sleep(200);
        waitFor(() -> threads(status, null) == before + 1);
        // Closing the activity must end its status thread and bring the count back to the
        // baseline.
        player.pause().stop().destroy();
        waitFor(() -> threads(status, null) == before);
    }

    /** The list row bound to the task. */
    private static View row(ExpandableListView list, VideoDownloadTask task) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are matched by identity with their tag. That tag changes when a row is recycled
            // for another task.
            if (list.getChildAt(i).getTag() == task) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
